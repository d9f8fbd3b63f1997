package es.selbezo.eett.jcsp;

import java.io.File;

/**
 * The Class Setting.
 */

public class Setting {

	public enum CLUSTER_TYPES {
		MPJ
	};

	/** The Constant OUTPUTS. */
	public static final String OUTPUTS = "outputs/" + System.getProperty("user.name");

	/** The Constant ERRORS. */
	public static final String ERRORS = "errors/" + System.getProperty("user.name");

	/** The Constant INPUTS. */
	public static final String INPUTS = "inputs/" + System.getProperty("user.name");

	/** The Constant XTIME. */
	public static final String XTIME = "exTime/" + System.getProperty("user.name");

	/** The Constant FileLog. */
	public static final String FileLog = System.getProperty("user.name") + "_secret.log";

	/** The default time limit. */
	private static int DEFAULT_T_LIMIT = 2000000;

	/** The Constant N_MAX. */
	public static final int N_MAX = Integer.MAX_VALUE;

	/** The Constant N_MAX_EQS. */
	public static final int N_MAX_EQS = Integer.MAX_VALUE;

	/** The ed. */
	private boolean ed = false;

	/** The input file. */
	private File inputFile;

	/** The input directory. */
	private File inputDirectory;

	/** The output directory. */
	private File outputDirectory;

	/** The errors directory. */
	private File errorsDirectory;

	/** The heuristic directory. */
	private File heuristicDirectory;

	/** The exceded time directory. */
	private File excededTimeDirectory;

	/** The heuristic file flag. */
	private boolean heuristicFile = false;

	/** The log file. */
	private File logFile;

	/** The resolution type. */
	private int resolutionType = 0;

	private int timeLimit;

	/** The cluster args. */
	private ClusterArgs clusterArgs = new ClusterArgs();

	/** The cluster mode. */
	private boolean clusterMode;

	private CLUSTER_TYPES clusterType = CLUSTER_TYPES.MPJ;

	/** The log result. */
	private boolean logResult = true;

	/**
	 * Instantiates a new setting.
	 */
	public Setting() {
		// Every construction, clone() included, creates the four default directories on disk.
		setDefault();
	}

	/**
	 * Sets the default.
	 */
	private void setDefault() {
		// The paths are relative to the working directory and end in the user.name of the running
		// JVM, so users sharing a directory keep separate trees. mkdirs() results are ignored, so
		// a failure only shows when files are written there.
		outputDirectory = new File(OUTPUTS);
		if (!outputDirectory.exists())
			outputDirectory.mkdirs();
		errorsDirectory = new File(ERRORS);
		if (!errorsDirectory.exists())
			errorsDirectory.mkdirs();
		inputDirectory = new File(INPUTS);
		if (!inputDirectory.exists())
			inputDirectory.mkdirs();
		excededTimeDirectory = new File(XTIME);
		if (!excededTimeDirectory.exists())
			excededTimeDirectory.mkdirs();
		timeLimit = DEFAULT_T_LIMIT;
	}

	public int getTimeLimit() {
		return timeLimit;
	}

