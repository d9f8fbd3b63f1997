/*
 * Runs each job of the library once against hand-built host objects and prints or writes what
 * comes out. main expects two arguments: the example folder holding schema.xml and maps/, and an
 * output folder that it creates. One OlapModel is shared by two jobs. The menu tag finds it by the
 * query name, and the map listener is registered on it, so the map reads each result later set on
 * the model. The curves, ring chart and image writers work on their own data and files.
 */
package es.selbezo.eett.example;

import com.tonbeller.jpivot.mondrian.MondrianMember;
import com.tonbeller.jpivot.olap.model.Level;
import com.tonbeller.jpivot.olap.model.Member;
import com.tonbeller.jpivot.olap.model.OlapModel;
import com.tonbeller.jpivot.olap.model.Result;
import com.tonbeller.wcf.controller.RequestContext;

import es.selbezo.eett.misc.util.EmptySvgBuilder;
import es.selbezo.eett.misc.util.JDomUtil;
import es.selbezo.eett.rubik.chart.plot.MultipleRingChart;
import es.selbezo.eett.rubik.chart.render.RenderSupport;
import es.selbezo.eett.rubik.chart.render.RenderSupportFactory;
import es.selbezo.eett.rubik.chart.render.funtions.Funtion;
import es.selbezo.eett.rubik.chart.render.funtions.FuntionFactory;
import es.selbezo.eett.rubik.chart.render.funtions.Lagrange;
import es.selbezo.eett.rubik.chart.render.funtions.Spline;
import es.selbezo.eett.rubik.map.MapSupport;
import es.selbezo.eett.rubik.map.Util;
import es.selbezo.eett.rubik.map.Zone;
import es.selbezo.sete.deploy.MenuComponent;
import es.selbezo.sete.deploy.MenuComponentTag;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.category.DefaultCategoryDataset;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Plays the host's part for the library: a request context for the menu tag, a chart plot for the
 * curve smoothing, an OLAP model for the map listener, and writes what each job produces.
 * Arguments: the example folder (schema.xml, maps/) and an output folder.
 */
public class Example {

	/**
	 * Both geographic levels belong to dimension Geografia, so a view of either can be matched to
	 * a map; Sexo lies outside it.
	 */
	public static final Level AUTONOMIA_LEVEL = new Level("Autonomia", "Geografia");
	public static final Level PROVINCIA_LEVEL = new Level("Provincia", "Geografia");
	static final Level SEXO = new Level("Sexo", "Sexo");
	/**
	 * Hombres and Mujeres are the column series of every view built here; in the third view they
	 * fill both axes, so no axis holds geographic members.
	 */
	public static final Member HOMBRES = new Member("Hombres", SEXO, null);
	public static final Member MUJERES = new Member("Mujeres", SEXO, null);

