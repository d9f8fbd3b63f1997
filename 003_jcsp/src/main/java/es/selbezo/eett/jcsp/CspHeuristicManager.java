package es.selbezo.eett.jcsp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.gnu.glpk.GLPK;
import org.gnu.glpk.GLPKConstants;
import org.gnu.glpk.SWIGTYPE_p_double;
import org.gnu.glpk.SWIGTYPE_p_int;
import org.gnu.glpk.glp_prob;
import org.gnu.glpk.glp_smcp;

/**
 * Class devoted to heuristica operations in Cellular Suppression Problem.
 * It cleans table from an initial suppression obtained with nexts heuristicas:
 *
 * 	<ul><li> Primary cell suppression.
 *         <li> Solves an LP problem with an attacker adversary
 *              to find a good suppression.
 *</ul>
 */

public class CspHeuristicManager {

   /** Logger for logs */
    private static Logger logger = LogManager.getLogger("CspHeuristicManager");

    /** Configuration settings of the program.  */
    protected Setting setting;

    /** Printer in output. */
    protected CspPrinter printer;

    /** Double array with the initial suppression. */
    protected Double [] initialSuppression;

    /** Base CSP problem whose row constraints are checked
     *  algebraically against a suppression vector. */
    protected glp_prob cspProblem;

    /** Attacker problem for the upper protection level of each
     *  primary cell. */
    protected glp_prob probSupUPL;

    /** Attacker problem for the lower protection level of each
     *  primary cell. */
    protected glp_prob probSupLPL;

    /** Main jcsp class in which algorithms are executed. */
    protected JCsp jcsp;

    /**
     * Only upload CspProblem no others constraints added.
     *
     * @param cspProblem   the cspProblem to set
     */
    public void setCspProblem(glp_prob cspProblem) {
        // Only the row constraints of this problem are read, by checkConstraintSUP; they are
        // compared against a 0-1 suppression vector.
        this.cspProblem = cspProblem;
    }

    /**
     * Constructor. Create {@code CspHeuristicManager} object.
     *
     * @param jcsp  the main jcsp algorithm.
     */
    public CspHeuristicManager(JCsp jcsp) {
        this.jcsp = jcsp;
        this.printer = jcsp.getPrinter();
        this.setting = jcsp.setting;
    }

    /**
     * Get an initial suppression to clean.
     *
     * Heuristic executed: primary cell suppression, then either a
     * suppression read from a heuristic file or the attacker heuristic,
     * followed by iterative cleaning.
     *
     * @return value double, suppression value of the returning vector.
     * @throws IOException if the heuristic file cannot be read
     */
    public double initialHeuristic() throws IOException {
        long time2;

        Suppression suppression = new Suppression(jcsp.cspData);
        // input vectors
        Double[] sup = new Double[jcsp.cspData.ncell + 1]; //to obtain the suppressed cells
        Double[] c = new Double[jcsp.cspData.ncell + 1]; //to give values to cells to use them in the heuristic problem

        suppression.populatePrimarySup(sup);
        // Besides filling c, this clears primaries[i] for every cell that gets a weight.
        initializeCValues(c);
        if ((logger.isDebugEnabled() && setting.getIdCluster() == 0)) {
            printer.printSuppression(sup, Messages.getString("CspHeuristicManager.primaries"));
        }

        initialSuppression = sup;
        //try to read initial values
        String name = setting.getNameInputFileWithoutExtension() + ".heur";
        File sal = new File(setting.getHeuristicDirectory(), name);
        // The file is used only when the flag is set and the file exists; otherwise the LP
        // attacker heuristic builds the suppression.
        if (setting.isHeuristicFile() && sal.exists()) {
            initialSuppression = readHeuristic(sal);

        } else {
            // sup is not changed here because the method works on a clone, but c is changed in
            // place: suppressed cells get c = 0.
            initialSuppression = getHeuristicMIPSolution(sup, c);
        }

        if (logger.isDebugEnabled()) {
            logger.debug(Messages.getString("CspHeuristicManager.timeBeforeCleaning", TimeFormatter.format(jcsp.cspData.statisticData.getTimeInterval())));
        }
        time2 = System.currentTimeMillis();

        //Generate the problems for upper and lower heuristics.
        createSuppressionProblems(initialSuppression);
        //then clean suppressions
        initialSuppression = cleanSuppressions(initialSuppression);

        printer.writeOutput(initialSuppression, false, true); //to print the initial values
        double zMax = suppression.getSuppressionTotal(initialSuppression);
        if (logger.isDebugEnabled()) {
            logger.debug(Messages.getString("CspHeuristicManager.timeAfterCleaning", TimeFormatter.format(System.currentTimeMillis() - time2)));
        }

        return zMax;

    } //initial heuristic

