package com.renvinia.android.util;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Helper class to get file paths for files on the system.
 *
 * Everything lives in the app's internal files directory. Directory paths end with the separator,
 * so a file name can be appended, and are created when asked for; file paths are not created.
 */
public class FilePathHelper
{
  private final Context mContext;

  public FilePathHelper(Context context)
  {
    mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
  }

  protected final Context getContext()
  {
    return mContext;
  }

  private static String directory(String path)
  {
    new File(path).mkdirs();
    return path;
  }

  /**
   * Size in bytes of the file at the path; 0 for a null path or a missing file.
   */
  public static long fileSize(String path)
  {
    if (path == null) return 0L;
    File file = new File(path);
    return file.exists() ? FileUtils.sizeOf(file) : 0L;
  }

  /**
   * External storage roots by name: the primary one, then each listed in SECONDARY_STORAGE.
   */
  public static java.util.Map<String, File> getAllStorageLocations()
  {
    java.util.Map<String, File> locations = new java.util.LinkedHashMap<>();
    locations.put("sdCard", android.os.Environment.getExternalStorageDirectory());
    String secondary = System.getenv("SECONDARY_STORAGE");
    if (secondary != null) {
      for (String path : secondary.split(File.pathSeparator)) {
        locations.put(path, new File(path));
      }
    }
    return locations;
  }

  //----------------------------------------------------------------------------------------------
  // Directories

  public final String getFilesPath()
  {
    return directory(mContext.getFilesDir().getAbsolutePath() + File.separator);
  }

  /**
   * The root of all cover, back cover and backdrop images.
   */
  public final String getImagePath()
  {
    return directory(getFilesPath() + "images" + File.separator);
  }

  public final String getLargeCoverImagePath()
  {
    return directory(getImagePath() + "covers" + File.separator);
  }

  public final String getBackCoverImagePath()
  {
    return directory(getImagePath() + "backcovers" + File.separator);
  }

  public final String getBackdropImagePath()
  {
    return directory(getImagePath() + "backdrops" + File.separator);
  }

  /**
   * Where the small cover thumbnails of older versions were kept.
   */
  public final String getThumbnailImagePath()
  {
    return getImagePath() + "thumbnails" + File.separator;
  }

  /**
   * Scratch files that may be replaced at any time.
   */
  public final String getTempPath()
  {
    return directory(getFilesPath() + "temp" + File.separator);
  }

  /**
   * The HTML templates and style sheets of the details view.
   */
  public final String getTemplatesPath()
  {
    return directory(getFilesPath() + "templates" + File.separator);
  }

  /**
   * The templates of the preview shown before adding.
   */
  public final String getPreviewTemplatesPath()
  {
    return directory(getFilesPath() + "templates_preview" + File.separator);
  }

  //----------------------------------------------------------------------------------------------
  // Files

  /**
   * The image being edited. A fixed name, so each edit replaces the previous one.
   */
  public final String getTempEditFilePath()
  {
    return getTempPath() + "temp_edit.tmp";
  }

  public final String getTempCropFilePath()
  {
    return getTempPath() + "temp_crop.tmp";
  }

  /**
   * The last response of the cloud sync server, kept for the reader that parses it.
   */
  public final String getConnectResponseFilePath()
  {
    return getTempPath() + "connectresponse.xml";
  }

  /**
   * The request XML of an upward cloud sync, and the same after CLZStringMangler.
   */
  public final String getCloudUpSyncXMLFilePath()
  {
    return getTempPath() + "cloudupsync.xml";
  }

  public final String getCloudUpSyncMangledXMLFilePath()
  {
    return getTempPath() + "cloudupsync_mangled.txt";
  }

  /**
   * The queue of barcodes still to search, persisted between sessions.
   */
  public final String getSearchQueueFileString()
  {
    return getFilesPath() + "searchqueue.dat";
  }

  /**
   * The local copy of the currency list.
   */
  public final String getCurrencyListXmlPath()
  {
    return getFilesPath() + "currencylist.xml";
  }

  //----------------------------------------------------------------------------------------------

  /**
   * Deletes the thumbnail images; the app no longer keeps them. Errors are only logged.
   */
  public final void cleanUpThumbnailImages()
  {
    try {
      FileUtils.deleteDirectory(new File(getThumbnailImagePath()));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
