/*
 * Reads one synced book item out of an XML tree, navigated with VTD-XML, into plain fields, then
 * compares those fields with a local Book to find differences and decide whether the custom front
 * cover needs downloading. init must run first: it moves one shared VTDNav cursor through the item
 * and uses bookmarks to return to the item or mainsection element between groups of reads.
 * equalsCollectible adds one ConnectSyncChange per differing field to the inherited mChangeList
 * and reports equality only when that list is empty. The getters expose the parsed values, and
 * SyncAuthor holds the names from one author credit.
 */
package com.renvinia.android;

import android.text.TextUtils;
import android.util.Log;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.entity.Book;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.util.VTDHelp;
import com.ximpleware.BookMark;
import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sync item for books: the parsed values are held as fields so they can be compared with a local
 * Book and read back through the getters.
 */
public class ConnectSyncItemBooks extends ConnectSyncItem {

  @SuppressWarnings("unused")
  private static final String LOG = ConnectSyncItemBooks.class.getSimpleName();

  /**
   * roleid text that marks a credit as an author; credits with any other roleid are skipped.
   */
  private static final String ROLE_CODE_AUTHOR = "dfAuthor";

  private String mCLZID;
  private String mTitle;
  private String mSortTitle;
  private String mSubtitle;
  private int mPageCount;
  private List<String> mGenres;
  private List<String> mSubjects;
  /**
   * Initialised here so getAuthors returns an empty list rather than null when init never enters
   * mainsection.
   */
  private List<SyncAuthor> mAuthors = new ArrayList<SyncAuthor>();
  private String mMyRating;
  private String mSeries;
  private String mNotes;
  private String mISBN;
  private int mQuantity = 0;
  private String mIssueNumber;
  private String mPublicationDate;
  /**
   * Year, month and day parts are copied from the parsed date in init and stay 0 until then.
   */
  private int mPublicationDateYear = 0;
  private int mPublicationDateMonth = 0;
  private int mPublicationDateDay = 0;
  private String mPurchaseDate;
  private int mPurchaseDateYear = 0;
  private int mPurchaseDateMonth = 0;
  private int mPurchaseDateDay = 0;
  private String mReadDate;
  private int mReadDateYear = 0;
  private int mReadDateMonth = 0;
  private int mReadDateDay = 0;
  private String mFormat;
  private String mVolume;
  private String mEdition;
  private String mLocation;
  private String mPublisher;
  private String mOwner;
  private String mCondition;
  private String mStore;
  private String mCurrentPrice;

  private String mPurchasePrice;
  private String mCollectionStatus;
  private List<String> mTags;
  private String mPlot;
  private String mDewey;
  private String mLCCN;
  private String mLoCControlNumber;

  private int mWidth;
  private int mHeight;
  private String mCountry;
  private String mLanguage;

  private String mOriginalCustomFrontCoverURL;
  private int mOriginalCustomFrontCoverSize;
  private int mLargeCustomFrontCoverSize;

  private boolean mReadIt;
  /**
   * Compared as a number in equalsCollectible, so an index missing from the XML must match
   * whatever the local book reports.
   */
  private int mIndex = 0;

