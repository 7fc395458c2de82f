/*
 * Shows a full-screen setup dialog for one segment of an AddMusicController. The dialog is titled
 * from that segment and holds the control view built by the segment's EffectPreviewView editor.
 * The constructor reads the segment title through the owner's segmentAdapter. onViewCreated reads
 * the same adapter to place the editor's control view in the container, and the index given at
 * construction picks the segment both times. Cancel, the close icon and back all dismiss the
 * dialog, while Apply is wired to a listener that does nothing.
 */
package com.camera.show.editor.media;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.photo.slide.show.mask.R;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.event.EventVideoState;
import com.solsavia.apk.explorer.default_.MediaPreviewFragment;

import java.lang.ref.WeakReference;

public class RecorderProcessDialog extends DialogFragment {

    /**
     * Position of the segment in owner.segmentAdapter; it has to be a valid item index there,
     * because getItemAt and items.get use it directly.
     */
    private final int index;
    private Context context;
    /**
     * Held weakly so the dialog does not keep the controller alive; stays null in an instance
     * built by the no-argument constructor.
     */
    private WeakReference<AddMusicController> ownerRef;

    private ViewGroup topLayout;
    private String caption = "";
    private String detail = "";
    private String title = "";
    private ViewGroup groupContainer;
    private Button cancelButton;
    private Button applyButton;

    private MediaPreviewFragment processor = null;


    public RecorderProcessDialog(int index, Context context, AddMusicController owner) {
        super();
        this.context = context;
        this.index = index;
        this.ownerRef = new WeakReference<>(owner);
        // Requires a non-null owner. CRLF pairs become spaces, so a segment titled "Fade\r\nIn"
        // gives the title "Setup Fade In"; a lone newline is left as it is.
        this.title = owner.segmentAdapter.getItemAt(index).title.replace("\r\n", " ");
        this.title = "Setup " + this.title;
    }

    /**
     * Framework recreation path: only index is set, to -1, which leaves context and ownerRef null
     * and the title empty; onAttach then dismisses.
     */
    public RecorderProcessDialog() {
        super();
        this.index = -1;
    }

    public static RecorderProcessDialog newInstance(int index, Context context, AddMusicController owner) {
        RecorderProcessDialog fragment = new RecorderProcessDialog(index, context, owner);
        return fragment;
    }

    private void close() {
        dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Recreated by the framework, it has no owner whose segment it sets up, so it closes.
        if (context == null) {
            // Setting the context before dismissing keeps onCreate, which calls
            // context.getResources(), from meeting a null context if it still runs.
            context = activity;
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIdentifier returns 0 for a missing style, and setStyle then picks a theme for
        // STYLE_NO_TITLE; FullScreenDialog reads it later through getTheme().
        int styleID = context.getResources().getIdentifier("style/Theme.Transparent", null, context.getPackageName());
        setStyle(DialogFragment.STYLE_NO_TITLE, styleID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a new instance of FullScreenDialog, defined below
        return new FullScreenDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates recorder_process_fragment, found by name, with the stored context; attachToRoot
        // is false because the framework places the view.
        int layoutID = context.getResources().getIdentifier("layout/recorder_process_fragment", null, context.getPackageName());
        View view = LayoutInflater.from(context).inflate(layoutID, container, false);

        topLayout = (RelativeLayout)view.findViewById(R.id.view_top);
        AspectRatioLayout ratioLayout = new AspectRatioLayout(context);
        topLayout.addView(ratioLayout);

        TextView titleView = (TextView)view.findViewById(R.id.title);
        titleView.setText(title);

        ImageView closeButton = (ImageView)view.findViewById(context.getResources().getIdentifier("id/close_dialog", null, context.getPackageName()));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Emptying both containers detaches the editor's control view and the AspectRatioLayout
        // from their parents before the view is destroyed.
        groupContainer.removeAllViews();
        topLayout.removeAllViews();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        groupContainer = (RelativeLayout)view.findViewById(context.getResources().getIdentifier("id/groupViewContainer", null, context.getPackageName()));

        // Add a new view of Effect preview.
        AddMusicController owner = ownerRef.get();
        // Example: with three segments and index 1, the editor of items.get(1) builds a control
        // view that replaces whatever the container held; with no segments, the container keeps
        // its inflated contents.
        if (owner.segmentAdapter != null && !owner.segmentAdapter.items.isEmpty()) {
            EffectPreviewView previewView = owner.segmentAdapter.items.get(index).editor;
            groupContainer.removeAllViews();
            groupContainer.addView(previewView.createControlView(groupContainer));
        }

        cancelButton = (Button)view.findViewById(context.getResources().getIdentifier("id/cancel_btn", null, context.getPackageName()));
        // Cancel closes without notifying the owner.
        cancelButton.setOnClickListener(closeClickListener);

        applyButton = (Button)view.findViewById(context.getResources().getIdentifier("id/apply_btn", null, context.getPackageName()));
        // Apply gets noopClickListener, so pressing it changes nothing and the dialog stays open.
        applyButton.setOnClickListener(noopClickListener);
    }

    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            close();
        }
    };

    private final View.OnClickListener noopClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Nop.
        }
    };

    /**
     * Dismisses on ACTION_DOWN only, so the rest of the same gesture does nothing here.
     */
    private final View.OnTouchListener outsideTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                close();
            }
            // Allow dispatch continue.
            return false;
        }
    };

    /**
     * Builds the fragment's window full screen, with no title and the keyboard hidden.
     */
    private class FullScreenDialog extends Dialog
    {
        public FullScreenDialog(){
            // Reads the fragment's activity and the theme set in onCreate, so it must be built no
            // earlier than onCreateDialog.
            super(getActivity(), getTheme());

            setupWindow();
        }

        private void setupWindow(){
            // Remove title bar on the dialog
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Set layout
            int requestWidth = ActionBar.LayoutParams.MATCH_PARENT;
            getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, requestWidth);

            // Make dialog full screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Set soft input mode
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        @Override
        public void onBackPressed(){
            // Back dismisses the whole fragment through close().
            close();
        }
    }

    /**
     * Both callbacks ignore their arguments, so playback events reported to this listener have no
     * effect.
     */
    public EventVideoState videoStateListener = new EventVideoState(){
        @Override
        public void onMediaStartPlaying(int idx, FileHolder selectedFile) {
            // Nope.
        }

        @Override
        public void onMediaStopPlaying(int idx, boolean isStop) {
            // Nope.
        }
    };

}
