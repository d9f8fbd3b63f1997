/*
 * Holds plot appearance: insets, outline colour, background paint, a gradient flag, border stroke
 * width, and one ConfiAxis each for the domain and range axes. The constructor seeds these from
 * JFreeChart's Plot defaults and sets each axis's domain flag. Axis setters accept only an axis
 * whose isDomainAxis() matches its slot. copy fills the existing axis objects instead of replacing
 * them. equals compares all seven fields.
 */
package es.selbezo.eett.rubik.chart.setting;

import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.plot.Plot;
import org.jfree.ui.RectangleInsets;

public class ConfiPlot {

    /* Plot's margins */
    private RectangleInsets plotInsets;
    /* Plot's border color */
    private Color outlineColor;

    private Paint backgroundColor;
    private boolean backgroundDegraded;
    /* That's the width of the plot's border */
    private float strokeWidth;
    /* Plot's axis */
    private ConfiAxis confiDomainAxis;
    private ConfiAxis confiRangeAxis;

    /**
     * Colours and insets start from JFreeChart's Plot constants; the outline paint is cast to
     * Color, so the outline field keeps the Color type.
     */
    public ConfiPlot() {
        plotInsets = Plot.DEFAULT_INSETS;
        outlineColor = (Color) Plot.DEFAULT_OUTLINE_PAINT;
        backgroundColor = Plot.DEFAULT_BACKGROUND_PAINT;
        backgroundDegraded = false;
        strokeWidth = 1.0f;
        confiDomainAxis = new ConfiAxis();
        confiRangeAxis = new ConfiAxis();
        // Marks each new axis with its role, the same flag the two axis setters check.
        confiDomainAxis.setDomainAxis(true);
        confiRangeAxis.setDomainAxis(false);
    }

    public Paint getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Paint backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public ConfiAxis getConfiDomainAxis() {
        return confiDomainAxis;
    }

    public ConfiAxis getConfiRangeAxis() {
        return confiRangeAxis;
    }

    public Color getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(Color outlineColor) {
        // A null colour is ignored and the previous outline colour stays.
        if (outlineColor != null) {
            this.outlineColor = outlineColor;
        }
    }

    public RectangleInsets getPlotInsets() {
        return plotInsets;
    }

    public void setPlotInsets(RectangleInsets plotInsets) {
        this.plotInsets = plotInsets;
    }

    public boolean isBackgroundDegraded() {
        return backgroundDegraded;
    }

    public void setBackgroundDegraded(boolean backgroundDegraded) {
        this.backgroundDegraded = backgroundDegraded;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Any non-zero width counts as visible, including negative values; only exactly 0.0 hides the
     * border.
     */
    public boolean isBorderVisible() {
        if (getStrokeWidth() != 0.0f) {
            return true;
        }
        return false;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Ignores null and any axis not flagged as a domain axis, leaving the current one in place.
     */
    public void setConfiDomainAxis(ConfiAxis confiDomainAxis) {
        if (confiDomainAxis != null && confiDomainAxis.isDomainAxis()) {
            this.confiDomainAxis = confiDomainAxis;
        }
    }

    /**
     * Ignores null and any axis flagged as a domain axis, so only a range-role axis fills this
     * slot.
     */
    public void setConfiRangeAxis(ConfiAxis confiRangeAxis) {
        if (confiRangeAxis != null && !confiRangeAxis.isDomainAxis()) {
            this.confiRangeAxis = confiRangeAxis;
        }
    }

    /**
     * Checks the nullable fields with null-safe comparisons, the two primitive fields directly,
     * and the axes through ConfiAxis.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ConfiPlot other = (ConfiPlot) obj;
        if (backgroundColor == null) {
            if (other.backgroundColor != null)
                return false;
        } else if (!backgroundColor.equals(other.backgroundColor))
            return false;
        if (strokeWidth != other.strokeWidth)
            return false;
        if (backgroundDegraded != other.backgroundDegraded)
            return false;
        if (confiDomainAxis == null) {
            if (other.confiDomainAxis != null)
                return false;
        } else if (!confiDomainAxis.equals(other.confiDomainAxis))
            return false;
        if (confiRangeAxis == null) {
            if (other.confiRangeAxis != null)
                return false;
        } else if (!confiRangeAxis.equals(other.confiRangeAxis))
            return false;
        if (outlineColor == null) {
            if (other.outlineColor != null)
                return false;
        } else if (!outlineColor.equals(other.outlineColor))
            return false;
        if (plotInsets == null) {
            if (other.plotInsets != null)
                return false;
        } else if (!plotInsets.equals(other.plotInsets))
            return false;
        return true;
    }

    /**
     * Insets and colours are shared by reference. The axes are copied into this instance's own
     * ConfiAxis objects, so references held from getConfiDomainAxis and getConfiRangeAxis stay
     * current.
     */
    public void copy(ConfiPlot confiPlot) {
        this.plotInsets = confiPlot.getPlotInsets();
        this.outlineColor = confiPlot.getOutlineColor();
        this.backgroundColor = confiPlot.getBackgroundColor();
        this.backgroundDegraded = confiPlot.isBackgroundDegraded();
        this.strokeWidth = confiPlot.getStrokeWidth();
        this.confiDomainAxis.copy(confiPlot.getConfiDomainAxis());
        this.confiRangeAxis.copy(confiPlot.getConfiRangeAxis());
    }
}
