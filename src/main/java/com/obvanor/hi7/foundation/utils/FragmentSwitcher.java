/*
 * Keeps one fragment visible in a container view by detaching the current fragment and attaching
 * or adding the requested one in a single transaction. Fragments are cached by tag in a map, so
 * switching back to a tag reuses the same instance with its state instead of building a new one.
 * currentTag records which entry getCurrentFragment returns. It starts empty, so nothing is
 * current until the first switch.
 */
package com.obvanor.hi7.foundation.utils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;

/**
 * 专门用来切换Fragment的辅助类，每次只会显示一个Fragment
 */
public class FragmentSwitcher {

    /**
     * Holds every fragment created so far; entries are never removed.
     */
    private HashMap<String, Fragment> fragments = new HashMap<>();

    private String currentTag = "";

    private FragmentActivity activity;

    private int containerId;

    public FragmentSwitcher(FragmentActivity act, int containerResId) {
        activity = act;
        containerId = containerResId;
    }

    /**
     * 返回当前正在显示的Fragment
     * @return       当前正在显示的Fragment
     */
    @Nullable
    public Fragment getCurrentFragment() {
        return fragments.get(currentTag);
    }

    /**
     * 切换Fragment
     * @param fragmentClz    切换的Fragment的类名
     * @param fragmentTag    切换的Fragment的Tag
     * @param args           切换的Fragment需要的参数
     */
    public void switchFragment(String fragmentClz, String fragmentTag, Bundle args) {
        Fragment fragment = getCurrentFragment();
        // Switching to the tag already shown does nothing.
        if (fragment != null && fragmentTag.equals(currentTag)) return;
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            // detach keeps the fragment in the manager but destroys its view, so it can be
            // attached again later.
            transaction.detach(fragment);
        }
        fragment = fragments.get(fragmentTag);
        if (fragment == null) {
            // args are used only when the fragment is first created; later switches to the same
            // tag ignore them.
            fragment = Fragment.instantiate(activity, fragmentClz, args);
            transaction.add(containerId, fragment, fragmentTag);
        } else {
            transaction.attach(fragment);
        }
        currentTag = fragmentTag;
        fragments.put(currentTag, fragment);
        // Allows committing after the activity has saved its state, though that change is then not
        // restored. executePendingTransactions runs the commit at once, so the fragment is already
        // attached when this method returns.
        transaction.commitAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

}