    /**
     * For each cell choice the initial value of c.
     *   	- if cell has no equivalence and status 'u' = zero
     *   	- otherwise = cell weight (w), and the cell is unmarked in primaries
     *
     * @param c           c values to initialize.
     */
    public void initializeCValues(Double[] c) {
        for (int i = 1; i <= jcsp.cspData.ncell; i++) {
            // A cell with no equivalence and status 'u' costs nothing in the heuristic objective,
            // so the attacker LP can move it freely.
            if ((jcsp.cspData.equivalences[i] == 0 && jcsp.cspData.status[i] == 'u') ) {
                c[i] = 0.0;
            } else {
                c[i] = new Double(jcsp.cspData.w[i]);
                jcsp.cspData.primaries[i] = 0;
            }
        }
    } //init c values


    /**
     * Clean the whole table from the suppression.
     * That is the main part of the algorithm. It contains the call to check algebrically and with the attacker model.
     *
     * For each suppression we check whether it can be withdrawn or not.
     * We check it with algebrical protect level study and suppression
     * protect level, for each one with the attacker model.
     *
     * @param initialSuppression	suppression to clean
     * @return                          cleaned suppression.
     */
    protected Double[] cleanSuppressions(Double[] initialSuppression) {
        int curentSuppressions = 0;
        long time0;

        Map<Integer, Double> map = new HashMap<Integer, Double>();
        ValueComparator bvc =  new ValueComparator(map);
        // The comparator orders keys by their values in map, so map must be fully filled before
        // putAll on sortedMap.
        TreeMap<Integer, Double> sortedMap = new TreeMap<Integer, Double>(bvc);

        //collect suppressed non primary cells, sorted by weight through ValueComparator
        for (int i = 1; i <= jcsp.cspData.ncell; i++) {
            // Entries 1..ncell must be non-null; only exact 1.0 counts as suppressed, and
            // primaries are never candidates for removal.
            if ( initialSuppression[i].doubleValue() == 1.0 && !jcsp.cspData.primaryList.contains(i) ) { //if is suppressed and is not primary
                map.put(i, new Double(jcsp.cspData.w[i]));
            }
        }

        sortedMap.putAll(map);

        int suppressionsToCheck = sortedMap.size();

        if (logger.isDebugEnabled()) {
            logger.debug(Messages.getString("CspHeuristicManager.suppressionsCheck", suppressionsToCheck));
        }

        time0 = System.currentTimeMillis();
        for ( Integer key: sortedMap.keySet() ) {
            long time1 = System.currentTimeMillis();
            // A candidate with status 'u' is skipped and stays suppressed; cleaning goes on with
            // the later keys in the sorted order.
            if (jcsp.cspData.status[key.intValue()] == 'u') { //recorremos solo primarios y su equiv.
                continue;
            }

            // checkRemoveKeySUP sets the entry to 0.0 before it checks, so the entry must be
            // written again on both branches.
            if (checkRemoveKeySUP(initialSuppression, key)) {
                initialSuppression[key.intValue()] = 0.0;
            } else {
                initialSuppression[key.intValue()] = 1.0;
            }

            if (logger.isDebugEnabled()) {
                // curentSuppressions is only counted when debug is on, since it is used only in
                // this message.
                logger.debug(printer.getFinishTime(time0, time1, key, initialSuppression[key.intValue()].doubleValue() == 0.0,
                                          initialSuppression, jcsp.cspData.w[key.intValue()], ++curentSuppressions, suppressionsToCheck ));
            }
        }

        return initialSuppression;
    } //end of clean


