/*
 * Read-only sluice record with the same location fields as BzBean: name, county, town, lon, lat,
 * code, bas and scale. It adds type, sl_num and sl_width. Every value is a String, counts and
 * widths included, so numeric use needs parsing with checks for null and bad formats.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * 水闸
 */
public class SzBean extends BaseBean {

    private String name;
    private String county;
    private String town;
    /**
     * Longitude comes first, as in BzBean.
     */
    private String lon;
    private String lat;
    private String code;
    private String bas;
    private String type;
    private String scale;
    private String sl_num;
    private String sl_width;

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

    public String getType() {
        return type;
    }

    public String getScale() {
        return scale;
    }

    public String getSl_num() {
        return sl_num;
    }

    public String getSl_width() {
        return sl_width;
    }
}
