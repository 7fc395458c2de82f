/*
 * Lists media files from an in-memory list of FileHolder entries, which callers fill through
 * getFiles. Each row shows an icon chosen by file extension, the lowercased name, and a title
 * colour that marks the owning panel's current play index. A row's delete button removes that
 * index and refreshes the list. The owning panel is held through a weak reference and read while
 * binding rows.
 */
package com.camera.show.editor.media;

import android.content.Context;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.photo.slide.show.mask.R;
import com.galmenix.files.common.FileHolder;
import com.solsavia.apk.explorer.default_.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Owned by the adapter but returned live by getFiles; callers that change it must call
     * notifyDataSetChanged themselves.
     */
    private final ArrayList<FileHolder> files = new ArrayList<>();
    private final LayoutInflater inflater;
    /**
     * Held weakly so the adapter does not keep the panel reachable; it is read in getView.
     */
    private final WeakReference<MediaTransferPanel> listenerRef;

    public FileListAdapter(final Context context, final MediaTransferPanel listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.listenerRef = new WeakReference<>(listener);
    }

    public ArrayList<FileHolder> getFiles() {
        return this.files;
    }

    /**
     * Removes by index and notifies even when the list was empty; on a non-empty list, an index
     * outside 0..size-1 makes ArrayList throw IndexOutOfBoundsException.
     */
    public void removeItem(int i) {
        if (!isEmpty())
            getFiles().remove(i);
        super.notifyDataSetChanged();
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public FileHolder getItemAt(final int position) {
        // With 3 files, positions 0 to 2 return entries, while -1 and 3 return null.
        if (position >= 0 && position <= getCount() - 1) {
            return getFiles().get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return getFiles().size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, which is why hasStableIds returns false.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final FileHolder holder = getItemAt(position);
        ViewHolder viewHolder;
        // Only new rows are inflated and have their child lookups cached in the tag; recycled rows
        // reuse the cached ViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_holder_view, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
            viewHolder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_item_btn);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The comparison ignores case, so a file ending in ".MP4" counts; other extensions leave
        // whatever image the recycled view already had.
        if (FileUtils.getExtension(holder.path).equalsIgnoreCase("mp4")) {
            // The thumbnail is decoded from the file path each time the row is bound.
            viewHolder.icon.setImageBitmap(ThumbnailUtils.createVideoThumbnail(holder.path, MediaStore.Video.Thumbnails.MINI_KIND));
        } else if (FileUtils.getExtension(holder.path).equalsIgnoreCase("mp3")) {
            viewHolder.icon.setImageResource(R.drawable.mp3_file_icon);
        } else if (FileUtils.getExtension(holder.path).equalsIgnoreCase("wav")) {
            viewHolder.icon.setImageResource(R.drawable.wav_file_icon);
        }
        if (viewHolder.deleteButton != null) {
            // The listener is set again on every bind so that it captures this row's current
            // position.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Handle remove item
                    removeItem(position);
                }
            });
        }
        if (viewHolder.titleView != null) {
            viewHolder.titleView.setText(holder.getName().toLowerCase());
            MediaTransferPanel listener = listenerRef.get();
            // For example, if getCurrentFilePlayId() returns 2, row 2 is green and every other row
            // is light gray.
            viewHolder.titleView.setTextColor(listener.getCurrentFilePlayId() != position ? Color.LTGRAY : Color.GREEN);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and positions shift whenever an item is removed.
        return false;
    }

    public boolean isEmpty() {
        return getFiles() == null || getFiles().isEmpty();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView icon;
        ImageView deleteButton;
        TextView titleView;
    }
}
