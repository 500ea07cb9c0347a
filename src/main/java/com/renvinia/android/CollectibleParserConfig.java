package com.renvinia.android;

import com.renvinia.android.entity.Collectible;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * The collectible class of the import file and the Dao its items are stored with.
 */
public class CollectibleParserConfig<T extends Collectible>
{
  private final Class<T> mClazz;
  private final Dao<T, Integer> mDao;

  /**
   * Declares SQLException for callers that look the Dao up as they build the config.
   */
  public CollectibleParserConfig(Class<T> clazz, Dao<T, Integer> dao) throws SQLException
  {
    mClazz = clazz;
    mDao = dao;
  }

  public Class<T> getClazz()
  {
    return mClazz;
  }

  public Dao<T, Integer> getDao()
  {
    return mDao;
  }
}
