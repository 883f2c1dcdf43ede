/*
 * Read-only reservoir record with name, KR, manage and a description, all held as strings.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * 水库
 */
public class ReservoirBean extends BaseBean {

    private String name;
    private String KR;
    private String manage;
    private String des;

    public String getName() {
        return name;
    }

    public String getKR() {
        return KR;
    }

    public String getManage() {
        return manage;
    }

    public String getDes() {
        return des;
    }
}
