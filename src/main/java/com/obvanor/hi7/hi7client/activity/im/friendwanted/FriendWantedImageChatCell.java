/*
 * Renders a chat cell for the image answer to a wanted notice and runs its upload flow. refresh
 * reads the message's content, status and ids. showImages then fills up to three thumbnails from
 * the comma-separated URLs and sets the tip text by status. While the cell has no images, tapping
 * a thumbnail opens the picker. Picked images are shown and each is uploaded in its own request,
 * and the last successful upload passes the joined URLs and a random greeting to submitImages.
 * Once submitted, or when status is 1 to 3, tapping the tip sends a remark notice for status 2 or
 * else finishes the top activity.
 */
package com.obvanor.hi7.hi7client.activity.im.friendwanted;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lzy.imagepicker.bean.ImageItem;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.foundation.widget.ProgressDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.event.ObjectEvent;
import com.obvanor.hi7.hi7client.adapter.ImagePickerAdapter;
import com.obvanor.hi7.hi7client.bottle.SyncManager;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.ImagePickerManager;
import com.obvanor.hi7.hi7client.callback.ImageSelector;
import com.obvanor.hi7.hi7client.entity.SyncHelloMesEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.message.friendwanted.FriendWantedImageMessage;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Description 发送通缉令图片详情
 */
public class FriendWantedImageChatCell extends FriendWantedTipCell {

    private String wantedId;
    private int messageType;

    private ImageView imageView1,imageView2,imageView3;
    private ImagePickerAdapter pickerConfig;
    /**
     * Passed to the picker as its selection mode; true lets the user choose several images at
     * once.
     */
    private Boolean multiSelect=true;//选择图片模式 单选  多选

    /**
     * Local images chosen in the picker, replaced in onGridResult; an empty list together with
     * null imageUrls is what makes a thumbnail tap open the picker.
     */
    private List<ImageItem> pickedImages;
    private ProgressDialog progressDialog;
    /**
     * Switches the tip view's click from uploading to the follow-up branch; set when status is 1,
     * 2 or 3, or after a successful submit.
     */
    private Boolean uploadDone=false;

    private String candidatesUserId, publishUserId;

    public static final int NO_STATUS = -1;
    public static final int AGREE_STATUS = 2;

    /**
     * Accumulates uploaded URLs joined by commas in the order the upload responses arrive;
     * recreated at the start of each batch.
     */
    private StringBuffer resultUrls;
    /**
     * Starts at 1 for each batch and is bumped by every successful response except the last; the
     * response that finds it equal to the batch size submits.
     */
    private int uploadedCount;    //已上传的图片序号

    private int status;       //1已上传，2同意，3拒绝
    private String content; //消息内容，含图片地址
    private RequestManager imageLoader;
    /**
     * Server image URLs parsed from content; null when the message carries none, which decides
     * between picking and previewing on a thumbnail tap.
     */
    private String[] imageUrls;
    private FriendWantedImageMessage imageMessage;
    private Context context;


    /**
     * The three thumbnail slots in display order; slot i receives the i-th image, so at most three
     * images are drawn.
     */
    ArrayList<ImageView> imageViews;
    private TextView uploadTipView,countView;

    public FriendWantedImageChatCell(Context context, int messageAttributes) {
        super(context,messageAttributes);
    }


