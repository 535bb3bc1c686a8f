/*
 * Provides small text helpers: emptiness checks that never trim, null-safe reads of TextViews and
 * HTML, clipboard copy through the application context, a printable-ASCII password check, and
 * random alphanumeric codes drawn from a SecureRandom.
 */
package com.cylanex.sdk.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.widget.TextView;

import com.cylanex.sdk.core.provider.ApplicationWrapper;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 文本工具类
 */
public final class TextHelper {
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * 密码：6-20位，字母、数字或英文符号，不含空格
     */
    private static final String PASSWORD_REGEX = "^[\\x21-\\x7E]{6,20}$";
    private static final Random RANDOM = new SecureRandom();

    private TextHelper() {
    }

    /**
     * null 或长度为 0 时为空（不去除空格）
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * 输入框文本，从不返回 null
     */
    public static String getEditText(TextView view) {
        if (view == null || view.getText() == null) {
            return "";
        }
        return view.getText().toString();
    }

    /**
     * 复制文本到剪贴板，完成后执行 onCopied
     */
    public static void plainText(String text, Runnable onCopied) {
        Context context = ApplicationWrapper.context();
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            // A null text is copied as empty; the copy is skipped when there is no clipboard
            // service, but onCopied still runs.
            manager.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
        if (onCopied != null) {
            onCopied.run();
        }
    }

    @SuppressWarnings("deprecation")
    public static CharSequence fromHtml(String html) {
        String source = html == null ? "" : html;
        // FROM_HTML_MODE_LEGACY on Android 7 and later keeps the same block spacing as the older
        // one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(source);
    }

    public static boolean verifyPassword(String password) {
        // matches needs the whole string to fit, e.g. "abc123" passes, while "abc 123" (space is
        // 0x20) and "abc12" (5 chars) fail.
        return password != null && password.matches(PASSWORD_REGEX);
    }

    /**
     * 生成指定长度的字母数字随机串
     */
    public static String getRandomCode(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each of the 62 characters is equally likely; length 0 gives "", and a negative
            // length makes the StringBuilder constructor throw.
            builder.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }
}
