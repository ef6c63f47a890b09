/*
 * Loads per-gene scores from SNP, gene or haplotype input, builds gene sets from a tab-separated
 * set file, scores the sets with the chosen method, and writes the results into a timestamped
 * output directory. newInstance fills geneMap, which is keyed by gene symbol, removes excluded
 * genes, normalizes genes for MAXMEAN, and builds geneSets from that map. run then scores the
 * sets, prunes them with tolerance copies when a tolerance is set, and writes result.xls,
 * index.html and gene_pvalues.txt. The static settings (method, gseaMethod, dataType, overlap and
 * the negative-log flag) are shared by all instances and must be set before newInstance.
 */
package jalletec;

import jalletec.tool.Sorter;
import jalletec.util.Statistics;
import jalletec.util.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Performs gene set analysis on SNP, gene or haplotype p-values together with a file listing the genes of each gene set.
 */
public class GSA
{
    /**
     * Chooses how sets are scored; each constant carries the column titles printed, in this order,
     * as the first row of result.xls and as the header row of the index.html table.
     */
    public static enum Method
    {
        ZSCORE(new String[]{"set name","gene count","set size","z-score","p-value","corrected p-value","FDR","gene symbols"}),
        MAXMEAN(new String[]{"set name","gene count","set size","p-value","corrected p-value","gene symbols"}),
        GSEA(new String[]{"set name","gene count","set size","z-score","p-value","FDR","gene symbols"});
        public final String HEADER[];
        Method(String[] header)
        {
            HEADER = header;
        }
    }
    /**
     * The active scoring method, shared by all instances; newInstance reads it to decide whether
     * genes are normalized, and analyzeGeneSets, the writers and the cutoff tests all branch on
     * it.
     */
    static Method method = Method.ZSCORE;
    /**
     * Selects the statistic used when method is GSEA; writeSettings prints its description, and
     * for ES also the value held in p.
     */
    public static enum GSEAMethod
    {
        MAXMEAN("maxmean"),
        ZSCORE("z-score"),
        ES("enrichment score");
        private String description;
        /**
         * Each enum constant exists once per program, so a value set here is seen by every reader
         * of that constant.
         */
        private double p;
        public final double getP()
	{
            return p;
	}
        public final void setP(double p)
	{
            this.p = p;
	}
        GSEAMethod(String description)
        {
            this.description = description;
        }
        public final String getDescription()
	{
            return description;
        }
    }
    /**
     * Only consulted when method is GSEA; ES is the one choice that adds an enrichment-score pass
     * in analyzeGeneSets.
     */
    static GSEAMethod gseaMethod = GSEAMethod.MAXMEAN;

    /**
     * Input formats are recognised by a whole-line regular expression; each pattern needs a
     * decimal point in the first p-value, so a line such as "rs12 1e-5" matches none of them.
     */
    public static enum DataType
    {
        SNP("(?i)RS\\d+\\s+\\d*\\.\\d+.*"),
        GENE("\\w+\\s+\\d*\\.\\d+.*"),
        HAPLOTYPE("\\d+\\s+\\d+\\s+\\d+\\s+\\d*\\.\\d+.*"),
        NONE("");
        private String regex;
        DataType(String reg)
        {
            regex = reg;
        }
        /**
         * SNP is tested before GENE because an rs line also fits the GENE pattern, whose first
         * column is any word. For example "rs12 0.05" gives SNP, "GENE1 0.2 0.3" gives GENE, "1
         * 1000 2000 0.01" gives HAPLOTYPE, and "1 1000 2000 1" gives NONE because its p-value has
         * no decimal point.
         */
        static DataType getType(String s)
        {
            if(s.matches(SNP.regex))
                return SNP;
            if(s.matches(GENE.regex))
                return GENE;
            if(s.matches(HAPLOTYPE.regex))
                return HAPLOTYPE;
            return NONE;
        }
    }

    /**
     * Static and shared; getData switches on it, so it must be set before newInstance. A null
     * value makes the switch throw, which newInstance logs before returning null.
     */
    static DataType dataType;
    /**
     * Read by writeHTML, where any DRAW_PLOT value other than "y" turns off every box plot.
     */
    public static final Properties properties = new Properties();
    /**
     * When true, parsePvalue stores -log10 of each input value and writeAGenePvalue turns stored
     * values back with 10 to the minus value; it must be set before newInstance because parsing
     * happens there.
     */
    private static boolean isTakingNegativeLog = true;

