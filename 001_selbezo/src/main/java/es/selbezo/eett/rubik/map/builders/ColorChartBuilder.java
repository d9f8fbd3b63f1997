/*
 * Decorates an SVG map already held in a DOM document. It adds bordered and optionally filled
 * boxes for the map, title, legend and end areas, colours each active zone from the series
 * settings, gives zones mouse-over and mouse-out fill scripts and description tooltips, writes
 * zone captions and values at zone centres, and draws a legend of icons with labels. The static
 * build runs buildColor, which calls build(canvasSize), then initColors, then endBuild. build
 * assigns the shared viewBoxManager and scaleSupport fields, and almost every other method reads
 * them. So nothing that draws may run before build.
 */
package es.selbezo.eett.rubik.map.builders;

import es.selbezo.eett.rubik.map.DataMap;
import es.selbezo.eett.rubik.map.MapSupport;
import es.selbezo.eett.rubik.map.Util;
import es.selbezo.eett.rubik.map.Zone;
import es.selbezo.eett.rubik.map.setting.MapSetting;
import es.selbezo.eett.rubik.map.setting.Portion;
import es.selbezo.eett.rubik.map.setting.Series;
import es.selbezo.eett.rubik.map.setting.Type;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.batik.dom.svg.SVGAnimatedPathDataSupport;
import org.apache.batik.parser.AWTPathProducer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSegList;

/**
 * Each instance handles one document and one setting object. The svgNS and idChart fields are
 * mutable and protected, so subclasses can change them.
 */
public class ColorChartBuilder {
	
	/**
	 * Id of the chart.
	 */
	protected String idChart = "chart";
	/**
	 * Namespace of svg.
	 */
	protected String svgNS = "http://www.w3.org/2000/svg";
	/**
	 * The document of the xml.
	 */
	protected Document doc;
	/**
	 * Map support object.
	 */
	protected MapSupport mapSupport;
	/**
	 * The mapsetting object.
	 */
	protected MapSetting mapSetting;
	/**
	 * The scalesupport object.
	 */
	protected ScaleSupport scaleSupport;
	
	/**
	 * Assigned in build. Its boxes for the map, title, legend and end may be null. borderViewBox
	 * then draws nothing and returns null.
	 */
	protected ViewBoxManager viewBoxManager;
	
	/**
	 * Only the colour-range legend uses this limit. Entries 0 to 50 are drawn, so at most 51. The
	 * last one is labelled "..." but still shows the colour of portion 50.
	 */
	int MAX_SIZE_LEGEND = 50;
	
	/**
	 * Builder.
	 * @param doc
	 * @param mapSupport
	 * @param mapSetting
	 */
	protected ColorChartBuilder(Document doc, MapSupport mapSupport, MapSetting mapSetting){
		// Only references are stored here. scaleSupport and viewBoxManager stay null until build
		// runs.
		this.doc = doc;
		this.mapSupport = mapSupport;
		this.mapSetting = mapSetting;
	}
	
	static void build(Document doc, MapSupport mapSupport, Dimension canvasSize, MapSetting mapSetting) throws Exception{
		// Runs the whole sequence on a fresh builder, so no state carries over between calls.
		new ColorChartBuilder(doc, mapSupport, mapSetting).buildColor(canvasSize);
	}
	
	/**
	 * Global building.
	 * @param canvasSize
	 * @throws Exception
	 */
	protected void build(Dimension canvasSize) throws Exception{
		Element eRoot = doc.getDocumentElement();
		
		// Both helpers must exist before any border, text or stroke is sized, because those sizes
		// go through scaleSupport.
		viewBoxManager = ViewBoxManager.build(mapSetting, doc);
		scaleSupport = ScaleSupportBuilder.build(eRoot, canvasSize);
		// The series receives the data map before initColors asks it for a colour per zone.
		mapSetting.getSeries().putDataMap(mapSupport.getDataMap());
		// Needs scaleSupport from the line above and may create the defs element.
		addMapDropshadow();
		
		ViewBox viewBox = viewBoxManager.getViewBoxMap();
		Color background = null;
		if(mapSetting.getGeneral().isOpaque()){
			background = mapSetting.getGeneral().getBackground();
		}
		// A stroke of 0 is passed to scaleSupport.getHeight for the map border. The rectangle is
		// filled only when the general settings are opaque.
		Element eBorder = borderViewBox(viewBox, "viewBoxMap", mapSetting.getGeneral().getLineColor(), background, 0);
		/*
		 * With an opaque background, move the map after the border so it is drawn on top.
		 */
		if(mapSetting.getGeneral().isOpaque()){
			if(eBorder != null){
				// appendChild on a node already in the tree moves it to the end of the root's
				// children. The first child therefore now follows the opaque rectangle in document
				// order.
				Element eMap = Util.getFirstChild(eRoot);
				if(eMap != null){
					eRoot.appendChild(eMap);
				}
			}
		}
		// Runs after the border and shadow, so stroke and fill land on the zone group whichever
		// position it now has.
		initGeneralColors();
	}
	
