/*
 * Robolectric tests of FileExpandableAdapter with source id 7 and one device group holding three
 * file children. A listener logs every selection event into `events`, and the tests check
 * selection flags, counts and the logged events. Two more tests add groups with addYoutube to
 * check how deleteGroup depends on rows in MyDataBase.TABLE_NOTES. A final test checks the
 * selection control on a youtube row's view.
 */
package com.galmenix.files.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import com.galmenix.files.common.Const;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.common.MyDataBase;
import com.galmenix.files.event.EventFileSelected;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileExpandableAdapterTest {

  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Each selection event as {source, group, child, selected count}, in arrival order; tests read
   * entries by their index.
   */
  private final List<int[]> events = new ArrayList<>();
  private FileExpandableAdapter adapter;

  @Before
  public void setUp() {
    // 7 is the source id each event carries back to the listener, which is checked in the clear
    // test.
    adapter = new FileExpandableAdapter(7, context);
    adapter.setOnFileSelectedListener(new EventFileSelected() {
      @Override
      public void onItemSelected(int source, int group, int child, ManagerSelectedItem items) {
        events.add(new int[] {source, group, child, items.getCount()});
      }
    });
    // Group 0 is the device; the loop gives it children a.mp4, b.mp3 and c.jpg at child indexes 0,
    // 1 and 2.
    adapter.addDevice("Phone", "/sdcard/");
    for (String name : new String[] {"a.mp4", "b.mp3", "c.jpg"}) {
      adapter.getGroupItem(0).getChildren()
          .add(new FileHolder(name, "", "", "/sdcard/" + name, "file_icon", "f_file"));
    }
  }

  /**
   * toggleItem takes only the holder, so the holder's group and child positions are set first to
   * match where it sits in the adapter.
   */
  private void toggle(int child) {
    FileHolder holder = adapter.getFileHolder(0, child);
    holder.posGroup = 0;
    holder.posChild = child;
    adapter.toggleItem(holder);
  }

  @Test
  public void multiSelectKeepsEarlierChildrenAndTogglesBack() {
    // In the default mode, toggling 0 and then 2 keeps both selected; toggling 0 again unmarks it
    // and leaves a count of 1.
    toggle(0);
    toggle(2);
    assertEquals(2, adapter.selection.getCount());
    toggle(0);
    assertFalse(adapter.getFileHolder(0, 0).isSelection);
    assertTrue(adapter.getFileHolder(0, 2).isSelection);
    assertEquals(1, adapter.selection.getCount());
  }

  @Test
  public void singleSelectClearsWithMinusOneEventBeforeTheNewChild() {
    // Select 0, then select 1, logs three events: the select of 0, a clear with group and child
    // -1, then the select of child 1.
    adapter.setSelectMode(Const.SINGLE_SELECT);
    toggle(0);
    toggle(1);
    assertFalse(adapter.getFileHolder(0, 0).isSelection);
    assertTrue(adapter.getFileHolder(0, 1).isSelection);
    assertEquals(3, events.size());
    assertEquals(-1, events.get(1)[1]);
    assertEquals(-1, events.get(1)[2]);
    assertEquals(1, events.get(2)[2]);
  }

  @Test
  public void clearAllSelectionResetsFlagsAndReportsMinusOne() {
    toggle(1);
    adapter.clearAllSelection();
    assertFalse(adapter.getFileHolder(0, 1).isSelection);
    assertTrue(adapter.selection.isEmpty());
    // The last event carries source 7, group -1 and a selected count of 0.
    int[] last = events.get(events.size() - 1);
    assertEquals(7, last[0]);
    assertEquals(-1, last[1]);
    assertEquals(0, last[3]);
  }

  @Test
  public void groupLeavesOnlyWhenTheDatabaseHeldItsKey() {
    // Groups are now 0 device, 1 "karaoke", 2 "other"; only group 1's key gets a TABLE_NOTES row.
    adapter.addYoutube("karaoke", "song");
    adapter.addYoutube("other", "x");
    ContentValues row = new ContentValues();
    row.put("key", adapter.getGroupItem(1).getKey());
    new MyDataBase(context).getWritableDatabase().insert(MyDataBase.TABLE_NOTES, null, row);

    // Group 2 has no row, so the count stays at 3; deleting group 1 drops it to 2 and moves
    // "other" to index 1.
    adapter.deleteGroup(2);
    assertEquals(3, adapter.getGroupCount());
    adapter.deleteGroup(1);
    assertEquals(2, adapter.getGroupCount());
    assertEquals("other", adapter.getGroupItem(1).url);
  }

  @Test
  public void deletingAnEarlierGroupClearsTheSelectionOfALaterOne() {
    // The song is selected while in group 2, then group 1 is deleted, so its stored posGroup no
    // longer matches; clearAllSelection must still unmark it and empty the selection.
    adapter.addYoutube("karaoke", "song");
    adapter.addYoutube("other", "x");
    FileHolder song = new FileHolder("Song", "", "", "vid1", "", "f_youtobe");
    adapter.getGroupItem(2).getChildren().add(song);
    song.posGroup = 2;
    adapter.toggleItem(song);
    ContentValues row = new ContentValues();
    row.put("key", adapter.getGroupItem(1).getKey());
    new MyDataBase(context).getWritableDatabase().insert(MyDataBase.TABLE_NOTES, null, row);

    adapter.deleteGroup(1);
    adapter.clearAllSelection();
    assertFalse(song.isSelection);
    assertTrue(adapter.selection.isEmpty());
  }

  @Test
  public void youtubeRowCannotBeSelectedOnAFirstStart() {
    adapter.addYoutube("karaoke", "song");
    adapter.getGroupItem(1).getChildren()
        .add(new FileHolder("Song", "", "", "vid1", "", "f_youtobe"));
    // A null convertView makes the adapter build a new row; the selection control is looked up by
    // name and must be INVISIBLE.
    View row = adapter.getChildView(1, 0, true, null, new FrameLayout(context));
    int id = context.getResources().getIdentifier("id/selection_files", null, context.getPackageName());
    assertEquals(View.INVISIBLE, row.findViewById(id).getVisibility());
  }
}
