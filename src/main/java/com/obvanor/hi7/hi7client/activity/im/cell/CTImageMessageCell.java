/*
 * Chat cell for CTImageMessage content. refresh sizes the image view to the stored thumbnail size,
 * loads the local thumbnail file with Glide, and resets a progress ring when an upload is pending.
 * setProgress is called by the adapter's upload-progress events and hides the ring at 1.0. A tap
 * builds a URL list from the image messages in the shared message list and opens a preview at the
 * tapped one.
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
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.cell.base.ChatMessageCell;
import com.obvanor.hi7.hi7client.callback.ImageSelector;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.message.CTImageMessage;
import com.obvanor.hi7.hi7client.widget.CircleProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CTImageMessageCell extends ChatMessageCell {

    ImageView imageView;
    CircleProgress progressView;

    public CTImageMessageCell(Context context, int mt) {
        super(context, mt);
    }

    @NonNull
    @Override
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ViewGroup contentView = super.initView(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.item_chat_cell_image_message, contentView);

        this.imageView = (ImageView)findViewById(R.id.cell_message_image);
        this.progressView = (CircleProgress)findViewById(R.id.cell_message_progress);
        // Hidden until refresh finds an upload still pending.
        this.progressView.setVisibility(View.GONE);

        return contentView;
    }

    @Override
    protected void refresh() {
        super.refresh();

        if (message == null || message.getContent() instanceof CTImageMessage == false) {
            this.imageView.setImageResource(R.drawable.chat_jiazaishibai);
            return;
        }

        CTImageMessage ctIm = (CTImageMessage) message.getContent();
        float thumbnailSize[] = ctIm.getThumbnailSize();

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // The thumbnail size array holds width then height, cast to whole pixels, e.g. 120.7 by
        // 80.2 becomes 120 by 80.
        lp.width = (int) thumbnailSize[0];
        lp.height = (int) thumbnailSize[1];
        imageView.setLayoutParams(lp);

        // With no local thumbnail path any earlier load is cleared and the load-failure image shows.
        if (TextUtils.isEmpty(ctIm.getThumbnailLocalPath()) == false) {
            Glide.with(getContext()).load(new File(ctIm.getThumbnailLocalPath())).placeholder(R.drawable.chat_jiazaizhong).error(R.drawable.chat_jiazaishibai).into(imageView);
        } else {
            Glide.clear(imageView);
            imageView.setImageResource(R.drawable.chat_jiazaishibai);
        }

        // A maximum of 1.0 lets the adapter's 0 to 1 progress, a percent divided by 100, map
        // directly.
        this.progressView.setMaxValue(1.0f);
        // When the upload flag is false the ring restarts at zero and shows; otherwise its
        // visibility and value are not touched here.
        if (ctIm.isUpLoadExp() == false) {
            this.progressView.setCurrProgress(0);
            this.progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onContentClick() {
        super.onContentClick();

        if (message == null || message.getContent() instanceof CTImageMessage == false)
            return;

        // 点击后弹出图片框
        ArrayList<String> imageUrls = new ArrayList<>();
        int position = 0;
        // Walks all messages and collects a URL only for image messages that have both a directory
        // and a filename.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i) == null || messages.get(i).getContent() instanceof CTImageMessage == false)
                continue;
            CTImageMessage ctIm = (CTImageMessage) messages.get(i).getContent();
            if (ctIm.getDirectory() != null && ctIm.getFilename() != null) {
                imageUrls.add(BusinessRequest.resolveImageUrl(ctIm.getDirectory() + ctIm.getFilename()));
            }
            // The tapped message is matched by identity; position becomes the index of the last
            // added URL, e.g. 2 if the tapped image is the third one with a path.
            if (ctIm == message.getContent()) {
                position = imageUrls.size() - 1;
            }

        }

        ImageSelector.previewImagesAt(imageUrls, position);
    }

    @Override
    public void setProgress(float progress) {
        // At or above 1.0 the ring is hidden rather than drawn full.
        if (progress >= 1.0f) {
            this.progressView.setVisibility(View.GONE);
        } else {
            this.progressView.setCurrProgress(progress);
        }
    }
}
