package es.selbezo.eett.rubik.chart.setting;

/**
 * Listener to be notified when the chart parameters have changed.
 */

public interface ConfiChartListener {

    /**
     * Gets called when the chart parameters have changed.
     * @param confiChartEvent information of what has changed.
     */

    public void confiChartChanged(ConfiChartEvent confiChartEvent);
}
