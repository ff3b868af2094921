/*
 * Pad checkout screen that splits the window into a goods-list pane on the left, a checkout pane
 * on the right and a camera scan pane. The activity owns all three fragments and relays between
 * them through callbacks. List add and edit actions go to the checkout fragment, and checkout asks
 * the list to reload. Checkout requests to show a payment code or start scanning toggle the left
 * panes. Sale id, amount and Detail arrive as intent extras and are handed to the checkout
 * fragment before it is added, while the scan fragment is created only on the first scan request.
 */
package com.zenveria.android.vdj.pad;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.Detail;

/**
 * PAD专用结账界面
 */

public class CheckOutQuickPadActivity extends FragmentActivity {

    private LinearLayout linearLayoutLeft;          //二维码布局，控制显示隐藏
    private ImageView imageViewCode;                //二维码
    private TextView textViewMoney;                 //显示金额

    private FrameLayout frameLayoutLeft;            //商品列表布局，控制显示隐藏

    private CheckOutQuickFragment checkOutQuickFragment;    //结账Fragment
    private GoodsdetailFragment goodsdetailFragment;        //商品列表Fragment
    private ScanPayFragment scanPayFragment;                //扫码Fragment

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides out to the right with no enter animation. It must follow the finishing call to
        // apply to this transition.
        overridePendingTransition(0,R.anim.out_right);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why this precedes
        // super.onCreate and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Passing null instead of savedInstanceState means no prior fragment state is restored. As
        // a result, the fragments added below are the only ones in their containers after
        // recreation.
        super.onCreate(null);
        setContentView(R.layout.activity_checkoutquich_pad);

        linearLayoutLeft = (LinearLayout) findViewById(R.id.ll_check_out_quick_left_pad);
        imageViewCode = (ImageView) findViewById(R.id.iv_checkoutquich_pad_barCode);
        textViewMoney = (TextView) findViewById(R.id.tv_checkoutquich_monter_pad);

        frameLayoutLeft = (FrameLayout) findViewById(R.id.fl_check_out_quick_left_pad);
        FrameLayout frameLayoutScan = (FrameLayout) findViewById(R.id.fl_check_out_quick_scan_pad);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int w = metric.widthPixels;
        // Shifts the scan pane left by a fifth of the screen width, computed in int arithmetic. A
        // 1080 px width gives -216, and a 1024 px width gives -204 after truncation.
        ObjectAnimator.ofFloat(frameLayoutScan,"translationX",0,-1 * w * 1 / 5).start();

        FragmentManager fm = getFragmentManager();

        goodsdetailFragment = new GoodsdetailFragment();
        goodsdetailFragment.initDatas(1,true,true,false);
        FragmentTransaction transactionLeft = fm.beginTransaction();
        transactionLeft.add(R.id.fl_check_out_quick_left_pad,goodsdetailFragment);
        transactionLeft.show(goodsdetailFragment);
        transactionLeft.commit();

        checkOutQuickFragment = new CheckOutQuickFragment();
        // The extra named goodsId is used as the sale id. Any missing extra arrives as null.
        String saleId = getIntent().getStringExtra("goodsId");
        String amount = getIntent().getStringExtra("amount");
        Detail detail = (Detail) getIntent().getSerializableExtra("detail");
        // The data is set before the transaction commits, so the fragment already holds it when it
        // is created.
        checkOutQuickFragment.initData(saleId,amount,detail);
        FragmentTransaction transactionRight = fm.beginTransaction();
        transactionRight.add(R.id.fl_check_out_quick_right_pad,checkOutQuickFragment);
        transactionRight.show(checkOutQuickFragment);
        transactionRight.commit();

