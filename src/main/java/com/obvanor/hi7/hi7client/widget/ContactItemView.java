/*
 * Renders one swipe-to-delete row for a user, group or contact entity and keeps the row's model in
 * ItemData. A caller either fills an ItemData and calls bind, or passes an entity to setData,
 * which resets most fields and then binds. Most setters update their child view and also write the
 * value back into the shared ItemData, so getData reflects what is on screen. Taps on the delete
 * button, the right button and the checkbox go to the listeners registered through the setters.
 * Static helpers sort rows with ItemComparator and map group titles to indexes, and openDetail
 * starts a screen chosen by the entity's type.
 */
package com.obvanor.hi7.hi7client.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.foundation.widget.SwipeButtonFrameLayout;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.entity.ContactInfo;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.entity.base.IEntity;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every constructor creates a fresh ItemData before init, so setters called before any bind still
 * have a model to write into.
 */
public class ContactItemView extends SwipeButtonFrameLayout {

    /**
     * Fired by the swipe delete button, but only while the base layout reports its button as not
     * hidden.
     */
    public interface OnDeleteClickListener {

        void onClickDelete(ContactItemView v);
    }

    /**
     * Receives the row and the new checkbox state on each change, whether it comes from a tap or
     * from code.
     */
    public interface OnItemCheckedChangeListener {

        void onCheckedChanged(ContactItemView v, boolean state);
    }

    /**
     * Fired on taps on the right-hand button, which is visible only while the bound
     * rightButtonText is non-empty.
     */
    public interface OnRightButtonClickListener {

        void onClickRightButton(ContactItemView v);
    }

    /**
     * Row model read by bind and written back by most setters; ItemComparator and buildIndexMap
     * operate on lists of it.
     */
    public static class ItemData {

        /**
         * Section header text; null or empty hides the header in updateGroupTitleVisibility and
         * leaves the row out of buildIndexMap, and a titled row sorts after untitled rows of the
         * same order.
         */
        @Nullable
        public String groupTitle;

        public boolean checkable = false;

        public boolean checked = false;

        /**
         * Applied to the checkbox's enabled state, so false keeps the box visible but not
         * tappable.
         */
        public boolean checkEnabled = true;

        /**
         * Passed to the base layout's swipe switch in setDeletable; setData always sets it to
         * false.
         */
        public boolean deletable = true;

        /**
         * Stored by setHiddenGroupTitle only; bind does not apply it.
         */
        public boolean hiddenGroupTitle = true;

        @NonNull
        public String alias;

        /**
         * Hint line; only null hides it, while an empty value still shows a blank view.
         */
        @Nullable
        public CharSequence hitText;

        @NonNull
        public CharSequence nickName;

        @Nullable
        public String headImage;

        @Nullable
        public CharSequence desText;

        /**
         * Source entity whose type picks the screen opened by openDetail.
         */
        @Nullable
        public Object entity;

        @Nullable
        public CharSequence rightText;

        @Nullable
        public String rightButtonText;

        /**
         * Zero leaves the button's current background; a non-zero id is applied whenever
         * setRightButton shows the button.
         */
        @DrawableRes
        public int rightButtonBackgroundRes = 0;

        @ColorRes
        public int rightButtonTextColorRes = 0;

        /**
         * Primary sort key in ItemComparator, ascending; setData resets it to 0.
         */
        public int order = 0;

        /**
         * Badge selector for setAgeBadge, read only when bind runs with isGroup true.
         */
        @NonNull
        public CharSequence subText;

        /**
         * Label shown on the badge next to its icon.
         */
        @NonNull
        public CharSequence trailText;

    }

    private OnDeleteClickListener deleteListener;

    private OnItemCheckedChangeListener checkedChangeListener;

    private OnRightButtonClickListener rightButtonListener;

    private ItemData data;

    private TextView groupView;

    private CheckBox checkBox;

    private CircleImageView headView;

    private TextView nickView;

    private TextView hitView;

    private TextView desView;

    private TextView rightTextView;

    private Button rightButton;

    private Button deleteButton;

    private TextView ageView;

    private TextView mainView;

    /**
     * Must be set before init runs because it picks which layout is inflated; only the constructor
     * taking a boolean sets it.
     */
    private boolean anonymous = false;

    public ContactItemView(Context context) {
        super(context);
        this.data = new ItemData();
        this.init(context);
    }

