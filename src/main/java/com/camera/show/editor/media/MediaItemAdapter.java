/*
 * Feeds a list of MediaItem rows, each showing a thumbnail, its main and effect durations, a
 * transition image and a delete button. Tapping a duration puts a seek-bar editor into the
 * container's slideDurationGroup that writes straight into that item. A delayed Handler message
 * removes the editor after 7.5 s, restarted after each release and cancelled while the user
 * touches the controls. The container is held weakly and also gets effect-chooser and
 * list-visibility calls.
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

public class MediaItemAdapter extends BaseAdapter {

	private final WeakReference<ImageSlideTransferView> containerRef;
	
    /**
     * Created with the no-argument Handler constructor, so the adapter must be built on a thread
     * with a Looper, usually the main thread. Message 1 clears the editor group only if the
     * container is still alive.
     */
    private final Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case(1) :
	    		ImageSlideTransferView container = containerRef.get();
	    		if(container != null && container.slideDurationGroup != null) {    		
	    			container.slideDurationGroup.removeAllViews();
	    		}
				break;
			default :
				break;
			}
		}
	};
	
	/**
	 * Called when an editor opens and after each drag or stepper release, so the editor disappears
	 * 7.5 s after the last interaction.
	 */
	private void scheduleAutoHide() {
		// drop any pending hide before scheduling a new one
		delayHandler.removeMessages(1);
		// callback sau 7.5 s
		delayHandler.sendEmptyMessageDelayed(1, 7 * 1000 + 500);
	}
	
	/**
	 * The bar works in whole seconds: "item_main" allows up to 3600 and "item_effect" up to 60.
	 * Any other type keeps the default range and writes nothing.
	 */
	public View createDurationView(ViewGroup group, final String itemType, final int position, int currentDuration) {
    	View view = LayoutInflater.from(context).inflate(R.layout.duration_setting_root, group, false);
    	final MediaItem item = getItemAt(position);
    	
        final TextView durationText = (TextView) view.findViewById(R.id.dur_text);       
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() 
        {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Writes straight into the item the editor was built for.
				if(itemType.equalsIgnoreCase("item_main")) {
					item.mainDuration = progress*1000;					
					durationText.setText(FileUtils.formatDuration(item.mainDuration));
				}
				else if(itemType.equalsIgnoreCase("item_effect")) {
					item.effectDuration = progress*1000;					
					durationText.setText(FileUtils.formatDuration(item.effectDuration));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				delayHandler.removeMessages(1);
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Refreshing the list makes the row's duration label show the value just written.
				notifyDataSetChanged();
				scheduleAutoHide();
			}
        };
        
        final SeekBar adjustBar = (SeekBar) view.findViewById(R.id.adjust_duration);
        if(itemType.equalsIgnoreCase("item_main")) {
            adjustBar.setMax(3600);
        }
        else if(itemType.equalsIgnoreCase("item_effect")) {
            adjustBar.setMax(60);
        }

        // The progress is set before the listener is attached, so the initial value does not write
        // back to the item. 5500 ms shows as 5 on the bar while the label keeps 5500; any drag
        // stores whole seconds.
        adjustBar.setProgress(currentDuration / 1000);
        adjustBar.setOnSeekBarChangeListener(listener);
        durationText.setText(FileUtils.formatDuration(currentDuration));
		
        // Stepper clicks move the bar, and the bar listener then writes the item; onPressed stops
        // the hide timer and onReleased refreshes the list and restarts it.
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
				notifyDataSetChanged();
				scheduleAutoHide();
			}
			
			@Override
			public void onPressed(ButtonValue button, int value) {
				delayHandler.removeMessages(1); 
				
				// Bounds the stepper to the bar's range and restarts it from the current progress.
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
     * getItems returns this live list; callers that change it directly must call
     * notifyDataSetChanged themselves.
     */
    private final ArrayList<MediaItem> items = new ArrayList<MediaItem>();
    public ArrayList<MediaItem> getItems() {
        return items;
    }

    /**
     * index must be in range when the list is non-empty; the list is always refreshed.
     */
    public void removeItem(int index) {
        if (!isEmpty()) {
            getItems().remove(index);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Out-of-range positions give null instead of throwing, e.g. position 3 with three items.
     */
    public MediaItem getItemAt(int position) {
        if (position < 0 || position > getCount() - 1) {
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
    
    static class ViewHolder {
        ImageView mainImage;
        TextView	mainDuration;        
        ImageView deleteButton;
        
        ImageView effectImage;
        TextView	effectDuration;
    }

    /**
     * Ids are positions and hasStableIds is false, matching how removeItem shifts later rows down.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final Global globalConfig;
    public MediaItemAdapter(Context context, ImageSlideTransferView container) {
        this.containerRef = new WeakReference<ImageSlideTransferView>(container);
        this.context = context;
        this.inflater = LayoutInflater.from(context);     
        this.globalConfig = new Global(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {        
        final MediaItem audio = getItemAt(position);
        View rowView = null;
        ViewHolder holder;
        // Recycled rows reuse their ViewHolder; only fresh rows are inflated and looked up.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.slide_holder_view, parent, false);
            holder = new ViewHolder();
            holder.mainImage = (ImageView) rowView.findViewById(R.id.image_main);
            holder.mainDuration = (TextView) rowView.findViewById(R.id.dur_main);                                    
            holder.deleteButton = (ImageView) rowView.findViewById(R.id.delete_item_btn);

            holder.effectImage = (ImageView) rowView.findViewById(R.id.image_effect);
            holder.effectDuration = (TextView) rowView.findViewById(R.id.dur_effect);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }

        // Rows without a thumbnail fall back to the launcher icon.
        if (holder.mainImage != null) {
        	if(audio.getThumbnail() != null) {
                holder.mainImage.setImageBitmap(audio.getThumbnail());
        	}
        	else {
        		 holder.mainImage.setImageResource(R.drawable.ic_launcher);
        	}
        }
        
        // Listeners are set again on every bind, so they always hold the position this row now
        // shows.
        if(holder.effectImage != null) {
        	holder.effectImage.setImageResource(audio.transitionRes);        	
        	holder.effectImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		    		ImageSlideTransferView container = containerRef.get();
					container.showEffectChooser(position);
				}
			});
        }

        if (holder.deleteButton != null) {
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
            		ImageSlideTransferView container = containerRef.get();
                    // After removal the container is told to update the list's visibility, e.g.
                    // when the list has just become empty.
                    removeItem(position);
                    container.updateSlideListVisibility();
                }
            });
        }
        
        if(holder.mainDuration != null) {       	
        	holder.mainDuration.setText(FileUtils.formatDuration(audio.mainDuration));
        	holder.mainDuration.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
		    		ImageSlideTransferView container = containerRef.get();
		    		// Any open editor is replaced with one for this row's main duration, and the
		    		// hide timer restarts.
		    		if(container.slideDurationGroup != null) {
		    			container.slideDurationGroup.removeAllViews();
		 				View addView = createDurationView(container.slideDurationGroup, "item_main", position, audio.mainDuration);
		 				container.slideDurationGroup.addView(addView);
		    			//schedule
		 				scheduleAutoHide();
		    		}
				}     
			}); 
        }

        if(holder.effectDuration != null) {
        	holder.effectDuration.setText(FileUtils.formatDuration(audio.effectDuration));
        	holder.effectDuration.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
		    		ImageSlideTransferView container = containerRef.get();
		    		// Same flow as the main duration, for the effect duration and its 60 s range.
		    		if(container.slideDurationGroup != null) {
		    			container.slideDurationGroup.removeAllViews();
		 				View addView = createDurationView(container.slideDurationGroup, "item_effect", position, audio.effectDuration);
		 				container.slideDurationGroup.addView(addView);
		    			//schedule
		 				scheduleAutoHide();
		    		}					
				}        
        	});
        }
        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Treats a null list the same as an empty one.
        if (getItems() == null || getItems().isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
