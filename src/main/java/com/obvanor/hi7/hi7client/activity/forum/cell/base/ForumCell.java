/*
 * Base view for forum list items. Construction inflates a shared frame with a tag badge and a
 * content slot, asks the subclass for its content through createContentView, and installs a click
 * handler. setEntity stores the bound object, which the handler reads later. A ForumTopic2 entity
 * opens the topic details screen, passing the cell's list position and fromTag as set by the list.
 * Subclasses overriding init must call super.init() first so the base layout exists before they
 * use it.
 */
package com.obvanor.hi7.hi7client.activity.forum.cell.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic2;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;

/**
 * 邀约单元
 * 子类需继承并实现 createContentView() 返回内容view
 *
 */
public abstract class ForumCell extends FrameLayout {
    /**
     * The bound item, read by the click handlers. It stays null until setEntity is called, and
     * clicks do nothing while it is null.
     */
    protected Object entity;

    /**
     * Values accepted by setInvitationTag; each value other than TAG_NONE selects a badge
     * drawable.
     */
    public static final int TAG_NONE = -1;
    public static final int TAG_TOP = 1;
    public static final int TAG_PUBLICITY = 2;
    public static final int TAG_DELETE = 3;

    private FrameLayout contentLayout;
    private TextView tagView;
    //在整个列表中的位置
    private int position;
    //在哪个页面展示的
    private String fromTag;
    //是否打开用户详情
    private boolean openUserInfo = true;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getFromTag() {
        return fromTag;
    }

    public void setFromTag(String fromTag) {
        this.fromTag = fromTag;
    }

    public ForumCell(Context context) {
        super(context);

        init();
    }

    public ForumCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ForumCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ForumCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }


    /**
     * Runs from every constructor, so createContentView is called before any subclass constructor
     * body or field initializer has run. Fields a subclass assigns there must have no initializer,
     * or the initializer would overwrite them with null afterwards.
     */
    protected void init() {
        // Cells are made in code for the lists, which would otherwise wrap them to their content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View.inflate(getContext(), R.layout.item_forum_cell_base, this);
        contentLayout = (FrameLayout) findViewById(R.id.layout_content);
        tagView = (TextView) findViewById(R.id.txt_tag);
        // A null content view is allowed and leaves the content slot empty.
        View contentView = createContentView();
        if (contentView != null) {
            contentLayout.addView(contentView);
        }

        // A view holds one click listener, so a subclass calling setOnClickListener after
        // super.init() replaces this one.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (entity == null || !(entity instanceof ForumTopic2)) {
                    return;
                }

                AnalyticsManager.getInstance().onEvent(
                        "社区流程", "点击查看话题详情");

                ForumTopic2 topic = (ForumTopic2)entity;
                Intent intent = new Intent();
                intent.putExtra("intent_key_topic_id", topic.getTid());
                // Position and fromTag are 0 and null unless the list set them before the click.
                intent.putExtra("intent_key_forum_position", ForumCell.this.getPosition());
                intent.putExtra("intent_key_forum_from", ForumCell.this.getFromTag());
                ActivityManager.getActivityManager().startWithAction(".activity.forum.ForumDetails",
                        intent);
            }
        });

        setInvitationTag(TAG_NONE);
    }

    /**
     * Values that match no case leave the badge background unchanged, and TAG_NONE clears it to
     * transparent.
     */
    public void setInvitationTag(int tag) {
        switch (tag) {
            case TAG_NONE:
                tagView.setBackgroundColor(Color.TRANSPARENT);
                break;
            case TAG_TOP:
                tagView.setBackgroundResource(R.drawable.forum_tag_top);
                break;
            case TAG_PUBLICITY:
                tagView.setBackgroundResource(R.drawable.forum_tag_publicity);
                break;
            case TAG_DELETE:
                tagView.setBackgroundResource(R.drawable.forum_tag_delete);
                break;
        }
    }

    protected abstract View createContentView();

    public void setEntity(Object entity) {
        this.entity = entity;
    }

    public boolean isOpenUserInfo() {
        return openUserInfo;
    }

    public void setIsOpenUserInfo(boolean openUserInfo) {
        this.openUserInfo = openUserInfo;
    }
}
