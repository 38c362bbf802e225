/*
 * Static bridge between a Cocos2d-x game activity and Android services; `init` must run first,
 * because most methods read the stored activity or its vibrator. It builds a device identifier and
 * keeps it in both a file and shared preferences. It also launches share intents and reports share
 * outcomes back into JavaScript on the GL thread, and copies clipboard text into a volatile field
 * through the UI thread. Several checks inspect the environment: VPN interfaces, proxy settings,
 * mock location, and signs of app cloning or virtual containers found in `ps` output, cgroup data
 * and /proc/self/maps.
 */
package com.king;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.api.facebook;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class tools {
	/**
	 * Read through `GetChannelID`; nothing in this class assigns it after initialization.
	 */
	private static int mChannelId = 3400;
	private static String mChannelName = "KingRummy";
	private static ClipboardManager clipboard;
	/**
	 * Volatile because the runnable posted by `RefreshClipboard` writes it on the UI thread, while
	 * `GetClipboardStr` may read it from another thread.
	 */
	private static volatile String clipText="";
	public static Vibrator myVibrator;
	private static Activity activity;
	/**
	 * Relative directory that `GetDeviceFile` resolves against either external storage or the
	 * app's files directory; `DEVICES_FILE_NAME` is the file inside it.
	 */
	private static final String CACHE_DIR = "aray/cache/devices";
	private static final String DEVICES_FILE_NAME ="KINGRUMMY_GAME";
	/*markers searched for in /proc/self/maps by check()*/
	static Set<String> virtualPkgs = new HashSet<String>(Arrays.asList(
		"com.lbe.parallel", "com.excelliance.dualaid", "com.lody.virtual", "io.va.exposed", "com.qihoo.magic"));
	
	
	/**
	 * Must be called before the other methods; without it the activity and `myVibrator` stay null
	 * and calls such as `Vibrator` or `getPackageName` fail.
	 */
	public static void init(Activity aContext){
		activity = aContext;
		myVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	}
	

	public static Activity getContext(){

		return activity;
	}
	public static int GetChannelID() {
		return mChannelId;
	}

	/**
	 * true requests sensor landscape, so either landscape rotation is allowed; false locks the
	 * screen to portrait.
	 */
	public static void changeOrientationH(boolean isHorizontal) {
		if (isHorizontal) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public static void Vibrator(final int milliseconds) {
		// The int is widened to the long duration that `vibrate` takes.
		myVibrator.vibrate(milliseconds);
	}

	public static String GetChannelName() {
		return mChannelName;
	}

	public static String getPackageName() {
		return activity.getPackageName();
	}



	public static String GetDeviceID() {
		return GetDeviceID(getContext());
	}

	/**
	 * Joins brand, model and release with underscores after trimming each; brand B, model M and
	 * release 9 give "B_M_9".
	 */
	public static String GetDeviceInfo() {
		String deviceModel = get_sys_m();
		String deviceBrand = get_dev_brand();
		String deviceVersion = get_sys_v();
		return deviceBrand.trim() + "_" + deviceModel.trim() + "_" + deviceVersion.trim();
	}

	private static String get_dev_brand() {
		// Each of these getters falls back to "" if reading the `Build` field throws.
		try {
		return Build.BRAND;
		} catch (Exception e) {
		return "";
		}
	}

	private static String get_sys_v() {
		try {
		return Build.VERSION.RELEASE;
		} catch (Exception e) {
		return "";
		}
	}


	private static String get_sys_m() {
		try {
		return Build.MODEL;
		} catch (Exception e) {
		return "";
		}
	}
	
	/*
	*	get device id according
	*	ANDROID_ID
	*	SERIAL NUM
	*/
	public static String GetDeviceID(final Context context) {
		/*reading local*/
		String readLocalData = ReadDeviceID(context);
		 // Lookup order is the stored file, then shared preferences, then ANDROID_ID plus serial,
		 // then a random UUID. A non-empty file value wins and is returned without touching
		 // preferences; both null (unreadable file) and "" (empty file) fall through.
		 if(readLocalData != null && !"".equals(readLocalData)){
		 return readLocalData;
		 }
		 
		StringBuffer deviceID = new StringBuffer();
		/*
		* reading sharedPreferences
		*/
		SharedPreferences pref = context.getSharedPreferences("kingrummy_game_data",  Context.MODE_PRIVATE);
		String uniqueID = pref.getString("kingrummy_device_data", "");
		
		// A value found only in preferences is saved again so the file is recreated, keeping both
		// stores in step for the next call.
		if(uniqueID != null && !"".equals(uniqueID)){
		/*if findded kingrummy_device_data, save and return data*/
		SaveDeviceID(uniqueID,context);
		return uniqueID;
		}
		
		/*    Reading ANDROID_ID  */
		try {
		    String androidIDData =
			Settings.Secure.getString(
			context.getContentResolver(),Settings.Secure.ANDROID_ID);
			
		    // The serial is appended only when ANDROID_ID exists. The "unknown" test then applies
		    // to the combined string, so ANDROID_ID "abc" with serial "unknown" gives
		    // "abcunknown", which is kept.
		    if (androidIDData != null) androidIDData += Build.SERIAL;
		    
			if ( androidIDData != null &&
				 !androidIDData.equals("") &&
				 !androidIDData.toLowerCase().equals("unknown")){
				deviceID.append(androidIDData);
			}	
		} catch (Exception e1) {

		}
		
		/*If deviceID has no data*/
		if(deviceID.length() <= 0){
			UUID uuid = UUID.randomUUID();
			// A UUID string is 36 characters with four hyphens; removing them leaves 32 hex
			// characters.
			deviceID.append( uuid.toString().replace("-",""));
		}
		
		if(deviceID.length() > 0){
			SaveDeviceID(deviceID.toString(), context);
		}
		return deviceID.toString();
	}

	/*reading local devices*/
	private static String ReadDeviceID(final Context context){
		// Reads the whole file one character at a time as UTF-8. A missing or unreadable file
		// raises an IOException and yields null; an empty file yields "".
		File info = GetDeviceFile(context);
		StringBuffer buffer = new StringBuffer();
		try {
			FileInputStream fis = new FileInputStream(info);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			Reader in = new BufferedReader(isr);
			int ch;
			while ((ch = in .read()) > -1) {
			buffer.append((char) ch);
			}
			in .close();
		} catch (IOException e) {
			return null;
		} 
		return buffer.toString();
	}
	
	/**
	 * Preferences are written first with a synchronous `commit`, then the file is overwritten. A
	 * failed file write is ignored, so preferences alone carry the value until a later save
	 * succeeds.
	 */
	public static void SaveDeviceID(final String data,final Context context){
		
		// save to sharedpreference
		SharedPreferences sp = context.getSharedPreferences("kingrummy_game_data", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = sp.edit(); 
		editor.putString("kingrummy_device_data", data); 
		editor.commit(); 
		
		File info = GetDeviceFile(context);
		try {
			FileOutputStream fos = new FileOutputStream(info);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write(data);
			osw.close();
		} catch (IOException e) {
		}
	}
	
	/**
	 * The mount state alone decides the location: the external storage root when mounted,
	 * otherwise the app's private files directory. The two locations are separate files, so a
	 * change in mount state makes `ReadDeviceID` miss and `GetDeviceID` falls back to preferences.
	 * The result of `mkdirs` is not checked.
	 */
	private static File GetDeviceFile(final Context context) {
		/*if sd card is exist*/
		File info;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
		info = new File(Environment.getExternalStorageDirectory(), CACHE_DIR);
		if (!info.exists())
		info.mkdirs();
		info = new File(info, DEVICES_FILE_NAME);
		}else {
			info = new File(context.getFilesDir(), CACHE_DIR);
			if (!info.exists())
				info.mkdirs();
			info = new File(info, DEVICES_FILE_NAME);
		}
		return info;
	}

	
	/**
	 * Maps a platform name to the package that should handle the share; any other name leaves the
	 * package empty.
	 */
	private static void shareToApp(final String platform,final String info, final String sub, final String title,final String imgPath) {
		String appPkg = "";
		if (platform.equals("Twitter")) {
		appPkg = "com.twitter.android";
		} else if (platform.equals("Instagram")) {
		appPkg = "com.instagram.android";
		} else if (platform.equals("WhatsApp")) {
		appPkg = "com.whatsapp";
		}
		// When the target app is not installed, "uninstall" is reported to the script side and no
		// intent is sent.
		if (!isInstallApk(appPkg)) {
			reportShareResult("uninstall");
		return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		// With an empty package the chooser is not restricted to one app.
		if (appPkg.length() > 0) {
		share.setPackage(appPkg);
		}
		// An image is attached only if the path names an existing regular file; a non-empty path
		// to a missing file leaves the intent without a type or stream.
		if (imgPath != null && !"".equals(imgPath)) { //分享图片
		File file = new File(imgPath);
		if (file.exists() && file.isFile()) {
		share.setType("image/*");
		// From API 23 a content URI is built through `FileProvider`, using the package name as the
		// authority, so a provider must be registered under that authority. `setFlags` replaces
		// any earlier flags with the read grant the receiver needs.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri imageUri = FileProvider.getUriForFile(getContext(),getContext().getApplicationContext().getPackageName(), file);
		    share.putExtra(Intent.EXTRA_STREAM, imageUri);
        }else{
		    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		}

		}
		} else { //纯粹分享文字
			share.setType("text/plain");
		}
		share.putExtra(Intent.EXTRA_SUBJECT, title);
		// The message text is `sub`, a space, then `info`.
		share.putExtra(Intent.EXTRA_TEXT, sub + " " + info);
		getContext().startActivity(Intent.createChooser(share, title));
	}


	/*share to singer platform
	info:url
	sub:share content
	title:share title
	platform: WhatsApp Twitter Facebook Instagram
	imgpath: image file path
	*/
	public static void ShareToPlatform(final String platform,final String info, final String sub, final String title,final String imgpath) {
		// Facebook goes to the `facebook` helper with the action "share", the URL, the title and
		// the image path; `sub` is not passed on.
		if (platform.equals("Facebook")) {
		    facebook.getInstance().FacebookShareView("share",info, title,imgpath);

		} else {
			shareToApp(platform,info,sub,title,imgpath);
		}
	}

	/*report share*/
	public static void reportShareResult(final String reason) {
		// Backslashes are escaped before single quotes so the backslash added for a quote is not
		// doubled: it's becomes it\'s inside the quoted JS argument. A null reason is concatenated
		// as the text null.
		final String escaped = reason == null ? null : reason.replace("\\", "\\\\").replace("'", "\\'");
		((Cocos2dxActivity)getContext()).runOnGLThread(new Runnable(){
		@Override
		public void run(){
		Cocos2dxJavascriptJavaBridge.evalString("ryyl.platform.shareMobCallback('"+ escaped + "')");
		}
		});
	}


	/*check install package*/
	private static boolean isInstallApk(final String packageName) {
		// An app counts as installed when `getApplicationInfo` finds it; the lookup exception
		// means absent.
		PackageManager manager = getContext().getPackageManager();
		try {
		manager.getApplicationInfo(packageName, 0);
		return true;
		} catch (PackageManager.NameNotFoundException e) {
		return false;
		}
	}

	/*share to system 
	info:string info
	sub:sub info
	title:title info*/
	public static void Share(final String info, final String sub, final String title) {
		// Plain-text share through an unrestricted chooser, with the title used only as the
		// chooser heading.
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND); // 启动分享发送的属性
		share.setType("text/plain"); //分享文字
		share.putExtra(Intent.EXTRA_TEXT, sub + " " + info);
		Intent start = Intent.createChooser(share, title); //分享的标题
		getContext().startActivity(start);
	}


	/*get text from clipboard*/
    public static String GetClipboardStr() {
		// Returns whatever the last completed `RefreshClipboard` task stored; until that task has
		// run on the UI thread this may still be "".
		return clipText;
	}

	/*really copy text to clipboard*/
	public static void CopyToClipboard(final String strInfo) {
		// The copy runs on the UI thread; the catch covers only posting the runnable, not failures
		// inside it.
		try{
			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                   		// The manager is created lazily and cached in the static field that
                   		// `RefreshClipboard` also uses.
                   		if (clipboard == null){
                       			clipboard = (ClipboardManager) tools.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                   		}
						ClipData clipData = ClipData.newPlainText("Copied Text", strInfo);
                   		clipboard.setPrimaryClip(clipData);
               		} else {
                   		// Below Honeycomb only the older text-only clipboard service is available.
                   		android.text.ClipboardManager clips = (android.text.ClipboardManager) tools.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                   		clips.setText(strInfo);
               			}
				}
			};
		getContext().runOnUiThread(r);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public static void RefreshClipboard (){
		// Cleared first, so an empty or non-text clipboard leaves "" rather than earlier text.
		clipText="";
		try{
		 Runnable r = new Runnable() {
             @Override
             public void run() {
       	             if (clipboard == null){
       			         clipboard = (ClipboardManager) tools.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
       	             }
					
		             if(clipboard!=null) {
                        if (!clipboard.hasPrimaryClip()) {
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ClipData clipData = clipboard.getPrimaryClip();
                            ClipDescription clipDescription = clipData.getDescription();
                            // Only a plain-text primary clip whose first item has text is taken;
                            // other content leaves `clipText` empty.
                            if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) && clipData.getItemAt(0) != null && clipData.getItemAt(0).getText() != null) {
                                clipText = clipData.getItemAt(0).getText().toString();//获取文字
                            }
                        } else {
                            android.text.ClipboardManager clips = (android.text.ClipboardManager) tools.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipText = (String) clips.getText();
           		        }
		            }
				}
			};
		 	getContext().runOnUiThread(r);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/*check VPN proxy*/
	 public static boolean isDeviceInVPN(Context context) { 
		// Collects the names of interfaces that are up; a tun0, tun1 or ppp0 among them counts as
		// a VPN. If enumeration fails, the list stays empty and the result is false.
		List ifaces = new ArrayList(); 
		try { 
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) { 
				if (ni.isUp()) ifaces.add(ni.getName()); 
			} 
		} catch (Exception e) { 
			Log.d("isDeviceInVPN", "isVpnUsing Network List didn\'t received"); 
		} 
		return ifaces.contains("tun0") || ifaces.contains("tun1") || ifaces.contains("ppp0"); 
	}
	/*check proxy*/
	public static boolean isWifiProxy(Context context) { 
		// From ICS the JVM properties https.proxyHost and https.proxyPort are read, and a missing
		// port becomes -1. A proxy is reported only when the host is non-empty and the port is not
		// -1.
		final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH; 
		String proxyAddress; 
		int proxyPort; 
		if (IS_ICS_OR_LATER) { 
			proxyAddress = System.getProperty("https.proxyHost"); 
			String portStr = System.getProperty("https.proxyPort"); 
			proxyPort = Integer.parseInt((portStr != null ? portStr : "-1")); 
		} else { 
			proxyAddress = Proxy.getHost(context); 
			proxyPort = Proxy.getPort(context); 
		} 
		return ((!TextUtils.isEmpty(proxyAddress)) && (proxyPort != -1)); 
	}
	/*check mock opened*/
	public static boolean isMockSettingsON(Context context) {

		// Any stored value other than "0" counts as enabled; a missing setting counts as disabled.
		String str = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
		if (str != null && !str.equals("0")) {

		    return true;
			
		} else {

			return false;
		} 
	}
	/*check can mock setting permission*/
	 public static boolean areThereMockPermissionApps(Context context) {
		// Counts other apps that request ACCESS_MOCK_LOCATION and also have a running service;
		// this app is excluded. A package that cannot be looked up is logged and skipped.
		int count = 0; 
		PackageManager pm = context.getPackageManager(); 
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA); 
		for (ApplicationInfo applicationInfo : packages) { 
			try { PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS); 
				String[] requestedPermissions = packageInfo.requestedPermissions; 
				if (requestedPermissions != null) { 
					for (int i = 0; i < requestedPermissions.length; i++) { 
						if (requestedPermissions[i].equals("android.permission.ACCESS_MOCK_LOCATION") && !applicationInfo.packageName.equals(context.getPackageName())) { 
							if (isServiceStarted(context, applicationInfo.packageName)) { 
								count++; 
							} 
						} 
					} 
				} 
			} catch (PackageManager.NameNotFoundException e) { 
				Log.e("Got exception ", e.getMessage()); 
			} 
		} 
		return count > 0; 
	}
	/*check appliaction service*/
	public static boolean isServiceStarted(Context context, String name) { 
		boolean isStarted = false; 
		try { 
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
			// Looks through at most 1000 running services for one whose package name exactly
			// matches. A `SecurityException` leaves the result false.
			List < ActivityManager.RunningServiceInfo > list = manager.getRunningServices(1000);
			for (ActivityManager.RunningServiceInfo service: list) { 
				String packageName = service.service.getPackageName(); 
				if (packageName.compareTo(name) == 0) { 
					isStarted = true; 
					break; 
				} 
			}
		} catch (SecurityException e) { 
			e.printStackTrace(); 
		} 
		return isStarted; 
	}
	/*check run in virtual*/
	 public static boolean isRunInVirtual() {
		// Finds this app's ps user name, for example u0_a57, then runs `ps`. For each line listing
		// that user, it takes the last field as a package name and counts it if
		// /data/data/<package> exists. More than one such package means another app's process
		// shares this user, so two matching lines naming two existing data directories give true.
		String uid = getUidStrFormat(); 
		final String res = exec("ps"); 
		if (res == null || res.isEmpty()) { 
			return false; 
		} 
		final String[] item = res.split("\n"); 
		if (item == null || item.length <= 0) { 
			return false; 
		} 
		if (uid == null) { 
			return false; 
		} 
		int count = 0; 
		for (int i = 0; i < item.length; i++) { 
			if (Arrays.asList(item[i].split("\\s+")).contains(uid)) { 
				// With no space, or a space only at index 0, the whole line is used; otherwise the
				// text after the last space is used.
				int start = item[i].lastIndexOf(" "); 
				if (start <= 0) { 
					start = 0; 
				} else { 
					start += 1; 
				} 
				String pkg = item[i].substring(start, item[i].length()); 
				File file = new File(String.format(Locale.CHINA, "/data/data/%s", pkg)); 
				if (file.exists()) { 
					count++; 
				} 
			} 
		} 
		return (count > 1); 
	}

	/**
	 * For cgroup text ending in uid_10057/pid_1234, the last "uid" plus 4 skips "uid_", and the
	 * text up to "/pid" is 10057. Subtracting 10000 gives 57, which is formatted as u0_a57. With
	 * no "/pid" the rest of the text is used; text that is not all digits after removing newlines
	 * gives null.
	 */
	private static String getUidStrFormat() { 
		final String cgroup = exec("cat /proc/self/cgroup"); 
		if (cgroup == null || cgroup.length() == 0) { 
			return null; 
		} 
		int start = cgroup.lastIndexOf("uid"); 
		int end = cgroup.lastIndexOf("/pid"); 
		if (start < 0) { 
			return null; 
		} 
		if (end <= 0) { 
			end = cgroup.length(); 
		} 
		String uid = cgroup.substring(start + 4, end); 
		try { 
			uid = uid.replaceAll("\n", ""); 
			if (isNumber(uid)) { 
				int uidN = Integer.valueOf(uid); 
				return String.format("u0_a%d", (uidN - 10000)); 
			} 
			return null; 
		} catch (Exception e) { 
			e.printStackTrace(); 
		} 
		return null; 
	}

	/**
	 * Empty or null input is not a number; `Character.isDigit` also accepts non-ASCII Unicode
	 * digits.
	 */
	private static boolean isNumber(String str) { 
		if (str == null || str.length() == 0) { 
			return false; 
		} 
		for (int i = 0; i < str.length(); ++i) { 
			if (!Character.isDigit(str.charAt(i))) { 
				return false; 
			} 
		} 
		return true; 
	}

	/**
	 * Starts a shell, writes the command and a newline, then closes stdin so the shell exits after
	 * that one command. It waits for the shell before reading its output. Any exception returns
	 * null, and the finally block closes the streams and destroys the process.
	 */
	private static String exec(String command) { 
		BufferedOutputStream out = null; 
		BufferedInputStream in = null; 
		Process process = null; 
		try { 
			process = Runtime.getRuntime().exec("sh"); 
			out = new BufferedOutputStream(process.getOutputStream()); 
			in = new BufferedInputStream(process.getInputStream()); 
			out.write(command.getBytes()); 
			out.write('\n'); 
			out.flush(); 
			out.close(); 
			process.waitFor(); 
			return getStrFromBufferInputStream(in); 
		} catch (Exception e) { 
			return null; 
		} finally { 
			try { 
				if (out != null) { 
					out.close(); 
				} 
			} catch (IOException e) { 
				e.printStackTrace(); 
			} 
			try { 
				if (in != null) { 
					in.close(); 
				} 
			} catch (IOException e) { 
				e.printStackTrace(); 
			} 
			if (process != null) { 
				process.destroy(); 
			} 
		} 
	}
	
	/**
	 * Reads in 512-byte chunks and stops at the first read shorter than 512, which includes -1 at
	 * end of stream. For example, 1100 bytes are read as 512, 512 and 76. Each chunk is decoded on
	 * its own with the default charset.
	 */
	private static String getStrFromBufferInputStream(BufferedInputStream bufferInputStream) { 
		if (null == bufferInputStream) { 
			return ""; 
		} 
		int BUFFER_SIZE = 512; 
		byte[] buffer = new byte[BUFFER_SIZE]; 
		StringBuilder result = new StringBuilder(); 
		try { 
			while (true) { 
				int read = bufferInputStream.read(buffer); 
				if (read > 0) { 
					result.append(new String(buffer, 0, read)); 
				} 
				if (read < BUFFER_SIZE) { 
					break; 
				} 
			} 
		} catch (Exception e) { 
			e.printStackTrace(); 
		} 
		return result.toString(); 
	}
	
	/**
	 * Scans each mapping line of this process for any marker in `virtualPkgs` and returns true on
	 * the first hit. An unreadable file gives false, and the reader is closed in finally.
	 */
	public static boolean check() { 
		BufferedReader reader = null; 
		try { 
			reader = new BufferedReader(new FileReader("/proc/self/maps")); 
			String info; 
			while ((info = reader.readLine()) != null) { 
				for (String key : virtualPkgs) { 
					if (info.contains(key)) { 
						return true; 
					} 
				} 
			} 
			return false; 
		} catch (Exception e) { 
			return false; 
		} finally { 
			if (reader != null) { 
				try { 
					reader.close(); 
				} catch (IOException e) { 
				} 
			} 
		} 
	}
	
	/**
	 * Counts installed package entries whose name equals this app's; more than one gives true. A
	 * null context or any exception gives false.
	 */
	public static boolean checkPkg(Context context) { 
		if (context == null) { 
			return false; 
		} 
		try { 
			String pkgName = context.getPackageName(); 
			List < PackageInfo > installedPkgs = context.getPackageManager().getInstalledPackages(0); 
			int count = 0; 
			for (PackageInfo pkgInfo: installedPkgs) { 
				if (pkgName.equals(pkgInfo.packageName)) { 
					count++; 
				} 
			} 
			return (count > 1); 
		} catch (Exception e) {
			return false; 
		} 
	}
}
