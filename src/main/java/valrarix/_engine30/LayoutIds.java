/*
 * Holds int constants that the Javadoc labels layout resource ids; all values are distinct and the
 * class has no methods or state.
 */
package valrarix._engine30;

/**
 * Layout resource ids.
 */
public final class LayoutIds {
   /**
    * Being static final ints set from literals, these are compile-time constants that Java copies
    * into every class using them, so a changed value takes effect only after those classes are
    * recompiled.
    */
   public static final int baseappwidget_configurationactivity = 0x7f030000;

   public static final int color_picker = 0x7f030001;

   public static final int howto = 0x7f030002;

   public static final int howto_landscape = 0x7f030003;

   public static final int howto_nook = 0x7f030004;

   public static final int howto_nosupport = 0x7f030005;

   public static final int listpreferencewithicon_listitem = 0x7f030006;

   public static final int listpreferencewithicon_listitem_23 = 0x7f030007;

   public static final int listpreferencewithicon_widget = 0x7f030008;

   public static final int listpreferencewithicon_widget_23 = 0x7f030009;

   public static final int preferencecolor_layout = 0x7f03000a;

   public static final int preferencecolor_layout23 = 0x7f03000b;

   public static final int preferencecolor_widget = 0x7f03000c;

   public static final int preferencecolor_widget_23 = 0x7f03000d;

   public static final int ringtone_preview_dialog = 0x7f03000e;

   public static final int testactivitylayout = 0x7f03000f;

   public static final int upsell = 0x7f030010;

   public static final int upsell_landscape = 0x7f030011;

   public static final int value_slider = 0x7f030012;

}
