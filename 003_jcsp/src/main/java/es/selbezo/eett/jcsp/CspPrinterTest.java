package es.selbezo.eett.jcsp;

import java.io.File;

/**
 * A printer that writes no files. Output, copy and log methods do nothing, but writeOutputFile
 * still runs with a null file so zWeight and zVal in cspData are filled.
 */
public class CspPrinterTest extends CspPrinter {
	

	/**
	 * Instantiates a new csp printer.
	 *
	 * @param jcsp the jcsp
	 */
	CspPrinterTest(JCsp jcsp) {
		super(jcsp);
	}
	
	/* (non-Javadoc)
	 * @see es.selbezo.eett.jcsp.CspPrinter#writeSolveError(int)
	 */
	@Override
	public void writeSolveError(int res){}
		
	/**
	 * Write output.
	 *
	 */
	@Override
	public void writeOutput(Double[] xSolution, boolean time, boolean heur){
		writeOutputFile(xSolution, null);
	}	

	/**
	 * Write output file.
	 *
	 * @param outputFile the output file
	 */
	@Override
	public void writeOutputFile(Double[] xSolution, File outputFile) {
		// The given file is ignored.
		super.writeOutputFile(xSolution, null);
	}

	/**
	 * Copia un <code>src</code> en el <code>des</code>.
	 * 
	 * @param src
	 *            El fichero base
	 * @param des
	 *            El fichero destino
	 */
	@Override
	public void fileCopy( File src, File des){}

	/**
	 * Write log.
	 *
	 */
	@Override
	public void writeLog(Double[] xSolution, Double[] suppression, String method) {}
	
	/**
	 * Prints the suppression.
	 *
	 * @param suppression the suppression
	 */
	@Override
	public void printSuppression(Double[] suppression, String title) {}

}
