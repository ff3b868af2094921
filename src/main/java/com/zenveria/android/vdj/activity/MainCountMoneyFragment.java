/*
 * Hosts three tabs (profit, debt and cash), swapping a child fragment into one container and
 * coloring the chosen tab. Tapping the time label toggles a popup of four range buttons whose
 * clicks come back to the same onClick. A new range is stored in the static RANKING_TIME_TYPE and
 * forwarded to the profit fragment only while its tab is current. Tab changes also report through
 * OnChangeTabListener whether the profit tab is showing, and hide the time label on the other
 * tabs.
 */
package com.zenveria.android.vdj.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.interfaces.OnChangeTabListener;

@SuppressLint("NewApi")
public class MainCountMoneyFragment extends Fragment implements View.OnClickListener {
	
	private TextView btnProfit,btnDebt,btnCash;
	
	private TextView btnTime;
	
	private LinearLayout llSearch;
	
	private PopupWindow popupwindow;
	
	private OnChangeTabListener onChangeTabListener;
	
	/**
	 * Codes 1, 2, 3 and 5 match today, week, month and year on the popup buttons; being static,
	 * the choice outlives this fragment and is read back in init.
	 */
	public static int RANKING_TIME_TYPE=1;//排行的时间类型！
	
	private CountmoneyCashFragment cashFragment;
	
	private CountmoneyDebtFragment debtFragment;
	
	private CountmoneyProfitFragment profitFragment;
	
	private static final int COUNTMONEY_PROFIT = 1;
	
	private static final int COUNTMONEY_DEBT = 2;
	
	private static final int COUNTMONEY_CASH = 3;
	
