package es.selbezo.eett.jcsp;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.gnu.glpk.GLPK;
import org.gnu.glpk.GLPKConstants;
import org.gnu.glpk.SWIGTYPE_p_double;
import org.gnu.glpk.SWIGTYPE_p_int;
import org.gnu.glpk.glp_attr;
import org.gnu.glpk.glp_prob;
import org.gnu.glpk.glp_smcp;
import org.gnu.glpk.glp_tree;

/**
 * This class creates the problem and add and creates constraints
 */
public class CspProblemManager {

    /** The logger. */
    private static Logger logger = LogManager.getLogger(CspProblemManager.class.getSimpleName());

    /** The j csp. */
    protected JCsp jCsp;

    /**
     * Instantiates a new problem manager.
     *
     * @param jcsp
     *            the JCsp instance holding the problem data
     */
    public CspProblemManager(final JCsp jcsp) {
        this.jCsp = jcsp;
    }

    /**
     * Creates the mip problem
     */
    public void buildMIP() {

        // Create problem
        this.jCsp.prob = GLPK.glp_create_prob();
        GLPK.glp_set_obj_dir(this.jCsp.prob, GLPKConstants.GLP_MIN);

        // Create columns with their objective coefficients
        this.jCsp.x = new int[1 + this.jCsp.cspData.ncell];

        for (int i = 1; i <= this.jCsp.cspData.ncell; i++) {
            // The problem is new and columns are added one at a time, so x[i] equals i. The bound
            // calls below rely on this when they pass j directly as the column index.
            this.jCsp.x[i] = GLPK.glp_add_cols(this.jCsp.prob, 1);
            final String name = "x[" + i + "]";
            GLPK.glp_set_col_name(this.jCsp.prob, this.jCsp.x[i], name);
            GLPK.glp_set_col_kind(this.jCsp.prob, this.jCsp.x[i], GLPKConstants.GLP_BV);
            GLPK.glp_set_obj_coef(this.jCsp.prob, this.jCsp.x[i], this.jCsp.cspData.w[i]);
        }

        for (int j = 1; j <= this.jCsp.cspData.ncell; j++) {
            if (this.jCsp.cspData.status[j] == 'u') {
                if (this.jCsp.cspData.equivalences[j] == 0) {
                    // A 'u' cell with no equivalence must be suppressed. A 'u' cell with an
                    // equivalence skips this and is fixed to 0 further down, because the last
                    // bounds set win.
                    GLPK.glp_set_col_bnds(this.jCsp.prob, j, GLPKConstants.GLP_FX, 1.0, 1.0);
                }
                for (int i = 1; i <= this.jCsp.cspData.neqs; i++) {

                    if (this.jCsp.cspData.m.getValue(i, j) != null) {

                        // GLPK arrays are 1-based, so the first entry goes in slot 1.
                        int cnt = 1;
                        final int row = GLPK.glp_add_rows(this.jCsp.prob, 1);
                        // Each equation holding the cell must have at least two suppressed cells.
                        // A two-cell equation is fixed at 2; an equation of length 3 allows 2..3.
                        if (this.jCsp.cspData.m.getRowLength(i) == 2) {
                            GLPK.glp_set_row_bnds(this.jCsp.prob, row, GLPKConstants.GLP_FX, 2.0, 2.0);
                        } else {
                            GLPK.glp_set_row_bnds(this.jCsp.prob, row, GLPKConstants.GLP_DB, 2.0, this.jCsp.cspData.m.getRowLength(i));
                        }
                        GLPK.glp_set_row_name(this.jCsp.prob, row, "forced_secoundary_" + j + "_" + i);
                        final SWIGTYPE_p_int ind = GLPK.new_intArray(this.jCsp.cspData.m.getRowLength(i) + 1);
                        final SWIGTYPE_p_double val = GLPK.new_doubleArray(this.jCsp.cspData.m.getRowLength(i) + 1);
                        // Scans every cell. The number of non-null hits must equal
                        // getRowLength(i), since that length is passed to glp_set_mat_row.
                        for (int k = 1; k <= this.jCsp.cspData.ncell; k++) {
                            if (this.jCsp.cspData.m.getValue(i, k) != null) {
                                GLPK.intArray_setitem(ind, cnt, k);
                                GLPK.doubleArray_setitem(val, cnt, 1.0);
                                cnt++;
                            }
                        }
                        GLPK.glp_set_mat_row(this.jCsp.prob, row, this.jCsp.cspData.m.getRowLength(i), ind, val);

                        // These arrays are native SWIG allocations; the garbage collector never
                        // frees them.
                        GLPK.delete_intArray(ind);
                        GLPK.delete_doubleArray(val);
                    }
                }

            } else if (this.jCsp.cspData.status[j] == 'z') {
                GLPK.glp_set_col_bnds(this.jCsp.prob, j, GLPKConstants.GLP_FX, 0.0, 0.0);
            }
            // This runs after the status branches, so any cell with a non-zero equivalence ends up
            // fixed to 0, whatever its status.
            if (this.jCsp.cspData.equivalences[j] != 0) {
                GLPK.glp_set_col_bnds(this.jCsp.prob, j, GLPKConstants.GLP_FX, 0.0, 0.0);
            }
        }
    }

