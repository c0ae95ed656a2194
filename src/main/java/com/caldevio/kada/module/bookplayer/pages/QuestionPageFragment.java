/*
 * Shows one quiz question page inside the book player and grades the user's taps on its options.
 * onInflateView inflates the layout, binds the two views and fetches a shared short-sound player.
 * onBindData then sets up the question layout: image options, click listeners and the question
 * data, plus a per-bind list of picked options that is compared with the model's answer list.
 * Right and wrong feedback goes through playAnswerSound, and the question icon triggers
 * playQuestionSound. stopSound silences all three tagged sounds whenever the page stops being
 * visible to the user.
 */
package com.caldevio.kada.module.bookplayer.pages;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.core.model.QuestionDetailInfo;
import com.caldevio.core.service.BookService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.module.bookplayer.model.QuestionPageInfo;
import com.caldevio.kada.module.player.IMediaPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuestionPageFragment extends PageFragment
{
    @BindView(R.id.question_layout)
    QuestionFrameLayout questionPageLayout;
    @BindView(R.id.page_number)
    TextView pageNumber;

    /**
     * Fetched in onInflateView from the service proxy and possibly null, so every use below checks
     * it first. Sounds are queued on it by tag, which lets stopSound stop them by the same tags.
     */
    private IMediaPlayer mShortMediaPlayer;

    @Nullable
    @Override
    protected View onInflateView(ViewGroup container)
    {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_book_page_question, container, false);
        ButterKnife.bind(this, view);
        mShortMediaPlayer = (IMediaPlayer) ServiceProxyFactory.getProxy().getService("kd_media_player");
        return view;
    }

    @Override
    protected void onBindData(int position, BookDetailInfo.PageInfo pageInfo)
    {
        // Pages that are not question pages leave the layout untouched.
        QuestionPageInfo questionPageInfo = null;
        if (pageInfo instanceof QuestionPageInfo)
        {
            questionPageInfo = (QuestionPageInfo) pageInfo;
        }
        if (questionPageInfo == null)
        {
            return;
        }
        final QuestionDetailInfo.QuestionInfo model = questionPageInfo.mQuestion;
        final QuestionDetailInfo info = questionPageInfo.mQuestionDetail;
        // Images are loaded with options that write into this book's cache folder; see
        // getListOptionsForQuestion.
        questionPageLayout.setDisplayImageOptions(getListOptionsForQuestion(mBookId));
        // Set before the null check below, so tapping the page still forwards to the page listener
        // when the question data is missing.
        questionPageLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnPageClickListener != null)
                {
                    mOnPageClickListener.onPageClick(QuestionPageFragment.this);
                }
            }
        });
        if (model == null || info == null)
        {
            return;
        }
        if (info.getQuestions() != null && info.getQuestions().size() > 0)
        {
            // Picked options as 1-based numbers, the same numbering the model's answer list is
            // compared in. The list is created fresh on every bind, so a rebound page starts with
            // no picks.
            final List<Integer> useranswers = new ArrayList<Integer>();
            final List<Integer> standardanswers = model.getAnswer();
            questionPageLayout.setListner(new QuestionFrameLayout.Listner()
            {
                @Override
                public void onOptionClickAfterAnswered(View view, int position)
                {
                    if (mOnPageClickListener != null)
                    {
                        mOnPageClickListener.onPageClick(QuestionPageFragment.this);
                    }
                }

                @Override
                public void onOptionClick(View view, int n)
                {
                    // When the page listener returns true it has taken the tap, and the tap does
                    // not count as an answer.
                    if (mOnPageClickListener != null && mOnPageClickListener.onQuestionOptionsOrIconClick())
                    {
                        return;
                    }

                    // Tapping the same option twice records it once, so only distinct picks move
                    // toward the answer count.
                    if (!useranswers.contains(n + 1))
                    {
                        useranswers.add(n + 1);
                    }

                    // Grading waits until as many distinct options are picked as there are correct
                    // answers. For example, with answers [1, 3], tapping options 0 then 2 gives
                    // [1, 3] and is right, while 0 then 1 gives [1, 2] and is wrong.
                    if (useranswers.size() == standardanswers.size())
                    {
                        Collections.sort(useranswers);
                        if (useranswers.containsAll(standardanswers))
                        {
                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(mBookId + "",
                                    "clickquestionright", TimeUtil.currentTime()));
                            playAnswerSound(true);
                            Toast.makeText(KaDaApplication.applicationContext(), "回答正确！", Toast.LENGTH_SHORT).show();
                            // Disables further option taps on the layout once the question is
                            // answered correctly.
                            questionPageLayout.setListViewEnabled(false);
                            // The correct-answer counter rises and the finished state is saved
                            // locally only the first time this question is solved, so repeat
                            // solves do not count twice.
                            if (!model.isFinish())
                            {
                                UserService.getInstance().addCurrectNumber(1);
                                model.setIsFinish(true);
                                BookService.saveQuestionDetailToLocal(info);
                            }
                            // Unlike the counter, these two flags are set on every right answer.
                            model.isPlayingAnswerRightAudio = true;
                            model.setIsAnswered(true);
                            // Shows the check mark inside the tapped option view.
                            view.findViewById(R.id.check).setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(mBookId + "",
                                    "clickquestionwrong", TimeUtil.currentTime()));
                            playAnswerSound(false);
                            ObjectAnimator animator = null;
                            // Shakes the tapped option by rotating it 0, 10, 0, -10, 0 degrees
                            // over 200 ms; two repeats make three runs, about 600 ms in all.
                            animator = ObjectAnimator.ofFloat(view, "Rotation",
                                    new float[]{0, 10, 0, -10, 0});
                            animator.setDuration(200);
                            animator.setRepeatCount(2);
                            animator.start();
                            // Clearing the picks lets the user try again from scratch.
                            useranswers.clear();
                        }
                    }
                }
            });
            questionPageLayout.setIconListener(new QuestionFrameLayout.iconListener()
            {
                @Override
                public void onIconClick(View view)
                {
                    // Same rule as for option taps: a tap taken by the page listener plays
                    // nothing.
                    if (mOnPageClickListener != null && mOnPageClickListener.onQuestionOptionsOrIconClick())
                    {
                        return;
                    }
                    playQuestionSound();
                }
            });
            questionPageLayout.setType(model.getKind());
            // Passes the question's position in the detail list, found by indexOf, which gives -1
            // if the model is not in that list.
            questionPageLayout.setQuestionDetailInfo(info, info.getQuestions().indexOf(model));
            // Runs after setType and setQuestionDetailInfo so that the layout is built from both.
            questionPageLayout.setLayoutwithConfiguration();
        }
    }

    @Override
    public void showPageNumber(boolean isShow, String pageNum)
    {
        // pageNumber is null while no view is bound, and the call is then ignored.
        if (pageNumber != null)
        {
            if (isShow)
            {
                pageNumber.setText(pageNum);
                pageNumber.setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE rather than GONE keeps the label's space, so the page layout does not
                // shift.
                pageNumber.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 播放答对或答错的提示音
     */
    public void playAnswerSound(boolean right)
    {
        // Does nothing when no player was obtained; the tags used here are the ones stopSound
        // stops.
        if (mShortMediaPlayer != null)
        {
            if (right)
            {
                mShortMediaPlayer.addPlayQueue(R.raw.answer_right, 1,
                        "answerRightAudio");
            }
            else
            {
                mShortMediaPlayer.addPlayQueue(R.raw.answer_wrong, 1,
                        "answerWrongAudio");
            }
        }
    }

    /**
     * Plays the sound of the question shown on this page, and only when its URL is
     * non-empty. The URL is routed through the player's proxy with the book's cache path.
     */
    public void playQuestionSound()
    {
        // Reads the page info the fragment holds now, not data captured at bind time.
        QuestionPageInfo questionPageInfo = null;
        BookDetailInfo.PageInfo pageInfo = getPageInfo();
        if (pageInfo instanceof QuestionPageInfo)
        {
            questionPageInfo = (QuestionPageInfo) pageInfo;
        }
        if (questionPageInfo == null)
        {
            return;
        }
        if (questionPageInfo != null && mShortMediaPlayer != null && questionPageInfo.mQuestion != null &&
                questionPageInfo.mQuestion.getSoundUrl() != null &&
                questionPageInfo.mQuestion.getSoundUrl().length() > 0)
        {
            String url = mShortMediaPlayer.getProxyUrl(
                    questionPageInfo.mQuestion.getSoundUrl(),
                    questionPageInfo.mQuestion.getQuestionId(), false, 0, 0, 0,
                    BookService.getBookCachePath(mBookId), "");
            // This tag is shared with stopSound, so hiding the page cuts the question audio off.
            mShortMediaPlayer.addPlayQueue(url, 1, "tagBookQuestionAudio");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Whenever the page becomes hidden from the user, any question or answer sound it started
        // is stopped.
        if (!isVisibleToUser)
        {
            stopSound();
        }
    }

    public void stopSound()
    {
        if (mShortMediaPlayer != null)
        {
            mShortMediaPlayer.stop("tagBookQuestionAudio");
            mShortMediaPlayer.stop("answerRightAudio");
            mShortMediaPlayer.stop("answerWrongAudio");
        }
    }

    /**
     * Builds image options that skip the memory cache but cache on disk under the book's cache
     * path, and stretch images to the target size. Images decode as RGB_565, at 2 bytes per pixel
     * instead of 4 for ARGB_8888.
     */
    private DisplayImageOptions getListOptionsForQuestion(long bookid)
    {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_image)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .encryptItemId(0)
                .encryptVersion(0)
                .cacheTargetPath(BookService.getBookCachePath(bookid))
                .build();
        return options;
    }
}
