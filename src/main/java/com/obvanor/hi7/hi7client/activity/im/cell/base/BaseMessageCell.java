/*
 * Provides the vertical LinearLayout base for chat list rows. The constructor stores the direction
 * and then calls the overridable initView, which pads the row, inflates a hidden time label and
 * returns the ViewGroup that subclasses inflate their own layout into. setMessage stores the new
 * message and list, and calls the subclass's refresh only when the shown message has changed. The
 * nested MessageCellEvent carries an event type and the cell, and for long clicks it also packs
 * the touch coordinates into a single long.
 */
package com.obvanor.hi7.hi7client.activity.im.cell.base;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.EventBusEvent;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.hi7client.R;

import io.rong.imlib.model.Message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 聊天单元：基类
 */
public abstract class BaseMessageCell extends LinearLayout {

    /**
     * 消息方向
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DIRECTION_SYSTEM, DIRECTION_SEND, DIRECTION_RECEIVE})
    public @interface MessageDirection {
    }

    /**
     * 消息方向：系统
     */
    public static final int DIRECTION_SYSTEM = 0;
    /**
     * 消息方向：发送
     */
    public static final int DIRECTION_SEND = 1;
    /**
     * 消息方向：接收
     */
    public static final int DIRECTION_RECEIVE = 2;

    // 消息方向（主要用来控制布局）
    private int direction = DIRECTION_SYSTEM;
    // 是否未读
    private boolean unread = false;

    /**
     * Message currently shown; null until setMessage is called, and it can be set back to null, so
     * refresh implementations must handle null.
     */
    protected Message message;
    protected TextView timeView;
    /**
     * Stays -1 until setPosition is called.
     */
    protected int position = -1;
    protected List<Message> messages;

    public BaseMessageCell(Context context, @MessageDirection int direction) {
        super(context);
        // The direction is assigned before initView runs so that overrides called from this
        // constructor can already read it through getMessageDirection.
        this.direction = direction;
        initView(context, null, 0, 0);
    }

    @NonNull
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // 5dp converted to pixels for the screen density, used as both top and bottom padding.
        int dimension = Dimension.dip2px(5f, context);
        setPadding(0, dimension, 0, dimension);

        setOrientation(LinearLayout.VERTICAL);
        // 添加所有布局都需要的“时间”布局
        inflate(context, R.layout.item_chat_cell_time_text, this);
        // 获取“时间控件”
        timeView = (TextView) findViewById(R.id.cell_message_time);
        // The time label starts hidden; only setTime with non-empty text shows it.
        timeView.setVisibility(View.GONE);
        // Returns the row itself as the container; subclasses call super first and inflate into
        // what it returns.
        return this;
    }

    public void setTime(CharSequence time) {
        // Null or empty text clears and hides the label, so a reused cell shows no stale time.
        if (TextUtils.isEmpty(time)) {
            timeView.setText("");
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setText(time);
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置信息
     *
     * @param message 当前消息
     * @param messages 所有消息列表
     */
    public void setMessage(Message message, List<Message> messages) {
        // The list is stored on every call, even when no refresh follows.
        this.messages = messages;
        Message oldMessage = this.message;
        this.message = message;
        // A refresh runs when there was no previous message or the new one is null.
        if (oldMessage == null) {
            refresh();
        } else {
            if (message == null) {
                refresh();
            } else {
                // Content is compared by reference, not by value, so rebinding the same Message
                // object with the same id and content object skips the refresh.
                if (oldMessage.getMessageId() != message.getMessageId() ||
                        oldMessage.getContent() != message.getContent()) {
                    refresh();
                }
            }
        }
    }

    protected abstract void refresh();

    public Message getMessage() {
        return message;
    }

    public int getMessageDirection() {
        return direction;
    }

    protected void setUnRead(boolean isUnread) {
        unread = isUnread;
    }

    protected boolean isUnread() {
        return unread;
    }

    /**
     * Does nothing here; cells that show progress override it.
     */
    public void setProgress(float progress) {
    }

    public void setPosition(int position) {
        this.position = position;
    }
    
    public int getPosition() {
        return position;
    }

    /**
     * 聊天单元事件
     */
    public static class MessageCellEvent extends EventBusEvent {
        // 事件类型:点击错误标识
        public static final int TYPE_ERROR_CLICK = 1;
        // 事件类型:长按单击
        public static final int TYPE_LONG_CLICK = 2;
        // 重新发送
        public static final int TYPE_RESEND = 3;

        public MessageCellEvent(int type, Object data) {
            super(type, data);
        }

        public static MessageCellEvent create(BaseMessageCell cell, int x, int y) {
            MessageCellEvent event = new MessageCellEvent(TYPE_LONG_CLICK, cell);
            // x 存放在高32位，y 存放在低32位
            long longArg = 0;
            // For example, x=100 and y=250 give (100 << 32) | 250 = 429496729850.
            longArg |= x;
            longArg = longArg << 0x20;
            longArg |= y;
            event.longArg = longArg;
            return event;
        }

        public int getX() {
            if (what == TYPE_LONG_CLICK) {
                // Shifting right by 32 bits recovers x, for example 100 from 429496729850; other
                // event types return 0.
                return (int) (longArg >> 0x20);
            } else {
                return 0;
            }
        }

        public int getY() {
            if (what == TYPE_LONG_CLICK) {
                // The int cast keeps only the low 32 bits, which hold y, for example 250.
                return (int) (longArg & 0xFFFFFFFF);
            } else {
                return 0;
            }
        }

    }

}
