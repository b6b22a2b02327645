/*
 * Chat cell for the IM library's ImageMessage content. refresh loads the thumbnail URI, or the
 * remote URI when no thumbnail exists, through Glide with loading and failure placeholders. A tap
 * previews the single remote image. The progress ring is hidden when the view is created and
 * refresh leaves it hidden.
 */
package com.obvanor.hi7.hi7client.activity.im.cell;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.cell.base.ChatMessageCell;
import com.obvanor.hi7.hi7client.callback.ImageSelector;
import com.obvanor.hi7.hi7client.widget.CircleProgress;

import io.rong.message.ImageMessage;

import java.util.ArrayList;

public class RongImageMessageCell extends ChatMessageCell {

    ImageView imageView;
    CircleProgress progressView;

    public RongImageMessageCell(Context context, int mt) {
        super(context, mt);
    }

    @NonNull
    @Override
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ViewGroup contentView = super.initView(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.item_chat_cell_image_message, contentView);

        this.imageView = (ImageView)findViewById(R.id.cell_message_image);
        this.progressView = (CircleProgress)findViewById(R.id.cell_message_progress);
        this.progressView.setVisibility(View.GONE);

        return contentView;
    }

    @Override
    protected void refresh() {
        super.refresh();

        // Non-image content shows the load-failure image and skips Glide.
        if (message == null || message.getContent() instanceof ImageMessage == false) {
            this.imageView.setImageResource(R.drawable.chat_jiazaishibai);
            return;
        }

        ImageMessage img = (ImageMessage) message.getContent();
        // The remote URI is used only when no thumbnail URI is set.
        String url = img.getThumUri() != null ? img.getThumUri().toString() : img.getRemoteUri().toString();

        Glide.with(getContext()).load(url).placeholder(R.drawable.chat_jiazaizhong).error(R.drawable.chat_jiazaishibai).into(imageView);
    }

    @Override
    protected void onContentClick() {
        super.onContentClick();

        if (message == null || message.getContent() instanceof ImageMessage == false)
            return;

        // 点击后弹出图片框
        ImageMessage img = (ImageMessage) message.getContent();
        // Without a remote URI there is nothing to preview, so the tap is ignored.
        if (img.getRemoteUri() == null)
            return;
        String url = img.getRemoteUri().toString();
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(url);

        // Only this one image is previewed, unlike the list that the other image cell builds.
        ImageSelector.previewImages(imageUrls);
    }
}
