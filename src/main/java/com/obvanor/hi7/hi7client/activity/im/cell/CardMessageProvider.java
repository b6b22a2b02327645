/*
 * Renders a chat cell for a shared user card. initView inflates the card layout into the base
 * cell's root and caches its views, refresh fills them from the current message's CardMessage
 * content, and onContentClick opens that user's profile. refresh stores the card in cardMessage,
 * so a click acts only after a refresh that found card content. The isFirstJoinGroup flag switches
 * between a plain card, with sex icon and footer, and a group-join header variant that shows the
 * user's mood in place of the number.
 */
package com.obvanor.hi7.hi7client.activity.im.cell;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.cell.base.ChatMessageCell;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.callback.ResourceUtils;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.message.CardMessage;

/**
 * 个人名片信息提供者
 *
 */
public class CardMessageProvider extends ChatMessageCell {

    protected ImageView headImage2;
    /**
     * Set by refresh and null whenever the current message is not a CardMessage; onContentClick
     * reads it.
     */
    protected CardMessage cardMessage;
    protected TextView nameText;
    protected ImageView sexImage;
    protected TextView numberText;

    public CardMessageProvider(Context context, int type) {
        super(context, type);
    }

    @NonNull
    @Override
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ViewGroup root = super.initView(context, attrs, defStyleAttr, defStyleRes);
        // Inflated into the root returned by the base cell, so the findViewById calls below find
        // these views inside this cell.
        inflate(context, R.layout.item_chat_cell_visiting_card_message, root);
        headImage2 = (ImageView) findViewById(R.id.cell_message_visiting_card_head);
        sexImage = (ImageView) findViewById(R.id.cell_message_visiting_card_sex);
        nameText = (TextView) findViewById(R.id.cell_message_visiting_card_name);
        numberText = (TextView) findViewById(R.id.cell_message_visiting_card_number);
        return root;
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Cleared first so that a reused cell now holding other content cannot open the previous
        // card's profile on click.
        cardMessage = null;
        if (message != null && message.getContent() instanceof CardMessage) {
            cardMessage = (CardMessage) message.getContent();
            nameText.setText(cardMessage.getNickName());
            // Loaded through the application context; the default avatar shows while loading and
            // when the load fails.
            Glide.with(Application.getInstance())
                    .load(BusinessRequest.resolveImageUrl(cardMessage.getHeadImg()))
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(headImage2);
            // Only the string "1" selects the man icon; any other value, null included, selects
            // the woman icon.
            sexImage.setImageDrawable("1".equals(cardMessage.getUserSex()) ? ResourceUtils.getDrawable(R.drawable.user_sex_man)
                    : ResourceUtils.getDrawable(R.drawable.user_sex_woman));
            // The label gets a colon appended, then the number after a space, e.g. label "N" and
            // number 12345 give "N: 12345", or just "N:" when there is no number.
            String bubble = Application.getInstance().getString(R.string.hi7Number).concat(":");
            if (cardMessage.getBubbleNumber() != null) {
                numberText.setText(String.format("%s %s", bubble, cardMessage.getBubbleNumber()));
            } else {
                numberText.setText(bubble);
            }

            // Flag "1" hides the sex icon, shows the join header, hides the footer and replaces
            // the number line set above with the mood text, or an empty string when there is none.
            if(cardMessage.getIsFirstJoinGroup()!=null &&cardMessage.getIsFirstJoinGroup().equals("1")){
                sexImage.setVisibility(INVISIBLE);
                findViewById(R.id.ll_chat_cell_first_join_group_header).setVisibility(VISIBLE);
                findViewById(R.id.ll_chat_cell_footer).setVisibility(GONE);
                if(cardMessage.getUserMood()!=null)
                {
                    numberText.setText(cardMessage.getUserMood());
                }else {
                    numberText.setText("");
                }
            }

            else if(cardMessage.getIsFirstJoinGroup()!=null &&cardMessage.getIsFirstJoinGroup().equals("2")){
                sexImage.setVisibility(INVISIBLE);
                findViewById(R.id.ll_chat_cell_first_join_group_header).setVisibility(VISIBLE);
                findViewById(R.id.ll_chat_cell_footer).setVisibility(GONE);
                if(cardMessage.getUserMood()!=null)
                {
                    numberText.setText(cardMessage.getUserMood());
                }else {
                    numberText.setText("");
                }
                TextView title = (TextView) findViewById(R.id.tv_card_title);
                title.setText(R.string.peipei_013);
            }

            else
            { sexImage.setVisibility(VISIBLE);
                findViewById(R.id.ll_chat_cell_first_join_group_header).setVisibility(GONE);
                findViewById(R.id.ll_chat_cell_footer).setVisibility(VISIBLE);}

        } else {
            // Without card content only the avatar falls back to the default image.
            headImage2.setImageResource(R.drawable.default_avatar);
        }
    }

    @Override
    protected void onContentClick() {
        super.onContentClick();
        if (cardMessage != null) {
            // Opens the profile for the card's user id; nothing happens unless the last refresh
            // set cardMessage.
            CommonInformationActivity.showUserInformation(cardMessage.getUserId(), 3);
        }
    }
}
