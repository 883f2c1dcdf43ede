/*
 * Wraps a list of ZLDTListBean items in a field named list; getList returns null until setList has
 * been called.
 */
package net.caltador.lz_hzz.databean.beanjson;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.ZLDTListBean;

/**
 * @描述 专栏信息接口
 */

public class ZLDTListJson extends BaseJson {

    private List<ZLDTListBean> list;

    public List<ZLDTListBean> getList() {
        return list;
    }

    public void setList(List<ZLDTListBean> list) {
        this.list = list;
    }
}
