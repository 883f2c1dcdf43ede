/*
 * Read-only image record holding a single url string.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * 图片地址
 */
public class ImageBean extends BaseBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