  @Override
  public void init(BookMark itemBookmark) {
    VTDNav vn = itemBookmark.getNav();

    try {
      // toElement(FC, name) moves to the first child with that name; when there is none the cursor
      // stays put and title, sort title, subtitle, page count, authors, rating, series and notes
      // are not read.
      if (vn.toElement(VTDNav.FC, "mainsection")) {
        mTitle = VTDHelp.textForTag(vn, "title");
        mSortTitle = VTDHelp.textForTag(vn, "titlesort");
        mSubtitle = VTDHelp.textForTag(vn, "subtitle");
        mPageCount = VTDHelp.intForTag(vn, "pagecount");

        // Authors are only collected inside mainsection. If that element is absent, this list
        // stays empty.
        mAuthors = new ArrayList<SyncAuthor>();

        // Records the mainsection position so the cursor can return there after descending into
        // credits, credit and person.
        BookMark creditsBookMark = new BookMark(vn);

        if (vn.toElement(VTDNav.FC, "credits")) {
          if (vn.toElement(VTDNav.FC, "credit")) {
            do {
              // Each credit is restored from its own bookmark before NS, so the loop walks sibling
              // credit elements and not the children of person.
              BookMark creditBookMark = new BookMark(vn);

              String roleCode = VTDHelp.textForTag(vn, "roleid");
              // The && short-circuits, so the cursor only descends into person when the role is
              // the author role.
              if (ROLE_CODE_AUTHOR.equals(roleCode) && vn.toElement(VTDNav.FC, "person")) {
                String displayName = VTDHelp.textForTag(vn, "displayname");

                String firstName = VTDHelp.textForTag(vn, "firstname");
                String lastName = VTDHelp.textForTag(vn, "lastname");
                String sortName = VTDHelp.textForTag(vn, "sortname");

                // Credits with no display name are dropped; an author given only a first and last
                // name is not added.
                if (!TextUtils.isEmpty(displayName)) {
                  mAuthors.add(new SyncAuthor(displayName, firstName, lastName, sortName));
                }
              }

              creditBookMark.setCursorPosition();
            } while (vn.toElement(VTDNav.NS));
          }
        }

        // Back to mainsection so myrating, series and notes are read as its children and not from
        // inside credits.
        creditsBookMark.setCursorPosition();

        mMyRating = VTDHelp.textForTag(vn, "myrating");
        mSeries = VTDHelp.parseConnectLookUpItemForTag(vn, "series");
        mNotes = VTDHelp.textForTag(vn, "notes");
      }

      // The following fields are read with the item element as the starting point rather than
      // mainsection.
      itemBookmark.setCursorPosition();
      mConnectHash = VTDHelp.textForTag(vn, "hash");
      mCLZID = VTDHelp.textForTag(vn, "clzbookid");
      mGenres = VTDHelp.parseConnectLookUpItemListForTag(vn, "genres", "genre");
      mSubjects = VTDHelp.parseConnectLookUpItemListForTag(vn, "subjects", "subject");
      mISBN = VTDHelp.textForTag(vn, "isbn");
      mIssueNumber = VTDHelp.textForTag(vn, "issuenr");
      mQuantity = VTDHelp.intForTag(vn, "quantity");

      // The parsed date supplies the plain string compared in equalsCollectible plus separate
      // year, month and day integers.
      VTDHelp.ParsedDate publicationDate = VTDHelp.parseConnectSyncDateForTag(vn, "publicationdate");
      mPublicationDate = publicationDate.getPlainDate();
      mPublicationDateYear = publicationDate.getYearInt();
      mPublicationDateMonth = publicationDate.getMonthInt();
      mPublicationDateDay = publicationDate.getDayInt();

      VTDHelp.ParsedDate purchaseDate = VTDHelp.parseConnectSyncDateForTag(vn, "purchasedate");
      mPurchaseDate = purchaseDate.getPlainDate();
      mPurchaseDateYear = purchaseDate.getYearInt();
      mPurchaseDateMonth = purchaseDate.getMonthInt();
      mPurchaseDateDay = purchaseDate.getDayInt();

      VTDHelp.ParsedDate readDate = VTDHelp.parseConnectSyncDateForTag(vn, "readingdate");
      mReadDate = readDate.getPlainDate();
      mReadDateYear = readDate.getYearInt();
      mReadDateMonth = readDate.getMonthInt();
      mReadDateDay = readDate.getDayInt();

      mFormat = VTDHelp.parseConnectLookUpItemForTag(vn, "format");
      mVolume = VTDHelp.parseConnectLookUpItemForTag(vn, "volume");
      mEdition = VTDHelp.parseConnectLookUpItemForTag(vn, "edition");
      mLocation = VTDHelp.parseConnectLookUpItemForTag(vn, "location");
      mPublisher = VTDHelp.parseConnectLookUpItemForTag(vn, "publisher");
      mOwner = VTDHelp.parseConnectLookUpItemForTag(vn, "owner");
      mCondition = VTDHelp.parseConnectLookUpItemForTag(vn, "condition");
      mStore = VTDHelp.parseConnectLookUpItemForTag(vn, "store");
      mIndex = VTDHelp.intForTag(vn, "index");
      mCurrentPrice = VTDHelp.textForTag(vn, "currentprice");
      mPurchasePrice = VTDHelp.textForTag(vn, "purchaseprice");

      // The status is kept as the text of the listid attribute; if the element or attribute is
      // missing (getAttrVal returns -1), mCollectionStatus stays null.
      if (vn.toElement(VTDNav.FC, "collectionstatus")) {
        int statusAttrVal = vn.getAttrVal("listid");
        if (statusAttrVal != -1) {
          String statusId = vn.toString(statusAttrVal);
          mCollectionStatus = statusId;
        }
      }

      // Leaves collectionstatus so readit is looked up among the item's children.
      itemBookmark.setCursorPosition();

      if (vn.toElement(VTDNav.FC, "readit")) {
        int readItAttrVal = vn.getAttrVal("boolvalue");
        if (readItAttrVal != -1) {
          String newReadIt = vn.toString(readItAttrVal);
          // Only the exact value "1" means true; any other value means false, and a missing
          // element or attribute leaves the default false.
          if ("1".equals(newReadIt)) {
            mReadIt = true;
          } else {
            mReadIt = false;
          }
        }
      }

      // Leaves readit before the tags and mainsection lookups.
      itemBookmark.setCursorPosition();

      mTags = VTDHelp.parseConnectLookUpItemListForTag(vn, "tags", "tag");

      // mainsection is entered a second time, now from the item position, just to read the plot.
      if (vn.toElement(VTDNav.FC, "mainsection")) {
        mPlot = VTDHelp.textForTag(vn, "plot");
      }

      // Leaves mainsection so the classification, size, country, language and cover fields come
      // from the item level.
      itemBookmark.setCursorPosition();
      mDewey = VTDHelp.textForTag(vn, "dewey");
      mLCCN = VTDHelp.textForTag(vn, "lccn");
      mLoCControlNumber = VTDHelp.textForTag(vn, "loccontrolnumber");

      mWidth = VTDHelp.intForTag(vn, "width");
      mHeight = VTDHelp.intForTag(vn, "height");

      mCountry = VTDHelp.parseConnectLookUpItemForTag(vn, "country");
      mLanguage = VTDHelp.parseConnectLookUpItemForTag(vn, "language");

      mOriginalCustomFrontCoverURL = VTDHelp.textForTag(vn, "coverfront");
      mOriginalCustomFrontCoverSize = VTDHelp.intForTag(vn, "coverfrontfilesize");
      mLargeCustomFrontCoverSize = VTDHelp.intForTag(vn, "coverfrontfilesizelarge");

      // A non-empty cover URL marks the cover for download here; equalsCollectible later replaces
      // this flag from the file sizes.
      if (StringUtils.isNotEmpty(mOriginalCustomFrontCoverURL)) {
        mShouldDownloadCustomCover = true;
      }

      // Runs after all parsing, so a missing mainsection or an empty title tag both end with
      // "[None]".
      if (StringUtils.isEmpty(mTitle)) {
        mTitle = "[None]";
      }

    } catch (NavException e) {
      e.printStackTrace();
    }
  }