        findViewById(R.id.iv_check_out_quick_back_pad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckOutQuickPadActivity.this.finish();
                CheckOutQuickPadActivity.this.overridePendingTransition(0, R.anim.out_right);
            }
        });

        // The first callback is null. Only add and edit are relayed, both straight to the checkout
        // fragment.
        goodsdetailFragment.setCallBack(null, new GoodsdetailFragment.CallBackAdd() {
            @Override
            public void add(int requestCode) {      //添加商品
                checkOutQuickFragment.add();
            }
        }, new GoodsdetailFragment.CallBackEdit() {     //编辑商品
            @Override
            public void edit(String saleId, String amount, Detail detail) {
                checkOutQuickFragment.edit(saleId,amount,detail);
            }
        });

        checkOutQuickFragment.setCallBack(new CheckOutQuickFragment.CallBackInitDetail() {



            @Override
            public void initDetail() {      //刷新商品列表
                goodsdetailFragment.initData();
            }
        }, new CheckOutQuickFragment.CallBackShowCode() {
            @Override
            public void codeShow(Bitmap bitmap,  String money) {        //添加二维码
                // Both left panes become visible with the code image and the amount. A running
                // scanner is stopped and its flag set, so the camera stays paused while the code
                // is shown.
                frameLayoutLeft.setVisibility(View.VISIBLE);
                linearLayoutLeft.setVisibility(View.VISIBLE);
                imageViewCode.setImageBitmap(bitmap);
                textViewMoney.setText(money);
                if(scanPayFragment != null){
                    scanPayFragment.stopScan();
                    scanPayFragment.setStopScan(true);
                }
            }

            @Override
            public void codeDismiss() {         //移除二维码
                // Hides only the code panel and keeps the goods list visible.
                linearLayoutLeft.setVisibility(View.GONE);
                frameLayoutLeft.setVisibility(View.VISIBLE);
                if(scanPayFragment != null){
                    scanPayFragment.stopScan();
                    scanPayFragment.setStopScan(true);
                }
            }
        }, new CheckOutQuickFragment.CallBackScan() {
            @Override
            public void scan() {            //显示扫描界面
                // Hides both left panes to make room for the camera. The scanner is built on first
                // use and only restarted afterwards.
                linearLayoutLeft.setVisibility(View.GONE);
                frameLayoutLeft.setVisibility(View.GONE);
                if(scanPayFragment == null){
                    initScanFragment();
                }else {
                    scanPayFragment.startScan();
                    scanPayFragment.setStopScan(false);
                }
            }
        });
    }

    //初始化相机扫描，扫描回调
    void initScanFragment(){
        //条形码扫码Fragment
        scanPayFragment = new ScanPayFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transactionScn = fm.beginTransaction();
        // Goes into the pane that onCreate shifted left.
        transactionScn.add(R.id.fl_check_out_quick_scan_pad,scanPayFragment);
        transactionScn.show(scanPayFragment);
        transactionScn.commit();

        scanPayFragment.setCallBackScanResult(new ScanPayFragment.CallBackScanResult() {
            @Override
            public void scanResult(String code) {        //处理扫描结果
                // Swaps back to the list, stops the camera and passes the scanned code to checkout
                // as a quick payment.
                linearLayoutLeft.setVisibility(View.GONE);   //显示列表，隐藏二维码
                frameLayoutLeft.setVisibility(View.VISIBLE);
                scanPayFragment.stopScan();
                checkOutQuickFragment.addQuickPay(code);     //添加扫码支付
            }
        });
    }

    /**
     * 固定竖屏
     */
    @Override
    protected void onResume() {
        // Runs before super.onResume, and requests portrait only when the orientation differs.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    /**
     * Hides the goods-list fragment in the given transaction. A null transaction or an absent
     * fragment leaves it unchanged.
     */
    private void hideFfragment(FragmentTransaction transaction){
        if(transaction != null){
            if(goodsdetailFragment != null){
                transaction.hide(goodsdetailFragment);
            }
        }
    }
    /**
     * Builds and commits one transaction that hides the list and then shows setFragment.
     */
    private void showFragment(Fragment setFragment){
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideFfragment(transaction);
        transaction.show(setFragment);
        transaction.commit();
    }
}
