/*
 * Holds int constants that the Javadoc labels view resource ids, listed by name with capitalized
 * names first rather than by value. The 58 values are all distinct, so each constant names a
 * different view; the class has no methods or state.
 */
package valrarix._engine30;

/**
 * View resource ids.
 */
public final class ViewIds {

    /**
     * As static final ints set from literals these are compile-time constants, so Java copies them
     * into every class that uses them and also allows them as switch case labels; changing one
     * needs those classes recompiled.
     */
    public static final int ButtonLayoutBottom = 0x7f080022;
    public static final int LinearLayout01 = 0x7f080036;
    public static final int SliderBar = 0x7f080038;
    public static final int SliderLabelCenter = 0x7f080035;
    public static final int SliderLabelLeft = 0x7f080037;
    public static final int SliderLabelRight = 0x7f080039;
    public static final int TextView01 = 0x7f080015;
    public static final int TextView02 = 0x7f08000a;
    public static final int TextView03 = 0x7f08000b;
    public static final int TextView04 = 0x7f08000c;
    public static final int TextView06 = 0x7f080008;
    public static final int alpha = 0x7f080006;
    public static final int baseappwidget_configurationactivity_cancel_button = 0x7f080000;
    public static final int baseappwidget_configurationactivity_ok_button = 0x7f080001;
    /**
     * The five numbered buttons have consecutive values in name order, as do the five upsell
     * bullets.
     */
    public static final int button_1 = 0x7f080023;
    public static final int button_2 = 0x7f080024;
    public static final int button_3 = 0x7f080025;
    public static final int button_4 = 0x7f080026;
    public static final int button_5 = 0x7f080027;
    public static final int button_close = 0x7f080010;
    public static final int button_otherproducts = 0x7f08000f;
    public static final int button_settings = 0x7f080014;
    public static final int button_takeme = 0x7f08000d;
    public static final int button_upgrade = 0x7f08000e;
    public static final int button_web = 0x7f080030;
    public static final int buttons_linearlayout = 0x7f08002f;
    public static final int gamesurfaceview = 0x7f080021;
    /**
     * horizlayout, horizlayout2 and horizlayout3 also have consecutive values, but this file gives
     * no such guarantee in general, so look up each constant by name rather than by offset from
     * another.
     */
    public static final int horizlayout = 0x7f080032;
    public static final int horizlayout2 = 0x7f080033;
    public static final int horizlayout3 = 0x7f080034;
    public static final int howto_description = 0x7f080009;
    public static final int howto_landscape_column1 = 0x7f080012;
    public static final int howto_landscape_column2 = 0x7f080013;
    public static final int howto_landscape_columncontainer = 0x7f080011;
    public static final int howto_linearlayout = 0x7f080007;
    public static final int hue = 0x7f080003;
    public static final int label_main = 0x7f08001b;
    public static final int label_summary = 0x7f08001c;
    public static final int listpreference_icon = 0x7f080018;
    public static final int listpreferencewithicon_listitem_icon = 0x7f080017;
    public static final int listpreferencewithicon_listitem_text = 0x7f080016;
    public static final int main_summary_layout = 0x7f08001a;
    public static final int preview = 0x7f080002;
    public static final int ringtone_done_btn = 0x7f080020;
    public static final int ringtone_install_btn = 0x7f08001f;
    public static final int ringtone_preview_btn = 0x7f08001e;
    public static final int saturation = 0x7f080004;
    public static final int swatch = 0x7f08001d;
    public static final int upsell_bullet1 = 0x7f08002a;
    public static final int upsell_bullet2 = 0x7f08002b;
    public static final int upsell_bullet3 = 0x7f08002c;
    public static final int upsell_bullet4 = 0x7f08002d;
    public static final int upsell_bullet5 = 0x7f08002e;
    public static final int upsell_desc = 0x7f080029;
    public static final int upsell_header = 0x7f080028;
    public static final int upsell_title = 0x7f080031;
    public static final int value = 0x7f080005;
    public static final int widget_frame = 0x7f080019;

}
