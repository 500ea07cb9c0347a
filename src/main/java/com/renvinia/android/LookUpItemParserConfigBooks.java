/*
 * Supplies the table that maps the book-related pick lists to their entity classes for the
 * lookup-item parser. Each LookUpItemParserConfig pairs a plural name and a singular name with the
 * entity class that holds those items. ImportFragmentBooks creates this class to hand the table to
 * the import code. The list follows the order of the add calls, so a caller that walks it handles
 * authors first and stores last.
 */
package com.renvinia.android;

import com.renvinia.android.entity.Author;
import com.renvinia.android.entity.Condition;
import com.renvinia.android.entity.Edition;
import com.renvinia.android.entity.Format;
import com.renvinia.android.entity.Genre;
import com.renvinia.android.entity.Language;
import com.renvinia.android.entity.Location;
import com.renvinia.android.entity.Owner;
import com.renvinia.android.entity.Publisher;
import com.renvinia.android.entity.Series;
import com.renvinia.android.entity.Store;
import com.renvinia.android.entity.Subject;
import com.renvinia.android.entity.Tag;
import com.renvinia.android.roboguice.LookUpItemParserConfigInterface;

import java.util.ArrayList;
import java.util.List;

public class LookUpItemParserConfigBooks implements LookUpItemParserConfigInterface
{
  private static final String LOG = LookUpItemParserConfigBooks.class.getName();

  @Override
  public List<LookUpItemParserConfig> getLookUpItemParserConfigs()
  {
    // A new list is built on each call, so one caller's changes to it never reach another caller's
    // copy.
    List<LookUpItemParserConfig> lookUpItemParserConfigs = new ArrayList<LookUpItemParserConfig>();
    // The two strings differ only in number here. Most entries follow the same plural/singular
    // pattern, so a new pick list can be added with one more line in the same form.
    lookUpItemParserConfigs.add(new LookUpItemParserConfig("authors", "author", Author.class));
    lookUpItemParserConfigs.add(new LookUpItemParserConfig("publishers","publisher", Publisher.class));
    lookUpItemParserConfigs.add(new LookUpItemParserConfig("genres","genre", Genre.class));
    lookUpItemParserConfigs.add(new LookUpItemParserConfig("subjects","subject", Subject.class));
    lookUpItemParserConfigs.add(new LookUpItemParserConfig("series","serie", Series.class));
    lookUpItemParserConfigs.add(new LookUpItemParserConfig("formats","format", Format.class));
    lookUpItemParserConfigs.add(new LookUpItemParserConfig("languages","language", Language.class));
    lookUpItemParserConfigs.add(new LookUpItemParserConfig("tags","tag", Tag.class));
    lookUpItemParserConfigs.add(new LookUpItemParserConfig("conditions","condition", Condition.class));
    lookUpItemParserConfigs.add(new LookUpItemParserConfig("editions","edition", Edition.class));
    lookUpItemParserConfigs.add(new LookUpItemParserConfig("locations","location", Location.class));
    lookUpItemParserConfigs.add(new LookUpItemParserConfig("owners","owner", Owner.class));
    lookUpItemParserConfigs.add(new LookUpItemParserConfig("stores","store", Store.class));
    // The list holds thirteen configs, one for each add call above, with no duplicates.
    return lookUpItemParserConfigs;
  }
}
