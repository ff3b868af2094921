/*
 * Lets a user enter or edit a fee record: pick one of ten types, key the amount on an on-screen
 * calculator, choose a date, add a remark, then send it through DataService on a background
 * thread. The calculator's state lives in edit (the text being typed), accumulator, pendingOperand
 * and operation; onClickNum, onClickOperation and operation() update it, and the submit paths
 * reset it. costId selects the request: -1 adds a record, and any other value, set by editCost or
 * onActivityResult and loaded by costQueryItem, edits that record. Each reply is parsed as JSON:
 * status 1 is applied on the UI thread, and status 99 shows the message and closes the activity.
 * After a successful save the host is told through CallBackSuccess, except that an add in
 * continuous mode reopens the calculator instead.
 */
package com.zenveria.android.vdj.pad;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * Cost entering
 */
@SuppressLint("NewApi")
public class CostEnteringFragment extends Fragment implements View.OnClickListener {

	private static final String tag = "CostEnteringA";

	/**
	 * -1 means the form adds a new record; any other value is the id of the record being edited,
	 * and it picks costEdit over costAdd on submit.
	 */
	private int costId = -1;

	private Dialog loadingDialog = null;

	private TextView tvSubmit;

	private TextView tvContinuous;

	private TextView tvDate;

	// 是否是连续录入
	private boolean isContinuous;

	private EditText etRemarks;

	private TextView tvRemarks;

	private ImageView ivType;

	private TextView tvType;

	private TextView tvCancel;

	private TextView tvOk;

	// 杂费类型
	private int typeId = 1;

	// 杂费金额
	private String edit = "";

	/**
	 * accumulator holds the first operand and every result; pendingOperand holds the second
	 * operand once an operator is chosen, and 0 there means no second operand yet.
	 */
	private double accumulator = 0, pendingOperand = 0;

	private int operation = -1;
	// -1 - 没操作
	// 0 - 运算完成
	// 1 - +
	// 2 -	-
	// 3 - X
	// 4 - /

	private Button btnMoney;

	private LinearLayout llCalculator;

	private LinearLayout llCalculatorParent;

	private LinearLayout llDate;

	private LinearLayout llRemarks;

	/**
	 * Built by initAnimRunTop, initAnimRun and initAnimRunBottom during init, so they must not be
	 * started before onCreateView has run.
	 */
	AnimatorSet animSetTopIn;
	AnimatorSet animSetLeftIn;
	AnimatorSet animSetLeftOut;
	AnimatorSet animSetBottomIn;

	PickerView pvYear;
	PickerView pvMonth;
	PickerView pvDay;

	/**
	 * Both arrays are indexed by typeId (1 to 10), with index 0 present but not picked by setType.
	 */
	private String typeName[];
	private int[] typeIvRequestedId;

	/**
	 * Sent as pay_time; starts as today in yyyy-MM-dd form, but a date picked with the OK button
	 * is built without zero padding.
	 */
	private String costDate;

	/**
	 * The committed date shown in tvDate, as opposed to the picker's live selection in yearSelect,
	 * monthSelect and daySelect, which only becomes the committed date on OK.
	 */
	private int year;
	private int month;
	private int day;

	private int yearSelect;
	private int monthSelect;
	private int daySelect;

	private TextView tvType1;
	private TextView tvType2;
	private TextView tvType3;
	private TextView tvType4;
	private TextView tvType5;
	private TextView tvType6;
	private TextView tvType7;
	private TextView tvType8;
	private TextView tvType9;
	private TextView tvType10;

