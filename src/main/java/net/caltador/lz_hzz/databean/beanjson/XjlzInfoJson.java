/*
 * Holds sixteen string fields covering task counts, ordering and district data, each with a getter
 * and setter and no conversion.
 */
package net.caltador.lz_hzz.databean.beanjson;

/**
 * 河长的巡查信息
 */

public class XjlzInfoJson extends BaseJson {

    private String description;//描述内容
    /**
     * The count fields sum, over, ing, finish and total are Strings, so adding them up needs
     * parsing first, and nothing here checks that they agree with one another.
     */
    private String sum;//总计
    private String over;//过期任务
    private String ing;//进行中
    /**
     * xcdescription is independent of description; setting one does not change the other.
     */
    private String xcdescription;//描述
    private String finish;//完成
    private String total;//总
    private String orderby;//排序
    private String sidetype;//等级
    private String district;//管辖单位DDMC
    private String districtCode;//管辖单位DDBM
    /**
     * lEVEL keeps its odd casing in the accessors getlEVEL and setlEVEL, so code reading or
     * writing it must use those exact names.
     */
    private String lEVEL;
    private String waterType;
    private String sid;
    private String relateName;
    private String rname;


    /**
     * The accessors are listed in reverse field order but map one to one to the fields, and each
     * getter returns null until its setter runs.
     */
    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getRelateName() {
        return relateName;
    }

    public void setRelateName(String relateName) {
        this.relateName = relateName;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getWaterType() {
        return waterType;
    }

    public void setWaterType(String waterType) {
        this.waterType = waterType;
    }

    public String getlEVEL() {
        return lEVEL;
    }

    public void setlEVEL(String lEVEL) {
        this.lEVEL = lEVEL;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getSidetype() {
        return sidetype;
    }

    public void setSidetype(String sidetype) {
        this.sidetype = sidetype;
    }

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getFinish() {
        return finish;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    public String getXcdescription() {
        return xcdescription;
    }

    public void setXcdescription(String xcdescription) {
        this.xcdescription = xcdescription;
    }

    public String getIng() {
        return ing;
    }

    public void setIng(String ing) {
        this.ing = ing;
    }

    public String getOver() {
        return over;
    }

    public void setOver(String over) {
        this.over = over;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
