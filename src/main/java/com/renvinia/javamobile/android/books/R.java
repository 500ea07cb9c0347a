package com.renvinia.javamobile.android.books;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        
        public static int clzLogoBackgroundViewLeftColor = 2131099742;
        public static int clzLogoBackgroundViewRightColor = 2131099743;
        public static int listSectionColor = 2131099874;
        public static int listViewTranlucentBackgroundColor = 2131099875;
        public static int listViewTranlucentBackgroundColorDark = 2131099876;
    }
    public static final class dimen {
        private dimen() {}
        
        public static int addAutoSearchResultListCoverSizeHeight = 2131165266;
        public static int addAutoSearchResultListCoverSizeWidth = 2131165267;
        public static int gridviewitem_height = 2131165349;
        public static int listviewitem_height = 2131165363;
        public static int mainListCoverSizeHeight = 2131166068;
        public static int mainListCoverSizeWidth = 2131166069;
        public static int quickSearchCoverSizeHeight = 2131166334;
        public static int quickSearchCoverSizeWidth = 2131166335;
        public static int statisticsCoverSizeHeight = 2131166351;
        public static int statisticsCoverSizeWidth = 2131166352;
        public static int thumbnailAspectRatio = 2131166353;
        public static int updateValueResultCoverSizeHeight = 2131166384;
        public static int updateValueResultCoverSizeWidth = 2131166385;
    }
    public static final class drawable {
        private drawable() {}
        
        public static int app_banner_blue_text = 2131230869;
        public static int app_banner_white_text = 2131230870;
        public static int cover_placeholder_thumb = 2131230848;
        public static int ic_appicon64 = 2131231031;
        public static int ic_launcher_background = 2131231127;
        public static int ic_launcher_foreground = 2131231128;
        public static int ic_launcher_monochrome = 2131231130;
        public static int ic_missing_image48 = 2131231153;
        public static int ic_retailprice16 = 2131231184;
        public static int ic_retailprice24 = 2131231185;
        public static int ic_scan_isbn96 = 2131231189;
        public static int icon_format_audiobook = 2131231248;
        public static int icon_format_ebook = 2131231249;
        public static int icon_format_hardcover = 2131231250;
        public static int icon_format_kindle = 2131231251;
        public static int icon_format_paperback = 2131231252;
        public static int icon_format_turtleback = 2131231253;
        public static int main_menu_header_logo = 2131231306;
        public static int main_toolbar_header_image = 2131231307;
    }
    public static final class id {
        private id() {}
        
        public static int index = 2131298097;
        public static int image = 2131298098;
        public static int title = 2131298099;
        public static int author = 2131298100;
        public static int barcodeContainer = 2131298101;
        public static int barcode = 2131298102;
        public static int addAutoContent = 2131296340;
        public static int dimensionTextView = 2131297792;
        public static int hoursEditText = 2131297793;
        public static int minutesEditText = 2131297794;
        public static int addAutoRoot = 2131296341;
        public static int addButton = 2131296342;
        public static int addReadEventButton = 2131296349;
        public static int addReadEventContainer = 2131296350;
        public static int appbarlayout = 2131296385;
        public static int authorTextView = 2131296390;
        public static int authorsTextView = 2131296391;
        public static int backButton = 2131296403;
        public static int backCoverIndicator = 2131296405;
        public static int barcodeTextView = 2131296413;
        public static int bottomBar = 2131296424;
        public static int bottomBlock = 2131296428;
        public static int bottomLayout = 2131296430;
        public static int bottomRightTextView = 2131296431;
        public static int bottomTextView = 2131296433;
        public static int cancelButton = 2131296459;
        public static int cantFindTextView = 2131296462;
        public static int cellContainer = 2131296466;
        public static int cellContentRoot = 2131296468;
        public static int checkBox = 2131296481;
        public static int checkBoxImageView = 2131296482;
        public static int collectionStatusBackgroundColorFrameLayout = 2131296511;
        public static int collectionStatusFrameLayout = 2131296512;
        public static int collectionStatusImageView = 2131296513;
        public static int collectionStatusView = 2131296514;
        public static int collectionTotalsBlock = 2131296515;
        public static int collectionTotalsDifferenceContainer = 2131296516;
        public static int collectionTotalsDifferenceImageView = 2131296517;
        public static int collectionTotalsDifferenceTextView = 2131296518;
        public static int collectionTotalsNewValueTextView = 2131296519;
        public static int collectionTotalsOldValueTextView = 2131296520;
        public static int columnContainer = 2131296526;
        public static int confirmButton = 2131296528;
        public static int constraintLayout = 2131296546;
        public static int coordinatorLayout = 2131296559;
        public static int coverImageView = 2131296566;
        public static int coverIndicatorLayout = 2131296567;
        public static int coverIndicatorSpacer = 2131296568;
        public static int coverLoadingFrameLayout = 2131296569;
        public static int coverPriceTextView = 2131296570;
        public static int currentValueTextView = 2131296573;
        public static int dateTextView = 2131296585;
        public static int deleteButton = 2131296595;
        public static int dimensionsTextView = 2131296616;
        public static int dragDropIcon = 2131296638;
        public static int ebaySpacer = 2131296655;
        public static int editButton = 2131296657;
        public static int editCoversFragment = 2131296658;
        public static int editDateContainer = 2131296660;
        public static int editIsbnContainer = 2131296663;
        public static int editText = 2131296667;
        public static int fieldContainer = 2131296726;
        public static int fieldTitleTextView = 2131296729;
        public static int findOnEbayLinearLayout = 2131296739;
        public static int findOnEbayTextView = 2131296740;
        public static int formatBarcodeTextView = 2131296769;
        public static int formatImageView = 2131296770;
        public static int formatTextView = 2131296771;
        public static int fragmentHostFrameLayout = 2131296773;
        public static int framelayout = 2131296780;
        public static int frontCoverIndicator = 2131296798;
        public static int iconImageView = 2131296839;
        public static int imageView = 2131296849;
        public static int indexTextView = 2131296866;
        public static int isbnFormatTextView = 2131296876;
        public static int isbnTextView = 2131296879;
        public static int issueInfoTextView = 2131296880;
        public static int leftColumnLayout = 2131296894;
        public static int leftSelectionView = 2131296896;
        public static int listviewitemauthors = 2131296916;
        public static int listviewitembarcode = 2131296917;
        public static int listviewitemcollectionstatus = 2131296918;
        public static int listviewitemcollectionstatus_middle = 2131296919;
        public static int listviewitemcover = 2131296920;
        public static int listviewitemindex = 2131296921;
        public static int listviewitemindex_middle = 2131296922;
        public static int listviewitemquantity = 2131296923;
        public static int listviewitemseenit = 2131296924;
        public static int listviewitemseenit_middle = 2131296925;
        public static int listviewitemseenitstatusblock = 2131296926;
        public static int listviewitemseenitstatusblock_middle = 2131296927;
        public static int listviewitemsortblock = 2131296928;
        public static int listviewitemsortfield = 2131296929;
        public static int listviewitemsortimageview = 2131296930;
        public static int listviewitemtitle = 2131296931;
        public static int listviewitemyear = 2131296932;
        public static int loadingFrameLayout = 2131296934;
        public static int missingBarcodeContentView = 2131297007;
        public static int mpl_displayname = 2131297018;
        public static int mpl_sortname = 2131297019;
        public static int newValueImageView = 2131297061;
        public static int newValueTextView = 2131297062;
        public static int nextButton = 2131297063;
        public static int noReadEventsYetContainer = 2131297066;
        public static int notRecognizedTextView = 2131297072;
        public static int numPagesTextView = 2131297082;
        public static int oldValueImageView = 2131297088;
        public static int oldValueTextView = 2131297089;
        public static int pagesReadTextView = 2131297123;
        public static int panel1 = 2131297124;
        public static int panel2 = 2131297125;
        public static int panel3 = 2131297126;
        public static int pleaseNoteTextField = 2131297150;
        public static int plotSection = 2131297151;
        public static int plotTextView = 2131297152;
        public static int progressBar = 2131297168;
        public static int publisherYearTextView = 2131297180;
        public static int purchasePriceTextView = 2131297181;
        public static int readByTextView = 2131297186;
        public static int readEventCellContainer = 2131297187;
        public static int recyclerView = 2131297189;
        public static int refreshImageButton = 2131297192;
        public static int removeReadEventButton = 2131297195;
        public static int rightColumnLayout = 2131297204;
        public static int rightSelectionView = 2131297208;
        public static int rootFrameLayout = 2131297214;
        public static int saveButton = 2131297226;
        public static int scrollView = 2131297238;
        public static int searchBar = 2131297241;
        public static int selectionView = 2131297277;
        public static int separatorView = 2131297280;
        public static int soldPriceTextView = 2131297314;
        public static int sortFieldLeftImageView = 2131297316;
        public static int sortFieldLeftTextView = 2131297317;
        public static int spacingView = 2131297325;
        public static int statusTextView = 2131297365;
        public static int switchCompat = 2131297381;
        public static int tabLayout = 2131297387;
        public static int text3 = 2131297415;
        public static int textInputLayout = 2131297418;
        public static int thumb = 2131297438;
        public static int titleTextView = 2131297444;
        public static int toAddTextView = 2131297446;
        public static int toolbar = 2131297451;
        public static int topBar = 2131297455;
        public static int topRightTextView = 2131297460;
        public static int topSelectionView = 2131297461;
        public static int topTextView = 2131297462;
        public static int totalBooksUpdatedTextView = 2131297465;
        public static int totalValueTextView = 2131297466;
        public static int totalsTextView = 2131297467;
        public static int updateTotalsBlock = 2131297496;
        public static int updateTotalsDifferenceContainer = 2131297497;
        public static int updateTotalsDifferenceImageView = 2131297498;
        public static int updateTotalsDifferenceTextView = 2131297499;
        public static int updateTotalsNewValueTextView = 2131297500;
        public static int updateTotalsOldValueTextView = 2131297501;
        public static int valueBlock = 2131297508;
        public static int valueDifferenceContainer = 2131297509;
        public static int valueDifferenceImageView = 2131297510;
        public static int valueDifferenceTextView = 2131297511;
        public static int valueImageView = 2131297512;
        public static int valueTextView = 2131297513;
        public static int valueTypeTextView = 2131297514;
        public static int view_finder = 2131297522;
        public static int warningmsg = 2131297535;
        public static int yearTextView = 2131297553;
    }
    public static final class layout {
        private layout() {}
        
        public static int activity_missing_barcode_book = 2131492917;
        public static int add_title_search = 2131492937;
        public static int addauto_detail_bottomsheet = 2131492940;
        public static int cardview_card = 2131492955;
        public static int cell_single_barcode_book_result = 2131492960;
        public static int cell_value_update_result = 2131492963;
        public static int disable_preference_widget = 2131493018;
        public static int edit_add_read_history_cell = 2131493030;
        public static int edit_corevalue = 2131493037;
        public static int edit_dimensions = 2131493040;
        public static int edit_duration = 2131493041;
        public static int edit_multiple_read_event = 2131493056;
        public static int edit_pagesread = 2131493058;
        public static int edit_read_history_cell = 2131493062;
        public static int edit_read_history_fragment = 2131493063;
        public static int fragment_book_search_result = 2131493114;
        public static int fragment_camera = 2131493115;
        public static int fragment_manage_pick_list_boxset = 2131493145;
        public static int fragment_pick_media_cover = 2131493156;
        public static int fragment_search_result_cantfind = 2131493160;
        public static int fragment_search_result_cell = 2131493161;
        public static int fragment_search_results_details = 2131493163;
        public static int fragment_value_update_report = 2131493175;
        public static int listviewitem = 2131493197;
        public static int missing_barcode_confirm = 2131493242;
        public static int missing_barcode_pickcover_cantfind_cell = 2131493243;
        public static int missing_barcode_pickcover_cell = 2131493244;
        public static int mpl_boxset_edit_movie_viewholder = 2131493245;
        public static int piem = 2131493292;
        public static int prefill_field_readevent = 2131493312;
        public static int quicksearch_item = 2131493316;
        public static int read_event_dialog_fragment = 2131493318;
        public static int search_childresult = 2131493321;
        public static int search_noresults = 2131493322;
        public static int search_singleresult = 2131493326;
        public static int searchresult_cantfind = 2131493327;
        public static int searchresult_single = 2131493330;
        public static int statistics_book_cell = 2131493348;
        public static int statistics_book_value_cell = 2131493349;
        public static int statistics_totals = 2131493351;
        public static int statistics_value_totals = 2131493352;
    }
    public static final class mipmap {
        private mipmap() {}
        
        public static int ic_launcher = 2131689472;
    }
    public static final class raw {
        private raw() {}
        
        public static int currencylist = 2131820550;
        public static int templates = 2131820553;
        public static int templates_preview = 2131820554;
    }
    public static final class string {
        private string() {}
        
        public static int app_name = 2131886111;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886136;
        public static int com_google_firebase_crashlytics_version_control_info = 2131886137;
        public static int default_web_client_id = 2131886159;
        public static int gcm_defaultSenderId = 2131886176;
        public static int google_api_key = 2131886180;
        public static int google_app_id = 2131886181;
        public static int google_crash_reporting_api_key = 2131886182;
        public static int google_storage_bucket = 2131886183;
        public static int mainMenuDesktopImport = 2131886209;
        public static int pref_key_core_download_genres = 2131886339;
        public static int pref_key_core_download_subjects = 2131886340;
        public static int pref_key_default_reading_status = 2131886341;
        public static int pref_key_dimension_setting = 2131886343;
        public static int pref_key_primary_region = 2131886360;
        public static int pref_key_replace_retail_price = 2131886361;
        public static int pref_key_secondary_region = 2131886364;
        public static int pref_key_set_end_date_if_not_set = 2131886366;
        public static int pref_key_set_end_date_to_today = 2131886367;
        public static int pref_key_set_pages_read = 2131886368;
        public static int pref_key_set_read_by = 2131886369;
        public static int pref_key_set_start_date_to_today = 2131886370;
        public static int pref_key_show_readit_in_ui = 2131886378;
        public static int pref_key_show_value_in_list = 2131886380;
        public static int pref_key_use_cover_price_fallback = 2131886386;
        public static int pref_key_weight_setting = 2131886387;
        public static int project_id = 2131886389;
    }
    public static final class xml {
        private xml() {}
        
        public static int preferences = 2132082695;
    }
}
