/*
 * One basic-info row: a field label and its value, both read-only strings.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * 基础信息
 */
public class JcxxBean extends BaseBean {

    private String field;
    private String fieldValue;

    public String getField() {
        return field;
    }

    public String getFieldValue() {
        return fieldValue;
    }
}
