package com.renvinia.android;

import android.app.Activity;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

/**
 * Per-app settings: names, server and manual URLs, activity classes, XML tag names and limits.
 * Subclasses give the values; the name helpers and the few settings that follow from others are
 * worked out here.
 */
public abstract class AppConstants {
	/**
	 * Set in the constructor, so getInstance returns the most recently constructed object.
	 */
	private static AppConstants sInstance;

	public AppConstants() {
		sInstance = this;
	}

	/**
	 * Returns null if no AppConstants has been constructed yet.
	 */
	public static AppConstants getInstance() {
		return sInstance;
	}

	public abstract String getCollectibleName();

	public abstract String getCollectibleNamePlural();

	/**
	 * The singular name for a count of exactly 1, the plural for any other count, 0 included.
	 */
	public final String collectibleNameForCount(int count) {
		return count == 1 ? getCollectibleName() : getCollectibleNamePlural();
	}

	public final String collNameLowerCaseForCount(int count) {
		return collectibleNameForCount(count).toLowerCase(Locale.getDefault());
	}

	public abstract Class<? extends Activity> getPrefillActivityClass();

	public abstract Class<? extends Activity> getAddAutoClass();

	public abstract Class<? extends Activity> getEditActivityClass();

	public abstract Class<? extends Activity> getEditMultipleActivityClass();

	public abstract Class<? extends Activity> getIapActivityClass();

	public abstract Class<? extends Activity> getManagePickListsActivityClass();

	public abstract String getDesktopAppName();

	public abstract String getDesktopAppUrl();

	public abstract String getManualURL();

	public abstract Uri getManualWarningDirectExportNoSyncURL();

	public abstract Uri getCloudManualURL();

	public abstract Uri getCloudV2DifferentAccountSupportURL();

	public abstract Uri getCloudV2ClearDatabaseSupportURL();

	public abstract Uri getCloudV2MigrationSupportURL();

	public abstract String getCloudV2SyncURL();

	/**
	 * The older upload sync posts to the same sync server as cloud sync.
	 */
	public String getConnectSyncURLString() {
		return getCloudV2SyncURL();
	}

	public abstract String getCloudURLAppExtension();

	/**
	 * The app's path segment in a user's online collection address, the same one the cloud
	 * screens append.
	 */
	public String getConnectAppString() {
		return getCloudURLAppExtension();
	}

	public abstract String getZeroConfType();

	public abstract String getZeroConfName();

	public abstract int getZeroConfTXTVers();

	public abstract int getZeroConfVersion();

	public abstract String getCollectibleTemplateListString();

	public abstract String getCollectibleTemplateInfoString();

	public abstract String getConnectXMLCollectibleTagString();

	public abstract String getConnectXMLListTagString();

	public abstract String getConnectXMLInfoTagString();

	public abstract String getConnectUtilAppName();

	public abstract String getConnectSyncAppName();

	public abstract String getAppPrettyName();

	public abstract int getFreeModeMaxCollectibles();

	/**
	 * Store product id of the old in-app purchase that lifts the database limit.
	 */
	public abstract String getUnlimitedPackProductID();

	/**
	 * The database limit assumed until the server reports one is the free mode maximum.
	 */
	public int getDefaultFreeDatabaselimit() {
		return getFreeModeMaxCollectibles();
	}

	public abstract String getTemplateMetadataXML();

	public abstract String getLocalizedTemplateXML();

	public abstract String getImportZipFileName();

	public abstract int getCoreDataRevision();

	public abstract String getSubmitToCoreUrlString();

	public abstract String getSubmitToCoreUploadCoverUrlString();

	public abstract String getBarcodeDisplayString();

	public abstract boolean getBarcodeInputShouldShowIsbnInput();

	/**
	 * Apps whose items have no media id of their own match existing items without it.
	 */
	public boolean shouldTakeMediaIdIntoAccountWhenAdding() {
		return false;
	}

	public abstract String getCollectibleTableName();

	public abstract int getCurrentDatabaseSchemaVersion();

	public abstract List<String> getStandardManagePickListFavorites();

	public abstract int getCloudV2FieldSetVersion();

	public abstract int getLastCloudV2FieldSetVersionBeforeUdf();

	public abstract String getSignUpWithGoogleServerClientId();

	public abstract String getSupportEmailAddress();
}