	/**
	 * End building.
	 * Building elements order expected:
	 * -generate items names
	 * -generate items values
	 * -generate title
	 * -generate end border and legend
	 * 
	 * @throws Exception
	 */
	protected void endBuild() throws Exception{
		// Names come before values. Both groups are appended to the root, so values are painted
		// over names.
		if(mapSetting.getNames().isVisible()){
			setItems();
		}
		if(Type.COLOR.equals(mapSetting.getType())){
			setTextValues();
		}
		Element eBorder = null;
		if(mapSetting.getTitle().isVisible()){
			ViewBox viewBox = viewBoxManager.getViewBoxTitle();
			Color background = null;
			if(mapSetting.getTitle().isOpaque()){
				background = mapSetting.getTitle().getBackground();
			}
			// The title box is fetched again here. A null box gives a null border, and an empty
			// group takes its place.
			eBorder = borderViewBox(viewBoxManager.getViewBoxTitle(), "viewBoxTitle", 
						mapSetting.getTitle().getLineColor(),
						background, mapSetting.getTitle().getStroke()
					);
			if(eBorder == null){	//No border generated.
				eBorder = doc.createElementNS(svgNS, "g");
				doc.getDocumentElement().appendChild(eBorder);
			}
			// The group's text-anchor becomes middle. The x below is the box centre, so the title
			// is centred horizontally.
			addBaseText(eBorder, mapSetting.getTitle().getFont(), mapSetting.getTitle().getForeground());
			Element eText = doc.createElementNS(svgNS,"text");
			eText.setAttributeNS(null,"id","viewBoxTitleText");
			double x = viewBox.getX()+(viewBox.getWidth()/2);
			// The baseline sits at three quarters of the box height. Example: y 10 and height 40
			// give a baseline at 40.
			double y = viewBox.getY()+(viewBox.getHeight()*3/4);
			eText.setAttributeNS(null, "x", Double.toString(x));
			eText.setAttributeNS(null, "y", Double.toString(y));
			Text t = doc.createTextNode(mapSetting.getTitle().getText());
			eText.appendChild(t);
			eBorder.appendChild(eText);
		}
		ViewBox viewBox = viewBoxManager.getViewBoxEnd();
		// The end box gets the general line colour and stroke but never a fill.
		borderViewBox(viewBox, "viewBoxEnd", mapSetting.getGeneral().getLineColor(), null, mapSetting.getGeneral().getStroke());
		addLeyend();
	}
	
	/**
	 * Se actualiza el grueso de la linea por zona.
	 * Se asigna el color.
	 */
	private void initGeneralColors(){
		// Zones are taken to be the children of the first child element of the element with id
		// map. Stroke colour and width go on that group, and the zone elements inherit them.
		Element eMap = doc.getElementById("map");
		Element eZones = Util.getFirstChild(eMap);
		if(eZones != null){
			eZones.setAttributeNS(null,"stroke",getRGBColor(mapSetting.getGeneral().getLineColorMap()));
			
			int stroke = mapSetting.getGeneral().getStrokeMap();
			// Widths 0 and 1 are written as they are. Any other width w is converted through
			// scaleSupport.getWhidth(w - 1) and truncated to an int, e.g. 3 becomes (int)
			// getWhidth(2).
			if(stroke != 1 && stroke != 0){
				/*
				 * Calculo de la escala.
				 */
				eZones.setAttributeNS(null,"stroke-width",Integer.toString((int)scaleSupport.getWhidth(stroke-1)));
			}else{
				/*
				 * Se pinta con el valor seleccionado.
				 */
				eZones.setAttributeNS(null,"stroke-width",Integer.toString(stroke));
			}
			
			/*
			 * Relleno con el color general si el mapa no es de colores.
			 */
			if(mapSetting.getType() != Type.COLOR){
				// Each sibling zone is filled with the foreground colour. Its handlers swap the
				// fill to the selected colour and back. A full value reads
				// ecmascript:evt.target.setAttributeNS(null,'fill','rgb(255, 0, 0)').
				Element eZone = Util.getFirstChild(eZones);
				String ecmas = "ecmascript:evt.target.setAttributeNS(null,'fill','";
				while(eZone != null){
					/*
					 * Actualizamos el color dependiendo de la configuración.
					 */
					eZone.setAttribute("fill",getRGBColor(mapSetting.getGeneral().getForegroundMap()));
					
					/*
					 * Event onmouseover
					 */
					String value = ecmas + getRGBColor(mapSetting.getGeneral().getSelectedMap()) + "')";
					eZone.setAttribute("onmouseover",value);
					/*
					 * Event onmouseout
					 */
					value = ecmas + getRGBColor(mapSetting.getGeneral().getForegroundMap()) + "')";
					eZone.setAttribute("onmouseout",value);
					
					eZone = Util.getElementSibling(eZone);
				}
			}
		}
		
		
	}

