/*
 * Loads a CSP problem from text into the shared CspData object, filling per-cell arrays indexed
 * from 1 and a sparse equation matrix with its right-hand side b. The first line gives a dimension
 * count. For 2, 3 or 4, the cells form a table whose equations are generated here. For 0, cells
 * are keyed by a single token and the equations are read explicitly from the input. readData must
 * run before cleanMatrix, which merges cells tied by two-term equations and then drops duplicate
 * rows, updating weights, primary flags and statistics.
 */
package es.selbezo.eett.jcsp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lector de los datos de un problema CSP.
 */
public class CspReader {

	/**
	 * Logger initialization.
	 */
	private static Logger logger = LogManager.getLogger("CspReader");

	/**
	 * Shared problem state that every method here reads and writes instead of returning data, so
	 * later consumers must use this same object.
	 */
	private CspData cspData;

	/**
	 * Constructor.
	 * 
	 * @param cspData
	 */
	public CspReader(CspData cspData) {
		this.cspData = cspData;
	}

	/**
	 * Method readData: Lee toda la informacion pertinente del fichero.
	 * 
	 * @param lopFile
	 * @return Numero de celdas.
	 * @throws IOException
	 */
	public int readData(File lopFile) throws IOException {
		// Delegates with the file name, which is used only in log messages.
		return readData(new FileReader(lopFile), lopFile.getName());
	}

	public int readData(Reader reader) throws IOException {
		// Without a name, log messages use the label "Reader".
		return readData(reader, null);
	}

