/*
 * Binds ScreenItem rows, each with an icon, a title and two buttons that pass the row's position
 * to an AddMusicController held through a WeakReference. The icon is looked up by name at bind
 * time from item.drawableName, with "_on" appended while the item is enabled. Tapping it flips
 * enabled, rebinds the list and shows a toast naming the new state.
 */
package com.camera.show.editor.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.photo.slide.show.mask.R;
import com.solsavia.apk.explorer.default_.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * ScreenAdapter class is an adapter which adapts our GUI needs to memory data.
 */
public class ScreenAdapter extends BaseAdapter {
	/**
	 * Public and also returned by getItems, so callers change rows here and then call
	 * notifyDataSetChanged.
	 */
	public ArrayList<ScreenItem> items = new ArrayList<ScreenItem>();
  private final LayoutInflater inflater;
  private final Context context;
  private WeakReference<AddMusicController> listenerRef = null;

  public ScreenAdapter(final Context context, final AddMusicController listener) {
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    listenerRef = new WeakReference<AddMusicController>(listener);
  }

  /**
   * Returns null for any position outside 0..getCount()-1.
   */
  public ScreenItem getItemAt(final int position) {
    if(position < 0 || position > getCount() - 1) {
      return null;
    }
    return (ScreenItem) getItems().get(position);
  }

	public ArrayList<ScreenItem> getItems() {
		return items;
	}

  @Override
  public boolean areAllItemsEnabled() {
    return true;
  }

  public void clearItems() {
    getItems().clear();
    super.notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return getItems().size();
  }

  @Override
  public Object getItem(int position) {
    return getItemAt(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, which shift when rows are removed; hence hasStableIds returns false.
    return position;
  }

  /**
   * Reuses convertView's cached holder when given; listeners are reattached on every bind so each
   * captures the current position and item.
   */
  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    View view;
    final ScreenViewHolder tagHolder;
    final ScreenItem item = getItemAt(position);
    if (convertView == null) {
      view = this.inflater.inflate(R.layout.screen_holder_view, parent, false);
      tagHolder = new ScreenViewHolder();
      tagHolder.imageIcon = (ImageView) view.findViewById(R.id.image_icon);
      // The scale type is the same for every row, so it is set once at inflation.
      tagHolder.imageIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
      tagHolder.title = (TextView) view.findViewById(R.id.title1);

      tagHolder.turnoffIcon = (ImageView) view.findViewById(R.id.turnoff_icon);
      tagHolder.setupIcon = (ImageView) view.findViewById(R.id.setup_icon);

      view.setTag(tagHolder);
    }
    else {
      view = convertView;
      tagHolder = (ScreenViewHolder) view.getTag();
    }

    if (tagHolder.turnoffIcon != null) {
      tagHolder.turnoffIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          final AddMusicController listener = listenerRef.get();
          listener.removeSegment(position);
        }
      });
    }

    if (tagHolder.setupIcon != null) {
      tagHolder.setupIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          final AddMusicController listener = listenerRef.get();
          listener.showSegmentSetup(position);
        }
      });
    }

    if (tagHolder.imageIcon != null) {
      // For drawableName "mic", an enabled item resolves "drawable/mic_on" and a disabled one
      // "drawable/mic"; getIdentifier searches this app's package, so a drawable with that exact
      // name must exist.
      String resName = "drawable/" + (item.enabled ? item.drawableName + "_on" : item.drawableName);
      int imageResource = context.getResources().getIdentifier(resName, null, context.getPackageName());
      Drawable image = context.getResources().getDrawable(imageResource);
      tagHolder.imageIcon.setImageDrawable(image);
      tagHolder.imageIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          // The flag lives on the item itself, so it persists in the list and the rebind shows the
          // other icon.
          item.enabled = !item.enabled;
          notifyDataSetChanged();
          if (item.enabled) {
            FileUtils.showToast(context, "Allow this screen recording");
          }
          else {
            FileUtils.showToast(context, "Not allow this screen recording");
          }
        }
      });
    }

    if (tagHolder.title != null) {
      tagHolder.title.setText(item.title);
    }

    return view;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isEmpty() {
    return ((getItems() == null) || getItems().isEmpty());
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }

  /**
   * Caches a row's views in its tag; a field stays null when the layout lacks its id, which is why
   * each is checked before use.
   */
  static class ScreenViewHolder {
    ImageView imageIcon;
    TextView title;
    ImageView turnoffIcon;
    ImageView setupIcon;
  }

}
