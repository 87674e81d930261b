/*
 * Drives the home screen by rendering the list of screen elements from home.plist, asking for
 * member credentials and checking them on a worker thread, fetching per-client member numbers and
 * session IDs with AsyncTasks, sending the Firebase push token to the backend, and checking
 * whether a newer build should be downloaded. onCreate builds the views, then either renders
 * stored screens through setupData or requests them through setupInitialData, and afterwards
 * starts the credential checks, the token lookup and the notification permission request.
 * Background work returns to the UI thread through AsyncTask.onPostExecute or the Handler's
 * message codes. Shared state lives mostly in AppPreferences, which each method opens again as
 * needed. Many branches are chosen by comparing a built-in client identifier string against fixed
 * client names.
 */
package com.quamelia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.databinding.ActivityHomeBinding;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.ApiService;
import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.quamelia.utils.StringUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit.RetrofitError;

public class HomeActivity extends BasicActivity {

    private static final String TAG = "HomeActivity";

    /**
     * View binding for the home layout; it is assigned in onCreate before any view is touched, so
     * every later method can assume it is non-null.
     */
    ActivityHomeBinding binding;

    /**
     * Names of plist files already visited by cachePage; it is created lazily, and its add()
     * result is what stops repeat visits and cycles between landing pages.
     */
    private Set<String> pages;
    /**
     * Built in setupUI; the list's click listener reads elements from it by position, so it must
     * be set before the listener fires.
     */
    private ScreenAdapter adapter;
    private String url;
    private int nbrAttempts;

    public String externalRegistrationId;
    /**
     * Build number that getVersionNumber puts into the download URL.
     */
    public int versionNumberfromDB;
    public String versionfetched  = "N";

    /**
     * Request code passed to requestPermissions so the permission result for notifications can be
     * told apart from other requests.
     */
    int REQUEST_CODE_NOTIFICATION_PERMISSION=123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must be inflated before setContentView, because its root view is what gets
        // installed as the content.
        binding = ActivityHomeBinding.inflate(getLayoutInflater());
        FirebaseAnalytics.getInstance(this);
        setContentView(binding.getRoot());

        // Load client background image
        loadClientBackground();

        // Move ListView down to overlap with the background image
        moveListViewDown();

        // Always use home.plist for the home screen
        AppPreferences appPreferences = new AppPreferences(this);
        // When setup has already been done, the stored home screen is rendered right away and
        // setupInitialData is still called with false; otherwise only the background is drawn and
        // setupInitialData gets true.
        if (appPreferences.isSetupDone()){
            setupData("home.plist");
            setupInitialData("home.plist",false);
        } else {
            setupInitialData("home.plist",true);
            setupBackground(binding.mainLayout);
        }

