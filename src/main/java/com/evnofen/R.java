package com.evnofen;

/** Application resource IDs
 */

public final class R {
    /**
     * Contains styleable resource identifiers.
     */
    public static final class styleable {
        /** Attributes that can be used with a EvnofenButton.
 <p>Includes the following attributes:</p>
 <table>
 <colgroup align="left" />
 <colgroup align="left" />
 <tr><th>Attribute</th><th>Description</th></tr>
 <tr><td><code>{@link #EvnofenButton_accountRequired com.evnofen:accountRequired}</code></td><td></td></tr>
 <tr><td><code>{@link #EvnofenButton_evnofenShadowColor com.evnofen:evnofenShadowColor}</code></td><td></td></tr>
 <tr><td><code>{@link #EvnofenButton_normalShadowDx com.evnofen:normalShadowDx}</code></td><td></td></tr>
 <tr><td><code>{@link #EvnofenButton_normalShadowDy com.evnofen:normalShadowDy}</code></td><td></td></tr>
 <tr><td><code>{@link #EvnofenButton_normalShadowRadius com.evnofen:normalShadowRadius}</code></td><td></td></tr>
 <tr><td><code>{@link #EvnofenButton_selectedShadowDx com.evnofen:selectedShadowDx}</code></td><td></td></tr>
 <tr><td><code>{@link #EvnofenButton_selectedShadowDy com.evnofen:selectedShadowDy}</code></td><td></td></tr>
 <tr><td><code>{@link #EvnofenButton_selectedShadowRadius com.evnofen:selectedShadowRadius}</code></td><td></td></tr>
 </table>
 @see #EvnofenButton_accountRequired
 @see #EvnofenButton_evnofenShadowColor
 @see #EvnofenButton_normalShadowDx
 @see #EvnofenButton_normalShadowDy
 @see #EvnofenButton_normalShadowRadius
 @see #EvnofenButton_selectedShadowDx
 @see #EvnofenButton_selectedShadowDy
 @see #EvnofenButton_selectedShadowRadius
 */
        public static final int[] EvnofenButton = {
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
                0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        /**
         * <p>This symbol is the offset where the {@link
         * com.evnofen.R.attr#accountRequired}
         * attribute's value can be found in the
         * {@link #EvnofenButton} array.
         */
        public static final int EvnofenButton_accountRequired = 7;
        /**
         * <p>This symbol is the offset where the {@link
         * com.evnofen.R.attr#evnofenShadowColor}
         * attribute's value can be found in the
         * {@link #EvnofenButton} array.
         */
        public static final int EvnofenButton_evnofenShadowColor = 0;
        /**
         * <p>This symbol is the offset where the {@link
         * com.evnofen.R.attr#normalShadowDx}
         * attribute's value can be found in the
         * {@link #EvnofenButton} array.
         */
        public static final int EvnofenButton_normalShadowDx = 4;
        /**
         * <p>This symbol is the offset where the {@link
         * com.evnofen.R.attr#normalShadowDy}
         * attribute's value can be found in the
         * {@link #EvnofenButton} array.
         */
        public static final int EvnofenButton_normalShadowDy = 5;
        /**
         * <p>This symbol is the offset where the {@link
         * com.evnofen.R.attr#normalShadowRadius}
         * attribute's value can be found in the
         * {@link #EvnofenButton} array.
         */
        public static final int EvnofenButton_normalShadowRadius = 6;
        /**
         * <p>This symbol is the offset where the {@link
         * com.evnofen.R.attr#selectedShadowDx}
         * attribute's value can be found in the
         * {@link #EvnofenButton} array.
         */
        public static final int EvnofenButton_selectedShadowDx = 1;
        /**
         * <p>This symbol is the offset where the {@link
         * com.evnofen.R.attr#selectedShadowDy}
         * attribute's value can be found in the
         * {@link #EvnofenButton} array.
         */
        public static final int EvnofenButton_selectedShadowDy = 2;
        /**
         * <p>This symbol is the offset where the {@link
         * com.evnofen.R.attr#selectedShadowRadius}
         * attribute's value can be found in the
         * {@link #EvnofenButton} array.
         */
        public static final int EvnofenButton_selectedShadowRadius = 3;
        /** Attributes that can be used with a RefreshButton.
 <p>Includes the following attributes:</p>
 <table>
 <colgroup align="left" />
 <colgroup align="left" />
 <tr><th>Attribute</th><th>Description</th></tr>
 <tr><td><code>{@link #RefreshButton_blankDrawable com.evnofen:blankDrawable}</code></td><td></td></tr>
 <tr><td><code>{@link #RefreshButton_refreshDrawable com.evnofen:refreshDrawable}</code></td><td></td></tr>
 <tr><td><code>{@link #RefreshButton_spinnerDrawable com.evnofen:spinnerDrawable}</code></td><td></td></tr>
 </table>
 @see #RefreshButton_blankDrawable
 @see #RefreshButton_refreshDrawable
 @see #RefreshButton_spinnerDrawable
 */
        public static final int[] RefreshButton = {
                0x7f010008, 0x7f010009, 0x7f01000a
        };
        /**
         * <p>This symbol is the offset where the {@link
         * com.evnofen.R.attr#blankDrawable}
         * attribute's value can be found in the
         * {@link #RefreshButton} array.
         */
        public static final int RefreshButton_blankDrawable = 1;
        /**
         * <p>This symbol is the offset where the {@link
         * com.evnofen.R.attr#refreshDrawable}
         * attribute's value can be found in the
         * {@link #RefreshButton} array.
         */
        public static final int RefreshButton_refreshDrawable = 0;
        /**
         * <p>This symbol is the offset where the {@link
         * com.evnofen.R.attr#spinnerDrawable}
         * attribute's value can be found in the
         * {@link #RefreshButton} array.
         */
        public static final int RefreshButton_spinnerDrawable = 2;
    };
    /**
     * Contains all of the XML resources for the application.
     */
    public static final class xml {
        public static final int find_friend_searchable = 0x7f050000;
        public static final int spot_searchable = 0x7f050001;
    };
    /**
     * Contains all style resources for the application.
     */
    public static final class style {
        public static final int TextAppearance = 0x7f090070;
        public static final int TextAppearance_Medium = 0x7f09006f;
        public static final int TextAppearance_Medium_Inverse = 0x7f09006e;
        public static final int Theme_Evnofen = 0x7f090081;
        public static final int Widget = 0x7f090071;
        public static final int Widget_AbsListView = 0x7f090074;
        public static final int Widget_CompoundButton_CheckBox = 0x7f09003a;
        public static final int Widget_ConnectedEditText = 0x7f090073;
        public static final int Widget_EditText = 0x7f090072;
        public static final int animationDialog = 0x7f090075;
        public static final int bl_button_black_on_grey = 0x7f090047;
        public static final int bl_button_flat_on_white = 0x7f09003c;
        public static final int bl_button_green_on_grey = 0x7f090040;
        public static final int bl_button_green_on_white = 0x7f09003f;
        public static final int bl_button_grey_on_grey = 0x7f090042;
        public static final int bl_button_grey_on_grey_connected_center = 0x7f090045;
        public static final int bl_button_grey_on_grey_connected_left = 0x7f090044;
        public static final int bl_button_grey_on_grey_connected_right = 0x7f090043;
        public static final int bl_button_grey_on_grey_refresh = 0x7f090046;
        public static final int bl_button_grey_on_white = 0x7f090041;
        public static final int bl_button_highlight_on_grey = 0x7f09004b;
        public static final int bl_button_highlight_tag = 0x7f09004c;
        public static final int bl_button_inset_on_dark_grey_text = 0x7f09004d;
        public static final int bl_button_like_on_grey = 0x7f090048;
        public static final int bl_button_orange_on_grey = 0x7f09003e;
        public static final int bl_button_orange_on_white = 0x7f09003d;
        public static final int bl_button_share_black = 0x7f090049;
        public static final int bl_button_share_green = 0x7f09004a;
        public static final int bl_nav_textview = 0x7f090038;
        public static final int bl_where_are_you_textview = 0x7f090039;
        public static final int blank = 0x7f090082;
        public static final int button_detail_with_number = 0x7f09004e;
        public static final int button_detail_with_number_count = 0x7f09004f;
        public static final int button_detail_with_number_label = 0x7f090050;
        public static final int button_green = 0x7f090002;
        public static final int button_green_text = 0x7f090033;
        public static final int button_orange = 0x7f090001;
        public static final int button_orange_text = 0x7f090000;
        public static final int button_segmented_left = 0x7f090034;
        public static final int button_segmented_right = 0x7f090035;
        public static final int callout_container = 0x7f09005d;
        public static final int callout_icon = 0x7f09005e;
        public static final int callout_textview = 0x7f09005f;
        public static final int checkin_button_photo_remove = 0x7f090023;
        public static final int checkin_character_count = 0x7f09001e;
        public static final int checkin_edit_text = 0x7f090022;
        public static final int checkin_layout_checkin_button = 0x7f09001f;
        public static final int checkin_left_image_container = 0x7f090020;
        public static final int checkin_right_container = 0x7f090021;
        public static final int cover_text_or = 0x7f09000b;
        public static final int detail_row_container = 0x7f090003;
        public static final int fadeActivity = 0x7f090076;
        public static final int flag_friends = 0x7f09000c;
        public static final int form_description = 0x7f090037;
        public static final int form_header = 0x7f090036;
        public static final int glyph_map_marker = 0x7f09000d;
        public static final int glyph_map_marker_within_row = 0x7f09000e;
        public static final int header_image_button = 0x7f090056;
        public static final int header_simple_text_button = 0x7f090055;
        public static final int header_text_button = 0x7f090052;
        public static final int header_text_button_textview = 0x7f090053;
        public static final int header_unread_textview = 0x7f090054;
        public static final int hr = 0x7f090008;
        public static final int hr_cover_left = 0x7f090009;
        public static final int hr_cover_right = 0x7f09000a;
        public static final int list_view_row_header = 0x7f090057;
        public static final int loading_list_textview = 0x7f090031;
        public static final int modal_container = 0x7f090059;
        public static final int modal_default = 0x7f090058;
        public static final int modal_description_textview = 0x7f09005b;
        public static final int modal_hr = 0x7f09005c;
        public static final int modal_title_textview = 0x7f09005a;
        public static final int receipt_button_text = 0x7f090027;
        public static final int receipt_header_text = 0x7f090026;
        public static final int refresh_button_rainbow = 0x7f090051;
        public static final int row_activity_avatar_add = 0x7f090068;
        public static final int row_activity_avatar_ellipsis = 0x7f090067;
        public static final int row_activity_avatar_imageview = 0x7f090066;
        public static final int row_activity_comment_number = 0x7f090065;
        public static final int row_activity_default = 0x7f090060;
        public static final int row_activity_first_line_rev = 0x7f090061;
        public static final int row_activity_fourth_line = 0x7f090064;
        public static final int row_activity_second_line = 0x7f090062;
        public static final int row_activity_third_line = 0x7f090063;
        public static final int row_comment_default = 0x7f09002f;
        public static final int row_comment_first_line = 0x7f090030;
        public static final int row_description = 0x7f09006a;
        public static final int row_highlight_frame_view = 0x7f090013;
        public static final int row_highlight_image_view = 0x7f090014;
        public static final int row_inviter_image_view = 0x7f090032;
        public static final int row_photo_default = 0x7f090028;
        public static final int row_photo_disclosure = 0x7f09002d;
        public static final int row_photo_first_line = 0x7f09002a;
        public static final int row_photo_image_view = 0x7f090029;
        public static final int row_photo_second_line = 0x7f09002b;
        public static final int row_photo_text_container = 0x7f09002e;
        public static final int row_photo_third_line = 0x7f09002c;
        public static final int row_simple_layout = 0x7f090024;
        public static final int row_simple_text = 0x7f090025;
        public static final int row_spot_summary_container = 0x7f090012;
        public static final int row_spot_summary_default = 0x7f090011;
        public static final int row_summary_chevron_grey = 0x7f090069;
        public static final int row_summary_default = 0x7f09000f;
        public static final int row_summary_disclosure = 0x7f09001c;
        public static final int row_summary_first_line = 0x7f090016;
        public static final int row_summary_flag_bookmarked = 0x7f09001a;
        public static final int row_summary_flag_checkedin = 0x7f090019;
        public static final int row_summary_flag_container = 0x7f09001b;
        public static final int row_summary_hot_right_now = 0x7f090018;
        public static final int row_summary_image_view = 0x7f090010;
        public static final int row_summary_second_line = 0x7f090017;
        public static final int row_summary_text_button = 0x7f09001d;
        public static final int row_summary_text_container = 0x7f090015;
        public static final int row_text_primary = 0x7f090078;
        public static final int row_text_primary_indented = 0x7f09007a;
        public static final int row_text_primary_inline = 0x7f090077;
        public static final int row_text_primary_inline_subdued = 0x7f09007d;
        public static final int row_text_primary_padded = 0x7f090079;
        public static final int row_text_primary_subdued = 0x7f09007e;
        public static final int row_text_secondary = 0x7f09007b;
        public static final int row_text_secondary_subdued = 0x7f09007f;
        public static final int row_text_tertiary = 0x7f09007c;
        public static final int row_text_tertiary_subdued = 0x7f090080;
        public static final int settings_checkbox = 0x7f09003b;
        public static final int spot_detail_row = 0x7f090004;
        public static final int spot_detail_row_left_text = 0x7f090005;
        public static final int spot_detail_row_right_image = 0x7f090007;
        public static final int spot_detail_row_right_text = 0x7f090006;
        public static final int tag_featured = 0x7f09006b;
        public static final int tag_hotspot = 0x7f09006d;
        public static final int tag_liked = 0x7f09006c;
    };
    /**
     * Contains all string resources for the application
     */
    public static final class string {
        public static final int a_moment_ago = 0x7f08015a;
        public static final int about = 0x7f08015d;
        public static final int about_x = 0x7f080118;
        public static final int account_required_message = 0x7f08013b;
        public static final int account_required_no = 0x7f08013d;
        public static final int account_required_title = 0x7f08013a;
        public static final int account_required_yes = 0x7f08013c;
        public static final int add = 0x7f080073;
        public static final int add_a_comment = 0x7f08005e;
        public static final int add_a_highlight = 0x7f080063;
        public static final int add_a_highlight_hint = 0x7f080156;
        public static final int add_a_photo = 0x7f08002e;
        public static final int add_a_spot = 0x7f080066;
        public static final int add_category = 0x7f0800f4;
        public static final int add_friends = 0x7f080067;
        public static final int add_spot_description_hint = 0x7f0800c0;
        public static final int add_spot_name_hint = 0x7f0800bf;
        public static final int add_spot_to_list = 0x7f080120;
        public static final int adding = 0x7f080074;
        public static final int address = 0x7f080138;
        public static final int app_name = 0x7f080001;
        public static final int authenticated_with_facebook = 0x7f0800d9;
        public static final int authenticated_with_foursquare = 0x7f080092;
        public static final int authenticated_with_tumblr = 0x7f080093;
        public static final int authenticated_with_twitter = 0x7f080098;
        public static final int authorizing = 0x7f0800d5;
        public static final int block_user = 0x7f080147;
        public static final int blocking_x = 0x7f080149;
        public static final int camera = 0x7f0800cb;
        public static final int cancel = 0x7f080085;
        public static final int challenges = 0x7f0800cd;
        public static final int change = 0x7f0800fe;
        public static final int check_in = 0x7f080004;
        public static final int checkin_notifications = 0x7f0800b4;
        public static final int checkins_x = 0x7f0800b6;
        public static final int comment = 0x7f0800f5;
        public static final int comments = 0x7f080060;
        public static final int comments_x = 0x7f0800b5;
        public static final int completed_this_trip = 0x7f0800a1;
        public static final int confirm = 0x7f080123;
        public static final int connect = 0x7f08008c;
        public static final int connect_with_foursquare = 0x7f08008e;
        public static final int connect_with_tumblr = 0x7f080089;
        public static final int connect_with_twitter = 0x7f080094;
        public static final int contacts = 0x7f08006a;
        public static final int continue_string = 0x7f0800e4;
        public static final int countries = 0x7f0800d0;
        public static final int create_a_list = 0x7f080127;
        public static final int create_a_spot = 0x7f0800c2;
        public static final int create_spot = 0x7f0800c3;
        public static final int created_x = 0x7f0800a3;
        public static final int creating_spot = 0x7f0800c5;
        public static final int creating_story = 0x7f0800f1;
        public static final int default_error_message = 0x7f080030;
        public static final int default_error_title = 0x7f08002f;
        public static final int details = 0x7f08004a;
        public static final int disconnect_service_button_yes = 0x7f080084;
        public static final int disconnect_service_message = 0x7f080083;
        public static final int disconnect_service_title = 0x7f080082;
        public static final int disconnecting = 0x7f080086;
        public static final int discover = 0x7f0800e5;
        public static final int display_options = 0x7f08009c;
        public static final int distance_east = 0x7f080023;
        public static final int distance_north = 0x7f080021;
        public static final int distance_northeast = 0x7f080022;
        public static final int distance_northwest = 0x7f080028;
        public static final int distance_south = 0x7f080025;
        public static final int distance_southeast = 0x7f080024;
        public static final int distance_southwest = 0x7f080026;
        public static final int distance_west = 0x7f080027;
        public static final int done = 0x7f080037;
        public static final int earned_on_x = 0x7f0800d2;
        public static final int earned_this_pin = 0x7f0800d3;
        public static final int email = 0x7f080042;
        public static final int error_blocking = 0x7f08014f;
        public static final int error_connecting_to_facebook = 0x7f0800da;
        public static final int error_connecting_to_facebook_detail = 0x7f0800db;
        public static final int error_incorrect_username_password = 0x7f080046;
        public static final int error_incorrect_username_password_title = 0x7f080047;
        public static final int error_inserting_to_sd_card = 0x7f080032;
        public static final int error_no_sd_card = 0x7f080031;
        public static final int error_third_party_credentials = 0x7f08009a;
        public static final int error_title = 0x7f08009b;
        public static final int error_uploading_photo = 0x7f08003b;
        public static final int facebook = 0x7f080069;
        public static final int featured = 0x7f080050;
        public static final int filter_by_category = 0x7f08010a;
        public static final int filters = 0x7f080057;
        public static final int finalizing_photo = 0x7f080143;
        public static final int find_by_name = 0x7f08006b;
        public static final int find_friend_search_hint = 0x7f080070;
        public static final int find_friends = 0x7f080144;
        public static final int find_spot_search_hint = 0x7f080071;
        public static final int first_name = 0x7f080043;
        public static final int follow = 0x7f080140;
        public static final int follow_request_accepted = 0x7f08014e;
        public static final int follow_request_denied = 0x7f08014d;
        public static final int followers = 0x7f08013f;
        public static final int following = 0x7f08013e;
        public static final int foursquare = 0x7f08011d;
        public static final int foursquare_password_hint = 0x7f080090;
        public static final int foursquare_username_hint = 0x7f08008f;
        public static final int friend_request_accepted = 0x7f080078;
        public static final int friend_request_denied = 0x7f080079;
        public static final int friend_requests = 0x7f080077;
        public static final int friend_requests_x = 0x7f0800b7;
        public static final int friends = 0x7f08004c;
        public static final int friendship_removed = 0x7f0800c8;
        public static final int friendship_requested = 0x7f0800c9;
        public static final int gallery = 0x7f0800cc;
        public static final int git_describe = 0x7f080002;
        public static final int evnofen_is_best_with_friends = 0x7f0800de;
        public static final int evnofen_picture = 0x7f080035;
        public static final int guide_info = 0x7f08010f;
        public static final int guides = 0x7f0800e6;
        public static final int highlight = 0x7f080062;
        public static final int highlight_added = 0x7f0800a7;
        public static final int highlights = 0x7f080029;
        public static final int hot_spot = 0x7f080129;
        public static final int hours = 0x7f080141;
        public static final int howdy = 0x7f0800e1;
        public static final int i_have_an_account = 0x7f08007c;
        public static final int im_here = 0x7f08011e;
        public static final int im_new_to_evnofen = 0x7f08007b;
        public static final int im_with = 0x7f0800f0;
        public static final int info = 0x7f0800a0;
        public static final int invitation_sent = 0x7f080076;
        public static final int invite = 0x7f080072;
        public static final int invite_all_friends = 0x7f08006e;
        public static final int invite_friends = 0x7f08006f;
        public static final int items = 0x7f08004e;
        public static final int items_and_rewards = 0x7f0800c6;
        public static final int join_story = 0x7f0800f7;
        public static final int last_name = 0x7f080044;
        public static final int launch_3_0 = 0x7f0800ed;
        public static final int launch_4_0 = 0x7f0800ee;
        public static final int lets_get_started = 0x7f0800e3;
        public static final int like = 0x7f0800f6;
        public static final int list_added = 0x7f080128;
        public static final int list_description = 0x7f080126;
        public static final int list_name = 0x7f080125;
        public static final int lists = 0x7f080113;
        public static final int loading = 0x7f08002d;
        public static final int loading___ = 0x7f080068;
        public static final int log_into_your_passport = 0x7f08003c;
        public static final int logging_in = 0x7f080045;
        public static final int logging_out = 0x7f08007e;
        public static final int login_with_facebook = 0x7f0800d6;
        public static final int logout = 0x7f080048;
        public static final int many_days_abbreviated = 0x7f08000f;
        public static final int many_days_full = 0x7f080011;
        public static final int many_hours_abbreviated = 0x7f080013;
        public static final int many_hours_full = 0x7f080015;
        public static final int many_kilometers = 0x7f080020;
        public static final int many_meters = 0x7f08001f;
        public static final int many_minutes_abbreviated = 0x7f080017;
        public static final int many_minutes_full = 0x7f080019;
        public static final int many_months_abbreviated = 0x7f08000b;
        public static final int many_months_full = 0x7f08000d;
        public static final int many_seconds_abbreviated = 0x7f08001b;
        public static final int many_seconds_full = 0x7f08001d;
        public static final int many_years_abbreviated = 0x7f080007;
        public static final int many_years_full = 0x7f080009;
        public static final int map = 0x7f08002a;
        public static final int map_api_key = 0x7f080000;
        public static final int media_store_description_for_photo = 0x7f080033;
        public static final int nearby = 0x7f08004f;
        public static final int nearby_spots = 0x7f080052;
        public static final int nearby_spots_and_lists = 0x7f080112;
        public static final int new_evnofen_notification = 0x7f0800aa;
        public static final int new_list = 0x7f08011f;
        public static final int next = 0x7f0800c1;
        public static final int no_results = 0x7f08006c;
        public static final int not_available = 0x7f080114;
        public static final int not_blocking_x = 0x7f08014a;
        public static final int not_sharing = 0x7f080088;
        public static final int note_about_notifications = 0x7f0800b3;
        public static final int notification_disabled = 0x7f0800bc;
        public static final int notification_enabled = 0x7f0800bb;
        public static final int notification_settings = 0x7f0800b2;
        public static final int notifications = 0x7f0800ae;
        public static final int notifications_misc_header = 0x7f08015c;
        public static final int notifications_new_follower = 0x7f080135;
        public static final int notifications_proximity_anywhere = 0x7f080130;
        public static final int notifications_proximity_header = 0x7f08012e;
        public static final int notifications_proximity_nearby = 0x7f08012f;
        public static final int notifications_social_join = 0x7f080136;
        public static final int notifications_someone_tagged_me = 0x7f080137;
        public static final int notifications_story_header = 0x7f080131;
        public static final int notifications_story_likes = 0x7f080134;
        public static final int notifications_story_new_comments = 0x7f080133;
        public static final int notifications_story_new_photos = 0x7f080132;
        public static final int number_new_notifications = 0x7f08007a;
        public static final int one_day_abbreviated = 0x7f08000e;
        public static final int one_day_full = 0x7f080010;
        public static final int one_hour_abbreviated = 0x7f080012;
        public static final int one_hour_full = 0x7f080014;
        public static final int one_meter = 0x7f08001e;
        public static final int one_minute_abbreviated = 0x7f080016;
        public static final int one_minute_full = 0x7f080018;
        public static final int one_month_abbreviated = 0x7f08000a;
        public static final int one_month_full = 0x7f08000c;
        public static final int one_second_abbreviated = 0x7f08001a;
        public static final int one_second_full = 0x7f08001c;
        public static final int one_year_abbreviated = 0x7f080006;
        public static final int one_year_full = 0x7f080008;
        public static final int open_your_passport = 0x7f08007d;
        public static final int or = 0x7f0800d8;
        public static final int other_nearby_spots = 0x7f08010b;
        public static final int password = 0x7f08003f;
        public static final int pending = 0x7f0800fd;
        public static final int pending_follow_requests = 0x7f08014c;
        public static final int pending_requests = 0x7f08014b;
        public static final int people = 0x7f080059;
        public static final int people_already_here = 0x7f0800f8;
        public static final int phone_number = 0x7f080139;
        public static final int photos = 0x7f08004d;
        public static final int photos_x = 0x7f0800b8;
        public static final int pins = 0x7f08005b;
        public static final int post = 0x7f0800f3;
        public static final int post_highlight = 0x7f0800a5;
        public static final int post_photo = 0x7f080064;
        public static final int posting_comment = 0x7f080061;
        public static final int privacy = 0x7f08015e;
        public static final int profile = 0x7f08005d;
        public static final int provinces = 0x7f0800d1;
        public static final int receipt_confirmation = 0x7f080036;
        public static final int recent_stories = 0x7f080145;
        public static final int recommended_lists = 0x7f08010e;
        public static final int recommended_nearby_guides = 0x7f080111;
        public static final int recommended_spots = 0x7f080109;
        public static final int refresh = 0x7f0800ec;
        public static final int regions = 0x7f0800cf;
        public static final int register = 0x7f0800d7;
        public static final int remove = 0x7f080034;
        public static final int remove_from_story_button_yes = 0x7f0800fb;
        public static final int remove_from_story_message = 0x7f0800fa;
        public static final int remove_from_story_title = 0x7f0800f9;
        public static final int request_all_friends = 0x7f08006d;
        public static final int request_sent = 0x7f080075;
        public static final int requests = 0x7f080056;
        public static final int retry = 0x7f08015b;
        public static final int rewards = 0x7f0800c7;
        public static final int save = 0x7f0800df;
        public static final int saving_credentials = 0x7f080099;
        public static final int saving_settings = 0x7f0800dc;
        public static final int search_for_x = 0x7f08010d;
        public static final int see_more_stories = 0x7f080146;
        public static final int select_a_highlight = 0x7f0800a6;
        public static final int select_photo_source = 0x7f0800ca;
        public static final int send = 0x7f08005f;
        public static final int settings = 0x7f0800ba;
        public static final int settings_saved = 0x7f0800e0;
        public static final int share = 0x7f08011c;
        public static final int share_hint = 0x7f08011a;
        public static final int share_on_service = 0x7f080081;
        public static final int share_post = 0x7f08011b;
        public static final int sharing = 0x7f080087;
        public static final int sharing_options = 0x7f080080;
        public static final int show_story = 0x7f080157;
        public static final int sign_in = 0x7f080040;
        public static final int sign_up = 0x7f08003d;
        public static final int sign_up_for_a_passport = 0x7f080041;
        public static final int signing_up_message = 0x7f080049;
        public static final int spot_added = 0x7f080124;
        public static final int spot_bookmarked = 0x7f08007f;
        public static final int spot_categories = 0x7f080055;
        public static final int spot_created = 0x7f0800c4;
        public static final int spot_description = 0x7f080122;
        public static final int spot_in_x_and_matching_x = 0x7f080117;
        public static final int spot_search_hint = 0x7f080053;
        public static final int spot_search_list_header = 0x7f080054;
        public static final int spots = 0x7f080058;
        public static final int spots_in_list = 0x7f080119;
        public static final int spots_in_x = 0x7f080115;
        public static final int spots_matching_x = 0x7f080116;
        public static final int stamps = 0x7f08005a;
        public static final int states = 0x7f0800ce;
        public static final int stories = 0x7f08004b;
        public static final int story_header_four_people = 0x7f0800ea;
        public static final int story_header_four_plus_people = 0x7f0800eb;
        public static final int story_header_one_person = 0x7f0800e7;
        public static final int story_header_three_people = 0x7f0800e9;
        public static final int story_header_two_people = 0x7f0800e8;
        public static final int story_updated = 0x7f080110;
        public static final int taggable_no_friends = 0x7f080154;
        public static final int taggable_still_receiving = 0x7f080155;
        public static final int take_photo = 0x7f0800f2;
        public static final int test_long_string = 0x7f0800ef;
        public static final int third_party_foursquare_description = 0x7f080091;
        public static final int third_party_tumblr_description = 0x7f08008d;
        public static final int third_party_twitter_description = 0x7f080097;
        public static final int time_ago = 0x7f080005;
        public static final int too_far_away_message = 0x7f080159;
        public static final int too_far_away_title = 0x7f080158;
        public static final int trending_spots = 0x7f080051;
        public static final int trips = 0x7f08005c;
        public static final int tumblr_password_hint = 0x7f08008b;
        public static final int tumblr_username_hint = 0x7f08008a;
        public static final int twitter = 0x7f08002c;
        public static final int twitter_password_hint = 0x7f080096;
        public static final int twitter_username_hint = 0x7f080095;
        public static final int unblock_user = 0x7f080148;
        public static final int unfollow = 0x7f080142;
        public static final int universal_search_hint = 0x7f08012c;
        public static final int universal_search_no_query_entered = 0x7f08012d;
        public static final int updating = 0x7f0800fc;
        public static final int uploaded = 0x7f08003a;
        public static final int uploading_photo = 0x7f080038;
        public static final int uploading_photo_to_evnofen = 0x7f080039;
        public static final int user_taggings_x = 0x7f0800b9;
        public static final int username = 0x7f08003e;
        public static final int via_facebook = 0x7f08009d;
        public static final int via_foursquare = 0x7f08009e;
        public static final int visited_spots = 0x7f08010c;
        public static final int waypoint_description = 0x7f080121;
        public static final int we_have_improved = 0x7f0800e2;
        public static final int website = 0x7f08002b;
        public static final int welcome_to_evnofen = 0x7f0800dd;
        public static final int what_are_you_doing = 0x7f080003;
        public static final int whats_good_here = 0x7f080104;
        public static final int where_are_you = 0x7f080065;
        public static final int whos_here = 0x7f080103;
        public static final int with_one_other_person = 0x7f0800ff;
        public static final int with_x_other_people = 0x7f080100;
        public static final int x_and_you = 0x7f08012a;
        public static final int x_and_you_follow_each_other = 0x7f080153;
        public static final int x_checked_in = 0x7f0800ab;
        public static final int x_checked_in_at_x = 0x7f0800af;
        public static final int x_commented_on_a_checkin_at_x = 0x7f0800b1;
        public static final int x_commented_on_a_story_at_x = 0x7f080107;
        public static final int x_commented_on_your_checkin_at_x = 0x7f0800b0;
        public static final int x_friends = 0x7f0800d4;
        public static final int x_has_accepted_your_follow_request = 0x7f080150;
        public static final int x_is_following_you_follow_back = 0x7f080152;
        public static final int x_is_requesting_to_follow_you_x = 0x7f080151;
        public static final int x_left_a_comment = 0x7f0800ac;
        public static final int x_new_evnofen_notification = 0x7f0800ad;
        public static final int x_of_x_completed = 0x7f08009f;
        public static final int x_of_x_spots = 0x7f0800a4;
        public static final int x_people = 0x7f0800a2;
        public static final int x_person_checked_in = 0x7f0800bd;
        public static final int x_person_left_a_comment = 0x7f0800be;
        public static final int x_posted_a_picture_to_a_story_at_x = 0x7f080105;
        public static final int x_previous_photo = 0x7f080102;
        public static final int x_previous_photos = 0x7f080101;
        public static final int x_tagged_x_to_a_story_at_x = 0x7f080106;
        public static final int you = 0x7f08012b;
        public static final int you_have_a_new_notification = 0x7f0800a8;
        public static final int you_have_x_new_evnofen_notifications = 0x7f080108;
        public static final int you_have_x_new_notifications = 0x7f0800a9;
    }

