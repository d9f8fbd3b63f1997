/*
 * Writes and formats the results of a cell suppression solve held by the parent JCsp: solution
 * files listing suppressed variables with information-loss totals, error files, a tab-separated
 * statistics log, copies of the input file, and progress and status strings for logging. Solution
 * arrays are indexed from 1 to cspData.ncell, and slot 0 is never read. Where equivalences[i] is
 * positive, cell i takes its value from that other index. writeOutputFile resets and refills the
 * shared totals zWeight and zVal in cspData.
 */
package es.selbezo.eett.jcsp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.gnu.glpk.GLPK;

public class CspPrinter{
	
	/**
	 * Every method here logs under this one named logger, which is shared by all instances.
	 */
	private static Logger logger = LogManager.getLogger("CspPrinter");
	
	/** Parent JCsp */
	protected JCsp jcsp;
	
	/** To write info. */
	private FileWriter fWrLog;
	
	/** To write the header. */
	private boolean header;
	
	public CspPrinter(JCsp jcsp){
		this.jcsp = jcsp;		
	}	
		
	/**
	 * Builds tab-separated lists of each cell's value and working weight w. It sums w and val only
	 * for cells counted as suppressed, and ignores equivalences.
	 */
	private void printSolution(Double[] suppression, String title){
		String strTmp = "[";
		String weights = "[";
		double zHeur=0, valHeur =0;
		for(int i = 1 ; i<=jcsp.cspData.ncell; i++){
			// 10E-06 is 1e-5, so a value of 0.99995 counts as suppressed (1.00004 > 1) but 0.9999
			// does not (0.99991).
			if(suppression[i] + 10E-06 > 1){
				zHeur += jcsp.cspData.w[i];
				valHeur += jcsp.cspData.val[i];
			}
			strTmp += "\t "+suppression[i];
			weights += "\t "+jcsp.cspData.w[i];
		}
		strTmp += "]";
		weights += "]";
				
		logger.info("******* Begin "+title+" *******");
		logger.info("SUPRS = "+strTmp);
		logger.info("Weights = "+weights);
		logger.info("zHeur = "+zHeur);
		logger.info("valHeur = "+valHeur);
		logger.info("******* End "+title+" *******");
	}
	
	/**
	 * The error file is named after the input file without its extension, plus ".err", and records
	 * the failing solver result code.
	 */
	public void writeSolveError(int res){

		String outputFile = jcsp.setting.getNameInputFileWithoutExtension() + ".err";
		
		// Swaps the "inputDirName/" part of the path for Setting.ERRORS. If that text is absent,
		// the path is left unchanged.
		outputFile =  outputFile.replace(jcsp.setting.getInputDirectory().getName()+"/", Setting.ERRORS);
		
		File output = new File(outputFile);
		
		FileWriter fWr = null;
		try
		{
			fWr = new FileWriter(output);
			fWr.write(Messages.getString("JCsp.solNoFound") + res + "\n");
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}		
		finally
		{
			if (fWr != null){
				try
				{
					fWr.close();
				}
				catch(IOException e) { }
			}
		}		
	}

	/**
	 * Writes the output files.
	 * @param xSolution
	 * @param time
	 * @param heur
	 */
	public void writeOutput(Double[] xSolution, boolean time, boolean heur){
		String name = jcsp.setting.getNameInputFileWithoutExtension();
        // A heuristic result goes to a ".heur" file and an exact one to a ".sol" file, both in the
        // output directory.
        String salName = name + (!heur? ".sol" : ".heur");

        File sal = new File(jcsp.setting.getOutputDirectory(), salName);
        writeOutputFile(xSolution, sal);
        // When the time flag is set, the input file is also copied into the exceeded-time
        // directory under its extension-less name.
        if(time){
            sal = new File(jcsp.setting.getExcededTimeDirectory(), name);
            fileCopy(jcsp.setting.getInputFile(), sal);
        }		
	}
	
