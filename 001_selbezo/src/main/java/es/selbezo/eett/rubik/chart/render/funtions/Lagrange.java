/*
 * A Funtion with id 1. getName returns the fixed label, while getLabel returns localized text.
 */
package es.selbezo.eett.rubik.chart.render.funtions;

public class Lagrange extends Funtion
{
	public final static int ID = 1;

	Lagrange()
	{
		super(ID);
		this.label = "lagrange";
	}

	@Override
	public String getLabel()
	{
		return Messages.getString("MethodLagrange.lagrange");
	}

	@Override
	public String getName()
	{
		return this.label;
	}

}
