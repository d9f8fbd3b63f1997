/*
 * Checks that CspReader parses four problem files into CspData with the right numbers of cells,
 * equations and primary cells, and the primary cell numbers in list order. Each test builds a
 * fresh CspData and CspReader, so these tests do not use the shared suite instance.
 */
package es.selbezo.eett.jcsp.test;

import es.selbezo.eett.jcsp.CspData;
import es.selbezo.eett.jcsp.CspReader;
import es.selbezo.eett.jcsp.ReaderProvider;
import es.selbezo.eett.jcsp.Stopwatch;

import java.io.IOException;
import java.io.Reader;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * The cell counts checked here (12, 28 and 64) match the ncell+1 array sizes that TestHeuristic
 * expects for the same problems.
 */
public class TestReader {

	@Rule
	public final Stopwatch stopwatch = new Stopwatch();
	
	@Test
	public void testRead2x3() {
		Reader reader = ReaderProvider.getProblem(ReaderProvider.PROBLEM.p_2x3);
		
		CspData cspData = new CspData();
		// The reader writes into the CspData passed to its constructor, and the test then reads
		// the results straight from that object.
		CspReader cspReader = new CspReader(cspData);

		try {		
			// Only IOException is caught; a parse failure of another kind, or a failed assert,
			// ends the test with its own error.
			cspReader.readData(reader);
			Assert.assertEquals("cells ", 12,cspData.ncell);
			Assert.assertEquals("equations ", 7,cspData.neqs);
			Assert.assertEquals("primaries counter",1,cspData.primaryList.size());
			// Cell 11 is the only primary cell, and TestHeuristic expects it to stay suppressed
			// and never be tried for removal.
			Assert.assertEquals("primaries ",  11,cspData.primaryList.get(0).intValue());
			
			
		} catch (IOException e) {
			Assert.fail(e.getLocalizedMessage());
		}
	}
	
	@Test
	public void testReadSimple5x5Repeticiones() {
		Reader reader = ReaderProvider.getProblem(ReaderProvider.PROBLEM.simple5x5Repeticiones);
		
		CspData cspData = new CspData();
		CspReader cspReader = new CspReader(cspData);

		try {		
			cspReader.readData(reader);
			Assert.assertEquals("cells ", 28,cspData.ncell);
			Assert.assertEquals("equations ", 17,cspData.neqs);
			Assert.assertEquals("primaries counter",2,cspData.primaryList.size());
			// Checks by index, so the primary cells must come out in this order, 18 before 27.
			Assert.assertEquals("primaries ",  18,cspData.primaryList.get(0).intValue());
			Assert.assertEquals("primaries ",  27,cspData.primaryList.get(1).intValue());
			
			
		} catch (IOException e) {
			Assert.fail(e.getLocalizedMessage());
		}
	}
	
	
	@Test
	public void testReadSimple3x3x3() {
		Reader reader = ReaderProvider.getProblem(ReaderProvider.PROBLEM.p_3x3x3);
		
		CspData cspData = new CspData();
		CspReader cspReader = new CspReader(cspData);

		try {		
			cspReader.readData(reader);
			Assert.assertEquals("cells ", 64,cspData.ncell);
			Assert.assertEquals("equations ", 48,cspData.neqs);
			Assert.assertEquals("primaries counter",2,cspData.primaryList.size());
			// Primaries 50 and 54 are the two cells TestHeuristic leaves out of its 18 removal
			// attempts for this problem.
			Assert.assertEquals("primaries ",  50,cspData.primaryList.get(0).intValue());
			Assert.assertEquals("primaries ",  54,cspData.primaryList.get(1).intValue());
			
			
		} catch (IOException e) {
			Assert.fail(e.getLocalizedMessage());
		}
	}
	
	
	@Test
	public void testRead3897Cells_3281Ecu() {
		// Uses the overload that takes a file name, since this problem has no PROBLEM constant.
		Reader reader = ReaderProvider.getProblem("3897Cells_3281Ecu.ecu");
		
		CspData cspData = new CspData();
		CspReader cspReader = new CspReader(cspData);
		

		try {		
			cspReader.readData(reader);
			Assert.assertEquals("cells ", 3897,cspData.ncell);
			Assert.assertEquals("equations ", 3281,cspData.neqs);
			// The primary cells listed below are checked one by one in ascending order, from 63 up
			// to 3661.
			Assert.assertEquals("primaries counter",23,cspData.primaryList.size());
			Assert.assertEquals("primary ",  63,cspData.primaryList.get(0).intValue());
			Assert.assertEquals("primary ",  262,cspData.primaryList.get(1).intValue());
			Assert.assertEquals("primary ",  383,cspData.primaryList.get(2).intValue());
			Assert.assertEquals("primary ",  561,cspData.primaryList.get(3).intValue());
			Assert.assertEquals("primary ",  665,cspData.primaryList.get(4).intValue());
			Assert.assertEquals("primary ",  796,cspData.primaryList.get(5).intValue());
			Assert.assertEquals("primary ",  851,cspData.primaryList.get(6).intValue());
			Assert.assertEquals("primary ",  921,cspData.primaryList.get(7).intValue());
			Assert.assertEquals("primary ",  932,cspData.primaryList.get(8).intValue());
			Assert.assertEquals("primary ",  1111,cspData.primaryList.get(9).intValue());
			Assert.assertEquals("primary ",  1354,cspData.primaryList.get(10).intValue());
			Assert.assertEquals("primary ",  1409,cspData.primaryList.get(11).intValue());
			Assert.assertEquals("primary ",  1424,cspData.primaryList.get(12).intValue());
			Assert.assertEquals("primary ",  1565,cspData.primaryList.get(13).intValue());
			Assert.assertEquals("primary ",  1901,cspData.primaryList.get(14).intValue());
			Assert.assertEquals("primary ",  2618,cspData.primaryList.get(15).intValue());
			Assert.assertEquals("primary ",  2884,cspData.primaryList.get(16).intValue());
			Assert.assertEquals("primary ",  2906,cspData.primaryList.get(17).intValue());
			Assert.assertEquals("primary ",  2914,cspData.primaryList.get(18).intValue());
			Assert.assertEquals("primary ",  2953,cspData.primaryList.get(19).intValue());
			Assert.assertEquals("primary ",  3244,cspData.primaryList.get(20).intValue());
			Assert.assertEquals("primary ",  3580,cspData.primaryList.get(21).intValue());
			Assert.assertEquals("primary ",  3661,cspData.primaryList.get(22).intValue());
			
			
		} catch (IOException e) {
			Assert.fail(e.getLocalizedMessage());
		}
	}
	

	
}
