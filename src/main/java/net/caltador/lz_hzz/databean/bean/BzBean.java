/*
 * Read-only pump station record: name, county, town, coordinates, code, bas, scale and ins_flow.
 * Every value is a String, including lon and lat, so callers must parse them and handle null or
 * non-numeric text.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * 泵站
 */
public class BzBean extends BaseBean {

    private String name;
    private String county;
    private String town;
    /**
     * Longitude is listed before latitude here, which matches the argument order of
     * BaiduMapUtil.GetShortDistance.
     */
    private String lon;
    private String lat;
    private String code;
    private String bas;
    private String scale;
    private String ins_flow;

    public String getName() {
        return name;
    }

    public String getCounty() {
        return county;
    }

    public String getTown() {
        return town;
    }

    public String getLon() {
        return lon;
    }

    public String getLat() {
        return lat;
    }

    public String getCode() {
        return code;
    }

    public String getBas() {
        return bas;
    }

    public String getScale() {
        return scale;
    }

    public String getIns_flow() {
        return ins_flow;
    }
}
