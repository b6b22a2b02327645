/*
 * Shows the signed-in user's own forum topics in a four-column grid so the user can tick several
 * and hand them back to the calling screen. On creation it requests the user's topics and passes
 * the response to GlobalThreadQueue.postToWork, where doInBackground parses the "list" array and
 * onPostExecute installs a TopicCardAdapter. The adapter draws each cover: a generated text tile
 * for text topics, or an image loaded with Glide from the first media item for image and video
 * topics. Ticks are stored in selectedEntities by adapter position, and after each toggle the
 * public mTopicSelect list is rebuilt from that map. The send button returns that list as the
 * "topic_select" extra with RESULT_OK, while the toolbar's right button opens a publish screen.
 */
package com.obvanor.hi7.hi7client.activity.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic2;
import com.obvanor.hi7.hi7client.activity.forum.entity.SelectedSendTopicEntity;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.app.WebViewActivityManager;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTopicCardActivity extends ToolbarActivity {
    public static final String EXTRA_ID_MY_TOPIC = "my_id_topic_card";
    /**
     * Changed by one on each checkbox toggle and shown in selectCountView; it is tracked
     * separately from selectedEntities.size().
     */
    private int selectedCount = 0;
    private RecyclerView recyclerView;
    private TextView sendButton;
    private TextView selectCountView;
    /**
     * Created on the first bindTopic call, so it is null until a card has been bound; onClick
     * treats null the same as an empty list.
     */
    public ArrayList<SelectedSendTopicEntity> mTopicSelect;
    /**
     * The request asks for this many topics; no further page is ever requested.
     */
    private int pageSize = 100;
    /**
     * Keyed by adapter position rather than topic id, so re-ticking the same card replaces its
     * entry instead of adding a duplicate.
     */
    HashMap<Integer, SelectedSendTopicEntity> selectedEntities = new HashMap<>();

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_mytopic_card);
        setTitle(getString(R.string.information_my_topic));
        setNavigationRightButtonVisible(true);
        setNavigationRightButtonIcon(R.drawable.send_topic_icon);
        // The request is sent before the views are looked up; applyTopics needs recyclerView to be
        // assigned by the time onPostExecute runs.
        updateVirtualKeyHeight();
        findRightButtonItem();

    }

    /**
     * Loads the current user's topics. If the session has no user id, it returns without sending a
     * request, and the grid keeps no adapter.
     */
    private void updateVirtualKeyHeight() {

        String uid = SessionManager.getInstance().getAccount().getUserId();
        if(StringUtils.isNull(uid)){
            return;
        }
        //网络获取数据
        BusinessRequest request = ApiRequests.dcListRequest(-1, "", "", uid, null, -1L, 1, pageSize, -1);
        request.setCallback(new HttpCallbackEmptyImplements() {
            public void onSuccess(MSHttpRequest request, Object data) {
                showTopics(data);
            }

            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable  Object data) {
                // On failure the exception message is shown as a toast and no adapter is set, so
                // the grid stays empty.
                toast(exception.getMessage());
            }

        });

        request.execute();
    }

    private void showTopics(Object data) {

        GlobalThreadQueue.shareInstance()
                .postToWork(data, new BackgroundTask() {
                    // Holds the result of the latest parse; parseTopics also returns the same
                    // list.
                    private List<ForumTopic2> topicList;

                    @Nullable
                    @Override
                    protected Object doInBackground(@Nullable Object params) {
                        return parseTopics(params);
                    }

                    @Override
                    protected void onPostExecute(@Nullable Object result) {
                        applyTopics((List<ForumTopic2>) result);
                    }

                    @Nullable
                    protected List<ForumTopic2> parseTopics(@Nullable Object d) {

                        List<ForumTopic2> topics = null;
                        do {
                            if(!(d instanceof JSONObject)){
                                break;
                            }
                            JSONObject object = (JSONObject) d;
                            topicList = new ArrayList<>();
                            JSONArray jsonArray = object.optJSONArray("list");
                            for(int i = 0;jsonArray != null && i < jsonArray.length();i++){
                                ForumTopic2 topic = ForumTopic2.fromJsonString(jsonArray.optJSONObject(i).toString());
                                topicList.add(topic);
                            }
                            topics = topicList;
                        } while (false);
                        return topics;
                    }

                    protected void applyTopics(@Nullable List<ForumTopic2> topics) {
                        // A null list still produces a working adapter, because getItemCount
                        // reports zero when topics is null.
                        recyclerView.setAdapter(new TopicCardAdapter(topics));
                    }

                });

    }

    /**
     * Looks up the views, sets a four-column grid layout and routes send-button clicks to this
     * activity's onClick.
     */
    private void findRightButtonItem() {
        selectCountView = (TextView) findViewById(R.id.tv_select_num);
        sendButton = (TextView) findViewById(R.id.tv_send_topic);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_my_topic_card);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        sendButton.setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.tv_send_topic) {
            // With no ticked topics, the activity shows a toast and stays open, and no result is
            // set.
            if (mTopicSelect != null && mTopicSelect.size() > 0) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("topic_select", mTopicSelect);
                setResult(Activity.RESULT_OK, intent);
                finish();

            } else {
               toast(getString(R.string.chat_select_topic_empty));
            }
        }
    }

    @Override protected void onNavigationRightButtonClick(MenuItem item) {
        super.onNavigationRightButtonClick(item);
        // The publish screen is started by action name through WebViewActivityManager, not by an
        // Intent built here.
        WebViewActivityManager.getActivityManager().startWithAction(".activity.forum.publish.PublishTopic");
    }

    class TopicCardAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater = LayoutInflater.from(MyTopicCardActivity.this);
        private List<ForumTopic2> topics;

        public TopicCardAdapter(List<ForumTopic2> topics) {
            this.topics = topics;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindTopic((MyTopicCardActivity.TopicCardAdapter.TopicCardViewHolder) holder, position);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.newViewHolder(parent, viewType);
        }

        public MyTopicCardActivity.TopicCardAdapter.TopicCardViewHolder newViewHolder(ViewGroup parent, int viewType) {
            return new MyTopicCardActivity.TopicCardAdapter.TopicCardViewHolder(inflater.inflate(R.layout.list_item_my_topic, parent, false));
        }

        /**
         * Draws the cover for the topic at this position and re-attaches the tick listener. Every
         * bind replaces the listener, so the listener always refers to the position of the current
         * binding.
         */
        public void bindTopic(final MyTopicCardActivity.TopicCardAdapter.TopicCardViewHolder holder, final int position) {

            if (mTopicSelect == null) {
                mTopicSelect = new ArrayList<>();
            }
            if (topics != null) {
                RequestManager manager = Glide.with(MyTopicCardActivity.this);


                // Content type 0 gets a generated text tile, 1 loads the first media item's URL,
                // and 2 loads the first media item's ext value as an image.
                switch (topics.get(position).getContentType()) {
                    case 0:        //文字帖

                        Bitmap bitmap = createPlaceholderBitmap(topics.get(position).getSummary());
                        // Clearing Glide first cancels any pending load on this recycled view, so
                        // an image requested for an earlier topic cannot overwrite the text tile.
                        Glide.clear(holder.coverView);
                        holder.coverView.setImageBitmap(bitmap);
                        break;
                    case 1:        //图片帖
                        manager
                                .load(BusinessRequest.resolveImageUrl(topics.get(position).getMedia().get(0).getUrl()))
                                .into(holder.coverView);
                        break;
                    case 2:  //视频帖

                        manager
                                .load(BusinessRequest.resolveImageUrl(topics.get(position).getMedia().get(0).getExt()))
                                .into(holder.coverView);

                        break;
                    default:
                        break;
                }

                // 复用的 ViewHolder 先去掉旧监听，再按已选记录恢复勾选状态
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(selectedEntities.containsKey(position));
                // Each change rebuilds the selection from the topic at the captured position.
                holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String url = null;
                        if (isChecked) {
                            // The count is updated before the entity is built, so the label
                            // changes even for text topics that carry no picture.
                            selectCountView.setText(String.valueOf(++selectedCount));
                            ForumTopic2 topic = topics.get(position);
                            SelectedSendTopicEntity entity = new SelectedSendTopicEntity();
                            // Text topics leave url null, so their entity has no picture and
                            // carries only the tid, the summary and the type.
                            switch (topic.getContentType()) {
                                case 0://文字帖
                                    break;

                                case 1://图片帖
                                    url = BusinessRequest.resolveImageUrl(topic.getMedia().get(0).getUrl());
                                    break;
                                case 2://小视频
                                    url = BusinessRequest.resolveImageUrl(topic.getMedia().get(0).getExt());
                                    break;
                            }
                            entity.setPicture(url);
                            entity.setTid(topic.getTid());
                            entity.setContent(topic.getSummary());
                            entity.setSendType(topic.getContentType());
                            selectedEntities.put(position, entity);

                        } else {
                            selectCountView.setText(String.valueOf(--selectedCount));
                            selectedEntities.remove(position);
                        }
                        // mTopicSelect is rebuilt from scratch after every toggle, so it always
                        // mirrors selectedEntities. Its order follows HashMap iteration, not the
                        // order in which cards were ticked.
                        mTopicSelect.clear();
                        for (Map.Entry<Integer, SelectedSendTopicEntity> entry : selectedEntities.entrySet()) {
                            mTopicSelect.add(entry.getValue());
                        }

                    }
                });

            }
        }

        public int getItemCount() {
            // A null topic list counts as zero items, so binding is never called before data
            // arrives.
            return this.topics == null ? 0 : this.topics.size();
        }

        /**
         * Holds the tick box and the cover image of one card. Both views are looked up once, when
         * the holder is created.
         */
        class TopicCardViewHolder extends RecyclerView.ViewHolder {

            CheckBox checkBox;
            ImageView coverView;

            public TopicCardViewHolder(View parent) {
                super(parent);
                checkBox = (CheckBox) parent.findViewById(R.id.iv_select);
                coverView = (ImageView) parent.findViewById(R.id.image_my_topic);
            }
        }
    }


    /**
     * Builds an 80dp square tile with a gray background and draws up to 14 characters of the title
     * on it in black. The text is centered in two lines of at most 7 characters, and anything past
     * 14 characters is dropped. For example, "abcdefghij" gives "abcdefg" on the first line and
     * "hij" on the second.
     */
    private Bitmap createPlaceholderBitmap(String title) {

        // Create an empty, mutable bitmap
        Bitmap bitmap = Bitmap.createBitmap(Dimension.dip2px(80), Dimension.dip2px(80), Bitmap.Config.ARGB_8888);
        // get a canvas to paint over the bitmap
        Canvas canvas = new Canvas(bitmap);
        Rect rect = new Rect(0, 0, Dimension.dip2px(80), Dimension.dip2px(80));
        // Draw the text
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(1);
        // This size is set in raw pixels, so unlike the tile it does not scale with screen
        // density.
        textPaint.setTextSize(44);
        textPaint.setColor(Color.GRAY);
// The paint's default fill style makes drawRect paint the whole tile gray before the color changes
// to black for the text.
canvas.drawRect(rect,textPaint);
        textPaint.setColor(Color.BLACK);
        // draw the text centered, at most two lines of seven characters
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // This centers the text's font box on the rect vertically: the baseline sits at the rect's
        // middle minus half of (top + bottom) of the font metrics.
        int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The first line is lifted 6dp above the centered baseline so the two lines sit around the
        // center.
        canvas.drawText(title.substring(0, title.length() > 7 ? 7 : title.length()), rect.centerX(), baseline - Dimension.dip2px(6), textPaint);
        if (title.length() > 7) {
            // The second line is placed one font height (bottom − top) below the baseline plus
            // 6dp, mirroring the first line's offset.
            canvas.drawText(title.substring(7, title.length() > 14 ? 14 : title.length()).toString(), rect.centerX(), fontMetrics.bottom - fontMetrics.top + baseline + Dimension.dip2px(6), textPaint);
        }
        return bitmap;
    }
}
