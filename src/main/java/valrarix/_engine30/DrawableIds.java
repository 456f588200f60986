/*
 * Holds int constants that the Javadoc labels drawable resource ids, each a distinct compile-time
 * constant that other code reads by name; the class has no state or methods.
 */
package valrarix._engine30;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {

   public static final int color_picker_frame = 0x7f020006;

   public static final int color_picker_hues = 0x7f020007;

   public static final int color_picker_saturation = 0x7f020008;

   public static final int color_picker_saturation_bg = 0x7f020009;

   public static final int color_picker_value = 0x7f02000a;

   public static final int fifty_percent_black = 0x7f02000b;

   public static final int listpreferencewithicon_listitem_highlight = 0x7f02000d;

   public static final int preferencecolor_swatch = 0x7f02000e;

   public static final int twentyfive_percent_black = 0x7f020010;

   /**
    * Shares its name with the texture name that ParticleEmitter loads by default.
    */
   public static final int white_dot = 0x7f020011;

}