    /**
     * This method generates capacity rows for the primary cells whose protection levels are
     * violated by the current solution.
     *
     * @param currentProblem
     *            the current problem
     * @param xSolution
     *            the x solution
     * @return number of rows added
     */
    public int generateRows(final glp_prob currentProblem, final Double[] xSolution) {

        final List<Integer> primaryList = this.jCsp.cspData.primaryList;
        final List<GammaWrapper> listGamma = new ArrayList<GammaWrapper>();

        // start new round
        final int cntGeneratedRows = this.populateGammaWrappers(listGamma, primaryList, xSolution);
        // Rows are added to currentProblem only after every primary cell has been separated.
        this.insertCapacityConstraint(currentProblem, xSolution, listGamma);

        printBadStatus(listGamma);

        return cntGeneratedRows;
    }

    protected void printBadStatus(List<GammaWrapper> listGamma) {

        for (GammaWrapper gw : listGamma) {

            // A null gamma means no row was made for that level, so its status is not reported.
            if (gw.gammaUPL != null) {
                if (gw.uplStatus != GLPK.GLP_OPT) {
                    logger.error(Messages.getString("CspProblemManager.badStatusUPL", gw.primaryCell, gw.uplStatus, jCsp.getPrinter().getStatus(gw.uplStatus)));
                }
            }

            if (gw.gammaLPL != null) {
                if (gw.lplStatus != GLPK.GLP_OPT) {
                    logger.error(Messages.getString("CspProblemManager.badStatusLPL", gw.primaryCell, gw.lplStatus, jCsp.getPrinter().getStatus(gw.lplStatus)));
                }
            }

        }

    }

    public int populateGammaWrappers(List<GammaWrapper> listGamma, List<Integer> primaryList, Double[] xSolution) {

        // One parameter set is shared by all the separation solves of this round.
        final glp_smcp parm = getGlp_smcp();

        int cntGeneratedRows = 0;

        for (final Integer primaryCell : primaryList) {

            cntGeneratedRows += this.generateGammaPrimaryCell(xSolution, parm, primaryCell, listGamma);

        }
        return cntGeneratedRows;
    }

    public glp_smcp getGlp_smcp() {
        final glp_smcp parm = new glp_smcp();
        GLPK.glp_init_smcp(parm);
        // Dual simplex with presolve on and solver output silenced.
        parm.setMeth(GLPK.GLP_DUAL);
        parm.setPresolve(GLPK.GLP_ON);
        parm.setMsg_lev(GLPK.GLP_MSG_OFF);
        return parm;
    }

    /**
     * @param currentProblem
     * @param xSolution
     * @param listGamma
     */
    public void insertCapacityConstraint(final glp_prob currentProblem, final Double[] xSolution, List<GammaWrapper> listGamma) {
        for (GammaWrapper gammaWrapper : listGamma) {

            if (gammaWrapper.alphaBetaUPL != null) {
                // capacity constraint for the upper protection level
                this.createCapacityConstraint(xSolution, currentProblem, gammaWrapper.primaryCell, JCsp.ConstraintType.UPL, gammaWrapper.alphaBetaUPL);
            }

            if (gammaWrapper.alphaBetaLPL != null) {
                // capacity constraint for the lower protection level
                this.createCapacityConstraint(xSolution, currentProblem, gammaWrapper.primaryCell, JCsp.ConstraintType.LPL, gammaWrapper.alphaBetaLPL);
            }
        }
    }

