/*
 * Starts the in-process VendorServer, points NetUtils at it through a system property, and builds
 * HomeActivity under Robolectric with a launcher intent. It then polls the main looper until the
 * home list has an adapter. Before stopping the server it prints the action bar text, the visible
 * views, any showing dialog and the last toast.
 */
package com.quamelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vendor.VendorServer;

// The host's part of the start, not a test: with the vendor server's stand-in running on this
// machine, it starts HomeActivity as the launcher does and prints what the screen shows.
// Run it with: mvn -q test -Dtest=HomeStart -Dsurefire.failIfNoSpecifiedTests=false
@RunWith(RobolectricTestRunner.class)
public class HomeStart {

    @Test
    public void start() throws Exception {
        VendorServer server = new VendorServer();
        // Set before the activity starts; NetUtils reads the property on every call.
        System.setProperty("quamelia.server", server.getAddress());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // At most 100 rounds of 100 ms: the fetch runs on a real thread, but what it posts with
        // runOnUiThread only runs when the paused main looper is idled. After about ten seconds it
        // prints whatever is shown.
        for (int i = 0; i < 100 && activity.binding.listView.getAdapter() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + activity.getSupportActionBar().getTitle() + " | subtitle: " + activity.getSupportActionBar().getSubtitle());
        print(activity.binding.getRoot());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
        System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
        server.stop();
    }

    /**
     * ListView is tested before ViewGroup, so lists print their adapter's item titles instead of
     * row views; hidden or gone views are skipped with all their children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                System.out.println("Row: " + ((com.quamelia.entity.ScreenElement) list.getAdapter().getItem(i)).getTitle());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
    }
}
