/*
 * Writes the ORMLite table configuration file ormlite_config.txt through the inherited
 * writeConfigFile when run as a standalone program.
 */
package com.renvinia.android;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {
  @SuppressWarnings("nls")
  public static void main(String[] args) throws SQLException, IOException {
    writeConfigFile("ormlite_config.txt");
  }
}
