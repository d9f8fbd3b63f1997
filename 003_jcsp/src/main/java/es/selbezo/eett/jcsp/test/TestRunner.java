/*
 * Command-line entry point that runs the TestJCsp suite through JUnitCore, prints each failure
 * with its trace, and ends with a Spanish summary of run count, elapsed time and whether anything
 * failed.
 */
package es.selbezo.eett.jcsp.test;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class TestRunner {
	
	public static void main(String[] args) {
		
		Result result = JUnitCore.runClasses(TestJCsp.class);

		for (Failure failure : result.getFailures()) {
			System.out.println(failure.toString());
			System.out.println("Trace: "+failure.getTrace());
		}

		// getRunTime is in milliseconds and is read here as an instant after the epoch, so 75000
		// ms prints as 00:01:15.
		Date runTime = new Date(result.getRunTime());
		DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		// the run time is a duration, so it must not be shifted by the local time zone
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

		String msg = "Se pasaron "+result.getRunCount()+" test en: "+formatter.format(runTime)+" 'HH:mm:ss";
		
		if(result.getFailureCount() > 0)
		{
			msg = "Numero total de fallos: "+result.getFailureCount() +"\n"+msg;
		}
		else
		{
			msg = "Terminado sin fallos.\n"+msg;
		}
		System.out.println(msg);
	}

}
