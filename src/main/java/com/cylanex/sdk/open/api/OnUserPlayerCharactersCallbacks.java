/*
 * Two upload outcomes: success with no data, or failure with a message.
 */
package com.cylanex.sdk.open.api;

/**
 * 角色信息上传结果回调
 */
public interface OnUserPlayerCharactersCallbacks {
    void onSuccess();

    void onFailure(String msg);
}