	private void addLeyend(){
		// Positions 2 and 4 stack entries vertically, and any other position lays them out in one
		// row. Text position 1 fills top-down; any other value fills bottom-up.
		if(mapSetting.getLegend().isVisible()){
			ViewBox viewBox = viewBoxManager.getViewBoxLegend();
			
			Color background = null;
			if(mapSetting.getLegend().isOpaque()){
				background = mapSetting.getLegend().getBackground();
			}
			Element eBorder = borderViewBox(viewBox, "viewBoxLegend", mapSetting.getLegend().getLineColor(), background, mapSetting.getLegend().getStroke());
			if(eBorder == null){
				eBorder = doc.createElementNS(svgNS, "g");
				doc.getDocumentElement().appendChild(eBorder);
			}
			addLeyendBaseText(eBorder, mapSetting.getLegend().getFont(), mapSetting.getLegend().getForeground());
			
			// Font size is scaled like every other height. The x offset of 1.5 font sizes leaves
			// room for the icon, e.g. 12 gives 18.
			double fontSize = scaleSupport.getHeight(mapSetting.getLegend().getFont().getSize());
			double x = viewBox.getX();
			double xOffset = fontSize*3/2;
			x += xOffset;
			double y;
			if(mapSetting.getLegend().getPosition() == 4 || mapSetting.getLegend().getPosition() == 2){
				if(mapSetting.getLegend().getTextPosition() == 1){
					// Example for a box with y 100 and height 200: top-down starts at 104, and
					// bottom-up starts at 100 + 200 - 8 = 292.
					y = viewBox.getY()+(viewBox.getHeight()*2/100);
				}else{
					y = viewBox.getY()+viewBox.getHeight()-(viewBox.getHeight()*4/100);
				}
			}else{
				y = viewBox.getY()+ (viewBox.getHeight()*3/4);
			}
			// Adds the icon symbol to defs. Every legend use element points at it through #icon.
			createSymbol();
			
			if(mapSetting.getType() != Type.COLOR){
				// Chart maps get one entry per data series. Colour maps get one entry per colour
				// portion.
				createLeyendChart(viewBox, eBorder, x, y, fontSize, xOffset);
				
			}else{
				createLeyendColors(viewBox, eBorder, x, y, fontSize, xOffset);
			}
			
			
		}
		
	}
	
	private void createLeyendChart(ViewBox viewBox, Element eBorder, double x, double y, double fontSize, double xOffset){
		DataMap dataMap = mapSupport.getDataMap();
		// In stacked mode y moves before the first label, so the first baseline is one font size
		// away from the start y.
		for(int i=0;i<dataMap.getNumSeries();i++){
			/*
			 * Calculamos el desplazamiento en vertical/horizontal de cada leyenda.
			 */
			
			if(mapSetting.getLegend().getPosition() == 4 || mapSetting.getLegend().getPosition() == 2){
				if(mapSetting.getLegend().getTextPosition() == 1){
					y += fontSize;
				}else{
					y -= fontSize;
				}
			}else{	//Horizontal legend.
				// The row is split into equal slots. Example: box x 0, width 300, 3 series and
				// xOffset 18 give labels at 18, 118 and 218.
				x = viewBox.getX()+ ((viewBox.getWidth()/dataMap.getNumSeries())*i)+(xOffset);
			}
			Element eText = doc.createElementNS(svgNS,"text");
			eText.setAttributeNS(null, "x", Double.toString(x));
			eText.setAttributeNS(null, "y", Double.toString(y));
			String serieName = this.getNameSerie(i);
			Text t = doc.createTextNode(serieName);
			eText.appendChild(t);
			eBorder.appendChild(eText);
			Element eUse = doc.createElementNS(svgNS, "use");
			// xlink:href is set with the XLink namespace, which href on use requires.
			eUse.setAttributeNS("http://www.w3.org/1999/xlink", "href", "#icon");
			
			if(mapSetting.getLegend().getPosition() != 4 && mapSetting.getLegend().getPosition() != 2){
				eUse.setAttributeNS(null, "x", Double.toString(x - xOffset));
			}else{
				eUse.setAttributeNS(null, "x", Double.toString(viewBox.getX()));
			}
			// The icon box is two font sizes square and starts one font size above the baseline.
			// The circle covers its upper-left part.
			eUse.setAttributeNS(null, "y", Double.toString(y - fontSize));
			eUse.setAttributeNS(null, "width", Double.toString(fontSize*2));
			eUse.setAttributeNS(null, "height", Double.toString(fontSize*2));
			// The fill set on use is inherited by the symbol's circle, which has no fill of its
			// own.
			eUse.setAttributeNS(null, "fill", getRGBColor(i));
			
			// Icons go to the root, not the legend group, so the group's text fill does not affect
			// them.
			doc.getDocumentElement().appendChild(eUse);
		}
	}
	
