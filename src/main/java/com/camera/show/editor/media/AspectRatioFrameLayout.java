/*
 * Keeps a frame layout at a fixed width-to-height ratio and paints a checkerboard behind its
 * children. onMeasure lets FrameLayout measure the children against the incoming specs first.
 * applyAspectRatio then replaces only this frame's own measured size. onLayout builds a new
 * checkerboard bitmap whenever the layout bounds change, so the background matches the current
 * size. The ratio lives in two public fields that callers may overwrite, and zero or less in
 * either turns the ratio off.
 */
package com.camera.show.editor.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.galmenix.files.common.Size;
import com.galmenix.files.common.Utils;
import com.solsavia.apk.explorer.default_.BitmapEffects;

public final class AspectRatioFrameLayout extends FrameLayout {

    public int aspectWidth = 0;
    public int aspectHeight = 0;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Size aspectRatio = Utils.getAspectRatio(16, 9);
        this.aspectWidth = aspectRatio.getWidth();
        this.aspectHeight = aspectRatio.getHeight();
    }

    private void applyAspectRatio(int widthMeasureSpec, int heightMeasureSpec) {
        // These defaults survive only when a ratio field is zero or negative; otherwise both sizes
        // are re-read from the specs below.
        int width = getDefaultSize(this.aspectWidth, widthMeasureSpec);
        int height = getDefaultSize(this.aspectHeight, heightMeasureSpec);
        if (this.aspectWidth > 0 && this.aspectHeight > 0) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            width = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                // Both sizes are fixed, so the side that is too long for the ratio is shrunk,
                // comparing cross products instead of dividing. Example with 16:9 in a 1600x1000
                // spec: 16*1000 = 16000 exceeds 9*1600 = 14400, so height becomes 9*1600/16 = 900.
                if (this.aspectWidth * height < this.aspectHeight * width) {
                    width = (this.aspectWidth * height) / this.aspectHeight;
                } else if (this.aspectWidth * height > this.aspectHeight * width) {
                    height = (this.aspectHeight * width) / this.aspectWidth;
                }
            } else if (widthMode == MeasureSpec.EXACTLY) {
                int resultHeight = (this.aspectHeight * width) / this.aspectWidth;
                // Under AT_MOST the derived height is kept only if it fits the limit; otherwise
                // the limit itself stays and the ratio is not kept.
                if (heightMode != MeasureSpec.AT_MOST || resultHeight <= height) {
                    height = resultHeight;
                }
            } else if (heightMode == MeasureSpec.EXACTLY) {
                int resultWidth = (this.aspectWidth * height) / this.aspectHeight;
                if (widthMode != MeasureSpec.AT_MOST || resultWidth <= width) {
                    width = resultWidth;
                }
            } else {
                // With neither side exact, the ratio values themselves are used as pixel sizes,
                // then scaled down to fit whichever AT_MOST limit they exceed.
                int resultWidth2 = this.aspectWidth;
                int resultHeight2 = this.aspectHeight;
                if (heightMode != MeasureSpec.AT_MOST || resultHeight2 <= height) {
                    height = resultHeight2;
                } else {
                    resultWidth2 = (this.aspectWidth * height) / this.aspectHeight;
                }
                if (widthMode == MeasureSpec.AT_MOST && resultWidth2 > width) {
                    height = (this.aspectHeight * width) / this.aspectWidth;
                } else {
                    width = resultWidth2;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // A new bitmap is created only when the bounds changed; other layout passes keep the
            // current background.
            Bitmap bitmap = BitmapEffects.createCheckerboard(getWidth(), getHeight());
            setBackground(new BitmapDrawable(bitmap));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        applyAspectRatio(widthMeasureSpec, heightMeasureSpec);
    }
}
