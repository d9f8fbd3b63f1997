/*
 * Chooses the RenderSupport subclass for a Funtion by comparing its id: Spline.ID yields
 * SplineSupport and Lagrange.ID yields LagrangeSupport. Any other id throws. Constructing the
 * returned object already collects the points and samples the curve bounds, so exceptions from
 * that work surface here.
 */
package es.selbezo.eett.rubik.chart.render;

import es.selbezo.eett.rubik.chart.render.funtions.Funtion;
import es.selbezo.eett.rubik.chart.render.funtions.Lagrange;
import es.selbezo.eett.rubik.chart.render.funtions.Spline;

import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.category.CategoryDataset;

public class RenderSupportFactory
{
	private RenderSupportFactory()
	{
		super();
	}

	public static RenderSupport getRenderSupport(
			final Funtion funtion,
			final int multiplier,
			final Rectangle2D dataArea,
			final CategoryPlot plot,
			final CategoryDataset dataset,
			final CategoryAxis domainAxis,
			final ValueAxis rangeAxis) throws Exception
	{
		// The ids are ints compared with ==. A null funtion throws NullPointerException here.
		if (funtion.getId() == Spline.ID) return new SplineSupport(multiplier, dataArea, plot, dataset, domainAxis,
				rangeAxis);
		if (funtion.getId() == Lagrange.ID) return new LagrangeSupport(multiplier, dataArea, plot, dataset, domainAxis,
				rangeAxis);

		throw new Exception("unsupported function");

	}

}
