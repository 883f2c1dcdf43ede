/*
 * Holds a user's profile strings, three int counters and three lists of AllRiverBean, each behind
 * a getter and setter with no logic between them.
 */
package net.caltador.lz_hzz.databean.beanjson;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.AllRiverBean;

/**
 * @描述 完成登录的实体类
 */
public class UserLoginJson extends BaseJson {

    private String name;
    /**
     * UserID keeps a capital U in the field and accessor names, and setUserID's parameter has the
     * same name, so the assignment has to go through this.UserID to reach the field.
     */
    private String UserID;
    private String position;
    private String mobile;
    /**
     * interval and validXcLength are stored as strings; a caller that needs a number must parse
     * them, and null or non-numeric text makes that parse throw.
     */
    private String interval;
    private String slogan;
    private String validXcLength;
    /**
     * The three counters are set to 0 explicitly, which matches the int default, so an object
     * whose counter setters never ran reports 0 rather than null.
     */
    private int xcNum = 0;
    private int szNum = 0;
    private int tzNum = 0;
    /**
     * rivers, channels and researviors all hold AllRiverBean items but are independent lists, and
     * each getter hands back the stored list itself.
     */
    private List<AllRiverBean> rivers;
    private List<AllRiverBean> channels; //支流
    private List<AllRiverBean> researviors;
    private String levelText; // 等级Text
    /**
     * level and levelText are stored separately and never kept in sync, so setting one leaves the
     * other unchanged.
     */
    private String level;
    private String districtCode;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getValidXcLength() {
        return validXcLength;
    }

    public void setValidXcLength(String validXcLength) {
        this.validXcLength = validXcLength;
    }

    public int getXcNum() {
        return xcNum;
    }

    public void setXcNum(int xcNum) {
        this.xcNum = xcNum;
    }

    public int getSzNum() {
        return szNum;
    }

    public void setSzNum(int szNum) {
        this.szNum = szNum;
    }

    public int getTzNum() {
        return tzNum;
    }

    public void setTzNum(int tzNum) {
        this.tzNum = tzNum;
    }

    public List<AllRiverBean> getRivers() {
        return rivers;
    }

    public void setRivers(List<AllRiverBean> rivers) {
        this.rivers = rivers;
    }

    public List<AllRiverBean> getChannels() {
        return channels;
    }

    public void setChannels(List<AllRiverBean> channels) {
        this.channels = channels;
    }

    public List<AllRiverBean> getResearviors() {
        return researviors;
    }

    public void setResearviors(List<AllRiverBean> researviors) {
        this.researviors = researviors;
    }

    public String getLevelText() {
        return levelText;
    }

    public void setLevelText(String levelText) {
        this.levelText = levelText;
    }
}
