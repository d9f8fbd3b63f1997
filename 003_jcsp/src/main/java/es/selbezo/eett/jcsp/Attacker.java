package es.selbezo.eett.jcsp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.gnu.glpk.GLPK;
import org.gnu.glpk.GLPKConstants;
import org.gnu.glpk.SWIGTYPE_p_double;
import org.gnu.glpk.SWIGTYPE_p_int;
import org.gnu.glpk.glp_prob;

/**
 * Constructor de los modelos para determinar el intervalo de confianza para altas sensibilidades
 * 
 */
public class Attacker {

	private static Logger logger = LogManager.getLogger("Attacker"); 

	CspData cspdata;
	glp_prob prob;
	glp_prob originalProblem;
	int[] x;

	/**
	 * 
	 * @param originalProblem
	 *            problema original
	 * @param originalCspData CspData
	 */
	public Attacker (glp_prob originalProblem, CspData originalCspData) {
		this.originalProblem = originalProblem;
		this.cspdata = originalCspData;
	}

	/**
	 * Construye un problema MIP para determinar las condiciones de prote-
	 * ccion para una celda particular cellID.
	 * 
	 * @param origProb
	 *            problema original
	 * @param origCspData CspData
	 * @param cellID
	 *            , of the origProb
	 * @return MIP problem
	 */
	public glp_prob buildAttacker(glp_prob origProb, CspData origCspData, int cellID) {
		this.originalProblem = origProb;
		this.cspdata = origCspData;
		
		// Builds the same maximisation problem as buildAttackerUPL.
		return buildAttackerMip(cellID, GLPKConstants.GLP_MAX, origProb);
	}

	/**
	 * Determina el intervalo (superior) de protección de una celda particular
	 * 
	 * @param origProb
	 *            , Problema original
	 * @param origCspData CspData
	 * @param cellID
	 *            , celda concreta 
	 * @return MIP , problema de maximización para determinar el intervalo superior de protección
	 */
	public glp_prob buildAttackerUPL(glp_prob origProb, CspData origCspData, int cellID) {
		this.originalProblem = origProb;
		this.cspdata = origCspData;
		return buildAttackerMip(cellID, GLPKConstants.GLP_MAX, origProb);
	}

	/**
	 * @param origProb
	 *            MIP problem
	 * @param origCspData CspData
	 * @param cellID
	 *            celda concreta
	 * @return MIP , lower protection problem for the cell cellID
	 */
	public glp_prob buildAttackerLPL(glp_prob origProb, CspData origCspData, int cellID) {
		this.originalProblem = origProb;
		this.cspdata = origCspData;
		return buildAttackerMip(cellID, GLPKConstants.GLP_MIN, origProb);
	}

	/**
	 * Construye un problema MIP, para la determinación del intervalo superior de protección, a partir de una solución inicial
	 * 
	 * @param supIni array de supresiones iniciales
	 * @param origCspData CspData
	 * @param cellID celda sobre la que se está trabajando
	 * @return MIP problem
	 */
	public glp_prob buildAttackerSupUPL(Double[] supIni, CspData origCspData, int cellID) {
		// No original problem here, so column bounds come only from the given suppressions.
		this.originalProblem = null;
		this.cspdata = origCspData;
		return buildAttackerSupMIP(cellID, GLPKConstants.GLP_MAX, supIni);
	}

	/**
	 * Crea un MIP para calcular el intervalo inferior a partir de una solución inicial
	 * 
	 * @param supIni array de supresiones iniciales
	 * @param origCspData  CspData
	 * @param cellID celda sobre la que se está trabajando
	 * @return MIP problem
	 */
	public glp_prob buildAttackerSupLPL(Double[] supIni, CspData origCspData, int cellID) {
		this.originalProblem = null;
		this.cspdata = origCspData;
		return buildAttackerSupMIP(cellID, GLPKConstants.GLP_MIN, supIni);
	}

