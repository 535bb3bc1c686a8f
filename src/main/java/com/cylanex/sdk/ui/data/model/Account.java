/*
 * Maps a user account between three sources: the server's JSON reply, the extras of an auth result
 * Intent, and a local table named "account". format unpacks the reply envelope and builds an
 * Account from data.userInfo plus two flags that sit directly under data. When the code is 200,
 * format hands the account to AccountManager to store. formatAppAuth builds an Account from Intent
 * extras and does not store it. Several getters turn empty text into "", so hasMobile and
 * isRealNameAuth can test the text directly.
 */
package com.cylanex.sdk.ui.data.model;

import android.content.Intent;
import android.os.Bundle;

import com.cylanex.sdk.core.db.annotation.Column;
import com.cylanex.sdk.core.db.annotation.Table;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "account")
public class Account {
    /**
     * Key column with autoGen off; its value comes from the server's userInfo.id or from the
     * Intent's "id" extra.
     */
    @Column(name = "id", autoGen = false, isId = true)
    private int id;

    @Column(name = "username")
    private String username;

    @Column(name = "email")
    private String email;

    @Column(name = "mobile")
    private String mobile;

    @Column(name = "score")
    private int score;

    @Column(name = "token")
    private String token;

    @Column(name = "nickname")
    private String nickname;

    @Column(name = "id_card")
    private String idCard;

    @Column(name = "real_name")
    private String realName;

    @Column(name = "portrait")
    private String portrait;

    @Column(name = "promote_id")
    private int promoteId;

    @Column(name = "expires_in")
    private int expiresIn;

    /**
     * hasSecurityCode compares this with 1, so any other value, including the default 0, reads as
     * not set.
     */
    @Column(name = "has_password")
    private int hasPassword;

    @Column(name = "is_password")
    private int isPassword;

    @Column(name = "visitors")
    private int visitors;

    @Column(name = "pi")
    private String pi;

    /**
     * Neither parser writes isReport, so every new Account carries 1 until setIsReport changes it;
     * pi and idCardStatus are likewise set by neither parser.
     */
    @Column(name = "is_report")
    private int isReport = 1;

    @Column(name = "id_card_status")
    private int idCardStatus;


    /**
     * Reads code, msg and time from the top level, which fall back to 0, "" and 0 when absent.
     * With no "data" object, the result carries only those three values. Otherwise, user fields
     * come from data.userInfo, while isPassword and visitors come from data itself. Throws
     * JSONException when the string is not a JSON object.
     */
    public static ResultBody<Account> format(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        if (!jsonObject.has("data") || jsonObject.optJSONObject("data") == null) {
            return ResultBody.create(code, msg, time);
        }
        else {
            Account account = new Account();
            JSONObject dataJson = jsonObject.optJSONObject("data") != null ? jsonObject.optJSONObject("data") : new JSONObject();
            // A missing userInfo becomes an empty object, so every user field falls back to its
            // optInt or optString default of 0 or "". Example:
            // {"code":200,"data":{"is_password":1}} gives id 0, username "" and isPassword 1.
            JSONObject userInfoJson = dataJson != null && dataJson.optJSONObject("userInfo") != null ? dataJson.optJSONObject("userInfo") : new JSONObject();
            account.setId(userInfoJson == null ? 0 : userInfoJson.optInt("id"));
            account.setUsername(userInfoJson == null ? "" : userInfoJson.optString("username"));
            account.setEmail(userInfoJson == null ? "" : userInfoJson.optString("email"));
            account.setMobile(userInfoJson == null ? "" : userInfoJson.optString("mobile"));
            account.setScore(userInfoJson == null ? 0 : userInfoJson.optInt("score"));
            account.setToken(userInfoJson == null ? "" : userInfoJson.optString("token"));
            account.setNickname(userInfoJson == null ? "" : userInfoJson.optString("nickname"));
            // The server sends these keys in lowercase with no separator, as idcard and realname.
            account.setIdCard(userInfoJson == null ? "" : userInfoJson.optString("idcard"));
            account.setRealName(userInfoJson == null ? "" : userInfoJson.optString("realname"));
            account.setPortrait(userInfoJson == null ? "" : userInfoJson.optString("portrait"));
            account.setPromoteId(userInfoJson == null ? 0 : userInfoJson.optInt("promote_id"));
            account.setExpiresIn(userInfoJson == null ? 0 : userInfoJson.optInt("expires_in"));
            account.setHasPassword(userInfoJson == null ? 0 : userInfoJson.optInt("has_password"));
            account.setIsPassword(dataJson == null ? 0 : dataJson.optInt("is_password"));
            account.setVisitors(dataJson == null ? 0 : dataJson.optInt("visitors"));
            // Only a 200 reply is written through AccountManager; any other code still returns the
            // parsed account, unsaved. Example: code 401 with a data object yields a ResultBody
            // that holds the account, but nothing is stored.
            if (code == 200)
                AccountManager.with().modifyAccount(account);
            return ResultBody.create(account, code, msg, time);
        }
    }

