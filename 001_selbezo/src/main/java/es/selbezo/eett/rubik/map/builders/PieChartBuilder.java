/*
 * Draws one pie chart per active zone of a data map on top of an SVG map. The parent builder runs
 * first, then an optional drop-shadow filter is registered and the largest per-zone sum of
 * absolute series values is computed. Each zone is then handed to addChartElement, which sizes its
 * pie against that maximum, centres it on the zone's outline and emits one slice per series. All
 * pies go into a single group that is attached to the root only when at least one zone produced a
 * pie, and endBuild runs last.
 */
package es.selbezo.eett.rubik.map.builders;

import es.selbezo.eett.rubik.map.DataMap;
import es.selbezo.eett.rubik.map.MapSupport;
import es.selbezo.eett.rubik.map.Zone;
import es.selbezo.eett.rubik.map.setting.MapSetting;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGPathElement;

public class PieChartBuilder extends ColorChartBuilder {
	
	protected PieChartBuilder(Document doc, MapSupport mapSupport, MapSetting mapSetting) {
		 super(doc, mapSupport, mapSetting);
	}
	
	static void build(Document doc, MapSupport mapSupport, Dimension canvasSize, MapSetting mapSetting) throws Exception {
		new PieChartBuilder(doc, mapSupport, mapSetting).build(canvasSize);
	}
	
	@Override
	protected void build(Dimension canvasSize) throws Exception {
		
		super.build(canvasSize);
		
		Element eRoot = doc.getDocumentElement();
		DataMap dataMap = mapSupport.getDataMap();

		Element eChart = doc.createElementNS(svgNS, "g");
		eChart.setAttributeNS(null, "id", idChart);
		
		addPieDropshadow();
		
		// maxRange is computed over every active zone before any pie is drawn, so each radius is
		// relative to the largest zone total.
		double maxRange = getMaxRange();
		Iterator<Zone> i_zonas = dataMap.getActivesZones().iterator();
		while (i_zonas.hasNext()) {
			Zone zone = i_zonas.next();
			
			addChartElement(eChart, zone, maxRange);
		}
		
		if (eChart.hasChildNodes()) {
			eRoot.appendChild(eChart);
		}
		
		endBuild();
		
	}
	
	// Sin efecto por defecto; las subclases pueden redefinirlo
	protected void add3DEffect(Element e) {
	}
	
