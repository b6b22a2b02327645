/*
 * Renders a forum row with the poster info block, summary text and a row of up to three square
 * photo thumbnails. createContentView inflates the layout, caches the child views and converts a
 * 15dp side margin and an 8dp gap to pixels. setEntity fills the views from a ForumTopic2.
 * onMeasure sizes the three photos from the parent's width before the normal measure runs, and
 * each slot shows a GIF tag when its URL's extension is gif.
 */
package com.obvanor.hi7.hi7client.activity.forum.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.utils.FileUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.cell.base.ForumCell;
import com.obvanor.hi7.hi7client.activity.forum.cell.layout.InvitationInfoLayout;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic2;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.callback.ImageUrlUtils;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;

public class ImageTextCell extends ForumCell {
    private InvitationInfoLayout invitationInfo;
    private TextView contentText;
    private LinearLayout photoLayout;
    private ImageView photo1;
    private ImageView photo2;
    private ImageView photo3;

    /**
     * Pixel sizes that onMeasure subtracts from the parent's width before splitting it into three
     * photo widths.
     */
    private int sideMargin;
    private int photoGap;

    private TextView gifTag1, gifTag2, gifTag3;

    public ImageTextCell(Context context) {
        super(context);
    }

    public ImageTextCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageTextCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageTextCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(getContext(), R.layout.item_forum_content_cell_image_text, null);
        invitationInfo = (InvitationInfoLayout)view.findViewById(R.id.layout_invitation_info);
        contentText = (TextView)view.findViewById(R.id.txt_content);
        photoLayout = (LinearLayout)view.findViewById(R.id.layout_photos);
        photo1 = (ImageView)view.findViewById(R.id.img_1);
        photo2 = (ImageView)view.findViewById(R.id.img_2);
        photo3 = (ImageView)view.findViewById(R.id.img_3);
        gifTag1 = (TextView) view.findViewById(R.id.img_1_gif);
        gifTag2 = (TextView) view.findViewById(R.id.img_2_gif);
        gifTag3 = (TextView) view.findViewById(R.id.img_3_gif);

        // Converted to pixels once, when the content view is built, so onMeasure does not convert
        // on every pass.
        sideMargin = Dimension.dip2px(15, getContext());
        photoGap = Dimension.dip2px(8, getContext());

        return view;
    }

    @Override
    public void setEntity(Object entity) {
        super.setEntity(entity);
        ForumTopic2 topic = (ForumTopic2)entity;

        invitationInfo.setInvitationInfo(topic);

        if (!TextUtils.isEmpty(topic.getSummary())) {
            MessageUtils.applyFaceSpans(topic.getSummary(), contentText);
            contentText.setVisibility(VISIBLE);
        } else {
            contentText.setVisibility(GONE);
        }

        // A content type of 0 hides the whole photo row without touching the individual slots.
        if (topic.getContentType() == 0) {
            photoLayout.setVisibility(GONE);
        } else {
            // The row is shown only when there is at least one media item; with more than three
            // items only the first three appear.
            if (topic.getMedia().isEmpty()) {
                photoLayout.setVisibility(GONE);
            } else {
                photoLayout.setVisibility(VISIBLE);
            }
            if (topic.getMedia().size() >= 1) {
                String url = topic.getMedia().get(0).getUrl();
                // The extension is compared without regard to case, so "GIF" and "gif" both show
                // the tag.
                if ("gif".equalsIgnoreCase(FileUtils.getExtension(url))) {
                    gifTag1.setVisibility(View.VISIBLE);
                } else {
                    gifTag1.setVisibility(View.GONE);
                }
                photo1.setVisibility(VISIBLE);
                Glide
                        .with(Application.getInstance())
                        .load(ImageUrlUtils.getThumbnailUrl(url))
                        .into(photo1);
            } else {
                // Missing slots are made INVISIBLE, not GONE, so they keep their space and the
                // photos present stay in their thirds; with two items the third place is left
                // blank.
                photo1.setVisibility(View.INVISIBLE);
            }

            if (topic.getMedia().size() >= 2) {
                String url = topic.getMedia().get(1).getUrl();
                if ("gif".equalsIgnoreCase(FileUtils.getExtension(url))) {
                    gifTag2.setVisibility(View.VISIBLE);
                } else {
                    gifTag2.setVisibility(View.GONE);
                }
                photo2.setVisibility(VISIBLE);
                Glide
                        .with(Application.getInstance())
                        .load(ImageUrlUtils.getThumbnailUrl(url))
                        .into(photo2);
            } else {
                photo2.setVisibility(View.INVISIBLE);
            }

            if (topic.getMedia().size() >= 3) {
                String url = topic.getMedia().get(2).getUrl();
                if ("gif".equalsIgnoreCase(FileUtils.getExtension(url))) {
                    gifTag3.setVisibility(View.VISIBLE);
                } else {
                    gifTag3.setVisibility(View.GONE);
                }
                photo3.setVisibility(VISIBLE);
                Glide
                        .with(Application.getInstance())
                        .load(ImageUrlUtils.getThumbnailUrl(url))
                        .into(photo3);
            } else {
                photo3.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View parent = (View)getParent();
        if (parent != null) {
            // Each photo gets a third of the parent's width after two side margins and two gaps.
            // If sideMargin is 45 and photoGap is 24, a 1080px parent gives (1080 - 90 - 48) / 3 =
            // 314px.
            int width = (parent.getWidth() - sideMargin * 2 - photoGap * 2) / 3;

            ViewGroup.LayoutParams lp1 = photo1.getLayoutParams();
            // Layout params change only when photo1's width differs, which avoids asking for a new
            // layout on every measure pass. All three photos change together, so they stay equal
            // and square.
            if (width != lp1.width) {
                lp1.width = width;
                lp1.height = width;
                photo1.setLayoutParams(lp1);

                ViewGroup.LayoutParams lp2 = photo2.getLayoutParams();
                lp2.width = width;
                lp2.height = width;
                photo2.setLayoutParams(lp2);

                ViewGroup.LayoutParams lp3 = photo3.getLayoutParams();
                lp3.width = width;
                lp3.height = width;
                photo3.setLayoutParams(lp3);
            }
        }
        // The normal measure runs after the photo sizes are set, so it sees the new sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
