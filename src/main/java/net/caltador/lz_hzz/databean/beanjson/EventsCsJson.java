/*
 * Wraps a list of EventsCsBean items in a field named list, not data; getList returns null until
 * setList is called.
 */
package net.caltador.lz_hzz.databean.beanjson;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.EventsCsBean;

/**
 * @描述 事件查询接口的json bean
 */

public class EventsCsJson extends BaseJson {

    private List<EventsCsBean> list;

    public List<EventsCsBean> getList() {
        return list;
    }

    public void setList(List<EventsCsBean> list) {
        this.list = list;
    }
}