	/**
	 * Creates and MIP Model to determine protection ranges for cell cellID.
	 * The problem is always maximized; for GLP_MIN the objective coefficient
	 * of the cell is negated.
	 * 
	 * @param cellID id celda
	 * @param type tipo de entrada
	 * @param origProb problema original, o null para usar las celdas primarias
	 * @return , problema attacker configurado
	 */
	private glp_prob buildAttackerMip(int cellID, int type,
	            glp_prob origProb) {

		SWIGTYPE_p_int intp;
		SWIGTYPE_p_double dblp;

		// Each build replaces prob without deleting the previous one. The returned problem is also
		// kept for getProb.
		this.prob = GLPK.glp_create_prob();
		// The direction is always maximise. For LPL the cell's coefficient is -1, so the optimum
		// is the negated lower value.
		GLPK.glp_set_obj_dir(prob, GLPKConstants.GLP_MAX);
		// Index 0 is unused, matching GLPK's 1-based column and row numbers.
		int[] y = new int[1 + cspdata.ncell];
		double[] x = new double[1 + cspdata.ncell];
		for (int i = 1; i <= cspdata.ncell; i++) {
			y[i] = GLPK.glp_add_cols(prob, 1);
			String name = "y[" + i + "]";
			GLPK.glp_set_col_name(prob, y[i], name);
			GLPK.glp_set_col_kind(prob, y[i], GLPKConstants.GLP_CV);
			// This placeholder bound (lower 0, no upper) is replaced per cell in the loop below.
			GLPK.glp_set_col_bnds(prob, y[i], GLPKConstants.GLP_LO, 0.0, 0.0);
		}
		if (type == GLPKConstants.GLP_MAX) {
			GLPK.glp_set_obj_coef(prob, y[cellID], 1.0);
		} else { // LPL
			GLPK.glp_set_obj_coef(prob, y[cellID], -1.0);
		}

		for (int i = 1; i <= cspdata.neqs; i++) {

			int row = GLPK.glp_add_rows(prob, 1);

			// Rows must be added one by one so the row number matches the count. On a mismatch the
			// error is logged and null is returned, and the created problem is dropped.
			if (row != GLPK.glp_get_num_rows(prob)) {
				logger.error(Messages.getString("Attacker.attackerMIP", row));
				return null;
			}

			// Every equation gets a row, even one absent from m. buildAttackerSupMIP skips such
			// rows instead.
			GLPK.glp_set_row_name(prob, row, "gamma_" + i);
			GLPK.glp_set_row_bnds(prob, row, GLPKConstants.GLP_FX, 0.0, 0.0);


			// GLPK arrays are 1-based, hence the extra slot. They are freed once glp_set_mat_row
			// has copied the row.
			intp = GLPK.new_intArray(1 + cspdata.m.getRowLength(i));
			dblp = GLPK.new_doubleArray(1 + cspdata.m.getRowLength(i));

			// cnt ends at getRowLength(i)+1. The count passed to glp_set_mat_row must equal the
			// entries actually filled.
			for (int k = 1, cnt = 1; k <= cspdata.ncell; k++) {
				Integer iValue = cspdata.m.getValue(i, k);
				if (iValue != null) {
					GLPK.intArray_setitem(intp, cnt, k);
					GLPK.doubleArray_setitem(dblp, cnt, iValue.intValue());
					cnt++;
				}
			}

			GLPK.glp_set_mat_row(prob, row, cspdata.m.getRowLength(i), intp, dblp);

			GLPK.delete_intArray(intp);
			GLPK.delete_doubleArray(dblp);

		}
		
		// Bounds are set by column i, relying on y[i] == i. That holds because columns were added
		// in order to an empty problem.
		for (int i = 1; i <= cspdata.ncell; i++) {
			if (origProb != null){
				x[i] = GLPK.glp_get_col_prim(origProb, i);
			} else {
				/* no hay problema original, se usan las celdas primarias */
				x[i] = cspdata.primaries[i]; 
			}

			// The interval is [val-LB*x, val+UB*x]. For val=100, LB=10, UB=20: x=1 gives [90,120],
			// and x=0 gives [100,100], which is fixed with GLP_FX.
			if (cspdata.val[i] - cspdata.LB[i] * x[i] == cspdata.val[i] + cspdata.UB[i] * x[i]) {
				GLPK.glp_set_col_bnds(prob, i, GLPKConstants.GLP_FX, cspdata.val[i] - cspdata.LB[i] * x[i], cspdata.val[i] + cspdata.UB[i] * x[i]);
			} else {
				GLPK.glp_set_col_bnds(prob, i, GLPKConstants.GLP_DB, cspdata.val[i] - cspdata.LB[i] * x[i], cspdata.val[i] + cspdata.UB[i] * x[i]);
			}
		}

		return prob;
	}

