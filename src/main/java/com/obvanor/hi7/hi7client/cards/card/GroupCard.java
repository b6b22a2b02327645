/*
 * Shows one group as a joggle card: refresh fills the avatar, name, member count, do-not-disturb
 * icon and the last-message and unread info from the bound entity, and a click opens that group's
 * chat.
 */
package com.obvanor.hi7.hi7client.cards.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.cards.card.layout.UnreadMessageLayout;
import com.obvanor.hi7.hi7client.cards.entity.ContactCardEntity;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.RoundImageView;

public class GroupCard extends JoggleCard {

    private RoundImageView headImage;
    private ImageView disturbIcon;
    private TextView nameView;
    private UnreadMessageLayout unreadLayout;
    private TextView memberCountView;

    public GroupCard(Context context) {
        super(context);
    }

    public GroupCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GroupCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void refresh() {
        super.refresh();

        // The entity's payload has to be a Group and the entity a ContactCardEntity, or these
        // casts throw.
        Group group = (Group) entity.getEntity();
        // The default group image shows both while loading and when the image fails.
        Glide.with(getContext()).load(BusinessRequest.resolveImageUrl(group.getHeadImg()))
                .placeholder(R.drawable.card_default_group)
                .error(R.drawable.card_default_group)
                .into(headImage);
        nameView.setText(group.getName());
        // Example: 12 members gives "( 12 )".
        memberCountView.setText(String.format("( %d )", group.getMemberNums()));
        // The icon shows only when groupDisturb is 1; any other value hides it.
        disturbIcon.setVisibility(group.getGroupDisturb() == 1 ? VISIBLE : GONE);
        unreadLayout.setUnreadInfo(group.getName(), ((ContactCardEntity) entity).getLastMessage(),
                ((ContactCardEntity) entity).getUnreadCount());
    }

    @Override
    protected View createCardView() {
        View inflate = inflate(getContext(), R.layout.card_group, null);
        nameView = (TextView) inflate.findViewById(R.id.txt_nickName);
        headImage = (RoundImageView) inflate.findViewById(R.id.img_head);

        disturbIcon = (ImageView) inflate.findViewById(R.id.img_disturb);

        unreadLayout = (UnreadMessageLayout) inflate.findViewById(R.id.layout_unread_message);
        memberCountView = (TextView) inflate.findViewById(R.id.txt_member_nums);
        return inflate;
    }

    @Override
    public void onCardClick() {
        // A click before any entity is bound does nothing.
        if (entity != null) {
            Group group = (Group) entity.getEntity();
            ChatLauncher.startGroupChat(group.getGroupId(), group.getName());
        }
    }
}
