/*
 * Reads XML files into JDOM documents and writes documents back as pretty-printed ISO-8859-1
 * files. Each read overload takes either a path or a File, and two of them also check the root
 * element's name. Parse and I/O failures are rethrown as plain Exception with the file name in the
 * message and the original error as cause.
 */
package es.selbezo.eett.misc.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class JDomUtil {

  /**
   * Private so the class is never instantiated; every member is static.
   */
  private JDomUtil() {

  }

  /**
   * Platform line separator, used only to break the error messages.
   */
  private static final String NEW_LINE = System.getProperty("line.separator");
  private static final String ISO_8859_1 = "ISO-8859-1";

  /**
   * A null nameElementRoot skips the check; otherwise the root name must match exactly, so a root
   * "config" fails against "Config".
   */
  public static org.jdom.Document read(String nameFile, String nameElementRoot) throws Exception {
    SAXBuilder builder = new SAXBuilder();
    try {
      org.jdom.Document doc = builder.build(nameFile);
      if (nameElementRoot != null) {
        org.jdom.Element root = doc.getRootElement();
        if (!nameElementRoot.equals(root.getName())) {
          // This Exception is not one of the caught types below, so it reaches the caller
          // unchanged.
          throw new Exception(nameFile + NEW_LINE + "The root element is no valid.");
        }
      }
      return doc;
    } catch (org.jdom.JDOMException e) {
      throw new Exception(nameFile + "is no valid.", e);
    } catch (java.io.IOException e) {
      throw new Exception("unable open: " + NEW_LINE + nameFile, e);
    }
  }

  public static org.jdom.Document read(File file, String nameElementRoot) throws Exception {
    SAXBuilder builder = new SAXBuilder();
    try {
      org.jdom.Document doc = builder.build(file);
      if (nameElementRoot != null) {
        org.jdom.Element root = doc.getRootElement();
        if (!nameElementRoot.equals(root.getName())) {
          throw new Exception(file.getAbsolutePath()
              + NEW_LINE + "El elemento raiz no es valido.");
        }
      }
      return doc;
    } catch (org.jdom.JDOMException e) {
      throw new Exception(file.getAbsolutePath()
          + NEW_LINE + "is no valid.", e);
    } catch (java.io.IOException e) {
      throw new Exception("unable open: " + NEW_LINE + file.getAbsolutePath(), e);
    }
  }

  /**
   * No root check here; any well-formed document is returned.
   */
  public static org.jdom.Document read(String nameFile) throws Exception {
    SAXBuilder builder = new SAXBuilder();
    try {
      return builder.build(nameFile);
    } catch (org.jdom.JDOMException e) {
      throw new Exception(nameFile + "is no valid.", e);
    } catch (java.io.IOException e) {
      throw new Exception("unable open: " + nameFile, e);
    }

  }

  public static org.jdom.Document read(File file) throws Exception {
    SAXBuilder builder = new SAXBuilder();
    try {
      return builder.build(file);
    } catch (org.jdom.JDOMException e) {
      throw new Exception(file.getAbsolutePath() + " is no valid.", e);
    } catch (java.io.IOException e) {
      throw new Exception(" unable open: " + file.getAbsolutePath(), e);
    }
  }

  public static void saveDocument(org.jdom.Document doc, String nameFile)
      throws java.io.IOException {
    Format format = null;
    PrintWriter writer = null;
    try {
      format = Format.getPrettyFormat();
      // The encoding set on the Format goes into the XML declaration, and the writer below uses
      // the same charset so declared and actual bytes agree.
      format.setEncoding(ISO_8859_1);
      XMLOutputter outputter = new XMLOutputter();
      outputter.setFormat(format);
      writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(nameFile), ISO_8859_1));
      outputter.output(doc, writer);
    } finally {
      if (writer != null) {
        writer.close();
      }
    }
  }

  /**
   * Same as the path-based save, but the target is given as a File.
   */
  public static void saveDocument(org.jdom.Document document, File file)
      throws java.io.IOException {
    Format format = null;
    PrintWriter writer = null;
    try {
      format = Format.getPrettyFormat();
      format.setEncoding(ISO_8859_1);
      XMLOutputter outp = new XMLOutputter(format);
      writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), ISO_8859_1));
      outp.output(document, writer);
    } finally {
      if (writer != null) {
        writer.close();
      }
    }
  }

}