	/**
	 * Returns the number of cells read, or -1 when the dimension count is unsupported or the
	 * explicit equation list is malformed. Outside the equation list, a missing line or token
	 * surfaces as an exception from parsing or tokenizing rather than as -1.
	 */
	private int readData(Reader reader, String name) throws IOException {
		StringTokenizer strtok;
		int i;
		// nzeros is reset on every call, so reading again into the same CspData starts the counter
		// from zero.
		cspData.nzeros = 0;

		name = (name == null ? "Reader" : name);

		BufferedReader br = new BufferedReader(reader);
		String emptyHash = "";
		logger.info(Messages.getString("readingLOP", name));
		
		// The first line holds the number of table dimensions, or 0 for the explicit keyed format.
		int dim = Integer.parseInt(br.readLine().trim());
		if (dim != 0) {

			strtok = new StringTokenizer(br.readLine());
			int dimSize[] = new int[dim];
			int maxDim = 0;
			cspData.ncell = 1;

			for (i = 0; i < dim; i++) {
				// Each stored extent is the read value plus one; e.g. a line "2 3" gives dimSize
				// {3, 4} and ncell 12. Cells are numbered row-major from 1 with the last dimension
				// varying fastest, which the generateEquations methods rely on.
				dimSize[i] = Integer.parseInt(strtok.nextToken()) + 1;
				cspData.ncell *= dimSize[i];
				if (dimSize[i] > maxDim) {
					maxDim = dimSize[i];
				}
			}

			if (cspData.ncell < 1) {
				logger.error(Messages.getString("CspReader.cellsNumberInvalid", name) + " \n");
			}
			if (cspData.ncell > Integer.MAX_VALUE) {
				logger.error(Messages.getString("CspReader.tooManyCells", name) + " \n");
			}

			logger.info(Messages.getString("CspReader.cspCells", Integer.valueOf(cspData.ncell)));

			cspData.hashVars = new ArrayList<String>(cspData.ncell + 1);

			String line;
			// Arrays de datos del problema en posicion 0:1,...
			cspData.pos = new int[1 + cspData.ncell];
			cspData.val = new int[1 + cspData.ncell];
			cspData.w = new double[1 + cspData.ncell];
			cspData.wOriginal = new double[1 + cspData.ncell];
			cspData.status = new char[1 + cspData.ncell];
			cspData.lb = new double[1 + cspData.ncell];
			cspData.ub = new double[1 + cspData.ncell];
			cspData.LB = new double[1 + cspData.ncell];
			cspData.UB = new double[1 + cspData.ncell];
			cspData.lpl = new double[1 + cspData.ncell];
			cspData.upl = new double[1 + cspData.ncell];
			cspData.spl = new double[1 + cspData.ncell];
			cspData.zeros = new int[1 + cspData.ncell];
			cspData.primaries = new int[1 + cspData.ncell];

			List<Integer> listPrimaries = new ArrayList<Integer>();
			int cntPrimaries = 0;

			// The placeholder at index 0 keeps list positions equal to cell numbers, so indexOf on
			// a key later yields the cell number directly.
			cspData.hashVars.add(emptyHash);
			cspData.equivalences = new int[1 + cspData.ncell];
			for (i = 1; i <= cspData.ncell; i++) {
				// Each cell line starts with dim coordinate tokens, joined with a trailing space
				// each into the key (e.g. "0 2 "). Then come the value, weight, status, lb, ub,
				// lpl, upl and spl, in that order.
				line = br.readLine();
				strtok = new StringTokenizer(line);
				String hash = "";
				for (int j = 0; j < dim; j++) {
					hash += strtok.nextToken() + " ";
				}
				cspData.hashVars.add(hash);
				cspData.pos[i] = i;
				// The value is parsed as a double and truncated toward zero, so "12.7" becomes 12.
				cspData.val[i] = (int) Double.parseDouble(strtok.nextToken());
				cspData.w[i] = Double.parseDouble(strtok.nextToken());
				cspData.wOriginal[i] = cspData.w[i];
				// Only the first character of the status token counts; 'u' marks a primary cell,
				// recorded both in the list and as a 0/1 flag.
				cspData.status[i] = strtok.nextToken().charAt(0);
				if (cspData.status[i] == 'u') {
					listPrimaries.add(Integer.valueOf(i));
					cspData.primaries[i] = 1;
					cntPrimaries++;
				} else {
					cspData.primaries[i] = 0;
				}
				cspData.lb[i] = Double.parseDouble(strtok.nextToken());
				cspData.ub[i] = Double.parseDouble(strtok.nextToken());
				// LB and UB hold the distances from the value down to lb and up to ub; e.g. val
				// 10, lb 7, ub 15 gives LB 3 and UB 5.
				cspData.LB[i] = cspData.val[i] - cspData.lb[i];
				cspData.UB[i] = cspData.ub[i] - cspData.val[i];
				cspData.lpl[i] = Double.parseDouble(strtok.nextToken());
				cspData.upl[i] = Double.parseDouble(strtok.nextToken());
				cspData.spl[i] = Double.parseDouble(strtok.nextToken());
			}
			// inserto la lista de primarias
			cspData.nPrimaries = cntPrimaries;
			cspData.primaryList = listPrimaries;

			// Set number of equations
			switch (dim) {
			// The counts match the blocks the generators emit, one equation per line of cells
			// along each dimension. For 2 dims that is one per row plus one per column, e.g. 3 + 4
			// = 7 for a 3x4 table. For 3 and 4 dims it is the sum, over each set of fixed
			// dimensions, of the product of their extents.
			case 2:
				cspData.neqs = 0;
				for (int j = 0; j < dim; j++) {
					cspData.neqs += dimSize[j];
				}
				break;

			case 3:
				cspData.neqs = dimSize[0] * dimSize[1] + dimSize[0] * dimSize[2] + dimSize[1] * dimSize[2];
				break;

			case 4:
				cspData.neqs = dimSize[0] * dimSize[1] * dimSize[2] + dimSize[0] * dimSize[1] * dimSize[3]
						+ dimSize[0] * dimSize[3] * dimSize[2] + dimSize[3] * dimSize[1] * dimSize[2];
				break;
			default:
				logger.error(Messages.getString("CspReader.badNumberDimension", Integer.valueOf(dim)));
				closeBufferedReader(br);
				return -1;
			}

			// b and m are sized for rows 1..neqs; row 0 and b[0] are not used.
			cspData.b = new double[1 + cspData.neqs];
			cspData.m = new MapMatrix<Integer>(cspData.neqs);

			switch (dim) {
			case 2:
				generateEquations2(dimSize);
				break;

			case 3:
				generateEquations3(dimSize);
				break;

			case 4:
				generateEquations4(dimSize);
				break;

			default:
				logger.error(Messages.getString("CspReader.badFormat", Integer.valueOf(dim)));
				closeBufferedReader(br);
				return -1;
			}

			if (cspData.neqs < 1) {
				logger.error(Messages.getString("CspReader.badNumberEcus", name) + " \n");
			}
			if (cspData.neqs > Integer.MAX_VALUE) {
				logger.error(Messages.getString("CspReader.tooManyEcus", name) + " \n");
			}

			logger.info(Messages.getString("CspReader.numEcus", Integer.valueOf(cspData.neqs)));

		}

		else {
			// se lee el numero de celdas en el caso de ser hipercubo = 0.
			cspData.ncell = Integer.parseInt(br.readLine().trim());
			if (cspData.ncell < 1) {
				logger.error(Messages.getString("CspReader.badNumberCells", name) + " \n");
				closeBufferedReader(br);
				return -1;
			}
			if (cspData.ncell > Integer.MAX_VALUE) {
				logger.error(Messages.getString("CspReader.tooManyCells", name) + " \n");
				return -1;
			}

			logger.info(Messages.getString("CspReader.cspCells", Integer.valueOf(cspData.ncell)));

			// creo el tamano de las estructuras de igual valor
			cspData.hashVars = new ArrayList<String>(cspData.ncell + 1);
			cspData.equivalences = new int[1 + cspData.ncell];
			// datos del problema principal en posicion 0:1,...
			cspData.pos = new int[1 + cspData.ncell];
			cspData.val = new int[1 + cspData.ncell];
			cspData.w = new double[1 + cspData.ncell];
			cspData.wOriginal = new double[1 + cspData.ncell];
			cspData.status = new char[1 + cspData.ncell];
			cspData.lb = new double[1 + cspData.ncell];
			cspData.ub = new double[1 + cspData.ncell];
			cspData.LB = new double[1 + cspData.ncell];
			cspData.UB = new double[1 + cspData.ncell];
			cspData.lpl = new double[1 + cspData.ncell];
			cspData.upl = new double[1 + cspData.ncell];
			cspData.spl = new double[1 + cspData.ncell];
			cspData.zeros = new int[1 + cspData.ncell];
			cspData.primaries = new int[1 + cspData.ncell];

			String line;
			// Creo la lista de primarias
			List<Integer> primaryList = new ArrayList<Integer>();
			int cntPrimaries = 0;

			cspData.hashVars.add(emptyHash);
			for (i = 1; i <= cspData.ncell; i++) {
				line = br.readLine();
				strtok = new StringTokenizer(line);
				// Here a cell key is the single first token, and equation lines refer to cells by
				// that key.
				cspData.hashVars.add(strtok.nextToken());
				cspData.pos[i] = i;
				cspData.val[i] = (int) Double.parseDouble(strtok.nextToken());
				cspData.w[i] = Double.parseDouble(strtok.nextToken());
				cspData.wOriginal[i] = cspData.w[i];
				cspData.status[i] = strtok.nextToken().charAt(0);
				if (cspData.status[i] == 'u') {
					primaryList.add(Integer.valueOf(i));
					cspData.primaries[i] = 1;
					cntPrimaries++;
				} else {
					cspData.primaries[i] = 0;
				}
				cspData.lb[i] = Double.parseDouble(strtok.nextToken());
				cspData.ub[i] = Double.parseDouble(strtok.nextToken());
				cspData.LB[i] = cspData.val[i] - cspData.lb[i];
				cspData.UB[i] = cspData.ub[i] - cspData.val[i];
				cspData.lpl[i] = Double.parseDouble(strtok.nextToken());
				cspData.upl[i] = Double.parseDouble(strtok.nextToken());
				cspData.spl[i] = Double.parseDouble(strtok.nextToken());
			}

			// inserto la lista de primarias
			cspData.nPrimaries = cntPrimaries;
			cspData.primaryList = primaryList;

			// After the cell lines comes the equation count, then one line per equation.
			line = br.readLine();
			cspData.neqs = Integer.parseInt(line.trim());

			// se comprueba que el problema sea valido antes de encajarlo en
			// memoria
			if (cspData.neqs < 1) {
				logger.error(Messages.getString("CspReader.badNumberEcus", name) + " \n");
			}
			if (cspData.neqs > Integer.MAX_VALUE) {
				logger.error(Messages.getString("CspReader.tooManyEcus", name) + " \n");
			}

			logger.info(Messages.getString("CspReader.numEcus", Integer.valueOf(cspData.neqs)));

			cspData.b = new double[1 + cspData.neqs];
			cspData.m = new MapMatrix<Integer>(cspData.neqs);

			// se leen los datos
			String[] words;
			StringTokenizer strtokVars;

			for (i = 1; i <= cspData.neqs; i++) {
				line = br.readLine();
				if (line == null) {
					// Si no hemos podido leer la linea --> acabamos
					logger.error(Messages.getString("CspReader.errReadingEqNumbe"));
					try {
						br.close();
					} catch (Exception e) {
					}
					return -1;
				}
				// An equation line is a label, a colon, then its terms. Only the text after the
				// first colon (up to any second one) is used, and a line without a colon fails the
				// read.
				words = line.split(":");
				if (words.length < 2) {
					logger.error(Messages.getString("CspReader.badEquation", line));
					try {
						br.close();
					} catch (Exception e) {
					}
					return -1;
				}
				line = words[1];
				line = line.replaceAll("[ [ ]]", " ");
				// Parentheses become spaces so the text splits into alternating key and
				// coefficient tokens, which is why the row is sized with half the token count.
				line = line.replaceAll("[()]", " ");
				strtokVars = new StringTokenizer(line);
				cspData.m.addRow(i, strtokVars.countTokens() / 2);
				while (strtokVars.hasMoreTokens()) {
					// The key is looked up by name in hashVars, so the column number equals the
					// cell number.
					int pos = cspData.hashVars.indexOf(strtokVars.nextToken());
					int coef = Integer.parseInt(strtokVars.nextToken());
					cspData.m.setValue(i, pos, coef);
					// las variables con -1 son la parte derecha de la ecuacion
					if (coef == -1) {
						cspData.b[i] = cspData.val[pos];
					}
					
				}
			}
		}
		// Cerramos del bufered
		closeBufferedReader(br);
		return cspData.ncell;
	}

