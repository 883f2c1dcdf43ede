/*
 * Holds a list of RiverStartEndBean items in the data field, with a plain getter and setter; the
 * list is null until set.
 */
package net.caltador.lz_hzz.databean.beanjson;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.RiverStartEndBean;

public class RiverStartEndListJson extends BaseJson{


    private List<RiverStartEndBean> data;

    public List<RiverStartEndBean> getData() {
        return data;
    }

    public void setData(List<RiverStartEndBean> data) {
        this.data = data;
    }
}