    @Override
    @NonNull
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ViewGroup rootView = super.initView(context, attrs, defStyleAttr, defStyleRes);
        View.inflate(context, R.layout.item_chat_cell_friend_wanted_send_img, rootView);
        // Kept in a field because the picker is later started with this context, outside initView.
        this.context = context;
        initViews(rootView, context);
        return rootView;
    }

    @Override
    protected void refresh() {
        super.refresh();
        if (message != null)     {
            imageLoader = Glide.with(getContext());
            imageMessage = (FriendWantedImageMessage) message.getContent();
            content = imageMessage.getContnet();
            candidatesUserId = imageMessage.getCandidatesUserId();
            publishUserId = imageMessage.getPublishUserId();
            status = imageMessage.getStatus();
            wantedId = imageMessage.getWantedId();
            messageType =imageMessage.getType();
            if (!StringUtils.isNull(content))     {              //首先确保服务器返回的消息中带有图片Urls
                imageUrls = parseImageUrls(content);    //如果返回的数据中有图片的话
                showImages(imageUrls);
            }else{
                com.orhanobut.logger.Logger.i("获取的数据有误，联系开发者");
            }

        }
    }

    /**
     * Takes element 1 of parseMessage's result as the comma-separated URL list, so "a.jpg,b.jpg"
     * gives two entries; a null result or an empty element returns null and no images are drawn.
     */
    private String[] parseImageUrls(String contnet){
       ArrayList<String> result = parseMessage(contnet,null);
        if(result == null || TextUtils.isEmpty(result.get(1))){
            return null;
        }
        return result.get(1).split(",");
    }

    private void showImages(String[] imageUrls)    {
        if(imageUrls != null && imageUrls.length != 0){
            // For example, five URLs show "2" on the counter, and only the first three are loaded.
            if(imageUrls.length>3){  //显示超出的图片个数
                countView.setVisibility(View.VISIBLE);
                countView.setText(String.valueOf(imageUrls.length-3));
            }

            for (int i = 0;i<(imageUrls.length>3?3:imageUrls.length) ;i++ )     {    //显示前三张
                imageLoader.load(BusinessRequest.resolveImageUrl(imageUrls[i])).centerCrop().placeholder(R.mipmap.default_image).into(imageViews.get(i));
            }
        }
        // Status only sets the tip text and uploadDone; any other value leaves the tip as laid
        // out, so uploading stays possible.
        switch (status) {       //1处理结果  2同意  3 拒绝

            case 1:
                uploadTipView.setText(getResources().getString(R.string.voice_upload_success));
                uploadDone = true;
                break;
            case 2:
                uploadTipView.setText(getResources().getString(R.string.voice_upload_send_agree));
                uploadDone = true;
                break;
            case 3:
                uploadTipView.setText(getResources().getString(R.string.voice_upload_send_refuse));
                uploadTipView.setTextColor(getResources().getColor(R.color.white));
                uploadTipView.setBackgroundResource(R.color.w3);
                uploadDone = true;
                break;
            default:
                break;
        }

    }


    //关于打招呼
    private String pickRandomGreeting() {
        // Picks one stored greeting uniformly at random; a null or empty result falls back to the
        // string resource instead.
        List<SyncHelloMesEntity> list = SyncManager.getInstance().queryHelloMessages(2);
        String msg;
        if (list != null && list.size() != 0) {
            int position = new Random().nextInt(list.size());
             msg = list.get(position).getContent();
            com.orhanobut.logger.Logger.i("打招呼库的大小："+list.size()+"\n打招呼的内容："+list.get(position).getContent());
        }else {
            msg = getResources().getString(R.string.voice_upload_send_question_null);
        }
        return msg;
    }



    private void initViews(ViewGroup rootView, final Context context)  {
        uploadTipView = (TextView) rootView.findViewById(R.id.tv_upload_img);
        countView = (TextView) rootView.findViewById(R.id.tv_flag_number);

        imageView1 = (ImageView) rootView.findViewById(R.id.iv_img1);
        imageView2 = (ImageView) rootView.findViewById(R.id.iv_img2);
        imageView3 = (ImageView) rootView.findViewById(R.id.iv_img3);

        imageViews = new ArrayList<>();
        imageViews.add(imageView1);
        imageViews.add(imageView2);
        imageViews.add(imageView3);


        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);

        pickedImages = new ArrayList<>();
        // The tip view is the upload button and, after completion, the follow-up button; both
        // cases are routed through onClick.
        uploadTipView.setOnClickListener(this);

        int  mOrientation = LinearLayoutManager.HORIZONTAL;
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(mOrientation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_img1:
            case R.id.iv_img2:
            case R.id.iv_img3:
                // With no local picks and no server URLs the cell is still empty, so any thumbnail
                // opens the picker; otherwise the tap previews every image, not only the three
                // shown.
                if(pickedImages.size() ==0 && imageUrls == null){     //选择图片
                    pickImages();
                }else{
                    //预览图片
                    ArrayList<String> urls = new ArrayList<>();
                    // Local file paths are previewed only while the message has no server URLs;
                    // once it has them, those URLs are resolved and used instead.
                    if(imageUrls == null) {
                        for (ImageItem imageItem : pickedImages) {
                            urls.add(imageItem.path);
                        }
                    }else {
                        for (String  url: imageUrls) {
                            urls.add(BusinessRequest.resolveImageUrl(url));
                        }
                    }
                    ImageSelector.previewImages(urls);
                }
                break;
            case R.id.tv_upload_img:
                if(uploadDone){                 //回答结束，提交打招呼
                    // Status 2 sends a remark notice to the publisher through the inherited
                    // helper; any other finished status closes the topmost activity.
                    if (status == AGREE_STATUS) {
                        sendRemarkNotice(publishUserId);
                    } else {
                        ActivityManager.getActivityManager().getTopActivity().finish();
                    }
                }else{
                    // With nothing picked, the tap only warns; with picks, it sends the whole
                    // batch again.
                    if(pickedImages ==null || pickedImages.size()==0){
                        ToastHelper.showToast("还没有选择照片");
                    }else{
                        uploadImages();
                    }
                }
            default:
                break;
        }
    }

    private void pickImages() {

        ImagePickerManager.getInstance().startGridSelect(multiSelect,context, pickerConfig, new ImagePickerManager.GridCallback() {
            @Override
            public void onGridResult(List<ImageItem> data) {
                pickedImages = data;
                // Same overflow rule as showImages: four picks show "1", and the first three are
                // drawn at 56dp.
                if(data.size()>3){           //显示超出的图片个数
                    countView.setVisibility(View.VISIBLE);
                    countView.setText(String.valueOf(data.size()-3));
                }

                for (int i=0;i<(data.size()>=3?3:data.size());i++){    //显示前三张
                    imageLoader.load(data.get(i).path).centerCrop().override(Dimension.dip2px(56.0F),Dimension.dip2px(56.0F)).placeholder(R.drawable.default_headimg).into(imageViews.get(i));
                }
                // Upload begins as soon as the picker returns, without a separate tap.
                uploadImages();
            }
        });
    }

    private void uploadImages() {
        // The dialog is created on the main thread through the queue; the upload requests are
        // issued right after, without waiting for it.
        GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog();
                progressDialog.show();
            }
        });

        // One greeting is chosen per batch, so the final submit uses the same text whichever
        // upload finishes last.
        String greeting = pickRandomGreeting();
        resultUrls = new StringBuffer();
        uploadedCount = 1;
        // Each picked file gets its own request, and each callback receives the batch size so it
        // can tell whether it is the last.
        for (ImageItem item: pickedImages) {
            uploadImage(new File(item.path),pickedImages.size(),greeting);
        }

    }

    private void uploadImage(File filePath, final int count, final String greeting) {
        BusinessRequest request = ApiRequests.uploadWantedRequest(filePath);
        request.setCallback(new HttpCallbackEmptyImplements() {

            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                super.onSuccess(request, result);
                JSONObject jsonObject = (JSONObject) result;
                String singleUrl = jsonObject.optString("url");

                // With three files, the first success sees 3>1, appends "u1," and bumps the
                // counter to 2; the second sees 3>2, appends "u2," and bumps it to 3; the third
                // sees 3>3 false, appends "u3" and submits "u1,u2,u3".
                if(count>uploadedCount){         //还不是最后一张，继续拼接
                    resultUrls.append(singleUrl).append(",");
                    uploadedCount++;
                }else {
                    resultUrls.append(singleUrl);
                    submitImages(resultUrls.toString(), greeting);//提交   图片的URL结果
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException error, @Nullable Object result) {
                ToastHelper.showToast("Error图片上传服务器失败");
                if(progressDialog !=null && progressDialog.isVisible()){
                    progressDialog.close();
                }
            }
        });
        request.execute();
    }

    /****
     * 回答后提交   图片的URL结果
     * */
    private void submitImages(String urls,String greeting) {
        // Sends the joined URLs as the answer, with the greeting and the message type and wanted
        // id read in refresh.
        BusinessRequest request = ApiRequests.saveWantedAnswerRequest(urls, greeting, messageType, wantedId);
        request.setCallback(new HttpCallbackEmptyImplements() {

            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                // Marks completion so the next tip tap takes the follow-up branch, then tells
                // event-bus subscribers that this cell's answer is complete.
                uploadDone = true;
                AnalyticsManager.getInstance().onEvent("通缉令流程", "上传图片");
                uploadTipView.setText(getResources().getString(R.string.voice_upload_success));
                if(progressDialog !=null && progressDialog.isVisible()){
                    progressDialog.close();
                }
                EventBus.getDefault().post(new ObjectEvent(FriendWantedImageChatCell.this, "RESULT_KEY_ANSWER_COMPLETE", true));

            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException error, @Nullable Object result) {
                ToastHelper.showToast(error.getMessage());
                com.orhanobut.logger.Logger.i(error.getMessage());
                if(progressDialog !=null && progressDialog.isVisible()){
                    progressDialog.close();
                }
            }
        });
        request.execute();
    }


}
