/*
 * Draws a marker bitmap as a textured quad at a geo position, runs an optional animation on it and
 * hit-tests touches. Setters such as setPosition and updateBitmap only record values and flags. On
 * the GL thread, draw() then calls uploadTexture(), which creates or rebinds a MarkerIcon texture
 * through the renderer's id cache, and drawIcon(), which moves the pending target into position
 * and renders. The lock array guards bitmap and cache-key updates against the render thread. An
 * AbstractAnimation drives rotation, alpha, position and scale through animPropertyListener, and
 * its start and end events are posted to the view's handler for the AnimationListener.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import javax.microedition.khronos.opengles.GL10;

public class MarkerOverlay extends GLOverlay {

	public MarkerIcon texture = null;
	protected Bitmap bitmap = null;
	/**
	 * Set by markBitmapChanged; uploadTexture clears it after sending the new bitmap to GL.
	 */
	boolean bitmapChanged = false;
	// make sure modify the bitmap/matrix of texturebitmap is thread safe
	// because the glRender thread donot modify it.
	protected byte[] lock = new byte[0];
	/**
	 * Anchor within the icon, kept in 0..1 by setAnchor.
	 */
	float anchorU = 0.5f, anchorV = 0.5f;
	protected float rotation = 0;
	/**
	 * True for one frame after the animation supplies a rotation axis.
	 */
	protected boolean rotationSet = false;
	
	protected float pivotX = 0;
	protected float pivotY = 0;
	protected float pivotZ = -1;
	
	/**
	 * setBitmap or setCacheKey writes cacheKey; uploadTexture copies it into iconKey, the key used
	 * for the texture cache.
	 */
	protected String cacheKey = null;
	String iconKey = null;
	
	public int width = 0;
	public int height = 0;
	
	/**
	 * setPosition fills targetPosition and sets positionPending. At the next draw,
	 * applyPendingPosition copies the target into position and clears both, so moves take effect
	 * on the render thread.
	 */
	private boolean positionPending = false;  
	protected GeoPoint position = null;  
	protected GeoPoint targetPosition = null;  
	protected GeoPoint endPosition = null;
	protected float alpha = 1;	
	
	
	protected float scaleX = 1, scaleY = 1;
	
	public boolean forceDraw = false;
	public boolean centered = false;
	
	public boolean active = true;
	public boolean clickable = true;
	public boolean draggable = false;
	
	private boolean fixed = false;
	private int fixedX = 0, fixedY = 0;
	
	
	private boolean animating = false;
	/**
	 * Geo point under the fixed screen point when the animation started; null otherwise.
	 */
	private GeoPoint animStartPosition = null;
	
	protected GLMapView glView = null;
	

	public Marker marker = null;
	private AnimationListener animationListener = null;
	private AbstractAnimation animation = null;
	
	private  Runnable startRunnable = new Runnable()
	{
	@Override
	public void run()
	{
		if (animationListener != null)
		{
			animationListener.onAnimationStart();
		}
	}
	};
	private Runnable endRunnable = new Runnable()
	{
	@Override
	public void run()
	{
		if (animationListener != null)
		{
			animationListener.onAnimationEnd();
		}
	}
	};	
	
	/**
	 * Posting endRunnable and startRunnable to the view's handler runs the user listener there
	 * rather than inside the animation callback.
	 */
	private AbstractAnimation.AnimationListener2 animStateListener = new AbstractAnimation.AnimationListener2() {

		@Override
		public void onAnimationFinish() {
			 
			onAnimationFinished();
			
			animStartPosition = null;
			glView.handler.post(endRunnable);
			animating = false;
		}

		@Override
		public void onAnimationStart() {
			animating = true;
			glView.handler.post(startRunnable);
		}
	};
	
    private AbstractAnimation.PropertyListener animPropertyListener = new AbstractAnimation.PropertyListener() {  
        @Override
        public void setRotation(float angle, float pivotx, float pivoty,  
                float pivotz) {  
         	MarkerOverlay.this.rotation = angle;  
            pivotX = pivotx;  
            pivotY = pivoty;  
			pivotZ = pivotz;  
            rotationSet = true;  
        }  

		@Override
		public void setAlpha(float alph) {
			MarkerOverlay.this.alpha = alph;  
		}

		@Override
		public void setGeoPosition(int lat, int lng) {
			if(MarkerOverlay.this.position != null) {
				int dLat = 0;
				int dLon = 0;
				if(animating && animStartPosition != null){
					// While animating from a fixed point, the animated position is shifted by how
					// far the geo point under that screen point has moved since the start. If it
					// was 30000000 and is now 30001000 microdegrees, 1000 is added to each
					// latitude.
					GeoPoint current = glView.getProjection().toGeo(new PointD(fixedX, fixedY));
					dLat = current.getLatitudeE6() - animStartPosition.getLatitudeE6();
					dLon = current.getLongitudeE6() - animStartPosition.getLongitudeE6();
				}
				MarkerOverlay.this.position.setLatitudeE6(lat + dLat);
				MarkerOverlay.this.position.setLongitudeE6(lng + dLon);
			}
		}

		@Override
		public void setTranslation(float scalex, float scaleY) {
			MarkerOverlay.this.scaleX = scalex;  
            MarkerOverlay.this.scaleY = scaleY;  
		}

	};
	
	
	public MarkerOverlay(GLMapView glview) {
		glView = glview;
	}
	
	/**
	 * markOpts.getIcon() is passed straight to setIcon, which reads from it, so the options need
	 * an icon.
	 */
	public void setOptions(MarkerOptions markOpts) {
		if(markOpts != null){
			GeoPoint geoPostion = AssetUtil.toGeoPoint(markOpts.getPosition());
			setPosition(geoPostion);
			setAnchor(markOpts.getAnchorU(), markOpts.getAnchorV());
			setVisible(markOpts.isVisible());
			setRotation(markOpts.getRotation());
			
			setIcon(markOpts.getIcon());
			setAlpha(markOpts.getAlpha());
			setZIndex(markOpts.getZIndex());
			
		}
		
	}
	
	/**
	 * The formatter's cache key replaces the key setBitmap derived, unless the format type is 7.
	 */
	public void setIcon(BitmapDescriptor iconDesc) {
		IconFormatter bmpFormat=iconDesc.getFormater();
		if(bmpFormat != null){
			Bitmap bmpMarker = bmpFormat.createBitmap(glView.getContext());
			updateBitmap(bmpMarker);
			if(bmpFormat.getFormatType() != 7){
				setCacheKey(bmpFormat.getCacheKey());
			}
		}
	}
	
	public void setPosition(GeoPoint geo) {
		if(geo != null){
			if(targetPosition == null){
				targetPosition = new GeoPoint(geo.getLatitudeE6(), geo.getLongitudeE6());
			}else{
				targetPosition.setLatitudeE6(geo.getLatitudeE6());
				targetPosition.setLongitudeE6(geo.getLongitudeE6());				
			}
			markPositionChanged();
		}
	}
	protected void applyPendingPosition() {
		 
		if (positionPending && targetPosition != null) {
			if (position == null) {
				position = new GeoPoint(targetPosition.getLatitudeE6(), targetPosition.getLongitudeE6());
			} else {
				position.setLatitudeE6(targetPosition.getLatitudeE6());
				position.setLongitudeE6(targetPosition.getLongitudeE6());
			}
			positionPending = false;
			targetPosition = null;
		}
	}
	
	
	public GeoPoint getPosition() {
		return position;
	}

	public void setRotation(float fAngle) {
		rotation = fAngle;
	}
	/**
	 * Values outside 0..1 are clamped, e.g. 1.4 becomes 1 and -0.2 becomes 0; an existing texture
	 * gets the new anchor at once.
	 */
	public void setAnchor(float fU, float fV) {
		if (fU > 1)
			fU = 1;
		else if (fU < 0)
			fU = 0;
		if (fV > 1)
			fV = 1;
		else if (fV < 0)
			fV = 0;
		anchorU = fU;
		anchorV = fV;
		if (texture != null) {
			texture.setAnchor(anchorU, anchorV);
		}
	}
	
	private void setCacheKey(String strkey) {
		synchronized (lock) {
			cacheKey = strkey;
		}
	}
	
	/**
	 * The key joins the toString with the class name removed, the hash code, width, height, row
	 * bytes and the center pixel's color, read at (32, 24) for a 64x48 bitmap.
	 */
	protected void setBitmap(Bitmap bmp){
		synchronized (lock) {
			bitmap = bmp;
			cacheKey = bmp.toString();
			if(cacheKey==null) cacheKey = "";
			cacheKey = cacheKey.replace("android.graphics.Bitmap", "");
			int ibmpwidth=bmp.getWidth();
			int ibmphigh =bmp.getHeight();
			cacheKey += ("@" + bmp.hashCode() + "@" + ibmpwidth + "@" + ibmphigh 
					  + "@" + bmp.getRowBytes() );
			cacheKey += ("@"+bmp.getPixel(ibmpwidth/2, ibmphigh/2));
		}
	}
	
	public void updateBitmap(Bitmap bmp) {
		 
		if (bmp != null) {
			setBitmap(bmp);
			markBitmapChanged();
		}
	}

	/**
	 * A recycled or missing bitmap is not flagged, so the changed-bitmap branch of uploadTexture
	 * skips it.
	 */
	public void markBitmapChanged() {
		synchronized (lock) {
			if (bitmap != null && !bitmap.isRecycled())
				bitmapChanged = true;
			}
	}
	
	public void markPositionChanged() {
		if (targetPosition != null) {
			positionPending  = true;
		}
	}
	
	/**
	 * Draws nothing until a texture exists and a position has been applied.
	 */
	protected void drawIcon(GL10 gl) {
		if (texture != null) {
			applyPendingPosition();
			
			if(position == null) return;
			gl.glPushMatrix();
			gl.glLoadIdentity();
			
			boolean boAnimate = updateAnimation(gl);
			
			PointD p;
			if(fixed && !animating)// a fixed marker stays at its fixed screen point
				p = new PointD(fixedX, fixedY);
			else if(centered) {
				// A centered marker follows the map's center point instead of its own position.
				p = glView.getProjection().toPointD(glView.getCenterGeoPoint());
			}else{
				p = this.glView.getProjection().toPointD(this.position);
			}
			double x = p.x;
			// Flips y so the origin is bottom-left: with a view height of 1920, screen y 300
			// becomes 1620.
			double y = this.glView.viewHeight-p.y;
			gl.glTranslatef((float) x, (float) y, 0);
			
			if (rotation != 0) {
				float px = 0, py = 0, pz = -1;
				if(rotationSet){
					px = pivotX;
					py = pivotY;
					pz = pivotZ;
					rotationSet = false;
				}
				// marker angle follows the map rotation
				gl.glRotatef((rotation+glView.getCamera().getRotateAngle()), px, py, pz);
			}
			boolean boSetAlpha = alpha != 1;
			if(boSetAlpha){
				gl.glColor4f(alpha, alpha, alpha, alpha);
			}
			if (scaleX != 1 || scaleY != 1) {
				gl.glScalef(scaleX, scaleY, 1);
			}
			
			texture.render(gl);
			gl.glPopMatrix();
			// Restores opaque white when alpha or an animation may have changed the current color.
			if(boSetAlpha || boAnimate) gl.glColor4f(1, 1, 1, 1);
		}		
	}
	
	
	/**
	 * The first call builds the MarkerIcon, reusing a texture id cached under getIconKey() or
	 * caching the newly created one. Later calls reapply the anchor first. A changed bitmap is
	 * then uploaded or rebound and the method returns. Otherwise the cached texture is rebound,
	 * with a fresh upload only when the cache has no id for the key.
	 */
	public void uploadTexture(GL10 gl) {
		if (texture == null) {
			synchronized (lock) {

				if(bitmap == null) return;
				
				iconKey = cacheKey;
				String strIconId = getIconKey();
				int texName = glView.renderer.getTextureId(strIconId);
				texture = new MarkerIcon(gl, bitmap, anchorU, anchorV, texName, glView);
				if(texName==0) glView.renderer.cacheTexture(strIconId, texture.getTextureId());//将新生成的纹理ID保存，之后只绑定纹理
				width = bitmap.getWidth();    
				height = bitmap.getHeight();
				
				
			}
		} else {
			texture.setAnchor(anchorU, anchorV);
			synchronized (lock) {
				if (bitmapChanged && bitmap != null && !bitmap.isRecycled()) {
					bitmapChanged = false;
					
					iconKey = cacheKey;
					String strIconId = getIconKey();
					int texName = glView.renderer.getTextureId(strIconId);
					if(texName==0){
						texture.setBitmap(gl, bitmap);
						glView.renderer.cacheTexture(strIconId, texture.getTextureId());//将新生成的纹理ID保存，之后只绑定纹理
					}else{
						texture.bindTexture(texName);
						texture.setBitmap(bitmap);//仅修改bitmap
					}
					width = bitmap.getWidth();    
					height = bitmap.getHeight();
					return;
				}
			}
			String strIconId = getIconKey();
			int texName = glView.renderer.getTextureId(strIconId);
			if(texName==0) {
				texture.setBitmap(gl, bitmap);
				glView.renderer.cacheTexture(strIconId, texture.getTextureId());//将新生成的纹理ID保存，之后只绑定纹理
				width = bitmap.getWidth();    
				height = bitmap.getHeight(); 
			} else
				texture.bindTexture(texName);
		}
	}

	/**
	 * Falls back to a per-overlay key when no bitmap key has been copied in yet.
	 */
	protected String getIconKey() {
		return (iconKey != null) ? iconKey : ("GLMarkerOverlay-" + this.getOverlayId());
		
	}

	@Override
	public void draw(GL10 gl) {
		boolean boVisible = isVisible();
		if(boVisible){
			// upload Texture
			uploadTexture(gl);
			// paint the icon.
			drawIcon(gl);
		}
	}

	// hit test against the icon.
	@Override
	public boolean hitTest(float x, float y) {
		boolean boHit;
		// No hit before the first upload or the first applied position, or while not clickable.
		if (!clickable || texture == null || position == null) {
			boHit = false;
		} else {
		
			PointD p;
			if(fixed)// a fixed marker stays at its fixed screen point
				p = new PointD(fixedX, fixedY);
			else
				p = this.glView.getProjection().toPointD(this.position);
			boHit = texture.hitTest(x, y, p);
		}
		return boHit;
	}
	
	/**
	 * Each of these getters forwards to the texture's left, right or top value, so it needs a
	 * texture.
	 */
	public float getOffsetX() {
		return texture.getLeft();
	}

	public float getOffsetY() {
		return texture.getRight();
	}
	
	public float getOffsetZ() {
		return texture.getTop();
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
		glView = null;
		position = null;
		texture = null;
	}

	public void setAnimation(AbstractAnimation animate){
		animation = animate ;
		if(animation != null){
			animation.setListener(animStateListener);
			animation.setProperty(animPropertyListener);
    	}
    }
	    

	/**
	 * Returns false without an animation; otherwise starts from the current position toward
	 * endPosition.
	 */
	public boolean startAnimation(){
		if (animation == null) {
			return false;
		}
		
		GeoPoint fromLocation = position;
		// a fixed marker animates from the geo point under its fixed screen point
		if(fixed){
			fromLocation = glView.getProjection().toGeo(new PointD(fixedX, fixedY));
			animStartPosition = new GeoPoint(fromLocation);
		}
    	return animation.start(fromLocation, endPosition);
    }
	
	/**
	 * Advances the animation one step and requests another frame while it is still running.
	 * Returns true whenever an animation is set, even a finished one, so drawIcon then resets the
	 * color.
	 */
	protected boolean updateAnimation(GL10 gl){
		boolean animExists = false;
		if (animation != null) {
			animation.update();
			boolean isAnimFinished = animation.isRunning();
			if (isAnimFinished) {
				glView.onReady().refresh();
			}
    	} else
    		return animExists;
		return true;
	}
	
	
	/**
	 * Hook for subclasses, called before the end event is posted.
	 */
	protected void onAnimationFinished(){
		
	}
	
	public  void setAnimationListener(AnimationListener listener) {
		this.animationListener = listener;
	}
	
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	
	public void setClickable(boolean click) {
		this.clickable = click;
	}
	
	
	
	@Override
	public void setZIndex(float index) {
		zIndex = index;
	}
	
	public float getRotation(){
		return rotation;
	}
	
	public boolean isFixed(){
		return fixed;   	
	}
	
	public Point getFixedPoint() {
		return new Point(fixedX, fixedY);
	}
	@Override
	public boolean supportsSegments() {
		return true;
	}
	
	public boolean isAnimating() {
		return animating;
	}
	
	public boolean hasTexture() {
		return texture != null;
	}
}
