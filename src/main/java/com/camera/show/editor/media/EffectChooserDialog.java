/*
 * Shows a full-screen list of slide transition effects. When one is tapped, it passes that
 * effect's id and the slide index the dialog was built with to an ImageSlideTransferView. The view
 * is inflated in onCreateView and wired in onViewCreated through initViews, where an
 * EffectListAdapter supplies the groups and effects. The three list listeners share listView and
 * expandedGroup, so tapping a header toggles it, scrolls it to the top and collapses the group
 * open before. Choosing an effect leaves the dialog open; the close icon and the back key dismiss
 * it.
 */
package com.camera.show.editor.media;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.photo.slide.show.mask.R;
import com.galmenix.files.event.EventFileClick;

import java.lang.ref.WeakReference;

public class EffectChooserDialog extends DialogFragment {

    /**
     * Held weakly so the dialog does not keep the slides view alive; get() returns null once that
     * view has been collected.
     */
    private final WeakReference<ImageSlideTransferView> listenerRef;
    /**
     * Null after the framework recreates the fragment through the no-argument constructor, until
     * onAttach sets it to the activity.
     */
    private Context context;
    private final EventFileClick fileClickEvent;

    private AspectRatioLayout previewView = null;
    private ExpandableListView listView;
    private TextView infoText;
    private EffectListAdapter adapter;
    /**
     * Slide position passed back with every chosen effect; -1 in a framework-recreated instance.
     */
    private final int index;
    /**
     * Position of the group last expanded, or -1 before any; groupExpandListener uses it to
     * collapse the previous group.
     */
    private int expandedGroup = -1;



    /**
     * Keeps its collaborators in fields only, not in an arguments bundle.
     */
    public EffectChooserDialog(int index, Context context, ImageSlideTransferView listener, EventFileClick fileClickEvent) {
        super();
        this.index = index;
        this.context = context;
        this.fileClickEvent = fileClickEvent;
        this.listenerRef = new WeakReference<>(listener);
    }

    public EffectChooserDialog() {
        this(-1, null, null, null);
    }

    public static EffectChooserDialog newInstance(int index, Context context, ImageSlideTransferView listener, EventFileClick fileClickEvent) {
        EffectChooserDialog fragment = new EffectChooserDialog(index, context, listener, fileClickEvent);
        return fragment;
    }

    private void initViews(View rootView) {
        // The adapter gets a null listener; selections reach the slides view through
        // childClickListener instead.
        adapter = new EffectListAdapter(this.context, null);

        infoText = (TextView)rootView.findViewById(R.id.inf_text);
        listView = (ExpandableListView)rootView.findViewById(R.id.listViewFind);
        // A null indicator removes the default expand arrow; the adapter shows group state through
        // header text colour instead.
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(this.groupClickListener);
        listView.setOnChildClickListener(this.childClickListener);
        listView.setOnGroupExpandListener(this.groupExpandListener);
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);

        adapter.setHeaderView(infoText);
    }

    /**
     * Returning true marks the click as handled, so the list's own toggle does not run after this
     * one and undo it.
     */
    public final ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                                    int groupPosition, long id) {
            if (parent.isGroupExpanded(groupPosition)) {
                parent.collapseGroup(groupPosition);
            } else {
                parent.expandGroup(groupPosition);
                // After expanding, the header is scrolled to the top edge (offset 0) so its
                // children appear below it; tapping group 0, for example, puts its header at y =
                // 0.
                listView.setSelectionFromTop(groupPosition, 0);
            }
            return true;
        }
    };

    public final ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            // The listener is read from the weak reference on each click. applyTransition receives
            // the entry's id, which is the drawable resource it was built with, together with this
            // dialog's index.
            ImageSlideTransferView listener = listenerRef.get();
            NamedId effect = adapter.getEffect(groupPosition, childPosition);
            listener.applyTransition(effect.getId(), index);
            // Returning true consumes the click; the dialog stays open after a choice.
            return true;
        }
    };

    public final ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int arg0) {
            // Keep only one group expanded at a time.
            if (arg0 != expandedGroup) {
                listView.collapseGroup(expandedGroup);
                expandedGroup = arg0;
            }
        }
    };

    private final View.OnClickListener emptyClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // NO Operation.
        }
    };

    /**
     * Public so it can be called from outside the fragment as well as by the close icon and the
     * back key.
     */
    public void close() {
        dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Recreated by the framework, it has no slides view to send a choice to, so it closes.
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
        // getIdentifier returns 0 when the style is missing, and setStyle then chooses a theme for
        // STYLE_NO_TITLE. TransparentDialog reads the result through getTheme(), so this must
        // precede onCreateDialog.
        int styleID = context.getResources().getIdentifier("style/Theme.Transparent", null, context.getPackageName());
        setStyle(DialogFragment.STYLE_NO_TITLE, styleID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a new instance of TransparentDialog, defined below
        return new TransparentDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This layout and the view_top and title ids are compile-time R references, unlike the
        // close icon found by name below.
        View view = inflater.inflate(R.layout.myfile_view_expand, container, false);

        RelativeLayout topLayout = (RelativeLayout) view.findViewById(R.id.view_top);

        previewView = new AspectRatioLayout(context);
        topLayout.addView(previewView);

        TextView titleView = (TextView)view.findViewById(R.id.title);
        titleView.setText("Effect slides");

        ImageView closeButton = (ImageView)view.findViewById(context.getResources().getIdentifier("id/close_dialog", null, context.getPackageName()));
        closeButton.setOnClickListener(new View.OnClickListener(){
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
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list is wired only once the view exists, because initViews finds its widgets under
        // the root view.
        initViews(view);
    }


    /**
     * Same full-screen, no-title, keyboard-hidden window setup as the other dialogs in this
     * package; here back calls close(), so it dismisses the fragment itself.
     */
    private class TransparentDialog extends Dialog
    {
        public TransparentDialog(){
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
            close();
        }
    }
}
