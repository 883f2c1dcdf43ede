/*
 * Stores a list of lists of RiverPathListBean, so getData().get(0) yields a whole inner list
 * rather than a single bean.
 */
package net.caltador.lz_hzz.databean.beanjson;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.RiverPathListBean;

public class RiverPathListJson extends BaseJson {
    
    private List<List<RiverPathListBean>> data;

    public List<List<RiverPathListBean>> getData() {
        return data;
    }

    public void setData(List<List<RiverPathListBean>> data) {
        this.data = data;
    }
}