	/**
	 * Shop id captured when the view is created; every request sends it, and onResume compares
	 * against it.
	 */
	String shopid;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_cost_entering, container, false);
		// Read before init so the view and later requests all use the same shop.
		shopid = SharedPreferencesManager.getInstance(getActivity()).getShopIdNow();
		init(v);
		// Continuous entry always starts off, whatever state a previous view had.
		isContinuous = false;
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferencesManager s = SharedPreferencesManager.getInstance(getActivity());
		// If the current shop changed while this screen was in the background, the form would be
		// saving to the wrong shop, so the activity is closed.
		if(!s.getShopIdNow().equals(shopid)) getActivity().finish();
	}

	private void init(View v) {

		// tvSubmit must be found before initCalculator runs, because initAnimRunBottom keeps a
		// reference to it as the view to hide.
		tvSubmit = (TextView) v.findViewById(R.id.tv_cost_submit);
		tvContinuous = (TextView) v.findViewById(R.id.tv_cost_continuous);
		tvSubmit.setOnClickListener(CostEnteringFragment.this);
		tvContinuous.setOnClickListener(CostEnteringFragment.this);

		// Order matters: initDate sets llDate, which onClick and the rollback listener check, and
		// initCalculator sets llCalculator, which the remarks listener uses.
		initDate(v);
		initCalculator(v);
		initType(v);
		initRemarks(v);

	}

	@Override
	public void onClick(View view) {
		// While the date panel is slid in, every type, calculator and submit click handled here is
		// ignored.
		if (llDate.getVisibility() == View.VISIBLE) {
			return;
		}
		switch (view.getId()) {

		case R.id.tv_cost_type1:
			setType(1);
			break;
		case R.id.tv_cost_type2:
			setType(2);
			break;
		case R.id.tv_cost_type3:
			setType(3);
			break;
		case R.id.tv_cost_type4:
			setType(4);
			break;
		case R.id.tv_cost_type5:
			setType(5);
			break;
		case R.id.tv_cost_type6:
			setType(6);
			break;
		case R.id.tv_cost_type7:
			setType(7);
			break;
		case R.id.tv_cost_type8:
			setType(8);
			break;
		case R.id.tv_cost_type9:
			setType(9);
			break;
		case R.id.tv_cost_type10:
			setType(10);
			break;

		// Toggles whether a successful add keeps the form open for another entry; only the icon,
		// label and colour change here, and costAdd reads the flag.
		case R.id.tv_cost_continuous:
			Drawable drawable;
			if (isContinuous) {
				isContinuous = false;
				drawable = getResources().
						getDrawable(R.drawable.continuous_off);
				tvContinuous.setText(R.string.closed_for_entry);
				tvContinuous.setTextColor(Color.parseColor("#c4c4c4"));
			} else {
				isContinuous = true;
				drawable = getResources().
						getDrawable(R.drawable.continuous_on);
				tvContinuous.setText(R.string.open_for_entry);
				tvContinuous.setTextColor(Color.parseColor("#20a1db"));
			}
			// setCompoundDrawables draws nothing unless the bounds are set, so they are sized to
			// the drawable's own minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvContinuous.setCompoundDrawables(drawable, null, null, null);
			break;

		case R.id.tv_cost_submit:
			// Operation code 0 completes any pending arithmetic first, so for 12 + 3 the submitted
			// text is 15 rather than 3.
			onClickOperation(0);
			if (costId == -1) {
				costAdd(typeId, btnMoney.getText().toString().trim(),
						costDate, etRemarks.getText().toString(), null);
			} else {
				costEdit(costId, typeId, btnMoney.getText().toString().trim(),
						costDate, etRemarks.getText().toString(), null);
			}
			break;

		// The amount button toggles the keypad; showing it goes through animSetBottomIn, whose
		// start listener also hides tvSubmit.
		case R.id.btn_cost_money_f:
			if (llCalculator.getVisibility() == View.VISIBLE) {
				llCalculator.setVisibility(View.GONE);
				tvSubmit.setVisibility(View.VISIBLE);
			} else {
				animSetBottomIn.start();
			}
			break;

		// Returns the calculator to its initial state: no typed text, both operands 0 and no
		// operator.
		case R.id.btn_cost_clear_f:
			btnMoney.setText("0.00");
			edit = "";
			accumulator = 0;
			pendingOperand = 0;
			operation = -1;
			break;

		case R.id.btn_cost_percentage_f:
			// Does nothing when accumulator is 0; with no second operand it divides by 100,
			// otherwise it takes that percent of the first, so 200 and 15 give 30. Setting
			// operation to 0 then blocks further digits until cleared.
			if (accumulator != 0) {
				if (pendingOperand == 0) {
					accumulator = accumulator / 100;
					btnMoney.setText(getA(accumulator));
				} else {
					accumulator = accumulator * pendingOperand / 100;
					btnMoney.setText(getA(accumulator));
				}
				operation = 0;
				mLog.d(tag, "%");
			}
			break;

		case R.id.btn_cost_divide_f:
			onClickOperation(4);
			break;

		case R.id.btn_cost_7_f:
			onClickNum("7");
			break;

		case R.id.btn_cost_8_f:
			onClickNum("8");
			break;

		case R.id.btn_cost_9_f:
			onClickNum("9");
			break;

		case R.id.btn_cost_multiply_f:
			onClickOperation(3);
			break;

		case R.id.btn_cost_4_f:
			onClickNum("4");
			break;

		case R.id.btn_cost_5_f:
			onClickNum("5");
			break;

		case R.id.btn_cost_6_f:
			onClickNum("6");
			break;

		case R.id.btn_cost_minus_f:
			onClickOperation(2);
			break;

		case R.id.btn_cost_1_f:
			onClickNum("1");
			break;

		case R.id.btn_cost_2_f:
			onClickNum("2");
			break;

		case R.id.btn_cost_3_f:
			onClickNum("3");
			break;

		case R.id.btn_cost_add_f:
			onClickOperation(1);
			break;

		// Zero is refused while nothing is typed, which keeps leading zeros off the amount.
		case R.id.btn_cost_0_f:
			if (!edit.equals("")) {
				onClickNum("0");
			}
			break;

		case R.id.btn_cost_point_f:
			// After a completed result the point key is ignored; otherwise an empty entry becomes
			// 0. and a second point is not added.
			if (operation != 0) {
				if (edit.equals("")) {
					edit += "0.";
				} else if (!edit.contains(".")) {
					edit += ".";
				}
				btnMoney.setText(edit);
			}
			break;

		case R.id.btn_cost_equal_f:
			onClickOperation(0);
			break;

		// Like submit, but also collapses the keypad and brings back the submit button before
		// sending.
		case R.id.btn_cost_finish_f:
			onClickOperation(0);

			llCalculator.setVisibility(View.GONE);
			tvSubmit.setVisibility(View.VISIBLE);

			if (costId == -1) {
				costAdd(typeId, btnMoney.getText().toString().trim(),
						costDate, etRemarks.getText().toString(), null);
			} else {
				costEdit(costId, typeId, btnMoney.getText().toString().trim(),
						costDate, etRemarks.getText().toString(), null);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Keyed on the result code alone; code 1 carries the id of the record to edit under the
		// extra position, and -1 is used if it is missing.
		switch (resultCode) {
			case 1:
				costId = data.getIntExtra("position", -1);
				mLog.d(tag, "costId:" + costId);
				costQueryItem(costId);
				break;
		}
	}

	private void reload() {
		// The dialog is created lazily and reused while it exists, and shown only if not already
		// showing, so repeated calls open one dialog.
		if (loadingDialog == null) {
			loadingDialog = Util.createLoadingDialog(getActivity());
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	private void closeLoadingDialog() {
		if (loadingDialog != null) {
			// Cleared to null so the next reload builds a new dialog rather than reusing a
			// dismissed one.
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void costQueryItem(final int feeid) {
		// The network call runs off the UI thread; any exception from the request, the JSON or the
		// number parsing is only printed, leaving the form unchanged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = DataService.costItemQuery(getActivity(),
							SharedPreferencesManager.getInstance(getActivity()).getUserId(), feeid,shopid);
					if (response != null) {
						JSONObject result = new JSONObject(response);
						mLog.d(tag, "result:" + result.toString());
						switch (result.getInt("status")) {
							case 1:
								mLog.d(tag, "==costQueryItem()==   Success !");
								JSONObject data = result.getJSONObject("data");
								// The price becomes both the typed text and the first operand, so
								// the loaded amount can be extended or used in arithmetic right
								// away.
								edit = data.getString("price");
								// Only the first ten characters of pay_time are kept as the date
								// sent back on save.
								costDate = data.getString("pay_time").substring(0, 10);
								final String remark = data.getString("remark");
								// The type number is everything after the first character of
								// icon_name, so a one-letter prefix followed by 3 gives 3, which
								// then indexes the icon and name arrays.
								typeId = Integer.parseInt(data.getString("icon_name").substring(1));
								accumulator = Double.parseDouble(edit);
								pendingOperand = 0;
								operation = -1;
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The remark box is opened only when the record has a
										// non-empty remark; otherwise the placeholder stays.
										if (remark != null && !remark.equals("")) {
											tvRemarks.setVisibility(View.GONE);
											llRemarks.setVisibility(View.VISIBLE);
											etRemarks.setText(remark);
										}
										tvDate.setText(costDate);
										btnMoney.setText(edit);
										ivType.setImageResource(typeIvRequestedId[typeId]);
										tvType.setText(typeName[typeId]);
									}
								});
								break;
							// Status 0 is logged and nothing is shown to the user.
							case 0:
								mLog.d(tag, "==costQueryItem()==   Error !"
										+ result.getString("data"));
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
									}
								});
								break;
							// Status 99 shows the server's message and closes the activity.
							case 99:

								final String d = result.getString("data");
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mToast.showToast(getActivity(), d);
										getActivity().finish();
									}
								});

								break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Entry point for the host to load an existing record into the form; the fields fill in
	 * asynchronously once the query returns.
	 */
	public void editCost(int id) {
		costId = id;
		costQueryItem(costId);
	}

	/**
	 * Puts the form back into add mode and clears the amount, operands and remark, without
	 * touching the type or date.
	 */
	public void add() {
		costId = -1;
		edit = "";
		accumulator = 0;
		pendingOperand = 0;
		operation = -1;

		tvRemarks.setVisibility(View.VISIBLE);
		llRemarks.setVisibility(View.GONE);

		etRemarks.setText("");
		btnMoney.setText("0.00");
	}

	private void costEdit(final int Id, final int type, final String price,
			final String pay_time, final String remark, final String fj_id) {

		// The cursor mark is refused first; other text that is not a number throws on the UI
		// thread before any request is sent.
		if("|".equals(price) || Float.parseFloat(price) <= 0) {
			mToast.showToast(getActivity(), "杂费金额必须大于0！");
		} else {

			// The loading dialog stays up until closeLoadingDialog runs at the end of the worker,
			// whatever the outcome.
			reload();

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String response = DataService.costEdit(getActivity(), Id,
								SharedPreferencesManager.getInstance(getActivity()).getUserId(),
								type, price, pay_time, remark, fj_id,shopid);
						if (response != null) {
							JSONObject result = new JSONObject(response);
							// data is read before the status is checked, so a reply without it
							// fails into the catch block and nothing after is applied.
							final String data = result.getString("data");
							switch (result.getInt("status")) {
								case 1:
									mLog.d(tag, "==costEdit()==   Success !" + data);

									// A successful edit returns the form to add mode, matching
									// what add() does.
									costId = -1;
									edit = "";
									accumulator = 0;
									pendingOperand = 0;
									operation = -1;

									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {

											tvRemarks.setVisibility(View.VISIBLE);
											llRemarks.setVisibility(View.GONE);

											etRemarks.setText("");
											btnMoney.setText("0.00");

											mToast.showToast(getActivity(), "修改成功！");
											// callBackSuccess is called without a null check, so
											// the host must register it with setCallBackSuccess
											// before any save can succeed.
											callBackSuccess.success();
										}
									});
									break;
								case 0:
									mLog.d(tag, "==costEdit()==   Error !" + data);
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
										}
									});
									break;
								case 99:

									final String d1 = result.getString("data");
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mToast.showToast(getActivity(), d1);
											getActivity().finish();
										}
									});

									break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after both success and failure, because the catch block does not
					// return.
					closeLoadingDialog();
				}
			}).start();
		}
	}

	private void costAdd(final int type, final String price, final String pay_time,
			final String remark, final String fj_id) {
		// The validation below is the same as in costEdit.
		mLog.d(tag, "remark:" + remark);

		if("|".equals(price) || Float.parseFloat(price) <= 0) {
			mToast.showToast(getActivity(), "杂费金额必须大于0！");
		} else {

			reload();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String response = DataService.costAdd(getActivity(),
								SharedPreferencesManager.getInstance(getActivity()).getUserId(),
								type, price, pay_time, remark, fj_id,shopid);
						if (response != null) {
							JSONObject result = new JSONObject(response);
							final String data = result.getString("data");
							switch (result.getInt("status")) {
								case 1:
									mLog.d(tag, "==costAdd()==   Success !" + data);
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											tvRemarks.setVisibility(View.VISIBLE);
											llRemarks.setVisibility(View.GONE);

											etRemarks.setText("");
											btnMoney.setText("0.00");

											// Unlike costEdit, the calculator fields are reset
											// here on the UI thread.
											edit = "";
											accumulator = 0;
											pendingOperand = 0;
											operation = -1;

											// In continuous mode the form stays open and the
											// keypad slides back in for the next amount; otherwise
											// the host is notified.
											if (isContinuous) {
												mToast.showToast(getActivity(), "提交成功！");
												animSetBottomIn.start();
											} else {
												callBackSuccess.success();
											}
										}
									});
									break;
								case 0:
									mLog.d(tag, "==costAdd()==   Error !" + data);
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
										}
									});
									break;
								case 99:

									final String d = result.getString("data");
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mToast.showToast(getActivity(), d);
											getActivity().finish();
										}
									});

									break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					closeLoadingDialog();
				}
			}).start();
		}
	}

	private void initRemarks(View v) {
		llRemarks = (LinearLayout) v.findViewById(R.id.ll_cost_remarks);
		etRemarks = (EditText) v.findViewById(R.id.et_cost_remarks);

		tvRemarks = (TextView) v.findViewById(R.id.tv_cost_remarks);
		// Tapping the remark placeholder collapses the keypad, restores submit and slides the
		// remark box in from the top.
		tvRemarks.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint({ "NewApi" })
			public void onClick(View v) {
				tvRemarks.setVisibility(View.GONE);
				llCalculator.setVisibility(View.GONE);
				tvSubmit.setVisibility(View.VISIBLE);

				animSetTopIn.start();
			}
		});
		initAnimRunTop(llRemarks);
	}

	/**
	 *  设置动画
	 *  从上方滑入
	 */
	@SuppressLint("NewApi")
	public void initAnimRunTop(final View v) {
		// Uses the screen height, so the view starts half a screen above its place, for example
		// -960 px on a 1920 px tall display, and slides down over 500 ms. The start listener makes
		// it visible; nothing here hides it again.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		final float width = dm.heightPixels;

		ObjectAnimator in = ObjectAnimator.ofFloat(
				v, "translationY", -1 * width / 2, 0);
		animSetTopIn = new AnimatorSet();
		animSetTopIn.play(in);
		animSetTopIn.setDuration(500);
		animSetTopIn.addListener(new Animator.AnimatorListener(){
			@Override
			public void onAnimationStart(Animator animation) {
				v.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * The ten type labels all route through onClick to setType with numbers 1 to 10.
	 */
	private void initType(View v) {

		ivType = (ImageView) v.findViewById(R.id.iv_cost_type);
		tvType = (TextView) v.findViewById(R.id.tv_cost_type);

		tvType1 = (TextView) v.findViewById(R.id.tv_cost_type1);
		tvType2 = (TextView) v.findViewById(R.id.tv_cost_type2);
		tvType3 = (TextView) v.findViewById(R.id.tv_cost_type3);
		tvType4 = (TextView) v.findViewById(R.id.tv_cost_type4);
		tvType5 = (TextView) v.findViewById(R.id.tv_cost_type5);
		tvType6 = (TextView) v.findViewById(R.id.tv_cost_type6);
		tvType7 = (TextView) v.findViewById(R.id.tv_cost_type7);
		tvType8 = (TextView) v.findViewById(R.id.tv_cost_type8);
		tvType9 = (TextView) v.findViewById(R.id.tv_cost_type9);
		tvType10 = (TextView) v.findViewById(R.id.tv_cost_type10);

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

		// Indexed by typeId like the icon array, so the string array needs an entry at every index
		// up to 10.
		typeName = getResources().getStringArray(R.array.cost_type_name);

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
	 * Updates the stored type and both its icon and label; type must lie in 0 to 10 or the array
	 * lookups throw.
	 */
	private void setType(int type) {
		typeId = type;
		ivType.setImageResource(typeIvRequestedId[type]);
		tvType.setText(typeName[type]);
	}

	/**
	 *  设置日期
	 *  初始化日期为当日
	 */
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	private void initDate(View v) {
		// initPickerView must run first, because it sets year, month and day, which the label
		// below shows.
		initPickerView(v);

		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
		Date date=new Date();
		costDate = format.format(date.getTime());

		llDate = (LinearLayout) v.findViewById(R.id.ll_cost_date);
		initAnimRun(llDate);

		tvDate = (TextView) v.findViewById(R.id.tv_cost_date);
		tvDate.setText(year+"年"+month+"月"+day+"日");
		tvDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The date panel only opens when it is fully hidden, which the slide-out sets at
				// the end of its animation.
				if (llDate.getVisibility() == View.GONE) {
					animSetLeftIn.start();
				}
			}
		});

		tvCancel = (TextView) v.findViewById(R.id.tv_cost_date_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animSetLeftOut.start();
			}
		});
		tvOk = (TextView) v.findViewById(R.id.tv_cost_date_ok);
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only OK copies the picker's selection into the committed date; month 3 and day 7
				// give a costDate ending -3-7, not -03-07.
				year = yearSelect;
				month = monthSelect;
				day = daySelect;
				tvDate.setText(year+"年"+month+"月"+day+"日");
				costDate = year+"-"+month+"-"+day;
				animSetLeftOut.start();
			}
		});
	}

	private void initPickerView(View v) {
		pvYear = (PickerView) v.findViewById(R.id.pickerview_cost_year);
		pvMonth = (PickerView) v.findViewById(R.id.pickerview_cost_month);
		pvDay = (PickerView) v.findViewById(R.id.pickerview_cost_day);

		// All three pickers start on today's date, with both the committed and the selected values
		// set to it.
		Calendar c = Calendar.getInstance();
		year = yearSelect = c.get(Calendar.YEAR);
		month = monthSelect = c.get(Calendar.MONTH) + 1;
		day = daySelect = c.get(Calendar.DAY_OF_MONTH);
		mLog.d(tag, "yearSelect:" + yearSelect + ",monthSelect:"
				+ monthSelect + ",daySelect:" + daySelect);
		List<String> yearData = getYearData(yearSelect);
		List<String> monthData = getMonthData(monthSelect);
		List<String> dayData = getDayData(yearSelect, monthSelect, daySelect);

		pvYear.setData(yearData);
		pvYear.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				yearSelect = Integer.parseInt(text);
				// Clamps the selected day to the new month length, so day 31 becomes 30 when April
				// is chosen and 28 or 29 for February; the day list is then rebuilt around it.
				daySelect =
						daySelect <= getDays(yearSelect, monthSelect) ?
								daySelect : getDays(yearSelect, monthSelect);
				List<String> dayData = getDayData(yearSelect, monthSelect, daySelect);
				pvDay.setData(dayData);

				mLog.d(tag, text);
			}
		});

		pvMonth.setData(monthData);
		pvMonth.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				monthSelect = Integer.parseInt(text);
				daySelect =
						daySelect <= getDays(yearSelect, monthSelect) ?
								daySelect : getDays(yearSelect, monthSelect);
				List<String> dayData = getDayData(yearSelect, monthSelect, daySelect);
				pvDay.setData(dayData);
				mLog.d(tag, text);
			}
		});

		pvDay.setData(dayData);
		pvDay.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				daySelect = Integer.parseInt(text);
				mLog.d(tag, text);
			}
		});
	}

	@SuppressLint("NewApi")
	public void initAnimRun(final View v) {
		// Slides the view in from one screen width to the right and back out over 500 ms each;
		// visibility becomes VISIBLE when sliding in starts and GONE only when sliding out ends,
		// which the onClick guards rely on.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		final float width = dm.widthPixels;

		ObjectAnimator in = ObjectAnimator.ofFloat(
				v, "translationX", width , 0);

		animSetLeftIn = new AnimatorSet();
		animSetLeftIn.play(in);
		animSetLeftIn.setDuration(500);
		animSetLeftIn.addListener(new Animator.AnimatorListener(){
			@Override
			public void onAnimationStart(Animator animation) {

				v.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		ObjectAnimator out = ObjectAnimator.ofFloat(
				v, "translationX", 0, width);
		animSetLeftOut = new AnimatorSet();
		animSetLeftOut.play(out);
		animSetLeftOut.setDuration(500);
		animSetLeftOut.addListener(new Animator.AnimatorListener(){
			@Override
			public void onAnimationStart(Animator animation) {

			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				v.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * Ten years from year - 5 to year + 4, so the given year sits at index 5.
	 */
	private List<String> getYearData(int year) {
		List<String> yearData = new ArrayList<>();
		for(int i = year - 5;i < year + 5;i++) {
			yearData.add(String.valueOf(i));
		}
		return yearData;
	}

	/**
	 * Rotates 1..12 so the given month lands at index 6: for month 3 the tail moves to the front
	 * four times, giving 9, 10, 11, 12, 1, 2, 3 and so on; for month 10 the head moves to the back
	 * three times, giving 4 to 12, then 1, 2, 3; month 7 needs no rotation.
	 */
	private List<String> getMonthData(int month) {
		List<String> monthData = new ArrayList<>();
		for(int i = 1;i <= 12;i++) {
			monthData.add(String.valueOf(i));
		}
		if (month - 1 - 6 > 0) {
			for(int i = 1;i <= month - 1 - 6;i++) {
				String head = monthData.get(0);
				monthData.remove(0);
				monthData.add(head);
			}
		} else if (month - 1 - 6 < 0) {
			for(int i = 1;i <= 6 - month + 1;i++) {
				String tail = monthData.get(monthData.size() - 1);
				monthData.remove(monthData.size() - 1);
				monthData.add(0, tail);
			}
		}
		return monthData;
	}

	/**
	 * Same rotation as getMonthData but centred at index days/2: with 31 days and day 5, the tail
	 * moves to the front 11 times, so the list starts at 21 and index 15 holds 5.
	 */
	private List<String> getDayData(int year, int month, int day) {
		List<String> dayData = new ArrayList<>();
		for (int i = 1;i <= getDays(year, month);i++) {
			dayData.add(String.valueOf(i));
		}

		if (day - 1 - getDays(year, month)/2 > 0) {
			for(int i = 1;i <= day - 1 - getDays(year, month)/2;i++) {
				String head = dayData.get(0);
				dayData.remove(0);
				dayData.add(head);
			}
		} else if (day - 1 - getDays(year, month)/2 < 0) {
			for(int i = 1;i <= getDays(year, month)/2 - day + 1;i++) {
				String tail = dayData.get(dayData.size() - 1);
				dayData.remove(dayData.size() - 1);
				dayData.add(0, tail);
			}
		}

		return dayData;
	}

	/**
	 * Gregorian month lengths: a year divisible by 4 is a leap year unless divisible by 100,
	 * except that one divisible by 400 is a leap year again.
	 */
	private int getDays(int year, int month) {
		int days = 31;
		if (month == 4 || month == 6 || month == 9 || month == 11) {
			days = 30;
		} else if (month == 2) {
			if (year % 4 == 0 && year % 100 != 0
					|| year % 400 == 0) {
				days = 29;
			} else {
				days = 28;
			}
		}
		return days;
	}

	private void initCalculator(View v) {
		btnMoney = (Button) v.findViewById(R.id.btn_cost_money_f);

		llCalculator = (LinearLayout) v.findViewById(R.id.ll_cost_calculator);
		llCalculatorParent = (LinearLayout) v.findViewById(R.id.ll_cost_calculator_parent);

		// tvSubmit is already set by init at this point; the slide-up shows llCalculator and hides
		// tvSubmit when it starts.
		initAnimRunBottom(llCalculatorParent, llCalculator, tvSubmit);

		v.findViewById(R.id.ll_cost_rollback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Backspace is ignored while the date panel is open or nothing is typed.
				if (llDate.getVisibility() == View.VISIBLE
						|| edit.equals("")) {
					return;
				}
				edit = edit.substring(0, edit.length() - 1);
				if (!edit.equals("")) {
					// The shortened text is parsed back into the operand being typed:
					// pendingOperand while an operator is pending, else accumulator, so 12.5
					// becomes 12. and the operand 12.
					if (operation != 0 && operation != -1) {
						pendingOperand = Float.parseFloat(edit.trim());
					} else {
						accumulator = Float.parseFloat(edit.trim());
					}
					btnMoney.setText(edit);
				} else {
					if (operation != 0 && operation != -1) {
						pendingOperand = 0;
					} else {
						accumulator = 0;
					}
					// When the last character is removed, that operand becomes 0 and the display
					// shows |, which costAdd and costEdit refuse as an amount.
					btnMoney.setText("|");
				}
			}
		});

		v.findViewById(R.id.btn_cost_money_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_clear_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_percentage_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_divide_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_7_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_8_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_9_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_multiply_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_4_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_5_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_6_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_minus_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_1_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_2_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_3_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_add_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_0_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_point_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_equal_f).setOnClickListener(this);
		v.findViewById(R.id.btn_cost_finish_f).setOnClickListener(this);
	}

	// 转换成符合标准的字符串
	private String getA(double amount) {
		// Formats the amount through Util.getStringTwoDecimals and returns 0 when the text has
		// more than seven digits before the point, more than two after it, or more than eight
		// digits with no point; an amount of exactly 0 is shown as 0.00.
		String text;
		if (amount == 0) {
			text = "0.00";
		} else {
			text = Util.getStringTwoDecimals(amount);
			if (text.contains(".")) {
				if (text.indexOf(".") > 7) {
					//超出范围,整数部分超出大小
					text = "0";
				} else if (text.indexOf(".") < text.length() - 3) {
					//超出范围,小数部分超出两位
					text = "0";
				}
			} else {
				if (text.length() > 8) {
					// 超出范围，整数部分超出大小
					text = "0";
				}
			}
		}
		return text;
	}

	/**
	 * on Click number
	 * @param num
	 */
	private void onClickNum(String num) {
		// Digits are refused after a completed result, once two decimals are typed (12.34 has the
		// point at 2, below length - 2 = 3) and after a lone 0, so 12.3 still accepts one more
		// digit.
		if (operation == 0 ||
				edit.trim().contains(".") && edit.indexOf(".") < edit.trim().length() - 2
				|| edit.trim().equals("0")) {
			return;
		}

		// 判断位数
		if (edit.length() < 8) {
			// Past eight characters the digit is dropped, but the operand is still re-parsed and
			// the display refreshed below.
			edit += num;
		}
		// With no operator chosen the digits build the first operand; after an operator they build
		// the second.
		if (operation == -1) {
			accumulator = Double.parseDouble(edit.trim());
		} else {
			pendingOperand = Double.parseDouble(edit.trim());
		}
		btnMoney.setText(edit.trim());
	}

	/**
	 * on Click the operation button
	 * @param operation
	 */
	private void onClickOperation(int operation) {
		// The parameter shadows the field, so this.operation is the stored operator. Nothing
		// happens while the first operand is 0; with no second operand it only records the
		// operator and clears edit, and with one it first applies the pending operator, so 12 + 3
		// then = leaves accumulator 15 and operation 0.
		if (accumulator != 0) {
			//判断pendingOperand是否为空
			if (pendingOperand == 0) {
				//pendingOperand 为空时将此值赋给运算符
				this.operation = operation;
				edit = "";
			} else if (pendingOperand != 0) {
				// pendingOperand 不为空时执行运算
				operation();
				this.operation = operation;
			}
		}
	}

	/**
	 * operation
	 */
	private void operation() {
		// Applies the stored operator through DoubleUtil, then clears the second operand and the
		// typed text and shows the result through getA; an operator code outside 1 to 4 leaves
		// accumulator unchanged.
		switch (operation) {
			case 1:
				accumulator = DoubleUtil.add(accumulator, pendingOperand);
				break;
			case 2:
				accumulator = DoubleUtil.sub(accumulator, pendingOperand);
				break;
			case 3:
				accumulator = DoubleUtil.mul(accumulator, pendingOperand);
				break;
			case 4:
				accumulator = DoubleUtil.div(accumulator, pendingOperand);
				break;
		}
		pendingOperand = 0;
		edit = "";
		btnMoney.setText(getA(accumulator));
	}

	@SuppressLint("NewApi")
	public void initAnimRunBottom(final View v, final View showV, final  View goneV) {
		// Slides v up from half a screen height below over 500 ms; when it starts, showV is made
		// visible and goneV hidden, and nothing here reverses that at the end.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		final float width = dm.heightPixels;

		ObjectAnimator in = ObjectAnimator.ofFloat(
				v, "translationY", width / 2 , 0);

		animSetBottomIn = new AnimatorSet();
		animSetBottomIn.play(in);
		animSetBottomIn.setDuration(500);
		animSetBottomIn.addListener(new Animator.AnimatorListener(){
			@Override
			public void onAnimationStart(Animator animation) {

				showV.setVisibility(View.VISIBLE);
				goneV.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * 设置回调接口实例
	 */
	private CallBackSuccess callBackSuccess;
	/**
	 * Must be called before any successful save, because both costAdd and costEdit call success()
	 * on it without a null check.
	 */
	public void setCallBackSuccess(CallBackSuccess callBackSuccess) {
		this.callBackSuccess = callBackSuccess;
	}

	/**
	 * Implemented by the host to learn that a record was saved; success() always runs on the UI
	 * thread.
	 */
	public interface CallBackSuccess {
		void success();
	}
}
