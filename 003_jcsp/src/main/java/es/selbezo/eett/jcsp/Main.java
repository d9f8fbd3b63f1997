package es.selbezo.eett.jcsp;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Main {
	private static Logger logger; 
	static {
		// This property must be set before the first getLogger call so that log4j loads log4j.xml
		// when it initialises.
		System.setProperty("log4j.configurationFile", "log4j.xml");
		logger = LogManager.getLogger("Main");
	}
	
	/**
	 * Comparador de archivos desde el nombre
	 * 
	 *
	 */
	class FileComparator implements Comparator<File> {

		@Override
		public int compare(File f1, File f2) {
			return f1.getName().compareTo(f2.getName());
		}

	}

	public static void main(final String[] args) throws IOException {
		new Main().initialize(args);
	}
	
	/**
	 * Parses the options into a Setting, clears the output folders, then solves either every
	 * problem in a directory or a single file. The JCsp is always released in finally once the
	 * factory has returned it.
	 */
	public void initialize(final String[] args) throws IOException {
		final Setting setting = new Setting();
		JCsp jCsp = null;
		final OptionParser parser = new OptionParser();
		parser.accepts("h"); //Ayuda
		parser.accepts("?"); //Ayuda
		parser.accepts("i").withRequiredArg().ofType(File.class); // Directorio de entrada
		parser.accepts("o").withRequiredArg().ofType(String.class); // Directorio de salida
		parser.accepts("e").withRequiredArg().ofType(String.class); // Directorio de errores
		parser.accepts("f").withRequiredArg().ofType(File.class); // Ruta del problema
		parser.accepts("m").withRequiredArg().ofType(String.class); // Metodo de resolucion
		parser.accepts("t").withRequiredArg().ofType(Integer.class); // Tiempo de resolucion
		parser.accepts("td").withRequiredArg().ofType(String.class); // Directorio de tiempos excedidos
		parser.accepts("l").withRequiredArg().ofType(String.class); // nombre del log
		parser.accepts("c").withRequiredArg().ofType(Integer.class); // usar el cluster
		parser.accepts("ed"); // activa la opcion ed
		parser.accepts("dh").withRequiredArg().ofType(String.class); // Directorio de la heuristica
		
		// A null array is parsed as "no arguments", which ends in the usage branch.
		final String[] params = args != null ? args : new String[0];
		OptionSet options = parser.parse(params);

		try {
			// Cluster mode and id are set before the factory call below, which receives the
			// setting at that point.
			if (options.has("c")
					&& options.hasArgument("c")) {
				setting.setClusterMode(true);
				Integer idCluster = (Integer) options.valueOf("c");
				setting.getClusterArgs().setIdCluster(idCluster);
				// MPJ Express 0.44's starter gives each process its rank, the niodev configuration
				// and the device before the options; MPI.Init needs these instead.
				List<?> mpjArgs = options.nonOptionArguments();
				if (mpjArgs.size() == 3) {
					mpjArgs.toArray(setting.getClusterArgs().getArgs());
				}
			}
			
			//obtenemos el algoritmo adecuado
			jCsp = JCspFactory.getJCsp(setting);
			
			if (options.has("h") || options.has("?")) {
				usage();
				System.exit(-1);
			}
			
			if(options.has("ed")) {
				setting.setEd(true);
			}
			
			//Directorio de entrada
			if (options.has("i") && options.hasArgument("i")) {
				setting.setInputDirectory((File) options.valueOf("i"));
			}
			// Directorio de salida
			if (options.has("o") && options.hasArgument("o")) {
				setting.setOutputDirectory(new File(
						(String) options.valueOf("o")));
			}
			// Directorio de errores
			if (options.has("e") && options.hasArgument("e")) {
				setting.setErrorsDirectory(new File(
						(String) options.valueOf("e")));
			}
			// Directorio de tiempos excedidos
			if (options.has("td") && options.hasArgument("td")) {
				setting.setExcededTimeDirectory(new File(
						(String) options.valueOf("td")));
			}
			// Limpiamos los directorios de salida, errores por si existe algún fichero suelto
			cleanFolder(setting.getOutputDirectory());
			cleanFolder(setting.getErrorsDirectory());
			cleanFolder(setting.getExcededTimeDirectory());
			
			// Tiempo de resolucion (en segundos)
			if (options.has("t") && options.hasArgument("t")) {
				// The value is given in seconds and stored in milliseconds, e.g. -t 30 gives
				// 30000.
				setting.setTimeLimit((Integer) options.valueOf("t")*1000); //paso a milisegundos
			}
			//Fichero de log
			if (options.has("l") && options.hasArgument("l")) {
				setting.setLogFile(new File((String) options.valueOf("l")));
			}else{
				// If no output directory is set, the parent is null and the log file resolves
				// against the working directory.
				setting.setLogFile(new File(setting.getOutputDirectory(),Setting.FileLog));
			}
			//Si se utiliza el fichero
			if (options.has("f") && options.hasArgument("f")) {
				setting.setInputFile((File) options.valueOf("f"));
				// Clearing the directory makes the single-file branch below run instead of the
				// directory loop.
				setting.setInputDirectory(null); //eliminamos problemas con directorios
			}
			// no pueden estar la i y la f a la vez
			if (options.has("f") && options.has("i")) {
				usage();
				System.exit(-1);
			}
			// directorio de la heuristica
			if (options.has("dh") && options.hasArgument("dh")) {
				setting.setHeuristicDirectory(new File((String) options.valueOf("dh")));
				setting.setHeuristicFile(true);
			}
			// Metodo de resolucion
			String metodo = "bc";
			if (options.has("m") && options.hasArgument("m")) {
				metodo = (String) options.valueOf("m");
			}
			
			// Any unknown -m value leaves the resolution type as Setting already has it.
			if (metodo.equals("bc")) {
				setting.setResolutionType(1); //bc
			} else if (metodo.equals("heur")) {
				setting.setResolutionType(2); //heur
			} else if (metodo.equals("cb")) {
				setting.setResolutionType(0); //cb
			}
			
			//comprobamos los ficheros de entrada
			if (setting.getInputDirectory() != null) {
				if (!setting.getInputDirectory().exists()) {
					logger.error(setting.getInputDirectory().getAbsolutePath()+Messages.getString("Main.fileNoFound")); //$NON-NLS-1$
				}
				if (!setting.getInputDirectory().isDirectory()) {
					logger.error(setting.getInputDirectory().getAbsolutePath()+Messages.getString("Main.fileNoFolder")); //$NON-NLS-1$
					return;
				}
				File[] problems = setting.getInputDirectory().listFiles();
				//ordeno los problemas alfabeticamente
				Arrays.sort(problems, new FileComparator() );
				for (int i = 0; i < problems.length; i++) {
					File f = problems[i];
					// Only regular files ending in .ecu or .csp are solved. Subdirectories are
					// skipped silently, and any other file is logged.
					if (f.isFile() && f.exists() && (f.getAbsolutePath().endsWith(".ecu") || f.getAbsolutePath().endsWith(".csp"))) { //$NON-NLS-1$
						logger.info(Messages.getString("Main.problem")); //$NON-NLS-1$
						logger.info("\t"+f.getName()+"\n"); //$NON-NLS-1$
						// An exception here reaches the outer catch and stops the remaining files.
						// Single-file mode catches it locally instead.
						jCsp.solve(f);
					} else if (!f.isDirectory()) {
						logger.error(Messages.getString("Main.fileNoProcessed")+f.getName()); //$NON-NLS-1$
					}
				}
			}else if (setting.getInputFile() != null) {
				try {
					jCsp.solve(setting.getInputFile());
				}catch(Exception e) {
					logger.error(setting.getInputFile(), e);
				}
			} else {
				usage();
			}
		}catch(Exception ex) {
			logger.error(Messages.getString("Main.programTerminateDueError"), ex); //$NON-NLS-1$
		}finally {
			if(jCsp!=null) {
				jCsp.exit();
			}
		}
	}
	
	private void usage() {
		System.out.println(Messages.getString("Main.usage1")); //$NON-NLS-1$
		System.out.println(Messages.getString("Main.usage2")); //$NON-NLS-1$
		System.out.println(Messages.getString("Main.usage3")); //$NON-NLS-1$
		System.out.println(Messages.getString("Main.usage4")); //$NON-NLS-1$
		System.out.println(Messages.getString("Main.usage5")); //$NON-NLS-1$
		System.out.println(Messages.getString("Main.usage6")); //$NON-NLS-1$
		System.out.println(Messages.getString("Main.usage7")); //$NON-NLS-1$
		System.out.println(Messages.getString("Main.usage8")); //$NON-NLS-1$
		System.out.println(Messages.getString("Main.usage9")); //$NON-NLS-1$
		System.out.println(Messages.getString("Main.usage10")); //$NON-NLS-1$
		System.out.println(Messages.getString("Main.usage14")); //$NON-NLS-1$
		System.out.println(Messages.getString("Main.usage15")); //$NON-NLS-1$
		System.out.println(Messages.getString("Main.usage17")); //$NON-NLS-1$
		System.out.println(Messages.getString("Main.usage18")); //$NON-NLS-1$
		System.out.println(Messages.getString("Main.usage19")); //$NON-NLS-1$
		
		
	}
	
	/**
	 * Parses a fixed argument list and logs the result; "3" is returned as an Integer because of
	 * ofType.
	 */
	public void shouldConvertArgumentsToJavaValueTypes() {
		final OptionParser parser = new OptionParser();
		parser.accepts("f").withOptionalArg().ofType(String.class);
		parser.accepts("count").withRequiredArg().ofType(Integer.class);
				
		final OptionSet options = parser.parse(new String[] { "-count", "3", "-f", "data/fich" });

		logger.info(options.has("count")); //$NON-NLS-1$
		logger.info(options.hasArgument("count")); //$NON-NLS-1$
		logger.info(options.valueOf("count")); //$NON-NLS-1$
		logger.info(options.has("f")); //$NON-NLS-1$
		logger.info(options.hasArgument("f")); //$NON-NLS-1$
		logger.info(options.valueOf("f")); //$NON-NLS-1$
	}
		
	/**
	 * A null folder is ignored. Only direct entries are deleted, and File.delete leaves non-empty
	 * subfolders in place without an error.
	 */
	private void cleanFolder(File file) {
		if(file==null) {
			return;
		}
		if(!file.exists()) {
			file.mkdirs();
		}
		File []files = file.listFiles();
		if(files==null) {
			return;
		}
		for(int i=0; i<files.length; i++) {
			files[i].delete();
		}
		
	}

}
