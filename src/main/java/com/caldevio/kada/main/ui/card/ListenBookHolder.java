/*
 * Shows a story cover over a square background that can spin like a record. createView sizes the
 * background to six sevenths of the screen width and the cover to half of it. bind loads the cover
 * or falls back to a bundled resource. startRotation and stopRotation share one looping animator
 * kept in the background's tag. createView must run first, since the other methods use cover and
 * coverBg without a null check.
 */
package com.caldevio.kada.main.ui.card;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.views.ScaleDraweeView;

import java.util.List;

public class ListenBookHolder extends BaseHolder {

    private ScaleDraweeView cover;

	private View coverBg;

    int coverSize;
    public ListenBookHolder(Context context) {
        super(context);
    }

    @Override
    public View createView() {

		View rootView = View.inflate(context, R.layout.listen_book_item, null);

		cover = (ScaleDraweeView) rootView.findViewById(R.id.listen_cover);
        coverBg = rootView.findViewById(R.id.cover_bg);

		// On a screen 1080 px wide the background is (int)(1080 * 6 / 7f) = 925 px and the cover
		// is 540 px.
		int coverBgSize = (int)(ScreenUtils.getScreenWidth(context) * 6/7f);
        coverSize = (int)(ScreenUtils.getScreenWidth(context) / 2f);
        coverBg.getLayoutParams().width = coverBgSize;
        coverBg.getLayoutParams().height = coverBgSize;

        cover.getLayoutParams().width = coverSize;
        cover.getLayoutParams().height = coverSize;

		return rootView;
	}

	@Override
	public void bind(BaseVO baseVO) {
		if (null != baseVO && baseVO instanceof StoryInfo) {
			StoryInfo info = ((StoryInfo)baseVO);
            if (null != info.getCoverUrl()){
                String coverUrl = CdnUtils.withWebp(info.getCoverUrl(), true);
                ImageLoader.load(cover, coverUrl, coverSize, coverSize);
            } else {
                int resId = 2130837716;
                Uri uri = Uri.parse("res://" + KaDaApplication.getInstance().getPackageName() + "/" + resId);
                cover.setImageURI(uri);
            }

			cover.setVisibility(View.VISIBLE);
            // The story is stored under listen_list_book_info, the same key that AlbumListenHolder
            // uses for its cards.
            cover.setTag(R.id.listen_list_book_info, info);
		}
	}

	@Override
	public void bindList(List<BaseVO> baseVOs) {
	}


    public void startRotation() {

        // The animator is built once and cached in the background's tag, so repeated calls reuse
        // one instance; it turns the view from 0 to 360 degrees, and the linear interpolator keeps
        // the speed constant.
        Object tag = coverBg.getTag(R.id.listen_book_index_anim_listener);
        ValueAnimator valueAnimator;
        if (null != tag && tag instanceof ValueAnimator) {
            valueAnimator = (ValueAnimator)tag;
        } else {
            valueAnimator = ObjectAnimator.ofFloat(coverBg, "rotation", 0f, 360f);
            valueAnimator.setRepeatCount(ObjectAnimator.INFINITE);//循环次数
            valueAnimator.setDuration(10000);//执行时间, 单位为ms
            valueAnimator.setInterpolator(new LinearInterpolator());
            coverBg.setTag(R.id.listen_book_index_anim_listener, valueAnimator);
        }

        // Starting only when the animator is not running keeps a repeated call from restarting the
        // turn at 0 degrees.
        if (!valueAnimator.isRunning()) {
            valueAnimator.start();
        }
    }

    public void stopRotation() {

        Object tag = coverBg.getTag(R.id.listen_book_index_anim_listener);
        ValueAnimator valueAnimator;
        if (null != tag && tag instanceof ValueAnimator) {
            valueAnimator = (ValueAnimator)tag;
        } else {
            // The animator is built here too, so a stop before any start still leaves the cached
            // animator in place for a later start.
            valueAnimator = ObjectAnimator.ofFloat(coverBg, "rotation", 0f, 360f);
            valueAnimator.setRepeatCount(ObjectAnimator.INFINITE);//循环次数
            valueAnimator.setDuration(10000);//执行时间, 单位为ms
            valueAnimator.setInterpolator(new LinearInterpolator());
            coverBg.setTag(R.id.listen_book_index_anim_listener, valueAnimator);
        }

        // end() sets the end value of 360 degrees, which looks the same as the unrotated start.
        valueAnimator.end();
    }

    public void setCoverBackground(Drawable mBitmap) {
        // The drawable becomes the background of the view that rotates, so it spins along with
        // startRotation.
        coverBg.setBackgroundDrawable(mBitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
