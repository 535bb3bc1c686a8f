package com.cylanex.sdk.ui.common.callback;

import java.io.File;

/**
 * The picture taken or picked, or null when there is none.
 */
public interface OnPictureSelectedCallbacks {

    void onResult(File result);
}
