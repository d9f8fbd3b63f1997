/*
 * Looks up localized text by key in one resource bundle loaded once when the class initializes,
 * optionally filling placeholders through MessageFormat, and returns the key wrapped in
 * exclamation marks whenever lookup fails.
 */
package es.selbezo.eett.jcsp;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Bundle message Messages.getString Class for i18n messages Default Locale (i18n. e.g. messages.properties Specific Locale (i18n. e.g. messages_de_DE.properties
 */
public class Messages {
	private static final String BUNDLE_NAME = "es.selbezo.eett.jcsp.messages";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static Locale getLocale() {
		return RESOURCE_BUNDLE.getLocale();
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String getString(String key, Object... params) {
		try {
			String pattern = RESOURCE_BUNDLE.getString(key);
			return MessageFormat.format(pattern, params);
		} catch (Exception e) {
			return "!" + key + "!";
		}
	}
}