	/**
	 * Actualiza el problema attacker con una nueva solucion
	 * 
	 * @param xSolution solucion de la que actualizar el problema
	 * @param cspdata CspData
	 * @param glpProb problema a actualizar
	 * @param type tipo de problema
	 * @param cellID celda sobre la que se está determinando el intervalo
	 */
	public void modifyProb(Double[] xSolution, CspData cspdata, glp_prob glpProb, int type, int cellID) {
            double ub;
            double lb;
				for (int i = 1; i <= cspdata.ncell; i++) {
					// xSolution must hold non-null entries for indices 1..ncell. A null entry
					// throws NullPointerException.
					lb = cspdata.val[i] - cspdata.LB[i] * xSolution[i].doubleValue();
					ub = cspdata.val[i] + cspdata.UB[i] * xSolution[i].doubleValue();
					// Uses a 1e-5 tolerance instead of exact equality, and pins the cell at val
					// rather than at lb or ub.
					if (ub - lb < 1.0e-5) {
						// Intervalo degenerado: la celda se fija a su valor
						lb = cspdata.val[i];
						ub = cspdata.val[i];
						GLPK.glp_set_col_bnds(glpProb, i, GLPKConstants.GLP_FX, lb, ub);
					} else {
						GLPK.glp_set_col_bnds(glpProb, i, GLPKConstants.GLP_DB, lb, ub);
					}

					// Every coefficient is rewritten, so only cellID stays nonzero. Its sign gives
					// max or min while the problem direction is left unchanged.
					if (i == cellID) {
						if (type == GLPKConstants.GLP_MAX) {
							GLPK.glp_set_obj_coef(glpProb, cellID, 1);
						} else {
							GLPK.glp_set_obj_coef(glpProb, cellID, -1);
						}
					} else {
						GLPK.glp_set_obj_coef(glpProb, i, 0);
					}
				}
	}
	
