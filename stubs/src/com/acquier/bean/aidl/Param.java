// Stand-in for the card acquirer's terminal parameters (a bank's host, not served).
package com.acquier.bean.aidl;

public class Param {

    private String ip, mid, tid, tpdu;
    private int port, tmkid;

    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public String getMid() { return mid; }
    public void setMid(String mid) { this.mid = mid; }
    public String getTid() { return tid; }
    public void setTid(String tid) { this.tid = tid; }
    public int getTmkid() { return tmkid; }
    public void setTmkid(int tmkid) { this.tmkid = tmkid; }
    public String getTpdu() { return tpdu; }
    public void setTpdu(String tpdu) { this.tpdu = tpdu; }
}