    public int generateGammaPrimaryCell(final Double[] xSolution, final glp_smcp parm, final int primaryCell, List<GammaWrapper> listGamma) {
        final Attacker attacker = this.jCsp.getAttacker();
        int cntGeneratedRows = 0;
        double yMax = 0.0;
        double yMin = 0.0;
        GammaWrapper gammaWrapper = new GammaWrapper();
        gammaWrapper.primaryCell = primaryCell;

        // upper protection level
        if (this.jCsp.cspData.upl[primaryCell] > 1e-11 || this.jCsp.cspData.spl[primaryCell] > 1e-11) {
            attacker.modifyProb(xSolution, this.jCsp.cspData, this.jCsp.attackerProblem, GLPKConstants.GLP_MAX, primaryCell);
            GLPK.glp_simplex(this.jCsp.attackerProblem, parm);

            gammaWrapper.uplStatus = GLPK.glp_get_status(this.jCsp.attackerProblem);

            yMax = GLPK.glp_get_col_prim(this.jCsp.attackerProblem, primaryCell);

            if (this.jCsp.cspData.upl[primaryCell] > 1e-11) {

                // check if current fractional solution violates the UPL constraint of the
                // primary cell
                if (this.jCsp.cspData.val[primaryCell] + this.jCsp.cspData.upl[primaryCell] > yMax + 1E-5) {
                    // The auxiliary LP is solved again for the lower level further down, which
                    // overwrites its duals, so the row and column duals for the upper level must
                    // be copied here, straight after this solve.
                    gammaWrapper.gammaUPL = this.createGamma();
                    gammaWrapper.alphaBetaUPL = this.createAlphaBeta();
                    cntGeneratedRows++;
                }
            }

        }
        // lower protection level
        if (this.jCsp.cspData.lpl[primaryCell] > 1e-11 || this.jCsp.cspData.spl[primaryCell] > 1e-11) {
            attacker.modifyProb(xSolution, this.jCsp.cspData, this.jCsp.attackerProblem, GLPKConstants.GLP_MIN, primaryCell);
            GLPK.glp_simplex(this.jCsp.attackerProblem, parm);

            gammaWrapper.lplStatus = GLPK.glp_get_status(this.jCsp.attackerProblem);

            yMin = GLPK.glp_get_col_prim(this.jCsp.attackerProblem, primaryCell);

            if (this.jCsp.cspData.lpl[primaryCell] > 1e-11) {

                // check if current fractional solution violates the LPL constraint of the
                // primary cell
                if (this.jCsp.cspData.val[primaryCell] - this.jCsp.cspData.lpl[primaryCell] < yMin - 1E-5) {
                    gammaWrapper.gammaLPL = this.createGamma();
                    gammaWrapper.alphaBetaLPL = this.createAlphaBeta();
                    cntGeneratedRows++;
                }
            }

        }

        // Only cells with at least one violated level are kept, so a cell can add 0, 1 or 2 to the
        // count.
        if (cntGeneratedRows > 0) {
            listGamma.add(gammaWrapper);
        }

        return cntGeneratedRows;
    }

    /**
     * Creates the capacity constraint for a primary cell, with coefficients capped by the
     * protection level
     *
     * @param xSolution
     *            the x solution
     * @param currentProblem
     *            the current problem
     * @param primaryCell
     *            the primary cell
     * @param constraintType
     *            the protection level type
     * @param alphaBeta
     *            the alpha and beta coefficients
     */
    protected void createCapacityConstraint(final Double[] xSolution, final glp_prob currentProblem, final int primaryCell, final JCsp.ConstraintType constraintType,
            final double[] alphaBeta) {
        double lhs;
        int row;
        int cnt;
        double value;
        double alpha;
        double beta;
        double limit = 1.0;
        double coef = 0.0;
        SWIGTYPE_p_int ind;
        SWIGTYPE_p_double val;

        switch (constraintType) {
            case UPL:
                limit = this.jCsp.cspData.upl[primaryCell];
                break;

            case LPL:
                limit = this.jCsp.cspData.lpl[primaryCell];
                break;

            case SPL:
                limit = this.jCsp.cspData.spl[primaryCell];
                break;

            default:
                break;
        }

        // create row
        row = GLPK.glp_add_rows(currentProblem, 1);
        GLPK.glp_set_row_bnds(currentProblem, row, GLPKConstants.GLP_LO, 1.0, 1.0);
        // The iName counter keeps row names distinct when the same cell and level get rows in
        // several rounds.
        GLPK.glp_set_row_name(currentProblem, row, constraintType.name() + "_" + primaryCell + (this.jCsp.iName++));
        cnt = 0;
        ind = GLPK.new_intArray(this.jCsp.cspData.ncell + 1);
        val = GLPK.new_doubleArray(this.jCsp.cspData.ncell + 1);
        lhs = 0;
        for (int i = 1; i <= this.jCsp.cspData.ncell; i++) {
            // The row is sum of coef_i * x_i >= 1, where coef_i = min(alpha_i*UB_i + beta_i*LB_i,
            // limit) / limit. Example: limit=10, alpha=2 and UB=3 give 6/10=0.6; beta=5 and LB=4
            // give 20, which is capped to 10 and becomes 1.0.
            value = this.cleanCoefficient(alphaBeta[i]);
            // put into alpha and beta coefficient to create capacity constraint
            if (value > 0) {
                alpha = value;
                beta = 0;
            } else {
                alpha = 0;
                beta = -value;
            }
            coef = alpha * this.jCsp.cspData.UB[i] + beta * this.jCsp.cspData.LB[i];
            if (coef > limit) {
                coef = limit;
            }
            coef = this.cleanCoefficient(coef);
            coef /= limit;
            // Coefficients at or below 1e-5 are left out of the row, so cnt is the real number of
            // entries passed to glp_set_mat_row.
            if (coef > 1.0E-5) {
                cnt++;
                GLPK.intArray_setitem(ind, cnt, i);
                GLPK.doubleArray_setitem(val, cnt, coef);
                lhs += xSolution[i] * coef * limit;
            }
        }
        // Logs an error, with xSolution and the column primals of currentProblem, when the new
        // row's value at xSolution reaches limit within 1e-5.
        if (lhs > limit - 1.0E-5) {
            logger.error(Messages.getString("CspProblemManager.rowError", lhs, limit));
            final double[] y = new double[1 + this.jCsp.cspData.ncell];
            String saliday = "";
            String salidax = "";
            for (int i = 1; i <= this.jCsp.cspData.ncell; i++) {
                y[i] = GLPK.glp_get_col_prim(currentProblem, i);
                saliday += y[i]+", ";
                salidax += xSolution[i]+", ";
            }
            logger.error("X=" +salidax);
            logger.error("Y=" +saliday);
        }
        GLPK.glp_set_mat_row(currentProblem, row, cnt, ind, val);
        GLPK.delete_intArray(ind);
        GLPK.delete_doubleArray(val);
    }

