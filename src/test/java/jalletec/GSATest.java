/*
 * Runs GSA end to end on gene and gene set files that the helpers write into a temporary
 * directory, then checks the rows of result.xls and the other output files. Each test picks a
 * method, builds a GSA with newInstance, and passes it to run, which sets the cutoff, the
 * tolerance and truncation before running. GSA and GeneSet keep their settings in static state, so
 * setUp restores them before each test.
 */
package jalletec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GSATest {
	@TempDir
	File dir;

	@BeforeEach
	void setUp() {
		// These settings are static, so without this reset a method or GSEA choice set by one test
		// would carry into the next.
		GSA.dataType = GSA.DataType.GENE;
		GSA.method = GSA.Method.ZSCORE;
		GSA.gseaMethod = GSA.GSEAMethod.MAXMEAN;
		GSA.setNegativeLog(true);
		GeneSet.setMIN_SIZE(5);
		GeneSet.setMAX_SIZE(200);
	}

	/** genes G0..G(count-1); G0..G9 are significant, the others are not */
	private File genes(int count, int permutations) throws IOException {
		// A fixed seed makes the random p values, and so every result file, repeat from run to
		// run; zscoreDoesNotFollowTheGSEAChoice depends on this.
		Random random = new Random(7);
		String[] lines = new String[count];
		for (int g = 0; g < count; g++) {
			// Each line is the symbol and its p value separated by spaces, then one value per
			// permutation; G0..G9 get 1e-20 to 1e-19, the others fall between 0.05 and 1, and
			// permutation values fall between 0.01 and 1.
			StringBuilder sb = new StringBuilder("G" + g + " " + (g < 10 ? 1e-20 * (g + 1) : 0.05 + 0.95 * random.nextDouble()));
			for (int i = 0; i < permutations; i++) sb.append(' ').append(0.01 + 0.99 * random.nextDouble());
			lines[g] = sb.toString();
		}
		return TestFiles.write(dir, "genes.txt", lines);
	}

	/** TOP holds G0..G9; RANDOMn holds ten of the others */
	private File geneSets(String... extraLines) throws IOException {
		List<String> lines = new ArrayList<>();
		lines.add(set("TOP", 0));
		// RANDOMs holds G(10s)..G(10s+9), so RANDOM1..RANDOM5 together cover G10..G59.
		for (int s = 1; s < 6; s++) lines.add(set("RANDOM" + s, s * 10));
		lines.addAll(Arrays.asList(extraLines));
		return TestFiles.write(dir, "sets.txt", lines.toArray(new String[0]));
	}

	private static String set(String name, int first) {
		StringBuilder sb = new StringBuilder(name);
		// A set line is its name followed by ten tab-separated symbols; for example, first 0 gives
		// TOP with G0..G9.
		for (int g = first; g < first + 10; g++) sb.append('\t').append('G').append(g);
		return sb.toString();
	}

	/** runs as the window does, and returns the lines of result.xls after its header */
	private List<String> run(GSA gsa, int tolerance) throws IOException {
		assertNotNull(gsa);
		gsa.setCutoff(0.05);
		gsa.setTolerance(tolerance, false);
		gsa.setIsTruncate(false);
		gsa.run();
		List<String> result = TestFiles.read(gsa.getOutputPath() + "result.xls");
		// Drops the header line, so index 0 is the first result row.
		return result.subList(1, result.size());
	}

	private List<String> runWithPermutations() throws IOException {
		// Sixty genes with twenty permutation values each, no third file and no excluded genes.
		return run(GSA.newInstance(genes(60, 20), geneSets(), null, Collections.<String>emptyList()), 0);
	}

	@Test
	void geneRunKeepsTheSignificantSetAndWritesItsOutput() throws IOException {
		// The gene set file ends with an empty line.
		GSA gsa = GSA.newInstance(genes(60, 0), geneSets(""), null, Arrays.asList("G3"));
		List<String> result = run(gsa, 0);
		// With G3 excluded, TOP's row must begin TOP, 9, 10.
		assertTrue(result.get(0).startsWith("TOP\t9\t10\t"), result.get(0));
		// The excluded gene has no value and is shown in parentheses.
		assertTrue(result.get(0).contains("\"\"(G3)\"\""), result.get(0));
		assertFalse(String.join("\n", result).contains("RANDOM"));
		String output = gsa.getOutputPath();
		assertTrue(TestFiles.read(output + "index.html").toString().contains("plots/TOP.png"));
		assertTrue(new File(output + "plots/TOP.png").length() > 0);
		assertTrue(new File(output + "plots/boxplot.png").length() > 0);
		List<String> genePvalues = TestFiles.read(output + "gene_pvalues.txt");
		assertEquals(60, genePvalues.size());
		// The tab after G3 keeps lines for G30..G39 from matching.
		assertFalse(genePvalues.toString().contains("G3\t"));
	}

	@Test
	void zscoreDoesNotFollowTheGSEAChoice() throws IOException {
		List<String> result = runWithPermutations();
		// The window leaves the GSEA choice as it was when another method is run.
		GSA.gseaMethod = GSA.GSEAMethod.ES;
		// ZSCORE must give the same result rows whichever GSEA method is chosen, so the run with
		// ES must equal the run before it.
		assertEquals(result, runWithPermutations());
	}

	@Test
	void restandardizedGSARanksTheSignificantSetFirst() throws IOException {
		GSA.method = GSA.Method.MAXMEAN;
		List<String> result = runWithPermutations();
		// With MAXMEAN, TOP must come first with 10 and 10, followed by two fields of exactly 0.0.
		assertTrue(result.get(0).startsWith("TOP\t10\t10\t0.0\t0.0\t"), result.get(0));
	}

	@Test
	void gseaWithMaxmeanRanksTheSignificantSetFirst() throws IOException {
		GSA.method = GSA.Method.GSEA;
		List<String> result = runWithPermutations();
		assertTrue(result.get(0).startsWith("TOP\t10\t10\t"), result.get(0));
		// Field index 5 of TOP's row must read exactly 0.0.
		assertTrue(result.get(0).split("\t")[5].equals("0.0"), result.get(0));
	}

	@Test
	void gseaCountsTheBestSetItselfInItsFDR() throws IOException {
		GSA.method = GSA.Method.GSEA;
		// With no significant set, the best one is as good as chance and its FDR is not 0.
		File sets = TestFiles.write(dir, "sets.txt", set("RANDOM1", 10), set("RANDOM2", 20), set("RANDOM3", 30));
		// Only RANDOM1..RANDOM3 over G10..G39 remain, none of them carrying the tiny p values, and
		// the run must leave no row after the header.
		assertEquals(Collections.emptyList(), run(GSA.newInstance(genes(60, 20), sets, null, Collections.<String>emptyList()), 0));
	}

	@Test
	void gseaWithZscoreRanksTheSignificantSetFirst() throws IOException {
		GSA.method = GSA.Method.GSEA;
		GSA.gseaMethod = GSA.GSEAMethod.ZSCORE;
		List<String> result = runWithPermutations();
		assertTrue(result.get(0).startsWith("TOP\t10\t10\t"), result.get(0));
	}

	@Test
	void gseaWithEnrichmentScoreRanksTheSignificantSetFirst() throws IOException {
		GSA.method = GSA.Method.GSEA;
		GSA.gseaMethod = GSA.GSEAMethod.ES;
		GSA.gseaMethod.setP(1.0);
		List<String> result = runWithPermutations();
		assertTrue(result.get(0).startsWith("TOP\t10\t10\t"), result.get(0));
	}

	@Test
	void toleranceRemovesASetCarriedByOneGene() throws IOException {
		// ONE is significant only through G10.
		String one = "ONE\tG10\tG11\tG12\tG13\tG14";
		File genes = genes(600, 0);
		List<String> lines = TestFiles.read(genes.getPath());
		// Index 10 is G10's line; giving it 1e-300 with no permutation values makes G10 the only
		// gene of ONE outside the 0.05 to 1 range.
		lines.set(10, "G10 1e-300");
		// The edited lines overwrite the same genes.txt that genes refers to, so both runs below
		// read the changed file.
		TestFiles.write(dir, "genes.txt", lines.toArray(new String[0]));
		List<String> without = run(GSA.newInstance(genes, geneSets(one), null, Collections.<String>emptyList()), 0);
		assertTrue(without.toString().contains("ONE\t"), without.toString());
		// With tolerance 1 instead of 0, ONE must drop out while TOP stays first.
		List<String> with = run(GSA.newInstance(genes, geneSets(one), null, Collections.<String>emptyList()), 1);
		assertFalse(with.toString().contains("ONE\t"), with.toString());
		assertTrue(with.get(0).startsWith("TOP\t"), with.toString());
	}
}
