/*
 * Solves one problem read from a file or Reader with GLPK. solve resets state, reads and cleans
 * the data, builds the MIP through the problem manager and runs the initial heuristic. It then
 * either stops with the heuristic result or runs simplex plus branch-and-cut, and passes the
 * outcome to the printer. During branch-and-cut the registered JCspGlpkCallback works on the same
 * instance, reading and writing prob, cspData, xSol, zMax and nSol. Subclasses override the
 * protected getters, the empty hooks and initVariables to swap in other managers, another printer
 * or another message level.
 */
package es.selbezo.eett.jcsp;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.gnu.glpk.GLPK;
import org.gnu.glpk.GlpkCallback;
import org.gnu.glpk.glp_iocp;
import org.gnu.glpk.glp_prob;
import org.gnu.glpk.glp_smcp;

public class JCsp {

	public static enum ConstraintType {
		UPL,
		
		LPL,
		
		SPL
	};
	
	private static Logger logger = LogManager.getLogger(JCsp.class.getSimpleName());

	public Setting setting;

	public CspData cspData;

	public CspReader cspReader;
	
	protected CspPrinter printer;

	public CspHeuristicManager heuristicManager;
	
	public CspProblemManager problemManager;

	protected glp_prob prob;

	public int[] x;

	/**
	 * Per-cell values indexed 1..ncell with slot 0 unused; it holds the solution that is finally
	 * printed.
	 */
	public Double[] xSol = null;

	public int iName = 1;

	/**
	 * Value returned by the initial heuristic; the callback logs nodes whose LP objective is not
	 * below it.
	 */
	protected double zMax;


	public glp_prob attackerProblem;

	protected JCspGlpkCallback gCallback;

	protected Attacker attacker;
	
	/**
	 * Count of integer solutions the callback reported in the current run; zero at the time limit
	 * means the heuristic result is printed instead.
	 */
	public int nSol = 0;

	public JCsp(Setting setting) {
		this.setting = setting;
	}


	/**
	 * Created on first use and then reused; JCspTest overrides this and the other getters to
	 * supply its own classes.
	 */
	protected CspHeuristicManager getCspHeuristicManager() {
		if (heuristicManager == null) {
			heuristicManager = new CspHeuristicManager(this);
		}
		
		return heuristicManager;
	}
	
	
	protected CspProblemManager getCspProblemManager() {
		if (problemManager == null) {
			problemManager = new CspProblemManager(this);
		}
		
		return problemManager;
	}	
	
	
	public Attacker getAttacker() {
		if (attacker == null) {
			attacker = new Attacker(prob, cspData);
		}
		
		return attacker;
	}
	
	
	public CspPrinter getPrinter() {
		if (printer == null) {
			printer = new CspPrinter(this);
		}
		return printer;
	}

	/**
	 * GlpkCallback keeps its listeners globally, so the null check stops repeated solve calls on
	 * one instance from registering the same listener twice.
	 */
	protected void addCallback() {
		if (gCallback == null) {
			gCallback = new JCspGlpkCallback(this);

			GlpkCallback.addListener(gCallback);
		}
	}

	public void solve(File inputFile) throws IOException {
		// Stored so that the message for a problem without primaries can name the file.
		setting.setInputFile(inputFile);
		FileReader reader = new FileReader(inputFile);
		try {
			solve(reader);
		} finally {
			reader.close();
		}
	}
	

	public int getGLPKMsgLevel(){
		return GLPK.GLP_MSG_ALL;
	}
	
