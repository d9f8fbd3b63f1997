/*
 * Derives a ScaleSupport from an SVG root by reading the root's viewBox and pairing it with the
 * canvas pixel size. It then reads the transform attribute of the root's first child to set
 * translation and scale. build throws unless it finds a four-part viewBox and a transform. Each
 * recognised transform function writes its values into the same ScaleSupport, so a later function
 * overwrites values set by an earlier one.
 */
package es.selbezo.eett.rubik.map.builders;

import es.selbezo.eett.rubik.map.Util;

import java.awt.Dimension;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class ScaleSupportBuilder {
	
	private Element svgRoot;
	private Dimension canvasSize;

	private ScaleSupportBuilder(Element svgRoot, Dimension canvasSize) {
		this.svgRoot = svgRoot;
		this.canvasSize = canvasSize;
	}
	
	public static ScaleSupport build(Element svgRoot, Dimension canvasSize) throws Exception {
		return new ScaleSupportBuilder(svgRoot, canvasSize).build();
	}

	private ScaleSupport build() throws Exception {
		/*
		 * viewBox (svg attr) <min-x>[,] <min-y>[,] <width>[,] <height>
		 */
		
		String vBox = svgRoot.getAttribute("viewBox");
		if (vBox.length() == 0) {
			throw new Exception("viewBox no found in svgRoot");
		}
		
		// The viewBox is split on single spaces and must give exactly four numbers (min-x, min-y,
		// width, height); any other count throws.
		String [] values = vBox.split(" ");
		if (values.length != 4) {
			throw new Exception("bad viewBox in svgRoot");
		}
		
		double vX = Double.parseDouble(values[0]);
		double vY = Double.parseDouble(values[1]);
		double vWidth = Double.parseDouble(values[2]);
		double vHeight = Double.parseDouble(values[3]);

		// The canvas width and height become the pixel size against which the view box ratios are
		// computed.
		ScaleSupport scaleSupport = new ScaleSupport(vX , vY , vWidth, vHeight, canvasSize.width, canvasSize.height);
		
		// The first child of the root is expected to be the group whose transform places the map;
		// it must carry a transform attribute.
		Element eG = Util.getFirstChild(svgRoot);

		if (!eG.hasAttribute("transform")) {
			throw new Exception("transform no found in g");
		}
		
		String transform = eG.getAttribute("transform");
		
		setTransform(scaleSupport, transform);
		
		return scaleSupport;
	}
	
	/**
	 * Separators are space, comma and tab, so "translate(10,-20)" yields the token "translate(10",
	 * which startsWith still recognises. On a match, the text from that token onward goes to the
	 * matching parser, which reads only the numbers it needs. rotate is rejected, and the method
	 * throws unless translate or matrix appears.
	 */
	private void setTransform(ScaleSupport scaleSupport, String transform)
			throws Exception {
		String sep = " ,\t";
		StringTokenizer st = new StringTokenizer(transform, sep);
		
		boolean isTranslate = false;
		
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.startsWith("translate")) {
				isTranslate = true;
				String translate = transform.substring(transform.indexOf(token));
				setTranslate(scaleSupport, translate);
			}
			
			if (token.startsWith("rotate")) {
				throw new Exception("'rotate' unsupported token");
			}
			
			if (token.startsWith("scale")) {
				String scale = transform.substring(transform.indexOf(token));
				setScale(scaleSupport, scale);
			}
			
			// A matrix also carries a translation, so it satisfies the translate requirement.
			if (token.startsWith("matrix")) {
				isTranslate = true;
				String matrix = transform.substring(transform.indexOf(token));
				setMatrix(scaleSupport, matrix);
			}
			
		}
		
		if (!isTranslate) {
			throw new Exception("'translate' no found.");
		}
	}
	
	/**
	 * The letters of "matrix" and the parentheses are separators, so only numbers remain. For
	 * "matrix(2 0 0 -2 10 20)", a=2 becomes scaleX, d=-2 becomes scaleY, and e=10 and f=20 become
	 * the translation; b and c are not used.
	 */
	private void setMatrix(ScaleSupport scaleSupport, String matrix) {
		// matrix = [a b c d e f]
		String seps = " ,matrix()\t";
		StringTokenizer st = new StringTokenizer(matrix, seps);
		int counter = 0;
		
		while (st.hasMoreTokens()) {
			counter++;
			String token = st.nextToken();
			switch (counter) {
				case 1: scaleSupport.setScaleX(Double.valueOf(token)); break;
				case 4: scaleSupport.setScaleY(Double.valueOf(token)); break;
				case 5: scaleSupport.setTranslateX(Double.valueOf(token)); break;
				case 6: scaleSupport.setTranslateY(Double.valueOf(token)); break;
			}
		}
	}

	/**
	 * Reads the first two numbers after translate as x and y. A translate with one value leaves no
	 * second token, and nextToken throws NoSuchElementException.
	 */
	private void setTranslate(ScaleSupport scaleSupport, String translate) {
		String seps = " ,translate()\t";
		StringTokenizer st = new StringTokenizer(translate, seps);
		
		scaleSupport.setTranslateX(Double.valueOf(st.nextToken()));
		scaleSupport.setTranslateY(Double.valueOf(st.nextToken()));
	}

	/**
	 * Lee y aplica una instruccion scale(sx,sy)
	 * @param scaleSupport el objeto donde se almacena y se aplica.
	 * @param scale la instruccion scale.
	 */
	public void setScale(ScaleSupport scaleSupport, String scale) {
		// As in setTranslate, the letters of "scale" are separators, and both sx and sy must be
		// present.
		String seps = " ,scale()\t";
		StringTokenizer st = new StringTokenizer(scale, seps);
		
		scaleSupport.setScaleX(Double.valueOf(st.nextToken()));
		scaleSupport.setScaleY(Double.valueOf(st.nextToken()));
	}
}
