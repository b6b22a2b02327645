/*
 * Backs the left-hand list of profession types. Each row loads the type's icon with Glide from the
 * URL built by BusinessRequest.resolveImageUrl, shows its name, and marks the row at
 * selectedPosition as selected. A tap moves the selection, rebinds all rows so only one stays
 * selected, and then informs the OnTypeSelectListener with the tapped index.
 */
package com.obvanor.hi7.hi7client.activity.information.profession.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.profession.entity.ProfessionTypeEntity;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.util.List;

/**
 * 行业大类列表适配器
 */

public class ProfessionTypeAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * May be null; getItemCount treats null as zero rows.
     */
    private List<ProfessionTypeEntity> types;

    public ProfessionTypeAdapter(Context context, List<ProfessionTypeEntity> types) {
        this.context = context;
        this.types = types;
    }

    public interface OnTypeSelectListener {
        void onTypeSelected(int index);
    }

    private OnTypeSelectListener listener;

    public OnTypeSelectListener getListener() {
        return listener;
    }

    public void setListener(OnTypeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Set by the owner before the adapter is attached; defaults to 0, so the first row is
     * highlighted unless told otherwise.
     */
    private int selectedPosition;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTypeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTypeViewHolder((TypeViewHolder)holder, position);
    }

    public TypeViewHolder createTypeViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_profession_type, parent, false);
        return new TypeViewHolder(itemView);
    }

    public void bindTypeViewHolder(TypeViewHolder holder, final int position) {
        ProfessionTypeEntity type = types.get(position);
        Glide.with(context)
                .load(BusinessRequest.resolveImageUrl(type.getIcon()))
                .into(holder.iconView);
        holder.nameView.setText(type.getName());
        // Set on every bind, so a recycled row drops a selected state left over from another
        // position.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // notifyDataSetChanged rebinds every row, which clears the old row's selected
                // state; a tap on the already selected row skips the rebind but still reaches the
                // listener.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
                if (listener != null) {
                    listener.onTypeSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return types == null ? 0 : types.size();
    }

    class TypeViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;

        TypeViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            nameView = (TextView) view.findViewById(R.id.tv_profession_type);
        }
    }

}
