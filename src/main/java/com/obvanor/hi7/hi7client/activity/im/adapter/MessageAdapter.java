/*
 * RecyclerView adapter for a chat message list. It picks a cell type per message from a registry
 * snapshot, binds each message with its position and a time label, and keeps a map from message
 * hash code to the cell currently bound to it. That map lets EventBus upload-progress events and
 * download-listener callbacks reach the on-screen cell for a message without a position lookup.
 * The adapter registers itself on EventBus in its constructor, so release must be called when the
 * screen goes away. Every list change calls notifyDataSetChanged rather than item-level
 * notifications.
 */
package com.obvanor.hi7.hi7client.activity.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.obvanor.hi7.foundation.audio.AudioPlayManager;
import com.obvanor.hi7.hi7client.activity.im.cell.ExpressionMessageCell;
import com.obvanor.hi7.hi7client.activity.im.cell.base.BaseMessageCell;
import com.obvanor.hi7.hi7client.activity.im.event.EventType;
import com.obvanor.hi7.hi7client.activity.im.registry.MessageProviderRegistry;
import com.obvanor.hi7.hi7client.bottle.DownloadManager;
import com.obvanor.hi7.hi7client.bottle.ExpressionManager;
import com.obvanor.hi7.hi7client.callback.DateTimeUtils;
import com.obvanor.hi7.hi7client.entity.DownloadInfo;
import com.obvanor.hi7.hi7client.entity.ExpressionEntity;
import com.obvanor.hi7.hi7client.im.message.MagicExpressionMessage;

