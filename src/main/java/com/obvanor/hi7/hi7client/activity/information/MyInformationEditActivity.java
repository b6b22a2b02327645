/*
 * Lets the signed-in user edit their own profile and save it in one request. The profile comes
 * from the ContactManager cache, or from a refresh whose result arrives later as an EventBus
 * event; fillUserInfo then copies it into the row views, the drag-sortable image grid and the
 * counters. Each row opens a sub-screen for a result, and onActivityResult writes the returned
 * values into the shared userInfo and sets isReset. Save sends userInfo, the comma-joined image
 * URLs and the school ids and dates through ContactManager.updateProfile. The school list is also
 * cached as JSON in the account under USER_SCHOOL_KEY.
 */
package com.obvanor.hi7.hi7client.activity.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.NetStateCheck;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.foundation.widget.ActionSheet;
import com.obvanor.hi7.foundation.widget.AlertDialog;
import com.obvanor.hi7.foundation.widget.AlertDialogFactory;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.adapter.HeadImageAdapter;
import com.obvanor.hi7.hi7client.activity.information.helper.HeadImageTouchCallback;
import com.obvanor.hi7.hi7client.activity.information.helper.OnStartDragListener;
import com.obvanor.hi7.hi7client.activity.information.entity.SchoolEntity;
import com.obvanor.hi7.hi7client.activity.information.profession.entity.ProfessionTypeEntity;
import com.obvanor.hi7.hi7client.activity.warrant.event.WarrantEvent;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ClearButtonEditText;
import com.obvanor.hi7.hi7client.widget.PercentProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息编辑界面
 */
public class MyInformationEditActivity extends ToolbarActivity implements TextView.OnEditorActionListener, ActionSheet.OnActionSelectedListener, OnStartDragListener {
    /**
     * Request codes passed to startWithActionForResult; onActivityResult switches on them to tell
     * which sub-screen returned. The area row uses the literal 1004 instead of one of these.
     */
    public static final int EDIT_BIRTHDAY_REQUEST_CODE = 52002;    //生日
    public static final int EDIT_MOOD_REQUEST_CODE = 52003;    //心情
    public static final int EDIT_SCHOOL_REQUEST_CODE = 52004;    //学校
    public static final int EDIT_SECOND_SCHOOL_REQUEST_CODE = 52005;    //学校第二个
    public static final int EDIT_HOMETOWN_REQUEST_CODE = 52006;    //家乡
    public static final int EDIT_HEAD_CHOICE_REQUEST_CODE = 52007;    //头像选择
    public static final int EDIT_SECOND_BOOK_REQUEST_CODE = 52008;    //编辑第二本书
    public static final int EDIT_BOOK_REQUEST_CODE = 52009;    //编辑书籍
    public static final int EDIT_SECOND_MOVIE_REQUEST_CODE = 52010;    //编辑第二部电影
    public static final int EDIT_MOVIE_REQUEST_CODE = 52011;    //编辑电影
    public static final int EDIT_SECOND_MUSIC_REQUEST_CODE = 52012;    //编辑第二首音乐
    public static final int EDIT_MUSIC_REQUEST_CODE = 52013;    //编辑音乐
    public static final int EDIT_SECOND_MYTAG_REQUEST_CODE = 52014;    //编辑第二个MYTAG
    public static final int EDIT_MYTAG_REQUEST_CODE = 52015;    //编辑MYTAG
    public static final int EDIT_PROFESSION_REQUEST_CODE = 52016;    //编辑职业
    /**
     * Account key holding the school list as a JSON array; an empty value makes loadSchoolCache
     * fetch the list from the server again.
     */
    public static String USER_SCHOOL_KEY = "user_school";

    /**
     * Value labels for each profile row; interestText and selfText show the filled-in counts
     * written by updateNavigationButtons.
     */
    private TextView sexText, hi7NumberText, areaText, moodText, hometownText, professionText, birthdayText,
            schoolText, bookText, characterText, musicText, movieText, interestText, selfText;
    private ClearButtonEditText nickText;
    private String regionName;
    /**
     * Comma-joined form of imageList, built by saveUserInfo just before the update request and
     * passed to it.
     */
    private String imageUrls = "";
    /**
     * Ordered image URLs shown in the head grid; the same list object is given to
     * HeadImageAdapter, and its size feeds updateProgress.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * Profile being edited; it stays null until the cache lookup or onUpdatedUserInfo supplies it,
     * which is why most click and result handlers check it first.
     */
    private UserInfo userInfo;
    private PercentProgress percentProgress;
    /**
     * Dirty flag set by touching the nickname, confirming a sex change, adding or removing an
     * image, or any sub-screen result with code 2001; Save sends a request only while it is true
     * and otherwise just finishes.
     */
    public boolean isReset = false;
    private RecyclerView headRecycler;
    private HeadImageAdapter headAdapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Comma-joined school tids, in schoolList order, built by setSchoolInfo and sent to
     * updateProfile; null until a non-empty school list has been processed.
     */
    private String schoolIds;
    /**
     * Comma-joined school dates, parallel to schoolIds, so the n-th date belongs to the n-th id.
     */
    private String schoolDates;
    /**
     * Current school entries; filled from the cache or the server at start, and replaced by the
     * list returned from the school screen.
     */
    private ArrayList<SchoolEntity> schoolList = new ArrayList<>();

