/*
 * Shows the first list entry, when it is a BookCollectionInfo, as a large banner card. The card
 * shows the title, the recommendation text, new, limited-free or charge badges, and a book count.
 * showData stores the entry as the card's tag, and the click listener attached in createView reads
 * it back. So a tap always acts on the most recently bound entry, and does nothing before the
 * first bind. A tap passes the collection id to ActivityUtil.nextNewBookCollectionActivity and
 * records a habit event parsed from the source key.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.vo.BaseModelListVO;

public class MotherExcellentSingleBookCollectViewHolder extends BaseViewHolder<BaseModelListVO> {

    @BindView(R.id.single_image_ll)
    LinearLayout singleLinearLayout;
    @BindView(R.id.motherExcellentSingleImage)
    SimpleDraweeView simpleDraweeView;
    @BindView(R.id.motherExcellentSingleTitleTextView)
    TextView titleTextView;
    @BindView(R.id.motherExcellentSingleTitleDescTextView)
    TextView descTextView;
    @BindView(R.id.motherExcellentSingleNewTextView)
    TextView newFlagTextView;
    @BindView(R.id.motherExcellentSinglePayStatueIv)
    View payFlagView;
    @BindView(R.id.count)
    TextView count;
    @BindView(R.id.free_flag)
    View freeFlag;

    private Context context;

    /**
     * Horizontal margin in pixels, set in createView and used to derive the banner height.
     */
    private int margin = 0;
    private int radius = 0;


    @Override
    public View createView(@NonNull ViewGroup parent) {
        context = parent.getContext();
        LocalDisplay.init(context);
        margin = LocalDisplay.dp2px(20);
        radius = LocalDisplay.dp2px(6);
        // Height is (screen width − 2 × 20dp) × 0.5733333; at 1080 px and a density of 3, this
        // gives (1080 − 120) × 0.5733333 ≈ 550 px.
        simpleDraweeView.getLayoutParams().height = (int)((LocalDisplay.screenWidthPixels() - margin * 2) * 0.5733333f);
        // Attached once; the data it needs comes from the view tag set in showData.
        singleLinearLayout.setOnClickListener(mOnClickWithAnimListener);
        return super.createView(parent);
    }


    /**
     * A null tag means nothing has been bound yet, so the click is ignored; tracking runs only for
     * a non-empty source key that parses to a non-null value.
     */
    private KaDaApplication.OnClickWithAnimListener mOnClickWithAnimListener = new KaDaApplication.OnClickWithAnimListener() {
        @Override
        public void OnClickWithAnim(View v) {
            BookCollectionInfo bookCollectionInfo = (BookCollectionInfo) v.getTag();
            if (bookCollectionInfo == null) {
                return;
            }
            if (context != null) {
                ActivityUtil.nextNewBookCollectionActivity(context, bookCollectionInfo.getCollectId());
            }

            if(!TextUtils.isEmpty(bookCollectionInfo.getSourceKey())) {
                RedirectInfo.SourceKeyStatInfo sourceKeyStatInfo = RedirectInfo.SourceKeyStatInfo.parse(bookCollectionInfo.getSourceKey());
                if(sourceKeyStatInfo != null) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(sourceKeyStatInfo.getContent(), sourceKeyStatInfo.getName(), TimeUtil.currentTime()));
                }
            }
        }
    };

    @Override
    public void showData(int position, BaseModelListVO bookListVO) {

        // An empty list returns early and leaves the previous content and tag in place.
        if (bookListVO == null || bookListVO.getItemList().size() <= 0) {
            return;
        }

        // Only the first entry is used, and it must be a BookCollectionInfo.
        if (!(bookListVO.getItemList().get(0) instanceof BookCollectionInfo)) {
            return;
        }

        BookCollectionInfo bookCollectionInfo = (BookCollectionInfo) bookListVO.getItemList().get(0);
        // The banner URL, not the cover URL, is loaded at the size CdnUtils.getSingleImgSize
        // returns.
        String coverImageUrl = CdnUtils.getImgCdnUrl(bookCollectionInfo.getBannerUrl(), CdnUtils.getSingleImgSize());
        FrescoUtils.showImg(simpleDraweeView, coverImageUrl);
        titleTextView.setText(bookCollectionInfo.getName());
        descTextView.setText(bookCollectionInfo.getRecommend());
        long extFlag = bookCollectionInfo.getExtFlag();
        if (Extflag.isNewBook(bookCollectionInfo.getExtFlag())) {
            newFlagTextView.setVisibility(View.VISIBLE);
        } else {
            newFlagTextView.setVisibility(View.GONE);
        }

        // Limited-free takes precedence. While it shows, payFlagView is hidden; the charge
        // flag is checked only otherwise.
        if(Extflag.isLimitFreeBookCollection(extFlag)) {
            freeFlag.setVisibility(View.VISIBLE);
            payFlagView.setVisibility(View.GONE);
        } else {
            freeFlag.setVisibility(View.GONE);
            if (Extflag.isChargeBookCollection(extFlag)) {
                payFlagView.setVisibility(View.VISIBLE);
            } else {
                payFlagView.setVisibility(View.GONE);
            }
        }

        // The count is shown only when positive; for example, 12 shows "12本", and 0 hides the
        // label.
        if(bookCollectionInfo.getCount() > 0) {
            count.setVisibility(View.VISIBLE);
            count.setText(bookCollectionInfo.getCount() + "本");
        } else {
            count.setVisibility(View.GONE);
        }

        // The tag is set last, so a click sees only a fully bound entry.
        singleLinearLayout.setTag(bookCollectionInfo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_mother_excellent_single_big_image;
    }
}
