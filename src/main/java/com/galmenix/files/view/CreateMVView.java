/*
 * Collects the inputs for an MV and hands them on. Each pick button opens a FileSearchFragment
 * whose answer comes back through pickEvent, which stores the music path, voice path or
 * backgrounds according to the request code and refreshes the three path texts. The seek bars keep
 * their labels in step with their progress. The create button checks that all three choices are
 * made, then packs them into a CreateMVHolder with the volumes as fractions, the offsets and the
 * voice's measured length, and passes it to the listener under this view's id.
 */
package com.galmenix.files.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmenix.files.common.Const;
import com.galmenix.files.common.CreateMVHolder;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.common.MyDir;
import com.galmenix.files.common.Size;
import com.galmenix.files.common.Utils;
import com.galmenix.files.event.EventCreateMV;
import com.galmenix.files.event.EventFileClick;
import com.galmenix.files.fragment.FileSearchFragment;
import com.galmenix.files.fragment.ManagerSelectedItem;
import com.photo.slide.show.mask.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * The MV maker: a music video, a recorded voice and backgrounds (one mp4, or jpg images), each
 * picked with FileSearchFragment, the voice and music volumes (0-200 %) and offsets (ms), and a
 * create button that hands them in a CreateMVHolder to onCreateMV.
 */
public class CreateMVView extends FrameLayout
{
	/**
	 * Request codes given to FileSearchFragment and read back in onApplyResultClick to tell which
	 * choice a result belongs to.
	 */
	private static final int PICK_MUSIC = 1;
	private static final int PICK_VOICE = 2;
	private static final int PICK_BACKGROUND = 3;

	private final int id;
	private final EventCreateMV listener;
	private final Context context;
	private final MyDir dirs;

	/**
	 * An empty string means nothing has been chosen yet, and the create button refuses to go on
	 * while either path or the background list is empty.
	 */
	private String pathMusic = "";
	private String pathVoice = "";
	/**
	 * Holds either a single mp4 or one or more jpg images, as setBackgrounds leaves it;
	 * setPreviewFiles puts in exactly one entry.
	 */
	private final List<FileHolder> backgrounds = new ArrayList<FileHolder>();

	private final TextView infText;
	private final TextView musicText;
	private final TextView voiceText;
	private final TextView backgroundText;
	private final SeekBar voiceVolume;
	private final SeekBar voiceOffset;
	private final SeekBar musicVolume;
	private final SeekBar musicOffset;

	/**
	 * The flag and the object are as SplashActivity passes them (false, null); nothing here
	 * reads them.
	 */
	public CreateMVView(int id, EventCreateMV listener, Context context, boolean flag, Object unused, MyDir dirs)
	{
		super(context);
		this.id = id;
		this.listener = listener;
		this.context = context;
		this.dirs = dirs;

		LayoutInflater.from(context).inflate(R.layout.createmv_view, this, true);
		infText = (TextView)findViewById(R.id.inf_text);
		musicText = (TextView)findViewById(R.id.music_path);
		voiceText = (TextView)findViewById(R.id.voice_path);
		backgroundText = (TextView)findViewById(R.id.bg_path);
		// In each format, %d is the progress and %% a literal percent sign, so a volume progress
		// of 150 shows "Voice volume 150 %".
		voiceVolume = bindSeekBar(R.id.voice_volume, R.id.text_voice_volume, "Voice volume %d %%");
		voiceOffset = bindSeekBar(R.id.voice_offset, R.id.text_voice_offset, "Voice offset %d ms");
		musicVolume = bindSeekBar(R.id.music_volume, R.id.text_music_volume, "Music volume %d %%");
		musicOffset = bindSeekBar(R.id.music_offset, R.id.text_music_offset, "Music offset %d ms");

		// Each picker opens in its own folder and may return at most 1 file for music and voice,
		// or 100 for backgrounds; the filter's second element lists the allowed extensions,
		// separated by spaces.
		findViewById(R.id.choose_music_btn).setOnClickListener(pickClick(PICK_MUSIC, dirs.getDownloadDir(), 1, new String[] {"", "mp4"}));
		findViewById(R.id.choose_voice_btn).setOnClickListener(pickClick(PICK_VOICE, dirs.getVoiceDir(), 1, new String[] {"", "wav mp3"}));
		findViewById(R.id.choose_bg_btn).setOnClickListener(pickClick(PICK_BACKGROUND, dirs.getBackgroundDir(), 100, new String[] {"", "mp4 jpg"}));
		findViewById(R.id.create_mv_btn).setOnClickListener(createClick);
		setInf("Choose a music video, a voice and a background");
	}

