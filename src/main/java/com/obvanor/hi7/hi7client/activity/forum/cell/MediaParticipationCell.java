/*
 * Shows a forum participation entry whose body is a single thumbnail for the topic's first media
 * item, under the shared header from ParticipationCell. createBodyView caches the image view
 * during construction, and setEntity fills it after the base has bound the comment.
 */
package com.obvanor.hi7.hi7client.activity.forum.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.cell.base.ParticipationCell;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumComment;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic2;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.callback.ImageUrlUtils;

/**
 * 论坛帖子item，带图片和视频的缩略图
 *
 */
public class MediaParticipationCell extends ParticipationCell {
    private TextView titleText;
    private ImageView mediaImage;

    public MediaParticipationCell(Context context) {
        super(context);
    }

    public MediaParticipationCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaParticipationCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MediaParticipationCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View createBodyView() {
        View bodyView = View.inflate(getContext(), R.layout.item_forum_content_participation_cell_media, null);
        mediaImage = (ImageView) bodyView.findViewById(R.id.img_media);
        return bodyView;
    }

    @Override
    public void setEntity(Object entity) {
        super.setEntity(entity);
        // Assumes a ForumComment with a non-null topic and media list; nothing here checks the
        // type.
        ForumComment comment = (ForumComment) entity;

        ForumTopic2 topic = comment.getTopic();
        // The thumbnail URL is built from the first item's getExt() value, not getUrl(). With an
        // empty list Glide is not called and the image view is left as it was.
        if (!topic.getMedia().isEmpty()) {
            Glide
                    .with(Application.getInstance())
                    .load(ImageUrlUtils.getThumbnailUrl(topic
                            .getMedia().get(0).getExt())).into(mediaImage);
        }
    }
}
