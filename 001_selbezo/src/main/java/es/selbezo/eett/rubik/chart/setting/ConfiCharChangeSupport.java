/*
 * Keeps a list of chart-configuration listeners, created on first use, without nulls or
 * duplicates. It notifies every listener with one shared event per fire. Listeners run on the
 * calling thread in the order they were added.
 */
package es.selbezo.eett.rubik.chart.setting;

import java.util.ArrayList;
import java.util.List;

public class ConfiCharChangeSupport
{

	private List<ConfiChartListener> listeners;

	/**
	 * @return listeners
	 */
	private List<ConfiChartListener> getListeners()
	{
		if (listeners == null)
		{
			listeners = new ArrayList<ConfiChartListener>();
		}
		return listeners;
	}

	public void addConfiChartListener(ConfiChartListener listener)
	{
		// A null listener is ignored. A listener already present, as judged by equals, is not
		// added twice.
		if (listener != null)
		if (!getListeners().contains(listener))
		{
			getListeners().add(listener);
		}
	}

	public boolean removeConfiChartListener(ConfiChartListener listener)
	{
		if (listener != null && getListeners().contains(listener)) 
		return getListeners().remove(listener);
		return false;
	}

	public void fireConfiChartChanged(final Object source)
	{
		// Iterating over a snapshot lets a listener add or remove listeners during notification
		// without a ConcurrentModificationException.
		final List<ConfiChartListener> list = new ArrayList<ConfiChartListener>(
				getListeners());
		final ConfiChartEvent event = new ConfiChartEvent(source);
		for (ConfiChartListener cl : list)
		{
			// An exception thrown by one listener stops the loop, and the later listeners are not
			// notified.
			cl.confiChartChanged(event);
		}
	}
}
