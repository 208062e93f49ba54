package jp.telnoza.kokoromati.msmusicdirectory2;

public final class R {

    public static final class anim {

        public static int slide_in_left = 0x7f01003f;

        public static int slide_in_right = 0x7f010040;

        public static int slide_out_left = 0x7f010041;

        public static int slide_out_right = 0x7f010042;

        private anim() {}
    }

    public static final class array {

        public static int default_album_art_names = 0x7f030000;

        public static int default_album_art_values = 0x7f030001;

        private array() {}
    }

    public static final class attr {

        public static int maxSize = 0x7f04032e;

        public static int square_by = 0x7f040423;

        private attr() {}
    }

    public static final class color {

        public static int background = 0x7f06001d;

        public static int black = 0x7f060022;

        public static int border_light = 0x7f060023;

        public static int colorHint = 0x7f060032;

        public static int colorPrimary = 0x7f060033;

        public static int colorPrimaryDark = 0x7f060034;

        public static int colorSecondary = 0x7f060035;

        public static int colorSecondaryDark = 0x7f060036;

        public static int drawer_background = 0x7f060061;

        public static int drawer_item_background = 0x7f060062;

        public static int drawer_item_bg = 0x7f060063;

        public static int error = 0x7f060064;

        public static int file_item_bg_1 = 0x7f060067;

        public static int file_item_bg_2 = 0x7f060068;

        public static int file_item_bg_selected_1 = 0x7f060069;

        public static int file_item_bg_selected_2 = 0x7f06006a;

        public static int grey = 0x7f06006d;

        public static int ic_launcher_background = 0x7f060070;

        public static int nav_item_icon_color = 0x7f0602e1;

        public static int nav_item_text_color = 0x7f0602e2;

        public static int navigation_bar_color = 0x7f0602e3;

        public static int orange = 0x7f0602e7;

        public static int orange_pale = 0x7f0602e8;

        public static int red_pale = 0x7f0602f2;

        public static int status_bar_color = 0x7f0602f9;

        public static int success = 0x7f0602fa;

        public static int tab_active = 0x7f060301;

        public static int tab_background = 0x7f060302;

        public static int tab_color_selector = 0x7f060303;

        public static int tab_inactive = 0x7f060304;

        public static int textColor = 0x7f060305;

        public static int textColorPrimary = 0x7f060306;

        public static int textColorSecondary = 0x7f060307;

        public static int toolbar_background = 0x7f060308;

        public static int toolbar_icon_color = 0x7f060309;

        public static int toolbar_icon_color_current = 0x7f06030a;

        public static int toolbar_icon_color_disable = 0x7f06030b;

        public static int white = 0x7f060310;

        public static int white_dark = 0x7f060311;

        public static int white_dark_2 = 0x7f060312;

        public static int white_dark_t = 0x7f060313;

        public static int white_dark_t2 = 0x7f060314;

        private color() {}
    }

    public static final class dimen {

        public static int toolbar_height = 0x7f07031a;

        private dimen() {}
    }

    public static final class drawable {

        public static int art_default_album_art_01 = 0x7f080078;

        public static int art_default_album_art_02 = 0x7f080079;

        public static int button_corners = 0x7f080085;

        public static int button_corners_ripple = 0x7f080086;

        public static int divider_settings = 0x7f08008c;

        public static int ic_action = 0x7f08008d;

        public static int ic_check = 0x7f080096;

        public static int ic_check_action = 0x7f080097;

        public static int ic_close = 0x7f08009a;

        public static int ic_drag_handle = 0x7f08009b;

        public static int ic_file = 0x7f08009c;

        public static int ic_file_checked = 0x7f08009d;

        public static int ic_folder = 0x7f08009e;

        public static int ic_folder_checked = 0x7f08009f;

        public static int ic_folder_current = 0x7f0800a0;

        public static int ic_folder_music = 0x7f0800a1;

        public static int ic_folder_sync = 0x7f0800a2;

        public static int ic_help = 0x7f0800a3;

        public static int ic_help_back = 0x7f0800a4;

        public static int ic_help_close = 0x7f0800a5;

        public static int ic_help_dot = 0x7f0800a6;

        public static int ic_help_forward = 0x7f0800a7;

        public static int ic_launcher_background = 0x7f0800a9;

        public static int ic_launcher_foreground = 0x7f0800aa;

