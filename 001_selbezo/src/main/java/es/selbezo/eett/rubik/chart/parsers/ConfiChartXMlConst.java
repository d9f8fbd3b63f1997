/*
 * Holds the element name shared by the chart configuration reader and writer.
 */
package es.selbezo.eett.rubik.chart.parsers;

public interface ConfiChartXMlConst {
  public static final String KEY_CONFI_CHART = "ConfiChart";
}
