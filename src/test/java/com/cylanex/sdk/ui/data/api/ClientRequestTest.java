/*
 * Drives ClientRequest against a local PlatformServer over real HTTP. It covers the two callback
 * routes: server business errors still reach onSuccess, while HTTP status errors and exceptions
 * thrown in prepare reach onError. It checks that prepare runs off the main thread and delivery
 * runs on it. It also checks that the update check opens MsgAlertDialog and that login requests
 * carry the channel read from the installed APK. Each test starts its own server, and every
 * request waits through Recorder, which polls until one of its callbacks sets done.
 */
package com.cylanex.sdk.ui.data.api;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cylanex.sdk.TestSupport;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.channel.ChannelReader;
import com.cylanex.sdk.core.ex.HttpException;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.stub.Call;
import com.cylanex.stub.PlatformServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** ClientRequest against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ClientRequestTest {

    /**
     * A new server is created for each test in setUp and stopped in tearDown, so routes added in
     * one test do not leak into another.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        // Rebuilds every HostConstants URL from the server's address; it must run before any
        // request, because the tests read constants such as HostConstants.login after this point.
        HostConstants.initUrl(server.getAddress());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginSucceedsAndBusinessErrorStillArrivesInOnSuccess() {
        Recorder<ResultBody<Account>> ok = login("123456");
        assertNull(ok.error);
        assertEquals(200, ok.result.getCode());
        assertTrue(ok.result.getData().getToken().length() > 0);
        // Account.format runs in prepare, which must be off the main thread, while onSuccess and
        // onError must land on the main looper thread.
        assertNotSame(Looper.getMainLooper().getThread(), ok.prepareThread);
        assertSame(Looper.getMainLooper().getThread(), ok.deliveryThread);

        Recorder<ResultBody<Account>> wrong = login("wrong-pass");
        assertNull(wrong.error);
        // A wrong password still returns a parsed body through onSuccess, with error left null;
        // only the body's code and message tell it apart.
        assertTrue(wrong.result.getCode() != 200);
        assertTrue(wrong.result.getMsg().length() > 0);
    }

    @Test
    public void newerVersionIsOfferedInTheAlertDialog() {
        server.route("getUpdateInfo", true, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                // The reply's version_code is the request's own version_code plus one, so the
                // offered version is always newer than the installed one, whatever that is.
                return c.ok(new JSONObject().put("version_code", c.intParam("version_code", 0) + 1)
                        .put("version_name", "9.9").put("content", "修复已知问题").put("url", server.getAddress() + "/appPage"));
            }
        });
        final Activity activity = Robolectric.setupActivity(Activity.class);
        ClientRequest.with().getUpdateResult(activity);
        // The dialog is shown asynchronously after the network reply, so the test polls until the
        // fragment exists and its Dialog has been created.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MsgAlertDialog");
                return dialog != null && dialog.getDialog() != null;
            }
        });
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MsgAlertDialog");
        View root = dialog.getDialog().getWindow().getDecorView();
        assertEquals("发现新版本 9.9", ((TextView) ResHelper.findViewById(root, "msg_alert_title")).getText().toString());
    }

    @Test
    public void httpStatusAndParseFailuresGoToOnError() {
        // An unknown path yields a 404 that arrives as HttpException, and the exception keeps the
        // raw response body so its JSON code can be inspected.
        Recorder<ResultBody<String>> missing = post(server.getAddress() + "/noSuchEndpoint", false);
        HttpException ex = (HttpException) missing.error;
        assertEquals(404, ex.getCode());
        assertTrue(ex.getResult().contains("\"code\":404"));

        // With failInPrepare set, ResultBody.format gets "not json" and throws; the JSONException
        // must surface unchanged in onError.
        Recorder<ResultBody<String>> badPrepare = post(HostConstants.getSubList, true);
        assertTrue(badPrepare.error instanceof JSONException);
    }

    @Test
    public void requestsCarryTheChannelOfTheInstalledApk() throws Exception {
        // The installed game's APK carries channel 77 in its zip comment.
        File apk = File.createTempFile("game", ".apk");
        apk.deleteOnExit();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.setComment("YCQD77_promote");
        zip.close();
        // Points the application's sourceDir at the temp zip, so a channel read from now on opens
        // this file.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        // ChannelReader reads once per process, maybe before this APK was set: read afresh, hand it on.
        Constructor<ChannelReader> fresh = ChannelReader.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        Field channel = ChannelReader.class.getDeclaredField("channel");
        channel.setAccessible(true);
        // The process-wide reader's current channel is kept so the finally block can put it back
        // for later tests.
        Object before = channel.get(ChannelReader.with());
        final String[] sent = new String[1];
        server.route("login", true, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                // Captures the promote_id form field the login request carried, for the assertion
                // after the request completes.
                sent[0] = c.param("promote_id");
                return c.ok(null);
            }
        });
        try {
            // A new ChannelReader instance reads the freshly set sourceDir, and its channel is
            // copied into the shared instance used by ClientRequest.
            channel.set(ChannelReader.with(), channel.get(fresh.newInstance()));
            post(HostConstants.login, false);
        } finally {
            channel.set(ChannelReader.with(), before);
        }
        assertEquals("77", sent[0]);
    }

    /**
     * Posts a login for user test01 and blocks until a callback fires; prepare records its thread
     * and parses the body as an Account.
     */
    private Recorder<ResultBody<Account>> login(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", "test01");
        params.put("password", password);
        final Recorder<ResultBody<Account>> recorder = new Recorder<ResultBody<Account>>() {
            @Override
            public ResultBody<Account> prepare(String rawData) throws Throwable {
                prepareThread = Thread.currentThread();
                return Account.format(rawData);
            }
        };
        ClientRequest.with().post(HostConstants.login, params, recorder);
        recorder.await();
        return recorder;
    }

    /**
     * Posts an empty form and parses the reply as ResultBody<String>, or a deliberately invalid
     * string when failInPrepare is true.
     */
    private Recorder<ResultBody<String>> post(String url, final boolean failInPrepare) {
        final Recorder<ResultBody<String>> recorder = new Recorder<ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String rawData) throws Throwable {
                return ResultBody.format(failInPrepare ? "not json" : rawData);
            }
        };
        ClientRequest.with().post(url, new HashMap<String, String>(), recorder);
        recorder.await();
        return recorder;
    }

    /**
     * Collects the outcome of one request; each callback sets done last, after storing its result,
     * error or thread, which await polls for.
     */
    private abstract static class Recorder<R> implements Callback.PrepareCallback<String, R> {
        /**
         * Written on the worker thread that runs prepare and read on the test thread.
         */
        volatile Thread prepareThread;
        Thread deliveryThread;
        R result;
        Throwable error;
        boolean done;

        @Override
        public void onSuccess(R result) {
            this.result = result;
            deliveryThread = Thread.currentThread();
            done = true;
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            error = ex;
            deliveryThread = Thread.currentThread();
            done = true;
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            done = true;
        }

        /**
         * Blocks through TestSupport.waitFor until any of the three callbacks has run.
         */
        void await() {
            TestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            });
        }
    }
}
