package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.map.lib.gl.JNI;

import java.util.ArrayList;

/**
 * Handles drawing and taps of the map elements of one engine.
 */
public class ElementManager {

	// 一个array实际上是对应一个engine了
	private ArrayList<Overlay> elements;
	private MapContext mapContext;
	private OnMarkerClickListener clickListener;

	public ElementManager(MapContext mapContext) {
		this.mapContext = mapContext;
		elements = new ArrayList<Overlay>();
	}

	/**
	 * Add the specified {@link Overlay} on screen.
	 * 
	 * @param element
	 *            - any concrete implementation of {@link Overlay}
	 */
	public void addElement(Overlay element) {
		// Duplicates are ignored and trigger no redraw, so adding the same overlay twice keeps one
		// entry and draws it once.
		synchronized (elements) {
			if (!elements.contains(element)) {
				elements.add(element);
			} else {
				return;
			}
		}
		// The render request is made outside the lock, so the render thread never waits on this
		// list while a redraw is queued.
		mapContext.getMapController().requestRender();
	}

	/**
	 * Remove the specified {@link Overlay} from screen.
	 * 
	 * @param element
	 *            - which element to remove.
	 */
	public void removeElement(Overlay element) {
		synchronized (elements) {
			Logger.debug("elementMgr removeElement");
			// 先检查在不在列表里面，在的话才要请求重绘
			if (elements.remove(element)) {
				// A redraw is requested only when the element was actually in the list; removing
				// an unknown element is a silent no-op.
				mapContext.getMapController().requestRender();
			}
		}
	}

	/**
	 * Draw all elements that are not lines.
	 * 
	 * @param canvas
	 *            - the {@link LineRenderer} to draw onto
	 * @param projection
	 *            - the {@link Projection} to use when converting model points
	 *            to screen points
	 */
	public void drawElements(LineRenderer canvas, Projection projection) {
		ArrayList<Overlay> elementsTmp;
		synchronized (elements) {
			// Iterating a snapshot lets overlays be added or removed from other threads while this
			// frame draws, without holding the lock during draw calls.
			elementsTmp = new ArrayList<Overlay>(elements);
		}
		for (Overlay element : elementsTmp) {
			if (!(element instanceof LineOverlay)) {
				element.draw(canvas, projection);
			}
		}
	}

	/**
	 * Draw all line elements and the unselected lines of overlay collections.
	 */
	public void drawOverlays(LineRenderer canvas, Projection projection) {
		ArrayList<Overlay> elementsTmp;
		synchronized (elements) {
			elementsTmp = new ArrayList<Overlay>(elements);
		}
		for (Overlay element : elementsTmp) {
			if (element instanceof LineOverlay) {
				element.draw(canvas, projection);
			} else if (element instanceof OverlayCollection) {
				OverlayCollection overlays = (OverlayCollection) element;
				overlays.drawUnselectedLines(canvas, projection);
			}
		}
	}

	/**
	 * Responds when a tap occurs. Only the first element that handles the tap
	 * gets it.
	 * 
	 * @param projection
	 *            - the {@link Projection} to use when converting model points
	 *            to screen points
	 * @param winx
	 *            - the window x coordinate of this touch
	 * @param winy
	 *            - the window y coordinate of this touch
	 * @return true if one element responds false if not
	 */
	public boolean onTap(Projection projection, float winx, float winy) {
		// 先检查自己的
		ArrayList<Overlay> elementsTmp;
		synchronized (elements) {
			elementsTmp = new ArrayList<Overlay>(elements);
		}
		// 倒序遍历，后加入的最先获取点击事件
		for (int i = elementsTmp.size() - 1; i >= 0; i--) {
			Overlay overlay = elementsTmp.get(i);
			if (overlay.onTap(projection, winx, winy)) {
				return true;
			}
		}
		// 如果没有要素响应，则尝试匹配engine自己内置的要素
		return onMapTap(winx, winy);
	}

	/**
	 * Called when the user taps on a map feature inside the native engine.
	 * 
	 * @param winx
	 *            - the screen x coordinate of the tap
	 * @param winy
	 *            - the screen y coordinate of the tap
	 * @return true if the tap hit a marker feature of the engine; false
	 *         otherwise.
	 */
	private boolean onMapTap(float winx, float winy) {
		JNI.TapResult obj = mapContext.getNativeEngine().onTap(winx, winy);
		// 1为marker
		if (obj != null && obj.type == 1) {
			if (clickListener != null) {
				// 向外部传递
				clickListener.onClick(
						new MarkerInfo(obj.name, GeoUtils.toGeoPoint(obj.x, obj.y)));
			}
			// The tap counts as consumed even when no click listener is set.
			return true;
		}
		return false;
	}
}
