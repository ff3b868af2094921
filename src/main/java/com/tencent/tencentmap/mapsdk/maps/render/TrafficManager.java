/*
 * Keeps one TrafficController per map engine and forwards start, stop and cancel calls to it;
 * calls for an engine never added do nothing. As every controller's close listener, it clears
 * traffic data on all engines, but only when none of them still has traffic on.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.HashMap;
import java.util.Set;

/**
 *
 *实时路况的管理器
 *
 */
public class TrafficManager implements TrafficController.OnCloseListener {

	private HashMap<MapEngine2, TrafficController> engineEntries = new HashMap<MapEngine2, TrafficController>();


	/**
	 * A second add for the same engine keeps the existing controller and ignores the new executor.
	 */
	public void addEngine(MapEngine2 engine, DownloadExecutor downloadExecutor) {
		synchronized (engineEntries) {
			if (!engineEntries.containsKey(engine)) {

				TrafficController entity = new TrafficController(engine, downloadExecutor, this);

				engineEntries.put(engine, entity);
			}
		}
	}

	public void removeEngine(MapEngine2 engine) {
		synchronized (engineEntries) {
			engineEntries.remove(engine);
		}
	}

	private TrafficController getEntry(MapEngine2 engine) {
		synchronized (engineEntries) {
			return engineEntries.get(engine);
		}
	}


	public void updateCities(MapEngine2 engine, String[] cityNames) {
		TrafficController entity = getEntry(engine);
		if (entity != null) {
			entity.updateCities(cityNames);
		}
	}

	public void stopEngine(MapEngine2 engine) {
		TrafficController entity = getEntry(engine);
		if (entity != null) {
			entity.stop();
		}
	}

	public void cancelEngineUpdates(MapEngine2 engine) {
		TrafficController entity = getEntry(engine);
		if (entity != null) {
			entity.cancelUpdates();
		}
	}

	/**
	 * Runs whenever a controller's updater stops. Returns at the first controller still reporting
	 * traffic on, such as one whose updates were only cancelled.
	 */
	@Override
	public void onClose() {
		Set<MapEngine2> keys = engineEntries.keySet();
		MapEngine2 engine = null;
		for (MapEngine2 key : keys) {
			engine = key;
			TrafficController entity = engineEntries.get(key);
			if (entity == null) {
				continue;
			}
			boolean isTrafficOn = entity.isTrafficOn();
			if (isTrafficOn) {
				return;
			}
		}
		// No controller has traffic on, so the traffic data is cleared on every engine.
		for (MapEngine2 key : keys) {
			key.getNativeEngine().refreshTrafficData(null, 0, false, "", false);
		}
	}


}
