/*
 * Polls real-time traffic data per city in the background and hands each result to a
 * Handler.Callback. start and refresh call requestCities, which cancels outstanding tasks, builds
 * one TrafficParams per due city and runs an UpdateTask for each. A task downloads, unzips and
 * checks the data, then sends it as message 2. After each task the RetryTimer schedules the next
 * refresh, so polling goes on until stop. cityNames, lastUpdateTimes and runningTasks are shared
 * by these paths and changed under this object's monitor.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.os.Handler;
import android.os.Message;

import com.tencent.map.lib.gl.JNI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 *实时路况的更新器
 *
 */
public class TrafficUpdater {

	private List<String> cityNames;
	/**
	 * Time of the last request per key, the key being the city name or 全国 for nationwide data;
	 * stop clears it.
	 */
	private HashMap<String, Long> lastUpdateTimes = new HashMap<String, Long>();
	/**
	 * Tasks in flight keyed by request city name; each task removes itself when it finishes.
	 */
	private HashMap<String, UpdateTask> runningTasks = new HashMap<String, UpdateTask>();
	/**
	 * Built as a field, so its no-argument Handler constructor binds to the Looper of the thread
	 * constructing the TrafficUpdater, and refresh runs on that thread.
	 */
	private RetryTimer retryTimer = new RetryTimer();
	private Handler.Callback callback;
	private MapContext mapContext;

	public TrafficUpdater(Handler.Callback callback) {
		this.callback = callback;
	}

	public void setDownloadExecutor(final DownloadExecutor downloadExecutor) {
		this.downloadExecutor = downloadExecutor;
	}

	private DownloadExecutor downloadExecutor;
	private boolean running = false;

	/**
	 * Returns true only on a cold start. While running, a new request goes out only if the first
	 * city's last request is at least a minute old (forced) or the city list differs; in both
	 * cases the retry delay goes back to one minute.
	 */
	public synchronized boolean start(String[] cityNames,MapContext mapContext) {
		Logger.log("start --------");
		this.mapContext = mapContext;
		boolean result = true;
		if (running) {
			if(isForceUpdateNeeded(cityNames)){
				Logger.log("start needForceUpdate");
				requestCities(cityNames,true,mapContext);
				this.cityNames = Arrays.asList(cityNames);
			}else if (hasCityChanged(cityNames)) {
				// 城市列表改变刷新一把
				Logger.log("start city changed");
				requestCities(cityNames,false,mapContext);
				this.cityNames = Arrays.asList(cityNames);
			}
			retryTimer.reset();
			result = false;
		} else {
			Logger.log("start isn't running");
			requestCities(cityNames,true,mapContext);
			this.cityNames = Arrays.asList(cityNames);
			running = true;
			retryTimer.reset();
		}
		return result;
	}

	/**
	 * Sends the close message even when not running.
	 */
	public synchronized void stop() {
		running = false;
		if (retryTimer != null) {
			retryTimer.cancel();
		}
		lastUpdateTimes.clear();
		cancelTasks();
		cityNames = null;
		notifyClose();
	}

	/**
	 * Timer path: re-requests the current list without force, so isUpdateDue drops cities
	 * requested within the current delay.
	 */
	private synchronized void refresh() {
		if (cityNames == null || cityNames.isEmpty()) {
			return;
		}
		String cities[] = cityNames.toArray(new String[cityNames.size()]);
		requestCities(cities, false,mapContext);
	}

	private class RetryTimer extends Handler {

		private int retryCount = 0;
		private int delayMillis = 1000 * 60;

		@Override
		public void handleMessage(Message msg) {
			refresh();
		}

		public synchronized void reset() {
			retryCount = 0;
			delayMillis = 1000 * 60;
		}

		/**
		 * The first three calls after reset wait one minute each and count up; from the fourth on
		 * the wait is three minutes. onPostExecute calls this once per finished task, so two
		 * cities finishing in one round advance retryCount by two.
		 */
		public synchronized void scheduleNext() {
			if (retryCount >= 3) {
				delayMillis = 1000 * 60 * 3;
			} else {
				delayMillis = 1000 * 60;
				retryCount++;
			}
			schedule(delayMillis);
		}

		public synchronized void cancel() {
			if (hasMessages(0)) {
				removeMessages(0);
			}
		}

		public synchronized int getDelay() {
			return delayMillis;
		}

		/**
		 * Removing any pending message first keeps at most one refresh queued.
		 */
		private void schedule(int delayMillis) {
			cancel();
			sendEmptyMessageDelayed(0, delayMillis);
		}
	}

	private class UpdateTask extends BaseTask<TrafficParams, Void, Void> {

		@Override
		protected Void doInBackground(TrafficParams... params) {
			if (params == null || params.length < 1) {
				Logger.log("updateTrafficData params failure");
			}else{
				// An exception from download or parsing is logged and reported as message 3; the
				// finally block drops the task from runningTasks under the updater's lock whatever
				// happened.
				try {
					updateTrafficData(params[0]);
				} catch (Exception ex) {
					Logger.log("updateTrafficData exception:" + Logger.getStackTraceString(ex));
					notifyFailure();
				} finally {
					synchronized (TrafficUpdater.this) {
						if(params[0] != null){
							runningTasks.remove(params[0].cityName);
						}
					}
				}
			}
		
			return null;
		}