  @Override
  public String getSortName() {
    if (StringUtils.isNotEmpty(mSortTitle)) {
      return mSortTitle;
    } else {
      return mTitle;
    }
  }

  @Override
  public String getDisplayName() {
    // Concatenating "" turns a null title into the text "null" instead of returning null.
    return mTitle + "";
  }

  @Override
  public void setDisplayName(String newName) {
    mTitle = newName;
  }

  @Override
  public String getDetailsString() {
    // The ISBN alone serves as the detail text.
    return mISBN;
  }

  @Override
  public boolean equalsCollectible(Collectible collectible) {
    Book clzBook = (Book)collectible;

    // IDs
    if (!CLZStringUtils.equals(clzBook.getClzID(), mCLZID)) {
      mChangeList.add(new ConnectSyncChange("CLZ Book ID", clzBook.getClzID(), mCLZID));
    }

    // Title
    if (!CLZStringUtils.equals(clzBook.getTitle(), mTitle)) {
      mChangeList.add(new ConnectSyncChange("Title", clzBook.getTitle(), mTitle));
    }

    // Sort title
    if (!CLZStringUtils.equals(clzBook.getRawSortTitle(), clzBook.getTitle())) {
      if (!CLZStringUtils.equals(clzBook.getRawSortTitle(), mSortTitle)) {
        mChangeList.add(new ConnectSyncChange("Sort Title", clzBook.getRawSortTitle(), mSortTitle));
      }
    }

    // Subtitle
    if (!CLZStringUtils.equals(clzBook.getSubtitle(), mSubtitle)) {
      mChangeList.add(new ConnectSyncChange("Subtitle", clzBook.getSubtitle(), mSubtitle));
    }

    // Page Count
    if (mPageCount != clzBook.getPageCount()) {
      mChangeList.add(new ConnectSyncChange("Page Count", clzBook.getPageCount() + "", mPageCount + ""));
    }

    // Genres
    Set<String> clzGenres = new HashSet<String>(clzBook.getGenreStringList());
    // Compared as sets, so order and duplicates are ignored: ["Drama","Sci-Fi"] equals
    // ["Sci-Fi","Drama"]. A null synced list always counts as a change.
    if (mGenres == null || !clzGenres.equals(new HashSet<String>(mGenres))) {
      mChangeList.add(new ConnectSyncChange("Genre", StringUtils.join(clzGenres, ", "), StringUtils.join(mGenres, ", ")));
    }

    // Subjects
    Set<String> clzSubjects = new HashSet<String>(clzBook.getSubjectStringList());
    if (mSubjects == null || !clzSubjects.equals(new HashSet<String>(mSubjects))) {
      mChangeList.add(new ConnectSyncChange("Subjects", StringUtils.join(clzSubjects, ", "), StringUtils.join(mSubjects, ", ")));
    }

    // Authors
    Set<String> clzAuthors = new HashSet<String>(clzBook.getAuthorStringList());

    // Synced authors are reduced to their display names, skipping empty ones, so they can be
    // compared as a set with the local author strings.
    Set<String> connectAuthors = new HashSet<String>();
    for (SyncAuthor a : getAuthors()) {
      if (!TextUtils.isEmpty(a.mDisplayName)) {
        connectAuthors.add(a.mDisplayName);
      }
    }

    if (!clzAuthors.equals(connectAuthors)) {
      mChangeList.add(new ConnectSyncChange("Authors", StringUtils.join(clzAuthors, ", "), StringUtils.join(connectAuthors, ", ")));
    }

    // My Rating
    if (!CLZStringUtils.equals(clzBook.getMyRating() + "", mMyRating)) {
      mChangeList.add(new ConnectSyncChange("My Rating", clzBook.getMyRating() + "", mMyRating));
    }

    // Series
    if (!CLZStringUtils.equals(clzBook.getSeriesString(), mSeries)) {
      mChangeList.add(new ConnectSyncChange("Series", clzBook.getSeriesString(), mSeries));
    }

    // Notes
    if (!CLZStringUtils.equals(clzBook.getNotes(), mNotes)) {
      mChangeList.add(new ConnectSyncChange("Notes", clzBook.getNotes(), mNotes));
    }

    // ISBN
    if (!CLZStringUtils.equals(clzBook.getISBN(), mISBN)) {
      mChangeList.add(new ConnectSyncChange("ISBN", clzBook.getISBN(), mISBN));
    }

    // Issue Number
    if (!CLZStringUtils.equals(clzBook.getIssueNumber(), mIssueNumber)) {
      mChangeList.add(new ConnectSyncChange("Issue Number", clzBook.getIssueNumber(), mIssueNumber));
    }

    // Quantity
    if (clzBook.getQuantity() != mQuantity) {
      mChangeList.add(new ConnectSyncChange("Quantity", clzBook.getQuantity() + "", mQuantity + ""));
    }

    // Publication date
    String clzDate = ConnectSyncItem.connectDateString(clzBook.getYear(), clzBook.getPublicationDateMonth(), clzBook.getPublicationDateDay());
    if (!CLZStringUtils.equals(clzDate, mPublicationDate)) {
      mChangeList.add(new ConnectSyncChange("Cover Date", clzDate, mPublicationDate));
    }

    // Purchase date
    clzDate = ConnectSyncItem.connectDateString(clzBook.getPurchaseDateYear(), clzBook.getPurchaseDateMonth(), clzBook.getPurchaseDateDay());
    if (!CLZStringUtils.equals(clzDate, mPurchaseDate)) {
      mChangeList.add(new ConnectSyncChange("Purchase Date", clzDate, mPurchaseDate));
    }

    // Read date
    clzDate = ConnectSyncItem.connectDateString(clzBook.getReadDateYear(), clzBook.getReadDateMonth(), clzBook.getReadDateDay());
    if (!CLZStringUtils.equals(clzDate, mReadDate)) {
      mChangeList.add(new ConnectSyncChange("Read Date", clzDate, mReadDate));
    }

    // Format
    if (!CLZStringUtils.equals(clzBook.getFormatString(), mFormat)) {
      mChangeList.add(new ConnectSyncChange("Format", clzBook.getFormatString(), mFormat));
    }

    // Volume
    if (!CLZStringUtils.equals(clzBook.getVolumeString(), mVolume)) {
      mChangeList.add(new ConnectSyncChange("Volume", clzBook.getVolumeString(), mVolume));
    }

    // Edition
    if (!CLZStringUtils.equals(clzBook.getEditionString(), mEdition)) {
      mChangeList.add(new ConnectSyncChange("Edition", clzBook.getEditionString(), mEdition));
    }

    // Location
    if (!CLZStringUtils.equals(clzBook.getLocationString(), mLocation)) {
      mChangeList.add(new ConnectSyncChange("Location", clzBook.getLocationString(), mLocation));
    }

    // Publisher
    if (!CLZStringUtils.equals(clzBook.getPublisherString(), mPublisher)) {
      mChangeList.add(new ConnectSyncChange("Publisher", clzBook.getPublisherString(), mPublisher));
    }

    // Owner
    if (!CLZStringUtils.equals(clzBook.getOwnerString(), mOwner)) {
      mChangeList.add(new ConnectSyncChange("Owner", clzBook.getOwnerString(), mOwner));
    }

    // Condition
    if (!CLZStringUtils.equals(clzBook.getConditionString(), mCondition)) {
      mChangeList.add(new ConnectSyncChange("Condition", clzBook.getConditionString(), mCondition));
    }

    // Store
    if (!CLZStringUtils.equals(clzBook.getStoreString(), mStore)) {
      mChangeList.add(new ConnectSyncChange("Store", clzBook.getStoreString(), mStore));
    }

    // Index
    if (clzBook.getIndex() != mIndex) {
      mChangeList.add(new ConnectSyncChange("Index", clzBook.getIndex() + "", mIndex + ""));
    }

    // Current Price
    if (!CLZStringUtils.equals(clzBook.getCurrentValue(), mCurrentPrice)) {
      mChangeList.add(new ConnectSyncChange("Current Price", clzBook.getCurrentValue(), mCurrentPrice));
    }

    // Purchase Price
    if (!CLZStringUtils.equals(clzBook.getPurchasePrice(), mPurchasePrice)) {
      mChangeList.add(new ConnectSyncChange("Purchase Price", clzBook.getPurchasePrice(), mPurchasePrice));
    }

    // Collection Status
    String clzCollectionStatus = Integer.toString(clzBook.getCollectionStatus().getCode());
    if (!CLZStringUtils.equals(clzCollectionStatus, mCollectionStatus)) {
      mChangeList.add(new ConnectSyncChange("Collection Status", clzCollectionStatus, mCollectionStatus));
    }

    // Read It
    if (clzBook.getReadIt() != mReadIt) {
      // Only records that the flag differs; both value strings are empty.
      mChangeList.add(new ConnectSyncChange("Read It", "", ""));
    }

    // Tags
    Set<String> clzTags = new HashSet<String>(clzBook.getTagStringList());
    if (mTags == null || !clzTags.equals(new HashSet<String>(mTags))) {
      mChangeList.add(new ConnectSyncChange("Tags", StringUtils.join(clzTags, ", "), StringUtils.join(mTags, ", ")));
    }

    // Size of the local large cover file; stays 0 when there is no path, and File.length also
    // gives 0 for a file that does not exist.
    long localCoverFileSize = 0;
    if (StringUtils.isNotEmpty(clzBook.getFrontCoverLargePath())) {
      File localCoverFile = new File(clzBook.getFrontCoverLargePath());
      localCoverFileSize = localCoverFile.length();
    }

    Log.d(LOG, "local: " + localCoverFileSize + " orig: " + mOriginalCustomFrontCoverSize + " large: " + mLargeCustomFrontCoverSize);
    // Covers
    // check if a cover file size is available;
    // if so: download cover if local file size differs from both the original and the large size
    // if not: don't download cover
    if (mOriginalCustomFrontCoverSize > 0 || mLargeCustomFrontCoverSize > 0) {
      if (mOriginalCustomFrontCoverSize > 0 && mOriginalCustomFrontCoverSize == localCoverFileSize) {
        mShouldDownloadCustomCover = false;
      } else if (mLargeCustomFrontCoverSize > 0 && mLargeCustomFrontCoverSize == localCoverFileSize) {
        mShouldDownloadCustomCover = false;
      } else {
        mShouldDownloadCustomCover = true;

        mChangeList.add(new ConnectSyncChange("Cover", null, null));
      }
    } else {
      mShouldDownloadCustomCover = false;
    }

    // Equal only when no field or cover difference was recorded.
    return mChangeList.size() == 0;
  }