    /**
     * Attach a log file to the global logger and set default properties.
     */
    static
    {
        // A failure to create the log file handler is only logged, so the class still loads; %g in
        // the pattern is the java.util.logging generation number.
        try
        {
            new File("log").mkdir();
            Handler handler = new FileHandler("log/gsa-snp%g.log");
            Logger.getLogger("global").addHandler(handler);
        }
        catch(IOException ex)
        {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
        catch(SecurityException ex)
        {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
        // Default so that plots are drawn unless a caller changes the property.
        properties.setProperty("DRAW_PLOT","y");
    }

    /**
     * Orders gene symbols by their gene's getPvalue, largest first, so a symbol whose value is 3.0
     * comes before one at 1.5. A symbol absent from geneMap is scored Double.MIN_VALUE, the
     * smallest positive double. Negating Double.compare reverses the ascending order.
     */
    Comparator<String> GeneComparator =  new Comparator<String>()
    {
        public int compare(String s1, String s2) {
            Gene g1 = geneMap.get(s1);
            Gene g2 = geneMap.get(s2);
            double val1 = (g1 == null) ? Double.MIN_VALUE : g1.getPvalue();
            double val2 = (g2 == null) ? Double.MIN_VALUE : g2.getPvalue();
            return -Double.compare(val1, val2);
        }
    };

    /**
     * Static because getHaplotype, which runs inside newInstance, reads it to build the RefGene
     * lookup.
     */
    private static int overlap;
    /**
     * A set is left out of the output, and pruned by checkTolerance, when its corrected p-value
     * exceeds this value or, under GSEA, when its FDR does.
     */
    private double cutoff;
    /**
     * Set once by the constructor; it always ends with a separator, so file names are appended to
     * it directly.
     */
    private String outputPath;

    /**
     * Maps gene symbol to gene; filled by the data readers and shared by normalization, set
     * building and output. A later record for the same symbol replaces or extends the earlier one,
     * depending on the reader.
     */
    private Map<String, Gene> geneMap = new HashMap<String, Gene>();
    /**
     * The sets read by readPathways; checkTolerance removes entries from this list and writeHTML
     * sorts it in place.
     */
    private List<GeneSet> geneSets = new ArrayList<GeneSet>();
    /**
     * At most one of the two tolerance fields is nonzero, as setTolerance keeps; both at zero
     * turns the tolerance pass off.
     */
    private int toleranceFixed;
    private int toleranceRate;
    /**
     * Passed, with the tolerance value, to GeneSet.initialize for each tolerance copy.
     */
    private boolean isTruncate = false;

    public GSA()
    {
        // Creates the timestamped output directories as a side effect, even when newInstance later
        // fails and returns null.
        prepareOutput();
    }

    public void setIsTruncate(boolean isTruncate)
    {
        this.isTruncate = isTruncate;
    }

    /**
     * Converts toleranceRate, a percentage, into a count for a set of the given size, rounding to
     * nearest and never going below 1. For example, size 37 at rate 10 gives 3.7, rounded to 4;
     * size 4 at rate 10 gives 0.4, rounded to 0 and raised to 1.
     */
    private int getToleranceRange(int size)
    {
        int tolerance = Math.round(((float)size * toleranceRate) / 100);
        if(tolerance == 0)
            tolerance = 1;
        return tolerance;
    }

    public static void setNegativeLog(boolean isTakingNegativeLog)
    {
        GSA.isTakingNegativeLog = isTakingNegativeLog;
    }

    /**
     * Set the cut off threshold.
     *
     * @param cutoff a value.
     */
    public void setCutoff(double cutoff)
    {
        this.cutoff = cutoff;
    }

    /**
     * Set the overlap used when mapping haplotypes to genes. It is static because newInstance
     * reads the haplotypes, so it must be set before.
     */
    public static void setOverlap(int overlap)
    {
        GSA.overlap = overlap;
    }

    /**
     * Set the tolerance value.
     *
     * @param tolerance a value.
     * @param isRate if the value is a rate instead of a fixed value.
     */
    public void setTolerance(int tolerance, boolean isRate)
    {
        // Zeroing the other field keeps the invariant that checkTolerance asserts, and lets
        // getToleranceValue tell the two modes apart by which field is positive.
        if(isRate)
        {
            this.toleranceFixed = 0;
            this.toleranceRate = tolerance;
        }
        else
        {
            this.toleranceFixed = tolerance;
            this.toleranceRate = 0;
        }
    }

    /**
     * Run the GSA test.
     */
    public void run()
    {
        // Order matters: the sets are scored first, checkTolerance then removes originals whose
        // tolerance copies fail the cutoff, and the writers report only what remains.
        analyzeGeneSets(geneSets);
        checkTolerance(isTruncate);
        write();
    }

    /**
     * Steps run in a fixed order: the enrichment-score pass, when chosen, comes before
     * normalization, then the method-specific p-value or FDR step runs, and last comes p-value
     * correction for every method except GSEA. It works on whatever list it is given, so
     * checkTolerance reuses it for the copies.
     */
    private void analyzeGeneSets(List<GeneSet> geneSets)
    {
        if((method == Method.GSEA) && (gseaMethod == GSEAMethod.ES))
            calculateES(geneSets);
        normalizePathways(geneSets);
        if(method == Method.MAXMEAN)
            calculateMaxMeanPvalue(geneSets);
        if(method == Method.GSEA)
            calculateFDR(geneSets);
        if(method == Method.ZSCORE)
            calculateFDRZscore(geneSets);
        if(method != Method.GSEA)
            correctPvalue(geneSets);
    }

    /**
     * Ranks all genes by their natural order and lets each set compute its observed score from
     * those ranks, then repeats the ranking once per permutation with that permutation's
     * comparator. The permutation count is read from the first gene in the sorted list, so an
     * empty gene map makes get(0) throw.
     */
    private void calculateES(List<GeneSet> geneSets)
    {
        List<Gene> geneList = new ArrayList<Gene>(geneMap.values());
        Collections.sort(geneList);
        Map<Gene, Integer> sortedGeneIndices = makeIndices(geneList);
        for(GeneSet geneSet : geneSets)
            geneSet.calculateES(sortedGeneIndices);
        int n = geneList.get(0).getNumberOfPermutation();
        for(int i = 0; i < n; i++)
        {
            Collections.sort(geneList, Gene.getComparator(i));
            sortedGeneIndices = this.makeIndices(geneList);
            for(GeneSet geneSet : geneSets)
                geneSet.calculateES(sortedGeneIndices,i);
        }
    }

    /**
     * Maps each gene to its zero-based position in the given order, so a set can look up ranks
     * without searching the list.
     */
    private Map<Gene, Integer> makeIndices(List<Gene> geneList)
    {
        Map<Gene, Integer> sortedGeneIndices = new HashMap<Gene, Integer>();
        for(int i = 0; i < geneList.size(); i++)
            sortedGeneIndices.put(geneList.get(i), i);
        return sortedGeneIndices;
    }

    private void calculateMaxMeanPvalue(List<GeneSet> geneSets)
    {
        for(GeneSet geneSet : geneSets)
            geneSet.calculateMaxmeanPvalue(geneSets);
    }

    private void write()
    {
            writeOutput();
            writeHTML();
            writeGenePvalues();
    }

    /**
     * Builds a tolerance copy of every set, scores all the copies with the same pipeline, then
     * drops each original whose copy fails the cutoff. Nothing happens unless a positive fixed
     * value or rate is set.
     */
    private void checkTolerance(boolean isTruncate)
    {
        assert((toleranceFixed == 0) || (toleranceRate == 0));
        if(toleranceFixed <= 0 && toleranceRate <= 0)
            return;
        List<GeneSet> anotherGeneSets = new ArrayList<GeneSet>();
        for(GeneSet p : geneSets)
        {
            GeneSet newGeneSet = new GeneSet(p);
            newGeneSet.initialize(getToleranceValue(p), isTruncate);
            anotherGeneSets.add(newGeneSet);
        }
        analyzeGeneSets(anotherGeneSets);
        // The copies were added in the same order as the originals, and correctPvalue sorts only
        // its own list. Walking both lists backward in step therefore pairs each copy with its
        // original, and removing through the iterator keeps that pairing intact.
        ListIterator<GeneSet> iteratorOfCopy = anotherGeneSets.listIterator(anotherGeneSets.size());
        ListIterator<GeneSet> originalIterator = this.geneSets.listIterator(this.geneSets.size());
        while(iteratorOfCopy.hasPrevious())
        {
            GeneSet p = iteratorOfCopy.previous();
            originalIterator.previous();
            if(method == Method.GSEA && p.getFdr() > cutoff || p.getCorrectedPvalue() > cutoff)
                originalIterator.remove();
        }
    }

    /**
     * A fixed tolerance wins when set; otherwise the rate is scaled to this set's size.
     */
    private int getToleranceValue(GeneSet p)
    {
        if(toleranceFixed > 0)
            return toleranceFixed;
        return getToleranceRange(p.size());
    }

    /**
     * The array is sized from countTokens before any token is consumed, so it holds exactly the
     * remaining columns. One bad column throws, and the caller drops the whole line.
     */
    private double[] readPvalues(StringTokenizer st)
    {
        double pvalues[] = new double[st.countTokens()];
        int i = 0;
        while(st.hasMoreTokens())
        {
            pvalues[i] = parsePvalue(st.nextToken());
            i++;
        }
        return pvalues;
    }

    /**
     * Returns the input itself when Sorter.check accepts it; otherwise it writes a sorted
     * temporary copy and returns that, which the caller must delete.
     */
    private File sort(File input)
            throws IOException
    {
        if(!Sorter.check(input))
        {
            Logger.getLogger("global").log(Level.INFO, "The SNP sequence is not sorted.");
            File output = File.createTempFile(input.getName(), "tmp");
            Logger.getLogger("global").log(Level.INFO, "Sorting begins.");
            (new Sorter()).sort(input,output);
            Logger.getLogger("global").log(Level.INFO, "Sorting done.");
            return output;
        }
        else
            return input;
    }
    /**
     * Symbols not in geneMap are ignored, since HashMap.remove simply returns null for them.
     */
    private void filterGenes(List<String> excludingGeneList)
    {
        for(String geneSymbol : excludingGeneList)
        {
            geneMap.remove(geneSymbol);
        }
    }

    /**
     * NONE, or any other value, loads nothing and leaves geneMap empty.
     */
    private void getData(File dataFile, File dbFile)
            throws IOException, NumberFormatException
    {
        switch(dataType)
        {
            case GENE:
                getGenes(dataFile);
                break;
            case HAPLOTYPE:
                getHaplotype(dataFile);
                break;
            case SNP:
                getSNPs(dataFile,dbFile);
                break;
            default:
                break;
        }
    }

    /**
     * Lines that throw a number-format or arithmetic error are skipped quietly. ctr also counts
     * lines that readAGene leaves early, such as blank ones, so "Invalid data" is thrown only when
     * the file is empty or every line threw; that error is not caught here and reaches
     * newInstance.
     */
    private void getGenes(File file)
            throws IOException, NumberFormatException
    {
        try
        {
            BufferedReader br = new BufferedReader(new InputStreamReader(Utility.getInputStream(file)));
            String s;
            int ctr = 0;
            while((s = br.readLine()) != null)
            {
                try
                {
                    readAGene(s);
                    ctr++;
                }
                catch(ArithmeticException ex)
                {
                }
                catch(NumberFormatException ex)
                {
                }
            }
            br.close();
            if(ctr == 0)
                throw new NumberFormatException("Invalid data");
        }
        catch(FileNotFoundException ex)
        {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Each region is mapped to genes through a RefGene built with the static overlap. Only a
     * number-format error skips a line here, so an ArithmeticException from a negative p-value
     * ends reading and reaches newInstance. An IOException is logged and leaves the genes read so
     * far.
     */
    private void getHaplotype(File file)
            throws NumberFormatException
    {
        try
        {
            RefGene ref = new RefGene(overlap);
            BufferedReader br = new BufferedReader(new InputStreamReader(Utility.getInputStream(file)));
            String line;
            int ctr = 0;
            while((line = br.readLine()) != null)
            {
                try
                {
                    readOneHaplotype(line, ref);
                    ctr++;
                }
                catch(NumberFormatException ex)
                {
                }
            }
            br.close();
            if(ctr == 0)
                throw new NumberFormatException("Invalid data");
        }
        catch(IOException e)
        {
            Logger.getLogger("global").log(Level.SEVERE, null, e);
        }
    }

    private String getMapFilename()
    {
        return outputPath + "SNP_gene_map.txt";
    }

    /**
     * Strips an optional "rs" prefix in any case before parsing, so "RS1234" and "1234" both give
     * 1234; anything else non-numeric, or beyond int range, throws NumberFormatException.
     */
    private int readRSNumber(String str)
            throws NumberFormatException
    {
        if(str.toLowerCase().startsWith("rs"))
            str = str.substring(2);
        return Integer.parseInt(str);
    }

    private void getSNPs(File dataFile, File dbFile)
            throws IOException, NumberFormatException
    {
        // A sorted temporary copy is read in place of the input when the input is not already
        // sorted, and deleted once read.
        File sortedFile = sort(dataFile);
        SNPGeneMap snpGeneMap = null;
        try
        {
            BufferedReader brPvalue = new BufferedReader(new InputStreamReader(Utility.getInputStream(sortedFile)));
            Map<Integer, List<String>> rsGeneMap = new HashMap<Integer, List<String>>();
            // The first line is discarded as a header.
            brPvalue.readLine();

            snpGeneMap = new SNPGeneMap(dbFile);
            int numberOfSNPs = 0;

            String s1;
            while((s1 = brPvalue.readLine()) != null)
            {
                try
                {
                    StringTokenizer st = new StringTokenizer(s1);
                    if(st.countTokens() < 2)
                        continue;
                    int rsnumber = readRSNumber(st.nextToken());
                    double[] pvalues = readPvalues(st);
                    // Counted once its numbers parse and before gene lookup, so the total includes
                    // SNPs that map to no gene; the summary line in SNP_gene_map.txt reports this
                    // total.
                    numberOfSNPs++;
                    if(numberOfSNPs % 100000 == 0)
                        Logger.getLogger("global").log(Level.INFO, "processing " + numberOfSNPs + "th SNP...");
                    List<String> geneSymbols = snpGeneMap.getGeneSymbols(rsnumber);
                    if(geneSymbols == null || geneSymbols.isEmpty())
                            continue;
                    // A repeated rs number keeps one entry here, while its p-values are added to
                    // its genes again below.
                    rsGeneMap.put(rsnumber, geneSymbols);

                    for(String key : geneSymbols)
                    {
                        // The cast holds because in SNP mode every value in geneMap is created
                        // here as an SNPGene.
                        SNPGene entry = (SNPGene)geneMap.get(key);
                        if(entry == null)
                        {
                            entry = new SNPGene(key);
                            geneMap.put(key, entry);
                        }
                        entry.add(pvalues, rsnumber);
                    }
                }
                catch(ArithmeticException ex)
                {
                }
                catch(NumberFormatException ex)
                {
                }
            }
            brPvalue.close();
            for(Gene gene : geneMap.values())
                ((SNPGene)gene).calcBest();
            writeSNPGeneMap(rsGeneMap, numberOfSNPs);
        }
        finally
        {
            // Runs even when reading fails. Only the temporary sorted copy, never the caller's
            // file, is deleted, and a close failure of the SNP map is only logged.
            if(sortedFile != dataFile)
                sortedFile.delete();
            if(snpGeneMap != null)
            {
                try
                {
                    snpGeneMap.close();
                }
                catch(IOException ex)
                {
                    Logger.getLogger("global").log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Writes one line per mapped SNP: "rs" and the number, a tab, then each symbol preceded by its
     * own tab, so the first symbol follows two tabs; lines come in HashMap order. The closing line
     * reads, for example, "3 SNPs are assigned to 2 genes from total 5 SNPs." Its gene count is
     * taken before excluded genes are removed.
     */
    private void writeSNPGeneMap(Map<Integer, List<String>> rsGeneMap, int numberOfSNPs)
            throws IOException
    {
        PrintWriter writer = null;
        try
        {
            writer = new PrintWriter(new BufferedWriter(new FileWriter(getMapFilename())));
            for(Map.Entry<Integer, List<String>> entry : rsGeneMap.entrySet())
            {
                writer.print("rs");
                writer.print(entry.getKey());
                writer.print('\t');
                assert(!entry.getValue().isEmpty());
                for(String s : entry.getValue())
                {
                    writer.print('\t');
                    writer.print(s);
                }
                writer.println();
            }
            writer.printf("%d SNPs are assigned to %d genes from total %d SNPs.", rsGeneMap.size(), geneMap.size(), numberOfSNPs);
            writer.println();
        }
        finally
        {
            if(writer != null)
                writer.close();
        }
    }

    public String getOutputPath()
    {
        return this.outputPath;
    }

    public List<GeneSet> getGeneSets()
    {
        return geneSets;
    }

    /**
     * Largest permutation count over all genes; Collections.max throws NoSuchElementException when
     * geneMap is empty.
     */
    private int getMaxNumberOfPermutation()
    {
       return Collections.max(geneMap.values(), new Comparator<Gene>()
       {
           public int compare(Gene gene1, Gene gene2)
           {
               return Integer.compare(gene1.getNumberOfPermutation(), gene2.getNumberOfPermutation());
           }
       }).getNumberOfPermutation();
    }

    /**
     * In log mode a value d becomes -log10(d), so 0.01 gives 2.0. Zero is first raised to
     * Double.MIN_VALUE, giving about 323.3 instead of infinity, and a negative value throws
     * ArithmeticException so the caller can skip the line. Otherwise the absolute value is
     * returned.
     */
    private double parsePvalue(String s)
    {
        double d = Double.parseDouble(s);
        if(isTakingNegativeLog)
        {
            if(d < 0)
                throw new ArithmeticException("nonpositive p-value");
            if(d == 0)
                d = Double.MIN_VALUE;
            return -Math.log10(d);
        }
        else
        {
            return (d < 0 ? -d : d);
        }
    }

    /**
     * Builds output/<yyyymmdd>/<hhmmss>/ from the current local time and creates it with a plots
     * subfolder; 1 is added to Calendar.MONTH because it counts from 0. Two instances made in the
     * same second share the directory.
     */
    private void prepareOutput()
    {
        Calendar rightNow = Calendar.getInstance();
        String dateString = String.format("%04d%02d%02d",
                rightNow.get(Calendar.YEAR),
                rightNow.get(Calendar.MONTH)+1,
                rightNow.get(Calendar.DAY_OF_MONTH));
        String timeString = String.format("%02d%02d%02d",
                rightNow.get(Calendar.HOUR_OF_DAY),
                rightNow.get(Calendar.MINUTE),
                rightNow.get(Calendar.SECOND));
        outputPath = "output";
        outputPath += File.separatorChar;
        outputPath += dateString;
        outputPath += File.separatorChar;
        outputPath += timeString;
        outputPath += File.separatorChar;
        (new File(outputPath)).mkdirs();
        (new File(outputPath + "plots")).mkdirs();
    }

    /**
     * Reads "symbol p1 p2 ..."; a symbol containing slashes keeps only its second slash-separated
     * part, so "A/B" gives "B". A line with no symbol or no p-values adds nothing, and a repeated
     * symbol replaces the earlier gene.
     */
    private void readAGene(String s)
            throws ArithmeticException, NumberFormatException
    {
        StringTokenizer st = new StringTokenizer(s);
        if(!st.hasMoreTokens())
            return;
        String geneSymbol = st.nextToken();
        if(geneSymbol.contains("/"))
        {
            String[] geneSymbols = geneSymbol.split("/");
            geneSymbol = geneSymbols[1];
        }
        if(!st.hasMoreTokens())
            return;
        double[] pvalues = readPvalues(st);
        Gene entry = new Gene(geneSymbol,pvalues);
        geneMap.put(geneSymbol, entry);
    }

    /**
     * Reads "chromosome start end p1 p2 ..." and credits the p-values to every gene the region
     * maps to, creating a gene on first sight and adding to it afterwards. Genes are looked up
     * before the p-values are parsed, so a bad p-value throws before any gene is changed.
     */
    private void readOneHaplotype(String line, RefGene ref)
            throws ArithmeticException, NumberFormatException
    {
        StringTokenizer st = new StringTokenizer(line);
        if(st.countTokens() < 4)
            return;
        int chromosome = Integer.parseInt(st.nextToken());
        int start = Integer.parseInt(st.nextToken());
        int end = Integer.parseInt(st.nextToken());
        List<String> geneSymbols = ref.findGeneSymbols(chromosome, start, end);
        double[] pvalues = new double[st.countTokens()];
        for(int i = 0; i < pvalues.length; i++)
            pvalues[i] = parsePvalue(st.nextToken());
        for(String symbol : geneSymbols)
        {
            Gene entry = geneMap.get(symbol);
            if(entry == null)
            {
                entry = new Gene(symbol,pvalues);
                geneMap.put(symbol, entry);
            }
            else
                entry.add(pvalues);
        }
    }

    /**
     * Each tab-separated line holds a set name followed by its members. Empty lines and sets with
     * no usable symbol are skipped, members are ordered by GeneComparator, and GeneSet.newInstance
     * may return null to reject a set. geneMap must already be loaded and filtered.
     */
    private void readPathways(File file)
            throws IOException
    {
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new InputStreamReader(Utility.getInputStream(file)));
            String s;
            while((s = br.readLine()) != null)
            {
                StringTokenizer st = new StringTokenizer(s, "\t");
                // An empty line, such as a trailing one, holds no set.
                if(!st.hasMoreTokens())
                    continue;
                String pathwayName = st.nextToken();
                List<String> geneSymbols = new ArrayList<String>();
                readSymbols(st, geneSymbols);
                if(geneSymbols.isEmpty())
                    continue;
                Collections.sort(geneSymbols, GeneComparator);
                GeneSet p = GeneSet.newInstance(pathwayName, geneSymbols, geneMap);
                if(p != null)
                    geneSets.add(p);
            }
        }
        catch(FileNotFoundException ex)
        {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
        finally
        {
            if(br != null)
                br.close();
        }
    }

    /**
     * Starts at index 1 so that only the permutation statistics are pooled; index 0 holds the
     * observed values.
     */
    private Statistics getStatisticsOfAllGenes(Statistics[] stats)
    {
        Statistics totalStat = new Statistics();
        for(int i = 1; i < stats.length; i++)
            totalStat.add(stats[i]);
        return totalStat;
    }

    /**
     * Statistics are recomputed from the whole geneMap on each call, so the tolerance copies are
     * normalized against the same genes as the originals.
     */
    private void normalizePathways(Collection<GeneSet> pathways)
    {
        Statistics stats[] = getStatisticsOfGenes();
        Statistics totalStat = getStatisticsOfAllGenes(stats);
        for(GeneSet p : pathways)
        {
            p.normalize(stats);
            if(method == Method.MAXMEAN)
                p.normalizeMaxmean(stats[0], totalStat);

        }
    }

    private void calculateFDR(Collection<GeneSet> geneSets)
    {
        for(GeneSet p : geneSets)
            p.calculateFDR(geneSets);
    }

    private void calculateFDRZscore(List<GeneSet> geneSets)
    {
        for(GeneSet p : geneSets)
            p.calculateFDRZscore(geneSets);
    }

    /**
     * For a set at zero-based rank i among n, the factor passed is n/(i+1); with four sets the
     * factors are 4, 2, about 1.33 and 1. Each call's return value is fed into the next call as
     * maximumPvalue, starting at 0, so the sets are corrected in rank order. The sort works on a
     * copy and leaves the caller's list order unchanged.
     */
    private void correctPvalue(Collection<GeneSet> pathwayCollection)
    {
        List<GeneSet> pathways = new ArrayList<GeneSet>();
        pathways.addAll(pathwayCollection);
        // Every method sorts the most significant set first.
        Collections.sort(pathways);
        double maximumPvalue = 0;
        for(int i = 0; i < pathways.size(); i++)
        {
            maximumPvalue = pathways.get(i).correctPvalue((double)pathways.size() / (i + 1), maximumPvalue);
        }
    }

    /**
     * Called only for MAXMEAN, and before readPathways builds sets from these genes.
     */
    private void normalizeGenes()
    {
        for(Gene gene : geneMap.values())
            gene.normalize();
    }

    /**
     * Index 0 collects every gene's observed value and index i+1 its i-th permutation value, so
     * the array has one slot more than the largest permutation count; a maximum of 100 gives 101
     * entries. A gene with fewer permutations adds only to the first slots.
     */
    private Statistics[] getStatisticsOfGenes()
    {
        int numberOfPermutation = getMaxNumberOfPermutation();
        assert(numberOfPermutation >= 0);
        Statistics stats[] = new Statistics[numberOfPermutation + 1];
        for(int i = 0; i < stats.length; i++)
            stats[i] = new Statistics();
        for(Gene gene : geneMap.values())
        {
            stats[0].add(gene.getPvalue());
            for(int i = 0; i < gene.getNumberOfPermutation(); i++)
                stats[i + 1].add(gene.getPermutation(i));
        }
        return stats;
    }

    /**
     * Skips tokens starting with "http:", splits the rest on "/", drops empty parts and "na", and
     * removes underscores, so "AB_1/na/CD" gives "AB1" and "CD". Duplicate symbols are kept.
     */
    private void readSymbols(StringTokenizer st, List<String> geneSymbols)
    {
        while(st.hasMoreTokens())
        {
            String token = st.nextToken();
            if(token.startsWith("http:"))
                continue;
            String[] genes = token.split("/");
            for(String gene : genes)
            {
                if(gene.length() > 0 && !gene.equals("na"))
                    geneSymbols.add(gene.replaceAll("_", ""));
            }
        }
    }


    /**
     * Loads the data, removes excluded genes, normalizes genes under MAXMEAN and reads the sets,
     * in that order, because each set is built from the final geneMap. Any exception or error is
     * logged and null is returned, so callers must check the result. method, dataType, overlap and
     * the log flag are all read here and must be set first.
     */
    public static GSA newInstance(File dataFile, File geneSetFile, File dbFile, List<String> excludingGeneList)
    {
        GSA instance = new GSA();
        try
        {
            instance.getData(dataFile, dbFile);
            instance.filterGenes(excludingGeneList);
            if(method == Method.MAXMEAN)
                instance.normalizeGenes();
            instance.readPathways(geneSetFile);
            return instance;
        }
        catch(IOException ex)
        {
            Logger.getLogger("global").log(Level.SEVERE, "Unknown IO error", ex);
        }
        catch(Throwable t)
        {
            Logger.getLogger("global").log(Level.SEVERE, null, t);
        }
        return null;
    }

    /**
     * Writes gene_pvalues.txt with each gene's observed value followed by its permutation values,
     * one gene per line, in HashMap order.
     */
    private void writeGenePvalues()
    {
        PrintWriter writer = null;
        try
        {
            writer = new PrintWriter(new FileWriter(outputPath + "gene_pvalues.txt"));
            writer.println("gene_symbol\t1st_pvalue");
            for(Gene gene : geneMap.values())
            {
                writeAGenePvalue(writer, gene);
            }
        }
        catch(IOException ex)
        {
            Logger.getLogger(GSA.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            if(writer != null)
                writer.close();
        }
    }

    /**
     * In log mode stored values are turned back with 10 to the minus value, so a stored 2.0 prints
     * as 0.01.
     */
    private void writeAGenePvalue(PrintWriter writer, Gene gene)
    {
        writer.print(gene.getName());
        writer.print('\t');
        writer.print(isTakingNegativeLog ? Math.pow(10,-gene.getPvalue()) : gene.getPvalue());
        for(int i = 0; i < gene.getNumberOfPermutation(); i++)
        {
            writer.print('\t');
            double d = gene.getPermutation(i);
            writer.print(isTakingNegativeLog ? Math.pow(10,-d) : d);
        }
        writer.println();
    }

    /**
     * Create result.xls, which include the result data.
     */
    public void writeOutput()
    {
        // Rows follow GeneSet's natural order on a sorted copy, so geneSets keeps its own order
        // here; every header title is followed by a tab, including the last.
        String filename = outputPath + "result.xls";
        PrintWriter writer = null;
        try
        {
            writer = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
            for(String item : method.HEADER)
            {
                writer.print(item);
                writer.print('\t');
            }
            writer.println();
            List<GeneSet> pathways = new ArrayList<GeneSet>();
            pathways.addAll(geneSets);
            Collections.sort(pathways);
            for(GeneSet p : pathways)
            {
                if(method == Method.GSEA && p.getFdr() > cutoff || p.getCorrectedPvalue() > cutoff)
                        continue;
                writer.println(p.makeCSVFormat());
            }
        }
        catch(IOException ex)
        {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
        finally
        {
            if(writer != null)
                writer.close();
        }
    }

    private void writeHTMLHeader(PrintWriter writer)
    {
        writer.println("<!doctype html>");
        writer.println("<html xmlns='html://www.w3.org/1999/xhtml'>");
        writer.println("<head><meta http-equiv='Content-Type' Content='text/html; charset=utf-8'/></head>");
        writer.println("<body>");
    }

    private void writeHTMLFooter(PrintWriter writer)
    {
        writer.println("</body>");
        writer.println("</html>");
    }

    /**
     * One value per remaining set, taken from getPvalue in the current list order, for the overall
     * box plot.
     */
    private List<Double> createBoxPlotValues()
    {
        List<Double> list = new ArrayList<Double>();
        for(GeneSet p : geneSets)
            list.add(p.getPvalue());
        return list;
    }

    /**
     * Prints the run settings above the table; K appears only for SNP data and overlap only for
     * haplotype data. Tolerance shows the fixed count, or else the rate with a percent sign, so a
     * run with no tolerance prints "0%".
     */
    private void writeSettings(PrintWriter writer)
    {
        writer.println("<p>");
        writer.print("data type:\t");
        writer.print(dataType);
        writer.println("<br/>");
        writer.print("method:\t");
        writer.print(method);
        if(method == Method.GSEA)
        {
            writer.print(" with ");
            writer.print(gseaMethod.getDescription());
            if(gseaMethod == GSEAMethod.ES)
            {
                writer.print(" (p = ");
                writer.print(gseaMethod.getP());
                writer.print(')');
            }
        }
        writer.println("<br/>");
        if(dataType == DataType.SNP)
        {
            writer.print("K:\t");
            writer.print(SNPGene.getK());
            writer.println("<br/>");
        }
        if (dataType == DataType.HAPLOTYPE)
        {
            writer.print("overlap:\t");
            writer.print(overlap);
            writer.println("<br/>");
        }
        writer.print("cutoff:\t");
        writer.print(cutoff);
        writer.println("<br/>");
        writer.print("tolerance:\t");
        writer.print((toleranceFixed == 0) ? (toleranceRate + "%") : toleranceFixed);
        writer.println("<br/>");
        writer.print("Genes with the 1st to the k-th largest or smallest p-values: ");
        writer.print((isTruncate) ? "Truncate" : "Exclude");
        writer.println("<br/>");
        writer.print("Take common log and negated the p-values of genes: ");
        writer.print((isTakingNegativeLog) ? "Yes" : "No");
        writer.println("</p>");
    }

    /**
     * Create index.html.
     */
    public void writeHTML()
    {
        // Unlike writeOutput, this sorts geneSets itself, so callers of getGeneSets see the sorted
        // order afterwards. Each shown set gets its own box plot, and the closing box plot covers
        // every set in geneSets, including rows skipped by the cutoff test.
        String filename = outputPath + "index.html";
        PrintWriter writer = null;
        try
        {
            writer = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
            writeHTMLHeader(writer);
            writeSettings(writer);
            writer.println("<table border='1' cellspacing='0'>");

            writer.println("<tr>");
            for(String item : method.HEADER)
            {
                writer.println("<th>");
                writer.print(item);
                writer.println("</th>");
            }
            writer.println("</tr>");

            Collections.sort(geneSets);
            // Collected once before the loop and passed to every set's plot.
            List<Double> pvaluesOfAllGenes = getPvaluesOfAllGenes();
            for(GeneSet p : geneSets)
            {
                if(method == Method.GSEA && p.getFdr() > cutoff || p.getCorrectedPvalue() > cutoff)
                        continue;
                if(properties.getProperty("DRAW_PLOT","y").equals("y"))
                    p.drawBoxPlot(outputPath + "plots" + File.separatorChar, pvaluesOfAllGenes);
                writer.println(p.makeHTMLFormat());
            }
            writer.println("</table>");

            if(properties.getProperty("DRAW_PLOT","y").equals("y"))
            {
                Utility.drawBoxPlot(outputPath + "plots" + File.separatorChar + "boxplot.png", "Box plot of all gene sets", createBoxPlotValues());
                writer.println("<p><a href='plots/boxplot.png'>box plot of all gene sets<a/></p>");
            }

            writeHTMLFooter(writer);
        }
        catch(IOException ex)
        {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
        finally
        {
            if(writer != null)
                writer.close();
        }
    }

    /**
     * One value per gene in geneMap, in HashMap order.
     */
    private List<Double> getPvaluesOfAllGenes()
    {
        List<Double> list = new ArrayList<Double>();
        for(Gene g : geneMap.values())
            list.add(g.getPvalue());
        return list;
    }
}
