/*
 * A Funtion with id 0. getName returns the fixed label; getLabel returns localized text.
 */
package es.selbezo.eett.rubik.chart.render.funtions;

public class Spline extends Funtion
{
	public final static int ID = 0;

	Spline()
	{
		super(ID);
		this.label = "spline";
	}

	@Override
	public String getLabel()
	{
		return Messages.getString("MethodSpline.spline");
	}

	@Override
	public String getName()
	{
		return this.label;
	}

}