  @Override
  public String getCustomFrontCoverURLLarge() {
    // Derives the large-image URL from the original custom cover URL with the inherited helper.
    return convertOriginalImageURLToLarge(mOriginalCustomFrontCoverURL);
  }

  @Override
  public void readDisplayStringsFromCollectible(Collectible collectible) {
    Book clzBook = (Book)collectible;
    mTitle = clzBook.getTitle();
    mISBN = clzBook.getISBN();
  }

  public String getCLZID() {
    return mCLZID;
  }

  public String getTitle() {
    return mTitle;
  }

  public String getSortTitle() {
    return mSortTitle;
  }

  public String getSubtitle() {
    return mSubtitle;
  }

  public int getPageCount() {
    return mPageCount;
  }

  public List<String> getGenres() {
    return mGenres;
  }

  public List<String> getSubjects() {
    return mSubjects;
  }

  /**
   * Returns the internal list itself, so changes made by a caller alter this item's authors and
   * the equalsCollectible comparison.
   */
  public List<SyncAuthor> getAuthors() {
    return mAuthors;
  }

  public String getMyRating() {
    return mMyRating;
  }

  public String getSeries() {
    return mSeries;
  }

  public String getNotes() {
    return mNotes;
  }

  public String getISBN() {
    return mISBN;
  }

