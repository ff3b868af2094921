/*
 * Holds the current user's bound bank card in one process-wide instance. clear blanks every field
 * in place, so references held elsewhere see empty values.
 */
package com.zenveria.android.vdj.beans;

/**
 * 用户绑定的银行卡
 */
public class UserBankInfo {

    private static UserBankInfo instance;

    private String id;
    private String name;//持卡人
    private String bank;//卡号
    private String bankName;//开户行
    private String idcard;
    private String mobile;

    /**
     * synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized UserBankInfo getInstance() {
        if (instance == null) {
            instance = new UserBankInfo();
        }
        return instance;
    }

    public void clear() {
        id = null;
        name = null;
        bank = null;
        bankName = null;
        idcard = null;
        mobile = null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Lets an integer id from a parser be stored as text: 42 becomes "42". String.valueOf turns a
     * null Integer into the four-letter string "null".
     */
    public void setId(Integer id) {
        this.id = String.valueOf(id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
