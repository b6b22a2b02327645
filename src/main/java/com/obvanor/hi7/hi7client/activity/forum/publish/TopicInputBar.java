/*
 * A publishing input bar with five buttons that routes clicks to InputBar's showPlugin and
 * sendContent. The image, camera and label buttons send a type string through sendContent so the
 * listener can tell which action was asked for. The keyboard and emoji buttons switch between the
 * system keyboard and the emoticon plugin. The emoji button's selected state marks the emoticon
 * plugin as shown, and keyboard-state callbacks clear that mark.
 */
package com.obvanor.hi7.hi7client.activity.forum.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.im.input.InputBar;
import com.obvanor.hi7.hi7client.im.emoticon.EmoticonPlugin;

public class TopicInputBar extends InputBar implements View.OnClickListener {

    /**
     * Type strings are passed as the second sendContent argument to tell the listener which action
     * the user picked.
     */
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_CAMERA = "camera";
    public static final String TYPE_LABEL = "label";

    private ImageView keyboardButton;
    private ImageView imageButton;
    private ImageView cameraButton;
    private ImageView emojiButton;
    private ImageView labelButton;

    public TopicInputBar(Context context) {
        super(context);
    }

    public TopicInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicInputBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TopicInputBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.init(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.layout_topic_input_bar, this);

        keyboardButton = findViewById(R.id.topic_input_keyboard);
        imageButton = findViewById(R.id.topic_input_image);
        cameraButton = findViewById(R.id.topic_input_camera);
        emojiButton = findViewById(R.id.topic_input_emoji);
        labelButton = findViewById(R.id.topic_input_label);

        keyboardButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        labelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ignores rapid repeat clicks on the same view.
        if (BaseToolbarActivity.isFastMultiClick(view))
            return;
        switch (view.getId()) {
            case R.id.topic_input_keyboard:
                showPlugin(null, 1);
                break;
            case R.id.topic_input_image:
                hideAllKeyboard();
                //设置上传图片发送
                sendContent(null, TYPE_IMAGE, null);
                break;
            case R.id.topic_input_camera:
                hideAllKeyboard();
                sendContent(null, TYPE_CAMERA, null);
                break;
            case R.id.topic_input_emoji: {
                // Selected means the emoticon plugin is showing. A second tap switches back using
                // the same call as the keyboard button.
                if (emojiButton.isSelected()) {
                    // 原先是选中状态，自定义键盘 -> 系统键盘
                    showPlugin(null, 1);
                } else {
                    // 原先是非选中状态，系统键盘（需要隐藏） -> 自定义键盘
                    AnalyticsManager.getInstance().onEvent("社区流程", "插入表情");
                    showPlugin(EmoticonPlugin.class, 104);
                    // Marked selected after the plugin is shown; the keyboard-state callbacks
                    // clear it again.
                    emojiButton.setSelected(true);
                }
                break;
            }
            case R.id.topic_input_label:
                //选择标签
                showPlugin(null, 0);
                sendContent(null, TYPE_LABEL, null);
                break;
        }
    }

    @Override
    public void onKeyboardStateChanged(boolean shown, int currentState) {
        // The system keyboard appearing replaces the emoticon plugin, so the emoji button is
        // deselected.
        if (shown) {
            // 键盘状态由隐藏 -> 显示，切换为系统键盘插件，则表情插件默认非选中状态
            emojiButton.setSelected(false);
        } else {
            if (listener != null) {
                if (!listener.isCustomKeyboardShown(this)) {
                }
            }
        }
    }

    @Override
    public void onKeyboardStateChanged(boolean shown) {
        // The keyboard hiding also deselects the emoji button.
        if (!shown) {
            emojiButton.setSelected(false);
        }
    }
}
