package com.galmenix.files.fragment;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of a file row.
 */
class ChildViewHolder {
    TextView name;
    TextView data;
    TextView date;
    ImageView icon;
    ImageView selectButton;
}
