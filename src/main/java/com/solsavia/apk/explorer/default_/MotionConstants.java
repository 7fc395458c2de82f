package com.solsavia.apk.explorer.default_;

import com.photo.slide.show.mask.R;

public class MotionConstants {
	/** Where the image segment's picker opens. */
	public final static String SEARCH_ROOT = AppPaths.localDir;
	/** Icons a new motion item takes one of. */
	public final static int[] EFFECTS = { R.drawable.foder_effect, R.drawable.motion_icon };
}
