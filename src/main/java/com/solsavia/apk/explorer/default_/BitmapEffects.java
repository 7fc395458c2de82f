/*
 * Static Android bitmap helpers that allocate with retry, scale and center bitmaps, draw a
 * checkerboard or an outlined text label, load a Movie, and clear pixels near a key color. The
 * color adjusters each post-concatenate one matrix onto a ColorMatrix passed in by the caller, and
 * createAdjustedColorFilter chains them in a fixed order into one ColorFilter. Most remaining
 * methods build one frame of a two-image transition from a progress value meant to run from 0 to
 * 1000. Each of those frames is a new bitmap with the first image's size and config, cleared to
 * transparent and then painted with regions of the two inputs chosen from the progress. The caller
 * animates a transition by calling the same method again with a growing progress.
 */
package com.solsavia.apk.explorer.default_;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Every member is static and no call keeps state between calls; curveTable is only ever read.
 */
@SuppressWarnings("boxing")
public class BitmapEffects {
	private static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;

	/**
	 * Allocates a w by h bitmap. On OutOfMemoryError it requests a garbage collection and recurses
	 * with one retry fewer, so up to numberOfRetries + 1 attempts are made. When every attempt
	 * fails the result is null, and callers must expect that. Only OutOfMemoryError is caught;
	 * anything else Bitmap.createBitmap throws, such as IllegalArgumentException for a width or
	 * height of 0, reaches the caller.
	 */
	@SuppressWarnings("null")
	public static Bitmap createBitmapWithRetry(final int w, final int h,
			final Bitmap.Config defaultConfig, final int numberOfRetries) {
		Bitmap aRetVal = null;
		try {
			aRetVal = Bitmap.createBitmap(w, h, defaultConfig);
		} catch (final OutOfMemoryError aDeviceIsLowRAM) {
			// With a retry count of 0 the first failure is final and aRetVal stays null.
			if (0 < numberOfRetries) {
				// System.gc() is only a request, so the retry runs whether or not any memory was
				// freed.
				System.gc();
				aRetVal = createBitmapWithRetry(w, h, defaultConfig,
						numberOfRetries - 1);
			}
		}
		
		return aRetVal;
	}

	/**
	 * Paints a width by height ARGB_8888 bitmap with a repeating two-color checker. A 2x2 texture
	 * is tiled by a shader and each texel is scaled to 20x20 pixels, so squares are 20 pixels wide
	 * and the pattern repeats every 40. Example: the pixel at (25, 5) falls in texel column 1, row
	 * 0, which is the gray one.
	 */
	public static Bitmap createCheckerboard(int width, int height) {
		// Row-major 2x2 texture: the top row is black then gray, the bottom row gray then black,
		// so like colors sit on the diagonals.
		int[] colors = { 0xFF000000, 0xFF323232, 0xFF323232, 0xFF000000 };
		Bitmap texture = Bitmap
				.createBitmap(colors, 2, 2, Bitmap.Config.RGB_565);

		BitmapShader shader = new BitmapShader(texture, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);

		Matrix matrix = new Matrix();
		// The local matrix scales texture space by 20. Without it the checker would alternate
		// every single pixel.
		matrix.setScale(20, 20);
		shader.setLocalMatrix(matrix);

		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setShader(shader);
		// One retry means at most two allocation attempts.
		Bitmap dest = createBitmapWithRetry(width, height,
				Bitmap.Config.ARGB_8888, 1);
		Canvas c = new Canvas(dest);
		c.drawRect(0, 0, width, height, p);
		return dest;
	}

	/**
	 * Scales b to the largest size that fits inside width by height while keeping its aspect
	 * ratio, then centers it on a new bitmap filled with background. Comparing b.width * height
	 * against width * b.height picks the limiting side without float division. Example: b of
	 * 200x100 into 300x300 gives 60000 against 30000, so the width stays 300 and newH = 30000 /
	 * 200 = 150.
	 */
	public static Bitmap fitCenterOnBackground(int background, Bitmap b,
			int width, int height) {
		Bitmap result = null;
		int length1 = b.getWidth() * height;
		int length2 = width * b.getHeight();
		int newW = width;
		int newH = height;
		// A smaller length1 means b is taller, relative to its width, than the target, so the
		// height stays and the width shrinks: b of 100x200 into 300x300 gives 30000 against 60000,
		// so newW = 30000 / 200 = 150. Equal products keep the full target size.
		if (length1 < length2) {
			newW = length1 / b.getHeight();
		} else if (length1 > length2) {
			newH = length2 / b.getWidth();
		}
		// b is rebound to the scaled bitmap, which is what gets drawn below.
		b = BitmapEffects.scaleToSize(b, newW, newH);
		result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.eraseColor(background);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		// Halving the spare space centers the image. With an odd remainder the extra pixel goes to
		// the right or bottom. In the 200x100 example the offset is (0, (300 - 150) / 2) = (0,
		// 75).
		canvas.drawBitmap(b, (width - newW) / 2, (height - newH) / 2, paint);
		return result;
	}

	/**
	 * Turns target pixel sizes into separate x and y factors for scaleBitmap, so the aspect ratio
	 * changes unless w and h already match it. Example: 200x100 to 100x100 gives factors 0.5 and
	 * 1.0. A null bitmap or a target of zero or less returns b as given.
	 */
	public static Bitmap scaleToSize(Bitmap b, int w, int h) {
		if (w > 0 && h > 0 && b != null) {
			float scale_x;
			float scale_y;
			scale_x = w / (float) b.getWidth();
			scale_y = h / (float) b.getHeight();
			b = scaleBitmap(b, scale_x, scale_y);
		}
		return b;
	}

	/**
	 * Fixes the thumbnail width at 96 pixels and derives the height from the source aspect ratio.
	 * Example: 400x300 gives 300 / 400 * 96 = 72. The true flag requests filtering while scaling.
	 */
	public static Bitmap scaleToThumbnail(Bitmap b) {
		if (b == null) {
			return null;
		}
		int targetWidth = 96;
		int targetHeight;
		// The cast truncates toward zero, so fractional heights lose their remainder, and a very
		// wide source can come out 0 pixels high.
		targetHeight = (int) ((float) b.getHeight() / b.getWidth() * targetWidth);
		return Bitmap.createScaledBitmap(b, targetWidth, targetHeight, true);
	}

