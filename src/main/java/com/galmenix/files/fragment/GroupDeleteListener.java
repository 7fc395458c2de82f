package com.galmenix.files.fragment;

import android.view.View;

/**
 * Click handler for a group's delete button.
 */
class GroupDeleteListener implements View.OnClickListener {
    final FileExpandableAdapter adapter;
    final int groupPosition;

    GroupDeleteListener(FileExpandableAdapter adapter, int groupPosition) {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
    }

    @Override
    public void onClick(View v) {
        adapter.deleteGroup(groupPosition);
    }
}