    /**
     * This is the auxiliary function to clean suppressions from
     * table one in each iteration.
     * Check if posible to delete info in position key with the
     * algebrical attacker and with the math attacker.
     *
     * @param sup          actual initialSuppression
     * @param key          key to add or delete from array
     * @return             true if possible to delete from initialSuppression
     * 					key position. Else, return false.
     */
    protected boolean checkRemoveKeySUP(Double[] sup, int key) {
        // Tentative removal works in place; the caller restores 1.0 when this method returns
        // false.
        sup[key] = 0.0;
        if (!checkConstraintSUP(sup))
            return false;

        // See if everything protected
        Attacker attacker = jcsp.getAttacker();
        // Every primary must stay protected with the key removed; the first primary that fails
        // rejects the removal.
        for (int i = 0; i < jcsp.cspData.nPrimaries; i++) {
            int primaryCell = jcsp.cspData.primaryList.get(i).intValue();
            double upperIni = 0.0;
            double lowerIni = 0.0;

            glp_smcp parm = new glp_smcp();
            GLPK.glp_init_smcp(parm);
            // obj_ul and obj_ll only take effect with the dual simplex set below. parm is created
            // for each primary, so obj_ll from the previous LPL solve does not carry over.
            parm.setObj_ul(jcsp.cspData.upl[primaryCell]);
            parm.setMsg_lev(GLPK.GLP_MSG_OFF);
            parm.setMeth(GLPK.GLP_DUALP);

            // Levels at or below 1e-05 count as zero. The UPL problem is also solved when only spl
            // is positive, because the spl check needs upperIni.
            if (jcsp.cspData.upl[primaryCell] > 1e-05 ||
                jcsp.cspData.spl[primaryCell] > 1e-05) {

                attacker.modifySuppressionProblem(sup, jcsp.cspData, primaryCell, probSupUPL);

                GLPK.glp_simplex(probSupUPL, parm);
                upperIni = GLPK.glp_get_col_prim(probSupUPL, primaryCell);

                // precision problems when r_j^{UPL} and y_j^{UPL} are the same
                // Otherwise, all > [p_j + u_j^p  < p_j + y_j^{UPL} + eps]  is infeasible
                if (  (jcsp.cspData.upl[primaryCell] > 1e-05)  &&
                      !(jcsp.cspData.val[primaryCell] + jcsp.cspData.upl[primaryCell] <= (upperIni + 1e-05)))
                     return false;

            }

            if (jcsp.cspData.lpl[primaryCell] > 1e-05 ||
                jcsp.cspData.spl[primaryCell] > 1e-05) {

                // The same parm is used here, so this solve also runs with the obj_ul set for the
                // UPL solve.
                attacker.modifySuppressionProblem(sup, jcsp.cspData, primaryCell, probSupLPL);

                parm.setObj_ll(jcsp.cspData.lpl[primaryCell]);
                GLPK.glp_simplex(probSupLPL, parm);
                lowerIni = GLPK.glp_get_col_prim(probSupLPL, primaryCell);

                // if < p_j - u_j^p  > p_j - y_j^{LPL}- eps]  is infeasible
                if ((jcsp.cspData.lpl[primaryCell] > 0.0) &&
                    !(jcsp.cspData.val[primaryCell] - jcsp.cspData.lpl[primaryCell] >= (lowerIni - 1e-05)))
                     return false;
            }
            // upperIni or lowerIni stays 0.0 when its problem was not solved for this primary, and
            // that 0.0 enters this difference.
            if (jcsp.cspData.spl[primaryCell] > 1e-05) {
		// check that [r_j^{SPL} <= y_j^{UPL} - y_j^{LPL} ] is feasible
                if  (!(jcsp.cspData.spl[primaryCell] <= upperIni - lowerIni))
                        return false;
            }

        } // for primaries as adversaries

        return true;
    } //fin de checkRemoveKeySUP





