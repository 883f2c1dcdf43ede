/*
 * Maps a taken photo to a row of the check_photo table through xUtils annotations. Each field is
 * bound to the column named in its @Column, and id is the key column. The check_id column ties
 * photos to a check. The img, img_src and img_thumb columns each have a size column beside them,
 * and all of these are stored as text.
 */
package net.caltador.lz_hzz.databean.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 拍摄的图片
 */
@Table(name = "check_photo")
public class TakephotoBean extends BaseBean {

    /**
     * isId marks this as the table key; because it is a long field, an unsaved object holds the
     * default 0.
     */
    @Column(isId = true,name = "id")
    private long id;

    /**
     * Java field names may be renamed freely, but changing a name= value points the field at a
     * different column than the rows already stored.
     */
    @Column(name = "check_id")
    private String checkId;
    @Column(name = "flag")
    private String flag;
    @Column(name = "img")
    private String img;
    @Column(name = "img_size")
    private String imgsize;
    @Column(name = "img_src")
    private String imgsrc;
    @Column(name = "img_src_size")
    private String imgsrcsize;
    @Column(name = "img_thumb")
    private String imgthumb;
    @Column(name = "del_visible_flag")
    private String delvisibleflag;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDelvisibleflag() {
        return delvisibleflag;
    }

    public void setDelvisibleflag(String delvisibleflag) {
        this.delvisibleflag = delvisibleflag;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgsize() {
        return imgsize;
    }

    public void setImgsize(String imgsize) {
        this.imgsize = imgsize;
    }

    public String getImgsrc() {
        return imgsrc;
    }

    public void setImgsrc(String imgsrc) {
        this.imgsrc = imgsrc;
    }

    public String getImgsrcsize() {
        return imgsrcsize;
    }

    public void setImgsrcsize(String imgsrcsize) {
        this.imgsrcsize = imgsrcsize;
    }

    public String getImgthumb() {
        return imgthumb;
    }

    public void setImgthumb(String imgthumb) {
        this.imgthumb = imgthumb;
    }

    public String getCheckId() {
        return checkId;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

}