	/**
	 * An IOException on close is swallowed so it cannot change the result of the read.
	 */
	protected void closeBufferedReader(BufferedReader br)  {
		// Cerramos del bufered
		try {
			br.close();
		} catch (IOException e) { 
		}
	}

	/**
	 * Emits four blocks for a 4-dimensional table, each fixing three coordinates and running over
	 * the fourth: the last, then the third, the second and the first. In each equation the cell
	 * whose running coordinate is 0 gets -1 and gives its value to b, and the others get +1. Each
	 * block starts after the rows of the blocks before it, and the total matches the neqs formula
	 * in readData.
	 */
	private void generateEquations4(int[] dimSize) {

		int nDim1 = dimSize[0];
		int nDim2 = dimSize[1];
		int nDim3 = dimSize[2];
		int nDim4 = dimSize[3];

		int neqs = 0;

		for (int i = 0; i < nDim1; i++) {
			for (int j = 0; j < nDim2; j++) {
				for (int k = 0; k < nDim3; k++) {
					// The cell number for (i, j, k, l) is i*n2*n3*n4 + j*n3*n4 + k*n4 + l + 1. Row
					// numbers within a block follow the same row-major order over the fixed
					// coordinates.
					int pos = neqs + k + i * nDim2 * nDim3 + j * nDim3 + 1;
					cspData.m.addRow(pos, nDim4);
					cspData.b[pos] = cspData.val[i * nDim2 * nDim3 * nDim4 + j * nDim3 * nDim4 + k * nDim4 + 1];
					for (int l = 0; l < nDim4; l++) {
						cspData.m.setValue(pos, i * nDim2 * nDim3 * nDim4 + j * nDim3 * nDim4 + k * nDim4 + l + 1,
								(l != 0 ? 1 : -1));
					}
				}
			}
		}

		// The second block starts after the n1*n2*n3 rows of the first.
		neqs = nDim1 * nDim2 * nDim3;
		for (int i = 0; i < nDim1; i++) {
			for (int j = 0; j < nDim2; j++) {
				for (int k = 0; k < nDim4; k++) {
					int pos = neqs + k + i * nDim2 * nDim4 + j * nDim4 + 1;
					cspData.m.addRow(pos, nDim3);
					cspData.b[pos] = cspData.val[i * nDim2 * nDim3 * nDim4 + j * nDim3 * nDim4 + k + 1];
					for (int l = 0; l < nDim3; l++) {
						cspData.m.setValue(pos, i * nDim2 * nDim3 * nDim4 + j * nDim3 * nDim4 + l * nDim4 + k + 1,
								(l != 0 ? 1 : -1));
					}
				}
			}
		}

		neqs = neqs + nDim1 * nDim2 * nDim4;
		for (int i = 0; i < nDim1; i++) {
			for (int j = 0; j < nDim4; j++) {
				for (int k = 0; k < nDim3; k++) {
					int pos = neqs + k + i * nDim3 * nDim4 + j * nDim3 + 1;
					cspData.m.addRow(pos, nDim2);
					cspData.b[pos] = cspData.val[i * nDim2 * nDim3 * nDim4 + k * nDim4 + j + 1];
					for (int l = 0; l < nDim2; l++) {
						cspData.m.setValue(pos, i * nDim2 * nDim3 * nDim4 + l * nDim3 * nDim4 + k * nDim4 + j + 1,
								(l != 0 ? 1 : -1));
					}
				}
			}
		}

		neqs = neqs + nDim1 * nDim4 * nDim3;
		for (int i = 0; i < nDim4; i++) {
			for (int j = 0; j < nDim2; j++) {
				for (int k = 0; k < nDim3; k++) {
					int pos = neqs + k + i * nDim2 * nDim3 + j * nDim3 + 1;
					cspData.m.addRow(pos, nDim1);
					cspData.b[pos] = cspData.val[j * nDim3 * nDim4 + k * nDim4 + i + 1];
					for (int l = 0; l < nDim1; l++) {
						cspData.m.setValue(pos, l * nDim2 * nDim3 * nDim4 + j * nDim3 * nDim4 + k * nDim4 + i + 1,
								(l != 0 ? 1 : -1));
					}
				}
			}
		}
	}

