// Stand-in for the Facebook SDK's GraphRequest (Facebook's Graph service can't be had here): a real HTTP GET
// of <graph address>/me, off the main thread, whose parsed JSON goes to the callback on the main thread.
// The graph address is the system property "facebook.graph.url", Facebook's Graph address by default.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, unlike the SDK's executeAsync, which returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = null;
                try {
                    object = new JSONObject(get());
                } catch (Exception e) {
                    Log.w("GraphRequest", "the Graph request failed", e);
                }
                final JSONObject result = object;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // The response is always empty here, so a caller that gets a null object
                        // can't learn why; the SDK's GraphResponse carries the failure in
                        // getError().
                        callback.onCompleted(result, new GraphResponse());
                    }
                });
            }
        }).start();
    }

    private String get() throws Exception {
        Uri.Builder address = Uri.parse(System.getProperty("facebook.graph.url", "https://graph.facebook.com"))
            .buildUpon().appendPath("me");
        for (String key : parameters.keySet()) {
            address.appendQueryParameter(key, parameters.getString(key));
        }
        if (accessToken != null) {
            address.appendQueryParameter("access_token", accessToken.getToken());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address.build().toString()).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
