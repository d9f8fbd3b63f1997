/*
 * Looks up localized text in one resource bundle, loaded once when the class initialises. A key
 * that is absent returns the key wrapped in exclamation marks instead of throwing.
 */
package es.selbezo.eett.rubik.chart.render.funtions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "es.selbezo.eett.rubik.chart.render.funtions.locale.messages";

	/**
	 * If the bundle cannot be found, class initialisation fails and every use of Messages fails
	 * with it.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
		super();
	}

	public static String getString(final String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}
