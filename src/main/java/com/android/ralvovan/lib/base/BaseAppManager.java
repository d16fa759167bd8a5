/*
 * Keeps activities on a static stack, so every instance shares the same stack. pushActivity adds
 * an activity on top, popActivity removes a given one, and currentActivity reads the top or
 * returns null when the stack is empty. The clear methods only remove stack entries and never
 * finish the activities.
 */
package com.android.ralvovan.lib.base;

import android.app.Activity;

import java.util.Collections;
import java.util.Stack;

public class BaseAppManager {
    private static Stack<Activity> mActivityStack = new Stack<>();

    private static BaseAppManager mInstance;

    private BaseAppManager() {
    }

    public static BaseAppManager getInstance() {
        if (mInstance == null) {
            mInstance = new BaseAppManager();
        }
        return mInstance;
    }

    public int size() {
        return mActivityStack.size();
    }

    public void popActivity(Activity ac) {
        // Stack.remove removes the first, lowest match, so if an activity was pushed twice, the
        // bottom copy goes first.
        if (mActivityStack.contains(ac))
            mActivityStack.remove(ac);
    }

    public Activity currentActivity() {
        return size() > 0 ? mActivityStack.lastElement() : null;
    }

    public void pushActivity(Activity ac) {
        mActivityStack.add(ac);
    }

    public boolean isEmpty() {
        return mActivityStack.isEmpty();
    }

    public void clear() {
        while (true) {
            Activity ac = currentActivity();
            if (ac == null) {
                break;
            }
            popActivity(ac);
        }
    }

    /**
     * Drops every activity but the top one; activities are dropped from the stack but not finished.
     */
    public void clearExceptTop() {
        mActivityStack.retainAll(Collections.singletonList(currentActivity()));
    }

    /**
     * Pops from the top until it reaches an activity whose exact class equals cls. That activity
     * and everything below it stay, and if no activity matches, the stack ends up empty.
     */
    public void clearExceptOne(Class cls) {
        while (true) {
            Activity ac = currentActivity();
            if (ac == null) {
                break;
            }
            if (ac.getClass().equals(cls)) {
                break;
            }
            popActivity(ac);
        }
    }
}
