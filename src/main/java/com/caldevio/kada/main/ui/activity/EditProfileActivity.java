/*
 * Edits a nickname on a full-screen form and returns it to the caller. EditNickNameActivity.start
 * passes the current name in the EXTRA_NICK_NAME extra and starts the screen for result with
 * REQUEST_CODE_EDIT_NICKNAME. Confirming a non-empty text sends it back under the same extra key
 * with RESULT_OK, while closing finishes without setting a result.
 */
package com.caldevio.kada.main.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.views.fontinator.FontEditText;

public class EditProfileActivity {

    public static final int REQUEST_CODE_EDIT_NICKNAME=20000;

    public static final String EXTRA_NICK_NAME = "nickName";

    public static class EditNickNameActivity extends BaseActivity {

        /**
         * The context must be an Activity because the start goes through startActivityForResult; a
         * null name leaves the extra out and the field starts empty.
         */
        public static final void start(final Context context,String nickName) {
            Intent intent = new Intent(context, EditNickNameActivity.class);
            if(nickName!=null){
                intent.putExtra(EXTRA_NICK_NAME, nickName);
            }
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_EDIT_NICKNAME);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_edit_nickname);
            // ADJUST_RESIZE lets the window shrink for the keyboard, and STATE_HIDDEN keeps the
            // keyboard from opening on entry.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            String nickName = getIntent().getStringExtra(EXTRA_NICK_NAME);
            final FontEditText editText = (FontEditText)findViewById(R.id.edit);
            editText.setText(nickName);
            editText.requestFocus();
            // Places the cursor after the last character of the current name.
            editText.setSelection(editText.getText().length());
            final ImageView closeButton = (ImageView)findViewById(R.id.close);
            final ImageView confirmButton = (ImageView)findViewById(R.id.confirm);
            closeButton.setOnClickListener(new KaDaApplication.ClickListener(){

                @Override
                public void onViewClick(View v) {
                    EditNickNameActivity.this.finish();
                }
            });
            confirmButton.setOnClickListener(new KaDaApplication.ClickListener(){

                @Override
                public void onViewClick(View v) {
                    // Empty text is ignored and the screen stays open; the text is not trimmed, so
                    // a single space is accepted and returned.
                    if(!editText.getText().toString().equals("")){
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_NICK_NAME, editText.getText().toString());
                        EditNickNameActivity.this.setResult(RESULT_OK, intent);
                        EditNickNameActivity.this.finish();
                    }
                }
            });

            ScrollView scrollView = (ScrollView)findViewById(R.id.layout_nickname);
            // The listener below keeps the scroll view from reacting to drags.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // consume every touch on the scroll view
                    return true;
                }
            });
        }

        @Override
        public void finish() {
            // The zero transitions remove the exit animation, and the keyboard is hidden using the
            // window token of whichever view has focus at that moment.
            super.finish();
            overridePendingTransition(0, 0);
            hideKeyboard(getCurrentFocus());
        }

        void hideKeyboard(View view) {
            InputMethodManager imm = (InputMethodManager) KaDaApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Nothing happens when no view has focus or the view is not attached to a window.
            if (view != null) {
                if (view.getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }

        @Override
        protected void showSoftKeyboard() {
            InputMethodManager imm = (InputMethodManager) KaDaApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state, with HIDE_NOT_ALWAYS passed as the hide
            // flag.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

}