    public ContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.data = new ItemData();
        this.init(context);
    }

    public ContactItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.data = new ItemData();
        this.init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ContactItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.data = new ItemData();
        this.init(context);
    }

    public ContactItemView(Context context, boolean anonymous) {
        super(context);
        this.data = new ItemData();
        this.anonymous = anonymous;
        this.init(context);
    }

    /**
     * Both layouts must provide every id looked up here, since the views used in this method are
     * dereferenced immediately.
     */
    private void init(Context context) {
        if (anonymous) {
            inflate(context, R.layout.item_anonymous_recommend, this);
        }
        else {
            inflate(context, R.layout.item_holder_contact, this);
        }
        groupView = (TextView) findViewById(R.id.item_holder_contact_group);
        checkBox = (CheckBox) findViewById(R.id.item_holder_contact_checkbox);
        headView = (CircleImageView) findViewById(R.id.item_holder_contact_head);
        nickView = (TextView) findViewById(R.id.item_holder_contact_nick);
        hitView = (TextView) findViewById(R.id.item_holder_contact_hint);
        desView = (TextView) findViewById(R.id.item_holder_contact_des);
        rightTextView = (TextView) findViewById(R.id.item_holder_contact_right_text);
        rightButton = (Button) findViewById(R.id.item_holder_contact_right_button);
        deleteButton = (Button) findViewById(R.id.swipe_frame_layout_button);
        ageView = (TextView) findViewById(R.id.item_holder_contact_age);
        mainView = (TextView) findViewById(R.id.item_holder_contact_main);

        // All optional parts start hidden, and bind and the setters reveal them as data arrives.
        groupView.setVisibility(GONE);
        checkBox.setVisibility(GONE);
        hitView.setVisibility(GONE);
        rightTextView.setVisibility(GONE);
        rightButton.setVisibility(GONE);
        ageView.setVisibility(GONE);
        mainView.setVisibility(GONE);

        desView.setVisibility(GONE);
        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one registered after init still receives
                // the event.
                OnDeleteClickListener listener = ContactItemView.this.deleteListener;
                if (listener != null && !ContactItemView.this.isButtonHidden()) {
                    listener.onClickDelete(ContactItemView.this);
                }
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ContactItemView.this.rightButtonListener != null) {
                    ContactItemView.this.rightButtonListener.onClickRightButton(ContactItemView.this);
                }
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (ContactItemView.this.checkedChangeListener != null) {
                    ContactItemView.this.checkedChangeListener.onCheckedChanged(ContactItemView.this, state);
                }
            }
        });
    }

    public void setOnClickDeleteListener(OnDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    public void setOnCheckedChangeListener(OnItemCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    public void setOnClickRightButtonListener(OnRightButtonClickListener listener) {
        this.rightButtonListener = listener;
    }

    /**
     * Applies every display field of data in a fixed order and keeps data as the row's model, so
     * later setters write into the caller's object. The right-button resource ids must already be
     * in data, because setRightButton reads them from this.data. When isGroup is false the age
     * badge keeps its current visibility, which is hidden unless an earlier bind showed it.
     */
    public void bind(@NonNull ItemData data, boolean isGroup) {
        this.data = data;
        this.setGroupTitle(this.data.groupTitle);
        this.setCheckable(this.data.checkable);
        this.setChecked(this.data.checked);
        this.setCheckEnable(this.data.checkEnabled);
        this.setDeletable(this.data.deletable);
        this.setHeadImage(this.data.headImage);
        this.setNickName(this.data.nickName);
        this.setHit(this.data.hitText);
        this.setDes(this.data.desText);
        this.setRightText(this.data.rightText);
        this.setRightButton(this.data.rightButtonText);
        if (isGroup)
            this.setAgeBadge(this.data.subText, this.data.trailText);
        // The main marker is always cleared here, so a caller that wants it must call setGroupMain
        // after bind.
        this.setGroupMain(false);
    }

    public void setGroupMain(boolean isMain) {
        if (isMain) {
            mainView.setVisibility(VISIBLE);
        } else {
            mainView.setVisibility(GONE);
        }
    }

    private void setAgeBadge(@Nullable CharSequence subText, @Nullable CharSequence trailText) {

        // "0" selects the female badge style, anything else the male one
        Drawable drawable;
        if ("0".equals(subText)) {
            drawable = getResources().getDrawable(R.drawable.geren_nv);
            ageView.setBackground(getResources().getDrawable(R.drawable.shape_group_item_bg_nv));
        } else {
            drawable = getResources().getDrawable(R.drawable.geren_nan);
            ageView.setBackground(getResources().getDrawable(R.drawable.shape_group_item_bg_nan));
        }

        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ageView.setCompoundDrawables(drawable, null, null, null);

        ageView.setText(trailText);
        ageView.setVisibility(VISIBLE);
    }

    /**
     * Binds a plain entity. It resets title, checkbox, delete, hint, right text, button and order,
     * then takes the name and image from the entity. Fields not assigned here, such as checked,
     * desText and the button resource ids, keep their values from the previous binding.
     */
    public void setData(@NonNull IEntity e) {
        if (this.data == null) {
            this.data = new ItemData();
        }
        this.data.groupTitle = null;
        this.data.checkable = false;
        this.data.deletable = false;
        this.data.hitText = null;
        this.data.rightText = null;
        this.data.rightButtonText = null;
        this.data.order = 0;
        this.data.entity = e;
        this.data.nickName = e.entityName();
        this.data.headImage = e.entityImage();
        this.bind(this.data, false);
    }

    /**
     * Same reset-then-bind sequence as the IEntity overload, with the name and image taken from
     * getName and getImage.
     */
    public void setData(@NonNull CommonEntity e) {
        if (this.data == null) {
            this.data = new ItemData();
        }
        this.data.groupTitle = null;
        this.data.checkable = false;
        this.data.deletable = false;
        this.data.hitText = null;
        this.data.rightText = null;
        this.data.rightButtonText = null;
        this.data.order = 0;
        this.data.entity = e;
        this.data.nickName = e.getName();
        this.data.headImage = e.getImage();
        this.bind(this.data, false);
    }

    private void setCheckEnable(boolean enable) { this.checkBox.setEnabled(enable); }

    @Nullable
    public ItemData getData() { return this.data; }

    /**
     * Stores the title but leaves its visibility to updateGroupTitleVisibility or
     * setHiddenGroupTitle.
     */
    public void setGroupTitle(String title) {
        this.groupView.setText(title);
        this.data.groupTitle = title;
    }

    /**
     * Shows the header only on the first row, or when the title differs from previousTitle
     * ignoring case. Example: titles A, a, B at positions 0, 1 and 2 show headers at 0 and 2.
     */
    public void updateGroupTitleVisibility(int position, String previousTitle) {
        if (TextUtils.isEmpty(this.data.groupTitle)) {
            this.groupView.setVisibility(GONE);
        }
        else if (position == 0) {
            this.groupView.setVisibility(VISIBLE);
        }
        else if (this.data.groupTitle.equalsIgnoreCase(previousTitle)) {
            this.groupView.setVisibility(GONE);
        }
        else {
            this.groupView.setVisibility(VISIBLE);
        }
    }

    public void setHiddenGroupTitle(boolean hidden) {
        this.groupView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        this.data.hiddenGroupTitle = hidden;
    }

    public void setCheckable(boolean enable) {
        this.checkBox.setVisibility(enable ? View.VISIBLE : View.GONE);
        this.data.checkable = enable;
    }

    /**
     * CheckBox.setChecked fires the change listener when the state actually changes, so
     * onCheckedChanged can also fire during bind().
     */
    public void setChecked(boolean checked) {
        this.checkBox.setChecked(checked);
        this.data.checked = checked;
    }

    public boolean isChecked() { return this.checkBox.isChecked(); }

    /**
     * Delegates to the base layout: swiping follows enable, and hideButton(false) is called on
     * every call whatever enable is.
     */
    public void setDeletable(boolean enable) {
        this.setCanSwipe(enable);
        this.hideButton(false);
        this.data.deletable = enable;
    }

    public void setHeadImage(@NonNull String image) {
        this.data.headImage = image;
        if (TextUtils.isEmpty(image)) {
            this.headView.setImageResource(R.drawable.default_avatar);
        }
        else {
            if (!image.contains("://")) {
                image = "img://".concat(image);
            }
            com.bumptech.glide.Glide.with(this.getContext()).load(BusinessRequest.resolveUrl(image)).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(this.headView);
        }
    }

    public void setNickName(@NonNull CharSequence name) {
        this.nickView.setText(name);
        this.data.nickName = name;
    }

    /**
     * Only null hides the line; an empty value keeps it visible with no text, unlike setRightText,
     * which hides on empty.
     */
    public void setHit(@Nullable CharSequence hit) {
        if (hit == null) {
            this.hitView.setVisibility(View.GONE);
        }
        else {
            this.hitView.setVisibility(View.VISIBLE);
            this.hitView.setText(hit);
        }
        this.data.hitText = hit;
    }

    /**
     * Null or empty keeps the button's current label, and the value is not stored in data.
     */
    public void setDeleteText(@Nullable CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            deleteButton.setText(text);
        }
    }

    public void setDes(@Nullable CharSequence des) {
        if (des == null) {
            this.desView.setVisibility(View.GONE);
        }
        else {
            this.desView.setVisibility(View.VISIBLE);
            this.desView.setText(des);
        }
        this.data.desText = des;
    }

    public void setRightText(@Nullable CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            this.rightTextView.setVisibility(View.GONE);
        }
        else {
            this.rightTextView.setText(text);
            this.rightTextView.setVisibility(View.VISIBLE);
        }
        this.data.rightText = text;
    }

    /**
     * Button text and visibility follow text, and the style ids from data are applied only while
     * the button is shown. A zero id leaves the earlier style in place, so a reused row can keep
     * the colours of a previous binding.
     */
    public void setRightButton(@Nullable String text) {
        if (TextUtils.isEmpty(text)) {
            this.rightButton.setVisibility(View.GONE);
        }
        else {
            this.rightButton.setText(text);
            this.rightButton.setVisibility(View.VISIBLE);
            if (this.data.rightButtonBackgroundRes != 0) {
                this.rightButton.setBackgroundResource(this.data.rightButtonBackgroundRes);
            }
            if (this.data.rightButtonTextColorRes != 0) {
                this.rightButton.setTextColor(this.getResources().getColorStateList(this.data.rightButtonTextColorRes));
            }
        }
        this.data.rightButtonText = text;
    }

    public Button getRightButton() { return this.rightButton; }

    /**
     * Does nothing for a null model or for an entity that is none of the three handled types.
     */
    public void openDetail() {
        if (this.data != null) {
            Object entity;
            entity = this.data.entity;
            if (entity instanceof UserInfo) {
                CommonInformationActivity.showUserInformation(((UserInfo) entity).getUserId(), 0);
            }
            else if (entity instanceof Group) {
                ChatLauncher.startGroupChat(((Group) entity).getGroupId(), ((Group) entity).getName());
            }
            else if (entity instanceof ContactInfo) {
                ContactInfo info = (ContactInfo) entity;
                // A contact with no user id opens the invitation screen with its name and mobile
                // number; otherwise the user's information screen opens.
                if (TextUtils.isEmpty(info.getContactUserId())) {
                    Intent intent = new Intent();
                    intent.putExtra("intent_key_contact_name", info.getContactName());
                    intent.putExtra("intent_key_contact_mobile", info.getContactMobileNo());
                    ActivityManager.getActivityManager().startWithAction(".activity.information.Invitation", intent);
                }
                else {
                    Intent intent = new Intent();
                    intent.putExtra("intent_key_user_id", info.getContactUserId());
                    // The request message is added only when getRelationInt() returns 2.
                    if (info.getRelationInt() == 2) {
                        intent.putExtra("intent_key_verify_message", info.getRequestMsg());
                    }
                    ActivityManager.getActivityManager().startWithAction(".activity.information.CommonInformation", intent);
                }
            }
        }
    }

    /**
     * Counts titled rows only, so each index is a position among titled rows, not in the list. A
     * repeated title is overwritten with its later count: titles A, null, A, B give A mapped to 1
     * and B to 2.
     */
    public static Map<String, Integer> buildIndexMap(List<ItemData> list) {
        HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
        int index = 0;
        for (ItemData d : list) {
            if (TextUtils.isEmpty(d.groupTitle) || d.groupTitle.equalsIgnoreCase("")) {
                continue;
            }
            indexMap.put(d.groupTitle, Integer.valueOf(index));
            index = index + 1;
        }
        return indexMap;
    }

    /**
     * Raw Comparator over ItemData; any other element type makes compare throw ClassCastException.
     */
    public static class ItemComparator implements Comparator {

        @Override
        public int compare(Object a, Object b) {
            return this.compareItems((ItemData) a, (ItemData) b);
        }

        /**
         * Orders by order ascending, then untitled rows before titled ones, then by title and then
         * by nick name, both ignoring case, with an empty nick name compared as "". Example: with
         * equal order and titles "b" and "B", nick names "Zed" and "amy" give a positive result,
         * so "amy" sorts first.
         */
        public int compareItems(ItemData a, ItemData b) {
            int result = -1;
            if (a.order < b.order) {
                return result;
            }
            if (a.order > b.order) {
                result = 1;
            }
            else {
                if ((a.groupTitle != null) && (b.groupTitle == null)) {
                    return 1;
                }
                // Reached only when both titles are null or both are set, because the check above
                // already returned when only a has one.
                if ((a.groupTitle != null) || (b.groupTitle == null)) {
                    if (a.groupTitle != null) {
                        result = a.groupTitle.compareToIgnoreCase(b.groupTitle);
                        if (result != 0) {
                            return result;
                        }
                    }
                    result = (TextUtils.isEmpty(a.nickName) ? "" : a.nickName.toString()).compareToIgnoreCase(TextUtils.isEmpty(b.nickName) ? "" : b.nickName.toString());
                }
                else {
                    return -1;
                }
            }
            return result;
        }
    }

}
