package es.selbezo.eett.rubik.map.builders;

import es.selbezo.eett.rubik.map.setting.MapSetting;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Calcula los viewBox del mapa, del margen, de la leyenda y del titulo
 * y actualiza el viewBox del elemento raiz del documento.
 */
public class ViewBoxManager {
	
	private MapSetting mapSetting;
	
	private Document doc;
	
	/**
	 * Representa la visibilidad inicial de viewBox */
	private ViewBox viewBoxInit;
	/**
	 *  Representa la visibilidad del mapa svg*/
	private ViewBox viewBoxMap;
	/**
	 * Representa la visibilidad final de viewBox (mapa y estuff)*/
	private ViewBox viewBoxEnd;
	/**
	 * Representa el espacio del margen */
	private ViewBox viewBoxMargin;
	/**
	 * Representa el espacio del titulo */
	private ViewBox viewBoxTitle;
	/**
	 * Representa el espacio de la leyenda */
	private ViewBox viewBoxLegend;

	private ViewBoxManager(MapSetting mapSetting, Document doc) {
		this.mapSetting = mapSetting;
		this.doc = doc;
	}

	static ViewBoxManager build(MapSetting mapSetting, Document doc) throws Exception {
		ViewBoxManager vb = new ViewBoxManager(mapSetting, doc);
		vb.build();
		return vb;
	}