    /**
     * Creates the gamma. This method gets the dual variable of the sensitive equation from the
     * attacker solution
     *
     * @return the gamma solution
     */
    protected double[] createGamma() {
        final double[] gamma = new double[1 + this.jCsp.cspData.neqs];
        for (int j = 1; j <= this.jCsp.cspData.neqs; j++) {
            gamma[j] = GLPK.glp_get_row_dual(this.jCsp.attackerProblem, j);
        }
        return gamma;
    }

    /**
     * Creates the alpha beta. This method gets the column duals of the attacker problem
     *
     * @return the alpha andbeta coeficients
     */
    protected double[] createAlphaBeta() {
        final double[] alphaBeta = new double[1 + this.jCsp.cspData.ncell];
        for (int j = 1; j <= this.jCsp.cspData.ncell; j++) {
            alphaBeta[j] = GLPK.glp_get_col_dual(this.jCsp.attackerProblem, j);
        }
        return alphaBeta;
    }

    /**
     *
     * This method checks if each cell forms a bridge with the other cells in its equation and
     * adds a bridge row for every such cell.
     *
     * @param prob
     *            the current problem
     * @param xSolution
     *            the fractional solution
     * @return the integer: number of bridges added
     *
     */
    public int generateRowsBridge1D(final glp_prob prob, final Double[] xSolution) {
        // iterate equation
        int row;
        int added = 0;
        int nElems;
        int pos;
        int k;
        int j;
        double sumEquation;
        SWIGTYPE_p_int ind;
        SWIGTYPE_p_double val;

        for (int i = 1; i <= this.jCsp.cspData.neqs; i++) {

            sumEquation = 0.0;
            // length of each equation
            nElems = this.jCsp.cspData.m.getRowLength(i);
            // calculate the sum of equation
            for (j = 1; j <= nElems; j++) {
                pos = this.jCsp.cspData.m.getKeyOfPosition(i, j);
                sumEquation += xSolution[pos];
            }

            // check if it is a bridge
            for (j = 1; j <= nElems; j++) {
                pos = this.jCsp.cspData.m.getKeyOfPosition(i, j);
                // Cell pos is a bridge when x_pos > s - x_pos, that is s < 2*x_pos. Example: x =
                // 0.9, 0.3, 0.2 gives s=1.4 < 1.8, so the first cell gets the row x2 + x3 - x1 >=
                // 0.
                if (sumEquation < 2 * xSolution[pos] - 1.0E-11) {
                    // the remaining cells of the equation must sum at least this cell
                    row = GLPK.glp_add_rows(prob, 1);

                    GLPK.glp_set_row_bnds(prob, row, GLPKConstants.GLP_LO, 0.0, 0.0);
                    // j here is the position inside the equation, not the cell index.
                    GLPK.glp_set_row_name(prob, row, "bridge_" + j + "_" + i);

                    ind = GLPK.new_intArray(nElems + 1);
                    val = GLPK.new_doubleArray(nElems + 1);
                    for (k = 1; k <= nElems; k++) {
                        pos = this.jCsp.cspData.m.getKeyOfPosition(i, k);

                        // All nElems slots are filled in order, so ind and val need no separate
                        // counter.
                        GLPK.intArray_setitem(ind, k, pos);
                        if (j != k) {
                            GLPK.doubleArray_setitem(val, k, 1.0);
                        } else {
                            GLPK.doubleArray_setitem(val, k, -1.0);
                        }

                    }
                    GLPK.glp_set_mat_row(prob, row, nElems, ind, val);
                    GLPK.delete_intArray(ind);
                    GLPK.delete_doubleArray(val);
                    added++;
                }
            }
        }
        return added;
    }

