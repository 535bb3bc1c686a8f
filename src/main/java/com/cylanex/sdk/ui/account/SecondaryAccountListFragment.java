/*
 * Shows the signed-in user's secondary accounts (小号) fetched from the server and lets the user
 * select one, add or edit, delete, mark as default, or switch the login to it. initView wires the
 * list and the adapter's row callbacks, and initData creates the loading dialog before the first
 * fetch. Each server call reads the token from AccountManager first and shows the token-expired
 * dialog instead of posting when it is empty. Adding or editing swaps the list container for a
 * child fragment in secondaryContainer, whose callbacks swap back and, after a change, refetch the
 * list. Switching stores the uid in preferences, then either triggers autoLogin or posts a login
 * request whose outcome is reported through UserApiDispatcher.
 */
package com.cylanex.sdk.ui.account;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.data.AuthResult;
import com.cylanex.sdk.ui.account.adapter.SecondaryAccountAdapter;
import com.cylanex.sdk.ui.auth.UserApiDispatcher;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;
import com.cylanex.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小号管理列表
 */

public class SecondaryAccountListFragment extends BaseFragment {

    /**
     * Created once with the fragment and shared by the list view, the row callbacks and the
     * network callbacks; it holds the rows and their selected flags.
     */
    private final SecondaryAccountAdapter adapter = new SecondaryAccountAdapter();
    /**
     * Stays null until initData runs, so every show and dismiss below checks for null first.
     */
    private LoadingDialogWrapper loadingDialogWrapper;

    /**
     * Set by the host through setOnBackCallback; if it is never set, the toolbar's back arrow does
     * nothing.
     */
    private Runnable onBackCallback;
    /**
     * Visible while the list is shown and hidden while the edit fragment is shown; it is always
     * toggled together with secondaryContainer.
     */
    private LinearLayout listContainer;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    /**
     * Hosts SecondaryAccountModifyFragment; its view id is the target of the replace transaction
     * in modifyAccount.
     */
    private FrameLayout secondaryContainer;


    @Override
    protected String getLayoutResName() {
        // The layout, like every view below, is looked up by resource name, so these strings must
        // match the names in the layout file.
        return "yc_fragment_secondary_account";
    }

