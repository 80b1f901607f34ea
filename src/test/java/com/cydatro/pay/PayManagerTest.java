/*
 * Checks the static PayManager calls, whose answers come back as strings, with the game launched
 * by GameHarness. Each test compares those strings and the side effects that Robolectric records:
 * started intents, toasts, vibrator state, permission requests, registered receivers, files and
 * the lines printed for the engine. Apk bodies are served by the harness's loopback server through
 * the answers map. Downloads and shares finish asynchronously, so those tests poll with await
 * until the install intent, the file or the engine line shows up.
 */
package com.cydatro.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Process;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.platform.single.DKPlatform;
import com.cydatro.metalsoldier.baidu.GameActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

public class PayManagerTest extends GameHarness {

	private static final String APK_TYPE = "application/vnd.android.package-archive";

	/**
	 * The application must be the one that DKPlatform holds. The first launch asks for
	 * READ_PHONE_STATE and then WRITE_EXTERNAL_STORAGE, and a second launch with both already
	 * granted asks for none.
	 */
	@Test
	public void startInitsTheSdkAndAsksOnlyForMissingPermissions() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof FtApplication);
		assertSame(app, DKPlatform.getInstance().getApplication());
		assertSame(activity, PayManager.activity);
		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		// The DKPlatform stub logs bdgameInit under the GSDK tag, so this shows that the setup
		// called it.
		assertTrue(ShadowLog.getLogsForTag("GSDK").stream().anyMatch(l -> l.msg.equals("bdgameInit")));

		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GameActivity again = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertNull(shadowOf(again).getLastRequestedPermission());
	}

	@Test
	public void exitFinishesTheGame() {
		// showExit answers "1" at once. Finishing the activity and the kill are checked after the
		// main looper is drained, and ShadowProcess only records the kill.
		assertEquals("1", PayManager.showExit());
		idle();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void vibrateAndCancel() {
		ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		// vibrate takes its length in milliseconds as text, here 300, and answers "nil", as
		// cancelVibrate also does.
		assertEquals("nil", PayManager.vibrate("300"));
		assertTrue(vibrator.isVibrating());
		assertEquals(300, vibrator.getMilliseconds());
		assertEquals("nil", PayManager.cancelVibrate("0"));
		assertFalse(vibrator.isVibrating());
	}

	@Test
	public void isWifiTellsWifiFromMobile() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// isWifi answers "1" for an active Wi-Fi network and "0" for a mobile one.
		assertEquals("1", PayManager.isWifi());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("0", PayManager.isWifi());
	}

	/**
	 * Polls until an activity has been started, then takes that intent off the shadow's queue.
	 */
	private Intent awaitStartedActivity() throws InterruptedException {
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private void assertInstalls(Intent install, File apk) {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + apk.getAbsolutePath(), install.getData().toString());
		assertEquals(APK_TYPE, install.getType());
	}

	@Test
	public void updateDownloadsIntoTheCacheAndInstalls() throws Exception {
		// Mounting external storage lets getExternalCacheDir give the directory the apk is saved
		// to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		answers.put("/metal.apk", "apk-content");
		File apk = new File(activity.getExternalCacheDir(), "metal.apk");
		// isFileExit answers "0" while the cache holds no metal.apk, and "1" once it does.
		assertEquals("0", PayManager.isFileExit("metal.apk"));

		PayManager.downloadInstallApk(serverUrl + "metal.apk");
		assertInstalls(awaitStartedActivity(), apk);
		assertEquals("apk-content", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

		// an apk already there is installed without a new download
		assertEquals("1", PayManager.isFileExit("metal.apk"));
		// Clearing the requests lets the check below show that downloadApk installed the cached
		// file without fetching it.
		requests.clear();
		PayManager.downloadApk(serverUrl + "metal.apk");
		assertInstalls(awaitStartedActivity(), apk);
		assertTrue(requests.isEmpty());
		// installApk("1") answers "0" and starts the same install right away, with no wait.
		assertEquals("0", PayManager.installApk("1"));
		assertInstalls(shadowOf(activity).getNextStartedActivity(), apk);
	}

	@Test
	public void updateTwoCountsTheDownloadAndInstallsWhenAsked() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A 10-byte body makes getDownloadCount read 100,10,10 once the file has been written.
		answers.put("/soldier.apk", "0123456789");
		File apk = new File(activity.getExternalCacheDir(), "soldier.apk");
		assertEquals("0", PayManager.isFileExit2("soldier.apk"));

		PayManager.downloadApk2(serverUrl + "soldier.apk");
		await(apk::exists);
		assertEquals("100,10,10", PayManager.getDownloadCount());
		// downloadApk2 only downloads. The install comes from installApk2 or downloadInstallApk2.
		assertNull(shadowOf(activity).getNextStartedActivity());

		assertEquals("1", PayManager.isFileExit2("soldier.apk"));
		assertEquals("0", PayManager.installApk2("1"));
		assertInstalls(shadowOf(activity).getNextStartedActivity(), apk);
		PayManager.downloadInstallApk2(serverUrl + "soldier.apk");
		assertInstalls(awaitStartedActivity(), apk);
	}

	@Test
	public void systemDownloadInstallsOnItsCompletion() {
		String url = serverUrl + "full.apk";
		// download hands the apk to the system DownloadManager. Its shadow keeps the request at
		// index 0, with the URL and the apk MIME type, and a start toast is shown.
		PayManager.download(url);
		idle();
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(dm).getRequest(0);
		assertEquals(url, shadowOf(request).getUri().toString());
		assertEquals(APK_TYPE, shadowOf(request).getMimeType());
		assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());

		// A completion for id 5 is ignored. Only id 0, the id of this request in the shadow,
		// starts the install from the Download folder of external storage, under the request's
		// destination file name.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 5L));
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		idle();
		Intent install = shadowOf(activity).getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory(), "Download/" + shadowOf(request).getDestination().getLastPathSegment());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals(APK_TYPE, install.getType());
		assertEquals("下载完成，开始安装", ShadowToast.getTextOfLatestToast());

		// releaseDownload unregisters the completion receiver that download registered.
		PayManager.releaseDownload();
		assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(w -> w.broadcastReceiver == PayManager.receiver));
	}

	@Test
	public void shareOpensTheChooserAndTellsTheOutcome() throws Exception {
		// With no app able to take a plain-text ACTION_SEND, the share fails and the engine gets
		// notifyShare 1.
		PayManager.showShare("金属战士", "快来玩");
		idle();
		awaitEngine("notifyShare 1");

		ResolveInfo chat = new ResolveInfo();
		chat.activityInfo = new ActivityInfo();
		chat.activityInfo.packageName = "com.example.chat";
		chat.activityInfo.name = "ShareActivity";
		// Once an app takes it, the chooser opens and the engine gets notifyShare 0. The text is
		// the message, a line break and a share URL ending in q=207, and the third argument 5
		// shows up as icon5.png in the image URL.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
		PayManager.showShare("金属战士", "快来玩", "5");
		idle();
		awaitEngine("notifyShare 0");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("快来玩\nhttp://cdn.share-host.example/share/hjjb/index.html?q=207", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(send.getStringExtra("imageUrl").contains("/icon5.png"));
	}

	@Test
	public void webPageClosesByBackKeyOrButtonAndSeesThePayment() {
		// showWeb adds a layout holding a web view to the activity's content view, and loads the
		// URL there. The back key and the back button each empty that layout and set webState to
		// "1". A finished page at the return URL with is_success=T empties it and sets "2".
		PayManager.showWeb("http://pay.example/order");
		idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(content, PayManager.m_webLayout.getParent());
		assertEquals("http://pay.example/order", shadowOf(PayManager.m_webView).getLastLoadedUrl());
		assertNotNull(((BitmapDrawable) PayManager.backButton.getDrawable()).getBitmap());
		// the web view hands its keys to this listener once its page has them
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(PayManager.m_webView, "mListenerInfo"), "mOnKeyListener");
		keys.onKey(PayManager.m_webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, PayManager.m_webLayout.getChildCount());
		assertEquals("1", PayManager.webState);

		PayManager.showWeb("http://pay.example/order");
		idle();
		PayManager.backButton.performClick();
		assertEquals(0, PayManager.m_webLayout.getChildCount());
		assertEquals("1", PayManager.webState);

		PayManager.showWeb("http://pay.example/order");
		idle();
		shadowOf(PayManager.m_webView).getWebViewClient().onPageFinished(PayManager.m_webView,
				"http://service1.pay-host.example/api/alipay/return_url.aspx?is_success=T");
		assertEquals(0, PayManager.m_webLayout.getChildCount());
		assertEquals("2", PayManager.webState);
	}

	@Test
	public void deviceAndAppFacts() throws Exception {
		// Under Robolectric the version is 1.0.1, the source id is 207 and the root check gives
		// "0". The memory value is only checked to be positive.
		assertEquals("1.0.1", PayManager.getVersion());
		assertEquals("207", PayManager.getSourceId());
		assertTrue(Integer.parseInt(PayManager.getMemory()) > 0);
		assertEquals("0", PayManager.getRoot());

		PackageManager pm = activity.getPackageManager();
		PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);
		// checkMD5 answers the decimal hashCode of the package's signature, so a made-up signature
		// installed into the shadow package manager is enough.
		Signature signature = new Signature("30820122300d06092a864886f70d01010105");
		info.signatures = new Signature[] {signature};
		shadowOf(pm).installPackage(info);
		assertEquals("" + signature.hashCode(), PayManager.checkMD5());

		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// getPhone answers "nil" while no line number is set.
		assertEquals("nil", PayManager.getPhone());
		shadowOf(tm).setLine1Number("13800000000");
		assertEquals("13800000000", PayManager.getPhone());
		// READ_PHONE_STATE is granted before getDeviceInfo reads the device id into device_id.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(tm).setDeviceId("860000000000001");
		assertEquals("860000000000001", new JSONObject(PayManager.getDeviceInfo()).getString("device_id"));
	}

	@Test
	public void languageAndCarrierFollowTheDevice() {
		// The default test locale gives "3", simplified Chinese gives "1" and traditional Chinese
		// gives "2".
		assertEquals("3", PayManager.getLanguage());
		setLocale(Locale.SIMPLIFIED_CHINESE);
		assertEquals("1", PayManager.getLanguage());
		setLocale(Locale.TRADITIONAL_CHINESE);
		assertEquals("2", PayManager.getLanguage());

		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// getSP follows the subscriber id's operator prefix: 46000 gives 1, 46001 gives 3 and
		// 46003 gives 2.
		shadowOf(tm).setSubscriberId("460001234567890");
		assertEquals("1", PayManager.getSP());
		shadowOf(tm).setSubscriberId("460011234567890");
		assertEquals("3", PayManager.getSP());
		shadowOf(tm).setSubscriberId("460031234567890");
		assertEquals("2", PayManager.getSP());
	}

	/**
	 * Sets the locale on a copy of the configuration and applies it with updateConfiguration,
	 * which the next getLanguage call sees.
	 */
	private void setLocale(Locale locale) {
		Resources res = activity.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	@Test
	public void storeAndBrowser() {
		// getMarket answers "0" and opens a market search for the package name spelled
		// metalsolider. showBrowser answers "1" and opens its URL with ACTION_VIEW.
		assertEquals("0", PayManager.getMarket());
		assertEquals("market://search?q=com.cydatro.metalsolider", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("1", PayManager.showBrowser("http://www.example.com/news"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/news", browser.getDataString());
	}

	@Test
	public void musicIsCopiedFromExternalStorage() throws Exception {
		// The three tracks are read from sinyuee_data on external storage and copied under
		// sinyuee_data/sound in the files directory. Each file holds its own name, so a swapped
		// copy would show.
		File ext = new File(Environment.getExternalStorageDirectory(), "sinyuee_data");
		ext.mkdirs();
		String[] names = {"map_bg.mp3", "battle_bg1.mp3", "battle_bg2.mp3"};
		for (String name : names) {
			Files.write(new File(ext, name).toPath(), name.getBytes("UTF-8"));
		}
		PayManager.copyExtMusicFile2Data();
		for (String name : names) {
			File copy = new File(activity.getFilesDir(), "sinyuee_data/sound/" + name);
			assertEquals(name, new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
		}
	}

	@Test
	public void channelAnswersStayFixed() {
		// These calls are checked without any setup, each against the fixed answer it gives.
		assertEquals("", PayManager.showLogin(""));
		assertEquals("0", PayManager.openAd());
		assertEquals("1", PayManager.openShare());
		assertEquals("0", PayManager.showLogo());
		assertEquals("", PayManager.showBanner());
		assertEquals("", PayManager.hideBanner());
		assertEquals("", PayManager.requestFull());
		assertEquals("", PayManager.showFull());
	}
}
