package com.quamelia.storage;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.quamelia.entity.Screen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

// Keeps the files fetched from the client's folder in the app's own storage.
public class FileHandler {

    private final Context context;

    public FileHandler(Context context) {
        this.context = context;
    }

    public File getFile(String fName) {
        return new File(context.getFilesDir(), fName);
    }

    public boolean saveFile(String fName, String data) {
        try (FileOutputStream out = new FileOutputStream(getFile(fName))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // The kept plist as a Screen, or null when it isn't kept. Parsing home.plist sets the app's settings.
    public Screen getScreen(String fName) {
        File file = getFile(fName);
        if (!file.exists())
            return null;
        try {
            NSDictionary root = (NSDictionary) PropertyListParser.parse(file);
            if (fName.equals("home.plist"))
                Screen.setSettings(root);
            return new Screen(root);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
