/*
 * Deferred task that calls the fragment's onEditTextFocused with the view captured at creation, so
 * the work runs whenever the runnable is posted.
 */
package com.naver.plug.ui.dialog;

import android.view.View;

final class TextInputDelayedRunnable implements Runnable {

    private final TextInputFragmentView fragment;
    private final View view;

    private TextInputDelayedRunnable(TextInputFragmentView fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    public static Runnable createRunnable(TextInputFragmentView fragment, View view) {
        return new TextInputDelayedRunnable(fragment, view);
    }

    @Override
    public void run() {
        fragment.onEditTextFocused(view);
    }
}
