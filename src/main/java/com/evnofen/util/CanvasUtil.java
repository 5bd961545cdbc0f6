/*
 * Rounds the corners of whatever is already drawn on a canvas by painting a cached mask over it.
 * getInstance hands out one lazily created instance, whose map keys mask bitmaps by width, height
 * and corner radii. applyRounding looks up or builds the mask, then draws it with a DST_IN paint,
 * so pixels outside the rounded rectangle become transparent. The content must be drawn before
 * applyRounding is called.
 */
package com.evnofen.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.HashMap;

public class CanvasUtil {

    private static CanvasUtil instance;

    /**
     * Entries are never removed, so each distinct size and radius combination keeps its mask
     * bitmap for the life of the instance.
     */
    private HashMap<WidthHeightRoundingAmount, RounderBitmapAndPaint> roundingMap = new HashMap<WidthHeightRoundingAmount, RounderBitmapAndPaint>();

    private CanvasUtil() {
    }

    public static CanvasUtil getInstance() {
        if(instance == null) {
            instance = new CanvasUtil();
        }

        return instance;
    }

    public void applyRounding(Canvas canvas, int width, int height, float rx, float ry) {
        WidthHeightRoundingAmount key = new WidthHeightRoundingAmount(width, height, rx, ry);
        RounderBitmapAndPaint bg = getRoundingBitmapAndPaint(key);

        Rect rect = new Rect(0, 0, width, height);

        // The source and destination rectangles are the same, so the mask is drawn unscaled at the
        // canvas origin.
        canvas.drawBitmap(bg.rounder, rect, rect, bg.xferPaint);
    }

    private RounderBitmapAndPaint getRoundingBitmapAndPaint(WidthHeightRoundingAmount key) {
        if(!roundingMap.containsKey(key)) {
            roundingMap.put(key, createRoundingBitmapAndPaint(key));
        }

        return roundingMap.get(key);
    }

    private RounderBitmapAndPaint createRoundingBitmapAndPaint(WidthHeightRoundingAmount key) {
        Bitmap output = Bitmap.createBitmap(key.width, key.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        canvas.drawARGB(0, 0, 0, 0);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Under DST_IN only the alpha matters: the opaque fill marks the pixels to keep, and the
        // red color itself never shows.
        paint.setColor(0xffff0000);

        RectF rectF = new RectF(0, 0, key.width, key.height);
        canvas.drawRoundRect(rectF, key.roundingX, key.roundingY, paint);

        // The xfermode is set after the mask is drawn, so it affects only the later draw in
        // applyRounding, not the mask itself.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        return new RounderBitmapAndPaint(output, paint);
    }

    private class RounderBitmapAndPaint {
        Bitmap rounder;
        Paint xferPaint;
        
        public RounderBitmapAndPaint(Bitmap rounder, Paint xferPaint) {
            this.rounder = rounder;
            this.xferPaint = xferPaint;
        }
    }

    private class WidthHeightRoundingAmount {
        int width;
        int height;
        float roundingX;
        float roundingY;

        public WidthHeightRoundingAmount(int width, int height, float roundingX, float roundingY) {
            this.width = width;
            this.height = height;
            this.roundingX = roundingX;
            this.roundingY = roundingY;
        }

        @Override
        public boolean equals(Object o) {
          if (this == o) return true;
          if (o == null || getClass() != o.getClass()) return false;

          WidthHeightRoundingAmount that = (WidthHeightRoundingAmount) o;

          if (height != that.height) return false;
          if (Float.compare(that.roundingX, roundingX) != 0) return false;
          if (Float.compare(that.roundingY, roundingY) != 0) return false;
          if (width != that.width) return false;

          return true;
        }

        @Override
        public int hashCode() {
          int result = width;
          result = 31 * result + height;
          // -0.0f compares equal to +0.0f here, so both hash as 0. equals tells them apart with
          // Float.compare, and equal keys still get equal hashes.
          result = 31 * result + (roundingX != +0.0f ? Float.floatToIntBits(roundingX) : 0);
          result = 31 * result + (roundingY != +0.0f ? Float.floatToIntBits(roundingY) : 0);
          return result;
        }
    }
}
