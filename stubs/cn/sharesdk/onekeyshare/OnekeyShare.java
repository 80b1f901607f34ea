/*
 * Stand-in for the share SDK's one-key share page: it hands the share to the system's
 * chooser (ACTION_SEND) and tells its listener whether an app took it.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {

	private static final int ACTION_SHARE = 9;

	private String title, titleUrl, text, imageUrl, url;
	private boolean sso = true;
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
		sso = false;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
		send.putExtra("titleUrl", titleUrl);
		send.putExtra("imageUrl", imageUrl);
		send.putExtra("sso", sso);
		if (context.getPackageManager().queryIntentActivities(send, 0).isEmpty()) {
			callback.onError(null, ACTION_SHARE, new IllegalStateException("no app takes the share"));
			return;
		}
		Intent chooser = Intent.createChooser(send, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
		// This stub reports completion as soon as the chooser starts, and passes a null platform.
		// The real OnekeyShare reports after the chosen platform's share ends, and passes that
		// platform.
		callback.onComplete(null, ACTION_SHARE, new HashMap<String, Object>());
	}
}
