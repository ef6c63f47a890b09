package jalletec.tool;

import jalletec.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Sorts the lines of a file by the rs number that each line starts with, such as a SNP p-value
 * file ("rs123 0.01 ...") or a map line of SNPGeneMapper ("123 SYM ...").
 */
public class Sorter {

    /**
     * The key of a line whose first token is no rs number, such as a header, so that it comes
     * first.
     */
    private static final long NO_RS_NUMBER = -1;

    /**
     * Checks whether the lines are in ascending rs-number order.
     * @param file input file
     * @return true when sorted
     * @throws IOException 
     */
    public static boolean check(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(Utility.getInputStream(file)));
        try {
            long previous = NO_RS_NUMBER;
            String line;
            while ((line = reader.readLine()) != null) {
                long number = getRSNumber(line);
                if (number < previous) {
                    return false;
                }
                previous = number;
            }
            return true;
        } finally {
            reader.close();
        }
    }

    /**
     * Writes the lines of the input ordered by rs number, numerically ascending. Lines with the
     * same rs number keep their order.
     * @param input input file
     * @param output output file
     * @throws IOException 
     */
    public void sort(File input, File output) throws IOException {
        SortedMap<Long, List<String>> linesByRSNumber = new TreeMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(Utility.getInputStream(input)));
        String line;
        while ((line = reader.readLine()) != null) {
            Long number = getRSNumber(line);
            if (!linesByRSNumber.containsKey(number)) {
                linesByRSNumber.put(number, new ArrayList<String>());
            }
            linesByRSNumber.get(number).add(line);
        }
        reader.close();
        PrintWriter writer = new PrintWriter(new FileWriter(output));
        for (Map.Entry<Long, List<String>> entry : linesByRSNumber.entrySet()) {
            for (String s : entry.getValue()) {
                writer.println(s);
            }
        }
        writer.close();
    }

    private static long getRSNumber(String line) {
        StringTokenizer tokenizer = new StringTokenizer(line);
        if (!tokenizer.hasMoreTokens()) {
            return NO_RS_NUMBER;
        }
        String token = tokenizer.nextToken();
        // The "rs" prefix may be in any case, or missing.
        if (token.toLowerCase().startsWith("rs")) {
            token = token.substring(2);
        }
        try {
            return Long.parseLong(token);
        } catch (NumberFormatException e) {
            return NO_RS_NUMBER;
        }
    }
}
