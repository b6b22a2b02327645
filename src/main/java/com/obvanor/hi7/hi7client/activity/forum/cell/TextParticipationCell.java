/*
 * Shows a forum participation entry whose body is one text view, filled in setEntity from one of
 * three cases. These are the text of the comment being replied to, a red notice when the topic is
 * not valid, or the topic's summary. The text view is cached by createBodyView during
 * construction.
 */
package com.obvanor.hi7.hi7client.activity.forum.cell;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.cell.base.ParticipationCell;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumComment;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;

/**
 * 论坛帖子item，纯文本
 *
 */
public class TextParticipationCell extends ParticipationCell {
    private TextView contentText;

    public TextParticipationCell(Context context) {
        super(context);
    }

    public TextParticipationCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextParticipationCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextParticipationCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View createBodyView() {
        View bodyView = View.inflate(getContext(), R.layout.item_forum_content_participation_cell_text, null);
        contentText = (TextView) bodyView.findViewById(R.id.txt_content);
        return bodyView;
    }

    @Override
    public void setEntity(Object entity) {
        super.setEntity(entity);

        ForumComment comment = (ForumComment) entity;
        // The reply case is checked first, so it is shown even when the topic is invalid; face
        // spans are applied through MessageUtils.
        if (comment.hasSupTopic()) {// 二楼回复某楼层，直接展示某楼层文字描述
            MessageUtils.applyFaceSpans(comment.getSupComment().getContent(),
                    contentText);
        } else if (!comment.isTopicValid()) {
            // The notice comes from string resource forum_0027 and is coloured red over its full
            // length, from 0 to ss.length(). The string is set once, so all of it stays red.
            SpannableString ss = new SpannableString(contentText.getContext()
                    .getString(R.string.forum_0027));
            ss.setSpan(new ForegroundColorSpan(Color.RED), 0, ss.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentText.setText(ss);
        } else {
            /*
             * 一层回复楼层的文字摘要
             */
            MessageUtils.applyFaceSpans(comment.getTopic().getSummary(),
                    contentText);
        }
    }
}
