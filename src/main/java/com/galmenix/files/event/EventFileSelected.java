package com.galmenix.files.event;

import com.galmenix.files.fragment.ManagerSelectedItem;

/**
 * A selection changed; group and child are -1 when every selection was cleared.
 */
public interface EventFileSelected {
	public void onItemSelected(int source, int group, int child, ManagerSelectedItem selectedItems);
}
