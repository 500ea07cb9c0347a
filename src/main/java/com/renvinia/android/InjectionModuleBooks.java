/*
 * Configures the Guice bindings for the books app. The constructor builds the shared objects once,
 * in a fixed order, from the application context: template transformers, prefs, database, folder
 * and sort providers, file path helper, connectivity tester, template provider, app classes and
 * the in-app purchase helper. configure() then binds each of these instances under its base type
 * and its books type. It also resolves the remaining base types to books classes that Guice
 * constructs itself.
 */
package com.renvinia.android;

import android.app.Application;

import com.renvinia.android.add.CoreSearchFragment;
import com.renvinia.android.add.CoreSearchFragmentBooks;
import com.renvinia.android.database.BookDatabase;
import com.renvinia.android.database.Database;
import com.renvinia.android.database.DatabaseHelperBooks;
import com.renvinia.android.entity.Book;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.fragment.CLZPreferenceFragment;
import com.renvinia.android.fragment.CLZPreferenceFragmentBooks;
import com.renvinia.android.fragment.CollectibleDetailFragment;
import com.renvinia.android.fragment.CollectibleDetailFragmentBooks;
import com.renvinia.android.fragment.CollectibleListFragment;
import com.renvinia.android.fragment.CollectibleListFragmentBooks;
import com.renvinia.android.iap.IapHelper;
import com.renvinia.android.iap.IapHelperBooks;
import com.renvinia.android.interf.AddTabProvider;
import com.renvinia.android.picklists.PickListInfoProvider;
import com.renvinia.android.picklists.PickListInfoProviderBooks;
import com.renvinia.android.roboguice.AndroidInjectionModule;
import com.renvinia.android.roboguice.CollectibleParserConfigInterface;
import com.renvinia.android.roboguice.FolderProvider;
import com.renvinia.android.roboguice.LookUpItemParserConfigInterface;
import com.renvinia.android.sorting.SortOptionProvider;
import com.renvinia.android.sorting.SortOptionProviderBooks;
import com.renvinia.android.sync.CoverDownloadDelegate;
import com.renvinia.android.sync.RegularCoverDownloadDelegate;
import com.renvinia.android.util.ConnectivityTester;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.FilePathHelperBooks;
import com.renvinia.android.util.MainTemplateXSLTransformer;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.util.PreviewTemplateXSLTransformer;
import com.renvinia.android.view.ListViewItem;
import com.renvinia.android.view.ListViewItemBooks;
import com.google.inject.Inject;

import roboguice.RoboGuice;

public class InjectionModuleBooks extends AndroidInjectionModule {
	
	private static final String LOG = "com.renvinia.android.InjectionModuleBooks";
	
	private final CLZApplicationBooks mContext;
	private final AppConstantsBooks mAppConstants = new AppConstantsBooks();
	private final BookDatabase mDatabase;
	private final FolderProviderBooks mFolderProvider;
	private final SortOptionProviderBooks mSortOptionProvider;
	private final FilePathHelperBooks mFilePathHelper;
	private final ConnectivityTester mConnectivityTester;
	private final MainTemplateXSLTransformer mMainTemplateXSLTransformer;
	private final PreviewTemplateXSLTransformer mPreviewTemplateXSLTransformer;
	private final BookPrefs mPrefs;
	private final AppClassesBooks mAppClasses;
	private final TemplateProviderBooks mTemplateProvider;
	private final IapHelperBooks mIapHelper;
	private final PickListInfoProviderBooks mPickListInfoProviderBooks = new PickListInfoProviderBooks();
	
