/*
 * Shows the signed-in account screen. It fills in a nickname, the number of days since the last
 * login and a binding status from the UserInfor singleton. Taps go to password change, account
 * binding, the address list, an about page or sign-out. A head photo is downloaded on a background
 * thread started in onCreate; the onCreateView flag, set when the layout is inflated and cleared
 * in onDestroyView, decides whether that thread may touch the views. Setting a photo takes two
 * results: request 3 returns a gallery image, which cropImageUri sends to a crop activity under
 * request 4, and that result is read back from the file held in mOutPutFileUri.
 */
package com.zenveria.android.vdj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zenveria.android.vdj.MainActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.VdjApplication;
import com.zenveria.android.vdj.activitys.ChangePwdA;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.customs.HintPopupWindow;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.TFUtil;
import com.zenveria.android.vdj.utils.Util;
import com.zenveria.android.vdj.utils.mLog;
import com.zenveria.android.vdj.utils.mToast;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class MainMyFragment extends Fragment implements View.OnClickListener {

    // True only between onCreateView and onDestroyView; the download thread reads it to skip view
    // updates when no layout exists.
    private boolean onCreateView;
    private RelativeLayout rlBind;
    private HintPopupWindow hintPopupWindow;
    private RelativeLayout rlAddressList;
    private LinearLayout llExit;
    private LinearLayout llAboutUs;
    // Target file of the pending crop. It is set when a gallery image comes back and read when the
    // crop result arrives, because the crop returns no image in its intent.
    private Uri mOutPutFileUri = null;
    private TextView tvIsBinding;
    private ImageView ivHeadphoto;
    private EditText etUsername;
    private TextView tvDay;
    private RelativeLayout viewParent;
    private RelativeLayout rlChangePwd;
    // Day-precision pattern used by the last-login calculation; parsing and reformatting through
    // it drops the time of day.
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Marks the views as available to the worker thread in showHeadBitmap; its UI-thread
        // runnable runs after this method returns, so ivHeadphoto is assigned by then.
        onCreateView = true;
        View view = inflater.inflate(R.layout.fragment_my, container, false);

        init(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the download starts before the views exist; the
        // bitmap is applied only if onCreateView is true when the bytes arrive.
        if (UserInfor.getInstance().getHeadimgurl() != null) {
            showHeadBitmap(UserInfor.getInstance().getHeadimgurl());
        }
    }

    private void init(View view) {
        initViews(view);
    }

    private void initViews(View view) {
        viewParent = (RelativeLayout) view.findViewById(R.id.layout_fragment_my_view);
        rlBind = (RelativeLayout) view.findViewById(R.id.rl_fragment_my_binding);
        tvIsBinding = (TextView) view.findViewById(R.id.tv_fragmeng_my_binding_isbind);
        tvDay = (TextView) view.findViewById(R.id.tv_fragment_my_day);
        etUsername = (EditText) view.findViewById(R.id.et_fragment_my_username);
        ivHeadphoto = (ImageView) view.findViewById(R.id.iv_fragment_my_headphoto);
        rlAddressList = (RelativeLayout) view.findViewById(R.id.rl_fragment_my_address_list);
        llExit = (LinearLayout) view.findViewById(R.id.ll_ftagment_my_exit);
        llAboutUs = (LinearLayout) view.findViewById(R.id.ll_fragment_my_aboutus);
        rlChangePwd = (RelativeLayout) view.findViewById(R.id.rl_fragment_my_change_pwd);

        // An empty or null nickname falls back to the phone number.
        if (UserInfor.getInstance().getNickname() != null && !"".equals(UserInfor.getInstance().getNickname())) {
            etUsername.setText(UserInfor.getInstance().getNickname());
        } else {
            etUsername.setText(UserInfor.getInstance().getPhone());
        }

        try {
            // Both times fall at midnight of their calendar day, because today is formatted to a
            // date string and parsed back, so the division counts whole days: a last login three
            // calendar days ago gives 3 × 86,400,000 ms / 86,400,000 = 3.
            long lastTime = format.parse(UserInfor.getInstance().getLast_login_time()).getTime();
            long nowTime = format.parse(format.format(Long.valueOf(new Date().getTime()))).getTime();
            tvDay.setText((nowTime - lastTime) / (86400000L) + "");
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // With no third-party id, the account counts as bound only when it has a phone and login
        // way 1 was not used; any one of the three ids marks it bound.
        if (UserInfor.getInstance().getUnionid() == null && UserInfor.getInstance().getQqid() == null && UserInfor.getInstance().getWeiboid() == null) {
            if (VdjApplication.loginWay == 1 || UserInfor.getInstance().getPhone() == null) {
                tvIsBinding.setText(R.string.binding_no);
            } else {
                tvIsBinding.setText(R.string.binding_ok);
            }
        } else {
            tvIsBinding.setText(R.string.binding_ok);
        }

        // All six targets share onClick, which dispatches on the view id.
        ivHeadphoto.setOnClickListener(this);
        rlAddressList.setOnClickListener(this);
        llExit.setOnClickListener(this);
        rlBind.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);
        rlChangePwd.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_fragment_my_change_pwd:{
                // Login way 2 is refused with a toast, for both password change and binding.
                if (2 == VdjApplication.loginWay) {
                    mToast.showToast(getActivity(), "试用账户不可此操作！");
                    return;
                }
                // Launched through the static SlidingFragmentActivity instance under request 35;
                // binding below uses 6, which onActivityResult checks as a result code.
                SlidingFragmentActivity.slidingFragmentActivity.startActivityForResults(new Intent(getActivity(), ChangePwdA.class), 35);
                getActivity().overridePendingTransition(R.anim.in_right, 0);
            }
                break;
            case R.id.rl_fragment_my_binding: {
                if (2 == VdjApplication.loginWay) {
                    mToast.showToast(getActivity(), "试用账户不可此操作！");
                    return;
                }
                SlidingFragmentActivity.slidingFragmentActivity.startActivityForResults(new Intent(getActivity(), BindingActivity.class), 6);
                getActivity().overridePendingTransition(R.anim.in_right, 0);
            }

            break;
            case R.id.rl_fragment_my_address_list: {
                startActivity(new Intent(getActivity(), AddressListActivity.class));
                getActivity().overridePendingTransition(R.anim.in_right, 0);
            }
            break;
            case R.id.ll_fragment_my_aboutus: {
                Intent intentWebActivity=new Intent(getActivity(), WebShopServiceActivity.class);
                intentWebActivity.putExtra("url", "http://www.shop-app.example/wsc/index.php/Vdj/AppUser/aboutUs");
                intentWebActivity.putExtra("tab",getString(R.string.about_us));
                startActivity(intentWebActivity);
                getActivity().overridePendingTransition(R.anim.in_right, 0);
            }
            break;
            case R.id.ll_ftagment_my_exit: {
                // The confirm popup is built on the first exit tap and reused afterwards, so its
                // callback stays tied to the fragment that created it.
                if (null == hintPopupWindow) {
                    hintPopupWindow = new HintPopupWindow(getActivity(), "是否退出账号", "取消", "确定");
                    hintPopupWindow.setCallBack(new HintPopupWindow.CallBack() {
                        @Override
                        public void ok() {
                            // Sign-out stops the push service, blanks the stored credentials and
                            // current shop, then opens MainActivity and finishes the host
                            // activity.
                            VdjApplication.getInstance().stopPushService();
                            SharedPreferencesManager.getInstance(getActivity()).setUser("", "");
                            SharedPreferencesManager.getInstance(getActivity()).setShopIdNow(null);
                            SharedPreferencesManager.getInstance(getActivity()).setShopNameNow(null);
                            startActivity(new Intent(getActivity(), MainActivity.class));
                            getActivity().overridePendingTransition(R.anim.in_right, 0);
                            getActivity().finish();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }
                hintPopupWindow.showAtLocation(viewParent, Gravity.CENTER, 0, 0);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mLog.d("MyFragment", "requestCode:" + requestCode + "resultCode:" + resultCode);
        // Keys on resultCode, not requestCode: any result of 6 carrying a true success extra marks
        // the account bound.
        switch (resultCode) {
            case 6:
                if (data.getBooleanExtra("success", false)) {
                    tvIsBinding.setText(R.string.binding_ok);
                }
                break;
            default:
                break;
        }

        switch (requestCode) {
            case 3: {
                //相册返回
                mLog.e("MyFragment", "ACTIVITY_RESULT_HEADPHOTO");
                if (Activity.RESULT_CANCELED == resultCode) {
                    mLog.e("MyFragment", "Activity.RESULT_CANCELED == resultCode");
                } else if (null == data) {
                    mLog.e("MyFragment", "null == data");
                } else {
                    Uri selectedImage = data.getData();
                    if (null == selectedImage) {
                        mLog.e("MyFragment", "null == selectedImage");
                    } else {
                        // The crop output goes to a new timestamped JPEG under DCIM/Camera on
                        // external storage, and the folder is created if needed; its Uri is kept
                        // in mOutPutFileUri for the crop result.
                        File savefile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/DCIM/Camera");

                        if (!savefile.exists()) {
                            savefile.mkdirs();
                        }
                        File file = new File(savefile, new SimpleDateFormat("yyyyMMdd_hhmmss").format((new Date())) + ".jpg");
                        mOutPutFileUri = Uri.fromFile(file);
                        // Request 4 makes cropImageUri launch the crop activity, and its result
                        // comes back to case 4 below.
                        cropImageUri(getActivity(), mOutPutFileUri, selectedImage, 4);
                    }
                }
            }
            break;

            case 4: {
                //裁剪返回
                mLog.e("MyFragment", "ACTIVITY_RESULT_HEADPHOTO_CROP_CONTENT");
                if (Activity.RESULT_CANCELED == resultCode) {
                    // A cancelled crop clears the pending target, so a later result cannot load
                    // its file.
                    mOutPutFileUri = null;
                    mLog.e("MyFragment", "Activity.RESULT_CANCELED == resultCode");
                } else if (null == mOutPutFileUri) {
                    mLog.e("MyFragment", "null == mOutPutFileUri");
                } else {
                    // Stripping the scheme turns the file Uri into a path for BitmapFactory;
                    // inSampleSize 2 halves each side, so an 800×800 crop decodes to 400×400.
                    String capturePhotoPath = mOutPutFileUri.toString().replaceAll("file://", "");
                    BitmapFactory.Options optionsCapture = new BitmapFactory.Options();
                    optionsCapture.inSampleSize = 2;
                    Bitmap capturePhotoBitmap = BitmapFactory.decodeFile(capturePhotoPath, optionsCapture);
                    // The bitmap is rotated by the angle Util.readPictureDegree reports for the
                    // file; a null result keeps the previous image.
                    int degree = Util.readPictureDegree(capturePhotoPath);
                    capturePhotoBitmap = Util.rotaingImageView(degree, capturePhotoBitmap);
                    if (null != capturePhotoBitmap) {
                        ivHeadphoto.setImageBitmap(capturePhotoBitmap);
                    }

                }
            }
            break;

            default:
                break;
        }

    }


    // Fetches the image bytes with Http.getImage off the main thread, decodes them and posts the
    // bitmap to ivHeadphoto on the UI thread; null bytes post an error toast instead. Both
    // branches do nothing once onCreateView is false, and any exception is only logged.
    private void showHeadBitmap(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final byte[] data = Http.getImage(path);
                    if (data != null && onCreateView) {
                        final Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ivHeadphoto.setImageBitmap(mBitmap);
                            }
                        });
                    } else if (onCreateView) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mToast.showToast(getActivity(), "Image error!");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Builds a system crop intent for olduri that writes a square 800×800 JPEG into uri and
    // returns no bitmap in its result, then starts it under requestCode. Request code 214 takes
    // the first branch instead, which resolves a content or file Uri and logs problems without
    // launching anything.
    private void cropImageUri(Activity activity, Uri uri, Uri olduri, int requestCode) {

        if (214 == requestCode) {
            int indexColon = olduri.toString().indexOf(":");
            if (-1 == indexColon) {
                mLog.e("MyFragment", "cropImageUri()  -1 == indexColon");
            } else {
                String pathType = olduri.toString().substring(0, indexColon);
                if ("content".equals(pathType)) {
                    mLog.d("Util", "RESULT_IMAGE_SELECT Content: " + olduri.toString());
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor actualimagecursor = activity.managedQuery(olduri, proj, null, null, null);
                    actualimagecursor.moveToFirst();
                    String img_path = Util.getPath(activity, olduri);
                    File file = new File(img_path);
                    olduri = Uri.fromFile(file);
                    if (null == olduri) {
                        mLog.e("MyFragment", "cropImageUri()  null == olduri");
                    }
                } else if ("file".equals(pathType)) {
                    Boolean isValidatePicturePath = TFUtil.isValidatePicturePath(olduri.toString());
                    if (!isValidatePicturePath) {
                        mLog.e("MyFragment", "cropImageUri()  !isValidatePicturePath.booleanValue()");
                    }
                } else {
                    mLog.e("MyFragment", "cropImageUri()  return");
                }
            }
        } else {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(olduri, "image/*");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("crop", "true");
            intent.putExtra("outputX", 800);
            intent.putExtra("outputY", 800);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("return-data", false);
            intent.putExtra("noFaceDetection", true);

            SlidingFragmentActivity.slidingFragmentActivity.startActivityForResults(intent, requestCode);
            getActivity().overridePendingTransition(R.anim.in_right, 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending head photo download from touching views of the destroyed layout.
        onCreateView = false;
    }
}
