// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is not rebuilt here): a plain Activity
// that shows a placeholder view where the engine's GL surface goes. It has no GL thread, so GL-thread work
// runs on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View glSurfacePlaceholder = new View(this);
        glSurfacePlaceholder.setBackgroundColor(Color.rgb(0, 90, 50));
        setContentView(glSurfacePlaceholder);
    }

    public void runOnGLThread(final Runnable runnable) {
        runOnUiThread(runnable);
    }
}
