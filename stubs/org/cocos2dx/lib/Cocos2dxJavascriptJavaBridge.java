// Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge (the engine is not rebuilt here): there is
// no JS engine, so each script that the game's JS would run is written to the Android log under TAG.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJsBridge";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}
