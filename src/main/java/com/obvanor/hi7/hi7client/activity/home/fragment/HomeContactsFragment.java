/*
 * Shows the contact cards held by ContactCardManager's ordered set in a ContactsCardLayout.
 * onCreateView registers this fragment as the set's snapshot listener before filling the layout
 * with the current list, so an update arriving during setup still reaches the layout.
 * onDestroyView clears the listener again. Each update gives the layout a fresh copy of the
 * snapshot on the main thread.
 */
package com.obvanor.hi7.hi7client.activity.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvanor.hi7.foundation.utils.OrderSet;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.home.ContactCardManager;
import com.obvanor.hi7.hi7client.cards.entity.ContactCardEntity;
import com.obvanor.hi7.hi7client.cards.grid.ContactsCardLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人Tab：在ContactsCardLayout中展示ContactCardManager整理好的联系人卡片（好友、群组、添加联系人、
 * 配配、通缉令），卡片快照更新时整体替换。点击卡片由各卡片自己处理（进入聊天、通讯录等）。
 */
public class HomeContactsFragment extends BaseTabFragment
        implements OrderSet.OnSnapshotListChangedListener<ContactCardEntity> {

    private ContactsCardLayout cardLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_contacts, container, false);
        cardLayout = (ContactsCardLayout) rootView.findViewById(R.id.home_contacts_cards);
        ContactCardManager.getInstance().getContactCards().setOnSnapshotListChangedListener(this);
        cardLayout.addCards(ContactCardManager.getInstance().getContactCards().getList());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting null detaches this fragment, so later snapshots no longer post to a destroyed
        // view.
        ContactCardManager.getInstance().getContactCards().setOnSnapshotListChangedListener(null);
    }

    /**
     * 可能在工作线程回调，转到主线程刷新卡片
     */
    @Override
    public void onListChanged(final List<ContactCardEntity> result) {
        cardLayout.post(new Runnable() {
            @Override
            public void run() {
                // The copy is made here, on the main thread, so the layout holds its own list
                // rather than the snapshot object passed to the listener.
                cardLayout.addCards(new ArrayList<>(result));
            }
        });
    }
}
