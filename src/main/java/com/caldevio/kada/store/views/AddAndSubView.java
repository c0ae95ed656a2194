/*
 * Counter widget with a read-only number field between a plus and a minus button. Clicks change
 * the num field, write it into the text field and notify the OnNumChangeListener. A TextWatcher
 * copies text values of 1 or more back into num, so setNum and clicks keep both in step. The minus
 * button never goes below 1.
 */
package com.caldevio.kada.store.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldevio.kada.R;

//加减按钮
public class AddAndSubView extends LinearLayout {
    Context context;
    /**
     * Mirrors the field text; it starts at the constructor value or 1.
     */
    int num = 1; // 当前数值
    ImageView addButton;  //加号按钮
    ImageView subButton;  //减号按钮
    EditText numberEdit;  //数值
    OnNumChangeListener numChangeListener;

    public interface OnNumChangeListener {
        void onNumChanged(View view, int num); //view对象，值
    }

    public AddAndSubView(Context context, int num) {
        super(context);
        this.context = context;
        // num is set before initViews because initViews writes it into the field.
        this.num = num;
        initViews();
    }

    public AddAndSubView(Context context) {
        super(context);
        this.context = context;
        this.num = 1;
        initViews();
    }

    public AddAndSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.num = 1;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.add_and_sub_view, this);
        addButton = (ImageView)contentView.findViewById(R.id.add);
        subButton = (ImageView)contentView.findViewById(R.id.sub);
        numberEdit = (EditText)contentView.findViewById(R.id.number);
        // With the field disabled, the buttons are the only way for the user to change the value.
        numberEdit.setEnabled(false);
        // The tags let one ClickHandler class tell the two buttons apart.
        addButton.setTag("+");
        subButton.setTag("-");
        numberEdit.setText(String.valueOf(this.num));
        bindListeners();
    }


    /**
     * Does not notify the listener; only button clicks do.
     */
    public void setNum(int num) {
        this.num = num;
        numberEdit.setText(String.valueOf(num));
    }

    public int getNum() {
        // Reads the field text rather than num.
        return numberEdit.getText().toString() == null ? 0 : Integer.parseInt(numberEdit.getText().toString());
    }

    public void setOnNumChangeListener(OnNumChangeListener numChangeListener) {
        this.numChangeListener = numChangeListener;
    }

    private void bindListeners() {
        addButton.setOnClickListener(new ClickHandler());
        subButton.setOnClickListener(new ClickHandler());
        numberEdit.addTextChangedListener(new NumTextWatcher());
    }

    class ClickHandler implements OnClickListener {
        @Override
        public void onClick(View view) {
            String num = numberEdit.getText().toString();
            if (num != null && !num.equals("")) {
                if (view.getTag().equals("+")) {
                    // If the increment passes Integer.MAX_VALUE and wraps negative, it is undone
                    // and nothing else changes.
                    if (++AddAndSubView.this.num < 0) {
                        AddAndSubView.this.num--;
                    } else {
                        numberEdit.setText(String.valueOf(AddAndSubView.this.num));
                        if (numChangeListener != null)
                            numChangeListener.onNumChanged(AddAndSubView.this, AddAndSubView.this.num);
                    }
                } else if (view.getTag().equals("-")) {
                    // Minus stops at 1: with num 1 the decrement gives 0, which is undone, and
                    // neither the field nor the listener is touched.
                    if (--AddAndSubView.this.num < 1) {
                        AddAndSubView.this.num++;
                    } else {
                        numberEdit.setText(String.valueOf(AddAndSubView.this.num));
                        if (numChangeListener != null)
                            numChangeListener.onNumChanged(AddAndSubView.this, AddAndSubView.this.num);
                    }
                }
            } else {
                // Empty text resets both num and the field to 0.
                AddAndSubView.this.num = 0;
                numberEdit.setText("0");
            }
        }
    }

    class NumTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable edit) {
            String num = edit.toString();
            if (num != null && !num.equals("")) {
                int value = Integer.parseInt(num);
                // A value below 1 leaves num unchanged; for 1 or more the cursor moves to the end
                // and num follows the text.
                if (value >= 1) {
                    AddAndSubView.this.numberEdit.setSelection(numberEdit.getText().toString().length());
                    AddAndSubView.this.num = value;
                }
            } else {
                AddAndSubView.this.num = 0;
            }
        }

        @Override public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

        @Override public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
    }
}
