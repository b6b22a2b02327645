/*
 * Shows forum topics in a RecyclerView in which each row is a ForumCell chosen by CellFactory from
 * the topic's type and content type. The cell that CellFactory.createByIndex returns is itself the
 * holder's itemView. Binding hands the topic at that position to the cell.
 */
package com.obvanor.hi7.hi7client.activity.forum.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.forum.cell.base.ForumCell;
import com.obvanor.hi7.hi7client.activity.forum.cell.factory.CellFactory;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic2;

import java.util.ArrayList;
import java.util.List;

public class ForumListAdapter extends LoadMoreAdapter {

    /**
     * getItems returns this list itself, so a caller that changes it must also notify the adapter.
     */
    private List<ForumTopic2> items = new ArrayList<>();

    public ForumListAdapter(@NonNull Context context, @NonNull RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    /**
     * This notifies at once, so the list drops the old rows straight away.
     */
    public void clearItems() {
        items.clear();
        // The refresh happens even when the list was already empty.
        notifyDataSetChanged();
    }

    public void addItems(List<ForumTopic2> addItems) {
        if (addItems != null && !addItems.isEmpty()) {
            // A null or empty batch skips the refresh.
            items.addAll(addItems);
            notifyDataSetChanged();
        }
    }

    public List<ForumTopic2> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int type) {
        ForumCell cell = CellFactory.createByIndex(context, type);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the cell.
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public int getLoadMoreViewType() {
        return CellFactory.count();
    }

    @Override
    protected int getDataViewType(int position) {
        return CellFactory.indexOf(items.get(position).getType(),
                items.get(position).getContentType());
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The itemView is always the ForumCell built in createDataViewHolder, so this cast matches
        // it.
        ForumCell cell = (ForumCell) holder.itemView;
        cell.setEntity(items.get(position));
    }
}
