/*
 * Supplies an ExpandableListView with a fixed catalogue of slide transitions. There is one group,
 * "All Categories", holding thirty-three NamedId entries, and each entry pairs a preview drawable
 * with a display name. The constructor creates the group before filling it, so group 0 exists when
 * populateEffects adds to it. Group and child rows are inflated from the same item layout and
 * coloured by state. Positions double as ids, and getEffect turns a (group, child) pair into an
 * entry for both the row views and callers.
 */
package com.camera.show.editor.media;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.photo.slide.show.mask.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EffectListAdapter extends BaseExpandableListAdapter {

    /**
     * Held weakly so the adapter does not keep the slides view alive; callers may pass null, as
     * EffectChooserDialog does.
     */
    private final WeakReference<ImageSlideTransferView> listenerRef;
    /**
     * Index in this list is the group position; after construction it holds the single category.
     */
    private final ArrayList<ItemCollection> groups = new ArrayList<>();
    private final LayoutInflater inflater;
    private final Context context;
    private TextView headerView;
    /**
     * Child position drawn in green; -1, the starting value, means none.
     */
    private int selectedChild = -1;

    public EffectListAdapter(Context context, ImageSlideTransferView listener) {
        super();

        this.listenerRef = new WeakReference<>(listener);
        this.context = context;
        // The inflater comes from the given context, which therefore must be non-null.
        inflater = LayoutInflater.from(this.context);
        // Group 0 has to exist before populateEffects, which adds every entry through
        // getCategory(0).
        groups.add(new ItemCollection(R.drawable.foder_effect, "All Categories"));

        populateEffects();
    }

    /**
     * Adding order is list order: the first add becomes child 0 ("Push - Down") and the last child
     * 32 ("Slide - Open Vertical"). The drawable id given to each NamedId is also the id handed on
     * when that entry is chosen.
     */
    private void populateEffects() {
        NamedId nid;

        nid = new NamedId(R.drawable.ani_push_down, "Push - Down");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_push_up, "Push - Up");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_push_left, "Push - Left");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_push_right, "Push - Right");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_slide_in_from_top, "Slide In - From Top");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_slide_in_from_left, "Slide In - From Left");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_slide_in_from_right, "Slide In - From Right");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_slide_in_from_bottom, "Slide In - From Bottom");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_slide_in_from_lower_left, "Slide In - From Lower Left");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_slide_in_from_lower_right, "Slide In - From Lower Right");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_slide_in_from_upper_left, "Slide In - From Upper Left");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_slide_in_from_upper_right, "Slide In - From Upper Right");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_corner_push_bottom_left, "Corner Push - Bottom Left");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_corner_push_bottom_right, "Corner Push - Bottom Right");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_corner_push_top_left, "Corner Push - Top Left");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_corner_push_top_right, "Corner Push - Top Right");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_slide_in_split_from_right_left, "Slide In - Split From Right Left");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_slide_in_split_from_left_right, "Slide In - Split From Left Right");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_slide_in_split_from_top_bottom, "Slide In - Split From Top Bottom");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_slide_in_split_from_bottom_top, "Slide In - Split From Bottom Top");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_facet_push_down, "Facet Push - Down");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_facet_push_up, "Facet Push - Up");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_facet_push_left, "Facet Push - Left");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_facet_push_right, "Facet Push - Right");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_crossfade, "Crossfade (Blend)");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_fade_hide, "Fade Hide");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_fade_show, "Fade Show");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_rectangle_in, "Mask shape - Rectangle In");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_rectangle_out, "Mask shape - Rectangle Out");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_slide_close_h, "Slide - Close Horizontal");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_slide_open_h, "Slide - Open Horizontal");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_slide_close_v, "Slide - Close Vertical");
        getCategory(0).getItems().add(nid);

        nid = new NamedId(R.drawable.ani_slide_open_v, "Slide - Open Vertical");
        getCategory(0).getItems().add(nid);
}

    /**
     * ArrayList.get throws IndexOutOfBoundsException for positions outside the lists, for example
     * getEffect(0, 33) or any group above 0; the cast assumes every stored item is a NamedId.
     */
    public NamedId getEffect(int groupPosition, int childPosition) {
        ItemCollection ic = groups.get(groupPosition);
        return (NamedId) ic.getItems().get(childPosition);
    }

    public ItemCollection getCategory(int groupPosition) {
        return groups.get(groupPosition);
    }

    public void setHeaderView(TextView v) {
        headerView = v;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getEffect(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are their positions, as group ids are; together with hasStableIds returning
        // true, this relies on entries keeping their positions.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        NamedId nid = this.getEffect(groupPosition, childPosition);
        // Each call inflates a fresh row from effect_item_view_parent, the same layout group
        // headers use, rather than filling convertView.
        convertView = inflater.inflate(R.layout.effect_item_view_parent, parent, false);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_icon);
        TextView title = (TextView) convertView.findViewById(R.id.text_name);
        title.setText(nid.getName());
        imageView.setImageResource(nid.getId());
        // A child turns green only when selectedChild is set and equals its position, and the
        // check looks at the child position alone. With selectedChild at -1, every child is light
        // gray.
        if (selectedChild != -1 && childPosition == selectedChild) {
            title.setTextColor(Color.GREEN);
        } else {
            title.setTextColor(Color.LTGRAY);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group 0 reports 33 children; ArrayList.get throws for any other group position.
        ItemCollection ic = groups.get(groupPosition);
        return ic.getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getCategory(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        ItemCollection ic = this.getCategory(groupPosition);

        convertView = inflater.inflate(R.layout.effect_item_view_parent, parent, false);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_icon);
        TextView title = (TextView) convertView.findViewById(R.id.text_name);
        title.setText(ic.getTitle());
        imageView.setImageResource(ic.getId());
        // Expanded headers are green and collapsed ones magenta; this colour is the only
        // group-state cue, since EffectChooserDialog removes the indicator.
        int textColor = isExpanded ? Color.GREEN : Color.MAGENTA;
        title.setTextColor(textColor);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must report selectable for the list to deliver child clicks to
        // EffectChooserDialog's childClickListener.
        return true;
    }
}
