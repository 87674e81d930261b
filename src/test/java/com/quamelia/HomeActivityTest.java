/*
 * Tests HomeActivity and the screens it opens under Robolectric, against a fresh VendorServer per
 * test reached through the quamelia.server property. Helpers start the activity as the launcher
 * does, poll the main looper until a condition holds, and read list titles and shown dialogs. The
 * tests cover the first and kept starts, a start with no server, navigation, members login and
 * logout, push registration and messages, and the private-app update prompt.
 */
package com.quamelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Titles, in order, of the items the served home.plist is expected to list.
     */
    private static final List<String> HOME_ROWS = List.of("Union News", "Our Contract", "Contact Us");

    private final Application app = RuntimeEnvironment.getApplication();
    private VendorServer server;

    @Before
    public void startServer() throws Exception {
        server = new VendorServer();
        System.setProperty("quamelia.server", server.getAddress());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The given intent gets the launcher action and category, so extras such as "title" arrive in
     * the launch intent; setup() takes the activity through create, start and resume.
     */
    private static ActivityController<HomeActivity> start(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    private static HomeActivity startAndWaitForList() throws InterruptedException {
        HomeActivity activity = start(new Intent()).get();
        waitFor(() -> activity.binding.listView.getAdapter() != null);
        return activity;
    }

    /**
     * Polls at most 200 times 50 ms; each idle runs what background threads posted to the paused
     * main looper. Fails the test if the condition is still false after about ten seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * An empty list when the ListView has no adapter yet.
     */
    private static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            titles.add(((ScreenElement) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    /**
     * Matches only an AlertDialog that is still showing, with both title and message equal.
     */
    private static boolean shows(String title, String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
                return true;
        return false;
    }

    // Home screen

    @Test
    public void firstStartListsHomeItemsAndLaterStartsShowTheKeptList() throws Exception {
        assertEquals(HOME_ROWS, rows(startAndWaitForList().binding.listView));
        // A file the server doesn't hold gets a 404, so executeGetRequest gives null.
        assertNull(NetUtils.executeGetRequest(NetUtils.getClientUrl("missing.plist")));
        // Waits until news.plist is also kept and parses, so the later start can do without the
        // server.
        waitFor(() -> new com.quamelia.storage.FileHandler(app).getScreen("news.plist") != null);
        server.stop();
        // No waitFor here: with the server stopped, the list must come straight from the kept
        // files during setup.
        assertEquals(HOME_ROWS, rows(start(new Intent()).get().binding.listView));
    }

    @Test
    public void firstStartWithoutServerTellsTheUser() throws Exception {
        server.stop();
        HomeActivity activity = start(new Intent()).get();
        // With nothing kept and the fetch failing, BasicActivity's toast shows and the list never
        // gets an adapter.
        waitFor(() -> ShadowToast.showedToast("Could not load the app's pages. Please check your connection."));
        assertNull(activity.binding.listView.getAdapter());
    }

    // Navigation

    @Test
    public void tapsOpenTheLandingAndWebScreens() throws Exception {
        HomeActivity home = startAndWaitForList();
        shadowOf(home.binding.listView).performItemClick(0);
        // Robolectric only records started activities, so the test builds the next one from the
        // recorded intent.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> landing.listView.getAdapter() != null);
        assertEquals("Union News", landing.getTitle());
        assertEquals(List.of("Latest Bulletin", "Meeting Minutes"), rows(landing.listView));

        shadowOf(home.binding.listView).performItemClick(1);
        assertWebScreen(home, "Our Contract", "https://www.union-six.example/contract.html");
        shadowOf(home).clickMenuItem(R.id.action_info);
        assertWebScreen(home, "Info", "https://apps.vendor.example/info/mobile_info.html");
        button(home, "Calendar").performClick();
        assertWebScreen(home, "Calendar", "https://www.union-six.example/index_app.cfm?zone=/quamelia/calendar.cfm&usecalsection=main");
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call must follow exactly
     * one action that starts a web screen.
     */
    private static void assertWebScreen(HomeActivity home, String title, String url) {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(title, web.getTitle());
        assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
    }

    /**
     * findViewsWithText matches text containing the given string, ignoring case; the first match
     * is used, and finding none throws.
     */
    private static View button(HomeActivity home, String text) {
        ArrayList<View> found = new ArrayList<>();
        home.binding.getRoot().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    // Members login

    private static AlertDialog login(String username, String password) {
        // Fills the newest dialog, expected to be the members login, and presses its positive
        // button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Members Only Area", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.etUsername)).setText(username);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static void waitForLoginAgain(AlertDialog before, String toast) throws InterruptedException {
        // A failed try should toast and then open a new login dialog, distinct from the one just
        // used.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void membersLoginKeepsRightCredentialsAndLogoutRemovesThem() throws Exception {
        // Pins getMD5 to a known digest of "a", the kind of hash the server's users file compares.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", StringUtils.getMD5("a"));
        startAndWaitForList();
        // The first start kept the files; the login dialog is expected on this later start.
        HomeActivity home = start(new Intent()).get();
        waitForLoginAgain(login("member", "wrong"), "Wrong Credentials. Please try again.");
        login("member", "union2359");
        // The login answer arrives asynchronously, so the test polls until the password is stored.
        waitFor(() -> new AppPreferences(app).getPassword() != null);

        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        home = start(new Intent()).get();
        // With credentials stored, a new start opens no login dialog.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        button(home, "Logout").performClick();
        assertEquals("Logged Out.", ShadowToast.getTextOfLatestToast());
        start(new Intent());
        // After logout the stored credentials are gone, so the next start asks again.
        assertNotSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void membersLoginWithoutServerAsksAgainAndCancelCloses() throws Exception {
        startAndWaitForList();
        // Files are kept first, then the server stops, so the login request itself fails.
        server.stop();
        HomeActivity home = start(new Intent()).get();
        waitForLoginAgain(login("member", "union2359"), "Could not authenticate. Please try again.");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(home::isFinishing);
    }

    // Push

    @Test
    public void pushTokenIsRegisteredOnceAndMessagesShow() throws Exception {
        HomeActivity first = startAndWaitForList();
        // The first start is expected to ask for the notification permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);
        waitFor(() -> new AppPreferences(app).isDeviceRegistered());
        Map<String, String> sent = server.registrations.get(0);
        // The messaging token is fixed for the process, so it can be compared with what the server
        // received.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), sent.get("regId"));
        assertEquals("com.quamelia", sent.get("packageName"));
        assertEquals("1", sent.get("versionCode"));
        assertEquals(new AppPreferences(app).getDeviceId(), sent.get("deviceId"));

        // A "title" extra, at start or in a new intent, is expected to show as a Message dialog.
        ActivityController<HomeActivity> second = start(new Intent().putExtra("title", "Meeting tonight"));
        waitFor(() -> shows("Message", "Meeting tonight"));
        second.newIntent(new Intent().putExtra("title", "Strike vote"));
        waitFor(() -> shows("Message", "Strike vote"));
        // Gives a late second registration time to reach the server before the count is checked.
        Thread.sleep(500);
        assertEquals(1, server.registrations.size());
    }

    // Private app update

    @Test
    public void privateAppWithANewerVersionOpensTheApk() throws Exception {
        HomeActivity home = startAndWaitForList();
        // With no browser installed, opening the update link is expected to end in the toast
        // checked next.
        assertEquals("Version: 1", home.binding.txtVersion.getText().toString());
        assertTrue(ShadowToast.showedToast("No browser app found to open this link."));

        String apk = "https://apps.vendor.example/clients/effalocal2359/app-effalocal2359-release2.apk";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for a browsable view of the apk link, so the next start's intent
        // resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(apk)).addCategory(Intent.CATEGORY_BROWSABLE), browser);
        start(new Intent());
        assertEquals(apk, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void appWithTheNewestVersionIsNotPrompted() throws Exception {
        // Raising the installed version code to 2 should leave no update prompt, so no toast at
        // all.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        startAndWaitForList();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