    /**
     * Allows to check algebrically
     * if the introduction of the suppression array solution.
     *
     * Check if constraint for auxiliary suppression vector is fulfilled.
     *
     * @param sup   sup   suppression vector 0-1 which fix cell values.
     *
     * @return    true if is a correct suppression.
     */
    protected boolean checkConstraintSUP(Double[] sup) {

        for (int i = 1; i <= GLPK.glp_get_num_rows(cspProblem); i++) {

            int type = GLPK.glp_get_row_type(cspProblem, i);

            // GLPK arrays are 1-based, so ncell + 1 slots hold a row of up to ncell entries.
            SWIGTYPE_p_int ind = GLPK.new_intArray(1 + jcsp.cspData.ncell);
            SWIGTYPE_p_double val = GLPK.new_doubleArray(1 + jcsp.cspData.ncell);

            // Column indexes returned here are used directly as indexes into sup, so column j must
            // be cell j.
            int len = GLPK.glp_get_mat_row(cspProblem, i, ind, val);

            double result = 0.0;
            for (int j = 1; j <= len; j++) {
                int indVal = GLPK.intArray_getitem(ind, j);
                double valVal = GLPK.doubleArray_getitem(val, j);
                result += valVal * sup[indVal];
            }

            // The arrays are freed before any early return below, so no row leaks them.
            GLPK.delete_intArray(ind);
            GLPK.delete_doubleArray(val);

            // A row fails when the row activity with the suppressed cells set to 1 falls outside
            // the row bounds. Free rows and unknown types are only logged and never fail.
            if (type == GLPK.GLP_LO) {
                double lb_row = GLPK.glp_get_row_lb(cspProblem, i);
                if (lb_row > result)
                    return false;
            } else if (type == GLPK.GLP_UP) {
                double ub_row = GLPK.glp_get_row_ub(cspProblem, i);
                if (ub_row < result)
                    return false;
            } else if (type == GLPK.GLP_FX) {
                double ub_row = GLPK.glp_get_row_ub(cspProblem, i);
                if (ub_row != result)
                    return false;
            } else if (type == GLPK.GLP_DB) {
                double lb_row = GLPK.glp_get_row_lb(cspProblem, i);
                double ub_row = GLPK.glp_get_row_ub(cspProblem, i);
                if (lb_row > result || ub_row < result)
                    return false;
            } else if (type == GLPK.GLP_FR) {
                logger.info(Messages.getString("CspHeuristicManager.freeType", type));
                continue;
            } else {
                logger.info(Messages.getString("CspHeuristicManager.unknownType", type));
                continue;
            }
        } //fin de rows
        return true;
    } //checkConstraintsSUP


    /**
     * @return the initial cleaned suppression.
     */
    public Double[] getInitialSuppression() {
        return initialSuppression;
    }

    /**
     * Function to create problems for finding with upper and lower sup constraints.
     *
     * - probSupUPL problem to check upper protection level and suppression.
     * - probSupLPL problem to check lower protection level and suppression.
     *
     * @param initialSuppressions          correct initial primary suppression array.
     */
    protected void createSuppressionProblems(Double[] initialSuppressions) {
        // both problems are built from the first primary cell
        probSupUPL = jcsp.getAttacker().buildAttackerSupUPL(initialSuppressions, jcsp.cspData, jcsp.cspData.primaryList.get(0).intValue());
        // Both problems are built for the first primary, so primaryList must not be empty; get(0)
        // throws otherwise.
        probSupLPL = jcsp.getAttacker().buildAttackerSupLPL(initialSuppressions, jcsp.cspData, jcsp.cspData.primaryList.get(0).intValue());
    }

    /**
     * Function to read an heuristic solution.
     * Each line holds a variable name before '=';
     * every known, not removed variable is marked as suppressed.
     *
     * @param fHeur    file to be read
     * @return         a suppression vector
     * @throws IOException if the file cannot be read
     */
    public Double[] readHeuristic(File fHeur) throws IOException {
        Double[] supHeur = new Double[jcsp.cspData.ncell + 1];
        for (int i = 1; i <= jcsp.cspData.ncell; i++) {
            supHeur[i] = 0.0;
        }
        FileReader data = new FileReader(fHeur);
        BufferedReader br = new BufferedReader(data);
        logger.info(Messages.getString("readingLOP", fHeur.getName()));
        try {
            String line = br.readLine();
            int pos = 0;
            // reading stops at the end of the file or at the first line starting with "T"
            while (line != null && !line.startsWith("T")) {
                StringTokenizer strtok = new StringTokenizer(line, "=");
                String token = strtok.nextToken();
                // The position in hashVars is used directly as the cell index; unknown names and
                // removed variables are ignored.
                pos = jcsp.cspData.hashVars.indexOf(token);
                if ((pos != -1) && !(jcsp.cspData.removedHashVars.containsKey(token))) {
                    supHeur[pos] = 1.0;
                }
                line = br.readLine();
            }
        } finally {
            br.close();
        }
        return supHeur;
    }


