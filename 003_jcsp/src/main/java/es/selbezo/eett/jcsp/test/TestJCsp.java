/*
 * Runs TestReader, TestHeuristic, TestRows and TestSolution as one suite, sharing a JCspTest and
 * JCspValidate built once beforehand.
 */
package es.selbezo.eett.jcsp.test;

import es.selbezo.eett.jcsp.JCspTest;
import es.selbezo.eett.jcsp.JCspValidate;
import es.selbezo.eett.jcsp.Setting;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(value = Suite.class)
@Suite.SuiteClasses(value = { 
		TestReader.class,
		TestHeuristic.class,
		TestRows.class,
		TestSolution.class 		
})
public class TestJCsp {

	static JCspTest jcsp;
	static JCspValidate jcspValidate;
	
		@BeforeClass public static void getJCspValidate() {
		Setting setting = new Setting();
		setting.setResolutionType(1);
		
		jcsp = new JCspTest(setting);
		// The time limit is set after JCspTest is constructed from this Setting.
		setting.setTimeLimit(2000000000);
		
		jcspValidate = new JCspValidate(jcsp.setting);
	}
}
