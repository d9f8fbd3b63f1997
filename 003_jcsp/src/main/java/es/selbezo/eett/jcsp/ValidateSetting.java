/*
 * Mutable holder for two File references, solFile and ecuFile, read and written through plain
 * accessors whose setters accept any value, null included, without checks.
 */
package es.selbezo.eett.jcsp;

import java.io.File;

public class ValidateSetting {
    
    private File solFile;
    private File ecuFile;
    public File getSolFile() {
        return solFile;
    }
    public void setSolFile(File solFile) {
        this.solFile = solFile;
    }
    public File getEcuFile() {
        return ecuFile;
    }
    public void setEcuFile(File ecuFile) {
        this.ecuFile = ecuFile;
    }

}
