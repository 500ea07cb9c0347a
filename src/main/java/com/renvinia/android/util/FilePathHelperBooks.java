/*
 * Adds book-specific paths under FilePathHelper's image, files and temp folders, creating the
 * box-set image folders on demand.
 */
package com.renvinia.android.util;

import android.content.Context;

import java.io.File;

/**
 * Helper class to get file paths for files on the system.
 */
public final class FilePathHelperBooks
  extends FilePathHelper
{

  public FilePathHelperBooks(Context context)
  {
    super(context);
  }

  public final String getBoxSetBackCoverImagePath()
  {
    // mkdirs runs on every call and its result is ignored; with an image path ending in a
    // separator this gives "<images>/boxsetbackcover/".
    String str = this.getImagePath() + "boxsetbackcover" + File.separator;
    new File(str).mkdirs();
    return str;
  }

  public final String getBoxSetImagePath()
  {
    String str = this.getImagePath() + "boxset" + File.separator;
    new File(str).mkdirs();
    return str;
  }

  public final String getLastUpdateValueReportXmlPath()
  {
    return this.getFilesPath() + "updatevaluereport.xml";
  }

  public final String getTempEditBoxSetCoverFilePath()
  {
    return this.getTempPath() + "temp_camera_capture_boxset.tmp";
  }
}
