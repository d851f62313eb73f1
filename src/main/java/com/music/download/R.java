package com.music.download;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int adele=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int bg_player_footer=0x7f020002;
        public static final int border_rect=0x7f020003;
        public static final int btn_backward=0x7f020004;
        public static final int btn_download_cancel=0x7f020005;
        public static final int btn_forward=0x7f020006;
        public static final int btn_menu_lyric=0x7f020007;
        public static final int btn_menu_now_playing=0x7f020008;
        public static final int btn_menu_playlist=0x7f020009;
        public static final int btn_menu_queue=0x7f02000a;
        public static final int btn_menu_save=0x7f02000b;
        public static final int btn_next=0x7f02000c;
        public static final int btn_pause=0x7f02000d;
        public static final int btn_play=0x7f02000e;
        public static final int btn_play_pause=0x7f02000f;
        public static final int btn_playlist=0x7f020010;
        public static final int btn_previous=0x7f020011;
        public static final int delete=0x7f020012;
        public static final int download=0x7f020013;
        public static final int download_cancel=0x7f020014;
        public static final int fb=0x7f020015;
        public static final int gradient_bg=0x7f020016;
        public static final int gradient_bg_hover=0x7f020017;
        public static final int ic_launcher=0x7f020018;
        public static final int ic_search=0x7f020019;
        public static final int img_btn_backward=0x7f02001a;
        public static final int img_btn_backward_pressed=0x7f02001b;
        public static final int img_btn_forward=0x7f02001c;
        public static final int img_btn_forward_pressed=0x7f02001d;
        public static final int img_btn_next=0x7f02001e;
        public static final int img_btn_next_pressed=0x7f02001f;
        public static final int img_btn_pause=0x7f020020;
        public static final int img_btn_pause_pressed=0x7f020021;
        public static final int img_btn_play=0x7f020022;
        public static final int img_btn_play_pressed=0x7f020023;
        public static final int img_btn_playlist=0x7f020024;
        public static final int img_btn_playlist70=0x7f020025;
        public static final int img_btn_playlist_pressed=0x7f020026;
        public static final int img_btn_playlist_pressed70=0x7f020027;
        public static final int img_btn_previous=0x7f020028;
        public static final int img_btn_previous_pressed=0x7f020029;
        public static final int img_btn_repeat=0x7f02002a;
        public static final int img_btn_repeat_pressed=0x7f02002b;
        public static final int img_btn_shuffle=0x7f02002c;
        public static final int img_btn_shuffle_pressed=0x7f02002d;
        public static final int img_seekbar_bg=0x7f02002e;
        public static final int img_seekbar_progress_blue=0x7f02002f;
        public static final int list_selector=0x7f020030;
        public static final int lyric_in_active=0x7f020031;
        public static final int lyric_in_sel=0x7f020032;
        public static final int playing_in_sel=0x7f020033;
        public static final int playing_sel=0x7f020034;
        public static final int playlist_in_active=0x7f020035;
        public static final int playlist_sel=0x7f020036;
        public static final int rounded_corner=0x7f020037;
        public static final int save=0x7f020038;
        public static final int saved_in_sel=0x7f020039;
        public static final int saved_sel=0x7f02003a;
        public static final int seach_url=0x7f02003b;
        public static final int seach_url_sel=0x7f02003c;
        public static final int seek_handler=0x7f02003d;
        public static final int share=0x7f02003e;
        public static final int sms=0x7f02003f;
        public static final int track_info_bg=0x7f020040;
    }
    public static final class id {
        public static final int action_settings=0x7f080031;
        public static final int btnBackward=0x7f080016;
        public static final int btnCancel=0x7f080002;
        public static final int btnClose=0x7f080022;
        public static final int btnDownload=0x7f08002a;
        public static final int btnDownloadDlg=0x7f080006;
        public static final int btnDownloaded=0x7f080030;
        public static final int btnForward=0x7f080018;
        public static final int btnLyric=0x7f080029;
        public static final int btnMainMenu=0x7f080008;
        public static final int btnNext=0x7f080019;
        public static final int btnNowPlaying=0x7f08002d;
        public static final int btnOK=0x7f080001;
        public static final int btnPlay=0x7f080017;
        public static final int btnPlayList=0x7f08002b;
        public static final int btnPlaylist_PlayList=0x7f08002e;
        public static final int btnPrevious=0x7f080015;
        public static final int btnQueue=0x7f08002f;
        public static final int btnReScan=0x7f080021;
        public static final int btnRemove=0x7f08002c;
        public static final int btnSearchClear=0x7f08000d;
        public static final int btnSetting=0x7f08001d;
        public static final int editPath=0x7f080000;
        public static final int imgSearch=0x7f08000e;
        public static final int img_icon=0x7f08001a;
        public static final int linearContainer=0x7f08001f;
        public static final int linearDownload=0x7f08000a;
        public static final int linearLayout1=0x7f08000b;
        public static final int linearPlaylist=0x7f080010;
        public static final int linear_control=0x7f080003;
        public static final int list=0x7f080011;
        public static final int lvFolders=0x7f080020;
        public static final int lvOtherSong=0x7f08000f;
        public static final int mediaControl=0x7f080007;
        public static final int player_footer_bg=0x7f080005;
        public static final int progressDownload=0x7f080023;
        public static final int progressDownloadLinear=0x7f080026;
        public static final int progressWait=0x7f080027;
        public static final int progress_bar=0x7f08001c;
        public static final int relSummary=0x7f080024;
        public static final int seekbar=0x7f080009;
        public static final int tabMenu=0x7f08001e;
        public static final int tvDownloaded=0x7f080028;
        public static final int tvErrorMsg=0x7f080012;
        public static final int tvFirstSongTitle=0x7f080025;
        public static final int tvLyric=0x7f080014;
        public static final int tvSearch=0x7f08000c;
        public static final int tvSongTitle=0x7f080004;
        public static final int tv_folder=0x7f080013;
        public static final int tv_song_title=0x7f08001b;
    }
    public static final class layout {
        public static final int choose_folder_dialog=0x7f030000;
        public static final int controller=0x7f030001;
        public static final int downloaed_list=0x7f030002;
        public static final int folder_item=0x7f030003;
        public static final int lyric=0x7f030004;
        public static final int media_control=0x7f030005;
        public static final int notification=0x7f030006;
        public static final int now_playing_list=0x7f030007;
        public static final int playlist=0x7f030008;
        public static final int playlist_manager=0x7f030009;
        public static final int playlist_setting=0x7f03000a;
        public static final int progress_bar_view=0x7f03000b;
        public static final int queue=0x7f03000c;
        public static final int song_item=0x7f03000d;
        public static final int song_view=0x7f03000e;
        public static final int song_view_queue=0x7f03000f;
        public static final int tab_menu=0x7f030010;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int addQueueMessage=0x7f050017;
        public static final int appRunningAlert=0x7f050016;
        public static final int app_name=0x7f050000;
        public static final int btnCancel=0x7f050004;
        public static final int btnClose=0x7f05000c;
        public static final int btnDownload=0x7f050010;
        public static final int btnLyric=0x7f05000f;
        public static final int btnOK=0x7f050003;
        public static final int btnPlay=0x7f05000e;
        public static final int btnPlaylist_PlayList=0x7f050008;
        public static final int btnQueue=0x7f050009;
        public static final int btnReScan=0x7f05000b;
        public static final int btnRemove=0x7f050011;
        public static final int btnSetting=0x7f05000d;
        public static final int cancelDownloadConfirmMessage=0x7f050015;
        public static final int editPath=0x7f050002;
        public static final int errorMessage_No_Downloaded=0x7f05001f;
        public static final int errorMessage_No_Queue=0x7f05001e;
        public static final int errorMessage_No_lyric=0x7f05001d;
        public static final int errorMessage_NowPlaylist=0x7f05001b;
        public static final int errorMessage_Playlist=0x7f05001c;
        public static final int exprired=0x7f050012;
        public static final int notConnectError=0x7f050018;
        public static final int quitAppConfirmMessage=0x7f050014;
        public static final int quitAppConfirmTitle=0x7f050013;
        public static final int suggestword=0x7f05001a;
        public static final int textOtherResult=0x7f050006;
        public static final int tryAgain=0x7f050019;
        public static final int tvResult=0x7f050005;
        public static final int tv_song_title=0x7f05000a;
        public static final int warningNotCompleted=0x7f050007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int FullHeightDialog=0x7f060002;
    }
}
