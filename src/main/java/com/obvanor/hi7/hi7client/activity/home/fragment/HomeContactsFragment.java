package com.obvanor.hi7.hi7client.activity.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.utils.OrderSet;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.home.ContactCardManager;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.cards.entity.AddContactsEntity;
import com.obvanor.hi7.hi7client.cards.entity.ContactCardEntity;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人Tab：列出ContactCardManager整理好的联系人卡片（好友、群组、添加联系人等），
 * 卡片快照更新时刷新；点击好友或群组进入聊天，点击添加联系人进入通讯录。
 */
public class HomeContactsFragment extends BaseTabFragment
        implements OrderSet.OnSnapshotListChangedListener<ContactCardEntity>, AdapterView.OnItemClickListener {

    private CardAdapter adapter;
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_contacts, container, false);
        listView = (ListView) rootView.findViewById(R.id.home_contacts_list);
        adapter = new CardAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        ContactCardManager.getInstance().getContactCards().setOnSnapshotListChangedListener(this);
        refreshCards(ContactCardManager.getInstance().getContactCards().getList());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ContactCardManager.getInstance().getContactCards().setOnSnapshotListChangedListener(null);
    }

    /**
     * 在工作线程回调，转到主线程刷新列表
     */
    @Override
    public void onListChanged(final List<ContactCardEntity> result) {
        listView.post(new Runnable() {
            @Override
            public void run() {
                refreshCards(result);
            }
        });
    }

    private void refreshCards(List<ContactCardEntity> cards) {
        adapter.clear();
        adapter.addAll(cards);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactCardEntity card = adapter.getItem(position);
        if (card.getEntity() instanceof UserInfo) {
            ChatLauncher.startPrivateChat(card.getId(), card.getName());
        } else if (card.getEntity() instanceof Group) {
            ChatLauncher.startGroupChat(card.getId(), card.getName());
        } else if (card.getEntity() instanceof AddContactsEntity) {
            ActivityManager.getActivityManager().startWithAction(".activity.contacts.ContactsHome");
        }
    }

    private class CardAdapter extends ArrayAdapter<ContactCardEntity> {
        CardAdapter() {
            super(HomeContactsFragment.this.getContext(), R.layout.item_home_contact_card, new ArrayList<ContactCardEntity>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_contact_card, parent, false);
            }
            ContactCardEntity card = getItem(position);
            TextView nameView = (TextView) convertView.findViewById(R.id.home_contact_name);
            TextView messageView = (TextView) convertView.findViewById(R.id.home_contact_message);
            TextView unreadView = (TextView) convertView.findViewById(R.id.home_contact_unread);
            if (card.getEntity() instanceof AddContactsEntity) {
                nameView.setText(R.string.ui_add_contacts);
            } else {
                nameView.setText(card.getName());
            }
            messageView.setText(card.getLastMessage());
            messageView.setVisibility(TextUtils.isEmpty(card.getLastMessage()) ? View.GONE : View.VISIBLE);
            unreadView.setText(String.valueOf(card.getUnreadCount()));
            unreadView.setVisibility(card.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
