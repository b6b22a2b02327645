/*
 * Renders a forum row with poster info, summary text and a single thumbnail from the first media
 * item. createContentView inflates the layout and keeps its three child views. setEntity casts the
 * entity to ForumTopic2 and fills those views, so it depends on createContentView having set them.
 */
package com.obvanor.hi7.hi7client.activity.forum.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.cell.base.ForumCell;
import com.obvanor.hi7.hi7client.activity.forum.cell.layout.InvitationInfoLayout;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic2;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.callback.ImageUrlUtils;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;

public class MediaCell extends ForumCell {
    private InvitationInfoLayout invitationInfo;
    private TextView contentText;
    private ImageView mediaView;

    public MediaCell(Context context) {
        super(context);
    }

    public MediaCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MediaCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(getContext(), R.layout.item_forum_content_cell_media, null);
        invitationInfo = (InvitationInfoLayout)view.findViewById(R.id.layout_invitation_info);
        contentText = (TextView)view.findViewById(R.id.txt_content);
        mediaView = (ImageView)view.findViewById(R.id.img_media);

        return view;
    }

    @Override
    public void setEntity(Object entity) {
        super.setEntity(entity);
        // The entity must be a ForumTopic2; any other type throws ClassCastException here.
        ForumTopic2 topic = (ForumTopic2)entity;

        invitationInfo.setInvitationInfo(topic);

        // TextUtils.isEmpty treats both null and "" as empty and hides the text; otherwise face
        // spans are applied to the summary.
        if (TextUtils.isEmpty(topic.getSummary())) {
            contentText.setVisibility(GONE);
        } else {
            contentText.setVisibility(VISIBLE);
            MessageUtils.applyFaceSpans(topic.getSummary(), contentText);
        }

        // getMedia() must not be null. The thumbnail URL is built from the first media item's
        // getExt() value, and no load starts when the media list is empty.
        if (!topic.getMedia().isEmpty()) {
            Glide
                    .with(Application.getInstance())
                    .load(ImageUrlUtils.getThumbnailUrl(topic.getMedia().get(0).getExt()))
                    .into(mediaView);
        }
    }
}
