/*
 * Carries a login outcome: a code plus the account's uid, nickname, token, real name and ID card.
 * The fields are filled either through setters or by buildRealNameAuthResult.
 */
package com.cylanex.sdk.open.data;

import com.cylanex.sdk.ui.data.model.SecondaryAccountLoginResult;

/**
 * description 交给游戏的登录结果。
 * code：1 登录成功，2 切换小号成功，-2 切换小号失败。
 * uid 与 token 为小号的 uid 和 user_play_token，游戏用它们向服务端验证。
 */
public class AuthResult {
	
	/**
	 * 登录成功
	 */
	public static final int CODE_LOGIN_SUCCESS = 1;
	
	/**
	 * Only code 1 has a named constant here.
	 */
	private int    code;
	private String uid;
	private String nickname;
	private String token;
	private String realName;
	private String idCard;
	
	/**
	 * Leaves code at 0 until setCode runs.
	 */
	public AuthResult() {
	}
	
	public AuthResult(int code) {
		this.code = code;
	}
	
	public static AuthResult buildRealNameAuthResult(String uid, String nickname, String token, String realName, String idCard) {
		// Always uses code 1, even when built from a SecondaryAccountLoginResult.
		AuthResult result = new AuthResult(CODE_LOGIN_SUCCESS);
		result.setUid(uid);
		result.setNickname(nickname);
		result.setToken(token);
		result.setRealName(realName);
		result.setIdCard(idCard);
		return result;
	}
	
	public static AuthResult buildRealNameAuthResult(SecondaryAccountLoginResult data) {
		// The token field receives the user play token, and a null data throws
		// NullPointerException.
		return buildRealNameAuthResult(data.getUid(), data.getNickname(), data.getUserPlayToken(), data.getRealName(), data.getIdCard());
	}
	
	public int getCode() {
		return code;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
	public String getUid() {
		return uid;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getNickname() {
		return nickname;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public String getRealName() {
		return realName;
	}
	
	public void setRealName(String realName) {
		this.realName = realName;
	}
	
	public String getIdCard() {
		return idCard;
	}
	
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
	
	@Override
	public String toString() {
		// Prints all six fields by name, including token and idCard.
		return "{" + "code=" + code + ", uid='" + uid + '\'' + ", nickname='" + nickname + '\'' + ", token='" + token + '\''
				+ ", realName='" + realName + '\'' + ", idCard='" + idCard + '\'' + '}';
	}
}