	@Inject
	InjectionModuleBooks(CLZApplicationBooks applicationContext) {
		super(applicationContext);

		mContext = applicationContext;

		mMainTemplateXSLTransformer = new MainTemplateXSLTransformer();
		mPreviewTemplateXSLTransformer = new PreviewTemplateXSLTransformer();
		
		mPrefs = new BookPrefs(applicationContext);
		// Uses the app constants field, which is already set because field initializers run before
		// the constructor body.
		mDatabase = new BookDatabase(applicationContext, DatabaseHelperBooks.class, mAppConstants);
		
		mFolderProvider = new FolderProviderBooks();
		// The folder provider is made with new rather than by Guice, so its @Inject fields are
		// filled here from the application's injector before it is bound as an instance.
		RoboGuice.getInjector(mContext).injectMembers(mFolderProvider);
		
		mSortOptionProvider = new SortOptionProviderBooks();
		mFilePathHelper = new FilePathHelperBooks(applicationContext);
		// The sort provider gets the same manual member injection; the file path helper created
		// just before it takes the context directly instead.
		RoboGuice.getInjector(mContext).injectMembers(mSortOptionProvider);
		// Fetched once from the injector and later bound with toInstance, so every lookup after
		// configure() returns this same object.
		mConnectivityTester = RoboGuice.getInjector(mContext).getInstance(ConnectivityTester.class);
		mTemplateProvider = RoboGuice.getInjector(mContext).getInstance(TemplateProviderBooks.class);
		mAppClasses = new AppClassesBooks();
		
		// Needs the prefs and constants built above, so it must stay after them; the service
		// connection is started at once with a callback that does nothing.
		mIapHelper = new IapHelperBooks(mContext, mAppConstants, mPrefs);
		mIapHelper.startServiceConnection(() -> {});
	}
	
	@Override
	protected void configure() {
		super.configure();
		
		// Shared instances are bound twice, under the base type and the books type, so code asking
		// for either one receives the same object.
		bind(AppClasses.class).toInstance(mAppClasses);
		bind(AppClassesBooks.class).toInstance(mAppClasses);
		bind(Database.class).toInstance(mDatabase);
		bind(BookDatabase.class).toInstance(mDatabase);
		// These types are linked to books classes that Guice constructs itself, instead of using
		// one of the fields built in the constructor.
		bind(LookUpItemParserConfigInterface.class).to(LookUpItemParserConfigBooks.class);
		bind(CollectibleParserConfigInterface.class).to(CollectibleParserConfigBooks.class);
		bind(AppConstants.class).toInstance(mAppConstants);
		bind(AppConstantsBooks.class).toInstance(mAppConstants);
		bind(CLZApplication.class).toInstance(mContext);
		bind(CLZApplicationBooks.class).toInstance(mContext);
		bind(MainTemplateXSLTransformer.class).toInstance(mMainTemplateXSLTransformer);
		bind(PreviewTemplateXSLTransformer.class).toInstance(mPreviewTemplateXSLTransformer);
		
		bind(Prefs.class).toInstance(mPrefs);
		bind(BookPrefs.class).toInstance(mPrefs);
		
		bind(FolderProvider.class).toInstance(mFolderProvider);
		bind(FolderProviderBooks.class).toInstance(mFolderProvider);
		bind(SortOptionProvider.class).toInstance(mSortOptionProvider);
		bind(SortOptionProviderBooks.class).toInstance(mSortOptionProvider);
		bind(ListViewItem.class).to(ListViewItemBooks.class);
		// Any injected Collectible resolves to Book.
		bind(Collectible.class).to(Book.class);
		
		bind(FilePathHelper.class).toInstance(mFilePathHelper);
		bind(FilePathHelperBooks.class).toInstance(mFilePathHelper);
		
		bind(CoreSearch.class).to(CoreSearchBooks.class);
		bind(CoreSearchResult.class).to(CoreSearchResultBooks.class);
		
		// The same application object also satisfies plain Application, alongside the two CLZ
		// application bindings above.
		bind(Application.class).toInstance(mContext);
		bind(ConnectivityTester.class).toInstance(mConnectivityTester);
		bind(AddTabProvider.class).to(AddTabProviderBooks.class);

		bind(CLZPreferenceFragment.class).to(CLZPreferenceFragmentBooks.class);
		bind(TemplateProvider.class).toInstance(mTemplateProvider);
		bind(TemplateProviderBooks.class).toInstance(mTemplateProvider);
		bind(CoreSearchFragment.class).to(CoreSearchFragmentBooks.class);
		bind(CoverDownloadDelegate.class).to(RegularCoverDownloadDelegate.class);

		bind(IapHelper.class).toInstance(mIapHelper);
		bind(IapHelperBooks.class).toInstance(mIapHelper);
		
		bind(CollectibleListFragment.class).to(CollectibleListFragmentBooks.class);
		bind(CollectibleDetailFragment.class).to(CollectibleDetailFragmentBooks.class);
		// The pick list provider was created at field initialization without member injection and
		// is bound as that single instance under both types.
		bind(PickListInfoProvider.class).toInstance(mPickListInfoProviderBooks);
		bind(PickListInfoProviderBooks.class).toInstance(mPickListInfoProviderBooks);
	}
}
