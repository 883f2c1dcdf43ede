/*
 * Common response envelope. Compare with "0".equals(getRet()), so that a missing ret (null) counts
 * as failure instead of throwing.
 */
package net.caltador.lz_hzz.databean.beanjson;

/**
 * 所有接口返回的基类，ret 为 "0" 表示成功，否则 msg 为提示信息
 */
public class BaseJson {

    private String ret;
    private String msg;

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
