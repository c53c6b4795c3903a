/* Stand-in for the Fast Android Networking library, which no registry reachable here serves. */
package com.androidnetworking;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.androidnetworking.interfaces.ConnectionQualityChangeListener;

import okhttp3.OkHttpClient;

/**
 * Entry point: post() sends a form, upload() a multipart form. Requests run on OkHttp off the
 * main thread and their results come back on the main thread. The Java system property
 * {@value #SERVER_PROPERTY} (for example http://127.0.0.1:8080), when set, sends every request to
 * that server instead of the host in its URL, keeping the path.
 */
public class AndroidNetworking {
    public static final String SERVER_PROPERTY = "insects.server";

    static OkHttpClient client;
    static boolean logging;
    static ConnectionQualityChangeListener qualityListener;

    public static void initialize(Context context) {
        client = new OkHttpClient();
    }

    /** Accepted for the app's call: the app makes no image requests through this library. */
    public static void setBitmapDecodeOptions(BitmapFactory.Options options) {
    }

    public static void enableLogging() {
        logging = true;
    }

    public static void setConnectionQualityChangeListener(ConnectionQualityChangeListener listener) {
        qualityListener = listener;
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder(url, false);
    }

    public static ANRequest.Builder upload(String url) {
        return new ANRequest.Builder(url, true);
    }
}
