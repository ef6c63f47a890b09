/*
 * Tests three file tools. SNPGeneMapperUI.createMap writes a gzipped SNP-to-gene map from a gene
 * table and a dbSNP report, and the test reads it back through Utility.getInputStream.
 * GeneSetMakerUI.makeGeneSets builds gene set lines from a list of set names and a gene
 * annotation, and Sorter orders SNP lines by rs number.
 */
package jalletec.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalletec.TestFiles;
import jalletec.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolsTest {
	@TempDir
	File dir;

	/** a line of a dbSNP chromosome report: rs number, chromosome, position and build */
	private static String snp(String rs, int position, String build) {
		// A report line is 22 tab-separated fields with the rs number at index 0, chromosome 1 at
		// index 6, the position at index 11 and the build at index 21.
		String[] fields = new String[22];
		Arrays.fill(fields, "");
		fields[0] = rs;
		fields[6] = "1";
		fields[11] = String.valueOf(position);
		fields[21] = build;
		return String.join("\t", fields);
	}

	private List<String> createMap(boolean isExonOnly, int padding, SNPGeneMapper[] mapper) throws IOException {
		// GA lies on chr1 from 1000 to 2000 with exons 1000 to 1100 and 1900 to 2000; GB lies from
		// 5000 to 6000 with a single exon.
		File reference = TestFiles.write(dir, "refGene.txt",
				"0\tNM_1\tchr1\t+\t1000\t2000\t1000\t2000\t2\t1000,1900,\t1100,2000,\t0\tGA",
				"0\tNM_2\tchr1\t-\t5000\t6000\t5000\t6000\t1\t5000,\t6000,\t0\tGB");
		// Seven header lines come before the SNP lines.
		File snps = TestFiles.write(dir, "snps.txt", "h1", "h2", "h3", "h4", "h5", "h6", "h7",
				snp("3", 5500, "GRCh37.p5"), snp("1", 1500, "reference"), snp("2", 2500, "GRCh37"),
				snp("3", 1050, "GRCh37"), snp("4", 1500, "GRCh36"), snp("x5", 1500, "GRCh37"));
		// The .gz name makes getInputStream below gunzip the file as it reads it.
		File output = new File(dir, "db18_test.txt.gz");
		// The one-element array hands the mapper back to the caller so that it can read
		// numberFormatExceptionCount.
		mapper[0] = SNPGeneMapperUI.createMap(reference, snps, isExonOnly, padding, output);
		BufferedReader reader = new BufferedReader(new InputStreamReader(Utility.getInputStream(output)));
		List<String> lines = reader.lines().collect(Collectors.toList());
		reader.close();
		return lines;
	}

	@Test
	void snpGeneMapFollowsPaddingAndExons() throws IOException {
		SNPGeneMapper[] mapper = new SNPGeneMapper[1];
		// rs3 stands on two lines, in GA and in GB; rs4 is of another build; x5 is no number.
		assertEquals(Arrays.asList("1\tGA,", "3\tGA,GB,"), createMap(false, 0, mapper));
		// The single count comes from x5, whose rs field is not a number.
		assertEquals(1, mapper[0].numberFormatExceptionCount);
		// A padding of 500 stretches GA to 2500, which reaches rs2.
		assertEquals(Arrays.asList("1\tGA,", "2\tGA,", "3\tGA,GB,"), createMap(false, 500, mapper));
		// rs1 lies in GA's intron.
		assertEquals(Arrays.asList("3\tGA,GB,"), createMap(true, 500, mapper));
		// A SNP file that can't be read fails the map instead of writing an empty one.
		assertThrows(IOException.class, () -> SNPGeneMapperUI.createMap(new File(dir, "refGene.txt"),
				new File(dir, "missing.txt"), false, 0, new File(dir, "map.txt")));
	}

	@Test
	void geneSetFileLeavesOutEmptySets() throws IOException {
		// A list line is an id, a tab and a set name; an annotation line is a gene followed by the
		// ids of its sets.
		File list = TestFiles.write(dir, "list.txt", "1\tSET A", "2\tEMPTY", "3\tSET C");
		File annotation = TestFiles.write(dir, "annotation.txt", "YY 3 1", "XX 1", "ZZ 3 9");
		File output = new File(dir, "KEGG");
		GeneSetMakerUI.makeGeneSets(list, annotation, output);
		// Id 2 has no gene, so EMPTY is left out; each set lists its genes in sorted order, so SET
		// A gets XX and YY, and SET C gets YY and ZZ.
		assertEquals(Arrays.asList("SET A\tXX\tYY", "SET C\tYY\tZZ"), TestFiles.read(output.getPath()));
	}

	@Test
	void sortOrdersSNPsByRSNumberAfterTheHeader() throws IOException {
		// The header is on the second line, RS2 is in upper case and 11 has no prefix, so check
		// must report the file as unsorted.
		File input = TestFiles.write(dir, "snp.txt", "rs10 0.1", "SNP P", "RS2 0.2", "rs9 0.3", "11 0.4");
		assertFalse(Sorter.check(input));
		File output = new File(dir, "sorted.txt");
		new Sorter().sort(input, output);
		// The header moves to the top, RS2 sorts as 2, and 11 follows rs10 by its number.
		assertEquals(Arrays.asList("SNP P", "RS2 0.2", "rs9 0.3", "rs10 0.1", "11 0.4"), TestFiles.read(output.getPath()));
		assertTrue(Sorter.check(output));
	}
}
