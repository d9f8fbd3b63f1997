/*
 * A multiple pie plot that draws each series as a ring. The dataset constructor installs a
 * RingPlot chart as the per-series template, with a bold title, no background and no legend.
 */
package es.selbezo.eett.rubik.chart.plot;

import java.awt.Font;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.RingPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;

public class MultipleRingChart extends MultiplePiePlot {

  private static final long serialVersionUID = 1L;

  public MultipleRingChart() {
    // Builds with no dataset and keeps the parent's default pie template.
    super(null);
  }

  public MultipleRingChart(CategoryDataset dataset) {
    super.setDataset(dataset);
    RingPlot ringPlot = new RingPlot(null);
    this.setPieChart(new JFreeChart(ringPlot));
    TextTitle seriesTitle =
        new TextTitle("Series Title", new Font("SansSerif", Font.BOLD, 12));
    this.getPieChart().setTitle(seriesTitle);
    this.getPieChart().setBackgroundPaint(null);
    this.getPieChart().removeLegend();
    // Ring thickness as a fraction of the radius: 0.4 leaves the inner 60 percent hollow.
    ringPlot.setSectionDepth(.4);
  }
}