	/**
	 * No range is checked. Any int, zero and negative included, is stored.
	 */
	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}

	/**
	 * Checks if is ed.
	 *
	 * @return true, if is ed
	 */
	public boolean isEd() {
		return ed;
	}

	/**
	 * Sets the ed.
	 *
	 * @param ed
	 *            the new ed
	 */
	public void setEd(boolean ed) {
		this.ed = ed;
	}

	/**
	 * Gets the input file.
	 *
	 * @return the input file
	 */
	public File getInputFile() {
		return inputFile;
	}

	/**
	 * Sets the input file.
	 *
	 * @param inputFile
	 *            the new input file
	 */
	public void setInputFile(File inputFile) {
		this.inputFile = inputFile;
	}

	/**
	 * Returns a fixed placeholder name, never null, while no input file is set.
	 */
	public String getNameInputFile() {
		if (inputFile != null)
			return inputFile.getName();
		return "inputFileIsNoSet";
	}

	public String getNameInputFileWithoutExtension() {
		if (inputFile != null) {
			// Cuts at the last dot: "a.b.txt" gives "a.b", and ".txt" gives an empty string.
			int pos = inputFile.getName().lastIndexOf('.');
			// a name without extension is returned as it is
			if (pos < 0)
				return inputFile.getName();
			return inputFile.getName().substring(0, pos);
		}
		return "inputFileIsNoSet";
	}

	/**
	 * Gets the input directory.
	 *
	 * @return the input directory
	 */
	public File getInputDirectory() {
		return inputDirectory;
	}

	/**
	 * Sets the input directory.
	 *
	 * @param inputDirectory
	 *            the new input directory
	 */
	public void setInputDirectory(File inputDirectory) {
		this.inputDirectory = inputDirectory;
	}

	/**
	 * Gets the output directory.
	 *
	 * @return the output directory
	 */
	public File getOutputDirectory() {
		return outputDirectory;
	}

	/**
	 * Sets the output directory.
	 *
	 * @param outputDirectory
	 *            the new output directory
	 */
	public void setOutputDirectory(File outputDirectory) {
		this.outputDirectory = outputDirectory;
	}

	/**
	 * Gets the errors directory.
	 *
	 * @return the errors directory
	 */
	public File getErrorsDirectory() {
		return errorsDirectory;
	}

	/**
	 * Sets the errors directory.
	 *
	 * @param errorsDirectory
	 *            the new errors directory
	 */
	public void setErrorsDirectory(File errorsDirectory) {
		this.errorsDirectory = errorsDirectory;
	}

	/**
	 * Gets the heuristic directory.
	 *
	 * @return the heuristic directory
	 */
	public File getHeuristicDirectory() {
		return heuristicDirectory;
	}

	/**
	 * Sets the heuristic directory.
	 *
	 * @param heuristicDirectory
	 *            the new heuristic directory
	 */
	public void setHeuristicDirectory(File heuristicDirectory) {
		this.heuristicDirectory = heuristicDirectory;
	}

	/**
	 * Gets the exceded time directory.
	 *
	 * @return the exceded time directory
	 */
	public File getExcededTimeDirectory() {
		return excededTimeDirectory;
	}

	/**
	 * Sets the exceded time directory.
	 *
	 * @param excededTimeDirectory
	 *            the new exceded time directory
	 */
	public void setExcededTimeDirectory(File excededTimeDirectory) {
		this.excededTimeDirectory = excededTimeDirectory;
	}

	/**
	 * Checks if is heuristic file.
	 *
	 * @return true, if is heuristic file
	 */
	public boolean isHeuristicFile() {
		return heuristicFile;
	}

	/**
	 * Sets the heuristic file flag.
	 *
	 * @param heuristicFile
	 *            the new heuristic file flag
	 */
	public void setHeuristicFile(boolean heuristicFile) {
		this.heuristicFile = heuristicFile;
	}

	/**
	 * Gets the log file.
	 *
	 * @return the log file
	 */
	public File getLogFile() {
		return logFile;
	}

	/**
	 * Sets the log file.
	 *
	 * @param logFile
	 *            the new log file
	 */
	public void setLogFile(File logFile) {
		this.logFile = logFile;
	}

	/**
	 * Gets the resolution type.
	 *
	 * @return the resolution type
	 */
	public int getResolutionType() {
		return resolutionType;
	}

	/**
	 * Sets the resolution type.
	 *
	 * @param resolutionType
	 *            the new resolution type
	 */
	public void setResolutionType(int resolutionType) {
		this.resolutionType = resolutionType;
	}

	/**
	 * Gets the cluster args.
	 *
	 * @return the cluster args
	 */
	public ClusterArgs getClusterArgs() {
		return clusterArgs;
	}

	/**
	 * Sets the cluster args.
	 *
	 * @param clusterArgs
	 *            the new cluster args
	 */
	public void setClusterArgs(ClusterArgs clusterArgs) {
		this.clusterArgs = clusterArgs;
	}

	/**
	 * Checks if is cluster mode.
	 *
	 * @return true, if is cluster mode
	 */
	public boolean isClusterMode() {
		return clusterMode;
	}

	/**
	 * Sets the cluster mode.
	 *
	 * @param clusterMode
	 *            the new cluster mode
	 */
	public void setClusterMode(boolean clusterMode) {
		this.clusterMode = clusterMode;
	}

	/**
	 * The Class ClusterArgs.
	 */
	public static class ClusterArgs {

		/** The args. */
		private String[] args = new String[3];

		/** The cluster size. */
		private int clusterSize;

		/**
		 * The constructor is private, so only Setting creates instances. Other code reaches one
		 * through getClusterArgs().
		 */
		private ClusterArgs() {
			initialize();
		}

		/**
		 * Slot 0 holds the cluster id and stays null until setIdCluster(). Slots 1 and 2 are fixed
		 * values passed on as they are.
		 */
		private void initialize() {
			args[0] = null;
			args[1] = "./lib/mpj/conf/local2.conf";
			args[2] = "niodev";
		}

		/**
		 * Gets the args.
		 *
		 * @return the args
		 */
		public String[] getArgs() {
			// Returns the live array, not a copy. Writes by the caller change this object's id and
			// arguments.
			return args;
		}

		/**
		 * Sets the id cluster.
		 *
		 * @param idCluster
		 *            the new id cluster
		 */
		public void setIdCluster(int idCluster) {
			args[0] = Integer.toString(idCluster);
		}

		/**
		 * Gets the id cluster.
		 *
		 * @return the id cluster
		 */
		public int getIdCluster() {
			// An unset id reads as 0. A non-numeric value written through getArgs() makes parseInt
			// throw NumberFormatException.
			if (args[0] == null)
				return 0;
			return Integer.parseInt(args[0]);
		}

		/**
		 * Sets the cluster size.
		 *
		 * @param size
		 *            the new cluster size
		 */
		public void setClusterSize(int size) {
			clusterSize = size;
		}

		/**
		 * Gets the cluster size.
		 *
		 * @return the cluster size
		 */
		public int getClusterSize() {
			return clusterSize;
		}
	}

	/**
	 * Gets the id cluster.
	 *
	 * @return the id cluster
	 */
	public int getIdCluster() {
		return clusterArgs.getIdCluster();
	}

	/**
	 * Gets the cluster size.
	 *
	 * @return the cluster size
	 */
	public int getClusterSize() {
		return clusterArgs.getClusterSize();
	}

	public CLUSTER_TYPES getClusterType() {
		return clusterType;
	}

	public void setClusterType(CLUSTER_TYPES clusterType) {
		this.clusterType = clusterType;
	}

	/**
	 * Checks if is log result.
	 *
	 * @return true, if is log result
	 */
	public boolean isLogResult() {
		return logResult;
	}

	/**
	 * Sets the log result.
	 *
	 * @param logResult
	 *            the new log result
	 */
	public void setLogResult(boolean logResult) {
		this.logResult = logResult;
	}

	/**
	 * Does not call super.clone(), so Setting needs no Cloneable. File values are immutable and
	 * are shared between the two objects. The new Setting re-runs the directory setup.
	 */
	@Override
	public Setting clone() {
		Setting clon = new Setting();
		clon.ed = this.ed;
		clon.inputFile = this.inputFile;
		clon.inputDirectory = this.inputDirectory;
		clon.outputDirectory = this.outputDirectory;
		clon.errorsDirectory = this.errorsDirectory;
		clon.heuristicDirectory = this.heuristicDirectory;
		clon.excededTimeDirectory = this.excededTimeDirectory;
		clon.heuristicFile = this.heuristicFile;
		clon.logFile = this.logFile;
		clon.resolutionType = this.resolutionType;
		// The copy gets its own ClusterArgs with no id and size 0, so later changes on either side
		// stay separate.
		clon.clusterArgs = new ClusterArgs();
		clon.clusterMode = this.clusterMode;
		clon.clusterType = this.clusterType;
		clon.logResult = this.logResult;
		clon.timeLimit = this.timeLimit;
		return clon;
	}
}
