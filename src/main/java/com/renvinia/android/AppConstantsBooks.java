/*
 * Supplies the book edition of the app-wide constants: each override of AppConstants returns a
 * fixed value, such as a display name, an activity class to launch, a help or sync address, a
 * template or sync tag string, a limit or a version number. No method keeps state or reads input,
 * so the calls can come in any order and repeated calls give equal values. The Uri getters parse a
 * new Uri on each call, and the pick-list favorites getter builds a new list each time. The
 * template metadata and the localized template texts are whole XML documents built by joining
 * string literals.
 */
package com.renvinia.android;

import android.net.Uri;

import com.renvinia.android.activity.AddAutoActivity;
import com.renvinia.android.activity.ManagePickListsActivity;
import com.renvinia.android.activity.ManagePickListsActivityBooks;
import com.renvinia.android.add.AddAutoActivityBooks;
import com.renvinia.android.add.PreFillActivity;
import com.renvinia.android.add.PreFillActivityBooks;
import com.renvinia.android.edit.EditActivity;
import com.renvinia.android.edit.EditActivityBooks;
import com.renvinia.android.edit.EditMultipleActivity;
import com.renvinia.android.edit.EditMultipleActivityBooks;
import com.renvinia.android.iap.IAPActivity;
import com.renvinia.android.iap.IAPActivityBook;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields that change, so code that holds an AppConstants reference gets the book answers
 * through ordinary virtual dispatch.
 */
