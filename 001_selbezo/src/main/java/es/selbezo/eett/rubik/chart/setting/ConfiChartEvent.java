/*
 * Event whose source is the chart configuration object that changed.
 */
package es.selbezo.eett.rubik.chart.setting;

import java.util.EventObject;

public class ConfiChartEvent extends EventObject
{

	private static final long serialVersionUID = 1L;

	public ConfiChartEvent(Object source)
	{
		super(source);
	}

}
