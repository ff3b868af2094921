/*
 * Bound Android service that exposes a payment binder interface for sign-in, sale, void, parameter
 * and key downloads, terminal configuration and record listing. Sale and void first run initEnv,
 * which signs in unless a sign-in is recorded for today or yesterday, and downloads ICC
 * application parameters and CA public keys until each has once succeeded. Progress is kept in the
 * "STATUS" SharedPreferences, which sp opens only in onBind, so binder calls need a prior bind.
 * onCreate binds a separate pinpad service and stores its proxy in BaseApplication.pinpad;
 * onUnbind releases that binding. PostStatus pushes status Bundles to every callback added through
 * registerCallback.
 */
package com.payment;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.acquier.BaseApplication;
import com.acquier.bean.Record;
import com.acquier.bean.aidl.Param;
import com.acquier.ymsz.DowloadICCApp;
import com.acquier.ymsz.DownloadCa;
import com.acquier.ymsz.Sale;
import com.acquier.ymsz.Signin;
import com.jl.pinpad.IRemotePinpad;
import com.jollytech.app.Base16EnDecoder;
import com.jollytech.app.MagCard;
import com.jollytech.app.Platform;
import com.jollytech.app.Rfid;
import com.jollytech.app.Scanner;
import com.jollytech.app.Security;
import com.jollytech.app.SmartCard;
import com.trans.logic.TransactionHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PaymentService extends Service {

	private Context context;
	private static String TAG = "PaymentService";
	private final String POSSTATUS = "STATUS";
	private final String ICCAPP_FLAG = "download icc app";
	private final String CAPK_FLAG = "download capk";
	/**
	 * Holds the day of the last successful sign-in as a yyMMdd string.
	 */
	private final String SIGNIN_DATE = "sign in date";
	SharedPreferences sp;

	/**
	 * Static, so PostStatus can reach it without a service instance; it stays null until the first
	 * registerCallback, and PostStatus then only logs.
	 */
	public static RemoteCallbackList<IRemoteEvent> remoteEvents;

	private IRemotePayment.Stub mbinder = new IRemotePayment.Stub() {

		@Override
		public String getVer() throws RemoteException {

			// Fixed version string, independent of the installed package.
			return "V1.1.1";
		}

		@Override
		public Bundle signIn(Bundle args) throws RemoteException {
			Signin signin = new Signin(context, args);
			SharedPreferences.Editor editor = sp.edit();
			Log.e(TAG, "signIn");
			Bundle outdata = signin.doTransaction();
			// 签到成功后才继续准备环境：失败时 initEnv 会再次签到，在这里调用会无限递归
			if (outdata.getString(PaymentConstantField.RET_CODE, "").equals(
					"0")) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
				// Recording the date before initEnv makes its isSignin check pass, so initEnv
				// moves straight on to the downloads instead of signing in again.
				editor.putString(SIGNIN_DATE, sdf.format(new Date())).commit();
				initEnv();
			}
			return outdata;
		}

		@Override
		public Bundle sale(Bundle args) throws RemoteException {
			// initEnv's outcome is not checked, so the sale proceeds even if sign-in or a download
			// failed.
			initEnv();
			Sale sale = new Sale(context, args);

			return sale.doTransaction();
		}

		@Override
		public Bundle voidSale(Bundle args) throws RemoteException {
			initEnv();
			// The original voucher number is only logged here; args go whole to Void together with
			// a fresh output Bundle.
			Log.e(TAG,
					"origin voucher no is:"
							+ args.getInt(PaymentConstantField.ORG_VOUCHER_NO));
			Bundle outdata = new Bundle();
			int payWay = args.getInt(PaymentConstantField.PAYWAY);
			com.acquier.ymsz.Void mvoid = new com.acquier.ymsz.Void(context,
					args, outdata);
			return mvoid.doTransaction();
		}

		@Override
		public Bundle refund(Bundle args) throws RemoteException {
			return null;
		}

		@Override
		public List<Record> getTransactionRecords() throws RemoteException {
			Bundle records = new Bundle();
			// The query has no conditions, so every stored record is returned.
			List<Record> recordsList = BaseApplication.mRecordDao.queryBuilder()
					.build().list();
			return recordsList;
		}

		@Override
		public void registerCallback(IRemoteEvent callback)
				throws RemoteException {
			if (remoteEvents == null) {
				remoteEvents = new RemoteCallbackList<IRemoteEvent>();
			}
			remoteEvents.register(callback);
		}

		@Override
		public void unregisterCallback(IRemoteEvent callback)
				throws RemoteException {
			if (remoteEvents != null) {
				// Unregistering before any registration is a no-op because the list does not exist
				// yet.
				remoteEvents.unregister(callback);
			}
		}

		@Override
		public void stopProcess() throws RemoteException {
			// Stops the running transaction first, then closes the scanner, magnetic, contactless
			// and contact card readers.
			TransactionHandler.stopProcess();
			Scanner.close();
			MagCard.close();
			Rfid.close();
			SmartCard.close(0);
		}

		@Override
		public Bundle downloadApp(Bundle args) throws RemoteException {
			DowloadICCApp dlapp = new DowloadICCApp(context, args);
			Bundle outdata = dlapp.doTransaction();
			// The flag is set only on result code "0", so a failed download is retried by initEnv
			// on the next sale or void.
			if (outdata.getString(PaymentConstantField.RET_CODE, "").equals("0")) {
				sp.edit().putBoolean(ICCAPP_FLAG, true).commit();
			}
			return outdata;
		}

		@Override
		public Bundle dowloadCapk(Bundle args) throws RemoteException {
			DownloadCa dlcapk = new DownloadCa(context, args);
			Bundle outdata = dlcapk.doTransaction();
			if (outdata.getString(PaymentConstantField.RET_CODE, "").equals("0")) {
				sp.edit().putBoolean(CAPK_FLAG, true).commit();
			}
			return outdata;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			try {
				// Returns true whatever super reports; runtime exceptions thrown by a handler are
				// logged and then rethrown to the binder.
				super.onTransact(code, data, reply, flags);
				return true;

			} catch (RuntimeException e) {
				Log.w("MyClass", "Unexpected remote exception", e);
				throw e;
			}
		}

		@Override
		public Bundle setupConfig(Bundle config) throws RemoteException {
			BaseApplication bapp = (BaseApplication) getApplication();

			// modify host ip
			String ip = config.getString(PaymentConstantField.HOSTIP);
			if (ip != null && ip.length() > 7)
				bapp.getParam().setIp(ip);

			// getInt yields 0 for a missing key, so an absent port keeps the current value.
			int port = config.getInt(PaymentConstantField.HOSTPORT);
			if (port > 0)
				bapp.getParam().setPort(port);

			// modify mid
			String mid = config.getString(PaymentConstantField.MID);
			if (mid != null && mid.length() > 0)
				bapp.getParam().setMid(mid);

			// modify tid
			String tid = config.getString(PaymentConstantField.TID);
			if (tid != null && tid.length() > 0)
				bapp.getParam().setTid(tid);

			// modify tmkid
			int tmkindex = config.getInt(PaymentConstantField.TMKINDEX, -1);
			if (tmkindex >= 0)
				bapp.getParam().setTmkid(tmkindex);

			// modify tmk
			String tmk = config.getString(PaymentConstantField.TMK);
			// The key is stored under getTmkid() after the index update above, so a TMKINDEX and
			// TMK sent together place the key at the new index.
			if (tmk != null) {
				byte[] batmk = Base16EnDecoder.Decode(tmk);
				// Nothing is stored when decoding yields null.
				if (batmk != null)
					Security.StoreTmk(bapp.getParam().getTmkid(), batmk);
			}

			// modify tpdu
			String tpdu = config.getString(PaymentConstantField.TPDU);
			if (tpdu != null)
				bapp.getParam().setTpdu(tpdu);

			// Always returns null; the applied values are not echoed back.
			return null;
		}

		@Override
		public Bundle getupConfig() throws RemoteException {
			// Returns the same keys that setupConfig accepts, except TMK, which is never read
			// back.
			BaseApplication bapp = (BaseApplication) getApplication();
			Param param = bapp.getParam();
			Bundle bundle = new Bundle();
			String ip = param.getIp();
			bundle.putString(PaymentConstantField.HOSTIP, ip);
			int port = param.getPort();
			System.out.println("service === " + port);
			bundle.putInt(PaymentConstantField.HOSTPORT, port);
			String tpdu = param.getTpdu();
			bundle.putString(PaymentConstantField.TPDU, tpdu);
			String mid = param.getMid();

			bundle.putString(PaymentConstantField.MID, mid);
			String tid = param.getTid();
			bundle.putString(PaymentConstantField.TID, tid);

			int tmkindex = param.getTmkid();
			bundle.putInt(PaymentConstantField.TMKINDEX, tmkindex);
			return bundle;
		}

	};

	/**
	 * Set only after a successful downloadApp; nothing in this class clears it.
	 */
	boolean isDownloadICCApp() {
		return sp.getBoolean(ICCAPP_FLAG, false);
	}

	boolean isDownloadCapk() {
		return sp.getBoolean(CAPK_FLAG, false);
	}

	/**
	 * True when the stored date parses and daysBetween(stored, now) is at most 1: yesterday gives
	 * 1 and passes, two days ago gives 2 and fails, and a future stored date gives a negative
	 * count and also passes.
	 */
	boolean isSignin() {
		String lastSignInDate = sp.getString(SIGNIN_DATE, "");

		if (!lastSignInDate.equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
			Date lastdate = null, nowdate = null;
			try {
				lastdate = sdf.parse(lastSignInDate);
			} catch (ParseException e) {
				e.printStackTrace();
				// An unparseable stored date counts as not signed in, which forces a new sign-in.
				return false;
			}
			nowdate = new Date();

			if (daysBetween(lastdate, nowdate) <= 1)
				return true;
		}

		return false;
	}

	// 未完成时依次签到、下载IC卡应用参数和公钥
	private void initEnv() {

		// The steps run in order (sign-in, ICC application download, CA key download); a failed
		// step does not stop the later ones, and each is skipped once its stored flag or date says
		// it has succeeded.
		try {
			Bundle outdata;
			SharedPreferences.Editor editor = sp.edit();
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
			if (!isSignin()) {
				// Calls go to the local stub, not over IPC. On success signIn writes the date and
				// re-enters initEnv, which runs the downloads; back here the date is written again
				// and the download checks below run once more, repeating only downloads that
				// failed.
				outdata = mbinder.signIn(new Bundle());
				if (outdata.getString(PaymentConstantField.RET_CODE, "").equals(
						"0")) {
					editor.putString(SIGNIN_DATE, sdf.format(new Date()))
							.commit();
				}
			}

			if (!isDownloadICCApp()) {
				Log.e(getClass().getName(), "going to download iccapp");
				outdata = mbinder.downloadApp(new Bundle());
				Log.e(getClass().getName(),
						"download iccapp ret code:"
								+ outdata.getString(
										PaymentConstantField.RET_CODE, ""));
				if (outdata.getString(PaymentConstantField.RET_CODE, "").equals(
						"0")) {
					editor.putBoolean(ICCAPP_FLAG, true).commit();
				}
			}

			if (!isDownloadCapk()) {
				Log.e(getClass().getName(), "going to download capk");
				outdata = mbinder.dowloadCapk(new Bundle());
				Log.e(getClass().getName(),
						"download capk ret code:"
								+ outdata.getString(
										PaymentConstantField.RET_CODE, ""));
				if (outdata.getString(PaymentConstantField.RET_CODE, "").equals(
						"0")) {
					editor.putBoolean(CAPK_FLAG, true).commit();
				}
			}
		} catch (RemoteException e) {
			// A RemoteException skips every remaining step; the next sale or void tries them
			// again.
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// sp is assigned here rather than in onCreate, so any binder method that touches sp needs
		// the service to have been bound first.
		sp = getSharedPreferences(POSSTATUS, Context.MODE_PRIVATE);
		return mbinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.e(getClass().getName(),"###############################unbind payment service");
		// The pinpad binding is released when the service reports unbind.
		disconnectPinpad();
		return super.onUnbind(intent);
	}

	/**
	 * 获取两个日期之间的间隔天数
	 * 
	 * @return 相隔天数
	 */
	public static int daysBetween(Date smdate, Date bdate)
			throws android.net.ParseException {
		// Formatting and reparsing with a date-only pattern drops the time of day, so the count is
		// in calendar days: 23:00 on one day and 01:00 on the next give 1, not 0. If parsing
		// fails, the original times are used unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
		try {
			smdate = sdf.parse(sdf.format(smdate));
			bdate = sdf.parse(sdf.format(bdate));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(smdate);
		long time1 = cal.getTimeInMillis();
		cal.setTime(bdate);
		long time2 = cal.getTimeInMillis();
		// Integer division truncates, so any leftover hours after the time-of-day stripping are
		// dropped.
		long between_days = (time2 - time1) / (1000 * 3600 * 24);

		return Integer.parseInt(String.valueOf(between_days));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// A proxy already held in BaseApplication means the pinpad is bound, so no second bind is
		// made.
		if (BaseApplication.pinpad == null) {
			Intent service = new Intent("com.remote.service.PINPAD");
			// Recent Android releases reject implicit intents in bindService, so the intent is
			// first resolved to one concrete component.
			Intent explicitIntent = getExplicitIntent(context, service);
			// When no service or several services match, no bind happens and
			// BaseApplication.pinpad stays null.
			if (explicitIntent != null) {
				bindService(explicitIntent, connection, Context.BIND_AUTO_CREATE);
			}
			System.out.println("===bin service===");
		}
	}

	/**
	 * The same connection object must be passed to unbindService in disconnectPinpad for the
	 * unbind to match this bind.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			Log.e(getClass().getName(), "pinpad disconnected!");
			// Clearing the static lets a later onCreate bind again, and it stops disconnectPinpad
			// from unbinding a connection that is already gone.
			BaseApplication.pinpad = null;
		}

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			Log.e(getClass().getName(), "pinpad connected!!!!");
			// The proxy is shared through BaseApplication and handed to Platform so card-handling
			// code can reach the pinpad.
			BaseApplication.pinpad = IRemotePinpad.Stub.asInterface(arg1);
			Platform.setPinpad(BaseApplication.pinpad);

		}
	};

	@Override
	public void onDestroy() {
		Log.e(TAG,"########################destroy payment");
		super.onDestroy();
	}

	/**
	 * Each beginBroadcast must be matched by finishBroadcast; a RemoteException from one callback
	 * is logged and the loop goes on to the rest.
	 */
	public static void PostStatus(Bundle data) {
		if (remoteEvents != null) {
			int N = remoteEvents.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					remoteEvents.getBroadcastItem(i).postStatus(data);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			remoteEvents.finishBroadcast();
		} else {
			Log.e(TAG, "remoteEvent is NULL");
		}
	}
	
	/**
	 * Unbinding happens only while a proxy is held, so after onServiceDisconnected has cleared it,
	 * no unbindService call is made.
	 */
	void disconnectPinpad(){
		if(BaseApplication.pinpad!=null){
			unbindService(connection);
			BaseApplication.pinpad = null;
		}
	}
	
	/**
	 * Copies the intent and sets its component only when exactly one service resolves; it returns
	 * null when none match or when several do, to avoid an ambiguous choice.
	 */
	public static Intent getExplicitIntent(
			Context context,
			Intent implicitIntent) {

		PackageManager pm = context.getPackageManager();

		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent,0);

		if (resolveInfo == null || resolveInfo.size() != 1) {

			return null;

		}

		ResolveInfo serviceInfo = resolveInfo.get(0);
		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);
		Intent explicitIntent = new Intent(implicitIntent);
		explicitIntent.setComponent(component);

		return explicitIntent;

	}

}
