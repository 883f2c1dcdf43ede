/*
 * Base river record with a settable sid and name. AllRiverBean inherits both, so reflection-based
 * filters find name declared here.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * 河道基本信息
 */
public class RiverBase extends BaseBean {

    private String sid;
    private String name;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
