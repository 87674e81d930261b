/*
 * Each Screen holds its rows, built once in the constructor, while the settings are static and
 * shared by every Screen for the life of the process. Until setSettings runs (FileHandler calls it
 * when it parses home.plist), appType, loginPage and loginUrl are null, incorrectText is "" and
 * appVersion is "0".
 */
package com.quamelia.entity;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

// A screen of the app as its plist gives it: a root dict whose "items" array holds the rows.
// home.plist's root dict also holds the app's settings.
public class Screen {

    private static String appType;
    private static String loginPage;
    private static String loginUrl;
    private static String incorrectText = "";
    private static String appVersion = "0";

    private final List<ScreenElement> screenElements = new ArrayList<>();

    /**
     * The root must hold an "items" array of dicts, otherwise the cast or getArray() throws; a
     * missing title, type or typeextra becomes "", never null.
     */
    public Screen(NSDictionary root) {
        for (NSObject item : ((NSArray) root.objectForKey("items")).getArray()) {
            NSDictionary dict = (NSDictionary) item;
            screenElements.add(new ScreenElement(getText(dict, "title", ""), getText(dict, "type", ""), getText(dict, "typeextra", "")));
        }
    }

    /**
     * All five settings are overwritten on each call, so a key missing from a later home.plist
     * falls back to its default instead of keeping the earlier value: without "appversion",
     * appVersion returns to "0".
     */
    public static void setSettings(NSDictionary home) {
        appType = getText(home, "apptype", null);
        loginPage = getText(home, "login", null);
        loginUrl = getText(home, "loginurl", null);
        incorrectText = getText(home, "incorrecttext", "");
        appVersion = getText(home, "appversion", "0");
    }

    private static String getText(NSDictionary dict, String key, String absent) {
        NSObject value = dict.objectForKey(key);
        return value == null ? absent : value.toString();
    }

    public List<ScreenElement> getScreenElements() {
        return screenElements;
    }

    public static String getAppType() {
        return appType;
    }

    public static String getLoginPage() {
        return loginPage;
    }

    public static String getLoginUrl() {
        return loginUrl;
    }

    public static String getIncorrectText() {
        return incorrectText;
    }

    public static String getAppVersion() {
        return appVersion;
    }
}
