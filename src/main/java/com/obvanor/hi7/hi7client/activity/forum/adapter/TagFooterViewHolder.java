/*
 * Shows a footer link named after the first section tag of a topic, or hides the footer when there
 * are no sections. Tapping it opens the TagTopic page through WebViewActivityManager, passing the
 * tag name and tag id as extras. bind must run before any click, because onClick reads the items
 * list.
 */
package com.obvanor.hi7.hi7client.activity.forum.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic;
import com.obvanor.hi7.hi7client.app.WebViewActivityManager;

import java.util.List;

public class TagFooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    TextView footerView;
    List<ForumTopic.TopicSectionInfo> items;

    public TagFooterViewHolder(View itemView) {
        super(itemView);

        footerView = (TextView) itemView.findViewById(R.id.tv_foot);
    }

    public void bind(List<ForumTopic.TopicSectionInfo> items){
        this.items = items;
        // A null or empty list hides the footer and attaches no click listener.
        if (items != null && items.size() != 0){
            footerView.setVisibility(View.VISIBLE);

            String str = String.format(itemView.getContext().getResources().getString(R.string.forum_detail_article_bottom_label), items.get(0).getTagName());
            footerView.setText(str);
            footerView.setOnClickListener(this);
            // The tag name is stored on the view, and onClick reads it back as the "tag" extra.
            footerView.setTag(items.get(0).getTagName());

        }else{
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Only clicks on tv_foot are handled; any other view id does nothing.
        switch (v.getId()){
            case R.id.tv_foot:
                intent = new Intent();
                intent.putExtra("tag", (String)v.getTag());
                // An empty list gives an empty tagId; otherwise the id comes from the first
                // section, the same one the label names.
                intent.putExtra("tagId", items.size() == 0 ? "" : items.get(0).getTagId());
                WebViewActivityManager.getActivityManager().startWithAction(".activity.forum.TagTopic", intent);
                break;
        }
    }
}
