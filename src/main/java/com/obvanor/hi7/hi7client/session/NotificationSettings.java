/*
 * Holds five notification and search flags and converts them to and from a JSON object with fixed
 * keys. applyJson also triggers a push settings sync through NotificationHelper.
 */
package com.obvanor.hi7.hi7client.session;

import com.obvanor.hi7.hi7client.bottle.NotificationHelper;

import org.json.JSONObject;

public class NotificationSettings
{
    private boolean openNotification = true;
    private boolean notificationSound = true;
    private boolean notificationVibrate = true;
    private boolean canSearch = true;
    /**
     * Defaults to false, unlike the other four flags, which start true.
     */
    private boolean showSeven;

    /**
     * Writes all five flags under the same keys that applyJson reads, so the output can be fed
     * back in.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("isOpenNotification", openNotification);
            object.put("isOpenNotificationSound", notificationSound);
            object.put("isOpenNotificationVibrate", notificationVibrate);
            object.put("canSearch", canSearch);
            object.put("isShowSeven", showSeven);
        } catch (Exception e) {

        }
        return object;
    }

    /**
     * Missing keys keep their current value; for example, {"canSearch": false} only turns off
     * canSearch. A null object changes nothing and skips the sync. Returns this for chaining.
     */
    public NotificationSettings applyJson(JSONObject object) {
        if (null != object) {
            openNotification = object.optBoolean("isOpenNotification", openNotification);
            notificationSound = object.optBoolean("isOpenNotificationSound", notificationSound);
            notificationVibrate = object.optBoolean("isOpenNotificationVibrate", notificationVibrate);
            canSearch = object.optBoolean("canSearch", canSearch);
            showSeven = object.optBoolean("isShowSeven", showSeven);

            // Called once per non-null apply, after all five fields have been set.
            NotificationHelper.getInstance().syncPushSettings();
        }
        return this;
    }

    public boolean isOpenNotification() {
        return openNotification;
    }

    public void setOpenNotification(boolean openNotification) {
        this.openNotification = openNotification;
    }

    public boolean isNotificationSound() {
        return notificationSound;
    }

    public void setNotificationSound(boolean notificationSound) {
        this.notificationSound = notificationSound;
    }

    public boolean isNotificationVibrate() {
        return notificationVibrate;
    }

    public void setNotificationVibrate(boolean notificationVibrate) {
        this.notificationVibrate = notificationVibrate;
    }

    public boolean isCanSearch() {
        return canSearch;
    }

    public void setCanSearch(boolean canSearch) {
        this.canSearch = canSearch;
    }

    public boolean isShowSeven() {
        return showSeven;
    }

    public void setShowSeven(boolean showSeven) {
        this.showSeven = showSeven;
    }
}
