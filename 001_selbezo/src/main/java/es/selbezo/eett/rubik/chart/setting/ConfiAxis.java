/*
 * Holds the settings of one JFreeChart axis in plain fields, with defaults taken from the Axis
 * class constants. The settings cover visibility, line and tick paint, label text, font and
 * insets, tick label style, and an automatic or fixed value range. equals and hashCode compare the
 * same set of fields, so two configurations with equal settings behave as one key in hashed
 * collections. copy overwrites this object's fields from another instance in place. Callers keep
 * their own reference to it that way.
 */
package es.selbezo.eett.rubik.chart.setting;

import java.awt.Color;
import java.awt.Font;

import org.jfree.chart.axis.Axis;
import org.jfree.ui.RectangleInsets;

/**
 * Objeto que contiene la configuración de <code>Axis</code> 
 * de <code>JFreeChart</code>.
 *
 */
public class ConfiAxis
{

	// Axis
	private boolean axisVisible = true; // Axis.isVisible()
	private boolean axisLineVisible = true; // ValueAxis.isAxisLineVisible()
	/**
	 * The Axis defaults are declared as Paint and cast here because these fields accept only
	 * Color.
	 */
	private Color axisLinePaint = (Color) Axis.DEFAULT_AXIS_LINE_PAINT;
	private Color tickLabelPaint = (Color) Axis.DEFAULT_TICK_LABEL_PAINT;
	private Color tickMarkPaint = (Color) Axis.DEFAULT_TICK_MARK_PAINT;

	// Axis
	private String label;
	private Font labelFont = Axis.DEFAULT_AXIS_LABEL_FONT;
	private Color labelColor = (Color) Axis.DEFAULT_AXIS_LABEL_PAINT;
	private RectangleInsets labelInsets = Axis.DEFAULT_AXIS_LABEL_INSETS;
	private RectangleInsets tickLabelInsets = Axis.DEFAULT_TICK_LABEL_INSETS;
	private boolean tickLabelsVisible = true; // Axis.isTickLabelsVisible()
	private Font tickLabelFont = Axis.DEFAULT_TICK_LABEL_FONT;
	private boolean tickMarksVisible = true; // Axis.isTickMarksVisible()

	// ValueAxis
	private boolean autoRange = true;
	/**
	 * Whether the automatic range includes zero is off by default.
	 */
	private boolean autoRangeIncludesZero = false;
	/**
	 * The fixed range defaults to 0 to 10. The setters store values as given, and nothing here
	 * orders minimum against maximum.
	 */
	private double minimumValue = 0.0d;
	private double maximumValue = 10.0d;

	/**
	 * This flag takes part in equals, hashCode and copy like the other settings.
	 */
	private boolean domainAxis = true;

	public String getLabel()
	{
		return label;
	}

	public Color getLabelColor()
	{
		return labelColor;
	}

	public Font getLabelFont()
	{
		return labelFont;
	}

	public RectangleInsets getLabelInsets()
	{
		return labelInsets;
	}

	public Font getTickLabelFont()
	{
		return tickLabelFont;
	}

	public RectangleInsets getTickLabelInsets()
	{
		return tickLabelInsets;
	}

	public boolean isTickLabelsVisible()
	{
		return tickLabelsVisible;
	}

	public boolean isTickMarksVisible()
	{
		return tickMarksVisible;
	}

	public boolean isAutoRange()
	{
		return autoRange;
	}

	public double getMaximumValue()
	{
		return maximumValue;
	}

	public double getMinimumValue()
	{
		return minimumValue;
	}

