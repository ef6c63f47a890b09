/*
 * Tests SNP data, where each gene takes the K-th best of its SNPs as its own value. One test
 * writes an unsorted SNP file, an SNP-to-gene map and gene sets, runs GSA, and checks the result
 * rows and the written SNP gene map. The other two build SNPGene objects by hand to check the K-th
 * best choice and the counting of genes that share a representative SNP.
 */
package jalletec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SNPRunTest {
	@TempDir
	File dir;

	@Test
	void snpRunUsesTheKthBestSNPOfEachGene() throws IOException {
		// Gene Sg has SNPs rs(1000 + 10g) to rs(1002 + 10g). Each gene of TOP (S0..S9) has two
		// significant SNPs, each gene of DECOY (S10..S19) only one.
		Random random = new Random(3);
		List<String> data = new ArrayList<>();
		List<String> map = new ArrayList<>();
		String[] sets = {"TOP", "DECOY", "REST"};
		for (int g = 0; g < 30; g++) {
			for (int j = 0; j < 3; j++) {
				int rs = 1000 + 10 * g + j;
				// TOP's genes (g below 10) get 1e-8 on their first two SNPs and DECOY's genes on
				// their first only; all other SNPs get 0.1 to 1.
				double p = (g < 10 && j < 2 || g < 20 && j == 0) ? 1e-8 : 0.1 + 0.9 * random.nextDouble();
				data.add("rs" + rs + " " + p + " " + random.nextDouble() + " " + random.nextDouble());
				// A map line is the rs number without its prefix, a tab, then the gene symbol with
				// a trailing comma.
				map.add(rs + "\tS" + g + ",");
			}
			sets[g / 10] += "\tS" + g;
		}
		// rs5 has no map line, so 91 SNPs are given but only 90 are assigned.
		data.add("rs5 0.5 0.5 0.5");
		// Shuffling leaves the file unsorted, and the header is added afterwards so that it stays
		// on the first line.
		Collections.shuffle(data, random);
		data.add(0, "SNP P P1 P2");
		GSA.dataType = GSA.DataType.SNP;
		GSA.method = GSA.Method.ZSCORE;
		GSA.setNegativeLog(true);
		GeneSet.setMIN_SIZE(5);
		GeneSet.setMAX_SIZE(200);
		// With K set to 2 each gene uses its second best SNP, so TOP's genes keep 1e-8 while
		// DECOY's genes fall back to a random value.
		SNPGene.setK(2);
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		// Counts the temporary files named snp.txt* beforehand, so the later check can show that
		// no sorted copy is left behind.
		int sortedCopies = tmp.list((d, name) -> name.startsWith("snp.txt")).length;
		GSA gsa = GSA.newInstance(TestFiles.write(dir, "snp.txt", data.toArray(new String[0])),
				TestFiles.write(dir, "sets.txt", sets), TestFiles.write(dir, "map.txt.gz", map.toArray(new String[0])),
				Collections.<String>emptyList());
		assertNotNull(gsa);
		// The sorted copy of the unsorted input is deleted once read.
		assertEquals(sortedCopies, tmp.list((d, name) -> name.startsWith("snp.txt")).length);
		gsa.setCutoff(0.05);
		gsa.run();
		List<String> result = TestFiles.read(gsa.getOutputPath() + "result.xls");
		assertTrue(result.get(1).startsWith("TOP\t10\t10\t"), result.toString());
		assertFalse(result.toString().contains("DECOY"));
		List<String> snpGeneMap = TestFiles.read(gsa.getOutputPath() + "SNP_gene_map.txt");
		// An assigned SNP line holds the rs number, an empty field and the gene.
		assertTrue(snpGeneMap.contains("rs1000\t\tS0"));
		// After the 90 lines of assigned SNPs, index 90 holds the summary line.
		assertEquals("90 SNPs are assigned to 30 genes from total 91 SNPs.", snpGeneMap.get(90));
	}

	@Test
	void kthBestTakesTheSmallestWhenFewerSNPsHaveTheColumn() {
		SNPGene.setK(2);
		SNPGene gene = new SNPGene("A");
		// With K set to 2, column 0 holds 0.1, 0.3 and 0.2, and column 1 holds 0.5 and 0.2; the
		// expected 0.2 in both is the second largest value. Column 2 holds only 0.9 from rs1, so
		// it has fewer values than K.
		gene.add(new double[] {0.1, 0.5, 0.9}, 1);
		gene.add(new double[] {0.3, 0.2}, 2);
		gene.add(new double[] {0.2}, 3);
		gene.calcBest();
		assertEquals(0.2, gene.getPvalue());
		// rs3's value of 0.2 in column 0 is the one taken, so rs3 is the representative.
		assertEquals(3, gene.getRepresentativeRSNumber());
		assertArrayEquals(new double[] {0.2, 0.9}, new double[] {gene.getPermutation(0), gene.getPermutation(1)});
	}

	@Test
	void genesSharingTheirRepresentativeSNPCountOnce() {
		GSA.dataType = GSA.DataType.SNP;
		// A minimum size of 1 keeps a set that ends up with only two counted genes.
		GeneSet.setMIN_SIZE(1);
		SNPGene.setK(1);
		Map<String, Gene> geneMap = new HashMap<>();
		for (String symbol : new String[] {"A", "B", "C"}) {
			SNPGene gene = new SNPGene(symbol);
			// A and B both have rs1 as their representative and C has rs2, so the set counts 2
			// genes and shows B in parentheses.
			gene.add(new double[] {2, 1}, symbol.equals("C") ? 2 : 1);
			gene.calcBest();
			geneMap.put(symbol, gene);
		}
		GeneSet geneSet = GeneSet.newInstance("S", Arrays.asList("A", "B", "C"), geneMap);
		assertEquals(2, geneSet.size());
		assertEquals("A,(B),C", geneSet.getDataArray().lastElement());
	}
}