	private void createLeyendColors(ViewBox viewBox, Element eBorder, double x, double y, double fontSize, double xOffset){
		Series series = mapSetting.getSeries();
		// The title gets 1.5 font sizes of space, half a font size more than a normal entry.
		double titleCoef = 1.5;
		/*
		 * Pintamos el título.
		 */
		if((mapSetting.getLegend().getPosition() == 4 || mapSetting.getLegend().getPosition() == 2) && mapSetting.getLegend().getTextPosition() == 1){
			if(mapSetting.getLegend().getTextPosition() == 1){
				y += fontSize;
				Element eText = doc.createElementNS(svgNS,"text");
				eText.setAttributeNS(null, "x", Double.toString(x));
				eText.setAttributeNS(null, "y", Double.toString(y));
				String seriesTitle = series.getName(series.getSerie());
				Text t = doc.createTextNode(seriesTitle);
				eText.appendChild(t);
				eBorder.appendChild(eText);	
				y += (fontSize*titleCoef) - fontSize;
			}
		}
		/*
		 * Recorremos los portions.
		 */
		for(int i=0;i<series.getPortions().size();i++){
			/*
			 * Calculamos el desplazamiento en vertical/horizontal de cada leyenda.
			 */
			
			if(mapSetting.getLegend().getPosition() == 4 || mapSetting.getLegend().getPosition() == 2){
				if(mapSetting.getLegend().getTextPosition() == 1){
					y += fontSize;
				}else{
					y -= fontSize;
				}
			}else{	//Horizontal legend.
				// Same equal-slot layout as the chart legend, but divided by the portion count.
				x = viewBox.getX()+ ((viewBox.getWidth()/series.getPortions().size())*i)+(xOffset);
			}
			Element eText = doc.createElementNS(svgNS,"text");
			eText.setAttributeNS(null, "x", Double.toString(x));
			eText.setAttributeNS(null, "y", Double.toString(y));
			String serieName = ((Portion) series.getPortions().get(i)).getName();
			// Entry 50 shows "..." instead of its portion name. The break below ends the loop
			// after drawing it.
			if(i==MAX_SIZE_LEGEND){
				serieName = "...";
			}
			Text t = doc.createTextNode(serieName);
			eText.appendChild(t);
			eBorder.appendChild(eText);
			Element eUse = doc.createElementNS(svgNS, "use");
			eUse.setAttributeNS("http://www.w3.org/1999/xlink", "href", "#icon");
			
			if(mapSetting.getLegend().getPosition() != 4 && mapSetting.getLegend().getPosition() != 2){
				eUse.setAttributeNS(null, "x", Double.toString(x - xOffset));
			}else{
				eUse.setAttributeNS(null, "x", Double.toString(viewBox.getX()));
			}
			eUse.setAttributeNS(null, "y", Double.toString(y - fontSize));
			eUse.setAttributeNS(null, "width", Double.toString(fontSize*2));
			eUse.setAttributeNS(null, "height", Double.toString(fontSize*2));
			Color c = ((Portion) series.getPortions().get(i)).getColor();
			eUse.setAttributeNS(null, "fill", getRGBColor(c));
			
			doc.getDocumentElement().appendChild(eUse);
			if(i==MAX_SIZE_LEGEND){
				break;
			}
		}
		/*
		 * Pintamos el título.
		 */
		if(mapSetting.getLegend().getPosition() != 4 && mapSetting.getLegend().getPosition() != 2){
			y -= (fontSize*titleCoef);
			x = (viewBox.getX()+(viewBox.getWidth()/2));
		}else{
			if(mapSetting.getLegend().getTextPosition() == 1){
				return;		/*
				 * El titulo se ha pintado anteriormente.
				 */
			}
			// A bottom-up stack leaves y at the topmost entry, so the title goes 1.5 font sizes
			// above it.
			y -= (fontSize*titleCoef);
		}
		
		Element eText = doc.createElementNS(svgNS,"text");
		eText.setAttributeNS(null, "x", Double.toString(x));
		eText.setAttributeNS(null, "y", Double.toString(y));
		String seriesTitle = series.getName(series.getSerie());
		Text t = doc.createTextNode(seriesTitle);
		eText.appendChild(t);
		eBorder.appendChild(eText);	
	}
	
