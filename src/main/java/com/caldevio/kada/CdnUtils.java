/*
 * Static helpers that append image-processing suffixes to CDN image URLs and pick size tokens by
 * screen width. Every rewriter except getImgCdnBlurUrl returns URLs already holding "@" or the
 * processing-query rule unchanged. Every rewriter leaves alone any URL without one of the two host
 * markers. Otherwise it appends an "@" suffix built from a size token, SCALE_RULE, a quality or
 * blur spec and an optional .webp ending. The size getters return a SIZE_ constant, picking the
 * larger one on wider screens.
 */
package com.caldevio.kada;

import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.utils.StringUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class CdnUtils {

	/**
	 * Host markers: only URLs containing one of these two are rewritten.
	 */
	private static final String URL_IMAGE = "image.cdn.example";
	private static final String URL_STORY = "story.cdn.example";
	private static final String SCALE_RULE = "_1l";
	private static final String SUFFIX_WEBP = ".webp";
	private static String NEW_OSS_IMG_RULE = "?x-oss-process=image";

	/**
	 * 获取收藏背景图, CDN地址
	 */
	public static String getCollectionBgCdnUrl(String url, int nw, int nH) {
		if (StringUtil.isEmpty(url)) {
			return null;
		}
		// w取屏幕宽度, 高充满屏幕, 采用的是crop算法, 取剪切后的中心区域
		if (nw <= 0 || nH <= 0) {
			// Without a usable target size it falls back to the fixed 700x1244 token with webp,
			// through getImgCdnUrl's own checks.
			return CdnUtils.getImgCdnUrl(url, SIZE_700x1244, true);
		}
		if (url.contains("@") || url.contains(NEW_OSS_IMG_RULE)) {// 不支持加模糊和webp
			return url;
		}
		boolean canWebp = (url.contains(URL_IMAGE) || url.contains(URL_STORY));
		if (!canWebp) {
			return url;
		}
		// Both dimensions are scaled by 0.85 and truncated: nw=1080 and nH=1920 give
		// resize,w_918,limit_1 then crop,h_1632, then format,webp.
		return url + NEW_OSS_IMG_RULE + "/resize,w_" + (int) (nw * 0.85f) + ",limit_1"
				+ "/crop,h_" + (int) (nH * 0.85f) + "/format,webp";
	}

	@ImgSize
	public static String getGoodCoverSize() {
		int sWidth = LocalDisplay.screenWidthPixels();
		// A width below 1080 px picks the smaller token; exactly 1080 picks the larger.
		if (sWidth < 1080) {
			return SIZE_700x436;
		} else {
			return SIZE_900x560;
		}
	}

	/**
	 * 二列cover size
	 * 
	 * @return 350w_217h 450w_280h
	 */
	@ImgSize
	public static String getTwoCoverImgSize() {
		int sWidth = LocalDisplay.screenWidthPixels();
		if (sWidth < 1080) {
			return SIZE_350x217;
		} else {
			return SIZE_450x280;
		}
	}

	@ImgSize
	public static String getTwoSchemaImgSize() {
		int sWidth = LocalDisplay.screenWidthPixels();
		// The threshold here is 1090, so a 1080-wide screen gets the smaller 330x240 token.
		if (sWidth < 1090) {
			return SIZE_330x240;
		} else {
			return SIZE_472x343;
		}
	}

	/**
	 * 二列cover 正方形 CDN
	 *
	 * @return 350w_350h 450w_450h
	 */
	@ImgSize
	public static String getTwoCoverSquareImgSize() {
		// Compares screen width against 1080.
		int sWidth = LocalDisplay.screenWidthPixels();
		if (sWidth < 1080) {
			return SIZE_350x350;
		} else {
			return SIZE_450x450;
		}
	}

	/**
	 * 单列cover size
	 * 
	 * @return 700w_401h 900w_516h
	 */
	@ImgSize
	public static String getSingleImgSize() {
		int sWidth = LocalDisplay.screenWidthPixels();
		if (sWidth < 1080) {
			return SIZE_700x401;
		} else {
			return SIZE_900x516;
		}
	}

	/**
	 * 获取头像的CDN尺寸
	 * 
	 * @return 210w_210h, 160w_160h
	 */
	@ImgSize
	public static String getAvatarSize() {
		int sWidth = LocalDisplay.screenWidthPixels();
		if (sWidth < 1080) {
			return SIZE_160x160;
		} else {
			return SIZE_210x210;
		}
	}

	/**
	 * 书籍封面CDN尺寸
	 *
	 * @return 250w_320h，320w_410h
	 */
	@ImgSize
	public static String getBookCoverSize() {
		int sWidth = LocalDisplay.screenWidthPixels();
		if (sWidth < 1080) {
			return SIZE_250x320;
		} else {
			return SIZE_320x410;
		}
	}

	@ImgSize
	public static String getStoryCoverSize() {
		int sWidth = LocalDisplay.screenWidthPixels();
		if (sWidth < 1080) {
			return SIZE_250x250;
		} else {
			return SIZE_320x320;
		}
	}

	/**
	 * The overloads all end in getImgCdnUrl(url, size, webp), with size defaulting to null and
	 * webp to true.
	 */
	public static String getImgCdnUrl(String url) {
		return getImgCdnUrl(url, true);
	}

	public static String getImgCdnUrl(String url, boolean webp) {
		return getImgCdnUrl(url, null, webp);
	}

	public static String withWebp(String url, boolean webp) {
		return getImgCdnUrl(url, webp);
	}

	public static String withSizeOrWebp(String url, @ImgSize String size, boolean webp) {
		return getImgCdnUrl(url, size, webp);
	}

	public static String getImgCdnUrl(String url, @ImgSize String size) {
		return getImgCdnUrl(url, size, true);
	}

	/**
	 * 前提 : 目标地址是有一个固定的后缀 (.jpg, .jpeg, .png, .bmp)这样的 括号里面的资源不进行缩放操作
	 *
	 * @param url
	 * @param size
	 *            按照屏幕像素来缩放 但不超尺寸
	 * @param webp
	 *            为false时不转webp, 只对jpg加90Q质量参数
	 */
	public static String getImgCdnUrl(String url, @ImgSize String size, boolean webp) {
		if (url == null) {
			return null;
		} else if (url.contains("@") || url.contains(NEW_OSS_IMG_RULE)) {
			return url;
		}
		boolean canWebp = (url.contains(URL_IMAGE) || url.contains(URL_STORY));
		if (!canWebp) {
			return url;
		}
		// 非webp时只针对jpg类型的url进行操作, 其它类型的url原样返回
		String suffix = url.substring(url.lastIndexOf("."));

		StringBuilder sb = new StringBuilder(url.length() + 48);
		sb.append(url);

		// Example: SIZE_350x350 with webp yields url + "@350w_350h" + SCALE_RULE + ".webp", and a
		// null size yields url + "@.webp".
		if (webp) {
			sb.append("@");
			if (size != null) {
				sb.append(size);
				sb.append(SCALE_RULE);
			}
			sb.append(SUFFIX_WEBP);
		} else {
			// A .jpg or .jpeg suffix gets "@" + size + SCALE_RULE + "_90Q", or just "@90Q" with no
			// size. Any other suffix returns the URL unchanged.
			if (".jpg".equalsIgnoreCase(suffix) || ".jpeg".equalsIgnoreCase(suffix)) {
				sb.append("@");
				if (size != null) {
					sb.append(size);
					sb.append(SCALE_RULE);
					sb.append("_");
					sb.append(CdnUtils.Q90);
				} else {
					sb.append(CdnUtils.Q90);
				}
			} else {
				return url;
			}
		}

		return sb.toString();
	}

	public static String getImgCdnBlurUrl(String url, int rs, int ds,boolean webp) {
		if (url == null) {
			return null;
		}
		boolean canWebp = (url.contains(URL_IMAGE) || url.contains(URL_STORY));
		if (!canWebp) {
			return url;
		}
		// Both values are clamped to 1..50: rs=0 and ds=80 give "@1-50bl".
		rs = Math.max(rs, 1);
		rs = Math.min(rs, 50);
		ds = Math.max(ds, 1);
		ds = Math.min(ds, 50);
		StringBuilder sb = new StringBuilder(url);
		sb.append("@");
		sb.append(rs); // 缩小比例, 最小为1
		sb.append("-");
		sb.append(ds); // 模糊半径, 指定后执行高斯模糊
		sb.append("bl");
		if(webp){
			sb.append(SUFFIX_WEBP);
		}
		return sb.toString();
	}

	/**
	 * 按照屏幕像素来 缩放 但不超尺寸
	 *
	 * @param url
	 * @param width
	 *            (像素)
	 * @param height
	 *            (像素)
	 */
	@Deprecated
	public static String suitableImageUrl(String url, int width, int height) {
		// Delegates with quality 90, so the suffix ends in "_90Q".
		return suitableImageUrl(url, width, height, 90);
	}

	@Deprecated
	public static String suitableImageUrl(String url, int quality) {
		if (url == null || "".equals(url.trim())) {
			return null;
		} else if (url.contains("@") || url.contains(NEW_OSS_IMG_RULE)) {// 不支持加模糊和webp
			return url;
		}
		// Only the checks use the lowercased URL; the original URL is returned. Blank
		// input yields null.
		String tmpStr = url.toLowerCase();
		if (tmpStr.contains(".jpg") || tmpStr.contains(".jpeg")) {
			if (tmpStr != null && quality > 1) {
				// Quality is capped at 100, so 120 yields "@100Q"; 1 or less returns the URL
				// unchanged. Host markers are matched on the lowercased URL here.
				if (quality > 100) {
					quality = 100;
				}
				if (tmpStr.contains(URL_IMAGE) || tmpStr.contains(URL_STORY)) {
					return url + "@" + quality + "Q";

				}
			}
		}
		return url;
	}

	@Deprecated
	public static String suitableImageUrl(String url, int width, int height, int quality) {
		// A non-positive size, or a quality of 1 or less, returns the URL before the marker
		// checks. For example, 400x300 at quality 120 gives "@400w_300h" + SCALE_RULE + "_100Q".
		if (url == null || width <= 0 || height <= 0 || quality <= 1) {
			return url;
		}
		if (quality > 100) {
			quality = 100;
		}
		if (url.contains("@") || url.contains(NEW_OSS_IMG_RULE)) {// 不支持加模糊和webp
			return url;
		}
		boolean canWebp = (url.contains(URL_IMAGE) || url.contains(URL_STORY));
		if (canWebp) {
			StringBuilder sb = new StringBuilder(url);
			sb.append("@");
			sb.append(width);
			sb.append("w_");
			sb.append(height);
			sb.append("h");
			sb.append(SCALE_RULE);
			sb.append("_");
			sb.append(quality);
			sb.append("Q");
			return sb.toString();
		}
		return url;
	}

	/**
	 * Source-retained marker annotation with no members; it marks size-token strings and enforces
	 * nothing.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ImgSize {
	}

	/**
	 * Size tokens in "<w>w_<h>h" form, appended after "@" by getImgCdnUrl.
	 */
	public static final String SIZE_250x320 = "250w_320h";
	public static final String SIZE_320x410 = "320w_410h";
	public static final String SIZE_250x250 = "250w_250h";
	public static final String SIZE_320x320 = "320w_320h";
	public static final String SIZE_350x350 = "350w_350h";
	public static final String SIZE_450x450 = "450w_450h";
	public static final String SIZE_210x210 = "210w_210h";
	public static final String SIZE_160x160 = "160w_160h";

	public static final String SIZE_700x401 = "700w_401h";
	public static final String SIZE_900x516 = "900w_516h";

	public static final String SIZE_750x360 = "750w_360h";

	public static final String SIZE_700x436 = "700w_436h";
	public static final String SIZE_900x560 = "900w_560h";

	public static final String SIZE_472x343 = "472w_343h";
	public static final String SIZE_330x240 = "330w_240h";
	public static final String SIZE_450x280 = "450w_280h";

	public static final String SIZE_350x217 = "350w_217h";

	public static final String SIZE_700x1244 = "700w_1244h";
	public static final String SIZE_750x1222 = "750w_1222h";
	public static final String SIZE_750x979 = "750w_979h";

	public static final String Q90 = "90Q";

	/**
	 * Sizes named in the same "<width>w_<height>h" form.
	 */
	public static final class IMG_SIZE {
		public static final String SIZE_700x435 = "700w_435h";
	}

	/**
	 * Returns the fixed 750x360 token whatever the screen width.
	 */
	public static String getBannerSize() {
		return SIZE_750x360;
	}
}
