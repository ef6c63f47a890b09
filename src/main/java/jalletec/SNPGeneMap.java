package jalletec;

import jalletec.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

/**
 * SNP-gene mapping file, as SNPGeneMapper.uniq writes it: "number<TAB>SYM1,SYM2," a line, in
 * ascending rs order. The file is read forward only, so the rs numbers must be asked in ascending
 * order.
 */
public class SNPGeneMap {
	private final BufferedReader reader;
	/** rs number of the line last read, -1 before the first one */
	private int currentNumber = -1;
	/** gene symbols of the line last read */
	private List<String> currentSymbols;

	public SNPGeneMap(File dbFile) throws IOException {
		reader = new BufferedReader(new InputStreamReader(Utility.getInputStream(dbFile)));
	}

	/**
	 * get the gene symbols mapped to an rs number
	 * @param rsNumber rs number, not smaller than the one asked before
	 * @return gene symbols, or null when the rs number has none
	 */
	public List<String> getGeneSymbols(int rsNumber) throws IOException {
		String line;
		while (currentNumber < rsNumber && (line = reader.readLine()) != null) {
			String[] fields = line.split("\t");
			currentNumber = Integer.parseInt(fields[0].trim());
			currentSymbols = Arrays.asList(fields[1].split(","));
		}
		return currentNumber == rsNumber ? currentSymbols : null;
	}

	public void close() throws IOException {
		reader.close();
	}
}
