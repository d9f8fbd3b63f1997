/*
 * GLPK branch-and-cut listener that drives the search of the JCsp it was built with, reading and
 * writing that object's prob, cspData, xSol, zMax, nSol and managers directly. It therefore only
 * makes sense while JCsp.solve runs glp_intopt, after the data is read and the heuristic has run.
 * On its first call of a run it offers the heuristic solution as an incumbent. At GLP_IROWGEN it
 * asks the problem manager for rows violated by the current LP point and at times removes rows. At
 * GLP_IBINGO it copies the new integer solution into xSol and writes it to a numbered file. Other
 * reasons are only logged.
 */
package es.selbezo.eett.jcsp;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.gnu.glpk.GLPK;
import org.gnu.glpk.GLPKConstants;
import org.gnu.glpk.GlpkCallbackListener;
import org.gnu.glpk.SWIGTYPE_p_double;
import org.gnu.glpk.SWIGTYPE_p_int;
import org.gnu.glpk.glp_tree;

public class JCspGlpkCallback implements GlpkCallbackListener {


	private static Logger logger = LogManager.getLogger(JCspGlpkCallback.class.getSimpleName());


	/**
	 * While true, the next call offers the heuristic's initial suppression to GLPK;
	 * JCsp.initVariables sets it again before each run.
	 */
	boolean first = true;

	/**
	 * Count of row-generation rounds, set to 1 on the first call; cleaning is only tried on even
	 * values.
	 */
	int iteration = 0;

	/**
	 * Rows added since the last node selection; it is reset on GLP_ISELECT and passed to
	 * cleanRows.
	 */
	int numRowsBranch = 0;

	private JCsp jCsp;

	public JCspGlpkCallback(JCsp jCsp) {
		this.jCsp = jCsp;
	}


