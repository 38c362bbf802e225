/*
 * Hosts the Cocos2d-x game and initialises the helper modules once, when it is the task's root
 * activity. It forwards every activity result to the Facebook handler and to the photo handler,
 * and every permission result to both the photo and location handlers, each of which filters by
 * request code. Static methods give the script layer checks for VPN, Wi-Fi proxy and simulated
 * location.
 */
package com.king;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.api.facebook;

import java.io.FileNotFoundException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity{
      private static AppActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // When launched into an existing task, the static activity, tools and the handlers are
        // left as the root instance set them up.
        if (!isTaskRoot()) {
            // Another instance of the root activity was launched into an existing task;
            //  skip initialisation for it.
            return;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Kept so that the static isDeviceInVPN can reach an activity; it stays null until a root
        // instance has run onCreate.
        activity=this;
        tools.init(this);
        facebook.getInstance().fb_init(this);
        api.Gps_instance().init(this);
        api.af_instance().init(getApplication());
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebook.getInstance().onActivityResult(requestCode, resultCode, data);
        try{
            // The photo handler throws FileNotFoundException when a returned image Uri cannot be
            // opened; it is only logged here.
            api.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both handlers see each result; the photo handler reacts only to its own PERMISSION_CODE.
        api.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
        api.Gps_instance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public static boolean isDeviceInVPN(){
        return tools.isDeviceInVPN(activity);
    }

    public static boolean isWifiProxy(){
        return tools.isWifiProxy(tools.getContext());
    }
    /**
     * 模拟gps
     */
    public static boolean isSimulateGPS(){
        // The mock-settings test counts only together with the presence of mock-permission apps;
        // the remaining checks each return true alone, evaluated in order and stopping at the
        // first hit.
        if (tools.isMockSettingsON(tools.getContext()) && tools.areThereMockPermissionApps(tools.getContext())) {
            return true;
        }
        if (tools.isRunInVirtual()){
            return true;
        }
        if (tools.checkPkg(tools.getContext())){
            return true;
        }
        if (tools.check()){
            return true;
        }
     return false;
    }
}
