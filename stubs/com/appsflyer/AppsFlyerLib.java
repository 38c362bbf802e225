// Stand-in for the AppsFlyer SDK's AppsFlyerLib (AppsFlyer, an ad attribution service, can't be had here).
// start() asks the attribution server, whose address is the system property "appsflyer.server.url", for this
// install's conversion data by an HTTP GET off the main thread; the answer's JSON fields, or the failure,
// go to the conversion listener on the main thread.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Only start() ever calls the listener, and only its two conversion-data methods; this stub never
 * calls onAppOpenAttribution or onAttributionFailure, which the SDK calls when the app is opened
 * from a deep link.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * The listener is stored as given, so a null one makes start() throw on the main thread when
     * it reports, whereas the SDK accepts init without a listener.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    public void start(final Context context) {
        final String server = System.getProperty("appsflyer.server.url");
        final String request = server == null ? null : Uri.parse(server).buildUpon()
            .appendQueryParameter("devkey", devKey)
            .appendQueryParameter("app_id", context.getPackageName())
            .appendQueryParameter("uid", getAppsFlyerUID(context)).build().toString();
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, Object> conversionData = new HashMap<>();
                String error = null;
                try {
                    if (request == null) {
                        throw new IllegalStateException("no attribution server address set");
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(request).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        JSONObject answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
                        for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            conversionData.put(key, answer.get(key));
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                }
                final String errorMessage = error;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorMessage == null) {
                            conversionListener.onConversionDataSuccess(conversionData);
                        } else {
                            conversionListener.onConversionDataFail(errorMessage);
                        }
                    }
                });
            }
        }).start();
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            preferences.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public String getAttributionId(Context context) {
        try (Cursor c = context.getContentResolver().query(
            Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"), new String[]{"aid"}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(c.getColumnIndex("aid")) : null;
        }
    }
}
