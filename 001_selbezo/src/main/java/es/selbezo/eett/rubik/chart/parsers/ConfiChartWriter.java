/*
 * Serializes a ConfiChart with XMLEncoder into UTF-8 text and wraps it as CDATA inside a
 * ConfiChart element, which ConfiChartReader decodes back. The context class loader is switched to
 * this class's loader during encoding and restored afterwards.
 */
package es.selbezo.eett.rubik.chart.parsers;

import es.selbezo.eett.rubik.chart.setting.ConfiChart;

import java.awt.GradientPaint;
import java.beans.DefaultPersistenceDelegate;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.jdom.CDATA;
import org.jdom.Element;

public class ConfiChartWriter {

  private ConfiChart confiChart;

  private ConfiChartWriter(ConfiChart confiChart) {
    this.confiChart = confiChart;
  }

  /**
   * Delegate for Gradient paints
   * 
   */
  public static final class GradientPaintDelegate extends DefaultPersistenceDelegate {

    /**
     * GradientPaint has no no-argument constructor, so the encoder rebuilds it by passing the
     * values of these four properties to its constructor in this order.
     */
    public GradientPaintDelegate() {
      super(new String[] {
          "point1", "color1", "point2", "color2"
      });
    }
  }

  public static Element write(ConfiChart confiChart) {
    return new ConfiChartWriter(confiChart).write2();
  }

  public static Element getEmptyConfi() {
    return new Element(ConfiChartXMlConst.KEY_CONFI_CHART);
  }

  private Element write2() {
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
    Element eConfiChart = null;
    try {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      XMLEncoder e = new XMLEncoder(new BufferedOutputStream(os));
      e.setPersistenceDelegate(GradientPaint.class, new GradientPaintDelegate());
      e.writeObject(confiChart);
      // Closing flushes the buffered stream, so the bytes are complete before they are read out
      // below.
      e.close();
      eConfiChart = new Element(ConfiChartXMlConst.KEY_CONFI_CHART);
      CDATA data = new CDATA(new String(os.toByteArray(), StandardCharsets.UTF_8));
      eConfiChart.setContent(data);
    } finally {
      Thread.currentThread().setContextClassLoader(cl);
    }
    return eConfiChart;
  }
}
