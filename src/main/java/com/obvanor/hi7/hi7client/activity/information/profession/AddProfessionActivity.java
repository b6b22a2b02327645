/*
 * Edits a job entry of company, job title and a profession type picked on a separate selection
 * screen, and returns it to its caller with result 2001. onCreate binds the views, then reads the
 * "tid", "companyName" and "professionName" extras. Without a tid it opens the selection screen at
 * once; otherwise it fills the fields and resolves the type from ProfessionManager or, failing
 * that, from the network. findRightButtonItem and onActivityResult both show the chosen type with
 * its first detail, and a type named "无" sends the user back to selection or, when picked there,
 * ends this screen straight away.
 */
package com.obvanor.hi7.hi7client.activity.information.profession;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.profession.entity.ProfessionTypeEntity;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ProfessionManager;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddProfessionActivity extends ToolbarActivity {

    /**
     * Request code for the selection screen; onActivityResult acts only on results carrying it.
     */
    private static final int REQUEST_SELECT_PROFESSION = 5201;

    private EditText companyEdit;
    private EditText professionEdit;
    private TextView reSelectText;
    private TextView professionTypeText;
    private ImageView typeIcon;
    private String typeName;
    private String detailName;
    /**
     * The entity returned as "profession"; set from selectedType or the selection result, and
     * cleared at the start of every onActivityResult.
     */
    private ProfessionTypeEntity selectedProfession = null;

    /**
     * Type found for selectedTid at start-up, locally or from the network.
     */
    private ProfessionTypeEntity selectedType;
    private ProfessionTypeEntity.ProfessionDetailTypeEntity selectedDetail;
    /**
     * Detail id as a string; passed to the selection screen as "ProfessionDetailTid" and returned
     * as "tid".
     */
    private String selectedTid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_profession);
        updateNavigationButtons();
        updateVirtualKeyHeight();
    }

    private void updateVirtualKeyHeight() {
        Intent intent = getIntent();
        selectedTid = intent.getStringExtra("tid");
        String company = intent.getStringExtra("companyName");
        String name = intent.getStringExtra("professionName");
        if (TextUtils.isEmpty(selectedTid)) {
            openProfessionSelect();
        } else {
            companyEdit.setText(company);
            professionEdit.setText(name);
            // Cursors go to the end of the prefilled text; setSelection is skipped for empty or
            // null values.
            if (!TextUtils.isEmpty(company)) {
                companyEdit.setSelection(company.length());
            }
            if (!TextUtils.isEmpty(name)) {
                professionEdit.setSelection(name.length());
            }
            selectedType = ProfessionManager.getInstance().findProfessionByDetailId(selectedTid);
            if (selectedType == null) {
                // Not found locally, so the type is fetched with the tid as the request's id and
                // shown once parsed.
                loadProfessionFromNet(selectedTid);
            } else {
                findRightButtonItem();
            }
        }
    }

    private void findRightButtonItem() {
        // Does nothing while selectedType is null, e.g. after a failed or empty network load.
        if (selectedType != null) {
            typeName = selectedType.getName();
            if (TextUtils.equals("无", typeName)) {
                openProfessionSelect();
            } else {
                selectedProfession = selectedType;
                List<ProfessionTypeEntity.ProfessionDetailTypeEntity> details = selectedType.getList();
                // Only the first detail is shown; a type with no details is still kept as
                // selectedProfession but leaves label and icon unchanged.
                if (details != null && details.size() > 0) {
                    selectedDetail = details.get(0);
                    detailName = selectedDetail.getName();
                    professionTypeText.setText(typeName + "|" + detailName);
                    Glide.with(AddProfessionActivity.this).load(BusinessRequest.resolveImageUrl(selectedType.getIcon())).into(typeIcon);
                }
            }
        }
    }

    private void loadProfessionFromNet(String rootIndustryId) {
        ApiRequests.industryLibRequest(rootIndustryId).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object object) {
                GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask() {
                    @Nullable
                    @Override
                    protected Object doInBackground(@Nullable Object input) {
                        if (object != null && object instanceof JSONArray) {
                            JSONArray array = (JSONArray) object;
                            try {
                                // Each element overwrites selectedType, so the last parsed one
                                // wins; for three elements the third is used. A parse error stops
                                // the loop and keeps whatever was set before it.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json = (JSONObject) array.get(i);
                                    selectedType = ProfessionTypeEntity.fromJson(json);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(@Nullable Object output) {
                        // Runs after the parsing task, with selectedType holding the parsed type
                        // or null.
                        findRightButtonItem();
                    }
                });
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object object) {
                toast(exception.getMessage());
            }
        }).execute();
    }

    private void updateNavigationButtons() {
        setTitle("添加职业");
        setNavigationRightButtonTitle(getString(R.string.finish));
        companyEdit = findViewById(R.id.et_company_name);
        professionEdit = findViewById(R.id.et_profession_name);
        reSelectText = findViewById(R.id.tv_re_select);
        professionTypeText = findViewById(R.id.tv_type_profession);
        typeIcon = findViewById(R.id.iv_type_profession_icon);
        // The type row reopens selection through onViewClick.
        findViewById(R.id.rl_profession_type).setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.rl_profession_type:
                openProfessionSelect();
                break;
        }
    }

    private void openProfessionSelect() {
        Intent intent = new Intent();
        intent.putExtra("ProfessionDetailTid", selectedTid);
        ActivityManager.getActivityManager().startWithActionForResult(".activity.information.profession.SelectProfession",
                intent, REQUEST_SELECT_PROFESSION);
    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        Intent intent = new Intent();
        String company = companyEdit.getText().toString();
        String name = professionEdit.getText().toString();
        intent.putExtra("companyName", company);
        intent.putExtra("professionName", name);
        // No checks are made; empty fields and a null tid or profession are returned as they are.
        intent.putExtra("tid", selectedTid);
        intent.putExtra("profession", selectedProfession);
        setResult(2001, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared before every result, so only a successful pick that carries a profession sets it
        // again.
        selectedProfession = null;
        if (requestCode == REQUEST_SELECT_PROFESSION && resultCode == RESULT_OK) {
            selectedProfession = data.getParcelableExtra("intent_key_profession_type");
            if (selectedProfession != null) {
                String icon = selectedProfession.getIcon();
                List<ProfessionTypeEntity.ProfessionDetailTypeEntity> details = selectedProfession.getList();
                if (details != null && details.size() > 0) {
                    ProfessionTypeEntity.ProfessionDetailTypeEntity detailTypeEntity = details.get(0);
                    typeName = selectedProfession.getName();
                    // Picking the type "无" ends this screen at once: company and title are
                    // cleared, and the detail's tid and name go back in the selection screen's own
                    // Intent with result 2001.
                    if (TextUtils.equals("无", typeName)) {
                        data.putExtra("companyName", "");
                        data.putExtra("professionName", "");
                        data.putExtra("tid", "" + detailTypeEntity.getTid());
                        data.putExtra("tName", "" + detailTypeEntity.getName());
                        data.putExtra("profession", selectedProfession);
                        setResult(2001, data);
                        finish();
                    } else {
                        typeName = selectedProfession.getName();
                        detailName = detailTypeEntity.getName();
                        // The tid becomes the first detail's id, e.g. a detail with tid 12 stores
                        // "12".
                        selectedTid = "" + detailTypeEntity.getTid();
                        Glide.with(AddProfessionActivity.this).load(BusinessRequest.resolveImageUrl(icon)).into(typeIcon);
                        professionTypeText.setText("你已经选择\"" + typeName + "|" + detailName + "\"");
                    }
                }
            }
        } else {
            // Backing out of selection with no tid yet means there is nothing to edit, so this
            // screen closes too.
            if (resultCode == RESULT_CANCELED && TextUtils.isEmpty(selectedTid)) {
                finish();
            }
        }
    }
}
