/*
 * Handles the submit click on a verification-code screen. It first checks that owner.t and the
 * code read from owner.u are both non-empty. It then picks one request path from the string in
 * owner.E.e. Three paths build a request URL from fields of owner and hand it, with this listener,
 * to a new E, F or G task. The other two paths pass the code to methods of n. Every path reads the
 * code from owner.d_3, which onClick sets first.
 */
package com.bridetra.platform.single.c.a;

import android.util.Log;
import android.view.View;

import com.bridetra.platform.single.util.R;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.util.ai;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CodeSubmitListener implements View.OnClickListener {

	final n owner;

	CodeSubmitListener(n owner) {
		this.owner = owner;
	}

	/**
	 * 新-RDO 确认计费
	 */
	private void rdoOnlineRequest() {
		// These values become query parameters on owner.j; their order follows HashMap iteration,
		// not the order of the put calls.
		Map<String, String> param = new HashMap<String, String>();
		param.put("orderNo", owner.c_3);
		param.put("captcha", owner.d_3);
		param.put("orderSecret", owner.e);
		Iterator<Map.Entry<String, String>> iter = param.entrySet().iterator();
		StringBuilder stringBuilder = new StringBuilder();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();
			stringBuilder.append("&").append(key).append("=").append(val);
		}
		// substring(1) drops the "&" written before the first pair, e.g. "&a=1&b=2" becomes
		// "a=1&b=2"; the map always has entries here, so the string is never empty.
		String urlMsg = owner.j + "?"
				+ stringBuilder.toString().substring(1);
		owner.B.c("新RDO-确认计费request-" + owner.j);
		new E(this,urlMsg).execute();
	}

	/**
	 * 银贝壳 确认计费
	 */
	private void unionYbkRequest(){
		// The signed text joins the same values in the same order as the JSON fields below, with
		// the literal "1" matching typeid.
		String content = owner.k_2 + owner.q_2 + owner.p + owner.d_3 + owner.l + owner.n_2 + "1" + owner.r;
		String sign = R.a(content.getBytes(), false);
		JSONObject json = new JSONObject();
		try {
			json.put("cptoken", owner.k_2);
			json.put("cpid", owner.q_2);
			json.put("timestamp", owner.p);
			json.put("verifycode", owner.d_3);
			json.put("transactionid", owner.l);
			json.put("userdefined", owner.n_2);
			json.put("typeid", "1");
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole JSON object is URL-encoded into the single data parameter.
		String urlMsg = owner.m + "?data=" + URLEncoder.encode(json.toString());
		owner.B.c("银贝壳-确认计费request-" + urlMsg);
		new F(this,urlMsg).execute();
	}

	/**
	 * 星易RDO 确认计费
	 */
	private void xingyiRequest() {
		// The 14-digit timestamp is made once and used both in the signed text and in the time
		// parameter, so the two always agree.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String time = sdf.format(date);

		String content = owner.c_3 + owner.d_3 + time;
		// R.a gets true here and false in unionYbkRequest; its result is sent as sign.
		String sign = R.a(content.getBytes(), true);
		Map<String, String> param = new HashMap<String, String>();
		param.put("orderId", owner.c_3);
		param.put("vcode", owner.d_3);
		param.put("time", time);
		param.put("sign", sign);

		Iterator<Map.Entry<String, String>> iter = param.entrySet().iterator();
		StringBuilder stringBuilder = new StringBuilder();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();
			stringBuilder.append("&").append(key).append("=").append(val);
		}
		String urlMsg = owner.i + "?"
				+ stringBuilder.toString().substring(1);
		owner.B.c("星易RDO-确认计费request-" + urlMsg);
		new G(this,urlMsg).execute();
	}


	@Override
	public void onClick(View view) {
		Log.e("GSDK", "验证码界面提交按钮点击统计");
		com.bridetra.platform.single.n.a.a().a(com.bridetra.platform.single.util.f.ks, "", "", 2);
		// The code is copied into owner.d_3 before validation, so it is stored even when a prompt
		// is shown instead of a request.
		owner.d_3 = owner.u.getText().toString();
		if (!StringUtils.haveContent(owner.t.getText().toString()))
		{
			ai.b(owner.C,
					"请输入手机号");
		}
		else if (!StringUtils.haveContent(owner.d_3))
		{
			ai.b(owner.C,
					"请输入验证码");
		} else {
			// The first literal that ends with owner.E.e wins, e.g. "rdo_online" selects
			// rdoOnlineRequest; when none matches, nothing happens after validation.
			if ("rdo_online".endsWith(owner.E.e)) {
				rdoOnlineRequest();
			}
			else if("cm_tcrdo2".endsWith(owner.E.e)){
				xingyiRequest();
			}else if("cm_tcrdo1".endsWith(owner.E.e)){
				// Prefixes the code with "Y", e.g. "4821" becomes "Y4821".
				String payCode = "Y" + owner.d_3;
				n.access$4100(owner,
						owner.F.c(),
						payCode,
						owner.E);
			}
			else if("cm_xfrdo".endsWith(owner.E.e)){
				owner.a(owner.d_3);
			}else if("cu_ybk".endsWith(owner.E.e)){
				unionYbkRequest();
			}
		}
	}

}