		/**
		 * Schedules the next poll after each task completes.
		 */
		@Override
		protected void onPostExecute(Void aVoid) {
			retryTimer.scheduleNext();
		}
	}

	/**
	 * Selects the demo base address only together with Logger.debugMode.
	 */
	public static boolean isDemo = false;
	private void updateTrafficData(TrafficParams params) throws Exception {
		if (params == null) {
			Logger.log("updateTrafficData params failure");
			return;
		}
		
		// The engine's data version goes into DataVersion and picks the minimum length check
		// below.
		int dataVersion = mapContext.getNativeEngine().getDataVersion();
		
		DataVersion.setVersion(dataVersion);
		
		if(params.dataType != DataVersion.getVersion() && params.enabled == false){
			params.enabled = true;
			params.dataType = DataVersion.getVersion();
		}
		String url = buildTrafficUrl(params.cityName,params.dataType);
		if (downloadExecutor != null) {
			byte[] data = null;
			// Up to three attempts, stopping at the first non-null response.
			for (int i = 0; i < 3; i++) {
				Logger.log("i:" + i + " url : " + url);
				data = downloadExecutor.download(url);
				if (data != null) {
					break;
				}
			}

			if (data == null) {
			    Logger.log("net visit failure");
			} else {
				byte[] result = ZipUtils.unzip(data);
				if (result == null){
                    Logger.log("unzip failure");
                } else {
				    int dataLen = result.length;
                    // Version 1 data needs at least 10 bytes and version 2 at least 8; byte 1 of
                    // the unzipped data is an error code that must be 0.
                    if(DataVersion.getVersion() == 1
                            && dataLen < 10){
                        Logger.log("data format failure AMAP");
                        return;
                    }
                    if(DataVersion.getVersion() == 2
                            && dataLen < 8){
                        Logger.log("data format failure NAVINFO");
                        return;
                    }
                    byte errorCode = result[1];

                    if (errorCode != 0) {
                        Logger.log("data not DATA_OK");
                        return;
                    }

                    // Only data longer than 8 bytes carries a time stamp; otherwise the one taken
                    // from the engine's city info stays in params.
                    if(dataLen > 8) {
                        parseTimeStamp(result, params);
                    }
					notifyData(result,params);
					return;
				}
			}
			
		} else {
			Logger.log("no mDownloadExecutor failure");
		}
	}

	/**
	 * For dataType 2, bytes 2 to 5 are read as an int through ByteUtils.toInt and stored as its
	 * decimal string; otherwise the six bytes from offset 2 are decoded as text with the platform
	 * default charset.
	 */
	private void parseTimeStamp(byte[] data, TrafficParams params){
	    if(params.dataType == 2){
	        byte[] timeData = new byte[]{data[2], data[3], data[4], data[5]};
            params.timeStamp = String.valueOf(ByteUtils.toInt(timeData));
        }
	    else {
            params.timeStamp = new String(data, 2, 6);
        }
    }

	/**
	 * The city name is URL-encoded into the c parameter.
	 */
	private  String buildRttUrl(String cityName,int dataType){
		String baseUrl = (Logger.debugMode && isDemo) ? "http://demo-traffic.example/rtt" : "http://traffic.example";
		baseUrl += "/?qt=rtt";
		// 城市参数
		baseUrl += "&c=" + StringUtils.urlEncode(cityName);
		return baseUrl;
	}

	private  String buildTrafficUrl(String cityName,int dataType){
		String baseUrl = buildRttUrl(cityName,dataType);
		baseUrl += "&fm=1";

		return baseUrl;
	}

	/**
	 * Returns false for a null or empty new list. A missing old list or a different length counts
	 * as changed; for equal lengths every old name goes into a map, each new name is removed, and
	 * any leftover means changed. Example: old [A, B] against new [B, A] leaves nothing,
	 * unchanged; against [A, C] B is left, changed. Duplicates collapse in the map, so old [A, A]
	 * against new [A, B] counts as unchanged.
	 */
	private boolean hasCityChanged(String[] cityNames) {
		boolean result = false;
		if (cityNames != null && cityNames.length != 0) {
			result = (this.cityNames == null || cityNames.length != this.cityNames.size());
			if (!result) {
				// 长度相同，判断每个城市是否相同
				HashMap<String, Integer> cities = new HashMap<String, Integer>(this.cityNames.size());
				for (String city : this.cityNames) {
					cities.put(city, 1);
				}
				for (String city : cityNames) {
					cities.remove(city);
				}
				result = !cities.isEmpty();
			}
		}

		return result;
	}

