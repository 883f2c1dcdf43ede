/*
 * One patrol path point holding LGTD, LATD and time as strings; ordering points by time needs
 * parsing first.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 *
 * @Description:巡河路径
 */
public class PatrolPathBean extends BaseBean {

    private String LGTD;
    private String LATD;
    /**
     * The time is unparsed text and is null until set.
     */
    private String time;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
