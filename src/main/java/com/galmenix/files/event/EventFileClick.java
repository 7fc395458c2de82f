package com.galmenix.files.event;

import com.galmenix.files.common.FileHolder;
import com.galmenix.files.fragment.ManagerSelectedItem;

import java.util.List;

/**
 * What a file list reports: a selection change, a file tap, the applied selection (true closes
 * the picker) and a folder opened.
 */
public interface EventFileClick {
	public void onItemSelected(int requestCode, int group, int child, ManagerSelectedItem selectedItems);
	public void onItemFileClick(int requestCode, FileHolder fileHolder);
	public boolean onApplyResultClick(int requestCode, List<FileHolder> fileHolders);
	public void onItemDirClick(int requestCode, String dir);
}
