/*
 * Turns a cell-suppression solution vector into result files, error files, an appended
 * tab-separated statistics log, progress lines and info-level dumps. Every method reads the shared
 * problem data through the JCsp given to the constructor. Solution arrays are indexed from 1 to
 * ncell, and a cell counts as suppressed when x[k] + 1e-05 > 1.0; writeLog alone tests exact
 * equality with 1.0. Cells represented by another cell, through equivalences (an index) or
 * removedHashVars (a label), are credited from their representative so totals cover the whole
 * table. writeOutputFile also stores zWeight and zVal back into the shared data, so those totals
 * are only current after it runs.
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

public class CspPrinter {
	
	static private Logger logger = LogManager.getLogger("CspPrinter");
	protected JCsp jcsp; 	
	/**
	 * Opened afresh in append mode on each writeLog call and closed in its finally block; the
	 * field only holds the current handle.
	 */
	private FileWriter fWrLog;
	/**
	 * Starts false, so the first writeLog call of each printer writes the column header, even when
	 * the appended log file already holds rows.
	 */
	private boolean header;
	
	public CspPrinter(JCsp jcsp) {
		this.jcsp = jcsp;
	}

	/**
	 * Sums the current weights w rather than wOriginal and ignores equivalences, so its totals
	 * describe the reduced problem only.
	 */
	private void printSolution(Double[] x, String msgInit) {
		String sSup = "[";
		String sPesos = "[";
		double z = 0.0;
		double val = 0.0;
		for (int k = 1; k <= this.jcsp.cspData.ncell; k++) {
			// The tolerance lets near-integer solver values count: 0.99995 gives 1.00004 > 1.0 and
			// is suppressed, while 0.5 is not.
			if (x[k] + 1e-05 > 1.0) {
				z += this.jcsp.cspData.w[k];
				val += this.jcsp.cspData.val[k];
			}

			sSup = sSup + "\t " + x[k];
			sPesos = sPesos + "\t " + this.jcsp.cspData.w[k];
		}

		sSup = sSup + "]";
		sPesos = sPesos + "]";
		logger.info("******* Begin " + msgInit + " *******");
		logger.info("SUPRS = " + sSup);
		logger.info("Weights = " + sPesos);
		logger.info("zHeur = " + z);
		logger.info("valHeur = " + val);
		logger.info("******* End " + msgInit + " *******");
	}
	
	/**
	 * Builds the error path from the input path without extension plus ".err", replacing the input
	 * directory name and "/" with Setting.ERRORS; if that segment is absent the name is unchanged
	 * and the file lands beside the input. Write failures are printed, not rethrown.
	 */
	public void writeSolveError(int res) {
		File errorFile = new File((this.jcsp.setting.getNameInputFileWithoutExtension() + ".err")
				.replace(this.jcsp.setting.getInputDirectory().getName() + "/", Setting.ERRORS));
		FileWriter writer = null;
		try {
			writer = new FileWriter(errorFile);
			writer.write(Messages.getString("JCsp.solNoFound") + res + "\n"); //$NON-NLS-1$
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Writes ".heur" or ".sol" into the output directory; when exc is set, it also copies the
	 * input file, under its name without extension, into the exceeded-time directory.
	 */
	public void writeOutput(Double[] x, boolean exc, boolean  heuristic ) {
		
		String outFileName = this.jcsp.setting.getNameInputFileWithoutExtension();
		
		if ( heuristic )
			outFileName += ".heur";
		else 
			outFileName += ".sol";
		
		// Write output
		File outputFile = new File(this.jcsp.setting.getOutputDirectory(), outFileName);
		writeOutputFile(x, outputFile);

		// Time exception
		if (exc) {
			File dest = new File(this.jcsp.setting.getExcededTimeDirectory(), this.jcsp.setting.getNameInputFileWithoutExtension());
			fileCopy(this.jcsp.setting.getInputFile(), dest);
		}		
	}	
	
	/**
	 * With a null outputFile nothing is written, but zWeight and zVal are still recomputed, so the
	 * method can serve just to refresh those totals.
	 */
	public void writeOutputFile(Double[] x, File outputFile) {
		// Reset first because the loop only adds; a second call would otherwise double the totals.
		this.jcsp.cspData.zWeight = 0;
		this.jcsp.cspData.zVal = 0;
		
		FileWriter writer = null;
		try {
			
			if ( logger.isDebugEnabled() && outputFile != null ) {
				logger.debug(outputFile.getAbsolutePath());
			}

			if (outputFile != null)
				writer = new FileWriter(outputFile);
			
			// Labels already written; it stops a label from appearing twice when it is reached
			// both directly and as a removed variable of another cell.
			Set<String> suppressed = new HashSet<String>();
			// Print suppressed cells, including the removed variables equivalent to them
			for (int k = 1; k <= this.jcsp.cspData.ncell; k++) {

				if (x[k] + 1e-05 > 1.0) {
					String label = this.jcsp.cspData.hashVars.get(k);
					if (!suppressed.contains(label)) {
						if (outputFile != null)
							writer.write(label + "=" + x[k] + "\n");
						suppressed.add(label);
					}
					if ( logger.isDebugEnabled() && outputFile != null ) {
						logger.debug(this.jcsp.cspData.hashVars.get(k) + "=" + x[k]);
					}
					this.jcsp.cspData.zWeight += this.jcsp.cspData.wOriginal[k]; 
					this.jcsp.cspData.zVal += this.jcsp.cspData.val[k];

					// Each removed variable whose representative label equals this cell's label is
					// written as 1.0, and its own original weight and value, found at
					// hashVars.indexOf(var), are added to the totals.
					if ( jcsp.cspData.removedHashVars != null && !jcsp.cspData.removedHashVars.isEmpty() ) {
						for ( String var : jcsp.cspData.removedHashVars.keySet() ) {
							if ( (jcsp.cspData.removedHashVars.get(var)).equals(label) && !suppressed.contains(var) ) {
								if (outputFile != null)
									writer.write(var + "=" + 1.0 + "\n");
								jcsp.cspData.zWeight += jcsp.cspData.wOriginal[jcsp.cspData.hashVars.indexOf(var)]; 
								jcsp.cspData.zVal += jcsp.cspData.val[jcsp.cspData.hashVars.indexOf(var)];
								suppressed.add(var);
								if ( logger.isDebugEnabled() && outputFile != null ) {
									logger.debug(var + "=" + 1.0);
								}
							}
						}
					}
				}
			}
			if (outputFile != null) {
				// Totals come after all cell lines; the value total ends the file without a
				// trailing newline.
				writer.write(Messages.getString("CspPrinter.informationLostzWeight") + this.jcsp.cspData.zWeight + "\n");	
				if ( logger.isDebugEnabled() ) {
					logger.debug(Messages.getString("CspPrinter.informationLostzWeight") + this.jcsp.cspData.zWeight);
				}
				writer.write(Messages.getString("CspPrinter.informationLostzVal") + this.jcsp.cspData.zVal);
				if ( logger.isDebugEnabled() ) {
					logger.debug(Messages.getString("CspPrinter.informationLostzVal") + this.jcsp.cspData.zVal);
				}
			}
			
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Copies in 256-byte chunks; on an IOException it logs and returns after the finally block
	 * closes both streams.
	 */
	public void fileCopy(File src, File dst) {

		byte[] buf = new byte[256];
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			int read;
			while ((read = in.read(buf)) != -1) { 
			   out.write(buf, 0, read);
			}
		}  catch (IOException ex) {
			logger.error("IOException:", ex.getLocalizedMessage());
			return;
		} finally {
			if (in != null) { try { in.close();  } catch (IOException e) { } }
			if (out != null) { try { out.close();  } catch (IOException e) { } }
		}
	}
	
	/**
	 * Appends one row per call. A cell with equivalences[k] > 0 is also credited when its
	 * representative is exactly 1.0, in both the optimal and heuristic vectors; secondaries are
	 * the suppressed count minus nPrimaries.
	 */
	public void writeLog(Double[] x, Double[] xHeur, String method) {
		
		int zHeuristic = 0;
		int zOptimal = 0;
		int nSuppressed = 0;
		
		try {
			this.fWrLog = new FileWriter(this.jcsp.setting.getLogFile(), true);

			if (!this.header) {
				fWrLog.write(
						"File\tCells\tEquations\tFinal Cells\tFinal Equations\tPrimaries\tSecoundaries\tzOptimal\tzHeuristic\tLower Bound\tTime\tMethod\tRegular\tCapacity\tCover\tGomory\tMir\tClique\tUnknown\r\n");
				this.header = true;
			}
			
			fWrLog.write(this.jcsp.setting.getInputFile() + "\t");
			for (int k = 1; k <= this.jcsp.cspData.ncell; k++) {
				// Exact equality, unlike the 1e-05 tolerance elsewhere, so a solver value such as
				// 0.9999999 is not counted here.
				if (x[k] == 1.0) {
					zOptimal += this.jcsp.cspData.wOriginal[k];
					nSuppressed++;
				}
				if (xHeur[k] == 1.0)
					zHeuristic += this.jcsp.cspData.wOriginal[k];
				if (this.jcsp.cspData.equivalences[k] > 0) {

					if (x[this.jcsp.cspData.equivalences[k]] == 1.0) {
						zOptimal += this.jcsp.cspData.wOriginal[k];
						nSuppressed++;
					}
					
					if (xHeur[this.jcsp.cspData.equivalences[k]] == 1.0)
						zHeuristic += this.jcsp.cspData.wOriginal[k];
				}
			}
			fWrLog.write(this.jcsp.cspData.ncell + "\t");
			fWrLog.write(this.jcsp.cspData.neqs + "\t");
			fWrLog.write(this.jcsp.cspData.statisticData.getNcellFin() + "\t");
			fWrLog.write(this.jcsp.cspData.statisticData.getNeqsFin() + "\t");
			fWrLog.write(this.jcsp.cspData.nPrimaries + "\t");
			fWrLog.write((nSuppressed - this.jcsp.cspData.nPrimaries) + "\t");
			fWrLog.write(zOptimal + "\t" + zHeuristic + "\t");
			fWrLog.write(this.jcsp.cspData.statisticData.getLowerBound() + "\t");
			fWrLog.write(TimeFormatter.format(this.jcsp.cspData.statisticData.getTimeInterval()) + "\t");
			fWrLog.write(method + "\t");
			fWrLog.write(this.jcsp.cspData.statisticData.getNumReg() + "\t" + this.jcsp.cspData.statisticData.getNumCap() + "\t"
					+ this.jcsp.cspData.statisticData.getNumCover() + "\t" + this.jcsp.cspData.statisticData.getNumGomory()
					+ "\t" + this.jcsp.cspData.statisticData.getNumMir() + "\t" + this.jcsp.cspData.statisticData.getNumClq() + "\t"
					+ this.jcsp.cspData.statisticData.getNumUnk() + "\r\n");

		} catch (IOException e) {
			logger.error("File: "+ this.jcsp.setting.getLogFile() ,e);
		} finally {
			if (this.fWrLog != null) {
				try { 
					this.fWrLog.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Builds one progress line: zero-padded key and counter, ok or nok, the fractional weight of
	 * sup, value, elapsed time since timeIni and an estimate of time left.
	 */
	public String getFinishTime(long time0, long timeIni, int key, boolean admitted, Double[] sup, double value, int currentSuppressions, int suppressionsToCheck) {

		long timeEnd = System.currentTimeMillis();

		// Estimated remaining time: elapsed time per suppression times the suppressions left
		Float tPending = (Float.valueOf(timeEnd - time0) / Float.valueOf(currentSuppressions)) * Float.valueOf(suppressionsToCheck - currentSuppressions);

		String ok = "";
		if (admitted) {
			ok = Messages.getString("CspPrinter.ok");
		} else {
			ok = Messages.getString("CspPrinter.nok");
		}

		// The key is zero-padded to the digit count of sup.length, and currentSuppressions to the
		// digit count of suppressionsToCheck. With 250 to check, 7 shows as "007".
		int keyDigits = Integer.toString(sup.length).length();
		int countDigits = Integer.toString(suppressionsToCheck).length();

		// Worked estimate: 20000 ms elapsed since time0 with 4 of 10 suppressions checked gives
		// 20000 / 4 × 6 = 30000 ms pending. With currentSuppressions at 0 the float division
		// yields infinity or NaN, which longValue turns into Long.MAX_VALUE or 0.
		return Messages.getString("CspPrinter.key",String.format("%0" + keyDigits + "d", key) ,
				String.format("%0" + countDigits + "d", currentSuppressions) ,
				suppressionsToCheck, 
				ok,
				getTotalSolutionWeight(sup),
				value, 
				TimeFormatter.format(timeEnd - timeIni),
				TimeFormatter.format(tPending.longValue()));

	}
	
	/**
	 * Weights by the fractional solution value: a cell with x = 0.5 and wOriginal 10 adds 5. When
	 * a cell's own value is below 1e-05, its representative's value from equivalences is used
	 * instead.
	 */
	private double getTotalSolutionWeight(Double[] x) {
		double weight = 0.0;

		for (int i = 1; i <= this.jcsp.cspData.ncell; i++) { 
			if (x[i] > 1e-05) {
				weight += this.jcsp.cspData.wOriginal[i] * x[i];
			} else if (this.jcsp.cspData.equivalences[i] > 0 && x[this.jcsp.cspData.equivalences[i]] > 1e-05) {
				weight += this.jcsp.cspData.wOriginal[i] * x[this.jcsp.cspData.equivalences[i]];
			}
		}

		return weight;
	}
	
	/**
	 * Like printSolution, but it uses wOriginal and also credits a cell when its equivalence
	 * representative is suppressed; such a cell gets a second entry in both logged strings.
	 */
	public void printSuppression(Double[] x, String msgInit) {
		String sSup = "[";
		String sPesos = "[";
		double z = 0.0;
		double val = 0.0;
		for (int k = 1; k <= this.jcsp.cspData.ncell; k++) {
			if (x[k] + 1e-05 > 1.0) {
				z += this.jcsp.cspData.wOriginal[k];
				val += this.jcsp.cspData.val[k];
			}

			sSup = sSup + "\t " + x[k];
			sPesos = sPesos + "\t " + this.jcsp.cspData.wOriginal[k];
			if (this.jcsp.cspData.equivalences[k] > 0) {
				if (x[this.jcsp.cspData.equivalences[k]] + 1e-05 > 1.0) {
					z += this.jcsp.cspData.wOriginal[k];
					val += this.jcsp.cspData.val[k];
				}
				sSup = sSup + "\t " + x[k];
				sPesos = sPesos + "\t " + this.jcsp.cspData.wOriginal[k];
			}
		}

		sSup = sSup + "]";
		sPesos = sPesos + "]";
		logger.info("******* Begin " + msgInit + " *******");
		logger.info("SUPRS = " + sSup);
		logger.info("Weights = " + sPesos);
		logger.info("zHeur = " + z);
		logger.info("valHeur = " + val);
		logger.info("******* End " + msgInit + " *******");
	}
	
	public String getStatus(int status) {

		// Codes other than these six GLPK statuses map to "UNKNOWN STATUS".
		if (status == GLPK.GLP_OPT) {
			return "STATUS GLP_OPT";
		} else if (status == GLPK.GLP_FEAS) {
			return "STATUS GLP_FEAS";
		} else if (status == GLPK.GLP_INFEAS) {
			return "STATUS GLP_INFEAS";
		} else if (status == GLPK.GLP_NOFEAS) {
			return "STATUS GLP_NOFEAS";
		} else if (status == GLPK.GLP_UNBND) {
			return "STATUS GLP_UNBND";
		} else if (status == GLPK.GLP_UNDEF) {
			return "STATUS GLP_UNDEF";
		}

		// Reached for any code not matched above, including negative or zero values that match no
		// GLPK constant.
		return "UNKNOWN STATUS";
	}
}
