/*
 * Chat cell that renders a bottle message with an icon, title and description, and opens a detail
 * screen when tapped. refresh caches the message content in bottle, and onContentClick reads only
 * that cached value, so a tap on other content or before refresh does nothing. Type "1" and type
 * "2" each pick their own icon, format string and detail action. Any other type shows the title in
 * both text views.
 */
package com.obvanor.hi7.hi7client.activity.im.cell;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.cell.base.ChatMessageCell;
import com.obvanor.hi7.hi7client.callback.DateTimeUtils;
import com.obvanor.hi7.hi7client.im.message.BottleMessage;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

/**
 * 漂流瓶、打赌消息
 *
 */
public class BottleMessageCell extends ChatMessageCell {

    protected ImageView icon;
    protected TextView titleView;
    protected TextView descriptionView;
    /**
     * Content of the bound message, or null when it is not a BottleMessage; set only by refresh.
     */
    protected BottleMessage bottle;

    public BottleMessageCell(Context context, int mt) {
        super(context, mt);
    }

    @NonNull
    @Override
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ViewGroup contentView = super.initView(context, attrs, defStyleAttr, defStyleRes);
        // The bottle layout is inflated into the container built by the base cell, so the ids
        // looked up below resolve inside this cell.
        inflate(context, R.layout.item_chat_cell_bottle_message, contentView);

        this.icon = (ImageView)findViewById(R.id.cell_message_bottle_icon);
        this.titleView = (TextView)findViewById(R.id.cell_message_bottle_title);
        this.descriptionView = (TextView)findViewById(R.id.cell_message_bottle_description);

        return contentView;
    }

    @Override
    protected void refresh() {
        super.refresh();

        // Cleared first so a recycled cell does not keep the previous row's bottle for clicks.
        bottle = null;

        if (message != null && message.getContent() instanceof BottleMessage) {
            bottle = (BottleMessage)message.getContent();

            this.titleView.setText(bottle.getTitle());
            this.descriptionView.setText(bottle.getTitle());

            String date = bottle.getOpenDate();
            // A missing open date is replaced by an empty string so the format call never receives
            // null.
            date = date == null ? "" : date;

            if ("1".equals(bottle.getType())) {		//漂流瓶
                icon.setImageResource(R.drawable.bottle_img);
                this.descriptionView.setText(String.format(getContext().getString(R.string.bottle_024), date));
            } else if ("2".equals(bottle.getType())) {	//打赌
                icon.setImageResource(R.drawable.bet_img);
                this.descriptionView.setText(String.format(getContext().getString(R.string.bottle_025), date));
            }

        } else {
            this.titleView.setText("");
            this.descriptionView.setText("");
        }
    }

    @Override
    protected void onContentClick() {
        super.onContentClick();
        Intent intent;
        if (bottle != null && !TextUtils.isEmpty(bottle.getBottleId())) {
            if ("1".equals(bottle.getType())) {
                int direction = getMessageDirection();
                // Parsed with the pattern yyyy-MM-dd HH:mm:ss; the open-time lock applies only to
                // received bottles, direction 2, so the sender can open its own bottle at any
                // time.
                long openTime = DateTimeUtils.parseToMillis("yyyy-MM-dd HH:mm:ss", bottle.getOpenDate());
                long now = System.currentTimeMillis();
                // For example, with openTime one hour ahead of now, a received bottle shows a
                // toast instead of opening.
                if (2 == direction && now < openTime) {
                    //未到开瓶时间
                    ToastHelper.showToast(R.string.forum_message_004);
                } else {
                    intent = new Intent();
                    intent.putExtra("bottleId", bottle.getBottleId());
                    // The bottle id travels as the bottleId extra to the action started by the
                    // activity manager.
                    ActivityManager.getActivityManager().startWithAction(".activity.bottle.BottleDetail", intent);
                }
            } else if ("2".equals(bottle.getType())) {
                intent = new Intent();
                intent.putExtra("bottleId", bottle.getBottleId());
                ActivityManager.getActivityManager().startWithAction(".activity.bottle.BetDetail", intent);
            }
        }
    }
}
