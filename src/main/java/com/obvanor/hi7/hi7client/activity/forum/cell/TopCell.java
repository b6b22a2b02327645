/*
 * Renders a forum row with poster info, summary text and an image from the first media item,
 * hiding the image when there is none. createContentView inflates the layout and keeps the child
 * views. setEntity casts the entity to ForumTopic2 and fills those views.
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
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;

public class TopCell extends ForumCell {
    private InvitationInfoLayout invitationInfo;
    private TextView contentText;
    private ImageView imageView;

    public TopCell (Context context) {
        super(context);
    }

    public TopCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TopCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(getContext(), R.layout.item_forum_content_cell_top, null);
        invitationInfo = (InvitationInfoLayout) view.findViewById(R.id.layout_invitation_info);
        contentText = (TextView)view.findViewById(R.id.txt_content);
        imageView = (ImageView)view.findViewById(R.id.img);

        return view;
    }

    @Override
    public void setEntity(Object entity) {
        super.setEntity(entity);
        ForumTopic2 topic = (ForumTopic2)entity;
        invitationInfo.setInvitationInfo(topic);

        // Visibility is set on both branches, so a recycled cell does not keep the previous
        // topic's text state.
        if (!TextUtils.isEmpty(topic.getSummary())) {
            MessageUtils.applyFaceSpans(topic.getSummary(), contentText);
            contentText.setVisibility(VISIBLE);
        } else {
            contentText.setVisibility(GONE);
        }

        // getMedia() must not be null; an empty list hides the image view.
        if (topic.getMedia().size() == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // The URL goes through BusinessRequest.resolveImageUrl instead of a thumbnail helper.
            // DiskCacheStrategy.SOURCE makes Glide keep the original downloaded data on disk, not
            // the resized result.
            Glide
                    .with(Application.getInstance())
                    .load(BusinessRequest.resolveImageUrl(topic.getMedia().get(0).getUrl()))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                    .into(imageView);
        }
    }
}
