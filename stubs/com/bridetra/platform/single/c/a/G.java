/* Stand-in for the payment SDK's 星易RDO confirm request: fetched as E does. */
package com.bridetra.platform.single.c.a;

class G extends E {

	G(CodeSubmitListener listener, String url) {
		super(listener, url);
	}
}
