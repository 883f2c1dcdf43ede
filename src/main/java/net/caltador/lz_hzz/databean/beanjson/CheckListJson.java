/*
 * Carries a list of CheckListBean items in the data field; getData returns null until setData has
 * been called.
 */
package net.caltador.lz_hzz.databean.beanjson;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.CheckListBean;

public class CheckListJson extends BaseJson {


    private List<CheckListBean> data;

    public List<CheckListBean> getData() {
        return data;
    }

    public void setData(List<CheckListBean> data) {
        this.data = data;
    }
}
