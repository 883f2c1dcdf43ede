/*
 * Read-only outfall record: name, npwzl, isMonitor, unit and description. isMonitor is a String
 * rather than a boolean, so compare it as text.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * 排污口
 */
public class GateBean extends BaseBean {

    private String name;
    private String npwzl;
    private String isMonitor;
    private String unit;
    private String des;

    public String getName() {
        return name;
    }

    public String getNpwzl() {
        return npwzl;
    }

    public String getIsMonitor() {
        return isMonitor;
    }

    public String getUnit() {
        return unit;
    }

    public String getDes() {
        return des;
    }
}
