/*
 * Shows one gift pack passed in through the fragment arguments and lets the user claim it or copy
 * its code. toBundle stores the pack as a Parcelable under a fixed key and initData reads it back
 * to fill the views, so callers must build the arguments with toBundle. The receive and copy
 * buttons trade visibility according to gift status. receiveGift writes the server's status and
 * key onto that same gift object and then trades the buttons again. Navigation back is handed to
 * an optional Runnable set by the host.
 */
package com.cylanex.sdk.ui.welfare;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.image.ImageManagerImpl;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.GiftList;

import java.util.HashMap;
import java.util.Map;

/**
 * 礼包详情
 */

public class GameGiftDetailFragment extends BaseFragment {

    /**
     * Key shared by toBundle and initData; both must use it for the gift to survive the round
     * trip.
     */
    private static final String EXTRA_GIFT_DETAIL = "gift_detail";
    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * Run by the toolbar's navigation button; when it is unset, tapping back does nothing here.
     */
    private Runnable onBackCallback;

    private TextView xt_tv_draw_content;
    private ImageView ivGameIcon;
    private TextView tvGiftName;
    private TextView tvGiftKey;
    /**
     * Label shown next to the key only when the gift has a non-empty key; otherwise it keeps its
     * visibility from the layout.
     */
    private TextView xt_tv_jihuo;
    private TextView tvGiftReceiver;
    private TextView tvGiftCopy;
    private TextView tvGiftPeriod;
    private TextView tvGiftContent;
    private TextView tvGiftInstructions;

    public static Bundle toBundle(GiftList gift) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_GIFT_DETAIL, gift);
        return bundle;
    }

    public void setOnBackCallback(Runnable callback) {
        this.onBackCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_gift_detail";
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        MaterialToolBar toolBar = findViewById(view, "gift_detail_toolbar");
        toolBar.setTitle("礼包详情");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) onBackCallback.run();
            }
        });

        xt_tv_draw_content = findViewById(view, "xt_tv_draw_content");
        ivGameIcon = findViewById(view, "xt_gift_icon");
        tvGiftName = findViewById(view, "xt_gift_name");
        tvGiftKey = findViewById(view, "xt_game_name");
        xt_tv_jihuo = findViewById(view, "xt_tv_jihuo");
        tvGiftReceiver = findViewById(view, "xt_gift_receive");
        tvGiftCopy = findViewById(view, "xt_gift_copy");
        tvGiftPeriod = findViewById(view, "xt_gift_period");
        tvGiftContent = findViewById(view, "xt_gift_content");
        tvGiftInstructions = findViewById(view, "xt_gift_instructions");
    }

    @Override
    protected void initData() {
        // Falls back to an empty Bundle when no arguments were set, so the lookup is never made on
        // a null getArguments result.
        final GiftList gift = (getArguments() != null ? getArguments() : Bundle.EMPTY).getParcelable(EXTRA_GIFT_DETAIL);

        // Status 1 shows copy and hides receive, and status 0 does the reverse. INVISIBLE keeps
        // each button's space in the layout, and any other status leaves the layout defaults.
        if (gift.getGift_status() == 1) { // 已领取
            tvGiftReceiver.setVisibility(View.INVISIBLE);
            tvGiftCopy.setVisibility(View.VISIBLE);
        } else if (gift.getGift_status() == 0) { // 未领取
            tvGiftReceiver.setVisibility(View.VISIBLE);
            tvGiftCopy.setVisibility(View.INVISIBLE);
        }
        ImageManagerImpl.with().bind(ivGameIcon, gift.getGame_icon());
        tvGiftName.setText(gift.getName());
        if (TextHelper.isNotEmpty(gift.getKey())) {
            tvGiftKey.setText(gift.getKey());
            xt_tv_jihuo.setVisibility(View.VISIBLE);
        }
        // Visibility is set apart from the text: the key view is removed only when the key equals
        // the empty string.
        tvGiftKey.setVisibility("".equals(gift.getKey()) ? View.GONE : View.VISIBLE);
        tvGiftInstructions.setText(gift.getInstructions());
        tvGiftContent.setText(gift.getContent());
        // Adds 至 only when the end time does not start with 永. Example: an end time starting with
        // 永 gives "有效期 " followed by it; any other end time gives "有效期 至" followed by it.
        tvGiftPeriod.setText(String.format("有效期 %s%s", gift.getEndtime().startsWith("永") ? "" : "至", gift.getEndtime()));

        xt_tv_draw_content.setText(gift.getAmount());
        // 领取礼包
        tvGiftReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiveGift(gift);
            }
        });
        // 复制礼包码
        tvGiftCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the key to TextHelper.plainText along with a Runnable that shows the
                // copy-success toast.
                TextHelper.plainText(gift.getKey(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("礼包码复制成功!");
                    }
                });
            }
        });
    }

    /**
     * 领取礼包
     */
    private void receiveGift(final GiftList data) {
        String token = AccountManager.with().getToken();
        // Without a token no request is made, and the expired-token dialog is shown instead.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("gift_id", String.valueOf(data.getId()));
        if (loadingDialogWrapper != null && getUserVisibleHint()) loadingDialogWrapper.show();
        ClientRequest.with().post(HostConstants.receiveGift, map, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                if (result.getCode() == 200) {
                    // Status and key are written onto the gift before the dialog and buttons are
                    // updated, so both use the key returned by the server.
                    data.setGift_status(1);
                    data.setKey(result.getData());
                    showReceiveSuccessAlert(data.getKey());
                    // Reads back the status set to 1 above, which selects the first branch:
                    // receive hidden, copy shown.
                    if (data.getGift_status() == 1) { // 已领取
                        tvGiftReceiver.setVisibility(View.INVISIBLE);
                        tvGiftCopy.setVisibility(View.VISIBLE);
                    } else if (data.getGift_status() == 0) { // 未领取
                        tvGiftReceiver.setVisibility(View.VISIBLE);
                        tvGiftCopy.setVisibility(View.INVISIBLE);
                    }
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    // Any other code shows the server message without checking whether the
                    // fragment is visible.
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failure and cancellation dismiss the dialog and show a fixed failure toast,
                // leaving the gift and the buttons unchanged.
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                ToastHelper.show("领取礼包失败!");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                ToastHelper.show("领取礼包失败!");
            }

        });
    }

    /**
     * 显示领取礼包成功弹框
     *
     * @param giftKey 礼包码
     */
    private void showReceiveSuccessAlert(String giftKey) {
        // The dialog's simple class name is used as its fragment tag, and the key reaches it
        // through GiftReceiveAlertDialog.toBundle.
        String tagDialog = GiftReceiveAlertDialog.class.getSimpleName();
        // 显示对话框
        GiftReceiveAlertDialog dialog = new GiftReceiveAlertDialog();
        dialog.showDialog(getChildFragmentManager(), tagDialog, GiftReceiveAlertDialog.toBundle(giftKey));
    }
}
