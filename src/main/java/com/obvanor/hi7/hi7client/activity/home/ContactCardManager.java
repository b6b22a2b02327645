/*
 * Holds, as a lazily created singleton, the ordered set of contact cards for the home screen and
 * tells listeners how many cards there are. reloadContacts() posts a BackgroundTask to the
 * WorkThreadQueue. Its background step puts user cards, group cards and several fixed extra cards
 * into one list and hands that list to the OrderSet. Its post-execute step reports the list's size
 * to each registered ContactCountListener. EventBus subscriptions start a reload on a contact
 * event and clear the cards when a different user logs in. currentUserId is written by the
 * background build and read by the login handler.
 */
package com.obvanor.hi7.hi7client.activity.home;

import android.preference.PreferenceManager;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.utils.OrderSet;
import com.obvanor.hi7.hi7client.activity.home.entity.FriendWantedEntity;
import com.obvanor.hi7.hi7client.activity.home.entity.PeipeiEntity;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.WorkThreadQueue;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.cards.helper.ContactCardBuilder;
import com.obvanor.hi7.hi7client.activity.home.entity.HotGroupEntity;
import com.obvanor.hi7.hi7client.cards.entity.AddContactsEntity;
import com.obvanor.hi7.hi7client.cards.entity.ContactCardEntity;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactCardManager {
    /**
     * Created with the WorkThreadQueue. Each reload passes the whole freshly built list to reAdd,
     * and a login by another user empties it.
     */
    private OrderSet<String, ContactCardEntity> contactCards;
    /**
     * The id of the user whose cards were last built. It stays 0 until the first reload finishes
     * its background step, and loginHandle compares it with the session to decide whether the
     * cached cards belong to someone else.
     */
    private long currentUserId;
    private static ContactCardManager instance = null;

    private ArrayList<ContactCountListener> listeners = new ArrayList<>();

    /**
     * Creates the instance on first call. Because the constructor registers the instance with
     * EventBus, that single instance receives every contact and login event after this.
     */
    public static ContactCardManager getInstance() {
        if (instance == null) {
            synchronized (ContactCardManager.class) {
                instance = new ContactCardManager();
            }
        }
        return instance;
    }


    private ContactCardManager() {
        contactCards = new OrderSet<>(WorkThreadQueue.getInstance());

        EventBus.getDefault().register(this);
    }

    /**
     * Detaches the OrderSet's snapshot listener and drops every count listener. HomeActivity calls
     * this before reloadContacts, so listeners registered earlier on the singleton are not
     * notified by the new reload.
     */
    void clearListeners() {
        contactCards.setOnSnapshotListChangedListener(null);
        listeners.clear();
    }

    public void reloadContacts() {
        // The user data passed is null, and buildContactList never reads its argument.
        WorkThreadQueue.getInstance().postToWork(null, new BackgroundTask() {
            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object userData) {
                return buildContactList(userData);
            }

            @Override
            protected void onPostExecute(@Nullable Object result) {
                notifyListeners((List<ContactCardEntity>)result);
            }

            @Nullable
            protected List<ContactCardEntity> buildContactList(@Nullable Object userData){
                // Reads the session on the worker thread. The id is recorded before the cards are
                // built, so loginHandle sees the user this list was built for.
                currentUserId = SessionManager.getInstance().getAccount().getUserIdAsLong();
                List<ContactCardEntity> cellModels = ContactCardBuilder.getUserCards();
                List<ContactCardEntity> groupCells = ContactCardBuilder.getGroupCards();
                // Order is user cards, then group cards, then the add-contacts card (unless
                // preference isShowContact is false), then a PeipeiEntity card, a
                // FriendWantedEntity card and a HotGroupEntity card.
                ArrayList<ContactCardEntity> twoLists = new ArrayList<>();
                twoLists.addAll(cellModels);
                twoLists.addAll(groupCells);
                // The preference defaults to true, so the add-contacts card is missing only when
                // isShowContact has been explicitly saved as false.
                if (PreferenceManager.getDefaultSharedPreferences(Application.getInstance()).getBoolean("isShowContact",true)){
                    ContactCardEntity contactCardEntity = new ContactCardEntity();
                    AddContactsEntity addContactsEntity = new AddContactsEntity();
                    contactCardEntity.setEntity(addContactsEntity);
                    twoLists.add(contactCardEntity);
                }

                ContactCardEntity contactCardEntity = new ContactCardEntity();
                PeipeiEntity peipeiEntity = new PeipeiEntity();
                contactCardEntity.setEntity(peipeiEntity);
                twoLists.add(contactCardEntity);

                ContactCardEntity friendCardEntity = new ContactCardEntity();
                FriendWantedEntity friendWantedEntity = new FriendWantedEntity();
                friendCardEntity.setEntity(friendWantedEntity);
                twoLists.add(friendCardEntity);

                ContactCardEntity hotGroupCardEntity = new ContactCardEntity();
                hotGroupCardEntity.setEntity(new HotGroupEntity());
                twoLists.add(hotGroupCardEntity);
                // The same list is both passed to the OrderSet and returned, so onPostExecute
                // counts exactly what was stored.
                contactCards.reAdd(twoLists);
                return twoLists;
            }

            // Reports only the total size, and that total includes the fixed extra cards. For
            // example, with 3 user cards, 2 group cards and isShowContact true, the count is
            // 3+2+1+3 = 9; with no users or groups and the preference false, it is 3.
            protected void notifyListeners(@Nullable List<ContactCardEntity> userData) {
                int size = listeners.size();
                for (int i = 0; i < size; ++i) {
                    listeners.get(i).onContactCountChanged(ContactCardManager.this, userData.size());
                }
            }
        });
    }

    public OrderSet<String, ContactCardEntity> getContactCards() {
        return contactCards;
    }

    public void addListener(ContactCountListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ContactCountListener listener) {
        listeners.remove(listener);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEvent(ContactManager.ContactEvent event) {
        // Only events whose what equals 1 start a reload; all other contact events are ignored.
        if (event.what == 1) {
            reloadContacts();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginHandle(LoginHelper.LoginStateEvent event) {
        // The cards are cleared only on a login event with what equal to 1, and only when the
        // logged-in user differs from the one the cards were built for. If the same user logs in
        // again, the cards stay.
        if (event.what == 1 && !SessionManager.getInstance().isUserId(currentUserId)) {
            contactCards.clear();
        }
    }

    /**
     * The count passed is the size of the whole card list, including the add-contacts, peipei,
     * friend-wanted and hot-group cards.
     */
    public interface ContactCountListener {
        @MainThread
        void onContactCountChanged(ContactCardManager manager, int totalContactCount);
    }
}
