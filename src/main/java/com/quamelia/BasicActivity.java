/*
 * Base for the app's list screens: a subclass reports whether its page file is kept (hasData),
 * shows a kept file (setupData) and may name a background image. setupInitialData downloads a file
 * off the main thread and saves it. Back on the UI thread it shows the file or, when nothing is
 * kept, toasts an error. Fetching home.plist also parses it, which fills Screen's static settings,
 * and stores the announced version and the setup flag.
 */
package com.quamelia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import java.io.File;

public abstract class BasicActivity extends AppCompatActivity {

    protected abstract String getBackgroundFileName();

    protected abstract boolean hasData();

    protected abstract void setupData(String fName);

    /**
     * OkHttp's execute() blocks and Android refuses network calls on the main thread, hence the
     * worker thread; setupData touches views, so it is posted back with runOnUiThread.
     */
    protected void setupInitialData(final String fName, boolean waits) {
        final ProgressDialog progress = waits ? ProgressDialog.show(this, null, "Loading...", true) : null;
        new Thread() {
            @Override
            public void run() {
                final boolean kept = fetch(fName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null)
                            progress.dismiss();
                        // When an older copy is kept, a failed fetch stays silent and that copy
                        // remains in use.
                        if (kept)
                            setupData(fName);
                        else if (!hasData())
                            Toast.makeText(BasicActivity.this, "Could not load the app's pages. Please check your connection.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }.start();
    }

    private boolean fetch(String fName) {
        String data = NetUtils.executeGetRequest(NetUtils.getClientUrl(fName));
        FileHandler fileHandler = new FileHandler(this);
        if (data == null || !fileHandler.saveFile(fName, data))
            return false;
        // The file must be saved before getScreen reads it from disk, and that parse is what sets
        // the appVersion read below; if parsing fails the earlier value ("0" at first) is stored,
        // yet setup is still marked done.
        if (fName.equals("home.plist")) {
            fileHandler.getScreen(fName); // sets the app's settings, its newest version among them
            AppPreferences appPreferences = new AppPreferences(this);
            appPreferences.setAppVersion(Screen.getAppVersion());
            appPreferences.setSetupDone();
        }
        return true;
    }

    protected void setupBackground(View view) {
        String fileName = getBackgroundFileName();
        if (fileName == null)
            return;
        File file = new FileHandler(this).getFile(fileName);
        if (file.exists())
            view.setBackground(Drawable.createFromPath(file.getPath()));
    }

    /**
     * Only the exact type "landing" opens a nested list with typeExtra as its plist; any other
     * type, including the "" that Screen gives for a missing key, takes typeExtra as a URL.
     */
    protected void handleEvent(ScreenElement element) {
        if (element.getType().equals("landing")) {
            Intent intent = new Intent(this, LandingActivity.class);
            intent.putExtra(LandingActivity.EXTRA_FILE, element.getTypeExtra());
            intent.putExtra(LandingActivity.EXTRA_TITLE, element.getTitle());
            startActivity(intent);
        } else {
            launchWebViewWithUrl(element.getTypeExtra(), element.getTitle(), false);
        }
    }

    protected void launchWebViewWithUrl(String url, String title, boolean flag) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, url);
        intent.putExtra(WebViewActivity.EXTRA_TITLE, title);
        startActivity(intent);
    }

    protected boolean isCredentialAvailable() {
        AppPreferences appPreferences = new AppPreferences(this);
        return appPreferences.getUsername() != null && appPreferences.getPassword() != null;
    }
}
