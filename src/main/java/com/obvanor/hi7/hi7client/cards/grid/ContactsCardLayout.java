/*
 * Keeps the cards list inherited from BaseCardLayout in step with a RecyclerView adapter: every
 * change to cards is followed by the matching notify call. The span lookup, the view type and the
 * binding all read cards by position. So cards must only change through these methods, or the
 * RecyclerView's positions drift from the list. View types are CardTypeRegistry.getTypeIndex
 * values, and createCard turns an index back into a card view.
 */
package com.obvanor.hi7.hi7client.cards.grid;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.obvanor.hi7.hi7client.cards.card.BaseCard;
import com.obvanor.hi7.hi7client.cards.entity.ContactCardEntity;
import com.obvanor.hi7.hi7client.cards.helper.CardTypeRegistry;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.entity.base.IEntity;

import java.util.List;

/**
 * 联系人卡片网格：RecyclerView每行三张好友/群组卡片，其余卡片（添加联系人、配配、通缉令、热门群）占满一行。
 * 卡片视图由CardTypeRegistry按实体类型创建。
 */
public class ContactsCardLayout extends BaseCardLayout<ContactCardEntity> {
    /**
     * Number of columns in the grid.
     */
    private static final int SPAN_COUNT = 3;
    private RecyclerView recyclerView;
    private CardAdapter adapter;

    public ContactsCardLayout(Context context) {
        super(context);
    }

    public ContactsCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        recyclerView = new RecyclerView(getContext());
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A user or group takes one of three columns and anything else takes all three, so
                // [user, user, add contacts, group] lays out as two users, then the add-contacts
                // card alone, then the group.
                IEntity entity = cards.get(position).getEntity();
                return entity instanceof UserInfo || entity instanceof Group ? 1 : SPAN_COUNT;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CardAdapter();
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void addCard(ContactCardEntity card) {
        cards.add(card);
        // Only the new last position is notified, so existing rows are not bound again.
        adapter.notifyItemInserted(cards.size() - 1);
    }

    /**
     * 用新列表替换全部卡片
     */
    @Override
    public void addCards(List<ContactCardEntity> list) {
        cards.clear();
        cards.addAll(list);
        // A full replace triggers a full refresh without item animations.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void removeAllCards(boolean animateCloseAllButton) {
        cards.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void removeCards(List<ContactCardEntity> list) {
        // Removes every card that equals one in the list, then refreshes everything.
        cards.removeAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * id为null时返回该类型的第一张卡片
     */
    @Override
    public ContactCardEntity findEntity(Class<? extends IEntity> entityClass, String id) {
        for (ContactCardEntity card : cards) {
            // With a null id the first card of that type matches; otherwise the id must match as
            // well.
            if (card.equalType(entityClass) && (id == null || id.equals(card.getId()))) {
                return card;
            }
        }
        return null;
    }

    @Override
    public boolean updateTopEntity(ContactCardEntity entity) {
        if (cards.isEmpty()) {
            return false;
        }
        // Replaces whatever card is at position 0. An empty list returns false and nothing is
        // added.
        cards.set(0, entity);
        adapter.notifyItemChanged(0);
        return true;
    }

    @Override
    public void refreshEntity(Class<? extends IEntity> entityClass, String id) {
        // A card that is not found gives an index below 0, and nothing is notified.
        int index = cards.indexOf(findEntity(entityClass, id));
        if (index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void removeEntity(Class<? extends IEntity> entityClass, String id) {
        // Only the first matching card is removed, with a remove animation for that position.
        int index = cards.indexOf(findEntity(entityClass, id));
        if (index >= 0) {
            cards.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * 在卡片自己的点击处理结束后再移除
     */
    public void removeEntityDelayed(final Class<? extends IEntity> entityClass, final String id) {
        // post runs after the current event has been handled, so the card's click handler finishes
        // before its view is removed.
        post(new Runnable() {
            @Override
            public void run() {
                removeEntity(entityClass, id);
            }
        });
    }

    private class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // The same registry index is passed back to createCard when a view of this type is
            // needed.
            return CardTypeRegistry.getTypeIndex(cards.get(position).getEntity());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseCard card = CardTypeRegistry.createCard(getContext(), viewType);
            // ViewHolder is abstract, hence the empty anonymous subclass around the card view.
            return new RecyclerView.ViewHolder(card) {
            };
        }

        /**
         * The wrapper entity is handed to the card, not its inner entity.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BaseCard) holder.itemView).setEntity(cards.get(position));
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }
    }
}
