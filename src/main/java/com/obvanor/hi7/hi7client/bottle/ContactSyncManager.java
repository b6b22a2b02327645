package com.obvanor.hi7.hi7client.bottle;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.obvanor.hi7.foundation.app.EventBusEvent;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.database.ContactInfoDao;
import com.obvanor.hi7.hi7client.entity.ContactInfo;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.session.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone address book sync: the phone's contacts are uploaded to userAddressBook/uploadAddress.action,
 * the server answers each one with its registration and friend relation, and the answer is kept in
 * the contactinfo table. getContacts() returns what is stored and, the first time for the account
 * logged in, starts the sync; a finished sync posts ContactChangedEvent(0), on which the screens
 * read getContacts() again.
 */
public class ContactSyncManager {
    private static ContactSyncManager instance;

    private boolean syncing;
    /** The account whose phone book was last uploaded (or is being uploaded). */
    private String syncedUserId;

    public static ContactSyncManager getInstance() {
        synchronized (ContactSyncManager.class) {
            if (instance == null) {
                instance = new ContactSyncManager();
            }
        }
        return instance;
    }

    private ContactSyncManager() {
    }

    public List<ContactInfo> getContacts() {
        sync();
        // A new DAO each time: the database belongs to the account logged in now.
        return new ContactInfoDao().getAll();
    }

    /**
     * Stores the contact as it is now (relation included), adding it when its number is new, and
     * posts ContactChangedEvent so that the phone book redraws.
     */
    public void addContact(ContactInfo contact) {
        new ContactInfoDao().save(contact);
        EventBus.getDefault().post(new ContactChangedEvent(0));
    }

    /**
     * For a request row that is no phone contact of its own: only the stored phone contact with
     * the same number, if there is one, takes its new relation; no row is added.
     */
    public void removeContact(ContactInfo contact) {
        new ContactInfoDao().updateRelation(contact);
    }

    /**
     * Needs READ_CONTACTS; without it nothing is read or sent.
     */
    private synchronized void sync() {
        String userId = String.valueOf(SessionManager.getInstance().getAccount().getUserId());
        if (syncing || userId.equals(syncedUserId) || ContextCompat.checkSelfPermission(Application.getInstance(),
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        syncing = true;
        syncedUserId = userId;
        GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
            @Override
            public void run() {
                JSONArray phoneContacts = readPhoneContacts();
                if (phoneContacts.length() == 0) {
                    finishSync();
                    return;
                }
                ApiRequests.uploadAddressRequest(phoneContacts.toString())
                        .setCallback(new HttpCallbackEmptyImplements() {
                            @Override
                            public void onSuccess(MSHttpRequest request, final Object data) {
                                GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (data instanceof JSONArray) {
                                            ContactInfoDao contactDao = new ContactInfoDao();
                                            List<ContactInfo> contacts = JSON.parseArray(data.toString(), ContactInfo.class);
                                            for (ContactInfo contact : contacts) {
                                                contactDao.save(contact);
                                            }
                                        }
                                        finishSync();
                                        EventBus.getDefault().post(new ContactChangedEvent(0));
                                    }
                                });
                            }

                            @Override
                            public void onFailure(MSHttpRequest request, MSHttpException exception, Object object) {
                                syncedUserId = null;
                                finishSync();
                            }
                        }).execute();
            }
        });
    }

    private synchronized void finishSync() {
        syncing = false;
    }

    /**
     * One entry per phone number: {"contactName": ..., "contactMobileNo": ...}, spaces and dashes
     * taken out of the number.
     */
    private JSONArray readPhoneContacts() {
        JSONArray array = new JSONArray();
        List<String> numbers = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = Application.getInstance().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(1);
                if (number == null) {
                    continue;
                }
                number = number.replace(" ", "").replace("-", "");
                if (number.length() == 0 || numbers.contains(number)) {
                    continue;
                }
                numbers.add(number);
                JSONObject object = new JSONObject();
                object.put("contactName", cursor.getString(0));
                object.put("contactMobileNo", number);
                array.put(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return array;
    }

    /**
     * what 0: the stored contacts changed.
     */
    public static class ContactChangedEvent extends EventBusEvent {
        public ContactChangedEvent(int what) {
            super(what);
        }
    }
}
