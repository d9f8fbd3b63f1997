package es.selbezo.eett.rubik.chart.render.funtions;

/**
 * A curve smoothing method, known by its id.
 */
public abstract class Funtion
{
	private final int id;

	protected String label;

	Funtion(final int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return this.id;
	}

	public abstract String getLabel();

	public abstract String getName();

}
