package com.renvinia.android.edit

/**
 * Options offered when editing many books at once. Each option holds the visible label first and
 * the key second. Keys do not follow one spelling rule. Most are camelCase, some are all
 * lowercase, and several differ from their label. Copy each key exactly as it stands; never derive
 * it from the label or the constant name.
 */
val editOptionAuthor = EditMultipleOption("Author","author")
val editOptionIsbn = EditMultipleOption("ISBN", "isbn")
val editOptionTitle = EditMultipleOption("Title", "title")
val editOptionSortTitle = EditMultipleOption("Sort Title", "sortTitle")
/**
 * Label has two words, "Sub Title"; key is "subTitle" with a capital T.
 */
val editOptionSubtitle = EditMultipleOption("Sub Title", "subTitle")
val editOptionPublisher = EditMultipleOption("Publisher", "publisher")
val editOptionPublicationDate = EditMultipleOption("Publication Date", "publicationDate")
val editOptionFormat = EditMultipleOption("Format", "format")
val editOptionNumberOfPages = EditMultipleOption("Number of Pages", "numberOfPages")
val editOptionCountry = EditMultipleOption("Country", "country")
val editOptionLanguage = EditMultipleOption("Language", "language")
val editOptionGenre = EditMultipleOption("Genre", "genre")
val editOptionSubject = EditMultipleOption("Subject", "subject")
val editOptionPlot = EditMultipleOption("Plot", "plot")
val editOptionSeries = EditMultipleOption("Series", "series")
val editOptionIssueNumber = EditMultipleOption("Issue Number", "issueNumber")
val editOptionEdition = EditMultipleOption("Edition", "edition")
val editOptionVolume = EditMultipleOption("Volume", "volume")
val editOptionWidth = EditMultipleOption("Width", "width")
val editOptionHeight = EditMultipleOption("Height", "height")
/**
 * Label says "Retail Price" but the key is "coverPrice".
 */
val editOptionCoverPrice = EditMultipleOption("Retail Price", "coverPrice")
val editOptionExtras = EditMultipleOption("Extras", "extras")
val editOptionNarrators = EditMultipleOption("Narrators", "narrators")
val editOptionAudioBookLength = EditMultipleOption("Audiobook Length", "audioBookLength")
val editOptionAbridged = EditMultipleOption("Abridged", "abridged")
/**
 * Key spells out "locControlNumber" though the constant name ends in "Nr".
 */
val editOptionLocControlNr = EditMultipleOption("LoC Control Number", "locControlNumber")
val editOptionLocClassification = EditMultipleOption("LoC Classification", "locClassification")
val editOptionDewey = EditMultipleOption("Dewey", "dewey")
val editOptionOriginalTitle = EditMultipleOption("Original Title", "originalTitle")
val editOptionOriginalSubTitle = EditMultipleOption("Original Sub Title", "originalSubTitle")
val editOptionOriginalCountry = EditMultipleOption("Original Country", "originalCountry")
val editOptionOriginalLanguage = EditMultipleOption("Original Language", "originalLanguage")
val editOptionOriginalPublisher = EditMultipleOption("Original Publisher", "originalPublisher")
val editOptionOriginalPublicationDate = EditMultipleOption("Original Publication Date", "originalPublicationDate")
val editOptionIllustrator = EditMultipleOption("Illustrator", "illustrator")
val editOptionIndex = EditMultipleOption("Index", "index")
val editOptionCollectionStatus = EditMultipleOption("Collection Status", "collectionStatus")
/**
 * Label is "My Rating"; key is "myRating".
 */
val editOptionRating = EditMultipleOption("My Rating", "myRating")
val editOptionOwner = EditMultipleOption("Owner", "owner")
val editOptionQuantity = EditMultipleOption("Quantity", "quantity")
val editOptionLocation = EditMultipleOption("Location", "location")
val editOptionStore = EditMultipleOption("Purchase Store", "store")
val editOptionPurchaseDate = EditMultipleOption("Purchase Date", "purchaseDate")
val editOptionPurchasePrice = EditMultipleOption("Purchase Price", "purchasePrice")
/**
 * Label "My Value" pairs with key "currentValue", not "myValue".
 */
val editOptionMyValue = EditMultipleOption("My Value", "currentValue")
/**
 * Label is book-specific; the key is plain "condition".
 */
val editOptionCondition = EditMultipleOption("Book Condition", "condition")
/**
 * Label and key are both singular.
 */
val editOptionTags = EditMultipleOption("Tag", "tag")
val editOptionNotes = EditMultipleOption("Notes", "notes")
val editOptionPrintedBy = EditMultipleOption("Printed By", "printedBy")
val editOptionPrinting = EditMultipleOption("Printing", "printing")
val editOptionFirstEdition = EditMultipleOption("First Edition", "firstEdition")
/**
 * From here through "numberline" the multi-word keys are all lowercase ("papertype",
 * "frontcover", "coverartist"). Keep that case as it is.
 */
val editOptionPaperType = EditMultipleOption("Paper Type", "papertype")
val editOptionPhotographers = EditMultipleOption("Photographers", "photographers")
val editOptionEditors = EditMultipleOption("Editors", "editors")
val editOptionTranslators = EditMultipleOption("Translators", "translators")
val editOptionFrontCover = EditMultipleOption("Front Cover", "frontcover")
val editOptionBackCover = EditMultipleOption("Back Cover", "backcover")
val editOptionCoverArtist = EditMultipleOption("Cover Artist", "coverartist")
val editOptionForewordAuthor = EditMultipleOption("Foreword Author", "forewordauthor")
val editOptionGhostwriter = EditMultipleOption("Ghostwriter", "ghostwriter")
val editOptionBoxSet = EditMultipleOption("Box Set", "boxset")
val editOptionSignedBy = EditMultipleOption("Signed By", "signedby")
val editOptionDustJacket = EditMultipleOption("Dust Jacket", "dustjacket")
val editOptionNumberLine = EditMultipleOption("Number Line", "numberline")
/**
 * Keys are camelCase again from this option on.
 */
val editOptionPublicationPlace = EditMultipleOption("Publication Place", "publicationPlace")
val editOptionOriginalPublicationPlace = EditMultipleOption("Original Publication Place", "originalPublicationPlace")
val editOptionSpineThickness = EditMultipleOption("Spine Thickness", "spineThickness")
val editOptionWeight = EditMultipleOption("Weight", "weight")
/**
 * Separate option from "dustjacket" above, with a different key and different casing.
 */
val editOptionDustJacketCondition = EditMultipleOption("Dust Jacket Condition", "dustJacketCondition")
val editOptionReadHistory = EditMultipleOption("Read History", "readHistory")
