/*
 * Declares the SDK's public operations. Four register overloads take the config either as an asset
 * name or as an Option, each with or without an init callback. The rest cover the float window and
 * menu, the privacy dialog, login and logout, role upload, recharge and exit. Results come back in
 * two ways: through a callback passed with the call, or through a listener set once with a setOn
 * method.
 */
package com.cylanex.sdk.open;

import android.app.Activity;
import android.content.Intent;

import com.cylanex.sdk.open.api.OnAntiAddictionCallbacks;
import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnAuthorizeCallbacks;
import com.cylanex.sdk.open.api.OnExitGameCallbacks;
import com.cylanex.sdk.open.api.OnInitCallbacks;
import com.cylanex.sdk.open.api.OnLogoutCallbacks;
import com.cylanex.sdk.open.api.OnRealNameAuthCallbacks;
import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;
import com.cylanex.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.cylanex.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.cylanex.sdk.open.data.Option;
import com.cylanex.sdk.open.data.OrderBody;
import com.cylanex.sdk.open.data.RoleBody;

/**
 * YCSDK对外服务接口，通过 {@link YCSDKApi#with()} 获取
 */
public interface IYCSDKApi {
    String getVersion();

    /**
     * The asset name refers to a JSON file in the game's assets, in the format that
     * Option.getOption reads.
     */
    void register(Activity activity, String assetName);

    void register(Activity activity, String assetName, OnInitCallbacks callbacks);

    void register(Activity activity, Option option);

    void register(Activity activity, Option option, OnInitCallbacks callbacks);

    /**
     * Takes the same arguments as Activity.onActivityResult.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void showFloatWindow(boolean isShowing);

    boolean isShowingFloatWindow();

    void showMenu(boolean isOpen);

    void showPrivacyAgreementDialog(Activity activity, OnAuthorizeCallbacks callbacks);

    void login(OnAuthCallbacks callbacks);

    void logout();

    void setOnLogoutCallback(OnLogoutCallbacks callbacks);

    void setAfterSwitchAccountAutoLogin(boolean isAutoLogin);

    void autoLogin();

    void setUserPlayerCharacters(RoleBody body, OnUserPlayerCharactersCallbacks callbacks);

    void setOnSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callbacks);

    void setOnAntiAddictionCallbacks(OnAntiAddictionCallbacks callbacks);

    void setOnRealNameAuthCallbacks(OnRealNameAuthCallbacks callbacks);

    void recharge(OrderBody body, OnRechargeResultCallbacks callback);

    void showExitGameAlertDialog(OnExitGameCallbacks callbacks);

    void setOnExitGameCallback(OnExitGameCallbacks callback);

    void exit();
}
