/*
 * Shares web pages, WeChat mini-program cards and images through the Umeng social SDK, usually by
 * opening a share board and then sending media to the platform the user picks. Every share path
 * wraps the caller's Listener in MyShareListener, which shows a toast, reports the result and
 * posts ShareWindowDismissEvent on EventBus. When QQ or Qzone needs storage permission on Android
 * 6.0+, the pending platform, media and listener are parked in static fields, and the host
 * activity must forward onRequestPermissionsResult so the share can resume. The host must also
 * forward onActivityResult so the SDK receives QQ/Qzone results.
 */
package com.caldevio.kada.share;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.ShareInfo;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.BitmapUtils;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;

public class ShareProvider {
    /**
     * These four request codes are the only ones onActivityResult passes on to UMShareAPI.
     */
    public static final int REQUEST_CODE_SHARE_QQ = 10103;
    public static final int REQUEST_CODE_SHARE_QZONE = 10104;

    public static final int REQUEST_CODE_SHARE_QQ_LOW_VERSION = 11103;
    public static final int REQUEST_CODE_SHARE_QZONE_LOW_VERSION = 11104;
    /**
     * The static fields from here down hold one pending share while a permission request is open.
     * Only the latest request is kept, because each new request overwrites them.
     */
    private static UMShareListener mListener;
    private static UMWeb mUmWeb;

    private static UMImage mUmImage;

    /**
     * Share data in the shape the web bridge supplies. share(Activity, JsBridgeShareVO, Listener)
     * turns it into a ShareInfo.
     */
    public static class JsBridgeShareVO {

        private String title;
        private String content;
        private String shareUrl;
        private String weiboContent;
        private String imgUrl;
        private String miniappLink;
        private String miniappImgUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getWeiboContent() {
            return weiboContent;
        }

        public void setWeiboContent(String weiboContent) {
            this.weiboContent = weiboContent;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getMiniappLink() {
            return miniappLink;
        }

        public void setMiniappLink(String miniappLink) {
            this.miniappLink = miniappLink;
        }

        public String getMiniappImgUrl() {
            return miniappImgUrl;
        }

        public void setMiniappImgUrl(String miniappImgUrl) {
            this.miniappImgUrl = miniappImgUrl;
        }
    }

    /**
     * 微信小程序分享路径
     */
    private static final String SHARE_WX_MIN_PATH = "pages/collect/detail?id=%s&from=share&tabindex=0";

    public static interface Listener {
        public void onComplete(boolean success, SHARE_MEDIA platform);
    }

