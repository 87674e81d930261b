/*
 * Shows one nested list screen: the plist name and title come from the launching intent, and rows
 * are read from the kept file when it exists, else downloaded first behind a progress dialog. Taps
 * go through BasicActivity.handleEvent.
 */
package com.quamelia;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.storage.FileHandler;

public class LandingActivity extends BasicActivity {

    public static final String EXTRA_FILE = "fileName";
    public static final String EXTRA_TITLE = "screenTitle";

    ListView listView;
    private String fName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fName must be set before hasData or setupData runs, since both read it.
        fName = getIntent().getStringExtra(EXTRA_FILE);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        listView = new ListView(this);
        setContentView(listView);
        // A kept file is shown without any network call, so this screen never refreshes it.
        if (hasData())
            setupData(fName);
        else
            setupInitialData(fName, true);
    }

    @Override
    protected String getBackgroundFileName() {
        // No background: setupBackground returns at once on null.
        return null;
    }

    @Override
    protected boolean hasData() {
        return new FileHandler(this).getFile(fName).exists();
    }

    @Override
    protected void setupData(String fName) {
        setupBackground(listView);
        final ScreenAdapter adapter = new ScreenAdapter(this, new FileHandler(this).getScreen(fName).getScreenElements());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                handleEvent(adapter.getItem(position));
            }
        });
    }
}
