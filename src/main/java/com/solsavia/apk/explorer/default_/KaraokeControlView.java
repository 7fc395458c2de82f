/*
 * A FrameLayout that inflates a layout resource found by name at runtime and exposes its mic,
 * record and rate buttons as public fields for callers to wire up. When aspectWidth and
 * aspectHeight are both above zero, its measured size is reshaped toward that ratio within the
 * parent's measure specs. Otherwise it takes the default size.
 */
package com.solsavia.apk.explorer.default_;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.photo.slide.show.mask.R;

public class KaraokeControlView extends FrameLayout {
	private Context context;
	public ImageButton micButton;
	public ImageButton recordButton;
	public ImageButton rateButton;
	public int aspectWidth = 0;
	public int aspectHeight = 0;

	public KaraokeControlView(Context context) {
		this(context, null);
	}

	public KaraokeControlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KaraokeControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		Resources res = context.getResources();
		// The layout id is looked up by name in the app's own package; if no layout has that name,
		// getIdentifier returns 0 and inflating it fails.
		int resId = res.getIdentifier("layout/karaoke_control_view", null,
				context.getPackageName());
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(resId, this, true);
		micButton = (ImageButton) view.findViewById(R.id.mic_btn);
		recordButton = (ImageButton) view.findViewById(R.id.record_btn);
		rateButton = (ImageButton) view.findViewById(R.id.rate_btn);
	}

	private void measureWithAspect(int widthMeasureSpec, int heightMeasureSpec) {
		// With a zero aspect field, getDefaultSize gives the spec size for AT_MOST and EXACTLY,
		// and 0 for UNSPECIFIED.
		int width = getDefaultSize(aspectWidth, widthMeasureSpec);
		int height = getDefaultSize(aspectHeight, heightMeasureSpec);
		if (aspectWidth > 0 && aspectHeight > 0) {
			int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
			int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
			if (widthSpecMode == MeasureSpec.EXACTLY
					&& heightSpecMode == MeasureSpec.EXACTLY) {
				int specAspectRatio = aspectWidth * heightSpecSize
						/ aspectHeight;
				// The ratios are compared by cross-multiplying, so no division rounds the
				// comparison. Example: aspect 16:9 in an exact 1080x1920 gives 16*1920=30720,
				// which exceeds 1080*9=9720. Width stays 1080 and height becomes 9720/16=607.
				int specAspectRatio2 = aspectWidth * heightSpecSize;
				int specRatio2 = widthSpecSize * aspectHeight;
				if (specAspectRatio2 < specRatio2) {
					width = specAspectRatio;
					height = heightSpecSize;
				} else if (specAspectRatio2 > specRatio2) {
					width = widthSpecSize;
					height = specRatio2 / aspectWidth;
				} else {
					width = widthSpecSize;
					height = heightSpecSize;
				}
			} else if (widthSpecMode == MeasureSpec.EXACTLY) {
				// Height follows the fixed width; if an AT_MOST height limit is smaller than that,
				// both dimensions take their spec sizes instead.
				height = widthSpecSize * aspectHeight / aspectWidth;
				if (heightSpecMode == MeasureSpec.AT_MOST
						&& height > heightSpecSize) {
					width = widthSpecSize;
					height = heightSpecSize;
				} else {
					width = widthSpecSize;
				}
			} else if (heightSpecMode == MeasureSpec.EXACTLY) {
				width = heightSpecSize * aspectWidth / aspectHeight;
				if (widthSpecMode == MeasureSpec.AT_MOST
						&& width > widthSpecSize) {
					width = widthSpecSize;
					height = heightSpecSize;
				} else {
					height = heightSpecSize;
				}
			} else {
				// With neither side fixed, the aspect values are used as pixel sizes and then
				// scaled down to each AT_MOST limit. Example: 400x300 under a height limit of 150
				// becomes 200x150, and a width limit of 100 then gives 100x75.
				width = aspectWidth;
				height = aspectHeight;
				if (heightSpecMode == MeasureSpec.AT_MOST
						&& aspectHeight > heightSpecSize) {
					height = heightSpecSize;
					width = aspectWidth * heightSpecSize / aspectHeight;
				}
				if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
					width = widthSpecSize;
					height = aspectHeight * widthSpecSize / aspectWidth;
				}
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super measures the children first; measureWithAspect then replaces only this view's own
		// measured size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureWithAspect(widthMeasureSpec, heightMeasureSpec);
	}
}
