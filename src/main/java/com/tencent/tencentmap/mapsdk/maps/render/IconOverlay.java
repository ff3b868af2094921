/*
 * Draws a bitmap icon at a geo position, or at a fixed screen point, and reports touches on it,
 * using GLMarkerOverlay state such as hitTester, geo and the shared lock. draw() first runs
 * uploadTexture(), which creates or rebinds a GL texture through the renderer's id cache. It then
 * runs drawOverlay(), which places the icon in a center-origin, y-up frame. advance() and
 * onAnimEnd() form a state machine that plays up to three animations around a change and applies
 * the pending bitmap and position partway through. setBitmap and setTargetGeo flag their changes
 * for upload only while pendingUpdate is set.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;
import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

public class IconOverlay extends GLMarkerOverlay {
	private float offsetLeft = 0;
	private float offsetRight = 0;
	private float offsetTop = 0;
	public int touchOffsetX = 0, touchOffsetY = 0;//按下时，手指点击的点相对于图片左上角的偏移量
	private Bitmap pressBitmap = null;
	private boolean pressed = false;
	private boolean enabled = true;
	/**
	 * Progress of the change sequence driven by advance(); None starts it and Appear marks its
	 * last animation.
	 */
	private AnimState animState = AnimState.None;
	private boolean pendingUpdate = false;
	/**
	 * When false, advance() applies a change at once with no animation; set through setVisible2.
	 */
	private boolean animateOnChange = true;
	private boolean shown = false;
	private boolean fixed = false;
	private int fixedX = 0, fixedY = 0;
	private static enum AnimState{None,Appear,DisAppear,MarkerChanged};
	public IconOverlay(GLMapView glview) {
		super(glview);
		flat = true;
	}
	
	public void setOffset(float fLeft, float fRight, float fTop){
		offsetLeft = fLeft;
		offsetRight = fRight;
		offsetTop = fTop;
	}
	
	@Override
	protected void drawOverlay(GL10 gl) {
		boolean boVisible = isVisible();
		if(!boVisible) return;

		// No texture holder yet means uploadTexture has produced nothing to render.
		if(this.hitTester==null) return;
		
		applyTargetGeo();
		if(this.geo == null) return;
		
		gl.glPushMatrix();
		
		gl.glLoadIdentity();
		
		// The result decides whether the color is reset after drawing.
		boolean boAnimate = drawAnimated(gl);
		
		PointD p;
		if(fixed)// a fixed marker stays at its fixed screen point
			p = new PointD(fixedX, fixedY);
		else{
			Projection projection = glView.getProjection();
			p = projection.toPointD(this.geo);
		}
		double x = p.x;
		double y = p.y;
		
		// Shifts the icon horizontally by the mean of the left and right offsets and raises it by
		// offsetTop.
		x += (offsetRight+offsetLeft)/2;
		y -= offsetTop;
		
		// Converts screen pixels (origin top-left, y down) to a frame centered on the view with y
		// up; on a 1080x1920 view the point (540, 960) becomes (0, 0).
		x -= glView.viewWidth/2;
		y = glView.viewHeight/2-y;
		gl.glTranslatef((float) x, (float) y, -glView.getCameraDistance());
		
		
		
		if (rotation != 0) {
			float px = 0, py = 0, pz = -1;
			// The axis supplied with the last animated rotation is used for one frame only; later
			// frames rotate around (0, 0, -1).
			if(rotationSet){
				px = pivotX;
				py = pivotY;
				pz = pivotZ;
				rotationSet = false;
			}
			gl.glRotatef(rotation, px, py, pz);
		}
		
		if (alpha != 1) {
			// Modulates the texture by alpha in every color channel.
			gl.glColor4f(alpha, alpha, alpha, alpha);
		}
		if (scaleX != 1 || scaleY != 1) {
			gl.glScalef(scaleX, scaleY, 1);
		}
		
		hitTester.render(gl);

		gl.glPopMatrix();
		// Only an animated frame restores opaque white.
		if(boAnimate) gl.glColor4f(1, 1, 1, 1);
	}
	
	public boolean isEnabled(){return enabled;}
	
	@Override
	public boolean hitTest(float x, float y) {
		boolean boHit;
		
		if (hitTester == null)
			boHit = false;
		else {
			
			
			PointD p;
			if(fixed)// a fixed marker stays at its fixed screen point
				p = new PointD(fixedX, fixedY);
			else{
				Projection projection = glView.getProjection();
				p = projection.toPointD(this.geo);
			}
			p.x += (offsetRight+offsetLeft)/2;
			p.y -= offsetTop;
			
			boHit = hitTester.hitTest(x, y, p);
			
			if(boHit){
				// The icon is treated as anchored at its bottom center. With p at (100, 200), a
				// 40x60 icon and a touch at (110, 190), the top-left is (80, 140) and the stored
				// offset is (30, 50).
				int iLeftX = ((int)p.x-width/2);
				int iLeftY = ((int)p.y-height);
				touchOffsetX = ((int)x - iLeftX);
				touchOffsetY = ((int)y - iLeftY);
			}else{
				// -1, -1 marks that the last test missed.
				touchOffsetX = -1;
				touchOffsetY = -1;
			}
		}
		return boHit;
	}

	public void setVisible2(boolean boShould){animateOnChange = boShould;}
	
	/**
	 * Sequence: None to DisAppear plays the trafficLayer animator, and DisAppear to MarkerChanged
	 * plays the indoorLayer animator. After that, onAnimEnd applies the bitmap and position, and
	 * MarkerChanged to Appear plays the satelliteLayer animator. When an animator is missing, its
	 * step is skipped and the same call moves on to the next step.
	 */
	public synchronized void advance(boolean boFirst){
		if(!animateOnChange){
			markDirty();
			markGeoPending();
			pendingUpdate = true;
			this.glView.onReady().refresh();
		}
		else{
			// A fresh change restarts the sequence; an icon not yet shown skips straight to the
			// appear step.
			if(boFirst) animState = AnimState.None;
			if(!shown) animState = AnimState.MarkerChanged;
			// Stops an animation still running from an earlier change and reports its end to the
			// listener.
			if(boFirst && this.animator!=null && this.animator.isRunning()){
				this.animator.stop();
				if (animationListener != null)  
					animationListener.onAnimationEnd();
			}
			if(animationListener!=null){
			}
			if(animState==AnimState.None) {
				animState = AnimState.DisAppear;
				if(this.glView.trafficLayer!=null){
					this.setAnimator(this.glView.trafficLayer);
					this.applyAnimation();
					return;
				}
				
			}
			if(animState==AnimState.DisAppear){
				animState = AnimState.MarkerChanged;
				if(this.glView.indoorLayer!=null){
					this.setAnimator(this.glView.indoorLayer);
					this.applyAnimation();
					return;
				}
				else{
					// No animator for this step, so the change is applied now.
					markDirty();
					markGeoPending();
					pendingUpdate = true;
					this.glView.onReady().refresh();
				}
				
				
			}
			if(animState==AnimState.MarkerChanged){
				animState = AnimState.Appear;
				if(this.glView.satelliteLayer!=null){
					this.setAnimator(this.glView.satelliteLayer);
					this.applyAnimation();
				}
				
			}
		}
	}
	
	@Override
	protected void onAnimEnd(){
		// MarkerChanged here means the indoorLayer animation has just ended, so the change is
		// applied before advance() starts the appear animation.
		if(animState==AnimState.MarkerChanged){
			markDirty();
			markGeoPending();
			this.glView.onReady().refresh();
		}
		
		if(animState!=AnimState.Appear)
			advance(false);
		else {
			// The appear animation is over, so later bitmap and geo changes are flagged directly.
			pendingUpdate = true;
			this.glView.onReady().refresh();
		}
	}
	
	public void setShown(boolean boShow){shown = boShow;}
	public void setPendingUpdate(boolean boShould){pendingUpdate = boShould;}
	
	@Override
	protected void updateBitmap(Bitmap bmp) {
		synchronized (lock) {
			bitmap = bmp;
			// The key combines the bitmap's toString, hash, size and row bytes with the thread's
			// CPU time. Repeated calls for one bitmap therefore likely give different keys, and
			// uploadTexture then looks up new cache entries.
			bitmapKey = bmp.toString();
			if(bitmapKey==null) bitmapKey = "";
			bitmapKey = bitmapKey.replace("android.graphics.Bitmap", "");
			int ibmpwidth=bmp.getWidth();
			int ibmphigh =bmp.getHeight();
			
			bitmapKey += ("@" + bmp.hashCode() + "@" + ibmpwidth + "@" + ibmphigh + "@" + bmp.getRowBytes());
			bitmapKey += ("@"+SystemClock.currentThreadTimeMillis());
		}
	}
	
	@Override
	public void setBitmap(Bitmap bmp) {
		if(bmp!=null) {
			// The previous bitmap is recycled only when it is a different, still live object, so
			// passing the same bitmap again keeps it usable.
			if(bitmap != null && bitmap != bmp && !bitmap.isRecycled())
				bitmap.recycle();
			updateBitmap(bmp);
			if(pendingUpdate)
				markDirty();
		}
	}
	
	public void setTargetPosition(GeoPoint geoNext) {
		this.geoOffset = geoNext;
	}
	
	@Override
	public void setTargetGeo(GeoPoint geo) {
		// Copies into targetGeo rather than keeping the caller's object; null is ignored.
		if(geo==null) return;
		if(this.targetGeo==null){
			this.targetGeo = new GeoPoint(geo.getLatitudeE6(), geo.getLongitudeE6());
		}else{
			this.targetGeo.setLatitudeE6(geo.getLatitudeE6());
			this.targetGeo.setLongitudeE6(geo.getLongitudeE6());
		}
		if(pendingUpdate)
			markGeoPending();
	}

	/**
	 * Dropping hitTester makes the next uploadTexture build a new texture holder; both bitmaps are
	 * recycled and cleared.
	 */
	public void release2() {
		if (hitTester != null) {
			hitTester = null;
		}
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
		if(pressBitmap != null && !pressBitmap.isRecycled()){
			pressBitmap.recycle();
			pressBitmap = null;
		}
	}
	
	public void setPressBitmap(Bitmap bmp){
		if(pressBitmap != null && !pressBitmap.isRecycled())
			pressBitmap.recycle();
		pressBitmap = bmp;
	}
	
	/**
	 * The first call wraps the bitmap in a GLTexture with any id cached under getKey() (0 if none)
	 * and caches the new id when none existed. On later calls, a dirty bitmap is re-uploaded or
	 * rebound and the method returns. Otherwise it draws from the press bitmap under a key ending
	 * in _press while pressed, else from the normal bitmap.
	 */
	public void uploadTexture(GL10 gl) {
		if (hitTester == null) {
			synchronized (lock) {
				if(bitmap == null) return;
				
				customKey = bitmapKey;
				String strIconId = getKey();
				int texName = this.glView.renderer.getTextureId(strIconId);
				hitTester = new GLTexture(gl, bitmap, 2,
						texName);
				
				if(texName==0) this.glView.renderer.cacheTexture(strIconId, hitTester.getTextureId());
				width = bitmap.getWidth();
				height = bitmap.getHeight();
			}
		} else {
			synchronized (lock) {
				if (dirty && bitmap != null && !bitmap.isRecycled()) {
					dirty = false;
					
					customKey = bitmapKey;
					String strIconId = getKey();
					int texName = this.glView.renderer.getTextureId(strIconId);
					if(texName==0) {
						hitTester.upload(gl, bitmap);
						this.glView.renderer.cacheTexture(strIconId, hitTester.getTextureId());
					} else
						hitTester.bind(texName);
						
					width = bitmap.getWidth();
					height = bitmap.getHeight();

					return;
				}
			}
			Bitmap mapReCreate = bitmap;
			String strIconId = getKey();

			if(pressed && pressBitmap!=null){
				mapReCreate = pressBitmap;
				strIconId += "_press";
			}
			
			int texName = this.glView.renderer.getTextureId(strIconId);
			if(texName==0) {
				hitTester.upload(gl, mapReCreate);
				this.glView.renderer.cacheTexture(strIconId, hitTester.getTextureId());
				width = mapReCreate.getWidth();
				height = mapReCreate.getHeight();
			} else
				hitTester.bind(texName);
		}
	}
	public boolean setPressed(boolean press){
		// The result is true when the requested value differs from the previous state. The
		// comparison is made before pressed is forced back to false while pendingUpdate is off.
		boolean boUpdate = pressed == press;
		pressed = press;
		
		if(pressed && !pendingUpdate) pressed=false;
		if(boUpdate) return false;
		return true;
	}
	
	@Override
	public void draw(GL10 gl) {
		boolean boVisible = isVisible();
		if(boVisible){
			// upload Texture
			uploadTexture(gl);
			// paint the icon.
			drawOverlay(gl);
		}
	}
	public void setFixed(boolean boFix){ fixed = boFix; }
	
	/**
	 * Screen point in pixels, used instead of the projected geo point while setFixed(true) is in
	 * effect.
	 */
	public void setFixedPoint(int x, int y) {
		fixedX = x;
		fixedY = y;

	}
}
