/*
 * Shows a payment QR code for one sale and keeps checking until that sale is paid. On creation it
 * reads saleId and the amount from the intent extras, sets result code 32 carrying saleId, and
 * starts a worker thread that asks the server for the sale's two pay URLs. When that reply has
 * status 1, the URLs go into url, a second thread starts polling the sale every five seconds, and
 * the first URL is drawn as a QR bitmap on the UI thread. Tapping rl_onlinePay_wx or
 * rl_onlinePay_zfb redraws the code from url[0] or url[1]. The poll runs while isQurey is true,
 * which onDestroy clears.
 */
package com.zenveria.android.vdj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePayActivity extends Activity implements View.OnClickListener{
	private ImageView iv_barCode,iv_back;
	private RelativeLayout rlWx,rlZfb;
	private TextView tvWx,tvZfb,tv_payMny;
	/**
	 * Bitmap size in pixels; createImage fills a 480 × 480 int array from these, 230,400 entries.
	 */
	private int QR_WIDTH = 480, QR_HEIGHT = 480;
	/**
	 * Index 0 holds wx_url and index 1 holds ali_url once the pay-code reply parses. Until then
	 * both are null, so createImage returns early when a tab is tapped.
	 */
	private String [] url = new String[2];
	/**
	 * Marked volatile because onDestroy writes it on the UI thread while the polling thread reads
	 * it on each pass. It is also checked once before polling starts.
	 */
	private volatile boolean isQurey = true;
	private String saleId;

	private static final String tag = "OnlinePayActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_pay);
		
		initViews();
		initData();
	}
	
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		saleId = bundle.getString("saleId");
		float mny = bundle.getFloat("mny");
		// A missing saleId or an amount of exactly 0 asks the activity to close.
		if(saleId == null || mny == 0){
			finish();
		}
		// 返回时让调用方查询这笔销售的支付结果
		setResult(32, new Intent().putExtra("saleId", saleId));
		// Uses Java's float-to-string conversion, so 12.5f shows as "12.5" and 12f shows as
		// "12.0".
		tv_payMny.setText(mny + "");
		queryData(saleId);
	}

	private void queryData(final String saleId){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on a worker thread because the Http call blocks. A null reply is treated as
				// a network failure and only shows a toast.
				final String response = Http.queryGoodsPayCode(UserInfor.getInstance().getId(), saleId);
				
				if (response == null) {
					//主线程UI更新 ，不可直接使用Toast，否则报异常
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mToast.showToast(OnlinePayActivity.this, "远程服务器响应异常,请检查网络是否通畅!");
						}
					});
				} else {
					// 解析出错时跳出异常
					try {

						JSONObject json = new JSONObject(response);
						int status = json.getInt("status");
						switch (status) {
						case 1:
							// getResultUrl parses the reply again. A missing key leaves that
							// entry, and any entry after it, null.
							url = getResultUrl(response);
							// Skipped if onDestroy has already run, so no poll starts after the
							// screen is gone.
							if (isQurey) {
								querySale(saleId);
							}
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									// The bitmap must be set on the UI thread. The first URL is
									// shown until a tab is tapped.
									createImage(url[0]);
								}
							});
							
							break;
						case 0:
							// Status 0 carries the server's message in data, and it is shown as
							// is.
							final String data = json.getString("data");
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									mToast.showToast(OnlinePayActivity.this, data);
								}
							});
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
	
	/**
	 * Polls the sale on its own thread every five seconds while isQurey holds. A null reply or
	 * status 0 is skipped and the loop sleeps before retrying. A billstatus of "1" or "2" shows a
	 * toast and finishes, and finishing leads to onDestroy, which ends the loop after its current
	 * sleep.
	 */
	private void querySale(final String saleid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				while(isQurey){
					String response = Http.querySale(null, null, null, null, null, null, UserInfor.getInstance().getId(), saleid, null, 0, 0);
					if (response == null) {
						
					} else {
						// 解析出错时跳出异常
						try {
							JSONObject json = new JSONObject(response);
							int status = json.getInt("status");
							switch (status) {
							case 1:
								mLog.d(tag, "==querySale()==   Success !");
								// querySaleResult parses the same reply a second time to pull out
								// billstatus.
								final String billstatus = querySaleResult(response);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// A null or "0" billstatus leaves the screen open, so the
										// next pass checks again.
										if(billstatus == null || billstatus.equals("0")) {
											
										} else if(billstatus != null && billstatus.equals("1")) {
											String s = "已支付";
											mToast.showToast(OnlinePayActivity.this, s);
											finish();
										} else if(billstatus != null && billstatus.equals("2")) {
											String s = "部分支付";
											mToast.showToast(OnlinePayActivity.this, s);
											finish();
										}
										
									}
								});
								break;
							case 0:
								mLog.d(tag, "==querySale()==   Error !" + json.getString("data"));

								break;
							default:
									break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					}
					try {
						// 5 * 1000 ms gives one request every five seconds. An interrupt only cuts
						// this wait short, and the loop carries on while isQurey is true.
						Thread.sleep(5*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			}
		}).start();
	}

	/**
	 * Returns billstatus from the first element of the data array when status is 1, and null
	 * otherwise. For example, {"status":1,"data":[{"billstatus":"1"}]} returns "1", while status
	 * 0, an empty array or a parse error returns null.
	 */
	public static String querySaleResult(String str) {
		String billstatus = null;
		try {
			JSONObject json = new JSONObject(str);
			int status = json.getInt("status");
			
			if (status == 1) {
				JSONArray dataArray = json.getJSONArray("data");
				if(dataArray != null && dataArray.length() > 0){
					JSONObject object = dataArray.getJSONObject(0);
					billstatus = object.getString("billstatus");
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		return billstatus;
	}
	
	/**
	 * Fills a fresh two-entry array from data.wx_url and then data.ali_url. On a JSON error, the
	 * entries not yet filled stay null.
	 */
	private String[] getResultUrl(String response) {
		String[] url = new String[2];
		
		try {
			JSONObject json = new JSONObject(response);
			json = json.getJSONObject("data");
			url[0] = json.getString("wx_url");
			url[1] = json.getString("ali_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	private void initViews(){
		rlWx = (RelativeLayout) findViewById(R.id.rl_onlinePay_wx);
		rlZfb = (RelativeLayout) findViewById(R.id.rl_onlinePay_zfb);
		iv_barCode = (ImageView) findViewById(R.id.iv_barCode);
		tv_payMny = (TextView) findViewById(R.id.tv_payMny);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		tvWx = (TextView)findViewById(R.id.tv_onlinePay_wx);
		tvZfb =(TextView) findViewById(R.id.tv_onlinePay_zfb);
		
        rlWx.setOnClickListener(this);
        rlZfb.setOnClickListener(this);
        iv_back.setOnClickListener(this);
	}

	// 用字符串生成二维码
		private void createImage(String barcodeStr) {
			// Encodes barcodeStr as a QR_WIDTH × QR_HEIGHT QR code and paints it into iv_barCode.
			// Null or empty text returns before any encoding, leaving the current image in place.
			try {
	            // 需要引入core包
	            QRCodeWriter writer = new QRCodeWriter();
	 
	            String text = barcodeStr;
	 
	            if (text == null || "".equals(text) || text.length() < 1) {
	                return;
	            }
	 
	            // 把输入的文本转为二维码
	            BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE,
	                    QR_WIDTH, QR_HEIGHT);
	 
	            System.out.println("w:" + martix.getWidth() + "h:"
	                    + martix.getHeight());
	 
	            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
	            // The UTF-8 hint lets non-ASCII text be encoded. The bitmap below is built from
	            // this second encode.
	            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
	            BitMatrix bitMatrix = new QRCodeWriter().encode(text,
	                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
	            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
	            for (int y = 0; y < QR_HEIGHT; y++) {
	                for (int x = 0; x < QR_WIDTH; x++) {
	                    if (bitMatrix.get(x, y)) {
	                        // Pixels are stored row by row: (x, y) sits at y * 480 + x, so (10, 2)
	                        // lands at 970. 0xff000000 is opaque black and 0xffffffff is opaque
	                        // white.
	                        pixels[y * QR_WIDTH + x] = 0xff000000;
	                    } else {
	                        pixels[y * QR_WIDTH + x] = 0xffffffff;
	                    }
	                }
	            }
	 
	            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
	                    Bitmap.Config.ARGB_8888);
	            // A stride of QR_WIDTH matches the row length used to fill pixels.
	            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
	 
	            iv_barCode.setImageBitmap(bitmap);
	        } catch (WriterException e) {
	            e.printStackTrace();
	        }
		}

		@Override
		public void onClick(View v) {
			Drawable drawable;
			switch(v.getId()){
			case R.id.iv_back:
				finish();
				
				break;
			case R.id.rl_onlinePay_wx:
				drawable = getResources().getDrawable(R.drawable.wx_pay_on);
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
				// url[0] is still null if the pay-code reply hasn't arrived. In that case
				// createImage does nothing, but the tab colours still switch.
				createImage(url[0]);
				rlZfb.setBackgroundColor(Color.parseColor("#e3e1e1"));
				rlWx.setBackgroundColor(Color.parseColor("#2696cb"));
				
				break;
			case R.id.rl_onlinePay_zfb:
				drawable = getResources().getDrawable(R.drawable.wx_pay_off);
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
				createImage(url[1]);
				rlZfb.setBackgroundColor(Color.parseColor("#2696cb"));
				rlWx.setBackgroundColor(Color.parseColor("#e3e1e1"));
				
				break;
			default:break;
			}
			
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The polling loop sees this only at its next check, so it stops after its current request
		// and sleep finish.
		isQurey = false;
	}
	
	
}
