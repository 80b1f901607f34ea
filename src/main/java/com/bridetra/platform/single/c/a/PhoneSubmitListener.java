/*
 * Handles the submit click for the phone-number step. When owner.t is empty, it shows one of three
 * messages given at construction, chosen by owner.b_3. When owner.t is filled, it checks the input
 * before starting owner.v and calling access$4400 with owner.E.h().
 */
package com.bridetra.platform.single.c.a;

import android.view.View;

import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.util.Y;
import com.bridetra.platform.single.util.ai;

class PhoneSubmitListener implements View.OnClickListener {

	final n owner;
	String mobileMsg, unicomMsg, telcomMsg;

	PhoneSubmitListener(n owner, String mobileMsg, String unicomMsg, String telcomMsg) {
		this.owner = owner;
		this.mobileMsg = mobileMsg;
		this.unicomMsg = unicomMsg;
		this.telcomMsg = telcomMsg;
	}

	@Override
	public void onClick(View view) {
		if (!StringUtils.haveContent(owner.t.getText().toString())) {
			// When owner.b_3 matches none of the three Y.a values, no message is shown.
			if (Y.a.ChinaMobile == owner.b_3) {
				ai.b(owner.C,
						mobileMsg);
			} else if (Y.a.ChinaUnicom == owner.b_3) {
				ai.b(owner.C,
						unicomMsg);
			} else if (Y.a.ChinaTelcom == owner.b_3) {
				ai.b(owner.C,
						telcomMsg);
			}
		} else {
			if (com.bridetra.platform.single.h.d.a()) {
				// Exactly 11 characters are required; 10 or 12 get the prompt to enter a correct
				// number.
				if (owner.t.getText().toString()
						.length() == 11) {
					owner.v.start();
					n.access$4400(owner, owner.E
							.h());

				} else {
					ai.b(owner.C,
							"请输入正确的手机号码");
				}

			} else {
				// Reached when com.bridetra.platform.single.h.d.a() returns false; the message
				// asks the user to connect to a network.
				ai.b(owner.C,
						"请连接网络");
			}
		}
	}

}
