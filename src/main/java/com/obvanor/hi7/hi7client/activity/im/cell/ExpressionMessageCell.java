/*
 * Chat cell for magic expression messages. refresh looks up the expression entity by id, shows its
 * image, and for received messages shows a progress ring while the expression has no local file.
 * requestDownload asks the expression manager to show the expression and, if that returns false,
 * posts an ExpressionDownloadEvent. MessageAdapter handles that event by starting the download and
 * later feeds progress back through setProgress. A new received message triggers the request once
 * by itself, and each tap triggers it again.
 */
package com.obvanor.hi7.hi7client.activity.im.cell;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.EventBusEvent;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.cell.base.ChatMessageCell;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.bottle.ExpressionManager;
import com.obvanor.hi7.hi7client.entity.ExpressionEntity;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.message.MagicExpressionMessage;
import com.obvanor.hi7.hi7client.widget.CircleProgress;

import org.greenrobot.eventbus.EventBus;

public class ExpressionMessageCell extends ChatMessageCell {

    protected ImageView imageView;
    protected CircleProgress progressView;
    /**
     * Entity for the bound message, or null when the content, id or lookup is missing;
     * requestDownload does nothing while it is null.
     */
    protected ExpressionEntity expression;

    public ExpressionMessageCell(Context context, int mt) {
        super(context, mt);
    }

    @NonNull
    @Override
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ViewGroup contentView = super.initView(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.item_chat_cell_express_message, contentView);

        this.imageView = (ImageView)findViewById(R.id.cell_message_image);
        this.progressView = (CircleProgress)findViewById(R.id.cell_message_progress);
        this.progressView.setVisibility(View.GONE);

        return contentView;
    }

    @Override
    protected void refresh() {
        super.refresh();

        // Reset before any early return so a recycled cell drops the previous expression and ring.
        expression = null;
        this.progressView.setVisibility(View.GONE);

        if (message == null || message.getContent() instanceof MagicExpressionMessage == false) {
            imageView.setImageResource(0);
            return;
        }

        MagicExpressionMessage emm = (MagicExpressionMessage) message.getContent();
        if (TextUtils.isEmpty(emm.getExId())) {
            imageView.setImageResource(0);
            return;
        }

        expression = ExpressionManager.getInstance().getExpression(StringUtils.str2Int(emm.getExId()));
        if (expression == null) {
            imageView.setImageResource(0);
            return;
        }

        Glide.with(Application.getInstance()).load(BusinessRequest.resolveImageUrl(expression.getExpressionImg())).into(imageView);

        // Sent messages stop here, so refresh neither shows the ring nor requests a download for
        // them.
        if (isSend())
            return;

        // VISIBLE while no local path exists, INVISIBLE, which keeps its space, once the file
        // exists.
        this.progressView.setVisibility(TextUtils.isEmpty(expression.getLocalPath()) ? View.VISIBLE : View.INVISIBLE);

        // 新消息自动请求一次
        if (emm.newMessage) {
            // The flag lives on the message content, so clearing it before the request keeps later
            // rebinds of the same message from requesting again.
            emm.newMessage = false;
            requestDownload();
        }
    }

    @Override
    protected void onContentClick() {
        super.onContentClick();
        requestDownload();
    }

    @Override
    public void setProgress(float progress) {
        this.progressView.setMaxValue(1.0f);
        this.progressView.setCurrProgress(progress);

        // Reaching 1.0 hides the ring but keeps its layout space.
        if (progress >= 1.0)
            this.progressView.setVisibility(View.INVISIBLE);
    }

    protected void requestDownload() {
        if (message == null)
            return;

        if (expression == null)
            return;

        // When show returns false, the event goes to the adapter, which calls downloadExpression
        // with itself as the listener.
        boolean show = ExpressionManager.getInstance().showExpression(expression.getExpressionId());
        if (show == false) {
            ExpressionDownloadEvent expEv = new ExpressionDownloadEvent(0, expression);
            EventBus.getDefault().post(expEv);
        }
    }

    /**
     * Event carrying the ExpressionEntity in objArg; the adapter casts objArg to that type.
     */
    public static class ExpressionDownloadEvent extends EventBusEvent {
        public ExpressionDownloadEvent(int what, Object objArg) {
            super(what, objArg);
        }
    }
}
