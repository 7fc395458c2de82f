/*
 * Backs an expandable list whose groups are sources, such as a network computer, the device or a
 * video search, and whose children are FileHolder rows. addComputer, addDevice and addYoutube each
 * build a FileGroup and refresh the list. getChildView binds each child row according to its
 * holder's format string. Selection lives in two places that must agree: the ManagerSelectedItem,
 * keyed by group and child position, and each FileHolder's isSelection flag. toggleItem and
 * clearAllSelection update both, then report to the EventFileSelected listener together with this
 * adapter's sourceId.
 */
package com.galmenix.files.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmenix.files.common.Const;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.common.Global;
import com.galmenix.files.common.MyDataBase;
import com.galmenix.files.common.Utils;
import com.galmenix.files.event.EventFileSelected;

import java.util.ArrayList;

public class FileExpandableAdapter extends BaseExpandableListAdapter
{
	private final Context context;
	private final LayoutInflater inflater;

	public final MyDataBase database;
	/**
	 * Holds the selected (group, child) positions. These positions go stale when groups shift,
	 * which is why removeGroup clears the selection first.
	 */
	public ManagerSelectedItem selection = new ManagerSelectedItem();

	/**
	 * Multi-select is the default until setSelectMode changes it.
	 */
	private String selectMode = Const.MULTI_SELECT;

	private EventFileSelected listener;

	/**
	 * A tab id passed to every listener callback, so the receiver can tell which adapter fired.
	 */
	private final int sourceId;

	/**
	 * Set once in the constructor. It decides whether f_youtobe rows show their select button.
	 */
	private boolean timeSetupExpired = false;

	private final ArrayList<FileGroup> groups = new ArrayList<FileGroup>();

	/**
	 * Loads images into ImageViews through displayImage, both for picture files and for video
	 * thumbnails.
	 */
	private final Global imageLoader;

	public FileExpandableAdapter(int tab, Context con)
	{
		context = con;
		sourceId = tab;
		imageLoader = new Global(context);
		inflater = LayoutInflater.from(context);
		// Public field. deleteGroup removes a group's stored entry through it.
		database = new MyDataBase(context);

		long timeCache = Utils.convertDayToMilisecond(2);
		long timeNow = System.currentTimeMillis();
		long timeSetup = Utils.getLongPreferences(context, "timeSetup");

		// True once more than two days have passed since the stored "timeSetup" time. For example,
		// a value stored three days ago gives a difference above the two-day window, so the flag
		// is true. It is computed only here, so it does not change while the adapter lives.
		timeSetupExpired = timeNow - timeSetup > timeCache;

	}

	/**
	 * Throws IndexOutOfBoundsException for positions outside the current groups or children.
	 * Callers pass positions taken from rendered rows or from the selection.
	 */
	public FileHolder getFileHolder(int posGroup, int posChild)
	{
		return groups.get(posGroup).getChildren().get(posChild);
	}

	public FileGroup getGroupItem(int posGroup)
	{
		return groups.get(posGroup);
	}

	public String getSelectMode()
	{
		return selectMode;
	}

	/**
	 * In any mode other than multi-select, earlier selections are cleared first. The holder passed
	 * in supplies only positions: the flag is set on the adapter's own holder at those positions,
	 * using the new state returned by toggleSelection.
	 */
	public void toggleItem(final FileHolder fileHolder)
	{
		if(!selectMode.equalsIgnoreCase(Const.MULTI_SELECT))
		{
			clearAllSelection();
		}

		FileHolder item = getFileHolder(fileHolder.posGroup, fileHolder.posChild);
		item.isSelection = selection.toggleSelection(fileHolder.posGroup, fileHolder.posChild);
		notifyDataSetChanged();

		if(listener != null)
		{
			listener.onItemSelected(sourceId, fileHolder.posGroup, fileHolder.posChild, selection);
		}
	}

	public void setOnFileSelectedListener(EventFileSelected callback)
	{
		listener = callback;
	}

	public void addComputer(String ip)
	{
		// Resources are looked up by name at run time, so a missing drawable yields id 0.
		int icon = context.getResources().getIdentifier("drawable/icon_computer", null, context.getPackageName());
		FileGroup fG = new FileGroup(icon, "Computer IP : " + ip, "smb://" + ip + "/", "smb://" + ip + "/");

		groups.add(fG);
		notifyDataSetChanged();
	}

	public void addDevice(String nameDevice, String pathDevice)
	{
		int icon = context.getResources().getIdentifier("drawable/icon_dienthoai", null, context.getPackageName());
		// The title is the device name. Following FileGroup's argument order, nameDevice becomes
		// the group's path and pathDevice its description.
		FileGroup fG = new FileGroup(icon, Utils.getDeviceName(), nameDevice, pathDevice);

		groups.add(fG);
		notifyDataSetChanged();
	}

