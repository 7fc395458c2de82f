package com.galmenix.files.fragment;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of a video row.
 */
class YoutubeViewHolder {
    ImageView icon;
    ImageView downloadButton;
    TextView title;
    TextView url;
}
