/*
 * Event count response: a description plus sum, over, ing, finish and total, all as strings. The
 * same object is posted on EventBus to refresh the home statistics, so subscribers receive the
 * parsed response directly.
 */
package net.caltador.lz_hzz.databean.beanjson;

/**
 * 事件办理统计，同时作为刷新首页统计的 EventBus 事件
 */
public class EventStateJson extends BaseJson {

    private String description;
    private String sum;
    private String over;
    private String ing;
    private String finish;
    private String total;

    public String getDescription() {
        return description;
    }

    public String getSum() {
        return sum;
    }

    public String getOver() {
        return over;
    }

    public String getIng() {
        return ing;
    }

    public String getFinish() {
        return finish;
    }

    public String getTotal() {
        return total;
    }
}
