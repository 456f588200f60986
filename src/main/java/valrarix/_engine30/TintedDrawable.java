/*
 * Draws a fixed drawable recolored to a single tint. The constructor rasterizes the source once at
 * its intrinsic size. Each draw clears a second bitmap, copies the source into it and fills it
 * with the tint using SRC_ATOP, so only opaque and partly opaque pixels take the color. It then
 * paints the result into the bounds. setColorFilter(int, mode) is the only way to set the tint.
 */
package valrarix._engine30;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class TintedDrawable extends Drawable {
  private Bitmap tintedBitmap, sourceBitmap;
  private Canvas tintCanvas;
  private int tintColor;

  public TintedDrawable(Drawable source) {
    // createBitmap throws if the source has no positive intrinsic size, and the source draws
    // within its own current bounds.
    sourceBitmap = Bitmap.createBitmap(source.getIntrinsicWidth(), source.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    source.draw(new Canvas(sourceBitmap));
    tintedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    tintCanvas = new Canvas(tintedBitmap);
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    // Centers the image horizontally and puts its middle at 75% of the height: bounds of 100x80
    // and a 40x40 bitmap give offsets 30 and 40.
    float offsetX = (bounds.width() - sourceBitmap.getWidth()) / 2f;
    float offsetY = bounds.height() * 0.75f - sourceBitmap.getHeight() / 2f;
    // The tint bitmap is reused, so clearing it stops the last draw's pixels from surviving.
    tintCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
    tintCanvas.drawBitmap(sourceBitmap, 0, 0, null);
    tintCanvas.drawColor(tintColor, PorterDuff.Mode.SRC_ATOP);
    canvas.drawBitmap(tintedBitmap, offsetX, offsetY, null);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public void setAlpha(int alpha) {
    // no-op
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    // no-op
  }

  /**
   * The mode argument is ignored. Until this runs tintColor is 0, whose zero alpha leaves the
   * source pixels unchanged under SRC_ATOP.
   */
  @Override
  public void setColorFilter(int color, PorterDuff.Mode mode) {
    tintColor = color;
  }
}
