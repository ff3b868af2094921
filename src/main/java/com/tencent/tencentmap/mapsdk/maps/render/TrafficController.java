/*
 * Runs one map's real-time traffic. It owns a TrafficUpdater, receives its messages through
 * handleMessage, pushes downloaded data into the native engine, asks for a render and tells
 * TrafficListeners about start, stop and each update. trafficOn records that traffic was started
 * and not stopped, and TrafficManager reads it before clearing data.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *城市路况的控制器
 *
 */
public class TrafficController implements Handler.Callback {

	private TrafficUpdater updater;
	private MapContext context;
	private List<TrafficListener> listeners;
	private OnCloseListener terminator;

	public TrafficController(final MapContext context, final DownloadExecutor downloadExecutor, OnCloseListener terminator) {
		this.context = context;
		this.updater = new TrafficUpdater(this);
		this.updater.setDownloadExecutor(downloadExecutor);
		this.terminator = terminator;
		this.listeners = new ArrayList<TrafficListener>();
	}

	/**
	 * updater.start returns true only when the updater was not running, so listeners get onStart
	 * once per start and not on each change to the city list.
	 */
	public void updateCities(String[] cityNames) {
		if (updater.start(cityNames,this.context)) {
			trafficOn = true;
			synchronized (listeners) {
				for (TrafficListener listener : listeners) {
					listener.onStart();
				}
			}
		}
	}

	public void stop() {
		trafficOn = false;
		if (updater != null) {
			updater.stop();
		}
		synchronized (listeners) {
			for (TrafficListener listener : listeners) {
				listener.onStop();
			}
		}
	}

	/**
	 * Unlike stop, leaves trafficOn set and notifies no listener; the updater still sends its
	 * close message.
	 */
	public void cancelUpdates() {
		if (updater != null) {
			updater.stop();
		}
	}

	private boolean trafficOn = false;

	public boolean isTrafficOn() {
		return trafficOn;
	}

	/**
	 * TrafficUpdater calls this directly rather than through a Handler queue, so it runs on the
	 * caller's thread. Message 1 goes to the close listener and message 2 carries {data, city
	 * name, time stamp}; any other code, including the updater's failure message 3, is ignored.
	 * Always returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean result = false;
		switch (msg.what) {
			case 1: {
				Logger.log("handleMessage MSG_CLOSE");
				if (terminator != null) {
					terminator.onClose();
				}
				break;
			}
			case 2: {
				Object[] data = (Object[]) msg.obj;
				byte[] d=(byte[])data[0];
				String cityName=(String)data[1];
				boolean isAllRefresh = true;

				int res = this.updateData(d, d.length,true,cityName, isAllRefresh);
				if (res == -1) {
					Logger.log("handleMessage MSG_UPDATE_DATA result=-1 time:" + (String)data[2]);

				}else{
					Logger.log("handleMessage MSG_UPDATE_DATA success time:" + (String) data[2]);
					synchronized (listeners) {
						for (TrafficListener listener : listeners) {
							listener.onUpdated((String) data[2]);
						}
					}
				}
				break;
			}
			default:
				break;
		}
		return result;
	}


	private int updateData(byte[] d, int len, boolean bSwitch,String cityName, boolean isAllRefresh) {
		// A render request follows every refresh so the new traffic data shows.
		int intResult = context.getNativeEngine().refreshTrafficData(d, len, bSwitch,cityName, true);
		context.getRenderer().requestRender();
		return intResult;
	}

	public interface OnCloseListener {
		void onClose();
	}

}