  public int getQuantity() {
    return mQuantity;
  }

  public String getIssueNumber() {
    return mIssueNumber;
  }

  public String getPublicationDate() {
    return mPublicationDate;
  }

  public int getPublicationDateYear() {
    return mPublicationDateYear;
  }

  public int getPublicationDateMonth() {
    return mPublicationDateMonth;
  }

  public int getPublicationDateDay() {
    return mPublicationDateDay;
  }

  public String getPurchaseDate() {
    return mPurchaseDate;
  }

  public int getPurchaseDateMonth() {
    return mPurchaseDateMonth;
  }

  public int getPurchaseDateYear() {
    return mPurchaseDateYear;
  }

  public int getPurchaseDateDay() {
    return mPurchaseDateDay;
  }

  public String getReadDate() {
    return mReadDate;
  }

  public int getReadDateYear() {
    return mReadDateYear;
  }

  public int getReadDateDay() {
    return mReadDateDay;
  }

  public int getReadDateMonth() {
    return mReadDateMonth;
  }

  public String getVolume() {
    return mVolume;
  }

  public String getFormat() {
    return mFormat;
  }

  public String getLocation() {
    return mLocation;
  }

  public String getPublisher() {
    return mPublisher;
  }

  public String getEdition() {
    return mEdition;
  }

