/*
 * Shows a forum participation entry whose body is a row of up to three topic thumbnails beneath
 * the shared header built by ParticipationCell. createBodyView runs while the base constructor is
 * still in init and caches the image views. setEntity lets the base bind the comment first, then
 * fills each slot in order from the topic's media list.
 */
package com.obvanor.hi7.hi7client.activity.forum.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.cell.base.ParticipationCell;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumComment;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic2;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.callback.ImageUrlUtils;

/**
 * 论坛帖子item，带三个缩略图
 *
 */
public class ImageTextParticipationCell extends ParticipationCell {
    private TextView titleText;
    private android.widget.LinearLayout photosLayout;
    /**
     * These are assigned from createBodyView while the superclass constructor is still running.
     * They carry no initializer, and adding one would reset them to null once that constructor
     * returns.
     */
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;

    public ImageTextParticipationCell(Context context) {
        super(context);
    }

    public ImageTextParticipationCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageTextParticipationCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageTextParticipationCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View createBodyView() {
        View bodyView = View.inflate(getContext(), R.layout.item_forum_content_participation_cell_image_text, null);
        photosLayout = (LinearLayout) bodyView.findViewById(R.id.layout_photos);
        image1 = (ImageView) bodyView.findViewById(R.id.img_1);
        image2 = (ImageView) bodyView.findViewById(R.id.img_2);
        image3 = (ImageView) bodyView.findViewById(R.id.img_3);
        return bodyView;
    }

    @Override
    public void setEntity(Object entity) {
        super.setEntity(entity);
        // Callers must bind a ForumComment here, and its topic and media list must be non-null,
        // since both are dereferenced without checks.
        ForumComment comment = (ForumComment) entity;

        ForumTopic2 topic = comment.getTopic();
        // Slot n shows media item n-1 only when the list holds at least n items. With two items,
        // image1 and image2 load and image3 is made invisible. Visibility is set on every bind, so
        // a reused cell does not keep slots from a previous entity.
        if (topic.getMedia().size() >= 1) {
            image1.setVisibility(View.VISIBLE);
            // Loads the thumbnail URL derived from the media URL using the application context.
            // DiskCacheStrategy.SOURCE caches the downloaded source data on disk.
            Glide
                    .with(Application.getInstance())
                    .load(ImageUrlUtils
                            .getThumbnailUrl(topic.getMedia().get(0).getUrl()))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image1);
        } else {
            // INVISIBLE, unlike GONE, keeps the empty slot's space in the row.
            image1.setVisibility(View.INVISIBLE);
        }
        if (topic.getMedia().size() >= 2) {
            image2.setVisibility(View.VISIBLE);
            Glide.with(Application.getInstance())
                    .load(ImageUrlUtils.getThumbnailUrl(topic.getMedia().get(1).getUrl())).diskCacheStrategy(DiskCacheStrategy.SOURCE).
                    into(image2);
        } else {
            image2.setVisibility(View.INVISIBLE);
        }
        if (topic.getMedia().size() >= 3) {
            image3.setVisibility(View.VISIBLE);
            Glide
                    .with(Application.getInstance())
                    .load(ImageUrlUtils
                            .getThumbnailUrl(topic.getMedia().get(2)
                                    .getUrl())).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(image3);
        } else {
            image3.setVisibility(View.INVISIBLE);
        }
    }

}
