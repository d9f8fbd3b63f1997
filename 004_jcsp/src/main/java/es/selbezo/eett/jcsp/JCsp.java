/*
 * Runs one cell suppression solve: it resets state, reads the problem, builds the MIP, computes an
 * initial heuristic suppression, then either solves with GLPK branch-and-cut or keeps the
 * heuristic result, and reports through CspPrinter. The helper objects are created lazily and each
 * gets this object, so they share its setting, cspData and GLPK problems. addCallback must run
 * before initVariables, because initVariables calls setFirst on gCallback. stopHeuristic and
 * stopSolver are empty protected methods called at fixed points of the solve, which subclasses can
 * override.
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

/**
 * Base class to solve a cell suppression problem with GLPK
 */
public class JCsp {

	private static Logger			logger			= LogManager.getLogger("JCsp");

	public Setting					setting;
	public CspData					cspData;
	public CspReader				cspReader;
	protected CspPrinter			printer;
	public CspHeuristicManager		heuristicManager;
	public CspProblemManager		problemManager;

	protected glp_prob				prob;						// initial problem

	public int[]					x;

	/**
	 * Solution indexed from 1 to cspData.ncell; index 0 is unused.
	 */
	public Double[]					xSol			= null;
	public int						iName			= 1;
	protected double				zMax;
	public glp_prob					attackerProblem;
	protected JCspGlpkCallback		gCallback;
	protected Attacker				attacker;
	/**
	 * Reset to zero for each solve; if it is still zero when the time limit is hit, the heuristic
	 * suppression is written instead.
	 */
	public int						nSol			= 0;

	public enum ConstraintType {
		UPL, LPL, SPL;
	}

	/* ===================================================================== */
	/* CONSTRUCT */
	/* ===================================================================== */
	/**
	 * Constructor
	 */
	public JCsp(final Setting setting) {
		this.setting = setting;
	}

	protected CspHeuristicManager getCspHeuristicManager() {
		if (this.heuristicManager == null) {
			this.heuristicManager = new CspHeuristicManager(this);
		}
		return this.heuristicManager;

	}

	protected CspProblemManager getCspProblemManager() {
		if (this.problemManager == null) {
			this.problemManager = new CspProblemManager(this);
		}
		return this.problemManager;

	}

	public Attacker getAttacker() {
		if (this.attacker == null) {
			this.attacker = new Attacker(this.prob, this.cspData);
		}
		return this.attacker;

	}

	public CspPrinter getPrinter() {
		if (this.printer == null) {
			this.printer = new CspPrinter(this);
		}
		return this.printer;

	}

	/**
	 * Registers the listener only once per instance; exit removes it.
	 */
	protected void addCallback() {
		if (this.gCallback == null) {
			this.gCallback = new JCspGlpkCallback(this);
			GlpkCallback.addListener(this.gCallback);
		}

	}

	/**
	 * @param input
	 * @throws IOException
	 */
	public void solve(final File input) throws IOException {
		// The input file is recorded first because the printer derives the output, error and copy
		// names from it.
		this.setting.setInputFile(input);
		final FileReader reader = new FileReader(input);
		try {
			this.solve(reader);
		} finally {
			reader.close();
		}
	}

	/**
	 * Message level for both GLPK solver calls; subclasses can override it.
	 */
	public int getGLPKMsgLevel() {
		return GLPK.GLP_MSG_ALL;
	}

