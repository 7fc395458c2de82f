/*
 * Shows one folder at a time in the single group of a FileExpandableAdapter, starting at the root
 * given at construction. refreshDir rebuilds the group's rows from the disk whenever a folder row
 * is tapped. The click and selection listeners pass taps and selection changes on to the
 * EventFileClick listener under this view's id. The apply button in the control bar turns the
 * adapter's selection back into FileHolders.
 */
package com.galmenix.files.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.galmenix.files.common.Const;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.common.Utils;
import com.galmenix.files.event.EventFileClick;
import com.galmenix.files.event.EventFileSelected;
import com.galmenix.files.fragment.FileExpandableAdapter;
import com.galmenix.files.fragment.FileGroup;
import com.galmenix.files.fragment.ManagerSelectedItem;
import com.photo.slide.show.mask.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The file explorer: one device group on FileExpandableAdapter that lists a folder below the root
 * given at construction ("directory_up" row first when below the root, then folders, then files).
 * A folder tap opens it, a file tap and a selection go to the listener, and the control bar's
 * apply button hands the selected files to onApplyResultClick.
 */
public class ExploreListView extends FrameLayout
{
	private final int id;
	private final EventFileClick listener;
	private final Context context;
	/**
	 * Stored as an absolute path, so the root comparison in refreshDir holds even when a relative
	 * dir was passed.
	 */
	private final String rootDir;
	private final String filter;

	private final FileExpandableAdapter adapter;
	private final ExpandableListView listView;

	private View controler = null;

	/**
	 * singleSelect keeps one file selected at a time; filter is a space-separated list of
	 * extensions ("mp4 mp3"), null or "" listing every file. Folders are always listed.
	 */
	public ExploreListView(int id, EventFileClick listener, Context context, boolean singleSelect, String filter, String dir)
	{
		super(context);
		this.id = id;
		this.listener = listener;
		this.context = context;
		this.rootDir = new File(dir).getAbsolutePath();
		// Trimmed and lowercased once, so matchFilter compares lowercase extensions and a filter
		// of "MP4 Mp3" accepts "clip.mp4".
		this.filter = (filter == null) ? "" : filter.trim().toLowerCase();

		LayoutInflater.from(context).inflate(R.layout.explore_list_view, this, true);
		listView = (ExpandableListView)findViewById(R.id.list_explore);

		adapter = new FileExpandableAdapter(id, context);
		adapter.setSelectMode(singleSelect ? Const.SINGLE_SELECT : Const.MULTI_SELECT);
		adapter.setOnFileSelectedListener(selectedEvent);
		// The only group the adapter holds, so group 0 is the one the constructor lists and
		// expands.
		adapter.addDevice(rootDir, rootDir);

		listView.setAdapter(adapter);
		listView.setOnChildClickListener(childClickListener);
		refreshDir(0, rootDir);
		listView.expandGroup(0);
	}

	private final EventFileSelected selectedEvent = new EventFileSelected()
	{
		@Override
		public void onItemSelected(int source, int group, int child, ManagerSelectedItem selectedItems)
		{
			if(listener != null)
			{
				// Passes this view's id in place of the adapter's source value.
				listener.onItemSelected(id, group, child, selectedItems);
			}
		}
	};

	private final ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener()
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long rowId)
		{
			FileHolder fileHolder = adapter.getFileHolder(groupPosition, childPosition);
			// "f_dir" marks both folders and the ".." row, whose path is the parent folder, so
			// tapping ".." goes up one level.
			if(fileHolder.format.equalsIgnoreCase("f_dir"))
			{
				refreshDir(groupPosition, fileHolder.path);
				if(listener != null)
				{
					listener.onItemDirClick(id, fileHolder.path);
				}
			}
			else if(listener != null)
			{
				listener.onItemFileClick(id, fileHolder);
			}
			// Returning true reports the click as handled for every row.
			return true;
		}
	};

	/**
	 * Lists dir in the group again; the selection is cleared first, as its positions change.
	 */
	public void refreshDir(int group, String dir)
	{
		adapter.clearAllSelection();
		File folder = new File(dir).getAbsoluteFile();
		FileGroup fileGroup = adapter.getGroupItem(group);
		ArrayList<FileHolder> children = fileGroup.getChildren();
		children.clear();
		fileGroup.setDescription(folder.getAbsolutePath());

		// The ".." row appears only below the root, so the user can never climb above rootDir.
		if(!folder.getAbsolutePath().equals(rootDir) && folder.getParentFile() != null)
		{
			children.add(new FileHolder("..", "", "", folder.getParent(), "directory_up", "f_dir"));
		}

		// listFiles gives null when the folder cannot be listed; the group then shows only the
		// ".." row, if there is one.
		File[] files = folder.listFiles();
		if(files != null)
		{
			// Sorted once, ignoring case, and then walked twice so that folders come before files,
			// each in name order.
			Arrays.sort(files, byName);
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
			for(File file : files)
			{
				if(file.isDirectory())
				{
					children.add(new FileHolder(file.getName(), "Folder", dateFormat.format(file.lastModified()), file.getAbsolutePath(), "folder_icon", "f_dir"));
				}
			}
			for(File file : files)
			{
				if(file.isFile() && matchFilter(file.getName()))
				{
					// The size is shown in whole KB, rounded down, so a 1023-byte file shows "0
					// KB".
					children.add(new FileHolder(file.getName(), (file.length() / 1024) + " KB", dateFormat.format(file.lastModified()), file.getAbsolutePath(), iconOf(file.getName()), "f_file"));
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private static final Comparator<File> byName = new Comparator<File>()
	{
		@Override
		public int compare(File a, File b)
		{
			return a.getName().compareToIgnoreCase(b.getName());
		}
	};

	private boolean matchFilter(String name)
	{
		if(filter.isEmpty())
		{
			return true;
		}
		String extension = Utils.checkExtendsFile(name).toLowerCase();
		// With the filter "mp4 jpg", "Clip.MP4" gives "mp4" and is listed; a file with an empty
		// extension is never listed while a filter is set.
		return !extension.isEmpty() && Arrays.asList(filter.split("\\s+")).contains(extension);
	}

	private static String iconOf(String name)
	{
		// mp3 and wav files get their own icons, and every other file gets the generic one;
		// folders get theirs in refreshDir.
		String extension = Utils.checkExtendsFile(name).toLowerCase();
		if(extension.equals("mp3"))
		{
			return "mp3_file_icon";
		}
		if(extension.equals("wav"))
		{
			return "wav_file_icon";
		}
		return "file_icon";
	}

	/**
	 * The selected rows, in the order they were selected.
	 */
	private List<FileHolder> getSelectedFiles()
	{
		List<FileHolder> result = new ArrayList<FileHolder>();
		ManagerSelectedItem selection = adapter.selection;
		for(int i = 0; i < selection.getCount(); i++)
		{
			// Each selection item's group and child positions are looked up against the rows as
			// they are listed now.
			result.add(adapter.getFileHolder(selection.getItem(i).getGroupPosition(), selection.getItem(i).getChildPosition()));
		}
		return result;
	}

	/**
	 * The control bar (built once): the apply button.
	 */
	public View getControler(ViewGroup parent)
	{
		// Built on the first call and reused afterwards; the parent passed in later calls is
		// ignored.
		if(controler == null)
		{
			controler = LayoutInflater.from(context).inflate(R.layout.explore_list_controler, parent, false);
			controler.findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(listener != null)
					{
						listener.onApplyResultClick(id, getSelectedFiles());
					}
				}
			});
		}
		return controler;
	}
}
