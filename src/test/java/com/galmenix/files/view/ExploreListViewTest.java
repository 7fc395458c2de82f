package com.galmenix.files.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.event.EventFileClick;
import com.galmenix.files.fragment.ManagerSelectedItem;
import com.photo.slide.show.mask.R;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExploreListViewTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final Context context = RuntimeEnvironment.getApplication();
  private final List<String> events = new ArrayList<>();
  private final List<FileHolder> applied = new ArrayList<>();

  private final EventFileClick listener = new EventFileClick() {
    @Override
    public void onItemSelected(int req, int group, int child, ManagerSelectedItem items) {
      events.add("selected " + req + " " + child + " " + items.getCount());
    }

    @Override
    public void onItemFileClick(int req, FileHolder holder) {
      events.add("file " + req + " " + holder.name);
    }

    @Override
    public boolean onApplyResultClick(int req, List<FileHolder> list) {
      applied.addAll(list);
      return false;
    }

    @Override
    public void onItemDirClick(int req, String dir) {
      events.add("dir " + req + " " + dir);
    }
  };

  private static String names(ExpandableListAdapter adapter) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < adapter.getChildrenCount(0); i++) {
      b.append(((FileHolder) adapter.getChild(0, i)).name).append(' ');
    }
    return b.toString().trim();
  }

  private static void tap(ExpandableListView list, int child) {
    list.performItemClick(null, child + 1, child);
  }

  @Test
  public void listsOpensGoesUpReportsTapsSelectionAndApply() throws Exception {
    File root = tmp.getRoot();
    new File(root, "sub").mkdir();
    new File(root, "sub/song.mp3").createNewFile();
    new File(root, "b.mp4").createNewFile();
    new File(root, "A.txt").createNewFile();

    ExploreListView view = new ExploreListView(102, listener, context, false, null, root.getPath() + "/");
    ExpandableListView list = view.findViewById(R.id.list_explore);
    ExpandableListAdapter adapter = list.getExpandableListAdapter();
    assertEquals("sub A.txt b.mp4", names(adapter));

    tap(list, 0);
    assertEquals(".. song.mp3", names(adapter));
    assertEquals("mp3_file_icon", ((FileHolder) adapter.getChild(0, 1)).image);
    tap(list, 0);
    assertEquals("sub A.txt b.mp4", names(adapter));

    tap(list, 2);
    adapter.getChildView(0, 2, false, null, new FrameLayout(context))
        .findViewById(R.id.selection_files).performClick();
    view.getControler(new FrameLayout(context)).findViewById(R.id.btnApply).performClick();

    assertEquals("[dir 102 " + root.getPath() + "/sub, dir 102 " + root.getPath()
        + ", file 102 b.mp4, selected 102 2 1]", events.toString());
    assertEquals(1, applied.size());
    assertEquals(new File(root, "b.mp4").getPath(), applied.get(0).path);
  }
}