	/**
	 * Add a gradient.
	 * @param id
	 * @param c1
	 * @param c2
	 */
	protected void addCharBarLinearGradient(String id, String c1, String c2){
		// Gradients are added only when the series uses them. The id lookup keeps one definition
		// per id, so repeated calls for the same colour pair add nothing.
		if(mapSetting.getSeries().useGradient()){
			Element eDefs = this.getElementDefs();
			if (doc.getElementById(id) == null) {
				Element eFilter = FilterProvider.getGradient(doc, scaleSupport, mapSetting.getSeries(), id, c1, c2);
			    eDefs.appendChild(eFilter);
			}

		}
	}
	
	/**
	 * @param e
	 * @param id
	 */
	protected void addCharBarLinearGradient(Element e, String id){
		if(mapSetting.getSeries().useGradient()){
			// This replaces the whole style attribute. Of this call and
			// addDropshadowFilterAttribute, whichever runs last on an element decides its style.
			e.setAttributeNS(null,"style","fill:url(#" + id + ")");
		}
	}
	/**
	 * @param index
	 */
	protected String getNameSerie(int index){
		// Series names come from the settings by index, not from the data map.
		return mapSetting.getSeries().getName(index);
	}
	
	private void createSymbol(){
		Element eDef = getElementDefs();
		// The symbol's 0 to 100 view box combined with preserveAspectRatio none stretches the
		// circle to each use element's width and height.
		Element eSimbol = doc.createElementNS(svgNS, "symbol");
		eSimbol.setAttributeNS(null, "id", "icon");
		eSimbol.setAttributeNS(null, "viewBox", "0 0 100 100");
		eSimbol.setAttributeNS(null, "preserveAspectRatio", "none");
		
			Element eCircle = doc.createElementNS(svgNS, "circle");
			eCircle.setAttributeNS(null, "cx", "30");
			eCircle.setAttributeNS(null, "cy", "30");
			eCircle.setAttributeNS(null, "r", "20");
			eSimbol.appendChild(eCircle);
		
		eDef.appendChild(eSimbol);
	}
	
	/**
	 * Build the document colored.
	 * @throws Exception 
	 */
	protected void buildColor(Dimension canvasSize) throws Exception{
		// Shared setup comes first, then colours per zone. endBuild must come last so text, title
		// and legend are painted above the coloured map.
		build(canvasSize);
		String levelName = this.mapSupport.getDataMap().getActiveLevelName();
		List<Zone> zones = this.mapSupport.getDataMap().getActivesZones();
		initColors(doc, zones, levelName);
		endBuild();
	}
	
	
	/**
	 * Add a new border element for the viewbox.
	 * The name of viewbox is expected:
	 * -viewBoxMap
	 * -viewBoxTitle
	 * -viewBoxLegend
	 * -viewBoxEnd
	 * 
	 * @param viewBox
	 * @return
	 */
	private Element borderViewBox(ViewBox viewBox, String id, Color foreground, Color background, int stroke){
		// With no view box, nothing is appended and null comes back. Callers that need a parent
		// create a plain group themselves.
		if(viewBox != null){
			Element eBorder = doc.createElementNS(svgNS, "g");
			eBorder.setAttributeNS(null, "id",id);
			Element eRectangle = doc.createElementNS(svgNS,"rect");	
			eRectangle.setAttributeNS(null,"x", Double.toString(viewBox.getX()));
			eRectangle.setAttributeNS(null,"y",Double.toString(viewBox.getY()));
			eRectangle.setAttributeNS(null,"width", Double.toString(viewBox.getWidth()));
			eRectangle.setAttributeNS(null,"height", Double.toString(viewBox.getHeight()));
			String sColor = getRGBColor(foreground);
			eRectangle.setAttributeNS(null,"stroke", sColor);
			// The stroke goes through scaleSupport.getHeight, like font sizes, so borders scale
			// with the canvas.
			String sStrokeWidth = Double.toString(scaleSupport.getHeight(stroke));
			eRectangle.setAttributeNS(null,"stroke-width", sStrokeWidth);
			
			if(background == null){
				eRectangle.setAttributeNS(null,"fill","none");
			}else{
				eRectangle.setAttributeNS(null,"fill", getRGBColor(background));
			}
			
			eBorder.appendChild(eRectangle);
			doc.getDocumentElement().appendChild(eBorder);
			return eBorder;
		}
		return null;	//Sin viewbox no se pinta ni borde ni fondo, se devuelve un null.
	}
	