	/**
	 * The tab currently shown; initRankingTimeType checks it before notifying the profit fragment.
	 */
	private int TYPE_TAB_COUNTMONEY = COUNTMONEY_PROFIT;//当前页
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_countmoney, container, false);
		init(view);
		
		return view;
	}
	
	
	
	private void init(View view) {
		
		btnTime = (TextView)view. findViewById(R.id.tv_fragment_countmoney_tab);
		btnProfit = (TextView)view. findViewById(R.id.tv_fragment_countmoney_profit);
		btnDebt = (TextView)view. findViewById(R.id.tv_fragment_countmoney_debt);
		btnCash = (TextView)view. findViewById(R.id.tv_fragment_countmoney_cash);
		// Any code other than 1, 2 or 3 shows the year label.
		btnTime.setText(RANKING_TIME_TYPE == 1 ? R.string.today : RANKING_TIME_TYPE == 2 ? R.string.week : RANKING_TIME_TYPE == 3 ? R.string.month : R.string.year);
		llSearch = (LinearLayout)view. findViewById(R.id.ll_fragment_countmoney_search);
		
		btnTime.setOnClickListener(this);
		btnProfit.setOnClickListener(this);
		btnDebt.setOnClickListener(this);
		btnCash.setOnClickListener(this);
		llSearch.setOnClickListener(this);
		
		// Each child is created once per inflated view and reused on every tab switch.
		cashFragment = new CountmoneyCashFragment();
		debtFragment = new CountmoneyDebtFragment();
		profitFragment = new CountmoneyProfitFragment();
		
		// Restores the tab held in TYPE_TAB_COUNTMONEY, which is profit on first creation.
		setFragment(TYPE_TAB_COUNTMONEY);//设置主页面
		
	}



	@Override
	public void onClick(View arg0) {
		
		switch (arg0.getId()) {
		case R.id.tv_fragment_countmoney_tab:
			
			// Tapping the label while the popup shows closes it; otherwise a fresh popup is built
			// each time.
			if(popupwindow != null && popupwindow.isShowing()){
				popupwindow.dismiss();
			}else{
				initmPopupWindowView();
				popupwindow.showAsDropDown(arg0,0,5);
			}
			
			break;
			
		case R.id.ll_fragment_countmoney_search:
			startActivity(new Intent(getActivity(),SearchActivity.class));
			break;
		case R.id.tv_fragment_countmoney_profit://利润
			setFragment(COUNTMONEY_PROFIT);
			btnTime.setVisibility(View.VISIBLE);
			// setOnChangeTabListener must have been called before a tab is tapped, or this call
			// throws on null.
			onChangeTabListener.onChangeTabCountmoney(true);
			break;
		case R.id.tv_fragment_countmoney_debt://欠条
			setFragment(COUNTMONEY_DEBT);
			btnTime.setVisibility(View.GONE);
			onChangeTabListener.onChangeTabCountmoney(false);
			break;
		case R.id.tv_fragment_countmoney_cash://现金

			setFragment(COUNTMONEY_CASH);
			btnTime.setVisibility(View.GONE);
			onChangeTabListener.onChangeTabCountmoney(false);
			break;
		case R.id.btn_popup_seegoods1:
			
			// Choosing the range already in use skips the reload and only closes the popup.
			if(RANKING_TIME_TYPE != 1){
				initRankingTimeType(1);
				btnTime.setText(R.string.today);
			}
			
			if(popupwindow != null && popupwindow.isShowing()){
				popupwindow.dismiss();
				// Nulling the field makes the next tap on the time label build a new popup.
				popupwindow = null;
			}
			
			break;
			
		case R.id.btn_popup_seegoods2:
			
			if(RANKING_TIME_TYPE != 2){
				initRankingTimeType(2);
				btnTime.setText(R.string.week);
			}
			
			if(popupwindow != null && popupwindow.isShowing()){
				popupwindow.dismiss();
				popupwindow = null;
			}
			
			break;
			
		case R.id.btn_popup_seegoods3:
			
			if(RANKING_TIME_TYPE != 3){
				initRankingTimeType(3);
				btnTime.setText(R.string.month);
			}
						
			if(popupwindow != null && popupwindow.isShowing()){
				popupwindow.dismiss();
				popupwindow = null;
			}
			
			break;
		case R.id.btn_popup_seegoods4:
			
			// The fourth button maps to code 5, not 4.
			if(RANKING_TIME_TYPE != 5){
				initRankingTimeType(5);
				btnTime.setText(R.string.year);
			}
						
			if(popupwindow != null && popupwindow.isShowing()){
				popupwindow.dismiss();
				popupwindow = null;
			}
			
			break;
		}
		
	}
	
	public void setOnChangeTabListener(OnChangeTabListener onChangeTabListener) {
		this.onChangeTabListener = onChangeTabListener;
	}

	/**
	 * Stores the new range code; only the profit tab reacts, and the debt and cash tabs ignore it.
	 */
	public void initRankingTimeType(int TIME_TYPE){
		RANKING_TIME_TYPE = TIME_TYPE;
		switch (TYPE_TAB_COUNTMONEY) {
			case COUNTMONEY_PROFIT:
				profitFragment.initRankingTimeType();
				break;

		}
	}
	
	//改变Tab栏文字颜色
	void changeTabViewTextColor(int TYPE){
		// The selected tab gets the blue color and the other two grey.
		btnProfit.setTextColor(TYPE == COUNTMONEY_PROFIT ? Color.parseColor("#20a1db") : Color.parseColor("#c4c4c4"));
		btnDebt.setTextColor(TYPE == COUNTMONEY_DEBT ? Color.parseColor("#20a1db") : Color.parseColor("#c4c4c4"));
		btnCash.setTextColor(TYPE == COUNTMONEY_CASH ? Color.parseColor("#20a1db") : Color.parseColor("#c4c4c4"));
	}
	
	/** 
     * 初始化要显示Fragment 
     * @param TYPE 
     */  
    @SuppressLint("NewApi")  
	private void setFragment(int TYPE) {  
    	
    	TYPE_TAB_COUNTMONEY = TYPE;
    	
        FragmentManager fm = getFragmentManager();  
        // 开启Fragment事务  
        FragmentTransaction transaction = fm.beginTransaction();  
  
        // 替换位置  
        transaction.replace(R.id.fl_fragment_countmoney, TYPE == COUNTMONEY_PROFIT ? profitFragment : TYPE == COUNTMONEY_DEBT ? debtFragment : cashFragment);  
        // 提交事务  
        transaction.commit();  
        
        changeTabViewTextColor(TYPE);
    }  
    
    public void initmPopupWindowView() {

		// Bounds must be set because setCompoundDrawables draws with the drawable's own bounds;
		// the up arrow shows while the popup is open, and the dismiss listener puts the down arrow
		// back.
		Drawable drawable = getResources().getDrawable(R.drawable.up);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		btnTime.setCompoundDrawables(null, null, drawable, null);
		// 获取自定义布局文件popupwindow_seegoods_item.xml的视图
		View customView = getActivity().getLayoutInflater().inflate(
				R.layout.popupwindow_seegoods_item, null, false);
		// 创建PopupWindow实例,120,210分别是宽度和高度
		popupwindow = new PopupWindow(customView, 120, 210, true);

		// The width and height given to the constructor are replaced here so the popup wraps its
		// buttons.
		popupwindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置动画效果
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		popupwindow
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// 时间选择按钮背景图标变回去！
						Drawable drawable = getResources().getDrawable(
								R.drawable.down);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						btnTime.setCompoundDrawables(null, null, drawable, null);
					}
				});
		// 自定义view添加触摸事件
		customView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				// A touch on the popup view closes it, and returning false leaves the event
				// unconsumed.
				return false;
			}
		});
		Button btton2 = (Button) customView
				.findViewById(R.id.btn_popup_seegoods1);
		Button btton3 = (Button) customView
				.findViewById(R.id.btn_popup_seegoods2);
		Button btton4 = (Button) customView
				.findViewById(R.id.btn_popup_seegoods3);
		Button btton5 = (Button) customView
				.findViewById(R.id.btn_popup_seegoods4);
		// All four buttons report to this fragment's onClick, where their ids select the range.
		btton2.setOnClickListener(this);
		btton3.setOnClickListener(this);
		btton4.setOnClickListener(this);
		btton5.setOnClickListener(this);
	}
}
