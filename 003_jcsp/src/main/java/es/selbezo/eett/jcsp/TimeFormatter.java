package es.selbezo.eett.jcsp;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Clase para parsear el tiempo en milisegundos para su correcta representación
 * teniendo en cuenta el contexto temporal.
 *
 */
public class TimeFormatter {
	
	public static final long MIL = 1000;
	
	/**
	 * Fixed once at class load: the separator of the Messages locale, or the English one when that
	 * locale is null or has an empty name.
	 */
	private static final char DECIMAL_SEPARATOR =
			(Messages.getLocale()==null ||  Messages.getLocale().toString().length()==0) ?
					new DecimalFormatSymbols(Locale.ENGLISH).getDecimalSeparator()
					: new DecimalFormatSymbols(Messages.getLocale()).getDecimalSeparator();

	/**
	 * Agrega los parametros en segundos, minutos, horas y días necesarios para mostrar la mejor
	 * presentación del tiempo.
	 */
	public static String format(long milliseconds) {
		return format(milliseconds, true);
	}
	
	/**
	 * Picks one unit by size: raw milliseconds below 1 s, seconds below 60 s, m:ss below 60 min,
	 * h:mm below 24 h, otherwise d:hh. For example, 3723000 ms gives sAux 3723 and m 62, so h is 1
	 * and the output is "1:02 ". With apendPosfix false, every branch keeps the trailing space.
	 */
	public static final String format(long milliseconds, boolean apendPosfix) {
		String msj;
		long mils = milliseconds % MIL;
		long sAux = milliseconds / MIL;
		int s = (int) (sAux % 60);
		int m = (int) (sAux / 60);

		if (sAux == 0) {
			String posfix = apendPosfix ? Messages.getString("TimeFormatter.milis") : ""; //$NON-NLS-1$
			msj = String.format("%d ", milliseconds) + posfix; //$NON-NLS-1$
		} else if (sAux < 60) {
			String posfix = apendPosfix ? Messages.getString("TimeFormatter.secs") : ""; ////$NON-NLS-1$
			msj = String.format("%d"+DECIMAL_SEPARATOR+"%03d ", sAux, mils) + posfix; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (m < 60) {
			String posfix = apendPosfix ? Messages.getString("TimeFormatter.mmss") : ""; ////$NON-NLS-1$
			msj = String.format("%d:%02d ", m, s) + posfix; //$NON-NLS-1$
		} else { // Hasta llegar a los dias
			int h = m / 60;
			if (h < 24) {
				long restoMinutos = m % 60;
				String posfix = apendPosfix ? Messages.getString("TimeFormatter.hhmm") : ""; ////$NON-NLS-1$
				msj = String.format("%d:%02d ", h, restoMinutos) + posfix; //$NON-NLS-1$
			} else {
				int d = h / 24;
				int restoHoras = h % 24;
				String posfix = apendPosfix ? Messages.getString("TimeFormatter.dhh") : ""; ////$NON-NLS-1$
				msj = String.format("%d:%02d ", d, restoHoras) + posfix; //$NON-NLS-1$
			}
		}
		return msj;
	}
	
	public static final String nanoformat(long nanosecs) {
		return nanoformat(nanosecs, true);
	}
	
	/**
	 * From 1 ms on this defers to format; from 1 µs it prints micros plus nanosecs % 1000, so 2500
	 * ns prints "2.500 " with an English separator; below that it prints bare nanoseconds with no
	 * trailing space.
	 */
	public static final String nanoformat(long nanosecs, boolean apendPosfix) {
		long mili =  TimeUnit.NANOSECONDS.toMillis(nanosecs);
		if (mili > 0) {
			return format(mili, apendPosfix);
		} else {
			long micro =  TimeUnit.NANOSECONDS.toMicros(nanosecs);
			if (micro > 0) {
				String posfix = apendPosfix ? Messages.getString("TimeFormatter.micro") : ""; ////$NON-NLS-1$
				return String.format("%d"+DECIMAL_SEPARATOR+"%03d ", micro, nanosecs%MIL) + posfix; //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				String posfix = apendPosfix ? Messages.getString("TimeFormatter.nano") : ""; ////$NON-NLS-1$
				return String.format("%d", nanosecs) + posfix; //$NON-NLS-1$
			}
		}
	}
}
