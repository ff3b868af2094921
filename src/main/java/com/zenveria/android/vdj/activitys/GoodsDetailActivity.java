/*
 * Shows one purchase or sale record, chosen by the "enterType" extra: 1 for purchase and 2 for
 * sale. It loads the record on a worker thread and fills the header fields and a list of goods
 * lines on the UI thread. It can also print the record or share it to QQ or WeChat. `onCreate`
 * saves the current shop id, and `onResume` closes the screen if the stored shop id has changed
 * since then. Both the detail query and the share request read a numeric "status" from the JSON
 * response: 0 shows "data" as a toast, 1 means success, and 99 clears the stored shop and closes
 * the screen.
 */
package com.zenveria.android.vdj.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.VdjApplication;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.customs.SharePopupwindow;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.SyncImageLoader;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.yuc.bluetooth.DeviceListActivity;

/**
 * Fields are set in a fixed order: `onCreate` sets `ENTER_TYPE` and `shopid`, `initViews` sets the
 * views and the adapter, and `initListeners` sets `viewParent` and `popup`. The worker threads
 * read these fields later.
 */
public class GoodsDetailActivity extends ParentActivity
{
	/**
	 * Holds 1 for a purchase record or 2 for a sale record. It picks the title, the button action,
	 * the endpoint, the price shown for each line, and the share title.
	 */
	private int ENTER_TYPE;
	private ListView lvDetail;
	private MyAdapter adapter;
	private LinearLayout viewParent;
	private TextView tvTitle, etDiscount, etRemark, tvPens, tvItems,
			tvMoney;
	private Button btnOk;

	private String goodsId;
	/**
	 * Shop id saved when the screen is created. Every request uses it, and `onResume` compares it
	 * with the stored value.
	 */
	String shopid;

	private SyncImageLoader syncImageLoader = new SyncImageLoader();

	// 分享
	private SharePopupwindow popup;

	/**
	 * Dialog
	 */
	private Dialog loadingDialog = null;

	/**
	 * Prints two fixed decimals, so 80 is shown as "80.00".
	 */
	final DecimalFormat df = new DecimalFormat("###.00");

