/*
 * Drives the forum topic detail RecyclerView as one header, the loaded comments and one footer,
 * with the load-more row handled by LoadMoreAdapter. Positions map to types by offset: position 0
 * is the header, positions 1 to comments.size() are comments and the last data position is the
 * footer. The header holder is built once and reused, and updateHeaderCounts and refreshHeader act
 * on that same instance. A comment's reply action opens a one-item sheet, and choosing delete
 * sends a request that removes the comment when it succeeds.
 */
package com.obvanor.hi7.hi7client.activity.forum.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.widget.ActionSheet;
import com.obvanor.hi7.foundation.widget.WebViewProgressBar;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumComment;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;

public class ForumDetailAdapter extends LoadMoreAdapter {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_FOOTER = 2;

    private int headerCount = 1; // 都只会有一个
    private int footerCount = 1;

    /**
     * Stays null until setForumAndAddComments receives a topic; until then header binding is
     * skipped and the footer is bound with null.
     */
    private ForumTopic forumInfo;
    private ArrayList<ForumComment> comments = new ArrayList<>();

    private final LayoutInflater inflater;
    private WebViewProgressBar progressBar;
    // 头部控件只创建一次并复用
    private ForumDetailViewHolder headerHolder;

    public ForumDetailAdapter(Context context, RecyclerView recyclerView, WebViewProgressBar progressBar) {
        super(context, recyclerView);
        this.inflater = LayoutInflater.from(context);
        this.progressBar = progressBar;
    }

    @Override
    public int getDataCount() {
        // With 5 comments this gives 1 + 5 + 1 = 7 data rows, positions 0 to 6.
        return headerCount + comments.size() + footerCount;
    }

    @Override
    public int getLoadMoreViewType() {
        return 3; // 排在头部、评论、底部三种类型之后
    }

    /**
     * @param type 等于getDataViewType()方法返回值。
     */
    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder = null;
        // Only the first request for the header type inflates a layout; every later request
        // returns the same holder.
        if (type == TYPE_HEADER) {
            if (headerHolder == null) {
                headerHolder = new ForumDetailViewHolder(inflater.inflate(R.layout.layout_forumdetail_header,parent, false), progressBar);
            }
            holder = headerHolder;
        } else if (type == TYPE_COMMENT){
            holder = new CommentViewHolder(inflater.inflate(R.layout.item_forumdetail_comment, null));
        } else if (type == TYPE_FOOTER) {
            holder = new TagFooterViewHolder(inflater.inflate(R.layout.layout_forumdetail_foot, parent, false));
        }

        return holder;
    }

    @Override
    protected int getDataViewType(int position) {
        int size = comments.size();
        if (headerCount != 0 && position < headerCount) {  //头部
            return TYPE_HEADER;
        }
        // Any position at or past headerCount + size is the footer: with 5 comments, position 6 is
        // the footer and positions 1 to 5 are comments.
        if (footerCount != 0 && position >= (size + headerCount)) { //底部
            return TYPE_FOOTER;
        }
        return TYPE_COMMENT;
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ForumDetailViewHolder) {
            ForumDetailViewHolder HeaderHolder = (ForumDetailViewHolder)holder;
            if (forumInfo != null) {
                // The header receives the comment list and the RecyclerView's current width along
                // with the topic.
                HeaderHolder.bind(forumInfo, comments, recyclerView.getWidth());
            }
        } else if (holder instanceof CommentViewHolder) {
            // Subtracting headerCount turns an adapter position into a list index, so position 3
            // reads comments.get(2).
            final ForumComment comment = comments.get(position - headerCount);
            ((CommentViewHolder) holder).bind(comment, position);
            ((CommentViewHolder)holder).setReplyListener(new CommentViewHolder.ReplyListener() {
                @Override
                public void onReply(String id, int position) {
                    showDeleteMenu(id, position);
                }
            });
        } else if (holder instanceof TagFooterViewHolder) {
            if (forumInfo == null) {
                ((TagFooterViewHolder) holder).bind(null);
            } else {
                ((TagFooterViewHolder) holder).bind(forumInfo.getReplies());
            }
        }
    }

    /**
     * addComments must not be null, since size() is called on it. A null forum keeps the topic
     * already held, and the list is refreshed even when nothing was added.
     */
    public void setForumAndAddComments(ArrayList<ForumComment> addComments, ForumTopic forum) {
        if (addComments.size() > 0) {
            comments.addAll(addComments);
        }
        if (null != forum) {
            forumInfo = forum;
        }
        notifyDataSetChanged();
    }

    public void addComments(ArrayList<ForumComment> addComments) {
        // A null or empty batch leaves the list as it is and skips the refresh.
        if (addComments != null && addComments.size() != 0) {
            comments.addAll(addComments);
            notifyDataSetChanged();
        }
    }

    public void addComment(ForumComment comment) {
        if (null != comment) {
            comments.add(comment);
            notifyDataSetChanged();
        }
    }

    public void refreshHeader(){
       if(headerHolder != null){
           // Only releases the header's WebView, and does nothing if no header has been created
           // yet.
           headerHolder.releaseWebView();
       }
    }

    public void updateHeaderCounts(int addCount, int selectCount) {
        if (headerHolder != null) {
            headerHolder.updateImageSize(addCount, selectCount);
        }
    }

    /**
     * 只显示删除菜单。
     */
    private void showDeleteMenu(final String commentId, final int position) {
        // The comment object is captured now because the list may shift before an action is
        // chosen, and position may then point at a different comment.
        final ForumComment target = comments.get(position - headerCount);
        new ActionSheet()
                .addAction(R.string.forum_0036)
                .setListener(new ActionSheet.OnActionSelectedListener() {
                    @Override
                    public void onActionSelected(ActionSheet actionSheet, int which, @Nullable Object tag) {
                        // 目前只有删除
                        if (which == 0) {
                            // The position is recomputed from the captured object. If that object
                            // is already gone, indexOf gives -1 and the position becomes 0, so
                            // deleteComment finds no target.
                            deleteComment(commentId, comments.indexOf(target) + headerCount);
                        }
                    }
                }).canCancel(true).show();
    }

    private void deleteComment(final String commentId, final int position) {
        final int index = position - headerCount;
        // An index outside the list gives a null target, and removing null on success then changes
        // nothing.
        final ForumComment target = index >= 0 && index < comments.size() ? comments.get(index) : null;
        BusinessRequest request = ApiRequests.deleteDcCommentRequest(commentId);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                ToastHelper.showToast("删除成功");
                // The comment object captured when the delete was requested is removed, wherever
                // it now sits in the list.
                comments.remove(target);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object tag) {
                // On failure the list is left unchanged and only the exception's message is shown.
                ToastHelper.showToast(exception.getMessage());
            }
        });
        request.execute();
    }

}
