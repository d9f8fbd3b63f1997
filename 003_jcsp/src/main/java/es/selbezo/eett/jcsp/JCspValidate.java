/*
 * Checks a stored solution against a problem instead of solving it. It reads the problem, builds
 * the MIP, and loads the suppressed cells from the solution file as a 0/1 vector. Then, for each
 * primary cell, it asks the problem manager for violated rows at that point. Any generated row
 * marks the solution as invalid, and the failing primaries are logged. No GLPK callback is
 * registered, and initVariables does not touch one.
 */
package es.selbezo.eett.jcsp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.gnu.glpk.GLPK;
import org.gnu.glpk.glp_smcp;

public class JCspValidate extends JCsp {

	private static Logger logger = LogManager.getLogger(JCspValidate.class.getSimpleName());


	public JCspValidate(Setting setting) {
		super(setting);
	}


	/**
	 * Left empty because validation never runs branch-and-cut, so no listener is needed.
	 */
	@Override
	protected void addCallback() {
	}


	@Override
	protected void initVariables() {
		cspData = new CspData();
		cspReader = new CspReader(cspData);

		zMax = 0.0d;
		iName = 1;
		xSol = null;
		nSol = 0;

		if (attackerProblem != null) {
			GLPK.glp_delete_prob(attackerProblem);
		}
		attackerProblem = GLPK.glp_create_prob();
	}



	void solve(File inputFile, File solutionFile) throws IOException {
		initVariables();

		try {
			if (cspReader.readData(inputFile) == -1) {
				return;
			}

			// Built directly rather than through the lazy getter; no printer or heuristic manager
			// is created.
			problemManager = new CspProblemManager(this);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		if (cspData.nPrimaries >= 1) {
			problemManager.buildMIP();

			this.attackerProblem = getAttacker().buildAttacker(prob, cspData, 1);

			xSol = readSolution(solutionFile);

			int cntGeneratedRows = this.solve(cspData, problemManager, xSol);

			// Any row generated for any primary cell makes the solution invalid; the count is
			// logged.
			if (cntGeneratedRows > 0) {
				logger.error(Messages.getString("JCspValidate.noValidSol") + cntGeneratedRows);
			} else {
				logger.info(Messages.getString("JCspValidate.validSol"));
			}

			GLPK.glp_delete_prob(prob);
		} else {
			logger.info(Messages.getString("JCspValidate.file") + inputFile + Messages
					.getString("JCspValidate.withoutSecret"));
		}
	}


	/**
	 * Returns the total number of rows generated over all primary cells, so 0 means every primary
	 * passed. One list and one set of simplex parameters are shared by all the calls.
	 */
	public int solve(CspData cspData, CspProblemManager problemManager, Double[] xSol) {
		List<Integer> primaryList = cspData.primaryList;
		List<CspProblemManager.GammaWrapper> listGamma = new ArrayList<>();

		glp_smcp parm = problemManager.getGlp_smcp();
		int cntGeneratedRows = 0;
		for (Integer primaryCell : primaryList) {
			int generatedRows = problemManager.generateGammaPrimaryCell(xSol, parm, primaryCell, listGamma);
			cntGeneratedRows += generatedRows;

			if (generatedRows > 0) {
				logger.error(Messages.getString("JCspValidate.primary") + primaryCell
						+ " Hash: " + cspData.hashVars.get(primaryCell.intValue()));
			}
		}

		return cntGeneratedRows;
	}


	private Double[] readSolution(File solutionFile) {
		BufferedReader br = null;

		// Every cell starts at 0, and only cells named in the file are set to 1.0.
		Double[] x = new Double[1 + cspData.ncell];

		for (int i = 0; i < cspData.ncell + 1; i++) {
			x[i] = 0d;
		}

		try {
			FileReader data = new FileReader(solutionFile);
			br = new BufferedReader(data);

            String line;
            while ((line = br.readLine()) != null) {
            	// Lines containing "total" in any case are skipped. On other lines the text before
            	// the first '=' is looked up in hashVars, so "abc=1" looks up "abc".
            	if (!line.toLowerCase().contains("total")) {
                	String[] parts = line.split("=");
                	int index = cspData.hashVars.indexOf(parts[0]);
                	if (index > -1) {
                		x[index] = 1.0;
                	} else {
                		// An unknown name aborts the read; this exception is not caught below, but
                		// the finally block still closes the reader.
                		throw new IllegalArgumentException (Messages.getString("JCspValidate.cellNoFound")
                				+ parts[0]);
                	}
            	}
            }
		} catch (IOException e) {
			logger.error(solutionFile.toString(), e);
			// Read failures are logged and rethrown as IllegalArgumentException.
			throw new IllegalArgumentException(e.getLocalizedMessage());
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return x;
	}
}
