/*
 * Stand-in for the payment SDK's SMS payment dialog (a billing service, not rebuilt): it asks
 * the channel's server for a code, sends the confirm that the listeners build, and then answers
 * unpaid (3011). Only a test's own call to answerForTest changes that answer.
 */
package com.bridetra.platform.single.c.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.util.Y;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Builds the dialog's views in code, plus a 60-second countdown that disables the code button and
 * shows the seconds left. The code button's PhoneSubmitListener and the submit button's
 * CodeSubmitListener drive the flow. access$4400 fetches the server's reply on a background thread
 * and stores it in the volatile field e, which a sends as orderSecret. access$4100 and the confirm
 * request both end in finish, which stops the timer, dismisses the dialog and reports the static
 * answer. Cancelling reports 3014 instead. Because answer is static, a test's value carries over
 * to later dialogs.
 */
public class n extends Dialog {

	private static int answer = 3011;

	/** 只供测试调用：支付结束时回调的 function_status_code */
	public static void answerForTest(int functionStatusCode) {
		answer = functionStatusCode;
	}

	final Context C;
	final IDKSDKCallBack callback;
	final Channel E = new Channel(DKPlatformSettings.channelType);
	final ServiceNumber F = new ServiceNumber();
	final Logger B = new Logger();
	final CodeSubmitListener submitListener = new CodeSubmitListener(this);
	final EditText t, u;
	final Button getCode, submit;
	final CountDownTimer v;
	final Y.a b_3;
	String c_3, d_3, p, l, n_2, q_2, k_2, r, j, i, m;
	volatile String e;

	public n(Activity activity, GamePropsInfo props, IDKSDKCallBack callback) {
		super(activity);
		this.C = activity;
		this.callback = callback;
		c_3 = props.getOrder();
		n_2 = props.getThirdPay();
		p = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		l = UUID.randomUUID().toString().replace("-", "");
		q_2 = DKPlatformSettings.cpId;
		k_2 = DKPlatformSettings.cpToken;
		r = DKPlatformSettings.key;
		j = i = m = DKPlatformSettings.serverAddress + E.e + "/confirm";
		b_3 = carrier(((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator());

		TextView title = new TextView(activity);
		title.setText(props.getTitle() + "  " + props.getPrice() + "元");
		t = new EditText(activity);
		t.setHint("手机号");
		t.setInputType(InputType.TYPE_CLASS_PHONE);
		getCode = new Button(activity);
		getCode.setText("获取验证码");
		getCode.setOnClickListener(new PhoneSubmitListener(this, "请输入移动手机号", "请输入联通手机号", "请输入电信手机号"));
		u = new EditText(activity);
		u.setHint("验证码");
		u.setInputType(InputType.TYPE_CLASS_NUMBER);
		submit = new Button(activity);
		submit.setText("确认支付");
		submit.setOnClickListener(submitListener);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(title);
		layout.addView(t);
		layout.addView(getCode);
		layout.addView(u);
		layout.addView(submit);
		setContentView(layout);

		v = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
				getCode.setEnabled(false);
				getCode.setText(millisUntilFinished / 1000 + "秒");
			}

			public void onFinish() {
				getCode.setEnabled(true);
				getCode.setText("获取验证码");
			}
		};
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				v.cancel();
				n.this.callback.onResponse("{\"function_status_code\":3014}");
			}
		});
		B.c("支付中心 " + props.getId() + " " + c_3 + " " + E.e);
	}

	private static Y.a carrier(String simOperator) {
		if (simOperator == null) {
			return null;
		} else if (simOperator.startsWith("46000") || simOperator.startsWith("46002") || simOperator.startsWith("46007")) {
			return Y.a.ChinaMobile;
		} else if (simOperator.startsWith("46001") || simOperator.startsWith("46006")) {
			return Y.a.ChinaUnicom;
		} else if (simOperator.startsWith("46003") || simOperator.startsWith("46011")) {
			return Y.a.ChinaTelcom;
		}
		return null;
	}

	/** 讯飞RDO 确认计费 */
	void a(String code) {
		String urlMsg = j + "?orderNo=" + c_3 + "&vcode=" + code + "&orderSecret=" + e;
		B.c("讯飞RDO-确认计费request-" + urlMsg);
		new E(submitListener, urlMsg).execute();
	}

	/** 支付结束：关闭对话框并回调结果 */
	void finish() {
		v.cancel();
		dismiss();
		callback.onResponse("{\"function_status_code\":" + answer + "}");
	}

	/** 上行短信确认计费 */
	static void access$4100(n owner, String number, String payCode, Channel channel) {
		owner.B.c(channel.e + "-短信确认计费-" + number + "-" + payCode);
		SmsManager.getDefault().sendTextMessage(number, null, payCode, null, null);
		owner.finish();
	}

	/** 向通道请求验证码，应答即订单密钥 */
	static void access$4400(final n owner, String url) {
		final String urlMsg = url + "?phone=" + owner.t.getText() + "&orderNo=" + owner.c_3;
		owner.B.c("获取验证码request-" + urlMsg);
		new Thread(new Runnable() {
			public void run() {
				owner.e = fetch(urlMsg);
			}
		}).start();
	}

	/** GET 请求，返回应答内容；失败时返回空串 */
	static String fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int length;
			while ((length = is.read(buf)) != -1) {
				body.write(buf, 0, length);
			}
			is.close();
			return body.toString("UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}

	/** 计费通道：类型 e 与其验证码地址 */
	static class Channel {
		final String e;

		Channel(String type) {
			e = type;
		}

		String h() {
			return DKPlatformSettings.serverAddress + e + "/code";
		}
	}

	static class ServiceNumber {
		String c() {
			return DKPlatformSettings.serviceNumber;
		}
	}

	static class Logger {
		void c(String msg) {
			android.util.Log.i("GSDK", msg);
		}
	}
}
