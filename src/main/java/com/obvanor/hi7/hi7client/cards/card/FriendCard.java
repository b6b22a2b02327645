/*
 * Shows one friend as a card. createCardView inflates the friend layout and keeps its views, and
 * refresh fills them from the bound ContactCardEntity, whose wrapped entity must be a UserInfo.
 * The displayed name is the remark when non-empty, otherwise the nickname; it feeds the name
 * label, the unread summary and the chat started on click. A friend with zero intimacy gets a
 * grayscale avatar.
 */
package com.obvanor.hi7.hi7client.cards.card;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.cards.card.layout.UnreadMessageLayout;
import com.obvanor.hi7.hi7client.cards.entity.ContactCardEntity;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.IntimacyProgress;
import com.obvanor.hi7.hi7client.widget.RoundImageView;

/**
 * 好友卡片
 */
public class FriendCard extends JoggleCard {
    /**
     * These view fields are assigned from createCardView, which runs during the superclass
     * constructor, so they must stay without initializers.
     */
    private RoundImageView headImage;
    private TextView nicknameView;
    private TextView intimacyText;
    private ImageView intimacyIcon;
    private IntimacyProgress intimacyProgress;
    private UnreadMessageLayout unreadLayout;
    private ImageView disturbIcon;

    public FriendCard(Context context) {
        super(context);
    }

    public FriendCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FriendCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void refresh() {
        super.refresh();
        // When reached through setEntity, entity is non-null; a wrapped object that is not a
        // UserInfo throws ClassCastException here.
        UserInfo userInfo = (UserInfo) entity.getEntity();
        if (userInfo.getIntimacy() == 0) {
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 turns the avatar gray. The else branch clears the filter because the
            // same card can be bound again to a friend with nonzero intimacy.
            cm.setSaturation(0);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
            headImage.setColorFilter(colorFilter);
            headImage.postInvalidate();
        } else {
            headImage.setColorFilter(null);
        }
        // Glide shows the default person drawable while loading and also when loading fails.
        Glide.with(getContext())
                .load(BusinessRequest.resolveImageUrl(userInfo.getHeadImg()))
                .error(R.drawable.card_default_person)
                .placeholder(R.drawable.card_default_person)
                .into(headImage);
        nicknameView.setText(TextUtils.isEmpty(userInfo.getRemark()) ? userInfo.getNickName() : userInfo.getRemark());
        intimacyText.setText(userInfo.getIntimacy() + "%");
        // Values at or below 0 use the zero icon, while the text and the progress bar get the raw
        // number; for example, 35 shows "35%".
        intimacyIcon.setImageResource(userInfo.getIntimacy() <= 0 ? R.drawable.card_intimacy_zero : R.drawable.card_intimacy);
        intimacyProgress.setProgress(userInfo.getIntimacy());
        // The do-not-disturb icon is shown only when disturb equals 1; any other value hides it.
        disturbIcon.setVisibility(userInfo.getDisturb() == 1 ? VISIBLE : GONE);
        String nickName = TextUtils.isEmpty(userInfo.getRemark()) ? userInfo.getNickName() : userInfo.getRemark();
        unreadLayout.setUnreadInfo(nickName, ((ContactCardEntity) entity).getLastMessage(), ((ContactCardEntity) entity).getUnreadCount());
    }

    @Override
    protected View createCardView() {
        // Inflated without a parent; JoggleCard.setCardLayoutParams sizes it and adds it to this
        // card.
        View view = View.inflate(getContext(), R.layout.card_friend, null);
        unreadLayout = (UnreadMessageLayout) view.findViewById(R.id.layout_unread_message);
        headImage = (RoundImageView) view.findViewById(R.id.img_head);
        intimacyText = (TextView) view.findViewById(R.id.txt_intimacy);
        intimacyIcon = (ImageView) view.findViewById(R.id.img_intimacy);
        nicknameView = (TextView) view.findViewById(R.id.txt_nickName);
        intimacyProgress = (IntimacyProgress) view.findViewById(R.id.progress);
        disturbIcon = (ImageView) view.findViewById(R.id.img_disturb);
        return view;
    }


    @Override
    public void onCardClick() {
        // Without a bound entity, a tap does nothing.
        if (entity != null) {
            UserInfo userInfo = (UserInfo) entity.getEntity();
            ChatLauncher.startPrivateChat(userInfo.getUserId(), TextUtils.isEmpty(userInfo.getRemark()) ? userInfo.getNickName() : userInfo.getRemark());
        }
    }

}
