/*
 * Pairs an integer id with a name, both set once in the constructor.
 */
package com.camera.show.editor.media;

public class NamedId {
    private String name = "";
    private int id;

    public NamedId(int id, String name) {
        this.name = name;
        this.id = id;
    }
    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }
}
