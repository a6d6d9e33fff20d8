/*
 * Downloads images into a cache directory and decodes them on a background task. loadImage allows
 * one request per URL: it records the task's Future in pendingRequests, and the task loads through
 * loadBitmap (a cache hit, or else a download) and then removes its own entry. The task calls
 * onComplete when it still held a live entry and onCancel otherwise. hasPendingRequests exposes
 * the map so callers can tell that a download is in flight. A cache file that fails to decode is
 * deleted, so the next load downloads it again.
 */
package com.galdetor.message.fetch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galdetor.core.adid.SafeRunnable;
import com.galdetor.core.adid.TaskScheduler;
import com.galdetor.core.callback.ResultCallback;
import com.galdetor.core.network.ApiResponse;
import com.galdetor.core.http.HttpClient;
import com.galdetor.core.network.HttpRequest;
import com.galdetor.core.util.AppInfo;
import com.galdetor.core.util.IoUtils;
import com.galdetor.core.util.Logger;
import com.galdetor.core.util.NetworkUtils;
import com.galdetor.core.util.TimeTracer;
import com.galdetor.message.image.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;

public class UrlImageLoader {
    private Context context;
    private File cacheDir;
    /**
     * Maps each URL to its submitted task; every access synchronizes on the map itself.
     */
    private HashMap<String, Future> pendingRequests;

    public interface ImageLoadCallback extends ResultCallback<Bitmap> {
        void onCancel();
    }

    public UrlImageLoader(Context context) {
        this.context = context;
        this.cacheDir = null;
        this.pendingRequests = new HashMap<String, Future>();
    }

    /**
     * Decodes through ImageUtil with the screen size passed in; a null path or a failed decode
     * yields null.
     */
    private Bitmap decodeBitmap(String filePath) {
        if(filePath == null) {
            return null;
        }

        Bitmap bitmap = ImageUtil.decodeSampledBitmap(filePath, AppInfo.getScreenSize(context));

        if (bitmap == null)
            Logger.error("UrlImageLoader", "decoded bitmap: null");

        return bitmap;
    }

    /**
     * Returns true only for a successful response that left the file on disk. No network, a null
     * response or a missing file are each logged, while an unsuccessful status returns false
     * without a log.
     */
    private boolean downloadToFile(Context context, String url, File downloadFile) throws IOException {
        String logText;

        if(!NetworkUtils.isNetworkAvailable(context)) {
            logText = "Network is not available";
        } else {
            HttpRequest request = HttpRequest.forDownload(url, downloadFile);

            if(request != null)
                request.prepare();

            ApiResponse res = HttpClient.execute(request);

            if(res == null)
                logText = "HTTP response is null";
            else {
                res.consume();

                if(!res.isSuccessful())
                    return false;

                if(downloadFile.exists()) {
                    if (Logger.isDebugEnabled())
                        Logger.debug("UrlImageLoader", "download image size:" + downloadFile.length());
                    return true;
                } else
                    logText = "download image not exist";
            }
        }

        Logger.error("UrlImageLoader", logText);
        return false;
    }

    private File getCacheFile(String url) {
        try {
            if (url != null && !url.isEmpty())
                return new File(getCacheDir(), buildCacheName(url));
        }
        catch (Throwable t) {
            Logger.logException(t);
        }

        return null;
    }

    /**
     * The name is "img" plus the URL's hashCode, so the same URL always maps to the same file; a
     * negative hash such as -12 gives img-12.
     */
    private String buildCacheName(String url) {
        return "img" + url.hashCode();
    }

    /**
     * A standalone download that skips the cache: it decodes the stream directly, returns null on
     * any failure, and closes the stream and disconnects in every case.
     */
    public static Bitmap downloadBitmap(String url)
    {
        Bitmap bitmap = null;
        InputStream is = null;
        HttpURLConnection connection = null;

        try
        {
            URL urlWrapper = new URL(url);
            connection = (HttpsURLConnection) urlWrapper.openConnection();
            is = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        }
        catch (Throwable ex)
        {
            Logger.logException(ex);
        }
        finally
        {
            IoUtils.closeQuietly(is);

            if(connection != null)
                connection.disconnect();
        }

        return bitmap;
    }

    /**
     * Deletes the top-level files in the cache directory; a null directory is caught and logged.
     */
    public void clearCache() {
        try {
            File[] files = getCacheDir().listFiles();

            if(files != null) {
                for (File file : files)
                    file.delete();
            }
        }
        catch(Throwable t) {
            Logger.logException(t);
        }
    }

