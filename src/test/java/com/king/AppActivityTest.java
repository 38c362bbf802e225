/*
 * Starts AppActivity under Robolectric and checks what it sets up and what it reports about the
 * device. The first test shows that the task-root instance turns on keep-screen-on, becomes tools'
 * context and loads the dev key, while a later instance changes neither the context nor its own
 * screen flag. The second drives the static checks for tunnel interfaces, proxy properties and
 * mock location by changing system properties, secure settings, installed packages, running
 * services and memory mappings.
 */
package com.king;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.WindowManager;

import com.api.af;
import com.kingrummy.sgame.R;

import java.io.File;
import java.lang.ref.Reference;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppActivityTest extends AppHost {
    @Test
    public void startKeepsTheScreenOnAndInitialisesOnlyTheRootInstance() {
        start();
        assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertSame(app, tools.getContext());
        assertEquals(app.getString(R.string.af_key), af.GetAppsFlyerDevToken());

        // A second activity marked as not task root must leave tools' context on the first
        // instance and must not set the screen flag.
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        assertSame(app, tools.getContext());
        assertEquals(0, second.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void environmentChecks() throws Exception {
        start();
        // The expected value comes from the host's own tun0, tun1 and ppp0 interfaces, so the
        // check holds whether or not the machine runs a tunnel.
        boolean tunnel = false;
        for (String name : new String[]{"tun0", "tun1", "ppp0"}) {
            NetworkInterface face = NetworkInterface.getByName(name);
            tunnel |= face != null && face.isUp();
        }
        assertEquals(tunnel, AppActivity.isDeviceInVPN());

        // Proxy detection follows the https.proxyHost and https.proxyPort properties; they are
        // cleared again so later steps and tests see no proxy.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "8888");
        assertTrue(AppActivity.isWifiProxy());
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        assertFalse(AppActivity.isWifiProxy());

        assertFalse(AppActivity.isSimulateGPS());
        // The allow-mock-location setting alone is not enough; it counts once a package asking for
        // ACCESS_MOCK_LOCATION is installed with a running service, and setting it back to 0
        // clears the result again.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        assertFalse(AppActivity.isSimulateGPS());
        PackageInfo mocker = new PackageInfo();
        mocker.packageName = "com.example.fakegps";
        mocker.applicationInfo = new ApplicationInfo();
        mocker.applicationInfo.packageName = mocker.packageName;
        mocker.requestedPermissions = new String[]{"android.permission.ACCESS_MOCK_LOCATION"};
        shadowOf(app.getPackageManager()).installPackage(mocker);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(mocker.packageName, "com.example.fakegps.MockService");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        assertTrue(AppActivity.isSimulateGPS());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        assertFalse(AppActivity.isSimulateGPS());

        // a file of a virtual-space app mapped into this process; it stays mapped, so this comes last
        File clone = File.createTempFile("com.lody.virtual", ".so");
        clone.deleteOnExit();
        try (FileChannel channel = FileChannel.open(clone.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE)) {
            // Sixteen zero bytes give the file enough length for the 16-byte read-only mapping.
            channel.write(ByteBuffer.wrap(new byte[16]));
            MappedByteBuffer mapped = channel.map(FileChannel.MapMode.READ_ONLY, 0, 16);
            // The setting is 0 again here, so only the mapped file makes the check true.
            assertTrue(AppActivity.isSimulateGPS());
            // Keeps the buffer reachable until after the check, so the mapping cannot be collected
            // before isSimulateGPS looks for it.
            Reference.reachabilityFence(mapped);
        }
    }
}
