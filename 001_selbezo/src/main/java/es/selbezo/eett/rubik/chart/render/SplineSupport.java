/*
 * Evaluates each series through a spline fitted by the Commons Math SplineInterpolator over the
 * pixel points the base class collected. build is extended: after the points are stored, it fits
 * one function per row into funtions, keyed like xValues. Only then does it sample the curve
 * bounds, since getValue reads those functions.
 */
package es.selbezo.eett.rubik.chart.render;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math.FunctionEvaluationException;
import org.apache.commons.math.analysis.SplineInterpolator;
import org.apache.commons.math.analysis.UnivariateRealFunction;
import org.apache.commons.math.analysis.UnivariateRealInterpolator;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.category.CategoryDataset;

public class SplineSupport extends RenderSupport
{
	protected UnivariateRealInterpolator interpolator;
	/**
	 * This holds one fitted function per row, keyed by the row index as a Double.
	 */
	protected Map<Double, UnivariateRealFunction> funtions;

	SplineSupport(final int multiplier, final Rectangle2D dataArea, final CategoryPlot plot,
			final CategoryDataset dataset, final CategoryAxis domainAxis, final ValueAxis rangeAxis) throws Exception
	{
		super(multiplier, dataArea, plot, dataset, domainAxis, rangeAxis);
	}

	/**
	 * The base constructor calls this before this class's constructor body runs, so the map and
	 * interpolator must be created here rather than in the constructor.
	 */
	@Override
	protected void iniVars()
	{
		super.iniVars();
		funtions = new HashMap<Double, UnivariateRealFunction>();
		interpolator = new SplineInterpolator();
	}

	@Override
	protected void build() throws Exception
	{
		// super.build fills xValues and yValues, which the fitting loop reads.
		super.build();
		int nRow = data.getRowCount();
		for (int serie = 0; serie < nRow; serie++)
		{
			final Double key = new Double(serie);
			double[] x = xValues.get(key);
			double[] y = yValues.get(key);
			// An exception from interpolate propagates out of build and so out of the constructor.
			UnivariateRealFunction function = interpolator.interpolate(x, y);
			this.funtions.put(new Double(serie), function);
		}
		// The bounds are sampled last because getValue needs the fitted functions.
		calculateRoundYmax();
	}

	@Override
	public double getValue(int row, double x)
	{
		double value = Double.NaN;
		final double[] values = xValues.get(new Double(row));
		// The last x of a series returns the stored y directly.
		if (values != null && x == values[values.length - 1]) { return yValues.get(new Double(row))[values.length - 1]; }

		final UnivariateRealFunction function = funtions.get(new Double(row));
		// A row without a fitted function yields NaN, as does an evaluation that throws.
		if (function != null)
		{
			try
			{
				value = function.value(x);
			}
			catch (FunctionEvaluationException e)
			{
				e.printStackTrace();
			}
		}
		return value;
	}

}
