/*
 * Mutable holder that callers fill and read through plain accessors: seven integer counters, a
 * lower bound, initial and final size counts, and a start timestamp from which elapsed time is
 * computed.
 */
package es.selbezo.eett.jcsp;

public class StatisticData {
  private int numReg = 0;
  private int numCap = 0;
  private int numCover = 0;
  private int numGomory = 0;
  private int numMir = 0;
  private int numClq = 0;
  private int numUnk = 0;
  /**
   * Has no initializer, so until setTime stores a millisecond timestamp it is zero and
   * getTimeInterval measures from the epoch.
   */
  private long time;
  private double lowerBound = 0.0;

  /**
   * These four size fields start at zero only by Java defaults; setDefault does not touch them.
   */
  private int ncellIni;
  private int neqsFin;
  private int ncellFin;
  private int neqsIni;

  public StatisticData() {
    setDefault();
  }

  /**
   * Resets only the seven counters; time, lowerBound and the four size fields keep their values.
   */
  private void setDefault() {
    numReg = 0;
    numCap = 0;
    numCover = 0;
    numGomory = 0;
    numMir = 0;
    numClq = 0;
    numUnk = 0;
  }

  public int getNeqsIni() {
    return neqsIni;
  }

  public int getNcellIni() {
    return ncellIni;
  }

  public void setNcellIni(int ncellIni) {
    this.ncellIni = ncellIni;
  }

  public int getNeqsFin() {
    return neqsFin;
  }

  public void setNeqsFin(int neqsFin) {
    this.neqsFin = neqsFin;
  }

  public int getNcellFin() {
    return ncellFin;
  }

  public void setNcellFin(int ncellFin) {
    this.ncellFin = ncellFin;
  }

  public void setNeqsIni(int neqsIni) {
    this.neqsIni = neqsIni;
  }

  public double getLowerBound() {
    return lowerBound;
  }

  public void setLowerBound(double d) {
    lowerBound = d;
  }

  public int getNumReg() {
    return numReg;
  }

  public void setNumReg(int numReg) {
    this.numReg = numReg;
  }

  public int getNumCap() {
    return numCap;
  }

  public void setNumCap(int numCap) {
    this.numCap = numCap;
  }

  public int getNumCover() {
    return numCover;
  }

  public void setNumCover(int numCover) {
    this.numCover = numCover;
  }

  public int getNumGomory() {
    return numGomory;
  }

  public void setNumGomory(int numGomory) {
    this.numGomory = numGomory;
  }

  public int getNumMir() {
    return numMir;
  }

  public void setNumMir(int numMir) {
    this.numMir = numMir;
  }

  public int getNumClq() {
    return numClq;
  }

  public void setNumClq(int numClq) {
    this.numClq = numClq;
  }

  public int getNumUnk() {
    return numUnk;
  }

  public void setNumUnk(int numUnk) {
    this.numUnk = numUnk;
  }

  public long getTime() {
    return time;
  }

  /**
   * Elapsed milliseconds since the stored time, e.g. time 1000 with the clock at 4500 gives 3500;
   * the result grows on each call as the clock advances.
   */
  public long getTimeInterval() {
    return ((System.currentTimeMillis() - time));
  }

  public void setTime(long time) {
    this.time = time;
  }
}