public class AppConstantsBooks extends AppConstants {
/**
 * Same text that getConnectUtilAppName returns, but that method returns its own literal, so
 * editing one leaves the other unchanged.
 */
public static final String CONNECT_UTIL_APP_NAME = "book";
/**
 * No method in this class logs anything, and the annotation silences the unused-field warning.
 */
@SuppressWarnings("unused")
private static final String LOG = AppConstantsBooks.class.getName();

/**
 * Singular name for one item, while getCollectibleNamePlural returns the plural as a separate
 * literal, so a rename has to touch both.
 */
@Override
public String getCollectibleName() {
	return "Book";
}

@Override
public String getCollectibleNamePlural() {
	return "Books";
}

/**
 * The four class getters return types bounded by their wildcards. A replacement must extend
 * PreFillActivity, AddAutoActivity, EditActivity or EditMultipleActivity in turn, or the code will
 * not compile.
 */
@Override
public Class<? extends PreFillActivity> getPrefillActivityClass() {
	return PreFillActivityBooks.class;
}

@Override
public Class<? extends AddAutoActivity> getAddAutoClass() {
	return AddAutoActivityBooks.class;
}

@Override
public Class<? extends EditActivity> getEditActivityClass() {
	return EditActivityBooks.class;
}

@Override
public Class<? extends EditMultipleActivity> getEditMultipleActivityClass() {
	return EditMultipleActivityBooks.class;
}

/**
 * Name of the companion desktop program, paired with getDesktopAppUrl below.
 */
@Override
public String getDesktopAppName() {
	return "Book Collector";
}

@Override
public String getDesktopAppUrl() {
	return "https://www.vendor.example/book";
}

/**
 * Returned as a plain String, while the manual topic pages below come back as parsed Uri objects,
 * so callers of the two kinds get different types.
 */
@Override
public String getManualURL() {
	return "https://www.vendor.example/book/books-app/manual/android";
}

/**
 * Uri.parse runs on every call and yields a new object. It does not validate the text, so a
 * mistyped address fails only when something opens it.
 */
@Override
public Uri getManualWarningDirectExportNoSyncURL() {
	return Uri.parse("https://www.vendor.example/book/books-app/manual/android/topic/warning-direct-export");
}

@Override
public Uri getCloudManualURL() {
	return Uri.parse("https://www.vendor.example/book/books-app/manual/android/topic/sync-2-0");
}

@Override
public Uri getCloudV2DifferentAccountSupportURL() {
	return Uri.parse("https://www.vendor.example/book/books-app/manual/android/topic/different-clz-account");
}

@Override
public Uri getCloudV2ClearDatabaseSupportURL() {
	return Uri.parse("https://www.vendor.example/book/books-app/manual/android/topic/cleared-collection");
}

@Override
public Uri getCloudV2MigrationSupportURL() {
	return Uri.parse("https://www.vendor.example/book/books-app/manual/android/topic/warning-sync-old-way");
}

/**
 * Base address for the second sync version, returned as a String with no trailing slash.
 */
@Override
public String getCloudV2SyncURL() {
	return "https://booksync.vendor.example";
}

/**
 * Plural path piece, while the zero-conf type, connect names and table name here use the singular.
 */
@Override
public String getCloudURLAppExtension() {
	return "books";
}

/**
 * Service type for zero-configuration network discovery. It goes with getZeroConfName and the two
 * zero-conf version numbers further down.
 */
@Override
public String getZeroConfType() {
	return "book";
}

/**
 * Root tag names of the list and detail templates. They equal the connect XML list and info tags
 * below, but each is written as its own literal.
 */
@Override
public String getCollectibleTemplateListString() {
	return "booklist";
}

@Override
public String getCollectibleTemplateInfoString() {
	return "bookinfo";
}

/**
 * The same lower-case text also appears in CONNECT_UTIL_APP_NAME, getConnectUtilAppName,
 * getZeroConfType and getCollectibleTableName, each as a separate literal.
 */
@Override
public String getConnectXMLCollectibleTagString() {
	return "book";
}

@Override
public String getConnectXMLListTagString() {
	return "booklist";
}

@Override
public String getConnectXMLInfoTagString() {
	return "bookinfo";
}

@Override
public String getConnectUtilAppName() {
	return "book";
}

/**
 * Display name of the app; getZeroConfName returns the same text as an independent literal.
 */
@Override
public String getAppPrettyName() {
	return "Vendor Books";
}

@Override
public Class<? extends IAPActivity> getIapActivityClass() {
	return IAPActivityBook.class;
}

/**
 * Fixed at 100. This class only reports the number and enforces nothing itself.
 */
@Override
public int getFreeModeMaxCollectibles() {
	return 100;
}

@Override
public String getUnlimitedPackProductID() {
	return "renvinia.clzbooks.unlimited";
}

/**
 * Capitalised form, unlike the lower-case value from getConnectUtilAppName.
 */
@Override
public String getConnectSyncAppName() {
	return "Book";
}

/**
 * Builds one string of field elements inside a bookmetadata root, and each element gives a name,
 * an id beginning with df, and a label. Name and label usually agree but not always: Current Value
 * is labelled My Value, Cover Price is labelled Retail Price, and LCCN is labelled LoC
 * Classification. Matching on names is therefore not the same as matching on the text shown to
 * users.
 */
@Override
public String getTemplateMetadataXML() {
	// The loan fields come first with no indentation. The spaces inside the later literals become
	// whitespace between elements in the returned string.
	String xml = "<bookmetadata>" +
			"<field name=\"Index\" id=\"dfIndex\" label=\"Index\"/>" +
			"<field name=\"Loaned To\" id=\"dfLoaner\" label=\"Loaned To\"/>" +
			"<field name=\"Loan Date\" id=\"dfLoanDate\" label=\"Loan Date\"/>" +
			"<field name=\"Due Date\" id=\"dfDueDate\" label=\"Due Date\"/>" +
			"<field name=\"Overdue\" id=\"dfIsOverdue\" label=\"Overdue\"/>" +
			"<field name=\"Return Date\" id=\"dfReturnDate\" label=\"Return Date\"/>" +
			"<field name=\"Loan Notes\" id=\"dfLoanNotes\" label=\"Loan Notes\"/>" +
			"<field name=\"Email\" id=\"dfLoanEmail\" label=\"Email\"/>" +
			"<field name=\"Address\" id=\"dfLoanAddress\" label=\"Address\"/>" +
			"<field name=\"Title\" id=\"dfLoanTitle\" label=\"Title\"/>" +

			"                <field name=\"Title\" id=\"dfTitle\" label=\"Title\"/>" +
			"                <field name=\"Title Sort\" id=\"dfSortTitle\" label=\"Title Sort\"/>" +
			"                <field name=\"Sub Title\" id=\"dfSubTitle\" label=\"Sub Title\"/>" +
			"                <field name=\"Collection Status\" id=\"dfCollectionStatus\" label=\"Collection Status\"/>" +
			"                <field name=\"Rare\" id=\"dfRare\" label=\"Rare\"/>" +
			"                <field name=\"Genre\" id=\"dfGenre\" label=\"Genre\"/>" +
			"                <field name=\"Tags\" id=\"dfTag\" label=\"Tags\"/>" +
			"                <field name=\"Character\" id=\"dfCharacters\" label=\"Character\"/>" +
			"                <field name=\"Series\" id=\"dfSeries\" label=\"Series\"/>" +
			"                <field name=\"Format\" id=\"dfFormat\" label=\"Format\"/>" +
			"                <field name=\"Publisher\" id=\"dfPublisher\" label=\"Publisher\"/>" +
			"                <field name=\"Printed By\" id=\"dfPrintedBy\" label=\"Printed By\"/>" +
			"                <field name=\"Country\" id=\"dfCountry\" label=\"Country\"/>" +
			"                <field name=\"Language\" id=\"dfLanguage\" label=\"Language\"/>" +
			"                <field name=\"No. of Pages\" id=\"dfPageCount\" label=\"No. of Pages\"/>" +
			"                <field name=\"Plot\" id=\"dfPlot\" label=\"Plot\"/>" +
			"                <field name=\"Issue No.\" id=\"dfIssueNr\" label=\"Issue No.\"/>" +
			"                <field name=\"Publication Date\" id=\"dfPublicationDate\" label=\"Publication Date\"/>" +
			"                <field name=\"Start Page\" id=\"dfStartPage\" label=\"Start Page\"/>" +
			"                <field name=\"Barcode\" id=\"dfISBN\" label=\"Barcode\"/>" +
			"                <field name=\"Publication Year\" id=\"dfPublicationYear\" label=\"Publication Year\"/>" +
			"                <field name=\"Purchase Price\" id=\"dfPurchasePrice\" label=\"Purchase Price\"/>" +
			"                <field name=\"Current Value\" id=\"dfCurrentPrice\" label=\"My Value\"/>" +
			"                <field name=\"Cover Price\" id=\"dfCoverPrice\" label=\"Retail Price\"/>" +
			"                <field name=\"Store\" id=\"dfStore\" label=\"Store\"/>" +
			"                <field name=\"Purchase Date\" id=\"dfPurchaseDate\" label=\"Purchase Date\"/>" +
			"                <field name=\"Purchase Year\" id=\"dfPurchaseYear\" label=\"Purchase Year\"/>" +
			"                <field name=\"Rating\" id=\"dfMyRating\" label=\"Rating\"/>" +
			"                <field name=\"Condition\" id=\"dfCondition\" label=\"Condition\"/>" +
			"                <field name=\"Owner\" id=\"dfOwner\" label=\"Owner\"/>" +
			"                <field name=\"Notes\" id=\"dfNotes\" label=\"Notes\"/>" +
			"                <field name=\"Location\" id=\"dfLocation\" label=\"Location\"/>" +
			"                <field name=\"Links\" id=\"dfLinks\" label=\"Links\"/>" +
			"                <field name=\"Front Cover\" id=\"dfCoverFront\" label=\"Front Cover\"/>" +
			"               <field name=\"Back Cover\" id=\"dfCoverBack\" label=\"Back Cover\"/>" +
			"                <field name=\"Translator\" id=\"dfTranslator\" label=\"Translator\"/>" +
			"                <field name=\"Cover Artist\" id=\"dfCoverDesigner\" label=\"Cover Artist\"/>" +
			"                <field name=\"Editor\" id=\"dfEditor\" label=\"Editor\"/>" +
			"               <field name=\"User Lookup 1\" id=\"dfUserLookup1\" label=\"User Lookup 1\"/>" +
			"                <field name=\"User Lookup 2\" id=\"dfUserLookup2\" label=\"User Lookup 2\"/>" +
			"                <field name=\"User Text 1\" id=\"dfUserText1\" label=\"User Text 1\"/>" +
			"                <field name=\"User Text 2\" id=\"dfUserText2\" label=\"User Text 2\"/>" +
			"                <field name=\"In Collection (0/1)\" id=\"dfInCollectionBit\" label=\"In Collection (0/1)\"/>" +
			"                <field name=\"Book Title\" id=\"dfBookTitle\" label=\"Book Title\"/>" +
			"                <field name=\"Book Subtitle\" id=\"dfBookSubtitle\" label=\"Book Subtitle\"/>" +
			"                <field name=\"Book Plot\" id=\"dfBookPlot\" label=\"Book Plot\"/>" +
			"                <field name=\"Book Pages\" id=\"dfBookPagecount\" label=\"Book Pages\"/>" +
			"                <field name=\"Book ID\" id=\"dfBookID\" label=\"Book ID\"/>" +
			"                <field name=\"Age\" id=\"dfAge\" label=\"Age\"/>" +
			"                <field name=\"Series Group\" id=\"dfSeriesGroup\" label=\"Series Group\"/>" +
			"                <field name=\"Color\" id=\"dfColor\" label=\"Color\"/>" +
			"                <field name=\"Edition\" id=\"dfEdition\" label=\"Edition\"/>" +
			"                <field name=\"Edition\" id=\"dfVolume\" label=\"Volume\"/>" +
			"                <field name=\"Wraparound Cover\" id=\"dfWraparoundCover\" label=\"Wraparound Cover\"/>" +
			"                <field name=\"Artist\" id=\"dfArtist\" label=\"Artist\"/>" +
			"               <field name=\"Inker\" id=\"dfInker\" label=\"Inker\"/>" +
			"                <field name=\"Colorist\" id=\"dfColorist\" label=\"Colorist\"/>" +
			"                <field name=\"Letterer\" id=\"dfLetterer\" label=\"Letterer\"/>" +
			"                <field name=\"Penciller\" id=\"dfPenciler\" label=\"Penciller\"/>" +
			"                <field name=\"Writer\" id=\"dfWriter\" label=\"Writer\"/>" +
			"                <field name=\"Separator\" id=\"dfSeparator\" label=\"Separator\"/>" +
			"                <field name=\"Cover Inker\" id=\"dfCoverInker\" label=\"Cover Inker\"/>" +
			"                <field name=\"Cover Colorist\" id=\"dfCoverColorist\" label=\"Cover Colorist\"/>" +
			"                <field name=\"Cover Penciller\" id=\"dfCoverPenciler\" label=\"Cover Penciller\"/>" +
			"                <field name=\"Cover Separator\" id=\"dfCoverSeparator\" label=\"Cover Separator\"/>" +
			"                <field name=\"Plotter\" id=\"dfPlotter\" label=\"Plotter\"/>" +
			"               <field name=\"Scripter\" id=\"dfScripter\" label=\"Scripter\"/>" +
			"                <field name=\"Layouts\" id=\"dfLayouts\" label=\"Layouts\"/>" +
			"                <field name=\"Painter\" id=\"dfPainter\" label=\"Painter\"/>" +
			"                <field name=\"Cover Painter\" id=\"dfCoverPainter\" label=\"Cover Painter\"/>" +
			"                <field name=\"Editor In Chief\" id=\"dfEditorInChief\" label=\"Editor In Chief\"/>" +
			"                <field name=\"User Role 1\" id=\"dfUserRole1\" label=\"User Role 1\"/>" +
			"                <field name=\"User Role 2\" id=\"dfUserRole2\" label=\"User Role 2\"/>" +
			"                <field name=\"User Role 3\" id=\"dfUserRole3\" label=\"User Role 3\"/>" +
			"                <field name=\"Issue Ext\" id=\"dfIssueExt\" label=\"Issue Ext\"/>" +
			"                <field name=\"Issue\" id=\"dfIssue\" label=\"Issue\"/>" +
			"                <field name=\"Quantity\" id=\"dfQuantity\" label=\"Quantity\"/>" +
			"                <field name=\"Read It\" id=\"dfReadIt\" label=\"Read It\"/>" +
			"                <field name=\"Reading Date\" id=\"dfReadingDate\" label=\"Reading Date\"/>" +
			"                <field name=\"Reading Year\" id=\"dfReadingYear\" label=\"Reading Year\"/>" +
			"                <field name=\"Times Read\" id=\"dfReadTimes\" label=\"Times Read\"/>" +
			"                <field name=\"Image Files\" id=\"dfImageLinks\" label=\"Image Files\"/>" +
			"                <field name=\"Other Files\" id=\"dfOtherLinks\" label=\"Other Files\"/>" +
			"                <field name=\"Crossover\" id=\"dfCrossover\" label=\"Crossover\"/>" +
			"                <field name=\"Story Arc\" id=\"dfStoryArc\" label=\"Story Arc\"/>" +
			"                <field name=\"Imprint\" id=\"dfImprint\" label=\"Imprint\"/>" +
			"                <field name=\"Last Submission Date\" id=\"dfSubmissionDate\" label=\"Last Submission Date\"/>" +
			"                <field name=\"Submission Year\" id=\"dfSubmissionYear\" label=\"Submission Year\"/>" +
			"                <field name=\"Release Date\" id=\"dfReleaseDate\" label=\"Release Date\"/>" +
			"                <field name=\"Release Year\" id=\"dfReleaseYear\" label=\"Release Year\"/>" +
			"                <field name=\"Full Title\" id=\"dfFullTitle\" label=\"Full Title\"/>" +
			"                <field name=\"All Creators\" id=\"dfAllCreators\" label=\"All Creators\"/>" +
			"                <field name=\"ID\" id=\"dfID\" label=\"ID\"/>" +
			"                <field name=\"Last Modified\" id=\"dfLastModified\" label=\"Last Modified\"/>" +
			"                <field name=\"Thumbnail\" id=\"dfThumbFilePath\" label=\"Thumbnail\"/>" +
			"                <field name=\"ClzBookID\" id=\"dfBPBookID\" label=\"ClzBookID\"/>" +
			"                <field name=\"BPBookLastReceivedVersion\" id=\"dfBPBookLastReceivedRevision\" label=\"BPBookLastReceivedVersion\"/>" +
			"                <field name=\"BPSeriesID\" id=\"dfBPSeriesID\" label=\"BPSeriesID\"/>" +
			"                <field name=\"Series First Letter\" id=\"dfDynSerieLetter\" label=\"Series First Letter\"/>" +
			"                <field name=\"Height\" id=\"dfDimHeight\" label=\"Height\"/>" +
			"                <field name=\"Width\" id=\"dfDimWidth\" label=\"Width\"/>" +
			"                <field name=\"Dewey\" id=\"dfDewey\" label=\"Dewey\"/>" +
			"                <field name=\"LCCN\" id=\"dfLCCN\" label=\"LoC Classification\"/>" +
			"<field name=\"LoCControlNumber\" id=\"dfLoCControlNumber\" label=\"LoC Control Nr.\"/>" +
			"               </bookmetadata>";

	// Every piece is a literal joined with +, so Java folds the whole text into one constant at
	// compile time, and each call returns that same interned string.
	return xml;
}

/**
 * Maps template text ids beginning with tt to display labels inside a localizedtemplatetexts root.
 * Unlike the metadata, these entries carry only an id and a label, with no name.
 */
@Override
public String getLocalizedTemplateXML() {
	String xml = "<localizedtemplatetexts>" +
			"<field id=\"ttBookDetails\" label=\"Book Details\"/>" +
			"<field id=\"ttProductDetails\" label=\"Product Details\"/>" +
			"<field id=\"ttPersonalDetails\" label=\"Personal Details\"/>" +
			"<field id=\"ttCredits\" label=\"Credits\"/>" +
			"<field id=\"ttCharacters\" label=\"Characters\"/><field id=\"ttStories\" label=\"Stories\"/>" +

			"<field id=\"ttImageLinkDetails\" label=\"Interior Art\"/>" +
			"<field id=\"ttFirst\" label=\"First\"/>" +
			"<field id=\"ttPrev\" label=\"Previous\"/>" +
			"<field id=\"ttUp\" label=\"Up\"/>" +
			"<field id=\"ttNext\" label=\"Next\"/>" +
			"<field id=\"ttLast\" label=\"Last\"/>" +

			"<field id=\"ttStories\" label=\"Stories\"/></localizedtemplatetexts>";

	// Built only from literals as well, so the whole text is folded into one constant string.
	return xml;
}

@Override
public String getImportZipFileName() {
	return "clzbooksdata.zip";
}

/**
 * Unlike the other values here, this one is not a literal; it comes from BookConstants, so a
 * change there changes this answer.
 */
@Override
public int getCoreDataRevision() {
	return BookConstants.CORE_DATA_REVISION;
}

/**
 * The submission and cover upload endpoints share one base path and differ only in the last
 * segment.
 */
@Override
public String getSubmitToCoreUrlString() {
	return "https://core.vendor.example/api/books/submit";
}

@Override
public String getSubmitToCoreUploadCoverUrlString() {
	return "https://core.vendor.example/api/books/upload";
}

/**
 * Label shown for the barcode, which fits getBarcodeInputShouldShowIsbnInput returning true.
 */
@Override
public String getBarcodeDisplayString() {
	return "ISBN";
}

@Override
public String getZeroConfName() {
	return "Vendor Books";
}

/**
 * The zero-conf TXT version 1 and the zero-conf version 2 are independent literals, so raising one
 * leaves the other as it is.
 */
@Override
public int getZeroConfTXTVers() {
	return 1;
}

@Override
public int getZeroConfVersion() {
	return 2;
}

@Override
public String getCollectibleTableName() {
	return "book";
}

@Override
public boolean getBarcodeInputShouldShowIsbnInput() {
	return true;
}

@Override
public int getCurrentDatabaseSchemaVersion() {
	return 21;
}

/**
 * Returns a new ArrayList holding three entries in this order: author, publisher, location.
 * Because the list is new on every call, a caller may add or remove entries without changing what
 * the next call returns.
 */
@Override
public List<String> getStandardManagePickListFavorites() {
	List<String> favorites = new ArrayList<>();
	favorites.add("author");
	favorites.add("publisher");
	favorites.add("location");
	return favorites;
}

@Override
public Class<? extends ManagePickListsActivity> getManagePickListsActivityClass() {
	return ManagePickListsActivityBooks.class;
}

/**
 * The current field set version is 14, and the last version before user-defined fields is 13. They
 * are independent literals, so raising the first does not move the second.
 */
@Override
public int getCloudV2FieldSetVersion() {
	return 14;
}

@Override
public int getLastCloudV2FieldSetVersionBeforeUdf() {
	return 13;
}

@Override
public String getSignUpWithGoogleServerClientId() {
	return "YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com";
}

/**
 * Support contact, returned as a plain string.
 */
@Override
public String getSupportEmailAddress() {
	return "support@vendor.example";
}
}
