package com.zaldador.myclockads;

public final class R {
    public static final class attr {
        /** Sets the background color of ads. */
        public static final int backgroundColor = 0x7f010000;
        /** Sets the color of primary text in ads. */
        public static final int primaryTextColor = 0x7f010001;
        /** Sets the color of secondary text in ads. */
        public static final int secondaryTextColor = 0x7f010002;
        /** Sets the search terms to use when targeting ads. */
        public static final int keywords = 0x7f010003;
        /** Sets the refresh interval of the ads. */
        public static final int refreshInterval = 0x7f010004;
    }
    public static final class color {
        public static final int gray=0x7f060000;
        public static final int gray1 = 0x7f060001;
    }
    public static final class drawable {
        public static final int clockblank=0x7f020000;
        public static final int clockframe=0x7f020001;
        public static final int clockgolfball=0x7f020002;
        public static final int clockmoreimages=0x7f020003;
        public static final int hand=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int logo=0x7f020006;
    }
    public static final class id {
        public static final int ad=0x7f070000;
        public static final int buttonBar=0x7f070001;
        public static final int closeButton=0x7f070002;
        public static final int clock1=0x7f07000f;
        public static final int gallery=0x7f070004;
        public static final int galleryOkButton=0x7f070006;
        public static final int gallerySDCard=0x7f070007;
        public static final int gallerySDCardOkButton=0x7f070009;
        public static final int image1=0x7f070005;
        public static final int image_sdcard=0x7f070008;
        public static final int menu_Notifications=0x7f070018;
        public static final int menu_clocksetting=0x7f070015;
        public static final int menu_help=0x7f070017;
        public static final int menu_schedule=0x7f070016;
        public static final int menu_sdcard=0x7f070013;
        public static final int menu_skin=0x7f070012;
        public static final int menu_soundsetting=0x7f070014;
        public static final int paid_button=0x7f070003;
        public static final int resetButton=0x7f070011;
        public static final int scheduledata_cancel=0x7f070032;
        public static final int scheduledata_clrenddate=0x7f070023;
        public static final int scheduledata_clrstartdate=0x7f070021;
        public static final int scheduledata_delete=0x7f070031;
        public static final int scheduledata_enddate=0x7f070022;
        public static final int scheduledata_endtime=0x7f07001f;
        public static final int scheduledata_ok=0x7f070030;
        public static final int scheduledata_repeatnum=0x7f070024;
        public static final int scheduledata_repeatnum_str=0x7f070025;
        public static final int scheduledata_repeattype=0x7f070026;
        public static final int scheduledata_ringmode_group=0x7f070019;
        public static final int scheduledata_ringmode_loud=0x7f07001c;
        public static final int scheduledata_ringmode_silent=0x7f07001a;
        public static final int scheduledata_ringmode_vibrate=0x7f07001b;
        public static final int scheduledata_startdate=0x7f070020;
        public static final int scheduledata_starttime=0x7f07001e;
        public static final int scheduledata_title=0x7f07001d;
        public static final int scheduledata_weekdays=0x7f070028;
        public static final int scheduledata_weekdays_fri=0x7f07002d;
        public static final int scheduledata_weekdays_mon=0x7f070029;
        public static final int scheduledata_weekdays_sat=0x7f07002e;
        public static final int scheduledata_weekdays_str=0x7f070027;
        public static final int scheduledata_weekdays_sun=0x7f07002f;
        public static final int scheduledata_weekdays_thu=0x7f07002c;
        public static final int scheduledata_weekdays_tue=0x7f07002a;
        public static final int scheduledata_weekdays_wed=0x7f07002b;
        public static final int scheduleitem_info=0x7f07003a;
        public static final int scheduleitem_status=0x7f07003b;
        public static final int scheduleitem_text=0x7f070038;
        public static final int scheduleitem_title=0x7f070039;
        public static final int schedulelist=0x7f070036;
        public static final int schedulelist_new=0x7f070033;
        public static final int schedulelist_newicon=0x7f070034;
        public static final int schedulelist_newtext=0x7f070035;
        public static final int schedulelist_start=0x7f070037;
        public static final int startButton=0x7f070010;
        public static final int txtHelp=0x7f07000a;
        public static final int volume_type=0x7f07000b;
        public static final int volume_type_loud=0x7f07000e;
        public static final int volume_type_silent=0x7f07000c;
        public static final int volume_type_vibrate=0x7f07000d;
    }
    public static final class layout {
        public static final int adxml=0x7f030000;
        public static final int gallery=0x7f030001;
        public static final int gallery_sdcard=0x7f030002;
        public static final int help=0x7f030003;
        public static final int main=0x7f030004;
        public static final int main2=0x7f030005;
        public static final int mainmenu=0x7f030006;
        public static final int scheduledetail=0x7f030007;
        public static final int schedulelist=0x7f030008;
        public static final int schedulelistitem=0x7f030009;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
    public static final class style {
        public static final int dialog=0x7f040000;
    }
    public static final class styleable {
        /** Attributes that can be used with a Gallery.
           @see #Gallery_android_galleryItemBackground
         */
        public static final int[] Gallery = {
            0x0101004c
        };
        /**
          <p>Offset of the android:galleryItemBackground attribute's value
          in the {@link #Gallery} array.

          @attr name android:galleryItemBackground
        */
        public static final int Gallery_android_galleryItemBackground = 0;
        /** Attributes of the com.admob.android.ads.AdView view.
           @see #com_admob_android_ads_AdView_backgroundColor
           @see #com_admob_android_ads_AdView_keywords
           @see #com_admob_android_ads_AdView_primaryTextColor
           @see #com_admob_android_ads_AdView_refreshInterval
           @see #com_admob_android_ads_AdView_secondaryTextColor
         */
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
          <p>Offset of the {@link com.zaldador.myclockads.R.attr#backgroundColor}
          attribute's value in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        /**
          <p>Offset of the {@link com.zaldador.myclockads.R.attr#keywords}
          attribute's value in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /**
          <p>Offset of the {@link com.zaldador.myclockads.R.attr#primaryTextColor}
          attribute's value in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        /**
          <p>Offset of the {@link com.zaldador.myclockads.R.attr#refreshInterval}
          attribute's value in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        /**
          <p>Offset of the {@link com.zaldador.myclockads.R.attr#secondaryTextColor}
          attribute's value in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    }
}
