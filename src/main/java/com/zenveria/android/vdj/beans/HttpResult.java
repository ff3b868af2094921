/*
 * Holds a server reply's status code, page count and payload.
 */
package com.zenveria.android.vdj.beans;

/**
 * 服务器返回：{"status":1,"data":...,"totalPages":n}
 */
public class HttpResult {

    private int status;
    private int totalPages;
    private Object data;

    public boolean isSuccess() {
        // Only status 1 counts as success. Any other code, including the default 0, gives false.
        return status == 1;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public Object getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
