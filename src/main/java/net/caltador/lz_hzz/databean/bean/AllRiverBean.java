/*
 * Read-only river record that adds waterType to the sid and name inherited from RiverBase.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * 河道（河道、水库、渠道）
 */
public class AllRiverBean extends RiverBase {

    private String waterType;

    public String getWaterType() {
        return waterType;
    }
}
