/*
 * Fills the lookup tables that RoboGuice's AnnotationDatabase reads about injection points. For
 * each annotation class name, it maps fully qualified class names to sets of injected field names
 * or constructor signatures. It also fills a flat set of classes that have injection points, and a
 * set of bindable type names. Each fill method only adds to the collection passed in. Annotation
 * maps already present are reused, and a class entry put into them replaces any set already stored
 * under that class name.
 */
package com.renvinia.javamobile.android.books;

import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

public class AnnotationDatabaseImpl extends AnnotationDatabase {

  /**
   * Every set is built with double-brace initialization, which creates an anonymous HashSet
   * subclass per entry; serial suppresses the missing serialVersionUID warning for those
   * subclasses.
   */
  @SuppressWarnings("serial")
  public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet) {
     String annotationClassName_1 = "com.google.inject.Inject";
     // Get-or-create: an existing map for this annotation is reused, so entries already in it for
     // other classes survive, and a new map is created and stored only when none exists.
     Map<String, Set<String>> mapClassWithInjectionNameToFieldSet_1 = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName_1);
     if(mapClassWithInjectionNameToFieldSet_1==null) {
        mapClassWithInjectionNameToFieldSet_1 = new HashMap<String, Set<String>>();
        mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName_1, mapClassWithInjectionNameToFieldSet_1);
     }
    
     Set<String> setOfFields_1;
     // Field names must match the declared field names exactly. The class key is the fully
     // qualified name, so classes with the same simple name in different packages are separate
     // entries.
     setOfFields_1 = new HashSet<String>(){{add("mDatabase");}};
     mapClassWithInjectionNameToFieldSet_1.put("com.renvinia.android.CollectibleParserConfigBooks", setOfFields_1);
     setOfFields_1 = new HashSet<String>(){{add("mInjector");}};
     mapClassWithInjectionNameToFieldSet_1.put("com.renvinia.android.add.MissingBarcodeFragmentBooks", setOfFields_1);
     setOfFields_1 = new HashSet<String>(){{add("mDatabase");}};
     mapClassWithInjectionNameToFieldSet_1.put("com.renvinia.android.entity.LoanerV2", setOfFields_1);
     setOfFields_1 = new HashSet<String>(){{add("mInjector");add("mInputMethodManager");}};
     mapClassWithInjectionNameToFieldSet_1.put("com.renvinia.android.fragment.AddAutoBarocodeSearchFragmentBooks", setOfFields_1);
     setOfFields_1 = new HashSet<String>(){{add("mInjector");add("mPrefs");}};
     mapClassWithInjectionNameToFieldSet_1.put("com.renvinia.android.entity.Book", setOfFields_1);
     setOfFields_1 = new HashSet<String>(){{add("mInjector");add("mPrefs");}};
     mapClassWithInjectionNameToFieldSet_1.put("com.renvinia.android.CoreSearchBooks", setOfFields_1);
     setOfFields_1 = new HashSet<String>(){{add("mInjector");add("mDatabase");}};
     mapClassWithInjectionNameToFieldSet_1.put("com.renvinia.android.fragment.AddAutoSearchResultsFragmentBooks", setOfFields_1);
     setOfFields_1 = new HashSet<String>(){{add("mInjector");}};
     mapClassWithInjectionNameToFieldSet_1.put("com.renvinia.android.FolderProviderBooks", setOfFields_1);
     // Five @Inject fields for this one class. HashSet order is irrelevant, and a repeated name
     // would be stored once.
     setOfFields_1 = new HashSet<String>(){{add("mConnectivityTester");add("mInjector");add("mInputMethodManager");add("mDatabase");add("mPrefs");}};
     mapClassWithInjectionNameToFieldSet_1.put("com.renvinia.android.fragment.AddAutoTitleSearchFragmentBooks", setOfFields_1);
     setOfFields_1 = new HashSet<String>(){{add("mDatabase");}};
     mapClassWithInjectionNameToFieldSet_1.put("com.renvinia.android.entity.LoanV2", setOfFields_1);
     setOfFields_1 = new HashSet<String>(){{add("mInjector");}};
     // Same simple name as the key on 228, but in the add package, so it is a distinct entry with
     // its own field set.
     mapClassWithInjectionNameToFieldSet_1.put("com.renvinia.android.add.AddAutoTitleSearchFragmentBooks", setOfFields_1);
     setOfFields_1 = new HashSet<String>(){{add("mApplication");}};
     mapClassWithInjectionNameToFieldSet_1.put("com.renvinia.android.enums.Backdrop", setOfFields_1);
     setOfFields_1 = new HashSet<String>(){{add("mInjector");}};
     mapClassWithInjectionNameToFieldSet_1.put("com.renvinia.android.add.AddAutoBarcodeSearchFragmentBooks", setOfFields_1);
     setOfFields_1 = new HashSet<String>(){{add("mInjector");}};
     mapClassWithInjectionNameToFieldSet_1.put("com.renvinia.android.AddTabProviderBooks", setOfFields_1);
     setOfFields_1 = new HashSet<String>(){{add("mAppConstants");add("mFilePathHelper");add("mDatabase");add("mPrefs");}};
     mapClassWithInjectionNameToFieldSet_1.put("com.renvinia.android.fragment.CLZPreferenceFragmentBooks", setOfFields_1);
     setOfFields_1 = new HashSet<String>(){{add("mInjector");}};
     mapClassWithInjectionNameToFieldSet_1.put("com.renvinia.android.add.MissingBarcodeActivity", setOfFields_1);
     setOfFields_1 = new HashSet<String>(){{add("mDatabase");}};
     // EditPersonalFragment is listed again under InjectView on 261; the two annotations keep
     // separate maps, so both entries hold.
     mapClassWithInjectionNameToFieldSet_1.put("com.renvinia.android.edit.EditPersonalFragment", setOfFields_1);
             
     // Second annotation: RoboGuice's view injection. It uses the same get-or-create step, and its
     // values name view fields rather than injected services.
     String annotationClassName_2 = "roboguice.inject.InjectView";
     Map<String, Set<String>> mapClassWithInjectionNameToFieldSet_2 = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName_2);
     if(mapClassWithInjectionNameToFieldSet_2==null) {
        mapClassWithInjectionNameToFieldSet_2 = new HashMap<String, Set<String>>();
        mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName_2, mapClassWithInjectionNameToFieldSet_2);
     }
    
     Set<String> setOfFields_2;
     // Twenty-three view fields for EditMainFragment. This class has no @Inject fields, only view
     // injection.
     setOfFields_2 = new HashSet<String>(){{add("mSubTitleEditText");add("mPublisherAutoCompleteTextView");add("mISBNEditText");add("mLocControlNumberEditText");add("mWidthEditText");add("mHeightEditText");add("mSubjectsAutoCompleteTextView");add("mCountryAutoCompleteTextView");add("mIssueNumberEditText");add("mAuthorAutoCompleteTextView");add("mFormatAutoCompleteTextView");add("mLCCNEditText");add("mSeriesAutoCompleteTextView");add("mGenresAutoCompleteTextView");add("mNrOfPagesEditText");add("mSortTitleEditText");add("mLanguageAutoCompleteTextView");add("mVolumeAutoCompleteTextView");add("mPublicationDateView");add("mEditionAutoCompleteTextView");add("mTitleEditText");add("mPlotEditText");add("mDeweyEditText");}};
     mapClassWithInjectionNameToFieldSet_2.put("com.renvinia.android.edit.EditMainFragment", setOfFields_2);
     setOfFields_2 = new HashSet<String>(){{add("mSearchBar");}};
     // Both AddAutoTitleSearchFragmentBooks classes, in the add and fragment packages, also appear
     // in the @Inject map above, each with its own field set.
     mapClassWithInjectionNameToFieldSet_2.put("com.renvinia.android.add.AddAutoTitleSearchFragmentBooks", setOfFields_2);
     setOfFields_2 = new HashSet<String>(){{add("mCountryAutoComplete");add("mOwnerAutoComplete");add("mRatingSliderView");add("mReadItCheckBox");add("mStoreAutoComplete");add("mCollectionStatusSpinner");add("mGenreAutoComplete");add("mLanguageAutoComplete");add("mLocationAutoComplete");add("mTodayReadingDateCheckBox");add("mTodayPurchaseDateCheckBox");add("mFormatAutoComplete");}};
     mapClassWithInjectionNameToFieldSet_2.put("com.renvinia.android.fragment.FieldDefaultsFragmentBooks", setOfFields_2);
     setOfFields_2 = new HashSet<String>(){{add("mLocationAutoCompleteTextView");add("mReadDateView");add("mIndexEditText");add("mReadItCheckBox");add("mPurchaseDateView");add("mConditionAutoCompleteTextView");add("mTagsAutoCompleteTextView");add("mQuantityEditText");add("mMyRatingSliderView");add("mCollectionStatusSpinner");add("mNotesEditText");add("mCurrentValuePriceEditText");add("mStoreAutoCompleteTextView");add("mPurchasePriceEditText");add("mOwnerAutoCompleteTextView");}};
     mapClassWithInjectionNameToFieldSet_2.put("com.renvinia.android.edit.EditPersonalFragment", setOfFields_2);
     setOfFields_2 = new HashSet<String>(){{add("mTitleSearchBar");add("mListView");add("mAuthorSearchBar");add("mSearchButton");}};
     mapClassWithInjectionNameToFieldSet_2.put("com.renvinia.android.fragment.AddAutoTitleSearchFragmentBooks", setOfFields_2);
  }
  /**
   * Leaves the map untouched: no method-level injection points are recorded.
   */
  public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet) {
     
  }
  /**
   * Same double-brace sets as the field method, so the same serial warning is suppressed.
   */
  @SuppressWarnings("serial")
  public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet) {
     String annotationClassName_1 = "com.google.inject.Inject";
     // Same get-or-create step as the field maps, but this HashMap is the constructor table passed
     // in, separate from the field one.
     Map<String, Set<String>> mapClassWithInjectionNameToConstructorSet_1 = mapAnnotationToMapClassWithInjectionNameToConstructorsSet.get(annotationClassName_1);
     if(mapClassWithInjectionNameToConstructorSet_1==null) {
        mapClassWithInjectionNameToConstructorSet_1 = new HashMap<String, Set<String>>();
        mapAnnotationToMapClassWithInjectionNameToConstructorsSet.put(annotationClassName_1, mapClassWithInjectionNameToConstructorSet_1);
     }
    
     Set<String> setOfConstructors_1;
     // A constructor is written as <init>: followed by the fully qualified parameter type. Each
     // class here records one single-argument constructor.
     setOfConstructors_1 = new HashSet<String>(){{add("<init>:android.content.Context");}};
     mapClassWithInjectionNameToConstructorSet_1.put("com.renvinia.android.database.DatabaseHelperBooks", setOfConstructors_1);
     setOfConstructors_1 = new HashSet<String>(){{add("<init>:android.content.Context");}};
     mapClassWithInjectionNameToConstructorSet_1.put("com.renvinia.android.view.ListViewItemBooks", setOfConstructors_1);
     setOfConstructors_1 = new HashSet<String>(){{add("<init>:com.renvinia.android.CLZApplicationBooks");}};
     // This constructor takes the app-specific application type, while BookPrefs below takes the
     // platform Application; both names are listed as bindable types further down.
     mapClassWithInjectionNameToConstructorSet_1.put("com.renvinia.android.InjectionModuleBooks", setOfConstructors_1);
     setOfConstructors_1 = new HashSet<String>(){{add("<init>:android.app.Application");}};
     mapClassWithInjectionNameToConstructorSet_1.put("com.renvinia.android.BookPrefs", setOfConstructors_1);
           
  }
  /**
   * Twenty-three class names, exactly the union of the class keys in the two field maps and the
   * constructor map. Classes listed under both annotations appear once. Keep this list in step
   * when adding a class to any of those maps.
   */
  public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet) {
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.CollectibleParserConfigBooks");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.add.MissingBarcodeFragmentBooks");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.edit.EditMainFragment");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.database.DatabaseHelperBooks");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.entity.LoanerV2");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.AddAutoBarocodeSearchFragmentBooks");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.entity.Book");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.CoreSearchBooks");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.AddAutoSearchResultsFragmentBooks");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.FolderProviderBooks");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.view.ListViewItemBooks");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.InjectionModuleBooks");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.AddAutoTitleSearchFragmentBooks");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.BookPrefs");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.entity.LoanV2");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.add.AddAutoTitleSearchFragmentBooks");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.enums.Backdrop");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.add.AddAutoBarcodeSearchFragmentBooks");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.AddTabProviderBooks");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.CLZPreferenceFragmentBooks");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.FieldDefaultsFragmentBooks");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.add.MissingBarcodeActivity");
    
     classesContainingInjectionPointsSet.add("com.renvinia.android.edit.EditPersonalFragment");
    
  }
  /**
   * Type names that the recorded injection points ask for. They include services such as Context,
   * Application and InputMethodManager, and widget types such as Spinner, CheckBox, EditText and
   * ListView for the view fields.
   */
  public void fillBindableClasses(HashSet<String> injectedClasses) {
     injectedClasses.add("android.content.Context");
     injectedClasses.add("com.renvinia.android.CLZApplication");
     injectedClasses.add("com.renvinia.android.database.Database");
     injectedClasses.add("com.renvinia.android.util.ConnectivityTester");
     injectedClasses.add("com.renvinia.android.BookPrefs");
     injectedClasses.add("android.view.inputmethod.InputMethodManager");
     injectedClasses.add("android.widget.Spinner");
     injectedClasses.add("com.google.inject.Injector");
     injectedClasses.add("com.renvinia.android.view.EditDateView");
     injectedClasses.add("com.renvinia.android.AppConstants");
     injectedClasses.add("com.renvinia.android.CLZApplicationBooks");
     injectedClasses.add("com.renvinia.android.view.SingleValueAutoComplete");
     injectedClasses.add("android.widget.CheckBox");
     injectedClasses.add("android.app.Application");
     injectedClasses.add("com.renvinia.android.view.MultipleValueAutoComplete");
     injectedClasses.add("com.renvinia.android.view.RatingSliderView");
     injectedClasses.add("android.widget.Button");
     injectedClasses.add("com.renvinia.android.util.FilePathHelper");
     injectedClasses.add("android.widget.ListView");
     injectedClasses.add("android.widget.EditText");
    
    // The fragment manager types are added only when RoboGuice's FragmentUtil reports that the
    // matching fragment API is present. Both, either or neither may be added, depending on the
    // runtime.
    if (FragmentUtil.hasNative) 
     injectedClasses.add("android.app.FragmentManager");
    if (FragmentUtil.hasSupport) 
     injectedClasses.add("android.support.v4.app.FragmentManager");
  }
}
