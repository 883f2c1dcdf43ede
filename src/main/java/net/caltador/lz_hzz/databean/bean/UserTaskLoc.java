/*
 * Track point stored in the xUtils database table user_task_loc until it is uploaded. Each field
 * maps to the column named in its annotation, and id is the primary key. Setters exist only for
 * taskid, position, date and pathlength. upflag therefore has no setter here and keeps its default
 * of 0.
 */
package net.caltador.lz_hzz.databean.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 巡查轨迹点，上传前暂存在本地数据库
 */
@Table(name = "user_task_loc")
public class UserTaskLoc extends BaseBean {

    /**
     * Primary key; as a long it holds 0 until the row gets an id.
     */
    @Column(isId = true, name = "id")
    private long id;
    /**
     * 巡查编号 checkID
     */
    @Column(name = "taskid")
    private String taskid;
    /**
     * Latitude and longitude are stored as doubles, unlike the string coordinates in the other
     * beans, so no parsing is needed before distance math.
     */
    @Column(name = "lat")
    private double lat;
    @Column(name = "lng")
    private double lng;
    /**
     * 定位时间，毫秒数的文本
     */
    @Column(name = "date")
    private String date;
    /**
     * 到此点为止的巡查长度（米）
     */
    @Column(name = "pathlength")
    private double pathlength;
    /**
     * 上传标志：0 未上传，1 已上传
     */
    @Column(name = "upflag")
    private int upflag;

    public long getId() {
        return id;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getPathlength() {
        return pathlength;
    }

    public void setPathlength(double pathlength) {
        this.pathlength = pathlength;
    }
}
