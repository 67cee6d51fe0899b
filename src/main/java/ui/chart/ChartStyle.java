/*
 * Concrete style type for BarChartView. The private constructor means instances come only from
 * create, and DEFAULT is one shared instance.
 */
package ui.chart;

/**
 * BarChartView 使用的样式
 */

public class ChartStyle extends app.chart.ChartStyle<ChartStyle> {
    /**
     * 默认样式
     */
    public static final ChartStyle DEFAULT = create();

    private ChartStyle() {
    }

    /**
     * 创建ChartStyle
     *
     * @return 返回ChartStyle对象
     */
    public static ChartStyle create() {
        return new ChartStyle();
    }

}
