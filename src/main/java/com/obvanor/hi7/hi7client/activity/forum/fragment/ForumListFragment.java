package com.obvanor.hi7.hi7client.activity.forum.fragment;

import android.support.v4.app.Fragment;

/**
 * Fragment base requiring subclasses to lock list scrolling and report whether their list sits at
 * top.
 */
public abstract class ForumListFragment extends Fragment {
    public abstract void setScrollLocked(boolean scrollLocked);
    public abstract boolean isListAtTop();
}
