/*
 * Read-only river start or end point: type, settime, location text and LATD/LGTD coordinates. The
 * coordinates are strings with latitude listed first, so parse and reorder them before a distance
 * calculation.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * 河道起止点
 */
public class RiverStartEndBean extends BaseBean {

    private String type;
    private String settime;
    private String location;
    private String LATD;
    private String LGTD;

    public String getType() {
        return type;
    }

    public String getSettime() {
        return settime;
    }

    public String getLocation() {
        return location;
    }

    public String getLATD() {
        return LATD;
    }

    public String getLGTD() {
        return LGTD;
    }
}
