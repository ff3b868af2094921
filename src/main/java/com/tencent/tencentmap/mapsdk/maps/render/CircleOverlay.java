/*
 * Draws a filled, outlined circle on the GL map and tests touches against it. A static block
 * builds one 60-edge unit circle that every instance shares. draw() moves that circle to the
 * projected center and scales it by the radius, converted from meters to GL units. It then paints
 * the fill and the border with colors from the CircleOptions kept by setOptions, so setOptions
 * must have run before a visible circle is drawn. hitTest() turns the touched screen point back
 * into a geo point and compares an approximate ground distance with the radius.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Color;
import android.graphics.PointF;

import com.tencent.map.lib.gl.GLBufferUtil;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class CircleOverlay extends GLOverlay {
	// 60 edges approximate a circle
	// vertices of a unit circle
	static private FloatBuffer fillVertices;
	static private FloatBuffer strokeVertices;
	private CircleOptions options;
	static {
		// Each array holds 62 two-float vertices. In the fill, vertex 0 is the center and vertices
		// 1 to 61 walk the rim in 6-degree steps; vertex 61 lands on 360 degrees to close the fan.
		float[] fillVerticesDef = new float[31 * 2 * 2];
		float[] strokeVerticesDef = new float[31 * 2 * 2];
		// circle filling(triangle fan)
		fillVerticesDef[0] = 0;
		fillVerticesDef[1] = 0;
		for (int i = 1; i <= 61; i++) {
			fillVerticesDef[i * 2] = (float) Math.cos((i - 1)
					* (2 * Math.PI / 60));
			fillVerticesDef[i * 2 + 1] = (float) Math.sin((i - 1)
					* (2 * Math.PI / 60));
		}
		// circle border(line loop)
		System.arraycopy(fillVerticesDef, 2, strokeVerticesDef, 0,
				fillVerticesDef.length - 2);
		// The rim copy holds fill vertices 1 to 61. The last slot repeats the 0-degree point so
		// the stroke array also has 62 vertices, matching the draw count.
		strokeVerticesDef[strokeVerticesDef.length - 2] = fillVerticesDef[2];
		strokeVerticesDef[strokeVerticesDef.length - 1] = fillVerticesDef[3];
		fillVertices = GLBufferUtil.toFloatBuffer(fillVerticesDef);
		strokeVertices = GLBufferUtil.toFloatBuffer(strokeVerticesDef);
	}
	
	/**
	 * Default center in microdegrees and radius in meters, used until setOptions or the setters
	 * replace them.
	 */
	private GeoPoint center = new GeoPoint(39909230, 116397428);
	private double radius = 1000;
	private Circle circle;
	private GLMapView map = null;
	
	
	public CircleOverlay(GLMapView map){
		this.map = map;
	}

	
	public void setOptions(CircleOptions cirOpt) {
		if(cirOpt != null){
			//set center
			LatLng latlngCenter = cirOpt.getCenter();
			if(latlngCenter != null){
				GeoPoint geoPt = AssetUtil.toGeoPoint(latlngCenter);
				setCenter(geoPt);
			}
			//set radius
			setRadius(cirOpt.getRadius());
			//set strokeWidth
			setStrokeWidth(cirOpt.getStrokeWidth());
			//set color
			setStrokeColor(cirOpt.getStrokeColor());
			setFillColor(cirOpt.getFillColor());
			
			setZIndex(cirOpt.getZIndex());
			setVisible(cirOpt.isVisible());
			
			options = cirOpt;
		}
	}

	/**
	 * Copies the coordinates into this overlay's own GeoPoint, so later changes to the caller's
	 * object do not move the circle; null is ignored.
	 */
	public void setCenter(GeoPoint geo) {
		if(geo != null){
			if(this.center == null){
				this.center = new GeoPoint(geo.getLatitudeE6(), geo.getLongitudeE6());
			}else{
				this.center.setLatitudeE6(geo.getLatitudeE6());
				this.center.setLongitudeE6(geo.getLongitudeE6());
			}
		}
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}
	
	@Override
	public void draw(GL10 gl) {
		Projection projection = map.getProjection();
		if (visible == false || center == null) {
			return;
		}
		gl.glPushMatrix();
		// translate origin to current position.
		PointF point = projection.toPointF(center);
		gl.glTranslatef(point.x, point.y, 0);
		
		//scale
		MapParam mapParam = map.getMapParam();
		double worldPixels = mapParam.getWorldPixels();
		float glScale = mapParam.getGlScale();
		// A ground meter at latitude L covers 1/cos(L) as many Mercator pixels as at the equator,
		// so the radius is stretched first; e.g. 1000 m at 60 degrees becomes 2000.
		double asEqatorMeters = radius/Math.cos(((double)center.getLatitudeE6()/1E6)*Math.PI/180);
		
		//calculate circle size = circle.radius * (worldPixels/EQUATOR) * glScale
		float glLen = (float)((worldPixels/ 4.0076E07) * asEqatorMeters * glScale);
		gl.glScalef(glLen, glLen, 1);
		
		// draw circle fill and stroke.
		drawFill(gl);
		drawStroke(gl);
			
		// Resets the current color to opaque white so the stroke color does not tint what is drawn
		// next.
		gl.glColor4f(1, 1, 1, 1);
		gl.glPopMatrix();		
	}
	

	@Override
	public boolean hitTest(float x, float y) {
		if (center != null) {
			Projection projection = map.getProjection();
			GeoPoint p = projection.toGeo(new PointD(x, y));
			
			// Microdegree offsets are converted to meters before being compared with radius.
			double metersPerE6 = 4.0076E07 / 360 / 1E6;
			double cosLat = Math.cos(((double)center.getLatitudeE6()/1E6)*Math.PI/180);
			return Math.hypot((p.getLatitudeE6() - center.getLatitudeE6()) * metersPerE6,
					(p.getLongitudeE6() - center.getLongitudeE6()) * metersPerE6 * cosLat) <= radius;
		} else {
			return false;
		}
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean isVisible) {
		visible = isVisible;

	}

	@Override
	public void onUpdate() {

	}

	@Override
	public void release() {
		// With center null, draw and hitTest both return early.
		center = null;
		circle = null;
	}

	public void setCircle(Circle c) {
		circle = c;
	}
	// draw the circle filling.
	private void drawFill(GL10 gl) {
		//-->set color
		int fillColor = options.getFillColor();
		int red = Color.red(fillColor);
		int green = Color.green(fillColor);
		int blue = Color.blue(fillColor);
		int alpha = Color.alpha(fillColor);
		gl.glColor4f(red / 255.0f, green / 255.0f, blue / 255.0f, alpha / 255.0f);
		//<--end
		
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, fillVertices);
		
		// Texturing is switched off because the fan carries only positions, no texture
		// coordinates, and switched back on after the draw.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// 62 vertices: the center plus 61 rim points.
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 31 * 2);//0-61

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	
	// draw circle border.
	private void drawStroke(GL10 gl) {
		//-->set color
		int fillColor = options.getStrokeColor();
		int red = Color.red(fillColor);
		int green = Color.green(fillColor);
		int blue = Color.blue(fillColor);
		int alpha = Color.alpha(fillColor);
		gl.glColor4f(red / 255.0f, green / 255.0f, blue / 255.0f, alpha / 255.0f);
		//<--end
		
		gl.glLineWidth(options.getStrokeWidth());
		
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, strokeVertices);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// The line loop also joins the last vertex back to the first; the repeated 0-degree points
		// add no visible segment.
		gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 31 * 2);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
}