    /**
     * Generates bridge rows for the suppressed cells whose attacked range is wider than one.
     *
     * @param currentProblem
     *            the current problem
     * @param xSolution
     *            the x solution
     * @return the int
     */
    private int generateRowsBridgeND(final glp_prob currentProblem, final Double[] xSolution) {
        int cntGeneratedRows = 0;
        final glp_smcp parm = this.getGlp_smcp();
        final double alpha[][] = new double[1 + this.jCsp.cspData.ncell][1 + this.jCsp.cspData.ncell];
        final double alphaP[][] = new double[1 + this.jCsp.cspData.ncell][1 + this.jCsp.cspData.ncell];
        final double beta[][] = new double[1 + this.jCsp.cspData.ncell][1 + this.jCsp.cspData.ncell];
        final double betaP[][] = new double[1 + this.jCsp.cspData.ncell][1 + this.jCsp.cspData.ncell];

        final double[] yMax = new double[1 + this.jCsp.cspData.ncell];
        final double yMin[] = new double[1 + this.jCsp.cspData.ncell];

        final Attacker attacker = this.jCsp.getAttacker();
        // upper protection level
        for (int i = 1; i < this.jCsp.cspData.ncell; i++) {
            if (xSolution[i] > 0.5) {
                yMax[i] = 0.0;
                attacker.modifyProb(xSolution, this.jCsp.cspData, this.jCsp.attackerProblem, GLPKConstants.GLP_MAX, i);
                GLPK.glp_simplex(this.jCsp.attackerProblem, parm);

                if (GLPK.glp_get_status(this.jCsp.attackerProblem) != GLPK.GLP_OPT) {
                    logger.error(Messages.getString("CspProblemManager.badStatusInGenerateRows", GLPK.glp_get_status(this.jCsp.attackerProblem),
                            this.jCsp.getPrinter().getStatus(GLPK.glp_get_status(this.jCsp.attackerProblem))));
                }
                yMax[i] = GLPK.glp_get_col_prim(this.jCsp.attackerProblem, i);
                this.populateAlphaBetas(alpha[i], beta[i], this.jCsp.attackerProblem, i, JCsp.ConstraintType.UPL);
            }
        }

        // lower protection level
        for (int i = 1; i < this.jCsp.cspData.ncell; i++) {

            // A call adds at most 50 bridge rows; the count is checked before each cell.
            if (cntGeneratedRows == 50) {
                return cntGeneratedRows;
            }

            if (xSolution[i] > 0.5) {
                yMin[i] = 0.0;
                attacker.modifyProb(xSolution, this.jCsp.cspData, this.jCsp.attackerProblem, GLPKConstants.GLP_MIN, i);
                GLPK.glp_simplex(this.jCsp.attackerProblem, parm);

                if (GLPK.glp_get_status(this.jCsp.attackerProblem) != GLPK.GLP_OPT) {
                    logger.error(Messages.getString("CspProblemManager.badStatusInGenerateRows", GLPK.glp_get_status(this.jCsp.attackerProblem),
                            this.jCsp.getPrinter().getStatus(GLPK.glp_get_status(this.jCsp.attackerProblem))));
                }

                yMin[i] = GLPK.glp_get_col_prim(this.jCsp.attackerProblem, i);
                this.populateAlphaBetas(alphaP[i], betaP[i], this.jCsp.attackerProblem, i, JCsp.ConstraintType.LPL);
                // yMax[i] - yMin[i] should be higher than 1
                if (yMax[i] - yMin[i] > 1) {
                    // check bridge
                    this.createBridgeConstraint(currentProblem, alpha[i], beta[i], alphaP[i], betaP[i], i);
                    cntGeneratedRows++;
                }
            }
        }
        return cntGeneratedRows;
    }

