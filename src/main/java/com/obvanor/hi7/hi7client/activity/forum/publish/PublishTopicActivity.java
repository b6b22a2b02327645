/*
 * Composes a forum topic from free text, up to three labels, and either up to nine pictures or one
 * recorded video, then publishes it through TopicPublisher. The input bar sends "label", "image"
 * and "camera" commands to onSendContent, which start label selection, the image picker or video
 * recording. Their results return through onActivityResult, which adds child views to two
 * FlowLayouts and passes each image item to the publisher. The image list's children double as
 * state: a tile tagged "add" is the trailing add button, and the child count decides how many more
 * pictures may be picked. The toolbar's right button reads the labels back from their views,
 * configures the publisher and publishes; on success the topic detail screen opens and this screen
 * finishes.
 */
package com.obvanor.hi7.hi7client.activity.forum.publish;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.common.MediaRecorderActivity;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.ImageSelector;
import com.obvanor.hi7.hi7client.callback.Permissions;
import com.obvanor.hi7.hi7client.h.LocationProvider;
import com.obvanor.hi7.hi7client.im.input.InputBar;
import com.obvanor.hi7.hi7client.widget.FlowLayout;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PublishTopicActivity extends ToolbarActivity implements TopicPublisher.PublishListener
        ,InputBar.OnInputBarListener{
    /**
     * Read in onCreate and passed on unchanged to the detail screen after a successful publish.
     */
    public static final String EXTRA_KEY_SHARE_COUNT = "shareCount";
    /**
     * Label chip inflated from item_publish_topic_label; it keeps the label id and shows the text
     * with a "# " prefix.
     */
    @Keep
    public static class LabelWrapper extends FrameLayout{
        /**
         * Fired by the close icon; the listener set in addLabel removes the chip from the label
         * list.
         */
        private interface LabelDeleteListener{
            void onDelete(LabelWrapper label);
        }
        private TextView mTextView;
        private ImageView mClose;
        private LabelDeleteListener mListener;
        /**
         * Stays -1 until setData; addLabel also passes -1 when the label result carries no id.
         */
        private long mTid =-1;
        public LabelWrapper(Context context) {
            super(context);
        }

        public LabelWrapper(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LabelWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public LabelWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * Child views exist only after inflation, so they are looked up on first use; the null
         * check also keeps repeated calls from attaching a second click listener.
         */
        private void init(){
            if(mTextView==null){
                mTextView = (TextView) findViewById(R.id.item_publish_topic_label_text);
                mClose = (ImageView) findViewById(R.id.item_publish_topic_label_close);
                mClose.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns early when BaseToolbarActivity.isFastMultiClick flags the tap,
                        // so one rapid double tap does not report two deletions.
                        if(BaseToolbarActivity.isFastMultiClick(v)){
                            return;
                        }
                        if(mListener!=null){
                            mListener.onDelete(LabelWrapper.this);
                        }
                    }
                });
            }
        }

        public void setData(long tid,String labelStr){
            init();
            this.mTid = tid;
            mTextView.setText(String.format("# %s", labelStr));
        }

        public void setOnDeleteClickListener(LabelDeleteListener listener){
            mListener = listener;
        }

        public long getTid(){
            return mTid;
        }

        @Nullable
        public String getText(){
            // Strips the two-character "# " prefix added by setData, so "# travel" gives "travel";
            // text shorter than two characters gives "".
            return mTextView.getText().length()<2?"":mTextView.getText().toString().substring(2);
        }
    }

    /**
     * Thumbnail tile inflated from item_publish_topic_image. A null item turns it into the add
     * button, an item with a null name is shown as a video, and any other item is shown as a
     * picture.
     */
    @Keep
    public static class ImageWrapper extends FrameLayout{
        private interface ImageDeleteListener{
            void onDelete(ImageWrapper imageWrapper);
        }
        private ImageView mImage;
        private ImageView mClose;
        private ImageItem mImageItem;
        private ImageDeleteListener mListener;
        /**
         * Glide target for video items that draws the frame and overlays a play icon.
         */
        private VideoThumbnailTarget mVideoImageLoader;
        public ImageWrapper(Context context) {
            super(context);
        }

        public ImageWrapper(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ImageWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public ImageWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }
        private void init(){
            if(mImage==null){
                mImage = (ImageView) findViewById(R.id.item_publish_topic_image_image);
                mClose = (ImageView) findViewById(R.id.item_publish_topic_image_close);
                mClose.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(BaseToolbarActivity.isFastMultiClick(v)){
                            return;
                        }
                        if(mListener!=null){
                            mListener.onDelete(ImageWrapper.this);
                        }
                    }
                });
            }
        }

        public void setData(ImageItem imageItem){
            init();
            this.mImageItem = imageItem;
            // The "add" tag is how the activity recognises this tile in onViewClick,
            // updateVirtualKeyHeight and findRightButtonItem; the add tile has no close icon, so
            // it is never deleted by the user.
            if (imageItem==null){
                mClose.setVisibility(GONE);
                mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImage.setImageResource(R.drawable.luntan_tianjiazhaopian);
                setTag("add");
            }else {
                mClose.setVisibility(VISIBLE);
                // A real item must not carry the "add" tag, or the activity would treat it as the
                // add button.
                setTag(null);
                // addVideo builds items without a name, while addImages gives every picture a
                // name, so a null name marks a video.
                if (imageItem.name==null){
                    mImage.setScaleType(ImageView.ScaleType.CENTER);
                    mVideoImageLoader = new VideoThumbnailTarget(mImage);
                    Glide.with(getContext())
                            .load(imageItem.path)
                            .into(mVideoImageLoader);
                }else {
                    mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(getContext())
                            .load(imageItem.path)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(mImage);
                }
            }
        }

        /**
         * Makes the thumbnail a square of the given side; the activity calls this before setData.
         */
        public void setImageViewSize(int size){
            init();
            ViewGroup.LayoutParams layoutParams = mImage.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            mImage.setLayoutParams(layoutParams);
        }

        public void setOnDeleteClickListener(ImageDeleteListener deleteClickListener){
            this.mListener = deleteClickListener;
        }
        @Nullable
        public String getVideoPath(){
            // Applies the same rule as setData: only a name-less item counts as a video.
            if (mImageItem!=null&&mImageItem.name==null){
                return mImageItem.path;
            }
            return null;
        }
        @Nullable
        public ImageItem getImageItem(){
            return mImageItem;
        }
    }

    /**
     * Request codes that onActivityResult uses to tell label, image and video results apart.
     */
    private static final int REQUEST_LABEL = 5001;
    private static final int REQUEST_IMAGE = 5002;
    private static final int REQUEST_VIDEO = 5003;

    private EditText editText;
    private View notifyFriendView;
    private SwitchCompat notifySwitch;
    private SwitchCompat anonymousSwitch;
    private TopicInputBar inputBar;
    private FlowLayout labelList;
    private FlowLayout imageList;
    private int shareCount;
    /**
     * Content value from the input bar that opens label selection.
     */
    private static final String TAG_LABEL = "label";
    /**
     * Non-empty while a recorded video is attached; onSendContent checks it to block picture
     * picking and a second recording. It is cleared when the video tile is deleted or when
     * pictures are added.
     */
    private String videoPath;
    /**
     * Receives images as they are added or removed, and the remaining fields at publish time.
     */
    private TopicPublisher publishPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode shrinks the window for the keyboard, so the input bar stays above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_publish_topic);
        AnalyticsManager.getInstance().onPageStart("发帖界面");
        setTitle(R.string.topic_publish_001);
        setNavigationRightButtonTitle(R.string.topic_publish_012);
        editText = (EditText) findViewById(R.id.topic_publish_edit);
        notifyFriendView = findViewById(R.id.topic_publish_notify_friend);
        notifySwitch = (SwitchCompat) findViewById(R.id.topic_publish_switch_notify);
        anonymousSwitch = (SwitchCompat) findViewById(R.id.topic_publish_switch_anonymous);
        labelList = (FlowLayout) findViewById(R.id.topic_publish_label_list);
        imageList = (FlowLayout) findViewById(R.id.topic_publish_image_list);

        // A touch that stays within 10dp between down and up counts as a tap and calls
        // inputBar.showCustomKeyboard(null, 1). Moving farther marks it as a scroll, and the
        // events pass through to the scroll view.
        findViewById(R.id.topic_publish_scroll_view).
                setOnTouchListener(new View.OnTouchListener() {
                    private float downRawX;
                    private float downRawY;
                    private boolean isClick;
                    private int touchSlop = Dimension.dip2px(10);
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                downRawX = event.getRawX();
                                downRawY = event.getRawY();
                                isClick = true;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if(Math.abs(event.getRawX()-downRawX)>touchSlop||
                                        Math.abs(event.getRawY()-downRawY)>touchSlop){
                                    isClick = false;
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                if(isClick){
                                    inputBar.showCustomKeyboard(null, 1);
                                    // Consuming only the tap's up event leaves scrolling
                                    // untouched, because every other case returns false.
                                    return true;
                                }
                                break;
                        }
                        return false;
                    }
                });
        inputBar = (TopicInputBar) findViewById(R.id.topic_publish_input_bar);
        // The activity receives the bar's keyboard and send callbacks, and setEditText links the
        // bar to the text field.
        inputBar.setOnInputBarListener(this);
        inputBar.setEditText(editText);
        // The friend-notify row stays hidden; publishing passes setNotifyUsers(false) regardless
        // of the switch.
        notifyFriendView.setVisibility(View.GONE);
        anonymousSwitch.setChecked(false);
        anonymousSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {//默认false
                if(isChecked){
                    AnalyticsManager.getInstance().onEvent("社区流程", "勾选匿名");
                }
            }
        });
        LocationProvider.getInstance().locate(null);
        publishPresenter = new TopicPublisher();
        publishPresenter.setListener(this);
        // shareCount stays 0 when the extra is absent.
        if(getIntent() != null){
            shareCount = getIntent().getIntExtra(EXTRA_KEY_SHARE_COUNT,0);
        }
    }

    @Override
    protected void onSystemSoftKeyboardChanged(boolean shown, int inputHeight) {
        super.onSystemSoftKeyboardChanged(shown, inputHeight);
        // Passes the system keyboard state and height on to the input bar.
        inputBar.onKeyboardStateChanged(shown, inputHeight);
    }

    @Override
    protected void onCustomSoftKeyboardChanged(boolean shown) {
        super.onCustomSoftKeyboardChanged(shown);
        // Passes the custom keyboard state on to the input bar.
        inputBar.onKeyboardStateChanged(shown);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The input bar's plugin sees every result first.
        inputBar.onActivityResult(requestCode, resultCode, data);
        // A label is added only on RESULT_OK with non-empty text; its id defaults to -1. The image
        // and video branches test only that data is non-null.
        if(resultCode==RESULT_OK&&requestCode==REQUEST_LABEL){
            String labelStr = data.getStringExtra("labelText");
            if(!TextUtils.isEmpty(labelStr)){
                AnalyticsManager.getInstance().onEvent("社区流程", "插入标签");
                addLabel(data.getLongExtra("labelId",-1),labelStr);
            }
        }else if(requestCode==REQUEST_IMAGE&&data!=null){
            // The picker returns its chosen ImageItems as a serializable list under
            // ImagePicker.EXTRA_RESULT_ITEMS.
            List<ImageItem> imageItems = (ArrayList<ImageItem>)
                    data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            addImages(imageItems);
            AnalyticsManager.getInstance().onEvent("社区流程", "插入图片");
        }else if(requestCode==REQUEST_VIDEO&&data!=null){
            // The video size defaults to 480 by 640 when the recorder omits it.
            addVideo(data.getStringExtra("path"),data.getIntExtra("vWidth",480),
                    data.getIntExtra("vHeight",640));
            AnalyticsManager.getInstance().onEvent("社区流程", "插入小视频");
        }
    }

    @Override
    protected void onViewClick(View v) {
        if(v instanceof ImageWrapper){
            if("add".equals(v.getTag())){
                updateNavigationButtons();
            }else {
                String videoPath = ((ImageWrapper)v).getVideoPath();
                if(!TextUtils.isEmpty(videoPath)){
                    Uri uri = Uri.parse(((ImageWrapper)v).getVideoPath());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/*");
                    startActivity(intent);
                }else {
                    previewImage(v);
                }

            }
        }
    }

    /**
     * Every child of labelList is a LabelWrapper, because addLabel is the only method here that
     * adds to it; labels are read in display order.
     */
    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        hideAllKeyboard();
        int childCount = labelList.getChildCount();
        List<SelectLabelActivity.Label> labels = new ArrayList<>();
        for (int i=0;i<childCount;i++){
            LabelWrapper labelWrapper = (LabelWrapper) labelList.getChildAt(i);
            labels.add(new SelectLabelActivity.Label(labelWrapper.getText(),labelWrapper.getTid()));
        }

        // Images already reached the publisher as they were added or removed, so only anonymity,
        // the notify flag, labels and text are set here.
        publishPresenter.setAnonymous(anonymousSwitch.isChecked())
                .setNotifyUsers(false)
                .setLabels(labels)
                .setContent(editText.getEditableText().toString());
        // The outcome comes back through onPublishSuccess or onPublishFail.
        publishPresenter.publish(PublishTopicActivity.this);
    }
    @Override
    public void onBackPressed() {
        if(publishPresenter!=null){
            // Stops any publish still in progress before the screen closes.
            publishPresenter.cancel();
        }
        super.onBackPressed();
    }

    @Override
    public void onPublishSuccess(JSONObject jr) {
        AnalyticsManager.getInstance().onEvent("社区流程", "发表成功");
        long topicId = jr.optLong("tid");
        Intent intent = new Intent();
        intent.putExtra("intent_key_topic_id",String.valueOf(topicId));
        intent.putExtra("isNewCreate",true);
        intent.putExtra(EXTRA_KEY_SHARE_COUNT,shareCount);
        ActivityManager.getActivityManager().startWithAction(".activity.forum.ForumDetails",intent);
        finish();
    }

    @Override
    public void onPublishFail() {
    }


    /**
     * Keeps at most three labels and ignores one whose text matches an existing chip. For example,
     * with "food" and "travel" present, "travel" is ignored, a new "music" becomes the third chip,
     * and any fourth label is dropped.
     */
    private void addLabel(long id,String label){
        int count = labelList.getChildCount();

        if(labelList.getChildCount()>=3){
            return;
        }

        for(int i =0;i<count;i++){
            LabelWrapper existsLabel = (LabelWrapper) labelList.getChildAt(i);
            if(existsLabel.getText().equals(label)){
                return;
            }
        }

        // Inflating with labelList as root attaches the chip as the last child, which is why it is
        // fetched by the last index.
        ViewGroup.inflate(this,R.layout.item_publish_topic_label,labelList);
        LabelWrapper labelWrapper = (LabelWrapper) labelList.getChildAt(
                labelList.getChildCount() -1);
        labelWrapper.setData(id,label);
        labelWrapper.setOnDeleteClickListener(new LabelWrapper.LabelDeleteListener() {
            @Override
            public void onDelete(LabelWrapper label) {
                // Removing the view is enough, because labels are read from the views only at
                // publish time.
                labelList.removeView(label);
            }
        });
    }

    /**
     * Wraps the video in a name-less ImageItem, which marks it as a video for ImageWrapper and
     * leaves it out of previewImage. No add tile is appended, and onSendContent allows recording
     * only while the list is empty, so this tile is alone.
     */
    private void addVideo(String path,int width,int height){
        videoPath = path;
        ViewGroup.inflate(this,R.layout.item_publish_topic_image,imageList);
        ImageItem imageItem = new ImageItem();
        imageItem.path = path;
        imageItem.width = width;
        imageItem.height = height;
        List<ImageItem> list = new ArrayList<>();
        list.add(imageItem);
        publishPresenter.addImages(list);
        ImageWrapper imageWrapper = (ImageWrapper) imageList.getChildAt(
                imageList.getChildCount() -1);
        imageWrapper.setImageViewSize(getImageSize());
        imageWrapper.setData(imageItem);
        imageWrapper.setOnDeleteClickListener(new ImageWrapper.ImageDeleteListener() {
            @Override
            public void onDelete(ImageWrapper imageWrapper) {
                imageList.removeView(imageWrapper);
                publishPresenter.removeImage(imageWrapper.mImageItem);
                // Clearing videoPath lets onSendContent allow picture picking and recording again.
                videoPath = null;
            }
        });
        imageWrapper.setOnClickListener(this);
    }

    /**
     * The trailing add tile is removed first, so new tiles follow the existing ones and a single
     * add tile ends up last. For example, 4 pictures plus the add tile allow 5 more; picking 5
     * leaves 9 tiles and no add tile, while picking 3 leaves 7 pictures plus a new add tile.
     */
    private void addImages(List<ImageItem> images){
        findRightButtonItem();
        videoPath = null;
        publishPresenter.addImages(images);
        for (ImageItem item:images) {
            // A picture without a name gets its file name, which also keeps it from being taken
            // for a video.
            if(TextUtils.isEmpty(item.name)){
                item.name = new File(item.path).getName();
            }
            addImageItem(item);
        }
        int count = imageList.getChildCount();
        // An add tile is appended only while fewer than nine tiles exist and at least one does.
        if(count <9 && count>0){
            addImageItem(null);//add 按钮
        }
    }

    /**
     * A null item produces the add tile.
     */
    private void addImageItem(ImageItem item){
        ViewGroup.inflate(this,R.layout.item_publish_topic_image,imageList);
        ImageWrapper imageWrapper = (ImageWrapper) imageList.getChildAt(
                imageList.getChildCount() -1);
        imageWrapper.setImageViewSize(getImageSize());
        imageWrapper.setData(item);
        imageWrapper.setOnDeleteClickListener(new ImageWrapper.ImageDeleteListener() {
            @Override
            public void onDelete(ImageWrapper imageWrapper) {
                removeImage(imageWrapper);
            }
        });
        imageWrapper.setOnClickListener(this);
    }

    /**
     * Drops the tile and its item from the publisher, then replaces the trailing add tile so
     * exactly one stays last. For example, deleting one of 9 pictures leaves 8 plus an add tile,
     * while deleting the only picture removes the add tile as well and empties the list.
     */
    private void removeImage(ImageWrapper imageWrapper){
        imageList.removeView(imageWrapper);
        publishPresenter.removeImage(imageWrapper.mImageItem);
        findRightButtonItem();
        if(imageList.getChildCount()>0){//填充add按钮
            addImageItem(null);
        }
    }

    /**
     * Returns how many more pictures may be picked out of nine, not counting the add tile. For
     * example, 6 tiles ending in the add tile give 9 - 6 + 1 = 4, 9 pictures give 0, and an empty
     * list gives 9.
     */
    private int updateVirtualKeyHeight(){
        int childCount = imageList.getChildCount();
        if(childCount>0){
            View lastView = imageList.getChildAt(childCount-1);
            if("add".equals(lastView.getTag())){
                //减去一个添加图片按钮的位置，剩余图片数
                return 9 - childCount +1;
            }else {
                return 9 - childCount;
            }
        }
        return 9;
    }

    /**
     * Removes the trailing add tile if there is one; it does nothing when the list is empty or
     * ends in a picture.
     */
    private void findRightButtonItem(){
        int childCount = imageList.getChildCount();
        if(childCount>0){
            View lastView = imageList.getChildAt(childCount-1);
            if("add".equals(lastView.getTag())){
                imageList.removeView(lastView);
            }
        }
    }

    /**
     * Shows a toast when no room is left. Otherwise it sets the shared ImagePicker instance to the
     * remaining count, with no camera and no cropping, before opening the grid for REQUEST_IMAGE.
     */
    private void updateNavigationButtons(){
        int remainHeight = updateVirtualKeyHeight();
        if(remainHeight==0){
            toast(R.string.topic_publish_011);
            return;
        }
        ImagePicker.getInstance()
                .setSelectLimit(remainHeight) // 可选图片的最大数量
                .setShowCamera(false) // 是否是直接显示拍照按钮
                .setCrop(false) // 是否对图片进行裁剪
                ;
        startActivityForResult(new Intent(this,ImageGridActivity.class),REQUEST_IMAGE);
    }

    /**
     * Asks for camera permission and then for microphone permission. A denial of either shows a
     * toast, and only when both are granted does MediaRecorderActivity open for REQUEST_VIDEO.
     */
    private void recordVideo(){
        Permissions.requestCamera(new Permissions.PermissionCallback() {
            @Override
            public void onResult(boolean ok) {
                if(ok){
                    Permissions.requestMicrophone(new Permissions.PermissionCallback() {
                        @Override
                        public void onResult(boolean ok) {
                            if(ok){
                                Intent intent = new Intent(PublishTopicActivity.this,
                                        MediaRecorderActivity.class);
                                startActivityForResult(intent, REQUEST_VIDEO);
                            }else {
                                ToastHelper.showToast("录制视频需要访问你的录音权限");
                            }
                        }
                    });
                }else{
                    ToastHelper.showToast(R.string.capture_photo_003);
                }
            }
        });

    }

    private int getImageSize(){
        // One third of the list's current width minus 7dp; for example, a 1080 px width at 3x
        // density gives 360 - 21 = 339 px.
        return imageList.getWidth()/3 - Dimension.dip2px(7);
    }

    /**
     * Collects the named (picture) items in order and starts the preview at the tapped tile's
     * child index. That index matches the position in items, because picture tiles come before the
     * single trailing add tile and a video never shares the list with pictures.
     */
    private void previewImage(View current){
        final int childCount = imageList.getChildCount();
        if(childCount == 0){
            return;
        }
        final ArrayList<ImageItem> items = new ArrayList<>();
        int position = 0;//起始位置
        for (int i = 0;i<childCount;i++){
            ImageWrapper imageWrapper = (ImageWrapper) imageList.getChildAt(i);
            ImageItem imageItem = imageWrapper.getImageItem();
            if(imageItem!=null&&imageItem.name!=null){
                items.add(imageItem);
            }
            if(current == imageWrapper){
                position = i;
            }
        }
        if(items.size()>0){
            ImageSelector.startPreviewDel(items, position, new ImageSelector.SelectCallback() {
                @Override
                public void onImagesSelected(@Nullable ArrayList<ImageItem> selectedItems) {
                    // Each previewed item missing from the returned selection has its tile
                    // removed, using the same match of item index to child index. Tiles are
                    // collected before any is removed, because removeImage shifts the child
                    // indexes. A null result leaves every tile in place.
                    if(selectedItems!=null){
                        ArrayList<ImageWrapper> removeItems = new ArrayList<>();
                        int i =0;
                        for (ImageItem item:items){
                            if(!selectedItems.contains(item)){
                                removeItems.add((ImageWrapper) imageList.getChildAt(i));
                            }
                            i++;
                        }
                        for(ImageWrapper wrapper:removeItems){
                            removeImage(wrapper);
                        }
                    }

                }
            });
        }
    }

    @Override
    public void onNeedShowCustomKeyboard(InputBar inputBar, View keyboardView, int height) {
        // Keyboard requests from the input bar are carried out by the activity's own keyboard
        // handling.
        showCustomSoftKeyboard(keyboardView,height);
    }

    @Override
    public void onNeedHideCustomKeyboard(InputBar inputBar) {
        hideCustomSoftKeyboard();
    }

    @Override
    public void onNeedHideAllKeyboard(InputBar inputBar) {
        hideAllKeyboard();
    }

    @Override
    public void onSendContent(InputBar inputBar, Object content, @Nullable Map<String, Object> extras) {
        if(TAG_LABEL.equals(content)){
            ActivityManager.getActivityManager()
                    .startWithActionForResult(".activity.forum.publish.SelectLabel",null,REQUEST_LABEL);
        }else if("image".equals(content)){
            if(!TextUtils.isEmpty(videoPath)){
                toast(R.string.topic_publish_015);
            }else {
                updateNavigationButtons();
            }
        }else if("camera".equals(content)){
            if(!TextUtils.isEmpty(videoPath)){
                toast(R.string.topic_publish_013);
            }else if(imageList.getChildCount()>0){
                toast(R.string.topic_publish_014);
            }else {
                recordVideo();
            }
        }
    }

    @Override
    public boolean isCustomKeyboardShown(InputBar inputBar) {
        return isCustomSoftKeyboardShown();
    }

    @Override
    public boolean isSystemKeyboardShown(InputBar inputBar) {
        return isSystemKeyboardShown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the page tracking started in onCreate, using the same page name.
        AnalyticsManager.getInstance().onPageEnd("发帖界面");
    }

    /**
     * Draws the loaded video frame as the view's background instead of as its image, then sets a
     * play icon as the image, so with CENTER scaling the icon sits unscaled on top of the
     * thumbnail.
     */
    private static class VideoThumbnailTarget extends GlideDrawableImageViewTarget {

        public VideoThumbnailTarget(ImageView view) {
            super(view);
        }

        @Override
        protected void setResource(com.bumptech.glide.load.resource.drawable.GlideDrawable resource) {
            view.setBackground(resource);
            view.setImageResource(R.drawable.luntan_bofang2);
        }
    }
}
