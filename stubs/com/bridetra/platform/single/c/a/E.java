/*
 * Stand-in for the payment SDK's confirm request: it fetches the url that the listener built,
 * then the payment dialog closes with its answer.
 */
package com.bridetra.platform.single.c.a;

import android.os.AsyncTask;

class E extends AsyncTask<Void, Void, String> {

	final CodeSubmitListener listener;
	final String url;

	E(CodeSubmitListener listener, String url) {
		this.listener = listener;
		this.url = url;
	}

	@Override
	protected String doInBackground(Void... params) {
		return n.fetch(url);
	}

	@Override
	protected void onPostExecute(String result) {
		listener.owner.B.c("确认计费response-" + result);
		listener.owner.finish();
	}
}
