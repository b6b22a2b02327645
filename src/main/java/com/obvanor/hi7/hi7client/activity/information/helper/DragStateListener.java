/*
 * Callbacks marking when a drag begins and when it ends.
 */
package com.obvanor.hi7.hi7client.activity.information.helper;

/**
 * Desc:    拖拽开始停止监听
 */

public interface DragStateListener {
    void onDragStarted();

    void onDragEnded();
}
