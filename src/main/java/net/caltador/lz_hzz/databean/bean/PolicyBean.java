package net.caltador.lz_hzz.databean.bean;

/**
 * 政策文件
 */
public class PolicyBean extends BaseBean {

}
