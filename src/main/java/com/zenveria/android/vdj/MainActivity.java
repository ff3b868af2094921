/*
 * Drives the launch screen. It shows a cached or freshly downloaded ad image with a skip
 * countdown, or plays an ad video, then checks for a newer app version and either installs an
 * update or signs the user in. Background threads do the network and file work and hand UI changes
 * back through the handler, runOnUiThread or handler.post. The flag isDestroy, set in onDestroy,
 * tells those threads to stop acting on this activity, and isGo stops the countdown once the user
 * skips. netWork is the one entry into the version check, reached from the skip button, the end of
 * the countdown, or the video ending or being tapped.
 */
package com.zenveria.android.vdj;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenveria.android.vdj.activity.LoginActivity;
import com.zenveria.android.vdj.activity.WebShopServiceActivity;
import com.zenveria.android.vdj.activitys.VdjMainA;
import com.zenveria.android.vdj.customs.HintPopupWindow;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ParentActivity implements View.OnClickListener {

	private static final String FILE_SEPARATOR = "/";
	/**
	 * The two token values differ from the plain codes 0, 1 and 2 the handler also switches on, so
	 * progress and install messages never collide with them.
	 */
	private static final int UPDARE_TOKEN = 0X29;
	private static final int INSTALL_TOKEN = 0X31;

	/**
	 * All downloaded content lives under a vdj folder in external storage: the ad cache in its ad
	 * subfolder and the update package at FILE_NAME.
	 */
	private static final String FILE_PATH = Environment.getExternalStorageDirectory()
            + FILE_SEPARATOR + "vdj" + FILE_SEPARATOR;
	private static final String FILE_NAME = FILE_PATH + "vdj" + ".apk";

	private String versionName;
	private HintPopupWindow hintPopupWindow;
	private FrameLayout viewParent;
	/**
	 * Percentage written by the download thread and read by the handler when it receives
	 * UPDARE_TOKEN.
	 */
	private int curProgress;
	/**
	 * Created fresh by downFile; the handler, down and the download failure path all cancel it, so
	 * it must exist before any of them run.
	 */
	private ProgressDialog pBar;

	private RelativeLayout llAuto;
	private ImageView ivAuto;
	private TextView tvGo;

	private LinearLayout llTry;
	private LinearLayout llWx;

	private SurfaceView mSurfaceView;

	private MediaPlayer mediaPlayer;
	private ImageView ivlog;

	/**
	 * Runs on the main thread. Code 0 shows the optional update prompt with the new version from
	 * the message bundle, code 1 starts the forced download only if external storage is mounted,
	 * code 2 reveals the skip button, and the two tokens advance or close the download dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDARE_TOKEN:
				pBar.setProgress(curProgress);
				break;
			case INSTALL_TOKEN:
				pBar.cancel();
				// Install follows right after the dialog closes; update verifies the package
				// before launching the installer.
				update();
				break;
			case 0:// 提示升级
				showUpdateDialog(msg.getData().getString("versionName"));
				break;
			case 1:// 提示下载安装包并升级
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					downFile("http://www.shop-app.example/wsc/index.php/Vdj/AppUser/down_apk");
				} else {
					mToast.showToast(MainActivity.this, "SD卡不可用，请插入SD卡");
				}
				break;
			case 2:
				tvGo.setVisibility(View.VISIBLE);
			default:
				break;
			}
		}

	};
	/**
	 * Set once the activity is destroyed; the worker threads check it before acting on results.
	 */
	boolean isDestroy = false;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// May be null if the package lookup fails, which later makes the version check report no
		// update.
		this.versionName = getVersionName(this);

		initViews();

		// Shows any cached ad image at once, before the network refresh. A name counts as an image
		// if it contains .jpg or .png anywhere, and if several match, the last one decoded stays
		// as the background.
		File file = new File(FILE_PATH + "ad/");
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File f : files) {
					if (f.isFile()) {
						if (f.getName().contains(".jpg") || f.getName().contains(".png")) {
							Bitmap mBitmap = BitmapFactory.decodeFile(FILE_PATH + "ad/" + f.getName());
							if (mBitmap != null) {
								Drawable d = new BitmapDrawable(mBitmap);
								ivAuto.setBackground(d);
							}
						}
					}
				}
			}
		}

		// Starts the ad refresh and the skip countdown, both on background threads.
		ad_find();
	}

	/**
	 * Runs two threads: one refreshes the ad from the server, the other counts down and skips to
	 * netWork if nothing else moves on first.
	 */
	private void ad_find() {
		new Thread() {
			public void run() {
				try {
					String response = DataService.ad_find(MainActivity.this);
					mLog.d("http", "response:" + response);
					// A null response or a destroyed activity leaves the cache and the stored link
					// untouched.
					if (response != null && !isDestroy) {
						JSONObject result = new JSONObject(response);
						int status = result.getInt("status");
						switch (status) {
						case 1:
							// 获取图片，视频
							result = result.getJSONObject("data");
							String data = result.getString("ad_img_url");
							String hrefUrl = result.getString("ad_href_url");
							String imgName = result.getString("ad_img_name");
							int type = result.getInt("ad_type");
							// Type 0 means an image ad; any other type treats ad_img_url as a
							// video address and hands it to the media player.
							if (type == 0) {
								// 广告
								SharedPreferencesManager.getInstance(getApplicationContext()).setHrefUrl(hrefUrl);
								if (Util.isEmpty(data) || Util.isEmpty(imgName)) {
									break;
								}
								// Trims the cache to the file named imgName: every other plain
								// file is deleted, so the next launch shows only the current ad.
								boolean hasImage = false;
								final File file = new File(FILE_PATH + "ad/");
								if (!file.exists()) {
									file.mkdirs();
								} else {
									File[] files = file.listFiles();
									if (files != null && files.length > 0) {
										for (File f : files) {
											if (f.isFile()) {
												if (f.getName().equals(imgName)) {
													hasImage = true;
												} else {
													f.delete();
												}
											}
										}
									}
								}

								// Downloads only when the current image is not already cached. The
								// bitmap is shown on the UI thread and written back under imgName
								// as JPEG at full quality, even if the source was a PNG.
								if (!hasImage) {
									byte[] bt = Http.getImage(data);
									if (bt != null) {
										final Bitmap mBitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
										if (!isDestroy && mBitmap != null) {
											runOnUiThread(new Runnable() {
												@SuppressLint("NewApi")
												public void run() {
													Drawable d = new BitmapDrawable(mBitmap);
													ivAuto.setBackground(d);
												}
											});
											File file1 = new File(file, imgName);
											BufferedOutputStream bos = new BufferedOutputStream(
													new FileOutputStream(file1));
											mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
											// 缓冲写入
											bos.flush();
											bos.close();
										}
									}
								}
							} else {
								if (!Util.isEmpty(data)) {
									initBeepSound(data);
								}
							}
							break;
						// Any status other than 1 means no active ad: cached files are wiped and
						// the stored link cleared, so tapping the ad does nothing.
						default:
							final File file = new File(FILE_PATH + "ad/");
							if (!file.exists()) {
								file.mkdirs();
							} else {
								File[] files = file.listFiles();
								if (files != null && files.length > 0) {
									for (File f : files) {
										if (f.isFile()) {
											f.delete();
										}
									}
								}
							}
							SharedPreferencesManager.getInstance(getApplicationContext()).setHrefUrl(null);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		// Counts i from 5 down to -1 with a one-second sleep before each step, showing 5s down to
		// 0s on the skip button and calling the skip handler on the seventh tick, about seven
		// seconds in. It ends early when isGo is set by a manual skip, when the activity is
		// destroyed, or when the ad layout is hidden because the video has started.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					for (int i = 5; i >= -1 && !isGo; i--) {
						Thread.sleep(1000);
						if (isDestroy || llAuto.getVisibility() == View.GONE) {
							i = -1;
							break;
						}
						if (i == -1) {
							// 跳过
							onClick(tvGo);
						} else {
							// Copied to a final local so the posted runnable sees this tick's
							// value.
							final int ii = i;
							handler.post(new Runnable() {

								@Override
								public void run() {
									tvGo.setText("跳过(" + ii + "s)");
								}
							});
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Shows the loading dialog and asks the server for a reply of the form version,flag. A newer
	 * version with flag Y triggers the forced download via code 1; any other newer version
	 * triggers the optional prompt via code 0. With no update, the user goes to the login screen
	 * when no credentials are saved, or is logged in automatically with the stored username and
	 * password.
	 */
	private void netWork() {
		reload();
		new Thread() {
			public void run() {
				String response = Http.getUpDataInfor(MainActivity.this, -1);
				closeLoadingDialog();
				mLog.d("MainActivity", "response:" + response);
				if (Util.isEmpty(response)) {
					// Example: local version 2.0.5 with no reply becomes 2.0.5,N, which compares
					// as equal, so startup goes straight on to login.
					response = versionName + ",N";// 网络不好时，跳过检查更新
				}
				String[] str = response.split(",");
				mLog.d("MainActivity", "versionName:" + versionName);
				if (isUpdataNewVersion(versionName, str[0])) {
					// Example: reply 2.1.0,Y against local 2.0.5 is newer with flag Y, so the
					// download starts without asking.
					if (str.length >= 2 && "Y".equals(str[1])) {
						handler.sendEmptyMessage(1);
					} else {
						Message msg = new Message();
						msg.what = 0;
						Bundle b = new Bundle();
						b.putString("versionName", str[0]);
						msg.setData(b);
						handler.sendMessage(msg);
					}
				} else {
					String[] user = SharedPreferencesManager.getInstance(MainActivity.this).getUser();
					// Empty strings mark a missing saved username or password.
					if (user[0].equals("") || user[1].equals("")) {
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
						finish();
					} else {
						loginHttp("1", user[0], null, user[1], null, null, null, null);
					}
				}
			};
		}.start();
	}

	/**
	 * 比较本地版本与线上版本
	 * 
	 * @return true为线上版本，false为本地版本
	 */
	private boolean isUpdataNewVersion(String versionName, String newVersionName) {
		// Compares dot-separated parts numerically: major first, then minor, then the third part
		// only if it is lower locally. Differing part counts always count as an update, so 1.2
		// against 1.2.1 returns true, while 1.3.0 against 1.2.9 returns false at the minor part. A
		// non-numeric part or a null version returns false, so the update step is skipped.
		if (versionName == null || newVersionName == null) {
			return false;
		}
		try {
			String[] version = versionName.split("[.]");
			String[] newVersion = newVersionName.split("[.]");
			if (version.length != newVersion.length) {
				return true;
			} else {
				if (Integer.parseInt(version[0]) > Integer.parseInt(newVersion[0])) {
					return false;// 主版本变大则不提示更新
				} else if (Integer.parseInt(version[0]) < Integer.parseInt(newVersion[0])) {
					return true;
				} else if (Integer.parseInt(version[1]) > Integer.parseInt(newVersion[1])) {
					return false;// 子版本变大则不提示更新
				} else if (Integer.parseInt(version[1]) < Integer.parseInt(newVersion[1])) {
					return true;
				} else if (version.length > 2 && Integer.parseInt(version[2]) < Integer.parseInt(newVersion[2])) {
					return true;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Prompts with the new version. Confirming starts the same download as a forced update when
	 * storage is mounted, and cancelling follows the same login path as when no update is found.
	 */
	private void showUpdateDialog(String v) {
		hintPopupWindow = new HintPopupWindow(MainActivity.this, "请升级新版本：" + v, "取消", "确定");
		hintPopupWindow.setCallBack(new HintPopupWindow.CallBack() {
			@Override
			public void ok() {// 升级
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					downFile("http://www.shop-app.example/wsc/index.php/Vdj/AppUser/down_apk");
				} else {
					mToast.showToast(MainActivity.this, "SD卡不可用，请插入SD卡");
				}
			}

			@Override
			public void cancel() {
				String[] user = SharedPreferencesManager.getInstance(MainActivity.this).getUser();
				if (user[0].equals("") || user[1].equals("")) {
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
					finish();
				} else {
					loginHttp("1", user[0], null, user[1], null, null, null, null);
				}
			}
		});
		hintPopupWindow.showAtLocation(viewParent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Reads the update text line by line, joins the lines without separators and splits the result
	 * on &. On any failure it returns the initial one-element array, whose single entry is null.
	 * The read blocks on the network.
	 */
	public String[] getUpDateInfo() {
		String path = "http://www.shop-app.example/wsc/index.php/Vdj/AppUser/read_txt";
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = null;
		String[] str = new String[1];
		try {
			reload();
			URL url = new URL(path);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			String info = sb.toString();
			mLog.d("MainActivity", "info:" + info);
			str = info.split("&");
			mLog.d("MainActivity", "str[0]:" + str[0]);

		} catch (Exception e) {
			mLog.e("MainActivity", "Exception");
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		closeLoadingDialog();
		return str;
	}

	/**
	 * Shows a horizontal progress dialog on the calling thread, so it must be called on the main
	 * thread, then streams the package to FILE_NAME in 1 KB chunks on a worker thread.
	 */
	void downFile(final String spec) {
		pBar = new ProgressDialog(MainActivity.this);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setTitle("正在下载");
		pBar.setMessage("请稍候...");
		pBar.setProgress(0);
		pBar.show();
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				pBar.setMax(100);
				try {
					URL url = new URL(spec);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.connect();
					in = conn.getInputStream();
					File filePath = new File(FILE_PATH);
					if (!filePath.exists()) {
						filePath.mkdir();// 如果没有这个目录创建
					}
					// An existing package file at this path is overwritten.
					out = new FileOutputStream(new File(FILE_NAME));
					byte[] buffer = new byte[1024];
					int len;
					long readedLength = 0l;
					len = in.read(buffer);
					mLog.d("MainActivity", "len:" + len);
					while (len != -1) {
						out.write(buffer, 0, len);
						readedLength += len;// 累计下载的文件长度
						mLog.d("MainActivity", "readedLength:" + readedLength);
						// Example: after 4 MB (4,194,304 bytes) have been read, 4 / 8.17 * 100
						// gives 48.96, which is truncated to 48.
						curProgress = (int) (readedLength / 1024f / 1024f / 8.17f * 100);
						handler.sendEmptyMessage(UPDARE_TOKEN);
						len = in.read(buffer);
					}
					// Sent only when the stream ends normally; a failure instead cancels the
					// dialog and shows a retry toast on the main thread.
					handler.sendEmptyMessage(INSTALL_TOKEN);
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							pBar.cancel();
							mToast.showToast(MainActivity.this, "下载失败，请检查网络后重试");
						}
					});
				} finally {
					// Closes the file before the stream and the connection, whether or not the
					// download finished.
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * Does the same as the INSTALL_TOKEN case, but as a runnable posted to the main thread.
	 */
	void down() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				mLog.d("MainActivity", "down");
				pBar.cancel();
				update();
			}
		});
	}

	/**
	 * 调用安装应用
	 */
	void update() {
		// Does nothing if no package was saved. A package that fails the signature check is
		// deleted, so the next attempt downloads it again.
		File appFile = new File(FILE_NAME);
		if (appFile.exists()) {
			if (!isSignedAsThisApp(appFile)) {
				appFile.delete();
				mToast.showToast(MainActivity.this, "安装包校验失败，请重新下载");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(FILE_NAME)), "application/vnd.android.package-archive");
			startActivity(intent);
			SharedPreferencesManager.getInstance(this).clear();
			finish();
		}
	}

	/**
	 * Accepts the package only if its package name matches this app and its signer set equals the
	 * installed app's signer set; comparing as sets ignores order. Missing archive info, empty
	 * signature lists or any exception all yield false.
	 */
	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo own = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns null when the lookup fails.
	 */
	public String getVersionName(Context context) {
		String version = null;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Returns 0 when the lookup fails.
	 */
	public int getVersionCode(Context context) {
		int version = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the worker threads know they must stop updating this activity; the player is
		// released here as well.
		isDestroy = true;
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the loading dialog so it does not outlive the visible screen.
		closeLoadingDialog();
	}

	@SuppressLint("NewApi")
	private void initViews() {
		// Must run after setContentView. onClick handles the skip button and the ad image; the
		// other two layouts fall to its default case and do nothing.
		viewParent = (FrameLayout) findViewById(R.id.layout_main);
		llAuto = (RelativeLayout) findViewById(R.id.rl_main_outo);
		ivAuto = (ImageView) findViewById(R.id.iv_main_outo);

		tvGo = (TextView) findViewById(R.id.btn_main_guide);
		ivlog = (ImageView) findViewById(R.id.imageView_main_guide);

		llTry = (LinearLayout) findViewById(R.id.ll_main_try);
		llWx = (LinearLayout) findViewById(R.id.ll_main_wx);

		TextView tvV = (TextView) findViewById(R.id.textView_main_v);
		// versionName is set in onCreate before this call, so the label shows it.
		tvV.setText("版本：" + versionName);

		tvGo.setOnClickListener(this);
		llTry.setOnClickListener(this);
		llWx.setOnClickListener(this);

		ivAuto.setOnClickListener(this);

		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView_media_play);
		mSurfaceView.getHolder().setFixedSize(176, 144); // 分辨率

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Http.isNetworkConnected(MainActivity.this)) {
			// Registers the callback only while online.
			mSurfaceView.getHolder().addCallback(callback);
		}

	}

	private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		@Override
		public void surfaceCreated(final SurfaceHolder holder) {
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

	};

	/**
	 * Set once the video is ready; the completion handler starts the version check only when it is
	 * true.
	 */
	private boolean isOnPrepared = false;

	/**
	 * Called from the ad thread with a video address. It builds a player only when none exists and
	 * prepares it asynchronously, so the calling thread is not blocked.
	 */
	private void initBeepSound(final String URL_video) {

		if (mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDisplay(mSurfaceView.getHolder());
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.w("http", "装载完成");
					isOnPrepared = true;
					// Playback starts only while the ad layout is still visible, and hiding that
					// layout also ends the countdown thread at its next tick.
					if (llAuto.getVisibility() != View.GONE) {
						if (!mp.isPlaying()) {
							llAuto.setVisibility(View.GONE);
							mp.start();

						}
						// Tapping the logo during playback stops and releases the player and moves
						// straight to the version check.
						ivlog.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								ivlog.setVisibility(View.GONE);
								mediaPlayer.stop();
								mediaPlayer.release();
								netWork();
							}
						});
					}
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						ivlog.setVisibility(View.GONE);
						mediaPlayer.release();
						// Requiring isOnPrepared means a completion with no prior preparation does
						// not start the check.
						if (isOnPrepared) {
							netWork();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(MainActivity.this, Uri.parse(URL_video));
				mediaPlayer.prepareAsync();// 异步
			} catch (Exception e1) {
				// On setup failure the field is cleared, so a later call can build a new player.
				mediaPlayer = null;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Set by the skip handler; the countdown loop stops once it is true.
	 */
	boolean isGo = false;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Opens the stored ad link in the in-app web page, or does nothing when no link is stored.
		case R.id.iv_main_outo:
			String hrefUrl = SharedPreferencesManager.getInstance(getApplicationContext()).getHrefUrl();
			if (!Util.isEmpty(hrefUrl)) {
				startActivity(new Intent(MainActivity.this, WebShopServiceActivity.class).putExtra("tab", "详情")
						.putExtra("url", hrefUrl));
			}
			break;
		case R.id.btn_main_guide:
			// Stopping the countdown first keeps it from triggering a second skip.
			isGo = true;
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			netWork();
			break;
		default:
			break;
		}

	}

	/**
	 * Created lazily by reload and dropped by closeLoadingDialog, so each reload after a close
	 * builds a new dialog.
	 */
	private Dialog loadingDialog = null;

	private void reload() {
		try {
			if (loadingDialog == null) {
				loadingDialog = Util.createLoadingDialog(MainActivity.this);
			}
			// Shown only if not already visible, so repeated calls do not stack dialogs.
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Shows the loading dialog on the main thread, then logs in on a worker thread with the stored
	 * shop id. No reply or status 0 sends the user to the login screen. Status 1 starts the push
	 * service, records the sign-in with the analytics library and opens the main screen. Any other
	 * status leaves this screen open.
	 */
	private void loginHttp(final String loginType, final String username, final String phone, final String pwd, final String mcode,
			final String unionid, final String qqid, final String weiboid) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				reload();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String response = Http.login(MainActivity.this, loginType, username, phone, pwd, mcode, unionid, qqid, weiboid, null,
						null, null, SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow(), -1);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeLoadingDialog();
					}
				});
				// Stops here if the activity died while the request was running.
				if (isDestroy) {
					return;
				}
				if (response == null) {
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
					finish();
				} else {
					try {
						JSONObject result = new JSONObject(response);
						switch (result.getInt("status")) {
						case 0:
							startActivity(new Intent(MainActivity.this, LoginActivity.class));
							finish();
							break;
						case 1:// 登陆成功
								// 启动推送服务
							VdjApplication.getInstance().startPushService(
									SharedPreferencesManager.getInstance(getApplicationContext()).getUserId());
							// 友盟统计
							MobclickAgent.onProfileSignIn(phone);
							SharedPreferencesManager.getInstance(MainActivity.this).setIsFist();
							startActivity(new Intent(MainActivity.this, VdjMainA.class));
							finish();
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}
