package net.caltador.lz_hzz.databean.beanjson;

/**
 * 巡查轨迹上报结果
 */
public class ReportPathJson extends BaseJson {

}
