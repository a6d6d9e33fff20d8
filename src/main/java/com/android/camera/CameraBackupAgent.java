/*
 * Backs up a user id string and an integer-to-integer item map through Android key/value backup,
 * and restores them. onBackup loads both from AppSettings into the fields and compares them with
 * the state file from the previous run. Only when they differ does it write one entity under
 * APP_DATA_KEY; it then writes a fresh state file either way. onRestore decodes that entity,
 * stores the id, merges the restored items into the stored map and rewrites the state file.
 * writeStateFile serializes whatever the fields hold, so each entry point fills them before
 * calling it.
 */
package com.android.camera;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.android.jcam.AppSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

/**
 * Class for backing up and restoring camera user data
 */
public class CameraBackupAgent extends BackupAgent {

    private static final String TAG = "CameraBackupAgent";
    /**
     * When true, every step logs the id and each item pair through Log.d.
     */
    private static final boolean PRINT_BACKUP_LOG = true;
    /**
     * Written as the first int of the state file; compareStateFile reads it but ignores its value.
     */
    private static final int AGENT_VERSION = 1;

    private static final String APP_DATA_KEY = "app_data";

    /**
     * Holds the stored items in onBackup, or the stored items merged with restored pairs in
     * onRestore.
     */
    private HashMap<Integer, Integer> mPurchasedItems = new HashMap<Integer, Integer>();
    private String mUserId;

    private static void printLog(String log) {
        if (PRINT_BACKUP_LOG) {
            Log.d(TAG, log);
        }
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState) throws IOException {
        printLog("onBackup");
        mUserId = AppSettings.readUserId(getApplicationContext());
        mPurchasedItems = AppSettings.readPurchasedItems(getApplicationContext());

        // A null oldState is treated as changed, so the entity is always written.
        boolean compare = false;
        if (null == oldState) {
            compare = true;
        } else {
            compare = compareStateFile(oldState);
        }

        if (compare) {
            ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
            DataOutputStream outWriter = new DataOutputStream(bufStream);
            // Entity layout is writeUTF id (a 2-byte length, then modified UTF-8), an int count,
            // then one key/value int pair per item, so two items add 4 + 2 * 8 = 20 bytes after
            // the id.
            outWriter.writeUTF(mUserId);
            outWriter.writeInt(mPurchasedItems.size());

            printLog("Backup - backup user id = " + mUserId);
            printLog("Backup - backup item count = " + mPurchasedItems.size());

            Set<Integer> keys = mPurchasedItems.keySet();
            for (Integer key : keys) {
                outWriter.writeInt(key);
                int value = mPurchasedItems.get(key);
                outWriter.writeInt(value);

                printLog("Backup - backup item (" + key + ", " + mPurchasedItems.get(key) + ")");
            }

            byte[] buffer = bufStream.toByteArray();
            int len = buffer.length;
            // The header carries the exact byte length, which onRestore uses to size its buffer.
            data.writeEntityHeader(APP_DATA_KEY, len);
            data.writeEntityData(buffer, len);
        }

        // The state file is rewritten even when no entity was sent, so the next onBackup compares
        // against current data.
        writeStateFile(newState);
    }

    /**
     * Uses the entity layout with AGENT_VERSION as a leading int.
     */
    private void writeStateFile(ParcelFileDescriptor newState) throws IOException {
        FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
        DataOutputStream outWriter = new DataOutputStream(outstream);

        outWriter.writeInt(AGENT_VERSION);
        outWriter.writeUTF(mUserId);
        outWriter.writeInt(mPurchasedItems.size());

        printLog("Backup - state user id = " + mUserId);
        printLog("Backup - state item count = " + mPurchasedItems.size());

        Set<Integer> keys = mPurchasedItems.keySet();
        for (Integer key : keys) {
            outWriter.writeInt(key);
            int value = mPurchasedItems.get(key);
            outWriter.writeInt(value);

            printLog("Backup - state item (" + key + ", " + mPurchasedItems.get(key) + ")");
        }
    }

    private boolean compareStateFile(ParcelFileDescriptor oldState) {
        FileInputStream instream = new FileInputStream(oldState.getFileDescriptor());
        DataInputStream inReader = new DataInputStream(instream);

        // A backup is made when the old state is unreadable or differs from the current data
        try {
            inReader.readInt();
            if (!mUserId.equals(inReader.readUTF())) {
                return true;
            }
            int itemCount = inReader.readInt();
            HashMap<Integer, Integer> items = new HashMap<Integer, Integer>();
            for (int lp = 0; lp < itemCount; ++lp) {
                // Pairs go into a map compared with equals, so pair order does not matter: old
                // {1=2} against current {1=3} returns true.
                items.put(inReader.readInt(), inReader.readInt());
            }
            return !mPurchasedItems.equals(items);
        } catch (IOException e) {
            // An empty or truncated state file ends in an exception and counts as changed.
            return true;
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState)
            throws IOException {
        printLog("onRestore");
        while (data.readNextHeader()) {
            String key = data.getKey();
            int dataSize = data.getDataSize();

            if (APP_DATA_KEY.equals(key)) {
                byte[] dataBuf = new byte[dataSize];
                data.readEntityData(dataBuf, 0, dataSize);

                ByteArrayInputStream bufStream = new ByteArrayInputStream(dataBuf);
                DataInputStream inReader = new DataInputStream(bufStream);

                // Fields are read in the order onBackup wrote them: id, count, then pairs.
                mUserId = inReader.readUTF();
                // An empty id leaves the stored id unchanged.
                if (null != mUserId && !mUserId.isEmpty()) {
                    AppSettings.writeUserId(getApplicationContext(), mUserId);
                }

                // Restored pairs are merged into the stored map: stored {1=0, 2=5} plus restored
                // {1=1} gives {1=1, 2=5}.
                mPurchasedItems = AppSettings.readPurchasedItems(getApplicationContext());

                int itemCount = inReader.readInt();

                printLog("Backup - restore user id = " + mUserId);
                printLog("Backup - restore item count = " + itemCount);

                for (int lp = 0; lp < itemCount; ++lp) {
                    int mode = inReader.readInt();
                    int value = inReader.readInt();
                    mPurchasedItems.put(mode, value);

                    printLog("Backup - restore item (" + mode + ", " + value + ")");
                }

                // With a count of zero, the stored items are not rewritten.
                if (itemCount > 0) {
                    AppSettings.writePurchasedItems(getApplicationContext(), mPurchasedItems);
                }
            } else {
                // Entities with other keys are skipped so readNextHeader can move on.
                data.skipEntityData();
            }
        }

        // The state file records the restored id and merged items, and the next onBackup compares
        // against them.
        writeStateFile(newState);
    }
}
