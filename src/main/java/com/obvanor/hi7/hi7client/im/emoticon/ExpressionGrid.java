/*
 * Shows a four-column grid of expressions and drives each one's download and use state. The grid
 * and its adapter share one list, so setData and addExpression change that list in place and then
 * notify the adapter. Tapping an item shows a toast, starts a download with the adapter as
 * listener, or records the use and passes the item to the click listener. Download callbacks then
 * find the bound ViewHolders to update progress or rebind. While attached to a window the grid
 * listens on the EventBus, and the grid created with group "mMagic" reloads its full list when an
 * event with what equal to 1 arrives.
 */
package com.obvanor.hi7.hi7client.im.emoticon;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.bottle.DownloadManager;
import com.obvanor.hi7.hi7client.bottle.ExpressionManager;
import com.obvanor.hi7.hi7client.entity.DownloadInfo;
import com.obvanor.hi7.hi7client.entity.ExpressionEntity;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.CircleProgress;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 表情的表格
 */
public class ExpressionGrid extends FrameLayout implements AdapterView.OnItemClickListener {

    /**
     * Read only once, in init, when the GridView is built; changing it afterwards does not change
     * the grid.
     */
    private int columnCount = 4; //列数

    private GridView gridView;
    private ArrayList<ExpressionEntity> expressions = new ArrayList<ExpressionEntity>();
    private ExpressionClickListener clickListener;
    /**
     * Set only by the (Context, String) constructor; it decides which grid reacts to update
     * events.
     */
    private String groupName;

