/*
 * Bridges native game code to Android services: payments through FtPay with a server check whose
 * result goes back through native callbacks, APK downloads and installs, sharing through ShareSDK,
 * an in-app web payment page, and device queries. Most methods return small strings such as "1",
 * "0" or "" that the native caller reads. init must run before any other call, because every
 * method relies on the activity and pay fields it sets. pay must run before checkPay, because
 * checkPay sends the order fields that pay stores. The Handler fields are created during class
 * initialisation, so they are bound to the looper of the thread that first loads this class.
 */
package com.cydatro.pay;

import android.annotation.SuppressLint;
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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.sinyuee.modules.net.Connect2CS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PayManager extends Manager {
	// 游戏公司的校验码
	public static native String encodeNet(String other, String source);

	// 通知游戏充值结果
	public static native void notifyPayOver(int result, int type, int code);

	public static native void notifyAccount(int result,String data,String money,String order);

	/**
	 * Created by init; pay, showExit and showLogin all call through it.
	 */
	public static FtPay pay;

	/**
	 * The five pay* fields are written by pay() and read later by checkPay's background request,
	 * so they always describe the most recent purchase.
	 */
	public static int payUserId;
	public static int payPid;
	public static String payDevice;
	public static String payAddr;
	public static String payOrder;
	
	/**
	 * Sets the shared activity field that every other method in this class uses.
	 */
	public static void init(Activity act) {
		activity = act;
		pay = new FtPay(act);
	}

	/**
	 * Runs a one-shot TimerTask with zero delay, so the blocking post2 call runs on the timer's
	 * thread and not on the caller's. A reply of exactly "0" reports result 2 to native code. Any
	 * other reply reports result 1. In both cases type is passed back unchanged.
	 */
	public static void checkPay(final int type, final String other) {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				String source = getSourceId();
				Connect2CS socket = new Connect2CS();
				socket.addParam("id", payUserId);
				socket.addParam("sid", payDevice);
				socket.addParam("order", payOrder);
				socket.addParam("source", source);
				socket.addParam("type", payPid);
				socket.addParam("other", other);
				// The encode value is computed natively from other and the same source id sent as
				// "source", so both sides can check it against each other.
				socket.addParam("encode", encodeNet(other, source));
				String value = socket.post2(payAddr+"notifyCharge");
				System.out.println("服务器回调结果："+value);
				if(value.equals("0")) {
					notifyPayOver(2, type, 0);
				}
				else {
					notifyPayOver(1, type, 0);
				}
				// A Timer's thread is not a daemon and keeps running until it is cancelled.
				// Cancelling here ends it once the single task has finished.
				timer.cancel();
			}
		};
		timer.schedule(task, 0);
	}

	/**
	 * Stores the order context before starting the purchase, so a later checkPay can send it. pid
	 * serves both as FtPay's product argument and as the "type" parameter in checkPay.
	 */
	public static void pay(int id, int pid, String device,String addr, String order) {
		payUserId = id;
		payPid = pid;
		payDevice = device;
		payAddr = addr;
		payOrder = order;
		pay.pay(pid);
	}
	
	public static String showExit() {
		pay.showExit();
		return "1";
	}
	
	public static String showLogin(String usrData) {
		pay.showLogin();
		return "";
	}

	/**
	 * stime is a number of milliseconds in decimal text. Text that is not numeric throws
	 * NumberFormatException back to the caller.
	 */
	static public String vibrate(String stime) {
		long time = Long.parseLong(stime);
		Vibrator v = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
		v.vibrate(time);
		return "nil";
	}

	static public String cancelVibrate(String stime) {
		Vibrator v = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
		v.cancel();
		return "nil";
	}

	static public String isWifi() {
		return DownloadHelp.isWifi(activity) ? "1" : "0";
	}
	/**
	 * Besides answering "1" or "0", this records the path in fileApkPath. The DownloadHelp tasks
	 * and installApk then use that path, so this call has to come first.
	 */
	static public String isFileExit(String nameApkPath) {
		fileApkPath=nameApkPath;
		return DownloadHelp.fileIsExists(nameApkPath, activity) ? "1" : "0";
	}

	/**
	 * Posts to handlerUpdateApk, so the DownloadHelp task starts on that handler's thread. It
	 * returns null at once.
	 */
	static public String downloadApk(String urlMust) {
		updateApkUrl=urlMust;
		handlerUpdateApk.sendEmptyMessage(0);
		return null;
	}
	/**
	 * Same as downloadApk except that it posts what=1, which makes the handler pass true rather
	 * than false to DownloadHelp.
	 */
	static public String downloadInstallApk(String urlMust) {
		updateApkUrl=urlMust;
		handlerUpdateApk.sendEmptyMessage(1);
		return null;
	}
	/**
	 * Installs whatever path the last isFileExit call stored, not pathMust.
	 */
	static public String installApk(String pathMust) {
		DownloadHelp.installApp(true,fileApkPath,activity);
		return "0";
	}

	static public String downloadUrl;
	static public BroadcastReceiver receiver;

	/**
	 * The download itself is set up in handler, which reads downloadUrl, so the URL must be stored
	 * before the message is posted.
	 */
	static public String download(String url) {
		downloadUrl = url;
		Log.d("downloadURL", downloadUrl);
		handler.sendEmptyMessage(0);
		return null;
	}

	static public String updateApkUrl;
	
	static public String fileApkPath;
	static public Handler handlerUpdateApk = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				new DownloadHelp(activity,updateApkUrl,fileApkPath,false).execute(updateApkUrl);
			} else if(msg.what == 1){
				new DownloadHelp(activity,updateApkUrl,fileApkPath,true).execute(updateApkUrl);
			}
		}
	};
	
	static public String shareTitle;
	static public String shareText;
	static public String shareImageId="100";
	/**
	 * Builds and shows a share dialog from shareTitle, shareText and shareImageId, which showShare
	 * sets. The callback maps the outcome to notifyShare: 0 for complete, 1 for error, 2 for
	 * cancel.
	 */
	static public Handler handlerShare = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ShareSDK.initSDK(activity);
				OnekeyShare oks = new OnekeyShare();
				//关闭sso授权
				oks.disableSSOWhenAuthorize(); 
				// title标题
				oks.setTitle(shareTitle);
				oks.setTitleUrl("http://cdn.share-host.example/share/hjjb/index.html?q="+PayManager.getSourceId());
				//text是分享文本
				oks.setText(shareText);
				// An empty image id selects the icon with no suffix; otherwise the id is appended,
				// for example the default "100". The formatted current date is added as a query
				// value, so the image URL changes from day to day.
				if(shareImageId.equals("")){
					oks.setImageUrl("http://cdn.share-host.example/share/hjjb/icon.png?id="+DateFormat.getDateInstance().format(new Date()));
				} else{
					oks.setImageUrl("http://cdn.share-host.example/share/hjjb/icon"+shareImageId+".png?id="+DateFormat.getDateInstance().format(new Date()));
				}
				oks.setUrl("http://cdn.share-host.example/share/hjjb/index.html?q="+PayManager.getSourceId());
				PlatformActionListener pal = new PlatformActionListener() {
					public void onError(Platform plat,int action,Throwable t) {
						notifyShare(1);
					}
					public void onComplete(Platform plat,int action,HashMap<String, Object> res) {
						notifyShare(0);
					}
					public void onCancel(Platform plat,int action) {
						notifyShare(2);
					}
				};
				oks.setCallback(pal);
				oks.show(activity);
			}
		}
	};

	/**
	 * Queues the APK in the system DownloadManager under the public Downloads folder. The file
	 * name is the package name plus the current milliseconds plus ".apk", for example "a.b" +
	 * 1700000000000 + ".apk", so each download gets its own file name. The title falls back to
	 * "update" if the app label lookup fails.
	 */
	static public Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			final long downloadId;
			DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(
					Uri.parse(downloadUrl));
			String appName = "update";
			try {
				PackageManager packageManager = activity.getApplicationContext()
						.getPackageManager();
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(activity.getPackageName(), 0);
				appName = (String) packageManager
						.getApplicationLabel(applicationInfo);
			} catch (PackageManager.NameNotFoundException e) {

			}
			request.setTitle(appName);
			final String apkName = activity.getPackageName()
					+ System.currentTimeMillis() + ".apk";
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
			request.setMimeType("application/vnd.android.package-archive");
			// 在通知栏中显示
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			downloadId = downloadManager.enqueue(request);
			IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			// Unregisters any receiver from an earlier download before replacing it, so only one
			// completion receiver stays registered at a time.
			releaseDownload();
			receiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					long myDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					// Completion broadcasts carry the finished download's id, so other downloads'
					// completions are ignored. The file path is rebuilt from external storage, the
					// Downloads folder and apkName, matching where the request saved it.
					if (downloadId == myDownloadId) {
						Intent in = new Intent(Intent.ACTION_VIEW);
						in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						String downloadApkPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + apkName;
						File file = new File(downloadApkPath);
						Uri apkUri = Uri.fromFile(file);
						in.setDataAndType(apkUri, "application/vnd.android.package-archive");
						activity.startActivity(in);
						Toast.makeText(activity, "下载完成，开始安装", Toast.LENGTH_SHORT).show();
					}
				}
			};
			activity.registerReceiver(receiver, intentFilter);
			Toast.makeText(activity, "开始下载...", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Returns the hashCode of the first signing signature as decimal text, or "" if the package
	 * lookup fails.
	 */
	static public String checkMD5() {
		String packname = activity.getPackageName();
		PackageInfo packageInfo;
		String value="";
		try {
			packageInfo = activity.getPackageManager().getPackageInfo(packname,
					PackageManager.GET_SIGNATURES);
			Signature sign = packageInfo.signatures[0];
			value= sign.hashCode()+"";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * The null check and reset make repeated calls harmless. Unregistering the same receiver twice
	 * would throw IllegalArgumentException.
	 */
	static public void releaseDownload() {
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Maps the locale's country: "tw" or "hk" gives "2", "cn" gives "1", and anything else,
	 * including an empty country, gives "3".
	 */
	static public String getLanguage() {
		Locale locale = activity.getResources().getConfiguration().locale;
		String country = locale.getCountry().toLowerCase();
		if(country.equals("tw") || country.equals("hk"))
			return "2";
		else if(country.equals("cn"))
			return "1";
		return "3";
	 }

	static public String getVersion() {
		String value="1.0.0";
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(),0);
			value = pi.versionName;// 版本名
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Reads the integer meta-data entry SG_SOURCEID. If the app has no meta-data bundle, the
	 * resulting NullPointerException is caught and "121" is returned. If the bundle exists but
	 * lacks the key, getInt returns 0 and the result is "0".
	 */
	static public String getSourceId() {
		String value="121";
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			value = "" + applicationInfo.metaData.getInt("SG_SOURCEID");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	// app运行颁是否显示广告
	static public String openAd() {
		return "0";
	}

	// app运行颁是否启用分享
	static public String openShare() {
		return "1";
	}

	/**
	 * Keeps whatever shareImageId was set last, initially "100".
	 */
	static public String showShare(String title, String text) {
		shareTitle=title;
		shareText=text;
		handlerShare.sendEmptyMessage(0);
		return "";
	}
	
	/**
	 * The new imageId stays in effect for later two-argument shares too.
	 */
	static public String showShare(String title, String text,String imageId) {
		shareTitle=title;
		shareText=text;
		shareImageId=imageId;
		handlerShare.sendEmptyMessage(0);//更换图片ID号码
		return "";
	}

	static public native void notifyShare(int result);

	static public String showLogo() {
		return "0";
	}

	static public String showBanner() {
		return "";
	}

	static public String hideBanner() {
		return "";
	}

	static public String requestFull() {
		return "";
	}

	static public String showFull() {
		return "";
	}

	/**
	 * If no app handles the market search, startActivityForResult throws, the toast is shown, and
	 * "0" is returned either way.
	 */
	static public String getMarket() {
		try {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse("market://search?q=com.cydatro.metalsolider"));
			activity.startActivityForResult(it, 1);
		} catch (Exception e) {
			Toast.makeText(activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return "0";
	}
	
	static public String getRoot() {
		return isRoot() ? "1" : "0";
	}
	
	/**
	 * Stops at the first path that both exists and passes isExecutable, and returns false if none
	 * does.
	 */
	static public boolean isRoot() {
        boolean canExecute = false;
        String[] paths = new String[]{
                "/system/bin/su",
                "/system/xbin/su"};
        for (String path : paths) {
            canExecute = new File(path).exists() && isExecutable(path); 
            if (canExecute) {
                break;
            }
        }
        return canExecute;
    }
	
	/**
	 * In an "ls -l" permission string such as "-rwsr-sr-x", index 0 is the file type and indexes 1
	 * to 3 are the owner's r, w and x slots. Index 3 is therefore 's' (setuid with execute) or
	 * 'x'. An IOException, no output, or a line shorter than four characters yields false. The
	 * process is destroyed in every case.
	 */
	public static boolean isExecutable(String filePath) {
        Process p = null;
        try {
            String command = "ls -l " + filePath;
            // 显示所有文件信息，格式如下:-rwsr-sr-x
            p = Runtime.getRuntime().exec(command);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str = in.readLine();
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return false;
    }
	
	/**
	 * Skips lines until one contains "MemTotal". A line like "MemTotal:  3875000 kB" splits on
	 * whitespace into "MemTotal:", "3875000" and "kB", and index 1 gives "3875000", in kB. "0" is
	 * returned on IOException.
	 */
	static public String getMemory() {
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fileReader, 4096);
			String line = reader.readLine();
			while (line != null && !line.contains("MemTotal"))
				line = reader.readLine();
			reader.close();
			int ret = Integer.valueOf(line.split("\\s+")[1]);
			return ret+"";
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "0";
	}
	
	//显示web窗口
	public static String payUrl;
	/**
	 * showWeb resets webState to "0", a successful return page sets it to "2", and removeWebView
	 * turns a remaining "0" into "1".
	 */
	public static String webState = "0"; //0 没有启动过或，1:启动但失败，2:成功完成
	public static FrameLayout m_webLayout;
	public static RelativeLayout topLayout;
	public static WebView m_webView;
	public static ImageButton backButton;
	/**
	 * Set while a page loads, and again once the cashier page is reached. The back key and close
	 * button do nothing while it is true.
	 */
	public static boolean isLoading=false;
	/**
	 * Callers may be off the UI thread, so the views are built inside runOnUiThread and the method
	 * returns "" before the page loads. A full-screen frame is added over the content, holding a
	 * layout with the WebView and a close button at the right. If the asset fails to load, the
	 * button has no image.
	 */
	public static String showWeb(String url) {
		payUrl=url;
		webState="0";
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_webLayout = new FrameLayout(activity);
				activity.addContentView(m_webLayout, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				m_webView = new WebView(activity);
				m_webView.getSettings().setJavaScriptEnabled(true);
				m_webView.getSettings().setSupportZoom(false);// 支持缩放，默认为true。
				m_webView.getSettings().setBuiltInZoomControls(false);// 设置内置的缩放控件
				m_webView.loadUrl(payUrl);
				m_webView.requestFocus();
				m_webView.setOnKeyListener(new android.view.View.OnKeyListener() {				
					@Override
					public boolean onKey(View view, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK && !isLoading){
							removeWebView();
					    }
					    // Back is always consumed, even while loading, so it never reaches the
					    // activity.
					    return keyCode == KeyEvent.KEYCODE_BACK;
					}
				});
				topLayout=new RelativeLayout(activity);
				backButton=new ImageButton(activity);
				AssetManager am = activity.getResources().getAssets();
				InputStream open = null;
				Bitmap image = null;
				try {
					open = am.open("res/png/close.png");
					image = BitmapFactory.decodeStream(open);
					open.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				backButton.setImageBitmap(image);
				FrameLayout.LayoutParams parm = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				parm.gravity=Gravity.RIGHT;
				backButton.setLayoutParams(parm);
				backButton.setOnClickListener(new View.OnClickListener(){
			        @Override
			        public void onClick(View v) {
			        	if(!isLoading){
			        		removeWebView();
			        	}
			        }
				});
				topLayout.addView(m_webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				m_webLayout.addView(topLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				FrameLayout.LayoutParams parm1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				parm1.gravity=Gravity.RIGHT;
				m_webLayout.addView(backButton, parm1);
				m_webView.setWebViewClient(new WebViewClient() {
				    public ProgressDialog loadingView = null;
					@Override  
					public boolean shouldOverrideUrlLoading(WebView view, String url) {  
					    // URLs containing "tel:" are neither loaded nor passed on. All others are
					    // loaded in this same WebView, and true is returned either way.
					    if (url.indexOf("tel:") < 0) {
					        view.loadUrl(url);  
				        }
					    return true;  
					}
					@Override
				    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				       // Reuses one dialog across redirects until onPageFinished dismisses it.
				       if (loadingView == null) {		          
				    	   loadingView = ProgressDialog.show(activity, "提示", "努力加载中...", true);
				        }
				       isLoading=true;
				    }
					@Override
				    public void onPageFinished(WebView view, String url) {
				        if (loadingView!= null) {
				        	loadingView.dismiss();
				        	loadingView= null;
				        }
				        isLoading=false;
				        System.out.println("*******"+url);
				        if(url!=null){
				        	// On the payment return page, is_success equal to "T" sets webState to
				        	// "2". The view is removed either way, so any other value leaves "0",
				        	// which removeWebView changes to "1".
				        	if(url.startsWith("http://service1.pay-host.example/api/alipay/return_url.aspx")){
					        	if("T".equals(Uri.parse(url).getQueryParameter("is_success"))){
					        		webState="2";
					        	}
					        	removeWebView();
					        }else if(url.indexOf("https://mclient.alipay.com/h5/cashierPay.htm")>=0){
					        	// Setting isLoading again blocks closing from the cashier page
					        	// until a later page finishes loading.
					        	isLoading=true;
					        	Toast.makeText(activity, "充值即将完成，请稍等...", Toast.LENGTH_SHORT).show();
					        }
				        }
				    }
				});
			}
		});
		return "";
	}

	/**
	 * Depends on the fields set by showWeb. The WebView is detached before it is destroyed. Only
	 * "0" is changed, so a "2" set on success is kept.
	 */
	public static void removeWebView() {
		topLayout.removeView(m_webView);
		m_webView.destroy();
		m_webLayout.removeView(backButton);
		backButton.destroyDrawingCache();
		m_webLayout.removeView(topLayout);
		topLayout.destroyDrawingCache();
		if(webState.equals("0")) webState="1";
	}
}
