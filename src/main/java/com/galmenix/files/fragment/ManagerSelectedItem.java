package com.galmenix.files.fragment;

import java.util.ArrayList;

/**
 * The selected (group, child) positions of a list, in the order they were selected.
 */
public class ManagerSelectedItem
{
	private final ArrayList<SelectedItem> items = new ArrayList<SelectedItem>();

	public boolean isEmpty()
	{
		return items.isEmpty();
	}

	public void removeAllSelection()
	{
		items.clear();
	}

	/** Selects the position, or unselects it when selected; returns the new state. */
	public boolean toggleSelection(int group, int child)
	{
		int index = checkSelected(group, child);
		if(index != -1)
		{
			items.remove(index);
			return false;
		}
		items.add(new SelectedItem(group, child));
		return true;
	}

	/** The index of the position among the selected ones, or -1. */
	public int checkSelected(int group, int child)
	{
		for(int i = 0; i < items.size(); i++)
		{
			SelectedItem item = items.get(i);
			if(item.getGroupPosition() == group && item.getChildPosition() == child)
			{
				return i;
			}
		}
		return -1;
	}

	public int getCount()
	{
		return items.size();
	}

	public SelectedItem getItem(int index)
	{
		return items.get(index);
	}
}
