/*
 * Stores named AdjustPreset values as rows of one SQLite table, table_adjust_effect, in database
 * "data_adjust_effect" at schema version 1. Fields map to columns in a fixed order: name_preset,
 * mode_adjust, valueAdjust1 to valueAdjust19, then the position, scale and rotation columns.
 * loadPreset, savePreset and updatePreset must keep that mapping in step with onCreate. The name
 * is the lookup key: savePreset builds a name not yet stored, using listPresetNames, and
 * loadPreset, updatePreset and deletePreset match names exactly.
 */
package com.camera.show.editor.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class PresetDatabase extends SQLiteOpenHelper {
  private final Context context;

  public PresetDatabase(final Context context) {
    super(context, "data_adjust_effect", null, 1);
    this.context = context;
  }

  /**
   * Counts rows by running a full select and reading the cursor's row count.
   */
  public int countPresets() {
    SQLiteDatabase database = this.getReadableDatabase();
    final String sql = "SELECT  * FROM table_adjust_effect";
    final Cursor cursor = database.rawQuery(sql, null);
    int count = cursor.getCount();
    cursor.close();
    return count;
  }

  /**
   * Returns a fresh AdjustPreset for an empty name, the first row whose name_preset equals the
   * name, or null when none matches; the name must not be null, since isEmpty is called on it.
   */
  public AdjustPreset loadPreset(final String defaultPreset) {
    if(defaultPreset.isEmpty()) {
      return new AdjustPreset();
    }
    SQLiteDatabase database = this.getReadableDatabase();
    final String whereClause = "name_preset=?";
    // Cursor indexes follow this column list, so index 2 is valueAdjust1 (brightness) and index 27
    // is valueRotationZ; reordering the list means reordering the reads below.
    final Cursor cursor = database.query("table_adjust_effect", new String[]{"name_preset", "mode_adjust", "valueAdjust1", "valueAdjust2", "valueAdjust3", "valueAdjust4", "valueAdjust5", "valueAdjust6", "valueAdjust7", "valueAdjust8", "valueAdjust9", "valueAdjust10", "valueAdjust11", "valueAdjust12", "valueAdjust13", "valueAdjust14", "valueAdjust15", "valueAdjust16", "valueAdjust17", "valueAdjust18", "valueAdjust19", "valuePosX", "valuePosY", "valueScaleX", "valueScaleY", "valueRotationX", "valueRotationY", "valueRotationZ"}, whereClause, new String[]{defaultPreset}, null, null, null, null);
    if (cursor.moveToFirst()) {
      AdjustPreset preset = new AdjustPreset();
      preset.name = cursor.getString(0);
      preset.modeAdjust = cursor.getInt(1);
      preset.brightness = cursor.getInt(2);
      preset.contrast = cursor.getInt(3);
      preset.saturation = cursor.getInt(4);
      preset.hue = cursor.getInt(5);
      preset.cyanRed = cursor.getInt(6);
      preset.magentaGreen = cursor.getInt(7);
      preset.yellowBlue = cursor.getInt(8);
      preset.clipTop = cursor.getInt(9);
      preset.clipBottom = cursor.getInt(10);
      preset.clipLeft = cursor.getInt(11);
      preset.clipRight = cursor.getInt(12);
      preset.opacityTop = cursor.getInt(13);
      preset.opacityBottom = cursor.getInt(14);
      preset.opacityLeft = cursor.getInt(15);
      preset.opacityRight = cursor.getInt(16);
      preset.pixelX = cursor.getInt(17);
      preset.pixelY = cursor.getInt(18);
      preset.opacityPixelXY = cursor.getInt(19);
      preset.opacityAll = cursor.getInt(20);
      preset.translationX = cursor.getInt(21);
      preset.translationY = cursor.getInt(22);
      preset.scaleX = cursor.getInt(23);
      preset.scaleY = cursor.getInt(24);
      preset.rotationX = cursor.getInt(25);
      preset.rotationY = cursor.getInt(26);
      preset.rotationZ = cursor.getInt(27);
      cursor.close();
      return preset;
    }
    cursor.close();
    return null;
  }

  /**
   * Inserts the preset under a name built from preset.name, ": " and a number, and returns that
   * name without changing preset.name. With "A: 0" and "A: 2" stored, the count 2 is taken, so the
   * result is "A: 3".
   */
  public String savePreset(final AdjustPreset preset) {
    SQLiteDatabase database = this.getWritableDatabase();
    // The suffix starts at the row count before this insert, e.g. "name: 3" when three rows exist,
    // and goes up while that name is still stored.
    final List<String> names = Arrays.asList(listPresetNames());
    int number = names.size();
    while (names.contains(preset.name + ": " + number)) {
      number++;
    }
    final String snameOfPreset = preset.name + ": " + Integer.toString(number);
    ContentValues cv = new ContentValues();
    cv.put("name_preset", snameOfPreset);
    cv.put("mode_adjust", preset.modeAdjust);
    cv.put("valueAdjust1", preset.brightness);
    cv.put("valueAdjust2", preset.contrast);
    cv.put("valueAdjust3", preset.saturation);
    cv.put("valueAdjust4", preset.hue);
    cv.put("valueAdjust5", preset.cyanRed);
    cv.put("valueAdjust6", preset.magentaGreen);
    cv.put("valueAdjust7", preset.yellowBlue);
    cv.put("valueAdjust8", preset.clipTop);
    cv.put("valueAdjust9", preset.clipBottom);
    cv.put("valueAdjust10", preset.clipLeft);
    cv.put("valueAdjust11", preset.clipRight);
    cv.put("valueAdjust12", preset.opacityTop);
    cv.put("valueAdjust13", preset.opacityBottom);
    cv.put("valueAdjust14", preset.opacityLeft);
    cv.put("valueAdjust15", preset.opacityRight);
    cv.put("valueAdjust16", preset.pixelX);
    cv.put("valueAdjust17", preset.pixelY);
    cv.put("valueAdjust18", preset.opacityPixelXY);
    cv.put("valueAdjust19", preset.opacityAll);
    cv.put("valuePosX", preset.translationX);
    cv.put("valuePosY", preset.translationY);
    cv.put("valueScaleX", preset.scaleX);
    cv.put("valueScaleY", preset.scaleY);
    cv.put("valueRotationX", preset.rotationX);
    cv.put("valueRotationY", preset.rotationY);
    cv.put("valueRotationZ", preset.rotationZ);
    // col_index is left out, so SQLite assigns it.
    database.insert("table_adjust_effect", null, cv);
    database.close();
    return snameOfPreset;
  }

  /**
   * Overwrites every value column of the rows named idOfPreset but keeps their name; the result is
   * true whether or not any row matched.
   */
  public boolean updatePreset(final String idOfPreset, final AdjustPreset preset) {
    SQLiteDatabase database = this.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put("mode_adjust", preset.modeAdjust);
    cv.put("valueAdjust1", preset.brightness);
    cv.put("valueAdjust2", preset.contrast);
    cv.put("valueAdjust3", preset.saturation);
    cv.put("valueAdjust4", preset.hue);
    cv.put("valueAdjust5", preset.cyanRed);
    cv.put("valueAdjust6", preset.magentaGreen);
    cv.put("valueAdjust7", preset.yellowBlue);
    cv.put("valueAdjust8", preset.clipTop);
    cv.put("valueAdjust9", preset.clipBottom);
    cv.put("valueAdjust10", preset.clipLeft);
    cv.put("valueAdjust11", preset.clipRight);
    cv.put("valueAdjust12", preset.opacityTop);
    cv.put("valueAdjust13", preset.opacityBottom);
    cv.put("valueAdjust14", preset.opacityLeft);
    cv.put("valueAdjust15", preset.opacityRight);
    cv.put("valueAdjust16", preset.pixelX);
    cv.put("valueAdjust17", preset.pixelY);
    cv.put("valueAdjust18", preset.opacityPixelXY);
    cv.put("valueAdjust19", preset.opacityAll);
    cv.put("valuePosX", preset.translationX);
    cv.put("valuePosY", preset.translationY);
    cv.put("valueScaleX", preset.scaleX);
    cv.put("valueScaleY", preset.scaleY);
    cv.put("valueRotationX", preset.rotationX);
    cv.put("valueRotationY", preset.rotationY);
    cv.put("valueRotationZ", preset.rotationZ);
    database.update("table_adjust_effect", cv, "name_preset" + " = ?", new String[]{idOfPreset});
    return true;
  }

  /**
   * On an empty table, stores a default AdjustPreset; its saved name ends in ": 0" because the row
   * count is 0.
   */
  public void ensureDefaultPreset() {
    if (countPresets() == 0) {
      savePreset(new AdjustPreset());
    }
  }

  /**
   * Deletes every row whose name equals columnId and returns true whatever the number removed.
   */
  public boolean deletePreset(final String columnId) {
    SQLiteDatabase database = this.getWritableDatabase();
    database.delete("table_adjust_effect", "name_preset" + " = ?", new String[]{columnId});
    database.close();
    return true;
  }

  /**
   * Returns name_preset of each row in query order; column 1 of SELECT * is name_preset because
   * col_index is column 0. An empty table gives an empty array.
   */
  public String[] listPresetNames() {
    SQLiteDatabase database = this.getWritableDatabase();
    final String sql = "SELECT  * FROM table_adjust_effect";
    Cursor cursor = database.rawQuery(sql, null);
    String[] names = new String[cursor.getCount()];
    if (cursor.moveToFirst()) {
      int index = 0;
      do {
        names[index] = cursor.getString(1);
        index++;
      } while (cursor.moveToNext());
    }
    cursor.close();
    return names;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.i("SQLite", "MyDatabaseHelper.onCreate ... ");
    String scriptCreateDatabase = "CREATE TABLE table_adjust_effect(";
    // An INTEGER PRIMARY KEY column is SQLite's alias for the rowid.
    scriptCreateDatabase += 	"col_index INTEGER PRIMARY KEY";
    scriptCreateDatabase +=		",name_preset TEXT,mode_adjust INTEGER";
    scriptCreateDatabase +=		",valueAdjust1 INTEGER,valueAdjust2 INTEGER,valueAdjust3 INTEGER,valueAdjust4 INTEGER";
    scriptCreateDatabase +=		",valueAdjust5 INTEGER,valueAdjust6 INTEGER,valueAdjust7 INTEGER,valueAdjust8 INTEGER";
    scriptCreateDatabase +=		",valueAdjust9 INTEGER,valueAdjust10 INTEGER,valueAdjust11 INTEGER,valueAdjust12 INTEGER";
    scriptCreateDatabase +=		",valueAdjust13 INTEGER,valueAdjust14 INTEGER,valueAdjust15 INTEGER,valueAdjust16 INTEGER";
    scriptCreateDatabase +=		",valueAdjust17 INTEGER,valueAdjust18 INTEGER,valueAdjust19 INTEGER";
    scriptCreateDatabase +=		",valuePosX INTEGER,valuePosY INTEGER";
    scriptCreateDatabase +=		",valueScaleX INTEGER,valueScaleY INTEGER";
    scriptCreateDatabase +=		",valueRotationX INTEGER,valueRotationY INTEGER,valueRotationZ INTEGER)";
    // Execute Script.
    db.execSQL(scriptCreateDatabase);
  }

  /**
   * Any version change drops the table and recreates it empty, so stored presets are lost.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i("SQLite", "MyDatabaseHelper.onUpgrade ... ");
    // Drop table then create new.
    db.execSQL("DROP TABLE IF EXISTS table_adjust_effect");
    // Create tables again
    onCreate(db);
  }
}
