/*
 * Abstract FrameLayout base that plug views extend so PlugFragment can host them. The constructors
 * only pass through to FrameLayout, and the host stored by setPlugManager is what getPlugManager
 * returns.
 */
package com.obvanor.hi7.hi7client.plugin;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obvanor.hi7.hi7client.plugin.api.Plug;
import com.obvanor.hi7.hi7client.plugin.api.PlugManager;

public abstract class PlugView extends FrameLayout implements Plug
{
    /**
     * Null until setPlugManager is called, which PlugFragment.addPlug does.
     */
    private PlugFragment host;

    public PlugView(@NonNull Context context) {
        super(context);
    }

    public PlugView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlugView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlugView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final PlugManager getPlugManager() {
        return host;
    }

    /**
     * Casts to PlugFragment, so any other PlugManager implementation throws ClassCastException; a
     * null argument is stored as null.
     */
    @Override
    public final void setPlugManager(PlugManager hostFragment) {
        this.host = (PlugFragment) hostFragment;
    }

    /**
     * Redeclared abstract so that each plug must handle visibility broadcasts.
     */
    @Override
    public abstract void onVisibilityChanged(int visibility);
}
