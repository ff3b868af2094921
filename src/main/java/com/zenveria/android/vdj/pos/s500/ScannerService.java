/*
 * Background service that polls a scanner through VdjApplication.ddi and rebroadcasts each
 * non-empty text read as a "com.jl.codedata" broadcast with the text in "msg". A read loop runs in
 * a ScannerTask. A screen receiver powers the scanner off and stops the loop on screen off, then
 * powers it on and starts a new task on screen on. The receiver and the loop share cancelFlag and
 * st.
 */
package com.zenveria.android.vdj.pos.s500;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.zenveria.android.vdj.VdjApplication;

import java.util.concurrent.Executors;

public class ScannerService extends Service {

	private boolean sunread = true;
	/**
	 * Read at the top of each loop pass; true makes the loop return.
	 */
	private boolean cancelFlag = false;
	/**
	 * The running read task; set to null on screen off so that the next screen on creates a fresh
	 * one.
	 */
	private ScannerTask st;

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenOReceiver, intentFilter);		
		// A read task starts only when opening the scanner returns 0.
		if (VdjApplication.ddi.ddi_scann_Open() == 0) {
			st = new ScannerTask();
			// Each task runs on its own new cached pool, so its endless loop does not occupy
			// AsyncTask's shared serial executor.
			st.executeOnExecutor(Executors.newCachedThreadPool(),"");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("===onStartCommand===");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		VdjApplication.ddi.ddi_scann_close();
		// The flag ends the loop at its next check, and cancel(true) also interrupts the task's
		// thread.
		cancelFlag = true;
		unregisterReceiver(mScreenOReceiver);
		if (st != null) {
			st.cancel(true);
		}
		SystemClock.sleep(100);
		super.onDestroy();
		System.out.println("scanner services ===onDestroy===");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private class ScannerTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			while (!isCancelled()) {
				if (cancelFlag == true) {
					return "";
				}
				// A null return means nothing was read; the loop logs that and polls again.
				byte data[] = VdjApplication.ddi.ddi_scann_read_data(100);
				if (data != null) {
					System.out.println("返回 === " + VdjApplication.bytesToHexString(data));
					System.out.println(VdjApplication.bytesToHexString(data).substring(0, 2));
					// Reads whose first byte is F8 in hex are only logged and never broadcast.
					if (VdjApplication.bytesToHexString(data).substring(0, 2).equals("F8")) {
						System.out.println("F8");
					}
					else {
						// Bytes are decoded with the platform default charset, and only non-blank
						// trimmed text is sent.
						if (!(new String(data).trim().equals("")) && !(new String(data).trim().equals(null))) {
							send(new String(data).trim());
						}
					}
				}
				else {
					System.out.println("无数据！！！！");
				}
			}
			return "";
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.e(getClass().getName(), "task cancelled!!!!!");
		}
	}

	private BroadcastReceiver mScreenOReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(Intent.ACTION_SCREEN_ON))
			{
				System.out.println("—— SCREEN_ON ——");
				VdjApplication.ddi.ddi_scann_power_on();
				// A new task is created only when none exists. cancelFlag is cleared first, or the
				// new loop would return on its first pass.
				if (st == null) {
					st = new ScannerTask();
					cancelFlag = false;
					st.executeOnExecutor(Executors.newCachedThreadPool(),"");
		        }
			}
			else if(action.equals(Intent.ACTION_SCREEN_OFF))
			{
				System.out.println("—— SCREEN_OFF ——");
				VdjApplication.ddi.ddi_scann_power_off();
				cancelFlag = true;
				if (st != null) {
					st.cancel(true);
				}
				st = null;
			}
		}
	};
	
	private void send(String s) {

		String newString;
		newString = s;
		System.out.println("newString === " + newString);

		// 发送广播
		Intent it = new Intent("com.jl.codedata");
		it.putExtra("msg", newString);
		sendBroadcast(it);
		System.out.println("发送广播");
	}
}
