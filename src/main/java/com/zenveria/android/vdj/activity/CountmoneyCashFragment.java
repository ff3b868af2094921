/*
 * Shows the user's earnings and withdrawal summary fetched from the server, and sends taps to the
 * withdrawal, card-binding or income-detail screens. onResume clears the retry flag and calls
 * queryToCashInfo, which fetches on a background thread and acts on the response status: 1 parses
 * a MyPackage and posts its values to the TextViews, 99 re-queries once, and 0 clears isCanSee. A
 * PAY-action broadcast also triggers a refresh; its receiver is registered in onCreateView and
 * unregistered in onDestroyView. The onCreateView flag makes results that arrive after the view is
 * gone get dropped. The click handlers read myPackage, so they do nothing until a status-1
 * response has been parsed.
 */
package com.zenveria.android.vdj.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.activitys.BindBankCardActivity;
import com.zenveria.android.vdj.activitys.IncomemnyDetailActivity;
import com.zenveria.android.vdj.beans.MyPackage;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.HttpResult;
import com.zenveria.android.vdj.utils.mLog;

import org.json.JSONObject;

/**数钱-提现
 * 
 */
@SuppressLint("NewApi") 
public class CountmoneyCashFragment extends Fragment {
	/**
	 * True from onCreateView until onDestroyView; the query thread checks it before touching the
	 * views.
	 */
	private boolean onCreateView;
	/**
	 * Volatile because the query thread sets it and onResume clears it on the main thread.
	 */
	private volatile boolean toCashRetried;
	private TextView tvBankState,tvMoneyAll,tvMoneyShrea,tvMoneyCash,tvMoneyCashNo,
						tvMoneyWallet,tvMoneyWalletD;
	private MyPackage myPackage;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.zenveria.android.vdj.CountmoneyCashFragment.PAY")) {
				queryToCashInfo();
			}
		}
	};
	/**
	 * Starts true, set true on status 1 and false on status 0; other statuses leave it as it was.
	 * Read through isCanSee().
	 */
	private boolean isCanSee=true;
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.zenveria.android.vdj.CountmoneyCashFragment.PAY");
		// Paired with the unregister in onDestroyView, so each view creation registers the
		// receiver exactly once.
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		onCreateView=true;
		registerBoradcastReceiver();
		View v=inflater.inflate(R.layout.fragment_countmoney_cash, container, false);
		tvBankState=(TextView) v.findViewById(R.id.tv_countmoney_money_bank);
		tvMoneyAll=(TextView) v.findViewById(R.id.tv_countmoney_money_all);
		tvMoneyShrea=(TextView) v.findViewById(R.id.tv_countmoney_money_share);
		tvMoneyCash=(TextView) v.findViewById(R.id.tv_countmoney_money_cash);
		tvMoneyCashNo=(TextView) v.findViewById(R.id.tv_countmoney_money_cash_no);
		tvMoneyWallet=(TextView) v.findViewById(R.id.tv_countmoney_money_wallet);
		tvMoneyWalletD=(TextView) v.findViewById(R.id.tv_countmoney_money_wallet_d);
		TextView tvCash=(TextView) v.findViewById(R.id.tv_countmoney_cash);
		tvCash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (myPackage!=null) {
					// Withdrawal opens only when both phone and bank states equal 1, and it passes
					// the remaining amount along; otherwise the binding screen opens with the
					// current states.
					if (myPackage.getPhoneState()==1&&myPackage.getBankState()==1) {
						startActivity(new Intent(getActivity(),ToCashActivity.class)
								.putExtra("remainmny", myPackage.getRemainmny()));
						getActivity().overridePendingTransition(R.anim.in_right, 0);
					}else{
						startBindBankActivity();
					}
				}
			}
		});
		v.findViewById(R.id.ll_countmoney_money_bank).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startBindBankActivity();
			}
		});
		// These four rows open the same detail activity and differ only in the "type" extra (4, 2,
		// 1, 3).
		v.findViewById(R.id.ll_countmoney_money_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), IncomemnyDetailActivity.class).putExtra("type", 4));
				getActivity().overridePendingTransition(R.anim.in_right, 0);
			}
		});
		v.findViewById(R.id.ll_countmoney_money_all).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), IncomemnyDetailActivity.class).putExtra("type", 2));
				getActivity().overridePendingTransition(R.anim.in_right, 0);
			}
		});
		v.findViewById(R.id.ll_countmoney_money_cash).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), IncomemnyDetailActivity.class).putExtra("type", 1));
				getActivity().overridePendingTransition(R.anim.in_right, 0);
			}
		});
		v.findViewById(R.id.ll_countmoney_money_detail).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), IncomemnyDetailActivity.class).putExtra("type", 3));
				getActivity().overridePendingTransition(R.anim.in_right, 0);
			}
		});
		return v;
	}
	protected void startBindBankActivity() {
		// account data not loaded yet
		if (myPackage==null) return;
		Intent intent=new Intent(getActivity(), BindBankCardActivity.class);
		intent.putExtra("isBindBank", myPackage.getBankState()==1);
		intent.putExtra("isBindPhone", myPackage.getPhoneState()==1);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_right, 0);
	}
	@Override
	public void onResume() {
		super.onResume();
			MobclickAgent.onPageStart("数钱-提现");
		toCashRetried = false;
		queryToCashInfo();
		mLog.w("activityvdj","onResume()    CountmoneyCashFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
			MobclickAgent.onPageEnd("数钱-提现");
	}
	private void queryToCashInfo() {
		new Thread(new Runnable() {
			public void run() {
				try {
					final String response= DataService.queryToCashInfo(getActivity(), 
							SharedPreferencesManager.getInstance(getActivity()).getUserId(), 
							SharedPreferencesManager.getInstance(getActivity()).getShopIdNow());
					mLog.w("http","response:"+response);
					// Together with the next line, parsing goes ahead only when the response is
					// non-null and the view still exists.
					if (response != null || !onCreateView) {
						if (!onCreateView) return;
						JSONObject jSONObject=new JSONObject(response);
						switch (jSONObject.getInt("status")) {
						case 1:
							myPackage=HttpResult.queryToCashInfoResult(response);
							isCanSee=true;
							if (myPackage!=null)
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										tvMoneyShrea.setText("¥"+myPackage.getCommission());
										tvMoneyWallet.setText("¥"+myPackage.getRemainmnyI());
										tvMoneyWalletD.setText(myPackage.getRemainmnyD());
										String mAll="¥"+myPackage.getInmny();
										// Pads one decimal digit to two. For "¥12.5", the dot
										// index is 3 and the length is 5, and 5 − 2 = 3, so it
										// becomes "¥12.50". "¥12" has no dot and "¥12.50" fails
										// the index test, so both are left unchanged.
										if (mAll.contains(".")&&mAll.indexOf(".")==mAll.length()-2) {
											mAll+="0";
										}
										tvMoneyAll.setText(mAll);
										String cash="¥"+myPackage.getTocashmny();
										if (cash.contains(".")&&cash.indexOf(".")==cash.length()-2) {
											cash+="0";
										}
										tvMoneyCash.setText(cash);
										String cashNo="¥"+myPackage.getSettlement();
										if (cashNo.contains(".")&&cashNo.indexOf(".")==cashNo.length()-2) {
											cashNo+="0";
										}
										tvMoneyCashNo.setText(cashNo);
										// When the bank state isn't 1, a fixed placeholder label
										// is shown instead of the bank name.
										tvBankState.setText(myPackage.getBankState()==1?myPackage.getBankName():"未绑定");
									}
								});
							break;
						// Status 99 starts the same query again on a new thread, once per
						// onResume.
						case 99:
							if (!toCashRetried) {
								toCashRetried = true;
								queryToCashInfo();
							}
							break;
						case 0:
							isCanSee=false;
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	public boolean isCanSee() {
		return isCanSee;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		onCreateView=false;
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
}
