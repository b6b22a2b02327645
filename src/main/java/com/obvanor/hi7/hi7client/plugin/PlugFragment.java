/*
 * Hosts plug views inside a root FrameLayout and acts as their PlugManager. addPlug attaches a
 * view and records it by key. The fragment's resume, pause and destroy calls, and the data and
 * visibility broadcasts, are forwarded to every recorded plug in HashMap iteration order, which is
 * unspecified.
 */
package com.obvanor.hi7.hi7client.plugin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.plugin.api.Plug;
import com.obvanor.hi7.hi7client.plugin.api.PlugManager;

import java.util.HashMap;

public class PlugFragment extends Fragment implements PlugManager
{
    protected FrameLayout rootLayout;
    /**
     * Keyed by the name given to addPlug; adding again with the same key replaces the map entry.
     */
    protected HashMap<String, PlugView> plugs = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated root must be a FrameLayout, since it is cast and used as the plug
        // container.
        View view = inflater.inflate(R.layout.layout_room_root_layout, null);
        // Set only here, so addPlug and removePlug need onCreateView to have run first.
        rootLayout = (FrameLayout) view;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        HashMap<String, PlugView> plugs = this.plugs;
        for (String key: plugs.keySet()) {
            PlugView view = plugs.get(key);
            view.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        HashMap<String, PlugView> plugs = this.plugs;
        for (String key: plugs.keySet()) {
            PlugView view = plugs.get(key);
            view.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HashMap<String, PlugView> plugs = this.plugs;
        for (String key: plugs.keySet()) {
            PlugView view = plugs.get(key);
            view.onDestroy();
        }
    }

    /**
     * Only PlugView instances are accepted; any other Plug is ignored without error. Layout params
     * must be set beforehand or IllegalStateException is thrown. The view is detached from any
     * former parent so that adding it to rootLayout does not fail.
     */
    @Override
    public void addPlug(@NonNull String key, @NonNull Plug plug) {
        if (plug instanceof PlugView) {
            PlugView v = (PlugView) plug;
            if (null != v.getLayoutParams()) {
                v.setPlugManager(this);
                plugs.put(key, v);

                removeFromParent(v);
                rootLayout.addView(v);
            } else {
                throw new IllegalStateException("layoutParams Can't be NULL ");
            }
        }
    }

    /**
     * Unknown keys are ignored.
     */
    @Override
    public void removePlug(String key) {
        final PlugView view = plugs.get(key);
        if (null != view) {
            rootLayout.removeView(view);
        }
    }

    @Override
    public Plug getPlug(String key) {
        return plugs.get(key);
    }

    /**
     * Every recorded plug receives the same key and value; no plug is skipped based on the key.
     */
    @Override
    public void broadcastData(String key, Object value) {
        final HashMap<String, PlugView> plugs = this.plugs;
        for (String k: plugs.keySet()) {
            PlugView view = plugs.get(k);
            view.onDataReceived(key, value);
        }
    }

    @Override
    public void broadcastVisibility(int visibility) {
        final HashMap<String, PlugView> plugs = this.plugs;
        for (String k: plugs.keySet()) {
            PlugView view = plugs.get(k);
            view.onVisibilityChanged(visibility);
        }
    }

    /**
     * The ViewGroup check also rules out null, so a view without a parent is left alone.
     */
    private void removeFromParent(View view) {
        ViewParent parent = view.getParent();
        if (null != parent && parent instanceof ViewGroup) {
            ViewGroup vg = ((ViewGroup) parent);
            vg.removeView(view);
        }
    }
}
