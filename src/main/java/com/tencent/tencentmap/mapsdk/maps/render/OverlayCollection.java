/*
 * Keeps a list of overlays with a selected index and splits drawing into two passes. draw paints
 * every non-line overlay and drawUnselectedLines paints only LineOverlay items; each pass paints
 * the selected item last so it ends up on top. onTap offers the tap to items in rotating order and
 * reports the first hit, with the group and its index, to the selection listener.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.ArrayList;

/**
 *
 *overlay的收集器
 *
 */
public abstract class OverlayCollection<T extends OverlayGroup<E>, E extends Overlay> implements Overlay {

    private T group;

    private ArrayList<E> items;
    private OnItemSelectedListener<E> selectionListener;

    /**
     * Index of the last item that accepted a tap; onTap starts scanning just after it.
     */
    private int lastHitIndex = -1;

    private int selectedIndex = -1;

    /**
     * Paints only LineOverlay items, the selected one included, and that one last.
     */
    public synchronized void drawUnselectedLines(LineRenderer canvas, Projection projection) {

        int selection = getSelectedIndex();
        int size = getCount();
        for (int i = 0; i < size; i++) {
            if (selection != i) {
                E overlay = getItem(i);
                if (overlay != null && (overlay instanceof LineOverlay)) {
                    overlay.draw(canvas, projection);
                }
            }
        }

        E selectedItem = getSelectedItem();
        if (selectedItem != null && selectedItem instanceof LineOverlay) {
            selectedItem.draw(canvas, projection);
        }
    }

    @Override
    public synchronized void draw(LineRenderer canvas, Projection projection) {
        int selection = getSelectedIndex();
        int size = getCount();
        for (int i = 0; i < size; i++) {
            if (selection != i) {
                E overlay = getItem(i);
                if (overlay != null && !(overlay instanceof LineOverlay)) {
                    overlay.draw(canvas, projection);
                }
            }
        }

        E selectedItem = getSelectedItem();
        if (selectedItem != null && !(selectedItem instanceof LineOverlay)) {
            selectedItem.draw(canvas, projection);
        }
    }

    /**
     * Starting after the previous hit makes repeated taps on overlapping items cycle through them.
     * Example: with 3 items and lastHitIndex 1 the order is 2, 0, 1; from the initial -1 it is 0,
     * 1, 2.
     */
    @Override
    public synchronized boolean onTap(Projection projection, float x, float y) {
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                int index = (lastHitIndex + i + 1) % (size);
                E item = items.get(index);
                if (item.onTap(projection, x, y)) {
                    lastHitIndex = index;
                    if (selectionListener != null) {
                        selectionListener.onItemSelected(group, item, index);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * A negative or out-of-range selectedIndex yields null instead of throwing.
     */
    public synchronized E getSelectedItem() {
        return (items != null && selectedIndex >= 0 && items.size() > selectedIndex) ? items.get(selectedIndex) : null;
    }

    public synchronized int getCount() {
        return items == null ? 0 : items.size();
    }

    public synchronized E getItem(int i) {
        return (items != null && i >= 0 && items.size() > i) ? items.get(i) : null;
    }


    public interface OnItemSelectedListener<T extends Overlay> {

        void onItemSelected(OverlayGroup<T> overlayGroup, T marker, int index);
    }

}
