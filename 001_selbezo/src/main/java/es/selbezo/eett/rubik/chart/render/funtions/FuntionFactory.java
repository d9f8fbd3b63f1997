/*
 * Creates Funtion instances, either directly or from a numeric id. It uses the same two ids
 * RenderSupportFactory recognises; any other id throws.
 */
package es.selbezo.eett.rubik.chart.render.funtions;

public class FuntionFactory
{
	private FuntionFactory()
	{
		super();
	}

	public static Funtion getSpline()
	{
		return new Spline();
	}

	public static Funtion getLagrange()
	{
		return new Lagrange();
	}

	public static Funtion getMethodById(final int id) throws Exception
	{
		if (id == Spline.ID) return getSpline();
		if (id == Lagrange.ID) return getLagrange();
		throw new Exception("unbeknown method with id=" + id);
	}

}