    /**
     * Contains all menu resources for the application.
     */
    public static final class menu {
        public static final int default_menu = 0x7f0a0000;
        public static final int spot_list_menu = 0x7f0a0001;
        public static final int user_detail_blocking = 0x7f0a0002;
        public static final int user_detail_normal = 0x7f0a0003;
        public static final int user_detail_passport = 0x7f0a0004;
    };
    /**
     * Contains all layout resources for the application.
     */
    public static final class layout {
        public static final int button_highlight = 0x7f030000;
        public static final int buttonbar_guide_detail_nav = 0x7f030001;
        public static final int buttonbar_guide_detail_search = 0x7f030002;
        public static final int buttonbar_guide_nearby_nav = 0x7f030003;
        public static final int buttonbar_share = 0x7f030004;
        public static final int buttonbar_spot_search = 0x7f030005;
        public static final int buttonbar_universal_search = 0x7f030006;
        public static final int element_list_loading_indicator = 0x7f030007;
        public static final int element_map = 0x7f030008;
        public static final int element_pinned_list_image_view = 0x7f030009;
        public static final int element_rainbow = 0x7f03000a;
        public static final int header_dark = 0x7f03000b;
        public static final int header_light = 0x7f03000c;
        public static final int item_guide_card_large = 0x7f03000d;
        public static final int item_photo_strip = 0x7f03000e;
        public static final int item_photo_strip_loading_more = 0x7f03000f;
        public static final int layout_add_friends = 0x7f030010;
        public static final int layout_add_highlight = 0x7f030011;
        public static final int layout_add_spot = 0x7f030012;
        public static final int layout_add_spot_confirm = 0x7f030013;
        public static final int layout_blank = 0x7f030014;
        public static final int layout_first_run = 0x7f030015;
        public static final int layout_friends = 0x7f030016;
        public static final int layout_friends_blank_slate = 0x7f030017;
        public static final int layout_friends_subview = 0x7f030018;
        public static final int layout_guide_detail = 0x7f030019;
        public static final int layout_guide_detail_description = 0x7f03001a;
        public static final int layout_guide_index = 0x7f03001b;
        public static final int layout_guide_nearby_detail = 0x7f03001c;
        public static final int layout_image_large = 0x7f03001d;
        public static final int layout_list = 0x7f03001e;
        public static final int layout_list_detail = 0x7f03001f;
        public static final int layout_list_view_container = 0x7f030020;
        public static final int layout_map = 0x7f030021;
        public static final int layout_photo_gallery = 0x7f030022;
        public static final int layout_photo_gallery_item = 0x7f030023;
        public static final int layout_reopen_passport = 0x7f030024;
        public static final int layout_settings = 0x7f030025;
        public static final int layout_share = 0x7f030026;
        public static final int layout_spot_detail = 0x7f030027;
        public static final int layout_spot_list = 0x7f030028;
        public static final int layout_story_detail = 0x7f030029;
        public static final int layout_third_party_auth = 0x7f03002a;
        public static final int layout_universal_search = 0x7f03002b;
        public static final int layout_user_detail = 0x7f03002c;
        public static final int layout_webview = 0x7f03002d;
        public static final int merge_pinned_header_list_view = 0x7f03002e;
        public static final int modal_add_spot_to_list_confirmation = 0x7f03002f;
        public static final int modal_create_list = 0x7f030030;
        public static final int modal_firstrun_list_subview = 0x7f030031;
        public static final int modal_firstrun_love_subview = 0x7f030032;
        public static final int modal_firstrun_share_subview = 0x7f030033;
        public static final int modal_firstrun_story_subview = 0x7f030034;
        public static final int modal_join = 0x7f030035;
        public static final int modal_list_selector = 0x7f030036;
        public static final int modal_login = 0x7f030037;
        public static final int modal_registration = 0x7f030038;
        public static final int nav = 0x7f030039;
        public static final int row_action = 0x7f03003a;
        public static final int row_action_search = 0x7f03003b;
        public static final int row_find_friends_button = 0x7f03003c;
        public static final int row_find_friends_service_type = 0x7f03003d;
        public static final int row_friend_request = 0x7f03003e;
        public static final int row_friends_current_story = 0x7f03003f;
        public static final int row_friends_summary = 0x7f030040;
        public static final int row_friends_summary_subdued = 0x7f030041;
        public static final int row_friends_where_are_you = 0x7f030042;
        public static final int row_guide_detail_title = 0x7f030043;
        public static final int row_guide_index = 0x7f030044;
        public static final int row_guide_index_gallery_container = 0x7f030045;
        public static final int row_guide_index_nearby = 0x7f030046;
        public static final int row_highlight_button_container = 0x7f030047;
        public static final int row_list_info = 0x7f030048;
        public static final int row_list_selector = 0x7f030049;
        public static final int row_list_summary = 0x7f03004a;
        public static final int row_load_more = 0x7f03004b;
        public static final int row_meta_detail = 0x7f03004c;
        public static final int row_notification = 0x7f03004d;
        public static final int row_notification_subdued = 0x7f03004e;
        public static final int row_photo_cropped = 0x7f03004f;
        public static final int row_photo_large = 0x7f030050;
        public static final int row_pin = 0x7f030051;
        public static final int row_spot_featured_highlight = 0x7f030052;
        public static final int row_spot_summary = 0x7f030053;
        public static final int row_stamp = 0x7f030054;
        public static final int row_story_detail_comment = 0x7f030055;
        public static final int row_story_detail_comment_subdued = 0x7f030056;
        public static final int row_story_detail_info = 0x7f030057;
        public static final int row_summary = 0x7f030058;
        public static final int row_universal_search_guide = 0x7f030059;
        public static final int row_universal_search_list = 0x7f03005a;
        public static final int row_universal_search_no_results = 0x7f03005b;
        public static final int row_universal_search_spot = 0x7f03005c;
        public static final int row_universal_search_user = 0x7f03005d;
        public static final int row_where_are_you = 0x7f03005e;
    };
    /**
     * Contains resource identifiers to specific views.
     */
    public static final class id {
        public static final int add_friends_auto_complete = 0x7f0b0022;
        public static final int add_friends_auto_complete_container = 0x7f0b0021;
        public static final int add_spot_description_edit_text = 0x7f0b002d;
        public static final int add_spot_name_edit_text = 0x7f0b002b;
        public static final int add_spot_next_button = 0x7f0b002f;
        public static final int bl_add_friends_button_next = 0x7f0b0020;
        public static final int bl_add_friends_container = 0x7f0b0023;
        public static final int bl_button_header_button_activity = 0x7f0b00bf;
        public static final int bl_button_header_button_guides = 0x7f0b00c2;
        public static final int bl_button_header_textview_activity = 0x7f0b00c0;
        public static final int bl_header = 0x7f0b00be;
        public static final int bl_header_unread_stories_count = 0x7f0b00c1;
        public static final int bl_row_current_story = 0x7f0b003d;
        public static final int bl_row_where_are_you = 0x7f0b003c;
        public static final int bl_spot_category_filter_button = 0x7f0b000a;
        public static final int bl_spot_search_button = 0x7f0b0009;
        public static final int bl_spot_search_refresh = 0x7f0b0010;
        public static final int bl_spot_search_text = 0x7f0b0008;
        public static final int bl_spot_selection_container = 0x7f0b0083;
        public static final int bl_story_detail_avatar_add = 0x7f0b008c;
        public static final int bl_story_detail_avatar_ellipsis = 0x7f0b008a;
        public static final int bl_story_detail_avatar_imageview_1 = 0x7f0b0086;
        public static final int bl_story_detail_avatar_imageview_2 = 0x7f0b0087;
        public static final int bl_story_detail_avatar_imageview_3 = 0x7f0b0088;
        public static final int bl_story_detail_avatar_imageview_4 = 0x7f0b0089;
        public static final int bl_story_detail_avatar_imageview_5 = 0x7f0b008b;
        public static final int bl_story_detail_comment_button = 0x7f0b008f;
        public static final int bl_story_detail_image_background = 0x7f0b0084;
        public static final int bl_story_detail_image_view = 0x7f0b0085;
        public static final int bl_story_detail_photo_button = 0x7f0b008e;
        public static final int bl_story_detail_share_button = 0x7f0b0126;
        public static final int blank_slate = 0x7f0b003a;
        public static final int bottom_buttons = 0x7f0b0073;
        public static final int bottom_panel = 0x7f0b002e;
        public static final int button_action_passport = 0x7f0b00c3;
        public static final int button_action_refresh = 0x7f0b0016;
        public static final int button_action_search = 0x7f0b00c4;
        public static final int button_highlight_count = 0x7f0b0002;
        public static final int button_highlight_image_view = 0x7f0b0000;
        public static final int button_highlight_text_view = 0x7f0b0001;
        public static final int buttonbar_universal_search_edit_text_search_text = 0x7f0b0011;
        public static final int buttonbar_universal_search_image_button_search_button = 0x7f0b0012;
        public static final int checkin_detail_list_view_container = 0x7f0b008d;
        public static final int create_spot_button = 0x7f0b0036;
        public static final int detail_photo_gallery = 0x7f0b0079;
        public static final int detail_photo_gallery_container = 0x7f0b0078;
        public static final int detail_spot_description = 0x7f0b007a;
        public static final int detail_spot_icon_imageview = 0x7f0b007c;
        public static final int detail_spot_im_here_button = 0x7f0b007f;
        public static final int detail_spot_map_imageview = 0x7f0b0076;
        public static final int detail_spot_row_container = 0x7f0b007b;
        public static final int detail_spot_subtitle_textview = 0x7f0b007e;
        public static final int detail_spot_title_textview = 0x7f0b007d;
        public static final int detail_spot_view_container = 0x7f0b0074;
        public static final int first_run_facebook_button = 0x7f0b0037;
        public static final int first_run_register_button = 0x7f0b0038;
        public static final int first_run_signin_button = 0x7f0b0039;
        public static final int gallery = 0x7f0b004e;
        public static final int gallery_image = 0x7f0b0044;
        public static final int gallery_layout = 0x7f0b0043;
        public static final int guide_detail_button_info = 0x7f0b0006;
        public static final int guide_detail_button_lists = 0x7f0b0005;
        public static final int guide_detail_button_map = 0x7f0b0007;
        public static final int guide_detail_button_spots = 0x7f0b0004;
        public static final int guide_detail_buttons = 0x7f0b0003;
        public static final int guide_detail_guide_row = 0x7f0b00e0;
        public static final int guide_detail_guide_row_button = 0x7f0b00e3;
        public static final int guide_detail_guide_row_image = 0x7f0b00e1;
        public static final int guide_detail_guide_row_textview = 0x7f0b00e2;
        public static final int guide_detail_layout = 0x7f0b003e;
        public static final int guide_detail_spot_search = 0x7f0b003f;
        public static final int header = 0x7f0b0046;
        public static final int highlight_right_container = 0x7f0b002c;
        public static final int join_facebook_button = 0x7f0b00ad;
        public static final int join_register_button = 0x7f0b00ae;
        public static final int join_signin_button = 0x7f0b00af;
        public static final int layout_add_highlight_button_comment_as_highlight = 0x7f0b0029;
        public static final int layout_add_highlight_button_highlight_type = 0x7f0b0026;
        public static final int layout_add_highlight_button_post = 0x7f0b002a;
        public static final int layout_add_highlight_edit_text = 0x7f0b0024;
        public static final int layout_add_highlight_image_view_highlight_type = 0x7f0b0027;
        public static final int layout_add_highlight_text_view_highlight_type = 0x7f0b0028;
        public static final int layout_friends_blank_slate_button_find_friends = 0x7f0b003b;
        public static final int layout_list_detail_image_view_list_pin = 0x7f0b00eb;
        public static final int layout_list_detail_image_view_user = 0x7f0b00ee;
        public static final int layout_list_detail_text_view_username = 0x7f0b00ef;
        public static final int layout_settings_checkbox_new_follower = 0x7f0b005a;
        public static final int layout_settings_checkbox_proximity_anywhere = 0x7f0b0060;
        public static final int layout_settings_checkbox_proximity_nearby = 0x7f0b005e;
        public static final int layout_settings_checkbox_social_join = 0x7f0b005c;
        public static final int layout_settings_checkbox_someone_tagged_me = 0x7f0b0062;
        public static final int layout_settings_checkbox_story_likes = 0x7f0b0068;
        public static final int layout_settings_checkbox_story_new_comments = 0x7f0b0066;
        public static final int layout_settings_checkbox_story_new_photos = 0x7f0b0064;
        public static final int layout_settings_relative_layout_about = 0x7f0b0069;
        public static final int layout_settings_relative_layout_new_follower = 0x7f0b0059;
        public static final int layout_settings_relative_layout_privacy = 0x7f0b006a;
        public static final int layout_settings_relative_layout_proximity_anywhere = 0x7f0b005f;
        public static final int layout_settings_relative_layout_proximity_nearby = 0x7f0b005d;
        public static final int layout_settings_relative_layout_social_join = 0x7f0b005b;
        public static final int layout_settings_relative_layout_someone_tagged_me = 0x7f0b0061;
        public static final int layout_settings_relative_layout_story_likes = 0x7f0b0067;
        public static final int layout_settings_relative_layout_story_new_comments = 0x7f0b0065;
        public static final int layout_settings_relative_layout_story_new_photos = 0x7f0b0063;
        public static final int layout_spot_detail_button_add_to_list = 0x7f0b0081;
        public static final int layout_spot_detail_edit_text_highlight = 0x7f0b0082;
        public static final int layout_spot_detail_empty_map_frame = 0x7f0b0077;
        public static final int layout_story_detail_comment_or_photo_bar = 0x7f0b0025;
        public static final int layout_user_detail_button_follow = 0x7f0b009b;
        public static final int layout_user_detail_button_followers = 0x7f0b009f;
        public static final int layout_user_detail_button_followers_count = 0x7f0b00a0;
        public static final int layout_user_detail_button_following = 0x7f0b009d;
        public static final int layout_user_detail_button_following_count = 0x7f0b009e;
        public static final int layout_user_detail_button_highlights = 0x7f0b00a3;
        public static final int layout_user_detail_button_highlights_count = 0x7f0b00a4;
        public static final int layout_user_detail_button_lists = 0x7f0b00a1;
        public static final int layout_user_detail_button_lists_count = 0x7f0b00a2;
        public static final int layout_user_detail_button_notifications = 0x7f0b009c;
        public static final int layout_user_detail_container = 0x7f0b00a6;
        public static final int layout_user_detail_glyph_friends = 0x7f0b0095;
        public static final int layout_user_detail_photo_button = 0x7f0b0098;
        public static final int layout_user_detail_photo_frame = 0x7f0b0096;
        public static final int layout_user_detail_photo_large = 0x7f0b0097;
        public static final int layout_user_detail_textview_description = 0x7f0b00a5;
        public static final int layout_user_detail_textview_location = 0x7f0b009a;
        public static final int layout_user_detail_textview_name = 0x7f0b0099;
        public static final int like_button = 0x7f0b0080;
        public static final int list_detail_layout = 0x7f0b0047;
        public static final int list_list_description = 0x7f0b00ed;
        public static final int list_list_name = 0x7f0b00ec;
        public static final int list_view = 0x7f0b0049;
        public static final int list_view_layout = 0x7f0b0048;
        public static final int list_view_row_header = 0x7f0b0017;
        public static final int load_more_spinner = 0x7f0b001b;
        public static final int loading_list_frame = 0x7f0b004a;
        public static final int loading_spinner = 0x7f0b0013;
        public static final int login_button = 0x7f0b00b6;
        public static final int login_edittext_password = 0x7f0b00b5;
        public static final int login_edittext_username = 0x7f0b00b4;
        public static final int login_layout_button_login_page = 0x7f0b00b7;
        public static final int login_layout_button_sign_up = 0x7f0b00b2;
        public static final int login_layout_header_textview = 0x7f0b00b3;
        public static final int map_layout_button_left = 0x7f0b004c;
        public static final int map_layout_button_right = 0x7f0b004d;
        public static final int map_layout_clickable_container = 0x7f0b0031;
        public static final int map_layout_container = 0x7f0b0030;
        public static final int map_layout_first_line = 0x7f0b0034;
        public static final int map_layout_image_view = 0x7f0b0032;
        public static final int map_layout_second_line = 0x7f0b0035;
        public static final int map_layout_text_container = 0x7f0b0033;
        public static final int map_layout_third_line = 0x7f0b004b;
        public static final int mapview = 0x7f0b0014;
        public static final int menu_item_add_spot = 0x7f0b0137;
        public static final int menu_item_block_user = 0x7f0b0139;
        public static final int menu_item_logout = 0x7f0b013b;
        public static final int menu_item_refresh_activity = 0x7f0b0136;
        public static final int menu_item_settings = 0x7f0b013a;
        public static final int menu_item_unblock_user = 0x7f0b0138;
        public static final int modal_add_spot_to_list_confirmation_button_confirm = 0x7f0b00a9;
        public static final int modal_add_spot_to_list_confirmation_edit_text = 0x7f0b00a8;
        public static final int modal_create_list_edit_button_confirm = 0x7f0b00ac;
        public static final int modal_create_list_edit_text_description = 0x7f0b00ab;
        public static final int modal_create_list_edit_text_name = 0x7f0b00aa;
        public static final int modal_list_selector_button_new_list = 0x7f0b00b1;
        public static final int modal_list_selector_list_view_list_options = 0x7f0b00b0;
        public static final int normal_list_layout = 0x7f0b0045;
        public static final int photo_gallery_group_container = 0x7f0b0056;
        public static final int photo_gallery_image_view = 0x7f0b0057;
        public static final int pinned_image_view = 0x7f0b0015;
        public static final int register_button = 0x7f0b00bd;
        public static final int registration_edittext_email = 0x7f0b00ba;
        public static final int registration_edittext_first_name = 0x7f0b00b8;
        public static final int registration_edittext_last_name = 0x7f0b00b9;
        public static final int registration_edittext_password = 0x7f0b00bc;
        public static final int registration_edittext_username = 0x7f0b00bb;
        public static final int reopen_passport_button = 0x7f0b0058;
        public static final int row_action_center_text = 0x7f0b00c6;
        public static final int row_action_left_image = 0x7f0b00c5;
        public static final int row_action_right_image = 0x7f0b00c7;
        public static final int row_action_search_spots_text_view = 0x7f0b00c8;
        public static final int row_activity_avatar_imageview_1 = 0x7f0b00d4;
        public static final int row_activity_avatar_imageview_2 = 0x7f0b00d5;
        public static final int row_activity_avatar_imageview_3 = 0x7f0b00d6;
        public static final int row_activity_avatar_imageview_4 = 0x7f0b00d7;
        public static final int row_activity_avatar_imageview_4_more = 0x7f0b00d8;
        public static final int row_activity_comment_number = 0x7f0b00dc;
        public static final int row_activity_first_line = 0x7f0b00d9;
        public static final int row_activity_image_background = 0x7f0b00d2;
        public static final int row_activity_image_view = 0x7f0b00d3;
        public static final int row_activity_location = 0x7f0b00db;
        public static final int row_activity_second_line = 0x7f0b00dd;
        public static final int row_activity_time_ago = 0x7f0b00da;
        public static final int row_button_container = 0x7f0b00c9;
        public static final int row_button_textview = 0x7f0b00ca;
        public static final int row_comment_first_line = 0x7f0b0124;
        public static final int row_comment_image_view = 0x7f0b0123;
        public static final int row_current_story_avatar = 0x7f0b00ce;
        public static final int row_current_story_change_button = 0x7f0b00cf;
        public static final int row_current_story_spot_name = 0x7f0b00d0;
        public static final int row_current_story_with_number_people = 0x7f0b00d1;
        public static final int row_friend_request_accept = 0x7f0b00cc;
        public static final int row_friend_request_deny = 0x7f0b00cd;
        public static final int row_gallery = 0x7f0b00e8;
        public static final int row_gallery_detail_photo_image_view = 0x7f0b001a;
        public static final int row_guide_card_image_view = 0x7f0b0018;
        public static final int row_guide_card_overlay = 0x7f0b0019;
        public static final int row_guide_description_imageview = 0x7f0b0040;
        public static final int row_guide_description_name = 0x7f0b0041;
        public static final int row_guide_description_textview = 0x7f0b0042;
        public static final int row_guide_list_frame_1 = 0x7f0b00e4;
        public static final int row_guide_list_frame_2 = 0x7f0b00e6;
        public static final int row_guide_list_imageview_1 = 0x7f0b00e5;
        public static final int row_guide_list_imageview_2 = 0x7f0b00e7;
        public static final int row_guide_nearby_imageview = 0x7f0b00e9;
        public static final int row_guide_nearby_textview = 0x7f0b00ea;
        public static final int row_highlight_type_base_imageview = 0x7f0b010b;
        public static final int row_highlight_type_first_line = 0x7f0b010c;
        public static final int row_highlight_type_spot_imageview = 0x7f0b010f;
        public static final int row_highlight_type_user_imageview = 0x7f0b010e;
        public static final int row_highlight_type_user_imageview_container = 0x7f0b010d;
        public static final int row_highlight_type_user_or_spot_name = 0x7f0b0110;
        public static final int row_list_selector_text_view = 0x7f0b00f0;
        public static final int row_list_summary_liked = 0x7f0b00f2;
        public static final int row_lists_mode_imageview = 0x7f0b00f4;
        public static final int row_lists_model_first_line = 0x7f0b00f1;
        public static final int row_lists_model_second_line = 0x7f0b00f3;
        public static final int row_lists_model_username = 0x7f0b00f5;
        public static final int row_notification = 0x7f0b00fa;
        public static final int row_notification_button_follow_back = 0x7f0b00fe;
        public static final int row_notification_first_line = 0x7f0b00fc;
        public static final int row_notification_image_view = 0x7f0b00fb;
        public static final int row_notification_read = 0x7f0b00ff;
        public static final int row_notification_second_line = 0x7f0b00fd;
        public static final int row_photo_container = 0x7f0b004f;
        public static final int row_photo_disclosure = 0x7f0b0055;
        public static final int row_photo_first_line = 0x7f0b0052;
        public static final int row_photo_image_share_button = 0x7f0b0105;
        public static final int row_photo_image_view = 0x7f0b0050;
        public static final int row_photo_image_view_margin = 0x7f0b0101;
        public static final int row_photo_image_view_progress = 0x7f0b0103;
        public static final int row_photo_second_line = 0x7f0b0053;
        public static final int row_photo_text_container = 0x7f0b0051;
        public static final int row_photo_text_view_retry = 0x7f0b0104;
        public static final int row_photo_textview_more_photos = 0x7f0b0100;
        public static final int row_photo_third_line = 0x7f0b0054;
        public static final int row_pin = 0x7f0b0107;
        public static final int row_pin_first_line = 0x7f0b0109;
        public static final int row_pin_image_view = 0x7f0b0108;
        public static final int row_pin_second_line = 0x7f0b010a;
        public static final int row_simple_text = 0x7f0b00f6;
        public static final int row_spot_summary = 0x7f0b0111;
        public static final int row_spot_summary_disclosure = 0x7f0b011a;
        public static final int row_spot_summary_featured = 0x7f0b0114;
        public static final int row_spot_summary_first_line = 0x7f0b0113;
        public static final int row_spot_summary_flag_checkedin = 0x7f0b011c;
        public static final int row_spot_summary_hot_right_now = 0x7f0b011b;
        public static final int row_spot_summary_hotspot = 0x7f0b0116;
        public static final int row_spot_summary_image_view = 0x7f0b0112;
        public static final int row_spot_summary_liked = 0x7f0b0115;
        public static final int row_spot_summary_second_line = 0x7f0b0117;
        public static final int row_spot_summary_text_button = 0x7f0b0119;
        public static final int row_spot_summary_text_view_waypoint_description = 0x7f0b0118;
        public static final int row_stamp = 0x7f0b011d;
        public static final int row_stamp_first_line = 0x7f0b011f;
        public static final int row_stamp_glyph_map_marker = 0x7f0b0120;
        public static final int row_stamp_image_view = 0x7f0b011e;
        public static final int row_stamp_second_line = 0x7f0b0121;
        public static final int row_stamp_third_line = 0x7f0b0122;
        public static final int row_story_first_line = 0x7f0b0106;
        public static final int row_story_image_background = 0x7f0b0125;
        public static final int row_story_location = 0x7f0b0128;
        public static final int row_story_time_ago = 0x7f0b0127;
        public static final int row_summary = 0x7f0b001c;
        public static final int row_summary_disclosure = 0x7f0b00cb;
        public static final int row_summary_first_line = 0x7f0b001e;
        public static final int row_summary_image_view = 0x7f0b001d;
        public static final int row_summary_second_line = 0x7f0b001f;
        public static final int row_summary_text_button = 0x7f0b0129;
        public static final int row_universal_search_no_results = 0x7f0b0132;
        public static final int row_universal_search_normal_image_view_friends = 0x7f0b0134;
        public static final int row_universal_search_normal_image_view_hot = 0x7f0b0133;
        public static final int row_universal_search_normal_image_view_icon_for_second_line = 0x7f0b0131;
        public static final int row_universal_search_normal_image_view_icon_frome = 0x7f0b0130;
        public static final int row_universal_search_normal_image_view_pinned_icon = 0x7f0b012c;
        public static final int row_universal_search_normal_image_view_row_icon = 0x7f0b012d;
        public static final int row_universal_search_normal_text_view_second_line = 0x7f0b012f;
        public static final int row_universal_search_normal_text_view_title = 0x7f0b012e;
        public static final int row_universal_serach_normal_image_view_hide_bottom = 0x7f0b012b;
        public static final int row_universal_serach_normal_image_view_hide_top = 0x7f0b012a;
        public static final int row_user_avatar_image_view = 0x7f0b0102;
        public static final int row_where_are_you_textview = 0x7f0b0135;
        public static final int row_who_are_you_with_add = 0x7f0b00de;
        public static final int row_who_are_you_with_remove = 0x7f0b00df;
        public static final int share_button_facebook = 0x7f0b000c;
        public static final int share_button_foursquare = 0x7f0b000d;
        public static final int share_button_photo_add = 0x7f0b006e;
        public static final int share_button_photo_remove = 0x7f0b006f;
        public static final int share_button_twitter = 0x7f0b000e;
        public static final int share_buttons = 0x7f0b000b;
        public static final int share_character_count = 0x7f0b0072;
        public static final int share_edit_text = 0x7f0b0071;
        public static final int share_layout = 0x7f0b006b;
        public static final int share_left_image_container = 0x7f0b006c;
        public static final int share_photo = 0x7f0b006d;
        public static final int share_post_button = 0x7f0b000f;
        public static final int share_right_container = 0x7f0b0070;
        public static final int spot_detail_row_image_view = 0x7f0b00f9;
        public static final int spot_detail_row_left_text = 0x7f0b00f7;
        public static final int spot_detail_row_right_text = 0x7f0b00f8;
        public static final int spot_framelayout = 0x7f0b0075;
        public static final int third_party_auth_connect_button = 0x7f0b0094;
        public static final int third_party_auth_edittext_password = 0x7f0b0092;
        public static final int third_party_auth_edittext_username = 0x7f0b0091;
        public static final int third_party_auth_textview_description = 0x7f0b0093;
        public static final int third_party_auth_textview_title = 0x7f0b0090;
        public static final int webview = 0x7f0b00a7;
    };
    /**
     * Contains all drawable resources for the application.
     */
    public static final class drawable {
        public static final int bg_activity_image_placeholder = 0x7f020000;
        public static final int bg_activity_matchbox_placeholder = 0x7f020001;
        public static final int bg_bottom_button_bar = 0x7f020002;
        public static final int bg_button_bar = 0x7f020003;
        public static final int bg_category_color_0 = 0x7f020004;
        public static final int bg_comment_bubble = 0x7f020005;
        public static final int bg_comment_bubble_enabled = 0x7f020006;
        public static final int bg_comment_bubble_pressed = 0x7f020007;
        public static final int bg_detail_image_placeholder = 0x7f020008;
        public static final int bg_dialog = 0x7f020009;
        public static final int bg_guide_card_focused = 0x7f02000a;
        public static final int bg_guide_card_large = 0x7f02000b;
        public static final int bg_guide_card_large_enabled = 0x7f02000c;
        public static final int bg_guide_card_pressed = 0x7f02000d;
        public static final int bg_guide_card_shadow = 0x7f02000e;
        public static final int bg_guide_card_small = 0x7f02000f;
        public static final int bg_guide_card_small_enabled = 0x7f020010;
        public static final int bg_guide_placeholder_large = 0x7f020011;
        public static final int bg_guide_placeholder_small = 0x7f020012;
        public static final int bg_highlight_count_container = 0x7f020013;
        public static final int bg_home_button_box = 0x7f020014;
        public static final int bg_list = 0x7f020015;
        public static final int bg_list_heading = 0x7f020016;
        public static final int bg_list_heading_dark = 0x7f020017;
        public static final int bg_loading_box = 0x7f020018;
        public static final int bg_map_placeholder = 0x7f020019;
        public static final int bg_modal_blue = 0x7f02001a;
        public static final int bg_more_people = 0x7f02001b;
        public static final int bg_more_photos = 0x7f02001c;
        public static final int bg_more_photos_enabled = 0x7f02001d;
        public static final int bg_more_photos_pressed = 0x7f02001e;
        public static final int bg_nav = 0x7f02001f;
        public static final int bg_nav_enabled = 0x7f020020;
        public static final int bg_nav_focused = 0x7f020021;
        public static final int bg_nav_selected_enabled = 0x7f020022;
        public static final int bg_nav_selected_focused = 0x7f020023;
        public static final int bg_notifications = 0x7f020024;
        public static final int bg_overlay_top = 0x7f020025;
        public static final int bg_passport_cover = 0x7f020026;
        public static final int bg_passport_page = 0x7f020027;
        public static final int bg_pinned_header = 0x7f020028;
        public static final int bg_rainbow = 0x7f020029;
        public static final int bg_rainbow_frame_01 = 0x7f02002a;
        public static final int bg_rainbow_frame_02 = 0x7f02002b;
        public static final int bg_rainbow_frame_03 = 0x7f02002c;
        public static final int bg_rainbow_frame_04 = 0x7f02002d;
        public static final int bg_rainbow_frame_05 = 0x7f02002e;
        public static final int bg_rainbow_frame_06 = 0x7f02002f;
        public static final int bg_rainbow_frame_07 = 0x7f020030;
        public static final int bg_rainbow_frame_08 = 0x7f020031;
        public static final int bg_rainbow_frame_09 = 0x7f020032;
        public static final int bg_rainbow_frame_10 = 0x7f020033;
        public static final int bg_rainbow_frame_11 = 0x7f020034;
        public static final int bg_rainbow_frame_12 = 0x7f020035;
        public static final int bg_rainbow_frame_13 = 0x7f020036;
        public static final int bg_rainbow_frame_14 = 0x7f020037;
        public static final int bg_rainbow_frame_15 = 0x7f020038;
        public static final int bg_rainbow_frame_16 = 0x7f020039;
        public static final int bg_rainbow_frame_17 = 0x7f02003a;
        public static final int bg_rainbow_frame_18 = 0x7f02003b;
        public static final int bg_rainbow_frame_19 = 0x7f02003c;
        public static final int bg_rainbow_frame_20 = 0x7f02003d;
        public static final int bg_rainbow_frame_21 = 0x7f02003e;
        public static final int bg_rainbow_frame_22 = 0x7f02003f;
        public static final int bg_rainbow_frame_23 = 0x7f020040;
        public static final int bg_rainbow_frame_24 = 0x7f020041;
        public static final int bg_rainbow_frame_25 = 0x7f020042;
        public static final int bg_rainbow_frame_26 = 0x7f020043;
        public static final int bg_rainbow_frame_27 = 0x7f020044;
        public static final int bg_rainbow_frame_28 = 0x7f020045;
        public static final int bg_rainbow_frame_29 = 0x7f020046;
        public static final int bg_rainbow_frame_30 = 0x7f020047;
        public static final int bg_rainbow_frame_31 = 0x7f020048;
        public static final int bg_spot_header = 0x7f020049;
        public static final int bg_tag_featured = 0x7f02004a;
        public static final int bg_tag_featured_enabled = 0x7f02004b;
        public static final int bg_tag_hotspot = 0x7f02004c;
        public static final int bg_tag_hotspot_enabled = 0x7f02004d;
        public static final int bg_tag_like = 0x7f02004e;
        public static final int bg_tag_like_enabled = 0x7f02004f;
        public static final int bg_tag_like_pressed = 0x7f020050;
        public static final int bg_tag_pressed = 0x7f020051;
        public static final int bg_thumb_image_placeholder = 0x7f020052;
        public static final int bg_thumb_small = 0x7f020053;
        public static final int bg_thumb_small_enabled = 0x7f020054;
        public static final int bg_thumb_small_focused = 0x7f020055;
        public static final int bg_thumb_small_pressed = 0x7f020056;
        public static final int bg_top_button_bar = 0x7f020057;
        public static final int bg_top_button_bar_enabled = 0x7f020058;
        public static final int bg_top_button_bar_pressed = 0x7f020059;
        public static final int bg_view_header = 0x7f02005a;
        public static final int bg_where_bar = 0x7f02005b;
        public static final int bg_where_bar_enabled = 0x7f02005c;
        public static final int bg_where_bar_focused = 0x7f02005d;
        public static final int bg_where_bar_pressed = 0x7f02005e;
        public static final int btn_check = 0x7f02005f;
        public static final int button_black_on_grey = 0x7f020060;
        public static final int button_black_on_grey_enabled = 0x7f020061;
        public static final int button_black_on_grey_focused = 0x7f020062;
        public static final int button_black_on_grey_pressed = 0x7f020063;
        public static final int button_checkbox_checked_disabled = 0x7f020064;
        public static final int button_checkbox_checked_enabled = 0x7f020065;
        public static final int button_checkbox_checked_pressed = 0x7f020066;
        public static final int button_checkbox_unchecked_disabled = 0x7f020067;
        public static final int button_checkbox_unchecked_enabled = 0x7f020068;
        public static final int button_checkbox_unchecked_pressed = 0x7f020069;
        public static final int button_count_enabled = 0x7f02006a;
        public static final int button_dashed = 0x7f02006b;
        public static final int button_dashed_enabled = 0x7f02006c;
        public static final int button_dashed_focused = 0x7f02006d;
        public static final int button_dashed_pressed = 0x7f02006e;
        public static final int button_detail_data = 0x7f02006f;
        public static final int button_detail_data_enabled = 0x7f020070;
        public static final int button_detail_data_focused = 0x7f020071;
        public static final int button_detail_data_pressed = 0x7f020072;
        public static final int button_facebook = 0x7f020073;
        public static final int button_facebook_enabled = 0x7f020074;
        public static final int button_facebook_pressed = 0x7f020075;
        public static final int button_flat = 0x7f020076;
        public static final int button_flat_enabled = 0x7f020077;
        public static final int button_flat_on_white = 0x7f020078;
        public static final int button_flat_on_white_enabled = 0x7f020079;
        public static final int button_flat_on_white_focused = 0x7f02007a;
        public static final int button_flat_on_white_pressed = 0x7f02007b;
        public static final int button_flat_pressed = 0x7f02007c;
        public static final int button_green = 0x7f02007d;
        public static final int button_green_disabled = 0x7f02007e;
        public static final int button_green_enabled = 0x7f02007f;
        public static final int button_green_on_grey = 0x7f020080;
        public static final int button_green_on_grey_enabled = 0x7f020081;
        public static final int button_green_on_grey_focused = 0x7f020082;
        public static final int button_green_on_grey_pressed = 0x7f020083;
        public static final int button_green_on_white = 0x7f020084;
        public static final int button_green_on_white_enabled = 0x7f020085;
        public static final int button_green_on_white_focused = 0x7f020086;
        public static final int button_green_on_white_pressed = 0x7f020087;
        public static final int button_green_pressed = 0x7f020088;
        public static final int button_grey_on_grey = 0x7f020089;
        public static final int button_grey_on_grey_connected_center = 0x7f02008a;
        public static final int button_grey_on_grey_connected_center_enabled = 0x7f02008b;
        public static final int button_grey_on_grey_connected_center_focused = 0x7f02008c;
        public static final int button_grey_on_grey_connected_center_pressed = 0x7f02008d;
        public static final int button_grey_on_grey_connected_center_selected = 0x7f02008e;
        public static final int button_grey_on_grey_connected_left = 0x7f02008f;
        public static final int button_grey_on_grey_connected_left_enabled = 0x7f020090;
        public static final int button_grey_on_grey_connected_left_focused = 0x7f020091;
        public static final int button_grey_on_grey_connected_left_pressed = 0x7f020092;
        public static final int button_grey_on_grey_connected_left_selected = 0x7f020093;
        public static final int button_grey_on_grey_connected_right = 0x7f020094;
        public static final int button_grey_on_grey_connected_right_enabled = 0x7f020095;
        public static final int button_grey_on_grey_connected_right_focused = 0x7f020096;
        public static final int button_grey_on_grey_connected_right_pressed = 0x7f020097;
        public static final int button_grey_on_grey_connected_right_selected = 0x7f020098;
        public static final int button_grey_on_grey_enabled = 0x7f020099;
        public static final int button_grey_on_grey_focused = 0x7f02009a;
        public static final int button_grey_on_grey_pressed = 0x7f02009b;
        public static final int button_grey_on_grey_selected = 0x7f02009c;
        public static final int button_grey_on_white = 0x7f02009d;
        public static final int button_grey_on_white_enabled = 0x7f02009e;
        public static final int button_grey_on_white_focused = 0x7f02009f;
        public static final int button_grey_on_white_pressed = 0x7f0200a0;
        public static final int button_highlight_on_grey = 0x7f0200a1;
        public static final int button_highlight_on_grey_enabled = 0x7f0200a2;
        public static final int button_highlight_on_grey_focused = 0x7f0200a3;
        public static final int button_highlight_on_grey_pressed = 0x7f0200a4;
        public static final int button_highlight_tag = 0x7f0200a5;
        public static final int button_highlight_tag_enabled = 0x7f0200a6;
        public static final int button_highlight_tag_pressed = 0x7f0200a7;
        public static final int button_inset_on_dark_grey = 0x7f0200a8;
        public static final int button_inset_on_dark_grey_enabled = 0x7f0200a9;
        public static final int button_inset_on_dark_grey_pressed = 0x7f0200aa;
        public static final int button_inset_on_dark_grey_selected = 0x7f0200ab;
        public static final int button_like_on_grey = 0x7f0200ac;
        public static final int button_orange = 0x7f0200ad;
        public static final int button_orange_disabled = 0x7f0200ae;
        public static final int button_orange_enabled = 0x7f0200af;
        public static final int button_orange_on_grey = 0x7f0200b0;
        public static final int button_orange_on_grey_enabled = 0x7f0200b1;
        public static final int button_orange_on_grey_focused = 0x7f0200b2;
        public static final int button_orange_on_grey_pressed = 0x7f0200b3;
        public static final int button_orange_on_white = 0x7f0200b4;
        public static final int button_orange_on_white_enabled = 0x7f0200b5;
        public static final int button_orange_on_white_focused = 0x7f0200b6;
        public static final int button_orange_on_white_pressed = 0x7f0200b7;
        public static final int button_orange_pressed = 0x7f0200b8;
        public static final int button_photo_add = 0x7f0200b9;
        public static final int button_photo_add_enabled = 0x7f0200ba;
        public static final int button_photo_add_pressed = 0x7f0200bb;
        public static final int button_photo_remove = 0x7f0200bc;
        public static final int button_photo_remove_enabled = 0x7f0200bd;
        public static final int button_photo_remove_pressed = 0x7f0200be;
        public static final int button_pink_on_grey_enabled = 0x7f0200bf;
        public static final int button_pink_on_grey_focused = 0x7f0200c0;
        public static final int button_pink_on_grey_pressed = 0x7f0200c1;
        public static final int button_pink_on_grey_selected = 0x7f0200c2;
        public static final int button_profile_photo = 0x7f0200c3;
        public static final int button_profile_photo_enabled = 0x7f0200c4;
        public static final int button_profile_photo_pressed = 0x7f0200c5;
        public static final int button_row = 0x7f0200c6;
        public static final int button_row_content_dark = 0x7f0200c7;
        public static final int button_row_content_dark_enabled = 0x7f0200c8;
        public static final int button_row_content_light = 0x7f0200c9;
        public static final int button_row_content_light_enabled = 0x7f0200ca;
        public static final int button_row_content_light_focused = 0x7f0200cb;
        public static final int button_row_content_light_pressed = 0x7f0200cc;
        public static final int button_row_dark = 0x7f0200cd;
        public static final int button_row_dark_enabled = 0x7f0200ce;
        public static final int button_row_dark_pressed = 0x7f0200cf;
        public static final int button_row_enabled = 0x7f0200d0;
        public static final int button_row_focused = 0x7f0200d1;
        public static final int button_row_margin_dark = 0x7f0200d2;
        public static final int button_row_margin_dark_enabled = 0x7f0200d3;
        public static final int button_row_margin_dark_flat_enabled = 0x7f0200d4;
        public static final int button_row_margin_light = 0x7f0200d5;
        public static final int button_row_margin_light_enabled = 0x7f0200d6;
        public static final int button_row_margin_light_flat_enabled = 0x7f0200d7;
        public static final int button_row_pressed = 0x7f0200d8;
        public static final int button_segmented_left_orange = 0x7f0200d9;
        public static final int button_segmented_left_orange_disabled = 0x7f0200da;
        public static final int button_segmented_left_orange_enabled = 0x7f0200db;
        public static final int button_segmented_left_orange_pressed = 0x7f0200dc;
        public static final int button_segmented_right_orange = 0x7f0200dd;
        public static final int button_segmented_right_orange_disabled = 0x7f0200de;
        public static final int button_segmented_right_orange_enabled = 0x7f0200df;
        public static final int button_segmented_right_orange_pressed = 0x7f0200e0;
        public static final int button_thumb_large_on_grey = 0x7f0200e1;
        public static final int button_thumb_large_on_grey_enabled = 0x7f0200e2;
        public static final int button_thumb_large_on_grey_pressed = 0x7f0200e3;
        public static final int button_thumb_small = 0x7f0200e4;
        public static final int button_thumb_small_enabled = 0x7f0200e5;
        public static final int button_thumb_small_pressed = 0x7f0200e6;
        public static final int facebook_icon = 0x7f0200e7;
        public static final int flag_bookmarked = 0x7f0200e8;
        public static final int flag_checkedin = 0x7f0200e9;
        public static final int flag_friends = 0x7f0200ea;
        public static final int glyph_avatar_placeholder_small = 0x7f0200eb;
        public static final int glyph_button_add = 0x7f0200ec;
        public static final int glyph_button_add_enabled = 0x7f0200ed;
        public static final int glyph_button_add_pressed = 0x7f0200ee;
        public static final int glyph_button_refresh = 0x7f0200ef;
        public static final int glyph_button_search = 0x7f0200f0;
        public static final int glyph_button_search_enabled = 0x7f0200f1;
        public static final int glyph_button_search_pressed = 0x7f0200f2;
        public static final int glyph_checked_in = 0x7f0200f3;
        public static final int glyph_checked_in_enabled = 0x7f0200f4;
        public static final int glyph_checked_in_pressed = 0x7f0200f5;
        public static final int glyph_chevron_grey = 0x7f0200f6;
        public static final int glyph_chevron_grey_enabled = 0x7f0200f7;
        public static final int glyph_chevron_grey_pressed = 0x7f0200f8;
        public static final int glyph_comment_3rd_party = 0x7f0200f9;
        public static final int glyph_cover_illustration = 0x7f0200fa;
        public static final int glyph_filter = 0x7f0200fb;
        public static final int glyph_firstrun_list = 0x7f0200fc;
        public static final int glyph_firstrun_love = 0x7f0200fd;
        public static final int glyph_firstrun_share = 0x7f0200fe;
        public static final int glyph_firstrun_story = 0x7f0200ff;
        public static final int glyph_followed = 0x7f020100;
        public static final int glyph_followed_flag = 0x7f020101;
        public static final int glyph_followed_flag_enabled = 0x7f020102;
        public static final int glyph_followed_flag_pressed = 0x7f020103;
        public static final int glyph_friends_blankslate = 0x7f020104;
        public static final int glyph_guide = 0x7f020105;
        public static final int glyph_guide_small = 0x7f020106;
        public static final int glyph_guide_small_enabled = 0x7f020107;
        public static final int glyph_guide_small_pressed = 0x7f020108;
        public static final int glyph_highlight_tag = 0x7f020109;
        public static final int glyph_highlight_tag_enabled = 0x7f02010a;
        public static final int glyph_highlight_tag_pressed = 0x7f02010b;
        public static final int glyph_hotspot = 0x7f02010c;
        public static final int glyph_hr = 0x7f02010d;
        public static final int glyph_inviters_contacts = 0x7f02010e;
        public static final int glyph_inviters_facebook = 0x7f02010f;
        public static final int glyph_inviters_name_search = 0x7f020110;
        public static final int glyph_inviters_twitter = 0x7f020111;
        public static final int glyph_item_placeholder_small = 0x7f020112;
        public static final int glyph_like = 0x7f020113;
        public static final int glyph_like_disabled = 0x7f020114;
        public static final int glyph_like_enabled = 0x7f020115;
        public static final int glyph_like_selected = 0x7f020116;
        public static final int glyph_list = 0x7f020117;
        public static final int glyph_list_disclosure = 0x7f020118;
        public static final int glyph_list_disclosure_enabled = 0x7f020119;
        public static final int glyph_list_disclosure_pressed = 0x7f02011a;
        public static final int glyph_map = 0x7f02011b;
        public static final int glyph_map_marker = 0x7f02011c;
        public static final int glyph_map_marker_active = 0x7f02011d;
        public static final int glyph_map_marker_active_enabled = 0x7f02011e;
        public static final int glyph_map_marker_active_pressed = 0x7f02011f;
        public static final int glyph_map_marker_inactive = 0x7f020120;
        public static final int glyph_map_marker_inactive_enabled = 0x7f020121;
        public static final int glyph_map_marker_inactive_pressed = 0x7f020122;
        public static final int glyph_map_marker_white = 0x7f020123;
        public static final int glyph_map_marker_within_row = 0x7f020124;
        public static final int glyph_next = 0x7f020125;
        public static final int glyph_photo_green = 0x7f020126;
        public static final int glyph_photo_notch = 0x7f020127;
        public static final int glyph_pin_placeholder_large = 0x7f020128;
        public static final int glyph_pin_placeholder_small = 0x7f020129;
        public static final int glyph_placemarker = 0x7f02012a;
        public static final int glyph_placemarker_enabled = 0x7f02012b;
        public static final int glyph_placemarker_pressed = 0x7f02012c;
        public static final int glyph_previous = 0x7f02012d;
        public static final int glyph_progress_00 = 0x7f02012e;
        public static final int glyph_progress_01 = 0x7f02012f;
        public static final int glyph_progress_02 = 0x7f020130;
        public static final int glyph_progress_03 = 0x7f020131;
        public static final int glyph_progress_04 = 0x7f020132;
        public static final int glyph_progress_05 = 0x7f020133;
        public static final int glyph_progress_06 = 0x7f020134;
        public static final int glyph_progress_07 = 0x7f020135;
        public static final int glyph_progress_08 = 0x7f020136;
        public static final int glyph_progress_09 = 0x7f020137;
        public static final int glyph_progress_10 = 0x7f020138;
        public static final int glyph_remove = 0x7f020139;
        public static final int glyph_request_approve = 0x7f02013a;
        public static final int glyph_request_deny = 0x7f02013b;
        public static final int glyph_search_group_guide = 0x7f02013c;
        public static final int glyph_search_group_list = 0x7f02013d;
        public static final int glyph_search_group_spot = 0x7f02013e;
        public static final int glyph_search_group_user = 0x7f02013f;
        public static final int glyph_separator_left = 0x7f020140;
        public static final int glyph_separator_right = 0x7f020141;
        public static final int glyph_service_facebook = 0x7f020142;
        public static final int glyph_service_foursquare = 0x7f020143;
        public static final int glyph_service_twitter = 0x7f020144;
        public static final int glyph_share_on_black = 0x7f020145;
        public static final int glyph_share_on_green = 0x7f020146;
        public static final int glyph_stamp_placeholder_large = 0x7f020147;
        public static final int glyph_stamp_placeholder_small = 0x7f020148;
        public static final int glyph_tab_passport = 0x7f020149;
        public static final int glyph_tab_passport_enabled = 0x7f02014a;
        public static final int glyph_tab_passport_focused = 0x7f02014b;
        public static final int glyph_tab_search = 0x7f02014c;
        public static final int glyph_tab_search_enabled = 0x7f02014d;
        public static final int glyph_tab_search_focused = 0x7f02014e;
        public static final int glyph_timestamp = 0x7f02014f;
        public static final int glyph_timestamp_enabled = 0x7f020150;
        public static final int glyph_timestamp_pressed = 0x7f020151;
        public static final int glyph_where_chevron = 0x7f020152;
        public static final int glyph_where_chevron_enabled = 0x7f020153;
        public static final int glyph_where_chevron_pressed = 0x7f020154;
        public static final int icon_launcher = 0x7f020155;
        public static final int icon_status = 0x7f020156;
        public static final int spinner = 0x7f020157;
        public static final int spinner_frame_1 = 0x7f020158;
        public static final int spinner_frame_10 = 0x7f020159;
        public static final int spinner_frame_11 = 0x7f02015a;
        public static final int spinner_frame_12 = 0x7f02015b;
        public static final int spinner_frame_2 = 0x7f02015c;
        public static final int spinner_frame_3 = 0x7f02015d;
        public static final int spinner_frame_4 = 0x7f02015e;
        public static final int spinner_frame_5 = 0x7f02015f;
        public static final int spinner_frame_6 = 0x7f020160;
        public static final int spinner_frame_7 = 0x7f020161;
        public static final int spinner_frame_8 = 0x7f020162;
        public static final int spinner_frame_9 = 0x7f020163;
        public static final int textfield = 0x7f020164;
        public static final int textfield_connected = 0x7f020165;
        public static final int textfield_connected_disabled = 0x7f020166;
        public static final int textfield_connected_disabled_pressed = 0x7f020167;
        public static final int textfield_connected_enabled = 0x7f020168;
        public static final int textfield_connected_focused = 0x7f020169;
        public static final int textfield_connected_pressed = 0x7f02016a;
        public static final int textfield_disabled = 0x7f02016b;
        public static final int textfield_disabled_pressed = 0x7f02016c;
        public static final int textfield_enabled = 0x7f02016d;
        public static final int textfield_focused = 0x7f02016e;
        public static final int textfield_pressed = 0x7f02016f;
    };
    /**
     * Contains all dimension resources for the application.
     */
    public static final class dimen {
        public static final int activity_row_bottom_padding = 0x7f070006;
        public static final int activity_row_left_padding = 0x7f070007;
        public static final int activity_row_right_padding = 0x7f070008;
        public static final int activity_row_top_padding = 0x7f070005;
        public static final int bl_header_textview = 0x7f070009;
        public static final int bl_row_blue_textview = 0x7f07000a;
        public static final int detail_spot_header_height = 0x7f07000f;
        public static final int photo_strip_size = 0x7f07000e;
        public static final int pinned_header_bottom_padding = 0x7f070002;
        public static final int pinned_header_image_size = 0x7f070003;
        public static final int pinned_header_top_padding = 0x7f070001;
        public static final int pinned_header_total_height = 0x7f070004;
        public static final int pinned_header_width = 0x7f070000;
        public static final int row_text_primary = 0x7f070010;
        public static final int row_text_secondary = 0x7f070011;
        public static final int row_text_tertiary = 0x7f070012;
        public static final int standard_padding = 0x7f07000c;
        public static final int tight_padding = 0x7f07000b;
        public static final int tight_spacing = 0x7f07000d;
    };
    /**
     * Contains all color resources for the application.
     */
    public static final class color {
        public static final int alt_hr_color = 0x7f060002;
        public static final int bl_button_flat_on_white_text_color = 0x7f060018;
        public static final int bl_button_green_on_white_text_color = 0x7f060019;
        public static final int bl_button_inset_on_dark_grey_text_color = 0x7f06001a;
        public static final int bl_button_orange_on_white_text_color = 0x7f06001b;
        public static final int bl_text_normal_subdued = 0x7f06001c;
        public static final int bl_where_bar_text = 0x7f06001d;
        public static final int black = 0x7f060000;
        public static final int blue = 0x7f060017;
        public static final int bright_foreground_dark = 0x7f060009;
        public static final int bright_foreground_dark_disabled = 0x7f06000a;
        public static final int bright_foreground_dark_inverse = 0x7f06000b;
        public static final int bright_foreground_light = 0x7f060004;
        public static final int bright_foreground_light_disabled = 0x7f060006;
        public static final int bright_foreground_light_inverse = 0x7f060005;
        public static final int button_highlight_tag_text_color = 0x7f06001e;
        public static final int button_like_on_grey_text_color = 0x7f06001f;
        public static final int button_like_on_grey_text_shadow_color = 0x7f060020;
        public static final int dark_gray = 0x7f060012;
        public static final int dark_white = 0x7f06000d;
        public static final int darker_gray = 0x7f060013;
        public static final int gray = 0x7f060011;
        public static final int green = 0x7f060015;
        public static final int header_text_button_textview = 0x7f060021;
        public static final int hint_foreground_dark = 0x7f060007;
        public static final int hint_foreground_light = 0x7f060008;
        public static final int home_badge_color = 0x7f060022;
        public static final int home_button_text_color = 0x7f060023;
        public static final int light_gray = 0x7f060010;
        public static final int lighter_gray = 0x7f06000f;
        public static final int lightest_gray = 0x7f06000e;
        public static final int modal_background_color = 0x7f060003;
        public static final int normal_hr_color = 0x7f060001;
        public static final int orange = 0x7f060014;
        public static final int pink = 0x7f060016;
        public static final int primary_text_dark = 0x7f060024;
        public static final int primary_text_light = 0x7f060025;
        public static final int row_activity_comment_number_shadow_color = 0x7f060026;
        public static final int row_activity_comment_number_text_color = 0x7f060027;
        public static final int row_activity_first_line_text_color = 0x7f060028;
        public static final int row_activity_fourth_line_text_color = 0x7f060029;
        public static final int row_activity_second_line_text_color = 0x7f06002a;
        public static final int row_activity_third_line_text_color = 0x7f06002b;
        public static final int row_highlight_third_line_text_color = 0x7f06002c;
        public static final int row_summary_second_line_text_color = 0x7f06002d;
        public static final int row_text_primary = 0x7f06002e;
        public static final int row_text_primary_subdued = 0x7f06002f;
        public static final int row_text_secondary = 0x7f060030;
        public static final int row_text_secondary_subdued = 0x7f060031;
        public static final int row_text_tertiary = 0x7f060032;
        public static final int row_text_tertiary_subdued = 0x7f060033;
        public static final int tag_text_color = 0x7f060034;
        public static final int white = 0x7f06000c;
    };
    /**
     * Contains all attribute resources for the application.  These are
     * referenced from styleable arrays.
     */
    public static final class attr {
        public static final int accountRequired = 0x7f010007;
        public static final int blankDrawable = 0x7f010009;
        public static final int evnofenShadowColor = 0x7f010000;
        public static final int normalShadowDx = 0x7f010004;
        public static final int normalShadowDy = 0x7f010005;
        public static final int normalShadowRadius = 0x7f010006;
        public static final int refreshDrawable = 0x7f010008;
        public static final int selectedShadowDx = 0x7f010001;
        public static final int selectedShadowDy = 0x7f010002;
        public static final int selectedShadowRadius = 0x7f010003;
        public static final int spinnerDrawable = 0x7f01000a;
    };
    /**
     * Contains all animation resources for the application.
     */
    public static final class anim {
        public static final int checkin_button_in_animation = 0x7f040000;
        public static final int checkin_button_out_animation = 0x7f040001;
        public static final int dialog_enter = 0x7f040002;
        public static final int dialog_exit = 0x7f040003;
        public static final int fade_in = 0x7f040004;
        public static final int fade_out = 0x7f040005;
        public static final int placeholder_animation = 0x7f040006;
    };
};
