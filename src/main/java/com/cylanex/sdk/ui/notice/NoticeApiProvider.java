/*
 * Fetches the current game notice and, when it carries a link, shows it in a GameNoticeDialog.
 * prepare parses the raw JSON itself and updates the PayControlUtils show flag from if_fracture
 * for code 200 with data and for code 0. onSuccess opens the dialog only for code 200 with a
 * non-empty href, and every other outcome is just logged. showNoticeDialog removes any visible
 * dialog with the same tag before showing a new one.
 */
package com.cylanex.sdk.ui.notice;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PayControlUtils;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.GameNotice;

import java.util.HashMap;

import org.json.JSONObject;

public class NoticeApiProvider implements INoticeApiProvider {
    private final static String TAG_NOTICE_DIALOG = GameNoticeDialog.class.getSimpleName();

    @Override
    public void getNoticeContent(Activity activity) {
        HashMap<String, String> params = new HashMap<>();
        String token = AccountManager.with().getToken();
        // The request is sent even without a token; the token parameter is simply omitted.
        if (TextHelper.isNotEmpty(token)) {
            params.put("token", token);
        }
        ClientRequest.with().post(HostConstants.getGameNotice, params, new Callback.PrepareCallback<String, ResultBody<GameNotice>>() {
            @Override
            public ResultBody<GameNotice> prepare(String response) throws Throwable {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");

                // A code of 200 without a data key falls through to the last branch, which leaves
                // the pay-control flag untouched.
                if (code == 200 && jsonObject.has("data")) {
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    String href = dataJson != null ? dataJson.optString("href") : "";
                    String title = dataJson != null ? dataJson.optString("title") : "";
                    String content = dataJson != null ? dataJson.optString("content") : "";
                    // if_fracture is true when data is missing or not an object, and false when
                    // the key is absent from a present data object. For example, {"data":{}} gives
                    // false while no data gives true.
                    boolean if_fracture = dataJson == null || dataJson.optBoolean("if_fracture");
                    GameNotice data = new GameNotice(title, href, content, if_fracture);
                    
                    // 更新支付控制状态
                    PayControlUtils.getInstance().setCanShow(if_fracture);

                    return ResultBody.create(data, code, msg);
                } else if (code == 0) {
                    // code为0时也检查if_fracture字段
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    boolean if_fracture = dataJson == null || dataJson.optBoolean("if_fracture");
                    
                    // 更新支付控制状态
                    PayControlUtils.getInstance().setCanShow(if_fracture);
                    
                    // Code 0 carries no notice data, so onSuccess logs that there is no notice.
                    return ResultBody.create(code, msg);
                } else {
                    return ResultBody.create(code, msg);
                }
            }

            @Override
            public void onSuccess(ResultBody<GameNotice> result) {
                GameNotice data = result.getData();
                // The href is required because the dialog renders only the link; title and content
                // are passed along as extras.
                if (result.getCode() == 200 && data != null && TextHelper.isNotEmpty(data.getHref())) {
                    showNoticeDialog(activity, data.getTitle(), data.getContent(), data.getHref());
                } else {
                    LogHelper.e("当前游戏暂无公告！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("获取当前游戏公告失败：" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {
                LogHelper.e("获取当前游戏公告失败：" + ex.getMessage());
            }
        });
    }

    @Override
    public void showNoticeDialog(Activity activity, String title, String content, String link) {
        // A null or finishing activity cannot host a fragment transaction, so the call returns
        // without showing anything.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        Bundle arg = new Bundle();
        arg.putString(GameNoticeDialog.EXTRA_TITLE, title);
        arg.putString(GameNoticeDialog.EXTRA_MESSAGE, content);
        arg.putString(GameNoticeDialog.EXTRA_LINK, link);
        // A dialog already visible under the same tag is removed first. commitAllowingStateLoss
        // lets this run after the activity's state is saved, where a plain commit would throw.
        Fragment fragment = fragmentManager.findFragmentByTag(TAG_NOTICE_DIALOG);
        if (fragment != null && fragment.isVisible()) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        GameNoticeDialog gameNoticeDialog = new GameNoticeDialog();
        gameNoticeDialog.showDialog(fragmentManager, TAG_NOTICE_DIALOG, arg);
    }
}