	/**
	 * Created on the first QQ share and reused after that.
	 */
	Tencent mTencent;
	BaseUiListener baseUiListener = new BaseUiListener();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must run before `setContentView`, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_item_detail);

		shopid=SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow();

		goodsId = getIntent().getStringExtra("goodsId");
		// A missing extra falls back to 1, the purchase mode.
		ENTER_TYPE = getIntent().getIntExtra("enterType", 1);

		// `initViews` must run before `initListeners`, which attaches a listener to `btnOk`. The
		// query runs last because its UI update writes to the views and the adapter.
		initViews();
		initListeners();

		queryGoods(goodsId);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(0,R.anim.out_right);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// If another shop has been selected since `onCreate`, this record belongs to the old shop,
		// so the screen closes instead of starting page tracking.
		if(!SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow().equals(shopid)){
			finish();
		}else {
			MobclickAgent.onPageStart("记录详情");
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("记录详情");
		MobclickAgent.onPause(this);
	}



	private void initListeners()
	{
		// 返回按钮
		this.findViewById(R.id.iv_goods_item_detail_back)
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
						overridePendingTransition(0,R.anim.out_right);
					}
				});
		// 返回按钮
		this.findViewById(R.id.textView_goods_item_detail_left)
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
						overridePendingTransition(0,R.anim.out_right);
					}
				});
		// 完成或小票打印
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// In purchase mode the button only closes the screen. In sale mode it opens the
				// device list with the print flag and the record id, and this screen stays open
				// underneath.
				switch (ENTER_TYPE)
				{
					case 1:
						finish();
						overridePendingTransition(0,R.anim.out_right);
						break;
					case 2:
						startActivity(new Intent(GoodsDetailActivity.this,
										DeviceListActivity.class).putExtra("print", true)
										.putExtra("goodsId", goodsId));
						overridePendingTransition(R.anim.in_right,0);
						break;

					default:
						break;
				}
            }
		});
		findViewById(R.id.iv_goods_item_detail_share).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						// 显示窗口
						popup.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
					}
				});
		// Assigned here, after the share click listener, which is fine because the popup is only
		// shown on a later click that uses this view as its anchor.
		viewParent = (LinearLayout) findViewById(R.id.layout_goods_item_detail);
		popup = new SharePopupwindow(this,true);
		// 点击外部可关闭
		popup.setOutsideTouchable(true);
		// Maps the four popup targets onto the `share(isQQ, Qzone)` flags: QQ zone is (true,
		// true), QQ is (true, false), WeChat timeline is (false, true), WeChat chat is (false,
		// false).
		popup.setCallBack(new SharePopupwindow.CallBack()
		{
			@Override
			public void qqkj()
			{
				share(true, true);
			}

			@Override
			public void qq()
			{
				share(true, false);
			}

			@Override
			public void group()
			{
				share(false, true);
			}

			@Override
			public void friend()
			{
				share(false, false);
			}

			@Override
			public void dismiss()
			{
			}
		});
	}

	private void initViews()
	{
		lvDetail = (ListView) findViewById(R.id.listView_goods_item_detail);
		adapter = new MyAdapter(GoodsDetailActivity.this);
		lvDetail.setAdapter(adapter);

		tvTitle = (TextView) findViewById(R.id.tv_goods_item_detail_title);
		// `ENTER_TYPE` is already set by `onCreate`, so the title and button text are fixed once,
		// before any data arrives.
		tvTitle.setText(ENTER_TYPE == 1 ? "进货详情" : "卖货详情");
		etDiscount = (TextView) findViewById(R.id.tv_goods_item_detail_discount);// 折扣
		etRemark = (TextView) findViewById(R.id.tv_goods_item_detail_remark);// 备注
		tvPens = (TextView) findViewById(R.id.tv_goods_item_detail_pen);// 客户名称
		tvItems = (TextView) findViewById(R.id.tv_goods_item_detail_items);// 件
		tvMoney = (TextView) findViewById(R.id.tv_goods_item_detail_hj);// 合计金额
		btnOk = (Button) findViewById(R.id.btn_goods_item_detail_print);// 完成或打印
		switch (ENTER_TYPE)
		{
			case 1:
				btnOk.setText("完成");
				break;
			case 2:
				btnOk.setText("小票打印");
				break;

			default:
				break;
		}
	}

	private void queryGoods(final String goodsId)
	{
		// Without a record id nothing is loaded, and no loading dialog is shown.
		if (goodsId == null) return;
		// Shows the loading dialog on the UI thread before the worker starts. The worker closes it
		// when it finishes.
		reload();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				try
				{
					String response = null;
					// Purchase records come through `DataService`, sale records come from a direct
					// GET, and any other mode leaves `response` null.
					switch (ENTER_TYPE)
					{
						case 1:
							response = DataService.getDetailPurchase(GoodsDetailActivity.this,
									SharedPreferencesManager.getInstance(
											getApplicationContext()).getUserId(),
											goodsId,
											shopid);
							break;

						case 2:
							response = Http
									.httpsGet(
											GoodsDetailActivity.this,
											"http://shop-service.example/wsc/index.php/Vdj/AppSale/sale_detail/userid/"
											+ SharedPreferencesManager
													.getInstance(
															getApplicationContext())
													.getUserId()
											+ "/shop_id/"
											+ shopid
											+ "/sale_id/"
											+ goodsId);
							break;
						default:
							break;
					}
					// A null response skips parsing, but the loading dialog is still closed below.
					if (response != null)
					{
						mLog.d("http", "response:" + response);
						JSONObject result = new JSONObject(response);
						final String data = result.getString("data");
						// Any JSON or parse error in these branches jumps to the catch block, so
						// the screen keeps whatever it already shows.
						switch (result.getInt("status"))
						{
							case 0:
								runOnUiThread(new Runnable()
								{

									@Override
									public void run()
									{
										mToast.showToast(GoodsDetailActivity.this,data);
                                    }
								});

								break;
							case 1:
								{
									result = new JSONObject(data);
									final String discount = result
											.getString("discount"); // 折扣
									final String remark = result
											.getString("remark"); // 备注
									String m;
									// An empty "order_amount" counts as 0, which makes the total
									// be rebuilt from the lines below.
									if (Util.isEmpty(result
											.getString("order_amount")))
									{
										m = "0";
									} else
									{
										m = result.getString("order_amount"); // 合计金额
									}
									final float money = Float.parseFloat(m);
									final String name = result
											.getString("customer_name"); // 客户名称
									JSONArray details = result
											.getJSONArray("detail");
									final List<Detail> lists = new ArrayList<Detail>();
									float mon = 0;
									for (int i = 0; i < details.length(); i++)
									{
										result = details.getJSONObject(i);
										Detail detail = new Detail();
										detail.setBarcode(result
												.getString("barcode"));
										detail.setGoodsname(result
												.getString("goodsname"));
										detail.setNprice(result
												.getString("inprice"));
										detail.setOprice(result
												.getString("goodsprice"));
										detail.setStorenum(result
												.getString("storenum"));
										// "nnum" may hold a decimal string. It is parsed as a
										// float and truncated, so "2.0" becomes 2 and "2.7"
										// becomes 2.
										detail.setNumber((int) Float
												.parseFloat(result
														.getString("nnum")));
										detail.setAmount(result
												.getString("amount"));
										// Images are loaded synchronously on this worker thread,
										// one per line, so every bitmap is ready before the list
										// is shown.
										if (result.getString("img0_url") != null)
										{
											detail.setImg_url(result
													.getString("img0_url"));
											Bitmap btimap = imageLoader(detail
													.getImg_url());
											detail.setGoodsImg(btimap);
										}
										lists.add(detail);
										// Only used when the server total is 0. For example, lines
										// priced 12.5 × 2 and 3 × 1 give 28.
										if (money == 0)
										{
											mon = mon
													+ Float.parseFloat(detail
															.getPrice(ENTER_TYPE))
													* detail.getNumber();
										}
									}
									final float mm = mon;
									// 更新UI
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											// 折扣
											if (!Util.isEmpty(discount)
													&& !discount.equals("10"))
											{
												etDiscount.setText(discount
														+ "折");
												etDiscount
														.setVisibility(View.VISIBLE);
											} else
											{
												etDiscount
														.setVisibility(View.GONE);
											}
											// 备注
											if (Util.isEmpty(remark))
											{
												etRemark.setVisibility(View.GONE);
											} else
											{
												etRemark.setText(remark);
												etRemark.setVisibility(View.VISIBLE);
											}
											// 客户名称
											if (Util.isEmpty(name))
											{
												tvPens.setVisibility(View.GONE);
											} else
											{
												tvPens.setText(name);
												tvPens.setVisibility(View.VISIBLE);
											}
											// 件
											int num = 0;
											for (int i = 0; i < lists.size(); i++)
											{
												num += lists.get(i)
														.getNumber();
											}
											tvItems.setText(num + "");
											// 合计
											tvMoney.setText(getMoney2Decimal(money==0?mm:money));
											// Runs last. An empty line list is ignored by
											// `setList`, so the list stays as it was.
											adapter.setList(lists);
                                        }
                                    });
								}
								break;

							case 99:
								// Clears the stored shop id and name. After that, `onResume` on
								// other screens sees a different shop.
								SharedPreferencesManager
										.getInstance(getApplicationContext())
										.setShopIdNow(null);
								SharedPreferencesManager
										.getInstance(getApplicationContext())
										.setShopNameNow(null);
								final String d = result.getString("data");
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										mToast.showToast(
												GoodsDetailActivity.this,d);
										finish();
									}
								});
								break;
							default:
								break;
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				// Runs after the try/catch, so the dialog closes whether or not parsing succeeded.
				closeLoadingDialog();
			}
		}).start();

	}

	/**
	 * Blocks while loading, so it must not be called on the UI thread. A null or empty URL gives
	 * null, and `getView` then shows the placeholder image.
	 */
	private Bitmap imageLoader(String url)
	{
		Bitmap bitmap;
		if (url != null && !"".equals(url))
		{
			bitmap = syncImageLoader.loadImage(GoodsDetailActivity.this, url);
		} else
		{
			mLog.w("http", "imageLoader    url == null");
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * Creates the dialog lazily and only shows it if it is not already showing. Any error while
	 * creating or showing it is printed and otherwise ignored.
	 */
	private void reload()
	{
		try
		{
			if (loadingDialog == null)
			{
				loadingDialog = Util.createLoadingDialog(this);
			}
			if (loadingDialog != null && !loadingDialog.isShowing())
			{
				loadingDialog.show();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Nulls the field after dismissing, so the next `reload` builds a new dialog.
	 */
	private void closeLoadingDialog()
	{
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/** Inner Class **/
	private class MyAdapter extends BaseAdapter
	{

		/**
		 * Starts empty, so the list shows no rows until `setList` receives at least one line.
		 */
		List<Detail> list = new ArrayList<Detail>();
		private LayoutInflater mInflater = null;

		public MyAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);

		}

		/**
		 * Replaces the whole list only when the new one is non-empty. A null or empty list leaves
		 * the current rows in place.
		 */
		public void setList(List<Detail> list)
		{
			if (list != null && list.size() > 0)
			{
				this.list = list;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return list.get(arg0);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_goods_detail,
						null);
				holder.tvNumber = (TextView) convertView
						.findViewById(R.id.tv_item_goods_detail_number);// 数量
				holder.tvPrice = (TextView) convertView
						.findViewById(R.id.tv_item_goods_detail_money);// 价格
				holder.tvCode = (TextView) convertView
						.findViewById(R.id.tv_item_goods_detail_code);// 条码
				holder.tvGoodsname = (TextView) convertView
						.findViewById(R.id.tv_item_goods_detail_goodaname);// 货物名称
				holder.ivImg = (ImageView) convertView
						.findViewById(R.id.iv_item_goods_detail_img);// 图片
				holder.tvAmount = (TextView) convertView
						.findViewById(R.id.tv_item_goods_detail_amount);// 小计

				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Always true when the list view asks for a row. It only guards the index lookup on
			// `list`.
			if (getCount() > 0)
			{
				Detail detail = list.get(position);
				holder.tvNumber.setText("X" + detail.getNumber());// 数量
				// The price comes from `getPrice(ENTER_TYPE)` and is parsed to a float before
				// display, so "12.50" shows as "¥12.5". The subtotal, by contrast, is shown
				// exactly as the server sent it.
				holder.tvPrice.setText("¥"
						+ Float.parseFloat(detail.getPrice(ENTER_TYPE)));// 价格
				holder.tvCode.setText(detail.getBarcode());// 条码
				holder.tvGoodsname.setText(detail.getGoodsname());// 货物名称
				holder.tvAmount.setText("¥" + detail.getAmount());// 小计
				// 图片
				if (detail.getGoodsImg() != null)
				{
					holder.ivImg.setImageBitmap(detail.getGoodsImg());
				} else
				{
					holder.ivImg.setImageResource(R.drawable.enter_zw);
				}
			}
			return convertView;
		}

		class ViewHolder
		{
			public TextView tvNumber;
			public TextView tvPrice;
			public TextView tvCode;
			public TextView tvGoodsname;
			public ImageView ivImg;
			public TextView tvAmount;
		}
	}

	/**
	 * Applies the discount currently shown in the label to `money`. A label of "8折" becomes 8, so
	 * 100 × 8 / 10 gives "80.00".
	 */
	public String getMoney2Decimal(float money)
	{
		String d = etDiscount.getText().toString().trim();
		if (!Util.isEmpty(d)&&d.contains("折"))
	    {
			d = d.replace("折", "").trim();
	    }
		
		// Empty text or the string "null" counts as "10", so the total passes through unchanged:
		// 100 × 10 / 10 = 100.
		if(d == null||d.equals("null")||d.equals(""))
			d="10";
		
		return df.format(Float.parseFloat(d) * money / 10);
	}
	


	/**
	 * Asks the server to create a share record for this record and mode. On status 1 it hands the
	 * returned link, id and time to QQ or WeChat. `Qzone` picks QQ zone for QQ and the timeline
	 * for WeChat.
	 */
	private void share(final boolean isQQ, final boolean Qzone)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String response = Http
							.httpsGet(
									GoodsDetailActivity.this,
									"http://shop-service.example/wsc/index.php/Vdj/AppUser/user_share/userid/"
											+ SharedPreferencesManager
													.getInstance(
															getApplicationContext())
													.getUserId()
											+ "/shop_id/"
											+ shopid
											+ "/type/"
											+ ENTER_TYPE
											+ "/sale_id/" + goodsId);
					mLog.d("http", "response:" + response);
					JSONObject result = new JSONObject(response);
					final String d = result.getString("data");
					switch (result.getInt("status"))
					{
						case 0:
							runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									mToast.showToast(GoodsDetailActivity.this,d);
                                }
							});

							break;

						case 1:
							// On success, "data" is itself a JSON string holding "share_url", "id"
							// and "time".
							JSONObject json = new JSONObject(d);
							String url = json
									.getString("share_url");
							// The QQ and WeChat share calls are made from this worker thread, not
							// the UI thread.
							if (isQQ)
							{
								qqShare(Qzone,
										url,
										json.getString("id"),
										json.getString("time"));
							} else
							{
								wxShare(Qzone,
										url,
										json.getString("id"),
										json.getString("time"));
							}
							break;
						case 99:
							SharedPreferencesManager
									.getInstance(
											getApplicationContext())
									.setShopIdNow(null);
							SharedPreferencesManager
									.getInstance(
											getApplicationContext())
									.setShopNameNow(null);
							final String data = result.getString("data");
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									mToast.showToast(
											getApplicationContext(),
											data);
									finish();
								}
							});
							break;
						default:
							break;
					}

				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 微信分享
	 * 
	 * @param Qzone
	 *            是否是朋友圈
	 * @param url
	 *            分享链接
	 * @param code
	 *            单号
	 * @param time
	 *            时间
	 */
	private void wxShare(boolean Qzone, final String url, final String code,
			final String time)
	{
		// The flag is set before the request is sent, so it is already true when WeChat reports
		// back.
		VdjApplication.isWxShare=true;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = ENTER_TYPE == 2 ? "微店加卖货详情" : "微店加进货详情";
		msg.description = "单号:" + code
				+ getResources().getString(R.string.line_feed) + "时间:" + time;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.app_share);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// `Qzone` = true posts to the WeChat timeline, and false sends to a chat.
		req.scene = Qzone ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		VdjApplication.api.sendReq(req);
	}

	/**
	 * QQ分享
	 * 
	 * @param Qzone
	 *            是否是Qq空间
	 * @param url
	 *            分享链接
	 * @param code
	 *            单号
	 * @param time
	 *            时间
	 */
	private void qqShare(boolean Qzone, String url, String code, String time)
	{
		// The instance is created only once and reused by later shares.
		if (mTencent == null)
		{
			mTencent = Tencent.createInstance(VdjApplication.QQ_APP_ID,
					getApplicationContext());
		}
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		if (Qzone)
		{
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT,
					QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
		}
		params.putString(QQShare.SHARE_TO_QQ_TITLE, ENTER_TYPE == 2 ? "微店加卖货详情"
				: "微店加进货详情");
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "单号:" + code
				+ getResources().getString(R.string.line_feed) + "时间:" + time);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,
				"http://shop-service.example/wsc/download/vdjLOGO.png");
		// If the package cannot be found, the app name is left out of the bundle and the share
		// still goes ahead.
		try
		{
			// 获取App名称
			PackageInfo pkg = getPackageManager().getPackageInfo(
					getApplication().getPackageName(), 0);
			String appName = pkg.applicationInfo.loadLabel(getPackageManager())
					.toString();
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// Results come back to `baseUiListener`, which ignores all of them.
		mTencent.shareToQQ(this, params, baseUiListener);
	}

	/**
	 * All three callbacks are empty, so completion, error and cancel have no effect on this
	 * screen.
	 */
	private class BaseUiListener implements IUiListener
	{
		@Override
		public void onComplete(Object arg0)
		{
		}

		@Override
		public void onError(UiError arg0)
		{
		}

		@Override
		public void onCancel()
		{
		}
	}
}