	public void solve(final Reader reader) throws IOException {
		// Must run before initVariables, which calls gCallback.setFirst and would hit a null
		// gCallback on the first run.
		addCallback();
		initVariables();
		
		readProblem(reader);

		// Without at least one primary cell nothing is built or solved; only an info message
		// naming the input file is logged.
		if (cspData.nPrimaries >= 1) {
			problemManager.buildMIP();
		
			long tIni = System.currentTimeMillis();
			cspData.statisticData.setTime(tIni);

			// Frees the empty problem created in initVariables before the field is replaced by the
			// newly built one.
			GLPK.glp_delete_prob(this.attackerProblem);
			this.attackerProblem = getAttacker().buildAttacker(prob, cspData, 1);
			
			// Sized ncell + 1 because cells are numbered from 1.
			xSol = new Double[1 + cspData.ncell];

			Suppression suppression = new Suppression (cspData);
			suppression.populatePrimarySup(xSol);

			this.heuristicManager.setCspProblem(prob);
			// The heuristic works on the built MIP. Its value becomes zMax, and its initial
			// suppression is what the callback first offers as an incumbent.
			zMax = this.heuristicManager.initialHeuristic();

			stopHeuristic();
			System.gc();

			// Type 1 runs the exact branch-and-cut; any other value prints the heuristic's initial
			// suppression as the answer.
			switch (setting.getResolutionType()) {
			case (1):
				
				glp_smcp parm = new glp_smcp();
				GLPK.glp_init_smcp(parm);
				parm.setMsg_lev(getGLPKMsgLevel());
				parm.setPresolve(GLPK.GLP_ON);
				// With the MIP presolver off, glp_intopt needs an optimal LP basis to start from,
				// and this simplex run provides it.
				GLPK.glp_simplex(prob, parm);

				long tIni2 = System.currentTimeMillis();

				glp_iocp iocp = new glp_iocp();
				GLPK.glp_init_iocp(iocp);
				iocp.setMsg_lev(getGLPKMsgLevel());
				// With presolve off the search works on prob itself, whose columns the callback
				// reads and to which it adds rows.
				iocp.setPresolve(GLPK.GLP_OFF);
				iocp.setCov_cuts(GLPK.GLP_ON);
				iocp.setGmi_cuts(GLPK.GLP_ON);
				iocp.setClq_cuts(GLPK.GLP_ON);
				iocp.setMir_cuts(GLPK.GLP_ON);
				
				iocp.setFp_heur(GLPK.GLP_OFF);
				iocp.setSr_heur(GLPK.GLP_OFF);
				
				iocp.setPs_heur(GLPK.GLP_OFF);

				// GLPK reads tm_lim in milliseconds; reaching it makes glp_intopt return
				// GLP_ETMLIM.
				iocp.setTm_lim(setting.getTimeLimit());				

				int res = GLPK.glp_intopt(prob, iocp);
				
				if (res == 0) {
					for (int i = 1; i <= cspData.ncell; i++) {
						xSol[i] = GLPK.glp_mip_col_val(prob, i);
					}
					
					this.printer.writeOutput(xSol, false, false);
					if (logger.isDebugEnabled()) {
						long tFin2 = System.currentTimeMillis();
						
						logger.debug(Messages.getString("JCsp.fullTime", TimeFormatter.format(tFin2 - tIni2)));
					}
					
				} else if (res == GLPK.GLP_ETMLIM) {
					if (logger.isDebugEnabled()) {
						logger.debug(Messages.getString("JCsp.Timeout"));
					}
					
					// If the callback found no integer solution, the heuristic suppression is
					// printed. Otherwise xSol still holds the last solution the callback copied
					// in.
					if (nSol == 0) {
						xSol = this.heuristicManager.getInitialSuppression();
					}
					
					this.printer.writeOutput(xSol, true, false);
					
				} else {
					logger.info(Messages.getString("JCsp.solNoFound") + res);
					
					this.printer.writeSolveError(res);
				}

				// Written for every branch-and-cut outcome, next to the heuristic suppression.
				this.printer.writeLog(xSol, this.heuristicManager.getInitialSuppression(), "B&C");

				this.stopSolver();
				break;
				
			default:
				this.printer.writeOutput(this.heuristicManager.getInitialSuppression(), false, false);
				break;
			}
			
			// Frees the native MIP for both resolution types.
			GLPK.glp_delete_prob(prob);
		} else {
			
			String name = String.valueOf(setting.getInputFile());
			logger.info(Messages.getString("JCsp.file") + name + Messages.getString("JCsp.withoutSecret"));
		}
	}

	
	
	protected void readProblem(final Reader reader) {
		try {
			// A result of -1 ends reading early and leaves the printer and managers unset.
			if (cspReader.readData(reader) == -1) {
				return;
			}
			
			
			// The transpose is taken after the optional cleanMatrix, so it matches the matrix
			// actually used.
			if (!setting.isEd()) {
				cspReader.cleanMatrix();
			}
			
			cspData.mTranspose = cspData.m.getTranspose();

			// Created through the overridable getters and reused across runs once set.
			this.printer = getPrinter();
			this.heuristicManager = getCspHeuristicManager();
			this.problemManager = getCspProblemManager();
			
		} catch (IOException e) {
			logger.error(e.getLocalizedMessage(), e);
		}
	}

	
	/**
	 * Empty hook called after the initial heuristic; subclasses may override it.
	 */
	protected void stopHeuristic() {
		
	}
	
	
	protected void stopSolver() {
		
	}
	

	/**
	 * Unregisters the global listener added by addCallback.
	 */
	protected void exit() {
		GlpkCallback.removeListener(gCallback);
		logger.info(Messages.getString("JCsp.finish"));
	}
	
	
	protected void initVariables() {
		cspData = new CspData();
		cspData.removedHashVars = new HashMap<>();
		// The callback treats a lower bound below 0.00001 as unset and then stores the first LP
		// objective reached without new rows.
		cspData.statisticData.setLowerBound(0);

		cspReader = new CspReader(cspData);
		
		// Makes the callback offer the heuristic solution again at the start of this run's
		// branch-and-cut.
		gCallback.setFirst(true);

		zMax = 0.0d;
		iName = 1;
		xSol = null;
		nSol = 0;

		if (attackerProblem != null) {
			GLPK.glp_delete_prob(attackerProblem);
		}
		attackerProblem = GLPK.glp_create_prob();
	}

}
