/*
 * Read-only record of an uploaded file, holding only its filename.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * 上传的文件
 */
public class RiverFileUploadBean extends BaseBean {

    private String filename;

    public String getFilename() {
        return filename;
    }
}
