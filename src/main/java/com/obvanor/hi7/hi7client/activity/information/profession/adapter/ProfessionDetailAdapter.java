/*
 * Backs the right-hand list of detail entries. Each row reuses the item_profession_type layout
 * with the icon hidden and its own colors, shows the entry's name, and reports taps by position to
 * an OnDetailClickListener. The owner replaces the list through setDetails and must then call
 * notifyDataSetChanged itself, as the activity does.
 */
package com.obvanor.hi7.hi7client.activity.information.profession.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.profession.entity.ProfessionTypeEntity;

import java.util.List;

/**
 * 行业小类列表适配器
 */

public class ProfessionDetailAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * May be null; getItemCount treats null as zero rows.
     */
    private List<ProfessionTypeEntity.ProfessionDetailTypeEntity> details;

    public ProfessionDetailAdapter(Context context, List<ProfessionTypeEntity.ProfessionDetailTypeEntity> details) {
        this.context = context;
        this.details = details;
    }

    public List<ProfessionTypeEntity.ProfessionDetailTypeEntity> getDetails() {
        return details;
    }

    public void setDetails(List<ProfessionTypeEntity.ProfessionDetailTypeEntity> details) {
        // Only swaps the reference; RecyclerView sees no change until the caller notifies.
        this.details = details;
    }

    public interface OnDetailClickListener {
        void onDetailClick(int index);
    }

    private OnDetailClickListener listener;

    public OnDetailClickListener getListener() {
        return listener;
    }

    public void setListener(OnDetailClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDetailViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDetailViewHolder((DetailViewHolder)holder, position);
    }

    public DetailViewHolder createDetailViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_profession_type, parent, false);
        return new DetailViewHolder(itemView);
    }

    /**
     * position is captured at bind time, so the listener receives the index into details as it was
     * when this row was bound.
     */
    public void bindDetailViewHolder(DetailViewHolder holder, final int position) {
        final ProfessionTypeEntity.ProfessionDetailTypeEntity detail = details.get(position);
        holder.nameView.setText(detail.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDetailClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return details == null ? 0 : details.size();
    }

    class DetailViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        DetailViewHolder(View view) {
            super(view);
            // Hides the icon that the shared layout carries for the type list, and gives rows the
            // c4 text color and c8 background so they look different from type rows.
            view.findViewById(R.id.iv_icon).setVisibility(View.GONE);
            nameView = (TextView) view.findViewById(R.id.tv_profession_type);
            nameView.setTextColor(context.getResources().getColor(R.color.c4));
            view
                    .setBackgroundResource(R.color.c8);
        }
    }

}
