/*
 * Hosts a media player screen: it shows the explore dialog, fills its areas with file lists, a
 * preview player and control panels, and records voice over playing tracks to mix into an MV.
 * ExploreFragment asks viewGetEvent for each area's view, and viewGetEvent picks one from the
 * bottomViewState and controlPanelState fields, which the show methods set before asking the
 * fragment to rebuild. File clicks go through fileClickEvent to MediaPreviewFragment, whose
 * playback events in videoStateEvent copy or download the track while recording. When playback
 * stops during a recording, the create-MV view opens, and createMVEvent queues FFmpeg commands
 * whose results arrive in ffmpegResultEvent.
 */
package com.daldavel.library;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;

import com.camera.show.editor.media.AddViewDialogFragment;
import com.ninexgen.activity.MainActivity;
import com.photo.slide.show.mask.R;
import com.galmenix.files.common.CreateMVHolder;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.common.MyDir;
import com.galmenix.files.common.Size;
import com.galmenix.files.event.EventCreateMV;
import com.galmenix.files.event.EventFileClick;
import com.galmenix.files.event.EventGetView;
import com.galmenix.files.event.EventResultFFmpeg;
import com.galmenix.files.event.EventVideoState;
import com.galmenix.files.fragment.ExploreFragment;
import com.galmenix.files.fragment.ManagerSelectedItem;
import com.galmenix.files.main.CommandHolder;
import com.galmenix.files.main.FFmpegManager;
import com.galmenix.files.main.ProcessManager;
import com.galmenix.files.main.TaskCopyFile;
import com.galmenix.files.main.TaskDownloadVideo;
import com.galmenix.files.view.CreateMVView;
import com.galmenix.files.view.ExploreListView;
import com.galmenix.files.view.YoutobeVideoListView;
import com.solsavia.apk.explorer.default_.AppPaths;
import com.solsavia.apk.explorer.default_.FileUtils;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.solsavia.apk.explorer.default_.ProcessControlView;
import com.solsavia.apk.explorer.default_.MediaPreviewFragment;
import com.solsavia.apk.explorer.default_.KaraokeControlView;
import com.solsavia.apk.explorer.default_.AdFragment;
import com.solsavia.apk.explorer.default_.AdManager;
import com.recorder.process.voice.common.VoiceRecordListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SplashActivity extends YouTubeBaseActivity {
    /**
     * Created in initServices with ads switched on; every ad call checks it for null and
     * isAdsEnabled before use.
     */
    private AdManager adsController;

    /**
     * Set by the first back press and cleared by a posted runnable after 5 seconds; a second press
     * while it is set finishes the activity.
     */
    private boolean backPressedOnce = false;
    /**
     * Dialog that owns every screen area; replaced in openExploreDialog and read by the show
     * methods and click handlers without a null check.
     */
    private ExploreFragment exploreFragment = null;
    /**
     * Built in onGetTopView when the fragment asks for its top area; its file list is the playlist
     * that onApplyResultClick fills and onItemFileClick searches.
     */
    private MediaPreviewFragment mediaPreviewFragment = null;
    /**
     * Built in openExploreDialog with request code 102; onGetBottomView returns it for state 1 and
     * onGetMidView returns its controller for panel state 1.
     */
    private ExploreListView downloadListView = null;
    /**
     * File most recently clicked in the explore lists; the playback and recording callbacks read
     * it instead of the file passed to them.
     */
    private FileHolder selectedFile = null;

    // 1: download list, 2: youtube list, 3: create MV
    private int bottomViewState = 1;
    // 1: control panel, 2: karaoke controls, 3: process controls
    private int controlPanelState = 1;
    /**
     * Replaced with a new view each time onGetBottomView runs in state 3; the FFmpeg result
     * callbacks write progress text into whichever instance is current.
     */
    private CreateMVView createMVView = null;
    /**
     * Built in openExploreDialog with request code 100; also receives the spoken search text in
     * onActivityResult.
     */
    private YoutobeVideoListView youtobeVideoListView = null;

    /**
     * Creates the voice, FFmpeg and ad services; onCreate runs it before openExploreDialog, so the
     * services exist once the dialog starts asking for views.
     */
    private void initServices() {
        mainActivity = new MainActivity(this);
        mainActivity.setVoiceListener(voiceRecordEvent);
        ffmpegManager = new FFmpegManager(this);
        adsController = new AdManager(this, true);
    }

    /**
     * Attached to the rate button of each karaoke panel built in onGetMidView.
     */
    private final View.OnClickListener rateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FileUtils.showRateDialog(SplashActivity.this, "If you like this app, would you mind take a minute to rate this or share on facebook. Thank !");
        }
    };

    /**
     * Karaoke panel built by onGetMidView in state 2; stays null until then, and
     * updateRecordButtons does nothing while it is null.
     */
    private KaraokeControlView controlPanel = null;
    /**
     * Toggles the microphone, then redraws both buttons so their icons match mainActivity's micOn
     * and recording flags.
     */
    private final View.OnClickListener micClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mainActivity.toggleMic();
            updateRecordButtons();
        }
    };
    /**
     * Toggles recording through mainActivity and then redraws the buttons from the new flags.
     */
    private final View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mainActivity.toggleRecord();
            updateRecordButtons();
        }
    };

    /**
     * Picks each icon from the current flag: micOn true gives the switched-on mic image, recording
     * true gives the pressed record image, otherwise the normal images.
     */
    private void updateRecordButtons() {
        if (controlPanel != null) {
            controlPanel.micButton.setImageResource((mainActivity.micOn == true) ? (R.drawable.mic_icon_turn_on) : (R.drawable.mic_icon));
            controlPanel.recordButton.setImageResource((mainActivity.recording == true) ? (R.drawable.record_icon_pressed) : (R.drawable.record_icon_nomar));
        }
    }

    /**
     * Wired to the cancel button of the process panel; stops the running FFmpeg command queue if
     * the manager exists.
     */
    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ffmpegManager != null) {
                ffmpegManager.cancelFFmpegRun();
            }
        }
    };

    /**
     * Opens the start popup next to the tapped view and runs the action of the chosen item; the
     * handler returns true for every item, matched or not.
     */
    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            PopupMenu popup = new PopupMenu(SplashActivity.this, view);
            // Resolves the menu resource by name at run time; the item ids in the switch below
            // must exist in that menu.
            int menuId = getResources().getIdentifier("menu/popup_start_menu", null, getPackageName());
            popup.getMenuInflater().inflate(menuId, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    switch (item.getItemId()) {
                        case R.id.add_1:
                            showExploreList();
                            break;
                        case R.id.add_2:
                            showYoutubeList();
                            break;
                        case R.id.add_3:
                            showCreateMV();
                            break;
                        case R.id.add_4:
                            // Request code 100 matches the case in onActivityResult, where the
                            // first recognized phrase searches the YouTube list.
                            mainActivity.startVoiceRecognizer(100);
                            break;
                        case R.id.add_5:
                            mainActivity.openSpeaker(105);

                            break;
                        case R.id.add_6:
                            // Runtime permission checks exist only from API 23 on, so older
                            // devices skip the request, and a request is made only while the
                            // permission is still missing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                    FileUtils.requestPermission(4, SplashActivity.this,
                                            "This is the right to allow the multimedia player to automatically pause when a call comes in.",
                                            Manifest.permission.READ_PHONE_STATE);
                                }
                            }

                            break;
                        case R.id.add_7:
                            if (mediaPreviewFragment != null) {
                                mediaPreviewFragment.showControls();
                            }
                            break;
                        case R.id.add_8:
                            // Request code 101 identifies the studio dialog; it is shown with the
                            // same tag as the explore dialog.
                            AddViewDialogFragment studioDialog = AddViewDialogFragment.create(101, SplashActivity.this);
                            studioDialog.show(getFragmentManager(), "FileSearchFragment");
                            // Playback is paused while the studio dialog is open.
                            if (mediaPreviewFragment != null) {
                                mediaPreviewFragment.pauseMedia();
                            }
                            break;
                    }

                    return true;
                }
            });
            popup.show();
        }
    };

    /**
     * Folder set passed to the YouTube list and the create-MV view; the image and background
     * folders return empty strings, and the other four map to AppPaths.
     */
    public MyDir directories = new MyDir() {
        @Override
        public String getImageDir() {
            return "";
        }

        @Override
        public String getBackgroundDir() {
            return "";
        }

        @Override
        public String getLocalDir() {
            return AppPaths.localDir;
        }

        @Override
        public String getVoiceDir() {
            return AppPaths.voiceDir;
        }

        @Override
        public String getDownloadDir() {
            return AppPaths.downloadDir;
        }

        @Override
        public String getMVDir() {
            return AppPaths.mvDir;
        }
    };

    /**
     * Builds each area of the explore dialog on request; viewGetEvent is registered on the
     * fragment in openExploreDialog.
     */
    public EventGetView viewGetEvent = new EventGetView() {
        @Override
        public View onGetAdsView(int targetId, Context context, ViewGroup viewGroup, FragmentTransaction transaction, int itemAdId) {
            // The ad fragment is placed by committing the given transaction, so the method returns
            // null; with ads off the container is left as it is.
            if (adsController != null && adsController.isAdsEnabled()) {
                transaction.replace(itemAdId, AdFragment.newInstance(-1, SplashActivity.this));
                transaction.commit();
            }
            return null;
        }

        @Override
        public View onGetBottomView(int targetId, Context context, ViewGroup viewGroup) {
            // State 1 and 2 return the views cached since openExploreDialog, or null if they are
            // missing; state 3 builds a fresh create-MV view with request code 103 and keeps it in
            // createMVView.
            switch (bottomViewState) {
                case 1:
                    if (downloadListView != null) {
                        return downloadListView;
                    }

                    break;
                case 2:
                    if (youtobeVideoListView != null) {
                        return youtobeVideoListView;
                    }
                    break;
                case 3:
                    createMVView = new CreateMVView(103, createMVEvent, SplashActivity.this, false, null, directories);
                    return createMVView;
                default:
                    break;
            }

            return null;
        }


        @Override
        public View onGetMidView(int targetId, Context context, ViewGroup viewGroup) {
            // Panel state 1 reuses the download list's own controller; states 2 and 3 build a new
            // panel on every call and wire its buttons to the listeners above.
            switch (controlPanelState) {
                case 1:
                    if (downloadListView != null) {
                        return downloadListView.getControler(viewGroup);
                    }
                    break;
                case 2:

                    // Replacing controlPanel here lets updateRecordButtons draw on the panel now
                    // on screen.
                    controlPanel = new KaraokeControlView(SplashActivity.this);
                    controlPanel.micButton.setOnClickListener(micClickListener);
                    controlPanel.recordButton.setOnClickListener(recordClickListener);
                    controlPanel.rateButton.setOnClickListener(rateClickListener);
                    return controlPanel;
                case 3:
                    ProcessControlView processControlView = new ProcessControlView(SplashActivity.this);
                    processControlView.cancelButton.setOnClickListener(cancelClickListener);
                    return processControlView;
                default:
                    return null;
            }

            return null;
        }

        @Override
        public View onGetTopView(int targetId, Context context, ViewGroup viewGroup, FragmentTransaction transaction, int viewId) {
            // A new preview fragment is made each time the top area is requested, and
            // videoStateEvent is attached before the transaction adds it, so playback events reach
            // this activity from the start.
            mediaPreviewFragment = MediaPreviewFragment.create(-1, SplashActivity.this);
            mediaPreviewFragment.setListener(videoStateEvent);
            transaction.add(viewId, mediaPreviewFragment);
            transaction.commit();
            return null;
        }

        @Override
        public void onViewCreatedFinish(int targetId, View view) {
            // Runs once the dialog's views exist: the menu button is wired, both states reset to
            // the download list and control panel, and every area is requested again with those
            // states.
            exploreFragment.main_btn.setOnClickListener(menuClickListener);
            bottomViewState = 1;
            controlPanelState = 1;
            exploreFragment.getDisplayView();
            exploreFragment.getRemoteView();
            exploreFragment.getControlView();
            exploreFragment.getAdsView();
        }

    };

    /**
     * Receives clicks from both list views and keeps the control panel and the preview playlist in
     * step with them.
     */
    private final EventFileClick fileClickEvent = new EventFileClick() {

        @Override
        public void onItemSelected(int requestCode, int position, int state, ManagerSelectedItem selectedItems) {

            // A non-empty selection only switches back to panel 1 when another panel is showing,
            // which avoids rebuilding a panel already in place.
            if ((selectedItems.isEmpty() == false) && (controlPanelState != 1)) {
                controlPanelState = 1;
                exploreFragment.getControlView();
            }
        }

        @Override
        public void onItemFileClick(int requestCode, FileHolder fileHolder) {

            // The panel is first reset to 1 and then moved to the karaoke panel only for mp4 or
            // YouTube items whose name contains "karaoke", for example "Song Karaoke.mp4".
            if (fileHolder != null) {
                controlPanelState = 1;
                exploreFragment.getControlView();
                selectedFile = fileHolder;

                if (FileUtils.getExtension(selectedFile.path).equalsIgnoreCase("mp4") || selectedFile.format.equalsIgnoreCase("f_youtobe")) {
                    if (selectedFile.name.toLowerCase().contains("karaoke")) {
                        controlPanelState = 2;
                        exploreFragment.getControlView();
                    }
                }

                // Occasionally shows an interstitial instead of starting playback
                Random rand = new Random();
                // nextInt(9) gives 0 to 8 and only 6 shows the ad, a one-in-nine chance; on that
                // path nothing plays and the user must tap the file again.
                int myRand = rand.nextInt(9);
                if (myRand == 6) {
                    showInterstitial();
                    FileUtils.showToast(SplashActivity.this, "Please select again");
                } else if (mediaPreviewFragment != null) {
                    // Points currentIndex at the playlist entry with the same path; with
                    // duplicates the last match wins, and with no match the old index is kept.
                    for (int i = 0; i < mediaPreviewFragment.getFileList().size(); i++) {
                        if (mediaPreviewFragment.getFileList().get(i).path.equals(selectedFile.path)) {
                            mediaPreviewFragment.currentIndex = i;
                        }
                    }
                    mediaPreviewFragment.setFile(selectedFile);
                    mediaPreviewFragment.playCurrent(0, false, 1);
                }

            }
        }

        // Rebuilds the preview playlist from a list just loaded; it returns false on every path,
        // and the first entry's format alone decides how the whole list is handled.
        @Override
        public boolean onApplyResultClick(int requestCode, List<FileHolder> resultList) {
            if (resultList != null && resultList.isEmpty() == false) {

                // App entries and SMB folders or files are left out, and the playlist is kept as
                // it was.
                if (resultList.get(0).format.equalsIgnoreCase("f_app") || resultList.get(0).format.equalsIgnoreCase("f_dir_smb")
                        || resultList.get(0).format.equalsIgnoreCase("f_file_smb")) {
                    return false;
                }
                if (mediaPreviewFragment != null) {
                    mediaPreviewFragment.getFileList().clear();
                }
                // YouTube results are copied as they are; local results keep only plain files with
                // an mp4, mp3 or wav extension, so [a.mp4, b.txt, c.WAV] leaves a.mp4 and c.WAV.
                if (resultList.get(0).format.equalsIgnoreCase("f_youtobe")) {
                    if (mediaPreviewFragment != null) {
                        mediaPreviewFragment.getFileList().addAll(resultList);
                    }
                } else {
                    for (FileHolder fileHolder : resultList) {
                        if (fileHolder.format.equalsIgnoreCase("f_file") && (FileUtils.getExtension(fileHolder.path).equalsIgnoreCase("mp4") || FileUtils.getExtension(fileHolder.path).equalsIgnoreCase("mp3") || FileUtils.getExtension(fileHolder.path).equalsIgnoreCase("wav"))) {
                            if (mediaPreviewFragment != null) {
                                mediaPreviewFragment.getFileList().add(fileHolder);
                            }
                        }
                    }

                }
            }
            return false;
        }

        @Override
        public void onItemDirClick(int requestCode, String dir) {
            controlPanelState = 1;
            exploreFragment.getControlView();
        }
    };

    /**
     * Starts a download of the item's path under currentName into outputDir; currentName has to be
     * set before this is called.
     */
    private void downloadVideo(FileHolder fileHolder, String outputDir) {
        new TaskDownloadVideo(-1, this, fileHolder.path, currentName, outputDir).Run();
    }


    private void copyFileTo(FileHolder fileHolder, String outputDir) {
        new TaskCopyFile(-1, this, fileHolder.path, outputDir).Run();
    }

    /**
     * Empties the output folder by deleting and creating it again, then returns its path, or an
     * empty string if it does not exist afterwards; callers skip the copy or download on an empty
     * result.
     */
    private String prepareOutputDir() {
        ProcessManager pm = new ProcessManager(-1, this);
        pm.deleteFile(AppPaths.outputDir);
        pm.createDir(AppPaths.outputDir);
        File dir = new File(AppPaths.outputDir);
        if (dir.exists() == true) {
            return AppPaths.outputDir;
        }
        return "";
    }

    /**
     * Reacts to the preview player's start and stop events; it ties the recording flow to
     * playback.
     */
    public EventVideoState videoStateEvent = new EventVideoState() {

        @Override
        public void onMediaStopPlaying(int requestCode, boolean playError) {
            // A stop during a voice take ends the recording and checks for the mixed files; any
            // other stop moves on to the next playlist item.
            if (recordingVoice) {
                mainActivity.stopRecording();
                recordingVoice = false;
                showPreviewFiles();
            } else if (mediaPreviewFragment != null) {
                mediaPreviewFragment.playNext();
            }
        }

        @Override
        public void onMediaStartPlaying(int index, FileHolder fileHolder) {
            // Everything below uses selectedFile, not the fileHolder argument, and does nothing
            // until a file has been clicked.
            if (selectedFile != null) {
                FileUtils.stopAll();
                if (selectedFile.format.equalsIgnoreCase("f_file")) {
                    String outputDir = "";
                    if (FileUtils.getExtension(selectedFile.path).equalsIgnoreCase("mp4")) {
                        // Strips only a final ".mp4" in any case, so "Song.MP4" gives "Song" and
                        // the voice path becomes voiceDir plus "Song".
                        currentName = selectedFile.getName().replaceAll("(?i)\\.mp4$", "");
                        String voicePath = AppPaths.voiceDir + currentName;
                        mainActivity.setVoicePath(voicePath);
                        // The output copy is made only while recording, so the video the voice is
                        // sung over ends up in the output folder under the same base name.
                        if (mainActivity.recording) {
                            outputDir = prepareOutputDir();
                            if (outputDir.isEmpty() == false) {
                                copyFileTo(selectedFile, outputDir);
                            }
                        }
                    }
                } else if (selectedFile.format.equalsIgnoreCase("f_youtobe")) {
                    String outputDir = "";
                    // YouTube items keep their full name as the base name for the voice file and
                    // the downloaded video.
                    currentName = selectedFile.name;
                    String voicePath = AppPaths.voiceDir + currentName;
                    mainActivity.setVoicePath(voicePath);
                    if (mainActivity.recording) {
                        outputDir = prepareOutputDir();
                        if (outputDir.isEmpty() == false) {
                            downloadVideo(selectedFile, outputDir);
                        }
                    }

                }
            }

            // Runs on every start event, recording or not, so the panel icons match the flags.
            updateRecordButtons();
        }

    };

    /**
     * True while a voice take runs over playback; set by getTempVoicePath and onRecordStart,
     * cleared on finish, on a failed start, and in onMediaStopPlaying.
     */
    private boolean recordingVoice = false;
    /**
     * Base name shared by the voice path, the copied or downloaded video and showPreviewFiles,
     * which finds both files by it.
     */
    private String currentName = "";
    /**
     * Registered on mainActivity in initServices; each callback redraws the record buttons and
     * updates recordingVoice.
     */
    public VoiceRecordListener voiceRecordEvent = new VoiceRecordListener() {

        @Override
        public void onRecordFinished() {
            updateRecordButtons();
            recordingVoice = false;
        }

        // Asking for the temporary path counts as the start of a take, so the flag is raised here
        // as well.
        @Override
        public String getTempVoicePath() {
            recordingVoice = true;
            updateRecordButtons();

            return AppPaths.voiceDir + "tempVoice";
        }

        @Override
        public void onStateChanged() {
            updateRecordButtons();
        }

        @Override
        public void onMicChanged(boolean turnOn) {
            updateRecordButtons();
        }

        // Restarts the selected track from its beginning so the voice lines up with it; it returns
        // false, and clears the flag, when no file is selected or it is neither a local mp4 nor a
        // YouTube item.
        @Override
        public boolean onRecordStart() {
            boolean ok = false;
            if (selectedFile != null) {
                if (selectedFile.format.equalsIgnoreCase("f_file")) {
                    if (FileUtils.getExtension(selectedFile.path).equalsIgnoreCase("mp4")) {

                        // For local mp4 files playback restarts after 100 ms on the main looper,
                        // and the flag is raised only then, while the method already reports
                        // success.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mediaPreviewFragment != null) {

                                    mediaPreviewFragment.setFile(selectedFile);
                                    mediaPreviewFragment.playCurrent(0, false, 1);
                                    recordingVoice = true;
                                }
                            }
                        }, 100);

                        ok = true;
                    }
                } else if (selectedFile.format.equalsIgnoreCase("f_youtobe")) {

                    if (mediaPreviewFragment != null) {
                        mediaPreviewFragment.setFile(selectedFile);
                        mediaPreviewFragment.playCurrent(0, false, 1);
                        recordingVoice = true;
                    }
                    ok = true;
                }
            }
            // Clears the flag on every refused start, including a selection that is only a local
            // mp3 or wav.
            if (ok == false) {
                recordingVoice = false;
            }
            return ok;
        }
    };


    /**
     * Opens the create-MV screen only when both currentName.mp4 in the output folder and
     * currentName.wav in the voice folder exist; otherwise a toast says the song cannot be used.
     */
    private void showPreviewFiles() {
        File outputFile = new File(AppPaths.outputDir + currentName + ".mp4");
        File voiceFile = new File(AppPaths.voiceDir + currentName + ".wav");
        if (outputFile.exists() && voiceFile.exists()) {

            showCreateMV();
            if (createMVView != null) {
                // Three holders go to the view in this order: output video, voice, and a
                // background entry that points at the same output file.
                FileHolder outputFileHolder = new FileHolder(outputFile.getName(), "", "", outputFile.getAbsolutePath(), "file_icon", "f_file");
                FileHolder backgroundFileHolder = new FileHolder(outputFile.getName(), "", "", outputFile.getAbsolutePath(), "file_icon", "f_file");
                FileHolder voiceFileHolder = new FileHolder(voiceFile.getName(), "", "", voiceFile.getAbsolutePath(), "file_icon", "f_file");

                List<FileHolder> previewFiles = new ArrayList<>();

                previewFiles.add(outputFileHolder);
                previewFiles.add(voiceFileHolder);
                previewFiles.add(backgroundFileHolder);

                createMVView.setPreviewFiles(previewFiles);
            }

        } else {
            FileUtils.showToast(SplashActivity.this, "This song cannot be downloaded to create an MV");
        }
    }

    /**
     * Built in initServices; its command list is cleared and refilled for each MV.
     */
    public FFmpegManager ffmpegManager = null;
    /**
     * Blocks a second MV while one is running; set after the queue starts and cleared by
     * ffmpegResultEvent on success or on an empty result.
     */
    public boolean mvCreating = false;
    /**
     * Builds and starts the FFmpeg queue for one MV; commands run in the order added, and each
     * later one reads a file an earlier one wrote in tempDir.
     */
    private final EventCreateMV createMVEvent = new EventCreateMV() {

        @Override
        public boolean onCreateMV(int requestCode, CreateMVHolder createMVHolder) {
            boolean canCreate = false;
            // Returns true only when no MV is in progress; the queue itself is built on a later
            // pass of the main looper.
            if (mvCreating == false) {

                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        // Resets tempDir, so files from an earlier MV are never read as input.
                        ProcessManager pm = new ProcessManager(-1, SplashActivity.this);
                        pm.deleteFile(AppPaths.tempDir);
                        pm.createDir(AppPaths.tempDir);
                        ffmpegManager.getCommandHolder().clear();
                        // Lower-cases the file name and removes ".mp4", so "/x/My Song.MP4" names
                        // the result "my song_mv.mp4" in mvDir.
                        String mvName = new File(createMVHolder.pathMusic).getName().toLowerCase().trim().replace(".mp4", "");
                        // First command reads the music file and writes videoExtractAudio.mp3,
                        // which the second command needs.
                        MixCommand cm1 = new MixCommand(createMVHolder.pathMusic, "", AppPaths.tempDir + "videoExtractAudio.mp3", "videoExtractAudio");
                        ffmpegManager.getCommandHolder().add(cm1);

                        // Second command takes the voice file and that mp3 with the two seek
                        // offsets and volumes from the holder, and writes mixTwoAudio.mp3, the
                        // sound track of the final video.
                        MixCommand cm2 = new MixCommand(createMVHolder.pathVoice, AppPaths.tempDir + "videoExtractAudio.mp3",
                                AppPaths.tempDir + "mixTwoAudio.mp3", "mixTwoAudio", createMVHolder.valueSeekVoice,
                                createMVHolder.valueSeekMusic, createMVHolder.valueVoice, createMVHolder.valueMusic);
                        ffmpegManager.getCommandHolder().add(cm2);

                        // With no visuals selected only the two sound commands run; otherwise the
                        // type of the first item decides the branch, and items that are neither
                        // mp4 nor jpg add no video steps.
                        if (createMVHolder.fileHolders.isEmpty() == false) {

                            // Video branch: the first item is written to videoMute.mp4, which the
                            // next command joins with the mixed sound into the MV file.
                            if (FileUtils.getExtension(createMVHolder.fileHolders.get(0).path).equalsIgnoreCase("mp4")) {
                                MixCommand cm3 = new MixCommand(createMVHolder.fileHolders.get(0).path, "", AppPaths.tempDir + "videoMute.mp4", "videoMute");
                                ffmpegManager.getCommandHolder().add(cm3);

                                MixCommand cm4 = new MixCommand(AppPaths.tempDir + "videoMute.mp4", AppPaths.tempDir + "mixTwoAudio.mp3", AppPaths.mvDir + mvName + "_mv.mp4", "videoAddAudio");
                                ffmpegManager.getCommandHolder().add(cm4);
                            } else if (FileUtils.getExtension(createMVHolder.fileHolders.get(0).path).equalsIgnoreCase("jpg")) {
                                // Image branch: each image is copied into a fresh folder and
                                // renamed image1.jpg, image2.jpg and so on in list order, the
                                // numbered names the slideshow command reads.
                                pm.deleteFile(AppPaths.imageTempDir);
                                pm.createDir(AppPaths.imageTempDir);
                                int numImage = 1;
                                for (FileHolder fileHolder : createMVHolder.fileHolders) {
                                    pm.copyFile(fileHolder.path, AppPaths.imageTempDir);
                                    pm.renNameFile(AppPaths.imageTempDir + fileHolder.name, "image" + numImage + ".jpg");
                                    numImage++;
                                }

                                // Integer seconds per image: a 90000 ms voice over 3 images gives
                                // 90000 / 1000 / 3 = 30; a 2000 ms voice over 3 images gives 0.
                                int imageDurious = createMVHolder.durationVoice / 1000 / (createMVHolder.fileHolders.size());
                                // The 30-second fallback applies to a result of 0 or below.
                                if (imageDurious <= 0) {
                                    imageDurious = 30;
                                }

                                // Builds a 720 by 720 slideshow video from the image folder, then
                                // the next command adds the mixed sound to make the MV file.
                                MixCommand cm5 = new MixCommand(AppPaths.imageTempDir, AppPaths.tempDir + "allImageToVideo.mp4", imageDurious, "720:720", "allImageToVideo");
                                ffmpegManager.getCommandHolder().add(cm5);

                                MixCommand cm8 = new MixCommand(AppPaths.tempDir + "allImageToVideo.mp4", AppPaths.tempDir + "mixTwoAudio.mp3", AppPaths.mvDir + mvName + "_mv.mp4", "videoAddAudio");
                                ffmpegManager.getCommandHolder().add(cm8);
                            }
                        }


                        // The result listener is attached before the run starts, so it receives
                        // the first onStart and progress events.
                        ffmpegManager.setIResultFFmpegListioner(ffmpegResultEvent);
                        ffmpegManager.execFFmpegRun();

                        mvCreating = true;
                    }
                });
                canCreate = true;
            }
            return canCreate;
        }
    };

    /**
     * Reports FFmpeg progress and the end of the queue in the current create-MV view.
     */
    private final EventResultFFmpeg ffmpegResultEvent = new EventResultFFmpeg() {

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish(String result, String message) {
            // "All finish" marks the end of the whole queue: the temporary folders are deleted on
            // a later main-looper pass, and the screen returns to the download list showing the MV
            // folder.
            if (result.equalsIgnoreCase("All finish")) {
                mvCreating = false;
                createMVView.setInf("Click on the following steps to create the MV");
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ProcessManager pm = new ProcessManager(-1, SplashActivity.this);
                        pm.deleteFile(AppPaths.tempDir);
                        pm.deleteFile(AppPaths.imageTempDir);
                    }
                });
                showExploreList();
                refreshExploreDir(AppPaths.mvDir);
            } else if (result.isEmpty()) {
                // An empty result is an error; other results leave the flag and message as they
                // are.
                createMVView.setInf("An unknown error occurred");
                mvCreating = false;
            }
        }

        @Override
        public void onProgress(String message) {
            createMVView.setInf(message);
        }
    };

    /**
     * Command type for the queue; the three constructors match the slideshow, two-input and
     * two-input-with-levels forms, and the getters return the fields the superclass constructor
     * filled in.
     */
    private class MixCommand extends CommandHolder {

        public MixCommand(String imageDir, String outputPath, int imageSeconds, String size, String what) {
            super(imageDir, outputPath, imageSeconds, size, what);
        }

        public MixCommand(String firstFile, String twoFile, String outPutPath, String what) {
            super(firstFile, twoFile, outPutPath, what);
        }

        public MixCommand(String firstFile, String twoFile, String outPutPath, String what, int valueAudio1, int valueAudio2, float value1, float value2) {
            super(firstFile, twoFile, outPutPath, what, valueAudio1, valueAudio2, value1, value2);
        }

        @Override
        public String[] getFFmpegCM() {
            return ffmpegCM;
        }

        @Override
        public String getOutputPath() {
            return outputpath;
        }

        @Override
        public String getCommand() {
            return whatCommand;
        }

    }

    /**
     * Reloads the download list at the given folder; openExploreDialog must have run first.
     */
    public void refreshExploreDir(String dir) {
        downloadListView.refreshDir(0, dir);
    }

    /**
     * Puts the group view, with request code 100, into groupViewContainer from main_view, so it
     * needs setContentView to have run.
     */
    public void showGroupView() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.groupViewContainer, AddViewDialogFragment.create(100, this));
        ft.commit();
    }

    /**
     * Each show method sets a state before the matching get call on the fragment, because
     * onGetBottomView and onGetMidView choose their view from these fields.
     */
    private void showExploreList() {
        bottomViewState = 1;
        exploreFragment.getRemoteView();
        controlPanelState = 1;
        exploreFragment.getControlView();
    }

    /**
     * The YouTube list is paired with the karaoke panel, panel state 2.
     */
    private void showYoutubeList() {
        bottomViewState = 2;
        exploreFragment.getRemoteView();
        controlPanelState = 2;
        exploreFragment.getControlView();
    }

    /**
     * Shows the create-MV view with the process panel and its cancel button.
     */
    private void showCreateMV() {
        bottomViewState = 3;
        exploreFragment.getRemoteView();
        controlPanelState = 3;
        exploreFragment.getControlView();
    }

    /**
     * Holder of voice recording and mic state; created in initServices and used by the listeners
     * and in onPause.
     */
    public MainActivity mainActivity;


    /**
     * Shows a full-screen ad only when ads are on; used by the one-in-nine branch of
     * onItemFileClick.
     */
    public void showInterstitial() {
        if (adsController != null && adsController.isAdsEnabled()) {
            adsController.showInterstitial();
        }
    }

    /**
     * Returns null when ads are off, so callers must handle a missing banner.
     */
    public View getSmartBannerView() {
        if (adsController != null && adsController.isAdsEnabled()) {
            return adsController.createSmartBanner();
        }
        return null;

    }

    public View getBannerView() {
        if (adsController != null && adsController.isAdsEnabled()) {
            return adsController.createBanner();
        }
        return null;

    }

    /**
     * The list views are built before the dialog so that onGetBottomView and onGetMidView find
     * them; any dialog already open is dismissed before the new one is shown.
     */
    public void openExploreDialog() {
        downloadListView = new ExploreListView(102, fileClickEvent, this, false, null, AppPaths.exploreDir);
        youtobeVideoListView = new YoutobeVideoListView(100, fileClickEvent, this, new Size(0, 0), directories);
        dismissExploreDialog();
        exploreFragment = ExploreFragment.newInstance(101, this);
        exploreFragment.setEventGetView(viewGetEvent);
        exploreFragment.show(getFragmentManager(), "FileSearchFragment");
    }

    /**
     * Dismisses the dialog and drops the reference, so a second call does nothing.
     */
    public void dismissExploreDialog() {
        if (exploreFragment != null) {
            exploreFragment.dismiss();
            exploreFragment = null;
        }

    }

    /**
     * Only request 100, the voice search started from the menu, is handled; other codes go no
     * further than the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100: {
                // Cancelled searches and missing data are skipped; the first recognition result is
                // the phrase sent to the YouTube list.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (youtobeVideoListView != null) {
                        youtobeVideoListView.findByVoice(result.get(0));
                    }
                }
                break;
            }

        }
    }

    /**
     * Needs two presses within 5 seconds to leave: press one at 0 s shows a toast, a press at 3 s
     * finishes, a press at 6 s counts as a first press again.
     */
    @Override
    public void onBackPressed() {

        if (backPressedOnce == false) {
            backPressedOnce = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 5000);
            FileUtils.showToast(this, "Please back again to quit");

        } else {
            finish();
        }

    }

    /**
     * Only passes the change to the superclass; the screen is fixed to portrait in onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Window features are requested before setContentView, as Android requires; the group view
     * goes into the loaded layout, and the services are created before the explore dialog asks for
     * views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, -1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FileUtils.setupWindow(this);
        setContentView(R.layout.main_view);
        showGroupView();
        initServices();
        openExploreDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole process once the activity is destroyed, so no service or handler task
        // outlives it.
        System.exit(0);
    }


    /**
     * Any recording in progress is stopped whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        if (mainActivity != null) {
            mainActivity.stopRecording();
        }
        super.onPause();

    }

    @Override
    protected void onResume() {

        super.onResume();
    }
}
