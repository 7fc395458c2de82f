/*
 * Runs a full-screen editor dialog in which the user adds segments of several kinds through a
 * popup menu. onCreateView inflates the screen, puts an AspectRatioFrameLayout into the top area
 * and wires the main button to the menu. onViewCreated then hands that layout and the middle area
 * to an AddMusicController, which receives every added segment. A banner view taken from the host
 * SplashActivity fills the ads container on each resume and is removed on pause and destroy. The
 * controller is created in onViewCreated and reset in onDestroyView.
 */
package com.camera.show.editor.media;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.photo.slide.show.mask.R;
import com.galmenix.files.common.Utils;
import com.solsavia.apk.explorer.default_.MediaPreviewFragment;
import com.daldavel.library.SplashActivity;

public class AddViewDialogFragment extends DialogFragment {
    private final int mode;
    /**
     * Comes from the constructor; the no-argument constructor leaves it null until onAttach fills
     * it in, and onCreate needs it for resource lookups.
     */
    private Context context;
    private AspectRatioFrameLayout topView = null;
    private RelativeLayout bottomLayout = null;
    private RelativeLayout midLayout = null;
    private LinearLayout adsLayout = null;
    private Gallery gallery = null;
    public ImageButton takePhotoButton;
    public ImageButton createVideoButton;
    public TextView statusText;
    private ImageView mainButton = null;
    private MediaPreviewFragment adManager = null;
    SurfaceView surfaceView = null;
    public Button recordButton = null;
    private AddMusicController controller;
    /**
     * Shared by the main button: each click builds a new popup anchored to the clicked view, and
     * each chosen item passes a new view, a kind tag and an icon name to controller.addSegment.
     */
    private final View.OnClickListener addMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //creating a popup menu
            PopupMenu popup = new PopupMenu(context, v);
            //inflating menu from xml resource
            int resId = context.getResources().getIdentifier("menu/popup_add_transferview", null, context.getPackageName());
            // The menu resource is found by name at runtime rather than through a generated R
            // constant.
            popup.getMenuInflater().inflate(resId, popup.getMenu());
            //adding click listener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.add_mediatranferview:
                            controller.addSegment(new MediaTransferPanel(context), "media", "icon_screen_media");
                            break;
                        case R.id.add_cameratranferview:
                            // On API 23 and up the camera permission is checked at runtime; if
                            // checkPermission returns false, the click is consumed and no camera
                            // segment is added.
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (Utils.checkPermission(context, "android.permission.CAMERA", 3)) {
                                    controller.addSegment(new CameraTransferView(context), "camera", "icon_screen_camera");
                                    break;
                                } else return true;
                            }
                            // Reached only below API 23, where no runtime permission check
                            // applies.
                            controller.addSegment(new CameraTransferView(context), "camera", "icon_screen_camera");
                            break;
                        case R.id.add_bitmaptranferview:
                            controller.addSegment(new ImageTransferView(context), "image", "icon_screen_image");
                            break;
                        case R.id.add_image_slide_view:
                            controller.addSegment(new ImageSlideTransferView(context), "slides", "icon_screen_image");
                            break;
                    }
                    // Every item, including an unmatched id, reports the click as handled.
                    return true;
                }
            });
            //displaying the popup
            popup.show();
        }
    };

    public static AddViewDialogFragment create(int mode, Context context) {
        return new AddViewDialogFragment(mode, context);
    }

    public AddViewDialogFragment(int mode, Context context) {
        this.mode = mode;
        this.context = context;
    }

    /**
     * Used by the framework when it recreates the fragment; the null context is what onAttach
     * tests for.
     */
    public AddViewDialogFragment() {
        this(-1, null);
    }

    private void showAdView() {
        // The cast requires the context to be a SplashActivity, otherwise it throws
        // ClassCastException.
        SplashActivity activity = (SplashActivity) context;
        LinearLayout adsBg = this.adsLayout;
        if (adsBg != null) {
            adsBg.removeAllViews();
            View adView;
            // A container wider than 250 dp gets the smart banner, and anything narrower gets the
            // banner. Before layout the width is 0, so the banner is chosen.
            if (Utils.convertPixelsToDp(adsBg.getWidth(), this.context) > 250)
                adView = activity.getSmartBannerView();
            else
                adView = activity.getBannerView();
            // With no banner available the container stays empty, because removeAllViews already
            // ran.
            if (adView == null) {
                return;
            }
            adsBg.addView(adView);
        }
    }

    private void clearAdView() {
        if (this.adsLayout != null)
            this.adsLayout.removeAllViews();
    }


    public void close() {
        dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Recreated by the framework, it closes: SplashActivity builds its screen and studio anew.
        if (context == null) {
            context = activity;
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The theme is looked up by name, and setStyle must run here because onCreateDialog reads
        // the theme afterwards.
        int theme = context.getResources().getIdentifier("style/Theme.Transparent", null, context.getPackageName());
        setStyle(DialogFragment.STYLE_NO_TITLE, theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built here because the dialog's constructor needs getActivity() and getTheme(), and both
        // are available at this point.
        return new FullScreenDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout of the dialog
        View savedLayout;
        // attachToRoot is false because the DialogFragment attaches the returned view to the
        // dialog itself.
        savedLayout = inflater.inflate(R.layout.create_bg_fragment_view, container, false);
        RelativeLayout topMenu = (RelativeLayout) savedLayout.findViewById(R.id.view_top);
        bottomLayout = (RelativeLayout) savedLayout.findViewById(R.id.view_bottom);
        midLayout = (RelativeLayout) savedLayout.findViewById(R.id.view_mid);
        adsLayout = (LinearLayout) savedLayout.findViewById(R.id.view_ads);
        // Created in code and later passed to controller.init in onViewCreated, so it must exist
        // before that call.
        topView = new AspectRatioFrameLayout(context);
        topMenu.addView(topView);
        statusText = (TextView) savedLayout.findViewById(R.id.inf_status);
        mainButton = (ImageView) savedLayout.findViewById(R.id.main_btn);
        mainButton.setOnClickListener(addMenuClickListener);
        recordButton = (Button) savedLayout.findViewById(R.id.btnRecord);
        createVideoButton = (ImageButton) savedLayout.findViewById(R.id.create_video_kar_btn);
        takePhotoButton = (ImageButton) savedLayout.findViewById(R.id.take_photo_btn);

        return savedLayout;
    }

    @Override
    public void onDestroy() {
        clearAdView();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Relies on onViewCreated having already created the controller.
        controller.reset();
        super.onDestroyView();

    }

    @Override
    public void onPause() {
        // Paired with onResume, so each resume rebuilds the ads container from nothing.
        clearAdView();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.showAdView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so topView and midLayout are already set; the popup menu
        // listener needs controller to be non-null.
        controller = new AddMusicController(context, this);
        controller.init(topView);
        gallery = controller.createGallery(midLayout);
    }

    private class FullScreenDialog extends Dialog {

        public FullScreenDialog() {
            // Uses the theme chosen by setStyle in onCreate.
            super(AddViewDialogFragment.this.getActivity(), AddViewDialogFragment.this.getTheme());
            setupWindow();
        }

        private void setupWindow() {
            // requestWindowFeature must come before any content is set, so it runs in the
            // constructor.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, ViewGroup.LayoutParams.MATCH_PARENT);
            // Fullscreen hides the status bar, and the soft keyboard stays hidden while the dialog
            // is shown.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        @Override
        public void onBackPressed() {
            // Back dismisses the fragment through close() instead of the dialog's default cancel.
            close();
        }
    }
}