    public ExpressionGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpressionGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExpressionGrid(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    //创建一个表情表格
    public ExpressionGrid(Context context, String groupName) {
        super(context);
        init(context);
        // Assigned after init, which does not read it.
        this.groupName = groupName;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the grid is attached, so a detached grid gets no update
        // events; the matching unregister is in onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on a background thread, so the full list is read here and only
     * setData is posted to the main thread, where the adapter may be changed.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void updateExpression(ExpressionManager.ExpressionEvent action) {
        if (action.what == 1) {
            if (groupName.equals("mMagic")) {
                final List<ExpressionEntity> entities = ExpressionManager.getInstance().getAllExpressions();
                GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        setData(entities);
                    }
                });
            }
        }
    }

    private void init(Context context) {
        gridView = new GridView(getContext());
        gridView.setGravity(Gravity.CENTER);
        gridView.setNumColumns(columnCount);
        gridView.setPadding(0, Dimension.dip2px(4.0F), 0, 0);
        gridView.setOnItemClickListener(this);
        gridView.setSelector(android.R.color.transparent);
        gridView.setVerticalSpacing(Dimension.dip2px(3.0F));
        // The adapter keeps this same list object, not a copy, so every later change to
        // expressions must be followed by notifyDataSetChanged.
        gridView.setAdapter(new ExpressionAdapter(expressions, gridView));

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(gridView, layoutParams);
    }

    //设置魔法表情的点击监听
    public void setOnMagicExpressionClickListener(ExpressionClickListener listener) {
        this.clickListener = listener;
    }

    //设置表格数据
    public void setData(List<ExpressionEntity> data) {
        // Clears and refills the list instead of replacing it, because the adapter holds this very
        // object; a null argument leaves the grid empty.
        expressions.clear();
        if (data != null) {
            expressions.addAll(data);
        }
        ((ExpressionAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    //把表情加入表格
    public void addExpression(ExpressionEntity expression) {
        // Duplicates are judged by ExpressionEntity.equals; a new expression is appended at the
        // end of the grid.
        if (expression != null && !expressions.contains(expression)) {
            expressions.add(expression);
            ((ExpressionAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
    }

    //设置点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ExpressionAdapter adapter = (ExpressionAdapter) parent.getAdapter();
        ExpressionEntity expression = adapter.getEntities().get(position);
        // There are three outcomes. lock() returning false shows a toast. A non-empty local path
        // records the use time, then calls the listener or downloads. An empty path only starts a
        // download, and the listener is not called until a later tap.
        if (!expression.lock()) {
            ToastHelper.showToast(R.string.chat_keyboard_004);
        } else if (!TextUtils.isEmpty(expression.getLocalPath())) {
            expression.setLastUseTime(System.currentTimeMillis());
            ExpressionManager.getInstance().bindExpressionToUser(expression.getExpressionId(), expression.getLastUseTime());
            adapter.notifyDataSetChanged();

            // A false result from showExpression sends the item to download instead of to the
            // listener, even though it already had a local path.
            boolean added = ExpressionManager.getInstance().showExpression(expression.getExpressionId());
            if (!added) {
                // The adapter is the download listener, so progress and state changes come back
                // through onProgress and onStateChanged.
                ExpressionManager.getInstance().downloadExpression(expression.getExpressionId(), adapter);
            } else if (clickListener != null) {
                clickListener.onExpressionClick(expression);
            }
        } else {
            ExpressionManager.getInstance().downloadExpression(expression.getExpressionId(), adapter);
        }
    }

    public interface ExpressionClickListener {
        void onExpressionClick(ExpressionEntity expression);
    }

    /**
     * Also serves as the grid's recycler listener and as the download listener. holders tracks
     * bound ViewHolders so download callbacks can reach the views on screen.
     */
    private class ExpressionAdapter extends BaseAdapter implements AbsListView.RecyclerListener, DownloadManager.DownloadListener {

        private List<ExpressionEntity> entities;
        private LinkedList<ViewHolder> holders = new LinkedList<ViewHolder>();

        public ExpressionAdapter(List<ExpressionEntity> entities, GridView gridView) {
            this.entities = entities;
            // Registering in the constructor ties recycling events to this adapter from the start.
            gridView.setRecyclerListener(this);
        }

        public List<ExpressionEntity> getEntities() {
            return entities;
        }

        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public Object getItem(int position) {
            // Always null; onItemClick reads entities directly rather than going through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ExpressionEntity bean = entities.get(position);
            ViewHolder holder;

            // New cells are inflated once and their child views cached in the tag. Recycled cells
            // reuse that holder, so every field below must be reset for the new entity.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_listview_magic_express, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.magic_express_icon);
                holder.name = (TextView) convertView.findViewById(R.id.magic_express_name);
                holder.stateIcon = (ImageView) convertView.findViewById(R.id.magic_express_make_image);
                holder.progress = (CircleProgress) convertView.findViewById(R.id.magic_express_progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.entity = bean;
            Glide.with(Application.getInstance()).load(BusinessRequest.resolveImageUrl(bean.getExpressionImg())).into(holder.icon);
            if (TextUtils.isEmpty(bean.getExpressionName())) {
                holder.name.setText(String.valueOf(bean.getExpressionId()));
            } else {
                holder.name.setText(bean.getExpressionName());
            }

            // 默认设置成不显示
            holder.progress.setVisibility(GONE);

            // Lock false draws the lock image and a local path hides the icon. Otherwise the item
            // is not downloaded: a progress value of 0 on the recycled CircleProgress shows the
            // new mark, and any other value shows the progress ring instead.
            holder.stateIcon.setVisibility(VISIBLE);
            if (!bean.lock()) {
                holder.stateIcon.setImageResource(R.drawable.chat_express_lock);
            } else if (!TextUtils.isEmpty(bean.getLocalPath())) {
                holder.stateIcon.setVisibility(GONE);
            } else {
                if (holder.progress.getCurrProgress() == 0.0f) {
                    holder.stateIcon.setImageResource(R.drawable.chat_new_express);
                } else {
                    holder.progress.setVisibility(VISIBLE);
                }
            }

            // Each bind appends the holder, so download callbacks can find the cell now showing
            // this entity.
            holders.add(holder);
            return convertView;
        }

        @Override
        public void onMovedToScrapHeap(View view) {
            // gridView的资源回收调用
            // 回收资源 释放内存
            Object tag = view.getTag();
            if (tag != null && tag instanceof ViewHolder) {
                // Removes the first occurrence of the scrapped view's holder so callbacks stop
                // updating views that have left the screen.
                holders.remove(view.getTag());
            }
        }

        @Override
        public void onStateChanged(DownloadInfo destInfo) {
            // State 5 copies the local path from ExpressionManager's stored record into the bound
            // entity and rebinds, which hides the state icon. State 4 only rebinds, and any other
            // state is ignored.
            if (destInfo.getDownloadState() == 5) {
                for (ViewHolder holder : holders) {
                    if (holder.entity.getExpressionId() == destInfo.getId()) {
                        ExpressionEntity newEntity = ExpressionManager.getInstance().getExpression(holder.entity.getExpressionId());
                        holder.entity.setLocalPath(newEntity.getLocalPath());
                        notifyDataSetChanged();
                    }
                }
            } else if (destInfo.getDownloadState() == 4) {
                for (ViewHolder holder : holders) {
                    if (holder.entity.getExpressionId() == destInfo.getId()) {
                        notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onProgress(DownloadInfo destInfo) {
            // Updates matching cells directly without rebinding: the state icon is hidden and the
            // ring gets the total and current length, for example 300 of 1200.
            for (ViewHolder holder : holders) {
                if (holder.entity.getExpressionId() == destInfo.getId()) {
                    holder.stateIcon.setVisibility(GONE);
                    holder.progress.setVisibility(VISIBLE);
                    holder.progress.setMaxValue(destInfo.getTotalLength());
                    holder.progress.setCurrProgress(destInfo.getCurrLength());
                }
            }
        }
    }

    /**
     * The views of one cell plus the entity last bound to it, kept in the cell view's tag.
     */
    private static class ViewHolder {
        CircleProgress progress; // 正在下载进度
        ExpressionEntity entity;
        ImageView icon; // 图标
        TextView name; // 文字
        ImageView stateIcon; // 没有下载或加锁的标志
    }
}