    /**
     *
     * @param currentProblem
     * @param alpha
     * @param beta
     * @param alphaP
     * @param betaP
     * @param cell
     */
    private void createBridgeConstraint(final glp_prob currentProblem, final double alpha[], final double beta[], final double alphaP[], final double betaP[], final int cell) {
        double value;
        double coef;
        final SWIGTYPE_p_int ind;
        final SWIGTYPE_p_double val;
        int row;
        int cnt;

        row = GLPK.glp_add_rows(currentProblem, 1);

        GLPK.glp_set_row_bnds(currentProblem, row, GLPKConstants.GLP_LO, 0.0, 0.0);
        GLPK.glp_set_row_name(currentProblem, row, "BRIDGE_ND_" + cell);

        cnt = 0;
        ind = GLPK.new_intArray(this.jCsp.cspData.ncell + 1);
        val = GLPK.new_doubleArray(this.jCsp.cspData.ncell + 1);
        for (int i = 1; i <= this.jCsp.cspData.ncell; i++) {
            // Row: the sum of x_i over cells whose combined coefficient exceeds 1e-11, minus
            // x_cell, must be >= 0. The cell itself gets -1 only when its own coefficient is at or
            // below 1e-11.
            coef = (alpha[i] + alphaP[i]) * this.jCsp.cspData.UB[i] + (beta[i] + betaP[i]) * this.jCsp.cspData.LB[i];
            if (i == cell) {
                value = coef > 1e-11 ? 0.0 : -1.0;
            } else {
                value = coef > 1e-11 ? 1.0 : 0.0;
            }
            if (value != 0) {
                cnt++;
                GLPK.intArray_setitem(ind, cnt, i);
                GLPK.doubleArray_setitem(val, cnt, value);
            }
        }
        GLPK.glp_set_mat_row(currentProblem, row, cnt, ind, val);
        GLPK.delete_intArray(ind);
        GLPK.delete_doubleArray(val);
    }

    /**
     * Populate alpha betas. This method sums the multiplication of the gamma and the constraint
     * matrix
     *
     * @param alpha
     *            the alpha coefficients
     * @param beta
     *            the beta coefficients
     * @param problem
     *            the attacker problem
     * @param cell
     *            the index cell to be attacked
     * @param typecontraint
     *            the protection level type
     */
    private void populateAlphaBetas(final double[] alpha, final double[] beta, final glp_prob problem, final int cell, final JCsp.ConstraintType typecontraint) {
        double value;
        Integer Ivalue;
        final double[] gamma = new double[1 + this.jCsp.cspData.neqs];
        for (int j = 1; j <= this.jCsp.cspData.neqs; j++) {
            gamma[j] = GLPK.glp_get_row_dual(problem, j);
        }
        for (int i = 1; i <= this.jCsp.cspData.ncell; i++) {
            // The value is u_i - sum_j gamma_j * m(j,i), with u = +1 for the attacked cell under
            // UPL, -1 under LPL, and 0 elsewhere. Example: UPL, gamma=0.5 on one equation where
            // every coefficient is 1, gives 0.5 (alpha) for the cell and -0.5 (beta 0.5) for the
            // other cells of that equation.
            value = i == cell ? (typecontraint == JCsp.ConstraintType.UPL ? 1.0 : -1.0) : 0.0; // u
            for (int j = 1; j <= this.jCsp.cspData.neqs; j++) {
                // Equations with a zero dual add nothing, so the matrix lookup is skipped for
                // them.
                if (gamma[j] != 0) {
                    Ivalue = this.jCsp.cspData.m.getValue(j, i);
                    if (Ivalue != null) {
                        value -= gamma[j] * Ivalue;
                    }
                }
            }

            if (value > 0) {
                alpha[i] = value;
                beta[i] = 0.0;
            } else {
                alpha[i] = 0;
                beta[i] = -value;
            }
        }
    }

    /**
     * Clean rows. This method removes the non-binding rows among the last generated rows
     *
     * @param problem
     *            the current problem
     * @param xSolution
     *            x solution
     * @param numRowsBranch
     *            the num rows branch
     * @return the int
     */
    public int cleanRows(final glp_prob problem, final Double[] xSolution, final int numRowsBranch) {
        int nRowstoRemove = 0;
        String rowName;
        int i;
        int cnt;
        double value;
        final int nRows = GLPK.glp_get_num_rows(problem);
        SWIGTYPE_p_int ind;

        ind = GLPK.new_intArray(1 + nRows);
        nRowstoRemove = 1;
        i = nRows;
        // Walks back from the last row until numRowsBranch named rows have been seen. Unnamed rows
        // are skipped and not counted.
        for (cnt = numRowsBranch; cnt > 0; i--) {
            rowName = GLPK.glp_get_row_name(problem, i);
            if (rowName != null) {
                cnt--;
                // Only basic (inactive) rows are candidates. Rows of types other than LO or UP are
                // counted but kept, through the continue below.
                if (GLPK.glp_get_row_stat(problem, i) == GLPKConstants.GLP_BS) {
                    value = GLPK.glp_get_row_prim(problem, i);

                    final int rowType = GLPK.glp_get_row_type(problem, i);
                    // compute difference binding
                    if (rowType == GLPKConstants.GLP_LO) {
                        value -= GLPK.glp_get_row_lb(problem, i);
                    } else if (rowType == GLPKConstants.GLP_UP) {
                        value = GLPK.glp_get_row_ub(problem, i) - value;
                    } else {
                        continue;
                    }
                    // clean row
                    if ((value > 1e-4) && (numRowsBranch - 1 != nRowstoRemove)) {
                        GLPK.intArray_setitem(ind, nRowstoRemove, i);
                        nRowstoRemove++;

                    }
                }
            }
        }
        // nRowstoRemove was the next free 1-based slot; this turns it into the count of collected
        // rows.
        nRowstoRemove--;
        if (nRowstoRemove > 0) {
            // glp_del_rows renumbers the rows that remain, so all indexes are collected first and
            // deleted in one call.
            GLPK.glp_del_rows(problem, nRowstoRemove, ind);
        }
        GLPK.delete_intArray(ind);

        return nRowstoRemove;
    }

