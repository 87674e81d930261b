package com.quamelia.net;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetUtils {

    private static final OkHttpClient client = new OkHttpClient();

    // The vendor's server: the system property quamelia.server, else the vendor's own address.
    public static String getServer() {
        return System.getProperty("quamelia.server", "https://apps.vendor.example");
    }

    // A file of the client's folder on the vendor's server.
    public static String getClientUrl(String fName) {
        return getServer() + "/clients/effalocal2359/" + fName;
    }

    // The body of a GET, or null when the server can't be reached or answers with an error.
    public static String executeGetRequest(String url) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
