/*
 * Interpolates one data series with a Lagrange polynomial through its screen-space points, so a
 * curve can be drawn between category centres. The base constructor collects the points. This
 * constructor then samples the curve to widen the vertical bounds.
 */
package es.selbezo.eett.rubik.chart.render;

import org.apache.commons.math.analysis.PolynomialFunctionLagrangeForm;

import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.category.CategoryDataset;

public class LagrangeSupport extends RenderSupport
{

	public LagrangeSupport(
			final int multiplier,
			final Rectangle2D dataArea,
			final CategoryPlot plot,
			final CategoryDataset dataset,
			final CategoryAxis domainAxis,
			final ValueAxis rangeAxis) throws Exception
	{
		super(multiplier, dataArea, plot, dataset, domainAxis, rangeAxis);
		// This runs after super so xValues and yValues are filled; it calls the overridden
		// getValue below.
		calculateRoundYmax();
	}

	@Override
	public double getValue(int row, double x)
	{
		double value = Double.NaN;
		final double[] xvs = xValues.get(Double.valueOf(row));
		final double[] yvs = yValues.get(Double.valueOf(row));

		// The exact last x of a series returns its stored y without evaluating the polynomial.
		// getXValues forces its final sample to equal this x exactly.
		if (xvs != null && x == xvs[xvs.length - 1])
		{
			return yvs[xvs.length - 1];
		}

		try
		{
			value = PolynomialFunctionLagrangeForm.evaluate(xvs, yvs, x);
		}
		catch (IllegalArgumentException e)
		{
			// On failure the stack trace is printed and NaN is returned.
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return value;
	}
}
