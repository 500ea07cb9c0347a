/*
 * Downloads a search result's large cover into a temporary file and hands that file to a
 * collectible as its front cover. The setters must be called before downloadCoversForCollectible,
 * which only acts when the front-cover flag is on and a URL is set, and records success for
 * didUpdateACover. The static downloadCover opens an HttpURLConnection, follows 301 and 302
 * responses by calling itself with the Location URL and one fewer allowed hop, then streams the
 * body into a uniquely named file under the temp path.
 */
package com.renvinia.android.util;

import android.text.TextUtils;
import android.util.Log;

import com.renvinia.android.CLZApplication;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.enums.SetCoverMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

/**
 * Downloads a cover image from a given URL into a temporary file, following up to a given number of redirects.
 */
@Deprecated
public class CoverDownloader {

    private static final String LOG = CoverDownloader.class.getSimpleName();

    public static final int MAX_REDIRECTS = 10;

    private String mFrontCoverUrl;
    private boolean mShouldDownloadFrontCover;
    private boolean mShouldDownloadBackdrop;
    private boolean mDidUpdateACover;

    /**
     * Takes the front cover URL of a search result (see CoreSearchResult.parseCoverURLS). Search
     * results carry no backdrop URL, so a backdrop is never downloaded from one.
     */
    public void setCovers(CoreSearchResult result) {
        mFrontCoverUrl = result.getCoverLargeUrl();
    }

    public void setShouldDownloadFrontCover(boolean shouldDownloadFrontCover) {
        mShouldDownloadFrontCover = shouldDownloadFrontCover;
    }

    public void setShouldDownloadBackdrop(boolean shouldDownloadBackdrop) {
        mShouldDownloadBackdrop = shouldDownloadBackdrop;
    }

    /**
     * Downloads the covers asked for and sets them on the collectible; a failed download is only
     * logged.
     */
    public void downloadCoversForCollectible(Collectible collectible) {
        // Reset per call, so didUpdateACover only reports the most recent download.
        mDidUpdateACover = false;
        if (mShouldDownloadFrontCover && !TextUtils.isEmpty(mFrontCoverUrl)) {
            FilePathHelper filePathHelper = CLZApplication.getInstance().getFilePathHelper();
            try {
                // A failed copy returns null, but too many redirects raise an AssertionError,
                // which this IOException handler does not catch.
                File file = downloadCover(mFrontCoverUrl, filePathHelper, MAX_REDIRECTS);
                if (file != null && file.exists()) {
                    collectible.setFrontCoverFile(file, true, 0L, filePathHelper, SetCoverMethod.MOVE);
                    mDidUpdateACover = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean didUpdateACover() {
        return mDidUpdateACover;
    }

    /**
     * pMaxRedirects counts down with each hop. At zero it fails the assertion (an AssertionError).
     */
    @Deprecated
    public static File downloadCover(String pUrl, FilePathHelper pFilePathHelper, int pMaxRedirects) throws IOException {
        // Starting from MAX_REDIRECTS (10), calls run with 10, 9, ... 1, so nine redirects are
        // followed and the tenth throws.
        if (pMaxRedirects <= 0) {
            throw new AssertionError("Too many redirects (" + MAX_REDIRECTS + ")");
        }

        if (CLZApplication.DEBUG) {
            Log.d(LOG, "About to download: " + pUrl);
        }

        long millis = System.currentTimeMillis();

        File mOutputFile = null;
        InputStream mInputStream = null;
        FileOutputStream mFileOutputStream = null;

        byte[] coverBytes = new byte[1024 * 16]; // 16kb
        URL url = new URL(pUrl);

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        urlConnection.setConnectTimeout(5000); // Up to 5 seconds
        urlConnection.setReadTimeout(5000); // Up to 5 seconds

        urlConnection.connect();

        int statusCode = urlConnection.getResponseCode();

        // HttpURLConnection already follows same-protocol redirects by default, so this branch
        // mostly sees ones it will not follow, such as between http and https. An empty Location
        // falls through and the redirect response itself is saved.
        if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_MOVED_PERM) {

            // get redirect url from "location" header field
            String newUrl = urlConnection.getHeaderField("Location");
            if (!TextUtils.isEmpty(newUrl)) {
                urlConnection.disconnect();
                return downloadCover(newUrl, pFilePathHelper, pMaxRedirects - 1);
            }
        }

        String tmpName = UUID.randomUUID().toString();
        // The extension comes from this call's URL: ".../cover.jpg" gives "<uuid>.jpg", and a URL
        // without one gives a name ending in a dot.
        tmpName += "." + FilenameUtils.getExtension(pUrl);

        String theOutputFilePath = pFilePathHelper.getTempPath() + tmpName;
        mOutputFile = new File(theOutputFilePath);

        if (mOutputFile.exists()) {
            mOutputFile.delete();
        }

        try {

            // Copy over the bytes
            mOutputFile.createNewFile();

            // For error statuses getInputStream throws, so those land in the catch below and the
            // method returns null.
            mInputStream = urlConnection.getInputStream();
            mFileOutputStream = new FileOutputStream(mOutputFile);

            int read = -1;
            while ((read = mInputStream.read(coverBytes, 0, coverBytes.length)) != -1) {
                mFileOutputStream.write(coverBytes, 0, read);
            }

            mFileOutputStream.flush();
            mFileOutputStream.close();


        } catch (Exception e) {
            e.printStackTrace();
            // Any failure removes the partial file and returns null instead of throwing.
            mOutputFile.delete();
            mOutputFile = null;

        } finally {
            try {
                // Closing again here is harmless after a normal close and covers the paths where
                // the copy threw.
                if (mFileOutputStream != null) {
                    mFileOutputStream.flush();
                    mFileOutputStream.close();
                }
                if (mInputStream != null) {
                    mInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (CLZApplication.DEBUG) {
            Log.d(LOG, "Cover downloaded in: " + (System.currentTimeMillis() - millis) + "ms " + pUrl);
        }

        return mOutputFile;
    }

}