        public static int ic_launcher_foreground_my = 0x7f0800ab;

        public static int ic_menu = 0x7f0800af;

        public static int ic_minus = 0x7f0800b0;

        public static int ic_mmd2 = 0x7f0800b1;

        public static int ic_move_tab_l = 0x7f0800b2;

        public static int ic_move_tab_r = 0x7f0800b3;

        public static int ic_next = 0x7f0800b8;

        public static int ic_pause = 0x7f0800b9;

        public static int ic_play = 0x7f0800ba;

        public static int ic_playlist = 0x7f0800bb;

        public static int ic_plus = 0x7f0800bc;

        public static int ic_prev = 0x7f0800bd;

        public static int ic_property = 0x7f0800be;

        public static int ic_random = 0x7f0800bf;

        public static int ic_repeat_1 = 0x7f0800c0;

        public static int ic_repeat_off = 0x7f0800c1;

        public static int ic_repeat_on = 0x7f0800c2;

        public static int ic_reset = 0x7f0800c3;

        public static int ic_separator = 0x7f0800c5;

        public static int ic_server = 0x7f0800c6;

        public static int ic_setting = 0x7f0800c7;

        public static int ic_shuffle_off = 0x7f0800c8;

        public static int ic_shuffle_on = 0x7f0800c9;

        public static int ic_skip_back = 0x7f0800ca;

        public static int ic_skip_forward = 0x7f0800cb;

        public static int ic_tab_filebrowser = 0x7f0800cc;

        public static int ic_tab_player = 0x7f0800cd;

        public static int ic_tab_playlist = 0x7f0800ce;

        public static int ic_up_directory = 0x7f0800cf;

        public static int ic_volume = 0x7f0800d0;

        public static int ic_volume_mute = 0x7f0800d1;

        public static int seekbar_prog = 0x7f08011b;

        public static int seekbar_thumb = 0x7f08011c;

        public static int seekbar_thumb_vector = 0x7f08011d;

        public static int toast_background = 0x7f08011f;

        private drawable() {}
    }

    public static final class font {

        public static int redhatmono = 0x7f090000;

        private font() {}
    }

    public static final class id {

        public static int actionButton = 0x7f0a0031;

        public static int action_add_webdav_server = 0x7f0a0035;

        public static int action_filebrowser = 0x7f0a0040;

        public static int action_gp_arrange = 0x7f0a0041;

        public static int action_help = 0x7f0a0042;

        public static int action_player = 0x7f0a0049;

        public static int action_playlist = 0x7f0a004a;

        public static int action_reset = 0x7f0a004b;

        public static int action_select_music_directory = 0x7f0a004c;

        public static int action_settings = 0x7f0a004d;

        public static int action_version_info = 0x7f0a004f;

        public static int backButton = 0x7f0a0065;

        public static int bodyTableLayout = 0x7f0a0073;

        public static int buttonSelectMusicDirectory = 0x7f0a007a;

        public static int button_mute = 0x7f0a007b;

        public static int button_next = 0x7f0a007c;

        public static int button_play = 0x7f0a007d;

        public static int button_prev = 0x7f0a007e;

        public static int button_property = 0x7f0a007f;

        public static int button_repeat = 0x7f0a0080;

        public static int button_shuffle = 0x7f0a0081;

        public static int button_skip_back = 0x7f0a0082;

        public static int button_skip_forward = 0x7f0a0083;

        public static int button_volume = 0x7f0a0084;

        public static int cancelSelectionMode = 0x7f0a0087;

        public static int checkItemMenuButton = 0x7f0a0093;

        public static int checkMenu = 0x7f0a0094;

        public static int checkboxMenuButton = 0x7f0a0096;

        public static int close = 0x7f0a009e;

        public static int closeButton = 0x7f0a009f;

        public static int content_frame = 0x7f0a00aa;

        public static int currentDirectoryTextView = 0x7f0a00b1;

        public static int desc = 0x7f0a00be;

        public static int dragHandle = 0x7f0a00d0;

        public static int drawer_layout = 0x7f0a00d5;

        public static int easyPlayOrPauseButton = 0x7f0a00db;

        public static int editHost = 0x7f0a00dd;

        public static int editName = 0x7f0a00de;

        public static int editPassword = 0x7f0a00df;

        public static int editPort = 0x7f0a00e0;

        public static int editUsername = 0x7f0a00e1;

