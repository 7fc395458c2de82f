/*
 * Runs one preset through save, list, load, update and delete against a PresetDatabase on the
 * Robolectric application. Every int field of AdjustPreset is filled reflectively, so adding a
 * field to AdjustPreset automatically extends the check.
 */
package com.camera.show.editor.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresetDatabaseTest {

  // Gives every int field of the preset its own value, starting at base.
  private static AdjustPreset filled(int base) throws Exception {
    AdjustPreset preset = new AdjustPreset();
    // Values rise by one per field, e.g. filled(1) gives 1, 2, 3 and filled(100) gives 100, 101,
    // 102. This way no field keeps its value across the update.
    int value = base;
    for (Field field : AdjustPreset.class.getFields()) {
      if (field.getType() == int.class) {
        field.setInt(preset, value++);
      }
    }
    return preset;
  }

  /**
   * Only int fields are compared, field by field. The name and any other types are not checked.
   */
  private static void assertSameValues(AdjustPreset expected, AdjustPreset actual) throws Exception {
    for (Field field : AdjustPreset.class.getFields()) {
      if (field.getType() == int.class) {
        assertEquals(field.getName(), field.getInt(expected), field.getInt(actual));
      }
    }
  }

  @Test
  public void presetIsSavedListedLoadedUpdatedAndDeletedWithEveryValue() throws Exception {
    PresetDatabase database = new PresetDatabase(RuntimeEnvironment.getApplication());
    // This creates the "default: 0" entry, which the listing below expects first.
    database.ensureDefaultPreset();
    AdjustPreset preset = filled(1);
    preset.name = "adjustment";
    String name = database.savePreset(preset);
    // The stored name is the preset's name followed by ": " and a number. Here the number is 1,
    // after the default's 0.
    assertEquals("adjustment: 1", name);
    assertArrayEquals(new String[] {"default: 0", name}, database.listPresetNames());
    assertSameValues(preset, database.loadPreset(name));
    // The default preset must hold exactly the values of a freshly constructed AdjustPreset.
    assertSameValues(new AdjustPreset(), database.loadPreset("default: 0"));

    AdjustPreset changed = filled(100);
    database.updatePreset(name, changed);
    assertSameValues(changed, database.loadPreset(name));

    database.deletePreset(name);
    assertArrayEquals(new String[] {"default: 0"}, database.listPresetNames());
    // A deleted name loads as null rather than throwing.
    assertNull(database.loadPreset(name));
  }
}
