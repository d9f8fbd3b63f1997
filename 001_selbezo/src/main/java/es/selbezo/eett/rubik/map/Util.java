/*
 * Static helpers for Batik SVG documents and OLAP members. Some serialize a DOM document as SVG
 * text to the console or a file, or copy it as plain XML; others rasterize it to JPEG bytes or to
 * JPEG, PNG and TIFF files. Two walk DOM children and siblings while skipping non-element nodes,
 * which MapSupport uses to read map files, and getName extracts a member's key for building map
 * file names. The methods share no state.
 */
package es.selbezo.eett.rubik.map;

import com.tonbeller.jpivot.mondrian.MondrianMember;
import com.tonbeller.jpivot.olap.model.Member;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.dom.util.DOMUtilities;
import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.image.TIFFTranscoder;
import org.apache.batik.transcoder.svg2svg.SVGTranscoder;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Util {
	/**
	 * Writes the document as SVG text to standard output through a writer using the platform
	 * default charset.
	 */
	public static void write(Document doc) throws Exception {
		Transcoder transcoder = new SVGTranscoder();
		TranscoderInput in = new TranscoderInput(doc);
		Writer writer = new OutputStreamWriter(System.out);
		TranscoderOutput out = new TranscoderOutput(writer);
		transcoder.transcode(in, out);
	}

	/**
	 * @param doc
	 * @param fileOut
	 * @throws Exception
	 */
	public static void DOMwrite(Document doc, File fileOut) throws Exception {

        // Uses the default identity Transformer, so the DOM is copied to the file as XML with no
        // SVG-specific formatting.
        DOMSource source = new DOMSource(doc);
        FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(fileOut);
			StreamResult result = new StreamResult(fout);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer t = tf.newTransformer();
			t.transform(source, result);
			fout.close();
		} catch (Exception ex) {
			throw ex;
		}finally{
			if(fout != null)
				fout.close();
		}
	}

	public static void SVGwrite(Document doc, File fileOut)
			throws Exception {
		// Indents with a tab width of 3 and ends lines with CR LF; FileWriter encodes with the
		// platform default charset, unlike writeUTF8.
		Transcoder transcoder = new SVGTranscoder();
		transcoder.addTranscodingHint(SVGTranscoder.KEY_TABULATION_WIDTH,
				new Integer(3));
		transcoder.addTranscodingHint(SVGTranscoder.KEY_NEWLINE,
				SVGTranscoder.VALUE_NEWLINE_CR_LF);
		TranscoderInput in = new TranscoderInput(doc);
		Writer writer = new FileWriter(fileOut);
		TranscoderOutput out = new TranscoderOutput(writer);
		try {
			transcoder.transcode(in, out);
			writer.flush();
		} finally {
			writer.close();
		}
	}

	public static void writeUTF8(Document doc, File fileOut) throws Exception {
		Transcoder transcoder = new SVGTranscoder();
		TranscoderInput in = new TranscoderInput(doc);
		OutputStream tos = new FileOutputStream(fileOut);
		tos = new BufferedOutputStream(tos);
		Writer writer = new OutputStreamWriter(tos, "utf-8");
		TranscoderOutput out = new TranscoderOutput(writer);
		try {
			transcoder.transcode(in, out);
			writer.flush();
		} finally {
			writer.close();
		}
	}

	public static byte[] btranscode(Document document) throws Exception {

		// Rasterizes to JPEG at quality 0.8 in memory and returns the encoded bytes.
		JPEGTranscoder t = new JPEGTranscoder();
		t.addTranscodingHint(JPEGTranscoder.KEY_QUALITY,
				Float.valueOf(.8f));
		TranscoderInput input = new TranscoderInput(document);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		TranscoderOutput output = new TranscoderOutput(baos);

		t.transcode(input, output);

		baos.flush();
		byte[] b = baos.toByteArray();
		baos.close();
		return b;

	}

	public static void JPGwrite(Document doc, File fileOut, float width,
			float height) throws Exception {
		// Quality 1 is the highest JPEG setting; width and height set the output raster size.
		// Flush and close errors in the finally block are swallowed, so they cannot replace an
		// exception thrown by transcode.
		JPEGTranscoder t = new JPEGTranscoder();
		t.addTranscodingHint(JPEGTranscoder.KEY_QUALITY,
				Float.valueOf(1f));
		t.addTranscodingHint(JPEGTranscoder.KEY_HEIGHT, height);
		t.addTranscodingHint(JPEGTranscoder.KEY_WIDTH, width);

		TranscoderInput input = new TranscoderInput(doc);

		OutputStream ostream = new FileOutputStream(fileOut);

		TranscoderOutput output = new TranscoderOutput(ostream);

		try {
			t.transcode(input, output);
		} finally {
			try {
				ostream.flush();
				ostream.close();
			} catch (IOException io_ex) {
			}
		}

	}

	public static void PNGwrite(Document doc, File fileOut, float width,
			float height) throws Exception {
		// A document from another DOM implementation is deep-cloned into Batik's SVG DOM before
		// transcoding; a null document is passed on unchanged.
		if (doc != null) {
			if (!(doc.getImplementation() instanceof SVGDOMImplementation)) {
				DOMImplementation impl = SVGDOMImplementation
						.getDOMImplementation();
				doc = DOMUtilities.deepCloneDocument(doc, impl);
			}
		}
		PNGTranscoder t = new PNGTranscoder();
		t.addTranscodingHint(JPEGTranscoder.KEY_QUALITY,
				Float.valueOf(1f));
		t.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, height);
		t.addTranscodingHint(PNGTranscoder.KEY_WIDTH, width);

		TranscoderInput input = new TranscoderInput(doc);

		OutputStream ostream = new FileOutputStream(fileOut);

		TranscoderOutput output = new TranscoderOutput(ostream);

		try {
			t.transcode(input, output);
		} finally {
			try {
				ostream.flush();
				ostream.close();
			} catch (IOException io_ex) {
			}
		}

	}

	public static void TIFFwrite(Document doc, File fileOut, int width,
			int height) throws Exception {
		TIFFTranscoder t = new TIFFTranscoder();
		t.addTranscodingHint(JPEGTranscoder.KEY_QUALITY,
				Float.valueOf(1f));
		// The size hints take Float values, hence the casts from int.
		t.addTranscodingHint(JPEGTranscoder.KEY_HEIGHT, (float) height);
		t.addTranscodingHint(JPEGTranscoder.KEY_WIDTH, (float) width);

		TranscoderInput input = new TranscoderInput(doc);

		OutputStream ostream = new FileOutputStream(fileOut);

		TranscoderOutput output = new TranscoderOutput(ostream);

		try {
			t.transcode(input, output);
		} finally {
			try {
				ostream.flush();
				ostream.close();
			} catch (IOException io_ex) {
			}
		}
	}
	/**
	 * Returns the first child that is an element, skipping text and comment nodes such as
	 * whitespace between tags; returns null for a null node or one without element children.
	 */
	public static Element getFirstChild(Node node) {
		if (node != null) {
			for (Node n = node.getFirstChild(); n != null; n = n
					.getNextSibling()) {
				if (Node.ELEMENT_NODE == n.getNodeType()) {
					return (Element) n;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the next sibling that is an element, or null at the end of the sibling list or for a
	 * null node.
	 */
	public static Element getElementSibling(Node node) {
		if (node != null) {
			Node n = node;
			do {
				n = n.getNextSibling();
			} while (n != null && n.getNodeType() != Node.ELEMENT_NODE);

			return (Element) n;
		}
		return null;
	}
	/**
	 * For a Mondrian member, returns the text between the last '[' and the last ']' of its unique
	 * name, e.g. "[Geo].[Spain].[13]" gives "13"; other members return their label. A unique name
	 * with no ']' makes substring throw.
	 */
	public static String getName(Member m){
		String name = null;
		if(m.getRootDecoree() instanceof MondrianMember){
			String uName = ((MondrianMember)m.getRootDecoree()).getUniqueName();
			int beginIndex =uName.lastIndexOf('[')+1;
			int endIndex = uName.lastIndexOf(']');
			name = uName.substring(beginIndex, endIndex);
		}else{
			name = m.getLabel();
		}
		return name;
	}

}
