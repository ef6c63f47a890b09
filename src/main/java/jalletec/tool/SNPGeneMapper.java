package jalletec.tool;

import jalletec.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.Interval;
import util.IntervalNode;
import util.IntervalTree;

public class SNPGeneMapper {

    /**
     * Indices 1 to 22 are autosomes, 23 is X and 24 is Y. Index 0 collects every other chromosome.
     */
    private static final int KINDS_OF_CHROMOSOMES = 24;
    private static final int CHR_X = 23;
    private static final int CHR_Y = 24;
    private int padding;

    /**
     * The number of loci where a SNP number that is to be parsed
     * does not meet the format specification.
     */
    int numberFormatExceptionCount = 0;

    /**
     * The number of loci whose lookup failed with an illegal argument.
     */
    int illegalArgumentCount = 0;

    /**
     * Each chromosomes have a IntervalTree.
     * geneList.get(0) is for the loci that 
     * are not associated to the chromosomes; it stores nothing.
     * geneList.get(CHR_X) is for X, etc.
     *
     * geneList.get(chromosome)....
     * this must have
     *  - key: (Interval) chromosome positions,
     *  - value: (String) geneSymbol
     */
    private List<IntervalTree> geneList;

    public SNPGeneMapper(File geneReferenceFile, boolean isExonOnly, int padding) {
        if (isExonOnly) {
            // In exon mode the padding argument is ignored.
            this.padding = 0;
        } else {
            this.padding = padding;
        }
        try {
            geneList = new ArrayList<>();
            // Index 0 ignores inserts and finds nothing, so loci on unrecognized chromosomes map
            // to no gene.
            geneList.add(new MockIntervalTree(null));
            for (int i = 0; i < KINDS_OF_CHROMOSOMES; i++) {
                geneList.add(new IntervalTree(new IntegerObjectComparator()));
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(Utility.getInputStream(geneReferenceFile)));
            String s;
            while ((s = br.readLine()) != null) {
                // Field 2 is the chromosome name, 4 and 5 the gene bounds, 9 and 10
                // comma-separated exon starts and ends, and 12 the gene symbol.
                String[] record = s.split("\t");
                int chromosomeNumber = getChromosomeNumber(parseChromosomeNumber(record[2]));
                String geneSymbol = record[12];
                if (isExonOnly) {
                    int[] startIndices = parseCommaDelimitedData(record[9]);
                    int[] endIndices = parseCommaDelimitedData(record[10]);
                    assert startIndices.length == endIndices.length;
                    // Each exon becomes its own interval under the same symbol.
                    for (int i = 0; i < startIndices.length; i++) {
                        geneList.get(chromosomeNumber).insert(new Interval(startIndices[i], endIndices[i]), geneSymbol);
                    }
                } else {
                    int startIndex = Integer.parseInt(record[4]);
                    int endIndex = Integer.parseInt(record[5]);
                    geneList.get(chromosomeNumber).insert(new Interval(startIndex, endIndex), geneSymbol);
                }
            }
            br.close();
        } catch (IOException ex) {
            // A read failure is only logged, and the mapper keeps the genes loaded before it.
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
    }

    private int getChromosomeNumber(String s) {
        // A numeric name must be 1 to 24 to index geneList.
        if (Character.isDigit(s.charAt(0))) {
            return Integer.parseInt(s);
        }
        if (s.charAt(0) == 'X') {
            return CHR_X;
        }
        if (s.charAt(0) == 'Y') {
            return CHR_Y;
        }
        // Any other name, such as M, goes to the empty tree at index 0.
        return 0;
    }

    private String parseChromosomeNumber(String s) {
        // Drops a three-character prefix and everything from the first underscore, so "chr6_alt"
        // becomes "6".
        s = s.substring(3);
        if (s.indexOf('_') != -1) {
            s = s.substring(0, s.indexOf('_'));
        }
        return s;
    }

    /**
     * This method finds gene symbols according to chromosome
     * number and chromosome position.
     *
     * Note : the returning object is List<String>.
     *        In some cases, some loci are related to two genes.
     *        In the other cases, some locus may not have any
     *        symbol assigned.
     *
     * @param chromosomeNumber A chromosome number
     * @param position Chromosome position
     * @return gene symbols
     */
    private List<String> findGeneSymbol(int chromosomeNumber, int position) {
        return findGeneSymbols(chromosomeNumber, position, position);
    }

    /**
     * This method finds the gene symbols of a chromosome region.
     *
     * @param chromosomeNumber A chromosome number
     * @param start start of the region
     * @param end end of the region
     * @return gene symbols
     */
    public List<String> findGeneSymbols(int chromosomeNumber, int start, int end) {
        // The query spans start - padding to end + padding. With padding 2000, a SNP at 10000
        // matches genes touching 8000 to 12000. A symbol repeats when several of its intervals,
        // such as exons, intersect.
        List<Object> list = geneList.get(chromosomeNumber).findAllNodesIntersecting(new Interval(start - padding, end + padding));
        List<String> result = new ArrayList<>();
        for (Object o : list) {
            result.add((String) ((IntervalNode) o).getData());
        }
        return result;
    }

    private boolean isValidOrigin(String originalBuild) {
        return originalBuild.startsWith("GRCh37") || originalBuild.equals("reference");
    }

    /**
     * 
     * @param line a line of data
     * @param writer PrintWriter is passed, and a line of data will be appended
     */
    private void parseOneLineOfSNPFile(String line, PrintWriter writer) {
        String[] record = line.split("\t");
        // Lines without field 21, the build field, are skipped without being counted.
        if (record.length < 22) {
            return;
        }
        String originalBuild = record[21];
        // Only records from GRCh37 builds or "reference" are mapped.
        if (!isValidOrigin(originalBuild)) {
            return;
        }
        try {
            int rsNumber = Integer.parseInt(record[0]);
            // Here the chromosome name has no prefix, and field 11 is the position.
            int chromosomeNumber = getChromosomeNumber(record[6]);
            int localPosition = Integer.parseInt(record[11]);
            List<String> symbolList = findGeneSymbol(chromosomeNumber, localPosition);
            if (!symbolList.isEmpty()) {
                // Each output line is the rs number followed by space-separated symbols. Loci with
                // no gene write nothing.
                writer.print(rsNumber);
                writer.print(' ');
                for (String s : symbolList) {
                    writer.print(s);
                    writer.print(' ');
                }
                writer.println();
            }
        } catch (NumberFormatException e) {
            //Lines with wrong SNP numbers are skipped and only counted.
            numberFormatExceptionCount++;
        } catch (IllegalArgumentException e) {
            // This counts only non-numeric IllegalArgumentExceptions, since NumberFormatException,
            // its subclass, is caught first.
            illegalArgumentCount++;
        }
    }

    /**
     * 
     * @param snpFile SNP reference data
     * @param output output file
     * @return output file
     * @throws IOException 
     */
    File makeMapForEachSNP(File snpFile, File output) throws IOException {
        PrintWriter writer = new PrintWriter(new FileWriter(output));
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(Utility.getInputStream(snpFile)));
            // The first seven lines are a header.
            for (int i = 0; i < 7; i++) {
                br.readLine();
            }
            String line;
            while ((line = br.readLine()) != null) {
                parseOneLineOfSNPFile(line, writer);
            }
            br.close();
        } catch (FileNotFoundException ex) {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
            throw ex;
        } catch (IOException ex) {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            // The writer is always closed; an error reaches the caller after it is logged.
            writer.close();
        }
        return output;
    }

    private int[] parseCommaDelimitedData(String string) {
        String[] fields = string.split(",");
        int[] result = new int[fields.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.parseInt(fields[i]);
        }
        return result;
    }

    /**
     * Merges consecutive lines with the same rs number, so the input must be grouped by rs number.
     * Lines are written as "number<TAB>sym1,sym2," with sorted symbols. Closes the writer.
     */
    void uniq(File temp, PrintWriter writer) throws FileNotFoundException, IOException {
        BufferedReader reader = new BufferedReader(new FileReader(temp));
        int prevNumber = -1;
        Set<String> prevSet = null;
        String line;
        while ((line = reader.readLine()) != null) {
            StringTokenizer tokenizer = new StringTokenizer(line);
            int number = Integer.parseInt(tokenizer.nextToken());
            Set<String> set = new TreeSet<>();
            while (tokenizer.hasMoreTokens()) {
                set.add(tokenizer.nextToken());
            }
            if (number == prevNumber) {
                prevSet.addAll(set);
            } else {
                // A line without symbols is dropped and does not become the previous number. The
                // previous number's line is written once all its lines are merged.
                if (set.size() > 0) {
                    printMergedLine(writer, prevNumber, prevSet);
                    prevNumber = number;
                    prevSet = set;
                }
            }
        }
        printMergedLine(writer, prevNumber, prevSet);
        reader.close();
        writer.close();
    }

    private void printMergedLine(PrintWriter writer, int number, Set<String> set) {
        // Nothing is merged yet before the first number.
        if (set == null) {
            return;
        }
        writer.print(number);
        writer.print('\t');
        for (String s : set) {
            writer.print(s);
            writer.print(',');
        }
        writer.println();
    }

    //for comparing interval endpoints stored as Integer objects
    static class IntegerObjectComparator implements Comparator<Object> {

        public IntegerObjectComparator() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Both arguments must be Integers, or a ClassCastException is thrown.
            Integer i1 = (Integer) o1;
            Integer i2 = (Integer) o2;
            if (i1 < i2) {
                return -1;
            } else if (i1.intValue() == i2.intValue()) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Insert and lookup do nothing here, so these two methods never use the comparator, which is
     * null.
     */
    private static class MockIntervalTree extends IntervalTree {

        public MockIntervalTree(Comparator<Object> endpointComparator) {
            super(endpointComparator);
        }

        @Override
        public void insert(Interval interval, Object data) {
        }

        @Override
        public List<Object> findAllNodesIntersecting(Interval interval) {
            return Collections.emptyList();
        }
    }
}
