/*
 * Lets the user attach three to nine photos and a greeting, then uploads each photo and creates a
 * warrant from the joined photo URLs. Picker and preview results come back through
 * onActivityResult, which edits the imageItems list that the grid adapter also shows. The confirm
 * click goes to confirmPublish. Its dialog sends one uploadImage request per photo. The last
 * successful upload calls publishWarrant, whose success opens the result dialog. The submitting
 * flag, the loading overlay and the imageUrls buffer are shared state that keeps one upload round
 * from mixing with another.
 */
package com.obvanor.hi7.hi7client.activity.warrant;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.foundation.widget.AlertDialog;
import com.obvanor.hi7.foundation.widget.AlertDialogFactory;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.ImagePickerAdapter;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.SyncManager;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.dialog.WarrantSuccessDialog;
import com.obvanor.hi7.hi7client.entity.SyncHelloMesEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 发布通缉令
 */
public class SelectNinePhotoActivity extends ToolbarActivity implements ImagePickerAdapter.OnItemClickListener {

    /**
     * Request codes that tell picker results from preview results in onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT = 5100;
    public static final int REQUEST_CODE_PREVIEW = 5101;

    /**
     * The same list instance is given to the adapter and changed in place by onActivityResult,
     * then handed back through setItems.
     */
    private List<ImageItem> imageItems;
    private ImagePickerAdapter adapter;
    /**
     * Upper bound on photos. The picker limit is set to the remaining slots, so the list cannot
     * grow past it.
     */
    private int maxCount = 9;