        public static int fileBrowserHeader = 0x7f0a00ee;

        public static int fileBrowserHeaderIcon = 0x7f0a00ef;

        public static int firstDesc = 0x7f0a00f4;

        public static int firstDescOverlay = 0x7f0a00f5;

        public static int firstDescSwipeRefreshLayout = 0x7f0a00f6;

        public static int forwardButton = 0x7f0a0100;

        public static int fragment_file_browser = 0x7f0a0102;

        public static int fragment_gp_arrange = 0x7f0a0103;

        public static int fragment_play_list = 0x7f0a0104;

        public static int fragment_player = 0x7f0a0105;

        public static int gotoFileBrowserButton = 0x7f0a010b;

        public static int header = 0x7f0a0111;

        public static int height = 0x7f0a0113;

        public static int help = 0x7f0a0114;

        public static int helpMenu = 0x7f0a0115;

        public static int helpWebView = 0x7f0a0116;

        public static int icon = 0x7f0a011d;

        public static int iconImageView = 0x7f0a011e;

        public static int image_album_art = 0x7f0a0125;

        public static int image_album_art_filter = 0x7f0a0126;

        public static int image_view_icon = 0x7f0a0127;

        public static int initOverlay = 0x7f0a012c;

        public static int item_layout = 0x7f0a0132;

        public static int loadingOverlay = 0x7f0a0140;

        public static int name = 0x7f0a0181;

        public static int nameTextView = 0x7f0a0182;

        public static int navigation_view = 0x7f0a018a;

        public static int openDrawerButton = 0x7f0a0199;

        public static int parentDirectoryTextView = 0x7f0a01ae;

        public static int playListFooter = 0x7f0a01b8;

        public static int playListHeader = 0x7f0a01b9;

        public static int playListInfo = 0x7f0a01ba;

        public static int playListNameSpinner = 0x7f0a01bb;

        public static int playListRecyclerView = 0x7f0a01bc;

        public static int playlistMenuButton = 0x7f0a01bd;

        public static int playlistSwipeRefreshLayout = 0x7f0a01be;

        public static int recyclerView = 0x7f0a01cb;

        public static int recycler_view_files = 0x7f0a01cd;

        public static int rootLayout = 0x7f0a01d4;

        public static int seekbar_player = 0x7f0a01ed;

        public static int seekbar_volume = 0x7f0a01ef;

        public static int serverDirectoryArea = 0x7f0a01f3;

        public static int serverDirectoryMenuButton = 0x7f0a01f4;

        public static int serverDirectorySpinner = 0x7f0a01f5;

        public static int serverMenu = 0x7f0a01f6;

        public static int serverMenuButton = 0x7f0a01f7;

        public static int serverNameSpinner = 0x7f0a01f8;

        public static int shadow_view = 0x7f0a01f9;

        public static int swipe_refresh_layout = 0x7f0a0222;

        public static int syncDirectoryInfo = 0x7f0a0224;

        public static int syncDirectoryText = 0x7f0a0225;

        public static int tabFileBrowserButton = 0x7f0a0226;

        public static int tabFileBrowserImage = 0x7f0a0227;

        public static int tabFileBrowserText = 0x7f0a0228;

        public static int tabPlayListButton = 0x7f0a022a;

        public static int tabPlayListImage = 0x7f0a022b;

        public static int tabPlayListText = 0x7f0a022c;

        public static int tabPlayerButton = 0x7f0a022d;

        public static int tabPlayerImage = 0x7f0a022e;

        public static int tabPlayerText = 0x7f0a022f;

        public static int testButton = 0x7f0a023d;

        public static int textMessage = 0x7f0a0241;

        public static int textViewAppName = 0x7f0a0246;

        public static int text_cancelSelectionMode = 0x7f0a0247;

        public static int text_checkItemMenuButton = 0x7f0a0248;

        public static int text_checkboxMenuButton = 0x7f0a0249;

        public static int text_message = 0x7f0a024d;

        public static int text_player_album = 0x7f0a024e;

        public static int text_player_artist = 0x7f0a024f;

        public static int text_player_currenttrack = 0x7f0a0250;

        public static int text_player_duration = 0x7f0a0251;

        public static int text_player_title = 0x7f0a0252;

        public static int text_playlist = 0x7f0a0253;

        public static int text_view_duration = 0x7f0a0254;

        public static int text_view_name = 0x7f0a0255;

