/*
 * Groups the chart configuration into title, legend, plot, other and misc blocks, plus the chart
 * type stored as a Type constant name. Listener calls are forwarded to a ConfiCharChangeSupport
 * with this object as the event source. Neither the setters nor copy fire events, so callers call
 * fireConfiChartChanged themselves after changing settings.
 */
package es.selbezo.eett.rubik.chart.setting;

/**
 * Objeto que contiene la configuración de <code>JFreeChart</code>
 * divido en bloques. 
 *
 */
public final class ConfiChart
{

	private ConfiTitle confiTitle;
	private ConfiLegend confiLegend;
	private ConfiPlot confiPlot;
	private ConfiOther confiOther;
	private ConfiMisc confiMisc;

	private ConfiCharChangeSupport changeSupport;

	/**
	 * The type is kept as a name string. setTypeChart only stores names that Type.valueOf accepts.
	 */
	private String typeChart = Type.DEFAULT_CHART_TYPE.name();

	public ConfiChart()
	{

		this.confiTitle = new ConfiTitle();
		this.confiLegend = new ConfiLegend();
		this.confiPlot = new ConfiPlot();
		this.confiOther = new ConfiOther();
		this.confiMisc = new ConfiMisc();
		this.changeSupport = new ConfiCharChangeSupport();
	}

	public void addConfiChartListener(ConfiChartListener listener)
	{
		this.changeSupport.addConfiChartListener(listener);
	}

	public void fireConfiChartChanged()
	{
		this.changeSupport.fireConfiChartChanged(this);
	}

	public boolean removeConfiChartListener(ConfiChartListener listener)
	{
		return this.changeSupport.removeConfiChartListener(listener);
	}

	public ConfiLegend getConfiLegend()
	{
		return confiLegend;
	}

	public ConfiTitle getConfiTitle()
	{
		return confiTitle;
	}

	public ConfiOther getConfiOther()
	{
		return confiOther;
	}

	public ConfiPlot getConfiPlot()
	{
		return confiPlot;
	}

	public ConfiMisc getConfiMisc()
	{
		return confiMisc;
	}

	public String getTypeChart()
	{
		return typeChart;
	}

	public void setTypeChart(String typeChart)
	{
		try
		{
			// The valueOf call only validates the name; its result is discarded.
			Type.valueOf(typeChart);
			this.typeChart = typeChart;
		}
		catch (RuntimeException e)
		{
			// Any RuntimeException from the lookup, such as an unknown name, resets the type to
			// the default instead of failing.
			this.typeChart = Type.DEFAULT_CHART_TYPE.name();
		}
	}

	public Type getType()
	{
		// The stored name always passed Type.valueOf when it was set, so this lookup succeeds.
		return Type.valueOf(this.getTypeChart());
	}

	public void setConfiLegend(ConfiLegend confiLegend)
	{
		this.confiLegend = confiLegend;
	}

	public void setConfiMisc(ConfiMisc confiMisc)
	{
		this.confiMisc = confiMisc;
	}

	public void setConfiOther(ConfiOther confiOther)
	{
		this.confiOther = confiOther;
	}

	public void setConfiPlot(ConfiPlot confiPlot)
	{
		this.confiPlot = confiPlot;
	}

	public void setConfiTitle(ConfiTitle confiTitle)
	{
		this.confiTitle = confiTitle;
	}

	/**
	 * Settings are copied into the existing blocks rather than swapping the block objects, so
	 * references to this chart's blocks stay current. Listeners are not copied.
	 */
	public void copy(final ConfiChart c)
	{
		this.setTypeChart(c.getTypeChart());
		this.getConfiTitle().copy(c.getConfiTitle());
		this.getConfiLegend().copy(c.getConfiLegend());
		this.getConfiPlot().copy(c.getConfiPlot());
		this.getConfiOther().copy(c.getConfiOther());
		this.getConfiMisc().copy(c.getConfiMisc());
	}
}
