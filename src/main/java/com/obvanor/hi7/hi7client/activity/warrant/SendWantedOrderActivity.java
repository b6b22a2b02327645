/*
 * Runs the screen where a user starts a wanted order: they pick one of three kinds (voice, looks
 * or nature), pick or type one label, and for the nature kind also write a question. The question,
 * kind and label are then passed to the nine-photo step and this screen closes. Labels and
 * questions are read from SyncManager's local store, and labels come in pages of five. A custom
 * label typed for a kind is remembered and put first when that tab is chosen again, and an
 * EventBus event reloads labels and question types.
 */
package com.obvanor.hi7.hi7client.activity.warrant;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.warrant.adapter.QuestionTypeAdapter;
import com.obvanor.hi7.hi7client.activity.warrant.event.WarrantEvent;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.app.WebViewActivityManager;
import com.obvanor.hi7.hi7client.bottle.SyncManager;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.dialog.CustomLabelDialog;
import com.obvanor.hi7.hi7client.entity.SyncLabelEntity;
import com.obvanor.hi7.hi7client.entity.SyncQuestionEntity;
import com.obvanor.hi7.hi7client.widget.flowlayout.CheckableTagView;
import com.obvanor.hi7.hi7client.widget.FlowLayout;
import com.obvanor.hi7.hi7client.widget.flowlayout.TagAdapter;
import com.obvanor.hi7.hi7client.widget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SendWantedOrderActivity extends ToolbarActivity implements AdapterView.OnItemSelectedListener {
    /**
     * The mode values double as the label category key: loadLabels passes
     * String.valueOf(currentMode) to SyncManager, so voice reads category "1", looks "2" and
     * nature "3".
     */
    private static final int MODE_VOICE = 1;
    private static final int MODE_HANDSOME = 2;
    private static final int MODE_NATURE = 3;
    private static final int MODE_NONE = 0;
    public static final String UPDATE_DATA_TO_NET = "update_data_to_net";
    private TextView voiceTab;
    private TextView handsomeTab;
    private TextView natureTab;
    private TextView nextLabelTab;
    private Button nextButton;

    /**
     * Starts in voice mode, and all label queries made in onCreate use category "1".
     */
    private int currentMode = MODE_VOICE;

    private TextView answerFlagText;
    private ViewStub extraViewStub;
    private TextView nextQuestionButton;

    private Spinner typeSpinner;
    private EditText questionEdit;
    private QuestionTypeAdapter typeAdapter;
    /**
     * Position of the next question to show for questionType; showQuestion advances it and wraps
     * it to 0.
     */
    private int questionIndex = 0 ;

    private TagFlowLayout labelFlowLayout;
    /**
     * Custom labels typed through the dialog, one per mode, written by saveLabelForMode and put
     * back at the front of the list by addLabelFirst when that tab is chosen again.
     */
    private String voiceLabel;
    private String handsomeLabel;
    private String natureLabel;
    private String questionType;
    /**
     * The label sent on; goToNextStep refuses to continue while it is null or empty.
     */
    private String selectedLabel;

    private int labelPageSize = 5;

    ArrayList<String> questionTypes = new ArrayList<>();
    /**
     * Backing list for the tag flow layout's adapter; every change to it is followed by
     * notifyDataChanged before the views are read.
     */
    ArrayList<String> labels = new ArrayList<>();

    /**
     * Page to request next from queryLabelPage; loadLabels advances it or wraps it back to 0.
     */
    private long labelPage = 0;

    /**
     * When true, position 0 of labels is the custom-label entry that opens the input dialog
     * instead of being a real label.
     */
    private boolean showDefaultLabel = true;
    /**
     * True while child 0 of the flow layout is checked by selectFirstLabel, so the first tap on
     * another tag clears that check only once.
     */
    private boolean labelChecked = true;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_wanted_order);
        AnalyticsManager.getInstance().onPageStart("通缉令发布选择标签界面");
        setTitle(getString(R.string.warrant_send_title));
        EventBus.getDefault().register(this);
        // Views and the spinner adapter must exist before setupLabelFlow installs the tag adapter,
        // and the tag adapter must exist before loadLabels calls getAdapter().
        findRightButtonItem();
        isFirstEnter();
        setupLabelFlow();
        loadLabels();
        // Fills questionTypes from local data; typeAdapter was created over this same list in
        // findRightButtonItem.
        updateVirtualKeyHeight();
        // The sync runs after the local reads; newer data is picked up by chatEvent.
        SyncManager.getInstance().syncFromServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 读取本地所有问题的类型，并默认选中第一个类型
     */
    private void updateVirtualKeyHeight() {
        // One type is added per question with no de-duplication, so types shared by several
        // questions appear several times in the spinner. With no questions at all, questionType
        // and questionTypes stay unchanged.
        List<SyncQuestionEntity> queryAllQuestions = SyncManager.getInstance().getAllQuestions();
        if (queryAllQuestions.size() == 0) {
            return;
        }
        questionType = queryAllQuestions.get(0).getType();
        questionTypes.clear();
        for (SyncQuestionEntity syncQuestionEntity : queryAllQuestions) {
            questionTypes.add(syncQuestionEntity.getType());
        }
    }

    private void findRightButtonItem() {
        nextButton = (Button) findViewById(R.id.btn_send_warrant_next);

        voiceTab = (TextView) findViewById(R.id.tv_button_voice);
        handsomeTab = (TextView) findViewById(R.id.tv_button_handsome);
        natureTab = (TextView) findViewById(R.id.tv_button_nature);
        nextLabelTab = (TextView) findViewById(R.id.tv_next_label);
        answerFlagText = (TextView) findViewById(R.id.tv_dynamic_selection);
        extraViewStub = (ViewStub) findViewById(R.id.viewStub);
        labelFlowLayout = (TagFlowLayout) findViewById(R.id.fl_flowLayout_label);

        voiceTab.setOnClickListener(this);
        handsomeTab.setOnClickListener(this);
        natureTab.setOnClickListener(this);
        nextLabelTab.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The adapter receives questionTypes while it is still empty; updateVirtualKeyHeight fills
        // it right after.
        typeAdapter = new QuestionTypeAdapter(this, questionTypes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_button_voice:
                AnalyticsManager.getInstance().onEvent("通缉令流程", "选择声音通缉令");
                currentMode = MODE_VOICE;
                updateNavigationButtons();
                selectTab(voiceTab, currentMode);
                // Each tab reset happens after updateNavigationButtons, so the new mode starts
                // from its first page.
                labelPage = 0;
                // updateNavigationButtons has already cleared labels and put any saved label
                // first, so loadLabels only appends the new page after it.
                loadLabels();
                break;
            case R.id.tv_button_handsome:
                AnalyticsManager.getInstance().onEvent("通缉令流程", "选择长相通缉令");
                currentMode = MODE_HANDSOME;
                updateNavigationButtons();
                // voiceTab is passed for every mode; selectTab styles its first argument as the
                // voice tab in each branch and picks the highlight from the mode alone.
                selectTab(voiceTab, currentMode);
                labelPage = 0;
                loadLabels();
                break;
            case R.id.tv_button_nature:
                AnalyticsManager.getInstance().onEvent("通缉令流程", "选择性格通缉令");
                currentMode = MODE_NATURE;
                updateNavigationButtons();
                selectTab(voiceTab, currentMode);
                labelPage = 0;
                loadLabels();
                break;
            case R.id.tv_next_label:
                AnalyticsManager.getInstance().onEvent("通缉令流程", "点击切换标签");
                // Moves to the next page of the current mode and brings back the custom entry in
                // place of any saved label; that label still stays in its per-mode field.
                showDefaultLabel = true;
                labels.clear();
                loadLabels();
                break;
            case R.id.btn_send_warrant_next:
                goToNextStep();
                break;
            case R.id.tv_next_question:
                // The tv_next_question id only exists once the nature tab has inflated the
                // question area.
                showQuestion(questionIndex);
                break;
            default:
                break;
        }
    }
    private void updateNavigationButtons() {
        // Rebuilds the list from empty for the new mode; loadLabels then appends the page.
        labels.clear();
        if (currentMode == MODE_VOICE) {
            addLabelFirst(voiceLabel);
        } else if (currentMode == MODE_HANDSOME) {
            addLabelFirst(handsomeLabel);
        } else if (currentMode == MODE_NATURE) {
            addLabelFirst(natureLabel);
        }
    }

    private void addLabelFirst(String label) {
        // With no saved label nothing is selected and the custom entry will lead the list.
        // Otherwise the saved label leads the list and is selected.
        if (StringUtils.isNull(label)) {
            selectedLabel = null;
            showDefaultLabel = true;
        } else {
            labels.add(0, label);
            selectedLabel = label;
            showDefaultLabel = false;
        }
    }

    private void goToNextStep() {
        // Voice and looks orders send an empty question string.
        String question = "";
        if (!TextUtils.isEmpty(selectedLabel)) {
            // questionEdit is always set here: the nature mode is only entered through its tab,
            // which calls selectTab and so initViewStub.
            if(currentMode == MODE_NATURE){
                question = questionEdit.getText().toString();
                if (TextUtils.isEmpty(question)) {
                    toast(getString(R.string.warrant_send_next_question_no));
                    return;
                }
            }
            Intent intent = new Intent();
            intent.putExtra("question", question);
            // Sends the int mode (1 to 3), not a string.
            intent.putExtra("type", currentMode);
            intent.putExtra("label", selectedLabel);
            ActivityManager.getActivityManager().startWithAction(".activity.warrant.SelectNinePhoto", intent);
            // Closes this screen so going back skips it.
            finish();
        } else {
            toast(getString(R.string.warrant_send_next_label_no));
        }
    }

    private void loadLabels() {
        // The full label count for the mode is read only to detect when the current page is the
        // last full one.
        List<SyncLabelEntity> allLabels = SyncManager.getInstance().queryLabels(String.valueOf(currentMode));
        List<SyncLabelEntity> syncLabelEntities = SyncManager.getInstance().queryLabelPage(labelPage, String.valueOf(currentMode), labelPageSize);

        // Refreshing before the early return keeps the layout in step with a list the caller may
        // have just cleared, even when the page is empty.
        labelFlowLayout.getAdapter().notifyDataChanged();
        if(syncLabelEntities.size() == 0){
            return;
        }

        for (SyncLabelEntity syncLabelEntity : syncLabelEntities) {
            labels.add(syncLabelEntity.getContent());
        }

        if (showDefaultLabel) {
            // The custom entry is put in front of the page, ahead of the labels from the query.
            labels.add(0, getString(R.string.warrant_024));
        }

        labelFlowLayout.getAdapter().notifyDataChanged();

        if (!showDefaultLabel) {
            // A saved label is at position 0, so it is shown as checked.
            selectFirstLabel();
        }
        // A short page restarts at page 0 and keeps the page size at 5.
        if(syncLabelEntities.size() < 5){

            labelPageSize = 5;
            labelPage = 0;
        }else{
            labelPageSize = 5;
            // With 10 labels, the call for page 1 returns 5 and 1*5+5 equals 10, so the next page
            // wraps to 0. With 12 labels, pages 0 and 1 move on, page 2 returns 2 labels and the
            // short-page branch resets to 0.
            if(allLabels.size() == labelPage*labelPageSize + labelPageSize){
                labelPage = 0;
            }else{
                labelPage++;
            }
        }
    }

    private void showQuestion(int index) {
        // The list is read again on each call, so index refers to the questions of the current
        // questionType.
        List<SyncQuestionEntity> queryQuestions = SyncManager.getInstance().queryQuestions(questionType);

        if (questionEdit != null) {
            // questionEdit is null until the nature tab has inflated the question area, and an
            // empty type shows nothing.
            if(queryQuestions.size() == 0){
                return;
            }
            questionEdit.setText(queryQuestions.get(index).getContent());
            questionEdit.setSelection(questionEdit.getText().length());

            // After the question at index is shown, the counter moves to the next one. With 3
            // questions, showing index 2 makes it 3, which is past the last index 2, so it wraps
            // to 0.
            questionIndex++;
            if (questionIndex > queryQuestions.size() - 1) {
                questionIndex = 0;
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chatEvent(final WarrantEvent event) {
        // Runs on the main thread (ThreadMode.MAIN) because it rebuilds views. showDefaultLabel is
        // left as it is, so the custom entry comes back only if it was already showing.
        if (event.type.equals(UPDATE_DATA_TO_NET)) {
            Logger.i("我更新啦");
            labels.clear();
            loadLabels();
            updateVirtualKeyHeight();
        }
    }

    /**
     * 标签点击事件
     * 此刻点击事件时候只会有一个标签被选中 因为业务不需要多个标签
     */
    private void setupLabelFlow() {
        labelFlowLayout.setAdapter(new TagAdapter<String>(labels) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv;
                // Position 0 gets the custom-entry layout and icon only while showDefaultLabel is
                // true, and the same test in the click listener makes that tag open the dialog.
                if (showDefaultLabel && position == 0) {
                    tv = (TextView) LayoutInflater.from(SendWantedOrderActivity.this).inflate(R.layout.item_custom_tag_flow_layout_bg, labelFlowLayout, false);
                    Drawable resDrawable = getResources().getDrawable(R.drawable.zidingyi);
                    resDrawable.setBounds(0, 0, resDrawable.getMinimumWidth(), resDrawable.getMinimumHeight());
                    tv.setCompoundDrawables(resDrawable, null, null, null);
                } else {
                    tv = (TextView) LayoutInflater.from(SendWantedOrderActivity.this).inflate(R.layout.item_tag_flow_layout_text_bg_color, labelFlowLayout, false);
                }
                if (tv != null) {
                    tv.setText(s);
                }
                return tv;
            }
        });

        labelFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The dialog cannot be cancelled, so it closes only through its input callback.
                if (showDefaultLabel && position == 0) {
                    CustomLabelDialog dialog = new CustomLabelDialog();
                    dialog.setCancelable(false);
                    dialog.setCallback(new CustomLabelDialog.LabelInputCallback() {
                        @Override
                        public void onLabelInput(String content) {
                            showDefaultLabel = false;
                            // The typed text replaces the custom entry at position 0, becomes the
                            // selection, and is stored for the current mode so the tab restores it
                            // later.
                            labels.remove(0);
                            labels.add(0, content);
                            selectedLabel = content;
                            saveLabelForMode(content);
                            selectFirstLabel();
                        }
                    });
                    dialog.show();
                } else {
                    // Clears the check that selectFirstLabel set on child 0, once, so only one
                    // label appears chosen.
                    if (!showDefaultLabel && labelChecked && labelFlowLayout.getChildCount() > 0) {
                        ((CheckableTagView) labelFlowLayout.getChildAt(0)).setChecked(false);
                        labelChecked = false;
                    }
                    // The selection is read from labels by position, so the list must still match
                    // the views shown.
                    selectedLabel = labels.get(position);
                }
                return true;
            }
        });
        labelFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
            }
        });
    }

    private void selectFirstLabel() {
        labelChecked = true;
        // The views are rebuilt first so child 0 matches labels[0]. Callers only get here after
        // putting at least one entry in labels.
        labelFlowLayout.getAdapter().notifyDataChanged();
        ((CheckableTagView) labelFlowLayout.getChildAt(0)).setChecked(true);
        View tagView = ((CheckableTagView) labelFlowLayout.getChildAt(0)).getTagView();
        if (tagView instanceof TextView) {
            TextView tv = (TextView) tagView;
            Drawable drawable = getResources().getDrawable(R.drawable.geren_biaoqian);
            drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
            tv.setCompoundDrawables(drawable,null,null,null);
        }

    }

    private void saveLabelForMode(String content) {
        selectedLabel = content;
        if (currentMode == MODE_VOICE) {
            voiceLabel = content;
        } else if (currentMode == MODE_HANDSOME) {
            handsomeLabel = content;
        } else if (currentMode == MODE_NATURE) {
            natureLabel = content;
        }
    }

    private void selectTab(TextView selectedTab, int whichTab) {
        // All three branches reset every tab's color and icon, so switching between any two modes
        // leaves exactly one tab highlighted.
        if (MODE_VOICE == whichTab) {
            // The question area is hidden for voice and looks, and only the nature branch shows
            // it.
            extraViewStub.setVisibility(View.GONE);
            selectedTab.setTextColor(getResources().getColor(R.color.send_wanted_voice));

            handsomeTab.setTextColor(getResources().getColor(R.color.w3));
            natureTab.setTextColor(getResources().getColor(R.color.w3));
            Drawable voiceDrawable = getResources().getDrawable(R.drawable.warrant_voice_pressed);
            selectedTab.setCompoundDrawablesWithIntrinsicBounds(null, voiceDrawable, null, null);

            Drawable handsomeDrawable = getResources().getDrawable(R.drawable.warrant_zhangxiang_normal);
            handsomeTab.setCompoundDrawablesWithIntrinsicBounds(null, handsomeDrawable, null, null);


            Drawable natureDrawable = getResources().getDrawable(R.drawable.warrant_xingge_normal);
            natureTab.setCompoundDrawablesWithIntrinsicBounds(null, natureDrawable, null, null);

            answerFlagText.setText(getString(R.string.warrant_send_answer_voice_flag));
        } else if (MODE_HANDSOME == whichTab) {
            extraViewStub.setVisibility(View.GONE);
            selectedTab.setTextColor(getResources().getColor(R.color.w3));

            handsomeTab.setTextColor(getResources().getColor(R.color.send_wanted_handsome));
            natureTab.setTextColor(getResources().getColor(R.color.w3));
            Drawable handsomeDrawable = getResources().getDrawable(R.drawable.warrant_zhangxiang_pressed);
            handsomeTab.setCompoundDrawablesWithIntrinsicBounds(null, handsomeDrawable, null, null);

            Drawable voiceDrawable = getResources().getDrawable(R.drawable.warrant_voice_normal);
            selectedTab.setCompoundDrawablesWithIntrinsicBounds(null, voiceDrawable, null, null);

            Drawable natureDrawable = getResources().getDrawable(R.drawable.warrant_xingge_normal);
            natureTab.setCompoundDrawablesWithIntrinsicBounds(null, natureDrawable, null, null);

            answerFlagText.setText(getString(R.string.warrant_send_answer_handsome_flag));
        } else {
            // Making the ViewStub visible inflates the question layout, which initViewStub then
            // looks up.
            extraViewStub.setVisibility(View.VISIBLE);
            selectedTab.setTextColor(getResources().getColor(R.color.w3));
            handsomeTab.setTextColor(getResources().getColor(R.color.w3));
            natureTab.setTextColor(getResources().getColor(R.color.c6));
            Drawable natureDrawable = getResources().getDrawable(R.drawable.warrant_xingge_prssed);
            natureTab.setCompoundDrawablesWithIntrinsicBounds(null, natureDrawable, null, null);

            Drawable handsomeDrawable = getResources().getDrawable(R.drawable.warrant_zhangxiang_normal);
            handsomeTab.setCompoundDrawablesWithIntrinsicBounds(null, handsomeDrawable, null, null);

            Drawable voiceDrawable = getResources().getDrawable(R.drawable.warrant_voice_normal);
            selectedTab.setCompoundDrawablesWithIntrinsicBounds(null, voiceDrawable, null, null);


            answerFlagText.setText(getString(R.string.warrant_send_answer_nature_flag));
            initViewStub();
        }
    }

    /**
     * 初始化ViewStub展开后的问题区域控件
     */
    private void initViewStub() {
        // Looks up the inflated layout by its own id, not through the ViewStub. This runs again
        // each time the nature tab is chosen and sets the same listeners again.
        LinearLayout viewStubExtra = (LinearLayout) findViewById(R.id.viewStub_include);
        nextQuestionButton = (TextView) viewStubExtra.findViewById(R.id.tv_next_question);
        questionEdit = (EditText) viewStubExtra.findViewById(R.id.tv_auto_choose_question);
        typeSpinner = (Spinner) viewStubExtra.findViewById(R.id.spring_choose_type);

        typeSpinner.setAdapter(typeAdapter);

        typeSpinner.setOnItemSelectedListener(this);

        nextQuestionButton.setOnClickListener(this);
        questionEdit.requestFocus();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Changing the type starts its questions from the first one; after showQuestion the
        // counter is at 1.
        questionType = questionTypes.get(position);
        questionIndex = 0;
        showQuestion(questionIndex);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * 判断第一次进入活动
     */
    public void isFirstEnter() {
        // The guide opens only when both flags are set, and clearing the crop flag stops the same
        // check from passing on the next entry. The help icon in the toolbar is only made visible
        // on this path.
        if (Application.getInstance().isVersionChanged() && Application.getInstance().isCropEnabled()) {
            Application.getInstance().setCropEnabled(false);
            Intent intent = new Intent();
            intent.putExtra(FirstEnterSendWantedActivity.TAG, FirstEnterSendWantedActivity.FIRST_IMAGE);
            WebViewActivityManager.getActivityManager().startWithAction(".activity.warrant.FirstEnterSendWanted", intent);
            setNavigationRightButtonVisible(true);
            setNavigationRightButtonIcon(R.drawable.wanted_order_wenhao_button);
        }
    }


    /**
     * 右上角图片的点击事件
     */
    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        super.onNavigationRightButtonClick(item);
        Intent intent = new Intent();
        // Opens the same guide page as isFirstEnter, but with FIRST_TEXT instead of FIRST_IMAGE.
        intent.putExtra(FirstEnterSendWantedActivity.TAG, FirstEnterSendWantedActivity.FIRST_TEXT);
        WebViewActivityManager.getActivityManager().startWithAction(".activity.warrant.FirstEnterSendWanted", intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with register(this) in onCreate.
        EventBus.getDefault().unregister(this);
        // Closes the analytics page span opened in onCreate under the same name.
        AnalyticsManager.getInstance().onPageEnd("通缉令发布选择标签界面");
    }

}