	/**
	 * Sets the label once from the bar's current progress, so it is right before the first change,
	 * and then rewrites it on every change; the bar is returned so the create button can read its
	 * progress later.
	 */
	private SeekBar bindSeekBar(int seekId, int textId, final String format)
	{
		final TextView text = (TextView)findViewById(textId);
		SeekBar seekBar = (SeekBar)findViewById(seekId);
		text.setText(String.format(format, seekBar.getProgress()));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
			{
				text.setText(String.format(format, progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar)
			{
			}
		});
		return seekBar;
	}

	/**
	 * The view's context must be an Activity, because its fragment manager is reached through a
	 * cast when the button is clicked.
	 */
	private View.OnClickListener pickClick(final int requestCode, final String homePath, final int maxSelect, final String[] filters)
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FileSearchFragment.newInstance(requestCode, pickEvent, context, new Size(16, 9), dirs.getLocalDir(), homePath, Const.STYLE_OPEN, maxSelect, true, 1, filters)
						.show(((Activity)context).getFragmentManager(), "FileSearchFragment");
			}
		};
	}

	private final EventFileClick pickEvent = new EventFileClick()
	{
		@Override
		public void onItemSelected(int requestCode, int group, int child, ManagerSelectedItem selectedItems)
		{
		}

		@Override
		public void onItemFileClick(int requestCode, FileHolder fileHolder)
		{
		}

		@Override
		public boolean onApplyResultClick(int requestCode, List<FileHolder> fileHolders)
		{
			// A null or empty answer returns false and leaves every earlier choice as it was.
			if(fileHolders == null || fileHolders.isEmpty())
			{
				return false;
			}
			if(requestCode == PICK_MUSIC)
			{
				// Only the first returned file is used for music and voice, even when more come
				// back.
				pathMusic = fileHolders.get(0).path;
			}
			else if(requestCode == PICK_VOICE)
			{
				pathVoice = fileHolders.get(0).path;
			}
			else if(requestCode == PICK_BACKGROUND)
			{
				setBackgrounds(fileHolders);
			}
			// Refreshes all three texts, not only the one that changed.
			showFiles();
			return true;
		}

		@Override
		public void onItemDirClick(int requestCode, String dir)
		{
		}
	};

	/**
	 * One mp4 when the first is an mp4, otherwise the jpg images among them.
	 */
	private void setBackgrounds(List<FileHolder> fileHolders)
	{
		backgrounds.clear();
		// Only the first file's extension decides. [a.mp4, b.jpg] keeps just a.mp4, while [b.jpg,
		// a.mp4] keeps just b.jpg. If none are jpg, for example [c.png], the list ends up empty
		// and the create button refuses.
		if(Utils.checkExtendsFile(fileHolders.get(0).path).equalsIgnoreCase("mp4"))
		{
			backgrounds.add(fileHolders.get(0));
			return;
		}
		for(FileHolder fileHolder : fileHolders)
		{
			if(Utils.checkExtendsFile(fileHolder.path).equalsIgnoreCase("jpg"))
			{
				backgrounds.add(fileHolder);
			}
		}
	}

	private void showFiles()
	{
		musicText.setText(pathMusic);
		voiceText.setText(pathVoice);
		// No backgrounds shows "", one shows its path, and three shows "3 images".
		backgroundText.setText(backgrounds.isEmpty() ? "" : backgrounds.size() == 1 ? backgrounds.get(0).path : backgrounds.size() + " images");
	}

	private final View.OnClickListener createClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(pathMusic.isEmpty() || pathVoice.isEmpty() || backgrounds.isEmpty())
			{
				setInf("Choose a music video, a voice and a background first");
				return;
			}
			CreateMVHolder holder = new CreateMVHolder();
			holder.pathMusic = pathMusic;
			holder.pathVoice = pathVoice;
			// Progress becomes a fraction, so 150 gives 1.5f and 100 gives 1.0f.
			holder.valueVoice = voiceVolume.getProgress() / 100f;
			holder.valueMusic = musicVolume.getProgress() / 100f;
			// The offsets go over as raw progress values, in milliseconds.
			holder.valueSeekVoice = voiceOffset.getProgress();
			holder.valueSeekMusic = musicOffset.getProgress();
			// A copy, so later picks in this view do not change the list the holder carries.
			holder.fileHolders = new ArrayList<FileHolder>(backgrounds);
			// The voice's length is measured here on the click thread; an unreadable file gives 0.
			holder.durationVoice = getDurationMs(pathVoice);
			// A false answer from the listener only shows the "already being created" message; the
			// choices stay as they are.
			if(listener.onCreateMV(id, holder))
			{
				setInf("Creating the MV...");
			}
			else
			{
				setInf("An MV is already being created");
			}
		}
	};

	/**
	 * The length of an audio file in ms: for a WAV file, the "data" section's size over the byte
	 * rate of the "fmt " section, wherever they lie; otherwise from MediaMetadataRetriever; 0 when
	 * unknown.
	 */
	static int getDurationMs(String path)
	{
		// Which branch runs is decided by the file name's extension alone, not by the file's
		// contents.
		if(Utils.checkExtendsFile(path).equalsIgnoreCase("wav"))
		{
			try(RandomAccessFile file = new RandomAccessFile(new File(path), "r"))
			{
				byte[] header = new byte[8];
				long byteRate = 0;
				// Skips the 12-byte RIFF header (the "RIFF" id, the size and the "WAVE" tag) to
				// reach the first chunk.
				file.seek(12);
				while(true)
				{
					// Each chunk starts with a 4-byte ASCII id and a 4-byte little-endian size;
					// start is where the chunk's body begins.
					file.readFully(header);
					String chunk = new String(header, 0, 4, "US-ASCII");
					long size = littleEndian(header, 4), start = file.getFilePointer();
					if(chunk.equals("data"))
					{
						// For example, a data size of 88200 bytes at a byte rate of 88200 gives
						// 1000 ms. If "data" comes before "fmt ", byteRate is still 0 and the
						// result is 0.
						return byteRate > 0 ? (int)(size * 1000 / byteRate) : 0;
					}
					if(chunk.equals("fmt "))
					{
						// The byte rate lies 8 bytes into the fmt body, after the 2-byte format,
						// the 2-byte channel count and the 4-byte sample rate.
						file.seek(start + 8);
						file.readFully(header, 0, 4);
						byteRate = littleEndian(header, 0);
					}
					// Moves to the next chunk; odd sizes carry one pad byte, so a size of 17
					// advances 18 bytes. If no "data" chunk is found, readFully eventually reads
					// past the end and throws, and the catch returns 0.
					file.seek(start + size + (size & 1));
				}
			}
			catch(Exception e)
			{
				return 0;
			}
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// The duration metadata is a string of milliseconds; when it is missing the result is
			// 0.
			return duration == null ? 0 : Integer.parseInt(duration);
		}
		catch(Exception e)
		{
			return 0;
		}
		finally
		{
			try
			{
				// release has its own try, so a failure there cannot replace the value already
				// returned.
				retriever.release();
			}
			catch(Exception e)
			{
			}
		}
	}

	private static long littleEndian(byte[] bytes, int offset)
	{
		// Builds an unsigned 32-bit little-endian value. The 0xFF mask stops negative bytes from
		// sign-extending, so bytes 10 00 00 00 give 16 and FF FF FF FF give 4294967295 rather than
		// -1.
		return (bytes[offset] & 0xFFL) | (bytes[offset + 1] & 0xFFL) << 8 | (bytes[offset + 2] & 0xFFL) << 16 | (bytes[offset + 3] & 0xFFL) << 24;
	}

	/**
	 * Fills music, voice and background from [output video, voice, background].
	 */
	public void setPreviewFiles(List<FileHolder> fileHolders)
	{
		// Needs at least three entries, used in order: music, then voice, then background. Fewer
		// entries make get throw.
		pathMusic = fileHolders.get(0).path;
		pathVoice = fileHolders.get(1).path;
		backgrounds.clear();
		backgrounds.add(fileHolders.get(2));
		showFiles();
	}

	public void setInf(String text)
	{
		infText.setText(text);
	}
}
