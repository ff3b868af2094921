/*
 * Lets the user pick a paid service plan and pay for adding or renewing a sub-account, then closes
 * with result code 100 once the order is done. onCreate reads four string extras and wires up the
 * views, then get_params loads the plan list on a worker thread into the shared list that the
 * two-column adapter draws. The pay button runs addChild, which uses getType and getPayType to
 * choose a server call. It then either finishes at once, or asks service_pay for payment data and
 * hands it to the Alipay or WeChat SDK. Alipay results come back through handler, and WeChat
 * success comes back through the pay-success broadcast that EventReceiver handles.
 */
package com.zenveria.android.vdj.activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.alipaysdk.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.beans.HttpResult;
import com.zenveria.android.vdj.beans.ShopService;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Every path that ends a completed order calls setResult(100) before finish. That covers direct
 * completion, Alipay status 9000 and the pay-success broadcast, so a caller can tell a finished
 * order from a plain back press.
 */
public class ServicePayActivity extends ParentActivity {
    ListView listView;
    TextView tvPayWay, tvMoney;
    LinearLayout layoutPayVdj, layoutPayWx, layoutPayZfb;
    ImageView ivPayVdj, ivPayWx, ivPayZfb;

    MyAdapter adapter;

    /**
     * get_type and add_type must be non-null when getType runs, because it calls equals on them
     * directly.
     */
    String get_type;
    String add_type;
    String shop_id;
    String empower_id;
    List<ShopService> list = new ArrayList<>();
    /**
     * index is the position in list of the selected plan. It starts at 0, which matches get_params
     * showing the first item's price after loading. The UI thread writes it and addChild's worker
     * thread reads it.
     */
    int index = 0;
    /**
     * pay_type holds the method the user chose: 3 for the vdj row, 1 for the WeChat row, 2 for the
     * Alipay row. getPayType overrides it with 4 when the selected plan is free.
     */
    int pay_type = 3;