    /**
     * If the Intent has no extras, Bundle.EMPTY is used, so every value takes its given default of
     * 0 or "". hasPassword, isPassword and visitors are not read here and stay 0. The result uses
     * the create overload that takes no time.
     */
    public static ResultBody<Account> formatAppAuth(Intent data) {
        Bundle bundle;
        if (data.getExtras() != null) {
            bundle = data.getExtras();
        } else {
            bundle = Bundle.EMPTY;
        }
        Account account = new Account();
        account.setId(bundle.getInt("id", 0));
        account.setUsername(bundle.getString("username", ""));
        account.setEmail(bundle.getString("email", ""));
        account.setMobile(bundle.getString("mobile", ""));
        account.setScore(bundle.getInt("score", 0));
        account.setToken(bundle.getString("token", ""));
        account.setNickname(bundle.getString("nickname", ""));
        account.setIdCard(bundle.getString("idcard", ""));
        account.setRealName(bundle.getString("realname", ""));
        account.setPortrait(bundle.getString("portrait", ""));
        account.setPromoteId(bundle.getInt("promote_id", 0));
        account.setExpiresIn(bundle.getInt("expires_in", 0));
        int code = bundle.getInt("code", 0);
        String msg = bundle.getString("msg", "");
        return ResultBody.create(account, code, msg);
    }

    /**
     * True when the mobile returned by getMobile passes TextHelper.isNotEmpty.
     */
    public boolean hasMobile() {
        return TextHelper.isNotEmpty(getMobile());
    }

    public boolean hasSecurityCode() {
        return getHasPassword() == 1;
    }

    /**
     * Needs both an id card and a real name; either one alone returns false.
     */
    public boolean isRealNameAuth() {
        return TextHelper.isNotEmpty(getIdCard()) && TextHelper.isNotEmpty(getRealName());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the stored mobile when TextHelper.isNotEmpty accepts it, otherwise ""; getToken,
     * getIdCard, getRealName and getPi follow the same pattern.
     */
    public String getMobile() {
        return TextHelper.isNotEmpty(mobile) ? mobile : "";
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getToken() {
        return TextHelper.isNotEmpty(token) ? token : "";
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIdCard() {
        return TextHelper.isNotEmpty(idCard) ? idCard : "";
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return TextHelper.isNotEmpty(realName) ? realName : "";
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getPromoteId() {
        return promoteId;
    }

    public void setPromoteId(int promoteId) {
        this.promoteId = promoteId;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public int getHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(int hasPassword) {
        this.hasPassword = hasPassword;
    }

    public int getIsPassword() {
        return isPassword;
    }

    public void setIsPassword(int isPassword) {
        this.isPassword = isPassword;
    }

    public int getVisitors() {
        return visitors;
    }

    public void setVisitors(int visitors) {
        this.visitors = visitors;
    }


    public String getPi() {
        return TextHelper.isNotEmpty(pi) ? pi : "";
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public int getIsReport() {
        return isReport;
    }

    public void setIsReport(int isReport) {
        this.isReport = isReport;
    }

    public int getIdCardStatus() {
        return idCardStatus;
    }

    public void setIdCardStatus(int idCardStatus) {
        this.idCardStatus = idCardStatus;
    }

    @Override
    public String toString() {
        // Reads the raw fields rather than the getters, so an unset string prints as null instead
        // of "".
        return "{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", score=" + score +
                ", token='" + token + '\'' +
                ", nickname='" + nickname + '\'' +
                ", idCard='" + idCard + '\'' +
                ", realName='" + realName + '\'' +
                ", portrait='" + portrait + '\'' +
                ", promoteId=" + promoteId +
                ", expiresIn=" + expiresIn +
                ", hasPassword=" + hasPassword +
                ", isPassword=" + isPassword +
                ", visitors=" + visitors +
                ", pi='" + pi + '\'' +
                ", isReport=" + isReport +
                ", idCardStatus=" + idCardStatus +
                '}';
    }
}
