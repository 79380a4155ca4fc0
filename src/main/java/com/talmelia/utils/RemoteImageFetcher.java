/*
 * Loads a Bitmap off the main thread from a local path, an on-disk cache or the network, and hands
 * it to a listener. Each constructor registers the task in a static map keyed by ImageView and
 * starts it at once. While a task for a view is pending, new fetchers for that view are created
 * but never run. doInBackground tries the cache or local file first, then downloads or decodes,
 * and finally falls back to the placeholder; onPostExecute optionally rounds corners, calls the
 * listener and frees the view's slot.
 */
package com.talmelia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Proxy;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class RemoteImageFetcher extends AsyncTask<Void, Void, Bitmap> {
    /**
     * Holds at most one pending task per ImageView. Entries are added in the constructors and stay
     * until onPostExecute runs for that task.
     */
    private static Map<ImageView, AsyncTask<Void, Void, Bitmap>> imageView2Tasks = new HashMap<ImageView, AsyncTask<Void, Void, Bitmap>>();
    private ImageView imageView;
    private String imageURL;
    private boolean useCache;
    private int radius;
    /**
     * 0 means decode at full size; a value such as 4 makes BitmapFactory return an image a quarter
     * of the width and height.
     */
    private int inSampleSize;// imageSize.width/inSampleSize
    /**
     * The only way the result leaves the task; the ImageView itself serves only as the map key and
     * in a null check.
     */
    private RemoteImageFetcherLinterface listener;
    /**
     * Returned from doInBackground when no bitmap could be loaded.
     */
    private Bitmap placeholder;
    
    public Bitmap getPlaceholder() {
        return placeholder;
    }
    public void setPlaceholder(Bitmap placeholder) {
        this.placeholder = placeholder;
    }
    /**
     * The task is already running when this constructor returns, so setPlaceholder and setListener
     * take effect only if called before doInBackground or onPostExecute reads those fields.
     * Caching is turned off for URLs not starting with "http" only in this constructor and the one
     * delegating to it.
     */
    public RemoteImageFetcher(ImageView view, boolean mustUseCache, int radius, String url, int simplerate) {
        imageView = view;
        useCache = mustUseCache;
        imageURL = url;
        this.radius = radius;
        this.inSampleSize = simplerate;
        // 本地文件，不需要缓存
        if (imageURL != null && !imageURL.startsWith("http")) {
            useCache = false;
        }
        if (imageView2Tasks.get(imageView) == null) {
            imageView2Tasks.put(view, this);
            this.execute();
        } else {
            KLog.d("123", "----------skip image load task------------");
        }
    }
    /**
     * radius stays 0 here, so onPostExecute never rounds corners. No listener is set, so the
     * result is delivered only if setListener is called in time.
     */
    public RemoteImageFetcher(ImageView view, boolean mustUseCache, String url, int simplerate) {
        imageView = view;
        useCache = mustUseCache;
        imageURL = url;
        this.inSampleSize = simplerate;
        
        if (imageView2Tasks.get(imageView) == null) {
            imageView2Tasks.put(view, this);
            this.execute();
        } else {
            KLog.d("123", "----------skip image load task------------");
        }
    }

    /**
     * Sets the listener before execute(), so it is in place before the task can finish.
     */
    public RemoteImageFetcher(ImageView view, boolean mustUseCache, String url, int simplerate, int radius, RemoteImageFetcherLinterface listener) {
        imageView = view;
        useCache = mustUseCache;
        imageURL = url;
        this.inSampleSize = simplerate; 
        this.radius = radius;
        this.listener = listener;
        
        if (imageView2Tasks.get(imageView) == null) {
            imageView2Tasks.put(view, this);
            this.execute();
        } else {
            KLog.d("123", "----------skip image load task------------");
        }
    }

    /**
     * Returns the text after the last '/', so "a/b/c.png" gives "c.png". A string without '/' is
     * returned whole, because lastIndexOf gives -1 and the substring starts at 0.
     */
    public static String getFileFormURL(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Delegates with inSampleSize 0, which means full-size decoding.
     */
    public RemoteImageFetcher(ImageView view, boolean mustUseCache, int radius, String url) {
        this(view, mustUseCache, radius, url, 0);
    }

    public static void cancelTaskOfImageView(ImageView view) {
    }

    /**
     * The file name comes from KUtil.getFileFromURL applied to the URL, placed inside the folder
     * chosen by getImageCacheDir.
     */
    public static File getImageCacheFile(String inKey) {
        String filename = KUtil.getFileFromURL(inKey);
        File tfoo = new File(getImageCacheDir(inKey) + File.separator + filename);

        return tfoo;
    }

    /**
     * Uses talmelia/images on external storage when it is readable and writable, otherwise the
     * app cache directory.
     */
    private static File getImageCacheDir(String key) {
        // 放到存储内存（外部存储 SDCard 或者 内部存储）
        if (KUtil.hasSDCard4ReadAndWrite()) {
            String dataDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/talmelia/images/";
            File file = new File(dataDir);
            // Creating the folder here lets later writes to files inside it succeed on first use.
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        } else {
            return KApplication.getSharedApplication().getCacheDir();
        }
    }
    
    private Bitmap getImageFromFile(File file) {
        Bitmap bitmap = null;
        // Follows the same rule as the field: 0 skips options entirely, and any other value is
        // passed to BitmapFactory. decodeFile returns null for a missing or undecodable file,
        // which doInBackground treats as a miss.
        if (inSampleSize == 0) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), null);
        } else {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
        }
        return bitmap;

    }

    private void saveBitmapToCache(ByteArrayInputStream byteArrayInputStream, String urlString) {
        try {
            File file = getImageCacheFile(urlString);
            if (!file.exists()) {
                file.createNewFile();
            }
            OutputStream output = new FileOutputStream(file);
            KUtil.copyStream(byteArrayInputStream, output);
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap fetchImage(String urlString) {
        Bitmap result = null;
        HttpURLConnection urlConnection = null;
        int still_attempt = 3;
        while (still_attempt > 0 && result == null)
            try {
                still_attempt--;
                URL url = new URL(urlString);
                String proxyHost = Proxy.getDefaultHost();
                if (proxyHost != null) {
                    int proxyPort = Proxy.getDefaultPort();
                    InetSocketAddress socketAddress = new InetSocketAddress(proxyHost, proxyPort);
                    java.net.Proxy foo_proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, socketAddress);
                    urlConnection = (HttpURLConnection) url.openConnection(foo_proxy);
                } else {
                    urlConnection = (HttpURLConnection) url.openConnection();
                }

                InputStream inputStream = urlConnection.getInputStream();
                // 缓存图片
                ByteArrayOutputStream bitmapOut = new ByteArrayOutputStream();
                KUtil.copyStream(inputStream, bitmapOut);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bitmapOut.toByteArray());
                if (useCache) {
                    saveBitmapToCache(byteArrayInputStream, imageURL);
                }

                if (inSampleSize == 0) {
                    result = BitmapFactory.decodeStream(byteArrayInputStream, null, null);
                } else {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = inSampleSize;
                    result = BitmapFactory.decodeStream(byteArrayInputStream, null, opt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                    urlConnection = null;
                }
            }
        return result;
    }

    @Override
    protected Bitmap doInBackground(Void... requests) {
        Bitmap bitmap = null;
        if (imageURL != null) {
            // 获取缓存数据
            if (useCache) {
                // For http URLs, the cache file derived from the URL is read; any other URL is
                // treated as a local path. A null result here lets the code below try again.
                bitmap = imageURL.startsWith("http") ? getImageFromFile(getImageCacheFile(imageURL)) : getImageFromFile(new File(imageURL));
                KLog.d("RemoteImageFetcher", "cache_imageURL=" + imageURL);
            }

            if (bitmap == null) {
                KLog.d("RemoteImageFetcher_fetchImage", "imageURL=" + imageURL);
                // Downloading is delegated to KUtil.fetchImage, which receives this task's sample
                // size and cache flag.
                if (imageURL.startsWith("http")) {
                    KLog.d("RemoteImageFetcher_fetchImage", "fetchImage:imageURL=" + imageURL);
                    bitmap = KUtil.fetchImage(imageURL, inSampleSize, useCache);
                } else {
                    bitmap = getImageFromFile(new File(imageURL));
                }
            }
        }
        // The placeholder is used both when imageURL is null and when every load attempt failed;
        // without a placeholder the result is null.
        if (bitmap == null && placeholder != null) {
            KLog.e("123", "***************can't find bmp of " + imageURL);
            bitmap = placeholder;
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Rounding needs both a bitmap and a non-null view; a radius of 0 leaves the bitmap
        // unchanged.
        if (null != bitmap && null != imageView) {
            if (radius > 0) {
                bitmap = KUtil.getRoundedCornerBitmap(bitmap, radius);
            }
        }
        // The listener may receive null when loading failed and no placeholder was set.
        if (listener != null) {
            listener.onFetchedBitmap(bitmap);
        }
        // Runs on the main thread after delivery and frees the view, so the next fetcher
        // constructed for it will execute.
        imageView2Tasks.remove(imageView);
    }
    public RemoteImageFetcherLinterface getListener() {
        return listener;
    }
    public void setListener(RemoteImageFetcherLinterface listener) {
        this.listener = listener;
    }
    public interface RemoteImageFetcherLinterface {
        public void onFetchedBitmap(Bitmap bitmap);
    }
}