	/**
	 * Se asignan los colores del rango.
	 * @param doc
	 * @param zones
	 * @param levelName
	 */
	private void initColors(Document doc, List<Zone> zones, String levelName){
		// Each active zone is looked up by the id "l" + level + "f" + zone id, e.g. level 2 and
		// zone 07 give l2f07. Zones without an element, or with a null colour from the series, are
		// left unchanged.
		Series series = mapSetting.getSeries();
		String seriesTitle = series.getName(series.getSerie());
		String ecmas = "ecmascript:evt.target.setAttributeNS(null,'fill','";
		double minValue = mapSetting.getSeries().getMinValue();
		Iterator<Zone> iter = zones.iterator();
		while(iter.hasNext()){
			Zone zone = iter.next();
			Color c = mapSetting.getSeries().getColor(zone, minValue);
			String sValue = zone.getValues()[mapSetting.getSeries().getSerie()];
			String sZoneCaption = zone.getCaption();
			String description="";
			// With both flags set, caption North, title Sales and value 12, the tooltip reads
			// "North\n Sales: 12". With neither flag it is ": 12".
			if(mapSetting.getSeries().isShowNamesInDescription()){
				description+=sZoneCaption;
				if(mapSetting.getSeries().isShowNameSerieInDescription()){
					description+="\n ";
				}
			}
			if(mapSetting.getSeries().isShowNameSerieInDescription()){
				description += seriesTitle;
			}
			String id = "l"+levelName+"f"+zone.getId();
			if(c!=null){
				Element eZone = doc.getElementById(id);
				if(eZone != null){
					eZone.setAttribute("fill",getRGBColor(c));
					/*
					 * Event onmouseover
					 */
					String value = ecmas + getRGBColor(mapSetting.getGeneral().getSelectedMap()) + "')";
					eZone.setAttribute("onmouseover",value);
					/*
					 * Event onmouseout
					 */
					value = ecmas + getRGBColor(c) + "')";
					// Mouse-out restores the zone's own range colour rather than the general
					// foreground.
					eZone.setAttribute("onmouseout",value);
					
					addTooltip(eZone, "desc", description+": "+sValue);
				}
				
			}
			
		}
	}
	
	/**
	 * Devuelve el color secundario de la serie para la posicion.
	 * @param index
	 * @return
	 */
	protected String getRGBColor2(int index) {
		// Reads the secondary palette, through the same ColorProvider lookup as getRGBColor(int).
		Color c = ColorProvider.getColor(this.mapSetting.getSeries().getColors2(), index);
		return getRGBColor(c);
	}
	
	/**
	 * Devuelve el color de la serie para la posicion.
	 * @param index
	 * @return
	 */
	protected String getRGBColor(int index) {
		Color c = ColorProvider.getColor(this.mapSetting.getSeries().getColors(), index);
		return getRGBColor(c);
	}
	
	/**
	 * Devuelve el color de la serie para la posicion, oscurecido.
	 * @param index
	 * @return
	 */
	protected String getDrakeRGBColor(int index) {
		Color c = ColorProvider.getColor(this.mapSetting.getSeries().getColors(), index);
		// Color.darker scales each component by 0.7 and truncates, e.g. (200, 100, 50) becomes
		// (140, 70, 35).
		c = c.darker();
		return getRGBColor(c);
	}
	/**
	 * Return the rgb value with the format : rgb(r, g, b).
	 * @param c
	 * @return
	 */
	protected String getRGBColor(Color c) {
		// Alpha is dropped. Example: new Color(255, 128, 0) gives "rgb(255, 128, 0)". A null
		// colour throws NullPointerException.
		String result = "rgb(";
		result += Integer.toString(c.getRed()) + ", ";
		result += Integer.toString(c.getGreen()) + ", ";
		result += Integer.toString(c.getBlue()) + ")";
		return result;
	}
	
	protected NumberFormat getNumberFormat(){
		// The English locale gives a dot as decimal separator. With grouping off, 1234.5 formats
		// as 1234.5, 1234.0 as 1234, and 1.23456 as 1.235 with the default three fraction digits.
		NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
		nf.setGroupingUsed(false);
		if(nf instanceof DecimalFormat) {
			((DecimalFormat) nf).setDecimalSeparatorAlwaysShown(false);
		}
		return nf;
	}
	
	protected Rectangle2D getBounds(SVGPathElement ePath) {
		// Batik replays the path segments into an AWT shape. The bounds are in the path's own
		// coordinates, so addText still applies the translation and scale from scaleSupport.
		SVGPathSegList pathsList = ePath.getPathSegList();
		AWTPathProducer pathProducer = new AWTPathProducer();
		SVGAnimatedPathDataSupport.handlePathSegList(pathsList, pathProducer);
		Shape shape = pathProducer.getShape();
		Rectangle2D rect2D = shape.getBounds2D();
		return  rect2D;
	}
	
	
	/**
	 * Add to the e the filtereffect dropshadow if its configured on the map.
	 */
	protected void addDropshadowFilterAttribute(Element e){
		if(useShadow()){
			e.setAttributeNS(null, "style","filter:url(#dropshadow)");
		}
	}
	
