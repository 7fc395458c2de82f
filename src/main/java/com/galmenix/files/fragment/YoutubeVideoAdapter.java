/*
 * Shows video search results as a flat list of FileHolder rows, each with a thumbnail, title, path
 * and save button. Row selection uses group 0 in a ManagerSelectedItem, mirrored by each holder's
 * isSelection flag, and defaults to single-select. A separate saveSelection marks the row being
 * saved. SaveClickListener sets it together with the saving flag and calls saveVideo, which runs a
 * TaskDownloadVideo. The task's result reaches SaveTaskCallback, which clears both.
 */
package com.galmenix.files.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmenix.files.common.Const;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.common.Global;
import com.galmenix.files.common.MyDir;
import com.galmenix.files.common.Utils;
import com.galmenix.files.event.EventFileSelected;
import com.galmenix.files.event.EventTaskProcessFile;
import com.galmenix.files.main.TaskDownloadVideo;

import java.util.ArrayList;
import java.util.List;

public class YoutubeVideoAdapter extends BaseAdapter
{
	/**
	 * Package-private so SaveClickListener and SaveTaskCallback can show toasts with it.
	 */
	final Context context;
	private final LayoutInflater inflater;
	private final List<FileHolder> items;

	private final Global imageLoader;
	private final String downloadDir;

	private EventFileSelected listener;

	private final int sourceId;

	private boolean showDownloadButton = false;

	private String selectMode;
	private ManagerSelectedItem selection = new ManagerSelectedItem();

	/**
	 * Marks at most the row whose save is in progress, at group 0 and that row's position. It is
	 * read to pick the save button's icon.
	 */
	final ManagerSelectedItem saveSelection = new ManagerSelectedItem();

	/**
	 * True from a save's start until its result arrives. Only SaveClickListener sets it, and only
	 * SaveTaskCallback clears it.
	 */
	boolean saving = false;

	/**
	 * One callback shared by every download this adapter starts.
	 */
	private final EventTaskProcessFile saveCallback = new SaveTaskCallback(this);

	public YoutubeVideoAdapter(int source, final Context ctx, final MyDir dir)
	{
		super();

		selectMode = Const.SINGLE_SELECT;

		context = ctx;
		sourceId = source;

		inflater = LayoutInflater.from(ctx);
		items = new ArrayList<FileHolder>();
		imageLoader = new Global(context);

		// Falls back to the storage root when no MyDir is given or its download path is empty.
		downloadDir = (dir == null || dir.getDownloadDir().isEmpty()) ? Const.SDCARD_DIR : dir.getDownloadDir();

		long timeCache = Utils.convertDayToMilisecond(2);
		long timeNow = System.currentTimeMillis();
		long timeSetup = Utils.getLongPreferences(context, "timeSetup");

		// Save buttons show only once more than two days have passed since the stored "timeSetup"
		// time. The value is fixed for the adapter's life.
		showDownloadButton = timeNow - timeSetup > timeCache;

	}

