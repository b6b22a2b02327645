/*
 * Fills a ListView with forum comment rows from the list given at construction; the adapter keeps
 * that list by reference and does not copy it. getView inflates or reuses a row and gets the
 * ItemViewHolder cached in the row's tag. It then writes the comment's floor, text, nickname,
 * count and time, picks the like icon and loads the avatar with Glide. A tap on the like icon goes
 * to CommentViewHolder.toggleLike, along with the icon and count views it may update.
 */
package com.obvanor.hi7.hi7client.activity.forum.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumComment;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.util.List;

public class CommentAdapter extends BaseAdapter{
	
	private List<ForumComment> comments;
	private Context context;
	
	public CommentAdapter(Context context, List<ForumComment> data){
		this.context = context;
		this.comments = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return comments == null?0:comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids shift when comments are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled row keeps its inflated views and its tag, so only a new row needs inflating.
		if(convertView == null){
			view = View.inflate(context, R.layout.item_forumdetail_comment, null);
		}else{
			view = convertView;
		}
		
		final ForumComment comment = comments.get(position);
		final ItemViewHolder holder = ItemViewHolder.from(view);
		holder.floor.setText(comment.getFloor());
		holder.message.setText(comment.getMessage());
		holder.nick.setText(comment.getNickName());
		holder.commentCount.setText(comment.getCommentCount());
		holder.time.setText(comment.getCreateTimeFormatted());
		// An empty or "0" praised value shows the not-liked icon; any other value, such as "1",
		// shows the liked one.
		holder.likeIcon.setImageResource(
				TextUtils.isEmpty(comment.getPraised()) || "0".equals(comment.getPraised())
					? R.drawable.luntan_dianzan_no
					: R.drawable.luntan_dianzan_yes);
		
		// The listener is set again on every bind, so a recycled row acts on the comment it now
		// shows and not on an earlier one.
		holder.likeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentViewHolder.toggleLike(comment, holder.likeIcon, holder.commentCount);
			}
		});
		
		Glide.with(context).load(BusinessRequest.resolveImageUrl(comment.getHeadImg())).dontAnimate().into(holder.avatar);
		
		return view;
	}
	
	static class ItemViewHolder{
		CircleImageView avatar;
		TextView nick;
		TextView floor;
		TextView time;
		TextView commentCount;
		ImageView likeIcon;
		TextView message;
		
		public ItemViewHolder(View container){
			avatar = (CircleImageView) container.findViewById(R.id.civ_commment_icon);
			nick = (TextView) container.findViewById(R.id.tv_commment_nick);
			floor = (TextView) container.findViewById(R.id.tv_floor);
			time = (TextView) container.findViewById(R.id.tv_comment_time);
			commentCount = (TextView) container.findViewById(R.id.tv_comment_num);
			likeIcon = (ImageView) container.findViewById(R.id.iv_comment_like);
			message = (TextView) container.findViewById(R.id.tv_comment_message);
		}
		
		/**
		 * The holder is built once per row view and stored in its tag, so later binds skip the
		 * findViewById lookups.
		 */
		public static ItemViewHolder from(View view){
			ItemViewHolder holder = (ItemViewHolder) view.getTag();
			if(holder == null){
				holder = new ItemViewHolder(view);
				view.setTag(holder);
			}
			return holder;
		}
	}
}
