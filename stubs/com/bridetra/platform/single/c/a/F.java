/* Stand-in for the payment SDK's 银贝壳 confirm request: fetched as E does. */
package com.bridetra.platform.single.c.a;

class F extends E {

	F(CodeSubmitListener listener, String url) {
		super(listener, url);
	}
}
