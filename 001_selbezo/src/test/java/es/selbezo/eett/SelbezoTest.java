/*
 * Tests each job of the library once, reusing Example's levels, members and view() so that the map
 * test sees results shaped like the example's. Inputs are read from example/ relative to the
 * working directory, and every output goes to a JUnit temporary folder. Results are checked
 * through the library's own readers, through ImageIO, or through the raw bytes of the written
 * files.
 */
package es.selbezo.eett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tonbeller.jpivot.olap.model.Member;
import com.tonbeller.jpivot.olap.model.OlapModel;
import com.tonbeller.wcf.controller.RequestContext;

import es.selbezo.eett.example.Example;
import es.selbezo.eett.misc.util.EmptySvgBuilder;
import es.selbezo.eett.misc.util.JDomUtil;
import es.selbezo.eett.rubik.chart.plot.MultipleRingChart;
import es.selbezo.eett.rubik.chart.render.RenderSupport;
import es.selbezo.eett.rubik.chart.render.RenderSupportFactory;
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
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.jsp.JspException;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.category.DefaultCategoryDataset;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** One test a job of the library, with the example playing the host's part. */
public class SelbezoTest {

	/**
	 * A fresh temporary folder for each test, deleted afterwards, receives every written image and
	 * XML copy.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void menuTagBuildsTheMenuOfItsQuery() throws Exception {
		final OlapModel model = new OlapModel();
		RequestContext context = new RequestContext() {
			public Object getModelReference(String name) {
				return "q".equals(name) ? model : null;
			}
		};
		MenuComponentTag tag = new MenuComponentTag();
		tag.setId("m");
		tag.setQuery("q");
		// A size that is not a number is accepted; the component then reports 10.
		tag.setSizeSubmenu("x");
		MenuComponent menu = (MenuComponent) tag.createComponent(context);
		assertSame(model, menu.getOlapModel());
		assertEquals("m", menu.getId());
		assertEquals(MenuComponent.Type.PLAIN, menu.getType());
		assertEquals(10, menu.getSizeSubmenu());
		// After the change the same context answers null, which the tag turns into a JspException
		// naming the query.
		tag.setQuery("other");
		try {
			tag.createComponent(context);
			fail();
		} catch (JspException e) {
			assertEquals("query \"other\" not found", e.getMessage());
		}
	}

	@Test
	public void curvesPassThroughTheDataPointsSmoothly() throws Exception {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		double[] values = { 10, 40, 25, 30 };
		for (int col = 0; col < values.length; col++) {
			dataset.addValue(values[col], "s", "c" + col);
		}
		CategoryAxis domain = new CategoryAxis();
		NumberAxis range = new NumberAxis();
		range.setRange(0, 50);
		CategoryPlot plot = new CategoryPlot(dataset, domain, range, null);
		Rectangle2D area = new Rectangle2D.Double(0, 0, 400, 250);
		for (int id : new int[] { Spline.ID, Lagrange.ID }) {
			RenderSupport support = RenderSupportFactory.getRenderSupport(FuntionFactory.getMethodById(id), 4, area,
					plot, dataset, domain, range);
			double previous = Double.NaN;
			for (int col = 0; col < values.length; col++) {
				double x = domain.getCategoryMiddle(col, 4, area, plot.getDomainAxisEdge());
				// The expected y is the point's own pixel position: over 250 pixels for 0 to 50,
				// the value 10 maps to 200 and 40 maps to 50.
				double y = range.valueToJava2D(values[col], area, plot.getRangeAxisEdge());
				assertEquals(y, support.getValue(0, x), 1e-6);
				if (col > 0) {
					// between two points the curve stays near them
					double middle = support.getValue(0, x - 48);
					assertTrue(middle > Math.min(y, previous) - 40 && middle < Math.max(y, previous) + 40);
				}
				previous = y;
			}
		}
		assertEquals("Spline", FuntionFactory.getSpline().getLabel());
		assertEquals("Lagrange polynomial", FuntionFactory.getLagrange().getLabel());
		try {
			// Only the ids of the known methods are accepted; any other id throws with that id in
			// the message.
			FuntionFactory.getMethodById(7);
			fail();
		} catch (Exception e) {
			assertEquals("unbeknown method with id=7", e.getMessage());
		}
	}

	static byte[] head(File f) throws Exception {
		// copyOf pads with zero bytes when the file is shorter than four, so even an empty file
		// yields four bytes to compare.
		return Arrays.copyOf(Files.readAllBytes(f.toPath()), 4);
	}

	@Test
	public void svgDocumentsAreWrittenAsSvgPngJpegAndTiff() throws Exception {
		org.w3c.dom.Document svg = EmptySvgBuilder.build();
		svg.getDocumentElement().setAttributeNS(null, "width", "20");
		svg.getDocumentElement().setAttributeNS(null, "height", "20");
		File dir = folder.getRoot();
		Util.SVGwrite(svg, new File(dir, "a.svg"));
		Util.PNGwrite(svg, new File(dir, "a.png"), 20, 20);
		Util.JPGwrite(svg, new File(dir, "a.jpg"), 20, 20);
		Util.TIFFwrite(svg, new File(dir, "a.tif"), 20, 20);
		assertTrue(new String(Files.readAllBytes(new File(dir, "a.svg").toPath()), "UTF-8").contains("<svg"));
		assertEquals(20, ImageIO.read(new File(dir, "a.png")).getWidth());
		assertEquals(20, ImageIO.read(new File(dir, "a.jpg")).getHeight());
		// A big-endian TIFF opens with MM followed by 42 as a 16-bit number, which reads as the
		// characters M, M, NUL and *.
		assertEquals("MM\0*", new String(head(new File(dir, "a.tif")), "ISO-8859-1"));
	}

	@Test
	public void jdomFilesAreReadWithTheirRootCheckedAndSaved() throws Exception {
		// Resolved against the working directory, which must be the module folder for example/ to
		// be found.
		File schema = new File("example/schema.xml");
		File copy = new File(folder.getRoot(), "copy.xml");
		org.jdom.Document doc = JDomUtil.read(schema, "Schema");
		// A non-ASCII caption checks that saving and reading back keep the characters intact.
		doc.getRootElement().addContent(new org.jdom.Element("Caption").setText("Población de Cataluña"));
		JDomUtil.saveDocument(doc, copy);
		assertEquals("Ejemplo", JDomUtil.read(copy).getRootElement().getAttributeValue("name"));
		assertEquals("Población de Cataluña", JDomUtil.read(copy).getRootElement().getChildText("Caption"));
		try {
			JDomUtil.read(copy, "Cube");
			fail();
		} catch (Exception e) {
			// A wrong root makes read fail with a message that begins with the file's absolute
			// path.
			assertTrue(e.getMessage(), e.getMessage().startsWith(copy.getAbsolutePath()));
		}
	}

	@Test
	public void ringChartDrawsOneRingAColumn() throws Exception {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		dataset.addValue(1, "a", "x");
		dataset.addValue(2, "b", "x");
		dataset.addValue(3, "a", "y");
		dataset.addValue(4, "b", "y");
		MultipleRingChart plot = new MultipleRingChart(dataset);
		// Rendering runs the plot's drawing code; the image itself is discarded.
		new JFreeChart(plot).createBufferedImage(400, 200);
		// The two series, a and b, give two legend items.
		assertEquals(2, plot.getLegendItems().getItemCount());
		assertEquals(0.4, ((org.jfree.chart.plot.RingPlot) plot.getPieChart().getPlot()).getSectionDepth(), 0);
	}

	@Test
	public void mapListenerFollowsTheModelsView() throws Exception {
		OlapModel model = new OlapModel();
		MapSupport map = new MapSupport(model, new File("example/maps"), new File("example/schema.xml"));
		model.addModelChangeListener(map);
		Member madrid = new Member("Madrid", Example.AUTONOMIA_LEVEL, null);
		Member cataluna = new Member("Cataluna", Example.AUTONOMIA_LEVEL, null);
		model.setResult(Example.view(Arrays.asList(madrid, cataluna), new Number[][] { { 1, 2 }, { 3, 4 } }));
		assertTrue(map.canShowMap());
		assertEquals("spain.svg", map.getSvg().getName());
		// Autonomías have no parent member, since they form the top level.
		assertNull(map.getDataMap().getParentMember());
		List<Zone> zones = map.getDataMap().getActivesZones();
		assertEquals("13", zones.get(0).getId());
		// Cataluña is the second row, so its zone holds the second row of values; the boxed
		// Integers compare equal to the stored values.
		assertEquals(Arrays.asList(3, 4), Arrays.asList(zones.get(1).getNumberValues()));
		assertEquals("Mujeres", zones.get(1).getNameSeries()[1]);

		model.setResult(Example.view(Arrays.asList(new Member("Barcelona", Example.PROVINCIA_LEVEL, cataluna),
				new Member("Girona", Example.PROVINCIA_LEVEL, cataluna)), new Number[][] { { 5, 6 }, { 7, 8 } }));
		// The drill-down into Cataluña's provinces switches to the map named after the parent
		// autonomía, at level index 1.
		assertEquals("spain_ccaa_Cataluna.svg", map.getSvg().getName());
		assertEquals(1, map.getDataMap().getActiveLevel());
		assertEquals("Girona", map.getDataMap().getActivesZones().get(1).getCaption());
		assertEquals(2, map.getZones().size());
		assertEquals(2, map.getZones().get(0).size()); // the top level's zones stay in their place

		model.setResult(Example.view(Arrays.asList(Example.HOMBRES, Example.MUJERES), new Number[][] { { 1, 2 }, { 3, 4 } }));
		// Hombres and Mujeres on both axes leave no geographic axis, so getSvg throws instead of
		// returning a file.
		assertFalse(map.canShowMap());
		try {
			map.getSvg();
			fail();
		} catch (Exception e) {
			assertEquals("No can show map", e.getMessage());
		}
	}
}
