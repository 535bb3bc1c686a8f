/*
 * Runs a sample game screen that drives the SDK through start-up. onCreate builds the view, sets
 * the logout, exit, real-name and secondary-account callbacks, then calls register with either the
 * config asset or an Option read from it whose server address comes from the launch extra.
 * Successful initialisation starts login, and a successful login uploads a fixed role. Every
 * callback goes through log, which feeds the public events list, logcat, standard output and the
 * on-screen text. Activity results are handed on to the SDK.
 */
package com.cylanex.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylanex.sdk.open.IYCSDKApi;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnExitGameCallbacks;
import com.cylanex.sdk.open.api.OnInitCallbacks;
import com.cylanex.sdk.open.api.OnLogoutCallbacks;
import com.cylanex.sdk.open.api.OnRealNameAuthCallbacks;
import com.cylanex.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.cylanex.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.cylanex.sdk.open.data.AuthResult;
import com.cylanex.sdk.open.data.Option;
import com.cylanex.sdk.open.data.RoleBody;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game: the part a game writes to use the SDK. It registers with its config asset,
 * signs in, sets the logout, exit, real-name and secondary-account callbacks, uploads its role
 * after sign-in, asks before exiting on Back, and logs every callback it receives.
 */
public class GameActivity extends Activity {
    /**
     * Used by both register paths: passed by name directly, or parsed through Option.getOption
     * when the server is overridden.
     */
    public static final String CONFIG_ASSET = "cylanex_config.json";
    /**
     * Optional launch extra: a server address that replaces the one in the config asset (the
     * launcher passes the address of the stand-in server it started).
     */
    public static final String EXTRA_SERVER = "server";
    private static final String TAG = "GameActivity";

    /** Every callback received, in order. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Null until createGameView runs; log checks for that, so an early callback still reaches the
     * list and the logs.
     */
    private TextView logView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the window is built
        // fullscreen without an action bar.
        setTheme(android.R.style.Theme_Material_NoActionBar_Fullscreen);
        super.onCreate(savedInstanceState);
        // The view is built before any SDK call, so logView already exists for the first callback
        // that log writes.
        setContentView(createGameView());

        IYCSDKApi sdk = YCSDKApi.with();
        sdk.setOnLogoutCallback(new OnLogoutCallbacks() {
            @Override
            public void onLogout() {
                log("onLogout");
            }
        });
        sdk.setOnExitGameCallback(new OnExitGameCallbacks() {
            @Override
            public void onCallback() {
                log("onExitGame");
            }
        });
        sdk.setOnRealNameAuthCallbacks(new OnRealNameAuthCallbacks() {
            @Override
            public void onResult(AuthResult result) {
                log("onRealNameAuth " + result);
            }
        });
        sdk.setOnSecondAccountSwitchCallbacks(new OnSecondAccountSwitchCallbacks() {
            @Override
            public void onSwitched(AuthResult result) {
                log("onSecondAccountSwitch " + result);
            }
        });

        // Login starts only from onInitSuccess, after initialisation succeeds. authCallbacks is a
        // field set at construction, so it is non-null by the time this runs.
        OnInitCallbacks initCallbacks = new OnInitCallbacks() {
            @Override
            public void onInitSuccess() {
                log("onInitSuccess");
                YCSDKApi.with().login(authCallbacks);
            }

            @Override
            public void onInitFailure(String msg) {
                log("onInitFailure " + msg);
            }
        };
        // Without the extra the SDK reads the asset itself; with it, the asset is parsed here so
        // setIpAddress can replace the address before register.
        String server = getIntent().getStringExtra(EXTRA_SERVER);
        if (server == null) {
            sdk.register(this, CONFIG_ASSET, initCallbacks);
        } else {
            Option option = Option.getOption(CONFIG_ASSET);
            // The address is applied only when the asset yields an Option.
            if (option != null) {
                option.setIpAddress(server);
            }
            sdk.register(this, option, initCallbacks);
        }
    }

    /**
     * A successful login logs the result and uploads the role, so the role is reported again after
     * each login; failure and a declined privacy agreement are only logged.
     */
    private final OnAuthCallbacks authCallbacks = new OnAuthCallbacks() {
        @Override
        public void onLoginSuccess(AuthResult result) {
            log("onLoginSuccess " + result);
            uploadRole();
        }

        @Override
        public void onLoginFailure(String msg) {
            log("onLoginFailure " + msg);
        }

        @Override
        public void onDeclinePrivacyAgreement() {
            log("onDeclinePrivacyAgreement");
        }
    };

    /**
     * The role the player is on, reported after every sign-in.
     */
    public void uploadRole() {
        // Fixed sample values, all passed as strings through chained setters; the extend field is
        // sent empty.
        RoleBody role = new RoleBody().setServerId("1").setServerName("一区").setRoleId("r1001")
                .setRoleName("剑客").setRoleLevel("10").setRoleVipLevel("1").setRoleGold("100")
                .setRoleDiamond("60").setRoleProfession("剑客").setReincarnationLevel("0")
                .setCombat("1200").setExtend("");
        YCSDKApi.with().setUserPlayerCharacters(role, new OnUserPlayerCharactersCallbacks() {
            @Override
            public void onSuccess() {
                log("onRoleUploaded");
            }

            @Override
            public void onFailure(String msg) {
                log("onRoleUploadFailure " + msg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never closes the activity by itself; it only
        // opens the SDK exit dialog, and confirming just logs.
        YCSDKApi.with().showExitGameAlertDialog(new OnExitGameCallbacks() {
            @Override
            public void onCallback() {
                log("onExitGameConfirmed");
                // A game ends here with YCSDKApi.with().exit(), which ends the process.
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, so the SDK sees every result this activity receives.
        YCSDKApi.with().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Adds to events first, then writes to logcat and standard output, and appends a line to the
     * on-screen log once it exists.
     */
    private void log(String event) {
        events.add(event);
        Log.i(TAG, event);
        System.out.println("[GameActivity] " + event);
        if (logView != null) {
            logView.append(event + "\n");
        }
    }

    /**
     * A full-screen frame with the title centred at the top, pushed 80 px down by its margin, and
     * the log text across the bottom; the log wraps its content, so it grows upward as lines are
     * added.
     */
    private FrameLayout createGameView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.parseColor("#FF1E3A5F"));
        TextView title = new TextView(this);
        title.setText("示例游戏");
        title.setTextColor(Color.WHITE);
        title.setTextSize(32);
        root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        ((FrameLayout.LayoutParams) title.getLayoutParams()).topMargin = 80;
        logView = new TextView(this);
        logView.setTextColor(Color.parseColor("#FFD0E0F0"));
        logView.setTextSize(12);
        logView.setPadding(24, 24, 24, 24);
        root.addView(logView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }
}
