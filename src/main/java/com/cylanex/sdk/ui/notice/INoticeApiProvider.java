/*
 * Declares the two game-notice operations an activity calls: fetch the notice content, and show
 * one notice as a dialog with a title, content and link.
 */
package com.cylanex.sdk.ui.notice;

import android.app.Activity;

/**
 * 游戏公告功能接口
 */
public interface INoticeApiProvider {
    void getNoticeContent(Activity activity);

    void showNoticeDialog(Activity activity, String title, String content, String link);
}
