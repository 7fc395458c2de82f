package com.galmenix.files.fragment;

import android.view.View;

import com.galmenix.files.common.FileHolder;

/**
 * Click handler for a child row's select button: toggles that child.
 */
class ChildClickListener implements View.OnClickListener {
    final FileExpandableAdapter adapter;
    final FileHolder holder;
    final int groupPosition;
    final int childPosition;

    ChildClickListener(FileExpandableAdapter adapter, FileHolder holder, int groupPosition, int childPosition) {
        this.adapter = adapter;
        this.holder = holder;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public void onClick(View v) {
        holder.posGroup = groupPosition;
        holder.posChild = childPosition;
        adapter.toggleItem(holder);
    }
}
