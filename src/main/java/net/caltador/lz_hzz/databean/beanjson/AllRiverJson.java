/*
 * Holds a list of AllRiverBean items in one field on top of BaseJson, with a getter and setter and
 * no further logic.
 */
package net.caltador.lz_hzz.databean.beanjson;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.AllRiverBean;

/**
 * @描述 获取所有的河流信息Json Bean
 */
public class AllRiverJson extends BaseJson {

    private List<AllRiverBean> data;

    public List<AllRiverBean> getData() {
        return data;
    }

    public void setData(List<AllRiverBean> data) {
        this.data = data;
    }
}
