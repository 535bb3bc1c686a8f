/*
 * Flips an EditText between plain and masked password input and sets the eye icon to match. It
 * then moves the cursor back after the last character.
 */
package com.cylanex.sdk.ui.auth;

import android.widget.EditText;
import android.widget.ImageView;

import com.cylanex.sdk.core.util.ResHelper;

/**
 * 密码显示/隐藏，同 AccountLoginFragment.setPasswordEye：inputType 145 为明文，129 为密文
 */
final class PasswordEyeHelper {
    private PasswordEyeHelper() {
    }

    static void toggle(EditText editText, ImageView eyeView) {
        // Any type other than 145 counts as masked, including whatever type the field starts with,
        // so the first tap reveals the text.
        if (editText.getInputType() == 145) {
            editText.setInputType(129);
            eyeView.setImageDrawable(ResHelper.getDrawable(eyeView.getContext(), "yc_icon_password_unlook"));
        } else {
            editText.setInputType(145);
            eyeView.setImageDrawable(ResHelper.getDrawable(eyeView.getContext(), "yc_icon_password_look"));
        }
        editText.setSelection(editText.getText().toString().length());
    }
}
