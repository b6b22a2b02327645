/*
 * A horizontal row of two views built in code: the count on the left and a one-line message, cut
 * with an ellipsis at the end, on the right. It starts hidden, and each setUnreadInfo call sets
 * the visibility and both texts from scratch, so calls need no particular order.
 */
package com.obvanor.hi7.hi7client.cards.card.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 卡片上的未读消息条：未读数和最后一条消息；没有未读消息时隐藏
 */
public class UnreadMessageLayout extends LinearLayout {
    private TextView countView;
    private TextView messageView;

    public UnreadMessageLayout(Context context) {
        super(context);
        init();
    }

    public UnreadMessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        countView = new TextView(getContext());
        messageView = new TextView(getContext());
        messageView.setSingleLine(true);
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        addView(countView);
        addView(messageView);
        // Hidden until the first setUnreadInfo with a positive count.
        setVisibility(GONE);
    }

    /**
     * @param name        会话名称，最后一条消息前显示
     * @param lastMessage 最后一条消息摘要，可为空
     * @param unreadCount 未读数，0时隐藏
     */
    public void setUnreadInfo(String name, CharSequence lastMessage, int unreadCount) {
        setVisibility(unreadCount > 0 ? VISIBLE : GONE);
        // Capped for display: 150 shows "99+" and 7 shows "7". The text is set even while hidden,
        // so the row is ready when it next appears.
        countView.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
        // Name "Team" with message "hi" gives "Team: hi"; with no message only the name shows.
        // concat keeps any styling spans in the message.
        messageView.setText(TextUtils.isEmpty(lastMessage) ? name : TextUtils.concat(name, ": ", lastMessage));
    }
}
