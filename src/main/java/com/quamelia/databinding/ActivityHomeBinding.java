/*
 * Gives typed fields for the views of the home layout, each found once by id when the layout is
 * inflated; getRoot() and mainLayout are the same RelativeLayout.
 */
package com.quamelia.databinding;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamelia.R;

// The view binding of res/layout/activity_home.xml, written as view binding would generate it.
public final class ActivityHomeBinding {

    private final RelativeLayout rootView;
    public final RelativeLayout mainLayout;
    public final ImageView bgImage;
    public final ListView listView;
    public final WebView bannerWebView;
    public final TextView txtVersion;

    private ActivityHomeBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        mainLayout = rootView;
        // findViewById returns null for an id the layout lacks, so each field relies on that id
        // being in activity_home.
        bgImage = rootView.findViewById(R.id.bgImage);
        listView = rootView.findViewById(R.id.listView);
        bannerWebView = rootView.findViewById(R.id.bannerWebView);
        txtVersion = rootView.findViewById(R.id.txtVersion);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the caller must pass getRoot() to
        // setContentView.
        return new ActivityHomeBinding((RelativeLayout) inflater.inflate(R.layout.activity_home, null, false));
    }
}
