/*
 * Connects the game to DKPlatform for init, payment and exit. The constructor requests permission
 * indices 0 and 1 and starts the SDK; when the init callback reports function_code 5001,
 * bdgameInit runs. The public pay, showLogin and showExit methods only post messages 0, 1 and 2 to
 * handlerPay, which then runs pay, login or exit on the handler's thread. The product index pid is
 * shared state: pay() reads it to fill the order, and rechargeCallback reads it again when the
 * result arrives.
 */
package com.cydatro.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.GamePropsInfo;

import org.json.JSONObject;

public class FtPay {
	private String uid = null;
	/**
	 * The three arrays are parallel and indexed by pid - 1, e.g. pid 1 gives id "31573", price "6"
	 * and description "60钻石"; pid 6 is the 0.1 test item.
	 */
	private static String[] ids = {"31573","31574","31575","31576","31577","31578", "55004"};
	private static String[] money = {"6","30","108","388","648","0.1", "50"};
	private static String[] des = {"60钻石","300钻石赠10","1080钻石赠50","3880钻石赠230","6480钻石赠500","测试支付", "月卡"};
	/**
	 * The no-arg Handler binds to the Looper of the thread that constructs FtPay, so that thread
	 * must have one; what values other than 0, 1 and 2 are ignored.
	 */
	public Handler handlerPay = new Handler() {
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
				pay();
			else if (msg.what == 1)
				login();
			else if (msg.what == 2)
				exit();
		}
	};

	private int pid;
	private Activity activity;

	public FtPay(Activity act)
	{
		this.activity = act;
		FTPermission.checkPermission(activity, new int[] { 0, 1 });
		IDKSDKCallBack initcompletelistener = new IDKSDKCallBack() {
			public void onResponse(String paramString) {

				try {
					JSONObject obj = new JSONObject(paramString);
					int status = obj.getInt("function_code");
					switch (status) {
						case 5001:
							initAds();
							break;
						default:
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		DKPlatform.getInstance().init(this.activity, true, DKPlatformSettings.SdkMode.SDK_PAY,initcompletelistener);
	}

	private void initAds()
	{
		DKPlatform.getInstance().bdgameInit(this.activity,new IDKSDKCallBack() {
			public void onResponse(String paramString) {
			}
		});
	}

	public void pay(int id)
	{
		// id must be 1 to 7; any other value throws when pay() indexes the arrays on the handler
		// thread.
		this.pid = id;
		this.handlerPay.sendEmptyMessage(0);
	}

	public void showExit() {
		this.handlerPay.sendEmptyMessage(2);
	}

	public void showLogin() {
		// Resets pid to 0, so a payment result that arrives afterwards is reported with 0.
		pid = 0;
		this.handlerPay.sendEmptyMessage(1);
	}

	private void pay() {
		GamePropsInfo propsThird = new GamePropsInfo(getPayId(),getPayMoney(), getPayDes(), PayManager.payOrder);
		propsThird.setThirdPay("qpfangshua");
		DKPlatform.getInstance().invokePayCenterActivity(this.activity, propsThird, null, null, rechargeCallback);
	}

	private void login() {
	}

	private void exit()
	{
		DKPlatform.getInstance().bdgameExit(this.activity,new IDKSDKCallBack() {
			public void onResponse(String paramString)
			{
				// Once the SDK exit callback fires, the activity is finished and the process is
				// killed.
				FtPay.this.activity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	public String getPayDes()
	{
		return des[pid - 1];
	}

	public String getPayMoney()
	{
		return money[pid - 1];
	}

	public String getPayId()
	{
		return ids[pid - 1];
	}

	IDKSDKCallBack rechargeCallback = new IDKSDKCallBack() {
		@Override
		public void onResponse(String paramString) {
			try {

				JSONObject jsonObj = new JSONObject(paramString);
				// Only 3010 counts as success and goes to PayManager.checkPay; every other code,
				// and any parse error, shows a message where one is known and reports
				// notifyPayOver(1, pid, 0).
				int status = jsonObj.getInt("function_status_code");
				switch (status) {
					case 3010://充值成功
						PayManager.checkPay(pid,"");
						break;
					case 3011://充值失败
						Toast.makeText(activity,"购买失败", Toast.LENGTH_LONG).show();
						PayManager.notifyPayOver(1, pid, 0);
						break;
					case 3012://用户取消支付
						Toast.makeText(activity,"玩家取消支付", Toast.LENGTH_LONG).show();
						PayManager.notifyPayOver(1, pid, 0);
						break;
					case 3013://充值出现异常
						Toast.makeText(activity,"购买出现异常", Toast.LENGTH_LONG).show();
						PayManager.notifyPayOver(1, pid, 0);
						break;
					case 3014://用户关闭支付中心
						Toast.makeText(activity,"玩家关闭支付中心", Toast.LENGTH_LONG).show();
						PayManager.notifyPayOver(1, pid, 0);
						break;
					case 3015://用户透传数据不合法
						Toast.makeText(activity,"用户透传数据不合法", Toast.LENGTH_LONG).show();
						PayManager.notifyPayOver(1, pid, 0);
						break;
					default:
						Toast.makeText(activity,"未知情况", Toast.LENGTH_LONG).show();
						PayManager.notifyPayOver(1, pid, 0);
						break;
				}

			}catch (Exception e) {
				e.printStackTrace();
				PayManager.notifyPayOver(1, pid, 0);
			}
		}
	};

}
