/*
 * Opens FileSearchFragment as a dialog on a temporary folder and picks files through its list. The
 * test clicks the selection control on rows of group 0, then clicks apply. It checks which names
 * reach onApplyResultClick, each prefixed with request code 2, and that the dialog is gone
 * afterwards.
 */
package com.galmenix.files.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.common.Size;
import com.galmenix.files.event.EventFileClick;
import com.photo.slide.show.mask.R;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSearchFragmentTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void pickerReturnsOnlyMatchingFilesUpToMaxSelectAndCloses() throws Exception {
    // home holds a folder x, three files ending in mp4 in either case, and one mp3.
    File home = new File(tmp.getRoot(), "home");
    new File(home, "x").mkdirs();
    for (String name : new String[] {"a.mp4", "b.MP4", "c.mp4", "d.mp3"}) {
      new File(home, name).createNewFile();
    }
    final List<String> picked = new ArrayList<>();
    // Only onApplyResultClick records anything, as "req name" for each holder, and it returns
    // true.
    EventFileClick listener = new EventFileClick() {
      @Override
      public void onItemSelected(int req, int group, int child, ManagerSelectedItem items) {
      }

      @Override
      public void onItemFileClick(int req, FileHolder holder) {
      }

      @Override
      public boolean onApplyResultClick(int req, List<FileHolder> list) {
        for (FileHolder holder : list) {
          picked.add(req + " " + holder.name);
        }
        return true;
      }

      @Override
      public void onItemDirClick(int req, String dir) {
      }
    };
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FileSearchFragment dialog = FileSearchFragment.newInstance(2, listener, activity, new Size(16, 9),
        tmp.getRoot().getPath() + "/", home.getPath(), 0, 2, true, 1, new String[] {"", "mp4"});
    dialog.show(activity.getFragmentManager(), "FileSearchFragment");
    // Idling the main looper runs the queued fragment transaction, so the view exists before the
    // test reads it.
    shadowOf(Looper.getMainLooper()).idle();

    View root = dialog.getView();
    ExpandableListAdapter adapter = ((ExpandableListView) root.findViewById(R.id.list_explore)).getExpandableListAdapter();
    // Group 0 lists five rows, and rows 1 to 4 get their selection control clicked, so every row
    // except the first is tried.
    assertEquals(5, adapter.getChildrenCount(0));
    for (int child = 1; child < 5; child++) {
      adapter.getChildView(0, child, false, null, new FrameLayout(activity))
          .findViewById(R.id.selection_files).performClick();
    }
    root.findViewById(R.id.btnApply).performClick();
    // Idling again lets the apply result and dismissal run before the asserts.
    shadowOf(Looper.getMainLooper()).idle();

    // Only a.mp4 and b.MP4 come back: b.MP4 passes the "mp4" filter despite its case, and two
    // names are all that is returned.
    assertEquals("[2 a.mp4, 2 b.MP4]", picked.toString());
    assertFalse(dialog.isAdded());
  }
}
