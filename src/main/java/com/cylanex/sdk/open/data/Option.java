package com.cylanex.sdk.open.data;

import android.content.Context;

import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * description SDK 初始化参数。
 * 游戏可以自己创建，也可以放在 assets 目录下的 json 配置文件里，由 getOption(assetName) 读取：
 * <pre>
 * {
 *   "ipAddress": "http://127.0.0.1:8080",  // 平台服务端地址（必填）
 *   "gameId": "1001",                      // 游戏 ID
 *   "gameName": "示例游戏",                 // 游戏名称
 *   "debug": true                          // 是否输出调试日志
 * }
 * </pre>
 */
public class Option {
	
	private String  ipAddress;
	private String  gameId;
	private String  gameName;
	private boolean debug;
	
	/**
	 * No checks here; checkOptionParams trims values and rejects an option without an address.
	 */
	public Option(String ipAddress, String gameId, String gameName, boolean debug) {
		this.ipAddress = ipAddress;
		this.gameId = gameId;
		this.gameName = gameName;
		this.debug = debug;
	}
	
	/**
	 * Reads the JSON config file from the game's assets; any failure (no context, no file, bad
	 * JSON) gives null.
	 */
	public static Option getOption(String assetName) {
		try {
			Context context = ApplicationWrapper.context();
			// A null context or a missing file throws here, and the catch turns that into null.
			InputStream in = context.getAssets().open(assetName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[1024];
				int len;
				// Reads to the end of the stream in 1 KB chunks; the finally closes it even when
				// reading fails.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// Decoded as UTF-8 so non-ASCII game names survive.
			JSONObject jsonObject = new JSONObject(out.toString("UTF-8"));
			// Missing keys give "" and false; a missing ipAddress therefore reaches
			// checkOptionParams as "" and is rejected there.
			return new Option(jsonObject.optString("ipAddress"), jsonObject.optString("gameId"), jsonObject.optString("gameName"),
					jsonObject.optBoolean("debug"));
		} catch (Throwable e) {
			LogHelper.e("读取配置文件" + assetName + "失败：" + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Trims the values; an option without a server address is not usable and gives null.
	 */
	public static Option checkOptionParams(Option option) {
		// The trim check also rejects an address made only of whitespace.
		if (option == null || TextHelper.isEmpty(option.getIpAddress()) || option.getIpAddress().trim().length() == 0) {
			return null;
		}
		// Changes and returns the same object; a null gameId or gameName becomes "".
		option.setIpAddress(option.getIpAddress().trim());
		option.setGameId(option.getGameId() == null ? "" : option.getGameId().trim());
		option.setGameName(option.getGameName() == null ? "" : option.getGameName().trim());
		return option;
	}
	
	public String getIpAddress() {
		return ipAddress;
	}
	
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	public String getGameId() {
		return gameId;
	}
	
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	
	public String getGameName() {
		return gameName;
	}
	
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	
	/**
	 * No setter: debug is fixed at construction and left alone by checkOptionParams.
	 */
	public boolean isDebug() {
		return debug;
	}
	
	@Override
	public String toString() {
		return "{" + "ipAddress='" + ipAddress + '\'' + ", gameId='" + gameId + '\'' + ", gameName='" + gameName + '\'' + ", debug="
				+ debug + '}';
	}
	
	/**
	 * 保存初始化参数的结果
	 */
	public interface OnOptionSaveCallback {
		void onSuccess(Option option);
		
		void onFailure(String msg);
	}
}
