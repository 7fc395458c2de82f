/*
 * Handles a tap on a video row's save button and starts at most one save at a time. The adapter's
 * saving flag gates the start, and SaveTaskCallback resets it when the download reports back.
 */
package com.galmenix.files.fragment;

import android.view.View;

import com.galmenix.files.common.FileHolder;
import com.galmenix.files.common.Utils;

class SaveClickListener implements View.OnClickListener {
    final YoutubeVideoAdapter adapter;
    final int position;
    final FileHolder holder;
    final YoutubeViewHolder viewHolder;
    final int selectedIcon;
    final int unselectedIcon;

    SaveClickListener(YoutubeVideoAdapter adapter, int position, FileHolder holder, YoutubeViewHolder viewHolder, int selectedIcon, int unselectedIcon) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.viewHolder = viewHolder;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public void onClick(View v) {
        // While a save runs, further taps only show a toast and leave saveSelection unchanged.
        if (!adapter.saving) {
            adapter.saveSelection.toggleSelection(0, position);
            adapter.saving = true;
            adapter.saveVideo(holder);

            Utils.ShowToast(adapter.context, "Start saving video");
        } else {
            Utils.ShowToast(adapter.context, "This video is being saved, please wait");
        }

        // The icon is recomputed from saveSelection in both branches, so a refused tap simply
        // redraws the current state.
        final int newIcon = adapter.saveSelection.checkSelected(0, position) != -1 ? selectedIcon : unselectedIcon;

        viewHolder.downloadButton.setImageResource(newIcon);
        adapter.notifyDataSetChanged();
    }
}
