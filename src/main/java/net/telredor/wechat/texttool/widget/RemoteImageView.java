/*
 * Shows an image fetched from a URL, backed by either a dat0 folder of PNG copies on external
 * storage, when the cache_option preference is non-zero, or the application's in-memory ImageCache
 * when it is zero. setImageUrl refreshes that setting, tries the chosen cache, and otherwise
 * starts a DownloadTask. The task decodes the bitmap on a background thread into the memory cache,
 * then on the UI thread displays and saves it, or only saves it if the view has meanwhile been
 * given another URL. Cache settings are static and shared by every instance, while failure
 * counting is per view.
 */
package net.telredor.wechat.texttool.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

import net.telredor.wechat.texttool.PPApplication;
import net.telredor.wechat.texttool.utils.ImageCache;

public class RemoteImageView extends ImageView {
    private static final String JAMENDO_DIR = "Android/data/net.telredor.wechat.texttool";

    private static final int MB = 1024 * 1024; // 1 MB

    private static final int DAYS_OF_CACHE = 45;
    /**
     * Compared with freeSpaceOnSd, which also counts in MB; below it saveBmpToSd writes nothing.
     */
    private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10; // 10 MB

    /**
     * Once repeat requests for the same URL exceed this count, the default image is shown instead
     * of another download.
     */
    private static int MAX_FAILURES = 3;
    /**
     * Shared by all instances; mPrevCacheSize lets updateCacheSize notice a switch from non-zero
     * to zero, and mCacheSize holds 150 only until the preference is first read.
     */
    private static int mPrevCacheSize = 1;
    private static int mCacheSize = 150;

    private long mTimeDiff;
    private int mFailure;