	/**
	 * Three-dimensional version: rows 1..n1*n2 run over the third coordinate, the next n1*n3 over
	 * the second, and the last n2*n3 over the first. Extents {2, 3, 4} give 6, 8 and 12 rows, 26
	 * in total, as readData computes.
	 */
	private void generateEquations3(int[] dimSize) {

		int nDim1 = dimSize[0];
		int nDim2 = dimSize[1];
		int nDim3 = dimSize[2];

		for (int i = 0; i < nDim1; i++) {
			for (int j = 0; j < nDim2; j++) {
				int pos = j + i * nDim2 + 1;
				cspData.m.addRow(pos, nDim3);
				cspData.b[pos] = cspData.val[i * nDim2 * nDim3 + j * nDim3 + 1];
				for (int k = 0; k < nDim3; k++) {
					// The cell number for (i, j, k) is i*n2*n3 + j*n3 + k + 1, and the k = 0 cell
					// gets -1.
					cspData.m.setValue(pos, i * nDim2 * nDim3 + j * nDim3 + k + 1, (k != 0 ? 1 : -1));
				}
			}
		}

		int neqs = nDim2 * nDim1;

		for (int i = 0; i < nDim1; i++) {
			for (int j = 0; j < nDim3; j++) {
				int pos = neqs + j + i * nDim3 + 1;
				cspData.m.addRow(pos, nDim2);
				cspData.b[pos] = cspData.val[i * nDim3 * nDim2 + j + 1];
				for (int k = 0; k < nDim2; k++) {
					cspData.m.setValue(pos, i * nDim3 * nDim2 + k * nDim3 + j + 1, (k != 0 ? 1 : -1));
				}
			}
		}

		neqs = neqs + nDim1 * nDim3;

		for (int i = 0; i < nDim2; i++) {
			for (int j = 0; j < nDim3; j++) {
				int pos = neqs + j + i * nDim3 + 1;
				cspData.m.addRow(pos, nDim1);
				cspData.b[pos] = cspData.val[i * nDim3 + j + 1];
				for (int k = 0; k < nDim1; k++) {
					cspData.m.setValue(pos, k * nDim3 * nDim2 + i * nDim3 + j + 1, (k != 0 ? 1 : -1));
				}
			}
		}

		neqs = neqs + nDim2 * nDim3;
	}