	/**
	 * Builds the pie for one zone and adds it to eParent; it returns without output when the zone
	 * has no path element, when its total is zero or when a slice fraction is NaN or infinite.
	 */
	protected void addChartElement(Element eParent, Zone zone, double maxRange) {
		
		String levelName = mapSupport.getDataMap().getActiveLevelName();
		// The zone outline is looked up by an id of the form "l" + active level name + "f" + zone
		// id.
		String pathZone = "l" + levelName + "f" + zone.getId();
		
		Element ePathZone = doc.getElementById(pathZone);
		if (!(ePathZone instanceof SVGPathElement)) {
			return;
		}
		SVGPathElement ePath = (SVGPathElement)ePathZone;
		
		NumberFormat nf = getNumberFormat();
		
		Rectangle2D bounds = getBounds(ePath);
		
		int seriesCount = mapSupport.getDataMap().getNumSeries();
		double angle = 0;
		
		double totalValue = getTotalValue(zone, seriesCount);
		double radius = getChartRadius(maxRange, totalValue);
		double radius2 = getChartRadius2(radius);
		
		if (radius == 0) {
			return;
		}

		
		// Small pies are enlarged to one fifth of the maximum radius: with a maximum of 20, a
		// computed radius of 1 becomes 4 while 8 stays 8. radius2 is recomputed so that a subclass
		// with a different vertical radius follows the new value.
		double maxRadius = scaleSupport.getMaxChartRadius();
		radius = (radius < maxRadius / 5) ? maxRadius / 5 : radius;
		radius2 = getChartRadius2(radius);
		
		
		double[] perc;
		
		try {
			perc = getPercent(zone, seriesCount, totalValue);
		} catch (Exception e) {
			return; 
		}
		
		// With values 30 and 10 the fractions are 0.75 and 0.25, giving angles of 270 and 90
		// degrees.
		double[] angles = getAnges( perc );
		
		Element eG = doc.createElementNS(svgNS, "g");
		
		double xCenter = bounds.getCenterX();
		double yCenter = getYCenter(bounds);

		addDropshadowFilterAttribute(eG);
		add3DEffect(eG);

		boolean hasChildren = false;
		for (int i = 0; i < seriesCount; i++) {
			
			// Large-arc flag of the SVG arc: a slice wider than 180 degrees must take the long way
			// round, so the 270 degree slice above gets 1.
			int z = (angles[i] > 180) ? 1 : 0;

			Element eCheese = doc.createElementNS(svgNS, "g");

			if (!mapSetting.getSeries().useGradient()) {
				eCheese.setAttributeNS(null, "fill" , getRGBColor( i ));
			} else {
				// The gradient id depends only on the series index, so the slices of series i in
				// every zone refer to the same id.
				String id = "charBarLinearGradient" +  Integer.toString(i);
				addCharBarLinearGradient(id, getRGBColor( i ), getRGBColor2(i));
				addCharBarLinearGradient(eCheese, id);
			}
			
			
			Element ePathCheese;
			// A single series is drawn as a full ellipse, because under the SVG rules an arc whose
			// end point equals its start point is not drawn.
			if (seriesCount == 1) {
				ePathCheese = doc.createElementNS(svgNS, "ellipse");
				
				ePathCheese.setAttributeNS(null, "cx", nf.format( xCenter ) );
				ePathCheese.setAttributeNS(null, "cy", nf.format( yCenter ) );
				ePathCheese.setAttributeNS(null, "rx", nf.format( radius ) );
				ePathCheese.setAttributeNS(null, "ry", nf.format( radius2 ) );
				
			} else {
				ePathCheese = doc.createElementNS(svgNS , "path");
				
				// The path moves to the centre, draws a line to the point at the current start
				// angle, arcs with sweep flag 1 to start plus slice angle, then closes back to the
				// centre.
				ePathCheese.setAttributeNS(null, "d", new StringBuilder()
								.append("M").append( xCenter )
								.append(" ").append(",")
								.append(" ").append( yCenter )
								.append(" ").append("L")
								.append(" ").append( getX(xCenter, radius, angle) )
								.append(",")
								.append(" ").append( getY(yCenter, radius2, angle) )
								.append(" ").append("A")
								.append(" ").append( radius )
								.append(",")
								.append(" ").append( radius2 )
								.append(",")
								.append(" ").append( 0 )
								.append(",")
								.append(" ").append( z )
								.append(",").append( 1 )
								.append(" ").append( getX(xCenter, radius, angle + angles[i]) )
								.append(",")
								.append(" ").append( getY(yCenter, radius2, angle + angles[i]) )
								.append(" ").append("z").toString());
			}
			
			addTooltip(ePathCheese, "desc", getStringTooltip(zone, i));			
			
			eCheese.appendChild(ePathCheese);
			eG.appendChild(eCheese);
			// Each slice starts where the previous one ended, so the slices run consecutively from
			// angle 0.
			angle += angles[i];
			hasChildren = true;
		}

		if (hasChildren) {
			eParent.appendChild(eG);
		}
		
	}

	/**
	 * Shifts the outline's centre y by the title height, by the legend height only when the legend
	 * is visible at position 1 or 3, and by the margin height. It then returns the final view box
	 * height minus that shifted value.
	 */
	private double getYCenter(Rectangle2D bounds) {
		double yCenter = bounds.getCenterY();
		double result = viewBoxManager.getViewBoxEnd().getHeight();
		
		if (viewBoxManager.getViewBoxTitle() != null) {
			yCenter += viewBoxManager.getViewBoxTitle().getHeight();
		}

		// leyenda inferior (3) o superior (1)
		if ((viewBoxManager.getViewBoxLegend() != null)
			&& (mapSetting.getLegend().isVisible())
			&& ((mapSetting.getLegend().getPosition() == 3)
			|| (mapSetting.getLegend().getPosition() == 1))) {
			yCenter += viewBoxManager.getViewBoxLegend().getHeight();
		}
		
		if (viewBoxManager.getViewBoxMargin() != null) {
			yCenter += viewBoxManager.getViewBoxMargin().getHeight();
		}
		
		result -= yCenter;
		return result;
	}

