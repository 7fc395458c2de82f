/*
 * Lets ActionDialog's owner supply content and handle Apply and Cancel by index.
 */
package com.camera.show.editor.media;

import android.view.ViewGroup;

public interface DialogActionListener {
    void attachContent(ViewGroup container);
    boolean confirmApply(int idx);
    void onCancel(int idx);
}