	/**
	 * Order matters: margin, then legend, then title. Each step extends the viewBoxEnd left by the
	 * previous step.
	 */
	private void build() throws Exception {
		Element svgRoot = doc.getDocumentElement();
		
		/*
		 * viewBox (svg attr) <min-x>[,] <min-y>[,] <width>[,] <height>
		 */
		
		String vBox = svgRoot.getAttribute("viewBox");
		if (vBox.length() == 0) {
			throw new Exception("viewBox no found in svgRoot");
		}
		
		// Same parsing rule as ScaleSupportBuilder: exactly four space-separated numbers.
		String [] values = vBox.split(" ");
		if (values.length != 4) {
			throw new Exception("bad viewBox in svgRoot");
		}
		
		double vX = Double.parseDouble(values[0]);
		double vY = Double.parseDouble(values[1]);
		double vWidth = Double.parseDouble(values[2]);
		double vHeight = Double.parseDouble(values[3]);

		double vXEnd = vX;
		double vYEnd = vY;
		double vWidthEnd = vWidth;
		double vHeightEnd = vHeight;
		
		this.viewBoxInit = new ViewBox(vX, vY, vWidth, vHeight);
		this.viewBoxMap = new ViewBox(vX, vY, vWidth, vHeight);

		
		this.viewBoxEnd = new ViewBox(vXEnd, vYEnd, vWidthEnd, vHeightEnd);
		
		//valores para la leyenda
		double vXLegend = 0;
		double vYLegend = 0;
		double vWidthLegend = 0;
		double vHeightLegend = 0;
		
		
		//*****************************************
		//Calculo el area de los margenes
		if (mapSetting.getGeneral().isUseMargin()) {
			// Margin is one twentieth of the original height, added above. Example: vY 0, vHeight
			// 400 gives a margin of 20, end y -20 and end height 420.
			double vYMargin = (vHeight / 20); 
			vYMargin = -vYMargin; //siempre hacia abajo
		    vYEnd += vYMargin;
		    vHeightEnd += Math.abs(vYMargin);
		    
		    this.viewBoxMargin = new ViewBox(this.viewBoxEnd.getX(), vYEnd, this.viewBoxEnd.getWidth(), Math.abs(vYMargin));
		    
		    this.viewBoxEnd = new ViewBox(vXEnd, vYEnd, vWidthEnd, vHeightEnd);
		}
		
		//*****************************************
		//Calculo el area de la leyenda
		if (mapSetting.getLegend().isVisible()) {
			
			vXLegend = this.viewBoxEnd.getX();
			vYLegend = this.viewBoxEnd.getY();
			vWidthLegend = this.viewBoxEnd.getWidth();

			// posiciones: 1 superior, 2 izquierda, 3 inferior, 4 derecha
			if ((mapSetting.getLegend().getPosition() == 1)
				|| (mapSetting.getLegend().getPosition() == 3)) {
				
				// Legend height is one tenth of the original map height, not of the already
				// extended box.
				double vYMargin = (vHeight / 10);
				vYMargin = -vYMargin; //siempre hacia abajo
				vHeightLegend = Math.abs(vYMargin);
				
				vHeightEnd = this.viewBoxEnd.getHeight() + vHeightLegend;  
				
				if (mapSetting.getLegend().getPosition() == 1) {
					// A top legend moves both its own start and the final start upward by its
					// height.
					vYLegend += vYMargin; 
					vYEnd += vYMargin;									
				} else if (mapSetting.getLegend().getPosition() == 3){
					// A bottom legend starts at the current bottom edge.
					vYLegend += this.viewBoxEnd.getHeight(); 
				}
				
			} else {

				// Side legend width is a percentage of the map width, e.g. 20 of 1000 gives 200. A
				// negative percentage overlays the legend on the map without widening the box.
				double vYMargin = (vWidth * mapSetting.getLegend().getWidth() /100);
				vWidthLegend = Math.abs(vYMargin);

				if (mapSetting.getLegend().getWidth() >= 0) {
					vWidthEnd += vWidthLegend;
				}
				
				vHeightLegend = this.viewBoxEnd.getHeight();

				if (mapSetting.getLegend().getPosition() == 2) {
					if (mapSetting.getLegend().getWidth() >= 0) {
						// altero el inicio del vBox final porque la leyenda le
						// precede y aumento el ancho por la propia leyenda
						vXEnd -= vWidthLegend;
						// la leyenda esta a la izq del mapa
						vXLegend -= vWidthLegend;
					}
				
				} else if (mapSetting.getLegend().getPosition() == 4) {
					if (mapSetting.getLegend().getWidth() >= 0) {
						// la leyenda esta a la derecha del mapa
						vXLegend += this.viewBoxEnd.getWidth();
					} else {
						// la leyenda esta por encima de la vbox (pintada). no
						// modificamos el ancho final de la vBox
						vXLegend += this.viewBoxEnd.getWidth() - vWidthLegend;
					}
				}
				
			}
			
			this.viewBoxLegend = new ViewBox(vXLegend, vYLegend, vWidthLegend, vHeightLegend);
			this.viewBoxEnd = new ViewBox(vXEnd, vYEnd, vWidthEnd, vHeightEnd);
		}
		
		//Calculo el area del titulo
		if (mapSetting.getTitle().isVisible()) {
			double vXTitle = this.viewBoxEnd.getX();
			double vYTitle = this.viewBoxEnd.getY();
			double vWidthTitle = this.viewBoxEnd.getWidth();
			// Title height is also one tenth of the original map height.
			double vYMargin = (vHeight / 10); 
			vYMargin = -vYMargin; //siempre hacia abajo
		    double vHeightTitle = Math.abs(vYMargin);
		    vHeightEnd = this.viewBoxEnd.getHeight() + vHeightTitle;
		    
		    // titulo superior
		    if (mapSetting.getTitle().getPosition() == 1) {
				vYTitle += vYMargin; 
				vYEnd += vYMargin;									
			} else {
				// Any position other than 1 places the title below.
				vYTitle += this.viewBoxEnd.getHeight(); 
			}
		    
		    this.viewBoxTitle = new ViewBox(vXTitle, vYTitle, vWidthTitle, vHeightTitle);
		    
		    this.viewBoxEnd = new ViewBox(vXEnd, vYEnd, vWidthEnd, vHeightEnd);
		}
		
		//correcion del viewBoxMap
		if (this.viewBoxMargin != null) {
			// The map box is stretched to cover the margin strip above it.
			this.viewBoxMap = new ViewBox(this.viewBoxMap.getX(), this.viewBoxMargin.getY()
					, this.viewBoxMap.getWidth(),
					this.viewBoxMap.getHeight() + this.viewBoxMargin.getHeight());
		}
		
		// Actualizamos el vBox final (margenes, leyenda y titulo)
		String vb = Double.toString(this.viewBoxEnd.getX()) + " "
				+ Double.toString(this.viewBoxEnd.getY()) + " "
				+ Double.toString(this.viewBoxEnd.getWidth()) + " "
				+ Double.toString(this.viewBoxEnd.getHeight());
		
		// The root viewBox is overwritten, so anything reading it afterwards gets the extended
		// box.
		svgRoot.setAttributeNS(null , "viewBox" , vb);
	}

	public ViewBox getViewBoxEnd() {
		return viewBoxEnd;
	}

	public ViewBox getViewBoxInit() {
		return viewBoxInit;
	}

	public ViewBox getViewBoxMargin() {
		return viewBoxMargin;
	}

	public ViewBox getViewBoxTitle() {
		return viewBoxTitle;
	}

	public ViewBox getViewBoxLegend() {
		return viewBoxLegend;
	}

	/**
	 * devuelve el vBox correspondiente al mapa
	 */
	public ViewBox getViewBoxMap() {
		return viewBoxMap;
	}
}
