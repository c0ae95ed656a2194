package com.caldevio.kada.main.ui.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldevio.kada.R;
import com.caldevio.kada.record.callback.ChildrenDialogCallback;
import com.caldevio.kada.record.listener.ConfirmListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Parent check before paying or subscribing: a multiplication a child can't yet solve, with four
 * answers. The right answer closes the dialog and reports it; a wrong one says so and offers a new
 * question; the close icon reports a dismiss without answer.
 */
public class ChildrenLockDialog extends BaseDialog {

    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.answer1)
    TextView answer1;
    @BindView(R.id.answer2)
    TextView answer2;
    @BindView(R.id.answer3)
    TextView answer3;
    @BindView(R.id.answer4)
    TextView answer4;
    @BindView(R.id.question1)
    TextView question1;
    @BindView(R.id.question2)
    TextView question2;
    @BindView(R.id.question3)
    TextView question3;
    @BindView(R.id.tv_tryAgain)
    TextView btnTryAgain;
    @BindView(R.id.container)
    View container;
    @BindView(R.id.wrong_message)
    TextView wrongMessage;
    @BindView(R.id.iv_bg)
    ImageView background;

    private final boolean isFullScreen;
    private final Random random = new Random();
    private int rightAnswer;
    private ChildrenDialogCallback callback;
    private ConfirmListener confirmListener;

    public ChildrenLockDialog(Context context) {
        this(context, false);
    }

    /**
     * @param isFullScreen keeps the system bars hidden while shown, over a full-screen host
     */
    public ChildrenLockDialog(Context context, boolean isFullScreen) {
        super(context, R.style.popup_dialog);
        this.isFullScreen = isFullScreen;
    }

    public void setCallback(ChildrenDialogCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        callback = null;
        confirmListener = null;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_children_lock);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);
        if (isFullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        View.OnClickListener answerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAnswer((Integer) v.getTag());
            }
        };
        answer1.setOnClickListener(answerListener);
        answer2.setOnClickListener(answerListener);
        answer3.setOnClickListener(answerListener);
        answer4.setOnClickListener(answerListener);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newQuestion();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onDirectDismiss();
                }
                if (confirmListener != null) {
                    confirmListener.onCancel();
                }
            }
        });
        newQuestion();
    }

    /**
     * Two factors from 3 to 9; the wrong answers are other products near the right one.
     */
    private void newQuestion() {
        int a = 3 + random.nextInt(7);
        int b = 3 + random.nextInt(7);
        rightAnswer = a * b;
        question1.setText(String.valueOf(a));
        question2.setText("×");
        question3.setText(String.valueOf(b));
        List<Integer> answers = new ArrayList<Integer>();
        answers.add(rightAnswer);
        while (answers.size() < 4) {
            int wrong = rightAnswer + (random.nextBoolean() ? 1 : -1) * (1 + random.nextInt(a + b));
            if (wrong > 0 && !answers.contains(wrong)) {
                answers.add(wrong);
            }
        }
        Collections.shuffle(answers, random);
        TextView[] views = {answer1, answer2, answer3, answer4};
        for (int i = 0; i < views.length; i++) {
            views[i].setText(String.valueOf(answers.get(i)));
            views[i].setTag(answers.get(i));
        }
        setAnswersVisible(true);
    }

    /**
     * The answers and the wrong-answer message with its retry button take turns.
     */
    private void setAnswersVisible(boolean visible) {
        int answerVisibility = visible ? View.VISIBLE : View.INVISIBLE;
        answer1.setVisibility(answerVisibility);
        answer2.setVisibility(answerVisibility);
        answer3.setVisibility(answerVisibility);
        answer4.setVisibility(answerVisibility);
        wrongMessage.setVisibility(visible ? View.GONE : View.VISIBLE);
        btnTryAgain.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void onAnswer(int answer) {
        if (answer != rightAnswer) {
            setAnswersVisible(false);
            return;
        }
        dismiss();
        if (callback != null) {
            callback.onAnswerRight();
        }
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }
}