    private String mUrl;
    private String mCurrentlyGrabbedUrl;
    private int mPosition;
    private ListView mListView;
    private Integer mDefaultImage;
    private Context mContext;

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        init();
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        init();
    }

    public RemoteImageView(Context context) {
        super(context);
        mContext = context;

        init();
    }

    /**
     * 45 days is 3,888,000,000 ms, beyond int range, so the factors are long literals.
     */
    private void init() {
        // 45 days cache in milliseconds
        mTimeDiff = 1000l * 60l * 60l * 24l * DAYS_OF_CACHE;
    }

    public void setImageUrl(String url) {
        // A new URL, or the one this view last displayed, resets the count; any other repeat, such
        // as the retry from onPostExecute, adds one. Trace: the first call sets 0, repeats give 1,
        // 2, 3, and the fifth call reaches 4, exceeds MAX_FAILURES and shows the default image.
        if (mUrl == null
                || (mUrl != null && !mUrl.equals(url))
                || (mCurrentlyGrabbedUrl != null && mCurrentlyGrabbedUrl
                        .equals(url))) {
            mUrl = url;
            mFailure = 0;
        } else {
            mFailure++;
            if (mFailure > MAX_FAILURES) {
                loadDefaultImage();
                return;
            }

        }

        // Read before choosing a cache, so a switch to zero applies to this request and empties
        // the disk cache.
        updateCacheSize();

        if (mCacheSize > 0) {
            String filename = convertUrlToFileName(url);
            String tdr = getDirectory(filename);
            String pathFileName = tdr + "/" + filename;

            // Null when the cached file is missing or undecodable, which leads to a download.
            Bitmap tbmp = BitmapFactory.decodeFile(pathFileName);

            if (tbmp == null) {
                // If the task is refused, the request is dropped and the view keeps its current
                // image.
                try {
                    new DownloadTask()
                            .execute(url);
                } catch (RejectedExecutionException e) {
                    // 太多请求排队导致执行异常
                }

            } else {
                setImageBitmap(tbmp);
            }
        } else {
            ImageCache imageCache = PPApplication.getInstance()
                    .getImageCache();
            if (imageCache.isCached(url)) {
                this.setImageBitmap(imageCache.get(url));
            } else {
                try {
                    new DownloadTask()
                            .execute(url);
                } catch (RejectedExecutionException e) {
                    // 太多请求排队导致执行异常
                }
            }
        }
    }

    public void setDefaultImage(Integer resid) {
        mDefaultImage = resid;
    }

    private void loadDefaultImage() {
        if (mDefaultImage != null) {
            setImageResource(mDefaultImage);
        }
    }

    /**
     * Remembers the row so onPostExecute can skip drawing once that row has scrolled out of view.
     */
    public void setImageUrl(String url, int position, ListView listView) {
        mPosition = position;
        mListView = listView;

        setImageUrl(url);
    }

    /**
     * Returns the URL even when the download fails so onPostExecute still runs; the bitmap travels
     * in mBmp and the shared ImageCache.
     */
    class DownloadTask extends AsyncTask<String, Void, String> {
        private String mTaskUrl;
        private Bitmap mBmp = null;

        public void onPreExecute() {
            loadDefaultImage();
            super.onPreExecute();

        }

        public String doInBackground(String... urls) {
            this.mTaskUrl = urls[0];

            URL url;

            try {
                url = new URL(this.mTaskUrl);
                InputStream stream = null;

                try {
                    stream = url.openStream();
                    Bitmap bmp = BitmapFactory.decodeStream(stream);

                    if (bmp != null) {
                        try {
                            this.mBmp = bmp;
                            PPApplication.getInstance().getImageCache()
                                    .put(mTaskUrl, bmp);
                        } catch (NullPointerException e) {
                        }
                    }

                } catch (IOException e) {
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            return mTaskUrl;
        }

        public void onPostExecute(String url) {
            super.onPostExecute(url);
            // The view was given another URL meanwhile, so the bitmap is only written to disk;
            // saveBmpToSd ignores a null mBmp.
            if (!mTaskUrl.equals(RemoteImageView.this.mUrl)) {
                saveBmpToSd(mBmp, url);
            } else {
                Bitmap bmp = PPApplication.getInstance().getImageCache()
                        .get(url);
                // No cached bitmap means the download failed or was evicted; calling setImageUrl
                // again counts toward MAX_FAILURES.
                if (bmp == null) {
                    setImageUrl(url);
                } else if (mListView != null && (mPosition < mListView.getFirstVisiblePosition() ||
                        mPosition > mListView.getLastVisiblePosition())) {
                    // The row is no longer visible, so this view may have been recycled; leave it alone.
                } else {
                    setImageBitmap(bmp);
                    // Recording the shown URL lets a later request for it reset the failure count.
                    mCurrentlyGrabbedUrl = url;
                    saveBmpToSd(mBmp, url);
                }
            }

        }
    }

    /**
     * Saves a bitmap to the sd card
     * 
     * @param bm
     * @param url
     */
    private void saveBmpToSd(Bitmap bm, String url) {
        // Writes only with a bitmap, caching switched on and at least 10 MB free.
        if (bm != null && mCacheSize != 0
                && FREE_SD_SPACE_NEEDED_TO_CACHE <= freeSpaceOnSd()) {

            String filename = convertUrlToFileName(url);
            String tdr = getDirectory(filename);
            File file = new File(tdr + "/" + filename);

            try {
                file.createNewFile();
                OutputStream outStream = new FileOutputStream(file);
                try {
                    // PNG data under a .dat name; decodeFile reads the format from the content, so
                    // the extension does not matter.
                    bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);

                    outStream.flush();
                } finally {
                    outStream.close();
                }
            } catch (FileNotFoundException e) {
                // Error
            } catch (IOException e) {
                // Error
            }
        }
    }

    private String convertUrlToFileName(String url) {
        return url.replace("http://emotions.example/", "").replace("/", ".")
                .replace("jpg", "dat");
    }

    /**
     * Returns the cache directory, creating it if needed
     * 
     * @param fileName
     * @return
     */
    private String getDirectory(String fileName) {
        // Always returns <external storage>/Android/data/net.telredor.wechat.texttool/dat0,
        // whatever fileName is; mkdirs builds the parents first because mkdir creates only one
        // level.
        File tempFile;
        String extStorageDirectory = Environment.getExternalStorageDirectory()
                .toString();

        String path = extStorageDirectory + "/" + JAMENDO_DIR;

        File file = new File(path);
        file.mkdirs();

        path += "/dat0";

        tempFile = new File(path);
        tempFile.mkdir();
        return path;
    }

    /**
     * Clears the cache
     */
    private void clearCache() {

        String extStorageDirectory = Environment.getExternalStorageDirectory()
                .toString();

        String path = extStorageDirectory + "/" + JAMENDO_DIR;

        path += "/dat0";
        File file = new File(path);
        // listFiles is null when dat0 is absent; delete removes only files and empty folders
        // directly inside it.
        File[] fileList = file.listFiles();
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                fileList[i].delete();
            }
        }
    }

    /**
     * @return how much free space is left on the sd card (in MB)
     */
    private int freeSpaceOnSd() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        // Doubles keep blocks times block size from overflowing int; e.g. 2560 free blocks of 4096
        // bytes give 10 MB, with any fraction dropped.
        double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
                .getBlockSize()) / MB;
        return (int) sdFreeMB;
    }

    /**
     * Updates the current cache value
     */
    public void updateCacheSize() {
        mPrevCacheSize = mCacheSize;
        // The preference is stored as a string defaulting to 100; a non-numeric value makes
        // parseInt throw NumberFormatException.
        mCacheSize = Integer.parseInt(PreferenceManager
                .getDefaultSharedPreferences(mContext).getString(
                        "cache_option", "100"));

        if (mPrevCacheSize != 0 && mCacheSize == 0) {
            clearCache();
        }
    }
}
