/*
 * Turns solution vectors indexed from 1 to ncell into results: a solution file of suppressed cell
 * hashes headed by lost weight and value, an error file, a fixed-width log row, progress messages
 * and info-log dumps. All data comes from the shared jcsp.cspData and jcsp.setting.
 * writeOutputFile and getZs use cspData.zWeight and zVal as accumulators, so writing a solution
 * overwrites those fields. A cell counts as suppressed when its value plus 1e-05 exceeds 1.0.
 * Cells merged into others through removedHashVars or equivalences are added back through those
 * maps.
 */
package es.selbezo.eett.jcsp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.gnu.glpk.GLPK;

/**
 * The Class CspPrinter.
 */

public class CspPrinter {
	
	/** The logger. */
	private static final Logger logger = LogManager.getLogger("CspPrinter");
	
	/** New line. */
	private static final String NL = System.getProperty("line.separator");
	
	/** JCsp. */
	protected JCsp jcsp;
	
	/** Imprime o no la cabezera en logfile */
	private boolean header = false;
	
	/**
	 * Instantiates a new csp printer.
	 *
	 */
	public CspPrinter(JCsp jcsp){
		this.jcsp = jcsp;
	}
	
	
	/**
	 * Builds one tab-separated line of cell values and one of working weights w (not wOriginal),
	 * then logs them with zHeur and valHeur. Those totals add w and val for each suppressed cell.
	 * Slot 0 is skipped, so the arrays need at least ncell+1 entries.
	 */
	private void printSolution(Double[] suppression, String title) {
		String strTmp, pesos;
		strTmp = "[";
		pesos = "["; 
		double zHeur = 0;
		double valHeur = 0;
		for(int i = 1; i <= jcsp.cspData.ncell ; i++){
			// The tolerance lets values a little below one count: 0.99995 + 0.00001 = 1.00004 >
			// 1.0 counts, while 0.5 does not.
			if(suppression[i] + 1e-05  > 1.0){
				zHeur += jcsp.cspData.w[i];
				valHeur += jcsp.cspData.val[i];
			}
			strTmp += "\t "+suppression[i];
			pesos += "\t "+jcsp.cspData.w[i];
		}
		strTmp += "]";
		pesos += "]";
		logger.info("******* Begin "+title+" *******"); //$NON-NLS-1$//$NON-NLS-2$
		logger.info("SUPRS = " +strTmp); //$NON-NLS-1$
		logger.info("Weights = " +pesos ); //$NON-NLS-1$
		logger.info("zHeur = " +zHeur); //$NON-NLS-1$
		logger.info("valHeur = " +valHeur); //$NON-NLS-1$
		logger.info("******* End "+title+" *******"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Write solve error.
	 *
	 */
	public void writeSolveError(int res){
		// The error file name is the input name without extension plus ".err". The input
		// directory's name followed by "/" is then swapped for Setting.ERRORS. If the path has no
		// such segment, replace leaves it unchanged.
		String outputFile = jcsp.setting.getNameInputFileWithoutExtension() + ".err";
		outputFile = outputFile.replace(jcsp.setting.getInputDirectory().getName()+"/", Setting.ERRORS);
		File output = new File(outputFile);
		FileWriter fWr = null;
		try {
			// A write failure is only printed to stderr, so callers never see it. The message is
			// the localized text with the numeric result appended.
			fWr = new FileWriter(output);
			fWr.write(Messages.getString("JCsp.solNoFound") + res +"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fWr !=null){
				try {
					fWr.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Write output.
	 *
	 */
	public void writeOutput(Double[] xSolution, boolean time, boolean heur){
		//Pisamos la soliucion
		String name = jcsp.setting.getNameInputFileWithoutExtension();
		// Heuristic and exact solutions go to different extensions in the output directory, and an
		// existing file of the same name is overwritten.
		String salName = name + (heur ? ".heur" : ".sol");
		File sal = new File(jcsp.setting.getOutputDirectory(), salName);
		writeOutputFile(xSolution, sal);	
		
		// When the time flag is set, the input file is also copied into the exceeded-time
		// directory under its name without extension.
		if (time){
			sal = new File(jcsp.setting.getExcededTimeDirectory(), name);
			fileCopy(jcsp.setting.getInputFile(), sal);
		}
	}
	
	
	/**
	 * Write output file.
	 *
	 * @param outputFile the output file
	 */
	public void writeOutputFile(Double[] xSolution, File outputFile) {
		FileWriter fWr = null;
		// The header needs the totals before the cell loop runs, so getZs makes a first pass. The
		// values are copied to locals and the fields reset again, because the loop below
		// accumulates into the same fields. Without the second reset every total would be doubled.
		resetZs();
		getZs(xSolution);
		int zWeight = jcsp.cspData.zWeight;
		int zVal = jcsp.cspData.zVal;
		resetZs();
		
		if(logger.isDebugEnabled()){
			if(outputFile != null){
				logger.debug(outputFile.getAbsolutePath());
			}
		}
		
		try {
			// With a null file nothing is written or debug-logged, but the loop still runs and
			// leaves the totals in cspData.zWeight and zVal.
			if(outputFile != null){
				fWr = new FileWriter(outputFile);
				fWr.write("#"+Messages.getString("CspPrinter.informationLostzWeight")+zWeight+NL); //$NON-NLS-1$ //$NON-NLS-2$
				if(logger.isDebugEnabled()){
					logger.debug(Messages.getString("CspPrinter.informationLostzWeight")+zWeight); //$NON-NLS-1$
				}
				fWr.write("#"+Messages.getString("CspPrinter.informationLostzVal")+zVal+NL); //$NON-NLS-1$ //$NON-NLS-2$
				if(logger.isDebugEnabled()){
					logger.debug(Messages.getString("CspPrinter.informationLostzVal")+zVal); //$NON-NLS-1$
				}
			}
			
			// Tracks hashes already emitted so each is written once. Weight and value are still
			// added for every suppressed index, even when its hash repeats.
			Set<String> setHashes = new HashSet<String>();
			for(int i = 1; i <= jcsp.cspData.ncell ; i++){
				if(xSolution[i] + 1e-05  > 1.0){
					String hash = jcsp.cspData.hashVars.get(i);
					if(!setHashes.contains(hash)){
						if(outputFile != null){
							fWr.write(hash+"="+xSolution[i]+"\n");  //$NON-NLS-1$//$NON-NLS-2$
						}
						setHashes.add(hash);
					} 
					if(jcsp.setting.isLogResult()){
						if(logger.isDebugEnabled()) {
							if(outputFile != null){
								logger.debug(jcsp.cspData.hashVars.get(i)+"="+xSolution[i]);	//$NON-NLS-1$
							}
						}
					}
					// Totals use wOriginal, the weights before any change by the solver data,
					// unlike printSolution, which uses w.
					jcsp.cspData.zWeight += jcsp.cspData.wOriginal[i];
					jcsp.cspData.zVal += jcsp.cspData.val[i];
					
					// Each removed variable mapped to this cell's hash is written as suppressed
					// with value 1.0, and its weight and value are added. Its index comes from
					// hashVars.indexOf(key), so the key must also appear in hashVars.
					if(jcsp.cspData.removedHashVars != null && !jcsp.cspData.removedHashVars.isEmpty()){
						for(String key : jcsp.cspData.removedHashVars.keySet()){
							String valor = jcsp.cspData.removedHashVars.get(key); 
							if(valor.equals(hash) && !setHashes.contains(key)){
								if(outputFile != null){
									fWr.write(key+"=1.0\n");  //$NON-NLS-1$
								}
								jcsp.cspData.zWeight += jcsp.cspData.wOriginal[jcsp.cspData.hashVars.indexOf(key)];
								jcsp.cspData.zVal += jcsp.cspData.val[jcsp.cspData.hashVars.indexOf(key)];
								setHashes.add(key);
								if(jcsp.setting.isLogResult()){
									if(logger.isDebugEnabled()) {
										if(outputFile != null){
											logger.debug(key+"=1.0");	//$NON-NLS-1$
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
			// I/O errors are printed and not rethrown; the finally block closes the writer and
			// ignores any close failure.
			e.printStackTrace();
		}finally{
			if( fWr != null){
				try {
					fWr.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * reser zWeight and zVal variables 
	 */
	private void resetZs() {
		jcsp.cspData.zWeight = 0;
		jcsp.cspData.zVal = 0;
	}


	
	/**
	 * Accumulates zWeight and zVal for the given solution.
	 *
	 * @param xSolution the solution
	 */
	void getZs(Double[] xSolution) {
		// Runs the same traversal as writeOutputFile without writing. It adds to the current
		// zWeight and zVal, so callers must reset them first. setHashes stops a removed variable
		// from being counted twice.
		Set<String> setHashes = new HashSet<String>();
		for(int i = 1; i <= jcsp.cspData.ncell ; i++){
			if(xSolution[i] + 1e-05  > 1.0){
				String hash = jcsp.cspData.hashVars.get(i);
				if(!setHashes.contains(hash)){
						setHashes.add(hash);
				}
				jcsp.cspData.zWeight += jcsp.cspData.wOriginal[i];
				jcsp.cspData.zVal += jcsp.cspData.val[i];
				
				if(jcsp.cspData.removedHashVars != null && !jcsp.cspData.removedHashVars.isEmpty()){
					for(String key : jcsp.cspData.removedHashVars.keySet()){
						String valor = jcsp.cspData.removedHashVars.get(key); 
						if(valor.equals(hash) && !setHashes.contains(key)){
							jcsp.cspData.zWeight += jcsp.cspData.wOriginal[jcsp.cspData.hashVars.indexOf(key)];
							jcsp.cspData.zVal += jcsp.cspData.val[jcsp.cspData.hashVars.indexOf(key)];
							setHashes.add(key);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Copia un <code>src</code> en el <code>des</code>.
	 * 
	 * @param src
	 *            El fichero base
	 * @param des
	 *            El fichero destino
	 */
	public void fileCopy( File src, File des){
		// Copies in 256-byte chunks and truncates any existing destination. An error is logged,
		// not thrown, and can leave a partial copy.
		final int capacity = 256;
		byte[] bytes = new byte[capacity];
		InputStream istream = null;
		OutputStream ostream = null;
		int count;
		try {
			istream = new FileInputStream(src);
			ostream = new FileOutputStream(des);
			while ((count = istream.read(bytes)) != -1) {
				ostream.write(bytes, 0, count);
			}
		} catch (IOException e) {
			logger.error("IOException: {}", e.getLocalizedMessage());  //$NON-NLS-1$
		} finally {
			try {
				if (istream != null) {
					istream.close();
				}
			} catch (IOException e) { 
			}
			try {
				if (ostream != null) {
					ostream.close();
				}
			} catch (IOException e) {
			}
	       
		}
	}


	/**
	 * Write log.
	 *
	 */
	public void writeLog(Double[] xSolution, Double[] suppression, String method) {
		// Appends one row per call to the log file. Unlike the tolerance used elsewhere, cells
		// count only when their value equals exactly 1. Any exception, including a null array
		// element, is caught and logged with the log file name.
		int zOpt=0, zHeur =0, sec=0;
		String formatS10 = "%10s |"; //$NON-NLS-1$
		String formatD10 = "%,10d |"; //$NON-NLS-1$
		String formatS16 = "%16s |"; //$NON-NLS-1$
		String formatD16 = "%,16d |"; //$NON-NLS-1$
		
		try (FileWriter fWrLog = new FileWriter(jcsp.setting.getLogFile(),true)){
			// The header flag belongs to this instance, so a new printer appending to the same log
			// file writes the header again.
			if(!header){
				fWrLog.write(String.format(formatS16, "Problem"));						//$NON-NLS-1$ 
				fWrLog.write(String.format(formatS10, "Cells") );						//$NON-NLS-1$ 
				fWrLog.write(String.format(formatS10, "Equations") );					//$NON-NLS-1$ 
				fWrLog.write(String.format(formatS16, "Final Cells") );					//$NON-NLS-1$ 
				fWrLog.write(String.format(formatS16, "Final Equations") );				//$NON-NLS-1$
				fWrLog.write(String.format(formatS10, "Primaries") );			 		//$NON-NLS-1$ 	
				fWrLog.write(String.format(formatS16, "Secoundaries") );				//$NON-NLS-1$
				fWrLog.write(String.format(formatS10, "zOptimal") );					//$NON-NLS-1$ 
				fWrLog.write(String.format(formatS10, "zHeuristic") );					//$NON-NLS-1$ 
				fWrLog.write(String.format(formatS16, "Lower Bound") ); 					//$NON-NLS-1$ 
				fWrLog.write(String.format(formatS16, "Time"));							//$NON-NLS-1$  
				fWrLog.write(String.format(formatS10, "Method") );						//$NON-NLS-1$  
				fWrLog.write(String.format(formatS10, "Regular") );						//$NON-NLS-1$  
				fWrLog.write(String.format(formatS10, "Capacity") );						//$NON-NLS-1$  
				fWrLog.write(String.format(formatS10, "Cover") );						//$NON-NLS-1$ 
				fWrLog.write(String.format(formatS10, "Gomory") );						//$NON-NLS-1$ 
				fWrLog.write(String.format(formatS10, "Mir") );							//$NON-NLS-1$ 
				fWrLog.write(String.format(formatS10, "Clique") );						//$NON-NLS-1$ 
				fWrLog.write(String.format(formatS10, "Unknown") );						//$NON-NLS-1$ 
				fWrLog.write(String.format(" %s","File"));								//$NON-NLS-1$
				fWrLog.write(NL);
				header =true;
			}
			// zOpt and zHeur add the weights of cells equal to 1 in the exact and heuristic
			// vectors. A positive equivalences[i] makes cell i follow that cell's value. Example:
			// if equivalences[5] is 2 and xSolution[2] is 1, cell 5's weight is added and sec
			// grows by one.
			for(int i = 1; i <= jcsp.cspData.ncell ; i++){
				if(xSolution[i] == 1){
					zOpt += jcsp.cspData.wOriginal[i];
					sec++;
				}
				if(suppression[i] == 1){
					zHeur += jcsp.cspData.wOriginal[i];
				}
				if(jcsp.cspData.equivalences[i] > 0){
					if(xSolution[jcsp.cspData.equivalences[i]] == 1){
						zOpt += jcsp.cspData.wOriginal[i];
						sec++;
					}
					if(suppression[jcsp.cspData.equivalences[i]] == 1){
						zHeur += jcsp.cspData.wOriginal[i];
					}
				}
			}

			String pName = jcsp.setting.getInputFile().getName();
			// Names longer than 16 characters become the first 13 plus "...", exactly filling the
			// 16-wide column. For example, "abcdefghijklmnopq.csp" prints as "abcdefghijklm...".
			if(pName.length() > 16){
				pName = pName.substring(0, 13) + "..."; //$NON-NLS-1$
			}

			fWrLog.write(String.format(formatS16, pName));
			fWrLog.write(String.format(formatD10, jcsp.cspData.ncell));
			fWrLog.write(String.format(formatD10, jcsp.cspData.neqs));
			fWrLog.write(String.format(formatD16, jcsp.cspData.statisticData.getNcellFin()));
			fWrLog.write(String.format(formatD16, jcsp.cspData.statisticData.getNeqsFin()));
			fWrLog.write(String.format(formatD10, jcsp.cspData.nPrimaries));
			// Secondary suppressions are the counted cells minus the primaries, assuming every
			// primary was among those counted as 1.
			fWrLog.write(String.format(formatD16, sec - jcsp.cspData.nPrimaries));
			fWrLog.write(String.format(formatD10, zOpt));
			fWrLog.write(String.format(formatD10, zHeur));
			fWrLog.write(String.format("%+16f |", jcsp.cspData.statisticData.getLowerBound()));
			fWrLog.write(String.format(formatS16, TimeFormatter.format(jcsp.cspData.statisticData.getTimeInterval())));
			fWrLog.write(String.format(formatS10, method));
			fWrLog.write(String.format(formatD10, jcsp.cspData.statisticData.getNumReg()));
			fWrLog.write(String.format(formatD10, jcsp.cspData.statisticData.getNumCap())); 
			fWrLog.write(String.format(formatD10, jcsp.cspData.statisticData.getNumCover()));
			fWrLog.write(String.format(formatD10, jcsp.cspData.statisticData.getNumGomory()));
			fWrLog.write(String.format(formatD10, jcsp.cspData.statisticData.getNumMir()));
			fWrLog.write(String.format(formatD10, jcsp.cspData.statisticData.getNumClq()));
			fWrLog.write(String.format(formatD10, jcsp.cspData.statisticData.getNumUnk()));
			fWrLog.write(String.format(" %s",jcsp.setting.getInputFile().getAbsolutePath()));


			fWrLog.write(NL);
		} catch (Exception e) {
			logger.error("File: "+ jcsp.setting.getLogFile(), e);
		}
	}
	

	/**
	 * Gets the finish time.
	 *
	 * @param time0 the time0
	 * @param timeIni the time ini
	 * @param key the key
	 * @param admitido the admitido
	 * @param sup the sup
	 * @param value the value
	 * @param curentSuppressions the curent suppressions
	 * @param suppressionsToCheck the suppressions to check
	 * @return the finish time
	 */
	public String getFinishTime(long time0,     	
			long timeIni, int key, boolean admitido, Double[] sup, double value,
			int curentSuppressions, int suppressionsToCheck) {
		String mensaje;
		// Remaining time is the average time per processed suppression times the number left.
		// Example: 10000 ms for 4 of 10 gives 2500 × 6 = 15000 ms. With curentSuppressions at 0
		// the float division gives Infinity or NaN instead of failing.
		long timeEnd = System.currentTimeMillis();
		Float tPendan =  (new Float(timeEnd - time0)/
				new Float(curentSuppressions))*
				new Float(suppressionsToCheck - curentSuppressions); 
		String ok = admitido? Messages.getString("CspPrinter.ok") : Messages.getString("CspPrinter.nok");  //$NON-NLS-1$//$NON-NLS-2$  
		// Zero-pads key to the digit count of sup.length, and the current count to that of
		// suppressionsToCheck. Example: with sup.length 150, key 7 prints as "007".
		mensaje = Messages.getString("CspPrinter.key",   																	 //$NON-NLS-1$

				String.format("%0"+Integer.toString(sup.length).length()+"d",key),		//$NON-NLS-1$//$NON-NLS-2$
					String.format("%0"+Integer.toString(suppressionsToCheck).length()+"d",curentSuppressions),  //$NON-NLS-1$//$NON-NLS-2$
					suppressionsToCheck, ok,
					getTotalSolutionWeight(sup), value,
					TimeFormatter.format(timeEnd - timeIni),
					TimeFormatter.format(tPendan.longValue()));
		return mensaje;
	}
	
	/**
	 * Gets the total solution weight.
	 *
	 * @param sup the sup
	 * @return the total solution weight
	 */
	private double getTotalSolutionWeight(Double[] sup) {
		// Sums weights scaled by fractional values, so it also works on LP relaxations. Example:
		// sup[i] = 0.5 with weight 4 adds 2. A cell whose own value is near zero uses its
		// equivalent cell's value if that is positive.
		double total = 0;
		for(int i = 1; i <= jcsp.cspData.ncell ; i++){
			if(sup[i] > 1e-05){
				total += jcsp.cspData.wOriginal[i] * sup[i];
			} else {
				if(jcsp.cspData.equivalences[i] > 0 && sup[jcsp.cspData.equivalences[i]] > 1e-05){
					total += jcsp.cspData.wOriginal[i] * sup[jcsp.cspData.equivalences[i]];
				}
			}
		}
		return total;
	}
	
	/**
	 * Prints the suppression.
	 *
	 * @param suppression the suppression
	 */
	public void printSuppression(Double[] suppression, String title) {
		// Like printSolution but with wOriginal. Each cell with an equivalence adds an extra
		// column and is counted again when its equivalent cell is suppressed.
		String strTmp, pesos;
		strTmp = "[";
		pesos = "["; 
		double zHeur = 0;
		double valHeur = 0;
		for(int i = 1; i <= jcsp.cspData.ncell ; i++){
			if(suppression[i] + 1e-05  > 1.0){
				zHeur += jcsp.cspData.wOriginal[i];
				valHeur += jcsp.cspData.val[i];
			}
			strTmp += "\t "+suppression[i];
			pesos += "\t "+jcsp.cspData.wOriginal[i];
			if(jcsp.cspData.equivalences[i] > 0){
				if(suppression[jcsp.cspData.equivalences[i]] + 1e-05  > 1.0){
					zHeur += jcsp.cspData.wOriginal[i];
					valHeur += jcsp.cspData.val[i];
				}
				strTmp += "\t "+suppression[jcsp.cspData.equivalences[i]];
				pesos += "\t "+jcsp.cspData.wOriginal[i];
			}
		}
		strTmp += "]";
		pesos += "]";
		logger.info("******* Begin "+title+" *******");  //$NON-NLS-1$//$NON-NLS-2$
		logger.info("SUPRS = " +strTmp);  //$NON-NLS-1$
		logger.info("Weights = " +pesos ); //$NON-NLS-1$
		logger.info("zHeur = " +zHeur);  //$NON-NLS-1$
		logger.info("valHeur = " +valHeur);  //$NON-NLS-1$
		logger.info("******* End "+title+" *******");  //$NON-NLS-1$//$NON-NLS-2$
	}
	
	/**
	 * Gets the status.
	 *
	 * @param status the status
	 * @return the status
	 */
	public String getStatus(int status) {
		// Compares against GLPK status constants; any other code yields the generic unknown label.
		if(status == GLPK.GLP_OPT) {
			return "STATUS GLP_OPT"; //$NON-NLS-1$
		} else if(status == GLPK.GLP_FEAS) {
			return "STATUS GLP_FEAS"; //$NON-NLS-1$
		} else  if(status == GLPK.GLP_INFEAS) { 
			return "STATUS GLP_INFEAS";  //$NON-NLS-1$
		} else  if(status == GLPK.GLP_NOFEAS) {
			return "STATUS GLP_NOFEAS"; //$NON-NLS-1$
		} else if(status == GLPK.GLP_UNBND) {
			return "STATUS GLP_UNBND"; //$NON-NLS-1$
		} else if(status == GLPK.GLP_UNDEF) { 
			return "STATUS GLP_UNDEF"; //$NON-NLS-1$
		}
		return "UNKNOWN STATUS"; //$NON-NLS-1$
	}
	
}
