/*
 * Draws a map scale bar on the GL surface. On each draw it chooses a round distance from the zoom
 * level and renders a bar of matching pixel length, with its label, into a bitmap. That bitmap is
 * then drawn as a sprite translated according to the alignment. setViewSize must be called first,
 * because both the distance choice and the placement use the view size.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import javax.microedition.khronos.opengles.GL10;

public class ScaleBar {
	private GLMapView mapView;

	private int alignment;
	private int visibility;

	private String text;
	private int viewWidth;
	private int viewHeight;
	private int lengthPx;
	private float paddingRatio;

	private float barHeight;

	private float density;
	private int marginDp;
	private Bitmap bitmap;
	private Paint linePaint;
	private TextPaint textPaint;
	private Paint bgPaint;
	private FocusableIcon texture;
	/**
	 * Bar distances in meters, indexed by zoom level minus one. Later entries are shorter, so
	 * stepping the index forward shrinks the bar.
	 */
	private final int[] scaleLevels = new int[] { 20000000, 10000000, 5000000,
			1000000, 500000, 200000, 200000, 100000, 50000, 20000, 10000, 5000,
			2000, 1000, 500, 200, 100, 50, 25, 10 };
	private Rect textBounds;
	private MapLogo logoView;

	public ScaleBar(Context context, GLMapView mapViewParam, MapLogo logoParam) {
		this.alignment = 0;
		this.visibility = 0;
		this.text = "";
		this.lengthPx = 0;
		this.paddingRatio = 0.035f;
		// 18 dp; it is multiplied by density at the end of the constructor to become pixels.
		this.barHeight = 18;
		this.density = 1.0f;
		this.marginDp = 25;
		this.bitmap = null;
		this.texture = null;
		this.logoView = null;
		this.density = context.getResources().getDisplayMetrics().density;
		this.linePaint = new Paint();
		this.linePaint.setAntiAlias(true);
		this.linePaint.setColor(Color.BLACK);
		this.linePaint.setStrokeWidth(1.0f * this.density);
		this.linePaint.setStyle(Paint.Style.STROKE);
		this.textPaint = new TextPaint(65);
		this.textPaint.setAntiAlias(true);
		this.textPaint.setColor(Color.BLACK);
		this.textPaint.setTextSize(12f * this.density);
		this.bgPaint = new Paint(65);
		this.bgPaint.setStyle(Paint.Style.FILL);
		this.bgPaint.setColor(Color.TRANSPARENT);
		this.textBounds = new Rect();
		this.mapView = mapViewParam;
		this.barHeight *= this.density;
		this.logoView = logoParam;
	}

	public void draw(GL10 gl, GLMapView mapViewParam, boolean logoVisible) {
		// visibility 1 hides the scale bar
		if (this.visibility == 1 || barHeight == 0) {
			return;
		}
		// A fresh bitmap is rendered on every call, so the previous one is recycled first; the
		// texture object is created once and reused.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = renderBitmap();
		if (bitmap != null) {
			if (texture == null) {
				texture = new FocusableIcon();
			}
			if (bitmap != null) {
				texture.setIcon(false, bitmap, BitmapCodec.getKey(bitmap), 1);
				// Push and pop confine the translation to this sprite.
				gl.glPushMatrix();
				updateTranslation(gl, mapViewParam, logoVisible);
				Sprite scale = texture.resolveSprite(gl, mapViewParam, false);
				scale.draw(gl);
				gl.glPopMatrix();
			}
		}
	}

	private void updateTranslation(GL10 gl, GLMapView mapViewParam, boolean logoVisible) {
	    // Offsets are measured from the view center. y starts half the view height away and moves
	    // in by 25 dp, plus the logo height when the logo is shown. For x, with viewWidth 1000 and
	    // a 200 px bitmap: alignment 0 gives -400 + 35 = -365, alignment 2 gives 400 - 35 = 365,
	    // and alignment 1 gives 0.
	    float intervalTop = marginDp * density;
        if (logoView != null && logoVisible) {
            Rect logoRect = logoView.getBounds();
            intervalTop += (float) (logoRect.bottom - logoRect.top);
        }
		float y = -viewHeight / 2.0f + intervalTop;
		float x = 0;
		if (alignment == 0) {
			x = (-(viewWidth) + bitmap.getWidth()) / 2.0f + paddingRatio
					* viewWidth;
		} else if (alignment == 1) {
			x = (bitmap.getWidth() - bitmap.getWidth()) / 2.0f;
		} else if (alignment == 2) {
			x = (viewWidth - bitmap.getWidth()) / 2.0f - paddingRatio
					* viewWidth;
		}
		gl.glTranslatef(x, y, -mapViewParam.getViewDepth());
	}

	private void updateScale(int zoomLevel, int limit) {
		int[] res = new int[2];
		this.mapView.getLocationOnScreen(res);
		Projection proj = this.mapView.getProjection();
		GeoPoint earthPos = proj.fromScreenLocation(new PointD(res[0], res[1]));
		// Starting from the zoom level's distance, the loop moves to shorter distances while the
		// bar would exceed half the view width. Example at 10 m per pixel with viewWidth 1080 and
		// zoom 10: 20000 m is 2000 px, then 10000 m is 1000 px, then 5000 m is 500 px, which fits
		// under 540.
		int scale = this.scaleLevels[(zoomLevel - 1)];
		float dx;
		for (dx = (float) (scale / proj
				.metersPerPixel(earthPos.getLatitudeE6() / 1000000.0D)); dx > this.viewWidth / 2; dx = (float) (scale / proj
				.metersPerPixel(earthPos.getLatitudeE6() / 1000000.0D))) {
			zoomLevel++;
			if (zoomLevel >= this.scaleLevels.length) {
				break;
			}
			scale = this.scaleLevels[(zoomLevel - 1)];
		}
		// When the bar is shorter than limit, the previous, longer distance is taken so the label
		// fits.
		if (dx < limit && --zoomLevel >= 0) {
			scale = this.scaleLevels[(zoomLevel - 1)];
			dx = (float) (scale / proj.metersPerPixel(earthPos.getLatitudeE6() / 1000000.0D));
		}
		this.lengthPx = Math.round(dx);
		String unit = "m";
		// Distances over 2000 m are shown in whole kilometers by integer division, so 5000 becomes
		// 5km while 2000 stays 2000m.
		if (scale > 2000) {
			scale /= 1000;
			unit = "km";
		}
		this.text = (scale + unit);
	}

	private Bitmap renderBitmap() {
		updateScale(mapView.getMapState().getZoomLevel(), 0);
		int bitmapWidth = this.lengthPx;
		this.textPaint.getTextBounds(this.text, 0, this.text.length(),
				this.textBounds);
		// The first pass uses limit 0. Only when the label plus 5 px is wider than the bar is the
		// scale recomputed, with that width as the minimum.
		if (this.textBounds.width() + 5 > bitmapWidth) {
			updateScale(mapView.getMapState().getZoomLevel(), this.textBounds.width() + 5);
			bitmapWidth = this.lengthPx;
			this.textPaint.getTextBounds(this.text, 0, this.text.length(),
					this.textBounds);
		}
		Bitmap bmp = Bitmap.createBitmap(bitmapWidth,
				Math.round(this.barHeight), Bitmap.Config.ARGB_8888);
		Canvas bmpCanvas = new Canvas(bmp);
		bmp.eraseColor(0);
		bmpCanvas.drawPaint(this.bgPaint);
		// Draws a baseline 2 dp above the bottom, with end ticks rising to 5 dp; the label is then
		// centered horizontally at the top.
		bmpCanvas.drawLine(0.0F, this.barHeight - 2.0F * this.density,
				bitmapWidth, this.barHeight - 2.0F * this.density,
				this.linePaint);
		bmpCanvas.drawLine(0.0F, this.barHeight - 2.0F * this.density, 0.0F,
				this.barHeight - 5.0F * this.density, this.linePaint);
		bmpCanvas.drawLine(bitmapWidth, this.barHeight - 2.0F * this.density,
				bitmapWidth, this.barHeight - 5.0F * this.density,
				this.linePaint);
		StaticLayout mTextLayout = new StaticLayout(this.text, this.textPaint,
				(int) Math.round(this.textBounds.width() * 1.2D),
				Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
		bmpCanvas.save();
		bmpCanvas.translate((bitmapWidth - this.textBounds.width()) / 2, 0.0F);
		mTextLayout.draw(bmpCanvas);
		bmpCanvas.restore();
		return bmp;
	}

	public void setViewSize(int w, int h) {
		this.viewWidth = w;
		this.viewHeight = h;
	}

	public void setAlignment(int position) {
		this.alignment = position;
	}

	public void setVisibility(int v) {
		this.visibility = v;
	}

	public void release() {
		mapView = null;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
