/*
 * Static bitmap helpers for an Android app: decoding image bytes, files and resources at a reduced
 * sample size, applying EXIF rotation, compressing to JPEG or PNG files under a size budget,
 * capturing views or activity windows as bitmaps, and blurring backgrounds. The decode paths share
 * one pattern: a bounds-only decode fills BitmapFactory.Options, computeSampleSize or
 * computeCoarseSampleSize turns the dimensions and limits into an inSampleSize, and a second
 * decode reads the pixels. The compress paths chain readRotationDegrees, decodeFileToBox,
 * rotateBitmap, computeJpegQuality and a save method. The drawing-cache capture methods change a
 * view's cache settings and restore them after cropping. The class holds only constants.
 */
package com.caldevio.kada.main.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.caldevio.kada.FileCachePaths;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.views.StackBlur;
import com.caldevio.logging.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class BitmapUtils {
	/**
	 * Serves two roles with the same value: passed to computeSampleSize it means "no limit" for
	 * that bound, and compared with outWidth/outHeight it matches the -1 that BitmapFactory leaves
	 * there when it cannot read the image.
	 */
	private final static int NO_LIMIT = -1;
	/**
	 * Public size cap in KB; computeJpegQuality uses its own literal of the same value and does
	 * not read this field.
	 */
	public static final int MAX_SIZE_KB = 110;

	/**
	 * Encodes the whole image into memory as PNG; PNG is lossless, so Bitmap.compress ignores the
	 * quality of 100.
	 */
	public static byte[] toPngBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] bytes = stream.toByteArray();
		return bytes;
	}

	/**
	 * 按屏幕大小的75%解码图片数据，无法解析时返回null
	 */
	public static Bitmap decodeBytesToScreen(byte[] bytes) {
		// The cap is three quarters of each screen dimension, multiplied into a pixel budget. For
		// a 1080x1920 screen that is 810x1440 = 1,166,400 pixels; a 4000x3000 image gives
		// ceil(sqrt(12,000,000 / 1,166,400)) = 4, so it decodes at 1000x750.
		int maxWidth = ScreenUtils.getScreenWidth(KaDaApplication.getInstance()) * 3 / 4;
		int maxHeight = ScreenUtils.getScreenHeight(KaDaApplication.getInstance()) * 3 / 4;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		// The bounds pass only fills outWidth/outHeight; a -1 there means the bytes are not a
		// decodable image.
		if (options.mCancel || options.outWidth == NO_LIMIT || options.outHeight == NO_LIMIT) {
			return null;
		}
		// NO_LIMIT for the minimum side makes computeRawSampleSize use only the pixel-count bound.
		options.inSampleSize = computeSampleSize(options, NO_LIMIT, maxWidth * maxHeight);
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	/**
	 * Same two-pass decode as decodeBytesToScreen, but the pixel budget is w*h supplied by the
	 * caller, so the result may be larger or smaller than w by h in either dimension; it is not
	 * scaled afterwards.
	 */
	public static Bitmap decodeBytesScaled(byte[] bytes, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		if (options.mCancel || options.outWidth == NO_LIMIT || options.outHeight == NO_LIMIT) {
			return null;
		}
		options.inSampleSize = computeSampleSize(options, NO_LIMIT, w * h);
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// A 5 KB scratch buffer the decoder may use instead of allocating its own.
		byte[] tempStorage = new byte[5 * 1024];
		options.inTempStorage = tempStorage;
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		// Rechecked after the pixel decode because a failed decode also leaves -1 in the out
		// fields.
		if (options.mCancel || options.outWidth == NO_LIMIT || options.outHeight == NO_LIMIT) {
			return null;
		}
		return bitmap;
	}

	/**
	 * Scales each axis independently to the exact target size, so the aspect ratio is not kept:
	 * 200x100 to 100x100 gives s1 = 0.5 and s2 = 1. The final true enables bilinear filtering.
	 */
	public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		Matrix matrix = new Matrix();
		float s1 = width / (sourceWidth * 1f);
		float s2 = height / (sourceHeight * 1f);
		matrix.postScale(s1, s2);
		Bitmap result = Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix, true);
		return result;
	}

	/**
	 * Returns null for a null drawable. An opaque drawable gets RGB_565, which has no alpha
	 * channel, and anything else gets ARGB_8888; the drawable keeps the bounds 0,0,w,h set here.
	 */
	public static Bitmap drawableToBitmapSized(Drawable drawable, int w, int h) {
		Bitmap bitmap = null;
		if (drawable != null) {
			bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * A Fresco RoundedCornersDrawable is unwrapped to its inner drawable first; after that the
	 * drawable must be a BitmapDrawable, or the cast throws ClassCastException. The returned
	 * bitmap is the drawable's own, not a copy made here.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable != null && drawable instanceof com.facebook.drawee.drawable.RoundedCornersDrawable) {
			com.facebook.drawee.drawable.RoundedCornersDrawable roundedCornerDrawable = (com.facebook.drawee.drawable.RoundedCornersDrawable) drawable;
			drawable = roundedCornerDrawable.getDrawable();
		}
		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		Bitmap drawableBitmap = bitmapDrawable.getBitmap();
		return drawableBitmap;
	}

	/**
	 * 返回倒影大图
	 * @param originalImage  原始的图片
	 * @return  返回带有上下两部分组成的图片
	 */
	public static Bitmap createReflection(Bitmap originalImage) {
		final int reflectionGap = 4;
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
		Matrix matrix = new Matrix();
		// A vertical flip; only the lower half of the source is taken, so the reflection mirrors
		// the part nearest the join.
		matrix.preScale(1, -1);
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2, width, height / 2, matrix, false);
		// The output is the original plus half its height. For a 200x300 image it is 200x450:
		// original in rows 0-299, a 4-row gap in rows 300-303, and the flipped half from row 304,
		// whose last 4 rows fall outside the bitmap.
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 2), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(originalImage, 0, 0, null);
		Paint defaultPaint = new Paint();
		// Fills the gap with a default Paint, which is opaque black; the fade below then applies
		// to it too.
		canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);
		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);
		Paint paint = new Paint();
		// The gradient runs from alpha 0x70 at the join to alpha 0 at the bottom; with DST_IN only
		// the gradient's alpha is kept and multiplied into the pixels already drawn, so the
		// reflection fades out without tinting.
		LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + reflectionGap, paint);
		return bitmapWithReflection;
	}

	/**
	 * Copies the content behind the Uri into a fresh file from FileUtils.getTempFile and returns
	 * its absolute path. Any failure while opening or copying is only logged, and the path is
	 * still returned, so the file may be empty or partly written.
	 */
	public static String saveUriToTempFile(Context context, Uri data) {
		File tempFile = FileUtils.getTempFile();
		FileOutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			outputStream = new FileOutputStream(tempFile);
			inputStream = context.getContentResolver().openInputStream(data);
			byte buffer[] = new byte[1024];
			int len = 0;
			int i = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
				i++;
				// Flushes after every fifth 1 KB chunk, that is every 5 KB.
				if (i % 5 == 0) {
					outputStream.flush();
				}
			}
		} catch (Exception e) {
			LogHelper.error("aa", "aa");
		} catch (Throwable e) {
			LogHelper.error("aa", "bb");
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LogHelper.logException(e);
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					LogHelper.logException(e);
				}
			}
		}
		return tempFile.getAbsolutePath();
	}

	/**
	 * Returns null for a null Uri. A file: Uri is used in place; any other scheme is first copied
	 * to a temp file. Either way compressPathToFile deletes the file at that path after decoding,
	 * so the caller's file behind a file: Uri is removed as well.
	 */
	public static File compressUriToFile(Context context, Uri uriData, int maxContentWidth, int maxContentHeight) {
		if (uriData == null) {
			return null;
		}
		String path = uriData.getPath();
		if (!"file".equals(uriData.getScheme())) {
			path = saveUriToTempFile(context, uriData);
		}
		return compressPathToFile(context, path, maxContentWidth, maxContentHeight);
	}

	public static File compressPathToFile(Context context, String path, int maxWidth, int maxHeight) {
		// The rotation must be read before the source file is deleted two steps later.
		int rotation = readRotationDegrees(context, path, null);
		Bitmap bitmap = decodeFileToBox(path, maxWidth, maxHeight);
		File file = new File(path);
		// The source is deleted even when decoding failed and null is returned.
		if (file.exists()) {
			file.delete();
		}
		if (bitmap == null) {
			return null;
		}
		Bitmap rotateBitmap = rotateBitmap(bitmap, rotation);
		if (rotateBitmap == null) {
			return null;
		}
		String name = UUID.randomUUID().toString() + ".jpg";
		String outDir = FileCachePaths.getTmpDir();
		// Quality is measured on the unrotated bitmap: the area is the same, but the tall-image
		// check in computeJpegQuality sees the shape before rotation. The random name ends in
		// .jpg, so saveBitmap encodes JPEG.
		boolean success = saveBitmap(outDir, name, rotateBitmap, computeJpegQuality(context,bitmap));
		if (!success) {
			rotateBitmap.recycle();
			return null;
		}
		file = new File(outDir, name);
		// When the rotation is 0, rotateBitmap returns its input, so this also recycles the
		// decoded bitmap; with a rotation the decoded bitmap is not recycled here.
		rotateBitmap.recycle();
		return file;
	}

    /**
     * 压缩图片并保存到指定的路径
     */
    public static File compressPathToPath(Context context, String path,String targetPath, int maxWidth, int maxHeight) {
        int rotation = readRotationDegrees(context, path, null);
        Bitmap bitmap = decodeFileToBox(path, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        Bitmap rotateBitmap = rotateBitmap(bitmap, rotation);
        if (rotateBitmap == null) {
            return null;
        }
        boolean success = saveBitmapToFile(targetPath, rotateBitmap, computeJpegQuality(context,bitmap));
        if (!success) {
            rotateBitmap.recycle();
            return null;
        }
        File file =  new File(targetPath);
        rotateBitmap.recycle();
        return file;

    }

    /**
	 * 解析图片文件，按短边缩放到指定尺寸
	 * @param filePath  本地图片路径
	 * @param size  指定尺寸
	 * @return  封装好的图片
	 */
	public static Bitmap decodeFileToSize(String filePath, int size) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		FileInputStream fis = null;
		FileDescriptor fd = null;
		try {
			fis = new FileInputStream(file);
			fd = fis.getFD();
		} catch (Exception e) {
			LogHelper.logException(e);
			return null;
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFileDescriptor(fd, null, opts);
		} catch (Exception e1) {
			LogHelper.logException(e1);
			try {
				fis.close();
			} catch (IOException e) {
				LogHelper.logException(e);
			}
			return null;
		} catch (Throwable e1) {
			LogHelper.logException(e1);
			try {
				fis.close();
			} catch (IOException e) {
				LogHelper.logException(e);
			}
			return null;
		}
		if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
			try {
				fis.close();
			} catch (IOException e) {
				LogHelper.logException(e);
			}
			return null;
		}
		// Scales so the shorter side becomes size. Example: 3000x2000 with size 300 gives 0.15, so
		// the target is 450x300 and the pixel budget is 135,000.
		float xScale = (float) size / (float) Math.min(opts.outWidth, opts.outHeight);
		int outWidth = (int) (opts.outWidth * xScale);
		int outheight = (int) (xScale * opts.outHeight);
		opts.inJustDecodeBounds = false;
		opts.inDither = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		int endSample = outWidth * outheight;
		// For an image at least three times taller than wide, the budget becomes the full pixel
		// count, divided by width/400 once the width reaches 800. For 1000x4000 that is 4,000,000
		// / 2 = 2,000,000, so long images keep more detail.
		if (BitmapUtils.isTallImage(opts)) {
			if (opts.outWidth != 0) {
				endSample = opts.outWidth * opts.outHeight;
				if (opts.outWidth >= 800) {
					endSample /= opts.outWidth / 400;
				}
			} else {
				endSample *= 4;
			}
		}
		// Continuing the 3000x2000 example: lower bound ceil(sqrt(6,000,000 / 135,000)) = 7, upper
		// bound min(10, 6) = 6; they do not overlap, so 7 is used and rounded up to 8, decoding
		// 375x250 before the final scale to 450x300.
		int sample = BitmapUtils.computeSampleSize(opts, size, endSample);
		// Retries double the sample until it passes max(sample, 40): a start of 8 tries 8, 16 and
		// 32; a start of 48 tries only once.
		int maxSample = Math.max(sample, 40);
		for (; sample <= maxSample; sample *= 2) {
			try {
				opts.inSampleSize = sample;
				// A null result or any thrown error, OutOfMemoryError included, is logged and the
				// next, coarser sample is tried with the same file descriptor.
				Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);
				if (bitmap != null) {
					// The sampled bitmap is resized to the exact target computed above, which may
					// scale it up as in the 375x250 to 450x300 case.
					Bitmap scaled = Bitmap.createScaledBitmap(bitmap, outWidth, outheight, true);
					try {
						fis.close();
					} catch (IOException e1) {
						LogHelper.logException(e1);
					}
					return scaled;
				}
			} catch (OutOfMemoryError e) {
				LogHelper.logException(e);
			} catch (Exception e) {
				LogHelper.logException(e);
			} catch (Throwable e) {
				LogHelper.logException(e);
			}
		}
		try {
			fis.close();
		} catch (IOException e) {
			LogHelper.logException(e);
		}
		return null;
	}

	/**
	 * Decodes at a sample size chosen from the box but does not resize afterwards, so the result
	 * can be smaller than the box or, when the sample is coarse, differ from it in shape. Null on
	 * an empty path, missing file or unreadable image.
	 */
	public static Bitmap decodeFileToBox(String path, int maxWidth, int maxHeight) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		FileInputStream fis = null;
		FileDescriptor fd = null;
		try {
			fis = new FileInputStream(file);
			fd = fis.getFD();
		} catch (Exception e) {
			LogHelper.logException(e);
			return null;
		}
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = 1;
		bitmapOptions.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFileDescriptor(fd, null, bitmapOptions);
		} catch (Exception e) {
			LogHelper.logException(e);
			try {
				fis.close();
			} catch (IOException e1) {
				LogHelper.logException(e1);
			}
			return null;
		} catch (Throwable e) {
			LogHelper.logException(e);
			try {
				fis.close();
			} catch (IOException e1) {
				LogHelper.logException(e1);
			}
			return null;
		}
		if (bitmapOptions.mCancel || bitmapOptions.outWidth == -1 || bitmapOptions.outHeight == -1) {
			try {
				fis.close();
			} catch (IOException e) {
				LogHelper.logException(e);
			}
			return null;
		}
		// The shorter box side becomes the minimum side length and the box area the pixel budget.
		// Example: 4000x3000 into 1280x1280 gives lower bound ceil(sqrt(12,000,000 / 1,638,400)) =
		// 3 and upper bound min(3, 2) = 2; the larger, 3, rounds up to 4, giving 1000x750.
		int size = Math.min(maxWidth, maxHeight);
		int endSample = maxWidth * maxHeight;
		if (BitmapUtils.isTallImage(bitmapOptions)) {
			if (bitmapOptions.outWidth != 0) {
				endSample = bitmapOptions.outWidth * bitmapOptions.outHeight;
				if (bitmapOptions.outWidth >= 800) {
					endSample /= bitmapOptions.outWidth / 400;
				}
			} else {
				endSample *= 4;
			}
		}
		int sample = BitmapUtils.computeSampleSize(bitmapOptions, size, endSample);
		int maxSample = Math.max(sample, 40);
		bitmapOptions.inJustDecodeBounds = false;
		bitmapOptions.inDither = false;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Same retry scheme as decodeFileToSize: on a null result or any error, double the sample
		// until it exceeds max(sample, 40).
		for (; sample <= maxSample; sample *= 2) {
			try {
				bitmapOptions.inSampleSize = sample;
				Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, null, bitmapOptions);
				if (bitmap != null) {
					try {
						fis.close();
					} catch (IOException e1) {
						LogHelper.logException(e1);
					}
					return bitmap;
				}
			} catch (OutOfMemoryError e) {
				LogHelper.logException(e);
			} catch (Exception e) {
				LogHelper.logException(e);
			} catch (Throwable e) {
				LogHelper.logException(e);
			}
		}
		try {
			fis.close();
		} catch (IOException e) {
			LogHelper.logException(e);
		}
		return null;
	}

	/**
	 * Decodes a raw resource as RGB_565, half the memory of ARGB_8888 with no alpha; the purgeable
	 * flags let the decoder drop pixel memory on platform versions that still honor them. The
	 * stream is closed in finally even when decoding throws.
	 */
	public static Bitmap decodeRawResource(Context ctx, int resId) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		final InputStream is = ctx.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				LogHelper.logException(e);
			}
		}
	}

	/**
	 * A non-empty file path takes precedence and is read through EXIF; only the four listed
	 * orientations map to degrees, and flipped, transposed, undefined or unreadable values give 0.
	 * Without a path, the MediaStore orientation column is used only when the Uri query returns
	 * exactly one row; any other case, or any error, gives 0.
	 */
	public static int readRotationDegrees(Context context, String filepath, Uri data) {
		if (!TextUtils.isEmpty(filepath)) {
			try {
				int orientation = new ExifInterface(filepath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				case ExifInterface.ORIENTATION_NORMAL:
					return 0;
				}
			} catch (IOException e) {
				LogHelper.logException(e);
			}
		} else if (context != null && data != null) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(data, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
				if (cursor != null && cursor.getCount() == 1) {
					cursor.moveToFirst();
					return cursor.getInt(0);
				}else{
					return 0;
				}
			} catch (Throwable e) {
				LogHelper.logException(e);
				return 0;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return 0;
	}

	/**
	 * The context is not read. The result starts from a table keyed on an estimate of area/1024/8,
	 * then drops by 10 until the JPEG fits the cap. Example: 1000x1000 gives 976/8 = 122, so the
	 * start is 60; if the JPEG at 60 is 130 KB, 50 is tried next.
	 */
	public static int computeJpegQuality(Context context, Bitmap bitmap) {
		ByteArrayOutputStream stream = null;
		int byteSize = 0;
		int quality = 50;
		int area = bitmap.getWidth() * bitmap.getHeight();
		byteSize = area / 1024 / 8;
		int max = 110;
		// Integer division, so only a height of at least three times the width raises the cap to
		// 160 KB; 1000x2999 stays at 110.
		if ((bitmap.getHeight() / bitmap.getWidth()) >= 3) {
			max = 160;
		}
		int average = 0;
		if (byteSize > 300) {
			quality = 10;
		} else if (byteSize > 260) {
			quality = 20;
		} else if (byteSize > 220) {
			quality = 30;
		} else if (byteSize > 180) {
			quality = 40;
		} else if (byteSize > 140) {
			quality = 50;
		} else {
			if (byteSize >= 110) {
				quality = 60;
			} else if (byteSize >= 100) {
				quality = 65;
			} else if (byteSize >= 90) {
				quality = 70;
			} else if (byteSize >= 80) {
				quality = 75;
			} else if (byteSize >= 70) {
				quality = 80;
			} else if (byteSize >= 60) {
				quality = 85;
			} else if (byteSize >= 50) {
				quality = 90;
			} else {
				quality = 100;
			}
		}
		average = quality;
		while (quality >= 10) {
			try {
				stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
				byte[] b = stream.toByteArray();
				// KB is truncated, so up to 110.99 KB still counts as fitting.
				if (b.length / 1024 > max) {
					// average holds the last quality that was tried; if even 10 is too large, the
					// loop ends with quality 0 and 10 is returned.
					average = quality;
					quality -= 10;
				} else {
					return quality;
				}
			} catch (Exception e) {
				// An encoding error, OutOfMemoryError included, returns the lowest quality instead
				// of propagating.
				return 10;
			} catch (Throwable e) {
				return 10;
			}
		}
		return average;
	}

	/**
	 * Computes a coarse sample size from the ratio of the image height to
	 * {@code maxHeight} and of the image width to {@code maxWidth}.
	 * 
	 * @param options
	 *            Options containing image dimensions.
	 * @return the smaller ratio, 1 if the image fits, or -1 if options is null
	 */
	private static int computeCoarseSampleSize(BitmapFactory.Options options, int maxHeight, int maxWidth) {
		if (options == null) {
			return 0xFFFFFFFF;
		}
		int initialSize = 1;
		int rawWidth = options.outWidth;
		int rawHeight = options.outHeight;
		if (rawWidth > maxWidth || rawHeight > maxHeight) {
			int heightScale = (int) ((float) rawHeight / (float) maxHeight);
			int widthScale = (int) ((float) rawWidth / (float) maxWidth);
			initialSize = heightScale < widthScale ? heightScale : widthScale;
		}
		return initialSize;
	}

	/**
	 * Rounds the raw sample up to a power of two while it is at most 8, and to a multiple of 8
	 * above that: 3 becomes 4, 5 becomes 8, 9 becomes 16, 17 becomes 24. The result is at least 1.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int inMinSideLength, int inMaxNumOfPixels) {
		int initialSize = computeRawSampleSize(options, inMinSideLength, inMaxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeRawSampleSize(BitmapFactory.Options options, int inMinSideLength, int inMaxNumOfPixels) {

		double w = options.outWidth;

		double h = options.outHeight;

		// Lower bound: the smallest sample keeping w*h/sample² within the pixel budget. Upper
		// bound: the largest sample keeping both sides at least the minimum side length, or 128
		// when that is unlimited.
		int lowerBound = (inMaxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / inMaxNumOfPixels));

		int upperBound = (inMinSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / inMinSideLength),

		Math.floor(h / inMinSideLength));

		if (upperBound < lowerBound) {

			// return the larger one when there is no overlapping zone.

			return lowerBound;

		}

		if ((inMaxNumOfPixels == -1) && (inMinSideLength == -1)) {

			return 1;

		} else if (inMinSideLength == -1) {

			return lowerBound;

		} else {

			// With both limits set and overlapping, the coarser upper bound wins. Example:
			// 4000x3000, minimum side 500, budget 2,000,000 gives lower 3 and upper 6, so 6 is
			// returned and computeSampleSize makes it 8.
			return upperBound;

		}
	}
	/**
	 * 旋转图片
	 * 
	 * @param bitmap
	 *            要旋转的图片
	 * @param orientation
	 *            角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
		// A zero angle or a null bitmap comes back unchanged; any other angle creates a new
		// bitmap, and the input is not recycled.
		if (orientation == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(orientation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		try {
			// createBitmap enlarges the output to fit the rotated bounds, so 90 or 270 swaps width
			// and height; on any failure the unrotated input is returned.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			LogHelper.logException(e);
		} catch (Throwable e) {
			LogHelper.logException(e);
		}
		return bitmap;
	}

	/**
	 * Crops the centered square on the longer axis and optionally rotates it; a nonzero
	 * orientation rotates the cropped result. Example: 1000x600 gives x = 200 and a 600x600 crop.
	 * With an odd difference the kept side is one pixel longer: 1001x600 gives 601x600. On any
	 * failure the input is returned uncropped.
	 */
	public static Bitmap cropCenterSquare(Bitmap bitmap, int orientation) {
		int x = 0;
		int y = 0;
		int width = 0;
		int height = 0;
		Matrix matrix = new Matrix();
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w > h) {
			x = Math.abs(w - h) / 2;
			width = w - 2 * x;
			height = h;
		} else {
			y = Math.abs(w - h) / 2;
			width = w;
			height = h - 2 * y;
		}
		if (orientation != 0) {
			matrix.setRotate(orientation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		}
		try {
			bitmap = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
		} catch (Exception e) {
			LogHelper.logException(e);
		} catch (Throwable e) {
			LogHelper.logException(e);
		}
		return bitmap;
	}

	public static boolean isTallImage(BitmapFactory.Options options) {
		if (options.outHeight > 0 && options.outWidth > 0) {
			// Integer division: 1000x3000 counts as tall, 1000x2999 does not. Zero or negative
			// dimensions are never tall.
			if (options.outHeight / options.outWidth >= 3) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The boolean result of saveBitmap is not passed on to the caller.
	 */
	public static void saveBitmapAuto(Context context, String dir, String name, Bitmap bm) {
		int quality = computeJpegQuality(context, bm);
		saveBitmap(dir, name, bm, quality);
	}

	public static boolean saveBitmap(String dir, String name, Bitmap bmp, int quality) {
		if (bmp == null) {
			return false;
		}
		if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(name)) {
			return false;
		}
		boolean success = false;
		// The extension picks the format: .png gives PNG, every other name gives JPEG at the given
		// quality.
		boolean isPng = name.endsWith(".png");
		File outDir = new File(dir);
		if (!outDir.exists()) {
			outDir.mkdirs();
		}
		File aim = new File(dir, name);
		boolean newFile = true;
		// When the target exists, data is written to name.tmp first and renamed over the target
		// only after a successful write and close, so a failed write leaves the old file in place.
		if (aim.exists()) {
			newFile = false;
			aim = new File(dir, name + ".tmp");
			aim.delete();
		}
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(aim);
			if (isPng) {
				bmp.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
			} else {
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
			}
			success = true;
		} catch (Exception e) {
			LogHelper.logException(e);
		} catch (Throwable e) {
			LogHelper.logException(e);
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
					// 写入临时文件成功后再替换原文件
					if (success && !newFile) {
						aim.renameTo(new File(dir, name));
					}
				}
			} catch (IOException e) {
			}
		}
		return success;
	}

	/**
	 * Saves at full quality; see saveBitmapFile(Bitmap, String, int).
	 */
	public static File saveBitmapFile(Bitmap bmp, String targetPath) {
		return saveBitmapFile(bmp, targetPath, 100);
	}

	/**
	 * Saves to the given path through saveBitmap, so the extension picks PNG or JPEG. Returns the
	 * written file, or null when nothing was saved.
	 */
	public static File saveBitmapFile(Bitmap bmp, String targetPath, int quality) {
		if (TextUtils.isEmpty(targetPath)) {
			return null;
		}
		File file = new File(targetPath);
		return saveBitmap(file.getParent(), file.getName(), bmp, quality) ? file : null;
	}

	/**
	 * Always encodes PNG, whatever the extension, and PNG ignores the quality. Any existing file
	 * is deleted before writing, so a failed write leaves no file at targetPath.
	 */
	public static boolean saveBitmapToFile(String targetPath, Bitmap bmp, int quality) {
		if (bmp == null) {
			return false;
		}
		if (TextUtils.isEmpty(targetPath)) {
			return false;
		}
		File file = new File(targetPath);
		if (file.exists()) {
			file.delete();
		}
		boolean success = false;
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
			success = true;
		} catch (Exception e) {
			LogHelper.logException(e);
		} catch (Throwable e) {
			LogHelper.logException(e);
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
			}

		}
		return success;
	}

	public static Bitmap toGrayscale(Bitmap bmpOriginal) {
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// A saturation of 0.2 keeps a fifth of the colour rather than producing pure grey; the
		// output is a new ARGB_8888 bitmap of the same size.
		cm.setSaturation(0.2f);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	public static Bitmap captureActivity(Activity activity, int height, int paddingTop) {
		Bitmap bitmap = null;
		View view = activity.getWindow().getDecorView();
		boolean isWillNotCache = view.willNotCacheDrawing();
		// Caching is forced on and the cache background cleared so the decor view can be captured;
		// these settings are restored after the crop.
		view.setWillNotCacheDrawing(false);
		int color = view.getDrawingCacheBackgroundColor();
		view.setDrawingCacheBackgroundColor(0);
		// A cache built earlier with a background colour is discarded so the rebuild uses the
		// cleared background.
		if (color != 0) {
			view.destroyDrawingCache();
		}
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		bitmap = view.getDrawingCache();

		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is used as the height of the bars above the content.
		int titleBarHeight = frame.top;

		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		if (paddingTop < 0) {
			paddingTop = 0;
		}
		// A height of 0 means the display height minus paddingTop. Example: display 1920,
		// paddingTop 0, frame top 72 gives a crop starting at row 72 with 1848 rows.
		if (height == 0) {
			height = activity.getWindowManager().getDefaultDisplay().getHeight() - paddingTop;
		}
		if ((height - titleBarHeight) <= 0) {
			return null;
		}
		// The crop width is the display width; createBitmap throws if the region runs past the
		// cached bitmap.
		bitmap = Bitmap.createBitmap(bitmap, 0, titleBarHeight + paddingTop, width, height - titleBarHeight);
		view.destroyDrawingCache();
		view.setWillNotCacheDrawing(isWillNotCache);
		view.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}

	/**
	 * Returns null when the drawing cache cannot be built. Unlike captureActivity,
	 * setDrawingCacheEnabled is not called, so the cache is built for this single call.
	 */
	public static Bitmap captureView(Context context, View view, int height, int paddingTop) {
		Bitmap bitmap = null;
		view.clearFocus();
		view.setPressed(false);
		boolean isWillNotCache = view.willNotCacheDrawing();
		view.setWillNotCacheDrawing(false);
		int color = view.getDrawingCacheBackgroundColor();
		view.setDrawingCacheBackgroundColor(0);
		if (color != 0) {
			view.destroyDrawingCache();
		}
		view.buildDrawingCache();
		Bitmap cacheBitmap = view.getDrawingCache();
		if (cacheBitmap != null) {
			int statusBarHeight = DensityUtils.getStatusBarHeight(context);
			// Passing 0 for both means the whole view: paddingTop becomes 1 so the first branch
			// below subtracts 1 instead of the status bar. A 1000-pixel view then gives rows 1 to
			// 999.
			if (height == 0 && paddingTop == 0) {
				height = view.getHeight();
				paddingTop = 1;
			}
			if (height == 0) {
				height = view.getHeight();
			}
			int resHeight = height;
			if (paddingTop != 0) {
				resHeight = height - paddingTop;
			} else {
				// With paddingTop 0 the crop still starts at row 0; only the height is reduced by
				// the status bar.
				resHeight = height - statusBarHeight;
			}
			if (resHeight <= 0 || resHeight > view.getHeight()) {
				return null;
			}
			// The crop width is the screen width, limited to the cached bitmap width.
			bitmap = Bitmap.createBitmap(cacheBitmap, 0, paddingTop, Math.min(ScreenUtils.getScreenWidth(context), cacheBitmap.getWidth()), resHeight);
			view.destroyDrawingCache();
			view.setWillNotCacheDrawing(isWillNotCache);
			view.setDrawingCacheBackgroundColor(color);
		}
		return bitmap;
	}

	/**
	 * 截取Activity画面，扣除状态栏和标题栏高度的区域。
	 */
	public static Bitmap captureActivityRegion(Activity activity, int titleBarHeight) {
		View view = activity.getWindow().getDecorView();
		boolean isWillNotCache = view.willNotCacheDrawing();
		view.setWillNotCacheDrawing(false);
		int color = view.getDrawingCacheBackgroundColor();
		view.setDrawingCacheBackgroundColor(0);
		if (color != 0) {
			view.destroyDrawingCache();
		}
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The region starts below the status bar and the given title bar and spans the screen
		// width; the cached bitmap must be at least that large, or createBitmap throws.
		bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight + titleBarHeight, dm.widthPixels, dm.heightPixels - statusBarHeight - titleBarHeight);
		view.destroyDrawingCache();
		view.setWillNotCacheDrawing(isWillNotCache);
		view.setDrawingCacheBackgroundColor(color);
		return bitmap;
	}

	/**
	 * Blur 模块
	 */

	public static Drawable createBlurredDrawable(Context context, Bitmap bitmap, View view) {
		BitmapDrawable blurDrawable = null;
		if (view.getMeasuredHeight() > 0 && view.getMeasuredWidth() > 0) {
			// Works at one sixth of the view size. Example: a 600x300 view at left 60, top 120
			// gives a 100x50 bitmap and a canvas shift of (-10, -20), after which the whole source
			// bitmap is drawn scaled into that 100x50 rectangle. Returns null before the view is
			// measured.
			Bitmap blurredBitmap = Bitmap.createBitmap((int) (view.getMeasuredWidth() / 6f), (int) (view.getMeasuredHeight() / 6f), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(blurredBitmap);
			canvas.translate(-view.getLeft() / 6f, -view.getTop() / 6f);
			Paint paint = new Paint();
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, (int) (view.getMeasuredWidth() / 6f), (int) (view.getMeasuredHeight() / 6f)), paint);
			// The blur runs on the small bitmap, so radius 20 here covers roughly six times as
			// many view pixels when the drawable is stretched back to view size.
			blurredBitmap = StackBlur.blur(blurredBitmap, 20, true);
			blurDrawable = new BitmapDrawable(context.getResources(), blurredBitmap);
		}
		return blurDrawable;
	}

	public static Bitmap captureViewDraw(Context context, View view, int height, int paddingTop) {
		Bitmap bitmap = null;
		int statusBarHeight = DensityUtils.getStatusBarHeight(context);
		if (height == 0 && paddingTop == 0) {
			height = view.getHeight();
			paddingTop = 1;
		}
		if (height == 0) {
			height = view.getHeight();
		}
		int resHeight = height;
		if (paddingTop != 0) {
			resHeight = height - paddingTop;
		} else {
			resHeight = height - statusBarHeight;
		}
		if (resHeight < 0 || resHeight > view.getHeight()) {
			return null;
		}
		// The crop comes from a blank view-sized bitmap and the view is drawn at the new bitmap's
		// origin, so the result holds the view's top resHeight rows; paddingTop only affects
		// resHeight.
		Bitmap cacheBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap = Bitmap.createBitmap(cacheBitmap, 0, paddingTop, view.getWidth(), resHeight);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	public static Bitmap captureViewHeight(Context context, View view, int height) {
		// The status bar height is taken off the requested height; the bitmap keeps the view's top
		// rows. Example: height 1000 and a 72-pixel status bar give 928 rows. Null when the result
		// is negative or taller than the view.
		height -= DensityUtils.getStatusBarHeight(context);
		Bitmap bitmap = null;
		if (height > view.getHeight() || height < 0) {
			return null;
		}
		bitmap = Bitmap.createBitmap(view.getWidth(), height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Draws the whole view, then keeps rows paddingTop to height. Example: a 1000-pixel view with
	 * height 0 and paddingTop 200 gives 800 rows.
	 */
	public static Bitmap captureViewPart(Context context, View view, int height, int paddingTop) {
		if (height == 0) {
			height = view.getHeight();
		}
		Bitmap cacheBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cacheBitmap);
		view.draw(canvas);
		if (height - paddingTop < 0 || (height - paddingTop > view.getHeight())) {
			return null;
		}
		cacheBitmap = Bitmap.createBitmap(cacheBitmap, 0, paddingTop, view.getWidth(), height - paddingTop);
		return cacheBitmap;
	}

	public static void blurBackground(Context context, Bitmap bitmap, View view, float blurRadius) {
		int sdkVersion = 0;
		try {
			// Build.VERSION.SDK is a string; if it does not parse, the version stays 0 and no blur
			// is applied.
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// It works on Android 4.2.2+.
			Bitmap blurredBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(blurredBitmap);
			// Shifting by the view's position puts the part of the bitmap behind the view at the
			// origin of a view-sized bitmap.
			canvas.drawBitmap(bitmap, -view.getLeft(), -view.getTop(), null);
			RenderScript rs = RenderScript.create(context);
			final Allocation input = Allocation.createFromBitmap(rs, blurredBitmap);
			final ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, input.getElement());
			blurScript.setInput(input);
			blurScript.setRadius(blurRadius);
			// The same Allocation serves as input and output, so the blur happens in place before
			// being copied back. ScriptIntrinsicBlur accepts radii greater than 0 and at most 25.
			blurScript.forEach(input);
			input.copyTo(blurredBitmap);
			view.setBackground(new BitmapDrawable(context.getResources(), blurredBitmap));
			rs.destroy();
		}
	}

	/**
	 * Always writes JPEG, whatever the target extension, and returns the target path in every
	 * case; a decode or write failure is only logged, and an existing target has already been
	 * deleted by then.
	 */
	public static String rotateAndSaveJpeg(String source, String target, int quality) {
		Bitmap bitmap = decodeFileSampled(source);
		int orientation = readExifRotation(source);
		if (orientation != 0) {
			bitmap = rotateBitmap(bitmap, orientation);
		}
		File targetFile = new File(target);
		try {
			if (!targetFile.exists()) {
				targetFile.getParentFile().mkdirs();
			} else {
				targetFile.delete();
			}
			FileOutputStream outputStream = new FileOutputStream(targetFile);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
			} finally {
				outputStream.close();
			}
		} catch (Exception e) {
			LogHelper.logException(e);
		}
		return targetFile.getPath();
	}

	public static Bitmap decodeFileSampled(String source) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(source, options);
		// maxHeight 480 and maxWidth 800. Example: 3264x2448 gives min(2448/480, 3264/800) =
		// min(5, 4) = 4, about 816x612; a portrait 2448x3264 gives 3, which the decoder rounds
		// down to the power of two 2.
		options.inSampleSize = computeCoarseSampleSize(options, 480, 800);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(source, options);
	}

	public static int readExifRotation(String path) {
		int rotation = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// Defaults to ORIENTATION_NORMAL; any orientation other than the three rotations, or
			// an unreadable file, gives 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			}
		} catch (IOException e) {
			LogHelper.logException(e);
		}
		return rotation;
	}

	public static Bitmap decodeResource(Context context, int resId) {
		// Resources decoded this way are scaled to the screen density of their drawable folder.
		Bitmap output = BitmapFactory.decodeResource(context.getResources(), resId);
		return output;
	}

	/**
	 * RGB_565 has no alpha channel and uses two bytes per pixel instead of four; any transparency
	 * in the resource is lost.
	 */
	public static Bitmap decodeResourceRgb565(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap output = BitmapFactory.decodeResource(context.getResources(), resId, opt);
		return output;
	}

}
