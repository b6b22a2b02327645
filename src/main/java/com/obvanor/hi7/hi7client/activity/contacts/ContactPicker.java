/*
 * Lets one selector flow at a time pick contacts and hands the result back through a static
 * callback. Each open method first cancels any pending callback, which calls its onCancelled. It
 * then stores the new callback and tag and starts a selector activity by action name, with extras
 * on the Intent. The selector activities report picks through deliverEntity, deliverCommonEntity
 * or deliverEntities, which end in callback.onConfirm. If that call returns true, a SelectorEvent
 * is posted on the default EventBus and the callback is cleared, so later deliveries go nowhere
 * until the next open call.
 */
package com.obvanor.hi7.hi7client.activity.contacts;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.app.EventBusEvent;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.entity.base.IEntity;
import com.obvanor.hi7.hi7client.session.SessionManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Hide the implementation and deliver the available objects back
 */
public class ContactPicker {

    /**
     * TAG for message from single chat activity
     */
    private static String SINGLE_CHAT_TAG = "TAG_FROM_SINGLE_CHAT";
    /**
     * Intent extra keys read by the selector screens; only the public ones are meant for use
     * outside this package.
     */
    static final String EXTRA_MULTIPLE = "INTENT_KEY_MULTIPLE";
    static final String EXTRA_NOT_OPTIONAL = "INTENT_KEY_NOT_OPTIONAL";
    static final String EXTRA_IS_FIRST_SELECTOR = "INTENT_KEY_IS_FIRST_SELECTOR";
    public static final String EXTRA_SELECTOR_MODE = "INTENT_KEY_SELECTOR_MODE";
    public static final String EXTRA_IS_FOR_CREATE_GROUP = "INTENT_KEY_IS_FOR_CREATE_GROUP";
    public static final String EXTRA_IS_FROM_SINGLE_CHAT = "INTENT_KEY_IS_FROM_SINGLE_CHAT";

    /**
     * Shared by every open method and every delivery; null means no selection flow is pending.
     */
    private static SelectionCallback callback;
    private static String sourceTag;

    /**
     * Posted by notifyFinished so open selector screens can close; ACTION_SELECT is the only
     * action defined here.
     */
    public static class SelectorEvent extends EventBusEvent {
        public SelectorEvent(int action) {
            super(action);
        }

        public static final int ACTION_SELECT = 1;
    }

    public interface SelectionCallback {
        /**
         * Returning true ends the flow: deliverEntities then posts a SelectorEvent and drops this
         * callback, while false keeps it for further confirmations.
         */
        boolean onConfirm(@Nullable String tag, @NonNull final ArrayList<CommonEntity> items);

        void onCancelled(@Nullable String tag);
    }

    public static void notifyFinished() {
        EventBus.getDefault().post(new SelectorEvent(SelectorEvent.ACTION_SELECT));
    }

    /**
     * Single-choice friend picker for creating a group; the current account's user id is passed as
     * not optional.
     */
    public static void openFriendSelector(@Nullable String tag, @NonNull SelectionCallback callback) {
        cancelPending();
        ContactPicker.callback = callback;
        sourceTag = tag;

        Intent intent = new Intent();
        intent.putExtra(EXTRA_MULTIPLE, false);
        intent.putExtra(EXTRA_IS_FIRST_SELECTOR, true);
        ArrayList<String> uniqueIds = new ArrayList<>();
        uniqueIds.add(SessionManager.getInstance().getAccount().getUserId());
        intent.putExtra(EXTRA_NOT_OPTIONAL, uniqueIds);
        //单选是否是为创建群组
        intent.putExtra(EXTRA_IS_FOR_CREATE_GROUP, true);
        ActivityManager.getActivityManager().startWithAction(".activity.contacts.SelectFriends", intent);
    }

