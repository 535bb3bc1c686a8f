package com.cylanex.example;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.cylanex.sdk.TestSupport;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.stub.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Starts the example game under Robolectric against the stand-in platform server: the game
 * registers and signs in, the player agrees to the permission prompt, and the screen it reaches
 * (the sign-in dialog over the game) is written to target/example-start.png. The callbacks the
 * game receives are printed to the console. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-hdpi")
public class GameLauncher {

    @Test
    public void start() throws Exception {
        // The server is stopped in finally, even if a wait, click or screenshot throws.
        PlatformServer server = PlatformServer.start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                    .putExtra(GameActivity.EXTRA_SERVER, server.getAddress());
            // setup() runs create, start and resume, so onCreate has registered and init has been
            // asked for before this returns.
            final GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();

            // The first sign-in asks for the permissions: the player agrees.
            waitForDialog(game, "PermissionsPromptDialog");
            // Finds the confirm button by resource name inside the dialog's own window.
            click(game, "PermissionsPromptDialog", "xt_permissions_prompt_confirm");
            // The sign-in dialog comes only after the permission prompt is confirmed.
            waitForDialog(game, "AuthSwitchDialog");

            Bitmap screen = drawScreen(game);
            File png = new File("target/example-start.png").getAbsoluteFile();
            // Creates target on the first run.
            png.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(png);
            try {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            System.out.println("[GameLauncher] stand-in server: " + server.getAddress());
            System.out.println("[GameLauncher] callbacks: " + game.events);
            System.out.println("[GameLauncher] screen: " + png);
        } finally {
            server.stop();
        }
    }

    /**
     * Draws the windows the way the screen stacks them: each shown window in the order it was
     * added, placed by its gravity and offsets, with the dim of a dialog over what lies below.
     */
    private static Bitmap drawScreen(GameActivity game) {
        View decor = game.getWindow().getDecorView();
        Rect screen = new Rect(0, 0, decor.getWidth(), decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            // Hidden or detached windows would paint nothing real, so they are skipped.
            if (root == null || root.getVisibility() != View.VISIBLE || !root.isAttachedToWindow()) {
                continue;
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // dimAmount runs from 0 to 1 and is scaled to an alpha; 0.6 gives 153. The dim
                // covers everything painted so far, then the dialog draws on top.
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            Rect frame = new Rect();
            // A gravity of 0 is taken as centre. The x and y offsets shift the frame from that
            // position.
            Gravity.apply(params.gravity == 0 ? Gravity.CENTER : params.gravity, root.getWidth(), root.getHeight(),
                    screen, params.x, params.y, frame);
            // save and restore keep one window's translation from moving the next.
            canvas.save();
            canvas.translate(frame.left, frame.top);
            root.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private static void waitForDialog(final GameActivity game, final String tag) {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment fragment = game.getFragmentManager().findFragmentByTag(tag);
                // Waits until the dialog is visible, not merely added.
                return fragment != null && fragment.isVisible();
            }
        });
    }

    private static void click(GameActivity game, String tag, String id) {
        // Fails if no fragment has the tag, so callers wait for the dialog first.
        Dialog dialog = ((DialogFragment) game.getFragmentManager().findFragmentByTag(tag)).getDialog();
        ResHelper.findViewById(dialog.getWindow().getDecorView(), id).performClick();
    }
}
