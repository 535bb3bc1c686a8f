/*
 * Login page that hands authorisation to a separately installed app. Its one button opens that
 * app's main activity by explicit component with extras naming this game's package. If the launch
 * throws, it falls back to Constant.startCylaNexApp with the auth URL.
 */
package com.cylanex.sdk.ui.auth;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.ui.data.api.Constant;

/**
 * App授权登录：打开已安装的App进行授权，结果由App以广播送回（AuthBroadcastReceiver，AuthSwitchDialog 注册）。
 */
public class AppAuthLoginFragment extends BaseFragment {
    /**
     * With an explicit package and activity, startActivity throws when that app is not installed,
     * and that throw is what leads to the fallback below.
     */
    private static final String APP_PACKAGE = "com.youcsy.gameapp";
    private static final String APP_MAIN_ACTIVITY = "com.youcsy.gameapp.ui.activity.MainActivity";

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_app_auth_login";
    }

    @Override
    protected void initView(View root) {
        ViewHelper.setSingleClick(findViewById(root, "yc_app_auth_login"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppAuth();
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * The extras name the calling package, like the other launches of the app, so the app can send
     * its authorisation broadcast back to this game; "authorization" asks for the authorisation page.
     */
    private void startAppAuth() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(APP_PACKAGE, APP_MAIN_ACTIVITY));
            intent.putExtra("authorization", true);
            intent.putExtra("user_package_name", getActivity().getPackageName());
            intent.putExtra("accesskey", getActivity().getPackageName());
            // The app is started in its own task rather than on top of this game's activity stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            LogHelper.e("打开App授权失败：" + e.getMessage());
            Constant.startCylaNexApp(getActivity(), String.format(Constant.getAppAuthUrl(), "homepage"));
        }
    }
}
