/*
 * Shows a modal loading dialog that pulses an image and can display a tip string. onCreate
 * inflates the layout, builds the animation through rotateyAnimRun and starts it. animSet is
 * assigned only by rotateyAnimRun, so setAnimatorSetEnd needs the dialog to have been created
 * first. setLoadingTips does nothing until onCreate has found the tip view.
 */
package com.zenveria.android.vdj.custom;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.vdj.R;

public class SearchDialog extends AlertDialog {
	private Context context;
	AnimatorSet animSet;
	public SearchDialog(Context context) {
		super(context);
		this.context = context;
	}
	public SearchDialog(Context context, int theme) {
		super(context,theme);
		this.context = context;
	}
	private TextView loadingTips = null;
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touching outside the dialog does not dismiss it.
		setCanceledOnTouchOutside(false);
		View rnView = null;
		LayoutInflater inflater = (LayoutInflater) this.getContext()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		rnView = inflater.inflate(R.layout.dialog_search, null);
		// The layout is inflated without a parent, so full-size layout params are supplied here.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		this.setContentView(rnView,lp);
		ImageView loading = (ImageView) findViewById(R.id.loading);
		loadingTips = (TextView) findViewById(R.id.loading_tips);
        rotateyAnimRun(loading);
        animSet.start();
	}
	@SuppressLint("NewApi") public void setAnimatorSetEnd(){
		animSet.end();
	}
	
	 /** 
     * 透明度与缩放的组合动画效果 
     * @param view 
     */  
    @SuppressLint("NewApi") public void rotateyAnimRun(View view){  
        //透明度  
        ObjectAnimator objectAnimator1 = ObjectAnimator
                .ofFloat(view, "alpha", 1f, 0.2f, 1f);
        objectAnimator1.setRepeatCount(100);  //重复100次
        //Y轴方向上
        ObjectAnimator objectAnimator2 = ObjectAnimator
                .ofFloat(view, "scaleY", 1f, 0.5f, 1f);
        objectAnimator2.setRepeatCount(100);   //重复100次
        //X轴方向上
        ObjectAnimator objectAnimator3 = ObjectAnimator
                .ofFloat(view, "scaleX", 1f, 0.5f, 1f);
        objectAnimator3.setRepeatCount(100);   //重复100次
        //组合动画设置  
        animSet = new AnimatorSet();  
        animSet.play(objectAnimator1).with(objectAnimator2).with(objectAnimator3);  
        animSet.setDuration(1000);  
    } 
    /**
     * tips is a string resource id.
     */
    public void setLoadingTips(int tips){
    	if(loadingTips != null)
    	loadingTips.setText(context.getString(tips));
    }
}
