package com.renvinia.android;

import com.renvinia.android.entity.LookUpItem;

/**
 * One look-up item type of the import file: the plural tag holding the list, the singular tag of
 * each item in it, and the entity class the items are stored as.
 */
public class LookUpItemParserConfig
{
  public final String mainTagName;
  public final String subTagName;
  public final Class<? extends LookUpItem> clazz;

  public LookUpItemParserConfig(String mainTagName, String subTagName, Class<? extends LookUpItem> clazz)
  {
    this.mainTagName = mainTagName;
    this.subTagName = subTagName;
    this.clazz = clazz;
  }

  public String getMainTagName()
  {
    return mainTagName;
  }

  public String getSubTagName()
  {
    return subTagName;
  }

  public Class<? extends LookUpItem> getClazz()
  {
    return clazz;
  }
}
