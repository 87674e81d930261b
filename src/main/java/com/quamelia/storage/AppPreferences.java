/*
 * Wraps the private SharedPreferences file "quamelia" with typed accessors, so every instance
 * reads and writes the same values. Writes go through apply(), which updates memory at once and
 * saves to disk later. Unset strings read as null except the app version ("0") and the push id
 * ("").
 */
package com.quamelia.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

// The values the app keeps between starts.
public class AppPreferences {

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("quamelia", Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return preferences.getString(key, null);
    }

    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean isSetupDone() {
        // False until a fetch of home.plist succeeds in BasicActivity.
        return preferences.getBoolean("setupDone", false);
    }

    public void setSetupDone() {
        preferences.edit().putBoolean("setupDone", true).apply();
    }

    // The newest version code that home.plist announces, "0" while none is known.
    public String getAppVersion() {
        return preferences.getString("appVersion", "0");
    }

    public void setAppVersion(String appVersion) {
        put("appVersion", appVersion);
    }

    public String getUsername() {
        return get("username");
    }

    public String getPassword() {
        return get("password");
    }

    /**
     * Both values go in one edit; per the Editor contract a null value removes that key, which
     * leaves isCredentialAvailable false.
     */
    public void updateUsernamePassword(String username, String password) {
        preferences.edit().putString("username", username).putString("password", password).apply();
    }

    public void removeLoginCredential() {
        preferences.edit().remove("username").remove("password").apply();
    }

    public String getMemberNumber() {
        return get("memberNumber");
    }

    public void setMemberNumber(String memberNumber) {
        put("memberNumber", memberNumber);
    }

    public String getSID() {
        return get("sid");
    }

    public void setSID(String sid) {
        put("sid", sid);
    }

    // The push id that the backend registered, "" before that.
    public String getRegId() {
        return preferences.getString("regId", "");
    }

    public boolean isDeviceRegistered() {
        return preferences.getBoolean("deviceRegistered", false);
    }

    /**
     * The id and the flag are written in one edit, so when isDeviceRegistered is true the id is
     * there too.
     */
    public void setDeviceRegistered(String regId) {
        preferences.edit().putString("regId", regId).putBoolean("deviceRegistered", true).apply();
    }

    // A random id made once for this installation.
    public String getDeviceId() {
        // Made lazily on the first call; later calls return the kept value.
        String deviceId = get("deviceId");
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            put("deviceId", deviceId);
        }
        return deviceId;
    }
}