	protected boolean useShadow(){
		return mapSetting.getGeneral().isShadowChart();
	}

	/**
	 * Only the root's direct children are searched, with a case-insensitive name match. A new defs
	 * is appended at the end when none exists, and later calls reuse it.
	 */
	protected Element getElementDefs(){
		Element eDefs=null;
		Element e = Util.getFirstChild(doc.getDocumentElement());
		while(e!=null){
			if("defs".equalsIgnoreCase(e.getNodeName())){
				eDefs = e;
				break;
			}
			e = Util.getElementSibling(e);
		}
		if(eDefs==null){
			eDefs = doc.createElementNS(svgNS, "defs");
			doc.getDocumentElement().appendChild(eDefs);
		}
		return eDefs;
	}
	
	protected void addMapDropshadow(){
		// A new filter is appended to defs on each call. It is applied to the element with id "l"
		// + level, the prefix shared by every zone id of that level.
		if(mapSetting.getGeneral().isShadow()){
			Element eDefs = getElementDefs();
			Element eFilter = FilterProvider.getMapDropshadow(doc, scaleSupport);
			eDefs.appendChild(eFilter);
			String levelName = mapSupport.getDataMap().getActiveLevelName();
			Element eZones = doc.getElementById("l" + levelName);
			if(eZones != null){
				eZones.setAttributeNS(null, "filter", "url(#mapDropShadow)");
			}
		}
	}
	
	protected String getStringTooltip(Zone zone, int index) {
		StringBuilder sb = new StringBuilder();
		// Example result: "Population: 1200", taking the value at the same index as the series
		// name.
		sb.append(this.getNameSerie(index));
		sb.append(": "); //$NON-NLS-1$
		sb.append(zone.getValues()[index]);
		return sb.toString();
	}
	
	
	protected void addTooltip(Element shape, String tagName, String text) {
		// getElementsByTagNameNS matches descendants at any depth, but removeChild only accepts
		// direct children of shape, so matches are expected to be direct children. A null text
		// only removes the old ones.
		NodeList nodelist = shape.getElementsByTagNameNS(this.svgNS,tagName);
		// the list is live, so remove from the end
		for( int i = nodelist.getLength() - 1; i >= 0; i--) {
			shape.removeChild(nodelist.item(i));
		}
		if(text!=null) {
			Element textEl = shape.getOwnerDocument().createElementNS(this.svgNS, tagName);
	        //create the text node
			Text text_node = shape.getOwnerDocument().createTextNode(text);
	        textEl.appendChild(text_node);
	        shape.appendChild(textEl);
		}
	}

	
	//--------------------------------------------------------------------------
	
	
	
	
	private void setItems() throws Exception {
		// Caption texts for every active zone go into one group with centred anchoring. Zones
		// whose element is missing are reported on standard output and skipped.
		svgNS = "http://www.w3.org/2000/svg";
        Element eRoot = doc.getDocumentElement();
        Element eItems = doc.createElementNS(svgNS, "g");	//Elements to insert text.
		eItems.setAttributeNS(null,"id","items");
		addBaseText(eItems, mapSetting.getNames().getFont(), mapSetting.getNames().getForeground());
		
		String levelName = mapSupport.getDataMap().getActiveLevelName();
		List<Zone> zones = mapSupport.getDataMap().getActivesZones();
		Iterator<Zone> iter = zones.iterator();
		while(iter.hasNext()){
			Zone zone = iter.next();
			String id = "l"+levelName+"f"+zone.getId();
			Element eZone = doc.getElementById(id);
			if(eZone != null){
				// The cast requires each zone element to be an SVG path, otherwise
				// ClassCastException ends the build.
				SVGPathElement ePath = (SVGPathElement)eZone;
				Rectangle2D bounds = getBounds(ePath);
				addText(eItems, zone, bounds, zone.getId());
			}else{
				System.out.println(id + " No found.");
			}
			
		}
		// Appending at the end of the root paints the captions above the map and borders.
		eRoot.appendChild(eItems);
    }
	
	
	private void setTextValues() throws Exception {
		if(!Type.COLOR.equals(mapSetting.getType())){
			return;
		}
		if(!mapSetting.getSeries().isShowValueSerie()){
			return;
		}
		svgNS = "http://www.w3.org/2000/svg";
        Element eRoot = doc.getDocumentElement();
        Element eItems = doc.createElementNS(svgNS, "g");	//Elements to insert text.
		eItems.setAttributeNS(null,"id","items");
		addBaseText(eItems, mapSetting.getNames().getFont(), mapSetting.getNames().getForeground());
		
		String levelName = mapSupport.getDataMap().getActiveLevelName();
		List<Zone> zones = mapSupport.getDataMap().getActivesZones();
		// Values use offset 5 and captions use -10, so the two shifts from the zone centre have
		// opposite signs.
		int offset = 5;
		Iterator<Zone> iter = zones.iterator();
		while(iter.hasNext()){
					
			Zone zone = iter.next();
			String id = "l"+levelName+"f"+zone.getId();
			Element eZone = doc.getElementById(id);
			if(eZone != null){
				SVGPathElement ePath = (SVGPathElement)eZone;
				Rectangle2D bounds = this.getBounds(ePath);
				String sValue = zone.getValues()[mapSetting.getSeries().getSerie()];
				// A missing value becomes an empty text node, so the zone still gets an element.
				if(sValue == null) sValue="";
				addText(eItems, bounds, zone.getId(), sValue, offset);
			}else{
				System.out.println(id + " No found.");
			}
			
		}
		eRoot.appendChild(eItems);
    }
	
