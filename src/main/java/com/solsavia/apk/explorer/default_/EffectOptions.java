/*
 * Holds two constants: the folder a picker starts from and the drawable ids of the slide
 * transition icons. The 33 icons run in a fixed order: corner pushes, crossfade, facet pushes,
 * fades, plain pushes, slide close, slide in from each side and corner, split slides, slide open,
 * then rectangle in and out.
 */
package com.solsavia.apk.explorer.default_;

import com.photo.slide.show.mask.R;

/**
 * Holds only static constants. DEFAULT_PATH is read from AppPaths.localDir when this class first
 * loads, so it matches the storage root fixed at that moment.
 */
public class EffectOptions {
	/** Where the slides segment's picker opens. */
	public final static String DEFAULT_PATH = AppPaths.localDir;
	/** The slide transitions ImageSlideTransferView draws, by their icons. */
	public final static int[] TRANSITION_IDS = {
			R.drawable.ani_corner_push_bottom_left,
			R.drawable.ani_corner_push_bottom_right,
			R.drawable.ani_corner_push_top_left,
			R.drawable.ani_corner_push_top_right,
			R.drawable.ani_crossfade,
			R.drawable.ani_facet_push_down,
			R.drawable.ani_facet_push_left,
			R.drawable.ani_facet_push_right,
			R.drawable.ani_facet_push_up,
			R.drawable.ani_fade_hide,
			R.drawable.ani_fade_show,
			R.drawable.ani_push_down,
			R.drawable.ani_push_left,
			R.drawable.ani_push_right,
			R.drawable.ani_push_up,
			R.drawable.ani_slide_close_h,
			R.drawable.ani_slide_close_v,
			R.drawable.ani_slide_in_from_bottom,
			R.drawable.ani_slide_in_from_left,
			R.drawable.ani_slide_in_from_lower_left,
			R.drawable.ani_slide_in_from_lower_right,
			R.drawable.ani_slide_in_from_right,
			R.drawable.ani_slide_in_from_top,
			R.drawable.ani_slide_in_from_upper_left,
			R.drawable.ani_slide_in_from_upper_right,
			R.drawable.ani_slide_in_split_from_bottom_top,
			R.drawable.ani_slide_in_split_from_left_right,
			R.drawable.ani_slide_in_split_from_right_left,
			R.drawable.ani_slide_in_split_from_top_bottom,
			R.drawable.ani_slide_open_h,
			R.drawable.ani_slide_open_v,
			R.drawable.ani_rectangle_in,
			R.drawable.ani_rectangle_out,
	};
}
