/*
 * Restores a ConfiChart from a JDOM element whose text holds XMLEncoder output, decoding it with
 * XMLDecoder and copying the result into the instance the caller passed. The static read returns
 * true only when decoding succeeds and yields a ConfiChart; a null chart or element, a decoding
 * error or another object type all give false. It reverses what ConfiChartWriter produces.
 */
package es.selbezo.eett.rubik.chart.parsers;

import es.selbezo.eett.rubik.chart.setting.ConfiChart;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.jdom.Element;

public class ConfiChartReader {

  private ConfiChart confiChart;

  private ConfiChartReader(ConfiChart confiChart) {
    this.confiChart = confiChart;
  }

  public static boolean read(ConfiChart confiChart, Element eRoot) {
    return new ConfiChartReader(confiChart).read2(eRoot);
  }

  private boolean read2(Element eConfi) {
    if (confiChart != null && eConfi != null && eConfi.getChildren(ConfiChartXMlConst.KEY_CONFI_CHART) != null) {
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      // XMLDecoder resolves classes through the context class loader, so this class's loader is
      // set for the decode and the previous one is restored in finally.
      Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
      try {
        XMLDecoder decoder =
            new XMLDecoder(new BufferedInputStream(new InputStreamImple(eConfi.getValue())));
        Object result = decoder.readObject();
        decoder.close();
        if (result instanceof ConfiChart) {       
          ConfiChart loaded = (ConfiChart) result;
          // The decoded values are copied into the caller's object, so references the caller holds
          // see the restored settings.
          confiChart.copy(loaded);
        } else {
          return false;
        }
      } catch (Exception e) {
        return false;
      } finally {
        Thread.currentThread().setContextClassLoader(cl);
      }
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Feeds the UTF-8 bytes of a string one at a time to the decoder.
   */
  private class InputStreamImple extends InputStream {

    private ByteArrayInputStream sr;
    
    public InputStreamImple(String xml) {
      sr = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public int read() throws IOException {
      return sr.read();
    }
    
    
  }

}