	/**
	 * Scales b by a post-scale matrix through the matrix form of createBitmap, with filtering on.
	 * The non-positive-scale test comes before the null test, so a null bitmap is returned as null
	 * on both paths.
	 */
	public static Bitmap scaleBitmap(Bitmap b, float scale_x, float scale_y) {
		if (scale_x <= 0 || scale_y <= 0) {
			return b;
		}
		if (b == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale_x, scale_y);
		b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix,
				true);
		return b;
	}

	/**
	 * Rotates hue by v degrees, clamped to -180..180 and converted to radians, then
	 * post-concatenates the rotation onto colorMatrix. Every color row of the built matrix sums to
	 * 1 for any angle, so a gray pixel with equal r, g and b keeps its value. Example: hue 180
	 * (cos -1, sin about 0) makes the red row 2x - 1, 2y, 2z = -0.574, 1.43, 0.144, which still
	 * sums to 1.0.
	 */
	public static void rotateHue(ColorMatrix colorMatrix, float v) {
		float u;
		float w;
		float x;
		float y;
		float z;
		float u0;
		float w0;
		float u1;
		float w1;
		float u2;
		float w2;
		float[] m1; // ColorMatrix

		// Example: v = 90 becomes 0.5 * pi. A zero angle returns early and leaves the matrix
		// unchanged.
		v = clamp(v, 180) / 180 * (float) Math.PI;
		if (v == 0) {
			return;
		}
		u = (float) Math.cos(v);
		w = (float) Math.sin(v);
		// x, y and z sum to 1.0. The sin and cos terms below are arranged so each output row also
		// sums to 1, which is what keeps grays neutral.
		x = 0.213f;
		y = 0.715f;
		z = 0.072f;
		// u0, u1 and u2 weight red, green and blue into the new red; w0, w1 and w2 do the same for
		// the new green. In each one the cos term and the sin term cancel across the row.
		u0 = x + u * (1 - x) + w * (-x);
		w0 = x + u * (-x) + w * (0.143f);
		u1 = y + u * (-y) + w * (-y);
		w1 = y + u * (1 - y) + w * (0.140f);
		u2 = z + u * (-z) + w * (1 - z);
		w2 = z + u * (-z) + w * (-0.283f);
		// ColorMatrix rows are read as [r, g, b, a, offset]. The third row, the new blue, is
		// computed inline, and the fourth row passes alpha through unchanged.
		m1 = new float[] { u0, u1, u2, 0, 0, w0, w1, w2, 0, 0,
				x + u * (-x) + w * (-(1 - x)), y + u * (-y) + w * y,
				z + u * (1 - z) + w * z, 0, 0, 0, 0, 0, 1, 0, 0, 0,
				0, 0, 1 };
		// postConcat makes this rotation apply after whatever the matrix already held.
		colorMatrix.postConcat(new ColorMatrix(m1));

	}

	/**
	 * Multiplies red, green and blue by their own factors, with no offset and alpha untouched. A
	 * factor of 1 keeps a channel, 0.5 halves it, and 0 removes it. The resulting filter clamps
	 * every channel to 0..255, so factors above 1 saturate bright colors.
	 */
	public static void scaleRgb(ColorMatrix colorMatrix, float rValue,
			float gValue, float bValue) {
		float[] m1 = new float[] { rValue, 0, 0, 0, 0,

		0, gValue, 0, 0, 0,

		0, 0, bValue, 0, 0,

		0, 0, 0, 1, 0,

		0, 0, 0, 0, 1

		};
		colorMatrix.postConcat(new ColorMatrix(m1));
	}

	/**
	 * Adds v, clamped to -100..100, to the offset column of each color row, which is in 0..255
	 * units. Example: v = 50 turns a red of 100 into 150. A zero v returns early, and alpha is
	 * never shifted.
	 */
	public static void adjustBrightness(ColorMatrix colorMatrix, float v) {
		v = clamp(v, 100);
		if (v == 0) {
			return;
		}
		float[] m1 = new float[] { 1, 0, 0, 0, v,

		0, 1, 0, 0, v,

		0, 0, 1, 0, v,

		0, 0, 0, 1, 0,

		0, 0, 0, 0, 1

		};
		colorMatrix.postConcat(new ColorMatrix(m1));
	}

	/**
	 * change contrast
	 */
	public static void adjustContrast(ColorMatrix colorMatrix, int v) {
		v = (int) clamp(v, 100);
		if (v == 0) {
			return;
		}
		float c;
		if (v < 0) {
			// Negative contrast is linear. Example: v = -50 gives c = -0.5, then 63.5 after the
			// next step, so the scale is 0.5 and the offset 31.75. At v = -100, c ends at 0, the
			// scale is 0, and every color channel becomes the constant 63.5.
			c = ((float) v) / 100.0f;
		} else {
			if (v % 1 == 0) {
				c = (float) curveTable[v];
			} else {
				int v1 = v << 0;
				int v2 = v1 + 1;
				c = (float) curveTable[v1] * (1 - (v % 1))
						+ (float) curveTable[v2] * (v % 1);
			}
		}
		// The result is always 127 or more for positive v and between 0 and 127 for negative v, so
		// the scale c / 127 is above or below 1 to match.
		c = c * 127 + 127;
		float[] m1 = new float[] { c / 127f, 0, 0, 0, (127 - c) * 0.5f,

		0, c / 127f, 0, 0, (127 - c) * 0.5f,

		0, 0, c / 127f, 0, (127 - c) * 0.5f,

		0, 0, 0, 1, 0,

		0, 0, 0, 0, 1

		};
		colorMatrix.postConcat(new ColorMatrix(m1));
	}

	// contrast factors for positive contrast values 0..100
	static private double[] curveTable = new double[] { 0, 0.010, 0.020,
			0.040, 0.050, 0.060, 0.070, 0.080, 0.100, 0.110, 0.120, 0.140,
			0.150, 0.160, 0.170, 0.180, 0.200, 0.210, 0.220, 0.240, 0.250,
			0.270, 0.280, 0.300, 0.320, 0.340, 0.360, 0.380, 0.400, 0.420,
			0.440, 0.460, 0.480, 0.500, 0.53, 0.56, 0.59, 0.62, 0.65, 0.68,
			0.71, 0.74, 0.77, 0.80, 0.83, 0.86, 0.89, 0.92, 0.95, 0.98, 1,
			1.06, 1.12, 1.18, 1.24, 1.30, 1.36, 1.42, 1.48, 1.54, 1.60, 1.66,
			1.72, 1.78, 1.84, 1.90, 1.96, 2, 2.12, 2.25, 2.37, 2.50, 2.62, 2.75,
			2.87, 3, 3.2, 3.4, 3.6, 3.8, 4, 4.3, 4.7, 4.9, 5, 5.5, 6, 6.5, 6.8,
			7, 7.3, 7.5, 7.8, 8, 8.4, 8.7, 9, 9.4, 9.6, 9.8, 10 };

	/**
	 * adjust saturation
	 */
	public static void adjustSaturation(ColorMatrix colorMatrix, float v) {
		v = clamp(v, 100);
		if (v == 0) {
			return;
		}
		float s;
		if (v > 0) {
			// Tripling only the positive side lets +100 reach s = 4, while -100 stops at s = 0.
			s = 3 * v;
		} else {
			s = v;
		}
		s = 1 + (s / 100);

		// With s = 0 all three color rows become the same weights 0.3086, 0.6094 and 0.0820, which
		// sum to 1.0, so each channel equals the same gray. With s = 1 the (1 - s) terms vanish
		// and the matrix is the identity. An s above 1 pushes each channel away from that gray.
		float[] m1 = new float[] { 0.3086f * (1 - s) + s,
				0.6094f * (1 - s), 0.0820f * (1 - s), 0, 0,
				0.3086f * (1 - s), 0.6094f * (1 - s) + s,
				0.0820f * (1 - s), 0, 0, 0.3086f * (1 - s),
				0.6094f * (1 - s), 0.0820f * (1 - s) + s, 0, 0, 0,
				0, 0, 1, 0, 0, 0, 0, 0, 1 };
		colorMatrix.postConcat(new ColorMatrix(m1));
	}

	/**
	 * Limits v to the symmetric range -m..m. Examples: clamp(150, 100) = 100 and clamp(-250, 180)
	 * = -180.
	 */
	protected static float clamp(float v, float m) {
		return Math.min(m, Math.max(-m, v));
	}

	/**
	 * Builds one ColorMatrixColorFilter from integer settings whose neutral value is 100 for
	 * brightness, contrast, saturation, r, g and b, and 180 for hue. Because each step
	 * post-concatenates, the order of calls is the order of application: hue, then contrast,
	 * brightness, saturation and finally channel scaling. All-neutral inputs give the identity,
	 * since each adjuster returns early on 0 and scaleRgb gets factors of 1. Example: hue 270
	 * rotates by 90 degrees, and r = 50 halves red.
	 */
	public static ColorFilter createAdjustedColorFilter(int brightness,
			int contrast, int saturation, int hue, int r, int g, int b) {
		ColorMatrix cm;
		cm = new ColorMatrix();
		// The offset gives -180..180 for a hue setting of 0..360, and rotateHue clamps anything
		// beyond that range.
		BitmapEffects.rotateHue(cm, hue - 180);
		BitmapEffects.adjustContrast(cm, contrast - 100);
		BitmapEffects.adjustBrightness(cm, brightness - 100);
		BitmapEffects.adjustSaturation(cm, saturation - 100);
		// Dividing by 100f makes a setting of 100 a factor of 1.0 and 200 a factor of 2.0.
		BitmapEffects.scaleRgb(cm, r / 100f, g / 100f, b / 100f);
		ColorFilter result = new ColorMatrixColorFilter(cm);
		return result;
	}

	/**
	 * Decodes an animated Movie from a file path, an asset name or a raw resource id. fileType
	 * picks the source, compared without regard to case against "f_file", "f_asset" and "f_res".
	 * The arguments a branch does not use are ignored, and any other type returns null. A null
	 * fileType throws NullPointerException at the first comparison. An IOException from opening or
	 * closing a stream is rethrown wrapped in a RuntimeException.
	 */
	public static Movie loadMovie(Context context, String fileType,
			String filePath, int resourceId) {
		Movie result = null;
		try {
			if (fileType.equalsIgnoreCase("f_file")) {
				result = Movie.decodeFile(filePath);
			} else if (fileType.equalsIgnoreCase("f_asset")) {
				String assetName = filePath;
				// try-with-resources closes the asset stream after decoding, including when
				// decoding throws.
				try (InputStream in = context.getAssets().open(assetName)) {
					result = Movie.decodeStream(in);
				}
			} else if (fileType.equalsIgnoreCase("f_res")) {
				try (InputStream in = context.getResources()
						.openRawResource(resourceId)) {
					result = Movie.decodeStream(in);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	/**
	 * Renders aText into a transparent bitmap sized to fit it. The width is the measured text
	 * width plus the 5 pixel shadow offset plus the 10 pixel stroke width, and the height is
	 * descent - ascent plus the same 15. Layers go down in order: a black outline offset by 5 as a
	 * shadow, a black outline, a white fill, a white outline and a blue fill. Each later layer
	 * covers the earlier ones where they overlap. Example: a text width of 200 gives a bitmap 215
	 * pixels wide.
	 */
	public static Bitmap createTextBitmap(String aText) {
		Bitmap aBitmap = null;
		Paint t = null;
		float aStrokeWidthOutline = 10;
		float aShadowOffset = 5;
		float textWidth;
		float bitmapWidth = 0;
		float bitmapHeight = 0;
		t = new Paint(Paint.ANTI_ALIAS_FLAG);
		t.setAlpha(100);
		t.setTextSize(60);
		t.setTextAlign(Paint.Align.LEFT);
		t.setStrokeWidth(aStrokeWidthOutline);
		t.measureText(" ");
		// measureText uses the size 60 set above, so the size must be set before measuring.
		textWidth = t.measureText(aText);
		bitmapWidth = textWidth + aShadowOffset + aStrokeWidthOutline + 0 + 0;
		bitmapHeight = (t.descent() - t.ascent()) + aShadowOffset
				+ aStrokeWidthOutline + 0 + 0;
		// The casts truncate fractional sizes. An empty aText still gets a width of 15 from the
		// offsets.
		aBitmap = Bitmap.createBitmap((int) bitmapWidth, (int) bitmapHeight,
				Bitmap.Config.ARGB_8888);
		aBitmap.eraseColor(0x00000000);
		Canvas aCanvas = new Canvas(aBitmap);
		t.setStrokeWidth(aStrokeWidthOutline);
		t.setColor(0xFF000000);
		t.setStyle(Paint.Style.STROKE);
		// shadow
		aCanvas.drawText(aText, aShadowOffset, -t.ascent() + aShadowOffset, t);

		t.setColor(0xFF000000);
		t.setStyle(Paint.Style.STROKE);
		aCanvas.drawText(aText, 0, -t.ascent(), t);

		t.setColor(0xFFFFFFFF);
		t.setStyle(Paint.Style.FILL);
		aCanvas.drawText(aText, 0, -t.ascent(), t);

		t.setColor(Color.WHITE);
		t.setStyle(Paint.Style.STROKE);
		aCanvas.clipRect(0, 0, bitmapWidth, bitmapHeight);
		aCanvas.drawText(aText, 0, -t.ascent(), t);

		t.setStyle(Paint.Style.FILL);
		t.setColor(Color.BLUE);
		aCanvas.clipRect(0, 0, bitmapWidth, bitmapHeight);
		aCanvas.drawText(aText, 0, -t.ascent(), t);

		return aBitmap;
	}

	/**
	 * draws the first image over the second one, with the mask image, scaled
	 * by varepsilon / 1000 around the center, cut out of the first image;
	 * varepsilon ~ [0..1000]
	 */
	public static Bitmap fadeWithScaledMask(Bitmap firstImage,
			Bitmap secondImage, Bitmap maskImage, int varepsilon) {
		// Builds the frame on a transparent result: secondImage goes down first, then firstImage
		// with the scaled mask punched out of it is drawn on top, so secondImage shows through
		// where the mask is opaque. The mask scale is varepsilon / 1000, pivoted on the first
		// image's center. Example: 500 draws the mask at half size around the center, and 0
		// shrinks it to nothing, leaving firstImage covering everything. Both images are read
		// through a rectangle the size of the first image.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		float varepsilon1 = ((float) varepsilon) / 1000;
		float varepsilon2 = ((float) varepsilon) / 1000;
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		Matrix matrix;
		Bitmap intermediate;
		Canvas canvas1;
		Paint paint;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth, firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		matrix = new Matrix();
		matrix.setScale(varepsilon1, varepsilon2, firstWidth / 2.0f,
				firstHeight / 2.0f);
		// The mask is drawn into this bitmap rather than into result, so the cut removes
		// first-image pixels only and not the second image beneath.
		intermediate = Bitmap.createBitmap(firstImage);
		canvas1 = new Canvas(intermediate);
		// DST_OUT keeps destination pixels only where the source is transparent. Each pixel's
		// remaining alpha is the old alpha times one minus the mask alpha, so opaque mask areas
		// become holes.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		canvas1.drawBitmap(maskImage, matrix, paint);
		paint.setXfermode(null);
		canvas.drawBitmap(intermediate, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * draws the second image over the first one, with the mask image, scaled
	 * by 1 - varepsilon / 1000 around the center, cut out of the second image;
	 * varepsilon ~ [0..1000]
	 */
	public static Bitmap fadeWithMask(Bitmap firstImage, Bitmap secondImage,
			Bitmap maskImage, int varepsilon) {
		// Mirrors fadeWithScaledMask: firstImage goes down first, then secondImage with the mask
		// punched out is laid over it, with the mask scaled by 1 - varepsilon / 1000 about the
		// first image's center. Example: 0 cuts a full-size hole so firstImage shows through it,
		// 250 uses scale 0.75, and 1000 shrinks the hole to nothing so secondImage covers
		// everything.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		float varepsilon1 = 1 - ((float) varepsilon) / 1000;
		float varepsilon2 = 1 - ((float) varepsilon) / 1000;
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		Matrix matrix;
		Bitmap intermediate;
		Canvas canvas1;
		Paint paint;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		matrix = new Matrix();
		matrix.setScale(varepsilon1, varepsilon2, firstWidth / 2.0f,
				firstHeight / 2.0f);
		intermediate = Bitmap.createBitmap(secondImage);
		canvas1 = new Canvas(intermediate);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		canvas1.drawBitmap(maskImage, matrix, paint);
		paint.setXfermode(null);
		canvas.drawBitmap(intermediate, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * cover the top part of the first image with the bottom band of the
	 * second image; varepsilon ~ [0..1000] if varepsilon == 1000, compute
	 * result = second-image if varepsilon == 0, compute result = first-image
	 */
	public static Bitmap wipeBottomBand(Bitmap firstImage, Bitmap secondImage,
			int varepsilon) {
		// The band height is firstHeight * varepsilon / 1000, truncated. Example: height 480 at
		// 250 gives 120, so rows 360..480 of secondImage are copied, unscaled, into rows 0..120 of
		// the result. At 0 both rectangles are empty and only firstImage is drawn.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int varepsilonX = (int) ((firstHeight * ((float) varepsilon)) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, firstHeight - varepsilonX, firstWidth,
				firstHeight);
		destRect = new Rect(0, 0, firstWidth, varepsilonX);
		// firstImage is drawn whole at the origin first, so the band from secondImage lands on top
		// of it.
		canvas.drawBitmap(firstImage, 0, 0, new Paint());
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * cover the bottom part of the first image with the top band of the
	 * second image; varepsilon ~ [0..1000] if varepsilon == 1000, compute
	 * result = second-image if varepsilon == 0, compute result = first-image
	 */
	public static Bitmap wipeTopBand(Bitmap firstImage, Bitmap secondImage,
			int varepsilon) {
		// Same band height as wipeBottomBand, but the draw call passes destRect as the source and
		// srcRect as the target. Example: height 480 at 250 copies rows 0..120 of secondImage into
		// rows 360..480 of the result.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int varepsilonX = (int) ((firstHeight * ((float) varepsilon)) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, firstHeight - varepsilonX, firstWidth,
				firstHeight);
		destRect = new Rect(0, 0, firstWidth, varepsilonX);
		canvas.drawBitmap(firstImage, 0, 0, new Paint());
		canvas.drawBitmap(secondImage, destRect, srcRect, new Paint());
		return result;
	}

	/**
	 * cover the left part of the first image with the right strip of the
	 * second image; varepsilon ~ [0..1000] if varepsilon == 1000, compute
	 * result = second-image if varepsilon == 0, compute result = first-image
	 */
	public static Bitmap wipeRightStrip(Bitmap firstImage, Bitmap secondImage,
			int varepsilon) {
		// The strip width is firstWidth * varepsilon / 1000. Example: width 640 at 500 gives 320,
		// so columns 320..640 of secondImage are copied, unscaled, into columns 0..320.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int varepsilonX = (int) ((firstWidth * ((float) varepsilon)) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(firstWidth - varepsilonX, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, varepsilonX, firstHeight);
		canvas.drawBitmap(firstImage, 0, 0, new Paint());
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * cover the right part of the first image with the left strip of the
	 * second image; varepsilon ~ [0..1000] if varepsilon == 1000, compute
	 * result = second-image if varepsilon == 0, compute result = first-image
	 */
	public static Bitmap wipeLeftStrip(Bitmap firstImage, Bitmap secondImage,
			int varepsilon) {
		// The rectangles swap roles in the draw call, as in wipeTopBand. Example: width 640 at 250
		// copies columns 0..160 of secondImage into columns 480..640.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int varepsilonX = (int) ((firstWidth * ((float) varepsilon)) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(firstWidth - varepsilonX, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, varepsilonX, firstHeight);
		canvas.drawBitmap(firstImage, 0, 0, new Paint());
		canvas.drawBitmap(secondImage, destRect, srcRect, new Paint());
		return result;
	}

	/**
	 * squeeze the first image downwards while the second image grows from the
	 * top; varepsilon ~ [0..1000] if varepsilon == 1000, compute result =
	 * second-image if varepsilon == 0, compute result = first-image
	 */
	public static Bitmap wipeTopStrip(Bitmap firstImage, Bitmap secondImage,
			int varepsilon) {
		// Unlike the band wipes, both whole images are scaled, not cropped. varepsilonX holds a
		// vertical amount here. Example: height 480 at 250 squashes secondImage into rows 0..120
		// and firstImage into rows 120..480.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int varepsilonX = (int) ((firstHeight * ((float) varepsilon)) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, varepsilonX, firstWidth, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth, varepsilonX);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * squeeze the first image upwards while the second image grows from the
	 * bottom; varepsilon ~ [0..1000] if varepsilon == 1000, compute result =
	 * second-image if varepsilon == 0, compute result = first-image
	 */
	public static Bitmap wipeBottomStrip(Bitmap firstImage, Bitmap secondImage,
			int varepsilon) {
		// Both images are scaled whole: firstImage into the top firstHeight - varepsilonY rows and
		// secondImage into the bottom varepsilonY rows. Example: height 480 at 750 gives 120 rows
		// and 360 rows.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int varepsilonY = (int) ((firstHeight * ((float) varepsilon)) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth, firstHeight - varepsilonY);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, firstHeight - varepsilonY, firstWidth,
				firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * squeeze the first image to the left while the second image grows from
	 * the right; varepsilon ~ [0..1000] if varepsilon == 1000, compute result
	 * = second-image if varepsilon == 0, compute result = first-image
	 */
	public static Bitmap slideRightPart(Bitmap firstImage, Bitmap secondImage,
			int varepsilon) {
		// Both images are scaled horizontally: firstImage into columns 0..w - x and secondImage
		// into the last x columns. Example: width 640 at 500 gives each image 320 columns.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int varepsilonX = (int) ((firstWidth * ((float) varepsilon)) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth - varepsilonX, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(firstWidth - varepsilonX, 0, firstWidth,
				firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * squeeze the first image to the right while the second image grows from
	 * the left; varepsilon ~ [0..1000] if varepsilon == 1000, compute result
	 * = second-image if varepsilon == 0, compute result = first-image
	 */
	public static Bitmap slideLeftPart(Bitmap firstImage, Bitmap secondImage,
			int varepsilon) {
		// firstImage is scaled into columns x..w and secondImage into columns 0..x. The two
		// regions always add up to the full width.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int varepsilonX = (int) ((firstWidth * ((float) varepsilon)) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(varepsilonX, 0, firstWidth, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, varepsilonX, firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * slide the first image down while the second image slides in from the
	 * top; varepsilon ~ [0..1000] if varepsilon == 1000, compute result =
	 * second-image if varepsilon == 0, compute result = first-image
	 */
	public static Bitmap slideTopPart(Bitmap firstImage, Bitmap secondImage,
			int varepsilon) {
		// Moves unscaled pixels so both images travel together as one strip. Example: height 480
		// at 250 gives y = 120, so rows 0..360 of firstImage land at rows 120..480 and rows
		// 360..480 of secondImage fill rows 0..120.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int varepsilonY = (int) ((firstHeight * ((float) varepsilon)) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight - varepsilonY);
		destRect = new Rect(0, varepsilonY, firstWidth, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, firstHeight - varepsilonY, firstWidth,
				firstHeight);
		destRect = new Rect(0, 0, firstWidth, varepsilonY);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * slide the first image up while the second image slides in from the
	 * bottom; varepsilon ~ [0..1000] if varepsilon == 1000, compute result =
	 * second-image if varepsilon == 0, compute result = first-image
	 */
	public static Bitmap slideBottomPart(Bitmap firstImage, Bitmap secondImage,
			int varepsilon) {
		// Rows y..h of firstImage move up to rows 0..h - y, and rows 0..y of secondImage fill the
		// bottom y rows. Neither image is scaled.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int varepsilonY = (int) ((firstHeight * ((float) varepsilon)) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, varepsilonY, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth, firstHeight - varepsilonY);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, 0, firstWidth, varepsilonY);
		destRect = new Rect(0, firstHeight - varepsilonY, firstWidth,
				firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * slide the first image to the left while the second image slides in from
	 * the right; varepsilon ~ [0..1000] if varepsilon == 1000, compute result
	 * = second-image if varepsilon == 0, compute result = first-image
	 */
	public static Bitmap slideRightEdge(Bitmap firstImage, Bitmap secondImage,
			int varepsilon) {
		// Columns x..w of firstImage move left to columns 0..w - x, and columns 0..x of
		// secondImage fill the right edge. Example: width 640 at 250 gives x = 160.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int varepsilonX = (int) ((firstWidth * ((float) varepsilon)) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(varepsilonX, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth - varepsilonX, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, 0, varepsilonX, firstHeight);
		destRect = new Rect(firstWidth - varepsilonX, 0, firstWidth,
				firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * slide the first image to the right while the second image slides in from
	 * the left; varepsilon ~ [0..1000] if varepsilon == 1000, compute result =
	 * second-image if varepsilon == 0, compute result = first-image
	 */
	public static Bitmap slideLeftEdge(Bitmap firstImage, Bitmap secondImage,
			int varepsilon) {
		// Columns 0..w - x of firstImage move right to columns x..w, and the rightmost x columns
		// of secondImage fill columns 0..x.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int varepsilonX = (int) ((firstWidth * ((float) varepsilon)) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth - varepsilonX, firstHeight);
		destRect = new Rect(varepsilonX, 0, firstWidth, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(firstWidth - varepsilonX, 0, firstWidth,
				firstHeight);
		destRect = new Rect(0, 0, varepsilonX, firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * crossfade alpha varepsilon ~ [0..1000]
	 * if varepsilon == 1000, compute result = second-image
	 * if varepsilon == 0, compute result = first-image
	 */
	public static Bitmap crossfadeAlpha(Bitmap firstImage, Bitmap secondImage,
			int varepsilon) {
		// The alpha factor is 255 * varepsilon / 1000, truncated. Example: 500 gives 127, so
		// firstImage is drawn at alpha 128 and secondImage at 127. Both are drawn source-over onto
		// a transparent bitmap, so with opaque inputs the midway result alpha is about 127 + 128 *
		// (1 - 127/255), about 191 of 255. At 0 only firstImage is visible, and at 1000
		// secondImage is drawn at 255 and covers it.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int varepsilon255 = (int) ((255 * ((float) varepsilon)) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect1, srcRect2;
		Rect destRect1, destRect2;
		srcRect1 = new Rect(0, 0, firstWidth, firstHeight);
		destRect1 = new Rect(0, 0, firstWidth, firstHeight);
		srcRect2 = new Rect(0, 0, firstWidth, firstHeight);
		destRect2 = new Rect(0, 0, firstWidth, firstHeight);
		Paint paint1, paint2;
		paint1 = new Paint();
		paint2 = new Paint();
		paint1.setAlpha(255 - varepsilon255);
		paint2.setAlpha(varepsilon255);
		canvas.drawBitmap(firstImage, srcRect1, destRect1, paint1);
		canvas.drawBitmap(secondImage, srcRect2, destRect2, paint2);
		return result;
	}

	/**
	 * fadeout alpha varepsilon ~ [0..1000]
	 * if varepsilon == 1000, compute result = all-background
	 * if varepsilon == 0, compute result = first-image
	 */
	public static Bitmap fadeOutAlpha(Bitmap firstImage, Bitmap secondImage,
			int varepsilon) {
		// Draws firstImage alone at alpha 255 - 255 * varepsilon / 1000. Example: 500 gives 128,
		// and 1000 gives 0, a fully transparent result, so whatever lies behind the result shows.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int varepsilon255 = (int) ((255 * ((float) varepsilon)) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect1;
		Rect destRect1;
		srcRect1 = new Rect(0, 0, firstWidth, firstHeight);
		destRect1 = new Rect(0, 0, firstWidth, firstHeight);
		Paint paint1;
		paint1 = new Paint();
		paint1.setAlpha(255 - varepsilon255);
		canvas.drawBitmap(firstImage, srcRect1, destRect1, paint1);
		return result;
	}

	/**
	 * fadein alpha of the first image varepsilon ~ [0..1000]
	 * if varepsilon == 1000, compute result = first-image
	 * if varepsilon == 0, compute result = all-background
	 */
	public static Bitmap fadeInAlpha(Bitmap firstImage, Bitmap secondImage,
			int varepsilon) {
		// Draws firstImage alone at an alpha that rises with progress. Example: 250 gives 63, 1000
		// gives 255.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int varepsilon255 = (int) ((255 * ((float) varepsilon)) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect1;
		Rect destRect1;
		srcRect1 = new Rect(0, 0, firstWidth, firstHeight);
		destRect1 = new Rect(0, 0, firstWidth, firstHeight);
		Paint paint1;
		paint1 = new Paint();
		paint1.setAlpha(varepsilon255);
		canvas.drawBitmap(firstImage, srcRect1, destRect1, paint1);
		return result;
	}

	/**
	 * move the top-right part of the second image into the bottom-left corner
	 * of the first image; varepsilon ~ [0..1000] if varepsilon==1000, compute
	 * result = second-image varepsilon == 0, compute result = first-image
	 */
	public static Bitmap diagonalWipeTopRight(Bitmap firstImage,
			Bitmap secondImage, int varepsilon) {
		// varepsilonY works out to firstHeight * varepsilon / 1000, so the moved box keeps the
		// image's proportions. Example: 640x480 at 500 gives 320x240, so columns 320..640 and rows
		// 0..240 of secondImage are copied into columns 0..320 and rows 240..480 of the result.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		float widthAsFloat = firstWidth;
		float scaledWidth = varepsilon * widthAsFloat / 1000;
		int varepsilonX = (int) scaledWidth;
		// vertical offset keeps the aspect ratio of the image
		int varepsilonY = (int) (firstHeight / widthAsFloat * scaledWidth);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(firstWidth - varepsilonX, 0, firstWidth, varepsilonY);
		destRect = new Rect(0, firstHeight - varepsilonY, varepsilonX,
				firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * move the top-left part of the second image into the bottom-right corner
	 * of the first image; varepsilon ~ [0..1000] if varepsilon==1000, compute
	 * result = second-image varepsilon == 0, compute result = first-image
	 */
	public static Bitmap diagonalWipeBottomLeft(Bitmap firstImage,
			Bitmap secondImage, int varepsilon) {
		// Same box size as diagonalWipeTopRight. The top-left x by y block of secondImage is
		// copied, unscaled, into the bottom-right corner over firstImage.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		float widthAsFloat = firstWidth;
		float scaledWidth = varepsilon * widthAsFloat / 1000;
		int varepsilonX = (int) scaledWidth;
		int varepsilonY = (int) (firstHeight / widthAsFloat * scaledWidth);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, 0, varepsilonX, varepsilonY);
		destRect = new Rect(firstWidth - varepsilonX, firstHeight - varepsilonY,
				firstWidth, firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * move the bottom-right part of the second image into the top-left corner
	 * of the first image; varepsilon ~ [0..1000] if varepsilon==1000, compute
	 * result = second-image varepsilon == 0, compute result = first-image
	 */
	public static Bitmap diagonalWipeBottomRight(Bitmap firstImage,
			Bitmap secondImage, int varepsilon) {
		// The bottom-right x by y block of secondImage is copied, unscaled, into the top-left
		// corner. At 1000 the block is the whole image.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		float widthAsFloat = firstWidth;
		float scaledWidth = varepsilon * widthAsFloat / 1000;
		int varepsilonX = (int) scaledWidth;
		int varepsilonY = (int) (firstHeight / widthAsFloat * scaledWidth);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(firstWidth - varepsilonX, firstHeight - varepsilonY,
				firstWidth, firstHeight);
		destRect = new Rect(0, 0, varepsilonX, varepsilonY);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * move the bottom-left part of the second image into the top-right corner
	 * of the first image; varepsilon ~ [0..1000] if varepsilon==1000, compute
	 * result = second-image varepsilon == 0, compute result = first-image
	 */
	public static Bitmap diagonalWipeTopLeft(Bitmap firstImage,
			Bitmap secondImage, int varepsilon) {
		// The bottom-left x by y block of secondImage is copied, unscaled, into the top-right
		// corner.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		float widthAsFloat = firstWidth;
		float scaledWidth = varepsilon * widthAsFloat / 1000;
		int varepsilonX = (int) scaledWidth;
		int varepsilonY = (int) (firstHeight / widthAsFloat * scaledWidth);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, firstHeight - varepsilonY, varepsilonX,
				firstHeight);
		destRect = new Rect(firstWidth - varepsilonX, 0, firstWidth, varepsilonY);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * shrink the first image towards the top-right corner while the second
	 * image grows from the bottom-left corner; varepsilon ~ [0..1000] if
	 * varepsilon==1000, compute result = second-image varepsilon == 0, compute
	 * result = first-image
	 */
	public static Bitmap diagonalSlideUpRight(Bitmap firstImage,
			Bitmap secondImage, int varepsilon) {
		// Both images are scaled whole: firstImage into the box from (x, 0) to (w, h - y) and
		// secondImage into the x by y box in the bottom-left. Example: 640x480 at 250 gives
		// firstImage 480x360 at (160, 0) and secondImage 160x120 at (0, 360). The top-left 160x360
		// block and the bottom-right 480x120 block stay transparent.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		float widthAsFloat = firstWidth;
		float scaledWidth = varepsilon * widthAsFloat / 1000;
		int varepsilonX = (int) scaledWidth;
		int varepsilonY = (int) (firstHeight / widthAsFloat * scaledWidth);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(varepsilonX, 0, firstWidth, firstHeight
				- varepsilonY);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, firstHeight - varepsilonY, varepsilonX,
				firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * shrink the first image towards the top-left corner while the second
	 * image grows from the bottom-right corner; varepsilon ~ [0..1000] if
	 * varepsilon==1000, compute result = second-image varepsilon == 0, compute
	 * result = first-image
	 */
	public static Bitmap diagonalSlideCorner(Bitmap firstImage,
			Bitmap secondImage, int varepsilon) {
		// firstImage is scaled into the top-left (w - x) by (h - y) box and secondImage into the
		// bottom-right x by y box. The other two corner rectangles are left transparent.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		float widthAsFloat = firstWidth;
		float scaledWidth = varepsilon * widthAsFloat / 1000;
		int varepsilonX = (int) scaledWidth;
		int varepsilonY = (int) (firstHeight / widthAsFloat * scaledWidth);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth - varepsilonX, firstHeight
				- varepsilonY);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(firstWidth - varepsilonX, firstHeight - varepsilonY,
				firstWidth, firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * shrink the first image towards the bottom-right corner while the second
	 * image grows from the top-left corner; varepsilon ~ [0..1000] if
	 * varepsilon==1000, compute result = second-image varepsilon == 0, compute
	 * result = first-image
	 */
	public static Bitmap diagonalRevealBottomRight(Bitmap firstImage,
			Bitmap secondImage, int varepsilon) {
		// firstImage is scaled into the box from (x, y) to the bottom-right corner, and
		// secondImage into the top-left x by y box. The two boxes meet only at a point, so the
		// top-right and bottom-left areas stay transparent.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		float widthAsFloat = firstWidth;
		float scaledWidth = varepsilon * widthAsFloat / 1000;
		int varepsilonX = (int) scaledWidth;
		int varepsilonY = (int) (firstHeight / widthAsFloat * scaledWidth);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(varepsilonX, varepsilonY, firstWidth, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, varepsilonX, varepsilonY);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * shrink the first image towards the bottom-left corner while the second
	 * image grows from the top-right corner; varepsilon ~ [0..1000] if
	 * varepsilon==1000, compute result = second-image varepsilon == 0, compute
	 * result = first-image
	 */
	public static Bitmap diagonalRevealTopRight(Bitmap firstImage,
			Bitmap secondImage, int varepsilon) {
		// firstImage is scaled into the box from (0, y) to (w - x, h) and secondImage into the
		// top-right x by y box. The remaining two rectangles stay transparent.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		float widthAsFloat = firstWidth;
		float scaledWidth = varepsilon * widthAsFloat / 1000;
		int varepsilonX = (int) scaledWidth;
		int varepsilonY = (int) (firstHeight / widthAsFloat * scaledWidth);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, varepsilonY, firstWidth - varepsilonX,
				firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(firstWidth - varepsilonX, 0, firstWidth, varepsilonY);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * slide the upper half of the second image in from the left and the lower
	 * half in from the right over the first image; varepsilon ~ [0..1000] if
	 * varepsilon==1000, compute result = second-image varepsilon == 0, compute
	 * result = first-image
	 */
	public static Bitmap splitCornersOut(Bitmap firstImage, Bitmap secondImage,
			int varepsilon) {
		// The halves come from integer division, so with an odd height such as 481 the split is at
		// row 240 and the lower half is 241 rows. Upper half: the rightmost x columns of
		// secondImage's upper half are copied into columns 0..x. Lower half: the leftmost x
		// columns are copied into the last x columns.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int varepsilonX = (int) ((firstWidth * ((float) varepsilon)) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(firstWidth - varepsilonX, 0, firstWidth,
				firstHeight / 2);
		destRect = new Rect(0, 0, varepsilonX, firstHeight / 2);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, firstHeight / 2, varepsilonX, firstHeight);
		destRect = new Rect(firstWidth - varepsilonX, firstHeight / 2,
				firstWidth, firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * slide the upper half of the second image in from the right and the
	 * lower half in from the left over the first image; varepsilon ~
	 * [0..1000] if varepsilon==1000, compute result = second-image varepsilon
	 * == 0, compute result = first-image
	 */
	public static Bitmap splitCornersIn(Bitmap firstImage, Bitmap secondImage,
			int varepsilon) {
		// Mirror of splitCornersOut. Upper half: secondImage's left x columns go to the right
		// edge. Lower half: its right x columns go to the left edge. All pixels are copied
		// unscaled.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int varepsilonX = (int) ((firstWidth * ((float) varepsilon)) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, 0, varepsilonX, firstHeight / 2);
		destRect = new Rect(firstWidth - varepsilonX, 0, firstWidth,
				firstHeight / 2);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		srcRect = new Rect(firstWidth - varepsilonX, firstHeight / 2,
				firstWidth, firstHeight);
		destRect = new Rect(0, firstHeight / 2, varepsilonX, firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * slide the left half of the second image in from the top and the right
	 * half in from the bottom over the first image; varepsilon ~ [0..1000] if
	 * varepsilon==1000, compute result = second-image varepsilon == 0, compute
	 * result = first-image
	 */
	public static Bitmap splitCenterDiagonal(Bitmap firstImage,
			Bitmap secondImage, int varepsilon) {
		// varepsilonY reduces to firstHeight * varepsilon / 1000. Left half: the bottom y rows of
		// secondImage go to the top. Right half: the top y rows go to the bottom. With an odd
		// width the right half is one column wider, because firstWidth / 2 truncates.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		float widthAsFloat = firstWidth;
		int varepsilonY = (int) (firstHeight / widthAsFloat
				* (varepsilon * widthAsFloat / 1000));
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, firstHeight - varepsilonY, firstWidth / 2,
				firstHeight);
		destRect = new Rect(0, 0, firstWidth / 2, varepsilonY);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		srcRect = new Rect(firstWidth / 2, 0, firstWidth, varepsilonY);
		destRect = new Rect(firstWidth / 2, firstHeight - varepsilonY,
				firstWidth, firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * slide the right half of the second image in from the top and the left
	 * half in from the bottom over the first image; varepsilon ~ [0..1000] if
	 * varepsilon==1000, compute result = second-image varepsilon == 0, compute
	 * result = first-image
	 */
	public static Bitmap splitCenterAntiDiagonal(Bitmap firstImage,
			Bitmap secondImage, int varepsilon) {
		// Mirror of splitCenterDiagonal. Right half: the bottom y rows of secondImage go to the
		// top. Left half: the top y rows go to the bottom. All pixels are copied unscaled.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		float widthAsFloat = firstWidth;
		int varepsilonY = (int) (firstHeight / widthAsFloat
				* (varepsilon * widthAsFloat / 1000));
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(firstWidth / 2, firstHeight - varepsilonY,
				firstWidth, firstHeight);
		destRect = new Rect(firstWidth / 2, 0, firstWidth, varepsilonY);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, 0, firstWidth / 2, varepsilonY);
		destRect = new Rect(0, firstHeight - varepsilonY, firstWidth / 2,
				firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * reveal the second image in a vertical strip widening from the center of
	 * the first image; varepsilon ~ [0..1000] if varepsilon==1000, compute
	 * result = second-image varepsilon == 0, compute result = first-image
	 */
	public static Bitmap openVerticalCenter(Bitmap firstImage,
			Bitmap secondImage, int varepsilon) {
		// Copies an unscaled vertical strip of secondImage from the same position, centered on
		// halfWidth with half-width (halfWidth + 1) * varepsilon / 1000. The +1 makes the strip
		// reach the last column at 1000 even for odd widths. Example: 641 gives halfWidth 320 and
		// halfStrip 321, so the strip spans -1..641.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int halfWidth = firstWidth / 2;
		int halfStrip = (int) (((float) (halfWidth + 1) * varepsilon) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(halfWidth - halfStrip, 0, halfWidth + halfStrip,
				firstHeight);
		destRect = new Rect(halfWidth - halfStrip, 0, halfWidth + halfStrip,
				firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * reveal the second image in a horizontal strip widening from the center
	 * of the first image; varepsilon ~ [0..1000] if varepsilon==1000, compute
	 * result = second-image varepsilon == 0, compute result = first-image
	 */
	public static Bitmap openHorizontalCenter(Bitmap firstImage,
			Bitmap secondImage, int varepsilon) {
		// Horizontal counterpart of openVerticalCenter. At 1000 a height of 481 gives halfHeight
		// 240 and halfStrip 241, so the band spans -1..481.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int halfHeight = firstHeight / 2;
		int halfStrip = (int) (((float) (halfHeight + 1) * varepsilon) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, halfHeight - halfStrip, firstWidth, halfHeight
				+ halfStrip);
		destRect = new Rect(0, halfHeight - halfStrip, firstWidth, halfHeight
				+ halfStrip);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * reveal the second image in strips growing from the left and right edges
	 * of the first image; varepsilon ~ [0..1000] if varepsilon==1000, compute
	 * result = second-image varepsilon == 0, compute result = first-image
	 */
	public static Bitmap closeHorizontalSides(Bitmap firstImage,
			Bitmap secondImage, int varepsilon) {
		// Each side strip is (firstWidth / 2 + 1) * varepsilon / 1000 wide, copied unscaled from
		// the same position in secondImage. Example: width 641 at 1000 gives strips 0..321 and
		// 320..641, which overlap by one column, so no column of firstImage is left.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int stripWidth = (int) (((float) (firstWidth / 2 + 1) * varepsilon) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, 0, stripWidth, firstHeight);
		destRect = new Rect(0, 0, stripWidth, firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		srcRect = new Rect(firstWidth - stripWidth, 0, firstWidth, firstHeight);
		destRect = new Rect(firstWidth - stripWidth, 0, firstWidth, firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * reveal the second image in strips growing from the top and bottom edges
	 * of the first image; varepsilon ~ [0..1000] if varepsilon==1000, compute
	 * result = second-image varepsilon == 0, compute result = first-image
	 */
	public static Bitmap closeVerticalSides(Bitmap firstImage,
			Bitmap secondImage, int varepsilon) {
		// Vertical counterpart of closeHorizontalSides. The top and bottom strips each grow to
		// firstHeight / 2 + 1 rows at 1000, so they overlap at the middle.
		int firstWidth = firstImage.getWidth();
		int firstHeight = firstImage.getHeight();
		int stripHeight = (int) (((float) (firstHeight / 2 + 1) * varepsilon) / 1000);
		Bitmap result = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		result.eraseColor(0x00000000);
		Canvas canvas = new Canvas(result);
		Rect srcRect;
		Rect destRect;
		srcRect = new Rect(0, 0, firstWidth, firstHeight);
		destRect = new Rect(0, 0, firstWidth, firstHeight);
		canvas.drawBitmap(firstImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, 0, firstWidth, stripHeight);
		destRect = new Rect(0, 0, firstWidth, stripHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		srcRect = new Rect(0, firstHeight - stripHeight, firstWidth, firstHeight);
		destRect = new Rect(0, firstHeight - stripHeight, firstWidth,
				firstHeight);
		canvas.drawBitmap(secondImage, srcRect, destRect, new Paint());
		return result;
	}

	/**
	 * make every pixel whose red, green and blue channels each lie within
	 * tolerance of the given color fully transparent
	 */
	public static void clearColorRange(Bitmap bitmap, int color, int tolerance) {
		// Rewrites the bitmap in place, so it must be mutable, since setPixels throws
		// IllegalStateException otherwise. Only red, green and blue are compared, and each pixel's
		// alpha is ignored. Example: color 0xFF00FF00 with tolerance 10 clears pixels with red
		// 0..10, green 245..255 and blue 0..10. A tolerance of 0 returns before any work. A
		// negative tolerance makes each minimum exceed its maximum, so nothing is cleared.
		if (bitmap == null) {
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (tolerance == 0) {
			return;
		}
		// One int per pixel: a 1000x1000 bitmap needs a 4 MB array.
		int[] pixels = new int[width * height];
		// Operator precedence makes this (color >> 24) & 0xff, and the mask drops the sign bits
		// that >> copies in from a negative ARGB value.
		int alpha = color >> 24 & 0xff;
		int red = color >> 16 & 0xff;
		int green = color >> 8 & 0xff;
		int blue = color & 0xff;
		int minAlpha = alpha - tolerance;
		int minRed = red - tolerance;
		// The lower bounds are clamped to 0 and the upper bounds below to 255, so each range stays
		// within the values a channel can hold.
		minRed = minRed < 0 ? 0 : minRed;
		int minGreen = green - tolerance;
		minGreen = minGreen < 0 ? 0 : minGreen;
		int minBlue = blue - tolerance;
		minBlue = minBlue < 0 ? 0 : minBlue;
		int maxAlpha = alpha + tolerance;
		int maxRed = red + tolerance;
		int maxGreen = green + tolerance;
		int maxBlue = blue + tolerance;
		maxBlue = maxBlue > 255 ? 255 : maxBlue;
		maxGreen = maxGreen > 255 ? 255 : maxGreen;
		maxRed = maxRed > 255 ? 255 : maxRed;
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int index = 0; index < pixels.length; index++) {
			int pixel = pixels[index];
			int pixelRed = pixel >> 16 & 0xff;
			int pixelGreen = pixel >> 8 & 0xff;
			int pixelBlue = pixel & 0xff;
			if (minRed <= pixelRed && pixelRed <= maxRed
					&& minGreen <= pixelGreen && pixelGreen <= maxGreen
					&& minBlue <= pixelBlue && pixelBlue <= maxBlue) {
				// 0 is fully transparent black.
				pixels[index] = 0;
			} else {
				pixels[index] = pixel;
			}
		}
		// The whole array is written back, including pixels that did not match.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
