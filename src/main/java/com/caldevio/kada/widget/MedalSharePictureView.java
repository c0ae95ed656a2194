/*
 * Builds a share picture for a medal outside any parent. The constructor inflates the layout and
 * looks up its four views, and updateView fills them. The avatar, title and description are set at
 * once, but the medal image is fetched asynchronously. Callers should therefore wait for the
 * callback before capturing rootView.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.caldevio.core.service.UserService;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.module.medal.MedalDetailVO;
import com.makeramen.roundedimageview.RoundedImageView;

public class MedalSharePictureView {

    private Context mContext;
    /**
     * Public so callers can attach, measure or draw the inflated picture.
     */
    public View rootView;

    RoundedImageView userImage;
    RoundedImageView medalImage;
    TextView medalTitle;
    TextView medalContent;

    public MedalSharePictureView(Context context) {
        mContext = context;
        rootView = View.inflate(mContext, R.layout.layout_medal_share_picture, null);
        userImage = (RoundedImageView) rootView.findViewById(R.id.user_image);
        medalImage = (RoundedImageView) rootView.findViewById(R.id.medal_image);
        medalContent = (TextView) rootView.findViewById(R.id.medal_content);
        medalTitle = (TextView) rootView.findViewById(R.id.medal_title);
    }

    public void updateView(MedalDetailVO medalDetailVO, final ImageDownloadCompletedCallback callback) {
        // If there is no current avatar, the camera drawable is shown instead.
        Bitmap avatar = UserService.getInstance().currentUserAvatar();
        if (avatar != null) {
            userImage.setImageBitmap(avatar);
        } else {
            userImage.setImageResource(R.drawable.cemara);
        }
        medalTitle.setText(medalDetailVO.name);
        medalContent.setText(medalDetailVO.gainDescription);
        // Requests a 350x350 CDN rendition of the medal image. A null or recycled result falls
        // back to the app icon, and the callback fires in both cases.
        FrescoUtils.fetchDecodedImage(CdnUtils.getImgCdnUrl(medalDetailVO.gainImg, "350w_350h"), mContext, new FrescoUtils.FetchImageCallback() {
            @Override
            public void handleResult(Bitmap result) {
                if (result != null && !result.isRecycled()) {
                    medalImage.setImageBitmap(result);
                } else {
                    medalImage.setImageResource(R.drawable.app_icon);
                }
                if (null != callback) {
                    callback.onDownloadComplete();
                }
            }

        });
    }

    /**
     * Signals that the medal image slot has been filled, with either the fetched bitmap or the
     * fallback.
     */
    public interface ImageDownloadCompletedCallback {
        void onDownloadComplete();
    }
}