	/**
	 * Add the text to the parent in the middle zone.
	 * @param bounds
	 * @param id
	 * @param value
	 */
	private void addText(Element eParent, Rectangle2D bounds, String id, String value, int offset) {
		Element eText = doc.createElementNS(svgNS,"text");
		eText.setAttributeNS(null,"id",id);
		// Path bounds are mapped to canvas space and truncated, e.g. translate 10, centre 50 and
		// scale 2 give x 110.
		int x = (int)(scaleSupport.getTranslateX() + bounds.getCenterX() * scaleSupport.getScaleX());
		// The offset is negated when the y axis is scaled negatively, pairing the flip of the axis
		// with a flip of the shift.
		if(scaleSupport.getScaleY() < 0){
			offset *= -1;
		}
		int y = (int)(scaleSupport.getTranslateY() + (bounds.getCenterY() - scaleSupport.getHeight(offset)) * scaleSupport.getScaleY());
		eText.setAttributeNS(null,"x",Integer.toString(x));
		eText.setAttributeNS(null,"y",Integer.toString(y));
		Text t = doc.createTextNode(value);
		eText.appendChild(t);
		eParent.appendChild(eText);
	}
	
	/**
	 * Add the zone caption to the parent in the middle zone.
	 * @param zone
	 * @param bounds
	 * @param id
	 */
	private void addText(Element eParent, Zone zone, Rectangle2D bounds, String id) {
		Element eText = doc.createElementNS(svgNS,"text");
		eText.setAttributeNS(null,"id",id);
		int x = (int)(scaleSupport.getTranslateX() + bounds.getCenterX() * scaleSupport.getScaleX());
		int offset = -10;
		if(scaleSupport.getScaleY() < 0){
			offset *= -1;
		}
		int y = (int)(scaleSupport.getTranslateY() + (bounds.getCenterY() - scaleSupport.getHeight(offset)) * scaleSupport.getScaleY());
		eText.setAttributeNS(null,"x",Integer.toString(x));
		eText.setAttributeNS(null,"y",Integer.toString(y));
		Text t = doc.createTextNode(zone.getCaption());
		eText.appendChild(t);
		eParent.appendChild(eText);
	}
	
	private void addBaseText(Element eParent, Font font, Color color){
		eParent.setAttributeNS(null, "font-family", font.getFamily());
        // The font point size is scaled like other heights and truncated to an int, e.g. 11.8
        // becomes 11.
        int fontSize = (int)scaleSupport.getHeight(font.getSize());
        eParent.setAttributeNS(null, "font-size", Integer.toString(fontSize));
        eParent.setAttributeNS(null, "fill", getRGBColor(color));
        if(font.isItalic()){
        	eParent.setAttributeNS(null, "font-style", "italic");
        }
        if(font.isBold()){
        	eParent.setAttributeNS(null, "font-weight", "bold");
        }
        // This is the only difference from addLeyendBaseText: middle centres titles and zone texts
        // on their x.
        eParent.setAttributeNS(null, "text-anchor", "middle");
        
	}
	
	private void addLeyendBaseText(Element eParent, Font font, Color color){
		eParent.setAttributeNS(null, "font-family", font.getFamily());
        int fontSize = (int)scaleSupport.getHeight(font.getSize());
        eParent.setAttributeNS(null, "font-size", Integer.toString(fontSize));
        eParent.setAttributeNS(null, "fill", getRGBColor(color));
        if(font.isItalic()){
        	eParent.setAttributeNS(null, "font-style", "italic");
        }
        if(font.isBold()){
        	eParent.setAttributeNS(null, "font-weight", "bold");
        }
        // Start anchors legend labels at x, just right of the icon slot.
        eParent.setAttributeNS(null, "text-anchor", "start");
        
	}

}
