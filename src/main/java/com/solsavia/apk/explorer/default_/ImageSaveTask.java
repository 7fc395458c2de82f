/*
 * Captures one picture from a ScreenRecorder. onPreExecute notifies the listener. The background
 * thread then clears the recorder's shared frameBitmap and lets the listener draw into it,
 * repeating until the listener returns true. onPostExecute writes that bitmap to a timestamped
 * file and reports the path. Drawing holds recorder.drawLock and the stop check holds
 * recorder.stopLock, the lock objects ScreenRecorder shares with its helpers.
 */
package com.solsavia.apk.explorer.default_;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImageSaveTask extends AsyncTask<Void, String, String> {
  final ScreenRecorder recorder;
  private final boolean asPng;
  private boolean finished = false;
  private final String path;

  public ImageSaveTask(ScreenRecorder recorder, String path, boolean asPng) {
    this.recorder = recorder;
    this.path = path;
    this.asPng = asPng;
  }

  private String saveBitmap(String path, boolean asPng) throws IOException {
      BufferedOutputStream out = null;
    String filePath = "";
    // Creates the target directory if needed; the result of mkdirs is ignored, and a directory
    // that cannot be used shows up as the IOException below.
    new File(path).mkdirs();
    try {
        long time = System.currentTimeMillis();
        if (asPng) {
            // The name is image_ plus a timestamp with one-second resolution, so two saves in the
            // same second target the same file.
            File file = new File(path, "image_" + RecorderUtils.formatTimestamp(time) + ".png");
            filePath = file.getPath();
            out = new BufferedOutputStream(new FileOutputStream(file.toString()));
            this.recorder.frameBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        } else {
            File file = new File(path, "image_" + RecorderUtils.formatTimestamp(time) + ".jpg");
            filePath = file.getPath();
            out = new BufferedOutputStream(new FileOutputStream(file.toString()));
            this.recorder.frameBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return filePath;
    }catch (IOException e){
        // If the file cannot be opened or written, the path is empty, and onSaved passes that
        // empty path to the listener unchanged.
        return "";
    }finally {
        if (out != null) {
            out.close();
        }
    }
  }

  protected String drawLoop(Void... params) {
    while (true) {
      synchronized (this.recorder.stopLock) {
        if (this.finished) {
          break;
        }
      }
      // Example: if the listener returns false twice and then true, three frames are drawn and the
      // loop ends with the third frame left in frameBitmap for saving.
      this.finished = drawFrame();
    }
    return "";
  }

  public void start() {
      // From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor lets
      // this capture run alongside other AsyncTasks.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
          execute();
      }
  }

  protected void onSaved(String result) {
    String filePath = "";
    try {
      filePath = saveBitmap(this.path, this.asPng);
    } catch (IOException e) {
      Logger.getLogger(ScreenRecorder.class.getName()).log(Level.SEVERE, null, e);
    }

    if (this.recorder.listener != null) {
      this.recorder.listener.onImageSaved(filePath);
    }
  }

  public boolean drawFrame() {
    synchronized (this.recorder.drawLock) {
      Canvas canvas = new Canvas(this.recorder.frameBitmap);
      // Color 0 with CLEAR mode resets every pixel to transparent, so each attempt draws on an
      // empty frame.
      canvas.drawColor(0, PorterDuff.Mode.CLEAR);
      return this.recorder.listener != null ? this.recorder.listener.drawFrame(canvas) : false;
    }
  }

  @Override
  protected String doInBackground(Void... params) {
    return drawLoop(params);
  }

  @Override
  protected void onPostExecute(String result) {
    onSaved(result);
  }

  @Override
  protected void onPreExecute() {
    if (this.recorder.listener != null) {
      this.recorder.listener.onPrepare();
    }
    this.finished = false;
  }
}
