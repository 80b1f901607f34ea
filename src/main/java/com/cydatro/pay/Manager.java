/*
 * Static bridge between Android platform services and the rest of the game, with results returned
 * mostly as strings such as "0", "1" or "nil". It covers payment confirmation, an overlay web
 * page, carrier and device identification, APK downloads and installs, root detection, store,
 * browser and vibration intents, and copying music files into app storage. Native methods carry
 * payment, account and share results out of Java. Almost every method goes through the static
 * activity field, so it must be set before they are called. Fields such as fileApkPath2, payAddr
 * and the web view references are written by one method and read by another, so the call order
 * between them matters.
 */
package com.cydatro.pay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sinyuee.modules.net.Connect2CS;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * All members are static except writeFile1 and readFile1, which need an instance.
 */
public class Manager {
	/**
	 * Host activity used for system services, UI-thread posting, resources and package lookups; it
	 * starts null, so any method that dereferences it throws NullPointerException until it is
	 * assigned.
	 */
	public static Activity activity = null;

	/** Function */
	public static String payUrl;
	public static String shareTitle;
	public static String shareText;
	public static String downloadUrl;
	/**
	 * Written by downloadApk2 and downloadInstallApk2, then read when handlerUpdateApk processes
	 * the message they post.
	 */
	public static String updateApkUrl2;
	
	/** Other */
	public static final int SP_YD = 1;// 移动
	public static final int SP_DX = 2;// 电信
	public static final int SP_LT = 3;// 联通

	/**
	 * Payment channel codes; within this class only Pay_TypeWeb is passed, as the third argument
	 * of notifyPayOver.
	 */
	public static final int Pay_TypeYD = 1;// 移动
	public static final int Pay_TypeDX = 2;// 电信
	public static final int Pay_TypeLT = 3;// 联通
	public static final int Pay_TypeMM = 4;// MM支付
	public static final int Pay_TypeThird = 5;// 第三方
	public static final int Pay_TypeApple = 6;// 苹果官方
	public static final int Pay_TypeWeb = 7;// 网页方式


	    
	/**
	 * Implemented in a loaded native library; checkPay calls it with state 2 when the server
	 * answers "0" and with state 1 for any other answer.
	 */
	public native static void notifyPayOver(int state, int id, int payType);

	public native static void notifyAccount(int id, String status,
			String userId, String userName);

	public native static void notifyShare(int id);

	public static void init(Activity act) {
	}

	/**
	 * args: 支付编号，支付物品id，支付时间限制（为0时可多次） 此函数中调用直接支付的函数，其它支付可
	 * */
	public static void pay(int id, int pid, String device, String addr, String order) {}
	/**
	 * These payment fields are only read here, by checkPay, so they must hold the current order
	 * before checkPay runs.
	 */
	public static int payUserId = 0;
	public static int payPid = 0;
	public static String payDevice;
	public static String payAddr;
	public static String payOrder;