	/**
	 * Empties only the position set. Unlike clearAllSelection, it leaves the FileHolder flags, the
	 * view and the listener untouched.
	 */
	public void clearSelection()
	{
		if(!selection.isEmpty())
		{
			selection.removeAllSelection();
		}
	}

	/**
	 * Selection is cleared before removal because stored positions in later groups would otherwise
	 * point at the wrong group.
	 */
	public void removeGroup(int position)
	{
		clearAllSelection();
		groups.remove(position);
		notifyDataSetChanged();
	}

	public void setSelectMode(String selectMode)
	{
		this.selectMode = selectMode;
	}

	public void addYoutube(String name, String searchContain)
	{
		int icon = context.getResources().getIdentifier("drawable/icon_youtobe", null, context.getPackageName());
		// Uses the five-argument FileGroup constructor. So name becomes url, searchContain becomes
		// query, and the key becomes "youtobe:<name>:<searchContain>".
		FileGroup fG = new FileGroup(icon, "Youtobe video", name, searchContain, "");

		groups.add(fG);
		notifyDataSetChanged();
	}

	/**
	 * When nothing is selected, does nothing, not even a callback. Otherwise it unflags the holder
	 * at each stored position, empties the set, refreshes the view, and tells the listener with
	 * -1, -1 that no single item changed.
	 */
	public void clearAllSelection()
	{
		if(!selection.isEmpty())
		{
			for(int i = selection.getCount() - 1; i >= 0; i--)
			{
				int child = selection.getItem(i).getChildPosition();
				int parent = selection.getItem(i).getGroupPosition();
				FileHolder file = getFileHolder(parent, child);
				file.isSelection = false;
			}

			clearSelection();
			notifyDataSetChanged();

			if(listener != null)
			{
				listener.onItemSelected(sourceId, -1, -1, selection);
			}
		}
	}

