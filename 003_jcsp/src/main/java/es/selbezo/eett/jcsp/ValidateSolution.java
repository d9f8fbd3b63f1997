/*
 * Command-line entry point that checks a solution file against an equations file. main builds an
 * instance and passes the arguments to initialize, which parses -e and -s into a ValidateSetting
 * and hands both files to JCspValidate.solve. The static block sets the log4j configuration
 * property before the logger is obtained. With no arguments, or with the help flags, it prints the
 * usage text and exits with -1. If a file is absent or does not exist, it prints usage and returns
 * without solving.
 */
package es.selbezo.eett.jcsp;

import java.io.File;
import java.io.IOException;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.gnu.glpk.GlpkException;
import org.gnu.glpk.glp_prob;

public class ValidateSolution {
	private static Logger logger;
	public CspData cspData;	
	public CspReader reader;
	public CspProblemManager problemManager;
	glp_prob prob;
	public int[] x;
	public Double[] xSol = null;
	
	static {
		// The property is set before LogManager.getLogger so that log4j reads log4j.xml when it
		// first configures itself; doing the lookup first would leave the default configuration in
		// place.
		System.setProperty("log4j.configurationFile", "log4j.xml");
		logger = LogManager.getLogger("ValidateSolution");
	}
	
	public static void main(String[] args) throws IOException {		
		new ValidateSolution().initialize(args);
	}

	public void initialize(String[] args) throws IOException {
		OptionParser parser = new OptionParser();
		parser.accepts("h");
		parser.accepts("?");
		parser.accepts("e").withRequiredArg().ofType(String.class);
		parser.accepts("s").withRequiredArg().ofType(String.class);
		OptionSet options = parser.parse(args);
		
		Setting setting = new Setting();
		JCspValidate jCspValidate = new JCspValidate(setting);
		ValidateSetting validateSetting = new ValidateSetting();
		
		try {
			// An empty argument list and -h or -? both print usage and end the process with code
			// -1, so nothing below runs in those cases.
			if (args == null || args.length == 0) {
				usage();
				System.exit(-1);
			} else {
				if (options.has("h") || options.has("?")) {
					usage();
					System.exit(-1);
				}
				
				if (options.has("e") && options.hasArgument("e")) {
					validateSetting.setEcuFile(new File((String) options.valueOf("e")));
					
				}
				
				if (options.has("s") && options.hasArgument("s")) {
					validateSetting.setSolFile(new File((String) options.valueOf("s")));
					
				}
				
			}
			
			// Unlike the help path, a missing or nonexistent file only prints usage and returns
			// normally; both files must exist before solve is called.
			if (validateSetting.getEcuFile() == null || validateSetting.getSolFile() == null 
					|| !validateSetting.getEcuFile().exists() || !validateSetting.getSolFile().exists()) { 
				usage();
			} else {
				try {
					// Any failure inside solve is printed here, so only a GlpkException raised
					// outside this call reaches the logger below.
					jCspValidate.solve(validateSetting.getEcuFile(), validateSetting.getSolFile());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (GlpkException ex) {			
			logger.error(Messages.getString("ValidateSolution." //$NON-NLS-1$
					+ "programError"), ex); //$NON-NLS-1$
		}
	}
	
	private void usage() {
		System.out.println(Messages.getString("ValidateSolution.usage1")); //$NON-NLS-1$
		System.out.println(Messages.getString("ValidateSolution.usage2")); //$NON-NLS-1$
		System.out.println(Messages.getString("ValidateSolution.usage3")); //$NON-NLS-1$
		System.out.println(Messages.getString("ValidateSolution.usage4")); //$NON-NLS-1$
		System.out.println(Messages.getString("ValidateSolution.usage5")); //$NON-NLS-1$
	}
	
}
