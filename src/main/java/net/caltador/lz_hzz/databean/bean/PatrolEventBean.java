/*
 * Marks where a patrol event lies: an ID with LGTD and LATD coordinates kept as strings, which
 * need parsing to numbers before any calculation.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 *
 * @Description:巡河事件位置
 */
public class PatrolEventBean extends BaseBean {

    private String ID;
    private String LGTD;
    private String LATD;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getLGTD() {
        return LGTD;
    }

    public void setLGTD(String LGTD) {
        this.LGTD = LGTD;
    }

    public String getLATD() {
        return LATD;
    }

    public void setLATD(String LATD) {
        this.LATD = LATD;
    }
}