    /**
     * Deletes the useless cells.
     *
     * @param diff
     *            the tolerance bound to delete useless cells, diferente from lp minimizing bound
     * @param currentProblem
     *            the current problem
     * @return the integer
     */
    public int deleteUselessCells(final double diff, final glp_prob currentProblem) {
        int cnt = 0;
        double rCost = 0.0;
        List<Integer> removedInBranch = new ArrayList<Integer>();

        // get reduced cost for deleting useless cells
        if (this.jCsp.cspData.removedCols != null) {
            // Aliases the stored list, so additions below update cspData.removedCols directly and
            // a cell is fixed and counted only once across calls.
            removedInBranch = this.jCsp.cspData.removedCols;
        }
        for (int i = 1; i <= this.jCsp.cspData.ncell; i++) {

            rCost = GLPK.glp_get_col_dual(currentProblem, i);
            // don't delete protected cells

            if (this.jCsp.cspData.status[i] != 'u' && rCost > diff && !removedInBranch.contains(i)) {

                GLPK.glp_set_col_bnds(this.jCsp.prob, i, GLPKConstants.GLP_FX, 0.0, 0.0);

                removedInBranch.add(i);
                cnt++;
            }
        }
        this.jCsp.cspData.removedCols = removedInBranch;
        return cnt;
    }

    /**
     * Gets the number of user and generated cuts
     *
     * @param tree
     *            the Tree callback
     */
    public void getConstraintStat(final glp_tree tree) {

        glp_attr attr = new glp_attr();
        int i = 0;
        int numReg = 0;
        int numCap = 0;
        int numCover = 0;
        int numGomory = 0;
        int numMir = 0;
        int numClq = 0;
        int numUnk = 0;
        glp_prob currentProb = GLPK.glp_ios_get_prob(tree);
        for (i = GLPK.glp_get_num_rows(currentProb); i >= 1; i--) {
            // get basic information about the row
            GLPK.glp_ios_row_attr(tree, i, attr);

            // Lazy rows are counted as capacity rows. Regular rows with an unrecognised class are
            // not counted as unknown, while cut rows are.
            int rowOrig = attr.getOrigin();
            int rowClass = attr.getKlass();

            // if regular row then it can be (most probably) GMI, MIR, COVER
            if (rowOrig == GLPKConstants.GLP_RF_REG) {
                numReg++;
                if (rowClass == GLPK.GLP_RF_GMI) {
                    numGomory++;
                    continue;
                }

                if (rowClass == GLPK.GLP_RF_MIR) {
                    numMir++;
                    continue;
                }
                if (rowClass == GLPK.GLP_RF_COV) {
                    numCover++;
                    continue;
                }
                if (rowClass == GLPK.GLP_RF_CLQ) {
                    numClq++;
                    continue;
                }

            } else if (rowOrig == GLPKConstants.GLP_RF_LAZY) {
                numCap++;

                if (rowClass == GLPK.GLP_RF_GMI) {
                    numGomory++;
                    continue;
                }

                if (rowClass == GLPK.GLP_RF_MIR) {
                    numMir++;
                    continue;
                }
                if (rowClass == GLPK.GLP_RF_COV) {
                    numCover++;
                    continue;
                }
                if (rowClass == GLPK.GLP_RF_CLQ) {
                    numClq++;
                    continue;
                }

            } else if (rowOrig == GLPKConstants.GLP_RF_CUT) {
                if (rowClass == GLPK.GLP_RF_GMI) {
                    numGomory++;
                    continue;
                }

                if (rowClass == GLPK.GLP_RF_MIR) {
                    numMir++;
                    continue;
                }
                if (rowClass == GLPK.GLP_RF_COV) {
                    numCover++;
                    continue;
                }
                if (rowClass == GLPK.GLP_RF_CLQ) {
                    numClq++;
                    continue;
                } else {
                    numUnk++;
                }

            } else {
                numUnk++;
            }
        }
        this.jCsp.cspData.statisticData.setNumReg(numReg);
        this.jCsp.cspData.statisticData.setNumCap(numCap);
        this.jCsp.cspData.statisticData.setNumCover(numCover);
        this.jCsp.cspData.statisticData.setNumGomory(numGomory);
        this.jCsp.cspData.statisticData.setNumMir(numMir);
        this.jCsp.cspData.statisticData.setNumClq(numClq);
        this.jCsp.cspData.statisticData.setNumUnk(numUnk);
    }