    /**
     * The platform chosen on the board when the permission request was made. Both request codes
     * reuse it.
     */
    private static SHARE_MEDIA mShareMedia;
    private static final int REQUEST_CODE_PERMISSION = 1001;
	private static final int REQUEST_CODE_PERMISSION_2 = 1002;


    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SHARE_QQ:
            case REQUEST_CODE_SHARE_QZONE:
            case REQUEST_CODE_SHARE_QQ_LOW_VERSION:
			case REQUEST_CODE_SHARE_QZONE_LOW_VERSION:
                // Uses the application context rather than an activity, so results arrive even
                // when no activity is passed in here.
                UMShareAPI.get(KaDaApplication.getInstance()).onActivityResult(requestCode, resultCode, data);
                break;
			default:
				break;
        }
    }

    private static String getPlatformName(SHARE_MEDIA platform) {
        // 0 stands for "no mapping", because resource ids are never 0. Platforms other than the
        // four listed fall through and yield "".
        int stringId = 0;
        switch (platform) {
            case WEIXIN:
                stringId = R.string.platform_wx;
                break;
            case WEIXIN_CIRCLE:
                stringId = R.string.platform_wx_circle;
                break;
            case QQ:
                stringId = R.string.platform_qq;
                break;
            case QZONE:
                stringId = R.string.platform_qzone;
                break;
            default:
                break;
        }
        if (stringId > 0) {
            return AppUtils.getString(stringId);
        }
        return "";
    }

    /**
     * Fills in defaults and delegates to share(Activity, ShareInfo, Listener), so that method's
     * checks and return value apply. For example, a shareUrl of "  " trims to length 0, so the
     * fixed app URL is used instead.
     */
    public static boolean share(Activity activity, JsBridgeShareVO shareInfo, Listener listener) {
        String shareUrl = "https://www.app-share.example/app";
        if (shareInfo.getShareUrl() != null && shareInfo.getShareUrl().trim().length() > 0) {
            shareUrl = shareInfo.getShareUrl();
        }
        ShareInfo share = new ShareInfo(shareInfo.title,
                shareInfo.content,
                shareInfo.imgUrl,
                shareUrl);
        String smallAppSquare = shareInfo.getMiniappImgUrl();
        // The mini-program card image falls back to the general image URL when no square image is
        // given.
        if (TextUtils.isEmpty(smallAppSquare)){
            smallAppSquare = shareInfo.getImgUrl();
        }
        share.setSmallAppSquare(smallAppSquare);
        // A null or empty mini-program link makes WeChat fall back to an ordinary web share later.
        share.setWxMinPath(shareInfo.getMiniappLink());
        return share(activity, share, listener);
    }

    /**
     * Shares the page of one source (such as a video, by its id) as shareH5 does, with one link for
     * every platform.
     */
    public static boolean shareSource(Activity activity, String title, String content, String targetUrl, UMImage thumb,
                                      int platformCount, int sourceId, Listener listener) {
        return shareH5(activity, title, content, targetUrl, thumb, platformCount, null, listener);
    }

    /**
     * Shares a web page with a ready thumbnail on a board of the first platformCount platforms of
     * WeChat, Moments, QQ and Qzone. QQ and Qzone get qqTargetUrl when one is given, the others
     * targetUrl. Returns false without showing anything if the activity is gone or the title or
     * target URL is empty.
     */
    public static boolean shareH5(final Activity activity, final String title, final String content, final String targetUrl,
                                  final UMImage thumb, int platformCount, final String qqTargetUrl, Listener listener) {
        if (activity == null || activity.isFinishing() || StringUtil.isEmpty(title) || StringUtil.isEmpty(targetUrl)) {
            return false;
        }
        SHARE_MEDIA[] platforms = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE
        };
        // Clamps the count to 1..4 and keeps that many platforms from the front of the list. For
        // example, 2 gives WeChat and Moments, 0 or a negative number gives WeChat only, and 10
        // gives all four.
        SHARE_MEDIA[] displaylist = Arrays.copyOf(platforms, Math.max(1, Math.min(platformCount, platforms.length)));
        final MyShareListener shareListener = new MyShareListener(listener);
        // Returns true once the board is opened; the actual outcome arrives later through the
        // Listener.
        new ShareAction(activity).setDisplayList(displaylist).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                boolean qq = share_media == SHARE_MEDIA.QQ || share_media == SHARE_MEDIA.QZONE;
                // QQ and Qzone use qqTargetUrl only when it is non-empty; in every other case all
                // platforms share targetUrl.
                UMWeb umWeb = new UMWeb(qq && !TextUtils.isEmpty(qqTargetUrl) ? qqTargetUrl : targetUrl);
                umWeb.setTitle(title);
                umWeb.setDescription(content);
                umWeb.setThumb(thumb);
                new ShareAction(activity).setPlatform(share_media).withMedia(umWeb).setCallback(shareListener).share();
            }
        }).open();
        return true;
    }

    /**
     * Validates the input, then opens a board of WeChat, Moments, QQ and Qzone; the returned true
     * means only that the board opened. Unlike shareH5, an empty content string also makes it
     * return false.
     */
    public static boolean share(final Activity activity, final ShareInfo shareInfo, Listener listener) {
        if (activity == null || activity.isFinishing() || shareInfo == null) {
            return false;
        }
        final String title = shareInfo.getTitle();
        final String content = shareInfo.getContent();
        final String targetUrl = shareInfo.getTargetUrl();
        if (StringUtil.isEmpty(title) || StringUtil.isEmpty(content) || StringUtil.isEmpty(targetUrl)) {
            return false;
        }
        final MyShareListener shareListener = new MyShareListener(listener);
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE
        };
        // Closing the board posts ShareWindowDismissEvent. MyShareListener posts the same event
        // after a share, so subscribers may receive it twice.
        ShareBoardConfig shareBoardConfig = new ShareBoardConfig();
        shareBoardConfig.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                EventBus.getDefault().post(new ShareWindowDismissEvent());
            }
        });
        new ShareAction(activity).setDisplayList(displaylist).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                String wxMinPath = shareInfo.getWxMinPath();
                // A WeChat share becomes a mini-program card only when a path is set. Moments and
                // QQ/Qzone always take the web branch.
                if (share_media == SHARE_MEDIA.WEIXIN && !TextUtils.isEmpty(wxMinPath)){
                    //小程序的分享
                    UMMin umWeb = new UMMin(targetUrl);
                    umWeb.setPath(wxMinPath);
                    //小程序用户名称，即原始ID
                    umWeb.setUserName(AppUtils.getString(R.string.WX_MIN_ORIGINAL_ID));

                    umWeb.setTitle(title);//小程序消息title
                    umWeb.setDescription(content);//小程序消息描述
                    // The card thumbnail comes from the square mini-program image, while the web
                    // branch uses the general image URL.
                    umWeb.setThumb(ShareUtils.getUmImage(activity, shareInfo.getSmallAppSquare()));
                    new ShareAction(activity).setPlatform(share_media).withMedia(umWeb).setCallback(shareListener).share();
                }else{
                    UMWeb umWeb = new UMWeb(targetUrl);
                    umWeb.setTitle(title);
                    umWeb.setDescription(content);
                    umWeb.setThumb(ShareUtils.getUmImage(activity, shareInfo.getImageUrl()));
                    // 检查存储权限
                    boolean hasPermissions = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;
                    // Android 6.0 及以上分享到 QQ/QQ空间 前需申请存储权限
                    boolean usePicture = share_media == SHARE_MEDIA.QQ || share_media == SHARE_MEDIA.QZONE;

                    // Permission is requested only when all four conditions hold: storage
                    // permission is missing, the API level is 23 or higher, the platform is QQ or
                    // Qzone, and the image URL is empty. Otherwise the share goes out at once.
                    if (!hasPermissions && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            && usePicture
                            && TextUtils.isEmpty(shareInfo.getImageUrl())) {
                        // The pending share is stored before requesting, because
                        // onRequestPermissionsResult replays it from these fields with
                        // REQUEST_CODE_PERMISSION.
                        mShareMedia = share_media;
                        mUmWeb = umWeb;
                        mListener = shareListener;
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);

                    } else {
                        new ShareAction(activity).setPlatform(share_media).withMedia(umWeb).setCallback(shareListener).share();
                    }
                }
            }
        }).open(shareBoardConfig);
        return true;
    }

    /**
     * Sends a bitmap straight to one platform with no board and no permission check. Returns false
     * only for a missing or finishing activity or a null bitmap.
     */
    public static boolean singleSharePicture(Activity activity, final SHARE_MEDIA shareMedia, Bitmap bitmap, Listener listener) {
        if (activity == null || activity.isFinishing() || bitmap == null) {
            return false;
        }
        // 缩略图
        Bitmap thumbBitmap = BitmapUtils.scaleBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        UMImage thumbImg = new UMImage(activity, thumbBitmap);
        thumbImg.compressStyle = UMImage.CompressStyle.SCALE;
        UMImage umImage = new UMImage(activity, bitmap);
        umImage.setThumb(thumbImg);
        MyShareListener shareListener = new MyShareListener(listener);
        new ShareAction(activity).setPlatform(shareMedia).withMedia(umImage).setCallback(shareListener).share();
        return true;
    }

    /**
     * Opens the four-platform board for a local image file. It returns false when the activity is
     * gone or the file does not exist.
     */
    public static boolean sharePicture(final Activity activity, File imageFile, String bookId, Listener listener) {
        if (activity == null || activity.isFinishing() || !imageFile.exists()) {
            return false;
        }
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE
        };
        // The full image and its thumbnail come from the same file; only the thumbnail is set to
        // SCALE compression.
        UMImage thumbImg = new UMImage(activity, imageFile);
        thumbImg.compressStyle = UMImage.CompressStyle.SCALE;
        final UMImage umImage = new UMImage(activity, imageFile);
        umImage.setThumb(thumbImg);

        final UMShareListener shareListener = new MyShareListener(listener);
        new ShareAction(activity).setDisplayList(displaylist).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                boolean hasPermissions = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
                // Android 6.0 及以上分享到 QQ/QQ空间 前需申请存储权限
                boolean usePicture = share_media == SHARE_MEDIA.QQ || share_media == SHARE_MEDIA.QZONE;
                // Unlike the web share, this requests permission for QQ/Qzone whenever storage
                // permission is missing on API 23+, with no image-URL condition.
                if (!hasPermissions && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        && usePicture) {
                    // Parks the image, not a web page, and uses REQUEST_CODE_PERMISSION_2 so the
                    // replay picks mUmImage instead of mUmWeb.
                    mShareMedia = share_media;
                    mUmImage = umImage;
                    mListener = shareListener;
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_2);
                } else {
                    new ShareAction(activity).withMedia(umImage).setPlatform(share_media).setCallback(shareListener).share();
                }
            }
        }).open();
        return true;
    }

    /**
     * Adapts SDK callbacks to the caller's Listener. Success and error each show a toast, call
     * onComplete and post ShareWindowDismissEvent; cancel posts only the event and never calls
     * onComplete.
     */
    private static class MyShareListener implements UMShareListener {

        private Listener mListener;

        public MyShareListener(Listener listener) {
            mListener = listener;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtils.showToast(R.string.share_success);
            if (mListener != null) {
                mListener.onComplete(true, share_media);
            }
            EventBus.getDefault().post(new ShareWindowDismissEvent());
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Fills the failure message with the platform name. For a platform outside the four
            // mapped ones, the name is an empty string.
            ToastUtils.showToast(String.format(AppUtils.getString(R.string.share_fail), getPlatformName(share_media)));
            if (mListener != null) {
                mListener.onComplete(false, share_media);
            }
            EventBus.getDefault().post(new ShareWindowDismissEvent());

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            EventBus.getDefault().post(new ShareWindowDismissEvent());
        }
    }

    /**
     * Replays the parked share only when the code matches and the first grant result is
     * PERMISSION_GRANTED. If permission is denied or the result is empty, nothing is shared and
     * the Listener is never called.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new ShareAction(activity).setPlatform(mShareMedia)
                    .withMedia(mUmWeb)
                    .setCallback(mListener)
                    .share();
        }
		else if(requestCode == REQUEST_CODE_PERMISSION_2
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			// Resumes the sharePicture request using the image and listener stored when that
			// request was made.
			new ShareAction(activity)
					.withMedia(mUmImage)
					.setPlatform(mShareMedia)
					.setCallback(mListener)
					.share();
		}
    }
}
