package com.galmenix.files.fragment;

/**
 * One selected position of a ManagerSelectedItem.
 */
public class SelectedItem
{
	private final int groupPosition;
	private final int childPosition;

	SelectedItem(int groupPosition, int childPosition)
	{
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	public int getGroupPosition()
	{
		return groupPosition;
	}

	public int getChildPosition()
	{
		return childPosition;
	}
}
