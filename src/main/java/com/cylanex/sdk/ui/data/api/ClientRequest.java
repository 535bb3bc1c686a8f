package com.cylanex.sdk.ui.data.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.channel.Channel;
import com.cylanex.sdk.core.channel.ChannelReader;
import com.cylanex.sdk.core.ex.HttpException;
import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.common.MsgAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * description 网络请求：POST application/x-www-form-urlencoded（上传为 multipart/form-data），在工作线程执行。
 * prepare 在工作线程解析响应；onSuccess、onError、onCancelled 在主线程回调。
 * 任何 2xx 响应都走 onSuccess（业务码由调用方判断）；非 2xx 为 HttpException，getResult() 为响应内容。
 * 每个请求都带上渠道信息 promote_id、promote_account（来自 ChannelReader，调用方已给的不覆盖）。
 */
public final class ClientRequest {
	
	private static final int TIMEOUT = 15 * 1000;
	
	public static ClientRequest with() {
		return SingletonHolder.singleton;
	}
	
	private ClientRequest() {
	}
	
	public <R> void post(String url, Map<String, String> params, Callback.PrepareCallback<String, R> callback) {
		execute(url, params, null, callback);
	}
	
	/**
	 * 上传文件（字段名 "file"）到 HostConstants.uploadFile
	 */
	public <R> void upload(Map<String, String> params, File file, Callback.PrepareCallback<String, R> callback) {
		execute(HostConstants.uploadFile, params, file, callback);
	}
	
	/**
	 * Asks the server for a newer version of the game; when there is one, shows it in a
	 * MsgAlertDialog whose confirm button opens the download address. A forced update cannot be
	 * cancelled.
	 */
	public void getUpdateResult(final Activity activity) {
		if (activity == null) {
			return;
		}
		final long versionCode = getVersionCode(activity);
		Map<String, String> params = new HashMap<>();
		params.put("package_name", activity.getPackageName());
		params.put("version_code", String.valueOf(versionCode));
		post(HostConstants.getUpdateInfo, params, new Callback.PrepareCallback<String, JSONObject>() {
			@Override
			public JSONObject prepare(String rawData) throws Throwable {
				JSONObject jsonObject = new JSONObject(rawData);
				JSONObject data = jsonObject.optJSONObject("data");
				if (jsonObject.optInt("code") != 200 || data == null || data.optLong("version_code") <= versionCode
						|| TextHelper.isEmpty(data.optString("url"))) {
					return null;
				}
				return data;
			}
			
			@Override
			public void onSuccess(JSONObject data) {
				if (data == null || activity.isFinishing()) {
					return;
				}
				final String url = data.optString("url");
				boolean force = data.optInt("force") == 1;
				new MsgAlertDialog.Builder()
						.setTitle("发现新版本 " + data.optString("version_name"))
						.setMessage(data.optString("content"))
						.setCancelable(!force)
						.setCancelButtonEnable(!force)
						.setOnConfirmListener("立即更新", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.startActivity(intent);
								} catch (Exception e) {
									LogHelper.e("打开更新地址失败：" + e.getMessage());
								}
							}
						})
						.show(activity.getFragmentManager());
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogHelper.d("检查更新失败：" + ex.getMessage());
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
		});
	}
	
	/**
	 * Fetches the companion-app page address that Constant.getAppAuthUrl uses.
	 */
	public void getCylaNexAppUrl() {
		post(HostConstants.getCylaNexAppUrl, new HashMap<String, String>(), new Callback.PrepareCallback<String, String>() {
			@Override
			public String prepare(String rawData) throws Throwable {
				JSONObject data = new JSONObject(rawData).optJSONObject("data");
				String url = data == null ? "" : data.optString("url");
				if (TextHelper.isNotEmpty(url)) {
					Constant.setCylaNexAppUrl(url);
				}
				return url;
			}
			
			@Override
			public void onSuccess(String result) {
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogHelper.d("获取伴侣应用地址失败：" + ex.getMessage());
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
		});
	}
	
	private <R> void execute(final String url, final Map<String, String> params, final File file,
	                         final Callback.PrepareCallback<String, R> callback) {
		TaskControllerImpl.with().run(new Runnable() {
			@Override
			public void run() {
				final R result;
				try {
					String body = request(url, params, file);
					result = callback.prepare(body);
				} catch (final Throwable ex) {
					LogHelper.e("请求失败 " + url + "：" + ex);
					final boolean cancelled = Thread.currentThread().isInterrupted();
					TaskControllerImpl.with().post(new Runnable() {
						@Override
						public void run() {
							if (cancelled) {
								callback.onCancelled(new Callback.CancelledException(ex.getMessage()));
							} else {
								callback.onError(ex, false);
							}
						}
					});
					return;
				}
				TaskControllerImpl.with().post(new Runnable() {
					@Override
					public void run() {
						try {
							callback.onSuccess(result);
						} catch (Throwable ex) {
							LogHelper.e("请求回调异常 " + url + "：" + ex);
							callback.onError(ex, true);
						}
					}
				});
			}
		});
	}
	
	private String request(String url, Map<String, String> params, File file) throws IOException, HttpException {
		Map<String, String> form = new LinkedHashMap<>();
		if (params != null) {
			form.putAll(params);
		}
		Channel channel = ChannelReader.with().getChannel();
		putIfAbsent(form, "promote_id", channel.getChannelId());
		putIfAbsent(form, "promote_account", channel.getChannelName());
		LogHelper.d("请求 " + url + " " + form);
		
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			if (file == null) {
				writeForm(connection, form);
			} else {
				writeMultipart(connection, form, file);
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			String body = in == null ? "" : readText(in);
			LogHelper.d("响应 " + url + " " + status + " " + body);
			if (status < 200 || status >= 300) {
				HttpException exception = new HttpException(status, "网络请求失败(" + status + ")");
				exception.setResult(body);
				throw exception;
			}
			return body;
		} finally {
			connection.disconnect();
		}
	}
	
	private static void putIfAbsent(Map<String, String> form, String key, String value) {
		if (!form.containsKey(key) && TextHelper.isNotEmpty(value)) {
			form.put(key, value);
		}
	}
	
	private static void writeForm(HttpURLConnection connection, Map<String, String> form) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : form.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		connection.setFixedLengthStreamingMode(bytes.length);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}
	
	private static void writeMultipart(HttpURLConnection connection, Map<String, String> form, File file) throws IOException {
		String boundary = "----YCSDK" + System.currentTimeMillis();
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		connection.setChunkedStreamingMode(8192);
		OutputStream out = connection.getOutputStream();
		try {
			for (Map.Entry<String, String> entry : form.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
						+ (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
			}
			String contentType = URLConnection.guessContentTypeFromName(file.getName());
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: " + (contentType == null ? "application/octet-stream" : contentType) + "\r\n\r\n")
					.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
	
	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
	
	@SuppressWarnings("deprecation")
	private static long getVersionCode(Activity activity) {
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
	
	private static class SingletonHolder {
		private static final ClientRequest singleton = new ClientRequest();
	}
}
