/*
 * A FrameLayout that inflates a layout resource found by name at runtime and exposes its cancel
 * button as a public field. When aspectWidth and aspectHeight are both positive, onMeasure
 * reshapes its size toward that ratio within the parent's constraints; otherwise the default size
 * stands.
 */
package com.solsavia.apk.explorer.default_;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.photo.slide.show.mask.R;

public class ProcessControlView extends FrameLayout {
	private Context context;

	public Button cancelButton;
	public int aspectWidth = 0;
	public int aspectHeight = 0;

	public ProcessControlView(Context context) {
		this(context, null);
	}

	public ProcessControlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProcessControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		Resources res = context.getResources();
		// The id comes from a name lookup in the app's package; a missing layout yields 0, and
		// inflating 0 fails.
		int resId = res.getIdentifier("layout/createmv_process_control_view",
				null, context.getPackageName());
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(resId, this, true);
		cancelButton = (Button) view.findViewById(R.id.cancel_btn);
	}

	private void measureWithAspect(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(aspectWidth, widthMeasureSpec);
		int height = getDefaultSize(aspectHeight, heightMeasureSpec);
		if (aspectWidth > 0 && aspectHeight > 0) {
			int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
			int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
			if (widthSpecMode == MeasureSpec.EXACTLY
					&& heightSpecMode == MeasureSpec.EXACTLY) {
				// Example: aspect 9:16 in an exact 1080x1000 gives 9*1000=9000, which is below
				// 1080*16=17280. Height stays 1000 and width becomes 9000/16=562, with the
				// fraction dropped.
				int specAspectRatio = aspectWidth * heightSpecSize
						/ aspectHeight;
				int specAspectRatio2 = aspectWidth * heightSpecSize;
				int specRatio2 = widthSpecSize * aspectHeight;
				if (specAspectRatio2 < specRatio2) {
					width = specAspectRatio;
					height = heightSpecSize;
				} else if (specAspectRatio2 > specRatio2) {
					width = widthSpecSize;
					height = specRatio2 / aspectWidth;
				} else {
					// Equal cross products mean the exact specs already have the requested ratio.
					width = widthSpecSize;
					height = heightSpecSize;
				}
			} else if (widthSpecMode == MeasureSpec.EXACTLY) {
				height = widthSpecSize * aspectHeight / aspectWidth;
				if (heightSpecMode == MeasureSpec.AT_MOST
						&& height > heightSpecSize) {
					width = widthSpecSize;
					height = heightSpecSize;
				} else {
					width = widthSpecSize;
				}
			} else if (heightSpecMode == MeasureSpec.EXACTLY) {
				// Example: aspect 4:3 with an exact height of 300 gives width 400, unless a
				// smaller AT_MOST width applies, in which case both take their spec sizes.
				width = heightSpecSize * aspectWidth / aspectHeight;
				if (widthSpecMode == MeasureSpec.AT_MOST
						&& width > widthSpecSize) {
					width = widthSpecSize;
					height = heightSpecSize;
				} else {
					height = heightSpecSize;
				}
			} else {
				// Example: aspect 200x100 under a width limit of 50 gives 50x25; a height limit is
				// applied first, in the same way.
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
		// Children are measured by super with the original specs before this view's own size is
		// overridden.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureWithAspect(widthMeasureSpec, heightMeasureSpec);
	}
}
