/*
 * EditText that lets a listener observe key events before the input method handles them, such as
 * the back key while the keyboard is shown.
 */
package com.naver.plug.cafe.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class PreImeKeyListeningEditText extends EditText {

    private OnKeyListener preImeListener;

    public PreImeKeyListeningEditText(Context context) {
        this(context, null);
    }

    public PreImeKeyListeningEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreImeKeyListeningEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyPreImeListener(OnKeyListener listener) {
        preImeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener's result is ignored, so it cannot consume the event; the superclass still
        // decides the return value.
        if (preImeListener != null) {
            preImeListener.onKey(this, keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