	/**
	 * @param reader
	 * @throws IOException
	 */
	public void solve(final Reader reader) throws IOException {
		this.addCallback();
		this.initVariables();
		this.readProblem(reader);
		// Without primary cells nothing is solved and only a message is logged.
		if (this.cspData.nPrimaries >= 1) {
			// problemManager, heuristicManager and printer are assigned in readProblem, which must
			// have got past the data read.
			this.problemManager.buildMIP();
			final long time = System.currentTimeMillis();
			this.cspData.statisticData.setTime(time);
			// Frees the placeholder problem created in initVariables before a new one replaces it.
			GLPK.glp_delete_prob(this.attackerProblem);
			this.attackerProblem = this.getAttacker().buildAttacker(this.prob, this.cspData, 1);
			this.xSol = new Double[1 + this.cspData.ncell];
			new Suppression(this.cspData).populatePrimarySup(this.xSol);
			this.heuristicManager.setCspProblem(this.prob);
			// zMax is the value returned by the initial heuristic.
			this.zMax = this.heuristicManager.initialHeuristic();
			this.stopHeuristic();
			System.gc();

			switch (this.setting.getResolutionType()) {
				case 1:
					// Solves the LP relaxation with presolve first, because glp_intopt with
					// presolve off needs an optimal LP basis to start branch-and-cut.
					final glp_smcp smcp = new glp_smcp();
					GLPK.glp_init_smcp(smcp);
					smcp.setMsg_lev(this.getGLPKMsgLevel());
					smcp.setPresolve(GLPK.GLP_ON);
					GLPK.glp_simplex(this.prob, smcp);
					int ret = 0;
					final long time0 = System.currentTimeMillis();
					final glp_iocp iocp = new glp_iocp();
					GLPK.glp_init_iocp(iocp);
					iocp.setMsg_lev(this.getGLPKMsgLevel());
					iocp.setPresolve(GLPK.GLP_OFF);
					iocp.setCov_cuts(GLPK.GLP_ON);
					iocp.setGmi_cuts(GLPK.GLP_ON);
					iocp.setClq_cuts(GLPK.GLP_ON);
					iocp.setMir_cuts(GLPK.GLP_ON);
					iocp.setFp_heur(GLPK.GLP_OFF);
					iocp.setSr_heur(GLPK.GLP_OFF);
					iocp.setPs_heur(GLPK.GLP_OFF);
					iocp.setTm_lim(this.setting.getTimeLimit());
					ret = GLPK.glp_intopt(this.prob, iocp);
					// Zero means glp_intopt finished, so the first ncell column values are copied
					// into the solution.
					if (ret == 0) {
						for (int i = 1; i <= this.cspData.ncell; i++) {
							this.xSol[i] = GLPK.glp_mip_col_val(this.prob, i);
						}
						this.printer.writeOutput(this.xSol, false, false);
						if (JCsp.logger.isDebugEnabled()) {
							final long time1 = System.currentTimeMillis();
							JCsp.logger.debug(Messages.getString("JCsp.fullTime", TimeFormatter.format(time1 - time0)));
						}
					} else if (ret == GLPK.GLP_ETMLIM) {
						if (JCsp.logger.isDebugEnabled()) {
							JCsp.logger.debug(Messages.getString("JCsp.Timeout"));
						}
						// With no recorded solution, the heuristic suppression is written; the
						// true flag also copies the input file to the exceeded time directory.
						if (this.nSol == 0) {
							this.xSol = this.heuristicManager.getInitialSuppression();
						}
						this.printer.writeOutput(this.xSol, true, false);
					} else {
						JCsp.logger.info(Messages.getString("JCsp.solNoFound") + ret);
						this.printer.writeSolveError(ret);
					}
					// Runs for every outcome; after a solver error xSol still holds the primary
					// suppressions.
					this.printer.writeLog(this.xSol, this.heuristicManager.getInitialSuppression(), "B&C");
					this.stopSolver();
					break;
				// Any other resolution type writes only the heuristic suppression and adds no log
				// row.
				default:
					// heuristic solution
					this.printer.writeOutput(this.heuristicManager.getInitialSuppression(), false, false);
			}
			GLPK.glp_delete_prob(this.prob);

		} else {
			final String file = String.valueOf(this.setting.getInputFile());
			JCsp.logger.info(Messages.getString("JCsp.file") + file + Messages.getString("JCsp.withoutSecret"));
		}
	}

	/**
	 * @param reader
	 */
	protected void readProblem(final Reader reader) {
		// A flag of -1 returns early, leaving the transpose and the helper objects unset.
		try {
			final int flag = this.cspReader.readData(reader);
			if (flag == -1) {
				return;
			}
			// cleanMatrix is skipped when isEd is set.
			if (!this.setting.isEd()) {
				this.cspReader.cleanMatrix();
			}
			this.cspData.mTranspose = this.cspData.m.getTranspose();
			this.printer = this.getPrinter();
			this.heuristicManager = this.getCspHeuristicManager();
			this.problemManager = this.getCspProblemManager();
		} catch (final IOException ioe) {
			JCsp.logger.error(ioe.getLocalizedMessage(), ioe);
		}

	}

	/**
	 * Stops the heuristic
	 */
	protected void stopHeuristic() {

	}

	/**
	 * Stops the solver
	 */
	protected void stopSolver() {

	}

	/**
	 * Exit the application
	 */
	protected void exit() {
		GlpkCallback.removeListener(this.gCallback);
		JCsp.logger.info(Messages.getString("JCsp.finish"));
	}

	/**
	 * Initialize all the variables
	 */
	protected void initVariables() {
		// A new CspData each solve, with an empty removedHashVars map, so nothing from an earlier
		// file carries over.
		this.cspData = new CspData();
		this.cspData.removedHashVars = new HashMap<>();
		this.cspData.statisticData.setLowerBound(0D);
		this.cspReader = new CspReader(this.cspData);
		this.gCallback.setFirst(true);
		this.zMax = 0;
		this.iName = 1;
		this.xSol = null;
		this.nSol = 0;
		// Frees the problem from any earlier solve before a new empty one is created.
		if (this.attackerProblem != null) {
			GLPK.glp_delete_prob(this.attackerProblem);
		}
		this.attackerProblem = GLPK.glp_create_prob();

	}

}
