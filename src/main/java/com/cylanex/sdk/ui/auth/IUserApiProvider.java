/*
 * Contract for the user-facing auth features: starting a login with callbacks, showing the auth
 * dialog, registering a completion listener, reporting player character data, logging out by
 * token, and releasing resources in onDestroy.
 */
package com.cylanex.sdk.ui.auth;

import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.cylanex.sdk.open.data.RoleBody;
import com.cylanex.sdk.ui.auth.callback.OnAuthCompletedCallbacks;

/**
 * 用户登录相关功能接口
 */
public interface IUserApiProvider {
    void login(OnAuthCallbacks callbacks);

    void showAuthDialog();

    void setOnAuthCompletedCallbacks(OnAuthCompletedCallbacks callbacks);

    void setUserPlayerCharacters(RoleBody body, OnUserPlayerCharactersCallbacks callbacks);

    void logout(String token);

    void onDestroy();
}
