// Stand-in for the Facebook SDK's AppEventsLogger (Facebook's analytics service can't be had here): each
// event, its value and its parameters are written to the Android log under TAG.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    public static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        StringBuilder event = new StringBuilder(eventName).append(' ').append(valueToSum);
        for (String key : parameters.keySet()) {
            event.append(' ').append(key).append('=').append(parameters.get(key));
        }
        Log.i(TAG, event.toString());
    }
}
