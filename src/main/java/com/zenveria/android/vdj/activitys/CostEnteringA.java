/*
 * Records a shop's miscellaneous expense: the user picks a category, types an amount on an
 * on-screen calculator, optionally picks a date from three scrolling wheels and adds a remark,
 * then submits to the server through DataService on a background thread. Shared fields carry the
 * state between steps: edit, firstOperand, secondOperand and operation hold the calculator,
 * costDate and typeId the record, and costId chooses between adding a new record (-1) and editing
 * one loaded from the record list. The list activity returns a record id in onActivityResult,
 * costQueryItem fetches that record and fills the screen, and a successful add or edit resets the
 * form. While the date panel is visible, every button handler returns at once, and each server
 * status is handled the same way: 1 updates the UI, 0 is only logged, and 99 shows the server's
 * message and closes the screen.
 */
package com.zenveria.android.vdj.activitys;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.customs.PickerView;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.DoubleUtil;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class CostEnteringA extends Activity implements View.OnClickListener {

	private final static String tag = "CostEnteringA";

	/**
	 * The -1 sentinel means "new record"; costQueryItem sets it to the loaded record's id and a
	 * successful costEdit puts it back to -1, so both submit paths choose between costAdd and
	 * costEdit by this value alone.
	 */
	private int costId = -1;//消费记录id
	private Dialog loadingDialog = null;//消息弹窗
	/**
	 * Read once in onCreate and sent with every request; onResume compares it with the shop id
	 * stored now and closes the screen when they differ.
	 */
	String shopid;	//当前门店id
	
	private LinearLayout ivBack;//返回按钮
	private LinearLayout tvRecord;//查看今日消费
	private TextView tvContinuous;//连记
	private TextView tvSubmit;//提交
	/**
	 * When false, a successful add opens the record list; when true, the form is cleared and the
	 * calculator slides back up for the next entry.
	 */
	private boolean isContinuous;//记录"连记"开关
	
	//类别相关(begin)
	private ImageView ivType;//头部大类别图片
	private TextView tvType;//头部大类别文字
	private TextView tvType1;//生活用品1
	private TextView tvType2;//员工餐2
	private TextView tvType3;//交通3
	private TextView tvType4;//通信4
	private TextView tvType5;//采购原料5
	private TextView tvType6;//门店摆设6
	private TextView tvType7;//其他7
	private TextView tvType8;//人工8
	private TextView tvType9;//物业管理费9
	private TextView tvType10;//水电10
	
	/**
	 * Used directly as an index into typeName and typeIvRequestedId, so it must stay within 0..10;
	 * the category buttons set 1..10.
	 */
	private int typeId = 1;//记录当前选中的类别id
	private String[] typeName;//用来索引获取类别资源id所对应的name
	private int[] typeIvRequestedId;//用来索引获取类别资源id
	//类别相关(end)
	
	//日期相关(begin)
	private LinearLayout llDate;//选择日期的layout
	private TextView tvDate;//代表当前日期的textview
	private TextView tvCancel;//取消
	private TextView tvOk;//ok
	/**
	 * The *Select values follow the wheels live, while year, month and day change only on OK, so
	 * Cancel leaves the committed date as it was even though the wheels keep their new positions.
	 */
	private int yearSelect,monthSelect,daySelect;//代表当前滚轮上所处的位置
	private int year,month,day;//记录当前选中的日期，也就是说点了ok以后，年月日就和以上三个相同
	/**
	 * Starts as today in yyyy-MM-dd form and is replaced by the OK handler or by a loaded record;
	 * it is sent as the pay time on submit.
	 */
	private String costDate;//记录当前消费日期
	PickerView pvYear;
	PickerView pvMonth;
	PickerView pvDay;
	//日期相关(end)
	
	//计算器布局(begin)
	private LinearLayout llCalculatorParent;//父layout，计算器用来做动画
	private LinearLayout llCalculator;//计算器，父layout的大小和子layout一样，使父layout从屏幕下面向上浮出即可
	
	private Button btnMoney;//计算结果
	/**
	 * Holds the characters of the operand being typed; it is emptied after an operator is chosen,
	 * so the next digits build secondOperand.
	 */
	private String edit = "";//计算用字符串
	private double firstOperand = 0;//第一个操作数
	private double secondOperand = 0;//第二个操作数
	/**
	 * -1 means no operator is pending and digits feed firstOperand; 0 means a result is on
	 * display, and digit and point keys are ignored until Clear or another operator.
	 */
	private int operation = -1;//操作码：0=、1=+、2=-、3=*、4=/
	//计算器布局(end)
	
	//备注布局(begin)
	private LinearLayout llRemarks;//备注布局
	private TextView tvRemarks;//显示
	private EditText etRemarks;//输入
	//备注布局(end)
	
	//动画(begin)
	AnimatorSet animSetLeftIn;
	AnimatorSet animSetLeftOut;
	AnimatorSet animSetTopIn;
	AnimatorSet animSetBottomIn;
	//动画(end)

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed() so the closing activity slides out to the right instead
		// of using the default transition.
		overridePendingTransition(0, R.anim.out_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, otherwise the platform
		// rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_cost_entering);
		// Captured before init so onResume can detect a shop switch made while this screen was in
		// the background.
		shopid = SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow();
		
		// Must follow setContentView, because every findViewById in the init methods needs the
		// inflated layout.
		init();
		isContinuous = false;
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//假如切换门店，关闭此页面
		if (!SharedPreferencesManager.getInstance(getApplicationContext()).getShopIdNow().equals(shopid)) {
			finish();
		}else {
			MobclickAgent.onPageStart("杂费");
			MobclickAgent.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("杂费");
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Looked up before initCalculator and initRemarks run, because both store tvSubmit in
		// listeners that show or hide it.
		tvSubmit = (TextView)findViewById(R.id.tv_cost_submit);
		
		ivBack = (LinearLayout)findViewById(R.id.iv_cost_back);
		tvRecord = (LinearLayout)findViewById(R.id.tv_cost_see_record);
		tvContinuous = (TextView)findViewById(R.id.tv_cost_continuous);
		tvSubmit.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvRecord.setOnClickListener(this);
		tvContinuous.setOnClickListener(this);
		
		// Order matters: initDate sets llDate, which every click guard reads, and it fills
		// year/month/day before the date text is shown; initCalculator must precede initRemarks
		// because the remark click hides llCalculator.
		initDate();
		initCalculator();
		initType();
		initRemarks();
	}
	
	@Override
	public void onClick(View arg0) {
		//如果此时日期选择框显示着，点所有按钮无响应
		if (llDate.getVisibility() == View.VISIBLE) {
			return;
		}
		
		switch (arg0.getId()) {
		case R.id.iv_cost_back:

			finish();
			overridePendingTransition(0,R.anim.out_right);
			break;
		case R.id.tv_cost_continuous:
			
			Drawable drawable;
			if (isContinuous) {
				isContinuous = false;
				drawable = getResources().getDrawable(R.drawable.continuous_off);
				tvContinuous.setText(R.string.closed_for_entry);
				tvContinuous.setTextColor(Color.parseColor("#c4c4c4"));
			}else {
				isContinuous = true;
				drawable = getResources().getDrawable(R.drawable.continuous_on);
				tvContinuous.setText(R.string.open_for_entry);
				tvContinuous.setTextColor(Color.parseColor("#20a1db"));
			}
			// setCompoundDrawables draws a drawable only within the bounds it already has, so the
			// bounds are set to the drawable's minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvContinuous.setCompoundDrawables(drawable, null, null, null);
			
			break;
		case R.id.tv_cost_submit://记账
			// Applying = first folds any pending arithmetic into btnMoney, so for 12 + 3 the
			// amount submitted is 15 rather than the partly typed 3.
			onClickOperation(0);
			//如果此时costId为-1，就意味着当前新消费
			if (costId == -1) {
				// The image argument is always null from this screen; the trimmed display text is
				// the amount that costAdd checks.
				costAdd(typeId, btnMoney.getText().toString().trim(), costDate, etRemarks.getText().toString(),null);
			}else {//如果此时costId不为-1，就意味着当前是在编辑已存在的一条记录
				costEdit(costId, typeId, btnMoney.getText().toString().trim(), costDate, etRemarks.getText().toString(),null);
			}
			break;
		case R.id.tv_cost_see_record:
			
			Intent intent = new Intent(this,CostListA.class);
			// Request code 1 is sent, but onActivityResult switches only on the result code, where
			// 1 carries a selected record.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.in_right, 0);
			
			break;
		case R.id.tv_cost_type1://生活用品
			setType(1);
			break;
		case R.id.tv_cost_type2://员工餐
			setType(2);
			break;
		case R.id.tv_cost_type3://交通
			setType(3);
			break;
		case R.id.tv_cost_type4://通讯
			setType(4);
			break;
		case R.id.tv_cost_type5://采购原料
			setType(5);
			break;
		case R.id.tv_cost_type6://门店摆设
			setType(6);
			break;
		case R.id.tv_cost_type7://其他
			setType(7);
			break;
		case R.id.tv_cost_type8://人工
			setType(8);
			break;
		case R.id.tv_cost_type9://物业管理费
			setType(9);
			break;
		case R.id.tv_cost_type10://水电
			setType(10);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//请求码，返回码，data
		super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
		// Result code 1 means a row was chosen in the list; any other code, including a plain back
		// from the list, changes nothing.
		case 1://从列表选中一条记录返回，载入该记录进行编辑
			// The "position" extra is treated as the server's record id and passed straight to
			// costQueryItem; -1 is used when the extra is missing.
			int selectedId = data.getIntExtra("position", -1);
			mLog.d(tag, "costId:"+selectedId);
			costQueryItem(selectedId);
			break;
		default:
			break;
		}
	}
	
	private void reload() {
        // The dialog is created lazily and reused while it exists; the isShowing check keeps a
        // second submit from calling show twice.
        if (loadingDialog == null) {
            loadingDialog = Util.createLoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
	
	//关闭消息弹窗
    private void closeLoadingDialog() {
        if (loadingDialog != null) {
            // Nulling the field after dismiss makes the next reload build a fresh dialog.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    
    public void costQueryItem(final int feeid){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Runs on a worker thread because the DataService call returns the raw
					// response synchronously; a null response leaves the screen unchanged.
					String response = DataService.costItemQuery(CostEnteringA.this,SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(),feeid,shopid);
					if (response != null) {
						JSONObject result = new JSONObject(response);
						mLog.d(tag, "result:" + result.toString());
						
						int status = result.getInt("status");
						switch (status) {
						case 1:

							mLog.d(tag, "==costQueryItem()==   Success !");
							
							JSONObject data = result.getJSONObject("data");
							edit = data.getString("price");
							// Only the first 10 characters of pay_time are kept as the date; a
							// shorter value throws, is caught below, and nothing is loaded.
							costDate = data.getString("pay_time").substring(0, 10);
							final String remark = data.getString("remark");
							// The icon name minus its first character must parse to a category
							// number; that number then indexes the resource arrays on the UI
							// thread.
							typeId = Integer.parseInt(data.getString("icon_name").substring(1));
							
							//记录第一个操作数，变为当前的edit，准备进行增删改查的操作
							firstOperand = Double.parseDouble(edit);
							//把第二个操作数置零
							secondOperand = 0;
							//并且操作码复原
							operation = -1;
							
							// costId is assigned inside this UI runnable, so the loaded record
							// becomes the edit target only once its values are on screen.
							runOnUiThread(new Runnable() {
								public void run() {
									//如果有备注，才会显示出来
									if (remark != null&&!remark.equals("")) {
										tvRemarks.setVisibility(View.GONE);
										llRemarks.setVisibility(View.VISIBLE);
										etRemarks.setText(remark);
									}
									//此处更新UI，把原来的记录的信息赋值进去
									costId = feeid;
									tvDate.setText(costDate);
									btnMoney.setText(edit);
									ivType.setImageResource(typeIvRequestedId[typeId]);
									tvType.setText(typeName[typeId]);
								}
							});
							break;

						case 0:

							mLog.d(tag, "==costQueryItem()==   Error !"+result.getString("data"));
							runOnUiThread(new Runnable() {
								public void run() {
								}
							});
							break;

						case 99://提示服务端返回的信息并关闭页面
							// Status 99 shows the server's text and closes the screen; other
							// status values fall through to the default case and are ignored.
							final String d1 = result.getString("data");
							runOnUiThread(new Runnable() {
								public void run() {
									mToast.showToast(CostEnteringA.this,d1);
							        finish();
								}
							});
							break;
							
						default:

							break;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}
    
    private void costEdit(final int Id, final int type, final String price, final String pay_time, final String remark, final String img) {
    	
    	// "|" is what btnMoney shows after backspacing every character, so it counts as no amount;
    	// "0.00" and "0" parse to zero and are rejected as well.
    	if ("|".equals(price) || Float.parseFloat(price)<=0) {
    		mToast.showToast(this, "杂费金额必须大于0！");
    	}else {
    		// The loading dialog is shown on the UI thread before the worker starts and is closed
    		// by the worker when it finishes.
    		reload();
    		new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				String response = DataService.costEdit(CostEnteringA.this,Id,SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(),type,price,pay_time,remark,img,shopid);
        				if (response != null) {
        					JSONObject result = new JSONObject(response);
        					String data = result.getString("data");
        					
        					int status = result.getInt("status");
        					switch (status) {
        					case 1:
        						
        						// On success the form returns to new-record mode: costId goes back
        						// to -1 and the calculator state is cleared before the UI is
        						// reset.
        						mLog.d(tag, "==costEdit()==   Success !"+data);
        						//当前costid复原
        						costId = -1;
        						//并且清除所有operand和operation和edit
        						edit = "";
        						firstOperand = 0;
        						secondOperand = 0;
        						operation = -1;
        						
        						runOnUiThread(new Runnable() {
        							public void run() {
        								//复原备注布局
        								tvRemarks.setVisibility(View.VISIBLE);
        								llRemarks.setVisibility(View.GONE);
        								etRemarks.setText("");
        								btnMoney.setText("0.00");
        								
        								
        								mToast.showToast(CostEnteringA.this, "修改成功！");
        							}
        						});
        						break;

        					case 0:

        						mLog.d(tag, "==costEdit()==   Error !"+data);
        						runOnUiThread(new Runnable() {
        							public void run() {
        							}
        						});
        						break;

        					case 99://提示服务端返回的信息并关闭页面
        						final String d1 = result.getString("data");
        						runOnUiThread(new Runnable() {
        							public void run() {
        								mToast.showToast(CostEnteringA.this,d1);
        						        finish();
        							}
        						});
        						break;
        						
        					default:

        						break;
        					}
        				}
        			}catch(Exception e){
        				e.printStackTrace();
        			}
        			// Placed after the try block so the dialog is closed whether the request
        			// succeeded, returned an error status, or threw.
        			closeLoadingDialog();
        		}
        	}).start();
    	}
	}
    //添加成功后布局恢复，并且记账完成
	private void costAdd(final int type, final String price, final String pay_time, final String remark, final String img){
		mLog.d(tag, "remark:"+remark);
		// Same amount check as costEdit, done on the UI thread before any request is sent.
		if ("|".equals(price) || Float.parseFloat(price)<=0) {
			mToast.showToast(this, "杂费金额必须大于0！");
		}else {
			reload();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Unlike costEdit, no record id is passed, so the server creates a new
						// entry.
						String response = DataService.costAdd(CostEnteringA.this,SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(),type,price,pay_time,remark,img,shopid);
						if (response != null) {
							JSONObject result = new JSONObject(response);
							String data = result.getString("data");
							
							int status = result.getInt("status");
							switch (status) {
							case 1:

								mLog.d(tag, "==costAdd()==   Success !"+data);
								
								runOnUiThread(new Runnable() {
									public void run() {
										//复原备注布局
										tvRemarks.setVisibility(View.VISIBLE);
										llRemarks.setVisibility(View.GONE);
										etRemarks.setText("");
										btnMoney.setText("0.00");
										
										// The calculator state is reset on the UI thread together
										// with the display, so the next keypress starts a new
										// amount.
										edit = "";
										firstOperand = 0;
										secondOperand = 0;
										operation = -1;
										
										//如果是连记模式，直接进行下一次录入，刷新界面，否则进入列表界面
										if (isContinuous) {
											// In continuous mode the form stays open and the
											// calculator is raised again by the same animation
											// used by the amount button.
											mToast.showToast(CostEnteringA.this, "提交成功！");
											animSetBottomIn.start();
										}else {
											// Goes through onClick, so the record list opens only
											// if the date panel is not visible at that moment.
											onClick(tvRecord);
										}
									}
								});
								break;

							case 0:

								mLog.d(tag, "==costAdd()==   Error !"+data);
								runOnUiThread(new Runnable() {
									public void run() {
									}
								});
								break;

							case 99://提示服务端返回的信息并关闭页面
								final String d = result.getString("data");
								runOnUiThread(new Runnable() {
									public void run() {
										mToast.showToast(CostEnteringA.this,d);
								        finish();
									}
								});
								break;
								
							default:

								break;
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					// Runs after every outcome; the status 99 runnable may already have finished
					// the activity by then.
					closeLoadingDialog();
				}
			}).start();
		}
	}
	
	 /**
     * 备注相关(begin)
     */
    //初始化备注布局
    private void initRemarks() {
    	llRemarks = (LinearLayout)findViewById(R.id.ll_cost_remarks);
    	etRemarks = (EditText)findViewById(R.id.et_cost_remarks);
    	tvRemarks = (TextView)findViewById(R.id.tv_cost_remarks);
    	
    	//点击“点击输入备注”
    	tvRemarks.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// Opening the remark hides the calculator and shows the submit view, the reverse
				// of what animSetBottomIn does.
				tvRemarks.setVisibility(View.GONE);
				llCalculator.setVisibility(View.GONE);
				tvSubmit.setVisibility(View.VISIBLE);
				animSetTopIn.start();
			}
		});
    	
    	// Called after llRemarks is found, because the animation and its start listener hold that
    	// view.
    	initAnimRunTop(llRemarks);
    }
    
  //需要一条动画
    @SuppressLint("NewApi")
	public void initAnimRunTop(final View v){
    	//屏幕高度
    	DisplayMetrics dm = getResources().getDisplayMetrics();
    	// Half the screen height is used as the slide distance; on a 1920-pixel-high screen the
    	// panel starts 960 pixels above its place.
    	float width = dm.heightPixels;//把高度看作宽度
    	//从上往下压
    	ObjectAnimator in = ObjectAnimator.ofFloat(v, "translationY", -width/2,0.0f);
    	
    	animSetTopIn = new AnimatorSet();
    	animSetTopIn.play(in);
    	animSetTopIn.setDuration(500);
    	animSetTopIn.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				// The view is made visible when the slide starts, so it can be GONE beforehand and
				// still appear from above.
				v.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
    }
    /**
     * 备注相关(end)
     */
    
    /**
     * 消费类别相关(begin)
     */
    private void initType() {
		ivType = (ImageView)findViewById(R.id.iv_cost_type);
		tvType = (TextView)findViewById(R.id.tv_cost_type);
		tvType1 = (TextView)findViewById(R.id.tv_cost_type1);
		tvType2 = (TextView)findViewById(R.id.tv_cost_type2);
		tvType3 = (TextView)findViewById(R.id.tv_cost_type3);
		tvType4 = (TextView)findViewById(R.id.tv_cost_type4);
		tvType5 = (TextView)findViewById(R.id.tv_cost_type5);
		tvType6 = (TextView)findViewById(R.id.tv_cost_type6);
		tvType7 = (TextView)findViewById(R.id.tv_cost_type7);
		tvType8 = (TextView)findViewById(R.id.tv_cost_type8);
		tvType9 = (TextView)findViewById(R.id.tv_cost_type9);
		tvType10 = (TextView)findViewById(R.id.tv_cost_type10);
		
		tvType1.setOnClickListener(this);
		tvType2.setOnClickListener(this);
		tvType3.setOnClickListener(this);
		tvType4.setOnClickListener(this);
		tvType5.setOnClickListener(this);
		tvType6.setOnClickListener(this);
		tvType7.setOnClickListener(this);
		tvType8.setOnClickListener(this);
		tvType9.setOnClickListener(this);
		tvType10.setOnClickListener(this);
		
		// The string array must have at least 11 entries, since typeName is indexed with typeId
		// values up to 10.
		typeName = getResources().getStringArray(R.array.cost_type_name);
		// Index 0 holds an image no category button selects; buttons use 1..10, and loaded records
		// use whatever number the server sends.
		typeIvRequestedId = new int[11];
		typeIvRequestedId[0] = R.drawable.c0;
		typeIvRequestedId[1] = R.drawable.cd1;
		typeIvRequestedId[2] = R.drawable.cd2;
		typeIvRequestedId[3] = R.drawable.cd3;
		typeIvRequestedId[4] = R.drawable.cd4;
		typeIvRequestedId[5] = R.drawable.cd5;
		typeIvRequestedId[6] = R.drawable.cd6;
		typeIvRequestedId[7] = R.drawable.cd7;
		typeIvRequestedId[8] = R.drawable.cd8;
		typeIvRequestedId[9] = R.drawable.cd9;
		typeIvRequestedId[10] = R.drawable.cd10;
		
	}
    
    /**
     * 通过传进来的type枚举值，切换ui
     */
    private void setType(int type) {
    	int typeTemp = type;
    	typeId = typeTemp;
    	// typeId, the header icon and the header text are changed together so the submitted
    	// category always matches what is shown.
    	ivType.setImageResource(typeIvRequestedId[typeTemp]);
    	tvType.setText(typeName[typeTemp]);
    }

    /**
     * 消费类别相关(end)
     */
    
    /**
     * 日期相关(begin)
     */
	@SuppressLint({"SimpleDateFormat", "NewApi"})
	private void initDate() {
		
		// Must run first: it sets year, month and day, which the date text below displays.
		initPickerView();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		// Today is formatted with zero padding, e.g. 5 March 2015 becomes 2015-03-05.
		costDate = sdf.format(date.getTime());
		
		llDate = (LinearLayout)findViewById(R.id.ll_cost_date);
		
		initAnimRun(llDate);
		
		//请用此处显示当前日期，并用yyyy-MM-dd的格式记录下
		tvDate = (TextView)findViewById(R.id.tv_cost_date);
		
		tvDate.setText(year+"年"+month+"月"+day+"日");
		
		tvDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//如果日期变量控件现在不可见，才可以点此按钮执行切入动画
				if (llDate.getVisibility() == View.GONE) {
					// The check stops a second slide-in from restarting while the panel is already
					// showing.
					animSetLeftIn.start();
				}
			}
		});
		
		//取消
		tvCancel = (TextView)findViewById(R.id.tv_cost_date_cancel);
		// Cancel only slides the panel out; the committed date and costDate stay as they were.
		tvCancel.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				//在日期tab显示着的情况下，点此取消，执行切出动画
				animSetLeftOut.start();
			}
		});
		//ok
		tvOk = (TextView)findViewById(R.id.tv_cost_date_ok);
		tvOk.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				//在日期tab显示着的情况下，点此ok，执行切出动画
				//并且使所有的日期为选中的日期
				year = yearSelect;
				month = monthSelect;
				day = daySelect;
				// The OK date is built without zero padding, so the wheels at 2015, 3 and 5 give a
				// costDate of 2015-3-5.
				tvDate.setText(year+"年"+month+"月"+day+"日");
				//用此处显示当前日期，并用yyyy-MM-dd的格式记录下
				costDate = ""+year+"-"+month+"-"+day;
				
				// The panel becomes GONE only when the slide-out ends, so button clicks stay
				// blocked for the whole 500 ms animation.
				animSetLeftOut.start();
			}
		});
	}
	
	/**
	 * 初始化滚轮
	 */
	private void initPickerView() {
		pvYear = (PickerView)findViewById(R.id.pickerview_cost_year);
		pvMonth = (PickerView)findViewById(R.id.pickerview_cost_month);
		pvDay = (PickerView)findViewById(R.id.pickerview_cost_day);
		
		Calendar c = Calendar.getInstance();
		
		yearSelect = c.get(Calendar.YEAR);
		monthSelect = c.get(Calendar.MONTH)+1;//calendar中的月从0~11，不加1的话就会差一个月
		daySelect = c.get(Calendar.DAY_OF_MONTH);
		mLog.d(tag, "yearSelect:"+yearSelect+",monthSelect:"+monthSelect+",daySelect:"+daySelect);

		// Committed date and wheel position start equal, both today.
		year = yearSelect;
		month = monthSelect;
		day = daySelect;

		// Each list is rotated so the current value sits in the middle of its wheel.
		List<String> yearData = getYearData(yearSelect);
		List<String> monthData = getMonthData(monthSelect);
		List<String> dayData = getDayData(yearSelect,monthSelect,daySelect);
		
		pvYear.setData(yearData);
		pvYear.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// When the year changes, a day beyond the new month's length is clamped and the
				// day wheel is rebuilt; Feb 29 2016 moved to 2015 becomes 28.
				yearSelect = Integer.parseInt(text);
				//如果2014年2月31日此类日不存在，daySelect就改为当前月份的最后一天
				daySelect = (daySelect>(getDays(yearSelect, monthSelect)))?getDays(yearSelect, monthSelect):daySelect;
				List<String> dayData = getDayData(yearSelect,monthSelect,daySelect);
				pvDay.setData(dayData);
				mLog.d(tag, text);
			}
		});
		pvMonth.setData(monthData);
		pvMonth.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// Same clamping for a month change: day 31 with the month set to 4 becomes 30, and
				// the day wheel is rebuilt with 30 entries.
				monthSelect = Integer.parseInt(text);
				//如果2014年2月31日此类日不存在，daySelect就改为当前月份的最后一天
				daySelect = (daySelect>(getDays(yearSelect, monthSelect)))?getDays(yearSelect, monthSelect):daySelect;
				List<String> dayData = getDayData(yearSelect,monthSelect,daySelect);
				pvDay.setData(dayData);
				mLog.d(tag, text);
			}
		});
		pvDay.setData(dayData);
		pvDay.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// Only the day value changes; the day count depends on year and month alone, so no
				// list is rebuilt.
				daySelect = Integer.parseInt(text);
				mLog.d(tag, text);
			}
		});
	}
	
	/**
	 * 动画相关（begin），日期是从左边划入屏幕
	 */
	//需要动画（1 划入，2 划出）
    @SuppressLint("NewApi")
	public void initAnimRun(final View v){
    	//屏幕宽度
    	DisplayMetrics dm = getResources().getDisplayMetrics();
    	// Sliding by the full screen width means the panel starts and ends completely off the left
    	// edge.
    	float width = dm.widthPixels;
    	//从左往右平移此屏幕宽度，就是划入动画了
    	//划入
    	ObjectAnimator in = ObjectAnimator.ofFloat(v, "translationX", -width,0.0f);
    	
    	// The in and out sets share the view v, the panel given by initDate, and both run for 500
    	// ms.
    	animSetLeftIn = new AnimatorSet();
    	animSetLeftIn.play(in);
    	animSetLeftIn.setDuration(500);
    	animSetLeftIn.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				v.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
    	
      //划出
    	ObjectAnimator out = ObjectAnimator.ofFloat(v, "translationX", 0.0f,-width);
    	
    	animSetLeftOut = new AnimatorSet();
    	animSetLeftOut.play(out);
    	animSetLeftOut.setDuration(500);
    	animSetLeftOut.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// GONE is set only at the end so the panel is visible during the slide; the click
				// guards check for exactly this state.
				v.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
    }
	/**
	 * 动画相关（end）
	 */
    
	// 年份数据 （前五后五）
	private List<String> getYearData(int year) {
		List<String> nYear = new ArrayList<String>();

		// Ten years from year-5 to year+4, so 2015 gives 2010..2019 with the current year at index
		// 5.
		for (int i = year - 5; i < year + 5; i++) {
			nYear.add(String.valueOf(i));
		}
		return nYear;
	}

	// 月份数据
	private List<String> getMonthData(int month) {
		List<String> nMonth = new ArrayList<String>();

		for (int i = 1; i <= 12; i++) {
			nMonth.add(String.valueOf(i));
		}
		//控制选中数据在滚轮正中间
		if (month-1-6>0) {
			// Rotates left so the chosen month lands at index 6; for month 10 three rotations give
			// 4..12,1,2,3, whose index 6 is 10.
			for (int i = 1; i <= month-1-6; i++) {
				String head = nMonth.get(0);
				//删去开头元素
				nMonth.remove(0);
				//添加尾部元素
				nMonth.add(head);
			}
		}else if (month-1-6<0) {
			// Rotates right for months below 7; month 3 needs four rotations, giving
			// 9,10,11,12,1,2,3,... with 3 at index 6.
			for (int i = 1; i <= 6-month+1; i++) {
				String tail = nMonth.get(nMonth.size()-1);
				//删去结尾元素
				nMonth.remove(nMonth.size()-1);
				//添加首部元素
				nMonth.add(0, tail);
			}
		}
		return nMonth;
	}

	// 日
	private List<String> getDayData(int year,int month,int day) {
		List<String> nDay = new ArrayList<String>();

		for (int i = 1; i <= getDays(year, month); i++) {
			nDay.add(String.valueOf(i));
		}
		//控制滚轮中间为选中日期
		if (day-1-getDays(year, month)/2>0) {
			// Rotates left so the chosen day lands at index days/2; in a 31-day month, day 20
			// needs four rotations and then sits at index 15.
			for (int i = 1; i <= day-1-getDays(year, month)/2; i++) {
				String head = nDay.get(0);
				//删去开头元素
				nDay.remove(0);
				//添加尾部元素
				nDay.add(head);
			}
		}else if (day-1-getDays(year, month)/2<0) {
			// Rotates right for early days; in a 30-day month day 3 needs 13 rotations, putting
			// 18..30 first and 3 at index 15.
			for (int i = 1; i <= getDays(year, month)/2-day+1; i++) {
				String tail = nDay.get(nDay.size()-1);
				//删去结尾元素
				nDay.remove(nDay.size()-1);
				//添加首部元素
				nDay.add(0, tail);
			}
		}
		return nDay;
	}

	// 计算月天数
	private int getDays(int year, int month) {
		int days = 31;
		// 4.6.9.11 30天
		if (month == 4 || month == 6 || month == 9 || month == 11) {
			days = 30;
		}
		// 闰年与平年
		if (month == 2) {
			// Gregorian leap rule: 2016 and 2000 give 29 days, 1900 and 2015 give 28.
			if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
				days = 29;
			} else {
				days = 28;
			}
		}
		return days;
	}
    /**
     * 日期相关(end)
     */
	
	/**
	 * 计算器相关(begin)
	 */
	/**
	 * 初始化
	 */
	private void initCalculator() {
		btnMoney = (Button)findViewById(R.id.btn_cost_money);
		llCalculator = (LinearLayout)findViewById(R.id.ll_cost_calculator);
		llCalculatorParent = (LinearLayout)findViewById(R.id.ll_cost_calculator_parent);
		
		// tvSubmit is already set by init, so the slide-up animation can hide the submit view when
		// the calculator appears.
		initAnimRunBottom(llCalculatorParent,llCalculator,tvSubmit);
		//删除键的监听器
		findViewById(R.id.ll_cost_rollback).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//如果此时日期选择框显示着，点所有按钮无响应
				if (llDate.getVisibility() == View.VISIBLE) {
					return;
				}
				
				// Nothing to delete; this also keeps substring from receiving a negative end
				// index.
				if (edit.equals("")) {
					return;
				}
				
				//程序和ui同时改变
				edit = edit.substring(0, edit.length()-1);
				// Re-parses what is left into the operand being edited; operation 0 or -1 means
				// firstOperand, any arithmetic operator means secondOperand.
				if (!edit.equals("")) {
					//如果在操作码为0、-1时才改变替代第一个操作数，否则替换第二个操作数
					if (operation == 0||operation == -1) {
						firstOperand = Double.parseDouble(edit.trim());
					}else {
						secondOperand = Double.parseDouble(edit.trim());
					}
					btnMoney.setText(edit);
				}else {
					//和上面是同样道理
					if (operation == 0||operation == -1) {
						firstOperand = 0;
					}else {
						secondOperand = 0;
					}
					// "|" marks an emptied entry, which costAdd and costEdit reject as no amount.
					btnMoney.setText("|");
				}
			}
		});
	}
	
	/**
	 * 把double型转换为最后两个数为小数的String
	 * 结果超出可显示的位数时，返回“0”;
	 */
	private String getA(double a) {
		
		String temp;
		// Zero returns early, so a cleared result shows "0.00" rather than whatever the formatter
		// gives.
		if (a == 0) {
			temp = "0.00";
			return temp;
		}
		// Util.getStringTwoDecimals does the rounding; the checks below limit only the length of
		// its output.
		temp = Util.getStringTwoDecimals(a);
		if (temp.contains(".")) {
			//如果此时的点在百万位以外，expected:"0"
			if (temp.indexOf(".")>7) {
				// More than seven integer digits do not fit on display; a string such as
				// 12345678.50 has its point at index 8 and becomes "0".
				temp = "0";
			}else if (temp.indexOf(".")<temp.length()-3) {//如果此时的点和尾部距离不为2个，expected:"0";
				// A point followed by more than two characters also becomes "0", which submission
				// later rejects as not above zero.
				temp = "0";
			}
		}else {//如果转换成字符串后，总长大于8则为不合法，expected:"0"
			// Without a point, more than eight characters is too long and becomes "0".
			if (temp.length()>8) {
				temp = "0";
			}
		}
		return temp;
	}

	@SuppressLint("NewApi")
	public void onClickCalculator(View v) {
		
		//如果此时日期选择框显示着，点所有按钮无响应
		if (llDate.getVisibility() == View.VISIBLE) {
			return;
		}
		
		switch (v.getId()) {
		case R.id.btn_cost_money://显示或隐藏计算器
			
			// Hiding is immediate; showing goes through animSetBottomIn, whose start listener also
			// hides the submit view.
			if (llCalculator.getVisibility() == View.VISIBLE) {
				llCalculator.setVisibility(View.GONE);
				tvSubmit.setVisibility(View.VISIBLE);
			}else {
				animSetBottomIn.start();
			}
			
			break;
		case R.id.btn_cost_clear://清除
			//程序和ui同时改变
			btnMoney.setText("0.00");
			//清除所有operand和operation和edit
			edit = "";
			firstOperand = 0;
			secondOperand = 0;
			operation = -1;
			break;
		case R.id.btn_cost_percentage://x%
			// Percent of 50 alone gives 0.5; with a second operand, 200 and 15 give 200*15/100 =
			// 30, replacing firstOperand and any pending operator.
			if (firstOperand!=0) {
				if (secondOperand == 0) {
					firstOperand = firstOperand/100;
					btnMoney.setText(getA(firstOperand));
				}else {
					firstOperand = firstOperand*secondOperand/100;
					btnMoney.setText(getA(firstOperand));
				}
				// Setting 0 treats the percentage as a finished result, so further digits are
				// ignored until an operator or Clear.
				operation = 0;
				mLog.d(tag,"%");
			}
			break;
		case R.id.btn_cost_divide://除
			onClickOperation(4);
			break;
		case R.id.btn_cost_7://7
			onClickNum("7");
			break;
		case R.id.btn_cost_8://8
			onClickNum("8");
			break;
		case R.id.btn_cost_9://9
			onClickNum("9");
			break;
		case R.id.btn_cost_multiply://乘
			onClickOperation(3);
			break;
		case R.id.btn_cost_4://4
			onClickNum("4");
			break;
		case R.id.btn_cost_5://5
			onClickNum("5");
			break;
		case R.id.btn_cost_6://6
			onClickNum("6");
			break;
		case R.id.btn_cost_minus://减
			onClickOperation(2);
			break;
		case R.id.btn_cost_1://1
			onClickNum("1");
			break;
		case R.id.btn_cost_2://2
			onClickNum("2");
			break;
		case R.id.btn_cost_3://3
			onClickNum("3");
			break;
		case R.id.btn_cost_add://加
			onClickOperation(1);
			break;
		case R.id.btn_cost_0://0
			// Ignoring 0 on an empty entry prevents leading zeros; "0." reached through the point
			// key is still allowed.
			if (edit.equals("")) {
				return;
			}
			onClickNum("0");
			break;
		case R.id.btn_cost_point://.
			//如果操作码不为0（说明已经有了结果了，这时候必须归零，才能继续算）
			if (operation != 0) {
				// An empty entry becomes "0." and a second point is ignored; the operand itself is
				// parsed only when the next digit arrives.
				if (edit.equals("")) {
					edit = edit + "0.";
				}else if (!edit.contains(".")) {
					edit = edit + ".";
				}
				btnMoney.setText(edit);
			}
			break;
		case R.id.btn_cost_equal://=
			onClickOperation(0);
			break;
		case R.id.btn_cost_finish:
			// Pending arithmetic is applied and the calculator closed before the displayed amount
			// is submitted, the same path as the submit button.
			onClickOperation(0);
			llCalculator.setVisibility(View.GONE);
			tvSubmit.setVisibility(View.VISIBLE);
			
			//如果此时costId为-1，就意味着当前新消费
			if (costId == -1) {
				costAdd(typeId, btnMoney.getText().toString().trim(), costDate, etRemarks.getText().toString(),null);
			}else {//如果此时costId不为-1，就意味着当前是在编辑已存在的一条记录
				costEdit(costId, typeId, btnMoney.getText().toString().trim(), costDate, etRemarks.getText().toString(),null);
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 点了数字之后怎么处理呢
	 */
	private void onClickNum(String num) {
		//如果操作码为0（说明已经有了结果了，这时候必须归零，才能继续算）
		if (operation == 0) return;
		
		//如果有小数点，并且已经有两位小数，就不可以再添加了
		if (edit.trim().contains(".")&&(edit.indexOf(".")<edit.trim().length()-2)) {
			// Two decimals already typed: for "1.23" the point at index 1 is below 4-2 = 2, so the
			// digit is refused, while "1.2" still accepts one.
			return;
		}else if (edit.trim().equals("0")) {//不能输入00、01
			// A lone "0" accepts no further digits, so 00 or 01 cannot be typed; only the point
			// key extends it.
			return;
		}
		
		//edit的位数必须小于8位,否则无响应
		if (edit.length()<8) {
			// Digits beyond eight characters are dropped, but the operand is still re-parsed below
			// from the unchanged text.
			edit += num;
		}
		//如果在为-1时才改变替代第一个操作数，否则替换第二个操作数
		if (operation==-1) {
			// Only -1 feeds firstOperand here, because operation 0 has already returned at the
			// top.
			firstOperand = Double.parseDouble(edit.trim());
		}else {
			secondOperand = Double.parseDouble(edit.trim());
		}
		btnMoney.setText(edit.trim());
	}
	
	/**
	 * 四则运算处理
	 */
	private void onClickOperation(int ope) {
		// Operators do nothing until a non-zero first operand exists, so a leading minus sign
		// cannot be entered.
		if (firstOperand!=0) {
			// With no second operand yet, pressing another operator just replaces the pending one,
			// e.g. + then * leaves *; a second operand typed as 0 counts as not entered.
			if (secondOperand == 0) {
				operation = ope;
				edit = "";
			}else if (secondOperand != 0) {
				// Chaining: 2 + 3 * first computes 5, then keeps * pending for the next operand;
				// ope 0 leaves the result locked for display.
				operation();
				operation = ope;
			}
		}
	}
	private void operation() {
		// Arithmetic goes through DoubleUtil; operations 0 and -1 match no case and leave
		// firstOperand unchanged.
		switch (operation) {
		case 1://+
			firstOperand = DoubleUtil.add(firstOperand, secondOperand);
			break;
		case 2://-
			firstOperand = DoubleUtil.sub(firstOperand, secondOperand);
			break;
		case 3://*
			firstOperand = DoubleUtil.mul(firstOperand, secondOperand);
			break;
		case 4://     ÷
			firstOperand = DoubleUtil.div(firstOperand,secondOperand);
			break;
		default:
			break;
		}
		// Clearing the second operand and edit makes the result the new first operand, e.g. 7 * 2
		// leaves 14 ready for the next operator.
		secondOperand = 0;
		edit = "";
		// The result is shown through getA, so a result too long to display appears as "0".
		btnMoney.setText(getA(firstOperand));
	}
	
	/**
	 * 计算器用的弹出动画，从屏幕下面弹出
	 */
	//需要动画（1 划入）
    @SuppressLint("NewApi")
	public void initAnimRunBottom(final View v,final View showV,final View goneV){
    	//屏幕高度
    	DisplayMetrics dm = getResources().getDisplayMetrics();
    	// Half the screen height is the slide distance, e.g. the calculator starts 960 pixels
    	// below its place on a 1920-pixel-high screen.
    	float width = dm.heightPixels;//把高度看作宽度
    	//从下往上压
    	ObjectAnimator in = ObjectAnimator.ofFloat(v, "translationY", width/2,0.0f);
    	
    	// A single set is built and reused by the amount button and by continuous mode after a
    	// successful add.
    	animSetBottomIn = new AnimatorSet();
    	animSetBottomIn.play(in);
    	animSetBottomIn.setDuration(500);
    	animSetBottomIn.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				// The calculator child is shown and the submit view hidden when the slide starts,
				// so the two never appear at the same time.
				showV.setVisibility(View.VISIBLE);
				goneV.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
    }
	
	/**
	 * 计算器相关(end)
	 */
	
}