	/**
	 * Writes the output file.
	 * @param xSolution
	 * @param outputFile
	 */
	public void writeOutputFile(Double[] xSolution, File outputFile){
		// Both totals are zeroed here because the loop below adds to them, and callers read them
		// back from cspData afterwards.
		jcsp.cspData.zWeight = 0;
		jcsp.cspData.zVal = 0;
		FileWriter fWr = null;
		try
		{
			if(logger.isDebugEnabled() && outputFile != null)
				logger.debug(outputFile.getAbsolutePath());
			// With a null file nothing is written, but zWeight and zVal are still computed.
			if(outputFile != null)
				fWr = new FileWriter(outputFile);

			/* If it's a secondary suppression, to prevent the two variables that define
			 * this secondary suppression are output, one of them is removed. */
			Set<String> setHashes = new HashSet<String>();
			// A name already in setHashes is written only once, yet its weight and value are still
			// added each time another cell maps to it.
			for(int i = 1; i <= jcsp.cspData.ncell; i++){
				if(xSolution[i] + 10E-06 > 1){
					String hash = jcsp.cspData.hashVars.get(i);
					if(!setHashes.contains(hash)){
						if(outputFile != null)
							fWr.write(hash+"="+xSolution[i]+"\n");
						setHashes.add(hash);
					}
					if(logger.isDebugEnabled() && outputFile != null)
						logger.debug(jcsp.cspData.hashVars.get(i)+"="+xSolution[i]);
					// Information loss uses the original weights wOriginal, not the working
					// weights w.
					jcsp.cspData.zWeight += jcsp.cspData.wOriginal[i];
					jcsp.cspData.zVal += jcsp.cspData.val[i];
					/* Hash comparison is only needed when there are two (or more)
					 * equal secondary suppressions */
					if(jcsp.cspData.removedHashVars != null && !jcsp.cspData.removedHashVars.isEmpty())
					{
						// removedHashVars maps each removed variable name to the name it was
						// merged into. Every removed name pointing at this hash is written as
						// "=1.0", and its weight and value are looked up through its position in
						// hashVars.
						for(String key : jcsp.cspData.removedHashVars.keySet())
						{
							String valor = jcsp.cspData.removedHashVars.get(key);					
							if(valor.equals(hash) && !setHashes.contains(key)){
								if(outputFile != null)
									fWr.write(key+"=1.0\n");
								jcsp.cspData.zWeight += jcsp.cspData.wOriginal[jcsp.cspData.hashVars.indexOf(key)];
								jcsp.cspData.zVal += jcsp.cspData.val[jcsp.cspData.hashVars.indexOf(key)];
								setHashes.add(key);
								if(logger.isDebugEnabled() && outputFile != null)
									logger.debug(key+"=1.0");
							}
						}
					}
				}					
			}
			// Writes the two loss totals as a footer. The second line has no trailing newline.
			if(outputFile != null){
				fWr.write(Messages.getString("CspPrinter.informationLostzWeight")
						+ jcsp.cspData.zWeight + "\n");
		        if(logger.isDebugEnabled())
					logger.debug(Messages.getString("CspPrinter.informationLostzWeight")
							+ jcsp.cspData.zWeight);
				fWr.write(Messages.getString("CspPrinter.informationLostzVal")
						+ jcsp.cspData.zVal);
		        if(logger.isDebugEnabled())
					logger.debug(Messages.getString("CspPrinter.informationLostzVal")
							+ jcsp.cspData.zVal);
			}			
		}
		catch(IOException e)
		{
			// Write failures are only printed, so a partial file may remain, and the totals
			// computed so far stay in cspData.
			e.printStackTrace();
		}		
		finally
		{
			if (fWr != null){
				try
				{
					fWr.close();
				}
				catch(IOException e) { }
			}
		}
	}
	
	/**
	 * Copies in 256-byte chunks, writing only the count bytes each read returned. Errors are
	 * logged, not thrown.
	 */
	public void fileCopy(File src, File des){		

		byte[] bytes = new byte[256];		
        InputStream istream = null;
        OutputStream ostream = null;
        try {
            istream = new FileInputStream(src);
            ostream = new FileOutputStream(des);
            int count;
            
            while((count = istream.read(bytes)) != -1)
                ostream.write(bytes, 0 , count);
        } catch (IOException e) {
        	logger.error("IOException: {}",e.getLocalizedMessage());
		} finally{
            if(istream != null)
                try {
                    istream.close();
                } catch (IOException e) { }
            if(ostream != null)
                try {
                    ostream.close();
                } catch (IOException e) { }
        }		
	}

