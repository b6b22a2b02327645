/*
 * Shows a card that invites the user to add contacts. Tapping it opens the contacts home screen
 * unless a card-click listener consumes the tap. Its close button removes the card from the
 * surrounding contacts grid and records in default shared preferences that it should not be shown
 * again. It has no bound data to draw, so refresh does nothing and all setup happens in initView,
 * which BaseCard calls from every constructor.
 */
package com.obvanor.hi7.hi7client.cards.card;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.cards.entity.AddContactsEntity;
import com.obvanor.hi7.hi7client.cards.grid.ContactsCardLayout;

public class AddContactsCard extends BaseCard {
    public AddContactsCard(Context context) {
        super(context);
    }

    public AddContactsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddContactsCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AddContactsCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void initView(final Context context) {
        // Inflates straight into this card, so no separate addView step is needed, unlike
        // JoggleCard.
        View.inflate(getContext(), R.layout.card_add_contacts, this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The external listener gets the first chance; the card's own onCardClick runs
                // only when no listener is set or it returns false.
                if (cardClickListener == null || !cardClickListener.onCardClick(AddContactsCard.this)) {
                    onCardClick();
                }
            }
        });
        findViewById(R.id.btn_colse).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal works only when the card sits directly in a RecyclerView whose parent is
                // a ContactsCardLayout; in any other hierarchy the tap does nothing, not even the
                // preference write.
                ViewParent parent = getParent();
                if (parent instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) parent;
                    if (recyclerView.getParent() instanceof ContactsCardLayout) {
                        ContactsCardLayout layout = (ContactsCardLayout) recyclerView.getParent();
                        layout.removeEntityDelayed(AddContactsEntity.class, null);
                        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        edit.putBoolean("isShowContact", false);
                        edit.apply();
                    }
                }
            }
        });
    }

    @Override
    public void onCardClick() {
        Intent intent = new Intent();
        // Together these Android flags bring an existing instance of the target activity to the
        // top and reuse it, rather than stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityManager.getActivityManager().startWithAction(".activity.contacts.ContactsHome", intent);
    }
}
