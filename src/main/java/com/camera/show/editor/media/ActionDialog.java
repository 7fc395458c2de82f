/*
 * Shows a full-screen dialog with a title, a close icon and Cancel/Apply buttons around content
 * supplied by a DialogActionListener, and reports the chosen action along with the index it was
 * built with. The listener fills the content area in onViewCreated. It is told of Cancel before
 * the dialog closes, and through confirmApply it decides whether Apply closes it. The window comes
 * from the inner BusyDialog, which ignores the back key apart from a toast.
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
import com.galmenix.files.common.Utils;

public class ActionDialog extends DialogFragment {

    /**
     * Passed back unchanged in every listener call so the listener can tell which item the dialog
     * was opened for; -1 when built through the no-argument constructor.
     */
    private final int index;
    /**
     * Null after the framework recreates the fragment through the no-argument constructor, until
     * onAttach sets it to the activity.
     */
    private Context context;
    /**
     * May be null and each use checks it, so without a listener Cancel only closes and Apply does
     * nothing.
     */
    private DialogActionListener callback;

    private ViewGroup topLayout;
    private final String title;
    private ViewGroup contentGroup;
    private Button cancelButton;
    private Button applyButton;

    /**
     * Keeps every argument in fields only; none is placed in the fragment's arguments bundle, so
     * the values live in this instance alone.
     */
    public ActionDialog(int index, Context context, String title, DialogActionListener callback) {
        super();
        this.context = context;
        this.index = index;
        this.callback = callback;
        this.title = title;
    }

    /**
     * Used by the framework to recreate the fragment; all four values become -1 or null, which
     * onAttach answers by dismissing.
     */
    public ActionDialog() {
        this(-1, null, null, null);
    }

    public static ActionDialog newInstance(int index, Context context, String title, DialogActionListener callback) {
        ActionDialog fragment = new ActionDialog(index, context, title, callback);
        return fragment;
    }

    private void close() {
        dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Recreated by the framework, it has no callback to apply to, so it closes.
        if (context == null) {
            // Setting the context before dismissing keeps onCreate and onCreateView, which call
            // context.getResources(), from meeting a null context if they still run.
            context = activity;
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is looked up by name; getIdentifier returns 0 when no such style exists, and
        // setStyle then picks a theme suited to STYLE_NO_TITLE. This has to happen here because
        // BusyDialog reads the result through getTheme() later, when onCreateDialog runs.
        int styleID = context.getResources().getIdentifier("style/Theme.Transparent", null, context.getPackageName());
        setStyle(DialogFragment.STYLE_NO_TITLE, styleID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a new instance of BusyDialog, defined below
        return new BusyDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is found by name at run time and inflated with the stored context rather than
        // the passed inflater; attachToRoot is false because the framework places the returned
        // view itself.
        int layoutID = context.getResources().getIdentifier("layout/layout_common_dialog", null, context.getPackageName());
        View view = LayoutInflater.from(context).inflate(layoutID, container, false);

        // The cast requires view_top to be a RelativeLayout; the AspectRatioLayout added here is
        // removed again in onDestroyView.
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
        // Both containers are emptied before the view goes away so the listener's content and the
        // AspectRatioLayout lose their parent; Android refuses to add a view that still has a
        // parent, so this lets the listener attach the same views on a later showing.
        contentGroup.removeAllViews();
        topLayout.removeAllViews();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast requires content_group to be a RelativeLayout in the inflated layout.
        contentGroup = (RelativeLayout)view.findViewById(context.getResources().getIdentifier("id/content_group", null, context.getPackageName()));

        // Find content container.
        if (callback != null) {
            // Cleared first so that only what the listener adds remains in the content area.
            contentGroup.removeAllViews();
            callback.attachContent(contentGroup);
        }

        // Both buttons are looked up by name, and their listeners are fields, so the same
        // instances serve every view this fragment creates.
        cancelButton = (Button)view.findViewById(context.getResources().getIdentifier("id/btnCancel", null, context.getPackageName()));
        cancelButton.setOnClickListener(cancelClickListener);

        applyButton = (Button)view.findViewById(context.getResources().getIdentifier("id/btnApply", null, context.getPackageName()));
        applyButton.setOnClickListener(applyClickListener);
    }

    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The listener hears of the cancel before dismiss() runs, while the dialog is still
            // showing.
            if (callback != null) {
                callback.onCancel(index);
            }
            close();
        }
    };

    private final View.OnClickListener applyClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Defaults to staying open: with no listener, or when confirmApply returns false, the
            // dialog remains.
            boolean isClose = false;
            if (callback != null) {
                isClose = callback.confirmApply(index);
            }
            if (isClose) {
                close();
            }
        }
    };


    /**
     * Dismisses on ACTION_DOWN only, so the moves and lift of the same gesture do nothing here.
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
     * The dialog window the fragment shows: built from the fragment's activity and the theme
     * chosen in onCreate, made full screen with the keyboard hidden.
     */
    private class BusyDialog extends Dialog
    {
        public BusyDialog(){
            // getActivity() and getTheme() come from the enclosing fragment, so this must only be
            // built after onAttach and onCreate, as it is from onCreateDialog.
            super(getActivity(), getTheme());

            setupWindow();
        }

        /**
         * Window features have to be requested before any content is set, which is why this runs
         * from the constructor.
         */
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
            // Back shows a toast instead of dismissing, so the dialog can be left only through its
            // buttons or close icon.
            Utils.ShowToast(context, "Please waiting...");
        }
    }
}