    /**
     * The back key and both back views play the same exit animation, so every exit slides out to
     * the right.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_pay);

        // The receiver is registered before anything else so a WeChat payment that finishes while
        // this screen is open can still close it. onDestroy unregisters it.
        receiver = new EventReceiver();
        IntentFilter paySuccessFilter = new IntentFilter("com.zenveria.android.WXPayEntryActivity.ACTION_PAY_SUCCESS");
        // On API 33 and later the flag RECEIVER_NOT_EXPORTED is required for runtime receivers and
        // keeps broadcasts from other apps out. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, paySuccessFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, paySuccessFilter);
        }

        Intent data = getIntent();
        get_type = data.getStringExtra("get_type");
        add_type = data.getStringExtra("add_type");
        shop_id = data.getStringExtra("shop_id");
        empower_id = data.getStringExtra("empower_id");

        listView = (ListView) findViewById(R.id.listview_setvicepay);

        tvPayWay = (TextView) findViewById(R.id.tv_servicepay_way);
        tvMoney = (TextView) findViewById(R.id.tv_servicepay_money);

        layoutPayVdj = (LinearLayout) findViewById(R.id.layout_servicepay_vdj);
        layoutPayWx = (LinearLayout) findViewById(R.id.layout_servicepay_wx);
        layoutPayZfb = (LinearLayout) findViewById(R.id.layout_servicepay_zfb);

        ivPayVdj = (ImageView) findViewById(R.id.imageView_servicepay_vdj);
        ivPayWx = (ImageView) findViewById(R.id.imageView_servicepay_wx);
        ivPayZfb = (ImageView) findViewById(R.id.imageView_servicepay_zfb);

        // Only renewals (types 2 and 4) force the payment rows visible here. Other types keep the
        // layout's own visibility until a plan is tapped and the price decides.
        if (getType() == 2 || getType() == 4) {
            tvPayWay.setVisibility(View.VISIBLE);
            layoutPayVdj.setVisibility(View.VISIBLE);
            layoutPayWx.setVisibility(View.VISIBLE);
            layoutPayZfb.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.iv_servicepay_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.out_right);
            }
        });
        findViewById(R.id.textView_servicepay_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.out_right);
            }
        });
        // With plans loaded, the button places the order for list[index]. With an empty or
        // unloaded list, it retries the plan fetch instead.
        findViewById(R.id.btn_servicepay_pay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list != null && list.size() > 0) {
                    addChild();
                } else {
                    get_params();
                }
            }
        });
        // Each row ignores taps on the method already chosen, so choosePayType runs only on a real
        // change.
        layoutPayVdj.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pay_type != 3) {
                    choosePayType(3);
                }
            }
        });
        layoutPayWx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pay_type != 1) {
                    choosePayType(1);
                }
            }
        });
        layoutPayZfb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pay_type != 2) {
                    choosePayType(2);
                }
            }
        });
        // The callback runs on the UI thread when an unselected cell is tapped. It stores the new
        // index, shows that plan's price, and hides or shows the payment rows based on it.
        adapter = new MyAdapter(getApplicationContext(), new CallBack() {
            @Override
            public void onClick(int position) {
                index = position;
                tvMoney.setText(list.get(index).getPrice());
                // The price string must parse as a number or this throws. For example "0.00" gives
                // 0, so the payment rows are hidden, and getPayType will then send 4.
                if (Double.parseDouble(list.get(index).getPrice()) <= 0) {
                    tvPayWay.setVisibility(View.GONE);
                    layoutPayVdj.setVisibility(View.GONE);
                    layoutPayWx.setVisibility(View.GONE);
                    layoutPayZfb.setVisibility(View.GONE);
                } else {
                    tvPayWay.setVisibility(View.VISIBLE);
                    layoutPayVdj.setVisibility(View.VISIBLE);
                    layoutPayWx.setVisibility(View.VISIBLE);
                    layoutPayZfb.setVisibility(View.VISIBLE);
                }
            }
        });
        listView.setAdapter(adapter);
        //开始获取
        get_params();
    }

    /**
     * Exactly one of the three icons gets the p_choose_b image and the other two get p_choose_g,
     * so the icons always mirror pay_type.
     */
    private void choosePayType(int payType) {
        pay_type = payType;
        ivPayVdj.setImageResource(payType == 3 ? R.drawable.p_choose_b : R.drawable.p_choose_g);
        ivPayWx.setImageResource(payType == 1 ? R.drawable.p_choose_b : R.drawable.p_choose_g);
        ivPayZfb.setImageResource(payType == 2 ? R.drawable.p_choose_b : R.drawable.p_choose_g);
    }

    /**
     * Returns 4 whenever the selected plan's price is zero or less, whatever method was chosen.
     * For example, a price of "0" with WeChat chosen still returns 4, so addChild finishes without
     * any payment step.
     */
    private int getPayType() {
        return Double.parseDouble(list.get(index).getPrice()) <= 0 ? 4 : pay_type;
    }