      /**
     * Function that attacks each primary cell with an LP problem
     * to find the cells that must be suppressed.
     *
     * For each primary with non zero UPL (and then LPL) the heuristic problem
     * is updated and solved; every cell whose deviation is not zero is
     * suppressed and its c value set to zero.
     *
     * @param suppression   initial suppression.
     * @param c				        cell weights.
     * @return new suppression array result.
     */
    public Double[] getHeuristicMIPSolution(Double [] suppression, Double [] c) {
        glp_smcp parm = new glp_smcp();
        GLPK.glp_init_smcp(parm);
        parm.setMsg_lev(GLPK.GLP_MSG_OFF);
        parm.setMeth(GLPK.GLP_DUALP);

        // copy initial values to modify.
        Double [] outputSuppression = suppression.clone();

        int primaryUPLNotNullID = 0;
        int primaryLPLNotNullID = 0;

        // progress logging interval
        int printRang = jcsp.cspData.nPrimaries > 1000 ? 100 : 10;

        // 0 means no primary with a positive UPL was found; cell 0 never exists because cells are
        // 1-based.
        for (int j = 0; j < jcsp.cspData.nPrimaries; j++) {
            if (jcsp.cspData.upl[jcsp.cspData.primaryList.get(j).intValue()] > 0.0 ) {
                   primaryUPLNotNullID = jcsp.cspData.primaryList.get(j).intValue();
                   break;
             }
        }

         for (int j = 0; j < jcsp.cspData.nPrimaries; j++) {
             if (jcsp.cspData.lpl[jcsp.cspData.primaryList.get(j).intValue()] > 0.0 ) {
                   primaryLPLNotNullID = jcsp.cspData.primaryList.get(j).intValue();
                   break;
             }
        }

        // build the problems only one time for UPL and one time for LPL
        glp_prob heurUPLprob = null;
        glp_prob heurLPLprob = null;

       if ( primaryUPLNotNullID != 0) {
            // One problem is built and then updated for each primary. This avoids rebuilding the
            // whole table model for every attack.
            heurUPLprob = buildHeuristicProblem(JCsp.ConstraintType.UPL, primaryUPLNotNullID, c);
       }

        long tIniAtack = System.currentTimeMillis();
        for (int j = 0; j < jcsp.cspData.nPrimaries; j++) {

            boolean existsUPL =  jcsp.cspData.upl[jcsp.cspData.primaryList.get(j).intValue()] > 0.0 && heurUPLprob != null;

            if (existsUPL) {
                 modifyHeuristicProblem(JCsp.ConstraintType.UPL, jcsp.cspData.primaryList.get(j).intValue(), heurUPLprob, c);

                 GLPK.glp_simplex(heurUPLprob, parm);

                // cells whose value can change are marked as suppressed
                for (int i = 1; i <= jcsp.cspData.ncell; i++) {
                    // Columns were added in pairs, so cell i has yPlus in column 2i-1 and yMinus
                    // in column 2i; for example, cell 3 uses columns 5 and 6.
                    double yPlus = GLPK.glp_get_col_prim(heurUPLprob, 2 * i - 1);
                    double yMinus = GLPK.glp_get_col_prim(heurUPLprob, 2 * i);

                    // Setting c[i] to 0 makes this cell free in the objective of every later
                    // attack, because modifyHeuristicProblem reloads coefficients from c.
                    if (Math.abs(yPlus - yMinus) > 1e-11) {
                        outputSuppression[i] = 1.0;
                        c[i] = 0.0;
                    }
                } //for rows
            }

            if ((logger.isDebugEnabled() && (j%printRang==0 && j > 0) && (setting.getIdCluster() == (setting.getClusterSize() - 1) || setting.getIdCluster() == 0) )) {
                long tinterval = System.currentTimeMillis() - tIniAtack;
                // linear estimation of final time
                Float testimate = new Float(jcsp.cspData.nPrimaries - j) * new Float(tinterval) / new Float(j);
                logger.debug(Messages.getString("CspHeuristicManager.attackUPLS", j,  jcsp.cspData.nPrimaries ,  TimeFormatter.format(jcsp.cspData.statisticData.getTimeInterval()), TimeFormatter.format(testimate.longValue())   ) );
            }
        }  // end for each primary for UPL problem

        // The UPL problem is freed before the LPL one is built, so only one heuristic problem
        // exists at a time.
        if (heurUPLprob != null)  GLPK.glp_delete_prob(heurUPLprob);

        if ( primaryLPLNotNullID != 0) {
             // This is built with c after the UPL pass, so cells suppressed there already cost
             // nothing.
             heurLPLprob = buildHeuristicProblem(JCsp.ConstraintType.LPL, primaryLPLNotNullID, c);
        }

        // the same for LPL, in reversed order
        for (int j = jcsp.cspData.nPrimaries - 1; j >= 0; j--) {
            boolean existsLPL = jcsp.cspData.lpl[jcsp.cspData.primaryList.get(j).intValue()] > 0.0 && heurLPLprob != null;

            if (existsLPL) {

                  modifyHeuristicProblem(JCsp.ConstraintType.LPL, jcsp.cspData.primaryList.get(j).intValue(), heurLPLprob, c);

                  GLPK.glp_simplex(heurLPLprob, parm);

                  for (int i = 1; i <= jcsp.cspData.ncell; i++) {
                      // Unlike the UPL pass, only cells without an equivalence can become
                      // suppressed here.
                      if (jcsp.cspData.equivalences[i] == 0) {
                          double yPlusL = GLPK.glp_get_col_prim(heurLPLprob, 2 * i - 1);
                          double yMinusL = GLPK.glp_get_col_prim(heurLPLprob, 2 * i);

                          if (Math.abs(yPlusL - yMinusL) > 1e-11) {
                              outputSuppression[i] = 1.0;
                              c[i] = 0.0;
                          }
                      } //if equivalences
                  } //for rows
              }

              // Unlike the UPL loop, this message is also written at j = 0.
              if ((logger.isDebugEnabled() && (j%printRang==0) && (setting.getIdCluster() == (setting.getClusterSize() - 1) || setting.getIdCluster() == 0))) {
                  logger.debug(Messages.getString("CspHeuristicManager.attackLPLS", j, TimeFormatter.format(jcsp.cspData.statisticData.getTimeInterval()))  );
              }

         }  // end for each primary for LPL problem

          if ( heurLPLprob != null ) GLPK.glp_delete_prob(heurLPLprob);
          if ((logger.isDebugEnabled() && setting.getIdCluster() == 0)) {
              printer.printSuppression(outputSuppression, Messages.getString("CspHeuristicManager.applyingHeuristicSol")) ;
          }

         return outputSuppression;
    }


