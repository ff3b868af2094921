/*
 * One editable detail row that can slide left to reveal a delete button. show fills the fields
 * from a map and remembers which key holds the price; edited builds a fresh map from the fields
 * with a recomputed subtotal, which the getMap and changeList methods hand out or merge back.
 * Interception starts a horizontal drag, onTouchEvent decides on release whether to open or close,
 * and the Scroller animates the move through computeScroll.
 */
package com.zenveria.android.vdj.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.zenveria.android.vdj.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 一行单据明细：商品、单价、数量、小计；向左滑出“删除”。可编辑时（setSlideEnabled）可改商品、单价和数量
 */
public class EditSlideView extends LinearLayout {

	private Scroller scroller;
	private EditText etName, etPrice, etNumber;
	private TextView tvMoney, tvDelete;
	private OnDeleteListener onDeleteListener;
	/**
	 * When false the row neither slides nor lets its fields be edited.
	 */
	private boolean slideEnabled = true;
	/**
	 * X of the last ACTION_DOWN, recorded during interception and reused on release to measure the
	 * swipe.
	 */
	private float downX;
	/** 当前显示的明细及其单价的键：卖出为 goodsprice，进货为 inprice */
	private Map<String, String> map = new HashMap<String, String>();
	private String priceKey = "goodsprice";

	public EditSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		View.inflate(context, R.layout.slide_view, this);
		// Stretching the content to screen width pushes the delete button past the right edge, so
		// it only shows once the row is scrolled left.
		findViewById(R.id.ll_slide_content).getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
		etName = (EditText) findViewById(R.id.et_slide_name);
		etPrice = (EditText) findViewById(R.id.et_slide_price);
		etNumber = (EditText) findViewById(R.id.et_slide_number);
		tvMoney = (TextView) findViewById(R.id.tv_slide_money);
		tvDelete = (TextView) findViewById(R.id.tv_slide_delete);
		tvDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDeleteListener != null) {
					// Passes this row's view id, so the caller tells rows apart by the ids it
					// assigns.
					onDeleteListener.onDelete(getId());
				}
			}
		});
		// Rows start read-only until setSlideEnabled(true).
		setEditable(false);
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	public void invalidateSell(Map<String, String> map) {
		show(map, "goodsprice");
	}

	public void invalidateBuy(Map<String, String> map) {
		show(map, "inprice");
	}

	private void show(Map<String, String> map, String priceKey) {
		this.map = map;
		this.priceKey = priceKey;
		etName.setText(map.get("goodsname"));
		etPrice.setText(map.get(priceKey));
		etNumber.setText(map.get("nnum"));
		tvMoney.setText(map.get("money"));
	}

	/** 编辑后的明细：原明细（detailid 等）加上改过的商品、单价、数量和重算的小计 */
	private Map<String, String> edited() {
		// Starts from a copy, so keys such as detailid survive and the shown map stays untouched
		// until changeList merges the result.
		Map<String, String> m = new HashMap<String, String>(map);
		m.put("goodsname", etName.getText().toString().trim());
		m.put(priceKey, etPrice.getText().toString().trim());
		m.put("nnum", etNumber.getText().toString().trim());
		try {
			// For example price "2.5" and quantity "4" give money "10.0"; an empty field throws
			// NumberFormatException and the old money stays.
			m.put("money", String.valueOf(Float.parseFloat(m.get(priceKey)) * Float.parseFloat(m.get("nnum"))));
		} catch (NumberFormatException e) {
			// 单价或数量不是数字时保留原小计
		}
		return m;
	}

	public Map<String, String> getMapSell() {
		return edited();
	}

	public Map<String, String> getMapBuy() {
		return edited();
	}

	/** 把编辑后的值写回给定的明细 */
	public void changeListSell(Map<String, String> map) {
		map.putAll(edited());
	}

	public void changeListBuy(Map<String, String> map) {
		map.putAll(edited());
	}

	/** 可编辑、可滑动删除 */
	public void setSlideEnabled(boolean enabled) {
		slideEnabled = enabled;
		setEditable(enabled);
		if (!enabled) {
			// Closes an open row so the delete button cannot stay visible while the row is
			// disabled.
			smoothScrollTo(0, 0);
		}
	}

	private void setEditable(boolean editable) {
		etName.setEnabled(editable);
		etPrice.setEnabled(editable);
		etNumber.setEnabled(editable);
	}

	public void smoothScrollTo(int destX, int destY) {
		int scrollX = getScrollX();
		// Duration is three milliseconds per pixel, so opening a 160-pixel button takes 480 ms.
		scroller.startScroll(scrollX, 0, destX - scrollX, destY, Math.abs(destX - scrollX) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Asks for another frame until the scroller finishes, which keeps the animation
			// running.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The down event is recorded but never intercepted, so taps still reach the fields; only a
		// move of more than 20 pixels while sliding is enabled is taken from the children.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		}
		// 横向滑动时由本行处理，点击交给子控件
		return slideEnabled && event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > 20;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With a 160-pixel delete button, a 100-pixel left swipe exceeds 80 and opens the row
		// fully, while a 60-pixel one snaps back to 0.
		if (slideEnabled && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
			// 左滑超过删除按钮一半宽时展开，否则收回
			smoothScrollTo(downX - event.getX() > tvDelete.getWidth() / 2 ? tvDelete.getWidth() : 0, 0);
		}
		// Consuming every event while enabled keeps the rest of the gesture coming to this row.
		return slideEnabled;
	}

	public interface OnDeleteListener {
		void onDelete(int id);
	}
}
