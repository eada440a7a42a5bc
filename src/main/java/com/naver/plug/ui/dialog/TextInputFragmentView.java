package com.naver.plug.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.session.PlugSessionManager;
import com.naver.plug.cafe.ui.widget.PreImeKeyListeningEditText;
import com.naver.plug.cafe.util.KeyboardUtil;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.cafe.util.TextValidator;
import com.naver.plug.ui.base.PlugFragmentView;

/**
 * The text input bar over the plug screen's contents (a comment being written). The send button
 * is enabled only while the text is not empty; a tap beside the bar or the back key closes it.
 */
public class TextInputFragmentView extends PlugFragmentView {
    private static final String TAG = "TEXT_INPUT";
    private PreImeKeyListeningEditText editText;
    private View saveButton;
    private View.OnClickListener sendListener;

    private TextInputFragmentView(Context context) {
        super(context, R.layout.fragment_input);
    }

    public static TextInputFragmentView newInstance(Context context) {
        return new TextInputFragmentView(context);
    }

    public static boolean isInputShown(PlugFragmentManager fragmentManager) {
        return fragmentManager.findFragmentByTag(TAG) != null;
    }

    public void setOnSendListener(View.OnClickListener listener) {
        sendListener = listener;
    }

    @Override
    protected View createView(android.view.LayoutInflater inflater) {
        // Made again each time the bar is added: the one of an earlier show goes first.
        removeAllViews();
        return super.createView(inflater);
    }

    @Override
    protected void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        editText = (PreImeKeyListeningEditText) view.findViewById(R.id.comment_edit);
        saveButton = view.findViewById(R.id.comment_save);
        view.setOnClickListener(TextInputClickListener.createListener(this));
        saveButton.setOnClickListener(TextInputClickListener.createListener(this));
        editText.setOnFocusChangeListener(TextInputFocusListener.createListener(this));
        editText.setOnKeyPreImeListener(TextInputKeyListener.createListener(this));
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                saveButton.setEnabled(TextValidator.isNotEmpty(s));
            }
        });
    }

    /** Opens the bar with the text to edit (null: empty) over the plug screen's contents. */
    public void show(String text) {
        if (!isInputShown(PlugFragmentManager.getInstance())) {
            ViewGroup contents = (ViewGroup) PlugSessionManager.getInstance().getPlugDialog().findViewById(R.id.tab_contents);
            PlugFragmentManager.getInstance().beginTransaction().add(this, TAG, contents, R.id.tab_contents).commit();
        }
        editText.setText(text);
        saveButton.setEnabled(TextValidator.isNotEmpty(text));
        editText.setSelection(editText.length());
        postDelayed(TextInputDelayedRunnable.createRunnable(this, editText), 100);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }

    public void hide() {
        if (editText != null) {
            KeyboardUtil.hideKeyboard(getContext(), editText);
        }
        PlugFragmentManager.getInstance().beginTransaction().remove(this).commit();
    }

    void onInputViewClick(View v) {
        if (v == saveButton) {
            if (sendListener != null) {
                sendListener.onClick(v);
            }
        } else {
            hide();
        }
    }

    void onEditTextFocused(View v) {
        if (isAttachedToWindow() && v.requestFocus()) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, 0);
        }
    }

    void onEditTextFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            KeyboardUtil.hideKeyboard(getContext(), v);
        }
    }

    boolean onEditTextKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            hide();
            return true;
        }
        return false;
    }
}
