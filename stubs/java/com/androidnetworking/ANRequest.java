/* Stand-in for the Fast Android Networking library, which no registry reachable here serves. */
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.androidnetworking.common.ConnectionQuality;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/** One form or multipart request, run off the main thread; its listeners are called on the main thread. */
public class ANRequest {
    private static final String TAG = "AndroidNetworking";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private static ConnectionQuality quality = ConnectionQuality.UNKNOWN;

    private final Builder builder;
    private AnalyticsListener analyticsListener;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(Builder builder) {
        this.builder = builder;
    }

    public ANRequest setAnalyticsListener(AnalyticsListener listener) {
        analyticsListener = listener;
        return this;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            long start = SystemClock.elapsedRealtime();
            try {
                RequestBody body = builder.body();
                long sent = body.contentLength();
                // target() redirects the request to the host set in the system property; the real
                // library sends every request to the URL exactly as given.
                String url = target(builder.url);
                try (Response response = AndroidNetworking.client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
                    String text = response.body() == null ? "" : response.body().string();
                    long time = Math.max(1, SystemClock.elapsedRealtime() - start);
                    int code = response.code();
                    if (AndroidNetworking.logging)
                        Log.d(TAG, "POST " + url + " -> " + code + " " + text);
                    main.post(() -> {
                        // Upload progress is reported once, with all bytes as sent, and only after
                        // the response has arrived; the real library reports progress repeatedly
                        // while the body is being written.
                        if (uploadProgressListener != null)
                            uploadProgressListener.onProgress(sent, sent);
                        if (analyticsListener != null)
                            analyticsListener.onReceived(time, sent, text.length(), false);
                        noteBandwidth(sent + text.length(), time);
                    });
                    if (!response.isSuccessful()) {
                        fail(main, listener, new ANError(code, text, "responseFromServerError", null));
                        return;
                    }
                    JSONObject json;
                    try {
                        json = new JSONObject(text);
                    } catch (JSONException e) {
                        fail(main, listener, new ANError(code, text, "parseError", e));
                        return;
                    }
                    main.post(() -> listener.onResponse(json));
                }
            } catch (IOException | IllegalArgumentException e) {
                if (AndroidNetworking.logging)
                    Log.d(TAG, "POST " + builder.url + " failed: " + e);
                fail(main, listener, new ANError(0, null, "connectionError", e));
            }
        });
    }

    private static void fail(Handler main, JSONObjectRequestListener listener, ANError error) {
        main.post(() -> listener.onError(error));
    }

    /** The URL with its scheme, host and port replaced by those of the server property, when set. */
    static String target(String url) {
        String server = System.getProperty(AndroidNetworking.SERVER_PROPERTY);
        if (server == null || server.isEmpty())
            return url;
        HttpUrl to = HttpUrl.get(server);
        return HttpUrl.get(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    /** Rates the bandwidth of a finished request and tells the listener when the quality class changes. */
    private static void noteBandwidth(long bytes, long millis) {
        int kbps = (int) (bytes * 8 / millis);
        ConnectionQuality now = kbps < 150 ? ConnectionQuality.POOR : kbps < 550 ? ConnectionQuality.MODERATE
                : kbps < 2000 ? ConnectionQuality.GOOD : ConnectionQuality.EXCELLENT;
        if (now != quality && AndroidNetworking.qualityListener != null)
            AndroidNetworking.qualityListener.onChange(now, kbps);
        quality = now;
    }

    /** Collects a form (post) or a multipart form (upload) for one request. */
    public static class Builder {
        private final String url;
        private final boolean multipart;
        private final Map<String, String> params = new LinkedHashMap<>();
        private final List<Map.Entry<String, File>> files = new ArrayList<>();

        Builder(String url, boolean multipart) {
            this.url = url;
            this.multipart = multipart;
        }

        /** Accepted for the app's calls: requests here are not cancelled by tag. */
        public Builder setTag(Object tag) {
            return this;
        }

        /** Accepted for the app's calls: every request here starts at once, whatever its priority. */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public Builder addBodyParameter(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder addMultipartParameter(String key, String value) {
            return addBodyParameter(key, value);
        }

        public Builder addMultipartFile(String key, File file) {
            files.add(new java.util.AbstractMap.SimpleEntry<>(key, file));
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }

        RequestBody body() {
            if (!multipart) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> p : params.entrySet())
                    form.add(p.getKey(), p.getValue() == null ? "" : p.getValue());
                return form.build();
            }
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> p : params.entrySet())
                form.addFormDataPart(p.getKey(), p.getValue() == null ? "" : p.getValue());
            for (Map.Entry<String, File> f : files) {
                String type = URLConnection.guessContentTypeFromName(f.getValue().getName());
                form.addFormDataPart(f.getKey(), f.getValue().getName(),
                        RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), f.getValue()));
            }
            return form.build();
        }
    }
}
