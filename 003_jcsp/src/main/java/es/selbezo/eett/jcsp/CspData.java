package es.selbezo.eett.jcsp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * instances of this class will be the data structure of a conditional minimization problem of the uncertainty of
 * disclosure in statistical tables corresponding to the (static) Control respectively protection of confidential data,
 * such is the protection of the tables. This does not necessary the **original** protection problem, since
 * The data structure can also correspond to a variant of the problem, the hierarchical protection, or to the attacker problem.
 * 
 */
public class CspData {

	// **General instance values of the protection problem**
	public final static double ZERO = 0.00001; // value from which has to be made a modification of variable affected by
												// rounding of precision
	public final static double ZEROABS = 0.00000000001; // value from which has to be made a modification of variable
														// affected by rounding of precision
	public final static double EPSYLON = 1.0; // value from which has to be made a modification of variable affected by
												// rounding of precision

	public final static double UMBRAL = 0.499999; // Minimum value to obtain an integer value when rounding
	public final static double SLIDE = 0.0001; // Minimum step for displacing the function and reach the value of the
												// minimum with accuracy

	// Constants to indicate the type of protection problem being used
	public final static int TYPE_CB = 0;
	public final static int TYPE_BC = 1;
	public final static int TYPE_HEUR = 2;

	public final static int CLEAN_ITERATIONS_NUMBER = 2;

	// **Vector variables to cell information desired protection**
	int[] pos; // correspondence vector between column of problem May (without importance nor zeros) and row
				// of problem total
	public double[] w; // a vector of weights indexed to standardize the objective function of the linear
						// programming problem
	double[] wOriginal; // a vector of weights idnexed to standardize the objective function of the
						// linear programming problem
	public int[] val; // vector with the original original values of the microdata
	public char[] status; // the type of feature of each cell (primary, sensitive, important ...)
	/**
	 * LB and UB are read together with val for cells 1..ncell, so each needs at least ncell+1
	 * entries. They act as absolute amounts scaled by a factor x. With val=200, LB=20, UB=30 and
	 * x=1, the attacker interval is [180,230].
	 */
	public double[] LB; // vector with the lower uncertainty coefficient
	public double[] UB; // vector with upper uncertainty coefficient
	public double[] ub; // vector with the minimum ranges of protection higher primary cells (obtained
						// from coefficients of uncertainty)
	public double[] lb; // vector with the minimum ranges of protection lower primary cells (obtained from
						// coefficients of uncertainty)
	public double[] upl;
	public double[] lpl; // lower protection interval
	public double[] spl;
	int[] zeros; // a vector with the indices of the zero cells in the table
	/**
	 * Attacker reads primaries[i] for cells 1..ncell as the factor x applied to LB and UB when no
	 * solved problem is given. A 0 fixes the cell at its value.
	 */
	int[] primaries; // a vector where you store the original primary's indexes
	public List<Integer> primaryList;
	List<Integer> removedCols;
	// vector Values Nonzero dominant primary cells (to calculate upper bounds
	// protection)
	double[] b;
	ArrayList<String> hashVars;

	/**
	 * This stays null until it is assigned, so readers must check for null.
	 */
	public Map<String, String> removedHashVars = null; // map where store the replaced variable names and the original
														// names

	public StatisticData statisticData = new StatisticData();

	// ** Vector variables and constraint matrices protection problem to
	// resolutionand identification of the original cell**
	public int ncell; // value of the number of cells in the table, i.e. the number of columns of the
						// protection problem

	int nzeros; // value of the number of zeros in the original problem
	/**
	 * Attacker walks rows 1..neqs of m. buildAttackerMip reads every row, while
	 * buildAttackerSupMIP skips rows m does not contain. Rows and columns of m are 1-based, and
	 * getValue returns null for a cell not in the row.
	 */
	public int neqs; // value of the number of rows in the array -May- that covers all linear equations and
						// constraints relating to zeros of the problem
	public Matrix<Integer> m = new MapMatrix<>(); // matrix of coefficients in the equations and constraints of the
													// matrix -May- problem of
													// protected.
	public Matrix<Integer> mTranspose; // transpose matrix of coefficients in the equations and constraints of the
										// matrix -May- problem of protected.
	int[] equivalences;
	public int nPrimaries; // number of hierarchical primaries

	public int zWeight; // Weight to be taken into account for artificial primaries and generate
						// suppressions that correspond to the same (subtable) sum
	public int zVal; // Value to be taken into account for artificial primaries and generate suppressions
						// that correspond to the sum (of the subtable)
}
