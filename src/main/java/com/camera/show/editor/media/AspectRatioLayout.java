package com.camera.show.editor.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.galmenix.files.common.Size;
import com.galmenix.files.common.Utils;

/**
 * Sizes itself to ratioWidth:ratioHeight within its measure specs. Setting either field to 0 or
 * less turns the ratio off, and the layout then measures like a plain FrameLayout.
 */
public final class AspectRatioLayout extends FrameLayout {
    public int ratioWidth = 0;
    public int ratioHeight = 0;

    public AspectRatioLayout(Context context) {
        this(context, null);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Size defaultRatio = Utils.getAspectRatio(16, 9);
        ratioWidth = defaultRatio.getWidth();
        ratioHeight = defaultRatio.getHeight();
    }

    private void measureWithAspect(int widthMeasureSpec, int heightMeasureSpec) {
        int height, width;
        // These fallbacks only take effect when the ratio is off. Under UNSPECIFIED,
        // getDefaultSize returns the first argument; otherwise it returns the spec size.
        width = getDefaultSize(ratioWidth, widthMeasureSpec);
        height = getDefaultSize(ratioHeight, heightMeasureSpec);
        if (ratioWidth > 0 && ratioHeight > 0) {
            int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            width = MeasureSpec.getSize(widthMeasureSpec);
            int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            if (wSpecMode == MeasureSpec.EXACTLY && hSpecMode == MeasureSpec.EXACTLY) {
                // Both sizes are fixed, so shrink one side to keep the ratio
                if (ratioWidth * height < width * ratioHeight) {
                    // Too wide for the ratio
                    width = height * ratioWidth / ratioHeight;
                } else if (ratioWidth * height > width * ratioHeight) {
                    // Too tall for the ratio
                    height = width * ratioHeight / ratioWidth;
                }
            } else if (wSpecMode == MeasureSpec.EXACTLY) {
                // Parents width is fixed so we don't specify it, but let's try to force height
                int tempH = width * ratioHeight / ratioWidth;
                // An AT_MOST cap smaller than the derived height wins, and the ratio is not kept.
                // UNSPECIFIED always takes the derived height.
                if (hSpecMode != MeasureSpec.AT_MOST || tempH <= height) {
                    // It's inside the limit so go with it
                    height = tempH;
                }
            } else if (hSpecMode == MeasureSpec.EXACTLY) {
                // We're fixed on height, so we're gonna set width accordingly.
                int tempW = height * ratioWidth / ratioHeight;
                if (wSpecMode != MeasureSpec.AT_MOST || tempW <= width) {
                    // Inside the limit
                    width = tempW;
                }
            } else {
                // Neither of us is set, let's check if we can stick to our ratio.
                int tempH = ratioHeight;
                int tempW = ratioWidth;
                if (hSpecMode == MeasureSpec.AT_MOST && tempH > height) {
                    // Keep the height limit and scale the width to it
                    tempW = tempW * height / tempH;
                } else {
                    height = tempH;
                }
                if (wSpecMode == MeasureSpec.AT_MOST && tempW > width) {
                    // Keep the width limit and scale the height to it
                    height = ratioHeight * width / ratioWidth;
                } else {
                    width = tempW;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the incoming specs. Only this layout's own measured size
        // is replaced afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureWithAspect(widthMeasureSpec, heightMeasureSpec);
    }
}