	public void callback(glp_tree tree) {
		if (first) {
			Double[] lista = jCsp.heuristicManager.getInitialSuppression();
			iteration = 1;
			// GLPK reads the point from indices 1..ncell, so slot 0 is left unset.
			SWIGTYPE_p_double solutionArray = GLPK.new_doubleArray(1 + jCsp.cspData.ncell);

			for (int i = 1; i <= jCsp.cspData.ncell; i++) {
				GLPK.doubleArray_setitem(solutionArray, i, lista[i]);
			}

			// GLPK returns 0 when it accepts the point as the new incumbent and nonzero when it
			// rejects it; the result is only logged.
			int res = GLPK.glp_ios_heur_sol(tree, solutionArray);
			GLPK.delete_doubleArray(solutionArray);
			if (logger.isDebugEnabled()) {
				logger.debug("RES = " + res);
			}
			// Reset so generateRestrictions records the lower bound afresh in this run.
			jCsp.cspData.statisticData.setLowerBound(0);
			first = false;
		}
		int reason = GLPK.glp_ios_reason(tree);
		if (reason == GLPKConstants.GLP_ISELECT) {
			if (logger.isDebugEnabled()) {
				logger.debug("GLPKConstants.GLP_ISELECT");
			}
			numRowsBranch = 0;
		} else if (reason == GLPKConstants.GLP_IPREPRO) {
			if (logger.isDebugEnabled()) {
				logger.debug("GLPKConstants.GLP_IPREPRO");
			}
		} else if (reason == GLPKConstants.GLP_IHEUR) {
			if (logger.isDebugEnabled()) {
				logger.debug("GLPKConstants.GLP_IHEUR");
			}
		} else if (reason == GLPKConstants.GLP_ICUTGEN) {
			if (logger.isDebugEnabled()) {
				logger.debug("GLPKConstants.GLP_ICUTGEN");
			}
		} else if (reason == GLPKConstants.GLP_IBRANCH) {
			if (logger.isDebugEnabled()) {
				logger.debug("GLPKConstants.GLP_IBRANCH");
			}
		} else if (reason == GLPKConstants.GLP_IBINGO) {
			if (logger.isDebugEnabled()) {
				logger.debug("GLPKConstants.GLP_IBINGO");
			}

			int zValue = 0;
			int zWeight = 0;

			for (int i = 1; i <= jCsp.cspData.ncell; i++) {
				// Also overwrites JCsp.xSol, so on a time-limit stop the last solution found here
				// is the one JCsp prints.
				jCsp.xSol[i] = GLPK.glp_mip_col_val(jCsp.prob, i);
				// A cell counts as suppressed when its value is above 0.99999: for 0.999995,
				// adding 0.00001 gives 1.000005, which is above 1; 0.5 does not count.
				if (jCsp.xSol[i] + 0.00001 > 1.0) {
					zValue += jCsp.cspData.val[i];
					zWeight += jCsp.cspData.w[i];
				}
			}

			if (logger.isDebugEnabled()) {
				logger.debug(Messages.getString("JCspGlpkCallback.zValue") + zValue
						+ Messages.getString("JCspGlpkCallback.zWeight") + zWeight);
			}

			jCsp.nSol++;
			// Each solution gets its own file: the base name plus ".sol" and the running count, so
			// the third is written with ".sol3".
			String name = jCsp.setting.getNameInputFileWithoutExtension();
			name += ".sol" + jCsp.nSol;

			File sal = new File(jCsp.setting.getOutputDirectory(), name);

			jCsp.getPrinter().writeOutputFile(jCsp.xSol, sal);

			return;
		} else if (reason == GLPKConstants.GLP_IROWGEN) {
			if (logger.isDebugEnabled()) {
				logger.debug("GLPKConstants.GLP_IROWGEN");
			}

			generateRestrictions(tree);
			iteration++;
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug(Messages.getString("JCspGlpkCallback.unknownReason"));
			}
		}
	}


	/**
	 * Adds rows violated by the current LP point and returns how many the first generator added.
	 */
	private int generateRestrictions(glp_tree tree) {
		jCsp.problemManager.getConstraintStat(tree);
		int num = 0;

		// A non-optimal LP is only logged; generation still uses its column values.
		if (GLPK.glp_get_status(jCsp.prob) != GLPK.GLP_OPT) {
			logger.error(Messages.getString("JCspGlpkCallback.badStatus")
					+ GLPK.glp_get_status(jCsp.prob) + " " +  jCsp.getPrinter().getStatus(GLPK.glp_get_status(jCsp.prob)));
		}

		double currentZ = GLPK.glp_get_obj_val(jCsp.prob);
		logger.info(Messages.getString("JCspGlpkCallback.zActual") + currentZ);

		int currentID = GLPK.glp_ios_curr_node(tree);
		if (logger.isDebugEnabled()) {
			// The native counters are allocated only when debug logging is on and are freed before
			// leaving the block.
			SWIGTYPE_p_int a_cnt = GLPK.new_intArray(1);
			SWIGTYPE_p_int n_cnt = GLPK.new_intArray(1);
			SWIGTYPE_p_int t_cnt = GLPK.new_intArray(1);
			GLPK.glp_ios_tree_size(tree, a_cnt, n_cnt, t_cnt);
			logger.debug(Messages.getString("JCspGlpkCallback.activeNodes") + GLPK.intArray_getitem(a_cnt, 0));
			logger.debug(Messages.getString("JCspGlpkCallback.activeAndInactiveNodes") + GLPK.intArray_getitem(n_cnt, 0));
			logger.debug(Messages.getString("JCspGlpkCallback.allNodes") + GLPK.intArray_getitem(t_cnt, 0));

			long javaMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
			logger.debug(Messages.getString("JCspGlpkCallback.memoryUsage") + javaMemory / (1024 * 1024) + Messages
							.getString("JCspGlpkCallback.byJava"));

			GLPK.delete_intArray(t_cnt);
			GLPK.delete_intArray(n_cnt);
			GLPK.delete_intArray(a_cnt);
		}

		double dif = jCsp.zMax - currentZ;
		// Only logs the node when the LP objective has reached or passed zMax; nothing is pruned
		// here.
		if (!(dif > 0)) {
			logger.info(Messages.getString("JCspGlpkCallback.zMaxGtCurrentZ") + currentID);
		}

		// The current LP's primal values, indexed 1..ncell, are what the managers check for
		// violated constraints.
		Double[] x = new Double[1 + jCsp.cspData.ncell];
		for (int i = 1; i <= jCsp.cspData.ncell; i++) {
			x[i] = GLPK.glp_get_col_prim(jCsp.prob, i);
		}

		num = jCsp.problemManager.generateRows(jCsp.prob, x);

		if (logger.isDebugEnabled()) {
			logger.debug(Messages.getString("JCspGlpkCallback.capacityGenerated") + num);
		}

		// Zero new rows means the LP point violates none of the generated constraints; the first
		// such objective in a run becomes the lower bound and then stays.
		if (num == 0) {
			double lowerBound = jCsp.cspData.statisticData.getLowerBound();

			if (lowerBound < 0.00001) {
				jCsp.cspData.statisticData.setLowerBound(currentZ);
				logger.info(Messages.getString("JCspGlpkCallback.initialLowerBound") + currentZ
						+ Messages.getString("JCspGlpkCallback.startBranching"));
			}

			if (logger.isDebugEnabled()) {
				logger.debug(Messages.getString("JCspGlpkCallback.noCapacityGenerated"));
			}
		} else {
			int numCleaned = 0;


			// Bridge rows are generated only in rounds where the first generator added something.
			int num2 = jCsp.problemManager.generateRowsBridge1D(jCsp.prob, x);
			if (logger.isDebugEnabled()) {
				logger.debug(Messages.getString("JCspGlpkCallback.generated") + num2
						+ Messages.getString("JCspGlpkCallback.1dBridgeConstraint"));
			}

			numRowsBranch += num + num2;

			if (logger.isDebugEnabled()) {
				logger.debug(Messages.getString("JCspGlpkCallback.probemRows") + GLPK.glp_get_num_rows(jCsp.prob)
						+ Messages.getString("JCspGlpkCallback.cols") + GLPK.glp_get_num_cols(jCsp.prob));
			}

			// Example: on iteration 2 with 5 and 3 new rows, numRowsBranch rises by 8, and if
			// cleanRows removes 2 it then falls by 2. Odd iterations, and runs without a lower
			// bound, skip cleaning.
			if (iteration % 2 == 0) {
				if (jCsp.cspData.statisticData.getLowerBound() > 0.00001) {
					numCleaned = jCsp.problemManager.cleanRows(jCsp.prob, x, numRowsBranch);
					if (logger.isDebugEnabled()) {
						logger.debug(Messages.getString("JCspGlpkCallback.cleanedRows") + numCleaned);
					}
				}
			}

			numRowsBranch -= numCleaned;
		}

		return num;
	}


	public void setFirst(boolean first) {
		this.first = first;
	}
}