import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageAdapter extends RecyclerView.Adapter implements DownloadManager.DownloadListener {

    private Context context;
    /**
     * getMessages returns this same list, so callers that modify it must notify the adapter
     * themselves.
     */
    private List<Message> messages = new ArrayList<>();

    /**
     * Rebuilt each time a holder is created under a RecyclerView, and kept for later holders whose
     * parent is not one.
     */
    private RecyclerView.LayoutParams layoutParams;
    /**
     * Registry snapshot taken at construction; view types are indexes into it, produced by indexOf
     * and consumed by createProviderAt.
     */
    private MessageProviderRegistry cellFactory;
    /**
     * Maps message hashCode to the cell bound to it; entries are added on bind and removed on
     * recycle, and two messages with equal hash codes share one entry, the later bind winning.
     */
    private SparseArray<BaseMessageCell> cells = new SparseArray<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Recycling drops the cell from the map so events no longer reach a view that may be
        // rebound to another message.
        unbindViewHolder((MessageViewHolder) holder);
    }

    public MessageAdapter(final Context context) {
        super();
        // Registered here and unregistered only in release.
        EventBus.getDefault().register(this);
        this.context = context;
        this.cellFactory = MessageProviderRegistry.snapshot();
    }

    public void addMessages(int index, List<Message> msgs) {
        if (msgs == null || msgs.isEmpty()) {
            return;
        }

        // An index of -1 appends; any other index inserts the batch before that position, e.g.
        // index 0 puts the batch on top.
        if (index == -1) {
            messages.addAll(msgs);
        } else {
            messages.addAll(index, msgs);
        }

        notifyDataSetChanged();
    }

    public void addMessage(Message msg) {
        if (null == msg) {
            return;
        }

        messages.add(msg);
        notifyDataSetChanged();
    }

    public boolean removeMessage(int position) {
        if (position < 0 || position >= messages.size()) {
            return false;
        }

        messages.remove(position);
        notifyDataSetChanged();

        return true;
    }

    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }

    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {

        // The view type is the registry index from getItemViewType; a null cell falls back to the
        // direction-2 provider with no content class, the same entry getItemViewType uses for
        // empty messages.
        BaseMessageCell cell = cellFactory.createProviderAt(parent.getContext(), viewType);
        if (parent instanceof RecyclerView) {
            layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (null == cell) {
            cell = cellFactory.createProvider(parent.getContext(), 2, null);
        }

        if (null != layoutParams) {
            cell.setLayoutParams(layoutParams);
        }

        return new MessageViewHolder(cell);
    }

    public void bindViewHolder(MessageViewHolder viewHolder, int position) {
        // Binding is skipped once the hosting activity is destroyed.
        if (context instanceof Activity) {
            if (((Activity) context).isDestroyed()) {
                return;
            }
        }

        Message msg = messages.get(position);

        BaseMessageCell cell = viewHolder.getCell();
        // Keyed by the message's hashCode, the same key onUploadProgressEvent uses to find the
        // cell.
        cells.put(msg.hashCode(), cell);

        cell.setPosition(position);
        cell.setMessage(msg, messages);

        String timeStr = "";
        // 设置时间显示
        if (position != 0) {
            // 和上一条消息的时间距离是否大于5分钟
            Message preMsg = messages.get(position - 1);
            // For example, messages sent at 10:00:00 and 10:06:00 give a delta of 360000 ms, above
            // the 300000 ms limit, so the later row shows its time; at 10:04:00 it would show
            // none.
            long delta = msg.getSentTime() - preMsg.getSentTime();
            // A zero sent time never gets a label.
            if (msg.getSentTime() != 0 && delta > 5 * 60 * 1000) {
                timeStr = DateTimeUtils.formatRelativeDay(msg.getSentTime());
                cell.setTime(timeStr);
            } else {
                cell.setTime(null);
            }
        } else {
            // The first row shows its time whenever one is known.
            if (msg.getSentTime() == 0) {
                cell.setTime(null);
            } else {
                timeStr = DateTimeUtils.formatRelativeDay(msg.getSentTime());
                cell.setTime(timeStr);
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the message ids; RecyclerView uses them only when stable ids are enabled.
        return messages.get(position).getMessageId();
    }

    @Override
    public int getItemViewType(int position) {

        Message msg = messages.get(position);

        // Null messages or null content use the direction-2, null-class registry entry.
        if (msg == null || msg.getContent() == null) {
            return cellFactory.indexOf(2, null);
        }

        int direction = resolveViewType(msg);
        // The view type is the registry index for the pair of direction code and content class.
        return cellFactory.indexOf(direction, msg.getContent().getClass());
    }

    public void unbindViewHolder(MessageViewHolder viewHolder) {
        // Looked up by value, so the cell is removed whatever hash it was stored under.
        int index = cells.indexOfValue(viewHolder.getCell());
        if (index >= 0) {
            cells.removeAt(index);
        }
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void release() {
        // Undoes the constructor's EventBus registration and stops any audio playing.
        EventBus.getDefault().unregister(this);
        AudioPlayManager.getInstance().stopPlay();
    }

    // 0 提示消息，1 发送，2 接收
    private int resolveViewType(Message msg) {
        // Defaults to 1; notification content gives 0 whatever its direction, and received
        // messages give 2.
        int vt = 1;
        if (msg.getContent() instanceof InformationNotificationMessage) {
            vt = 0;
        } else if (msg.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            vt = 2;
        }
        return vt;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagicExpressMessageCellEvent(ExpressionMessageCell.ExpressionDownloadEvent event) {
        ExpressionEntity obj = (ExpressionEntity) event.objArg;
        // The adapter itself is passed as the download listener, so onProgress and onStateChanged
        // below receive this download's updates.
        ExpressionManager.getInstance().downloadExpression(obj.getExpressionId(), this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadProgressEvent(EventType event) {
        // Only events whose objArg is a Message are handled; that object's hashCode picks the
        // bound cell.
        if (event.objArg instanceof Message == false)
            return;

        BaseMessageCell cell = cells.get(event.objArg.hashCode());
        if (cell != null) {
            switch (event.what) {
                case 1:
                    // For what 1, intArg is a percent, e.g. 45 becomes 0.45; what 2 sets the
                    // progress to 1.0.
                    float progress = (float) event.intArg / 100.0f;
                    cell.setProgress(progress);
                    break;
                case 2:
                    cell.setProgress(1.0f);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onStateChanged(DownloadInfo downloadInfo) {
        // Stops at the first expression cell whose expression id matches the download id; the
        // progress is set to 1 only when the state equals 5.
        for (int i = 0, len = cells.size(); i < len; i++) {
            BaseMessageCell baseMessageCell = cells.valueAt(i);
            if (baseMessageCell instanceof ExpressionMessageCell) {
                MagicExpressionMessage magicExpressionMessage = (MagicExpressionMessage) baseMessageCell.getMessage().getContent();
                ExpressionMessageCell expressionCell = (ExpressionMessageCell) baseMessageCell;
                // The numeric download id is compared as a string with the message's expression
                // id, e.g. 42 matches "42".
                if (TextUtils.equals("" + downloadInfo.getId(), magicExpressionMessage.getExId())) {
                    if (downloadInfo.getDownloadState() == 5) {
                        expressionCell.setProgress(1);
                    }
                    return;
                }

            }
        }
    }

    @Override
    public void onProgress(DownloadInfo downloadInfo) {
        for (int i = 0, len = cells.size(); i < len; i++) {
            BaseMessageCell baseMessageCell = cells.valueAt(i);
            if (baseMessageCell instanceof ExpressionMessageCell) {
                MagicExpressionMessage magicExpressionMessage = (MagicExpressionMessage) baseMessageCell.getMessage().getContent();
                ExpressionMessageCell expressionCell = (ExpressionMessageCell) baseMessageCell;
                if (TextUtils.equals("" + downloadInfo.getId(), magicExpressionMessage.getExId())) {
                    // The fraction is computed in double, e.g. 300 of 1200 gives 0.25; unlike
                    // onStateChanged, every matching cell is updated.
                    expressionCell.setProgress((float) ((double) downloadInfo.getCurrLength() / downloadInfo.getTotalLength()));
                }
            }
        }
    }

}
