/*
 * Checks that MainController recognises each kind of uploaded data file, sets the static data type
 * and counts the permutations. It also checks that a PLINK association table given with its
 * permutation dump becomes one SNP data file that lists the SNPs in a given order.
 */
package jalletec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainControllerTest {
	@TempDir
	File dir;

	/**
	 * Uploads the files, then checks that the data is valid, that GSA.dataType holds the expected
	 * type and that the expected permutation count was found.
	 */
	private void assertUpload(GSA.DataType type, int permutations, File... files) {
		MainController controller = new MainController();
		controller.setDataFiles(files);
		assertTrue(controller.isValidData());
		assertEquals(type, GSA.dataType);
		assertEquals(permutations, controller.getNumberOfPermutation());
	}

	@Test
	void uploadRecognisesEachDataType() throws IOException {
		// A header line followed by the SNP and P with three permutation columns gives 3.
		assertUpload(GSA.DataType.SNP, 3, TestFiles.write(dir, "snp.txt", "SNP P P1 P2 P3", "rs12 0.01 0.5 0.2 0.7"));
		// No header, and two values after the p value, gives 2.
		assertUpload(GSA.DataType.GENE, 2, TestFiles.write(dir, "gene.txt", "BRCA1 0.001 0.4 0.3"));
		// Chromosome, start, end and p, then one more value, gives 1.
		assertUpload(GSA.DataType.HAPLOTYPE, 1, TestFiles.write(dir, "haplotype.txt", "1 1000 2000 0.02 0.6"));
	}

	@Test
	void uploadTurnsPlinkPairIntoSNPData() throws IOException {
		File table = TestFiles.write(dir, "plink.assoc",
				" CHR SNP BP A1 F_A F_U A2 CHISQ P OR",
				"1 rs30 100 A 0.1 0.2 G 9 0.001 1.2",
				"1 rs7 200 A 0.1 0.2 G 1 0.3 1.1");
		File dump = TestFiles.write(dir, "plink.mperm.dump.all", "0 9 1", "1 0.5 3", "2 NA 0");
		MainController controller = new MainController();
		// The dump is listed before the table, and the upload must still join the two.
		controller.setDataFiles(new File[] {dump, table});
		assertTrue(controller.isValidData());
		assertEquals(GSA.DataType.SNP, GSA.dataType);
		// rs7, ranked first, has its observed value and two permutations; rs30 lacks its NA one.
		assertEquals(2, controller.getNumberOfPermutation());
		// Each written line ends in a space, and the header reads SNP statistics.
		assertEquals(Arrays.asList("SNP statistics ", "rs7 0.3010299956639812 0.6020599913279624 0.0 ",
				"rs30 1.0 0.17609125905568124 "), Files.readAllLines(controller.getDataFile().toPath()));
	}
}
