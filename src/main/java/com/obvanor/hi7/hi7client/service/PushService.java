/*
 * Service that keeps notification ids and per-id counts in the NotifyCount preferences and exposes
 * them through the IPushService binder. prefs is set in onCreate, before onBind can hand out the
 * binder. It re-arms its own restart on create, on destroy and on task removal.
 */
package com.obvanor.hi7.hi7client.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class PushService extends Service {
    private static final String ID_COUNT_KEY = "IdCount";

    private long lastCallTime = 0;

    private SharedPreferences prefs;

    IPushService.PushServiceStub binder = new IPushService.PushServiceStub() {

        @Override
        public void reportEvent(final int event, final long client, final boolean hasIntent, final float sid, final double cookie, final String msg) throws RemoteException {
        }


        @Override
        public int allocateId(String cat, String tag) throws RemoteException {
            if (TextUtils.isEmpty(tag)) tag = "";
            if (TextUtils.isEmpty(cat)) cat = "";
            String compositeId = String.format("%s:%s", cat, tag);
            // A category and tag pair keeps its id once allocated. Example: the first call with
            // "a" and "b" finds no key "a:b", takes IdCount 0 + 1 = 1 and stores both, and the
            // next call returns 1 directly. Null and empty parts both become empty, so they map to
            // the same id.
            int id = prefs.getInt(compositeId, -1);
            if (id == -1) {
                id = prefs.getInt(ID_COUNT_KEY, 0) + 1;
                // ids wrap around after 0xffff
                if (id > 0xffff) id = 1;
                prefs.edit().putInt(ID_COUNT_KEY, id).putInt(compositeId, id).apply();
            }
            return id;
        }

        @Override
        public int increment(int id) throws RemoteException {
            // Counts live under keys such as id7, separate from the category:tag keys, and start
            // from 0 when absent.
            String key = keyFor(id);
            int count = prefs.getInt(key, 0) + 1;
            prefs.edit().putInt(key, count).apply();
            return count;
        }

        @Override
        public void setCount(int id, int count) throws RemoteException {
            prefs.edit().putInt(keyFor(id), count).apply();
        }

        @Override
        public void remove(int id) throws RemoteException {
            prefs.edit().remove(keyFor(id)).apply();
        }

        @Override
        public void clearAll() throws RemoteException {
           // Wipes every key, including IdCount and all allocations, so id numbering restarts at
           // 1.
           prefs.edit().clear().apply();
        }

        @Override
        public boolean isThrottlePassed() throws RemoteException {
            long now = System.currentTimeMillis();
            // Passes at most once per 800 ms; lastCallTime moves only on a pass and is held in
            // memory, so it resets when the service is recreated.
            if (now - lastCallTime > 800) {
                lastCallTime = now;
                return true;
            }
            return false;
        }

        private String keyFor(int id) {
            return String.format("id%d", id);
        }
    };


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scheduleRestart();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scheduleRestart();

        prefs = getApplicationContext().getSharedPreferences("NotifyCount", MODE_PRIVATE);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        scheduleRestart();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Broadcasts the START_PUSH action, then sets a repeating alarm, first 2 s from now and then
     * every 5 s, that starts this service again; FLAG_CANCEL_CURRENT replaces any earlier pending
     * intent for it.
     */
    private void scheduleRestart() {
        Intent start = new Intent("com.obvanor.hi7.hi7client.action.START_PUSH");
        getApplicationContext().sendBroadcast(start);
        Intent restart = new Intent(getApplicationContext(), PushService.class);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, restart, PendingIntent.FLAG_CANCEL_CURRENT);
        ((AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000, 5000, pendingIntent);
    }
}
