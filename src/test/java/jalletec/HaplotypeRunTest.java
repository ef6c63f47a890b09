/*
 * Runs GSA on haplotype regions that must be mapped to genes through a gene table. setUp writes a
 * gzipped gene table to the working directory, a region file and three gene sets, then sets the
 * static options. run sets the overlap before newInstance, checks the start of the first result
 * row and returns gene_pvalues.txt for the tests to inspect.
 */
package jalletec;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HaplotypeRunTest {
	@TempDir
	File dir;
	private File haplotypes;
	private File geneSets;

	@BeforeEach
	void setUp() throws IOException {
		// Gene Hg spans 10000g + 1000 to 10000g + 5000 on chromosome 1; NEAR ends at 2000 on
		// chromosome 2. The region of each Hg lies within it; the last region lies 300 past NEAR.
		Random random = new Random(5);
		// Thirty genes H0..H29 plus NEAR, and one region for each.
		String[] refGene = new String[31];
		String[] regions = new String[31];
		String[] sets = {"TOP", "REST1", "REST2"};
		for (int g = 0; g < 30; g++) {
			int start = 10000 * g;
			refGene[g] = refGeneLine("chr1", start + 1000, start + 5000, "H" + g);
			// H0..H9, the genes of TOP, get p 1e-10; the rest fall between 0.05 and 1.
			double p = g < 10 ? 1e-10 : 0.05 + 0.95 * random.nextDouble();
			// A region line is chromosome, start, end, p and one more value; for g = 1 it spans
			// 12000 to 13000, inside H1's 11000 to 15000.
			regions[g] = "1 " + (start + 2000) + " " + (start + 3000) + " " + p + " " + random.nextDouble();
			// g / 10 sends H0..H9 to TOP, H10..H19 to REST1 and H20..H29 to REST2.
			sets[g / 10] += "\tH" + g;
		}
		refGene[30] = refGeneLine("chr2", 1000, 2000, "NEAR");
		// Spans 2300 to 2400 on chromosome 2, which leaves a 300 gap after NEAR's end at 2000.
		regions[30] = "2 2300 2400 0.5 0.5";
		// Written to the working directory, not the temporary one, so this file stays after the
		// test.
		TestFiles.write(new File("."), "refGene.txt.gz", refGene);
		haplotypes = TestFiles.write(dir, "haplotypes.txt", regions);
		geneSets = TestFiles.write(dir, "sets.txt", sets);
		GSA.dataType = GSA.DataType.HAPLOTYPE;
		GSA.method = GSA.Method.ZSCORE;
		GSA.setNegativeLog(true);
		GeneSet.setMIN_SIZE(5);
		GeneSet.setMAX_SIZE(200);
	}

	private static String refGeneLine(String chromosome, int start, int end, String symbol) {
		// Tab-separated fields: a leading 0, the accession, the chromosome, the strand, transcript
		// and coding start and end, an exon count of 1, exon start and end lists that each end in
		// a comma, a 0, and the symbol last.
		return "0\tNM_1\t" + chromosome + "\t+\t" + start + "\t" + end + "\t" + start + "\t" + end + "\t1\t"
				+ start + ",\t" + end + ",\t0\t" + symbol;
	}

	/** sets the overlap as the Run handler does, runs, and returns gene_pvalues.txt */
	private List<String> run(int overlap, String firstSet) throws IOException {
		GSA.setOverlap(overlap);
		GSA gsa = GSA.newInstance(haplotypes, geneSets, null, Collections.<String>emptyList());
		assertNotNull(gsa);
		gsa.setCutoff(0.05);
		gsa.run();
		assertTrue(TestFiles.read(gsa.getOutputPath() + "result.xls").get(1).startsWith(firstSet));
		return TestFiles.read(gsa.getOutputPath() + "gene_pvalues.txt");
	}

	@Test
	void haplotypeRunMapsRegionsToTheirGenes() throws IOException {
		// With no overlap, TOP must lead with 10 of 10, and gene_pvalues.txt must have 31 lines.
		assertTrue(run(0, "TOP\t10\t10\t").size() == 31);
	}

	@Test
	void overlapMapsARegionNearAGene() throws IOException {
		assertFalse(run(0, "TOP").toString().contains("NEAR"));
		// An overlap of 500 covers the 300 gap, so NEAR then appears with its region's p value of
		// 0.5.
		assertTrue(run(500, "TOP").toString().contains("NEAR\t0.5"));
	}
}
