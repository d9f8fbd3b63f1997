/*
 * Reports test timings to standard output as a JUnit rule. The base Stopwatch times each test,
 * then calls the outcome hook followed by finished, passing the elapsed nanoseconds. Each report
 * line is the method name padded with dots to 50 characters, the outcome, and a duration whose
 * format depends on its size. A passing test prints one line, while a failed or skipped test
 * prints two.
 */
package es.selbezo.eett.jcsp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.AssumptionViolatedException;
import org.junit.runner.Description;

/**
 * JUnit rule that displays the time of the tests.
 */
public class Stopwatch extends org.junit.rules.Stopwatch {

	/**
	 * Names shorter than this are padded with dots up to this length; longer names are printed
	 * whole.
	 */
	private static final int LENGTH = 50;

	private DateFormat formatterS = new SimpleDateFormat("ss:SSS");
	private DateFormat formatterM = new SimpleDateFormat("mm:ss:SSS");
	private DateFormat formatterH = new SimpleDateFormat("HH:mm:ss");

	public Stopwatch() {
		// durations are formatted as dates from the epoch, so no local offset may apply
		TimeZone utc = TimeZone.getTimeZone("UTC");
		formatterS.setTimeZone(utc);
		formatterM.setTimeZone(utc);
		formatterH.setTimeZone(utc);
	}

	/**
	 * Left empty because finished also runs for passing tests, which keeps success to a single
	 * line.
	 */
	@Override
	protected void succeeded(long nanos, Description description) {
	}

	@Override
	protected void failed(long nanos, Throwable e, Description description) {
		System.out.println(getStringLength(LENGTH, description.getMethodName()) + " failed, time: " + getTime(nanos));
	}

	@Override
	protected void skipped(long nanos, AssumptionViolatedException e, Description description) {
		System.out.println(getStringLength(LENGTH, description.getMethodName()) + " skipped, time: " + getTime(nanos));
	}

	@Override
	protected void finished(long nanos, Description description) {
		System.out.println(getStringLength(LENGTH, description.getMethodName()) + " finished, time: " + getTime(nanos));
	}

	private String getStringLength(int length, String text) {
		StringBuilder sb = new StringBuilder(text);
		// The loop starts at the text's length, so testA (5 characters) gets 45 dots and a name of
		// 50 or more characters gets none.
		for (int i = text.length(); i < length; i++)
			sb.append('.');
		return sb.toString();
	}

	private String getTime(long nanos) {
		// The conversion truncates, so sub-millisecond remainders are dropped.
		long durationInMs = TimeUnit.MILLISECONDS.convert(nanos, TimeUnit.NANOSECONDS);
		// The thresholds are one minute and one hour in milliseconds. For example, 45,250 ms
		// prints 45:250, 75,250 ms prints 01:15:250, and durations of an hour or more drop the
		// milliseconds.
		if (durationInMs < 60000)
			return formatterS.format(new Date(durationInMs)) + " ss:milisg";
		else if (durationInMs < 3600000)
			return formatterM.format(new Date(durationInMs)) + " mm:ss:milisg";
		else
			return formatterH.format(new Date(durationInMs)) + " HH:mm:ss";
	}
}
