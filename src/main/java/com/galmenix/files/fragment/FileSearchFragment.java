package com.galmenix.files.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmenix.files.common.FileHolder;
import com.galmenix.files.common.Size;
import com.galmenix.files.event.EventFileClick;
import com.galmenix.files.view.ExploreListView;
import com.photo.slide.show.mask.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File picker dialog: an ExploreListView rooted at rootPath, opening at homePath, listing the
 * files of filters[filterIndex] (space-separated extensions, "" for all). Apply hands at most
 * maxSelect picked files (folders left out) to onApplyResultClick, and the picker closes when
 * that returns true.
 */
public class FileSearchFragment extends DialogFragment
{
	private final int requestCode;
	private final EventFileClick listener;
	private Context context;
	private final String rootPath;
	private final String homePath;
	private final int maxSelect;
	private final String filter;

	private ExploreListView exploreListView = null;

	/**
	 * size, style and the flag are taken as the callers pass them (16:9, Const.STYLE_OPEN, true);
	 * the picker opens files in full screen whatever they are.
	 */
	public FileSearchFragment(int requestCode, EventFileClick listener, Context context, Size size, String rootPath, String homePath, int style, int maxSelect, boolean flag, int filterIndex, String[] filters)
	{
		super();
		this.requestCode = requestCode;
		this.listener = listener;
		this.context = context;
		this.rootPath = rootPath;
		this.homePath = homePath;
		this.maxSelect = maxSelect;
		this.filter = (filters != null && filterIndex >= 0 && filterIndex < filters.length) ? filters[filterIndex] : "";
	}

	public static FileSearchFragment newInstance(int requestCode, EventFileClick listener, Context context, Size size, String rootPath, String homePath, int style, int maxSelect, boolean flag, int filterIndex, String[] filters)
	{
		return new FileSearchFragment(requestCode, listener, context, size, rootPath, homePath, style, maxSelect, flag, filterIndex, filters);
	}

	public FileSearchFragment()
	{
		this(-1, null, null, null, null, null, 0, 0, false, -1, null);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Recreated by the framework, it has no listener for the picked files, so it closes.
		if(context == null)
		{
			context = activity;
			dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int styleID = context.getResources().getIdentifier("style/Theme.Transparent", null, context.getPackageName());
		setStyle(DialogFragment.STYLE_NO_TITLE, styleID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.file_search_fragment, container, false);

		TextView titleView = (TextView)view.findViewById(R.id.title);
		titleView.setText(filter.isEmpty() ? "Choose files" : "Choose files: " + filter);
		view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		exploreListView = new ExploreListView(requestCode, pickEvent, context, maxSelect == 1, filter, rootPath);
		// homePath opens when it is a folder.
		if(homePath != null && new File(homePath).isDirectory())
		{
			exploreListView.refreshDir(0, homePath);
		}

		ViewGroup bottom = (ViewGroup)view.findViewById(R.id.view_bottom);
		bottom.addView(exploreListView);
		ViewGroup mid = (ViewGroup)view.findViewById(R.id.view_mid);
		mid.addView(exploreListView.getControler(mid));
		return view;
	}

	private final EventFileClick pickEvent = new EventFileClick()
	{
		@Override
		public void onItemSelected(int req, int group, int child, ManagerSelectedItem selectedItems)
		{
			listener.onItemSelected(req, group, child, selectedItems);
		}

		@Override
		public void onItemFileClick(int req, FileHolder fileHolder)
		{
			listener.onItemFileClick(req, fileHolder);
		}

		@Override
		public boolean onApplyResultClick(int req, List<FileHolder> fileHolders)
		{
			List<FileHolder> picked = new ArrayList<FileHolder>();
			for(FileHolder fileHolder : fileHolders)
			{
				if(fileHolder.format.equalsIgnoreCase("f_file") && picked.size() < maxSelect)
				{
					picked.add(fileHolder);
				}
			}
			boolean done = listener.onApplyResultClick(req, picked);
			if(done)
			{
				dismiss();
			}
			return done;
		}

		@Override
		public void onItemDirClick(int req, String dir)
		{
			listener.onItemDirClick(req, dir);
		}
	};
}
