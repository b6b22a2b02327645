/*
 * Abstract base for the chat input bar: it owns the text box, routes input to plugins and forwards
 * keyboard requests to an OnInputBarListener set by the host. showPlugin either shows the system
 * keyboard or hides the custom one. It can instead build a plugin by reflection, once per class,
 * and show the view it creates at the plugin's preferred height. Plugins call back into
 * insertText, deleteChar and sendContent to edit the text box or hand content to the host.
 * Subclasses build their views in init and attach the text box through setEditText; showing or
 * hiding custom keyboards and sending content do nothing until a listener is set.
 */
package com.obvanor.hi7.hi7client.im.input;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.entity.base.CommonEntity;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天界面的输入工具条
 */
public abstract class InputBar extends FrameLayout {

    /**
     * Host callbacks; the bar never shows or hides a custom keyboard itself, it only asks the host
     * through these.
     */
    public interface OnInputBarListener {
        void onSendContent(InputBar bar, Object content, @Nullable Map<String, Object> extras);

        void onNeedShowCustomKeyboard(InputBar bar, View view, int height);

        void onNeedHideCustomKeyboard(InputBar bar);

        void onNeedHideAllKeyboard(InputBar bar);

        boolean isCustomKeyboardShown(InputBar bar);

        boolean isSystemKeyboardShown(InputBar bar);
    }

    /**
     * An Activity or a support Fragment, set through one of the setOwner overloads; it is stored
     * as Object so both fit.
     */
    protected Object owner;
    protected CommonEntity target;
    protected InputPlugin plugin;
    /**
     * Plugin cache keyed by class name; a plugin is created only when its class has no entry, so
     * each class is built at most once per bar.
     */
    protected Map<String, InputPlugin> plugins = new HashMap<String, InputPlugin>();
    protected EditText inputEditText;
    protected OnInputBarListener listener;

    public InputBar(Context context) {
        super(context);
        // init runs from each super constructor before subclass field initialisers, so overrides
        // must not rely on those fields.
        init(context, null, 0, 0);
    }

    public InputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public InputBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InputBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 初始化View
     */
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }

    public void setOwner(Activity activity) {
        this.owner = activity;
    }

    public void setOwner(Fragment fragment) {
        this.owner = fragment;
    }

    public Object getOwner() {
        return this.owner;
    }

    public String getTargetId() {
        // Returns an empty string when no target is set.
        return this.target != null ? target.getId() : "";
    }

    public CommonEntity getTarget() {
        return target;
    }

    public void setTarget(CommonEntity target) {
        this.target = target;
    }

    @Nullable
    public EditText getEditText() {
        return inputEditText;
    }

    public void setEditText(EditText editText) {
        if (this.inputEditText != null) {
            this.inputEditText.setOnTouchListener(null);
        }
        this.inputEditText = editText;
        if (this.inputEditText != null) {
            // Tapping the text box drops any current plugin and brings up the system keyboard.
            this.inputEditText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPlugin(null, InputPlugin.SYSTEM_KEYBOARD);
                }
            });
            // Makes the soft keyboard show a send action. Only that action is consumed and routed
            // to onSendAction; other actions return false so default handling continues.
            this.inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
            this.inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                    boolean result = false;
                    if (action == EditorInfo.IME_ACTION_SEND) {
                        onSendAction();
                        result = true;
                    }
                    return result;
                }
            });
        }
    }

    public void showPlugin(Class<? extends InputPlugin> pluginClass, int keyboardType) {
        // A null class clears the current plugin: SYSTEM_KEYBOARD shows the soft keyboard, and any
        // other type asks the host to hide the custom one.
        if (pluginClass == null) {
            if (keyboardType == InputPlugin.SYSTEM_KEYBOARD) {
                showSystemKeyboard();
            } else {
                hideCustomKeyboard();
            }

            this.plugin = null;
        } else {
            InputPlugin plugin = this.plugins.get(pluginClass.getName());
            if (plugin == null) {
                try {
                    // A plugin needs a public constructor that takes InputBar. If that lookup or
                    // the call throws, the error is printed and the method returns with the
                    // current plugin unchanged.
                    Constructor<?> constructor = pluginClass.getConstructor(new Class[]{InputBar.class});
                    plugin = (InputPlugin) constructor.newInstance(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (plugin != null) {
                    plugins.put(pluginClass.getName(), plugin);
                } else {
                    return;
                }
            }

            // The plugin becomes current even when its view is null, so onActivityResult still
            // reaches it.
            View contentView = plugin.createView(keyboardType);
            if (contentView != null) {
                showCustomKeyboard(contentView, plugin.getPreferredHeight());
            }

            this.plugin = plugin;
        }
    }

    public void insertText(CharSequence text) {
        if (inputEditText != null) {
            // Inserts at the cursor, or at the start of a selection, without replacing the
            // selected text.
            int index = inputEditText.getSelectionStart();
            inputEditText.getText().insert(index, text);
        }
    }

    public void deleteChar() {
        if (inputEditText != null) {
            long time = SystemClock.uptimeMillis();
            // Builds a delete key event flagged as coming from the soft keyboard and feeds it to
            // the text box's onKeyDown, so the box's own delete handling removes the character.
            KeyEvent event = new KeyEvent(time, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0, 0, -1, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            inputEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
        }
    }

    public void onKeyboardStateChanged(boolean shown, int keyboardHeight) {

    }

    public void onKeyboardStateChanged(boolean shown) {
    }

    /**
     * Forwards only to the current plugin, whatever the plugin returns.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.plugin != null) {
            this.plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setOnInputBarListener(OnInputBarListener listener) {
        this.listener = listener;
    }

    public void sendContent(InputPlugin plugin, Object content, @Nullable Map<String, Object> extras) {
        // Null content or a missing listener means nothing is sent; the plugin argument is not
        // used here.
        if (content != null && this.listener != null) {
            this.listener.onSendContent(this, content, extras);
        }
    }

    protected void showSystemKeyboard() {
        // Needs a text box to have been set; focus is requested first so the input method attaches
        // to that box.
        this.inputEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.inputEditText, 0);
    }

    public void showCustomKeyboard(View view, int preferredHeight) {
        if (this.listener != null) {
            this.listener.onNeedShowCustomKeyboard(this, view, preferredHeight);
        }
    }

    public void hideCustomKeyboard() {
        if (this.listener != null) {
            this.listener.onNeedHideCustomKeyboard(this);
        }
    }

    public void hideAllKeyboard() {
        if (this.listener != null) {
            this.listener.onNeedHideAllKeyboard(this);
        }
    }

    /**
     * 输入法点击发送时调用
     */
    protected void onSendAction() {
    }
}