	/**
	 * Angles are in degrees; 0 points along positive x and growing angles turn toward positive y.
	 */
	protected double getX(double xCenter, double radius, double angle) {
		return xCenter + radius * Math.cos(Math.toRadians(angle));
	}

	protected double getY(double yCenter, double radius, double angle) {
		return yCenter + radius * Math.sin(Math.toRadians(angle));
	}

	/**
	 * Sums absolute values so that negative series still take up pie area; null values count as
	 * zero. getNumberValues must hold at least seriesCount entries.
	 */
	protected double getTotalValue(Zone zone, int seriesCount) {
		double value = 0;
		
		for (int j = 0; j < seriesCount; j++) {
			value += Math.abs((zone.getNumberValues()[j] != null)
					? zone.getNumberValues()[j].doubleValue()
					: 0);
		}
		
		return value;
	}

	/**
	 * With more than one series each fraction is |value| / total, checked by validateDouble; a
	 * single series always gets 1, the full circle.
	 */
	protected double[] getPercent(Zone zone, int seriesCount, double total) throws Exception {
		double[] perc = new double[seriesCount];
		
		for (int j = 0; j < seriesCount; j++) {
			if (seriesCount > 1) {
				double zValue = (zone.getNumberValues()[j] != null) ? zone.getNumberValues()[j].doubleValue() : 0;
				perc[j] = Math.abs(zValue) / total;
				validateDouble(perc[j]);
			} else {
				perc[j] = 1;
			}
		}

		return perc;
	}

	protected void validateDouble(double d) throws Exception {
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			throw new Exception ("Invalid number.");
		}
	}

	protected double[] getAnges(double[] perc) {
		double[] angles = new double[perc.length];
		for (int j = 0; j < perc.length; j++) {
			angles[j] = perc[j] * 360;
		}
		return angles;
	}

	/**
	 * Scales value / maxRange into the maximum radius: with maxRange 100, a total of 40 and a
	 * maximum radius of 20 the result is 0.4 * 20 = 8. A ratio above 1 is left unscaled and then
	 * capped at the maximum. When maxRange is 0 the raw value is used, and zero stays zero, which
	 * addChartElement treats as no pie.
	 */
	protected double getChartRadius(double maxRange, Number number) {
		double value = number.doubleValue();
		double maxHeight = scaleSupport.getMaxChartRadius();
		if (value != 0) {
			value = (maxRange != 0) ? value / maxRange : value;
			value = (value <= 1) ? value * maxHeight : value;
			value = (value > maxHeight) ? maxHeight : value;
		}
		return value;
	}
	
	/**
	 * Vertical radius used for the ellipse and the arcs; here it equals the horizontal radius,
	 * which makes the pies circles.
	 */
	protected double getChartRadius2(double radious1) {
		return radious1;
	}

	/**
	 * Returns the largest sum of absolute non-null series values among the active zones, or 0 when
	 * there are no active zones.
	 */
	protected double getMaxRange() throws Exception {
		DataMap dataMap = mapSupport.getDataMap();
		
		int seriesCount = dataMap.getNumSeries();
		double maxRange = 0;
		
		Iterator <Zone> zones = dataMap.getActivesZones().iterator();
		while (zones.hasNext()) {
			Zone zone = zones.next();
			
			double zoneRange = 0;
			
			for (int i = 0; i < seriesCount; i++) {
				Number number = zone.getNumberValues()[i];
				
				if (number != null) {
					double value = number.doubleValue();
					
		            if (value < 0) {
		            		value *= -1;
		            }
		            
		            zoneRange += value;
				}
			}
			
			if (zoneRange > maxRange) {
				maxRange = zoneRange;
			}
		}

		return maxRange;
	}
	
	/**
	 * The filter is added to the defs only when shadows are enabled.
	 */
	protected void addPieDropshadow() {
		if (useShadow()) {
			Element eDefs = getElementDefs();
			Element eFilter = FilterProvider.getPieDropshadow(doc, scaleSupport);
			eDefs.appendChild(eFilter);
		}
	}
}
