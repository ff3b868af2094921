/*
 * Lets the user edit a shop address that arrives in the "address" extra, or fill it from a Tencent
 * location fix started by tapping the map image. initMap builds the location listener before
 * initView wires the map image click that registers it. On the first successful fix the listener
 * centres the map, adds a marker, writes the address text and the jd/wd coordinate strings, and
 * stops updates. The OK button and the hardware back key return the address, jd, wd and position
 * with result code 5.
 */
package com.zenveria.android.vdj.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;

/**
 * 修改商铺地址
 * 
 */
public class ShopAddressActivity extends FragmentActivity {
	private EditText etShopAddress;
	private TencentLocationListener listener;
	private ImageView ivMap;
	private TencentLocationManager locationManager;
	private TencentMap tencentMap;
	/**
	 * Read from the "position" extra (default 0) and sent back unchanged in the result.
	 */
	private int position;
	/**
	 * jd and wd stay null until a successful fix, so the result carries null coordinates if the
	 * user never locates.
	 */
	String jd;
	String wd;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.out_right);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		// requestWindowFeature must run before setContentView, so it comes first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		setContentView(R.layout.activity_address_shop);
		position = getIntent().getIntExtra("position", 0);
		// initMap runs first so the listener exists before any map image tap can register it.
		initMap();
		initView();
	}

	@Override
	protected void onResume() {
		// The screen is forced back to portrait on every resume.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			// 设置竖屏显示
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onDestroy() {
		// locationManager stays null until the map image is first tapped; removing the listener
		// here stops callbacks after the activity is gone.
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
		}
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		etShopAddress = (EditText) findViewById(R.id.et_shop_address);
		Util.setText(etShopAddress, getIntent().getStringExtra("address"), "");
		// The back arrow finishes without calling setResult, so the caller gets no address data
		// from this path.
		findViewById(R.id.iv_shop_address_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.out_right);
			}
		});
		findViewById(R.id.tv_shop_address_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setResult must come before finish for the data to reach the caller.
				setResult();
				finish();
				overridePendingTransition(0, R.anim.out_right);
			}
		});
		ivMap = (ImageView) findViewById(R.id.iv_shop_address_map);
		ivMap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestLocationUpdates();
			}
		});
	}

	/**
	 * Builds the result from the trimmed address text, the coordinate strings, the position and
	 * result code 5.
	 */
	protected void setResult() {
		Intent i = new Intent();
		i.putExtra("address", etShopAddress.getText().toString().trim());
		i.putExtra("jd",jd);
		i.putExtra("wd",wd);
		i.putExtra("position", position);
		setResult(5, i);
	}

	/** 地址的回退 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key stores the same result as the OK button before default back
		// handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initMap() {
		// The listener below uses this map object, so the frag_map fragment must be in the layout.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.frag_map);
		tencentMap = mapFragment.getMap();
		listener = new TencentLocationListener() {
			@Override
			public void onStatusUpdate(String name, int status, String desc) {

			}

			@Override
			public void onLocationChanged(TencentLocation location, int error, String reason) {

				// Any non-OK error is ignored, so updates keep arriving until a fix succeeds.
				if (error == TencentLocation.ERROR_OK) {
					mLog.d("ShopAddressActivity", "Address:" + location.getAddress() + " , District:" + location.getDistrict() + " , wd:"
							+ location.getLatitude() + " , jd:" + location.getLongitude() + " , name:" + location.getName() + " , Street:"
							+ location.getStreet() + " , Town:" + location.getTown() + " , cityName:"
							+ tencentMap.getCityName(new LatLng(location.getLatitude(), location.getLongitude())));
					CameraUpdate cameraSigma = CameraUpdateFactory
							.newCameraPosition(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), 16f, 45f, 45f));
					tencentMap.moveCamera(cameraSigma);
					MarkerOptions mo = new MarkerOptions(new LatLng(location.getLatitude(), location.getLongitude()));
					mo.infoWindowEnable(false);
					// Each successful fix adds a new marker, and earlier markers stay on the map.
					tencentMap.addMarker(mo);
					// The address and the place name are joined with no separator.
					String address = location.getAddress() + location.getName();
					// Longitude goes to jd and latitude to wd as decimal strings, e.g. 116.397
					// becomes "116.397".
					jd=Double.toString(location.getLongitude());
					wd=Double.toString(location.getLatitude());
					etShopAddress.setText("" + address);
					// Updates stop after the first good fix; tapping the map image registers the
					// listener again.
					locationManager.removeUpdates(listener);
				}
			}
		};

	}

	private void requestLocationUpdates() {
		TencentLocationRequest request = TencentLocationRequest.create();
		// Updates are requested every 2000 ms until a successful fix or onDestroy removes the listener.
		request.setInterval(2000);
		request.setRequestLevel(1);
		locationManager = TencentLocationManager.getInstance(this);
		locationManager.requestLocationUpdates(request, listener);
	}
}
