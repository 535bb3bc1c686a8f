/*
 * Describes a login-history row for AccountManager: the table name and columns come from these
 * annotations, and rows are read back into fields through the no-argument constructor.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.core.db.annotation.Column;
import com.cylanex.sdk.core.db.annotation.Table;

/**
 * description 登录记录（仅本地数据库），按账号唯一，最近登录的在前
 */
@Table(name = "login_record")
public class LoginRecord {
	
	/**
	 * account is the primary key, so inserting the same name again replaces the old row instead of
	 * adding one.
	 */
	@Column(name = "account", autoGen = false, isId = true)
	private String account;
	
	/**
	 * AuthType 的 name()
	 */
	@Column(name = "auth_type")
	private String authType;
	
	@Column(name = "login_time")
	private long loginTime;
	
	/**
	 * Required by AccountManager.query, which creates each row object through reflection with no
	 * arguments.
	 */
	public LoginRecord() {
	}
	
	public LoginRecord(String account, String authType, long loginTime) {
		this.account = account;
		this.authType = authType;
		this.loginTime = loginTime;
	}
	
	public String getAccount() {
		return account;
	}
	
	@Override
	public String toString() {
		return "{" + "account='" + account + '\'' + ", authType='" + authType + '\'' + ", loginTime=" + loginTime + '}';
	}
}
