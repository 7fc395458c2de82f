/*
 * Runs a screen-recording screen whose frames are built by drawing the enabled overlay segments of
 * a ScreenAdapter, then muxes a recorded or picked audio track into a video with an FFmpeg job
 * owned by the hosting SplashActivity. Call the constructor, then init to create the
 * ScreenRecorder and wire the record, choose-music and photo buttons, then addSegment to stack
 * overlay views into the container. A record tap pauses the segments and opens a stop-time dialog
 * whose confirmation starts recording. The recorder callbacks capture the video and audio paths
 * that addMusicToVideo combines, either automatically after a stop or through a two-step file
 * picker.
 */
package com.camera.show.editor.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.photo.slide.show.mask.R;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.common.Size;
import com.galmenix.files.common.Utils;
import com.galmenix.files.event.EventFileClick;
import com.galmenix.files.event.EventResultFFmpeg;
import com.galmenix.files.fragment.FileSearchFragment;
import com.galmenix.files.fragment.ManagerSelectedItem;
import com.galmenix.files.main.CommandHolder;
import com.solsavia.apk.explorer.default_.AppConfig;
import com.solsavia.apk.explorer.default_.FileUtils;
import com.solsavia.apk.explorer.default_.RecorderListener;
import com.solsavia.apk.explorer.default_.ScreenRecorder;
import com.daldavel.library.SplashActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class AddMusicController {

	/**
	 * Dialog callbacks for the stop-time setting: the dialog body is built by createTimeStopView,
	 * and confirming starts recording.
	 */
	private final DialogActionListener timeStopCallback = new DialogActionListener() {
		
		@Override
		public void onCancel(int itemId) {		
			
		}
		
		@Override
		public boolean confirmApply(int itemId) {			
			// With the recorder idle, this toggle starts a recording in AppConfig.recordFolder;
			// before init the recorder is null and confirming does nothing.
			if(recorder != null) {
				recorder.toggleRecording(AppConfig.recordFolder, 60);
			}
			return true;
		}
		
		@Override
		public void attachContent(ViewGroup root) {
			// Seeds the bar with the current panel video's length in seconds, inside a 3600 s (one
			// hour) range with a divider of 1.
			int currentDuration = getCurrentDuration();
			View view = createTimeStopView(root, "item_time_stop", 60 * 60, 1, currentDuration);
			root.addView(view);		
		}
	};

	/**
	 * Builds the stop-time editor: an auto-copy checkbox that flips the autoAddMusic field shared
	 * with onRecordingStopped, and a seek bar in whole seconds nudged by two ButtonValue steppers.
	 * Only the "item_time_stop" type forwards the bar value to recorder.setDelaySeconds; other
	 * types just update the label.
	 */
	public View createTimeStopView(ViewGroup group, final String itemType, int maxDuration, int divider, int currentDuration) {
    	View view = LayoutInflater.from(context).inflate(R.layout.duration_setting_time_record_stop, group, false);
    	final TextView autoCopyInfo = (TextView) view.findViewById(R.id.inf_auto_add_music);
    	autoCopyInfo.setText(autoAddMusic ? "Auto copy music: ON" : "Auto copy music: OFF");
    	
    	final ImageView autoCopyCheck = (ImageView) view.findViewById(R.id.set_auto_add_music);
    	autoCopyCheck.setImageResource(autoAddMusic? R.drawable.icon_checked_set : R.drawable.icon_checked);
    	autoCopyCheck.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				autoAddMusic = !autoAddMusic;
				autoCopyCheck.setImageResource(autoAddMusic? R.drawable.icon_checked_set : R.drawable.icon_checked);
				autoCopyInfo.setText(autoAddMusic ? "Auto copy music: ON" : "Auto copy music: OFF");
			}
		});
        final TextView durationText = (TextView) view.findViewById(R.id.dur_text);       
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() 
        {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(itemType.equalsIgnoreCase("item_time_stop")) {
					if(recorder != null) {
						recorder.setDelaySeconds(progress);
					}
				}
				// Progress is seconds, so 90 is passed as 90000 ms to formatDuration and the label
				// ends in "= 90 s".
				durationText.setText("Recorder stoped: "+FileUtils.formatDuration(progress * 1000) + " = "+ Integer.toString(progress) + " s");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
        };
        
        final SeekBar adjustBar = (SeekBar) view.findViewById(R.id.adjust_duration);
        adjustBar.setMax(maxDuration);
        // The start value is handed to the listener itself, since setProgress fires nothing when
        // the bar already holds it (0); so the recorder always gets the value shown.
        adjustBar.setOnSeekBarChangeListener(listener);
        adjustBar.setProgress(currentDuration);
        listener.onProgressChanged(adjustBar, currentDuration, false);
		
        // Stepper buttons move the seek bar, and setProgress then fires the seek-bar listener, so
        // the recorder and label follow the stepper.
        final ButtonValue.ValueChangeListener listener2 = new ButtonValue.ValueChangeListener() {			
			@Override
			public void onValueChanged(ButtonValue button, int baseValue, int currentValue) {				
				switch(button.getId()) {
				case (R.id.dec_adjust_duration) : {
					adjustBar.setProgress(currentValue);
				}
				break;
				case (R.id.inc_adjust_duration) : {
					adjustBar.setProgress(currentValue);
				}
				break;
				default :
					break;
				}
			}
			
			@Override
			public void onReleased(ButtonValue button, int value) {				
			}
			
			@Override
			public void onPressed(ButtonValue button, int value) {	
				// On each press the stepper is bounded to the bar's range (0 for decrement, the
				// bar's max for increment) and restarted from the bar's current progress, so
				// stepping continues from wherever the bar was dragged.
				final SeekBar adjust = (SeekBar) view.findViewById(R.id.adjust_duration);
				switch(button.getId()) {
				case (R.id.dec_adjust_duration) : {
					button.setMinValue(0);
				}
				break;
				case (R.id.inc_adjust_duration) : {
					button.setMaxValue(adjust.getMax());
				}
				break;
				default :
					return;
				}			
				button.setValue(adjust.getProgress());				
			}
		};
		
		ButtonValue decDuration = (ButtonValue) view.findViewById(R.id.dec_adjust_duration);
    	decDuration.setValueChangeListener(listener2);
		
		ButtonValue incDuration = (ButtonValue) view.findViewById(R.id.inc_adjust_duration);
		incDuration.setValueChangeListener(listener2);
		return view;
    }   	

    /**
     * Record button: starts via the stop-time dialog when idle, or toggles the running recording
     * off directly.
     */
    private final View.OnClickListener startRecordClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
        	// Recording needs API 18 (JELLY_BEAN_MR2) or later; older devices only get a toast.
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) { 
	        	if(!recording) {
	        		// Segments get onStart before the dialog shows; onRecordingChanged later calls
	        		// onStop on them.
	        		pauseAll();
	        		// Set the recording stop time
	        		showTimeStopDialog(0, "Set the recording stop time");  		
	        	}
	        	else {
	                if (recorder != null) {
	                	recorder.toggleRecording(AppConfig.recordFolder, 60);          
	                }
	        	}
        	}
        	else {
        		FileUtils.showToast(context, "this device not supported");
        	}
		}};
    
    /**
     * context must be an Activity, since the dialog is shown through its fragment manager.
     */
    public void showTimeStopDialog(int requestCode, String titleCreator) {
		ActionDialog dialog = ActionDialog.newInstance(requestCode, context, titleCreator, timeStopCallback);
		dialog.show(((Activity)context).getFragmentManager(), "showTimeStopFragment");
	}
	
	private final View.OnClickListener takePhotoClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(recorder != null) {				
				recorder.saveImage(AppConfig.imageFolder, false);
			}
		}};
    		
	private boolean recording = false;
    /**
     * Recorder events; they update the shared recording flag, the two media paths and the
     * fragment's record and status views.
     */
    private final RecorderListener recorderCallback = new RecorderListener() {
		
		@Override
		public void onRecordingStopped(String filePath) {
			// The finished recording becomes the audio source for the next add-music job.
			audioPath = filePath;
			recording = false;
			
    		AddViewDialogFragment dialog = viewRef.get();
    		if(dialog.recordButton != null) {
    			dialog.recordButton.setText("Record");
    			dialog.recordButton.setTextColor(Color.WHITE);
    		}
    		// Auto-copy only starts when the switch is on and both the captured video path and
    		// this recording's path are non-empty.
    		if(autoAddMusic) {
    			if(!videoPath.isEmpty() && !audioPath.isEmpty()) {
    				// auto start process Add music
    				addMusicToVideo();
        		}
    		}
		}
		
		@Override
		public void onProgress(String msg, long mediaSize) {
    		AddViewDialogFragment dialog = viewRef.get();
    		if(dialog.recordButton != null) {
    			dialog.recordButton.setText(msg);
    		}
		}
		
		@Override
		public void onPrepare() {
			
		}
		
		@Override
		public boolean drawFrame(Canvas canvas) {
            // Holding AppConfig.drawLock for the whole overlay pass keeps each frame from being
            // drawn while another holder of the lock is working.
            synchronized(AppConfig.drawLock) {
				// draw each visible view onto the frame
            	drawOverlays(canvas);        		
				return true;
            }
		}
		
		@Override
		public void onImageSaved(String imagePath) {	
			FileUtils.showToast(context, imagePath);
		}
		
		@Override
		public void onRecordingChanged(boolean current) {
			// The video path is read when recording changes state, so it names the panel's video
			// at that moment, or "" when no MediaTransferPanel segment exists.
			recording = current;	
			
			// Remember vid
			videoPath = getCurrentVideoPath();
			
			// resume all play
			resumeAll();
			final AddViewDialogFragment dialog = viewRef.get();
    		if(dialog.recordButton!= null) {	
    			dialog.recordButton.setTextColor(Color.GREEN);
    		}
		}
		
		@Override
		public void onPausedChanged(boolean current) {
			recording = current;
		}
	};
 	
	/**
	 * Draws segments in adapter order, so later items land on top; an item is skipped when it is
	 * disabled or its view is no longer in the container.
	 */
	private void drawOverlays(Canvas canvas) {
		if (segmentAdapter != null && !segmentAdapter.items.isEmpty()) {
			for (int i = 0; i < segmentAdapter.getCount(); i++) {
				// check view có chưa
				int viewId = segmentAdapter.getItemAt(i).id;
				boolean viewVisible = segmentAdapter.getItemAt(i).enabled;
				if (container.findViewById(viewId) != null && viewVisible) {
					// Lấy từng view trong layout
					EffectPreviewView view = (EffectPreviewView) container.findViewById(viewId);
					view.drawLayer(canvas);
				}
			} // for
		}
	}
	
	/**
	 * Calls onStart on every segment editor; an empty or missing adapter does nothing.
	 */
	private void pauseAll() {
		if (segmentAdapter != null && !segmentAdapter.items.isEmpty()) {
	        for (ScreenItem screenItem : segmentAdapter.items) {
	            screenItem.editor.onStart();
	        }
	    }
	}
	
	private void resumeAll() {
		if (segmentAdapter != null && !segmentAdapter.items.isEmpty()) {
	        for (ScreenItem screenItem : segmentAdapter.items) {
	            screenItem.editor.onStop();
	        }
	    }
	}
	
	private String videoPath;
	private String audioPath;
	/**
	 * Returns the path from the first MediaTransferPanel segment, or "" when there is none.
	 */
	private String getCurrentVideoPath() {
		String path = "";
		if(segmentAdapter != null && !segmentAdapter.items.isEmpty()) {
			for (ScreenItem screenItem : segmentAdapter.items) {
				if(screenItem.editor instanceof MediaTransferPanel) {			
					MediaTransferPanel panel = (MediaTransferPanel) screenItem.editor;	
					return panel.getCurrentPathVideo();
				}
			}
		}
		return path;
	}
	
	/**
	 * Converts the first panel's duration from milliseconds to whole seconds, e.g. 125500 becomes
	 * 125; 0 when no panel exists.
	 */
	private int getCurrentDuration() {
		if(segmentAdapter != null && !segmentAdapter.items.isEmpty()) {
			for (ScreenItem screenItem : segmentAdapter.items) {
				if(screenItem.editor instanceof MediaTransferPanel) {			
					MediaTransferPanel panel = (MediaTransferPanel) screenItem.editor;	
					return panel.getDurationCurrentVideo() / 1000;
				}
			}
		}
		return 0;
	}

	/**
	 * Exposes the fields CommandHolder fills from the constructor arguments to the FFmpeg manager
	 * unchanged.
	 */
	private class AddAudioCommand extends CommandHolder {

		public AddAudioCommand(String audioPath, String videoPath, String output, String whatCommand) {
			super(audioPath, videoPath, output, whatCommand);			
		}

		@Override
		public String getCommand() {
			return this.whatCommand;
		}

		@Override
		public String[] getFFmpegCM() {
			return this.ffmpegCM;
		}

		@Override
		public String getOutputPath() {
			return this.outputpath;
		}    	
	}
    
	/**
	 * context must be a SplashActivity. The manager's queue is cleared so this run holds only this
	 * command, and mvCreating then blocks further runs until onFinish clears it.
	 */
	private void addMusicToVideo() {
    	SplashActivity activity = (SplashActivity) context;
    	if(activity.ffmpegManager != null && !activity.mvCreating) {
    		activity.ffmpegManager.getCommandHolder().clear();
    		
    		String name = new File(this.audioPath).getName();
    		// The output keeps the audio file's name behind a prefix, e.g. audio ".../rec_01.mp4"
    		// gives outputFolder + "[karaoke]-rec_01.mp4".
    		AddAudioCommand command = new AddAudioCommand(this.audioPath, this.videoPath, AppConfig.outputFolder + "[karaoke]-" + name, "videoAddAudio");
    		activity.ffmpegManager.getCommandHolder().add(command);
    		// Start process
    		activity.ffmpegManager.setIResultFFmpegListioner(ffmpegListener);
    		activity.ffmpegManager.execFFmpegRun();
    		activity.mvCreating = true;
    		FileUtils.showToast(context, "Processing add music");
    	}
    	else {
        	FileUtils.showToast(context, "Cannot process at this time");
    	}
    }
	
	private final EventResultFFmpeg ffmpegListener = new EventResultFFmpeg() {
		
		@Override
		public void onStart() {
		}
		
		// Streams FFmpeg progress text into the fragment's status line.
		@Override
		public void onProgress(String args) {
    		final AddViewDialogFragment dialog = viewRef.get();
    		if(dialog.statusText != null) {
    			dialog.statusText.setText(args);
    		}			
		}
		
		// "All finish" ends the job with a toast, and an empty error (a failed or cancelled run)
		// also clears mvCreating.
		@Override
		public void onFinish(String error, String log) {
			SplashActivity activity = (SplashActivity) context;
			if(error.equalsIgnoreCase("All finish")) {				
				activity.mvCreating = false;
				FileUtils.showToast(context, "All finish");
	    		final AddViewDialogFragment dialog = viewRef.get();
	    		if(dialog.statusText != null) {
	    			dialog.statusText.setText("");
	    		}
	            activity.showInterstitial();
			}
			else if(error.isEmpty()) { // ko có lỗi 
				activity.mvCreating = false;
			}
		}
	};
	
	private boolean autoAddMusic = false;
	/**
	 * Opens the first of two pickers: request 1 takes one mp4 from recordFolder as the audio
	 * source, and its result opens request 2 for the target video.
	 */
	private final View.OnClickListener chooseMusicClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {	
			FileUtils.showToast(context, "Choose a video without music");			
			String[] filter = {"", "mp4"};
			showFileSearch(1, fileClickListener, AppConfig.recordFolder, 1, 1, filter);
		}};

    private final EventFileClick fileClickListener = new EventFileClick() {

		@Override
		public void onItemDirClick(int requestCode, String dir) {
			
		}

		@Override
		public void onItemFileClick(int requestCode, FileHolder fileHolder) {
			
		}

		// Only the first selected file is used. A non-empty result returns true even for an
		// unknown request code; null or empty returns false and nothing changes.
		@Override
		public boolean onApplyResultClick(int requestCode, List<FileHolder> listHolders) {
			if(listHolders != null && !listHolders.isEmpty()) {
				switch (requestCode) {
				case 1: {
					audioPath = listHolders.get(0).path;            			
        			FileUtils.showToast(context, "Select a video to copy music");     			
        			String[] filter = {"", "mp4"};
        			showFileSearch(2, fileClickListener, AppConfig.videoFolder, 1, 1, filter);
				}
				break;
				case 2: {
					videoPath = listHolders.get(0).path;        			
        			// and start add music				
        			addMusicToVideo();
				}
				break;
				default : 
					break;
				}
				return true;				
			}
			return false;			
		}

		@Override
		public void onItemSelected(int requestCode, int current, int max, ManagerSelectedItem managerSelectedItem) {
			
		}};
	
    /**
     * Opens the picker rooted at AppConfig.rootPath, starting in homePath, with a 16:9 size;
     * maxSel and mode come from the caller (1 and 1 here).
     */
    private void showFileSearch(int reqCode, EventFileClick listener, String homePath, int maxSel, int mode, String[] filter) {
    	final FileSearchFragment dialog = FileSearchFragment.newInstance(reqCode, listener, context, new Size(16, 9), AppConfig.rootPath, homePath, 0, maxSel, true, mode, filter);
    	dialog.show(((Activity)context).getFragmentManager(), "FileSearchFragment");
	}
    
	/**
	 * Preview size handed to the ScreenRecorder in init, next to the 16:9 frame size from
	 * Utils.getAspectRatio.
	 */
	private int previewWidth = 720;
    private int previewHeight = 410;
    private ScreenRecorder recorder = null;
	/**
	 * The fragment is held weakly, so the controller does not keep it alive; the adapter gets this
	 * controller as its owner.
	 */
	public AddMusicController(Context context, AddViewDialogFragment view) {
		this.context = context;
		this.viewRef = new WeakReference<AddViewDialogFragment>(view);
		this.segmentAdapter = new ScreenAdapter(this.context, this);
	}
	
	/**
	 * Needs init first, since the editor is added to container. The label joins name and id with
	 * CRLF, e.g. "Text" and 1000 give "Text\r\n1000". The newest item's editor becomes the
	 * container's last, topmost child.
	 */
	public synchronized void addSegment(EffectPreviewView editor, String itemName, String holderName) {
		if (segmentAdapter != null && container != null) {
			ScreenItem screenItem = new ScreenItem(nextId, itemName + "\r\n" + Integer.toString(nextId), holderName, editor);
			segmentAdapter.items.add(screenItem);
			segmentAdapter.notifyDataSetChanged();
		}
		nextId++;
		container.addView(segmentAdapter.items.get(segmentAdapter.items.size() - 1).editor);
	}

	private final Context context;
    private final WeakReference<AddViewDialogFragment> viewRef;

	public final ScreenAdapter segmentAdapter;
	/**
	 * Static, so ids keep rising across every controller in the process, starting at 1000.
	 */
	private static int nextId = 1000;

	/**
	 * Inflates with attachToRoot true, so rootView is group itself; the negative spacing makes
	 * neighbouring items overlap by 5 px.
	 */
	public Gallery createGallery(ViewGroup group) {
		View rootView = LayoutInflater.from(this.context).inflate(R.layout.screen_list_view, group, true);

		Gallery listView = (Gallery) rootView.findViewById(R.id.screen_list_view);
		listView.setSpacing(-5);
		listView.setAdapter(segmentAdapter);
		return listView;
	}

	private ViewGroup container;
	/**
	 * Sets the container that overlays draw from, creates the recorder and binds the three
	 * fragment buttons; it must run before any recording or addSegment call.
	 */
	public void init(ViewGroup group) {
		this.container = group;

		// setup trasform record size 
		final Size imageTransfer = Utils.getAspectRatio(16, 9);		
        this.recorder = new ScreenRecorder(this.context, this.recorderCallback, imageTransfer.getWidth(), imageTransfer.getHeight(), previewWidth, previewHeight);

        // setup button
		AddViewDialogFragment view = viewRef.get();
		view.recordButton.setOnClickListener(startRecordClick);
		view.createVideoButton.setOnClickListener(chooseMusicClick);
		view.takePhotoButton.setOnClickListener(takePhotoClick);
	}

	/**
	 * The view is found by the item's id before the item is removed, since the id is gone
	 * afterwards; removing the last item calls onReset.
	 */
	public synchronized void removeSegment(int index) {
		if (segmentAdapter != null && container != null && !segmentAdapter.items.isEmpty()) {
			// delete from layout
			int viewId = segmentAdapter.getItemAt(index).id;
			if (container.findViewById(viewId) != null) {
				container.removeView(container.findViewById(viewId));
			}

			// delete from memory
			segmentAdapter.items.remove(index);
			segmentAdapter.notifyDataSetChanged();
		}

		if (segmentAdapter.items.isEmpty()) {
			onReset();
		}
	}

	public void onReset() {

	}
	
	/**
	 * Clears views and items and stops the recorder; the controller can be reused after init-style
	 * setup of new segments.
	 */
	public void reset() {
		// remove layout
		this.container.removeAllViews();
		if (segmentAdapter != null && !segmentAdapter.items.isEmpty()) {
			segmentAdapter.clearItems();
		}
		
		// release recorded
		if(this.recorder != null) {
			this.recorder.stopRecording(); 
		}
	}

	/**
	 * Opens the per-segment setup dialog for the segment at index; context must be an Activity.
	 */
	public void showSegmentSetup(int index) {
		RecorderProcessDialog.newInstance(index, context, this).show(((Activity)context).getFragmentManager(), "FileSearchFragment");			
	}
}
