/*
 * JCsp variant that turns GLPK terminal output and solver messages off and substitutes the Test
 * versions of the heuristic manager, problem manager and printer through its overridden lazy
 * getters. After each solve it drops both managers, so the next run's readProblem builds new ones
 * bound to the new CspData. getGlp_prob exposes the current MIP.
 */
package es.selbezo.eett.jcsp;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

import org.gnu.glpk.GLPK;
import org.gnu.glpk.glp_prob;

public class JCspTest extends JCsp {

	public JCspTest(Setting setting) {
		super(setting);

		// glp_term_out sets GLPK terminal output for the whole library, not only for this
		// instance.
		GLPK.glp_term_out(GLPK.GLP_OFF);
	}

	public CspHeuristicManager getCspHeuristicManager() {
		if (heuristicManager == null) {
			heuristicManager = new CspHeuristicManagerTest (this);
		}

		return heuristicManager;
	}

	public CspProblemManager getCspProblemManager() {
		if (problemManager == null) {
			problemManager = new CspProblemManagerTest (this);
		}

		return problemManager;
	}


	@Override
	public void solve(Reader reader) throws IOException {
		super.solve(reader);

		// The printer is kept; only the managers are discarded.
		this.heuristicManager = null;
		this.problemManager = null;
	}


	@Override
	public void readProblem(Reader reader) {
		super.readProblem(reader);
	}

	public CspPrinter getPrinter() {
		if (printer == null) {
			printer = new CspPrinterTest(this);
		}
		return printer;
	}

	@Override
	public int getGLPKMsgLevel() {
		return GLPK.GLP_MSG_OFF;
	}


	public glp_prob getGlp_prob() {
		return this.prob;
	}


	@Override
	public void initVariables() {
		cspData = new CspData();
		cspData.removedHashVars = new HashMap<>();
		cspData.statisticData.setLowerBound(0);

		cspReader = new CspReader(cspData);

		// The null check lets this be called before any solve has registered a callback.
		if (this.gCallback != null) {
			this.gCallback.setFirst(true);
		}

		zMax = 0.0d;
		iName = 1;
		xSol = null;
		nSol = 0;

		if (attackerProblem != null) {
			GLPK.glp_delete_prob(attackerProblem);
		}
		this.attackerProblem = GLPK.glp_create_prob();
	}
}
