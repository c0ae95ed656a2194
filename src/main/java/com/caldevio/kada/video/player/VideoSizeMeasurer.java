/*
 * Computes the size a video view should take during Android layout from the last video size,
 * sample aspect ratio, rotation and scale mode set on it. Callers set those values, call measure
 * with the view's measure specs, then read getMeasuredWidth and getMeasuredHeight, which keep
 * their values until the next measure and are zero before the first. Specs that are both AT_MOST
 * follow the scale mode; other spec combinations fit the video's own proportions into the specs.
 */
package com.caldevio.kada.video.player;

import android.view.View;

import java.lang.ref.WeakReference;

public final class VideoSizeMeasurer
{
    /**
     * Selects the fitting rule in measure: 3 passes the specs through, 4 and 5 force 16:9 and 4:3,
     * 0, 4 and 5 fit inside, 1 fills and crops, and any other value fits inside without growing
     * past the video's own size.
     */
    private int scaleMode = 0;

    /**
     * Held weakly so this helper does not keep the view alive; getView returns null once the view
     * has been collected.
     */
    private WeakReference<View> viewRef = null;

    public VideoSizeMeasurer(View view) {
        viewRef = new WeakReference<View>(view);
    }

    public View getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public void setVideoSize(int videoWidth, int videoHeight)
    {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public void setSampleAspectRatio(int sarNum, int sarDen) {
        this.sarNum = sarNum;
        this.sarDen = sarDen;
    }

    public void setVideoRotation(int degree) {
        videoRotation = degree;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // For a quarter-turn rotation the specs are swapped, so the sizes below are worked out in
        // the video's unrotated frame; only exactly 90 or 270 counts.
        if (videoRotation == 90 || videoRotation == 270) {
            int tempSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tempSpec;
        }

        // 先获取系统指定的尺寸，在没有视频尺寸时使用
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);

        if (scaleMode == 3) { // 直接使用传入的测量值
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        } else if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
            width = widthSpecSize;
            height = heightSpecSize;

            // 如果有视频尺寸，一般是有明确尺寸或者视频有最大尺寸
            if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                float thisAspectRatio = (float) widthSpecSize / heightSpecSize;
                float videoAspectRatio;

                switch (scaleMode) {
                    case 4: // 16:9
                        videoAspectRatio = 16.0f / 9.0f;
                        if (videoRotation == 90 || videoRotation == 270)
                            videoAspectRatio = 1.0f / videoAspectRatio;
                        break;
                    case 5: // 4:3
                        videoAspectRatio = 4.0f / 3.0f;
                        if (videoRotation == 90 || videoRotation == 270)
                            videoAspectRatio = 1.0f / videoAspectRatio;
                        break;
                    default:
                        videoAspectRatio = (float) videoWidth / (float) videoHeight;
                        if (sarNum > 0 && sarDen > 0)
                            videoAspectRatio = videoAspectRatio * sarNum / sarDen;
                        break;
                }

                // Example: bounds 1080x1920 give 0.5625, and a 1920x1080 video gives about 1.778
                // (multiplied by sarNum/sarDen when both are positive), so isVideoWider is true.
                boolean isVideoWider = videoAspectRatio > thisAspectRatio;

                switch (scaleMode) {
                    case 4:
                    case 5:
                    // Fit inside: with the example, width stays 1080 and height becomes (int)(1080
                    // / 1.778) = 607, leaving empty bands above and below.
                    case 0:
                        // 按照视频比例显示，可能有其他比例的背景，不铺满；
                        // 并且调整按照视频比例缩放，置于屏幕中间
                        if (isVideoWider) { // video 比例更宽高小，宽占满，调整高度
                            height = (int) (width / videoAspectRatio);
                        } else { // video 比例更小宽小，高占满，调整宽度
                            width = (int) (height * videoAspectRatio);
                        }
                        break;
                    // Fill and crop: with the example, height stays 1920 and width becomes
                    // (int)(1920 * 1.778) = 3413, far wider than the bounds.
                    case 1:
                        // 按照视频比例铺满屏幕，会产生剪切，中间部分展示；
                        // 调整按照视频比例缩放，屏幕中间
                        if (isVideoWider) { // video 比例更宽高小，高占满，调整宽度
                            width = (int) (height * videoAspectRatio);
                        } else { // video 比例更小宽小，宽占满，调整高度
                            height = (int) (width / videoAspectRatio);
                        }
                        break;
                    // With the example, width is first capped at min(1920, 1080) = 1080, then
                    // height becomes 607, so the picture never grows past its native size.
                    default:
                        // 按照视频比例缩放，且不超过视频原始尺寸
                        if (isVideoWider) { // video 比例更宽高小，宽占满，调整高度
                            width = Math.min(videoWidth, width);
                            height = (int) (width / videoAspectRatio);
                        } else { // video 比例更小宽小，高占满，调整宽度
                            height = Math.min(videoHeight, height);
                            width = (int) (height * videoAspectRatio);
                        }
                        break;
                }
            } else {
                // Both exact: the integer cross products compare aspect ratios without floats, and
                // the side that is too long is shrunk; the sample aspect ratio is not applied on
                // this path. For example, 1000x1000 with a 1920x1080 video gives 1,920,000 >
                // 1,080,000, so height becomes 1080*1000/1920 = 562.
                if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                    if (videoWidth * height < width * videoHeight) {
                        width = videoWidth * height / videoHeight;
                    } else if (videoWidth * height > width * videoHeight) {
                        height = videoHeight * width / videoWidth;
                    }
                } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                    // Width is fixed, so height follows the video's proportions; the result is
                    // kept unless the height spec is AT_MOST and it exceeds that bound, in which
                    // case the bound is kept instead.
                    int pictureHeight = videoHeight * width / videoWidth;

