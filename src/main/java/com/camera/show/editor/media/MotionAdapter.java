/*
 * Binds a list of MotionItem rows, each showing a thumbnail, three durations and buttons that call
 * into an EffectPreviewView, and builds the duration panel that a duration tap places in that
 * editor's controlsContainer. getView wires each row. A duration tap clears controlsContainer,
 * adds a panel from createDurationView, and starts a 7.5-second timer whose message 1 empties
 * controlsContainer again. Drags on the panel write seconds times 1000 into the chosen MotionItem
 * field, pause the timer while held and restart it on release. The editor is reached only through
 * a WeakReference, and handler messages run on the Looper of the thread that built the adapter.
 */
package com.camera.show.editor.media;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.photo.slide.show.mask.R;
import com.galmenix.files.common.Global;
import com.solsavia.apk.explorer.default_.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MotionAdapter extends BaseAdapter {
  /**
   * Backing list; positions given to getView, getItemAt and removeItem index straight into it.
   */
  private final ArrayList<MotionItem> items = new ArrayList<>();
  private final LayoutInflater inflater;
  private final Context context;
  private final Global global;
  private final WeakReference<EffectPreviewView> editorRef;

  /**
   * Message 1 is the only one handled: it empties the editor's controlsContainer, closing any open
   * duration panel, and does nothing once the editor has been collected.
   */
  private final Handler handler = new Handler() {
    public void handleMessage(final Message msg) {
      if (msg.what == 1) {
        final EffectPreviewView editor = editorRef.get();
        if (editor != null && editor.controlsContainer != null) {
          editor.controlsContainer.removeAllViews();
        }
      }
    }
  };

  /**
   * Removing the pending message before posting a new one restarts the countdown, so the panel
   * closes 7500 ms after the last interaction rather than after the first.
   */
  private void scheduleAutoHide() {
    handler.removeMessages(1);
    handler.sendEmptyMessageDelayed(1, 7500L);
  }

  public MotionAdapter(final Context context, final EffectPreviewView editor) {
    editorRef = new WeakReference<>(editor);
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    global = new Global(this.context);
  }

  /**
   * Inflates a duration panel for the row at position, where type is "item_main", "item_effect" or
   * "item_repeat" (case ignored) and defaultValue is the current duration in milliseconds. The
   * seek bar counts whole seconds, and any progress change, from touch or from code, is written to
   * the item. Any other type leaves the bar at its layout maximum and makes progress changes write
   * nothing.
   */
  public View createDurationView(final ViewGroup parent, final String type, final int position, final int defaultValue) {
    final View view = LayoutInflater.from(this.context).inflate(R.layout.duration_setting_root, parent, false);
    final MotionItem item = getItemAt(position);

    final TextView label = (TextView) view.findViewById(R.id.dur_text);
    final SeekBar.OnSeekBarChangeListener barDurationListener = new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is seconds, stored as milliseconds: progress 90 becomes 90000.
        int value = progress * 1000;
        if (type.equalsIgnoreCase("item_main")) {
          item.mainDuration = value;
          label.setText(FileUtils.formatTime(item.mainDuration));
        }
        else if (type.equalsIgnoreCase("item_effect")) {
          item.effectDuration = value;
          label.setText(FileUtils.formatTime(item.effectDuration));
        }
        else if (type.equalsIgnoreCase("item_repeat")) {
          item.repeatDuration = value;
          label.setText(FileUtils.formatTime(item.repeatDuration));
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBarA) {
        // Holding the bar stops the auto-hide timer, so the panel cannot vanish mid-drag.
        handler.removeMessages(1);
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBarA) {
        // Rebinding the list makes the row's duration labels show the new value; the timer then
        // restarts.
        notifyDataSetChanged();
        scheduleAutoHide();
      }
    };

    final SeekBar seekBar = (SeekBar) view.findViewById(R.id.adjust_duration);
    // The maximum is set before setProgress so a default above the bar's initial maximum is not
    // clamped; 300000 ms gives progress 300 under a maximum of 3600.
    if (type.equalsIgnoreCase("item_main") || type.equalsIgnoreCase("item_repeat")) {
      seekBar.setMax(3600); // main or repeat duration max 3600 seconds
    }
    else if (type.equalsIgnoreCase("item_effect")) {
      seekBar.setMax(60); // effect duration max 60 seconds
    }
    // Integer division drops the sub-second part: 5500 ms starts the bar at 5, while the label
    // below shows the unrounded defaultValue.
    seekBar.setProgress(defaultValue / 1000);
    // The listener is attached after setProgress, so placing the starting position does not write
    // back into the item.
    seekBar.setOnSeekBarChangeListener(barDurationListener);

    label.setText(FileUtils.formatTime(defaultValue));

    final ButtonValue.ValueChangeListener changeValueListener = new ButtonValue.ValueChangeListener() {
      @Override
      public void onPressed(final ButtonValue buttonValue, final int progress) {
        handler.removeMessages(1);
        // Each press sets the limit for its direction, 0 for decrease and the seek bar maximum for
        // increase, before seeding the button with the bar's current progress.
        switch (buttonValue.getId()) {
          case R.id.dec_adjust_duration: {
            buttonValue.setMinValue(0);
            break;
          }
          case R.id.inc_adjust_duration: {
            SeekBar seekBarA = (SeekBar) view.findViewById(R.id.adjust_duration);
            buttonValue.setMaxValue(seekBarA.getMax());
            break;
          }
          // Any other id returns early, leaving the button's limit and value unset.
          default:
            return;
        }

        // set knob's initial value
        SeekBar seekBarA = (SeekBar) view.findViewById(R.id.adjust_duration);
        buttonValue.setValue(seekBarA.getProgress());
      }

      @Override
      public void onValueChanged(final ButtonValue buttonValue, final int oldValue, final int newValue) {
        switch (buttonValue.getId()) {
          case R.id.dec_adjust_duration:
          case R.id.inc_adjust_duration: {
            // set knob position
            SeekBar seekBarA = (SeekBar) view.findViewById(R.id.adjust_duration);
            // Moving the bar from code still fires onProgressChanged above, which is how button
            // steps reach the item and the label.
            seekBarA.setProgress(newValue);
            break;
          }
        }
      }

      @Override
      public void onReleased(final ButtonValue buttonValue, final int progress) {
        notifyDataSetChanged();
        scheduleAutoHide();
      }
    };

    ButtonValue buttonValue1 = (ButtonValue) view.findViewById(R.id.dec_adjust_duration);
    buttonValue1.setValueChangeListener(changeValueListener);

    ButtonValue buttonValue2 = (ButtonValue) view.findViewById(R.id.inc_adjust_duration);
    buttonValue2.setValueChangeListener(changeValueListener);

    return view;
  }

  public ArrayList<MotionItem> getItems() {
    return this.items;
  }

  /**
   * Removes the row at position when the list has items and refreshes the list either way;
   * position must be a valid index.
   */
  public void removeItem(final int position) {
    if(!isEmpty()) {
      getItems().remove(position);
    }
    super.notifyDataSetChanged();
  }

  @Override
  public boolean areAllItemsEnabled() {
    return true;
  }

  /**
   * Returns null instead of throwing for any position outside 0..getCount()-1, such as -1 or
   * getCount().
   */
  public MotionItem getItemAt(final int position) {
    if(position < 0 || position > getCount() - 1) {
      return null;
    }
    return getItems().get(position);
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
    // Ids are positions, so removing a row shifts the id of every later row; hasStableIds returns
    // false to match.
    return position;
  }

  /**
   * Reuses convertView and its cached holder when given. It then rebinds every widget and
   * reattaches every click listener, so each listener captures the position and item of the row
   * being bound now, not of the row the view last showed.
   */
  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    View view;
    final MotionViewHolder tagHolder;
    final MotionItem item = getItemAt(position);
    if (convertView == null) {
      view = this.inflater.inflate(R.layout.motion_holder_view, parent, false);
      tagHolder = new MotionViewHolder();
      tagHolder.imageMain = (ImageView) view.findViewById(R.id.image_main);
      tagHolder.imageStartSave = (ImageView) view.findViewById(R.id.image_start_save);
      tagHolder.imageEndSave = (ImageView) view.findViewById(R.id.image_end_save);
      tagHolder.imageStartValue = (ImageView) view.findViewById(R.id.image_start_value);
      tagHolder.imageEndValue = (ImageView) view.findViewById(R.id.image_end_value);
      tagHolder.imageSetFade = (ImageView) view.findViewById(R.id.image_set_fade);
      tagHolder.durRepeat = (TextView) view.findViewById(R.id.dur_repeat);
      tagHolder.deleteButton = (ImageView) view.findViewById(R.id.delete_item_btn);

      tagHolder.durStart = (TextView) view.findViewById(R.id.dur_start);
      tagHolder.durEnd = (TextView) view.findViewById(R.id.dur_end);
      view.setTag(tagHolder);
    }
    else {
      view = convertView;
      tagHolder = (MotionViewHolder) view.getTag();
    }

    // Each holder field is checked because findViewById gives null when the layout has no view
    // with that id.
    if (tagHolder.imageMain != null) {
      if (item.getThumbnail() != null) {
        tagHolder.imageMain.setImageBitmap(item.getThumbnail());
      }
      else {
        tagHolder.imageMain.setImageResource(R.drawable.ic_launcher);
      }
    }

    if (tagHolder.imageStartSave != null) {
      tagHolder.imageStartSave.setImageResource(R.drawable.icon_start_save);
      tagHolder.imageStartSave.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          final EffectPreviewView editor = editorRef.get();
          // The row's position is handed to the editor, which acts on the item at that index.
          editor.setValueAdjustStart(position);
          FileUtils.showToast(context, "adjust start saved");
        }
      });
    }

    if (tagHolder.imageEndSave != null) {
      tagHolder.imageEndSave.setImageResource(R.drawable.icon_end_save);
      tagHolder.imageEndSave.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          final EffectPreviewView editor = editorRef.get();
          editor.setValueAdjustEnd(position);
          FileUtils.showToast(context, "adjust end saved");
        }
      });
    }

    if (tagHolder.imageStartValue != null) {
      tagHolder.imageStartValue.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          final EffectPreviewView editor = editorRef.get();
          editor.applyStartProgress(position);
        }
      });
    }

    if (tagHolder.imageEndValue != null) {
      tagHolder.imageEndValue.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          final EffectPreviewView editor = editorRef.get();
          editor.applyEndProgress(position);
        }
      });
    }

    if (tagHolder.imageSetFade != null) {
      // The icon mirrors item.checked; a tap flips the flag and rebinds so the icon follows.
      tagHolder.imageSetFade.setImageResource(item.checked ? R.drawable.icon_checked_set : R.drawable.icon_checked);
      tagHolder.imageSetFade.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          item.checked = !item.checked;
          MotionAdapter.this.notifyDataSetChanged();
        }
      });
    }

    if (tagHolder.deleteButton != null) {
      tagHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          final EffectPreviewView editor = editorRef.get();
          // The row is removed before the editor refreshes its controls, so the editor sees the
          // shortened list.
          MotionAdapter.this.removeItem(position);
          editor.updateControlsVisibility();
        }
      });
    }

    if (tagHolder.durStart != null) {
      tagHolder.durStart.setText(FileUtils.formatTime(item.mainDuration));
      tagHolder.durStart.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          final EffectPreviewView editor = editorRef.get();
          // Clearing first keeps at most one duration panel in controlsContainer, and the hide
          // timer counts from this tap.
          if (editor.controlsContainer != null) {
            editor.controlsContainer.removeAllViews();
            View root = createDurationView(editor.controlsContainer, "item_main", position, item.mainDuration);
            editor.controlsContainer.addView(root);
            MotionAdapter.this.scheduleAutoHide();
          }
        }
      });
    }

    if (tagHolder.durEnd != null) {
      tagHolder.durEnd.setText(FileUtils.formatTime(item.effectDuration));
      tagHolder.durEnd.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          final EffectPreviewView editor = editorRef.get();
          if (editor.controlsContainer != null) {
            editor.controlsContainer.removeAllViews();
            View root = createDurationView(editor.controlsContainer, "item_effect", position, item.effectDuration);
            editor.controlsContainer.addView(root);
            MotionAdapter.this.scheduleAutoHide();
          }
        }
      });
    }

    if (tagHolder.durRepeat != null) {
      tagHolder.durRepeat.setText(FileUtils.formatTime(item.repeatDuration));
      tagHolder.durRepeat.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          final EffectPreviewView editor = editorRef.get();
          if (editor.controlsContainer != null) {
            editor.controlsContainer.removeAllViews();
            View root = createDurationView(editor.controlsContainer, "item_repeat", position, item.repeatDuration);
            editor.controlsContainer.addView(root);
            MotionAdapter.this.scheduleAutoHide();
          }
        }
      });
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
   * Caches a row's views in its tag so reused rows skip repeated findViewById lookups.
   */
  static class MotionViewHolder {
    ImageView imageMain;
    ImageView imageStartSave;
    ImageView imageEndSave;
    ImageView imageEndValue;
    ImageView imageStartValue;
    ImageView imageSetFade;
    ImageView deleteButton;
    TextView durStart;
    TextView durEnd;
    TextView durRepeat;
  }
}
