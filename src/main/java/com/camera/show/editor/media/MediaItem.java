/*
 * Holds one slideshow entry: the source path, label, title, a scaled thumbnail, a transition
 * drawable and the main and effect durations in milliseconds. Items sort by title, ignoring case.
 */
package com.camera.show.editor.media;

import android.graphics.Bitmap;

import com.photo.slide.show.mask.R;
import com.solsavia.apk.explorer.default_.BitmapEffects;

public class MediaItem implements Comparable {

    /**
     * A null title here throws IllegalArgumentException; a null title on the other item fails in
     * toLowerCase.
     */
    public int compareByTitle(MediaItem item) {
        if (title == null) {
            throw new IllegalArgumentException();
        }
        return title.toLowerCase().compareTo(item.title.toLowerCase());
    }

    private Bitmap thumbnail = null;
    public Bitmap getThumbnail() {
        return thumbnail;
    }

    /**
     * Only the scaled copy from BitmapEffects is kept.
     */
    public void setThumbnail(Bitmap bitmap) {
        thumbnail = BitmapEffects.scaleToThumbnail(bitmap);
    }

    public String title = "";
    public String path = "";
    public int transitionRes = R.drawable.ani_push_down;
    public int mainDuration = 5 * 1000;
    public int effectDuration = 5 * 1000;
    public String label = "";

    public MediaItem(Bitmap bitmap, String path, String label, String title, int mainDuration, int anim, int effect) {
        this.path = path;
        this.label = label;
        this.title = title;
        this.mainDuration = mainDuration;
        this.transitionRes = anim;
        this.effectDuration = effect;
        setThumbnail(bitmap);
    }

    @Override
    public int compareTo(Object item) {
        return compareByTitle((MediaItem) item);
    }
}
