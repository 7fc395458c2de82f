package com.galmenix.files.fragment;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of a group header.
 */
class GroupViewHolder {
    ImageView icon;
    ImageView deleteButton;
    TextView name;
    TextView path;
}
