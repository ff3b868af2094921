/*
 * Persists app settings and session data in the private preferences file "vdj": shop and user
 * identifiers, printer options, first-use hint flags, search history and login credentials. One
 * process-wide instance is reached through getInstance, which stores the given Context in a static
 * field before the lazy holder builds the instance, so the first caller's Context opens the file.
 * Every setter writes through one shared Editor and commits synchronously before returning.
 * Getters return fixed defaults for missing keys: null for most strings and true for first-use
 * flags.
 */
package com.zenveria.android.vdj.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenveria.android.vdj.R;

/**
 * 用于存储一些固定的信息
 */
public class SharedPreferencesManager {


    private SharedPreferences mSharedPreferences = null;
    /**
     * A single Editor is reused by every setter. Each setter commits before it returns, so no edit
     * stays pending between calls.
     */
    private SharedPreferences.Editor mEditor = null;
    /**
     * This static field is overwritten by every getInstance call. The constructor only ever sees
     * the first value, while the search-history methods read resources through the latest one.
     */
    private static Context mContext;

    public SharedPreferencesManager(Context context){
        mSharedPreferences = context.getSharedPreferences("vdj",Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    /**
     * Resets the six first-use flags to true so every hint shows again. Shop, user, printer and
     * search data are left untouched.
     */
    public  void clear(){
        mEditor.putBoolean("isFistGoodsEnteringVoice", true);
        mEditor.putBoolean("isFistGoodsEntering", true);
        mEditor.putBoolean("isFistAdd", true);
        mEditor.putBoolean("isFistX", true);
        mEditor.putBoolean("isFist", true);
        mEditor.putBoolean("isFistScan", true);
        // commit writes to disk synchronously. Its boolean result is ignored, here and in every
        // setter.
        mEditor.commit();
    }

    public String getHrefUrl(){
        return mSharedPreferences.getString("ad_href_url", null);
    }
    public void setHrefUrl(String ad_href_url){
        mEditor.putString("ad_href_url",ad_href_url);
        mEditor.commit();
    }

    //获取现在商铺ID
    public String getShopIdNow(){
        // Falls back to the user's own shop when no current shop has been chosen. For example,
        // with only shop_id "12" stored this returns "12", and after setShopIdNow("30") it returns
        // "30".
        String showIdNow = mSharedPreferences.getString("shop_id_now", null);
        if(showIdNow == null){
            showIdNow =  mSharedPreferences.getString("shop_id", null);
        }
        return showIdNow;
    }
    //设置现在商铺ID
    public void setShopIdNow(String shop_id){
        // Passing null is equivalent to removing the key, so getShopIdNow falls back to shop_id
        // again.
        mEditor.putString("shop_id_now", shop_id);
        mEditor.commit();
    }

    //获取现在商铺名
    public String getShopNameNow(){
        // Uses the same fallback as getShopIdNow, but to shop_name.
        String showNameNow = mSharedPreferences.getString("shop_name_now", null);
        if(showNameNow == null){
            showNameNow =  mSharedPreferences.getString("shop_name", null);
        }
        return showNameNow;
    }
    //设置现在商铺名
    public void setShopNameNow(String shop_name_now){
        mEditor.putString("shop_name_now", shop_name_now);
        mEditor.commit();
    }

    //获取用户商铺名
    public String getShopNameUser(){
        return mSharedPreferences.getString("shop_name", null);
    }
    //设置用户商铺名
    public void setShopNameUser(String shop_name){
        mEditor.putString("shop_name", shop_name);
        mEditor.commit();
    }

    //获取用户商铺ID
    public String getShopId(){
        return mSharedPreferences.getString("shop_id", null);
    }
    //设置用户商铺ID
    public void setShopId(String shop_id){
        mEditor.putString("shop_id", shop_id);
        mEditor.commit();
    }

    //获取用户ID
    public String getUserId(){
        return mSharedPreferences.getString("userid", null);
    }
    //设置用户ID
    public void setUserId(String userid){
        mEditor.putString("userid", userid);
        mEditor.commit();
    }

    //获取输入类型
    public int getInputType(){
       return mSharedPreferences.getInt("InputType", 1);
    }
    //设置输入类型
    public void setInputType(int inputType){
        mEditor.putInt("InputType", inputType);
        mEditor.commit();
    }

    //获取打印纸类型
    public int getPrintType(){
        // Defaults to 58 when no paper type has been saved.
        return mSharedPreferences.getInt("printType", 58);
    }
    //设置打印纸类型
    public void setPrintType(int printType){
        mEditor.putInt("printType", printType);
        mEditor.commit();
    }

    //获取打印机地址
    public String getPrintAddress(){
        return mSharedPreferences.getString("PrintAddress", null);
    }
    //设置打印机地址
    public void setPrintAddress(String Address){
        mEditor.putString("PrintAddress", Address);
        mEditor.commit();
    }

    //获取是否使用打印机
    public boolean getIsPrint(){
        return mSharedPreferences.getBoolean("IsPrint", false);
    }
    //设置是否使用打印机
    public void setIsPrint(boolean IsPrint){
        mEditor.putBoolean("IsPrint", IsPrint);
        mEditor.commit();
    }

    //获取第一次启动扫码
    public boolean getIsFistScan(){
        // First-use flags default to true, so an absent key reads as the first time. setIsFistScan
        // can only clear this flag, and clear() sets it back to true.
        return mSharedPreferences.getBoolean("isFistScan", true);
    }
    //设置第一次启动扫码
    public void setIsFistScan(){
        // Takes no argument because it only ever records that the scan hint was seen.
        mEditor.putBoolean("isFistScan", false);
        mEditor.commit();
    }

    //获取第一次启动应用
    public boolean getIsFist(){
        return mSharedPreferences.getBoolean("isFist", true);
    }
    //设置第一次启动应用
    public void setIsFist(){
        mEditor.putBoolean("isFist", false);
        mEditor.commit();
    }

    //第一次进入Goodsentering页面
    public void setGoodsEnteringVoice(){
        mEditor.putBoolean("isFistGoodsEnteringVoice", false);
        mEditor.commit();
    }
    public boolean getGoodsEnteringVoice(){
        return mSharedPreferences.getBoolean("isFistGoodsEnteringVoice", true);
    }

    //第一次进入Goodsentering页面
    public void setGoodsEntering(){
        mEditor.putBoolean("isFistGoodsEntering", false);
        mEditor.commit();
    }
    public boolean getGoodsEntering(){
        return mSharedPreferences.getBoolean("isFistGoodsEntering", true);
    }

    //第一次点击+提示
    public void setHomepageAdd(){
        mEditor.putBoolean("isFistAdd", false);
        mEditor.commit();
    }
    public boolean getHomepageAdd(){
        return mSharedPreferences.getBoolean("isFistAdd", true);
    }

    //第一次点击x退出提示
    public void setHomepageX(){
        mEditor.putBoolean("isFistX", false);
        mEditor.commit();
    }
    public boolean getHomepageX(){
        return mSharedPreferences.getBoolean("isFistX", true);
    }
    private  String[] key;
    //设置搜索记录
    public void setSearchHistory(String[] searchStr){
        // Keys come from the string-array resource, read through the static Context on each call.
        // searchStr must not be longer than that array, or key[i] throws
        // ArrayIndexOutOfBoundsException. Slots past searchStr.length keep their old values.
        key = mContext.getResources().getStringArray(R.array.shared_preferences_search_key);
        for(int i = 0; i < searchStr.length; i++){
            mEditor.putString(key[i], searchStr[i]);
        }
        mEditor.commit();
    }
    //清空记录
    public void clearSearchHistory(){
        key = mContext.getResources().getStringArray(R.array.shared_preferences_search_key);
        for(int i = 0; i < key.length; i++){
            // Writes empty strings rather than removing keys, so getSearchHistory reads cleared
            // slots the same way as never-set ones.
            mEditor.putString(key[i], "");
        }
        mEditor.commit();
    }
    //获取搜索记录
    public String[] getSearchHistory(){
        key = mContext.getResources().getStringArray(R.array.shared_preferences_search_key);
        // The result always has one entry per resource key, in resource order, with "" for empty
        // slots.
        String[] str = new String[key.length];
        for(int i = 0; i < str.length; i++){
            str[i] = mSharedPreferences.getString(key[i], "");
        }

        return str;
    }

    public void setUser(String username, String pwd){
        mEditor.putString("username", username);
        mEditor.putString("pwd", pwd);
        mEditor.commit();
    }

    public String[] getUser(){
        // Index 0 is the username and index 1 the password, each "" when unset.
        String[] str = new String[2];
        str[0] = mSharedPreferences.getString("username", "");
        str[1] = mSharedPreferences.getString("pwd", "");
        return str;
    }

    /**
     * The holder class is initialized on the first getInstance call, after mContext is assigned,
     * so the constructor receives that Context. Later contexts never reopen the file.
     */
    private static class SingletonHolder{
        private static SharedPreferencesManager instance = new SharedPreferencesManager(mContext);
    }

    public static SharedPreferencesManager getInstance(Context context){
        // This must run before SingletonHolder is touched. Swapping these two lines would build
        // the instance with a null Context on the first call.
        mContext = context;
        return SingletonHolder.instance;
    }
}
