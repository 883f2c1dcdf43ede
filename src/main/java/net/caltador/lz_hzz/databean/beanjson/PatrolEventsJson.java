/*
 * Holds a list of PatrolEventsBean items in the data field, with a getter and setter; the list is
 * null until set.
 */
package net.caltador.lz_hzz.databean.beanjson;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.PatrolEventsBean;

/**
 * @描述 河道巡查事件查询 bean
 */

public class PatrolEventsJson extends BaseJson{

    private List<PatrolEventsBean> data;

    public List<PatrolEventsBean> getData() {
        return data;
    }

    public void setData(List<PatrolEventsBean> data) {
        this.data = data;
    }

}