    /**
     * Single-choice picker over local contacts, with EXTRA_SELECTOR_MODE set to true.
     */
    public static void openLocalContactSelector(@Nullable String tag, @NonNull SelectionCallback callback) {
        cancelPending();
        ContactPicker.callback = callback;
        sourceTag = tag;

        Intent intent = new Intent();
        intent.putExtra(EXTRA_MULTIPLE, false);
        intent.putExtra(EXTRA_IS_FIRST_SELECTOR, true);
        intent.putExtra(EXTRA_SELECTOR_MODE, true);
        ActivityManager.getActivityManager().startWithAction(".activity.contacts.LocalContact", intent);
    }

    /**
     * Entity ids are collected on a worker task and become the not-optional list of a multi-choice
     * friend picker; a null entities list gives an empty id list.
     */
    public static void openFriendSelectorForEntities(@Nullable String tag, @Nullable final List<? extends IEntity> entities, @NonNull SelectionCallback callback) {
        cancelPending();
        ContactPicker.callback = callback;
        sourceTag = tag;

        GlobalThreadQueue.shareInstance().postToWork(new BackgroundTask() {
            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object pack) {
                ArrayList<String> uniqueIds = new ArrayList<>();
                if (entities != null) {
                    for (IEntity entity : entities) {
                        uniqueIds.add(entity.entityId());
                    }
                }
                return uniqueIds;
            }

            @Override
            protected void onPostExecute(@Nullable Object data) {
                ArrayList<String> uniqueIds = (ArrayList<String>) data;
                deliverSelection(uniqueIds);
            }

            // sourceTag is read when this runs, not when the open method was called, so a newer
            // open call in between changes the from-single-chat flag.
            protected void deliverSelection(@Nullable ArrayList<String> uniqueIds) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_MULTIPLE, true);
                intent.putExtra(EXTRA_NOT_OPTIONAL, uniqueIds);
                intent.putExtra(EXTRA_IS_FIRST_SELECTOR, true);
                // Only a tag equal to SINGLE_CHAT_TAG sets the flag to true; a null or empty tag
                // gives false.
                if (!TextUtils.isEmpty(sourceTag) && sourceTag.equals(SINGLE_CHAT_TAG)) {
                    intent.putExtra(EXTRA_IS_FROM_SINGLE_CHAT, true);
                } else {
                    intent.putExtra(EXTRA_IS_FROM_SINGLE_CHAT, false);
                }

                intent.putExtra(EXTRA_IS_FOR_CREATE_GROUP, true);
                ActivityManager.getActivityManager().startWithAction(".activity.contacts.SelectFriends", intent);
            }
        });
    }

    /**
     * Starts the object selector with no extras, so that screen sees no mode flags.
     */
    public static void openObjectSelector(@Nullable String tag, @NonNull SelectionCallback callback) {
        cancelPending();
        ContactPicker.callback = callback;
        sourceTag = tag;
        ActivityManager.getActivityManager().startWithAction(".activity.contacts.SelectObjects");
    }

    /**
     * Wraps one entity in a CommonEntity and a one-item list, so every delivery reaches the
     * callback the same way.
     */
    static void deliverEntity(IEntity entity) {
        deliverCommonEntity(new CommonEntity(entity));
    }

    static void deliverCommonEntity(CommonEntity commonEntity) {
        ArrayList<CommonEntity> entities = new ArrayList<>();
        entities.add(commonEntity);
        deliverEntities(entities);
    }

    /**
     * With no pending callback, stopSelectors stays false, so nothing is posted and nothing is
     * cleared.
     */
    static void deliverEntities(ArrayList<CommonEntity> entities) {
        boolean stopSelectors = false;
        if (callback != null) {
            stopSelectors = callback.onConfirm(sourceTag, entities);
        }
        if (stopSelectors) {
            ContactPicker.notifyFinished();
            callback = null;
        }
    }

    /**
     * Called before each new open, so a replaced caller always hears onCancelled with its own tag
     * before the fields are overwritten.
     */
    static void cancelPending() {
        if (null != callback) {
            //Notify the pending callback that it was cancelled
            callback.onCancelled(sourceTag);
            callback = null;
        }
    }
}
