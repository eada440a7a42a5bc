/*
 * Keeps one process-wide registry of fragment views by tag and changes it only through
 * transactions. Each add, show, hide or remove call only queues a step, and commit runs the queued
 * steps in call order, empties the queue, then calls every listener. An add step places the view
 * in its container and registers it under the tag before performCreate, and a remove step pauses
 * and detaches only views that are still registered. clear pauses every registered view and drops
 * both the registry and the listeners, so anything listening must register again afterwards.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import android.view.View;
import android.view.ViewGroup;

import com.naver.plug.ui.base.PlugFragmentView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Runs the plug screen's fragment views: adds them into containers by tag, shows, hides, removes. */
public class PlugFragmentManager {
    private static final PlugFragmentManager INSTANCE = new PlugFragmentManager();
    /**
     * Insertion order is kept, so clear pauses views in the order their tags were first added.
     */
    private final Map<String, PlugFragmentView> fragments = new LinkedHashMap<>();
    private final List<Callback> listeners = new ArrayList<>();

    /** Told after each committed transaction. */
    public interface Callback {
        void call();
    }

    public static PlugFragmentManager getInstance() {
        return INSTANCE;
    }

    public PlugFragmentTransaction beginTransaction() {
        return new PlugFragmentTransaction();
    }

    public PlugFragmentView findFragmentByTag(String tag) {
        return fragments.get(tag);
    }

    public void addListener(Callback listener) {
        listeners.add(listener);
    }

    public void removeListener(Callback listener) {
        listeners.remove(listener);
    }

    /** Forgets every fragment (the plug screen has closed). */
    public void clear() {
        for (PlugFragmentView fragment : fragments.values()) {
            fragment.onPause();
        }
        fragments.clear();
        listeners.clear();
    }

    /** Steps that run in order on commit. */
    public class PlugFragmentTransaction {
        /**
         * Views and containers are captured when the step is queued but touched only at commit, so
         * nothing changes until then.
         */
        private final List<Runnable> steps = new ArrayList<>();

        public PlugFragmentTransaction add(PlugFragmentView fragment, String tag, ViewGroup container, int containerId) {
            steps.add(() -> {
                // The container itself is the target when it carries containerId; otherwise the
                // child with that id below it is used.
                ViewGroup target = container.getId() == containerId ? container : (ViewGroup) container.findViewById(containerId);
                target.addView(fragment, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // A tag already in use is remapped to the new view, and the older view stays in
                // its container but can no longer be found by tag.
                fragments.put(tag, fragment);
                fragment.performCreate();
            });
            return this;
        }

        public PlugFragmentTransaction show(PlugFragmentView fragment) {
            steps.add(() -> fragment.setVisibility(View.VISIBLE));
            return this;
        }

        public PlugFragmentTransaction hide(PlugFragmentView fragment) {
            steps.add(() -> fragment.setVisibility(View.GONE));
            return this;
        }

        public PlugFragmentTransaction remove(PlugFragmentView fragment) {
            steps.add(() -> {
                // Removing from values() drops the entry mapped to this view, so a null,
                // unregistered or already removed view is skipped and is paused at most once.
                if (fragment == null || !fragments.values().remove(fragment)) {
                    return;
                }
                fragment.onPause();
                // Only a view that is still attached is detached from its parent.
                if (fragment.getParent() != null) {
                    ((ViewGroup) fragment.getParent()).removeView(fragment);
                }
            });
            return this;
        }

        public void commit() {
            for (Runnable step : steps) {
                step.run();
            }
            // The queue is emptied, so committing again runs no steps but still notifies the
            // listeners.
            steps.clear();
            // Iterating over a copy lets a listener add or remove listeners during the call
            // without breaking the loop.
            for (Callback listener : new ArrayList<>(listeners)) {
                listener.call();
            }
        }
    }
}
