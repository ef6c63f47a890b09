/*
 * Turns a PLINK statistics dump, whose lines each hold one value per SNP column, into rows of one
 * SNP each: the rs number, then log10(1 + statistic) from every dump line. The public transpose
 * builds the shared rankMap. The private one then re-reads the dump once per block of RANK_STEP
 * ranks and appends that block's rows to a temporary file after a header.
 */
package jalletec.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Adapts association file dumped from plink for the gsa-snp calculating
 * procedure.In other words, simulates format of permuted statistical value file.
 *
 */
public class PlinkPermutationAdapter {

    /**
     * Set by the public transpose before any helper reads it; each call replaces it.
     */
    static PlinkAssociationMap rankMap;
    /**
     * With 25,000 SNPs, passes start at ranks 0, 10,000 and 20,000, and the last pass covers
     * 5,000.
     */
    static final int RANK_STEP = 10_000;

    public static File transpose(File associationTable, File originalDump) throws IOException {
        // The file whose first character is '0' is read as the dump, and the other one builds the
        // rank map.
        if (!isOriginalDump(originalDump)) {
            rankMap = new PlinkAssociationMap(originalDump);
            return transpose(associationTable);
        }
        rankMap = new PlinkAssociationMap(associationTable);
        return transpose(originalDump);
    }

    static boolean isOriginalDump(File originalDump) throws IOException {
        FileReader reader = new FileReader(originalDump);
        int first = reader.read();
        reader.close();
        return first == '0';
    }

    private static File transpose(File originalDump) throws IOException {
        File file = File.createTempFile("transposedSNP", null);
        // A SNP data file starts with a header line, which GSA passes over.
        write(Collections.singletonList(Arrays.asList("SNP", "statistics")), file);
        for (int startRank = 0; startRank < rankMap.size(); startRank += RANK_STEP) {
            write(getTransposedData(originalDump, startRank), file);
        }
        return file;
    }

    private static List<List<String>> getTransposedData(File originalDump, int startRank) throws FileNotFoundException, IOException {
        List<List<String>> data = prepareData(startRank);
        BufferedReader reader = new BufferedReader(new FileReader(originalDump));
        String line;
        while ((line = reader.readLine()) != null) {
            // Everything through the first space is dropped, so rankMap column indices count from
            // the field after it.
            String[] values = line.substring(line.indexOf(' ') + 1).split("\\s+");
            for (int rank = 0; rank < RANK_STEP && rank + startRank < rankMap.size(); rank++) {
                String testStatistic = values[rankMap.findColumnIndexWithRank(rank + startRank)];
                if (!testStatistic.equals("NA")) {
                    // A statistic of 3.0 becomes log10(4.0), about 0.602; NA adds nothing, so rows
                    // may differ in length.
                    data.get(rank).add(String.valueOf(Math.log10(1.0 + Double.parseDouble(testStatistic))));
                }
            }
        }
        reader.close();
        return data;
    }

    private static List<List<String>> prepareData(int startRank) {
        List<List<String>> data = new ArrayList<>();
        for (int rank = 0; rank < RANK_STEP && rank + startRank < rankMap.size(); rank++) {
            List<String> list = new ArrayList<>();
            // Row index equals rank minus startRank, which getTransposedData relies on.
            list.add(rankMap.findRSNumberWithRank(rank + startRank));
            data.add(list);
        }
        return data;
    }

    private static void write(List<List<String>> stats, File outputFile) throws IOException {
        PrintWriter writer = new PrintWriter(new FileWriter(outputFile, true));
        for (List<String> list : stats) {
            // A row holding only its rs number, with every statistic NA, is skipped; the two-item
            // header is still written.
            if (list.size() <= 1) {
                continue;
            }
            for (String item : list) {
                writer.print(item);
                writer.print(' ');
            }
            writer.println();
        }
        writer.close();
    }
}
