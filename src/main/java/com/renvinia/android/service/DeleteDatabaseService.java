/*
 * Wipes local data in one background action: the listener hears a start, the database is cleared,
 * the image directory is deleted and Picasso's cache is cleared through PicassoTools, then the
 * listener hears an end. Both listener calls come from backgroundAction and are skipped when no
 * listener is set.
 */
package com.renvinia.android.service;

import com.renvinia.android.database.Database;
import com.renvinia.android.util.FilePathHelper;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DeleteDatabaseService extends BackgroundRoboService {

    public interface OnDeleteDatabaseServiceListener {
        void onDeleteDatabaseServiceDidStart(DeleteDatabaseService service);
        void onDeleteDatabaseServiceDidEnd(DeleteDatabaseService service);
    }

    @Inject
    private Database mDatabase;
    @Inject
    private FilePathHelper mFilePathHelper;

    /**
     * Optional; set through the setter or directly, and may be null.
     */
    public OnDeleteDatabaseServiceListener mOnDeleteDatabaseServiceListener;

    public void setOnDeleteDatabaseServiceListener(OnDeleteDatabaseServiceListener onDeleteDatabaseServiceListener) {
        mOnDeleteDatabaseServiceListener = onDeleteDatabaseServiceListener;
    }

    @Override
    protected void backgroundAction() {
        if (mOnDeleteDatabaseServiceListener != null) {
            mOnDeleteDatabaseServiceListener.onDeleteDatabaseServiceDidStart(this);
        }

        mDatabase.clearDatabase();

        // A failed directory delete is only printed and skips the cache clear, but the end
        // callback still fires.
        try {
            String imagesDir = mFilePathHelper.getImagePath();

            FileUtils.deleteDirectory(new File(imagesDir));

            Picasso picasso = Picasso.get();
            PicassoTools.clearCache(picasso);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mOnDeleteDatabaseServiceListener != null) {
            mOnDeleteDatabaseServiceListener.onDeleteDatabaseServiceDidEnd(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
