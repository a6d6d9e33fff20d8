/*
 * Stores compressed payloads and sends them, one request each, to the upload URL that
 * AttributionManager builds from the install id. enqueuePayload compresses the data and adds it to
 * a memory queue bounded at 100 that is built over a payload database. upload starts the
 * background task, whose doWork runs uploadAll. That method sends the database rows first, then
 * sends memory entries only if every database send succeeded and the database is empty. It stops
 * at the first failed send, leaving unsent payloads for a later run.
 */
package com.galdetor.analytics.session;

import android.content.Context;

import com.galdetor.analytics.attribution.AttributionManager;
import com.galdetor.analytics.database.BoundedQueue;
import com.galdetor.analytics.database.PayloadDatabase;
import com.galdetor.analytics.database.record.PayloadRecord;
import com.galdetor.core.adid.AdvertisingIdProvider;
import com.galdetor.core.network.ApiResponse;
import com.galdetor.core.network.BackgroundTask;
import com.galdetor.core.network.HttpRequest;
import com.galdetor.core.util.Compressor;
import com.galdetor.core.util.Logger;

public class EventUploader extends BackgroundTask<Void> {
    private final PayloadDatabase mPayloadDatabase;
    private BoundedQueue<byte[]> mMemoryQueue;

    public EventUploader(Context context) {
        mPayloadDatabase = new PayloadDatabase(context);
        mMemoryQueue = new BoundedQueue<>(mPayloadDatabase, 100);
    }

    public void upload(Context ctx) {
        execute(ctx, null, null);
    }

    /**
     * Returns true when nothing is pending or every attempted send succeeded, and false after the
     * first failed response.
     */
    private boolean uploadAll(Context ctx) {
        timer.mark("Start uploading");
        boolean result = true;

        String installId = AdvertisingIdProvider.getInstance().getInstallId(ctx);
        String url = AttributionManager.getInstance().getUploadUrl(installId);

        // upload
        int uploadCount = 0;
        // Captured once and used only to label progress messages.
        int targetCount = getPendingCount();
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, "***** upload payloads (count: " + targetCount + ") *****");
        }
        if (targetCount == 0) {
            return true;
        }

        // At most 300 database payloads are sent in one run, and the loop also stops once the task
        // timer reports more than 20000.
        final int uploadMaxCount = 300; // safety guard
        for (int i = 0; i < uploadMaxCount; ++i) {
            synchronized (mMemoryQueue) {
                if (mPayloadDatabase.getCount() <= 0) {
                    break;
                }
                // Takes the row from getFirst, and a row is deleted only after the server accepts
                // it.
                PayloadRecord payload = mPayloadDatabase.getFirst();
                if (payload == null) {
                    break;
                }
                ++uploadCount;

                HttpRequest request = HttpRequest.create(url, payload.data, true);
                ApiResponse resp = sendRequest(request, 1);

                final String payloadProgress = String.format("%d:%d/%d", payload.id,
                        uploadCount, targetCount);
                if (Logger.isDebugEnabled()) {
                    timer.mark("DB: uploading payload(" + payloadProgress + ")");
                }
                if ((resp != null) && resp.isSuccess()) {
                    // If the delete fails the loop stops while result stays true; since the row
                    // remains, the memory stage below also sees a non-empty database and is
                    // skipped.
                    if (!mPayloadDatabase.delete(payload.id)) {
                        Logger.log("Failed to delete payload id: " + payload.id);
                        break;
                    }
                } else {
                    result = false;
                    final String message = ApiResponse.errorMessage(resp, "Failed to upload payloads(" +payloadProgress + ").");
                    Logger.error(TAG, message);
                    break;
                }
            }
            if (timer.elapsed() > 20000L) {
                Logger.warn(TAG, "stop uploading by upload timeout");
                break;
            }
        }

        // upload items in the memory queue if continuous
        synchronized (mMemoryQueue) {
            // Memory payloads are sent only when the database is fully drained and nothing has
            // failed, so payloads never go out ahead of older stored ones.
            if (result && (mMemoryQueue.size() > 0) && (mPayloadDatabase.getCount() == 0))
            {
                // Runs at most as many times as the queue held when the loop began.
                for (int i = mMemoryQueue.size(); i > 0; --i) {
                    // Peeks the head without removing it, so a payload that fails to send stays
                    // first in the queue for the next run.
                    byte[] payload = mMemoryQueue.peek();
                    if (payload == null) {
                        break;
                    }
                    ++uploadCount;

                    HttpRequest request = HttpRequest.create(url, payload, true);
                    ApiResponse resp = sendRequest(request, 1);

                    final String payloadProgress = String.format("%d/%d", uploadCount, targetCount);
                    if (Logger.isDebugEnabled()) {
                        timer.mark("MEM: uploading payload(" + payloadProgress + ")");
                    }
                    if ((resp != null) && resp.isSuccess()) {
                        mMemoryQueue.removeFirst();
                    } else {
                        result = false;
                        final String message = ApiResponse.errorMessage(resp, "Failed to upload payloads(" + payloadProgress + ").");
                        Logger.error(TAG, message);
                        break;
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected boolean doWork(Context context, Void data) {
        final boolean result = uploadAll(context);
        Logger.info(TAG, "Finished to upload events.");
        return result;
    }

    public boolean enqueuePayload(byte[] data) {
        // Returns false for null data, when 1000 or more payloads are already pending across the
        // database and memory queue, or when compression yields null.
        if (data == null) return false;

        boolean success = false;
        try {
            // 1st gatekeeper : database limit
            if (getPendingCount() >= 1000) {
                Logger.error(TAG, "Reached upload database max:" + getPendingCount());
            } else {
                long originalSize = data.length;
                byte[] compressed = Compressor.compress(data);

                if (Logger.isVerboseEnabled()) {
                    Logger.verbose(TAG, "payload original size(" + originalSize +
                            ") compressed size(" + compressed.length + ")");
                }

                if (compressed != null) {
                    synchronized (mMemoryQueue) {
                        mMemoryQueue.add(compressed);
                    }
                    success = true;
                }
            }
        } catch (Throwable e) {
            Logger.exception(e);
        }
        return success;
    }

    /**
     * Counts stored rows plus payloads still in memory.
     */
    public int getPendingCount() {
        return mPayloadDatabase.getCount() + mMemoryQueue.size();
    }
}