	/**
	 * Two-dimensional version: row equations occupy rows 1..n1, column equations rows n1+1..n1+n2.
	 * With extents {3, 4}, row 1 spans cells 1..4 with cell 1 at -1 and b[1] = val[1]; column 2 is
	 * row 5, spanning cells 2, 6 and 10 with cell 2 at -1.
	 */
	private void generateEquations2(int[] dimSize) {
		int nDim1 = dimSize[0];
		int nDim2 = dimSize[1];

		for (int i = 1; i <= nDim1; i++) {
			cspData.m.addRow(i, nDim2);
			cspData.b[i] = cspData.val[(i - 1) * nDim2 + 1];
			for (int j = 0; j < nDim2; j++) {
				cspData.m.setValue(i, ((i - 1) * nDim2 + j + 1), j != 0 ? 1 : -1);
			}
		}

		for (int j = 1; j <= nDim2; j++) {
			cspData.m.addRow(j + nDim1, nDim1);
			cspData.b[j + nDim1] = cspData.val[j];
			for (int i = 0; i < nDim1; i++) {
				cspData.m.setValue(j + nDim1, j - 1 + i * nDim2 + 1, (i != 0) ? 1 : -1);
			}
		}
	}

	/**
	 * Runs cell merging first, then deleteDuplicatedRows on the merged matrix. Its result is taken
	 * as the number of remaining equations, so the logged duplicate count is neqs minus that
	 * result.
	 */
	public void cleanMatrix() {
		// elimino las filas y columnas duplicadas
		int nduplicatedCells = cleanDuplicatedCells();

		logger.info(Messages.getString("CspReader.duplicatedCells", Integer.valueOf(nduplicatedCells)));

		// elimino las filas duplicadas
		int nFinalEquations = cspData.m.deleteDuplicatedRows();

		logger.info(Messages.getString("CspReader.duplicatedEquations", Integer.valueOf(cspData.neqs - nFinalEquations)));
		logger.info(Messages.getString("CspReader.finalProblem", Integer.valueOf(cspData.ncell - nduplicatedCells), Integer.valueOf(nFinalEquations)));
		// Statistics keep the read sizes as initial and the merged sizes as final; ncell and neqs
		// themselves are left unchanged.
		cspData.statisticData.setNcellIni(cspData.ncell);
		cspData.statisticData.setNeqsIni(cspData.neqs);
		cspData.statisticData.setNcellFin(cspData.ncell - nduplicatedCells);
		cspData.statisticData.setNeqsFin(nFinalEquations);
	}

