/*
 * Base for curve evaluators. It converts every series of a category dataset into pixel points
 * inside dataArea and records the smallest and largest y among them. Subclasses answer getValue
 * for any x. The constructor runs build, which runs iniVars and then cargaValoresConocidos;
 * subclasses overriding either method therefore run inside this constructor. Subclasses call
 * calculateRoundYmax once getValue works. It samples each gap between neighbouring points and
 * widens the rounded bounds. getUpperMargin and getLowerMargin turn that extra reach into margins.
 */
package es.selbezo.eett.rubik.chart.render;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.category.CategoryDataset;

public abstract class RenderSupport
{
	protected CategoryDataset data;
	protected CategoryAxis domainAxis;
	protected ValueAxis rangeAxis;
	protected Rectangle2D dataArea;
	protected CategoryPlot plot;

	protected double ymax = Double.MIN_VALUE;
	protected double ymin = Double.MAX_VALUE;

	protected int rowCount;
	private int colCount;

	/**
	 * The keys are row indexes boxed as Double, so lookups must use a Double key too; an Integer
	 * key would not match.
	 */
	protected Map<Double, double[]> xValues;
	protected Map<Double, double[]> yValues;
	protected int multiplier;

	/**
	 * These start as the extremes of the known points and are widened only by calculateRoundYmax.
	 */
	private double yroundmax;
	private double yroundmin;

	public abstract double getValue(int row, double x);

	/**
	 * build is overridable and runs before any subclass constructor body.
	 */
	protected RenderSupport(
			final int multiplier,
			final Rectangle2D dataArea,
			final CategoryPlot plot,
			final CategoryDataset dataset,
			final CategoryAxis domainAxis,
			final ValueAxis rangeAxis) throws Exception
	{
		super();
		this.dataArea = dataArea;
		this.plot = plot;
		this.data = dataset;
		this.domainAxis = domainAxis;
		this.rangeAxis = rangeAxis;
		this.multiplier = multiplier;
		build();
	}

	protected void build() throws Exception
	{
		iniVars();
		cargaValoresConocidos();
	}

	public int getMultiplierFactor()
	{
		return this.multiplier;
	}


	protected void iniVars()
	{
		this.xValues = new HashMap<Double, double[]>();
		this.yValues = new HashMap<Double, double[]>();
	}

	/**
	 * Splits [x0, x1] into at least 2 steps and forces the last entry to x1. Example: 10..20 with
	 * factor 4 gives 10, 12.5, 15, 17.5, 20.
	 */
	public double[] getXValues(double x0, double x1)
	{
		// A multiplier below 2 is raised to 2. A multiplier of 0 or 1 therefore still yields x0,
		// the midpoint and x1.
		int factor = getMultiplierFactor();
		if (factor < 2) factor = 2;

		final double[] R = new double[factor + 1];

		final double x = (x1 - x0) / factor;
		for (int i = 0; i < R.length; i++)
		{
			R[i] = x0 + i * x;
		}
		// Setting the last entry exactly to x1 avoids a rounding drift from x0 + factor * step.
		// That keeps the exact-match shortcut in getValue reachable.
		R[R.length - 1] = x1;
		return R;
	}

	protected void cargaValoresConocidos()
	{
		this.colCount = data.getColumnCount();
		rowCount = data.getRowCount();

		for (int row = 0; row < rowCount; row++)
		{
			final double[] y = new double[colCount];
			final double[] x = new double[colCount];

			for (int col = 0; col < colCount; col++)
			{
				// x is the pixel centre of the category along the domain edge.
				x[col] = domainAxis.getCategoryMiddle(col, colCount, dataArea, plot.getDomainAxisEdge());
				final Number number = data.getValue(row, col);
				// A null cell in the dataset throws NullPointerException here.
				final double value = number.doubleValue();
				// y is converted to pixel space of dataArea, so the extremes below are pixel
				// positions, not data values.
				y[col] = rangeAxis.valueToJava2D(value, dataArea, plot.getRangeAxisEdge());
				ymax = Math.max(y[col], ymax);
				ymin = Math.min(y[col], ymin);
			}
			this.xValues.put(new Double(row), x);
			this.yValues.put(new Double(row), y);
		}
		this.yroundmax = ymax;
		this.yroundmin = ymin;
	}

	/**
	 * getValue must already answer for every row. For n columns this makes n - 1 intervals, each
	 * sampled at max(multiplier, 2) + 1 points.
	 */
	protected void calculateRoundYmax()
	{
		for (int row = 0; row < rowCount; row++)
		{
			final double[] x = xValues.get(new Double(row));
			for (int col = 1; col < x.length; col++)
			{
				final double[] values = getXValues(x[col - 1], x[col]);
				for (int i = 0; i < values.length; i++)
				{
					yroundmax = Math.max(getValue(row, values[i]), this.yroundmax);
					yroundmin = Math.min(getValue(row, values[i]), this.yroundmin);
				}
			}
		}
	}

	public double getUpperMargin(double height)
	{
		// The margin is the curve's overshoot as a fraction of height, plus 5%. Example: yroundmax
		// 120, ymax 100 and height 400 give 20 / 400 + 0.05 = 0.1.
		return Math.abs(this.yroundmax - this.ymax) / height + .05;
	}

	public double getLowerMargin(double height)
	{
		return Math.abs(this.yroundmin - this.ymin) / height + .05;
	}
}
