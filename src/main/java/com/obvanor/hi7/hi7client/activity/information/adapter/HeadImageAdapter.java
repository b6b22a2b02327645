/*
 * Drives an editable grid of profile head images: one cell per image path in the shared list, plus
 * a trailing "add" cell while there are fewer than eight. Touching an image cell starts a drag
 * through OnStartDragListener, and onItemMoved reorders the list and marks the edit activity as
 * changed. The close button and a finished upload call back into MyInformationEditActivity, which
 * must be the context passed in. The list is held by reference, so every reorder or removal here
 * changes the caller's list.
 */
package com.obvanor.hi7.hi7client.activity.information.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.MyInformationEditActivity;
import com.obvanor.hi7.hi7client.activity.information.helper.DragStateListener;
import com.obvanor.hi7.hi7client.activity.information.helper.ItemMoveListener;
import com.obvanor.hi7.hi7client.activity.information.helper.OnStartDragListener;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.PhotoPicker;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.http.BusinessRequestException;
import com.obvanor.hi7.hi7client.widget.RoundImageView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class HeadImageAdapter extends RecyclerView.Adapter implements ItemMoveListener {
    private Context context;
    /**
     * Same list instance as the caller's; moves and removals here mutate it directly.
     */
    private List<String> images;
    private LayoutInflater inflater;

    /**
     * Started on ACTION_DOWN of an image cell so a long drag can reorder cells.
     */
    private final OnStartDragListener dragHelper;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeadImageViewHolder((HeadImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHeadImageViewHolder(parent, viewType);
    }

    public HeadImageAdapter(List<String>images,Context context,OnStartDragListener dragHelper) {
        this.images = images;
        this.context = context;
        this.dragHelper=dragHelper;
        inflater= LayoutInflater.from(context);
    }

    public  HeadImageViewHolder createHeadImageViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.item_information_head_image,parent,false);
        return new HeadImageViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void bindHeadImageViewHolder(final HeadImageViewHolder headImageViewHolder, final int position) {
        if (position==images.size()){
            // the last cell is the "add image" button
            headImageViewHolder.closeButton.setVisibility(View.GONE);
            headImageViewHolder.headImage.setImageDrawable(context.getResources().getDrawable(R.drawable.tongji_tianjia));
            // Clears any drag listener left from an image cell, so the add cell can't be dragged.
            headImageViewHolder.headImage.setOnTouchListener(null);
            headImageViewHolder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadHeadImage();
                }
            });
        }else{
            headImageViewHolder.closeButton.setVisibility(View.VISIBLE);
            headImageViewHolder.headImage.setOnClickListener(null);
            // Only paths containing "media" are loaded with Glide. Any other path leaves whatever
            // the recycled view showed before.
            if (images.get(position).contains("media")){
                Glide.with(context).load(BusinessRequest.resolveImageUrl(images.get(position))).
                        into(headImageViewHolder.headImage);
            }

            headImageViewHolder.headImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The position was captured at bind time; the check keeps the add cell from
                    // starting a drag.
                    if (MotionEventCompat.getActionMasked(event)==MotionEvent.ACTION_DOWN){
                        if (position!=images.size()){
                            dragHelper.onStartDrag(headImageViewHolder);
                        }
                    }
                    // Rebinding on release refreshes the positions and paths captured in these
                    // listeners after a move.
                    if (MotionEventCompat.getActionMasked(event)==MotionEvent.ACTION_UP){
                        notifyDataSetChanged();
                    }
                    // Returning false lets the touch continue to other handlers instead of
                    // consuming it.
                    return false;
                }
            });

            // Captures the path rather than the position, so removeImage targets the right image
            // even if cells have moved.
            final String path=images.get(position);
            headImageViewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MyInformationEditActivity)context).removeImage(path);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Caps the grid at eight cells. 7 images give 8 cells, the last being add; 8 images give 8
        // cells and no add cell.
        return images.size()>=8?images.size():(images.size()+1);
    }

    @Override
    public boolean onItemMoved(int fromPosition, int toPosition) {
        // A drop onto the add cell's position is refused, so images can't move past the end of the
        // list.
        if (toPosition==images.size()){
            return false;
        }
        // Remove-then-insert shifts the cells in between by one. Moving 0 to 2 in [a,b,c] gives
        // [b,c,a].
        String item=images.remove(fromPosition);
        images.add(toPosition,item);
        notifyItemMoved(fromPosition,toPosition);
        ((MyInformationEditActivity)context).isReset=true;
        return true;
    }

    @Override
    public void onItemRemoved(int position) {
        images.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The drag callbacks are required by DragStateListener and do nothing here, so cells look the
     * same while dragged.
     */
    public static class HeadImageViewHolder extends RecyclerView.ViewHolder implements DragStateListener {
        RoundImageView headImage;
        ImageView closeButton;
        public HeadImageViewHolder(View itemView) {
            super(itemView);
            headImage=itemView.findViewById(R.id.item_information_head_image_image);
            closeButton=itemView.findViewById(R.id.item_publish_topic_image_close);
        }

        @Override
        public void onDragStarted() {
        }

        @Override
        public void onDragEnded() {
        }
    }

    /**
     * Crops the picked photo to 500x500 and uploads it only if the file exists. On success the
     * returned "url" goes to the activity. On failure an analytics event is logged, split by
     * business error versus network error, and the grid is not changed.
     */
    private void uploadHeadImage(){
        PhotoPicker.getInstance().setCropSize(500,500).show(new PhotoPicker.CaptureCallback() {
            @Override
            public void onCaptureComplete(String path) {
                File file = new File(path);
                if (file.exists()) {
                    BusinessRequest request = ApiRequests.uploadHeadImgRequest(file);
                    request.setCallback(new HttpCallbackEmptyImplements(){
                        @Override
                        public void onSuccess(MSHttpRequest request, Object result) {
                            JSONObject object=(JSONObject)result;
                            ((MyInformationEditActivity)context).upDataHeadImg(object.optString("url"));
                        }

                        @Override
                        public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object result) {
                            if (exception instanceof BusinessRequestException) {
                                AnalyticsManager.getInstance().onEvent("修改头像流程", "上传头像业务异常");
                            } else {
                                AnalyticsManager.getInstance().onEvent("修改头像流程", "上传头像网络异常");
                            }
                        }
                    });
                    request.execute();
                }

            }
        });
    }
}