	/**
	 * Construye el problema attacker a partir de una solución de supresiones inicial,
	 * con la dirección de optimización indicada por <code>type</code>.
	 */
	private glp_prob buildAttackerSupMIP(int cellID, int type,
	            Double[] initialSup) {

		SWIGTYPE_p_int intp;
		SWIGTYPE_p_double dblp;

		this.prob = GLPK.glp_create_prob();
		// Unlike buildAttackerMip, the direction comes from type and the coefficient stays +1.
		GLPK.glp_set_obj_dir(prob, type);
		int[] y = new int[1 + cspdata.ncell];
		double[] x =  new double[1 + cspdata.ncell];
		for (int i = 1; i <= cspdata.ncell; i++) {
			y[i] = GLPK.glp_add_cols(prob, 1);
			String name = "y[" + i + "]";
			GLPK.glp_set_col_name(prob, y[i], name);
			GLPK.glp_set_col_kind(prob, y[i], GLPKConstants.GLP_CV);
			GLPK.glp_set_col_bnds(prob, y[i], GLPKConstants.GLP_LO, 0.0, 0.0);
		}
		GLPK.glp_set_obj_coef(prob, y[cellID], 1.0);

		for (int i = 1; i <= cspdata.neqs; i++) {

			// Equations without a row in m are skipped, so GLPK row numbers can differ from i. The
			// name keeps i.
			if (cspdata.m.containsRow(i)) {
				int row = GLPK.glp_add_rows(prob, 1);
				GLPK.glp_set_row_name(prob, row, "M_" + i);
				GLPK.glp_set_row_bnds(prob, row, GLPKConstants.GLP_FX, 0.0, 0.0);


				intp = GLPK.new_intArray(1 + cspdata.m.getRowLength(i));
				dblp = GLPK.new_doubleArray(1 + cspdata.m.getRowLength(i));
	
				for (int k = 1, cnt = 1; k <= cspdata.ncell; k++) {
					Integer iValue = cspdata.m.getValue(i, k);
					if (iValue != null) {
						GLPK.intArray_setitem(intp, cnt, k);
						GLPK.doubleArray_setitem(dblp, cnt, iValue.intValue());
						cnt++;
					}
				}
	
				GLPK.glp_set_mat_row(prob, row, cspdata.m.getRowLength(i), intp, dblp);
	
				GLPK.delete_intArray(intp);
				GLPK.delete_doubleArray(dblp);
			}
		}

		for (int i = 1; i <= cspdata.ncell; i++) {

			// initialSup is read at 1..ncell. A null entry throws NullPointerException.
			x[i] = initialSup[i].doubleValue(); 

			if (cspdata.val[i] - cspdata.LB[i] * x[i] == cspdata.val[i] + cspdata.UB[i] * x[i]) {
				GLPK.glp_set_col_bnds(prob, i, GLPKConstants.GLP_FX, cspdata.val[i] - cspdata.LB[i] * x[i], cspdata.val[i] + cspdata.UB[i] * x[i]);
			} else {
				GLPK.glp_set_col_bnds(prob, i, GLPKConstants.GLP_DB, cspdata.val[i] - cspdata.LB[i] * x[i], cspdata.val[i] + cspdata.UB[i] * x[i]);
			}
		}

		return prob;
	}

	/**
	 * <p>Función que permite modificar las condiciones del problema <code>glpProb</code> con los resultados de la supresión</p>
	 * 
	 * @param sup solución de supresiones
	 * @param cspData organizado en {@link CspData}
	 * @param primaryCell celda primaria concreta
	 * @param glpProb problema problema GLPK que va a ser asignado y sobre el que se va a trabajar
	 */
	public void modifySuppressionProblem(Double[] sup, CspData cspData, int primaryCell, glp_prob glpProb){
		// The problem direction is not changed. Only primaryCell gets coefficient 1, and all
		// others are reset to 0.
		int i;

		double[] x = new double[1 + cspData.ncell];
		for (int j = 1; j <= cspData.ncell; j++) {
			i = j;
			if (i == primaryCell) {
				GLPK.glp_set_obj_coef(glpProb, i, 1.0);
			} else {
				GLPK.glp_set_obj_coef(glpProb, i, 0.0);
			}
			x[i] = sup[j].doubleValue(); 
			// Same bound rule as when building: equal limits are fixed, otherwise double-bounded.
			if (cspData.val[i] - cspData.LB[i] * x[i] == cspData.val[i] + cspData.UB[i] * x[i]) {
				GLPK.glp_set_col_bnds(glpProb, i, GLPKConstants.GLP_FX, cspData.val[i] - cspData.LB[i] * x[i], cspData.val[i] + cspData.UB[i] * x[i]);
			} else {
				GLPK.glp_set_col_bnds(glpProb, i, GLPKConstants.GLP_DB, cspData.val[i] - cspData.LB[i] * x[i], cspData.val[i] + cspData.UB[i] * x[i]);
			}
		}		
	}
	
	/**
	 * @return último problema construido
	 */

	public glp_prob getProb() {
		return prob;
	}

}
