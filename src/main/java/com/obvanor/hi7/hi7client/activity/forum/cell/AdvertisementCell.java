/*
 * Renders an advertisement row in the forum list: summary text with face spans, the poster's
 * avatar and nickname, and one large image from the first media item. createContentView inflates
 * the layout and keeps references to its child views. setEntity fills those views from a
 * ForumTopic2, so it depends on createContentView having run first.
 */
package com.obvanor.hi7.hi7client.activity.forum.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.cell.base.ForumCell;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic2;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.callback.ImageUrlUtils;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;

public class AdvertisementCell extends ForumCell {
    private TextView contentText;
    private CircleImageView iconView;
    private ImageView imageView;
    private TextView nameText;

    public AdvertisementCell(Context context) {
        super(context);
    }

    public AdvertisementCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvertisementCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdvertisementCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(getContext(), R.layout.item_forum_content_cell_advertisement, null);
        contentText = (TextView) view.findViewById(R.id.txt_content);
        iconView = (CircleImageView) view.findViewById(R.id.img_icon);
        imageView = (ImageView) view.findViewById(R.id.img);
        nameText = (TextView) view.findViewById(R.id.txt_name);

        return view;
    }

    @Override
    public void setEntity(Object entity) {
        super.setEntity(entity);
        // The entity must be a ForumTopic2; any other type throws ClassCastException here.
        ForumTopic2 topic = (ForumTopic2) entity;

        // Visibility is set on both branches, so a recycled cell never keeps the previous topic's
        // text state.
        if (!TextUtils.isEmpty(topic.getSummary())) {
            MessageUtils.applyFaceSpans(topic.getSummary(), contentText);
            contentText.setVisibility(VISIBLE);
        } else {
            contentText.setVisibility(GONE);
        }
        // Glide is given the application instead of this view, so the load is not tied to an
        // activity's lifecycle.
        Glide.with(Application.getInstance()).load(BusinessRequest.resolveImageUrl(topic.getHeadImg())).into(iconView);

        nameText.setText(topic.getNickName());

        // getMedia() must not be null. Only the first media item is shown, loaded from its large
        // image URL; with no media the image view is hidden.
        if (topic.getMedia().size() > 0) {
            imageView.setVisibility(VISIBLE);
            Glide
                    .with(Application.getInstance())
                    .load(ImageUrlUtils.getLargeImageUrl(topic.getMedia().get(0).getUrl()))
                    .into(imageView);
        } else {
            imageView.setVisibility(GONE);
        }
    }
}