                    if (heightSpecMode != View.MeasureSpec.AT_MOST
                            || pictureHeight <= height) {
                        height = pictureHeight;
                    }
                } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                    int pictureWidth = videoWidth * height / videoHeight;

                    if (widthSpecMode != View.MeasureSpec.AT_MOST
                            || pictureWidth <= width) {
                        width = pictureWidth;
                    }
                } else {
                    // Neither side is exact: start from the video's own size, scale it down to fit
                    // the height bound, then to the width bound; an UNSPECIFIED side imposes no
                    // limit.
                    int pictureWidth = videoWidth;
                    int pictureHeight = videoHeight;

                    if (heightSpecMode == View.MeasureSpec.AT_MOST
                            && pictureHeight > height) {
                        pictureWidth = videoWidth * height / videoHeight;
                        pictureHeight = height;
                    }

                    if (widthSpecMode == View.MeasureSpec.AT_MOST
                            && pictureWidth > width) {
                        pictureHeight = videoHeight * width / videoWidth;
                        pictureWidth = width;
                    }

                    width = pictureWidth;
                    height = pictureHeight;
                }
            }
        }

        // Stored only for the getters; this method never calls setMeasuredDimension on the view.
        measuredWidth = width;
        measuredHeight = height;
    }

    public int getMeasuredWidth()
    {
        return measuredWidth;
    }

    public int getMeasuredHeight()
    {
        return measuredHeight;
    }

    public void setScaleMode(int mode)
    {
        this.scaleMode = mode;
    }

    /** 获取视频宽度 */
    private int videoWidth;

    /** 获取视频高度 */
    private int videoHeight;

    /** 获取视频高宽比中宽比例 */
    private int sarNum;

    /** 获取视频高宽比的高比例 */
    private int sarDen;

    /** 获取视频的图像旋转角度 */
    private int videoRotation;

    /** 测量最后的宽度 */
    private int measuredWidth;

    /** 测量最后的高度 */
    private int measuredHeight;
}