        public static int title = 0x7f0a025d;

        public static int toolbar = 0x7f0a0261;

        public static int troubleShootingButton = 0x7f0a026d;

        public static int upDirectoryButton = 0x7f0a0272;

        public static int version = 0x7f0a0274;

        public static int viewInFileBrowserButton = 0x7f0a0276;

        public static int viewInPlaylistButton = 0x7f0a0277;

        public static int viewPager = 0x7f0a0278;

        public static int width = 0x7f0a0282;

        public static int xLinkButton = 0x7f0a028a;

        private id() {}
    }

    public static final class layout {

        public static int activity_main = 0x7f0d001c;

        public static int dialog_file_property = 0x7f0d002f;

        public static int dialog_server_input = 0x7f0d0030;

        public static int dialog_version_info = 0x7f0d0031;

        public static int dialog_volume = 0x7f0d0032;

        public static int drawer_header = 0x7f0d0033;

        public static int fragment_file_browser = 0x7f0d0035;

        public static int fragment_gp_arrange = 0x7f0d0036;

        public static int fragment_play_list = 0x7f0d0037;

        public static int fragment_player = 0x7f0d0038;

        public static int item_file_folder = 0x7f0d003a;

        public static int item_gp_arrange = 0x7f0d003b;

        public static int toast_simple = 0x7f0d0092;

        public static int toolbar = 0x7f0d0093;

        private layout() {}
    }

    public static final class menu {

        public static int drawer_menu = 0x7f0f0000;

        private menu() {}
    }

    public static final class mipmap {

        public static int ic_launcher = 0x7f100000;

        public static int ic_launcher_my = 0x7f100001;

        public static int ic_launcher_round = 0x7f100002;

        private mipmap() {}
    }

    public static final class string {

        public static int app_name = 0x7f12001c;

        public static int broken_link = 0x7f120024;

        public static int cancel_selection_mode_desc = 0x7f12002c;

        public static int cancel_selection_mode_text = 0x7f12002d;

        public static int check_all_button_description = 0x7f120031;

        public static int check_item_menu_button_desc = 0x7f120032;

        public static int check_item_menu_button_text = 0x7f120033;

        public static int checkbox_menu_button_desc = 0x7f120034;

        public static int checkbox_menu_button_text = 0x7f120035;

        public static int easy_play_or_pause_button = 0x7f12003d;

        public static int file_or_folder_icon = 0x7f12004d;

        public static int gp_arrange_close = 0x7f12004e;

        public static int label_album = 0x7f120054;

        public static int label_artist = 0x7f120055;

        public static int label_filename = 0x7f120056;

        public static int label_title = 0x7f120057;

        public static int local_storage_server_name = 0x7f120058;

        public static int move_tab_l_button = 0x7f12007f;

        public static int move_tab_r_button = 0x7f120080;

        public static int navigation_drawer_close = 0x7f1200bf;

        public static int navigation_drawer_open = 0x7f1200c0;

        public static int not_found = 0x7f1200c2;

        public static int open_drawer_button = 0x7f1200c7;

        public static int reset_button_description = 0x7f1200d0;

        public static int select_music_directory_button_description = 0x7f1200d5;

        public static int separator = 0x7f1200d7;

        public static int set_to_playlist_button_description = 0x7f1200d8;

        public static int tab_file_browser_button = 0x7f1200df;

        public static int tab_play_list_button = 0x7f1200e0;

        public static int tab_player_button = 0x7f1200e1;

        public static int trouble_shooting_button = 0x7f1200e3;

        private string() {}
    }

    public static final class style {

        public static int Base_Theme_MsMusicDirectory2 = 0x7f13007e;

        public static int PreferenceThemeOverlay_Custom = 0x7f13016c;

        public static int Theme_MsMusicDirectory2 = 0x7f1302a1;

        private style() {}
    }

    public static final class styleable {

        public static int[] SquareImageView = new int[] {
            0x7f04032e, 0x7f040423
        };

        public static int SquareImageView_maxSize = 0x00000000;

        public static int SquareImageView_square_by = 0x00000001;

        private styleable() {}
    }

    public static final class xml {

        public static int backup_rules = 0x7f150000;

        public static int data_extraction_rules = 0x7f150001;

        public static int network_security_config = 0x7f150002;

        public static int preferences = 0x7f150003;

        private xml() {}
    }

    private R() {}
}