	/**
	 * Writes the log info.
	 * @param xSolution
	 * @param method
	 */
	public void writeLog(Double[] xSolution, Double[] suppression, String method){
		// Appends one tab-separated statistics row per call to the log file. The column header is
		// written only on this instance's first call.
		int zOpt = 0;
		int zHeur = 0;
		int sec = 0;
		
		try {
			// Escribir en Log del programa los datos del problema u otros
			fWrLog = new FileWriter(jcsp.setting.getLogFile(), true);
			// Escribir cabecera
			if (!this.header) 
			{						
				fWrLog.write("File\tCells\tEquations\t"
						+ "Final Cells\tFinal Equations\tPrimaries\tSecoundaries\t"
						+ "zOptimal\tzHeuristic\tLower Bound\tTime\t"
						+ "Method\tRegular\tCapacity\tCover\tGomory\tMir\tClique\tUnknown\r\n");
				header = true;
			}
			// Escribir en fichero de Log del programa
			fWrLog.write(jcsp.setting.getInputFile()+"\t");
			// Unlike the output writer, this check uses exact equality with 1. A cell with an
			// equivalent can add its original weight a second time when the equivalent's value is
			// 1.
			for (int i = 1; i <= jcsp.cspData.ncell; i++) 
			{
				if (xSolution[i] == 1) {
					zOpt += jcsp.cspData.wOriginal[i];
					sec += 1;
				}
				if (suppression[i] == 1) {
					zHeur += jcsp.cspData.wOriginal[i];
				}
				if (jcsp.cspData.equivalences[i] > 0) {
					if (xSolution[jcsp.cspData.equivalences[i]] == 1) {
						zOpt += jcsp.cspData.wOriginal[i];
						sec += 1;
					}
					if (suppression[jcsp.cspData.equivalences[i]] == 1) {
						zHeur += jcsp.cspData.wOriginal[i];
					}
				}
				
			}				
			fWrLog.write(jcsp.cspData.ncell+"\t");
			fWrLog.write(jcsp.cspData.neqs+"\t");
			fWrLog.write(jcsp.cspData.statisticData.getNcellFin()+"\t");
			fWrLog.write(jcsp.cspData.statisticData.getNeqsFin()+"\t");
			fWrLog.write(jcsp.cspData.nPrimaries+"\t");
			// Secondary suppressions are taken as all counted cells minus the primaries.
			fWrLog.write((sec - jcsp.cspData.nPrimaries)+"\t");
			fWrLog.write(zOpt+"\t"
					+zHeur+"\t");
			fWrLog.write(jcsp.cspData.statisticData.getLowerBound()+"\t");
			fWrLog.write(TimeFormatter.format(jcsp.cspData.statisticData.getTimeInterval())+"\t");
			fWrLog.write(method+"\t");
			fWrLog.write(jcsp.cspData.statisticData.getNumReg()+"\t"
					+jcsp.cspData.statisticData.getNumCap()+"\t"
					+jcsp.cspData.statisticData.getNumCover()+"\t"
					+jcsp.cspData.statisticData.getNumGomory()+"\t"
					+jcsp.cspData.statisticData.getNumMir()+"\t"
					+jcsp.cspData.statisticData.getNumClq()+"\t"
					+jcsp.cspData.statisticData.getNumUnk()+"\r\n");
		} 
		catch (IOException e) 
		{
			logger.error("File: " + jcsp.setting.getLogFile(), e);
		} 
		finally
		{
			if (fWrLog != null)
			{
				try 
				{
					fWrLog.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Builds a progress line. The remaining time is elapsed time since time0, divided by the
	 * checks done, multiplied by the checks left. For example, 10000 ms over 4 of 20 checks gives
	 * 2500 × 16 = 40000 ms. With curentSuppressions at 0, the float division yields Infinity or
	 * NaN, which longValue turns into Long.MAX_VALUE or 0.
	 */
	public String getFinishTime(long time0, long time1, int key, boolean admitted, Double[] sup, double value, int curentSuppressions, int suppressionsToCheck){
		long timeEnd = System.currentTimeMillis();
	
		// (tActual - tInicial) / k * (totalCeldas - k)
		Float tPendan = (new Float(timeEnd-time0)/new Float(curentSuppressions))*new Float(suppressionsToCheck - curentSuppressions);	
		
		String ok = "";
		if(admitted)
			ok = Messages.getString("CspPrinter.ok");
		else
			ok = Messages.getString("CspPrinter.nok");
		// Pads key with zeros to the digit count of sup.length, so length 120 and key 7 give
		// "007". The current count is padded the same way to the width of suppressionsToCheck.
		return Messages.getString("CspPrinter.key",
				String.format("%0" + Integer.toString(sup.length).length() + "d", key),
				String.format("%0" + Integer.toString(suppressionsToCheck).length() + "d", curentSuppressions), suppressionsToCheck,
				ok, getTotalSolutionWeight(sup), value, TimeFormatter.format(timeEnd-time1),
				TimeFormatter.format(tPendan.longValue()));
	}
	
	/**
	 * Sums original weight times each value above 1e-5, so a weight of 4 at value 0.5 adds 2. A
	 * cell whose own value is at or below that threshold uses its equivalent's value instead.
	 */
	private double getTotalSolutionWeight(Double[] sup){
		double total = 0;
		for(int i = 1; i <= jcsp.cspData.ncell; i++)
		{
			if(sup[i] > 10E-06)
				total += (jcsp.cspData.wOriginal[i]*sup[i]);
			else if(jcsp.cspData.equivalences[i] > 0 && sup[jcsp.cspData.equivalences[i]] > 10E-06)
				total += (jcsp.cspData.wOriginal[i]*sup[jcsp.cspData.equivalences[i]]);
		}	
		return total;
	}
	
	/**
	 * Logs each cell's value and original weight, followed by its equivalent's value when it has
	 * one. Suppressed equivalents add cell i's own weight and value to the totals.
	 */
	public void printSuppression(Double[] suppression, String title){
		String strTmp = "[";
		String pesos = "[";
		double zHeur=0, valHeur =0;
		for(int i = 1 ; i<=jcsp.cspData.ncell; i++){
			if(suppression[i] + 10E-06 > 1){
				zHeur += jcsp.cspData.wOriginal[i];
				valHeur += jcsp.cspData.val[i];
			}
			strTmp += "\t "+suppression[i];
			pesos += "\t "+jcsp.cspData.wOriginal[i];
			if(jcsp.cspData.equivalences[i] > 0){
				if(suppression[jcsp.cspData.equivalences[i]] + 10E-06 > 1){
					zHeur += jcsp.cspData.wOriginal[i];
					valHeur += jcsp.cspData.val[i];
				}
				strTmp += "\t "+suppression[jcsp.cspData.equivalences[i]];
				pesos += "\t "+jcsp.cspData.wOriginal[i];
			}							
		}
		strTmp += "]";
		pesos += "]";
				
		logger.info("******* Begin "+title+" *******");
		logger.info("SUPRS = "+strTmp);
		logger.info("Weights = "+pesos);
		logger.info("zHeur = "+zHeur);
		logger.info("valHeur = "+valHeur);
		logger.info("******* End "+title+" *******");
	}
	
	/**
	 * Maps the GLPK solution status constants to readable labels. Any other code gives "UNKNOWN
	 * STATUS".
	 */
	public String getStatus(int status){
		if(status == GLPK.GLP_OPT)
			return "STATUS GLP_OPT";
		else if(status == GLPK.GLP_FEAS)
			return "STATUS GLP_FEAS";
		else if(status == GLPK.GLP_INFEAS)
			return "STATUS GLP_INFEAS";
		else if(status == GLPK.GLP_NOFEAS)
			return "STATUS GLP_NOFEAS";
		else if(status == GLPK.GLP_UNBND)
			return "STATUS GLP_UNBND";
		else if(status  == GLPK.GLP_UNDEF)
			return "STATUS GLP_UNDEF";
		else return "UNKNOWN STATUS";
	}

}
