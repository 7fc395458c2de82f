/*
 * Holds a numbered, titled list of NamedId entries; getItems returns the list itself, so callers
 * add and remove entries directly.
 */
package com.camera.show.editor.media;

import java.util.ArrayList;

public class ItemCollection {
    private ArrayList<NamedId> galleryItems = null;
    private String title = "";
    private int id;

    public ItemCollection(int id, String title) {
        galleryItems = new ArrayList<NamedId>();
        this.title = title;
        this.id = id;
    }
    public ArrayList<NamedId> getItems(){
        return galleryItems;
    }
    public int getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
}