	public void setAutoRange(boolean autoRange)
	{
		this.autoRange = autoRange;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setLabelColor(Color labelColor)
	{
		this.labelColor = labelColor;
	}

	public void setLabelFont(Font labelFont)
	{
		this.labelFont = labelFont;
	}

	public void setLabelInsets(RectangleInsets labelInsets)
	{
		this.labelInsets = labelInsets;
	}

	public void setMaximumValue(double maximumValue)
	{
		this.maximumValue = maximumValue;
	}

	public void setMinimumValue(double minimumValue)
	{
		this.minimumValue = minimumValue;
	}

	public void setTickLabelFont(Font tickLabelFont)
	{
		this.tickLabelFont = tickLabelFont;
	}

	public void setTickLabelInsets(RectangleInsets tickLabelInsets)
	{
		this.tickLabelInsets = tickLabelInsets;
	}

	public void setTickLabelsVisible(boolean tickLabelsVisible)
	{
		this.tickLabelsVisible = tickLabelsVisible;
	}

	public void setTickMarksVisible(boolean tickMarksVisible)
	{
		this.tickMarksVisible = tickMarksVisible;
	}

	public boolean isAutoRangeIncludesZero()
	{
		return autoRangeIncludesZero;
	}

	public void setAutoRangeIncludesZero(boolean autoRangeIncludesZero)
	{
		this.autoRangeIncludesZero = autoRangeIncludesZero;
	}

	public Color getAxisLinePaint()
	{
		return axisLinePaint;
	}

	public void setAxisLinePaint(Color axisLinePaint)
	{
		this.axisLinePaint = axisLinePaint;
	}

	public boolean isAxisLineVisible()
	{
		return axisLineVisible;
	}

	public void setAxisLineVisible(boolean axisLineVisible)
	{
		this.axisLineVisible = axisLineVisible;
	}

	public boolean isAxisVisible()
	{
		return axisVisible;
	}

	public void setAxisVisible(boolean axisVisible)
	{
		this.axisVisible = axisVisible;
	}

	public boolean isDomainAxis()
	{
		return domainAxis;
	}

	public void setDomainAxis(boolean domainAxis)
	{
		this.domainAxis = domainAxis;
	}

	public Color getTickLabelPaint()
	{
		return tickLabelPaint;
	}

	public void setTickLabelPaint(Color tickLabelPaint)
	{
		this.tickLabelPaint = tickLabelPaint;
	}

	public Color getTickMarkPaint()
	{
		return tickMarkPaint;
	}

	public void setTickMarkPaint(Color tickMarkPaint)
	{
		this.tickMarkPaint = tickMarkPaint;
	}

	/**
	 * Every field that equals checks is mixed in with the usual multiply-by-31 scheme. Booleans
	 * contribute 1231 or 1237, as Boolean.hashCode does, and null references contribute 0. A field
	 * added to the class must be added here, in equals and in copy together.
	 */
	@SuppressWarnings("all")
	@Override
	public int hashCode()
	{
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + (autoRange ? 1231 : 1237);
		result = PRIME * result + (autoRangeIncludesZero ? 1231 : 1237);
		result = PRIME * result + ((axisLinePaint == null) ? 0 : axisLinePaint.hashCode());
		result = PRIME * result + (axisLineVisible ? 1231 : 1237);
		result = PRIME * result + (axisVisible ? 1231 : 1237);
		result = PRIME * result + (domainAxis ? 1231 : 1237);
		result = PRIME * result + ((label == null) ? 0 : label.hashCode());
		result = PRIME * result + ((labelColor == null) ? 0 : labelColor.hashCode());
		result = PRIME * result + ((labelFont == null) ? 0 : labelFont.hashCode());
		result = PRIME * result + ((labelInsets == null) ? 0 : labelInsets.hashCode());

		// Each double is folded to an int as Double.hashCode does. The upper and lower 32 bits of
		// its raw bits are combined with XOR.
		long temp;
		temp = Double.doubleToLongBits(maximumValue);
		result = PRIME * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(minimumValue);
		result = PRIME * result + (int) (temp ^ (temp >>> 32));

		result = PRIME * result + ((tickLabelFont == null) ? 0 : tickLabelFont.hashCode());
		result = PRIME * result + ((tickLabelInsets == null) ? 0 : tickLabelInsets.hashCode());
		result = PRIME * result + ((tickLabelPaint == null) ? 0 : tickLabelPaint.hashCode());
		result = PRIME * result + (tickLabelsVisible ? 1231 : 1237);
		result = PRIME * result + ((tickMarkPaint == null) ? 0 : tickMarkPaint.hashCode());
		result = PRIME * result + (tickMarksVisible ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		// Comparing exact classes means an instance of a subclass never equals a plain ConfiAxis.
		if (getClass() != obj.getClass()) return false;
		final ConfiAxis other = (ConfiAxis) obj;

		if (autoRange != other.autoRange) return false;
		if (autoRangeIncludesZero != other.autoRangeIncludesZero) return false;

		if (axisLinePaint == null)
		{
			if (other.axisLinePaint != null) return false;
		}
		else if (!axisLinePaint.equals(other.axisLinePaint)) return false;

		if (axisLineVisible != other.axisLineVisible) return false;
		if (axisVisible != other.axisVisible) return false;
		if (domainAxis != other.domainAxis) return false;

		if (label == null)
		{
			if (other.label != null) return false;
		}
		else if (!label.equals(other.label)) return false;

		if (labelColor == null)
		{
			if (other.labelColor != null) return false;
		}
		else if (!labelColor.equals(other.labelColor)) return false;

		if (labelFont == null)
		{
			if (other.labelFont != null) return false;
		}
		else if (!labelFont.equals(other.labelFont)) return false;

		if (labelInsets == null)
		{
			if (other.labelInsets != null) return false;
		}
		else if (!labelInsets.equals(other.labelInsets)) return false;

		// Doubles are compared by raw bits, matching hashCode: NaN equals NaN, but 0.0 and -0.0
		// differ.
		if (Double.doubleToLongBits(maximumValue) != Double.doubleToLongBits(other.maximumValue)) return false;
		if (Double.doubleToLongBits(minimumValue) != Double.doubleToLongBits(other.minimumValue)) return false;

		if (tickLabelFont == null)
		{
			if (other.tickLabelFont != null) return false;
		}
		else if (!tickLabelFont.equals(other.tickLabelFont)) return false;

		if (tickLabelInsets == null)
		{
			if (other.tickLabelInsets != null) return false;
		}
		else if (!tickLabelInsets.equals(other.tickLabelInsets)) return false;

		if (tickLabelPaint == null)
		{
			if (other.tickLabelPaint != null) return false;
		}
		else if (!tickLabelPaint.equals(other.tickLabelPaint)) return false;

		if (tickLabelsVisible != other.tickLabelsVisible) return false;

		if (tickMarkPaint == null)
		{
			if (other.tickMarkPaint != null) return false;
		}
		else if (!tickMarkPaint.equals(other.tickMarkPaint)) return false;

		if (tickMarksVisible != other.tickMarksVisible) return false;
		return true;
	}

	/**
	 * The fields are assigned one by one, so Color, Font and RectangleInsets references are shared
	 * with c rather than cloned.
	 */
	public void copy(final ConfiAxis c)
	{
		this.axisVisible = c.axisVisible;
		this.axisLineVisible = c.axisLineVisible;
		this.axisLinePaint = c.axisLinePaint;
		this.tickLabelPaint = c.tickLabelPaint;
		this.tickMarkPaint = c.tickMarkPaint;

		this.labelFont = c.labelFont;
		this.labelColor = c.labelColor;
		this.labelInsets = c.labelInsets;
		this.tickLabelInsets = c.tickLabelInsets;
		this.tickLabelsVisible = c.tickLabelsVisible;
		this.tickLabelFont = c.tickLabelFont;
		this.tickMarksVisible = c.tickMarksVisible;

		this.autoRange = c.autoRange;
		this.autoRangeIncludesZero = c.autoRangeIncludesZero;
		this.minimumValue = c.minimumValue;
		this.maximumValue = c.maximumValue;

		this.domainAxis = c.domainAxis;

	}
}
