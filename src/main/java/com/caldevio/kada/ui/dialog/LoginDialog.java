/*
 * Asks the user to fill in one hidden piece of the stored birthday before continuing. Each show
 * rereads the birthday and picks one of five slots at random: one of the four year digits, or the
 * two-character month. The chosen slot becomes an editable box, while the other slots show their
 * characters as text. On confirm, a match dismisses the dialog and calls the listener, and a miss
 * shakes the box and clears it. The forgot link dismisses and calls its own callback. initViews
 * must fill eds and tvs before initEvents and the show runnable use them, and show_et is only
 * assigned inside that runnable.
 */
package com.caldevio.kada.ui.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.animator.ShakeAnimation;
import com.caldevio.kada.settings.Settings;
import com.caldevio.utils.TimeUtil;

import java.util.Random;

public class LoginDialog extends BaseDialog{

    private TextView tv_forget;
    private EditText show_et;
    private EditText et_year1,et_year2,et_year3,et_year4,et_month1;
    private TextView tv_year1,tv_year2,tv_year3,tv_year4,tv_month1;
    private ImageView confirm,close;
    /**
     * Parallel arrays indexed by slot: 0 to 3 are year digits and 4 is the month; each slot has an
     * edit box and a text view.
     */
    EditText eds[];
    TextView tvs[];
    LoginDialogListener listener;
    public void setListener(LoginDialogListener listener) {
        this.listener = listener;
    }
    public LoginDialog(Context context) {
        super(context,R.style.popup_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dig_login);

        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 1.0);   //宽度设置为屏幕宽度
        getWindow().setAttributes(p);     //设置生效
        initViews();
        initEvents();
    }

    @Override
    public void start(Effectstype type) {        //不使用弹出动画
    }

    @Override
    void initViews() {
        super.initViews();
        et_year1 = (EditText) findViewById(R.id.year1);
        et_year2 = (EditText) findViewById(R.id.year2);
        et_year3 = (EditText) findViewById(R.id.year3);
        et_year4 = (EditText) findViewById(R.id.year4);
        et_month1 = (EditText) findViewById(R.id.month1);
        tv_year1 = (TextView) findViewById(R.id.tv_year1);
        tv_year2 = (TextView) findViewById(R.id.tv_year2);
        tv_year3 = (TextView) findViewById(R.id.tv_year3);
        tv_year4 = (TextView) findViewById(R.id.tv_year4);
        tv_month1 = (TextView) findViewById(R.id.tv_month1);
        tv_forget = (TextView) findViewById(R.id.tv_forget);
        confirm = (ImageView) findViewById(R.id.iv_confirm);
        close = (ImageView) findViewById(R.id.iv_close);

        eds = new EditText[]{et_year1,et_year2,et_year3,et_year4,et_month1};
        tvs = new TextView[]{tv_year1,tv_year2,tv_year3,tv_year4,tv_month1};
    }

    void initEvents() {
        tv_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show_et is the box chosen by the last show, so this hides the keyboard opened
                // for it.
                hideSoftKeyboard(show_et);
                tv_forget.setInputType(InputType.TYPE_NULL);
                dismiss();
                // Clears every box so the next show starts empty, whichever slot is picked.
                clearEditText();
                if (listener != null) {
                    listener.onForgotBtnClicked();
                }
            }
        });


        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attempt is tracked before validation, so wrong entries are recorded too.
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("","inputbirthday", TimeUtil.currentTime()));
                StringBuilder s = new StringBuilder(show_et.getText().toString());;
                // Pads a one-character month entry, so "7" becomes "07" and can match a hidden
                // "07". An empty entry becomes "0" and fails.
                if(birthday_hide.length()==2 && s.length()!=2){
                    s.insert(0, '0');
                }
                if (birthday_hide != null&&show_et.getText().toString() != null&&birthday_hide.equals(s.toString()) ){
                    hideSoftKeyboard(show_et);
                    show_et.setText("");
                    dismiss();
                    clearEditText();
                    if (listener != null) {
                        listener.onConfirmBtnClicked();
                    }
                }else{
                    // On a mismatch the dialog stays open and the same slot remains editable for
                    // another try.
                    ShakeAnimation.play(getContext(),show_et);
                    show_et.setText("");
                }
            }
        });
    }

    @Override
    public void show() {
        // Calling super.show() first makes sure onCreate has run, so the views and arrays exist
        // before the posted runnable touches them.
        super.show();
        // Reread on every show, so a birthday changed in Settings is picked up next time.
        birthday = Settings.getInstance().getBirthday();
        // Posted so the slot setup and the keyboard request run after show returns.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                tv_forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                tv_forget.getPaint().setAntiAlias(true);//抗锯齿
                Random r = new Random();
                // Value 0 to 4 picks the slot. For example, 2 hides only the character at index 2,
                // while 4 hides the characters at indices 4 and 5, so the birthday needs at least
                // six characters.
                int i = r.nextInt(5);
                if (i!=4){
                    birthday_hide = birthday.substring(i,i+1);
                }else{
                    birthday_hide = birthday.substring(i,i+2);
                }
                // Only the chosen slot keeps its edit box visible and hides its text; every other
                // slot shows text and hides its box.
                for (int j =0;j<eds.length;j++){
                    if(j == i){
                        show_et = eds[j];
                        tvs[j].setVisibility(View.INVISIBLE);
                    }else{
                        eds[j].setVisibility(View.INVISIBLE);
                        tvs[j].setVisibility(View.VISIBLE);
                    }
                }
                // Fills every text view with its own character, and the last one with two. The
                // hidden slot's text is set too, but stays invisible.
                for (int k =0;k<tvs.length;){
                    int start = k;
                    int end = k+1;
                    if (k==tvs.length-1){
                        end++;
                    }
                    String s = birthday.substring(start,end);
                    tvs[k].setText(s);
                    k++;
                }
                show_et.setVisibility(View.VISIBLE);
                showSoftKeyboard();
                show_et.requestFocus();
            }
        });
    }

    private void clearEditText(){
        for (int i=0 ; i<eds.length ; ++i ){
            eds[i].setText("");
        }
    }

    /**
     * birthday_hide stays null until the first show runnable runs, and the confirm check compares
     * against it.
     */
    private String birthday;
    private String birthday_hide;


    /**
     * Both callbacks fire after the dialog has been dismissed and its boxes cleared.
     */
    public interface LoginDialogListener {

        public void onForgotBtnClicked();

        public void onConfirmBtnClicked();
    }
}
