package es.selbezo.eett.rubik.map.builders;

/**
 * Holds the viewBox and the canvas pixel size, plus the translate and scale read from the map
 * group, to convert pixels into viewBox units.
 */
public class ScaleSupport {
	
    final static private int MAX_PERCENT_CHART_HEIGHT = 10;
    final static private int MAX_PERCENT_CHART_RADIUS = 15;

    //informacion sobre el viewBox
    public double vX;
    public double vY;
    public double vWidth;
    public double vHeight;
    
	public double pWidth;
	
    double pHeight;

	double translateX = 0;
	double translateY = 0;
	
	double scaleX = 1;
	double scaleY = 1;

	public ScaleSupport(double vX, double vY, double vWidth, double vHeight, double pWidth, double pHeight) {
		this.vWidth = vWidth;
		this.vHeight = vHeight;
		this.pWidth = pWidth;
		this.pHeight = pHeight;
		this.vX = vX;
		this.vY = vY;
	}	

	/**
	 * ViewBox units per pixel. A zero pixel size gives infinity.
	 */
	private double getHeightRatio() {
		return this.vHeight / this.pHeight;
	}

	private double getWidthRatio() {
		return this.vWidth / this.pWidth;
	}

	public double getWhidth(double width) {
		return getWidthRatio() * width;
	}
	
	public double getHeight(double height) {
		return getHeightRatio() * height;
	}
	
	/**
	 * este metodo nos devuelve el punto concreto donde se colocaria un punto x 
	 * teniendo en cuenta a) la traslacion , b) el escalado y c) la proporcion del vBox
	 */
	public double translatePointX(double x) {
		// Example: translateX 10, vWidth 1000, pWidth 500, scaleX 0.5, x 100 gives 10 + 2 * 100 *
		// 0.5 = 110.
		return translateX + (getWidthRatio() * x * scaleX);
	}
	
	public double translatePointY(double y) {
		return translateY + (getHeightRatio() * y * scaleY);
	}

	public double getTranslateX() {
		return translateX;
	}

	public void setTranslateX(double translateX) {
		this.translateX = translateX;
	}

	public double getTranslateY() {
		return translateY;
	}

	public void setTranslateY(double translateY) {
		this.translateY = translateY;
	}

	public double getScaleX() {
		return scaleX;
	}

	public void setScaleX(double scaleX) {
		this.scaleX = scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public void setScaleY(double scaleY) {
		this.scaleY = scaleY;
	}
	
	/**
	 * Devuelve la maxima altura disponible para un grafico
	 * la maxima altura coincide con el 10% del alto del mapa
	 */
	public double getMaxChartHeight() {
		// Uses the pixel height, e.g. 400 gives 40.
		return this.pHeight / MAX_PERCENT_CHART_HEIGHT;
	}
	
	/**
	 * Devuelve el radio maximo de un grafico: el alto del viewBox entre 15
	 */
	public double getMaxChartRadius() {
		// Uses viewBox units, unlike getMaxChartHeight. Example: vHeight 300 gives 20.
		return this.vHeight / MAX_PERCENT_CHART_RADIUS;
	}
}
