/*
 * Turns solver solutions into output: solution files listing the chosen cells, error files, rows
 * appended to a tabular log file, progress messages and info log blocks. Each solution is a Double
 * array indexed from 1 to cspData.ncell, and in most methods a cell counts as chosen when its
 * value plus 1e-5 exceeds 1.0. The zWeight and zVal totals live in the shared cspData:
 * writeOutputFile computes them once for its header and then recomputes them while writing, so on
 * return cspData holds the totals for the given solution. Cells in removedHashVars are written
 * back under their own names whenever the cell they map to is chosen, and equivalences give, for a
 * cell, the index whose value it shares.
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

	private static final Logger	logger	= LogManager.getLogger("CspPrinter");

	private static final String	NL	= System.getProperty("line.separator");

	protected JCsp	jcsp;

	/**
	 * Set once writeLog has written the column titles, so each instance writes them at most once;
	 * a new instance appending to an existing log file writes them again.
	 */
	private boolean	header	= false;

	/**
	 * @param jcsp
	 *            a jcsp object
	 */
	public CspPrinter(final JCsp jcsp) {
		this.jcsp = jcsp;
	}

	/**
	 * Print a solution
	 *
	 * @param x
	 *            a solution
	 * @param name
	 *            name of the solution (Heuristic, FinalInt ...)
	 */
	private void printSolution(final Double[] x, final String name) {
		// Uses the working weights w rather than wOriginal and ignores equivalences. Tolerance
		// example: 0.999995 + 0.00001 exceeds 1.0 and the cell is counted, while 0.9999 + 0.00001
		// does not.
		String zStrRnd = "[";
		String zStrWeight = "[";
		double zHeur = 0;
		double zHeurVal = 0;
		for (int i = 1; i <= this.jcsp.cspData.ncell; i++) {
			if (x[i] + 1.0e-05 > 1.0) {
				zHeur += this.jcsp.cspData.w[i];
				zHeurVal += this.jcsp.cspData.val[i];
			}
			zStrRnd += "\t " + x[i];
			zStrWeight += "\t " + this.jcsp.cspData.w[i];
		}
		zStrRnd += "]";
		zStrWeight += "]";
		logger.info("******* Begin " + name + " *******");
		logger.info("SUPRS = " + zStrRnd);
		logger.info("Weights = " + zStrWeight);
		logger.info("zHeur = " + zHeur);
		logger.info("valHeur = " + zHeurVal);
		logger.info("******* End " + name + " *******");
	}

	/**
	 * Write the error solution code
	 * @param stateSolution
	 */
	public void writeSolveError(final int stateSolution) {
		// Builds the path from the input name without extension plus ".err", then replaces every
		// occurrence of the input directory name followed by "/" with Setting.ERRORS. For example,
		// with input directory "in", "in/p1.err" becomes Setting.ERRORS followed by "p1.err".
		String errDir = this.jcsp.setting.getNameInputFileWithoutExtension() + ".err";
		errDir = errDir.replace(this.jcsp.setting.getInputDirectory().getName() + "/", Setting.ERRORS);
		final File errFile = new File(errDir);
		FileWriter fw = null;
		try {
			fw = new FileWriter(errFile);
			// The line ends with "\n" rather than NL; a write failure is only printed and is not
			// passed to the caller.
			fw.write(Messages.getString("JCsp.solNoFound") + stateSolution + "\n");
		} catch (final IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (final IOException ioe) {
				// Must ignore close
			}
		}
	}

	/**
	 * Write the solution
	 *
	 * @param x
	 *            the rounded solution
	 * @param exceded
	 *            whether the time limit was exceeded; the input file is then copied to the exceeded time directory
	 * @param heuristic
	 *            Whether the solution heuristic
	 */
	public void writeOutput(final Double[] x, final boolean exceded, final boolean heuristic) {
		final String nameFile = this.jcsp.setting.getNameInputFileWithoutExtension();
		// Heuristic solutions go to a ".heur" file and the others to a ".sol" file in the output
		// directory.
		final String nOutputFile = nameFile + (heuristic ? ".heur" : ".sol");
		this.writeOutputFile(x, new File(this.jcsp.setting.getOutputDirectory(), nOutputFile));
		if (exceded) {
			final File source = this.jcsp.setting.getInputFile();
			final File dest = new File(this.jcsp.setting.getExcededTimeDirectory(), nameFile);
			this.fileCopy(source, dest);
		}
	}

	/**
	 * @param x
	 *            the solution array
	 * @param file
	 *            the name of the solution file
	 */
	public void writeOutputFile(final Double[] x, final File file) {

		// getZs adds onto the current totals, so they must start at zero.
		this.resetZs();

		// ZWEIGHT
		this.getZs(x);
		final int zWeight = this.jcsp.cspData.zWeight;
		final int zVal = this.jcsp.cspData.zVal;

		// The writing loop below adds the same totals a second time; without this reset every
		// total would come out doubled.
		this.resetZs();

		FileWriter fw = null;
		if (logger.isDebugEnabled() && (file != null)) {
			logger.debug(file.getAbsolutePath());
		}

		try {

			// With a null file nothing is written, and the loop below only recomputes the totals.
			if (file != null) {
				fw = new FileWriter(file);
				fw.write("#" + Messages.getString("CspPrinter.informationLostzWeight") + zWeight + NL);

				if (logger.isDebugEnabled()) {
					logger.debug(Messages.getString("CspPrinter.informationLostzWeight") + zWeight);
				}

				fw.write("#" + Messages.getString("CspPrinter.informationLostzVal") + zVal + NL);

				if (logger.isDebugEnabled()) {
					logger.debug(Messages.getString("CspPrinter.informationLostzVal") + zVal);
				}

			}
			// Names already written, so a name is written once even if it appears at several
			// indices or is reached through removedHashVars.
			final Set<String> suprs = new HashSet<>();
			for (int i = 1; i <= this.jcsp.cspData.ncell; i++) {
				if (x[i] + 1.0e-05 > 1.0) {
					final String name = this.jcsp.cspData.hashVars.get(i);

					if (!suprs.contains(name)) {
						// When only calculate weight we not enter!
						if (file != null) {
							fw.write(name + "=" + x[i] + "\n");
						}

						suprs.add(name);

					}

					if (this.jcsp.setting.isLogResult() && (logger.isDebugEnabled() && (file != null))) {
						logger.debug(this.jcsp.cspData.hashVars.get(i) + "=" + x[i]);
					}

					// The totals grow for every chosen index, including a repeated name, not only
					// for the first write of a name.
					this.jcsp.cspData.zWeight += this.jcsp.cspData.wOriginal[i];
					this.jcsp.cspData.zVal += this.jcsp.cspData.val[i];

					// Every removed variable whose mapped name is the current cell's is written
					// with value 1.0, and its weight and value are taken at its position in
					// hashVars. All keys are scanned for each chosen cell.
					if ((this.jcsp.cspData.removedHashVars != null) && !this.jcsp.cspData.removedHashVars.isEmpty()) {
						for (final String key : this.jcsp.cspData.removedHashVars.keySet()) {
							if (this.jcsp.cspData.removedHashVars.get(key).equals(name)) {
								if (!suprs.contains(key)) {
									if (file != null) {
										fw.write(key + "=1.0" + "\n");
									}

									this.jcsp.cspData.zWeight += this.jcsp.cspData.wOriginal[this.jcsp.cspData.hashVars.indexOf(key)];
									this.jcsp.cspData.zVal += this.jcsp.cspData.val[this.jcsp.cspData.hashVars.indexOf(key)];
									suprs.add(key);

									if (this.jcsp.setting.isLogResult() && (logger.isDebugEnabled() && (file != null))) {
										logger.debug(key + "=1.0");
									}
								}

							}
						}
					}
				}
			}
		} catch (final IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (final IOException ioe) {
				// Must ignore close
			}
		}
	}

	private void resetZs() {
		this.jcsp.cspData.zWeight = 0;
		this.jcsp.cspData.zVal = 0;
	}

	/**
	 * Applies the same selection and removed-variable expansion as writeOutputFile without writing
	 * anything. It adds onto cspData.zWeight and cspData.zVal without resetting them, so the
	 * caller must reset first.
	 */
	void getZs(final Double[] x) {

		final Set<String> suprs = new HashSet<>();
		for (int i = 1; i <= this.jcsp.cspData.ncell; i++) {
			if (x[i] + 1.0e-05 > 1.0) {
				final String name = this.jcsp.cspData.hashVars.get(i);
				if (!suprs.contains(name)) {
					suprs.add(name);
				}

				this.jcsp.cspData.zWeight += this.jcsp.cspData.wOriginal[i];
				this.jcsp.cspData.zVal += this.jcsp.cspData.val[i];

				if ((this.jcsp.cspData.removedHashVars != null) && !this.jcsp.cspData.removedHashVars.isEmpty()) {
					for (final String key : this.jcsp.cspData.removedHashVars.keySet()) {
						if (this.jcsp.cspData.removedHashVars.get(key).equals(name)) {
							if (!suprs.contains(key)) {

								this.jcsp.cspData.zWeight += this.jcsp.cspData.wOriginal[this.jcsp.cspData.hashVars.indexOf(key)];
								this.jcsp.cspData.zVal += this.jcsp.cspData.val[this.jcsp.cspData.hashVars.indexOf(key)];
								suprs.add(key);

							}

						}
					}
				}
			}
		}
	}

	/**
	 * Copy in destination the source file
	 *
	 * @param from
	 *            the source file
	 * @param to
	 *            the destination file
	 */
	public void fileCopy(final File from, final File to) {
		// Copies in 256-byte chunks. An IOException is logged and the copy stops, so a partial
		// destination file may remain. The streams are closed separately so that a failure closing
		// one still closes the other.
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			final byte[] buf = new byte[256];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (final IOException e) {
			logger.error("IOException: {}", e.getLocalizedMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (final IOException ioex) {
			}

			try {
				if (out != null) {
					out.close();
				}
			} catch (final IOException ioex) {
			}
		}
	}

	/**
	 * Report a problem
	 *
	 * @param x
	 *            the final solution array
	 * @param r
	 *            the initial suppression
	 * @param method
	 *            the final method
	 */
	public void writeLog(final Double[] x, final Double[] r, final String method) {

		// zopt is the original weight of cells exactly equal to 1.0 in x, zhrs the same for r, and
		// ncnf counts those cells in x.
		int zopt = 0;
		int zhrs = 0;
		int ncnf = 0;
		final String strColumnTxt = "%10s |";
		final String strColumnInt = "%,10d |";
		final String strColumnTxtBig = "%16s |";
		final String strColumnIntBig = "%,16d |";

		// Opened in append mode, so each call adds one row to the log file.
		try (FileWriter fw = new FileWriter(this.jcsp.setting.getLogFile(), true);) {

			if (!this.header) {
				fw.write(String.format(strColumnTxtBig, "Problem"));
				fw.write(String.format(strColumnTxt, "Cells"));
				fw.write(String.format(strColumnTxt, "Equations"));
				fw.write(String.format(strColumnTxtBig, "Final Cells"));
				fw.write(String.format(strColumnTxtBig, "Final Equations"));
				fw.write(String.format(strColumnTxt, "Primaries"));
				fw.write(String.format(strColumnTxtBig, "Secoundaries"));
				fw.write(String.format(strColumnTxt, "zOptimal"));
				fw.write(String.format(strColumnTxt, "zHeuristic"));
				fw.write(String.format(strColumnTxtBig, "Lower Bound"));
				fw.write(String.format(strColumnTxtBig, "Time"));
				fw.write(String.format(strColumnTxt, "Method"));
				fw.write(String.format(strColumnTxt, "Regular"));
				fw.write(String.format(strColumnTxt, "Capacity"));
				fw.write(String.format(strColumnTxt, "Cover"));
				fw.write(String.format(strColumnTxt, "Gomory"));
				fw.write(String.format(strColumnTxt, "Mir"));
				fw.write(String.format(strColumnTxt, "Clique"));
				fw.write(String.format(strColumnTxt, "Unknown"));
				fw.write(String.format(" %s", "File"));
				fw.write(NL);
				this.header = true;
			}

			for (int i = 1; i <= this.jcsp.cspData.ncell; i++) {
				// Uses an exact comparison instead of the 1e-5 tolerance used elsewhere, so
				// 0.9999999 is not counted.
				if (x[i].doubleValue() == 1.0) {
					zopt += this.jcsp.cspData.wOriginal[i];
					ncnf++;
				}
				if (r[i].doubleValue() == 1.0) {
					zhrs += this.jcsp.cspData.wOriginal[i];
				}

				// A cell with an equivalent is also counted when the equivalent index holds 1.0.
				// The two checks are independent, so a cell whose own value and whose equivalent's
				// value are both 1.0 is counted twice.
				if (this.jcsp.cspData.equivalences[i] > 0) {
					if (x[this.jcsp.cspData.equivalences[i]].doubleValue() == 1.0) {
						zopt += this.jcsp.cspData.wOriginal[i];
						ncnf++;
					}
					if (r[this.jcsp.cspData.equivalences[i]].doubleValue() == 1.0) {
						zhrs += this.jcsp.cspData.wOriginal[i];
					}
				}

			}

			String filePath = this.jcsp.setting.getInputFile().getName();

			// Keeps the name within the 16-character column; a 20-character name becomes its first
			// 13 characters plus "...", 16 in all.
			if (filePath.length() > 16) {
				filePath = filePath.substring(0, 13) + "...";
			}
			fw.write(String.format(strColumnTxtBig, filePath));
			fw.write(String.format(strColumnInt, this.jcsp.cspData.ncell));
			fw.write(String.format(strColumnInt, this.jcsp.cspData.neqs));
			fw.write(String.format(strColumnIntBig, this.jcsp.cspData.statisticData.getNcellFin()));
			fw.write(String.format(strColumnIntBig, this.jcsp.cspData.statisticData.getNeqsFin()));
			fw.write(String.format(strColumnInt, this.jcsp.cspData.nPrimaries));
			// Secondaries are the counted cells in x minus the primaries.
			fw.write(String.format(strColumnIntBig, ncnf - this.jcsp.cspData.nPrimaries));
			fw.write(String.format(strColumnInt, zopt));
			fw.write(String.format(strColumnInt, zhrs));
			fw.write(String.format("%+16f |", this.jcsp.cspData.statisticData.getLowerBound()));
			fw.write(String.format(strColumnTxtBig, TimeFormatter.format(this.jcsp.cspData.statisticData.getTimeInterval())));
			fw.write(String.format(strColumnTxt, method));
			fw.write(String.format(strColumnInt, this.jcsp.cspData.statisticData.getNumReg()));
			fw.write(String.format(strColumnInt, this.jcsp.cspData.statisticData.getNumCap()));
			fw.write(String.format(strColumnInt, this.jcsp.cspData.statisticData.getNumCover()));
			fw.write(String.format(strColumnInt, this.jcsp.cspData.statisticData.getNumGomory()));
			fw.write(String.format(strColumnInt, this.jcsp.cspData.statisticData.getNumMir()));
			fw.write(String.format(strColumnInt, this.jcsp.cspData.statisticData.getNumClq()));
			fw.write(String.format(strColumnInt, this.jcsp.cspData.statisticData.getNumUnk()));
			fw.write(String.format(" %s", this.jcsp.setting.getInputFile().getAbsolutePath()));
			fw.write(NL);
		} catch (final Exception e) {
			logger.error("File: " + this.jcsp.setting.getLogFile(), e);
		}

	}

	/**
	 * Build the progress message with the estimated finish time
	 *
	 * @param time0
	 *            when the checks began
	 * @param timeIni
	 *            when this check began
	 * @param key
	 *            the cell checked
	 * @param admitted
	 *            whether the suppression was admitted
	 * @param sup
	 *            the suppression
	 * @param value
	 *            the value of the check
	 * @param currentSuppressions
	 *            the number of suppressions checked so far
	 * @param suppressionsToCheck
	 *            the total number of suppressions to check
	 *
	 * @return the formatted message
	 */
	public String getFinishTime(final long time0, final long timeIni, final int key, final boolean admitted, final Double[] sup, final double value, final int currentSuppressions,
			final int suppressionsToCheck) {

		// The pending time is the mean time per checked suppression times the number left.
		// Example: 10000 ms for 5 of 20 gives 2000 × 15 = 30000 ms. With currentSuppressions at
		// zero the float division gives Infinity, or NaN if no time has passed.
		final long timeEnd = System.currentTimeMillis();
		final Float tPending = (new Float((timeEnd - time0)) / new Float(currentSuppressions)) * new Float(suppressionsToCheck - currentSuppressions);
		String ok = null;
		if (admitted) {
			ok = Messages.getString("CspPrinter.ok");
		} else {
			ok = Messages.getString("CspPrinter.nok");
		}

		// The key is zero-padded to the digit count of sup.length, so with a length of 150 the key
		// 7 becomes "007". currentSuppressions is padded to the digit count of
		// suppressionsToCheck.
		return Messages.getString("CspPrinter.key", String.format("%0" + Integer.toString(sup.length).length() + "d", key),
				String.format("%0" + Integer.toString(suppressionsToCheck).length() + "d", currentSuppressions), suppressionsToCheck, ok, this.getTotalSolutionWeight(sup), value, TimeFormatter.format(timeEnd - timeIni),
				TimeFormatter.format(tPending.longValue()));

	}

	/**
	 * Sums original weight times the fractional value for every cell above 1e-5, so a cell of
	 * weight 10 at 0.5 adds 5. The equivalent's value is used only when the cell's own value is
	 * not above the threshold, so a cell is never counted twice.
	 */
	private double getTotalSolutionWeight(final Double[] x) {
		double result = 0;
		for (int i = 1; i <= this.jcsp.cspData.ncell; i++) {
			if (x[i] > 1e-5) {
				result += (this.jcsp.cspData.wOriginal[i] * x[i]);
			} else if (this.jcsp.cspData.equivalences[i] > 0) {
				if (x[this.jcsp.cspData.equivalences[i]] > 1e-5) {
					// the cell takes the value of its equivalent cell
					result += (this.jcsp.cspData.wOriginal[i] * x[this.jcsp.cspData.equivalences[i]]);
				}
			}
		}

		return result;
	}

	/**
	 * Print a solution
	 *
	 * @param x
	 *            a solution
	 * @param name
	 *            name of the solution (Heuristic, FinalInt ...)
	 */
	public void printSuppression(final Double[] x, final String name) {
		// Like printSolution, but uses wOriginal and appends an extra entry for each cell that has
		// an equivalent, so the printed arrays can be longer than ncell.
		String zStrRnd = "[";
		String zStrWeight = "[";
		double zHeur = 0;
		double zHeurVal = 0;
		for (int i = 1; i <= this.jcsp.cspData.ncell; i++) {
			if (x[i] + 1.0e-05 > 1.0) {
				zHeur += this.jcsp.cspData.wOriginal[i];
				zHeurVal += this.jcsp.cspData.val[i];
			}
			zStrRnd += "\t " + x[i];
			zStrWeight += "\t " + this.jcsp.cspData.wOriginal[i];
			if (this.jcsp.cspData.equivalences[i] > 0) {
				if (x[this.jcsp.cspData.equivalences[i]] + 1.0e-05 > 1.0) {
					zHeur += this.jcsp.cspData.wOriginal[i];
					zHeurVal += this.jcsp.cspData.val[i];
				}
				zStrRnd += "\t " + x[this.jcsp.cspData.equivalences[i]];
				zStrWeight += "\t " + this.jcsp.cspData.wOriginal[i];
			}
		}
		zStrRnd += "]";
		zStrWeight += "]";
		logger.info("******* Begin " + name + " *******");
		logger.info("SUPRS = " + zStrRnd);
		logger.info("Weights = " + zStrWeight);
		logger.info("zHeur = " + zHeur);
		logger.info("valHeur = " + zHeurVal);
		logger.info("******* End " + name + " *******");
	}

	/**
	 * Maps the GLPK solution status constants to labels; any other code gives "UNKNOWN STATUS".
	 */
	public String getStatus(final int status) {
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
		} else {
			return "UNKNOWN STATUS";
		}

	}

}
