/*
 * Receives the download result for YoutubeVideoAdapter and resets its save state so that another
 * save can start.
 */
package com.galmenix.files.fragment;

import com.galmenix.files.common.Utils;
import com.galmenix.files.event.EventTaskProcessFile;

class SaveTaskCallback implements EventTaskProcessFile {
    final YoutubeVideoAdapter adapter;

    SaveTaskCallback(YoutubeVideoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onProcessing(int what, String path) {
        return false;
    }

    @Override
    public void onResult(int what, String path, String name, String target) {
        // An empty result path is taken as failure. Either way, the save selection and the saving
        // flag are cleared.
        Utils.ShowToast(adapter.context, path.isEmpty() ? "An error has occurred" : "This video has been saved");
        adapter.saveSelection.removeAllSelection();
        adapter.saving = false;
        adapter.notifyDataSetChanged();
    }
}
