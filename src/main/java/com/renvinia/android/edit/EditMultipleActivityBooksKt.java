/*
 * Holds one shared EditMultipleOption per book field, each built from a label string followed by a
 * key string. The constants are static final and package-private, so they are created once when
 * the class is initialised and only this package can reach them. Label and key often differ, so
 * code that matches on the key must use the second argument exactly as written, including its
 * case.
 */
package com.renvinia.android.edit;

public final class EditMultipleActivityBooksKt
{
	/**
	 * Here the key is the lower camel-case form of the label, the pattern most entries follow.
	 */
	static final EditMultipleOption editOptionAuthor =  new EditMultipleOption("Author","author");
	/**
	 * This is an acronym label with an all-lowercase key, so the key is not just the label with
	 * its first letter lowered.
	 */
	static final EditMultipleOption editOptionIsbn = new EditMultipleOption("ISBN", "isbn");
	static final EditMultipleOption editOptionTitle = new EditMultipleOption("Title", "title");
	/**
	 * A two-word label maps to a camel-case key: "Sort Title" gives "sortTitle".
	 */
	static final EditMultipleOption editOptionSortTitle = new EditMultipleOption("Sort Title", "sortTitle");
	/**
	 * The label splits "Sub Title" into two words, while the key keeps a capital T, as "subTitle".
	 */
	static final EditMultipleOption editOptionSubtitle = new EditMultipleOption("Sub Title", "subTitle");
	static final EditMultipleOption editOptionPublisher = new EditMultipleOption("Publisher", "publisher");
	static final EditMultipleOption editOptionPublicationDate = new EditMultipleOption("Publication Date", "publicationDate");
	static final EditMultipleOption editOptionFormat = new EditMultipleOption("Format", "format");
	static final EditMultipleOption editOptionNumberOfPages = new EditMultipleOption("Number of Pages", "numberOfPages");
	static final EditMultipleOption editOptionCountry = new EditMultipleOption("Country", "country");
	static final EditMultipleOption editOptionLanguage = new EditMultipleOption("Language", "language");
	static final EditMultipleOption editOptionGenre = new EditMultipleOption("Genre", "genre");
	static final EditMultipleOption editOptionSubject = new EditMultipleOption("Subject", "subject");
	static final EditMultipleOption editOptionPlot = new EditMultipleOption("Plot", "plot");
	static final EditMultipleOption editOptionSeries = new EditMultipleOption("Series", "series");
	static final EditMultipleOption editOptionIssueNumber = new EditMultipleOption("Issue Number", "issueNumber");
	static final EditMultipleOption editOptionEdition = new EditMultipleOption("Edition", "edition");
	static final EditMultipleOption editOptionVolume = new EditMultipleOption("Volume", "volume");
	static final EditMultipleOption editOptionWidth = new EditMultipleOption("Width", "width");
	static final EditMultipleOption editOptionHeight = new EditMultipleOption("Height", "height");
	/**
	 * The label and key use different words: the label reads Retail Price but the key is
	 * coverPrice, so a search by label will not find the key.
	 */
	static final EditMultipleOption editOptionCoverPrice = new EditMultipleOption("Retail Price", "coverPrice");
	static final EditMultipleOption editOptionExtras = new EditMultipleOption("Extras", "extras");
	static final EditMultipleOption editOptionNarrators = new EditMultipleOption("Narrators", "narrators");
	/**
	 * The key capitalises Book inside audioBookLength, although the label writes Audiobook as one
	 * word.
	 */
	static final EditMultipleOption editOptionAudioBookLength = new EditMultipleOption("Audiobook Length", "audioBookLength");
	static final EditMultipleOption editOptionAbridged = new EditMultipleOption("Abridged", "abridged");
	/**
	 * The label spells Number out while the field name shortens it to Nr; the key is
	 * locControlNumber.
	 */
	static final EditMultipleOption editOptionLocControlNr = new EditMultipleOption("LoC Control Number", "locControlNumber");
	static final EditMultipleOption editOptionLocClassification = new EditMultipleOption("LoC Classification", "locClassification");
	static final EditMultipleOption editOptionDewey = new EditMultipleOption("Dewey", "dewey");
	/**
	 * The Original entries mirror earlier fields with an original prefix, e.g. "Title"/"title"
	 * becomes "Original Title"/"originalTitle".
	 */
	static final EditMultipleOption editOptionOriginalTitle = new EditMultipleOption("Original Title", "originalTitle");
	static final EditMultipleOption editOptionOriginalSubTitle = new EditMultipleOption("Original Sub Title", "originalSubTitle");
	static final EditMultipleOption editOptionOriginalCountry = new EditMultipleOption("Original Country", "originalCountry");
	static final EditMultipleOption editOptionOriginalLanguage = new EditMultipleOption("Original Language", "originalLanguage");
	static final EditMultipleOption editOptionOriginalPublisher = new EditMultipleOption("Original Publisher", "originalPublisher");
	static final EditMultipleOption editOptionOriginalPublicationDate = new EditMultipleOption("Original Publication Date", "originalPublicationDate");
	static final EditMultipleOption editOptionIllustrator = new EditMultipleOption("Illustrator", "illustrator");
	static final EditMultipleOption editOptionIndex = new EditMultipleOption("Index", "index");
	static final EditMultipleOption editOptionCollectionStatus = new EditMultipleOption("Collection Status", "collectionStatus");
	/**
	 * The label carries a My prefix that the key keeps as myRating; compare editOptionMyValue,
	 * whose key drops it.
	 */
	static final EditMultipleOption editOptionRating = new EditMultipleOption("My Rating", "myRating");
	static final EditMultipleOption editOptionOwner = new EditMultipleOption("Owner", "owner");
	static final EditMultipleOption editOptionQuantity = new EditMultipleOption("Quantity", "quantity");
	static final EditMultipleOption editOptionLocation = new EditMultipleOption("Location", "location");
	/**
	 * The key is the bare word store, although the label says Purchase Store.
	 */
	static final EditMultipleOption editOptionStore = new EditMultipleOption("Purchase Store", "store");
	static final EditMultipleOption editOptionPurchaseDate = new EditMultipleOption("Purchase Date", "purchaseDate");
	static final EditMultipleOption editOptionPurchasePrice = new EditMultipleOption("Purchase Price", "purchasePrice");
	/**
	 * Field name, label and key all differ here: the key is currentValue.
	 */
	static final EditMultipleOption editOptionMyValue = new EditMultipleOption("My Value", "currentValue");
	/**
	 * The label adds Book to a key that is plain condition.
	 */
	static final EditMultipleOption editOptionCondition = new EditMultipleOption("Book Condition", "condition");
	/**
	 * Label and key are singular, tag, even though the field name is plural.
	 */
	static final EditMultipleOption editOptionTags = new EditMultipleOption("Tag", "tag");
	static final EditMultipleOption editOptionNotes = new EditMultipleOption("Notes", "notes");
	static final EditMultipleOption editOptionPrintedBy = new EditMultipleOption("Printed By", "printedBy");
	static final EditMultipleOption editOptionPrinting = new EditMultipleOption("Printing", "printing");
	static final EditMultipleOption editOptionFirstEdition = new EditMultipleOption("First Edition", "firstEdition");
	/**
	 * The key papertype is all lowercase, unlike the camel-case keys above; the same holds for
	 * frontcover, backcover, coverartist, forewordauthor, ghostwriter, boxset, signedby,
	 * dustjacket and numberline.
	 */
	static final EditMultipleOption editOptionPaperType = new EditMultipleOption("Paper Type", "papertype");
	static final EditMultipleOption editOptionPhotographers = new EditMultipleOption("Photographers", "photographers");
	static final EditMultipleOption editOptionEditors = new EditMultipleOption("Editors", "editors");
	static final EditMultipleOption editOptionTranslators = new EditMultipleOption("Translators", "translators");
	static final EditMultipleOption editOptionFrontCover = new EditMultipleOption("Front Cover", "frontcover");
	static final EditMultipleOption editOptionBackCover = new EditMultipleOption("Back Cover", "backcover");
	static final EditMultipleOption editOptionCoverArtist = new EditMultipleOption("Cover Artist", "coverartist");
	static final EditMultipleOption editOptionForewordAuthor = new EditMultipleOption("Foreword Author", "forewordauthor");
	static final EditMultipleOption editOptionGhostwriter = new EditMultipleOption("Ghostwriter", "ghostwriter");
	static final EditMultipleOption editOptionBoxSet = new EditMultipleOption("Box Set", "boxset");
	static final EditMultipleOption editOptionSignedBy = new EditMultipleOption("Signed By", "signedby");
	static final EditMultipleOption editOptionDustJacket = new EditMultipleOption("Dust Jacket", "dustjacket");
	static final EditMultipleOption editOptionNumberLine = new EditMultipleOption("Number Line", "numberline");
	/**
	 * Keys go back to camel case from this entry to the end.
	 */
	static final EditMultipleOption editOptionPublicationPlace = new EditMultipleOption("Publication Place", "publicationPlace");
	static final EditMultipleOption editOptionOriginalPublicationPlace = new EditMultipleOption("Original Publication Place", "originalPublicationPlace");
	static final EditMultipleOption editOptionSpineThickness = new EditMultipleOption("Spine Thickness", "spineThickness");
	static final EditMultipleOption editOptionWeight = new EditMultipleOption("Weight", "weight");
	/**
	 * The key is dustJacketCondition in camel case, while the plain dust jacket key above is
	 * dustjacket, so the two keys do not share a prefix as written.
	 */
	static final EditMultipleOption editOptionDustJacketCondition = new EditMultipleOption("Dust Jacket Condition", "dustJacketCondition");
	/**
	 * To add a new option, add one more constant in the same label-then-key form.
	 */
	static final EditMultipleOption editOptionReadHistory = new EditMultipleOption("Read History", "readHistory");
}