    /**
     * This function builds the heuristic LP problem used to attack
     * a primary cell.
     *
     *    \Min_y { \sum c_i*(yP_i + yM_i) :
     *                         for each table equation  \sum a_l*(yP_l - yM_l) = 0
     *                         for the attacked primary p_j:  yP_j = UPL(p_j), yM_j = 0 (or yP_j = 0, yM_j = LPL(p_j))
     *                         0 <= yP_l <= UB(p_l)   if UB(p_l) and the cell value are not zero, else yP_l = 0
     *                         0 <= yM_l <= LB(p_l)   if LB(p_l) and the cell value are not zero, else yM_l = 0
     *
     * @param type                ConstraintType.UPL or ConstraintType.LPL case.
     * @param primaryID           primary ID.
     * @param c                   cell values (not modified in this function).
     * @return                    the heuristic problem, or null if the primary has no protection level of that type.
     */
   private glp_prob buildHeuristicProblem(JCsp.ConstraintType type, int primaryID, Double[] c) {

        // the primary have upl and lpl equal to zero return null
        if (type == JCsp.ConstraintType.UPL) {
            // A zero level leaves nothing to attack, so no problem is built.
            if (jcsp.cspData.upl[primaryID] == 0) return null;
        } else if (type == JCsp.ConstraintType.LPL) {
            if (jcsp.cspData.lpl[primaryID] == 0) return null;
        }

        glp_prob prob = GLPK.glp_create_prob();
        GLPK.glp_set_obj_dir(prob, GLPKConstants.GLP_MIN);

        int yPlus[] = new int[1 + jcsp.cspData.ncell];
        int yMinus[] = new int[1 + jcsp.cspData.ncell];

        /*
         * Y_plus y Y_minus son variables auxiliares que me miden los cambios
         *  respecto a la tabla inicial
         */
        for (int i = 1; i <= jcsp.cspData.ncell; i++) {
            // On a fresh problem each glp_add_cols call returns the next index, so yPlus[i] = 2i-1
            // and yMinus[i] = 2i. The 2 * i formulas below rely on this.
            yPlus[i] = GLPK.glp_add_cols(prob, 1);
            String name = "yPlus[" + i + "]";

            GLPK.glp_set_col_name(prob, yPlus[i], name);
            GLPK.glp_set_col_kind(prob, yPlus[i], GLPKConstants.GLP_CV); //x
            yMinus[i] = GLPK.glp_add_cols(prob, 1);

            name = "yMinus[" + i + "]";
            GLPK.glp_set_col_name(prob, yMinus[i], name);
            GLPK.glp_set_col_kind(prob, yMinus[i], GLPKConstants.GLP_CV); //y

            double lim = 0.0;
            if (type == JCsp.ConstraintType.UPL) {
                lim = jcsp.cspData.upl[i];
            } else if (type == JCsp.ConstraintType.LPL) {
                lim = jcsp.cspData.lpl[i];
            }

                    // fix the attacked primary's deviation to its protection level
            if (i == primaryID  && lim > 0.0)  {
                switch (type) {
                case UPL:
                    GLPK.glp_set_col_bnds(prob, 2 * i - 1, GLPKConstants.GLP_FX, jcsp.cspData.upl[i], jcsp.cspData.upl[i]);
                    GLPK.glp_set_col_bnds(prob, 2 * i, GLPKConstants.GLP_FX, 0.0, 0.0);
                    break;
                case LPL:
                    GLPK.glp_set_col_bnds(prob, 2 * i - 1, GLPKConstants.GLP_FX, 0.0, 0.0);
                    GLPK.glp_set_col_bnds(prob, 2 * i, GLPKConstants.GLP_FX, jcsp.cspData.lpl[i], jcsp.cspData.lpl[i]);
                    break;
                default:
                    break;
                }
            } else {// all objective and bounds except adversary primary
                GLPK.glp_set_obj_coef(prob, yPlus[i], c[i]);
                GLPK.glp_set_obj_coef(prob, yMinus[i], c[i]);

                // A cell may only move up when both its UB and its value are non-zero; otherwise
                // yPlus is fixed at 0. The same rule applies to yMinus with LB.
                if (jcsp.cspData.UB[i] != 0.0 && jcsp.cspData.val[i] != 0){
                    GLPK.glp_set_col_bnds(prob, 2 * i - 1, GLPKConstants.GLP_DB, 0.0, jcsp.cspData.UB[i]);
                } else {
                    GLPK.glp_set_col_bnds(prob, 2 * i - 1, GLPKConstants.GLP_FX, 0.0, 0.0);
                }
                if (jcsp.cspData.LB[i] != 0.0 && jcsp.cspData.val[i] != 0) {
                    GLPK.glp_set_col_bnds(prob, 2 * i, GLPKConstants.GLP_DB, 0.0, jcsp.cspData.LB[i]);
                } else {
                    GLPK.glp_set_col_bnds(prob, 2 * i, GLPKConstants.GLP_FX, 0.0, 0.0);
                }
            } //init bounds
        } // for de i variable


        // one equality row per table equation
        for (int i = 1; i <= jcsp.cspData.neqs; i++) {
            // Empty equations get no row, so GLPK row numbers can differ from equation numbers;
            // the name "M_" + i keeps the equation number.
            if (!jcsp.cspData.m.containsRow(i)) //if the row does not have any variable
                continue;

            int i_row = GLPK.glp_add_rows(prob, 1);
            GLPK.glp_set_row_name(prob, i_row, "M_" + i);
            GLPK.glp_set_row_bnds(prob, i_row, GLPKConstants.GLP_FX, 0.0, 0.0);

            // Each cell in the equation takes two entries, one for yPlus and one for yMinus.
            SWIGTYPE_p_int ind = GLPK.new_intArray(1 + 2 * jcsp.cspData.m.getRowLength(i));
            SWIGTYPE_p_double val = GLPK.new_doubleArray(1 + 2 * jcsp.cspData.m.getRowLength(i));

            int cnt = 1;
            for (int k = 1; k <= jcsp.cspData.ncell; k++) {
                Integer iValue = jcsp.cspData.m.getValue(i, k);
                if (iValue != null) {
                    // The coefficient a goes on yPlus and -a on yMinus, giving a*(yP - yM) = 0.
                    // For example, cells 1 and 2 with coefficients 1 and -1 give columns 1..4 with
                    // values 1, -1, -1, 1.
                    GLPK.intArray_setitem(ind, cnt, 2 * k - 1);
                    GLPK.doubleArray_setitem(val, cnt, iValue.intValue());
                    cnt++;
                    GLPK.intArray_setitem(ind, cnt, 2 * k);
                    GLPK.doubleArray_setitem(val, cnt, -iValue.intValue());
                    cnt++;
                }
            }

            // cnt was advanced past the last entry, so cnt - 1 entries are stored.
            GLPK.glp_set_mat_row(prob, i_row, cnt - 1, ind, val);
            GLPK.delete_intArray(ind);
            GLPK.delete_doubleArray(val);
        } // for de i variable rows
         return prob;
    } // build heuristic problem