    @Override
    protected void setVirtualKeyboardBackgroundColor(@ColorInt int color) {
        super.setVirtualKeyboardBackgroundColor(color);
    }

    @Override
    protected void setStatusBarColor(@ColorInt int color) {
        super.setStatusBarColor(color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_information_edit);
        setTitle("编辑资料");
        setNavigationRightButtonTitle("保存");
        updateVirtualKeyHeight();
        loadSchoolCache();
    }

    /**
     * Binds every view, wires the row containers to this activity as click listener (handled by id
     * in onViewClick), then loads the user; loading must come last because fillUserInfo writes
     * into the bound views.
     */
    private void updateVirtualKeyHeight() {
        sexText = (TextView) findViewById(R.id.my_edit_information_sex_text);
        nickText = (ClearButtonEditText) findViewById(R.id.my_edit_information_nick_text);
        hi7NumberText = (TextView) findViewById(R.id.my_edit_information_hi7number_text);
        areaText = (TextView) findViewById(R.id.my_edit_information_area_text);
        moodText = (TextView) findViewById(R.id.my_edit_information_mood_text);
        hometownText = (TextView) findViewById(R.id.my_edit_information_hometown_text);
        headRecycler = (RecyclerView) findViewById(R.id.my_edit_information_head);
        professionText = (TextView) findViewById(R.id.my_edit_information_profession_text);
        birthdayText = (TextView) findViewById(R.id.my_edit_information_birthday_text);
        schoolText = (TextView) findViewById(R.id.my_edit_information_school_text);
        bookText = (TextView) findViewById(R.id.edit_information_book_text);
        musicText = (TextView) findViewById(R.id.edit_information_music_text);
        movieText = (TextView) findViewById(R.id.edit_information_movie_text);
        characterText = (TextView) findViewById(R.id.edit_information_character_text);
        interestText = (TextView) findViewById(R.id.my_edit_information_interest_text);
        selfText = (TextView) findViewById(R.id.my_edit_information_self_text);
        percentProgress = (PercentProgress) findViewById(R.id.my_edit_information_percent);
        // Typing in the nickname does not otherwise mark the form dirty, so any touch sets
        // isReset; returning false lets the EditText still take focus and place the cursor.
        nickText.setSingleLine();
        nickText.clearFocus();
        nickText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isReset = true;
                return false;
            }
        });
        findViewById(R.id.my_edit_information_sex).setOnClickListener(this);
        findViewById(R.id.my_edit_information_area).setOnClickListener(this);
        findViewById(R.id.my_edit_information_profession).setOnClickListener(this);
        findViewById(R.id.my_edit_information_birthday).setOnClickListener(this);
        findViewById(R.id.my_edit_information_mood).setOnClickListener(this);
        findViewById(R.id.my_edit_information_hometown).setOnClickListener(this);
        findViewById(R.id.my_edit_information_school).setOnClickListener(this);
        findViewById(R.id.my_edit_information_character).setOnClickListener(this);
        findViewById(R.id.my_edit_information_movie).setOnClickListener(this);
        findViewById(R.id.my_edit_information_music).setOnClickListener(this);
        findViewById(R.id.my_edit_information_book).setOnClickListener(this);
        findCurrentUser();
    }

    /**
     * Uses the cached profile of the signed-in account when present; otherwise it asks for a
     * refresh and leaves userInfo null until onUpdatedUserInfo delivers it.
     */
    private void findCurrentUser() {
        String selfUid = SessionManager.getInstance().getAccount().getUserId();
        userInfo = ContactManager.getInstance().getUserInfo(selfUid);
        if (userInfo != null) {
            fillUserInfo(userInfo);
        } else {
            ContactManager.getInstance().refreshUserInfo(selfUid);
        }
    }

    /**
     * Runs on the main thread for each ContactEvent, but acts only when what is 4, the screen is
     * neither destroyed nor past saved state, and the event carries the signed-in user's own
     * profile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatedUserInfo(ContactManager.ContactEvent event) {
        if (!isSavedState() && !isDestroyed() && event.what == 4) {
            UserInfo info = (UserInfo) event.objArg;
            if (info != null && info.getUserId().equals(SessionManager.getInstance().getAccount().getUserId())) {
                userInfo = info;
                fillUserInfo(userInfo);
            }
        }
    }

    /**
     * Copies the profile into the views, showing a placeholder string where a field is empty, then
     * recounts hobbies, rebuilds the image grid and refreshes the counters and progress. A sex
     * value of "0" shows 女; anything else, including null, shows 男.
     */
    private void fillUserInfo(UserInfo info) {
        nickText.setText(info.getNickName());
        if ("0".equals(info.getUserSex())) {
            sexText.setText("女");
        } else {
            sexText.setText("男");
        }
        hi7NumberText.setText(info.getBubbleNumber());
        areaText.setText(info.getCity());
        moodText.setText(info.getUserMood());
        if (!TextUtils.isEmpty(info.getCompany()) && !TextUtils.isEmpty(info.getProfession())) {
            professionText.setText(info.getCompany() + " " + info.getProfession());
        } else {
            professionText.setText(getString(R.string.edit_information_025));
        }
        String birthday = info.getBirthday();
        // Birthday解析，只要日期部分
        if (!TextUtils.isEmpty(birthday)) {
            // Keeps only the part before the first space: "1995-03-12 00:00:00" becomes
            // "1995-03-12".
            String[] head = birthday.split(" ");
            String date = head[0];
            birthdayText.setText(date);
            // Writes the trimmed date back, so the birthday screen receives the date-only value
            // and the counters see it as filled.
            userInfo.setBirthday(date);
            userInfo.setHoroscope(info.getHoroscope());
        }
        if (!TextUtils.isEmpty(userInfo.getRegionName())) {
            hometownText.setText(userInfo.getRegionName());
        } else {
            hometownText.setText(getString(R.string.edit_information_024));
        }
        if (!TextUtils.isEmpty(userInfo.getSchoolName())) {
            // Only the first of several comma-separated school names is shown: "A,B" displays "A".
            schoolText.setText(userInfo.getSchoolName().split(",")[0]);
        } else {
            schoolText.setText(getString(R.string.edit_information_026));
        }
        if (!TextUtils.isEmpty(userInfo.getTag())) {
            characterText.setText(userInfo.getTag());
        } else {
            characterText.setText(getString(R.string.edit_information_030));
        }
        if (!TextUtils.isEmpty(userInfo.getProfilePercentage())) {
            // The stored percentage is shown at once, but updateProgress at the end of this method
            // replaces it with the locally computed value.
            percentProgress.setProgress(Integer.valueOf(userInfo.getProfilePercentage()));
        }
        if (!TextUtils.isEmpty(userInfo.getHobbyBook())) {
            bookText.setText(userInfo.getHobbyBook());
        } else {
            bookText.setText(getString(R.string.edit_information_028));
        }
        if (!TextUtils.isEmpty(userInfo.getHobbyMusic())) {
            musicText.setText(userInfo.getHobbyMusic());
        } else {
            musicText.setText(getString(R.string.edit_information_029));
        }
        if (!TextUtils.isEmpty(userInfo.getHobbyMovie())) {
            movieText.setText(userInfo.getHobbyMovie());
        } else {
            movieText.setText(getString(R.string.edit_information_027));
        }
        // These steps must run after every field above is set, since each reads userInfo.
        countHobbies();
        initHeadGrid();
        updateNavigationButtons();
        updateProgress();
    }

    /**
     * 显示已填写的资料项和兴趣项数量
     */
    private void updateNavigationButtons() {
        // Counts six profile fields and three hobby fields as filled when non-empty. Example:
        // profession and birthday set, only a book chosen, gives "(1/3)" for interests and "(2/6)"
        // for the profile.
        if (userInfo != null) {
            int profileCount = 0;
            int hobbyTotal = 0;
            if (!TextUtils.isEmpty(userInfo.getProfession()))
                profileCount++;
            if (!TextUtils.isEmpty(userInfo.getBirthday()))
                profileCount++;
            if (!TextUtils.isEmpty(userInfo.getUserMood()))
                profileCount++;
            if (!TextUtils.isEmpty(userInfo.getRegionName()))
                profileCount++;
            if (!TextUtils.isEmpty(userInfo.getSchoolName()))
                profileCount++;
            if (!TextUtils.isEmpty(userInfo.getTag()))
                profileCount++;
            if (!TextUtils.isEmpty(userInfo.getHobbyBook()))
                hobbyTotal++;
            if (!TextUtils.isEmpty(userInfo.getHobbyMovie()))
                hobbyTotal++;
            if (!TextUtils.isEmpty(userInfo.getHobbyMusic()))
                hobbyTotal++;
            interestText.setText("(" + hobbyTotal + "/3)");
            selfText.setText("(" + profileCount + "/6)");
        }
    }

    /**
     * 爱好个数
     */
    private void countHobbies() {
        // Counts individual hobby entries by splitting each field on commas. Movies "A,B" plus
        // book "C" gives 3, stored in MyInformationActivity.mHobbyCount; when all three are empty
        // the static field keeps whatever value it had.
        ArrayList<String> hobbyList = new ArrayList<>();
        if (!TextUtils.isEmpty(userInfo.getHobbyMovie())) {
            Collections.addAll(hobbyList, userInfo.getHobbyMovie().split(","));
        }
        if (!TextUtils.isEmpty(userInfo.getHobbyBook())) {
            Collections.addAll(hobbyList, userInfo.getHobbyBook().split(","));
        }
        if (!TextUtils.isEmpty(userInfo.getHobbyMusic())) {
            Collections.addAll(hobbyList, userInfo.getHobbyMusic().split(","));
        }
        if (hobbyList.size() > 0) {
            MyInformationActivity.mHobbyCount = hobbyList.size();
        }
    }

    /**
     * 初始化头像网格，可拖拽改变位置
     */
    private void initHeadGrid() {
        // Uses the profile's image list when it has entries; otherwise the grid starts with the
        // account avatar as its single image.
        ArrayList<String> list = userInfo.getUserImgList();
        if (list != null && list.size() > 0) {
            imageList.clear();
            imageList.addAll(list);
        } else {
            imageList.add(SessionManager.getInstance().getAccount().getAvatar());
        }
        headAdapter = new HeadImageAdapter(imageList, this, this);
        headRecycler.setHasFixedSize(true);
        // Four cells per row; the ItemTouchHelper built with HeadImageTouchCallback lets cells be
        // dragged to reorder them.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        headRecycler.setLayoutManager(layoutManager);
        headRecycler.setAdapter(headAdapter);
        HeadImageTouchCallback callback = new HeadImageTouchCallback(headAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(headRecycler);
    }

    /**
     * The adapter receives this activity as its OnStartDragListener, so a drag begun in a cell is
     * handed to itemTouchHelper here; it exists only after initHeadGrid has run.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);
        Intent intent = new Intent();
        switch (view.getId()) {
            //性别
            case R.id.my_edit_information_sex:
                showSexSheet();
                break;
            //常驻地
            case R.id.my_edit_information_area:
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // CLEAR_TOP with SINGLE_TOP reuses an existing region picker in the task instead
                // of stacking a new one; the result comes back under the literal code 1004.
                ActivityManager.getActivityManager().startWithActionForResult(".activity.regionselect.RegionSelect", intent, 1004);
                break;
            //职业
            case R.id.my_edit_information_profession:
                if (userInfo != null) {
                    intent.putExtra("companyName", userInfo.getCompany());
                    intent.putExtra("professionName", userInfo.getProfession());
                    intent.putExtra("tid", userInfo.getIndustryId());
                    ActivityManager.getActivityManager().startWithActionForResult(".activity.information.profession.AddProfession", intent, EDIT_PROFESSION_REQUEST_CODE);
                }
                break;
            //生日
            case R.id.my_edit_information_birthday:
                if (userInfo != null) {
                    intent.putExtra("birthday", userInfo.getBirthday());
                    ActivityManager.getActivityManager().startWithActionForResult(".activity.information.AddEditBirthday", intent, EDIT_BIRTHDAY_REQUEST_CODE);
                }
                break;
            //心情
            case R.id.my_edit_information_mood:
                if (userInfo != null) {
                    if (userInfo.getUserMood() != null) {
                        intent.putExtra("mood", userInfo.getUserMood());
                    }
                    ActivityManager.getActivityManager().startWithActionForResult(".activity.information.Mood", intent, EDIT_MOOD_REQUEST_CODE);
                }
                break;
            //家乡
            case R.id.my_edit_information_hometown:
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ActivityManager.getActivityManager().startWithActionForResult(".activity.regionselect.RegionSelect", intent, EDIT_HOMETOWN_REQUEST_CODE);
                break;
            //学校
            case R.id.my_edit_information_school:
                // The current school entries go over as a parcelable list, so the school screen
                // can start from them and return a replacement.
                intent.putExtra("school", schoolList);
                ActivityManager.getActivityManager().startWithActionForResult(".activity.information.AddEditSchool", intent, EDIT_SCHOOL_REQUEST_CODE);
                break;
            //性格标签
            case R.id.my_edit_information_character:
                if (userInfo != null) {
                    intent.putExtra("myTags", userInfo.getTag());
                    ActivityManager.getActivityManager().startWithActionForResult(".activity.information.mytag.AddEditMyTag", intent, EDIT_MYTAG_REQUEST_CODE);
                }
                break;
            //编辑电影
            case R.id.my_edit_information_movie:
                if (userInfo != null) {
                    intent.putExtra("hobbyMovie", userInfo.getHobbyMovie());
                    ActivityManager.getActivityManager().startWithActionForResult(".activity.information.movie.AddEditMovie", intent, EDIT_MOVIE_REQUEST_CODE);
                }
                break;
            //编辑音乐
            case R.id.my_edit_information_music:
                if (userInfo != null) {
                    intent.putExtra("hobbyMusic", userInfo.getHobbyMusic());
                    ActivityManager.getActivityManager().startWithActionForResult(".activity.information.music.AddEditMusic", intent, EDIT_MUSIC_REQUEST_CODE);
                }
                break;
            //编辑书籍
            case R.id.my_edit_information_book:
                if (userInfo != null) {
                    intent.putExtra("hobbyBook", userInfo.getHobbyBook());
                    ActivityManager.getActivityManager().startWithActionForResult(".activity.information.book.AddEditBook", intent, EDIT_BOOK_REQUEST_CODE);
                }
                break;
        }
    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem menuItem) {
        super.onNavigationRightButtonClick(menuItem);
        if (isReset) {
            if (!NetStateCheck.isNetConnected()) {
                toast(Application.getInstance().getString(R.string.business_request_001));
            } else {
                if (TextUtils.isEmpty(nickText.getText().toString())) {
                    toast("请输入昵称");
                } else {
                    saveUserInfo();
                }
            }
        } else {
            finish();
        }
    }

    @Override
    protected boolean onNavigationLeftButtonClick() {
        showExitDialog();
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Only the button reported as -2 closes the screen; any other button leaves it open with the
     * edits kept.
     */
    public void showExitDialog() {
        final AlertDialog dialog = AlertDialogFactory.dialogWithCancelAndOk(R.string.tip, R.string.edit_information_037);
        dialog.setButtons(R.string.edit_information_038, R.string.edit_information_039);
        dialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(BaseDialog dialog, int which) {
                if (which == -2) {
                    finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * 保存用户信息
     */
    private void saveUserInfo() {
        StringBuffer buffer = new StringBuffer();
        // At least one image is required; with none, the user is told to choose one and no request
        // is made.
        if (imageList.size() == 0) {
            toast(getString(R.string.information_choose_image));
        } else {
            if (imageList != null && imageList.size() > 0) {
                for (int i = 0; i < imageList.size(); i++) {
                    buffer.append(imageList.get(i));
                    if (i < imageList.size() - 1) {
                        buffer.append(",");
                    }
                }
                imageUrls = buffer.toString();
                userInfo.setUserImg(imageList);
                userInfo.setUserImg(imageUrls);
                userInfo.setHeadImg(imageUrls);
            }
            if (!TextUtils.isEmpty(nickText.getText().toString())) {
                userInfo.setNickName(nickText.getText().toString());
            }

            // schoolDates and schoolIds are still null here when no school list was ever loaded or
            // returned.
            ContactManager.getInstance().updateProfile(schoolDates, imageUrls, schoolIds, userInfo, new DataCallback<String, Exception>() {
                @Override
                public void onSuccess(@Nullable String profilePercent) {
                    userInfo.setUserImg(imageUrls);
                    userInfo.setProfilePercentage(profilePercent);
                    saveSchoolCache();
                    EventBus.getDefault().post(new WarrantEvent("success", userInfo.getUserId()));
                    finish();
                }

                @Override
                public void onFailure(@Nullable Exception e) {
                }
            });
        }
    }

    /**
     * Stores the list as JSON so the next start can skip the server request; an empty list stores
     * an empty string, which makes loadSchoolCache request it again.
     */
    private void saveSchoolCache() {
        if (schoolList != null && schoolList.size() > 0) {
            String json = JSON.toJSONString(schoolList);
            SessionManager.getInstance().getAccount().putValue(USER_SCHOOL_KEY, json);
        } else {
            SessionManager.getInstance().getAccount().putValue(USER_SCHOOL_KEY, "");
        }
    }

    /**
     * 更改性别
     */
    private void showSexSheet() {
        if (userInfo != null) {
            new ActionSheet()
                    .addAction(R.string.man)
                    .addAction(R.string.woman)
                    .setListener(this)
                    .canCancel(true)
                    .show();
        }
    }

    @Override
    public void onActionSelected(ActionSheet sheet, int which, @Nullable Object tag) {
        switch (which) {
            case 0:
                changeSex("男");
                break;
            case 1:
                changeSex("女");
                break;
            default:
                break;
        }
    }

    /**
     * Maps the choice to the stored code, 男 to "1" and anything else to "0". Choosing the sex
     * already stored does nothing; otherwise a confirm dialog must be accepted before userInfo,
     * the label and isReset change.
     */
    private void changeSex(final String sex) {
        final String sexs;
        if (sex.equals("男")) {
            sexs = "1";
        } else {
            sexs = "0";
        }
        // 性别以 "0"/"1" 保存，与选中的代码比较
        if (userInfo.getUserSex() == null || !userInfo.getUserSex().equals(sexs)) {
            AlertDialogFactory.dialogWithCancelAndOk(R.string.information_015, R.string.information_016)
                    .setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(BaseDialog dialog, int which) {
                            if (which == -2) {
                                userInfo.setUserSex(sexs);
                                if (sexs.equals("0")) {
                                    sexText.setText("女");
                                } else {
                                    sexText.setText("男");
                                }
                                isReset = true;
                            }
                        }
                    }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2001) {
            isReset = true;
            switch (requestCode) {
                //区域
                case 1004:
                    if (userInfo != null) {
                        upDateArea(data);
                        userInfo.setCity(regionName);
                        ContactManager.getInstance().removeFriend("locationDesc", regionName, new DataCallback<String, Exception>() {
                            @Override
                            public void onSuccess(String content) {
                                // The account's area and its "area" value are stored, and
                                // areaText is updated, only after the request succeeds;
                                // userInfo.setCity has already been applied above. The device's
                                // location description, which every login sends, stays as it is.
                                SessionManager.getInstance().getAccount().setArea(regionName);
                                SessionManager.getInstance().getAccount().putValue("area", regionName);
                                areaText.setText(regionName);
                            }

                            @Override
                            public void onFailure(Exception e) {
                            }
                        });
                    }
                    break;
                //生日信息
                case EDIT_BIRTHDAY_REQUEST_CODE:
                    if (userInfo != null) {
                        // The birthday screen returns age and horoscope alongside the date, so all
                        // three are kept in step.
                        String birthday = data.getStringExtra("birthday");
                        userInfo.setBirthday(birthday);
                        userInfo.setAge(data.getStringExtra("age"));
                        userInfo.setHoroscope(data.getStringExtra("horoscope"));
                        birthdayText.setText(birthday);
                    }
                    break;
                //心情
                case EDIT_MOOD_REQUEST_CODE:
                    if (userInfo != null) {
                        userInfo.setUserMood(data.getStringExtra("mood"));
                        moodText.setText(data.getStringExtra("mood"));
                    }
                    break;
                //学校
                case EDIT_SCHOOL_REQUEST_CODE:
                    if (userInfo != null) {
                        // The list is cleared first, so the returned entries replace the old ones
                        // rather than being added to them.
                        String school = data.getStringExtra("school");
                        schoolList.clear();
                        if (!TextUtils.isEmpty(school)) {
                            userInfo.setSchoolName(school);
                            schoolText.setText(school);
                        } else {
                            // setSchoolInfo leaves ids and dates unchanged for an empty list, so
                            // they are emptied here to keep stale schools out of the next save.
                            schoolText.setText("");
                            userInfo.setSchoolName("");
                            schoolDates = "";
                            schoolIds = "";
                        }
                        ArrayList<SchoolEntity> schools = data.getParcelableArrayListExtra("school_list");
                        if (schools != null && schools.size() > 0) {
                            schoolList.addAll(schools);
                        }
                        setSchoolInfo();
                    }
                    break;
                //家乡
                case EDIT_HOMETOWN_REQUEST_CODE:
                    if (userInfo != null) {
                        // Shares upDateArea with the area row, so a hometown choice also
                        // overwrites the region id; the name is stored as the region name, not the
                        // city.
                        upDateArea(data);
                        userInfo.setRegionName(regionName);
                        hometownText.setText(regionName);
                    }
                    break;
                //书籍
                case EDIT_BOOK_REQUEST_CODE:
                    if (userInfo != null) {
                        // Result keys differ between screens: "books" here, "Movies" and "Musics"
                        // below, "mytags" for tags. An empty result shows the placeholder but
                        // still writes the empty value, so the counters drop it.
                        String books = data.getStringExtra("books");
                        if (!TextUtils.isEmpty(books)) {
                            bookText.setText(books);
                        } else {
                            bookText.setText(getString(R.string.edit_information_028));
                        }
                        userInfo.setHobbyBook(books);
                    }
                    break;
                //电影
                case EDIT_MOVIE_REQUEST_CODE:
                    if (userInfo != null) {
                        String movies = data.getStringExtra("Movies");
                        if (!TextUtils.isEmpty(movies)) {
                            movieText.setText(movies);
                        } else {
                            movieText.setText(getString(R.string.edit_information_027));
                        }
                        userInfo.setHobbyMovie(movies);
                    }
                    break;
                //音乐
                case EDIT_MUSIC_REQUEST_CODE:
                    if (userInfo != null) {
                        String music = data.getStringExtra("Musics");
                        if (!TextUtils.isEmpty(music)) {
                            musicText.setText(music);
                        } else {
                            musicText.setText(getString(R.string.edit_information_029));
                        }
                        userInfo.setHobbyMusic(music);
                    }
                    break;
                //mytags
                case EDIT_MYTAG_REQUEST_CODE:
                    if (userInfo != null) {
                        String mytags = data.getStringExtra("mytags");
                        if (!TextUtils.isEmpty(mytags)) {
                            characterText.setText(mytags);
                        } else {
                            characterText.setText(getString(R.string.edit_information_030));
                        }
                        userInfo.setTag(mytags);
                    }
                    break;
                // 更改职业
                case EDIT_PROFESSION_REQUEST_CODE:
                    if (userInfo != null) {
                        // The industry label is the parent name plus its first child: parent "IT",
                        // child "Software", company "X", profession "Engineer" shows "IT/Software
                        // X Engineer". With no entity the prefix is just "/". The placeholder
                        // appears only when company, profession and industry id are all empty.
                        ProfessionTypeEntity entity = data.getParcelableExtra("profession");
                        String parent = "";
                        String child = "";
                        if (entity != null) {
                            parent = entity.getName();
                            if (entity.getList() != null && entity.getList().size() > 0) {
                                child = entity.getList().get(0).getName();
                            }
                        }
                        String company = data.getStringExtra("companyName");
                        String profession = data.getStringExtra("professionName");
                        String tid = data.getStringExtra("tid");
                        String industryInfo = parent + "/" + child;
                        userInfo.setCompany(company);
                        userInfo.setProfession(profession);
                        userInfo.setIndustryId(tid);

                        if (TextUtils.isEmpty(company) && TextUtils.isEmpty(profession) && TextUtils.isEmpty(tid)) {
                            professionText.setText(getString(R.string.edit_information_025));
                        } else {
                            professionText.setText(industryInfo + " " + company + " " + profession);
                        }
                    }
                    break;
            }
            updateNavigationButtons();
            updateProgress();
        }
    }

    /**
     * 更新区域
     */
    public void upDateArea(Intent data) {
        String pRegionName = data.getStringExtra("region_province");
        String city = data.getStringExtra("region_city");
        String country = data.getStringExtra("region_country");
        String mREGION_DISTRICT = data.getStringExtra("REGION_DISTRICT");
        userInfo.setRegionId(data.getStringExtra("REGION_REGION_PID"));
        if (country != null && country.equals("中国")) {
            if (city == null && pRegionName != null) {
                regionName = country + pRegionName;
            } else {
                if (pRegionName == null) {
                    regionName = country;
                } else {
                    if (pRegionName.equals(city)) {
                        // Province and city are equal for municipalities, so the district is used
                        // instead: 北京/北京 with district 朝阳 gives "北京朝阳".
                        regionName = city + mREGION_DISTRICT;
                    } else {
                        regionName = pRegionName + city;
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(pRegionName)) {
                regionName = country + pRegionName + city;
            } else if (!TextUtils.isEmpty(pRegionName) && TextUtils.isEmpty(city)) {
                regionName = country + pRegionName;
            } else {
                regionName = country;
            }
        }
    }

    /**
     * 头像
     *
     * @param address 地址
     */
    public void upDataHeadImg(String address) {
        if (!TextUtils.isEmpty(address)) {
            imageList.add(address);
            headAdapter.notifyDataSetChanged();
            isReset = true;
            updateProgress();
        }
    }

    /**
     * 删除图片
     *
     * @param address 地址
     */
    public void removeImage(String address) {
        isReset = true;
        for (int i = 0; i < imageList.size(); i++) {
            if (imageList.get(i).equals(address)) {
                imageList.remove(i);
            }
        }
        headAdapter.notifyDataSetChanged();
        updateProgress();
    }

    /**
     * An empty cache triggers a server request; otherwise the cached array is parsed. If the cache
     * is not valid JSON, the error is only printed, and the list stays empty with no request made.
     */
    private void loadSchoolCache() {
        String schoolCache = SessionManager.getInstance().getAccount().getValue(USER_SCHOOL_KEY);
        if (TextUtils.isEmpty(schoolCache)) {
            requestSchools();
        } else {
            try {
                JSONArray jsonArray = new JSONArray(schoolCache);
                List<SchoolEntity> result = parseSchools(jsonArray);
                schoolList.addAll(result);
                setSchoolInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the array from its last element to its first, so the result is reversed: [A,B,C]
     * becomes [C,B,A]. Each field accepts either the server key or a plain fallback key
     * (schoolName/name, enrollmentTime/time/date, schoolId/tid), so either key set parses. Null
     * elements are skipped.
     */
    private List<SchoolEntity> parseSchools(JSONArray jsonArray) {
        List<SchoolEntity> entities = new ArrayList<SchoolEntity>();
        if (jsonArray != null) {
            for (int i = (jsonArray.length() - 1); i >= 0; i--) {
                JSONObject object = (JSONObject) jsonArray.opt(i);
                if (object != null) {
                    SchoolEntity entity = new SchoolEntity();
                    if (!TextUtils.isEmpty(object.optString("schoolName"))) {
                        entity.setName(object.optString("schoolName"));
                    } else {
                        entity.setName(object.optString("name"));
                    }
                    if (!TextUtils.isEmpty(object.optString("enrollmentTime"))) {
                        entity.setDate(object.optString("enrollmentTime"));
                    } else if (!TextUtils.isEmpty(object.optString("time"))) {
                        entity.setDate(object.optString("time"));
                    } else {
                        entity.setDate(object.optString("date"));
                    }
                    if (!TextUtils.isEmpty(object.optString("schoolId"))) {
                        entity.setTid(StringUtils.str2Int(object.optString("schoolId")));
                    } else {
                        entity.setTid(StringUtils.str2Int(object.optString("tid")));
                    }
                    entities.add(entity);
                }
            }
        }
        return entities;
    }

    /**
     * Fetches the profile's schools; only a JSONArray reply is used. The raw array is cached in
     * its server form, which parseSchools reads through the primary keys.
     */
    private void requestSchools() {
        ContactManager.getInstance().fetchProfile(new DataCallback<Object, Exception>() {
            @Override
            public void onSuccess(@Nullable Object o) {
                if (o != null && o instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) o;
                    List<SchoolEntity> result = parseSchools(jsonArray);
                    schoolList.addAll(result);
                    setSchoolInfo();
                    SessionManager.getInstance().getAccount().putValue(USER_SCHOOL_KEY, jsonArray.toString());
                }
            }

            @Override
            public void onFailure(@Nullable Exception e) {

            }
        });
    }

    /**
     * Joins tids and dates in the same order, so index n of each belongs together: tids 12 and 34
     * with dates "2010" and "2014" give "12,34" and "2010,2014". An empty list leaves both values
     * as they were.
     */
    public void setSchoolInfo() {
        if (schoolList != null && schoolList.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            StringBuffer bufferDate = new StringBuffer();
            for (int i = 0; i < schoolList.size(); i++) {
                buffer.append(schoolList.get(i).getTid());
                bufferDate.append(schoolList.get(i).getDate());
                if (i < schoolList.size() - 1) {
                    buffer.append(",");
                    bufferDate.append(",");
                }
            }
            schoolIds = buffer.toString();
            schoolDates = bufferDate.toString();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String nickName = nickText.getText().toString();
            if (!TextUtils.isEmpty(nickName) && !nickName.equals(userInfo.getNickName())) {
                userInfo.setNickName(nickName);
                nickText.setText(nickName);
                return true;
            }
        }
        return false;
    }

    /**
     * Adds 5 points per image, plus 5 for each filled field among nickname, city, sex, birthday,
     * mood, region, school, tag and the three hobbies. Industry id, profession and company
     * together earn a single 5. Example: 3 images with nickname, city and sex filled gives 15 + 15
     * = 30.
     */
    private void updateProgress() {
        int percent = 0;
        percent += imageList.size() * 5;
        if (!TextUtils.isEmpty(userInfo.getNickName())) {
            percent += 5;
        }
        if (!TextUtils.isEmpty(userInfo.getCity())) {
            percent += 5;
        }
        if (!TextUtils.isEmpty(userInfo.getUserSex())) {
            percent += 5;
        }
        if (!TextUtils.isEmpty(userInfo.getIndustryId()) || !TextUtils.isEmpty(userInfo.getProfession()) || !TextUtils.isEmpty(userInfo.getCompany())) {
            percent += 5;
        }
        if (!TextUtils.isEmpty(userInfo.getBirthday())) {
            percent += 5;
        }
        if (!TextUtils.isEmpty(userInfo.getUserMood())) {
            percent += 5;
        }
        if (!TextUtils.isEmpty(userInfo.getRegionName())) {
            percent += 5;
        }
        if (!TextUtils.isEmpty(userInfo.getSchoolName())) {
            percent += 5;
        }
        if (!TextUtils.isEmpty(userInfo.getTag())) {
            percent += 5;
        }
        if (!TextUtils.isEmpty(userInfo.getHobbyBook())) {
            percent += 5;
        }
        if (!TextUtils.isEmpty(userInfo.getHobbyMusic())) {
            percent += 5;
        }
        if (!TextUtils.isEmpty(userInfo.getHobbyMovie())) {
            percent += 5;
        }
        percentProgress.setProgress(percent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AnalyticsManager.getInstance().onPageEnd("个人资料界面");
    }
}
