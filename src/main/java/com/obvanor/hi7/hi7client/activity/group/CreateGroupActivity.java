/*
 * Screen for creating a group from an avatar and a name. On start it binds the views, then asks
 * the server for a count that labels the create button and enables it only when positive. Tapping
 * the avatar opens a cropping photo picker, and its result comes back through onCaptureComplete,
 * which uploads the file and keeps the returned URL. Creating requires that URL and a non-blank
 * name. It then calls ContactManager.queryGroupApply, caches the returned group when the response
 * is JSON, and closes the screen.
 */
package com.obvanor.hi7.hi7client.activity.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.callback.PhotoPicker;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.io.File;

import org.json.JSONObject;

/**
 * 创建群组
 */
public class CreateGroupActivity extends ToolbarActivity implements PhotoPicker.CaptureCallback{

    private Button createButton;
    private ImageView avatarView;
    private EditText nameInput;
    private String groupName;
    private String avatarUrl;
    private int requiredCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        setTitle("");
        // Views are bound before the count request is sent, so createButton is already set when
        // the callback uses it.
        findRightButtonItem();
        updateVirtualKeyHeight();
    }

    private void updateVirtualKeyHeight() {
        BusinessRequest queryRequest = ApiRequests.groupCreatePreInfoRequest();
        queryRequest.setCallback(new HttpCallbackEmptyImplements() {

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object holder) {
                super.onFailure(request, e, holder);
            }

            @Override
            public void onSuccess(MSHttpRequest request, Object obj) {
                super.onSuccess(request, obj);
                // A null or non-Integer result leaves the button's text and enabled state as the
                // layout defines them.
                if(obj == null || !(obj instanceof Integer)){
                    return ;
                }
                requiredCount = (Integer) obj;

                createButton.setText(getString(R.string.group_026,requiredCount));
                // Example: a count of 0 disables the button, and 3 enables it with 3 formatted
                // into its label.
                createButton.setEnabled(requiredCount > 0);
            }

        });
        queryRequest.execute();
    }

    private void findRightButtonItem() {
        createButton = (Button) this.findViewById(R.id.btn_create_group);
        avatarView = (ImageView) this.findViewById(R.id.iv_group_avatar);
        nameInput = (EditText) this.findViewById(R.id.et_group_name);
        createButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nameInput.setSingleLine();
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()){
            case R.id.iv_group_avatar:
                // Opens the picker with a 500 x 500 crop; the chosen file arrives in
                // onCaptureComplete.
                PhotoPicker.getInstance().setCropSize(500,500).show(this);
                break;
            case R.id.btn_create_group:
                if(TextUtils.isEmpty(avatarUrl)){
                    toast(R.string.group_024);
                    return ;
                }

                // The name is stored untrimmed; trim is used only for the blank check, so
                // surrounding spaces are sent.
                groupName = nameInput.getText().toString();
                if(TextUtils.isEmpty(groupName.trim())){
                    toast(R.string.group_025);
                    return ;
                }

                createGroup(-1);
                
                break;
        }
    }

    @Override
    public void onCaptureComplete(String path) {
        File file = new File(path);
        // A missing file is ignored, and any earlier avatar URL is kept.
        if (file.exists()) {
            ApiRequests.uploadHeadImgRequest(file).setCallback(new HttpCallbackEmptyImplements() {
                @Override
                public void onSuccess(MSHttpRequest request, Object obj) {

                    JSONObject json = (JSONObject) obj;
                    // If the response has no "url", optString returns an empty string, which the
                    // create button's isEmpty check then rejects.
                    avatarUrl = json.optString("url");
                    Glide.with(CreateGroupActivity.this).load(BusinessRequest.resolveImageUrl(avatarUrl)).into(avatarView);

                }

                @Override
                public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object holder) {
                    // Upload failures show the exception message and leave avatarUrl unchanged.
                    if(e != null){
                        toast(e.getMessage());
                    }
                }
            }).execute();
        }
    }

    /**
     * Sends the stored name and avatar URL, with this class passing -1 as payGroupId; success
     * closes the screen, and failure only shows the error message.
     */
    private void createGroup(int payGroupId){
        ContactManager.getInstance().queryGroupApply(payGroupId, groupName, avatarUrl, new DataCallback<Object, Exception>() {
            @Override
            public void onSuccess(Object data) {
                // Any non-null success closes the screen, but only a JSONObject response is parsed
                // and cached as a Group.
                if(data != null && data instanceof JSONObject){
                    Group group = Group.fromJson((JSONObject) data,false);
                    ContactManager.getInstance().cacheGroup(group);
                }
                finish();
            }

            @Override
            public void onFailure(Exception error) {
                if(error != null){
                    toast(error.getMessage());
                }
            }
        });
    }
}
