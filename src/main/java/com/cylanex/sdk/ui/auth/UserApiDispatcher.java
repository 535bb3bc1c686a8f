/*
 * A process-wide singleton, obtained through with(), that fans SDK account events out to the
 * game's listeners. Listeners are registered into one of four sets. Each notify method posts a
 * Runnable through TaskControllerImpl, which then walks the matching set. Login success, login
 * failure and privacy-agreement decline all go to the same login set. Logout, secondary-account
 * switch and exit each use their own set. The class also stores an after-switch auto-login flag
 * for other code to set and read. It does not act on that flag itself.
 */
package com.cylanex.sdk.ui.auth;

import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnExitGameCallbacks;
import com.cylanex.sdk.open.api.OnLogoutCallbacks;
import com.cylanex.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.cylanex.sdk.open.data.AuthResult;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the login, logout, secondary-account switch and exit results to the game. add... keeps
 * several listeners (the same instance only once); every result is posted to the main thread.
 */
public final class UserApiDispatcher {
    /**
     * The field is volatile, so the double-checked lock in with() publishes a fully built instance
     * to other threads.
     */
    private static volatile UserApiDispatcher instance;

    /**
     * CopyOnWriteArraySet ignores a listener that is already present by equals. It iterates a
     * snapshot in insertion order, so adding a listener while a dispatch is running does not
     * disturb the loop.
     */
    private final CopyOnWriteArraySet<OnAuthCallbacks> loginCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnLogoutCallbacks> logoutCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnSecondAccountSwitchCallbacks> switchCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnExitGameCallbacks> exitGameCallbacks = new CopyOnWriteArraySet<>();
    /**
     * The flag is volatile, so a value set on one thread is seen by a getter on another.
     */
    private volatile boolean isAfterSwitchAccountAutoLogin;

    private UserApiDispatcher() {
    }

    public static UserApiDispatcher with() {
        if (null == instance) {
            synchronized (UserApiDispatcher.class) {
                if (null == instance) {
                    instance = new UserApiDispatcher();
                }
            }
        }
        return instance;
    }

    public void addOnLoginCallback(OnAuthCallbacks callbacks) {
        // Null listeners are dropped, so the dispatch loops never meet null.
        if (null != callbacks) loginCallbacks.add(callbacks);
    }

    public void addLogoutCallback(OnLogoutCallbacks callbacks) {
        if (null != callbacks) logoutCallbacks.add(callbacks);
    }

    public void addSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callbacks) {
        if (null != callbacks) switchCallbacks.add(callbacks);
    }

    public void addOnExitGameCallback(OnExitGameCallbacks callbacks) {
        if (null != callbacks) exitGameCallbacks.add(callbacks);
    }

    public void setAfterSwitchAccountAutoLogin(boolean isAutoLogin) {
        this.isAfterSwitchAccountAutoLogin = isAutoLogin;
    }

    public boolean isAfterSwitchAccountAutoLogin() {
        return isAfterSwitchAccountAutoLogin;
    }

    public void notifyLoginSuccess(final AuthResult result) {
        // The set is read when the Runnable runs, not when notify is called. A listener added in
        // between still receives this result.
        TaskControllerImpl.with().post(new Runnable() {
            @Override
            public void run() {
                for (OnAuthCallbacks callbacks : loginCallbacks) {
                    callbacks.onLoginSuccess(result);
                }
            }
        });
    }

    public void notifyLoginFailure(final String msg) {
        TaskControllerImpl.with().post(new Runnable() {
            @Override
            public void run() {
                for (OnAuthCallbacks callbacks : loginCallbacks) {
                    callbacks.onLoginFailure(msg);
                }
            }
        });
    }

    /**
     * A privacy-agreement decline goes to the login listeners, not a separate set.
     */
    public void notifyDeclinePrivacyAgreement() {
        TaskControllerImpl.with().post(new Runnable() {
            @Override
            public void run() {
                for (OnAuthCallbacks callbacks : loginCallbacks) {
                    callbacks.onDeclinePrivacyAgreement();
                }
            }
        });
    }

    /**
     * Logout listeners are called with no arguments, in registration order.
     */
    public void notifyOnLogoutCallbacks() {
        TaskControllerImpl.with().post(new Runnable() {
            @Override
            public void run() {
                for (OnLogoutCallbacks callbacks : logoutCallbacks) {
                    callbacks.onLogout();
                }
            }
        });
    }

    /**
     * A switch result goes only to the switch listeners, not to the login listeners.
     */
    public void notifyOnSecondAccountSwitchCallback(final AuthResult result) {
        TaskControllerImpl.with().post(new Runnable() {
            @Override
            public void run() {
                for (OnSecondAccountSwitchCallbacks callbacks : switchCallbacks) {
                    callbacks.onSwitched(result);
                }
            }
        });
    }

    public void notifyOnExitGameCallbacks() {
        TaskControllerImpl.with().post(new Runnable() {
            @Override
            public void run() {
                for (OnExitGameCallbacks callbacks : exitGameCallbacks) {
                    callbacks.onCallback();
                }
            }
        });
    }
}
