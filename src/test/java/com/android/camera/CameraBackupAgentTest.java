/*
 * Checks the backup agent's single entity, app_data: the user id as UTF, then a count and that
 * many pairs of key and value ints. backup() runs onBackup against an old state file and returns
 * what was written, so the tests check both the bytes and when the agent skips writing. Restore
 * gets those same bytes back, placed after an unknown key.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import com.android.jcam.AppSettings;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class CameraBackupAgentTest {
  private Context context;
  private CameraBackupAgent agent;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    agent = Robolectric.buildBackupAgent(CameraBackupAgent.class).create().get();
  }

  /**
   * Takes alternating keys and values: items(130, 7, 201, 9) gives {130=7, 201=9}; an odd count
   * throws ArrayIndexOutOfBoundsException.
   */
  private HashMap<Integer, Integer> items(int... pairs) {
    HashMap<Integer, Integer> map = new HashMap<>();
    for (int i = 0; i < pairs.length; i += 2) {
      map.put(pairs[i], pairs[i + 1]);
    }
    return map;
  }

  /** Runs onBackup against the given old state file; returns the entities it wrote. */
  private List<BackupDataEntity> backup(File oldState, File newState) throws IOException {
    BackupDataOutput out = BackupDataOutputFactory.newInstance();
    // A null old state stands for a first backup, and try-with-resources skips closing a null
    // resource. The new state file is created or truncated.
    try (ParcelFileDescriptor old = oldState == null ? null
            : ParcelFileDescriptor.open(oldState, ParcelFileDescriptor.MODE_READ_ONLY);
        ParcelFileDescriptor fresh = ParcelFileDescriptor.open(newState,
            ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
                | ParcelFileDescriptor.MODE_WRITE_ONLY)) {
      agent.onBackup(old, out, fresh);
    }
    // The entities come from the Robolectric shadow of the output.
    return ((ShadowBackupDataOutput) Shadow.extract(out)).getEntities();
  }

  @Test
  public void backupWritesAppDataOnlyWhenItDiffersFromTheOldState() throws IOException {
    AppSettings.writeUserId(context, "user-1");
    AppSettings.writePurchasedItems(context, items(130, 7, 201, 9));
    File first = new File(context.getFilesDir(), "state1");
    File second = new File(context.getFilesDir(), "state2");

    List<BackupDataEntity> written = backup(null, first);
    assertEquals(1, written.size());
    assertEquals("app_data", written.get(0).key());
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(written.get(0).data()));
    assertEquals("user-1", in.readUTF());
    HashMap<Integer, Integer> read = new HashMap<>();
    // Reads the count, then that many key and value pairs.
    for (int n = in.readInt(); n > 0; n--) {
      read.put(in.readInt(), in.readInt());
    }
    assertEquals(items(130, 7, 201, 9), read);

    // unchanged since the state just written: nothing to back up, the state is written again
    assertTrue(backup(first, second).isEmpty());
    // The new state is still written, so the next backup has something to compare against.
    assertTrue(second.length() > 0);

    // The state files alternate, so each backup's old state is the previous one's new state; an
    // added item or a new user id each yields one entity.
    AppSettings.writePurchasedItems(context, items(130, 7, 201, 9, 209, 3));
    assertEquals(1, backup(second, first).size());
    AppSettings.writeUserId(context, "user-2");
    assertEquals(1, backup(first, second).size());
  }

  @Test
  public void restoreReadsAppDataBackIntoSettings() throws Exception {
    AppSettings.writeUserId(context, "user-1");
    AppSettings.writePurchasedItems(context, items(130, 7));
    File state = new File(context.getFilesDir(), "state");
    // The bytes come from a real backup, so restore reads the agent's own format.
    byte[] data = backup(null, state).get(0).data();

    // Overwritten so restore must replace the user id, while item 300 stays on the device.
    AppSettings.writeUserId(context, "");
    AppSettings.writePurchasedItems(context, items(300, 1));
    // The unknown "other" entity comes first, so restore must skip keys it does not know and still
    // read app_data.
    BackupDataInput input = BackupDataInputBuilder.newBuilder()
        .addEntity(BackupDataEntity.create("other", new byte[] {1, 2}))
        .addEntity(BackupDataEntity.create("app_data", data))
        .build();
    try (ParcelFileDescriptor fresh = ParcelFileDescriptor.open(state,
        ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
            | ParcelFileDescriptor.MODE_WRITE_ONLY)) {
      agent.onRestore(input, 1, fresh);
    }
    assertEquals("user-1", AppSettings.readUserId(context));
    // restored items join those already on the device
    assertEquals(items(130, 7, 300, 1), AppSettings.readPurchasedItems(context));
  }
}