   /**
    * This function updates the heuristic LP problem built by
    * {@link #buildHeuristicProblem} to attack another primary cell:
    * the attacked primary's deviation is fixed to its protection level,
    * and objective coefficients and bounds of the other cells are reset.
    *
     * @param type                ConstraintType.UPL or ConstraintType.LPL case.
     * @param primaryID           primary ID.
     * @param heuristicProblem    Model for heuristics
     * @param c                   values of c to minimize sum in the objective funct.
     */
    private void modifyHeuristicProblem(JCsp.ConstraintType type, int primaryID, glp_prob heuristicProblem, Double[] c) {

        // the primary have upl and lpl equal to zero return
        if (type == JCsp.ConstraintType.UPL) {
            if (jcsp.cspData.upl[primaryID] == 0) return ;
        } else if (type == JCsp.ConstraintType.LPL) {
            if (jcsp.cspData.lpl[primaryID] == 0) return ;
        }

        for (int i = 1; i <= jcsp.cspData.ncell; i++) {
            double lim = 0.0;
            if (type == JCsp.ConstraintType.UPL) {
                lim = jcsp.cspData.upl[i];
            } else if (type == JCsp.ConstraintType.LPL) {
                lim = jcsp.cspData.lpl[i];
            }

                    // first adversary primary bounds
            if (i == primaryID   && lim > 0.0)  {
                switch (type) {
                case UPL:
                    GLPK.glp_set_col_bnds(heuristicProblem, 2 * i - 1, GLPKConstants.GLP_FX, jcsp.cspData.upl[i], jcsp.cspData.upl[i]);
                    GLPK.glp_set_col_bnds(heuristicProblem, 2 * i, GLPKConstants.GLP_FX, 0.0, 0.0);
                    break;
                case LPL:
                    GLPK.glp_set_col_bnds(heuristicProblem, 2 * i - 1, GLPKConstants.GLP_FX, 0.0, 0.0);
                    GLPK.glp_set_col_bnds(heuristicProblem, 2 * i, GLPKConstants.GLP_FX, jcsp.cspData.lpl[i], jcsp.cspData.lpl[i]);
                    break;
                default:
                    break;
                }
            } else {// all objective and bounds except adversary primary
                // The attacked primary's objective coefficient is left as it was; its column is
                // fixed, so this only shifts the objective by a constant.
                GLPK.glp_set_obj_coef(heuristicProblem, 2 * i - 1, c[i]);
                GLPK.glp_set_obj_coef(heuristicProblem, 2 * i, c[i]);

                if (jcsp.cspData.UB[i] != 0.0 && jcsp.cspData.val[i] != 0){
                    GLPK.glp_set_col_bnds(heuristicProblem, 2 * i - 1, GLPKConstants.GLP_DB, 0.0, jcsp.cspData.UB[i]);
                } else {
                    GLPK.glp_set_col_bnds(heuristicProblem, 2 * i - 1, GLPKConstants.GLP_FX, 0.0, 0.0);
                }
                if (jcsp.cspData.LB[i] != 0.0 && jcsp.cspData.val[i] != 0) {
                    GLPK.glp_set_col_bnds(heuristicProblem, 2 * i, GLPKConstants.GLP_DB, 0.0, jcsp.cspData.LB[i]);
                } else {
                    GLPK.glp_set_col_bnds(heuristicProblem, 2 * i, GLPKConstants.GLP_FX, 0.0, 0.0);
                }
            } //init bounds
        }
    } // modyfy heurisitc problem




} //Class CspHeuristicManager