    @Override
    protected void initView(View v) {

        listContainer = findViewById(v, "secondary_account_container");
        secondaryContainer = findViewById(v, "secondary_container");

        MaterialToolBar toolBar = findViewById(v, "secondary_account_toolbar");
        toolBar.setTitle("小号管理");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBackCallback != null)
                    onBackCallback.run();
            }
        });

        ListView listView = findViewById(v, "refresh_list_view");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // Toggle the tapped item and clear every other selection
                boolean toCancel = adapter.getItem(i).isSelected();
                // Keeps at most one row selected, which switchAccount reads back through
                // getSelectedAccount. Example: row 2 is selected and row 2 is tapped, so toCancel
                // is true and no row stays selected; tapping row 3 instead selects 3 and clears 2.
                for (int j = 0; j < adapter.getCount(); j++) {
                    if (j == i)
                        adapter.getItem(j).setSelected(!toCancel);
                    else {
                        adapter.getItem(j).setSelected(false);
                    }
                }
                // The flags are changed on the adapter's items directly, so the list only redraws
                // after this call.
                adapter.notifyDataSetChanged();
            }
        });

        // A row's edit action opens the edit fragment with that account passed as arguments.
        adapter.setOnModifyAccountCallbacks(new OnConsumer<SecondaryAccount>() {
            @Override
            public void accept(SecondaryAccount account) {
                modifyAccount(account);
            }
        });

        // Deletion goes through a confirmation dialog first; only the confirm button reaches
        // deleteAccount.
        adapter.setOnDeleteAccountCallbacks(new OnConsumer<SecondaryAccount>() {
            @Override
            public void accept(final SecondaryAccount account) {
                new MsgAlertDialog.Builder()
                        .setTitle("提示")
                        .setMessage("小号一旦删除不可恢复,是否删除当前小号?")
                        .setOnConfirmListener("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteAccount(account);
                            }
                        })
                        .show(getChildFragmentManager());
            }
        });

        // Unlike deletion, the default toggle posts to the server immediately with no
        // confirmation.
        adapter.setOnDefaultAccountCallbacks(new OnConsumer<SecondaryAccount>() {
            @Override
            public void accept(SecondaryAccount account) {
                setDefaultAccount(account);
            }
        });

        findViewById(v, "secondary_account_list_add").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null makes modifyAccount open the same fragment without arguments.
                modifyAccount(null);
            }
        });
        findViewById(v, "secondary_account_list_switcher").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccount();
            }
        });
    }

    @Override
    protected void initData() {
        // Created before the fetch so that getAccountList can already show it.
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        getAccountList();
    }


    /**
     * Posts the token to getSubList. Code 200 replaces the adapter's data, 1001 shows the
     * token-expired dialog, and any other code toasts the server's message. It runs from initData,
     * after a delete dialog completes and after the edit fragment reports a change.
     */
    private void getAccountList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The dialog is shown only while the fragment is visible to the user, but each callback
        // dismisses it regardless.
        if (loadingDialogWrapper != null && getUserVisibleHint())
            loadingDialogWrapper.show();

        Callback.PrepareCallback<String, ResultBody<List<SecondaryAccount>>> callback =
                new Callback.PrepareCallback<String, ResultBody<List<SecondaryAccount>>>() {
                    @Override
                    public ResultBody<List<SecondaryAccount>> prepare(String response) throws Throwable {
                        // The response string is parsed here, before onSuccess receives the typed
                        // body.
                        return SecondaryAccount.formatList(response);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<SecondaryAccount>> listResultBody) {

                        if (loadingDialogWrapper != null)
                            loadingDialogWrapper.dismiss();
                        if (listResultBody.getCode() == 200) {
                            adapter.setDataChanged(SecondaryAccount.formatAccountList(listResultBody.getData()));
                        } else if (listResultBody.getCode() == 1001) {
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            ToastHelper.show(listResultBody.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        if (loadingDialogWrapper != null)
                            loadingDialogWrapper.dismiss();
                        // A network error and a cancellation produce the same toast.
                        ToastHelper.show("加载小号列表失败!");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        if (loadingDialogWrapper != null)
                            loadingDialogWrapper.dismiss();
                        ToastHelper.show("加载小号列表失败!");
                    }
                };

        // The request is asynchronous; the callbacks above run when it finishes.
        ClientRequest.with().post(HostConstants.getSubList, params, callback);
    }


    /**
     * Hands the account to the delete dialog as a bundle and refetches the whole list once the
     * dialog reports completion, instead of removing the row locally.
     */
    private void deleteAccount(final SecondaryAccount account) {
        Bundle bundle = SecondaryAccountDeleteDialog.toBundle(account);
        SecondaryAccountDeleteDialog dialog = new SecondaryAccountDeleteDialog();
        dialog.showDialog(getChildFragmentManager(), SecondaryAccountDeleteDialog.class.getSimpleName(), bundle);
        dialog.setOnCompletedCallbacks(new Runnable() {
            @Override
            public void run() {
                getAccountList();
            }
        });

    }


    private void modifyAccount(SecondaryAccount account) {
        // The list is hidden before the transaction is committed; commitAllowingStateLoss lets the
        // commit go through even if the fragment's state was already saved.
        listContainer.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);

        SecondaryAccountModifyFragment fragment = new SecondaryAccountModifyFragment();
        if (account != null) {
            Bundle bundle = SecondaryAccountModifyFragment.toBundle(account);
            fragment.setArguments(bundle);
        }
        getChildFragmentManager().beginTransaction()
                .replace(secondaryContainer.getId(), fragment)
                .commitAllowingStateLoss();

        // Back only restores the list and clears the container's views; it does not refetch.
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                listContainer.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);
                secondaryContainer.removeAllViews();
            }
        });
        // Same restore as back, plus a refetch so the list reflects the saved change.
        fragment.setOnAccountChangedCallback(new Runnable() {
            @Override
            public void run() {
                listContainer.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);
                secondaryContainer.removeAllViews();
                getAccountList();
            }
        });

    }


    /**
     * The token is checked before the account, so an expired token wins over a missing selection.
     */
    private void setDefaultAccount(final SecondaryAccount account) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        if (account == null) {
            ToastHelper.show("请选择要设置的小号");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("id", String.valueOf(account.getId()));
        // is_all carries the account's current isDefault value as text; an account with isDefault
        // 1 sends "1".
        params.put("is_all", String.valueOf(account.getIsDefault()));
        if (loadingDialogWrapper != null && getUserVisibleHint())
            loadingDialogWrapper.show();
        ClientRequest.with().post(HostConstants.userPlayTransfer, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String response) throws Throwable {
                return ResultBody.format(response);
            }

            @Override
            public void onSuccess(ResultBody<?> resultBody) {
                if (loadingDialogWrapper != null)
                    loadingDialogWrapper.dismiss();
                if (resultBody.getCode() == 200) {
                    // On success the adapter is updated locally with the same isDefault value
                    // instead of refetching the list.
                    adapter.setDefaultSecondaryAccount(account, account.getIsDefault());
                } else {
                    ToastHelper.show(resultBody.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (loadingDialogWrapper != null)
                    loadingDialogWrapper.dismiss();
                ToastHelper.show("网络异常");
                // Both failure paths show the same toast and log the exception's message.
                LogHelper.e(throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (loadingDialogWrapper != null)
                    loadingDialogWrapper.dismiss();
                ToastHelper.show("网络异常");
                LogHelper.e(e.getMessage());
            }
        });

    }

    private void switchAccount() {
        // Relies on the single selection kept by the list's item-click handler.
        final SecondaryAccount account = adapter.getSelectedAccount();
        if (account == null) {
            ToastHelper.show("请选择要切换的小号");
            return;
        }
        // A status of 0 blocks switching before any dialog appears.
        if (account.getStatus() == 0) {
            ToastHelper.show("当前小号不可用");
            return;
        }
        new MsgAlertDialog.Builder()
                .setTitle("切换小号")
                .setMessage("是否切换小号")
                .setOnConfirmListener("确认",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The uid is stored under "secondary_account_uid" only when it is
                                // non-empty; useSecondaryAccountLogin removes it when its request
                                // returns a response.
                                if (TextHelper.isNotEmpty(account.getUid()))
                                    PreferencesHelper.getDefault()
                                            .put("secondary_account_uid", account.getUid());
                                // The menu and float window are hidden before either login path
                                // starts.
                                YCSDKApi.with().showMenu(false);
                                YCSDKApi.with().showFloatWindow(false);

                                // The dispatcher's setting chooses between the SDK's autoLogin and
                                // a direct secondary-account login with the selected uid.
                                if(UserApiDispatcher.with().isAfterSwitchAccountAutoLogin()){
                                    YCSDKApi.with().autoLogin();
                                }else{
                                    useSecondaryAccountLogin(account.getUid());
                                }
                            }
                        })
                .show(getChildFragmentManager());


    }

    /**
     * Posts the uid and token to userPlayLogin. A 200 response saves the account and reports an
     * AuthResult with code 2, the uid and the play token; any other code, an error or a
     * cancellation reports AuthResult(-2) through the same dispatcher call.
     */
    private void useSecondaryAccountLogin(String uid){

        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> params = new HashMap<>();

        params.put("uid", uid);
        params.put("token", token);

        if (loadingDialogWrapper != null && getUserVisibleHint())
            loadingDialogWrapper.show();

        Callback.PrepareCallback<String, ResultBody<SecondaryAccountLoginResult>> callback =
                new Callback.PrepareCallback<String, ResultBody<SecondaryAccountLoginResult>>() {
                    @Override
                    public ResultBody<SecondaryAccountLoginResult> prepare(String response) throws Throwable {
                        return SecondaryAccountLoginResult.format(response);
                    }

                    @Override
                    public void onSuccess(ResultBody<SecondaryAccountLoginResult> resultBody) {
                        // The stored uid is removed on any response, whatever its code, but is
                        // kept when the request errors or is cancelled.
                        PreferencesHelper.getDefault().remove("secondary_account_uid");

                        if (loadingDialogWrapper != null)
                            loadingDialogWrapper.dismiss();

                        if (resultBody.getCode() == 200) {
                            final SecondaryAccountLoginResult result = resultBody.getData();
                            // The success notification is sent from the consumer passed to
                            // saveSecondaryAccount rather than right after the call, and it takes
                            // its uid and token from the response data, not from the consumer's
                            // argument.
                            AccountManager.with().saveSecondaryAccount(result, new OnConsumer<SecondaryAccountLoginResult>() {
                                @Override
                                public void accept(SecondaryAccountLoginResult loginResult) {
                                    LogHelper.d("切换成功后的小号：" + loginResult.toString());
                                    AuthResult authResult = new AuthResult();
                                    authResult.setCode(2);
                                    authResult.setUid(result.getUid());
                                    authResult.setToken(result.getUserPlayToken());
                                    UserApiDispatcher.with().notifyOnSecondAccountSwitchCallback(authResult);
                                }
                            });
                        } else {
                            // Non-200 codes, including 1001, are reported as a failed switch
                            // rather than as an expired token.
                            AuthResult authResult = new AuthResult(-2);
                            UserApiDispatcher.with().notifyOnSecondAccountSwitchCallback(authResult);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        LogHelper.e("小号切换：" + throwable.getMessage());
                        if (loadingDialogWrapper != null)
                            loadingDialogWrapper.dismiss();
                        AuthResult authResult = new AuthResult(-2);
                        UserApiDispatcher.with().notifyOnSecondAccountSwitchCallback(authResult);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        LogHelper.e("小号切换：" + e.getMessage());
                        if (loadingDialogWrapper != null)
                            loadingDialogWrapper.dismiss();
                        AuthResult authResult = new AuthResult(-2);
                        UserApiDispatcher.with().notifyOnSecondAccountSwitchCallback(authResult);
                    }
                };

        // The loading dialog shown above is dismissed in each of the four callbacks.
        ClientRequest.with().post(HostConstants.userPlayLogin, params, callback);
    }
}
