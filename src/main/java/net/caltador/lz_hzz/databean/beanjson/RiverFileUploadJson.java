/*
 * Holds a list of RiverFileUploadBean items in the filelist field; getFilelist returns null until
 * setFilelist is called.
 */
package net.caltador.lz_hzz.databean.beanjson;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.RiverFileUploadBean;

public class RiverFileUploadJson extends BaseJson{

    private List<RiverFileUploadBean> filelist;

    public List<RiverFileUploadBean> getFilelist() {
        return filelist;
    }

    public void setFilelist(List<RiverFileUploadBean> filelist) {
        this.filelist = filelist;
    }
}
