/*
 * Wraps the list of ImageBean entries held in urls; the list stays null until setUrls is called.
 */
package net.caltador.lz_hzz.databean.bean;

import java.util.List;

/**
 *
 * @Description:图片列表实体类
 */
public class ImageListBean extends BaseBean {

    private List<ImageBean> urls;

    public List<ImageBean> getUrls() {
        return urls;
    }

    public void setUrls(List<ImageBean> urls) {
        this.urls = urls;
    }
}
