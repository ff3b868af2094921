/*
 * Tracks string tags in two bounded lists. A first sighting adds the tag to seenUrls, a second
 * moves it to frequentUrls, and later sightings move it to the end of frequentUrls.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.ArrayList;
import java.util.List;

// Tags seen once are kept in seenUrls; tags seen again move to frequentUrls.
public class UrlHistory {
	private List<String> seenUrls;
	private List<String> frequentUrls;

	private final int capacity;

	public UrlHistory() {
		this.seenUrls = new ArrayList<String>();
		this.frequentUrls = new ArrayList<String>();
		this.capacity = 300;
	}

	public synchronized boolean isAddable(String strUrl) {
		boolean boAddable = false;
		// Tags seen only once are still addable; only null, blank tags and tags already in
		// frequentUrls are refused.
		if (strUrl != null && strUrl.trim().length() != 0
				&& !this.frequentUrls.contains(strUrl)) {
			boAddable = true;
		}

		return boAddable;
	}

	private void trimToCapacity(List<String> listDelete) {
		if (listDelete != null) {
			// At most one oldest entry is dropped, and only when the list already exceeds
			// capacity. A list therefore grows to 301 entries and then stays at 301 after each
			// add.
			if (listDelete.size() > this.capacity) {
				listDelete.remove(0);
			}
		}
	}

	public synchronized void recordAccess(String strTag) {
		if (strTag == null) {
			return;
		}

		if (strTag.trim().length() != 0) {
			if (this.frequentUrls.contains(strTag)) {
				// Remove then add moves the tag to the end, keeping the least recently used entry
				// at the front, where trimming removes first.
				this.frequentUrls.remove(strTag);
				this.frequentUrls.add(strTag);
			} else if (this.seenUrls.contains(strTag)) {
				this.trimToCapacity(this.frequentUrls);
				this.frequentUrls.add(strTag);
				this.seenUrls.remove(strTag);
			} else {
				this.trimToCapacity(this.seenUrls);
				this.seenUrls.add(strTag);
			}
		}
	}
}