	/**
	 * start and refresh both call this holding the monitor, which guards runningTasks and
	 * lastUpdateTimes.
	 */
	private void requestCities(String[] cityNames, boolean needForceUpdate,MapContext mapContext) {
		// 撤销未完成的任务--------------------------
		cancelTasks();

		ArrayList<TrafficParams> params = buildParams(cityNames, needForceUpdate,mapContext);
		// When nothing is due the timer is still rescheduled, which keeps polling alive without a
		// task to do it.
		if (params != null && !params.isEmpty()) {
			// 构建并执行任务--------------------------
			long curTime = System.currentTimeMillis();
			for (TrafficParams p : params) {
				UpdateTask task = new UpdateTask();
				
				// The dispatch time is recorded before the task runs, so isUpdateDue and
				// isForceUpdateNeeded measure from the request, not from its success.
				runningTasks.put(p.cityName, task);
				lastUpdateTimes.put(p.cityName, curTime);
				task.executeOnExecutor(BaseTask.DEFAULT_EXECUTOR, p);
			}
		} else {
			// 安排下次更新--------------------------
			retryTimer.scheduleNext();
		}
	}

	/**
	 * Keys are copied first so entries can be removed while walking them; cancel(true) also asks
	 * running tasks to be interrupted.
	 */
	private void cancelTasks() {
		if (!runningTasks.isEmpty()) {
			ArrayList<String> keys = new ArrayList<String>(runningTasks.size());
			Iterator itor = runningTasks.entrySet().iterator();
			while (itor.hasNext()) {
				Map.Entry<String, UpdateTask> entry = (Map.Entry) itor.next();
				keys.add(entry.getKey());
			}
			for (String key : keys) {
				UpdateTask task = runningTasks.get(key);
				if (task != null) {
					task.cancel(true);
					runningTasks.remove(key);
				}
			}
		}
		runningTasks.clear();
	}

	/**
	 * Skips empty names and cities the engine has no traffic info for, and keeps only forced or
	 * due ones. Every city marked isChina maps to one nationwide entry named 全国. Example: [A, B,
	 * C] with A and B isChina and all due yields params for 全国 and C.
	 */
	private ArrayList<TrafficParams> buildParams(String[] cityNames, boolean isForce,final MapContext mapContext) {
		MapEngine engine = mapContext.getNativeEngine();
		ArrayList<TrafficParams> results = new ArrayList<TrafficParams>();
		boolean chinaData = false;
		for (String cityName : cityNames) {
			if(StringUtils.isEmpty(cityName)){
				continue;
			}
			
			JNI.CityTrafficInfo info = engine.getTrafficCityInfo(cityName);
			if(info == null){
				continue;
			}
			
			if (isForce || isUpdateDue(cityName)) {
				TrafficParams params = new TrafficParams();
				params.timeStamp = Long.toString(info.timeStamp);
				params.enabled = true;
				
				if (info.isChina){
					if(chinaData){//过滤重复的国内数据
						continue;
					}else{
						chinaData = true;
					}
					params.cityName = "全国";
				}else {
					params.cityName = cityName;
				}
				results.add(params);
			}
		}

		return results;
	}

	/**
	 * A city whose traffic status is not 1 is looked up under 全国. A name never requested counts
	 * from 0 and is always due; otherwise it is due once the current retry delay has passed, so
	 * with a 60000 ms delay a request made 45 s ago is not due.
	 */
	private boolean isUpdateDue(String cityName) {
		
		String name = mapContext.getNativeEngine().getCityTrafficStatus(cityName) != 1 ? "全国" : cityName;
		Long time = lastUpdateTimes.get(name);
		long lastTime = (time == null ? 0 : time);

		return (System.currentTimeMillis() - lastTime >= retryTimer.getDelay());
	}

	/*
	 * 第一个城市在一分钟内没有更新过时，需要强制更新
	 */
	private boolean isForceUpdateNeeded(String[] cityNames) {
		// An empty list never forces and a first city never requested always does; the key uses
		// the same 全国 mapping as isUpdateDue.
		boolean result = true;
		if(cityNames.length != 0){
			String city = cityNames[0];
			
			city = mapContext.getNativeEngine().getCityTrafficStatus(city) != 1 ? "全国" : city;
			
			Long time = lastUpdateTimes.get(city);
			long lastTime = (time == null ? 0 : time);
			
			result = (System.currentTimeMillis() - lastTime < 1000*60) ? false : true;
		}else{
			result = false;
		}
		return result;
	}

	/**
	 * Sends only while running; the array order data, city name, time stamp is what
	 * TrafficController unpacks for message 2.
	 */
	private void notifyData(byte[] trafficData,TrafficParams params) {
		if (running) {
			Message msg = new Message();
			msg.what = 2;
			msg.arg1 = 1;

			msg.obj = new Object[] { trafficData, params.cityName, params.timeStamp };
			callback.handleMessage(msg);
		}
	}

	private void notifyFailure() {
		if (running) {
			Message msg = new Message();
			msg.what = 3;
			callback.handleMessage(msg);
		}
	}

	private void notifyClose() {
		Message msg = new Message();
		msg.what = 1;
		callback.handleMessage(msg);
	}

	/**
	 * One request: the name sent in the URL and used as the task key, the time stamp reported to
	 * listeners, and the data type that selects the time stamp layout.
	 */
	private class TrafficParams {
		String cityName;
		String timeStamp = "0";
		boolean enabled = true;
		int dataType = 2;
	}

}
