/*
 * Shows a video message as a cover image and plays it on click. refresh picks local file URLs for
 * sent messages and resolved server URLs for received ones, stores them in videoUrl and coverUrl,
 * and loads the cover. onContentClick passes videoUrl to VideoPlayerActivity.
 */
package com.obvanor.hi7.hi7client.activity.im.cell;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.common.VideoPlayerActivity;
import com.obvanor.hi7.hi7client.activity.im.cell.base.ChatMessageCell;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.message.VideoMessage;

/**
 * 视频信息提供者
 *
 */
public class VideoMessageProvider extends ChatMessageCell {

    protected ImageView coverImage;
    /**
     * Written only by refresh when the content is a VideoMessage; onContentClick plays whatever
     * value it holds.
     */
    protected String videoUrl;
    protected String coverUrl;

    public VideoMessageProvider(Context context, int type) {
        super(context, type);
    }

    @NonNull
    @Override
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ViewGroup root = super.initView(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.item_chat_cell_video_message, root);
        coverImage = (ImageView) findViewById(R.id.cell_message_video_image);
        return root;
    }

    @Override
    protected void refresh() {
        super.refresh();
        if (message != null && message.getContent() instanceof VideoMessage) {
            // Transparent background replaces the black one set for non-video content.
            coverImage.setBackgroundColor(Color.TRANSPARENT);
            VideoMessage videoMessage = (VideoMessage) message.getContent();
            if (isSend()) {
                videoUrl = "file://".concat(videoMessage.getVideoLocalUrl());
                coverUrl = "file://".concat(videoMessage.getVideoLocalImage());
            } else {
                videoUrl = BusinessRequest.resolveImageUrl(videoMessage.getVideoUrl());
                coverUrl = BusinessRequest.resolveImageUrl(videoMessage.getVideoImageUrl());
            }
            // An empty cover URL skips the image load.
            if (!TextUtils.isEmpty(coverUrl)) {
                Glide.with(Application.getInstance()).load(coverUrl).into(coverImage);
            }
        } else {
            coverImage.setBackgroundColor(Color.BLACK);
            coverImage.setImageDrawable(null);
        }
    }

    @Override
    protected void onContentClick() {
        super.onContentClick();

        // Below Lollipop an https URL is rewritten to http before playing. The field itself is
        // changed, so later clicks reuse the http form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(videoUrl)) {
            videoUrl = videoUrl.replace("https://", "http://");
        }
        VideoPlayerActivity.play(videoUrl);
    }
}