  public String getOwner() {
    return mOwner;
  }

  public String getCondition() {
    return mCondition;
  }

  public int getIndex() {
    return mIndex;
  }

  public String getStore() {
    return mStore;
  }

  public String getCurrentPrice() {
    return mCurrentPrice;
  }

  public String getCollectionStatus() {
    return mCollectionStatus;
  }

  public String getPurchasePrice() {
    return mPurchasePrice;
  }

  public boolean getReadIt() {
    return mReadIt;
  }

  public List<String> getTags() {
    return mTags;
  }

  public String getPlot() {
    return mPlot;
  }

  public String getDewey() {
    return mDewey;
  }

  public String getLCCN() {
    return mLCCN;
  }

  public String getLoCControlNumber() {
    return mLoCControlNumber;
  }

  public int getWidth() {
    return mWidth;
  }

  public int getHeight() {
    return mHeight;
  }

  public String getCountry() {
    return mCountry;
  }

  public String getLanguage() {
    return mLanguage;
  }

  public String getOriginalCustomFrontCoverURL() {
    return mOriginalCustomFrontCoverURL;
  }

  public int getOriginalCustomFrontCoverSize() {
    return mOriginalCustomFrontCoverSize;
  }

  public int getLargeCustomFrontCoverSize() {
    return mLargeCustomFrontCoverSize;
  }

  /**
   * Names from one author credit; init only creates one when the display name is non-empty, and
   * equalsCollectible compares authors by that name alone.
   */
  public static class SyncAuthor {
    private String mDisplayName;
    private String mFirstName;
    private String mLastName;
    private String mSortName;

    public SyncAuthor(String displayName, String firstName, String lastName, String sortName) {
      mDisplayName = displayName;
      mFirstName = firstName;
      mLastName = lastName;
      mSortName = sortName;
    }

    public String getDisplayName() {
      return mDisplayName;
    }

    public String getFirstName() {
      return mFirstName;
    }

    public String getLastName() {
      return mLastName;
    }

    public String getSortName() {
      return mSortName;
    }
  }
}
