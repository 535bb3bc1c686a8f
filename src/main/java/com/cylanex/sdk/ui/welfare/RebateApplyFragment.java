/*
 * Shows a form for applying for a rebate. initData reads the game name and the rebate passed in
 * the arguments, then fetches the account list and preselects the entry whose uid matches the
 * logged-in uid. Picking a date, or picking a different account, calls getRechargeAmount. That
 * method needs a token, an account and a nonzero date, and it writes the server's figure into
 * txtRechargeMoney. Submitting checks the fields in a fixed order, parses that displayed figure
 * and posts the application. selectedAccountId, startRechargeDate and the amount text view are the
 * shared state that links the three requests.
 */
package com.cylanex.sdk.ui.welfare;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.DateHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TimeSelectorDialog;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.db.OptionManager;
import com.cylanex.sdk.ui.data.model.RebateActivityList;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RebateApplyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Key under which toBundle stores the rebate and initData reads it back.
     */
    private static final String EXTRA_REBATE_DETAIL = "rebate_detail";

    private LoadingDialogWrapper loadingDialogWrapper;

    private TextView txtSecondaryAccount;
    private TextView txtRechargeTime;
    private TextView txtRechargeMoney;
    private TextView txtGameName;
    private EditText editGameZone;
    private EditText editRoleName;
    private EditText editRoleId;
    private EditText xt_et_remarks;

    /**
     * Filled only by a list response with code 200. It is cleared before refilling so that a
     * repeated fetch cannot duplicate entries, and while it is empty the account selector will not
     * open.
     */
    private final List<SecondaryAccount> secondaryAccounts = new ArrayList<>();
    /**
     * Epoch milliseconds of the chosen day, where 0 means not chosen. Both the amount lookup and
     * submit refuse to go on while it is 0.
     */
    private long startRechargeDate = 0;
    /**
     * Uid of the chosen account, null until the default match or a user pick sets it. It is
     * compared case-insensitively everywhere.
     */
    private String selectedAccountId;

    /**
     * Run both by the toolbar's navigation button and after a successful submit. When it is null,
     * neither of these does anything.
     */
    private Runnable onBackCallbacks;

    /**
     * Set in initData from the arguments. It is null when no arguments or no rebate were passed.
     */
    private RebateActivityList rebate;

    /**
     * Callers set this bundle as the fragment's arguments so that initData can find the rebate
     * under EXTRA_REBATE_DETAIL.
     */
    public static Bundle toBundle(RebateActivityList data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_REBATE_DETAIL, data);
        return bundle;
    }

    public void setOnBackCallback(Runnable callbacks) {
        onBackCallbacks = callbacks;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_rebate_apply";
    }

    @Override
    protected void initView(View view) {
        // Created here, before any request can start, so that the callbacks of both requests can
        // show and dismiss the same dialog.
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        MaterialToolBar toolBar = findViewById(view, "rebate_apply_toolbar");
        toolBar.setTitle("申请返利");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallbacks != null) {
                    onBackCallbacks.run();
                }
            }
        });

        // Views are found by resource name strings. The account picker is the view named
        // txtTrumpet.
        txtSecondaryAccount = findViewById(view, "txtTrumpet");
        txtRechargeTime = findViewById(view, "txtRechargeTime");
        txtRechargeMoney = findViewById(view, "txtRechargeMoney");
        txtGameName = findViewById(view, "txtGameName");
        editGameZone = findViewById(view, "editGameZone");
        editRoleName = findViewById(view, "editRoleName");
        editRoleId = findViewById(view, "editRoleId");
        xt_et_remarks = findViewById(view, "xt_et_remarks");

        // All three clicks go to this fragment's onClick, which tells them apart by id.
        txtSecondaryAccount.setOnClickListener(this);
        txtRechargeTime.setOnClickListener(this);
        findViewById(view, "btnNowApply").setOnClickListener(this);
    }

    @Override
    protected void initData() {
        txtGameName.setText(OptionManager.with().getGameName());

        // Falling back to Bundle.EMPTY avoids calling getParcelable on a null bundle. Without
        // arguments the rebate stays null.
        rebate = (getArguments() != null ? getArguments() : Bundle.EMPTY).getParcelable(EXTRA_REBATE_DETAIL);

        // Only starts the request. The default account is chosen later, when the response arrives.
        getSecondaryAccountList();
    }

    @Override
    public void onClick(View view) {
        // Ids are looked up by name at each click to match how the views were found. A click on
        // any other view is ignored.
        if (view.getId() == ResHelper.getId(getActivity(), "txtRechargeTime")) {
            showDatePickerDialog();
        } else if (view.getId() == ResHelper.getId(getActivity(), "txtTrumpet")) {
            showSecondaryAccountListDialog();
        } else if (view.getId() == ResHelper.getId(getActivity(), "btnNowApply")) {
            submitRebateApply();
        }
    }


    private void showDatePickerDialog() {
        TimeSelectorDialog.with(getChildFragmentManager(), "请选择充值时间")
                .setOnCompletedCallbacks(new OnConsumer<String>() {
                    @Override
                    public void accept(String result) {
                        // An unparseable result gives a null date and so a value of 0.
                        // getRechargeAmount and submit both treat 0 as "no date chosen".
                        Date date = DateHelper.findDateByTimestamp(result);
                        long value = date != null ? date.getTime() : 0;

                        String chooseDate = DateHelper.formatDate(value, "yyyy-MM-dd");

                        txtRechargeTime.setText(chooseDate);
                        startRechargeDate = value;

                        // Every date pick queries again, even when the same day is picked twice.
                        // An account pick, by contrast, queries only when the uid changes.
                        getRechargeAmount();
                    }
                });
    }


    private void showSecondaryAccountListDialog() {
        // The list is empty if its request failed or has not answered yet. A toast is shown
        // instead of an empty dialog.
        if (secondaryAccounts.isEmpty()) {
            ToastHelper.show("获取小号列表失败!");
            return;
        }

        SecondaryAccountSelectorDialog.with(getChildFragmentManager(), secondaryAccounts)
                .setOnCompletedCallbacks(new OnConsumer<SecondaryAccount>() {
                    @Override
                    public void accept(SecondaryAccount result) {
                        if (result == null) {
                            ToastHelper.show("请选择充值小号");

                            return;
                        }

                        // Only a different uid updates the label and queries again. For example,
                        // with "ab12" selected, picking "AB12" sends nothing.
                        if (selectedAccountId == null || !selectedAccountId.equalsIgnoreCase(result.getUid())) {
                            selectedAccountId = result.getUid();

                            txtSecondaryAccount.setText(result.getNickname());

                            getRechargeAmount();
                        }
                    }
                });
    }


    // 获取小号列表
    private void getSecondaryAccountList() {
        // Without a token the alert dialog is shown and no request is made, so the list stays
        // empty.
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        final Map<String, String> params = new HashMap<>();
        params.put("token", token);

        ClientRequest.with()
                .post(HostConstants.getSubList, params, new Callback.PrepareCallback<String, ResultBody<List<SecondaryAccount>>>() {
                    @Override
                    public ResultBody<List<SecondaryAccount>> prepare(String result) throws Throwable {
                        return SecondaryAccount.formatList(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<SecondaryAccount>> result) {
                        // Code 200 replaces the list and 1001 opens the token alert. Any other
                        // code shows the server's message and leaves the existing list as it was.
                        if (result.getCode() == 200) {
                            secondaryAccounts.clear();
                            secondaryAccounts.addAll(result.getData());

                            setDefaultAccount(secondaryAccounts);
                        } else if (result.getCode() == 1001) {
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastHelper.show("获取小号列表失败!");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("获取小号列表失败!");
                    }
                });
    }


    private void setDefaultAccount(List<SecondaryAccount> sourceList) {
        // 默认选中主号
        String id = AccountManager.with().getUid();
        // The loop has no break, so the last matching entry wins. If nothing matches, the
        // selection and label are left unchanged. No amount lookup is made here, so a date picked
        // before the list answered needs another date or account pick to fill the amount.
        for (SecondaryAccount secondaryAccount : sourceList) {
            if (secondaryAccount.getUid().equalsIgnoreCase(id)) {
                selectedAccountId = id;
                txtSecondaryAccount.setText(secondaryAccount.getNickname());
            }
        }
    }

    // 获取充值金额
    private void getRechargeAmount() {
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        // These checks only log, because this method runs as soon as either the account or the
        // date is chosen, and the other may still be missing.
        if (TextHelper.isEmpty(selectedAccountId)) {
            LogHelper.d("未选择要申请的小号!");
            return;
        }

        if (startRechargeDate == 0) {
            LogHelper.d("未选择充值时间!");
            return;
        }

        final String rechargeTime = DateHelper.formatDate(startRechargeDate, "yyyy-MM-dd");
        // The figure of an earlier account or date is cleared until this lookup answers.
        txtRechargeMoney.setText("");

        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("starttime", rechargeTime);
        params.put("uid", selectedAccountId);
        params.put("game_id", OptionManager.with().getGameId());

        // The dialog is shown only while the fragment is visible. Every callback dismisses it
        // whether or not it was shown.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with()
                .post(HostConstants.getRechargeMoney, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
                    @Override
                    public ResultBody<String> prepare(String result) throws Throwable {
                        JSONObject jsonObject = new JSONObject(result);

                        // A missing code reads as 0 and goes to the else branch, so no amount is
                        // built.
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");

                        if (code == 200) {
                            JSONObject data = jsonObject.optJSONObject("data");

                            // A missing data object or money field gives an empty string, which is
                            // still passed through the formatter.
                            String amount = data != null ? data.optString("money") : "";

                            // The arguments ask for two decimals with RoundingMode.DOWN, so a
                            // figure like 12.349 is cut toward zero to 12.34 rather than rounded
                            // up.
                            amount = BigDecimalHelper.formatAmount(BigDecimalHelper.format(amount), 2, RoundingMode.DOWN);

                            return ResultBody.create(amount, code, msg);
                        } else {
                            return ResultBody.create(code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResultBody<String> result) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }

                        if (result.getCode() == 200) {
                            // Empty data leaves the view blank, and submit then refuses because
                            // the amount does not parse as positive.
                            String amount = TextHelper.isNotEmpty(result.getData()) ? result.getData() : "";
                            txtRechargeMoney.setText(amount);
                        } else if (result.getCode() == 1001) {
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }

                        ToastHelper.show("获取充值金失败!");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }

                        ToastHelper.show("获取充值金失败!");
                    }
                });
    }


    // 提交申请
    private void submitRebateApply() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        if (TextHelper.isEmpty(selectedAccountId)) {
            ToastHelper.show("请选择充值小号");
            return;
        }

        // The regex removes every run of plain spaces, not just the ends. For example, "S 12"
        // becomes "S12", while tabs are kept.
        String gameZone = TextHelper.getEditText(editGameZone).replaceAll(" +", "");
        if (TextHelper.isEmpty(gameZone)) {
            ToastHelper.show("请正确填写充值所在区服");
            return;
        }

        String roleName = TextHelper.getEditText(editRoleName).replaceAll(" +", "");
        if (TextHelper.isEmpty(roleName)) {
            ToastHelper.show("请输入游戏内角色名称");
            return;
        }

        String roleId = TextHelper.getEditText(editRoleId).replaceAll(" +", "");
        if (TextHelper.isEmpty(roleId)) {
            ToastHelper.show("请输入游戏内角色专属ID");
            return;
        }

        // Formatted before the check, but the value is sent only after the check passes.
        String rechargeTime = DateHelper.formatDate(startRechargeDate, "yyyy-MM-dd");
        if (startRechargeDate <= 0) {
            ToastHelper.show("请选择充值时间");
            return;
        }

        // The amount comes from the displayed text, so what is sent is whatever the last lookup
        // showed. A view that was cleared for a pending or failed lookup is rejected here, as is
        // "0.00".
        String rechargeAmount = txtRechargeMoney.getText().toString().replaceAll(" +", "");
        Number amountRM = BigDecimalHelper.format(rechargeAmount);
        if (amountRM == null || amountRM.doubleValue() <= 0) {
            ToastHelper.show("充值金额不能为0");
            return;
        }

        String remarks = TextHelper.getEditText(xt_et_remarks).replaceAll(" +", "");

        final Map<String, String> params = new HashMap<>();
        // Both bt_ fields tie the application to the rebate passed in the arguments: bt_status is
        // the fixed "1" and bt_id is the rebate's id.
        params.put("bt_status", "1");
        params.put("game_id", OptionManager.with().getGameId());
        params.put("token", token);
        params.put("uid", selectedAccountId);
        params.put("game_server", gameZone);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        // The parsed Number's string form is sent, so it can differ from the displayed text, for
        // example in its trailing zeros.
        params.put("recharge_money", String.valueOf(amountRM));
        params.put("remarks", remarks);
        params.put("bt_id", rebate.getId());
        params.put("starttime", rechargeTime);

        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with()
                .post(HostConstants.submitRebateApply, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
                    @Override
                    public ResultBody<String> prepare(String result) throws Throwable {
                        // The whole response is parsed by ResultBody.format. Only its code and
                        // message are used below.
                        return ResultBody.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<String> result) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }

                        // The server's message is shown for every response, whether or not it
                        // succeeded.
                        ToastHelper.show(result.getMsg());

                        // Only code 200 leaves the form through the back callback. Other codes
                        // keep the entered values so the user can correct them and retry.
                        if (result.getCode() == 200) {
                            if (onBackCallbacks != null) {
                                onBackCallbacks.run();
                            }
                        }
                    }

                    // Network failures and cancellation close the loading dialog and say the
                    // application was not sent.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        ToastHelper.show("提交申请失败!");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        ToastHelper.show("提交申请失败!");
                    }
                });
    }

}
