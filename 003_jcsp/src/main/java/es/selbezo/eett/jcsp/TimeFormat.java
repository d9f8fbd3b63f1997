package es.selbezo.eett.jcsp;

class TimeFormat {

	/**
	 * Transform milliseconds to time format HH:mm:ss.
	 * @param milli
	 * @return String time format.
	 */
	public static String milliToTimeFormat(long milli) {
		return milliToTimeFormat(milli, true);
	}

	/**
	 * Transform milliseconds to time format HH:mm:ss.
	 * @param milli
	 * @param showUnit
	 * @return String time format.
	 */
	public static String milliToTimeFormat(long milli, boolean showUnit) {
		String result; 	// time formatted
		String sign;	// sign separator: " -" for negative values
		long milis = milli < 0 ? -milli : milli;
		long seconds = 0;
		long minutes = 0;
		long hours   = 0;
		sign = milli < 0 ? " -" : " ";
		// Hours are not wrapped into days. For example, 3723004 ms gives "1:02:03 h:m:s" and
		// 90000000 ms gives "25:00:00".
		seconds = milis / 1000 ;
		milis = milis % 1000;
		minutes = seconds / 60 ;
		hours   = minutes / 60 ;
		seconds = seconds % 60;
		minutes = minutes % 60;
		String hAux;
		hAux = showUnit ? "h:m:s" : "";
		if (hours > 0) {
			result = String.format("%d:%02d:%02d", hours, minutes, seconds) + sign +  hAux ;
		} else if (minutes > 0) {
			hAux = showUnit ? "m:s" : "";
			result = String.format("%d:%02d", minutes, seconds) + sign +  hAux ;
		} else if (seconds > 0){
			hAux = showUnit ? "s" + ":millis" : "";
			// Milliseconds are zero-padded, so 1500 prints "1,500" and 1050 prints "1,050". The
			// sign comes before the unit, so -1500 gives "1,500 -s:millis".
			result = String.format("%d,%03d", seconds, milis) + sign +  hAux ;
		} else {
			hAux = showUnit ? "milliseconds" : "";
			result = String.format("0,%d", milis) + sign +  hAux ;
		}
		return result;
	}

	/**
	 * Transform milliseconds to seconds.
	 * @param milli
	 * @param showUnit
	 * @return String time format.
	 */
	public static String millisToSeconds(long milli, boolean showUnit) {
		String result; 	// time formatted
		String sign;	// sign separator: " -" for negative values
		long milis = milli < 0 ? -milli : milli;
		long seconds = 0;
		sign = milli < 0 ? " -" : " ";
		seconds = milis / 1000 ;
		milis = milis % 1000;
		String hAux = showUnit ? "seconds" : "";
		// For example, 2500 gives "2,500 seconds". When showUnit is false, the result ends with "
		// " or " -".
		result = String.format("%d,%03d", seconds, milis) + sign +  hAux ;
		return result;
	}
}