	public void deleteGroup(int groupPosition)
	{
		if(database != null)
		{
			if(database.deleteNote(getGroupItem(groupPosition).getKey()))
			{
				removeGroup(groupPosition);
			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return getFileHolder(groupPosition, childPosition);
	}

	/**
	 * The child position doubles as its id.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		FileHolder file = getFileHolder(groupPosition, childPosition);
		ChildViewHolder viewHolder;

		int icon;

		// Views are inflated and looked up only for new rows. Recycled rows reuse the
		// ChildViewHolder stored in the tag.
		if(convertView == null)
		{
			int layout = context.getResources().getIdentifier("layout/processfile_file_view", null, context.getPackageName());

			convertView = inflater.inflate(layout, parent, false);

			viewHolder = new ChildViewHolder();

			int name = context.getResources().getIdentifier("id/TextView01", null, context.getPackageName());
			viewHolder.name = (TextView)convertView.findViewById(name);

			int data = context.getResources().getIdentifier("id/TextView02", null, context.getPackageName());
			viewHolder.data = (TextView)convertView.findViewById(data);

			int date = context.getResources().getIdentifier("id/TextViewDate", null, context.getPackageName());
			viewHolder.date = (TextView)convertView.findViewById(date);

			int icon1 = context.getResources().getIdentifier("id/fd_Icon1", null, context.getPackageName());
			viewHolder.icon = (ImageView)convertView.findViewById(icon1);

			int selectButton = context.getResources().getIdentifier("id/selection_files", null, context.getPackageName());
			viewHolder.selectButton = (ImageView)convertView.findViewById(selectButton);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ChildViewHolder)convertView.getTag();
		}

		// Local and network files and folders show a drawable named by file.image. Files ending in
		// .jpg or .png, all lower or all upper case, then have that icon replaced by the picture
		// itself.
		if(file.format.equalsIgnoreCase("f_dir") || file.format.equalsIgnoreCase("f_file")
				|| file.format.equalsIgnoreCase("f_dir_smb") || file.format.equalsIgnoreCase("f_file_smb"))
		{
			icon = context.getResources().getIdentifier("drawable/" + file.image, null, context.getPackageName());
			Drawable drawable = context.getResources().getDrawable(icon);
			viewHolder.icon.setImageDrawable(drawable);

			if(file.path.endsWith(".jpg") || file.path.endsWith(".JPG") || file.path.endsWith(".png") ||
					file.path.endsWith(".PNG"))
			{
				imageLoader.displayImage("file://" + file.path, viewHolder.icon);
			}

			// The "directory_up" row gets no select button. It is made INVISIBLE rather than GONE,
			// so it still takes up its space in the row layout.
			if(!file.image.equalsIgnoreCase("directory_up"))
			{
				viewHolder.selectButton.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.selectButton.setVisibility(View.INVISIBLE);
			}
		}
		else if(file.format.equalsIgnoreCase("f_app"))
		{
			// App rows show the package's own icon and are always selectable.
			viewHolder.icon.setImageDrawable(file.packageIcon);
			viewHolder.selectButton.setVisibility(View.VISIBLE);
		}
		else if(file.format.equalsIgnoreCase("f_youtobe"))
		{
			if(!file.image.equals(""))
			{
				imageLoader.displayImage(file.image, viewHolder.icon);
			}
			else
			{
				// A recycled row drops the previous row's icon and any thumbnail load still on its way.
				viewHolder.icon.setTag(null);
				viewHolder.icon.setImageResource(context.getResources().getIdentifier("drawable/file_icon", null, context.getPackageName()));
			}

			// Video rows become selectable only after the two-day window has passed.
			if(timeSetupExpired == true)
			{
				viewHolder.selectButton.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.selectButton.setVisibility(View.INVISIBLE);
			}
		}

		// These null checks let layouts that lack any of these views still bind.
		if(viewHolder.name != null)
		{
			viewHolder.name.setText(file.getName());
		}

		if(viewHolder.data != null)
		{
			viewHolder.data.setText(file.data);
		}

		if(viewHolder.date != null)
		{
			viewHolder.date.setText(file.date);
		}

		if(viewHolder.selectButton != null)
		{
			// A new listener is attached on every bind, so a recycled button carries this row's
			// holder and positions, not those of the row it showed before.
			viewHolder.selectButton.setOnClickListener(new ChildClickListener(this, file, groupPosition, childPosition));

			int icon_uncheck = context.getResources().getIdentifier("drawable/icon_checked", null, context.getPackageName());
			int icon_checked = context.getResources().getIdentifier("drawable/icon_checked_set", null, context.getPackageName());

			// The "icon_checked_set" drawable marks a selected file, and "icon_checked" an
			// unselected one.
			viewHolder.selectButton.setImageResource(file.isSelection ? icon_checked : icon_uncheck);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return groups.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return getGroupItem(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return groups.size();
	}


	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		GroupViewHolder viewHolder;
		FileGroup group = getGroupItem(groupPosition);

		if(convertView == null)
		{
			int layout = context.getResources().getIdentifier("layout/processfile_expand_item_view_parent", null, context.getPackageName());
			convertView = inflater.inflate(layout, parent, false);

			viewHolder = new GroupViewHolder();

			int icon = context.getResources().getIdentifier("id/image_icon", null, context.getPackageName());
			viewHolder.icon = (ImageView)convertView.findViewById(icon);

			int name = context.getResources().getIdentifier("id/name_device", null, context.getPackageName());
			viewHolder.name = (TextView)convertView.findViewById(name);

			int path = context.getResources().getIdentifier("id/current_path", null, context.getPackageName());
			viewHolder.path = (TextView)convertView.findViewById(path);

			int deleteButton = context.getResources().getIdentifier("id/del_computer", null, context.getPackageName());
			viewHolder.deleteButton = (ImageView)convertView.findViewById(deleteButton);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (GroupViewHolder)convertView.getTag();
		}

		// The group row shows its icon, its title and, under it, its description rather than its
		// path.
		viewHolder.icon.setImageResource(group.getIconRes());
		viewHolder.name.setText(group.getTitle());
		viewHolder.path.setText(group.getDescription());

		// Expanded groups show a green title and collapsed ones a magenta title.
		if(isExpanded == true)
		{
			viewHolder.name.setTextColor(Color.GREEN);
		}
		else
		{
			viewHolder.name.setTextColor(Color.MAGENTA);
		}

		if(viewHolder.deleteButton != null)
		{
			int iconComputer = context.getResources().getIdentifier("drawable/icon_computer", null, context.getPackageName());
			int iconYoutobe = context.getResources().getIdentifier("drawable/icon_youtobe", null, context.getPackageName());

			// Only computer and video search groups are deletable, recognised by their icon
			// resource ids. Any other group using one of these icons would also show the button.
			if(group.getIconRes() == iconComputer || group.getIconRes() == iconYoutobe)
			{
				viewHolder.deleteButton.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.deleteButton.setVisibility(View.GONE);
			}

			// Rebuilt on every bind so a recycled row deletes its current group position.
			viewHolder.deleteButton.setOnClickListener(new GroupDeleteListener(this, groupPosition));
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
