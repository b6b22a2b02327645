/*
 * Input-bar plugin that supplies the emoticon view and turns its clicks into input actions. Magic
 * and recent expressions are sent whole through the input bar, emoticon-panel clicks insert an
 * image span into the text box, and the delete key removes a character. One view is kept in
 * currentView and reused. initView builds a new one only when the requested mode needs the other
 * kind: an EmoticonPanel built with 5 for PAGE_CUSTOM, otherwise an EmoticonKeyboard.
 */
package com.obvanor.hi7.hi7client.im.emoticon;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.EditText;

import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.hi7client.callback.ResourceUtils;
import com.obvanor.hi7.hi7client.entity.ExpressionEntity;
import com.obvanor.hi7.hi7client.im.input.InputBar;
import com.obvanor.hi7.hi7client.im.input.InputPlugin;
import com.obvanor.hi7.hi7client.widget.FaceImageSpan;

/**
 * 聊天界面输入工具的表情插件
 */
public class EmoticonPlugin extends InputPlugin implements ExpressionGrid.ExpressionClickListener, EmoticonPanel.DeleteListener, EmoticonPanel.ExpressionClickListener {

    /**
     * Page codes passed as createView's type; the first three are offsets from PAGE_RECENT onto
     * the keyboard's tab indices.
     */
    public static final int PAGE_RECENT = 101;
    public static final int PAGE_MAGIC = 102;
    public static final int PAGE_NORMAL = 103;
    public static final int PAGE_CUSTOM = 104;
    private View currentView;

    public EmoticonPlugin(InputBar inputBar) {
        super(inputBar);
    }

    @Override
    @NonNull
    public View createView(int type) {
        initView(type);
        View contentView;
        if (type == PAGE_CUSTOM) {
            contentView = currentView;
        } else {
            // PAGE_RECENT, PAGE_MAGIC and PAGE_NORMAL map to 0, 1 and 2. Any other type, such as
            // InputPlugin.SYSTEM_KEYBOARD (1), gives 1 - 101 = -100 and leaves the selected page
            // as it was.
            int index = type - PAGE_RECENT;
            if (index >= 0 && index < 3) {
                ((EmoticonKeyboard) currentView).setSelected(index);
            }
            contentView = currentView;
        }
        return contentView;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Switching between PAGE_CUSTOM and any other mode drops the previous view and its listeners,
     * so going back to a mode rebuilds its view from scratch.
     */
    private synchronized void initView(int mode) {
        if (mode == PAGE_CUSTOM) {
            if (!(currentView instanceof EmoticonPanel)) {
                currentView = new EmoticonPanel(inputBar.getContext(), 5);
                ((EmoticonPanel) currentView).setOnExpressionClickListener(this);
                ((EmoticonPanel) currentView).setOnNormalExpressionClickDeleteListener(this);
            }
        } else {
            if (!(currentView instanceof EmoticonKeyboard)) {
                currentView = new EmoticonKeyboard(inputBar.getContext());
                ((EmoticonKeyboard) currentView).setNormalExpressionClickListener(this);
                ((EmoticonKeyboard) currentView).setNormalExpressionClickDeleteListener(this);
                ((EmoticonKeyboard) currentView).setMagicExpressionClickListener(this);
            }
        }
    }


    /**
     * Receives clicks from the magic and recent grids; the entity goes to the input bar as
     * content, with no extras.
     */
    @Override
    public void onExpressionClick(ExpressionEntity expression) {
        inputBar.sendContent(this, expression, null);
    }

    @Override
    public void onDeleteClick() {
        inputBar.deleteChar();
    }

    @Override
    public void onExpressionClick(String bean) {
        // The 20dp default applies only when no text box is attached. Otherwise the icon matches
        // the font's line height: an ascent of -30 and a descent of 8 give a 38px square.
        int iconSize = Dimension.dip2px(20.0F);
        EditText editText = inputBar.getEditText();
        if (editText != null) {
            Paint.FontMetrics fontMetrics = editText.getPaint().getFontMetrics();
            iconSize = (int) (fontMetrics.descent - fontMetrics.ascent);
        }
        // code 正常表情格式 #[face/png/qi.png]#
        SpannableString spannable = new SpannableString("#[face/png/" + bean + ".png]#");
        // 定义表情资源
        Drawable drawable = ResourceUtils.loadDrawableByName(bean);//资源图片
        drawable.setBounds(0, 0, iconSize, iconSize);
        // 设置表情资源
        FaceImageSpan imageSpan = new FaceImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
        // The span covers the whole code text, so the box draws the image while its text still
        // holds the code.
        spannable.setSpan(imageSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 把表情插入输入框
        inputBar.insertText(spannable);
    }
}
