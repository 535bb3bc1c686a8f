package com.cylanex.sdk.ui.data.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;

/**
 * description 伴侣应用网页地址：未安装伴侣应用时打开的页面
 */
public final class Constant {
	
	/**
	 * 服务端下发的地址（ClientRequest.getCylaNexAppUrl 写入），未下发时为空
	 */
	private static volatile String cylaNexAppUrl = "";
	
	private Constant() {
	}
	
	static void setCylaNexAppUrl(String url) {
		// A null url is stored as "" so getAppAuthUrl falls back to host instead of using "null".
		cylaNexAppUrl = url == null ? "" : url;
	}
	
	/**
	 * A format string with exactly one %s for the page ("homepage", "gamedetails",
	 * "commoditydetails"), already carrying a query string so callers can append "&key=value". Until
	 * the server has sent the address, the server's own address is used.
	 */
	public static String getAppAuthUrl() {
		// The fallback is the host from HostConstants.initUrl. Before initUrl has run, host is
		// null and String.valueOf turns it into "null".
		String url = TextHelper.isNotEmpty(cylaNexAppUrl) ? cylaNexAppUrl : String.valueOf(HostConstants.host);
		return url.replace("%", "%%") + (url.contains("?") ? "&" : "?") + "page=%s";
	}
	
	/**
	 * Opens the address in a browser; a device without one only logs it.
	 */
	public static void startCylaNexApp(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// This flag is required when the context is not an Activity, such as the application
			// context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogHelper.e("没有可以打开链接的应用：" + url);
		}
	}
}