	/**
	 * Merges pairs of cells that a two-term equation ties together, moving their coefficients and
	 * per-cell data onto the surviving cell. Returns the number of equivalences recorded.
	 */
	public int cleanDuplicatedCells() {

		Matrix<Integer> m = cspData.m;

		int nEquivalences = 0;
		for (int i = 1; i <= cspData.neqs; i++) {

			int sumaRow = 0;
			if (cspData.m.containsRow(i)) {
				for (Integer value : cspData.m.getRowValues(i)) {
					sumaRow += value;
				}
			}

			// A row with exactly two entries summing to 0, such as -1 and +1, ties its two cells.
			// The higher cell number maps to the lower, and only the first mapping found for a
			// cell is kept; e.g. a row with cells 5 (-1) and 7 (+1) sets equivalences[7] = 5.
			if (m.getRowLength(i) == 2 && sumaRow == 0) {
				if (m.getKeyOfPosition(i, 1) >= m.getKeyOfPosition(i, 2)) {
					if (cspData.equivalences[m.getKeyOfPosition(i, 1)] == 0) {
						cspData.equivalences[m.getKeyOfPosition(i, 1)] = m.getKeyOfPosition(i, 2);
						nEquivalences++;
					}
				} else if (cspData.equivalences[m.getKeyOfPosition(i, 2)] == 0) {
					cspData.equivalences[m.getKeyOfPosition(i, 2)] = m.getKeyOfPosition(i, 1);
					nEquivalences++;
				}
			}
		}

		for (int i = 1; i <= cspData.neqs; i++) {
			// Cells are visited from the highest number down because each maps to a lower one.
			// With 7 mapped to 5 and 5 to 3, the coefficient of 7 moves to 5 first and is then
			// carried to 3 in the same pass.
			for (int j = cspData.ncell; j >= 1; j--) {
				Integer iValue1 = m.getValue(i, j);

				if ((iValue1 != null) && (cspData.equivalences[j] != 0)) {

					// The merged cell's coefficient is added to the target's. If they cancel, e.g.
					// +1 and -1, the target entry is removed too, so the tying equation ends up
					// empty.
					m.setValue(i, j, null);
					Integer iValue2 = m.getValue(i, cspData.equivalences[j]);

					if (iValue2 != null) {
						iValue1 += m.getValue(i, cspData.equivalences[j]);
					}

					if (iValue1 != 0) {
						m.setValue(i, cspData.equivalences[j], iValue1);
					} else {
						m.setValue(i, cspData.equivalences[j], null);
					}
				}
			}

		}

		// Recalculo la lista de primarias
		List<Integer> primaryList = new ArrayList<Integer>();
		int cntPrimaries = 0;

		// Cells are walked in ascending order so a lower cell's entry in removedHashVars exists
		// before higher cells that point to it are resolved. Each removed key thus maps to the
		// last cell of its chain: 5 maps to 3 first, then 7 maps to 3 rather than 5.
		for (int j = 1; j <= cspData.ncell; j++) {
			if (cspData.equivalences[j] != 0) {
				String key = cspData.hashVars.get(j);
				String valor = cspData.hashVars.get(cspData.equivalences[j]);
				if (cspData.removedHashVars.containsKey(valor)) {
					cspData.removedHashVars.put(key, cspData.removedHashVars.get(valor));
				} else {
					cspData.removedHashVars.put(key, valor);
				}
				// A primary merged cell makes its target primary too. When the target was itself
				// merged away, the chain's final cell found through removedHashVars is listed
				// instead.
				if (cspData.status[j] == 'u') {
					cspData.status[cspData.equivalences[j]] = 'u';
					cspData.primaries[cspData.equivalences[j]] = 1;
					if (primaryList.contains(j)) {
						primaryList.remove(j);
					}
					if (!primaryList.contains(cspData.equivalences[j])) {
						String equivalente = cspData.removedHashVars.get(valor);
						Integer posicion = cspData.hashVars.indexOf(equivalente);
						if (!primaryList.contains(posicion)) {
							primaryList.add(Integer.valueOf(posicion > 0 ? posicion : cspData.equivalences[j]));
							cntPrimaries++;
						}
					}
				}
				// The surviving cell takes the summed weight and the larger lpl, upl, spl, zeros
				// and primaries value of the pair. The merged cell's zeros and primaries are then
				// cleared.
				cspData.w[cspData.equivalences[j]] = cspData.w[j] + cspData.w[cspData.equivalences[j]];
				cspData.lpl[cspData.equivalences[j]] = (cspData.lpl[j] > cspData.lpl[cspData.equivalences[j]]) ? cspData.lpl[j] : cspData.lpl[cspData.equivalences[j]];
				cspData.upl[cspData.equivalences[j]] = (cspData.upl[j] > cspData.upl[cspData.equivalences[j]]) ? cspData.upl[j] : cspData.upl[cspData.equivalences[j]];
				cspData.spl[cspData.equivalences[j]] = (cspData.spl[j] > cspData.spl[cspData.equivalences[j]]) ? cspData.spl[j] : cspData.spl[cspData.equivalences[j]];
				cspData.zeros[cspData.equivalences[j]] = (cspData.zeros[j] > cspData.zeros[cspData.equivalences[j]]) ? cspData.zeros[j] : cspData.zeros[cspData.equivalences[j]];
				cspData.primaries[cspData.equivalences[j]] = (cspData.primaries[j] > cspData.primaries[cspData.equivalences[j]]) ? cspData.primaries[j] : cspData.primaries[cspData.equivalences[j]];

				cspData.zeros[j] = 0;
				cspData.primaries[j] = 0;
			} else {
				// Unmerged primary cells are listed once each.
				if (cspData.status[j] == 'u') {
					if (!primaryList.contains(j)) {
						primaryList.add(Integer.valueOf(j));
						cspData.primaries[j] = 1;
						cntPrimaries++;
					}
				}
			}
		}
		// nPrimaries and primaryList are replaced by the recomputed values.
		cspData.nPrimaries = cntPrimaries;
		cspData.primaryList = primaryList;

		return nEquivalences;
	}

}