    /**
     * Each row shows two plans side by side: row p holds list items 2p and 2p+1. The UI-thread
     * callback on the outer class decides what a tap changes.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        CallBack onClickistener;
        Context context;

        public MyAdapter(Context context, CallBack onClickistener) {
            this.mInflater = LayoutInflater.from(context);
            this.onClickistener = onClickistener;
            this.context = context;
        }

        /**
         * Redraws the rows so the highlight follows the new index. It does nothing while list is
         * null, which can happen if the server's data fails to parse.
         */
        public void notifychange() {
            if (list != null) {
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Rounds the plan count up to whole rows. For example, 5 plans give 5/2 + 5%2 = 2 + 1
            // = 3 rows.
            return list.size() / 2 + list.size() % 2;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder h;

            // Views are inflated once and their holder is cached in the tag. Recycled rows only
            // rebind text, colours and listeners.
            if (convertView == null) {
                h = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_service_choose, null);
                h.btn1 = (LinearLayout) convertView.findViewById(R.id.layout_item_service1);
                h.btn2 = (LinearLayout) convertView.findViewById(R.id.layout_item_service2);
                h.tvName1 = (TextView) convertView.findViewById(R.id.textView_item_service_name1);
                h.tvName2 = (TextView) convertView.findViewById(R.id.textView_item_service_name2);
                h.tvTime1 = (TextView) convertView.findViewById(R.id.textView_item_service_time1);
                h.tvTime2 = (TextView) convertView.findViewById(R.id.textView_item_service_time2);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }
            if (getCount() > 0) {

                Util.setText(h.tvName1, list.get(position * 2).getService_name(), "");
                Util.setText(h.tvTime1, list.get(position * 2).getLapsed_time(), "");
                // The cell whose list position equals index gets the box_b background and
                // major_blue text, and every other cell gets the grey style. Because recycled
                // views are restyled on every call, each branch must set all three properties.
                if (index == position * 2) {
                    h.btn1.setBackgroundResource(R.drawable.box_b);
                    h.tvName1.setTextColor(context.getResources().getColor(R.color.major_blue));
                    h.tvTime1.setTextColor(context.getResources().getColor(R.color.major_blue));
                } else {
                    h.btn1.setBackgroundResource(R.drawable.box_g);
                    h.tvName1.setTextColor(context.getResources().getColor(R.color.text_major_grey));
                    h.tvTime1.setTextColor(context.getResources().getColor(R.color.text_major_grey));
                }
                // With an odd count the last row has no second item. For example, with 5 plans row
                // 2 shows item 4, and btn2 turns INVISIBLE, which keeps its space so the first
                // cell doesn't stretch.
                if (position * 2 + 1 < list.size()) {
                    Util.setText(h.tvName2, list.get(position * 2 + 1).getService_name(), "");
                    Util.setText(h.tvTime2, list.get(position * 2 + 1).getLapsed_time(), "");
                    h.btn2.setVisibility(View.VISIBLE);
                    if (index == position * 2 + 1) {
                        h.btn2.setBackgroundResource(R.drawable.box_b);
                        h.tvName2.setTextColor(context.getResources().getColor(R.color.major_blue));
                        h.tvTime2.setTextColor(context.getResources().getColor(R.color.major_blue));
                    } else {
                        h.btn2.setBackgroundResource(R.drawable.box_g);
                        h.tvName2.setTextColor(context.getResources().getColor(R.color.text_major_grey));
                        h.tvTime2.setTextColor(context.getResources().getColor(R.color.text_major_grey));
                    }
                } else {
                    h.btn2.setVisibility(View.INVISIBLE);
                }

                // Listeners are set again on every bind so that recycled views capture this row's
                // position. A tap on the cell that is already selected does nothing.
                h.btn1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (index != position * 2) {
                            onClickistener.onClick(position * 2);
                            notifychange();
                        }
                    }
                });
                h.btn2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (index != position * 2 + 1) {
                            onClickistener.onClick(position * 2 + 1);
                            notifychange();
                        }
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            public LinearLayout btn1, btn2;
            public TextView tvName1, tvName2, tvTime1, tvTime2;
        }
    }

    public interface CallBack {
        void onClick(int position);
    }

    /**
     * Maps the two extras to the order kind that addChild uses. For example, get_type "3" with
     * add_type "2" gives 2, the same call as a plain renewal. Any pair that matches no branch,
     * such as "3" and "1", falls back to 1.
     */
    private int getType() {
        int type = 1;
        if (get_type.equals("1") && add_type.equals("1")) {
            //添加子账号
            type = 1;
        } else if (get_type.equals("1") && add_type.equals("2")) {
            //续费已有子账号
            type = 2;
        } else if (get_type.equals("2") && add_type.equals("1")) {
            //集团(被授权)添加子账号
            type = 3;
        } else if (get_type.equals("2") && add_type.equals("2")) {
            //集团(被授权)续费
            type = 4;
        } else if (get_type.equals("3") && add_type.equals("2")) {
            //企业版(被授权)续费
            type = 2;
        }
        return type;
    }

    /**
     * Shows the loading dialog and then works on a background thread, because DataService calls
     * and PayTask.pay block. closeLoadingDialog runs at the end on both the success and the
     * exception paths.
     */
    private void addChild() {
        reload();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = null;
                    // The four order kinds send different identifiers to the server. Adding sends
                    // none, renewal and group add send shop_id, and group renewal sends
                    // empower_id. All four also send the user id, the plan id and getPayType.
                    switch (getType()) {
                        case 1:
                            response = DataService.sub_shop_add(
                                    getApplicationContext(),
                                    SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(),
                                    list.get(index).getId(), getPayType());
                            break;
                        case 2:
                            response = DataService.sub_shop_renew(
                                    getApplicationContext(),
                                    SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(),
                                    shop_id, list.get(index).getId(), getPayType());
                            break;
                        case 3:
                            response = DataService.account_add(
                                    getApplicationContext(),
                                    SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(),
                                    shop_id, list.get(index).getId(), getPayType());
                            break;
                        case 4:
                            response = DataService.account_renew(
                                    getApplicationContext(),
                                    SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(),
                                    empower_id, list.get(index).getId(), getPayType());
                            break;
                    }
                    mLog.d("http", "response：" + response);
                    if (response != null) {
                        HttpResult hr = JSON.parseObject(response, HttpResult.class);
                        if (hr != null) {
                            if (hr.isSuccess()) {
                                // Methods 4 (free) and 3 need no online payment, so a successful
                                // order ends the screen right away. Methods 1 and 2 go on to
                                // request payment data, using the order data returned by the
                                // server.
                                if (getPayType() == 4 || getPayType() == 3) {
                                    //无需在线支付，直接完成
                                    setResult(100);
                                    finish();
                                    overridePendingTransition(0, R.anim.out_right);
                                } else {
                                    String s = DataService.service_pay(getApplicationContext(), hr.getData().toString());
                                    if (s != null && !s.isEmpty()) {
                                        switch (getPayType()) {
                                            case 2:
                                                final HttpResult h = JSON.parseObject(s, HttpResult.class);
                                                mLog.d("http", "s:" + s);
                                                if (h != null && h.isSuccess()) {
                                                    // PayTask.pay runs on this worker thread and waits
                                                    // for the Alipay flow to finish. Its raw result
                                                    // string is posted to handler, which reads the
                                                    // status on the UI thread.
                                                    PayTask alipay = new PayTask(ServicePayActivity.this);
                                                    try {
                                                        String payInfo = h.getData().toString();
                                                        String result = alipay.pay(payInfo, true);

                                                        Message msg = new Message();
                                                        msg.what = msgAliPayOk;
                                                        msg.obj = result;
                                                        handler.sendMessage(msg);
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                        // The exception message is wrapped in a HttpResult
                                                        // so the handler's msgAlipayFail branch can show it,
                                                        // falling back to its own text when the message is
                                                        // null.
                                                        HttpResult hr2 = new HttpResult();
                                                        hr2.setData(e1.getMessage());
                                                        handler.obtainMessage(msgAlipayFail, hr2).sendToTarget();
                                                    }
                                                }
                                                break;
                                            case 1:
                                                final HttpResult hhhh = JSON.parseObject(s, HttpResult.class);
                                                if (hhhh != null && hhhh.isSuccess()) {
                                                    // The WeChat request is built and sent on the UI
                                                    // thread. This screen is closed later by the
                                                    // pay-success broadcast, not here.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            IWXAPI msgApi = WXAPIFactory.createWXAPI(ServicePayActivity.this, null);
                                                            // The text "package" is renamed to "packageValue" so
                                                            // fastjson fills PayReq's packageValue field. The
                                                            // replace changes every occurrence of that text in
                                                            // the JSON, not only the key.
                                                            String s = hhhh.getData().toString().replace("package", "packageValue");
                                                            PayReq req = JSON.parseObject(s, PayReq.class);
                                                            msgApi.registerApp(req.appId);
                                                            msgApi.sendReq(req);
                                                        }
                                                    });
                                                }
                                                break;
                                        }
                                    }
                                }
                            } else {
                                // On a failed order the server's data field is shown as the error
                                // message, and the toast must be posted to the UI thread.
                                final String data = hr.getData().toString();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mToast.showToast(ServicePayActivity.this, data);
                                    }
                                });
                            }
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mToast.showToast(ServicePayActivity.this, e.getMessage());
                        }
                    });
                }
                closeLoadingDialog();
            }
        }).start();
    }

    /**
     * The user id, both type extras, shop_id, empower_id and a fixed -1 are passed through
     * unchanged. The list is replaced as a whole on the worker thread before the UI thread redraws
     * it.
     */
    private void get_params() {
        reload();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = DataService.get_params(
                            getApplicationContext(),
                            SharedPreferencesManager.getInstance(getApplicationContext()).getUserId(),
                            get_type, add_type, shop_id, empower_id, -1);
                    mLog.d("http", "response：" + response);
                    if (response != null) {
                        HttpResult hr = JSON.parseObject(response, HttpResult.class);
                        if (hr != null) {
                            if (hr.isSuccess()) {
                                list = JSON.parseArray(hr.getData().toString(), ShopService.class);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A successful response with an empty array leaves the
                                        // price text unchanged but still redraws, so the grid
                                        // shows no rows.
                                        if (list != null && list.size() > 0) {
                                            tvMoney.setText(list.get(0).getPrice());
                                        }
                                        adapter.notifychange();
                                    }
                                });
                            } else {
                                final String data = hr.getData().toString();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mToast.showToast(ServicePayActivity.this, data);
                                    }
                                });
                            }
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mToast.showToast(ServicePayActivity.this, e.getMessage());
                        }
                    });
                }
                closeLoadingDialog();
            }
        }).start();
    }

    public static final int MsgCodeXXX = 1001;
    public static final int msgQueryFail = 1002;
    public static final int msgAliPayOk = 1003;
    public static final int msgAlipayFail = 1004;

    /**
     * The handler is created while the activity is built on the main thread, so dispatchMessage
     * runs there and can show toasts and finish the activity. Overriding dispatchMessage runs
     * these branches before the default dispatch.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MsgCodeXXX:
                    break;
                case msgQueryFail:
                    HttpResult hr = (HttpResult) msg.obj;
                    if (hr != null) {
                        // The server's message is preferred, and the fixed text is used only when
                        // the data field is null. A message with a null obj shows nothing.
                        mToast.showToast(getApplicationContext(), hr.getData() == null ? "查询支付信息失败，请稍后再试" : hr.getData().toString());
                    }
                    break;
                case msgAliPayOk:
                    // The result string returned by PayTask.pay is parsed here. Only status 9000
                    // closes the screen with result 100.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签約时支付宝提供的公钥做验签
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功
                        setResult(100);
                        finish();
                        overridePendingTransition(0, R.anim.out_right);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(ServicePayActivity.this, "支付结果确认中", Toast.LENGTH_LONG).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            if (TextUtils.equals(resultStatus, "4000")) {
                                Toast.makeText(ServicePayActivity.this, "为了方便您的支付【请安装支付宝客户端】", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(ServicePayActivity.this, payResult.getMemo(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case msgAlipayFail:
                    HttpResult hhhh = (HttpResult) msg.obj;
                    if (hhhh != null) {
                        mToast.showToast(getApplicationContext(), hhhh.getData() == null ? "支付失败，请稍后再试" : hhhh.getData().toString());
                    }
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * The dialog is created lazily and shown only if it isn't already showing, so calling this
     * twice doesn't stack dialogs. Any exception is logged and swallowed, so the request still
     * runs without a dialog.
     */
    private void reload() {
        try {
            if (loadingDialog == null) {
                loadingDialog = Util.createLoadingDialog(this);
            }
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭LoadingDialog
     */
    private void closeLoadingDialog() {
        // Setting the field to null after dismissing makes the next reload build a new dialog
        // rather than reuse the dismissed one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private Dialog loadingDialog = null;

    private EventReceiver receiver;

    /**
     * Any broadcast with the pay-success action counts as a finished payment. The intent is not
     * inspected, and the screen closes with result 100.
     */
    public class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ServicePayActivity.this.setResult(100);
            finish();
            overridePendingTransition(0, R.anim.out_right);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in onCreate, so the receiver cannot fire after
        // the activity is gone.
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
