/*
 * Callbacks from init: onStart for each module, onSuccess with a folder, and onFailure with the
 * error.
 */
package com.obvanor.hi7.foundation.init;

import java.io.File;

public interface UnpackCallback {
    void onStart();
    void onSuccess(File file);
    void onFailure(CustomException error);
}