    /**
     * Returns false without scheduling anything for a null or empty URL, or for one that is
     * already pending; true means a task was queued.
     */
    public boolean loadImage(final String url, final ImageLoadCallback callback) {
        if(url == null || url.isEmpty()) {
            Logger.error("UrlImageLoader", "invalid parameter");
            return false;
        }

        synchronized (pendingRequests) {
            if(pendingRequests.containsKey(url)) {
                Logger.error("UrlImageLoader", "request fail. downloading:" + url);
                return false;
            }

            Future future = TaskScheduler.submit(new SafeRunnable() {
                @Override
                public void runSafely() {
                    Bitmap bitmap = loadBitmap(url);
                    Future future = null;

                    // If the entry is already gone or its Future was cancelled, the bitmap is
                    // recycled and onCancel is called instead of onComplete.
                    synchronized (pendingRequests) {
                        if(pendingRequests.size() > 0)
                            future = pendingRequests.remove(url);
                    }

                    if(callback != null) {
                        if(future == null || future.isCancelled()) {
                            if(bitmap != null && !bitmap.isRecycled())
                                bitmap.recycle();

                            callback.onCancel();
                        } else
                            callback.onComplete(bitmap);
                    }
                }

                @Override
                public void runFinally() {
                    // Removes the entry even when runSafely threw, so a failed task does not leave
                    // the URL blocked and the loader busy.
                    synchronized (pendingRequests) {
                        if(pendingRequests.containsKey(url))
                            pendingRequests.remove(url);
                    }
                }
            });

            // The map is still locked here, so the task's own removal waits until this entry has
            // been stored.
            pendingRequests.put(url, future);
        }

        return true;
    }

    /**
     * Created on first use from the external cache dir, or the internal one if that is null, plus
     * a subfolder. Returns null only when neither base exists; a failed mkdir is only logged.
     */
    public File getCacheDir() {
        if(cacheDir == null) {
            File baseDir = context.getExternalCacheDir();

            if(baseDir == null) {
                Logger.error("UrlImageLoader", "External Cache Dir file is null");
                baseDir = context.getCacheDir();
            }

            if(baseDir != null) {
                cacheDir = new File(baseDir, "sphere_cache_image");

                if(!cacheDir.exists() && !cacheDir.mkdir())
                    Logger.error("UrlImageLoader", "cacheDir.mkdir failed");
            }
        }

        return cacheDir;
    }

    /**
     * The key is the image URL; returns true only when an existing cache file was deleted.
     */
    public boolean deleteCacheFile(String key) {
        try {
            File imageCacheFile = getCacheFile(key);

            if (imageCacheFile != null && imageCacheFile.exists())
                return imageCacheFile.delete();
        } catch (Throwable t) {
            Logger.logException(t);
        }

        return false;
    }

    public boolean hasPendingRequests() {
        synchronized (pendingRequests) {
            return !pendingRequests.isEmpty();
        }
    }

    /**
     * Updates a cached file's modified time or else downloads the file, then decodes it. Returns
     * the bitmap, or on any failure deletes the cache file and returns null.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        File imageCacheFile = null;

        TimeTracer tracer = new TimeTracer().start();

        try {
            imageCacheFile = getCacheFile(url);

            if (imageCacheFile == null) {
                Logger.error("UrlImageLoader", "cache file: null");
                return null;
            }

            String cacheLogText;

            if (imageCacheFile.exists()) {
                imageCacheFile.setLastModified(System.currentTimeMillis());
                cacheLogText = "image cached";
            } else {
                // The download's result is ignored; the exists check below decides whether there
                // is anything to decode.
                downloadToFile(this.context, url, imageCacheFile);
                cacheLogText = "image downloaded";
            }

            tracer.lap(cacheLogText);

            if (imageCacheFile.exists()) {
                bitmap = this.decodeBitmap(imageCacheFile.getAbsolutePath());

                if(bitmap != null)
                    return bitmap;
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }

        tracer.end("image decoded");

        // Reached only when no bitmap was returned, so a corrupt or partial file is removed and
        // the next load downloads it again.
        try {
            if (imageCacheFile != null && imageCacheFile.exists())
                imageCacheFile.delete();
        } catch (Throwable t) {
            Logger.logException(t);
        }

        return null;
    }
}