        // A push notification that launches the activity carries its text in the "title" extra,
        // which is shown in a blocking dialog; onNewIntent does the same for an activity that is
        // already running.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("title")) {
                String title = getIntent().getExtras().getString("title");
                Log.d(getClass().getName(), "Push message: " + title);
                promptAlert(title);
            }
        }

        // The member number lookup only applies when the client identifier contains "amfa",
        // ignoring case.
        if ("effalocal2359".toLowerCase().contains("amfa")) {
            checkForMemberNumber();
        }

        // Clients that require credentials at startup
        if("effalocal2359".equalsIgnoreCase("gojetibt618") || "effalocal2359".equalsIgnoreCase("dcsea") ||
                "effalocal2359".equalsIgnoreCase("ibewlocal531") || "effalocal2359".equalsIgnoreCase("testsite016"))
        {
            if (!isCredentialAvailable()) {
                promptForCredentials();
            }
        }

        // A screen definition can also ask for login on the home page through the exact value
        // "login=homepage", independently of the client list above.
        String landingPage = Screen.getLoginPage();
        if (landingPage != null && landingPage.equals("login=homepage")) {
            if (!isCredentialAvailable()) {
                promptForCredentials();
            }
        }

        // Get the Firebase registration token

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // The token arrives asynchronously; a failed lookup is only printed, and a
                    // successful one goes to sendRegistrationIdToBackend, which itself skips
                    // tokens that are already registered.
                    if (!task.isSuccessful()) {
                        Exception exception = task.getException();
                        if (exception != null) {
                            exception.printStackTrace();
                        }
                    } else {
                        String firebaseRegistrationId = task.getResult();
                        if (firebaseRegistrationId != null) {
                            sendRegistrationIdToBackend(firebaseRegistrationId);
                        }
                    }
                });


        // POST_NOTIFICATIONS is a runtime permission only from Android 13; when the system says a
        // rationale should be shown, nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Check if permission is already granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Check if we should show an explanation
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    // No explanation needed, request the permission directly
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            REQUEST_CODE_NOTIFICATION_PERMISSION);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("title")) {
                String title = intent.getExtras().getString("title");
                Log.d(getClass().getName(), "Push message: " + title);
                promptAlert(title);
            }
        }
    }

    @Override
    protected String getBackgroundFileName() {
        return null;
    }

    @Override
    protected boolean hasData() {
        AppPreferences appPreferences = new AppPreferences(this);
        return appPreferences.isSetupDone();
    }

    /**
     * Builds the list from the stored home.plist and wires clicks to handleEvent; setupData calls
     * it only for the home file.
     */
    private void setupUI() {
        FileHandler fileHandler = new FileHandler(this);
        Screen screen = fileHandler.getScreen("home.plist");
        adapter = new ScreenAdapter(this, screen.getScreenElements());

        // Show the convention item only to delegates
        if("effalocal2359".equalsIgnoreCase("brs2023")) {
            List<ScreenElement> list = screen.getScreenElements();
            // Iterate over the list and remove "Convention" items
            int pos = 0;
            for (ScreenElement element : list) {
                if (element.getTitle().equalsIgnoreCase("54th Regular Convention")) {
                    AppPreferences appPreferences = new AppPreferences(this);
                    String memberNumber = appPreferences.getMemberNumber();
                    if(memberNumber != null && !memberNumber.isEmpty()) {
                        if(!memberNumber.equalsIgnoreCase("2026 Convention Delegates")) // Not a Delegate
                        {
                            list.remove(pos);
                        }
                    }
                    else {
                        list.remove(pos);
                    }
                }
                pos++;
            }
        }

        binding.listView.setAdapter(adapter);
        // Each tap passes the tapped ScreenElement to handleEvent, which decides what that element
        // opens.
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ScreenElement element = adapter.getItem(position);
                handleEvent(element);
            }
        });

        // Show rotating banner for this client
        if ("effalocal2359".equalsIgnoreCase("stancodsa")) {
            String bannerUrl = "http://apps.vendor.example/clients/sampleclient/banner2.gif";
            binding.bannerWebView.loadUrl(bannerUrl);
            binding.bannerWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setupData(String fName) {
        setupBackground(binding.mainLayout);
        if (fName.equals("home.plist")) {
            setupUI();
        }

        cachePage(fName);
        String appType = Screen.getAppType();
        if(appType != null) {
            // Only a "private" app type compares the installed build with the version number
            // stored in preferences.
            if (appType.equals("private")) {
                AppPreferences appPreferences = new AppPreferences(this);
                checkForAppUpdate(appPreferences.getAppVersion());
            }

            //Adding version string at the bottom of the screen.
            try {
                // The label shows the integer versionCode, so versionCode 42 is displayed as
                // "Version: 42".
                int versionCode = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                binding.txtVersion.setText("Version: " + versionCode);
                binding.txtVersion.setTextColor(getResources().getColor(R.color.list_view_text_color));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Depth-first walk over linked screens: pages.add returns false for a name seen before, so
     * each file is handled once even if two landing pages link to each other.
     */
    private void cachePage(String fName){
        if(pages == null)
            pages = new HashSet<>();
        if(pages.add(fName)){
            FileHandler fileHandler = new FileHandler(this);
            Screen screen = fileHandler.getScreen(fName);
            // A screen that is not stored yet is requested through setupInitialData instead of
            // being walked, so its own links are not followed on this pass.
            if(screen == null){
                setupInitialData(fName,false);
            } else {
                for(ScreenElement element:screen.getScreenElements()){
                    // Landing elements keep the target plist name in typeExtra, and that name is
                    // followed recursively.
                    if(element.getType().equals("landing"))
                        cachePage(element.getTypeExtra());
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The info item opens the info page in the in-app web view; every item is still passed on
        // to the superclass.
        if (id == R.id.action_info) {
            showInfoScreen();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showInfoScreen(){
        String url = "https://apps.vendor.example/info/mobile_info.html";
        launchWebViewWithUrl(url,"Info",false);
    }



    /**
     * Logs in with the stored username and the MD5 of the stored password, then reads the member
     * number out of the reply. Because the task is a field, it can be executed only once per
     * activity instance, as the AsyncTask contract allows.
     */
    private AsyncTask<Void,Void,String> memberNumberFetch = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
            AppPreferences appPreferences = new AppPreferences(getApplicationContext());
            String amfaFormat = "";
            if ("effalocal2359".equalsIgnoreCase("AMFA"))
                amfaFormat = "https://www.union-one.example/app/user.cfm?action=applogin&username=%s&password=%s";
            if ("effalocal2359".equalsIgnoreCase("AMFA32"))
                amfaFormat = "https://www.union-two.example/app/user.cfm?action=applogin&username=%s&password=%s";
            if ("effalocal2359".equalsIgnoreCase("AMFA14"))
                amfaFormat = "https://www.union-three.example/app/user.cfm?action=applogin&username=%s&password=%s";
            if ("effalocal2359".equalsIgnoreCase("brs2023"))
                amfaFormat = "https://www.union-four.example/app/user.cfm?action=applogin&username=%s&password=%s";

            // The format string is empty unless one of the four client names matches, and then the
            // URL has no host.
            String url = String.format(amfaFormat,appPreferences.getUsername(), StringUtils.getMD5(appPreferences.getPassword()));
            String response = NetUtils.executeGetRequest(url);

            if (response != null) {
                String memberNumber = "";
                if ("effalocal2359".equalsIgnoreCase("AMFA"))
                    memberNumber = response.substring(response.lastIndexOf(',') + 1);

                if ("effalocal2359".equalsIgnoreCase("AMFA32")) {
                    // Takes the text between the last comma and the last pipe, so the reply
                    // "ok,12345|" gives start 3 and pipe index 8, which yields "12345"; without a
                    // pipe the whole tail after the comma is used.
                    int start = response.lastIndexOf(',') + 1;
                    int pipeIndex = response.lastIndexOf('|');
                    if (pipeIndex > 0) {
                        memberNumber = response.substring(start, pipeIndex);
                    } else {
                        memberNumber = response.substring(start);
                    }
                }

                if ("effalocal2359".equalsIgnoreCase("AMFA14")) {
                    int start = response.lastIndexOf(',') + 1;
                    int pipeIndex = response.lastIndexOf('|');
                    if (pipeIndex > 0) {
                        memberNumber = response.substring(start, pipeIndex);
                        // replace removes any pipe still left inside the extracted number.
                        memberNumber = memberNumber.replace("|","");
                    } else {
                        memberNumber = response.substring(start);
                    }
                }

                if ("effalocal2359".equalsIgnoreCase("brs2023")) {
                    int start = response.lastIndexOf(',') + 1;
                    int pipeIndex = response.lastIndexOf('|');
                    if (pipeIndex > 0) {
                        memberNumber = response.substring(start, pipeIndex);
                        memberNumber = memberNumber.replace("|","");
                    } else {
                        memberNumber = response.substring(start);
                    }
                }

                // A reply with no comma gives lastIndexOf -1, so start is 0 and the whole reply is
                // returned as the member number.
                return memberNumber;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute runs on the UI thread, so the member number can be stored and shown in
            // the action bar subtitle here.
            updateMemberNumber(s);
        }
    };

    private AsyncTask<Void,Void,String> setOneSignalExternalID = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {

            return externalRegistrationId;
        }

        @Override
        protected void onPostExecute(String id) {
            super.onPostExecute(id);

        }
    };

    /**
     * Fetches a session ID from the URL passed to execute and stores the raw response body as the
     * SID in preferences before returning it. It returns null for a blank URL, no active network,
     * a non-2xx status, a missing body or any exception.
     */
    private AsyncTask<String,Void,String> SIDFetch = new AsyncTask<String,Void,String>() {

        @Override
        protected String doInBackground(String... params) {
            String url = (params != null && params.length > 0) ? params[0] : null;
            if (url == null || url.trim().isEmpty()) return null;

            // Quick connectivity check (optional)
            try {
                // Any failure while checking connectivity is ignored and the request is tried
                // anyway; only a confirmed disconnected state stops it early.
                ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = (cm != null) ? cm.getActiveNetworkInfo() : null;
                if (netInfo == null || !netInfo.isConnected()) {
                    Log.w("SIDFetch", "No network connection");
                    return null;
                }
            } catch (Exception ignore) {
            }

            // Use a client with timeouts and proper SSL defaults
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // The URL carries credentials, so it is kept out of the logs
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    Log.w("SIDFetch", "HTTP " + response.code());
                    return null;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    Log.w("SIDFetch", "Empty body");
                    return null;
                }
                String sid = body.string();

                AppPreferences appPreferences = new AppPreferences(getApplicationContext());
                appPreferences.setSID(sid);
                return sid;
            } catch (UnknownHostException e) {
                Log.e("SIDFetch", "DNS failed", e);
                return null;
            } catch (SSLException e) {
                Log.e("SIDFetch", "SSL error", e);
                return null;
            } catch (IOException e) {
                Log.e("SIDFetch", "Network IO error", e);
                return null;
            } catch (Exception e) {
                Log.e("SIDFetch", "Unexpected error", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String sid) {
            super.onPostExecute(sid);
            // A null SID leaves the subtitle as it was; only a fetched value is displayed.
            if (sid != null) {
                // Show the SID in the subtitle
                getSupportActionBar().setSubtitle("SID: " + sid);
            }
        }
    };

    /**
     * Runs only for the four listed clients and only when a username is stored; a cached member
     * number is shown directly, otherwise it is fetched in the background.
     */
    private void checkForMemberNumber(){
        AppPreferences appPreferences = new AppPreferences(this);
        if ("effalocal2359".equalsIgnoreCase("AMFA") || "effalocal2359".equalsIgnoreCase("AMFA32")
                || "effalocal2359".equalsIgnoreCase("AMFA14") ||"effalocal2359".equalsIgnoreCase("brs2023")) {

            if(appPreferences.getUsername() != null && !appPreferences.getUsername().isEmpty()) {
                String memberNumber = appPreferences.getMemberNumber();
                if(memberNumber != null && !memberNumber.isEmpty()){
                    getSupportActionBar().setSubtitle("Member#: " + appPreferences.getMemberNumber());
                } else{
                    memberNumberFetch.execute((Void) null);
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must either submit
     * credentials or press Cancel, which closes the activity.
     */
    private void promptForCredentials(){

        final AppPreferences appPreferences = new AppPreferences(this);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Members Only Area");

        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View dialogView = inflater.inflate(R.layout.dialog_credentials, null);
        dialogBuilder.setView(dialogView);

        final EditText etUsername = dialogView.findViewById(R.id.etUsername);
        final EditText etPassword = dialogView.findViewById(R.id.etPassword);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        final String registrationId = appPreferences.getRegId();
                        // The username is fully URL-encoded, but the password only has its spaces
                        // turned into %20, so "my pass" is sent as "my%20pass".
                        final String username = Uri.encode(etUsername.getText().toString());
                        final String password = etPassword.getText().toString().replaceAll(" ", "%20");

                        checkForAuthentication(username,password,registrationId);

                    }
                });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                 finish();
            }
        });

        dialogBuilder.setCancelable(false);
        AlertDialog credentialsDialog = dialogBuilder.create();
        credentialsDialog.show();
    }

    /**
     * Runs the login request off the UI thread and reports the result to the Handler: 1 for
     * success, 2 for wrong credentials, 3 when there is no response.
     */
    private void checkForAuthentication(String username, String password, String registrationId) {

        AppPreferences appPreferences = new AppPreferences(this);
        new Thread() {
            @Override
            public void run() {
                super.run();

                String loginUrl = Screen.getLoginUrl() ;

                // This one client receives the password as typed; all others receive its MD5 hash.
                String sentPassword;
                if("effalocal2359".equalsIgnoreCase("ibewlocal531"))
                    sentPassword = password;
                else
                    sentPassword = StringUtils.getMD5(password);

                String url = loginUrl + "&action=applogin&username=" + username.trim()
                        + "&password=" + sentPassword.trim() + "&deviceID=" + registrationId;

                // Credentials are kept out of the log
                Log.i(TAG, "Login URL: "  + loginUrl );

                // For this client a SID fetch is started in the background, and when the login URL
                // contains "SID=" the SID currently held in preferences is appended to the login
                // URL; SIDFetch writes a new SID only when its own request finishes.
                if ("effalocal2359".equalsIgnoreCase("ibewlocal531"))
                {
                    String sidUrl = "https://www.union-five.example/index_blank.cfm?zone=app/sid.cfm&action=applogin&username="+ username.trim() +"&password="+password.trim();
                    SIDFetch.execute(sidUrl);

                    if(loginUrl.contains("SID=")){
                        url = loginUrl + appPreferences.getSID();
                    }
                }

                String response = NetUtils.executeGetRequest(url);

                // When the screen defines no error marker, a default is used, and two clients use
                // a marker without the leading bold tag.
                String errorMessage = Screen.getIncorrectText();
                if(errorMessage.length() < 1)
                    if ("effalocal2359".equalsIgnoreCase("dcsea") || "effalocal2359".equalsIgnoreCase("tcslea"))
                        errorMessage = "Incorrect";
                    else
                        errorMessage = "<b>Incorrect";

                if(response != null) {
                    // A reply counts as wrong credentials only when it contains both "errortext"
                    // and the error marker; any other non-null reply is taken as success.
                    if(response.contains("errortext") && response.contains(errorMessage)) {
                        handler.sendEmptyMessage(2); // Wrong credentials
                        return;
                    }
                    AppPreferences appPreferences = new AppPreferences(getApplicationContext());
                    // The username is stored encoded and the password is stored with spaces
                    // already replaced, exactly as they were sent.
                    appPreferences.updateUsernamePassword(username,password);

                    handler.sendEmptyMessage(1); // Successfully authenticated, can proceed
                    return;
                }

                handler.sendEmptyMessage(3); // Could not authenticate
            }
        }.start();
    }

    private void authenticationOK(){

        AppPreferences appPreferences = new AppPreferences(this);
        String username = appPreferences.getUsername();
        String password = appPreferences.getPassword();

    }

    /**
     * Shows the reason and opens the credential dialog again, so the user stays in the prompt loop
     * until a login succeeds or they cancel.
     */
    private void authenticationFailed(){
        Toast.makeText(this, "Wrong Credentials. Please try again.", Toast.LENGTH_LONG).show();
        promptForCredentials();
    }

    private void couldNotAuthenticate(){
        Toast.makeText(this, "Could not authenticate. Please try again.", Toast.LENGTH_LONG).show();
        promptForCredentials();
    }

    /**
     * The no-argument Handler attaches to the looper of the thread that creates the activity, here
     * the main thread, so these callbacks may touch the UI even though the messages come from the
     * login thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 3) { // Couldn't connect
                couldNotAuthenticate();
            } else if(msg.what == 2) { //Wrong credentials
                authenticationFailed();
            } else if(msg.what == 1) { //All good
                authenticationOK();
            }
        }
    };

    /**
     * Stores the fetched value and then reads it back from preferences for the subtitle, so the
     * label shows what was saved.
     */
    private void updateMemberNumber(String memberNumber){
        AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        appPreferences.setMemberNumber(memberNumber);
        getSupportActionBar().setSubtitle("Member#: " + appPreferences.getMemberNumber());
    }

    /**
     * appVersionNumber must be a decimal integer string, since Integer.parseInt throws otherwise.
     * The download is offered only when both numbers are positive and the installed build is
     * older, so installed 41 against stored 42 opens the release42 package in the browser.
     */
    private void checkForAppUpdate(String appVersionNumber){

        int versionFromDB = Integer.parseInt(appVersionNumber);
        int appVersionCode = 0;

        try {
            // If the package lookup fails, appVersionCode stays 0 and the positive check below
            // skips the update prompt.
            appVersionCode = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(appVersionCode > 0 && versionFromDB > 0) {
            if (appVersionCode < versionFromDB) {
                Log.i(TAG, "Need to Update App");
                String apkName = String.format("https://apps.vendor.example/clients/%s/app-%s-release%d.apk", "effalocal2359", "effalocal2359", versionFromDB);
                String msg = "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.";
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                openUrlInBrowser(apkName);
            }
        }
    }

    private void getVersionNumber(String statusText){
        // Only the exact status "Y" triggers the download, using the build number held in
        // versionNumberfromDB.
        if ("Y".equals(statusText)){
            String apkName = String.format("https://apps.vendor.example/clients/%s/app-%s-release%d.apk", "effalocal2359", "effalocal2359", this.versionNumberfromDB);
            String msg = "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.";
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            openUrlInBrowser(apkName);
        }
    }

    /**
     * The dialog is not cancelable, and the OK button with a null listener only dismisses it.
     */
    private void promptAlert(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Message")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK",null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Registers the push token together with the package name, version code and device ID, unless
     * the device is already registered with this same token. Only a successful call records the
     * token, so after a failure the next token callback tries again.
     */
    private void sendRegistrationIdToBackend(String pushRegistrationId) {
        // Send information to our backend
        Log.i(TAG,"Token: " +  pushRegistrationId);
        AppPreferences appPreferences = new AppPreferences(this);
        // A changed token fails the equality check and is registered again even when the device
        // was registered before.
        if(appPreferences.isDeviceRegistered() && appPreferences.getRegId().equals(pushRegistrationId)){
            Log.i(TAG,"Device already registered");
            return;
        }
        Log.i(TAG,"Need to register device");
        ApiService apiService = ApiServiceAdapter.getInstanceWithoutClient();
        final String regId = pushRegistrationId;
        final String packageName = getPackageName();

        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String versionCode = String.valueOf(packageInfo.getLongVersionCode());
        final String uuid = appPreferences.getDeviceId();
        apiService.registerDevice(regId, packageName, versionCode, uuid, new retrofit.Callback<retrofit.client.Response>() {
            @Override
            public void success(retrofit.client.Response response, retrofit.client.Response response2) {
                appPreferences.setDeviceRegistered(regId);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * The public View parameter matches the android:onClick signature for layout buttons; only the
     * stored login credential is removed, and the screen itself is left unchanged.
     */
    public void onLogout(View view){

        AppPreferences appPreferences = new AppPreferences(this);
        appPreferences.removeLoginCredential();
        Toast.makeText(this, "Logged Out.", Toast.LENGTH_LONG).show();
    }

    /**
     * resolveActivity is checked before startActivity so that a device with no app able to open
     * the link gets a toast instead of an ActivityNotFoundException.
     */
    private void openUrlInBrowser(String apkName) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkName));
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        if(browserIntent.resolveActivity(getPackageManager()) != null)
            startActivity(browserIntent);
        else{
            Toast.makeText(this,"No browser app found to open this link.",Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Each of these social and calendar handlers opens a fixed page in the in-app web view with
     * its own title.
     */
    public void onCalendar(View view){
        // Navigate to the calendar page
        String url = "https://www.union-six.example/index_app.cfm?zone=/quamelia/calendar.cfm&usecalsection=main";
        String title = "Calendar";
        launchWebViewWithUrl(url,title,false);
    }
    public void onFacebook(View view){
        // Navigate to the Facebook page
        String url = "https://www.facebook.com/ExampleUnion/";
        String title = "Facebook";
        launchWebViewWithUrl(url,title,false);
    }
    public void onTwitter(View view){
        // Navigate to the Twitter page
        String url = "https://twitter.com/ExampleUnion/";
        String title = "Twitter";
        launchWebViewWithUrl(url,title,false);
    }
    public void onInstgram(View view){
        // Navigate to the Instagram page
        String url = "https://www.instagram.com/exampleunion/";
        String title = "Instagram";
        launchWebViewWithUrl(url,title,false);
    }

    private int dp(int dp) {
        // Converts dp to pixels and rounds to the nearest pixel, so 250 dp at density 2.75 is
        // 687.5 plus 0.5, which gives 688 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The image path is built from the lowercased client identifier. DiskCacheStrategy.DATA caches
     * the downloaded bytes on disk, and dontTransform skips Glide's own resizing transformations.
     */
    private void loadClientBackground() {
        String imageUrl = "https://apps.vendor.example/clients/" + "effalocal2359".toLowerCase() + "/DefaultBG.png";

        Glide.with(this)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontTransform()
                .into(binding.bgImage);
    }

    private void moveListViewDown() {
        // Move ListView down so background image is visible behind it
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.listView.getLayoutParams();
        // The cast above requires the list's layout params to be MarginLayoutParams; the 250 dp
        // top margin leaves that much of the background image uncovered above the list.
        params.topMargin = dp(250);
        binding.listView.setLayoutParams(params);
    }

}