    private TextView progressText;
    private ImageView animationView;
    private View maskView;
    private AnimationDrawable loadingAnimation;
    /**
     * Counts successful uploads in the current round, starting at 1. Example with total 3: the
     * first two successes append a URL with a comma and raise this to 2 and then 3. The third sees
     * 3 > 3 as false and publishes.
     */
    private int uploadIndex = 1;
    /**
     * Incremented on each progress tick, and the value is shown in progressText.
     */
    private int progressCount = 0;
    private EditText helloText;
    /**
     * State value passed to queryHelloMessages to choose which greetings are offered.
     */
    public static final int SEND_HELLO_MESSAGE_STATE = 1;
    /**
     * Position value that onItemClick treats as the add-photo cell rather than an existing photo.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    private String question;
    private String label;
    private int type;
    /**
     * True from the start of an upload round until hideLoading, so onClick ignores the confirm
     * button while requests are in flight.
     */
    private boolean submitting = false;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_select_ninephoto);
        // Opens page timing under the same name that onDestroy closes.
        AnalyticsManager.getInstance().onPageStart("通缉令发布上传奖励界面");
        setTitle(R.string.warrant_send_next_title);
        SyncManager.getInstance().syncFromServer();
        initViews();
        refreshHelloMessage();
    }

    private void initViews() {
        // These extras are not used here except to be passed unchanged to createWarrant. type
        // falls back to 0 when the extra is absent.
        question = getIntent().getStringExtra("question");
        label = getIntent().getStringExtra("label");
        type = getIntent().getIntExtra("type", 0);
        animationView = (ImageView) findViewById(R.id.iv_animation);
        progressText = (TextView) findViewById(R.id.tv_send_flag_people);
        helloText = (EditText) findViewById(R.id.tv_auto_choose_hello);
        findViewById(R.id.tv_next_hello_mes).setOnClickListener(this);
        maskView = findViewById(R.id.view_bg);
        Button button = (Button) findViewById(R.id.btn_send_warrant_confirm);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        imageItems = new ArrayList<>();
        adapter = new ImagePickerAdapter(this, imageItems, maxCount, false);
        adapter.setListener(this);
        // Three columns, so the maximum of nine photos fills a 3×3 grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        animationView.setImageResource(R.drawable.send_warrant_animlist);
        // The cast needs the resource to be an animation-list drawable. showLoading and
        // hideLoading start and stop it.
        loadingAnimation = (AnimationDrawable) animationView.getDrawable();
        button.setOnClickListener(this);
    }

    private void showLoading() {
        maskView.setVisibility(View.VISIBLE);
        animationView.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        // The first tick comes after 100 ms. progressTask then reposts itself until hideLoading
        // removes it.
        handler.postDelayed(progressTask, 100);
        loadingAnimation.start();
    }

    private void hideLoading() {
        maskView.setVisibility(View.GONE);
        animationView.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        handler.removeCallbacks(progressTask);
        // Clearing the flag here lets the user confirm again after either a publish or a failure.
        submitting = false;
        loadingAnimation.stop();
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (position) {
            case IMAGE_ITEM_ADD:
                AnalyticsManager.getInstance().onEvent("通缉令流程", "点击切换标签");
                // The limit is the number of free slots. With 4 photos chosen, the picker allows 5
                // more.
                ImagePicker.getInstance().setSelectLimit(maxCount - imageItems.size());
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT);
                break;
            default:
                Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                // The preview gets the whole list and the tapped index. Deletion is enabled, so
                // the list it returns may be shorter.
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter.getItems());
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                intentPreview.putExtra("extra_image_delete", true);
                startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
                break;
        }
    }

    private void refreshHelloMessage() {
        List<SyncHelloMesEntity> helloMessages = SyncManager.getInstance().queryHelloMessages(SEND_HELLO_MESSAGE_STATE);
        if (helloMessages.size() == 0) {
            getString(R.string.voice_upload_send_question_null);
        } else {
            // Picks a random greeting from the stored ones. When the query returns none, helloText
            // keeps whatever it already holds.
            int index = new Random().nextInt(helloMessages.size());
            String content = helloMessages.get(index).getContent();
            helloText.setText(content);
        }
    }

    @Override
    public void onClick(View view) {
        // The next-greeting link always works. Any other click counts as confirm and is dropped
        // while submitting.
        if (view.getId() == R.id.tv_next_hello_mes) {
            refreshHelloMessage();
        } else if (!submitting) {
            String content = helloText.getText().toString();
            // Only the greeting is checked here. The photo count is checked once the dialog is
            // answered.
            if (!StringUtils.isNull(content)) {
                confirmPublish();
            } else {
                toast("选一个打招呼信息呗");
            }
        }
    }

    private void confirmPublish() {
        // nextInt(31) yields 0 to 30, so the percentage shown is 20 to 50. For example, 7 gives
        // "27%".
        int i = new Random().nextInt(31) + 20;
        String txt = getString(R.string.warrant_026, String.valueOf(i) + "%");
        AlertDialog dialog = AlertDialogFactory.dialogWithCancelAndOk(getString(R.string.tip), txt);
        dialog.setButtons(R.string.warrant_027, R.string.warrant_028);
        dialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(BaseDialog baseDialog, int button) {
                // Only the button reported as -2 starts the upload. Any other button just closes
                // the dialog.
                if (button == -2) {
                    if (imageItems != null && imageItems.size() >= 3) {
                        submitting = true;
                        // A new buffer for each round. Callbacks from an earlier round still hold
                        // the old buffer, so uploadImage drops them.
                        imageUrls = new StringBuffer();
                        uploadIndex = 1;
                        showLoading();
                        // Each request is told the total so that its callback can tell whether it
                        // completes the round.
                        for (ImageItem imageItem : imageItems) {
                            uploadImage(new File(imageItem.path), imageItems.size());
                        }
                    } else toast("至少三张图片才能提交");
                }
            }
        });
        dialog.show();
    }

    private StringBuffer imageUrls;

    private void uploadImage(File file, final int total) {
        // Captures this round's buffer so the callbacks can compare it by identity with the
        // current imageUrls.
        final StringBuffer urls = imageUrls;
        BusinessRequest request = ApiRequests.uploadWantedRequest(file);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                super.onSuccess(request, data);
                if (urls != imageUrls) {
                    return;
                }
                String url = ((JSONObject) data).optString("url");
                // URLs are appended in the order responses arrive, not in photo order. Commas go
                // between them, with none after the last.
                if (total > uploadIndex) {
                    imageUrls.append(url).append(",");
                    uploadIndex++;
                } else {
                    AnalyticsManager.getInstance().onEvent("通缉令流程", "点击上传确认按钮");
                    imageUrls.append(url);
                    // Loading stays visible here and is hidden by publishWarrant's callbacks.
                    publishWarrant(imageUrls.toString());
                }
                Logger.i("图片在服务器的All地址：" + imageUrls.toString());
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object data) {
                if (urls != imageUrls) {
                    return;
                }
                // A failed photo never adds to uploadIndex, so this round can no longer reach
                // publishWarrant. The overlay is dropped and the message shown.
                hideLoading();
                toast(exception.getMessage());
            }
        });
        request.execute();
    }

    private void publishWarrant(String urls) {
        // The greeting is read again from the field, so edits made during the upload are what get
        // sent.
        BusinessRequest request = ApiRequests.createWarrant(question, helloText.getText().toString(), label, type, urls);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                AnalyticsManager.getInstance().onEvent("通缉令流程", "点击发布按钮");
                // The id of the new warrant is carried through the result dialog to the detail
                // screen as a string extra.
                int wpId = ((JSONObject) data).optInt("wpId");
                hideLoading();
                showPublishResult(wpId);
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object data) {
                // Fallback message, used when no exception object is supplied.
                String errorMessage = getString(R.string.warrant_029);
                if (exception != null) {
                    errorMessage = exception.getMessage();
                }
                toast(errorMessage);
                hideLoading();
            }
        });
        request.execute();
    }

    private void showPublishResult(final int wpId) {
        WarrantSuccessDialog dialog = new WarrantSuccessDialog();
        dialog.setLabel(label);
        dialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(BaseDialog dialog, int button) {
                // Any button on the success dialog opens the warrant detail screen and closes this
                // activity.
                Intent intent = new Intent();
                intent.putExtra("wpId", String.valueOf(wpId));
                AnalyticsManager.getInstance().onEvent("通缉令流程", "点击查看发布详情");
                ActivityManager.getActivityManager().startWithAction(".activity.warrant.MyWarrantDetail", intent);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Created along with the activity, so progressTask runs on the UI thread and can update
     * progressText.
     */
    Handler handler = new Handler();

    // Updates the progress counter text every 100 ms while uploading
    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            String text = String.format(getString(R.string.warrant_send_progress_flag), ++progressCount);
            progressText.setText(text);
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are appended to the current photos. Preview results replace the whole
        // list, because photos may have been deleted there.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                imageItems.addAll(images);
                adapter.setItems(imageItems);
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                imageItems.clear();
                imageItems.addAll(images);
                adapter.setItems(imageItems);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Going back reopens the SendWantedOrder screen before this one closes. The toolbar's left
        // button does the same.
        ActivityManager.getActivityManager().startWithAction(".activity.warrant.SendWantedOrder");
        super.onBackPressed();
    }

    @Override
    protected boolean onNavigationLeftButtonClick() {
        ActivityManager.getActivityManager().startWithAction(".activity.warrant.SendWantedOrder");
        return super.onNavigationLeftButtonClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsManager.getInstance().onPageEnd("通缉令发布上传奖励界面");
    }
}
