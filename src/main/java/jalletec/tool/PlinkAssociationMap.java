package jalletec.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Mapping between the rank in the association table 
 * and the column number in the plink association data.
 * 
 */
class PlinkAssociationMap {

    private List<Integer> associationTable = new ArrayList<>();
    private List<String> rsNumbersAccordingToRank = new ArrayList<>();

    PlinkAssociationMap(File plinkAssociationData) throws FileNotFoundException, IOException {
        BufferedReader reader = new BufferedReader(new FileReader(plinkAssociationData));
        // The first line is a header and holds no SNP.
        skipOneLine(reader);
        // Keys are rs numbers without the "rs" prefix, and values are zero-based data line
        // indices. A repeated rs number keeps the index of its later line.
        SortedMap<Integer, Integer> rsNumberToColumnIndexTable =
                createRSNumberToColumnIndexTable(reader);
        reader.close();
        // Rank means position in ascending rs order. Both lists are filled in the map's sorted
        // order, so rank r pairs the entries of the two lists. Lines rs30, rs7, rs12 give ranks 0,
        // 1, 2 to rs7, rs12, rs30, with column indices 1, 2, 0.
        sortRSNumbers(rsNumberToColumnIndexTable);
        associationTable.addAll(rsNumberToColumnIndexTable.values());
        rsNumberToColumnIndexTable.clear();
    }

    private void skipOneLine(BufferedReader reader) throws IOException {
        reader.readLine();
    }

    private SortedMap<Integer, Integer> createRSNumberToColumnIndexTable(BufferedReader reader) throws IOException {
        SortedMap<Integer, Integer> rsNumberToColumnIndexTable = new TreeMap<>();
        int columnIndex = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            String[] fields = line.trim().split("\\s+");
            String rsNumberField = getRSNumberField(fields);
            rsNumberToColumnIndexTable.put(getRSNumber(rsNumberField), columnIndex);
            columnIndex++;
        }
        return rsNumberToColumnIndexTable;
    }

    private void sortRSNumbers(SortedMap<Integer, Integer> rsNumberToColumnIndexTable) {
        for (Integer i : rsNumberToColumnIndexTable.keySet()) {
            rsNumbersAccordingToRank.add("rs" + i);
        }
    }

    private String getRSNumberField(String[] fields) {
        // The rs identifier is the second whitespace-separated field.
        return fields[1];
    }

    private Integer getRSNumber(String rsNumberField) {
        return Integer.valueOf(getIntegerPartOfRSNumber(rsNumberField));
    }

    private String getIntegerPartOfRSNumber(String rsNumber) {
        // Drops the two-character prefix, so "rs1234" becomes "1234". Any other form makes
        // Integer.valueOf throw NumberFormatException.
        return rsNumber.substring(2);
    }

    /**
     * Finds the column number of the given PLINK association data according to the specified rank.
     * @param rank Rank of SNPs
     * @return Column index of the association
     */
    public int findColumnIndexWithRank(int rank) {
        // rank must lie in 0 to size() - 1.
        return associationTable.get(rank);
    }

    /**
     * Finds reference SNP number(rs number).
     * @param rank Rank of SNPs
     * @return rs numbers corresponding to the column
     */
    public String findRSNumberWithRank(int rank) {
        return rsNumbersAccordingToRank.get(rank);
    }

    int size() {
        return associationTable.size();
    }
}
