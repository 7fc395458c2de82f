/*
 * Shows the video site's search results in a list and reports what the user does to an
 * EventFileClick listener. findByVoice fetches and parses the results on a new thread and posts
 * them through a main-looper handler to showResult. showResult replaces the adapter's rows and
 * hands a copy of the list to onApplyResultClick. A row click passes the row to the adapter's
 * toggleItem and then to onItemFileClick, and the adapter's selection events go to onItemSelected.
 */
package com.galmenix.files.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmenix.files.common.FileHolder;
import com.galmenix.files.common.MyDir;
import com.galmenix.files.common.Size;
import com.galmenix.files.common.Utils;
import com.galmenix.files.event.EventFileClick;
import com.galmenix.files.event.EventFileSelected;
import com.galmenix.files.fragment.ManagerSelectedItem;
import com.galmenix.files.fragment.YoutubeVideoAdapter;
import com.solsavia.apk.explorer.default_.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The YouTube list: the video site's search results (Utils.getVideoSite, GET /search?q=) as
 * f_youtobe rows in a YoutubeVideoAdapter. A row click selects the row and hands it to
 * onItemFileClick; the found list goes to onApplyResultClick as the playlist.
 */
public class YoutobeVideoListView extends ListView
{
	private final int requestCode;
	private final EventFileClick listener;
	private final YoutubeVideoAdapter adapter;
	/**
	 * Bound to the main looper, so results built on the worker thread reach the adapter on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public YoutobeVideoListView(int id, EventFileClick event, Context context, Size size, MyDir dir)
	{
		super(context);
		requestCode = id;
		listener = event;

		adapter = new YoutubeVideoAdapter(id, context, dir);
		adapter.setOnFileSelectedListener(new EventFileSelected()
		{
			@Override
			public void onItemSelected(int source, int group, int child, ManagerSelectedItem selectedItems)
			{
				// Passes the adapter's source value on as it is, while row clicks use requestCode.
				listener.onItemSelected(source, group, child, selectedItems);
			}
		});
		setAdapter(adapter);

		setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
			{
				FileHolder holder = adapter.getItemAt(position);
				adapter.toggleItem(holder);
				listener.onItemFileClick(requestCode, holder);
			}
		});
	}

	/** Searches the video site for query off the main thread and shows what it finds. */
	public void findByVoice(final String query)
	{
		// The site address is read on the calling thread, before the worker starts.
		final String site = Utils.getVideoSite(getContext());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// found stays null when search throws, whether from the network, an error status
				// or bad JSON; showResult reports all of these as an unreachable site.
				List<FileHolder> found = null;
				try
				{
					found = search(site, query);
				}
				catch(Exception e)
				{
				}
				final List<FileHolder> result = found;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						showResult(query, result);
					}
				});
			}
		}).start();
	}

	private void showResult(String query, List<FileHolder> result)
	{
		// A failed search or an empty answer keeps the rows shown before.
		if(result == null)
		{
			Utils.ShowToast(getContext(), "Cannot reach the video site");
			return;
		}
		if(result.isEmpty())
		{
			Utils.ShowToast(getContext(), "No video found for \"" + query + "\"");
			return;
		}
		// The selection is cleared before the rows are replaced, so no selection carries over to
		// the new rows.
		adapter.clearAllSelection();
		adapter.getItems().clear();
		adapter.getItems().addAll(result);
		adapter.notifyDataSetChanged();
		// The listener gets its own copy, separate from the adapter's list.
		listener.onApplyResultClick(requestCode, new ArrayList<FileHolder>(result));
	}

	private static List<FileHolder> search(String site, String query) throws Exception
	{
		URL url = new URL(site + "/search?q=" + URLEncoder.encode(query, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		// Ten-second connect and read timeouts; running out of time throws, and the search counts
		// as failed.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try
		{
			// For an error status, HttpURLConnection's getInputStream throws, which ends the
			// search before any parsing.
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[4096];
			int n;
			while((n = in.read(buffer)) != -1)
			{
				body.write(buffer, 0, n);
			}
			in.close();
		}
		finally
		{
			connection.disconnect();
		}

		// The body must be a JSON array of objects with title, lengthMs, id and thumbnail; one
		// missing key makes getString or getInt throw and fails the whole search.
		JSONArray videos = new JSONArray(body.toString("UTF-8"));
		List<FileHolder> result = new ArrayList<FileHolder>();
		for(int i = 0; i < videos.length(); i++)
		{
			JSONObject video = videos.getJSONObject(i);
			// The row's path is the video id, its image the thumbnail URL and its data the length.
			FileHolder holder = new FileHolder(video.getString("title"), FileUtils.formatTime(video.getInt("lengthMs")), "",
					video.getString("id"), video.getString("thumbnail"), "f_youtobe");
			// Each row records its place as group 0 and child i, matching its index in the list.
			holder.posGroup = 0;
			holder.posChild = i;
			result.add(holder);
		}
		return result;
	}
}