	public static void main(String[] args) throws Exception {
		File example = new File(args[0]);
		File out = new File(args[1]);
		// mkdirs makes missing parents and does nothing for an existing folder; its result is not
		// checked, so a folder that cannot be made shows up later as a failed write.
		out.mkdirs();

		// menu tag
		final OlapModel model = new OlapModel();
		MenuComponentTag tag = new MenuComponentTag();
		tag.setId("menu1");
		tag.setQuery("query1");
		// The size arrives as text, as a JSP attribute would, and the tag turns it into the
		// component's int; the test shows a non-number falling back to 10.
		tag.setSizeSubmenu("5");
		// createComponent looks the model up through the context by the query name; the anonymous
		// context answers only query1 and gives null for any other name.
		MenuComponent menu = (MenuComponent) tag.createComponent(new RequestContext() {
			public Object getModelReference(String name) {
				return "query1".equals(name) ? model : null;
			}
		});
		System.out.println("menu " + menu.getId() + " " + menu.getType() + " submenu " + menu.getSizeSubmenu());

		// curve smoothing, in the plot's Java2D coordinates
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		// Row 0 becomes series Hombres and row 1 Mujeres; the columns become categories T1 to T4.
		double[][] values = { { 10, 40, 25, 30 }, { 5, 15, 35, 20 } };
		for (int row = 0; row < values.length; row++) {
			for (int col = 0; col < values[row].length; col++) {
				dataset.addValue(values[row][col], row == 0 ? "Hombres" : "Mujeres", "T" + (col + 1));
			}
		}
		CategoryAxis domainAxis = new CategoryAxis();
		NumberAxis rangeAxis = new NumberAxis();
		// A fixed range keeps the pixel mapping known: over the 250-high area a value v lands at
		// 250 − v·5, so Hombres' 10 at T1 should print as y=200.0.
		rangeAxis.setRange(0, 50);
		CategoryPlot plot = new CategoryPlot(dataset, domainAxis, rangeAxis, null);
		Rectangle2D area = new Rectangle2D.Double(0, 0, 400, 250);
		// Each smoothing method gets its own RenderSupport over the same plot; the 4 here is the
		// category count, matching the 4 given to getCategoryMiddle.
		for (int id : new int[] { Spline.ID, Lagrange.ID }) {
			Funtion funtion = FuntionFactory.getMethodById(id);
			RenderSupport support = RenderSupportFactory.getRenderSupport(funtion, 4, area, plot, dataset, domainAxis,
					rangeAxis);
			StringBuilder sb = new StringBuilder(funtion.getLabel() + ":");
			for (int col = 0; col < 4; col++) {
				// x is the category's centre in pixels, where the point is drawn, so getValue(0,
				// x) samples series 0 (Hombres) right at its data points.
				double x = domainAxis.getCategoryMiddle(col, 4, area, plot.getDomainAxisEdge());
				sb.append(String.format(" x=%.1f y=%.1f", x, support.getValue(0, x)));
			}
			System.out.println(sb);
		}

		// ring chart
		File ring = new File(out, "rings.png");
		// The ring plot is wrapped in a JFreeChart only so that it can be rendered and saved at
		// 600 by 300 pixels.
		ChartUtilities.saveChartAsPNG(ring, new JFreeChart(new MultipleRingChart(dataset)), 600, 300);
		System.out.println("wrote " + ring);

		// SVG, PNG, JPEG and TIFF
		Document svg = EmptySvgBuilder.build();
		// The empty document's root is sized 100 by 100, and the rectangle is created in the SVG
		// namespace so renderers treat it as an SVG rect.
		svg.getDocumentElement().setAttributeNS(null, "width", "100");
		svg.getDocumentElement().setAttributeNS(null, "height", "100");
		Element rect = svg.createElementNS("http://www.w3.org/2000/svg", "rect");
		rect.setAttributeNS(null, "width", "50");
		rect.setAttributeNS(null, "height", "50");
		rect.setAttributeNS(null, "fill", "red");
		svg.getDocumentElement().appendChild(rect);
		Util.SVGwrite(svg, new File(out, "square.svg"));
		// The raster writers take the pixel size separately; 100 by 100 matches the root, so the
		// 50-pixel square fills the top-left quarter.
		Util.PNGwrite(svg, new File(out, "square.png"), 100, 100);
		Util.JPGwrite(svg, new File(out, "square.jpg"), 100, 100);
		Util.TIFFwrite(svg, new File(out, "square.tif"), 100, 100);
		// Reading with the root name Schema checks schema.xml's root element and fails on any
		// other; the document is then saved unchanged.
		JDomUtil.saveDocument(JDomUtil.read(new File(example, "schema.xml"), "Schema"), new File(out, "schema.xml"));
		System.out.println("wrote square.svg, .png, .jpg, .tif and schema.xml");

		// map listener
		MapSupport mapSupport = new MapSupport(model, new File(example, "maps"), new File(example, "schema.xml"));
		model.addModelChangeListener(mapSupport);
		Member madrid = new MondrianMember("[Geografia].[Madrid]", "Comunidad de Madrid", AUTONOMIA_LEVEL, null);
		Member cataluna = new MondrianMember("[Geografia].[Cataluna]", "Cataluña", AUTONOMIA_LEVEL, null);
		model.setResult(view(Arrays.asList(madrid, cataluna), new Number[][] { { 310, 320 }, { 380, 390 } }));
		print(mapSupport);
		// Second view: two provinces whose parent is Cataluña, a drill-down into one autonomía.
		model.setResult(view(Arrays.<Member>asList(new Member("Barcelona", PROVINCIA_LEVEL, cataluna),
				new Member("Girona", PROVINCIA_LEVEL, cataluna)), new Number[][] { { 280, 290 }, { 40, 41 } }));
		print(mapSupport);
		// No geographic members on either axis, so canShowMap prints false and getSvg throws;
		// print shows only the exception's message.
		model.setResult(view(Arrays.asList(HOMBRES, MUJERES), new Number[][] { { 1, 2 }, { 3, 4 } }));
		print(mapSupport);
	}

	/** The members on the rows, Hombres and Mujeres on the columns. */
	public static Result view(List<Member> rows, Number[][] values) {
		// The first list holds the column positions, Hombres then Mujeres, and the second the
		// first two row members; values[r] holds the figures of row member r, so in the test
		// Cataluña reads 3 and 4 from { {1, 2}, {3, 4} }. A row list shorter than two throws
		// IndexOutOfBoundsException.
		return new Result(Arrays.asList(new Member[] { HOMBRES }, new Member[] { MUJERES }),
				Arrays.asList(new Member[] { rows.get(0) }, new Member[] { rows.get(1) }), values);
	}

	static void print(MapSupport mapSupport) {
		System.out.println("canShowMap " + mapSupport.canShowMap());
		try {
			// getSvg throws when no map fits the view, so it sits inside the try; canShowMap is
			// printed first so the false case still shows.
			System.out.println("svg " + mapSupport.getSvg().getName() + " level " + mapSupport.getActiveLevelName());
			for (Zone zone : mapSupport.getDataMap().getActivesZones()) {
				System.out.println("  zone " + zone.getId() + " " + zone.getCaption() + " "
						+ Arrays.toString(zone.getNameSeries()) + " " + Arrays.toString(zone.getValues()));
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}
