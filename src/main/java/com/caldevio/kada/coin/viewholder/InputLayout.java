/*
 * A row widget that puts a fixed-width title label beside a single-line text field, both built in
 * code from the layout's own attributes. The title and hint come from the InputLayout styleable, a
 * click on the row moves focus into the field, and the field's text survives state saves inside a
 * Bundle that also wraps the parent's saved state.
 */
package com.caldevio.kada.coin.viewholder;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.R;

public class InputLayout extends LinearLayout {
    private EditText editText;
    private TextView titleView;
    private String hint;
    private String title;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        // Entries are read by position, index 0 as the title and index 1 as the hint, so they
        // follow the attribute order of the styleable. The array is recycled right away because
        // only the two strings are kept.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InputLayout);
        title = ta.getString(0);
        hint = ta.getString(1);
        ta.recycle();

        // Both children get this layout's attrs and defStyleAttr, so XML attributes set on the
        // layout apply to them as well, except the id, which stays with the layout; the layout
        // saves the field's text itself.
        titleView = new TextView(context, attrs, defStyleAttr);
        editText = new EditText(context, attrs, defStyleAttr);
        titleView.setId(View.NO_ID);
        editText.setId(View.NO_ID);

        titleView.setFocusable(false);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // The title gets a fixed width from a dimension resource; the field, added next with
        // MATCH_PARENT, takes the space that is left.
        addView(titleView, (int) getResources().getDimension(R.dimen.widget_textView_width),
                ViewGroup.LayoutParams.MATCH_PARENT);
        editText.setMaxLines(1);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setHint(hint);
        editText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        // The empty listener marks the field clickable without adding any action of its own.
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        addView(editText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Clicks on the row outside the field are turned into a focus request on the field.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestEditFocus();
            }
        });
    }

    public void requestEditFocus() {
        editText.requestFocus();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        // The text is stored as a plain String, so any spans on it are not kept.
        state.putCharSequence("text", editText.getText().toString());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle, as built by onSaveInstanceState, is unwrapped; any other state goes
        // straight to the parent.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("superState"));
            editText.setText(bundle.getCharSequence("text"));
            return;
        }
        super.onRestoreInstanceState(state);
    }
}
