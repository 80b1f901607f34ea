/*
 * Runs purchases through PayManager.pay and the dialog of class n that it leaves as the latest
 * dialog, typing into that dialog's fields and clicking its buttons. The tests then check the
 * requests that reach the harness's loopback server, the lines printed for the engine and the
 * toasts. The outcome comes from the static code set with n.answerForTest and, for 3010, from the
 * /notifyCharge reply. The engine gets notifyPayOver 2 <pid> 0 only when 3010 meets a "0" reply,
 * and notifyPayOver 1 <pid> 0 in every other case tested here.
 */
package com.bridetra.platform.single.c.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.bridetra.platform.single.DKPlatformSettings;
import com.cydatro.pay.GameHarness;
import com.cydatro.pay.PayManager;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class PaymentDialogTest extends GameHarness {

	@Before
	public void channel() {
		DKPlatformSettings.serverAddress = serverUrl;
		DKPlatformSettings.channelType = "rdo_online";
		setSim("46000");
		// A test knows a /code answer has arrived when it finds secret-<type> in the dialog's e
		// field.
		for (String type : new String[] {"rdo_online", "cm_tcrdo2", "cm_tcrdo1", "cm_xfrdo", "cu_ybk"}) {
			answers.put("/" + type + "/code", "secret-" + type);
		}
	}

	/**
	 * answerForTest is called on the class, so every test shares its code. Putting back 3011 keeps
	 * a 3010 or another code set by one test out of the next.
	 */
	@After
	public void unpaid() {
		n.answerForTest(3011);
	}

	private void setSim(String simOperator) {
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
	}

	/** the engine's purchase call, and the SMS payment dialog that it opens */
	private n pay(int pid) {
		// The order number is "order" plus pid, so each test's requests carry their own order. For
		// example, pid 3 gives order=order3, sent beside id=9 and sid=dev1 in the /notifyCharge
		// body.
		PayManager.pay(9, pid, "dev1", serverUrl, "order" + pid);
		// Drains the main looper so that whatever pay posted has run before the latest dialog is
		// read.
		idle();
		return (n) ShadowDialog.getLatestDialog();
	}

	/** asks for a code for the phone, waits for the order secret, then submits the code */
	private n payWithCode(int pid) throws InterruptedException {
		n dialog = pay(pid);
		dialog.t.setText("13800000000");
		dialog.getCode.performClick();
		// The submit goes out only after the /code reply's secret is in the dialog.
		await(() -> dialog.e != null);
		dialog.u.setText("1234");
		dialog.submit.performClick();
		return dialog;
	}

	@Test
	public void purchaseAnsweredUnpaid() throws Exception {
		n dialog = payWithCode(1);
		// The code request carries phone and orderNo in its query and has an empty body, so
		// nothing follows the line break.
		assertEquals("/rdo_online/code?phone=13800000000&orderNo=order1\n", awaitRequest("/rdo_online/code"));
		awaitEngine("notifyPayOver 1 1 0");
		assertEquals("order1", dialog.c_3);
		// This is the same value that the cu_ybk confirm sends as userdefined.
		assertEquals("qpfangshua", dialog.n_2);
		assertFalse(dialog.isShowing());
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closingTheDialog() throws Exception {
		pay(2).cancel();
		// Runs the cancel callback, which reports pid 2 as not paid and shows the closing toast.
		idle();
		awaitEngine("notifyPayOver 1 2 0");
		assertEquals("玩家关闭支付中心", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void purchasePaidAndServerAccepts() throws Exception {
		n.answerForTest(3010);
		answers.put("/notifyCharge", "0");
		payWithCode(3);
		awaitEngine("notifyPayOver 2 3 0");
		// The expected body is built with PayManager.encodeNet itself, so the test fixes the field
		// order and values but not the encoding. Here source=207 is the id that getSourceId gives,
		// and type is the pid.
		assertEquals("/notifyCharge\nid=9&sid=dev1&order=order3&source=207&type=3&other=&encode=" + PayManager.encodeNet("", "207"),
				awaitRequest("/notifyCharge"));
	}

	@Test
	public void purchasePaidAndServerRefuses() throws Exception {
		n.answerForTest(3010);
		// A "1" from /notifyCharge turns even a 3010 answer into outcome 1.
		answers.put("/notifyCharge", "1");
		payWithCode(4);
		awaitEngine("notifyPayOver 1 4 0");
	}

	@Test
	public void otherAnswersGiveTheirToasts() throws Exception {
		// These rounds submit on cm_tcrdo1 without clicking getCode. The code 4242 has no toast of
		// its own and falls to 未知情况.
		DKPlatformSettings.channelType = "cm_tcrdo1";
		int[] codes = {3012, 3013, 3015, 4242};
		String[] toasts = {"玩家取消支付", "购买出现异常", "用户透传数据不合法", "未知情况"};
		for (int k = 0; k < codes.length; k++) {
			n.answerForTest(codes[k]);
			n dialog = pay(5);
			dialog.t.setText("13800000000");
			dialog.u.setText("1234");
			dialog.submit.performClick();
			idle();
			assertEquals(toasts[k], ShadowToast.getTextOfLatestToast());
			// Each round adds one more notifyPayOver 1 5 0 line, so round k counts it k+1 times:
			// the third round, 3015, expects 3.
			assertEquals(k + 1, engineLines().stream().filter("notifyPayOver 1 5 0"::equals).count());
		}
	}

	@Test
	public void phoneListenerChecksBeforeAskingForACode() throws Exception {
		// With no phone typed, getCode shows a hint naming the carrier, chosen from the SIM
		// operator code.
		String[][] carriers = {{"46000", "请输入移动手机号"}, {"46001", "请输入联通手机号"}, {"46003", "请输入电信手机号"}};
		for (String[] carrier : carriers) {
			setSim(carrier[0]);
			pay(6).getCode.performClick();
			assertEquals(carrier[1], ShadowToast.getTextOfLatestToast());
		}

		n dialog = pay(6);
		dialog.t.setText("13800000000");
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A disconnected mobile network makes getCode ask for a connection. The saved network info
		// is put back so that the later clicks see a network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		dialog.getCode.performClick();
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);

		// Ten digits instead of eleven are refused, and none of the refused clicks so far has sent
		// a request.
		dialog.t.setText("1380000000");
		dialog.getCode.performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(requests.isEmpty());

		dialog.t.setText("13800000000");
		dialog.getCode.performClick();
		idle();
		// After a request is sent, getCode stays disabled and its text ends in 秒 (seconds). The
		// reply's secret then reaches e.
		assertFalse(dialog.getCode.isEnabled());
		assertTrue(dialog.getCode.getText().toString().endsWith("秒"));
		awaitRequest("/rdo_online/code?phone=13800000000");
		await(() -> "secret-rdo_online".equals(dialog.e));
	}

	@Test
	public void codeListenerNeedsPhoneAndCode() {
		n dialog = pay(7);
		// Submit checks the phone before the code, and sends nothing while either one is empty.
		dialog.submit.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		dialog.t.setText("13800000000");
		dialog.submit.performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertTrue(requests.isEmpty());
	}

	/**
	 * A BigInteger with sign 1 keeps the digest positive, and %032x pads leading zeros, so a
	 * digest that starts with a zero byte still gives 32 hex digits.
	 */
	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}

	/** pays through channel type, answered unpaid, and gives the confirm request that reached the channel */
	private Uri confirmThrough(String type, int pid) throws Exception {
		DKPlatformSettings.channelType = type;
		payWithCode(pid);
		awaitEngine("notifyPayOver 1 " + pid + " 0");
		// cm_tcrdo1 gives null because its confirm is checked through the SMS shadow. For the
		// other channels, only the part before the line break (the request URI) is parsed.
		return type.equals("cm_tcrdo1") ? null : Uri.parse(awaitRequest("/" + type + "/confirm").split("\n")[0]);
	}

	@Test
	public void eachChannelSendsItsConfirm() throws Exception {
		Uri rdo = confirmThrough("rdo_online", 1);
		assertEquals("order1", rdo.getQueryParameter("orderNo"));
		assertEquals("1234", rdo.getQueryParameter("captcha"));
		assertEquals("secret-rdo_online", rdo.getQueryParameter("orderSecret"));

		Uri xingyi = confirmThrough("cm_tcrdo2", 2);
		assertEquals("order2", xingyi.getQueryParameter("orderId"));
		assertEquals("1234", xingyi.getQueryParameter("vcode"));
		// The sign is the upper-case MD5 of orderId, vcode and the sent time joined together:
		// order2, 1234 and time T hash "order21234T".
		assertEquals(md5("order21234" + xingyi.getQueryParameter("time")).toUpperCase(), xingyi.getQueryParameter("sign"));

		confirmThrough("cm_tcrdo1", 3);
		// The SMS goes to the configured service number, and its text is Y followed by the code.
		assertEquals(DKPlatformSettings.serviceNumber, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Y1234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		Uri xunfei = confirmThrough("cm_xfrdo", 4);
		assertEquals("order4", xunfei.getQueryParameter("orderNo"));
		assertEquals("1234", xunfei.getQueryParameter("vcode"));

		DKPlatformSettings.cpId = "cp9";
		DKPlatformSettings.cpToken = "token9";
		DKPlatformSettings.key = "key9";
		Uri ybk = confirmThrough("cu_ybk", 5);
		// cu_ybk packs its fields as URL-encoded JSON in a single data parameter, so the query is
		// decoded after its "data=" prefix.
		JSONObject data = new JSONObject(URLDecoder.decode(ybk.getEncodedQuery().substring("data=".length()), "UTF-8"));
		assertEquals("1234", data.getString("verifycode"));
		assertEquals("qpfangshua", data.getString("userdefined"));
		// The sign hashes cpToken, cpId, timestamp, verifycode, transactionid, userdefined, a
		// literal 1 and key in that order, giving
		// token9cp9<timestamp>1234<transactionid>qpfangshua1key9 here.
		assertEquals(md5("token9cp9" + data.getString("timestamp") + "1234" + data.getString("transactionid") + "qpfangshua1key9"),
				data.getString("sign"));
	}
}