    /**
     * round coefficient if it is almost close to round
     *
     * @param coef
     *            the double, fractional solution of the capacity constraint
     * @return the rounded coefficient
     */
    protected double cleanCoefficient(final double coef) {
        double sal = coef;
        // Snaps values to an integer within 1e-5. For example, 2.000003 becomes 2, 2.999996
        // becomes 3, -0.000004 becomes 0, and 2.5 is unchanged.
        if (Math.floor(coef) + 1.0E-5 > coef) {
            sal = Math.floor(coef);
        } else if (Math.ceil(coef) - 1.0E-5 < coef) {
            sal = Math.ceil(coef);
        }
        return sal;
    }

    /**
     * Check row. This method checks if a row satisfies types and value of the row
     *
     * @param i
     *            the row number
     * @param currentProblem
     *            the current problem
     * @return true if all is correct
     */
    @SuppressWarnings("unused")
    private boolean checkRow(final int i, final glp_prob currentProblem) {
        final int type = GLPK.glp_get_row_type(currentProblem, i);
        final SWIGTYPE_p_int ind = GLPK.new_intArray(1 + this.jCsp.cspData.ncell);
        final SWIGTYPE_p_double val = GLPK.new_doubleArray(1 + this.jCsp.cspData.ncell);
        final int len = GLPK.glp_get_mat_row(currentProblem, i, ind, val);
        double result = 0.0;
        final double[] x = new double[1 + this.jCsp.cspData.ncell];

        for (int j = 1; j <= this.jCsp.cspData.ncell; j++) {
            x[j] = GLPK.glp_get_col_prim(currentProblem, j);
        }
        for (int j = 1; j <= len; j++) {
            final int indVal = GLPK.intArray_getitem(ind, j);
            final double valVal = GLPK.doubleArray_getitem(val, j);
            result += valVal * x[indVal];
        }

        GLPK.delete_intArray(ind);
        GLPK.delete_doubleArray(val);

        if (type == GLPK.GLP_LO) {
            final double lbRow = GLPK.glp_get_row_lb(currentProblem, i);
            if (lbRow > result) {
                logger.info(Messages.getString("CspProblemManager.lhs", lbRow, result));
                return false;
            }
        } else if (type == GLPK.GLP_UP) {
            final double ubRow = GLPK.glp_get_row_ub(currentProblem, i);
            if (ubRow < result) {
                logger.info(Messages.getString("CspProblemManager.rhs", ubRow, result));
                return false;
            }
        } else if (type == GLPK.GLP_FX) {
            final double ubRow = GLPK.glp_get_row_ub(currentProblem, i);

            // Fixed rows are compared exactly, with no tolerance.
            if (ubRow != result) {
                return false;
            }
        } else if (type == GLPK.GLP_DB) {
            final double lbRow = GLPK.glp_get_row_lb(currentProblem, i);
            final double ubRow = GLPK.glp_get_row_ub(currentProblem, i);
            if (lbRow > result || ubRow < result) {
                return false;
            }
        } else if (type == GLPK.GLP_FR) {
            // a free row is always satisfied
        } else {
            logger.error(Messages.getString("CspProblemManager.unknownType", type));
        }
        return true;
    }

    /**
     * The Class GammaWrapper. This class wraps all information and constraints generated by a
     * primary cell: upper protection level and lower protection level constraints (or gammas) and
     * constraints (or alphas) and the solution status
     */
    public class GammaWrapper implements Comparable<GammaWrapper> {
        /**
         * The gamma and alphaBeta arrays of a level are null unless that level was violated. The
         * status fields stay 0 when their LP was not solved.
         */
        public double[] gammaUPL;
        public double[] alphaBetaUPL;
        public double[] gammaLPL;
        public double[] alphaBetaLPL;
        public int primaryCell;
        public int uplStatus;
        public int lplStatus;

        @Override
        public int compareTo(GammaWrapper gw) {
            // Orders wrappers by primary cell index, ascending.
            return new Integer(this.primaryCell).compareTo(new Integer(gw.primaryCell));
        }

    }
}