	private View buildItemView(final int position, View convertView, final ViewGroup parent)
	{
		final FileHolder holder = getItemAt(position);
		YoutubeViewHolder viewHolder;

		if(convertView == null)
		{
			int layout = context.getResources().getIdentifier("layout/processfile_youtobe_item_view", null, context.getPackageName());
			convertView = inflater.inflate(layout, parent, false);

			viewHolder = new YoutubeViewHolder();

			int icon = context.getResources().getIdentifier("id/video_icon", null, context.getPackageName());
			viewHolder.icon = (ImageView)convertView.findViewById(icon);

			int title = context.getResources().getIdentifier("id/video_title", null, context.getPackageName());
			viewHolder.title = (TextView)convertView.findViewById(title);

			int url = context.getResources().getIdentifier("id/video_url", null, context.getPackageName());
			viewHolder.url = (TextView)convertView.findViewById(url);

			int downloadButton = context.getResources().getIdentifier("id/btn_download", null, context.getPackageName());
			viewHolder.downloadButton = (ImageView)convertView.findViewById(downloadButton);
			// Visibility is set only at inflation. That is enough because showDownloadButton never
			// changes after the constructor.
			viewHolder.downloadButton.setVisibility(showDownloadButton ? View.VISIBLE : View.GONE);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (YoutubeViewHolder)convertView.getTag();
		}

		if(holder.image.equals("") == false)
		{
			imageLoader.displayImage(holder.image, viewHolder.icon);
		}
		else
		{
			// A recycled row drops the previous video's thumbnail and any load still on its way.
			viewHolder.icon.setTag(null);
			viewHolder.icon.setImageResource(context.getResources().getIdentifier("drawable/icon_youtobe", null, context.getPackageName()));
		}

		// Selected rows get an opaque green icon background, and other rows the same green at
		// alpha 0x20.
		viewHolder.icon.setBackgroundColor(Color.parseColor(holder.isSelection ? "#00ff00" : "#2000ff00"));
		viewHolder.title.setText(holder.name);
		viewHolder.url.setText(holder.path);

		final int save_icon_pre = context.getResources().getIdentifier("drawable/icon_save_file_pressed", null, context.getPackageName());
		final int save_icon_not_pre = context.getResources().getIdentifier("drawable/icon_save_file", null, context.getPackageName());
		// A result other than -1 from checkSelected means this position is marked as being saved.
		if(saveSelection.checkSelected(0, position) != -1)
		{
			viewHolder.downloadButton.setImageResource(save_icon_pre);
		}
		else
		{
			viewHolder.downloadButton.setImageResource(save_icon_not_pre);
		}

		// Rebuilt on every bind so the button refers to this row's position and holder rather than
		// a recycled row's.
		viewHolder.downloadButton.setOnClickListener(new SaveClickListener(this, position, holder, viewHolder, save_icon_pre, save_icon_not_pre));
		return convertView;
	}

	private void startDownload(int what, final String videoId, final String name, final String path)
	{
		TaskDownloadVideo task = new TaskDownloadVideo(what, context, videoId, name, path);
		task.setEventTaskProcessFile(saveCallback);
		// The task reports back through saveCallback, which ends the saving state.
		task.Run();
	}

	final void saveVideo(final FileHolder holder)
	{
		// The video's path is its id, its name the file name, and downloadDir the target.
		startDownload(10, holder.path, holder.name, downloadDir);
	}

	public FileHolder getItemAt(int position)
	{
		// Returns null instead of throwing for positions outside 0..count-1. With three items,
		// position 3 gives null.
		return position < 0 || position > getCount() - 1 ? null : items.get(position);
	}

	public List<FileHolder> getItems()
	{
		return items;
	}

	/**
	 * Any mode other than multi-select clears earlier selections first. The holder's posChild
	 * serves as its row position, and the group is always 0.
	 */
	public void toggleItem(FileHolder item)
	{
		if(!selectMode.equalsIgnoreCase(Const.MULTI_SELECT))
		{
			clearAllSelection();
		}

		getItemAt(item.posChild).isSelection = selection.toggleSelection(0, item.posChild);
		notifyDataSetChanged();

		if(listener != null)
		{
			listener.onItemSelected(sourceId, 0, item.posChild, selection);
		}
	}

	public void setOnFileSelectedListener(EventFileSelected listener)
	{
		this.listener = listener;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	/**
	 * Empties only the position set and leaves the holder flags and the view untouched.
	 */
	public void clearSelection()
	{
		if(!selection.isEmpty())
		{
			selection.removeAllSelection();
		}
	}

	public void clearAllSelection()
	{
		if(!selection.isEmpty())
		{
			// Unflags each holder at a stored position before the set is emptied. It does nothing
			// when nothing is selected, and otherwise tells the listener -1, -1 afterwards.
			for(int i = selection.getCount() - 1; i >= 0; i--)
			{
				int child = selection.getItem(i).getChildPosition();
				FileHolder item = getItemAt(child);
				item.isSelection = false;
			}

			clearSelection();
			notifyDataSetChanged();

			if(listener != null)
			{
				listener.onItemSelected(sourceId, -1, -1, selection);
			}
		}
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return buildItemView(position, convertView, parent);
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isEmpty()
	{
		return items == null || items.isEmpty();
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}


}