	public static void checkPay(final int type, final String other){
		// A fresh Timer per call with delay 0 moves the blocking network post off the caller's
		// thread; the task runs once.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override    
			public void run() {
				String source = getSourceId();
				Connect2CS c2 = new Connect2CS();
				// The server request carries the stored order fields plus the manifest source id
				// and the caller's extra text.
				c2.addParam("id", payUserId);
				c2.addParam("sid", payDevice);
				c2.addParam("order", payOrder);
				c2.addParam("source", source);
				c2.addParam("type", payPid);
				c2.addParam("other", other);
				// The native signature is computed from the same other and source values sent in
				// the request, so both must stay in step with the params above.
				c2.addParam("encode", encodeNet(other, source));

				// The endpoint name is appended directly to payAddr, so payAddr has to end with a
				// path separator for the URL to be well formed.
				String returnStr = c2.post2(payAddr+"notifyCharge");
				System.out.println("服务器回调结果：" + returnStr);
				// Only the exact reply "0" counts as success (state 2); an empty or any other
				// reply reports state 1 with the caller's type as the id.
				if (returnStr.equals("0")){
					notifyPayOver(2, type, Pay_TypeWeb);
				} else {
					notifyPayOver(1, type, Pay_TypeWeb);
				}
				// Cancelling inside the task ends the Timer's background thread once the single
				// run finishes.
				timer.cancel();
			}
		}, 0);
	}
	
	public static native String encodeNet(String other, String source);

	/**
	 * View references shared between showWeb and removeWebView; removeWebView needs showWeb's
	 * runnable to have run first, or these are still null.
	 */
	public static FrameLayout m_webLayout;
	public static WebView m_webView;
	public static RelativeLayout topLayout;
	public static ImageButton backButton;
	/**
	 * Set to "0" when a page is shown and moved to "1" by removeWebView.
	 */
	public static String webState = "0";
	/**
	 * True between onPageStarted and onPageFinished; while true, the back key and the close button
	 * do nothing.
	 */
	public static boolean isLoading = false;

	/**
	 * 显示第三方支付界面(或网页)
	 * */
	public static String showWeb(String url) {
		// The URL and state are set on the calling thread, while the view tree is built later on
		// the UI thread, so the empty string returned below comes back before the page exists.
		payUrl = url;
		webState = "0";
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_webLayout = new FrameLayout(activity);
				// Layout order: m_webLayout over the activity content, holding topLayout (which
				// holds the WebView) and then the close button, so the button draws above the page
				// at the right edge.
				activity.addContentView(m_webLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));

				m_webView = new WebView(activity);
				m_webView.getSettings().setJavaScriptEnabled(true);
				m_webView.getSettings().setSupportZoom(false);
				m_webView.getSettings().setBuiltInZoomControls(false);
				m_webView.loadUrl(payUrl);
				m_webView.requestFocus();
				m_webView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Every back key event is consumed even while loading, so back never
						// reaches the activity while the WebView has focus; it only closes the
						// page once loading has ended.
						if (keyCode == KeyEvent.KEYCODE_BACK && !isLoading) {
							removeWebView();
						}
						return keyCode == KeyEvent.KEYCODE_BACK;
					}
				});

				topLayout = new RelativeLayout(activity);
				backButton = new ImageButton(activity);
				Bitmap bmp = null;
				AssetManager am = activity.getResources().getAssets();
				try{
					// If the asset cannot be opened, bmp stays null and the button is shown
					// without an image but still responds to clicks.
					InputStream is = am.open("res/png/close.png");
					bmp = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				backButton.setImageBitmap(bmp);
				FrameLayout.LayoutParams fl1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				fl1.gravity = Gravity.RIGHT;
				backButton.setLayoutParams(fl1);
				backButton.setOnClickListener (new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isLoading) {
							removeWebView();
						}
					}
				});

				topLayout.addView(m_webView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				m_webLayout.addView(topLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				
				FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				fl2.gravity = Gravity.RIGHT;
				
				m_webLayout.addView(backButton, fl2);

				m_webView.setWebViewClient(new WebViewClient() {
					public ProgressDialog loadingView = null;

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Returning true means this client handles every navigation itself; any
						// URL containing "tel:" anywhere is dropped, and all others reload in the
						// same WebView.
						if (url.indexOf("tel:") < 0) {
							view.loadUrl(url);
						}
						return true;
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon){
						// One dialog is reused across redirects: it is created only when none is
						// showing, so several starts before a finish still show a single dialog.
						if (loadingView == null) {
							loadingView = ProgressDialog.show(activity, "提示","努力加载中...", true);
						}
						isLoading = true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						// Clearing loadingView lets the next onPageStarted create a new dialog.
						if (loadingView != null){
							loadingView.dismiss();
							loadingView = null;
						}
						isLoading = false;
						System.out.println("*******"+ url);
					}
				});
			}
		});
		
		return "";
	}
	
	public static void removeWebView() {
		// The page is detached and destroyed, then the button and top layout are removed; the now
		// empty m_webLayout stays in the content view, and the next showWeb adds a new frame on
		// top.
		topLayout.removeView(m_webView);
		m_webView.destroy();
		
		m_webLayout.removeView(backButton);
		backButton.destroyDrawingCache();

		m_webLayout.removeView(topLayout);
		topLayout.destroyDrawingCache();

		// The state only moves from "0" to "1", so repeated removals after one showWeb leave it at
		// "1".
		if (webState.equals("0")) {
			webState = "1";
		}
	}

	/** 获得运营商：1移动，2电信，3联通 */
	public static String getSP() {
		// String form of the carrier code, for example "3".
		return "" + getSP(activity);
	}
	/**
	 * A nonzero value is returned by getSP directly, with no SIM lookup.
	 */
	public static int sp = 0;
	public static int getSP(Context context) {
		// Falls back to SP_YD when there is no subscriber id or its prefix matches none below; for
		// example an IMSI beginning "46001" gives SP_LT (3), and "46003" gives SP_DX (2).
		int ret = SP_YD;
		if(sp == 0){
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);//获取SIM Info 
			String IMSI = telephonyManager.getSubscriberId();// 取出IMSI
			if (IMSI != null){
				if (IMSI.startsWith("46000") || IMSI.startsWith("46002")){
					ret = SP_YD;
				} else if (IMSI.startsWith("46001")){
					ret = SP_LT;
				} else if (IMSI.startsWith("46003")){
					ret = SP_DX;
				}
			}
		} else {
			ret = sp;
		}
		
		return ret;
	}

	/**
	 * At most one download-complete receiver is kept here; the download handler unregisters the
	 * old one before it stores a new one.
	 */
	public static BroadcastReceiver receiver;
	/**
	 * Set by isFileExit2 and used as the target path by handlerUpdateApk and installApk2, so
	 * isFileExit2 has to run first or null is passed.
	 */
	public static String fileApkPath2;
	public static DownloadHelp dh2;

	public static String downloadApk2(String strUrl) {
		updateApkUrl2 = strUrl;
		// Work is posted to handlerUpdateApk so DownloadHelp is created and started on that
		// handler's thread; the caller gets null at once.
		handlerUpdateApk.sendEmptyMessage(0);
		
		return null;
	}
	
	public static String downloadInstallApk2(String strUrl){
		updateApkUrl2 = strUrl;
		handlerUpdateApk.sendEmptyMessage(1);
		
		return null;
	}
	
	public static String getDownloadCount() {
		// Before any download has started, this reports "0,0,0".
		return dh2 != null ? dh2.getProCount() : "0,0,0";
	}

	public static String isWifi() {
		return DownloadHelp.isWifi(activity) ? "1" : "0";
	}
	
	public static String isFileExit2(String strPath) {
		fileApkPath2 = strPath;
		return DownloadHelp.fileIsExists(strPath, activity) ? "1" : "0";
	}

	public static String installApk2(String isMust) {
		// isMust is ignored; true is always passed along with the path from the last isFileExit2
		// call.
		DownloadHelp.installApp(true, fileApkPath2, activity);
		return "0";
	}
	
	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * loads this class.
	 */
	public static Handler handlerUpdateApk = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// what 0 downloads with a final flag of false and what 1 with true; other values are
			// ignored. Each run replaces dh2, so getDownloadCount follows the latest download.
			if (msg.what == 0) {
				dh2 = new DownloadHelp(activity,updateApkUrl2, fileApkPath2, false);
				dh2.execute(updateApkUrl2);
			} else if (msg.what == 1){
				dh2 = new DownloadHelp(activity, updateApkUrl2, fileApkPath2, true);
				dh2.execute(updateApkUrl2);
			}
		}
	};

	public static Handler handlerShare = new Handler() {};
	public static String shareImageId = "100";

	public static String showShare(String title, String text, String imageId){
		// Arguments are ignored and an empty string is returned.
		return "";
	}

	
	public static String getDeviceInfo() {
		return getDeviceInfo(activity);
	}
	
	public static String getDeviceInfo(Context context) {
		// Produces JSON with "mac" and "device_id", or null if anything throws.
		String str = null;
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			String device_id = null;
			// Without READ_PHONE_STATE the telephony id is skipped and device_id stays null.
			if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				device_id = tm.getDeviceId();
			}

			String mac = getMac(context);

			json.put("mac", mac);

			// Fallback chain: telephony id, then MAC, then ANDROID_ID; for example, with no
			// permission and an empty MAC, ANDROID_ID is used.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = Secure.getString(context.getContentResolver(),
						Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			str = json.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	public static String getMac(Context context) {
		// Null context gives an empty string.
		String macSerial = "";

		if (context == null) {
			return macSerial;
		}

		// Before Android M only WifiManager is asked; from M on, network interfaces are read
		// first, and WifiManager is used only if that yields null or empty.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			macSerial = getMacBySystemInterface(context);

		} else {
			macSerial = getMacByJavaAPI();
			if (TextUtils.isEmpty(macSerial)) {
				macSerial = getMacBySystemInterface(context);
			}
		}

		return macSerial;
	}
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String getMacByJavaAPI() {
		// The first interface named wlan0 or eth0 decides the result: a missing or empty hardware
		// address returns null without checking later interfaces, and any Throwable also gives
		// null.
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface netWork = interfaces.nextElement();
				// 只看第一个 wlan0 或 eth0 接口
				if (!"wlan0".equals(netWork.getName())
						&& !"eth0".equals(netWork.getName())) {
					continue;
				}
				// 如果存在硬件地址并可以使用给定的当前权限访问，则返回该硬件地址（通常是 MAC）。
				byte[] by = netWork.getHardwareAddress();
				if (by == null || by.length == 0) {
					return null;
				}
				StringBuilder builder = new StringBuilder();
				for (byte b : by) {
					// Each byte becomes two uppercase hex digits plus a colon, for example bytes
					// 0x0A 0x1B give "0A:1B:"; the trailing colon is removed and the text is
					// lowercased to "0a:1b".
					builder.append(String.format("%02X:", b));
				}
				if (builder.length() > 0) {
					builder.deleteCharAt(builder.length() - 1);
				}
				String mac = builder.toString();
				return mac.toLowerCase(Locale.getDefault());
			}
		} catch (Throwable e) {

		}
		return null;
	}
	public static String getMacBySystemInterface(Context context) {

		// Returns "" for a null context, without the ACCESS_WIFI_STATE permission, or when lookup
		// throws.
		if (context == null) {
			return "";
		}

		String mac = "";

		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			if (checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
				WifiInfo info = wifiManager.getConnectionInfo();
				mac = info.getMacAddress();
			}
		} catch (Throwable e) {

		}

		return mac;
	}
	public static boolean checkPermission(Context context, String permission) {

		// Null context is reported as not granted.
		if (context == null) {
			return false;
		}

		boolean ret = false;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// 6.0 才用动态权限
			PackageManager pm = context.getPackageManager();
			// Below M, the grant is checked through PackageManager against the app's own package.
			if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				ret = true;
			}
		} else {

			try {

				// From M on, Context.checkSelfPermission is called by reflection; any reflection
				// or invocation failure leaves ret false.
				Class<?> clazz = Class.forName("android.content.Context");
				Method method = clazz.getMethod("checkSelfPermission",
						String.class);
				int rest = (Integer) method.invoke(context, permission);
				if (rest == PackageManager.PERMISSION_GRANTED) {
					ret = true;
				} else {
					ret = false;
				}
			} catch (Throwable e) {

			}

		}

		return ret;
	}
	
	/** 是否root */
	public static String getRoot() {
		// "1" when isRoot finds an executable su binary, otherwise "0".
		return isRoot() ? "1" : "0";
	}

	public static int getAppMemory() {
		// Always reports 0.
		return 0;
	}

	/** 内存大小 */
	public static String getMemory(){
		// Reads /proc/meminfo up to the MemTotal line and returns its second whitespace-separated
		// field; for example "MemTotal:  2048000 kB" gives "2048000", in kB. An IOException gives
		// "0".
		try{
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 4096);
			String line = null;
			while((line = br.readLine()) != null){
				if(line.contains("MemTotal")){
					break;
				}
			}
			
			br.close();

			int i = Integer.valueOf(line.split("\\s+")[1]);
			return i + "";
		} catch (IOException e){
			e.printStackTrace();
		}
		
		return "0";
	}

	/**
	 * 写文件到data/data下 filename输入文件名"data/data/metalsolider/filename"
	 * 文件名包含路径
	 * 
	 * @param myText
	 *            写入
	 * @throws IOException
	 */
	public void writeFile1(String myText) throws IOException {
		// The path has no leading slash, so it resolves against the process working directory; an
		// existing file is overwritten and the text is encoded with the platform default charset.
		String filename = "data/data/metalsolider/deviceinfo.txt";
		FileOutputStream fout = new FileOutputStream(filename);
		byte[] bytes = myText.getBytes();
		int nEnd = bytes.length;
		fout.write(bytes, 0, nEnd);
		fout.close();
	}

	public void readFile1() {
		String filename = "data/data/metalsolider/deviceinfo.txt";
        try{  
            FileInputStream fin = new FileInputStream(filename);				//读文件缓存
            byte[] bytes = new byte[fin.available()];    	//创建合适文件大小的数组  
            fin.read(bytes);                               	//读取文件内容  
            new String(bytes);
            fin.close();                                   	//关闭输入流  
        } catch(FileNotFoundException e){
            e.printStackTrace();  
        } catch(IOException io){  
            io.printStackTrace();  
        }
	}

	/** 判断是否root */
	public static boolean isRoot(){
		// Root is reported when either su path exists and its ls listing shows it as executable.
		String binPath = "/system/bin/su";
		String xBinPath = "/system/xbin/su";
		if ( new File(binPath).exists() && isExecutable(binPath) ) {
			return true;
		} else if ( new File(xBinPath).exists() && isExecutable(xBinPath) ) {
			return true;
		}
		
		return false;
	}
	public static boolean isExecutable(String filePath) {
		Process p = null;
		try {
			// Runs ls -l and reads the first output line; the process is destroyed in finally on
			// every path.
			p = Runtime.getRuntime().exec("ls -l " + filePath);
			// 获取返回内容
			BufferedReader in = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String str = in.readLine();
			if (str == null || str.length() < 4) {
				return false;
			}
			// Index 3 of the mode string is the owner execute slot: "-rwsr-xr-x" has 's' and
			// returns true, while "-rw-r--r--" has '-' and returns false.
			char flag = str.charAt(3);
			switch (flag) {
			case 's':
			case 'x':
				return true;
			default:
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (p != null) {
				p.destroy();
			}
		}
	}

	/** 评论游戏*/
	public static String getMarket(){
		try{
			// Opens a store search for the game's package using request code 1; if no app can
			// handle it, the exception is caught and a toast is shown, and "0" is returned in both
			// cases.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=com.cydatro.metalsolider"));
			activity.startActivityForResult(intent,1);
		} catch (Exception e){
			Toast.makeText(activity, "您的手机没有安装Android应用市场",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		
		return "0";
	}

	public static String download(String url) {
		// Stores the URL and hands the work to handler; returns null at once.
		downloadUrl = url;
		Log.d("downloadURL", downloadUrl);

		handler.sendEmptyMessage(0);
		return null;
	}
	public static Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// Every message is treated the same, whatever its what value; it enqueues a system
			// download titled with the app label, or "update" if the label lookup fails.
			DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);// 得到系统的下载管理
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));

			// 设置用于显示的名字
			String apkName = "update";
			try { 
				PackageManager packageManager = activity.getApplicationContext().getPackageManager();
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
				apkName = (String) packageManager.getApplicationLabel(applicationInfo);
			} catch (PackageManager.NameNotFoundException e) {
			}
			request.setTitle(apkName);
			// 设置保存的文件的目录
			apkName = activity.getPackageName() + System.currentTimeMillis() + ".apk";
			// The file name is the package name followed directly by the current millisecond time
			// and ".apk", so each call writes a new file in the public download folder.
			request.setDestinationInExternalPublicDir("download", apkName);
			request.setMimeType("application/vnd.android.package-archive");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			final long downloadId = dm.enqueue(request);

			IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

			// A final copy is needed because apkName was reassigned and the inner receiver can
			// only capture effectively final locals.
			final String finalName = apkName;
			// Unregisters any previous receiver first, so only the newest download's receiver
			// stays registered.
			releaseDownload();
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					long myDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

					// Completion broadcasts arrive for every download in the system; comparing ids
					// ignores all but the one enqueued here.
					if (downloadId == myDownloadId) {
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// This path has to match the destination set above: external storage root,
						// then /download/, then the generated name.
						File file = new File(Environment.getExternalStorageDirectory() + "/download/" +	finalName);
						Uri downloadFileUri = Uri.fromFile(file);
						install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
						activity.startActivity(install);
						Toast.makeText(activity, "下载完成，开始?", Toast.LENGTH_SHORT).show();
					}
				}
			};
			activity.registerReceiver(receiver, filter);

			Toast.makeText(activity, "\ufffd?\u59cb\u4e0b\ufffd?...", Toast.LENGTH_SHORT).show();
		}
	};

	public static String showBrowser(String url) {
		// Hands the URL to whatever activity handles ACTION_VIEW and returns "1".
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);

		return "1";
	}

	public static String showBanner() {
		// Banner and full-screen ad methods do nothing and return "nil".
		return "nil";
	}

	public static String hideBanner() {
		return "nil";
	}

	public static String requestFull() {
		return "nil";
	}

	public static String showFull() {
		return "nil";
	}

	/** Application */
	public static void releaseDownload() {
		// Does nothing when no receiver is registered; clearing the field stops a second call from
		// unregistering it twice.
		if(receiver != null){
			activity.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public static String getLanguage() {
		// Uses the locale's country, not its language: "tw" or "hk" give "2", "cn" gives "1", and
		// anything else, including an empty country, gives "3".
		String language = activity.getResources().getConfiguration().locale.getCountry();
		language = language.toLowerCase();

		if (language.equals("tw") || language.equals("hk")) {
			language = "2";
		} else if (language.equals("cn")) {
			language = "1";
		} else {
			language = "3";
		}
		return language;
	}

	public static String vibrate(String strTime) {
		// strTime is a duration in milliseconds; non-numeric text throws NumberFormatException.
		long time = Long.parseLong(strTime);

		Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(time);

		return "nil";
	}
	
	public static String cancelVibrate(String strTime){
		// The argument is ignored; any ongoing vibration is cancelled.
		Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		v.cancel();

		return "nil";
	}

	public static String getVersion() {
		String version = "";
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
			// Any lookup failure falls back to "1.0.0".
			version = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version = "1.0.0";
		}
		return version;
	}

	public static String getPhone() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String rev = tm.getLine1Number();
		// A null phone number becomes "nil".
		if (rev == null){
			rev = "nil";
		}

		return rev;
	}
	public static String getSourceId() {
		String str = "";
		try {
			ApplicationInfo appInfo = null;
			PackageManager pm = activity.getPackageManager();
			// Reads integer meta-data SG_SOURCEID; a missing key gives "0", while a missing
			// metaData bundle or package throws and falls back to "121".
			appInfo = pm.getApplicationInfo(activity.getPackageName(),PackageManager.GET_META_DATA);
			str += appInfo.metaData.getInt("SG_SOURCEID");

		} catch (Exception e) {
			e.printStackTrace();
			str = "121";
		}
		return str;
	}
	public static String checkMD5() {
		final String PACKAGE_NAME = activity.getPackageName();
		String cert = "";
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo(PACKAGE_NAME,	PackageManager.GET_SIGNATURES);
			Signature sign = pi.signatures[0];

			// Returns the decimal hashCode of the first signing signature, not a digest; a failed
			// package lookup gives "".
			cert = "" + sign.hashCode();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return cert;
	}

	public static void copyExtMusicFile2Data() {
		String strMapPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sinyuee_data/map_bg.mp3";
		File fMap = new File(strMapPath);

		String strBattle1Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sinyuee_data/battle_bg1.mp3";
		File fBattle1 = new File(strBattle1Path);

		String strBattle2Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sinyuee_data/battle_bg2.mp3";
		File fBattle2 = new File(strBattle2Path);

		// Copies only when all three music files exist on external storage; the data folder is
		// created before its sound subfolder because mkdir makes one level at a time.
		if (fMap.exists() && fBattle1.exists() && fBattle2.exists()){
			String root = activity.getApplicationContext().getFilesDir().getAbsolutePath();
			File fDataDir = new File(root + "/sinyuee_data");
			if (!fDataDir.exists()){
				fDataDir.mkdir();
			}

			File fSoundDir = new File(root + "/sinyuee_data/sound");
			if (!fSoundDir.exists()){
				fSoundDir.mkdir();
			}

			copy(fMap, new File(root + "/sinyuee_data/sound/" + "map_bg.mp3"));
			copy(fBattle1, new File(root + "/sinyuee_data/sound/" + "battle_bg1.mp3"));
			copy(fBattle2, new File(root + "/sinyuee_data/sound/" + "battle_bg2.mp3"));
		} else {
			System.out.println("*********************not find mp3");
		}
	}

	public static void copy(File src, File dst) {
		// The whole source is read into memory; if the read fails, nothing is written.
		byte[] buf = readFile(src);
		if (buf != null){
			writeFile(dst, buf);
		}
		System.out.println("********************* copy success");
	}

	public static byte[] readFile(File file) {
		// The buffer is sized from file.length(); if fewer bytes can be read, readFully throws and
		// null is returned.
		byte data[] = new byte[(int) file.length()];

		try{
			DataInputStream dis = new DataInputStream(new FileInputStream(file));
			dis.readFully(data);
			dis.close();
		} catch (IOException e){
			e.printStackTrace();
			data = null;
		}

		return data;
	}

	public static void writeFile(File f, byte[] data) {
		// Deletes an existing file first, then writes all bytes; a write failure is only printed.
		if (f.exists()){
			f.delete();
		}

		try{
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(data);
			fos.close();
		} catch (IOException e){
			e.printStackTrace();
		}
	}

	/** ///////////////////////////  不支持 ///////////////////////////////////////////////// */
	/** 显示退出界面 */
	public static String showExit()
	{
		// These unsupported screen and feature hooks do nothing and each returns "0".
		return "0";
	}
	/** 显示Logo界面 */
	public static String showLogo()
	{
		return "0";
	}
	/** 显示登陆界面 */
	public static String showLogin()
	{
		return "0";
	}
	/** 显示广告界面 */
	public static String openAd()
	{
		return "0";
	}
	/** 显示分享界面 */
	public static String openShare()
	{
		return "0";
	}
}
