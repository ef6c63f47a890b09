package jalletec;

import jalletec.util.Gaussian;
import jalletec.util.Statistics;
import jalletec.util.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 * This class is gene set and its p values
 * It is given the results of GSA as table data.
 */
public class GeneSet implements Comparable<GeneSet> {
	private static String DELIMETER = "\t";
	private static int MAX_SIZE = 200;
	private static int MIN_SIZE = 10;
	private static final String GENE_DB_HEADER = "http://www.genecards.org/cgi-bin/carddisp.pl?gene=";
	/** name of this gene set */
	private String name;
	/** genes in this set */
	private List<Gene> geneList;
	/** number of genes in this GeneSet */
	private int nGenes;
	/** FDR of the first column of this set */
	private double fdr = 0.0;
	/** Double p-values of original gene set and permutations. mean of gene pvalues */
	private double[] pvalues;
	/** sum of gene normalized values */
	private double[] normalizedPvalues;
	/** GSA-maxmean statistics */
	private double[] maxmean;
	/** p value of Maxmean */
	private double maxmeanPvalue;
	/** corrected pvalue by FDR */
	private double correctedPvalue;


	
	/**
	 * set the delimeter when output
	 * @param delimeter
	 */
	private static void setDelimeter(String delimeter) {
		GeneSet.DELIMETER = delimeter;
	}
	/**
	 * set the maximum size
	 * @param maximum size
	 */
	public static void setMAX_SIZE(int maximum) {
		GeneSet.MAX_SIZE = maximum;
	}
	/**
	 * set the minimum size
	 * @param minimum size
	 */
	public static void setMIN_SIZE(int minimum) {
		GeneSet.MIN_SIZE = minimum;
	}
	/**
	 * get p-value corrected by FDR 
	 * @return corrected p-value
	 */
	public double getCorrectedPvalue() {
		return correctedPvalue;
	}
	/**
	 * get FDR
	 * @return fdr
	 */
	public double getFdr() {
		return fdr;
	}
	/**
	 * correct p-value using FDR
	 * @param scalingFactor number of sets divided by the rank of this set
	 * @param lowerBound  lower bound of the corrected p-value
	 * @return corrected p-value
	 */
	public double correctPvalue(double scalingFactor, double lowerBound) {
		switch (GSA.method) {
		case MAXMEAN:
			correctedPvalue = Math.min(maxmeanPvalue * scalingFactor, 1.0);
			break;
		case ZSCORE:
			// A one-sided upper-tail p-value, taken from the z-score in column 0.
			double pvalue = 1 - Gaussian.cdf(pvalues[0]);
			correctedPvalue = Math.min(pvalue * scalingFactor, 1.0);
			break;
		default:
			break;
		}
		// Clamps from below so that corrected p-values never decrease across sets processed in
		// order.
		correctedPvalue = Math.max(correctedPvalue, lowerBound);
		return correctedPvalue;
	}
	
	/**
	 * initialize the array and fill the first element
	 * @param maxPermutation: The maximum size of permutation
	 */
	private void createArray(int maxPermutation) {
		pvalues = new double[maxPermutation+1];
		maxmean = new double[maxPermutation+1];
	}
	/**
	 * initialize the score array
	 */
	void initialize(int numberOfExtremalValues, boolean isUsingTruncation) {
		Arrays.fill(pvalues, 0.0);
		Arrays.fill(maxmean, 0.0);

		// number of positive values in each column
		int nPositive[] = new int[pvalues.length];
		Arrays.fill(nPositive, 0);

		// Genes in the middle band, from index numberOfExtremalValues up to limit-1, are kept; for
		// example, 10 genes with 4 extremal values give limit 6.
		int limit = geneList.size() - numberOfExtremalValues;

		assert limit >= 0;
		// too few genes remain after removing the extremal values
		if (numberOfExtremalValues >= limit) return;

		for (int j = 0; j < geneList.size(); j++) {
			Gene gene = geneList.get(j);
			if (isUsingTruncation) {
				// If the number of genes is 10, numberOfExtremalValues is 4, we use the 5th and 6th genes
				if (j < numberOfExtremalValues || j >= limit) continue;
			} else { // If we do not use truncation GSA, fake genes replace these genes.
				// Outside genes are replaced by the nearest kept gene, so the sums still count
				// geneList.size() entries.
				if (j < numberOfExtremalValues) {gene = geneList.get(Math.min(numberOfExtremalValues, geneList.size()-1));}
				else if (j >= limit) {gene = geneList.get(Math.max(limit-1, 0));}
			}
			pvalues[0] += gene.getPvalue();
			if (gene.getPvalue() > 0) {
				nPositive[0]++;
				maxmean[0] += gene.getPvalue();
			}
			for (int i = 0; i < gene.getNumberOfPermutation(); i++) {
				pvalues[i+1] += gene.getPermutation(i);
				if (gene.getPermutation(i) > 0) {
					nPositive[i+1]++;
					maxmean[i+1] += gene.getPermutation(i);
				}
			}
		}
		for (int i = 0; i < pvalues.length; i++) {
			// Divides by nGenes, which excludes the placeholder genes, while the sum covers every
			// gene in the list; placeholder genes built without pvalues add 0 to each column.
			pvalues[i] /= nGenes;

		}
		for (int i = 0; i < maxmean.length; i++) {
			// A column with no positive values keeps a maxmean of 0 instead of dividing by zero.
			if (nPositive[i] > 0) {
				maxmean[i] /= nPositive[i];
			}
		}
	}

	/**
	 * make a new GeneSet
	 * @param geneSetName: name of set
	 * @param geneSymbols: list of gene symbols
	 * @param geneMap: gene symbol to gene map
	 * @return a new gene set
	 */
	static GeneSet newInstance(String geneSetName, List<String> geneSymbols, Map<String, Gene> geneMap) {
		int maxPermutation = 0;
		int numberOfNewGenes = 0;
		ArrayList<Gene>genes = new ArrayList<>();
		// used when the data is SNP data. to remove duplicate RS number 
		Set<Integer> rsNumbers = new HashSet<>();
		for (String geneSymbol: geneSymbols) {
			Gene gene = geneMap.get(geneSymbol);
			if (gene == null) { // create new gene
				gene = new Gene(geneSymbol);
				numberOfNewGenes++;
			} else {
				// we found this gene symbol. This means, this gene symbol is mapped to RS numbers.
				// If this RS is dupulicated in this gene set, this RS is removed from this set.
				if (GSA.dataType == GSA.DataType.SNP) {
					// Under SNP data every gene in geneMap is assumed to be an SNPGene; a second
					// gene sharing a representative RS number becomes an empty placeholder.
					Integer key = ((SNPGene) gene).getRepresentativeRSNumber();
					
					if (rsNumbers.contains(key)) {
						gene = new Gene(geneSymbol);
						numberOfNewGenes++;
					} else {
						rsNumbers.add(key);
					}
				}				
			}
			genes.add(gene);
			// Sizes the arrays for the longest permutation list, so genes with fewer permutations
			// leave the later columns unsummed.
			maxPermutation = Math.max(maxPermutation, gene.getNumberOfPermutation());
		}
		int numberOfFeasibleGenes = genes.size() - numberOfNewGenes;
		// Only genes found in geneMap that are not RS duplicates count toward the size limits; a
		// set outside [MIN_SIZE, MAX_SIZE] yields null.
		if (numberOfFeasibleGenes < MIN_SIZE || MAX_SIZE < numberOfFeasibleGenes) return null;
		GeneSet instance = new GeneSet(geneSetName, genes, numberOfFeasibleGenes);
		instance.createArray(maxPermutation); // we use an array for permutation testing.
		// Zero extremal values with truncation off sums every gene, giving the plain mean score.
		instance.initialize(0, false);
		return instance;
	}
	/**
	 * copy constructor
	 * @param other : original instance
	 */
	public GeneSet(GeneSet other) {
		name = other.name;
		geneList= new ArrayList<>();
		geneList.addAll(other.geneList);
		nGenes = other.nGenes;
		fdr = other.fdr;
		pvalues = Arrays.copyOf(other.pvalues, other.pvalues.length);
		// normalize must have run before the copy, because normalizedPvalues is null until then.
		normalizedPvalues = Arrays.copyOf(other.normalizedPvalues, other.normalizedPvalues.length);
		maxmean = Arrays.copyOf(other.maxmean, other.maxmean.length);
		maxmeanPvalue = other.maxmeanPvalue;
		correctedPvalue = other.correctedPvalue;
	}
	/**
	 * constructor
	 * @param name name
	 * @param genes gene list
	 * @param numberOfGenes number of genes
	 */
	private GeneSet(String name, ArrayList<Gene> genes, int numberOfGenes) {
		this.name = name;
		geneList = genes;
		nGenes = numberOfGenes;
	}
	
	/**
	 * calculate FDR
	 *  \frac{ \sum_{\pi=1}^{N_p} \sum_{j=1}^{S} \# \{ zs_{\pi_j} \geq zs_0 \} }
	 *         { \sum_{j=1}^{S} \# \{ zs_j \geq zs_0 \} }
	 *  = \frac{ \sum_{\pi=1}^{N_P} \sum_{j=1}^{S} f_{\pi_j} }
	 *         { \sum_{j=1}^{S} f_{0_j} }
	 * @param geneSets gene set
	 * @return FDR
	 */
	private double fdrOfFirstColumn(Collection<GeneSet> geneSets) {
		
		int countLarger = 0; // f_{0_j}
		int countPositive = 0; // # \{ zs_j \geq zs_0 \}
		for (GeneSet p : geneSets) {
			// the score has non-negative value.
			if (p.normalizedPvalues[0] >= 0) {
				countPositive++;
				// Counts this set itself and the sets tied with it, as the permutation count does.
				if (p.normalizedPvalues[0] >= normalizedPvalues[0]) {
					countLarger++;
				}
			}
		}
		// NaN is returned when no set has a non-negative observed score.
		if (countPositive == 0) return Double.NaN;
		return countLarger / (double) countPositive;

	}
	/**
	 * calculate FDR
	 *  \frac{ \sum_{\pi=1}^{N_p} \sum_{j=1}^{S} \# \{ zs_{\pi_j} \geq zs_0 \} }
	 *         { \sum_{j=1}^{S} \# \{ zs_j \geq zs_0 \} }
	 *  = \frac{ \sum_{\pi=1}^{N_P} \sum_{j=1}^{S} f_{\pi_j} }
	 *         { \sum_{j=1}^{S} f_{0_j} }
	 * @param geneSets gene set
	 * @return FDR
	 */
	private double fdrOfPermutation(Collection<GeneSet> geneSets) {
		int countLarger = 0; // \sum_{\pi=1}^{N_p} f_{\pi_j}
		int countPositive = 0; // \sum_{j=1}^{S} \# \{ zs_{\pi_j} \geq zs_0 \} }
		for (GeneSet p : geneSets) {
			for (int i = 1; i < p.normalizedPvalues.length; i++) {
				// this is permutation and the score has non-negative value.
				if (p.normalizedPvalues[i] >= 0) {
					countPositive++;
					if (p.normalizedPvalues[i] >= normalizedPvalues[0]) {
						countLarger++;
					}
				}
			}
		}
		if (countPositive == 0) return Double.NaN;
		return countLarger / (double) countPositive;
	}
	/**
	 * calculate FDR
	 * @param geneSets gene set
	 */
	public void calculateFDR(Collection<GeneSet> geneSets) {
		double numerator = fdrOfPermutation(geneSets);
		double denominator = fdrOfFirstColumn(geneSets);
		// A zero denominator forces the FDR to 0; a NaN denominator is not equal to 0, so the
		// result becomes NaN.
		if (denominator == 0) fdr = 0;
		else fdr = numerator / denominator;

	}	
	void calculateFDRZscore(List<GeneSet> geneSets) {
		double numerator = 0;
		double denominator = 0;
		for (GeneSet p : geneSets) {
			// Counts sets more extreme in the negative direction against this set's score,
			// mirrored by sets with a larger positive score.
			if (p.pvalues[0] < -pvalues[0]) numerator++;
			if (p.pvalues[0] > pvalues[0]) denominator++;
		}
		if (denominator == 0) fdr = 0;
		else fdr = numerator / denominator;
	}
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(GeneSet other) {
		switch (GSA.method) {
		case MAXMEAN:
			// Smaller maxmean p-values sort first; the other methods sort larger scores first.
			return Double.compare(maxmeanPvalue, other.maxmeanPvalue);
		case ZSCORE:
			return -Double.compare(pvalues[0], other.pvalues[0]);
		case GSEA:
			// Exact equality of doubles; equal FDRs are ordered by descending normalized score.
			if (fdr == other.fdr)
				return -Double.compare(normalizedPvalues[0], other.normalizedPvalues[0]);
			return Double.compare(fdr, other.fdr);
		default:
			return -Double.compare(pvalues[0], other.pvalues[0]);
		}
	}
	/**
	 * normalize gene values in each permutation
	 */
	public void normalize(Statistics stats[]) {
		assert geneList.size() > 0 : "too small number of genes"; 
		if (GSA.method != GSA.Method.GSEA || GSA.gseaMethod != GSA.GSEAMethod.ES) {
			for (int i = 0; i < pvalues.length; i++) {
				// Each column is standardized by the per-column statistics; dividing by
				// stdev/sqrt(nGenes) turns the mean into a z-score of the mean. GSEA's ES mode
				// skips this step.
				pvalues[i] -= stats[i].getAverage();
				pvalues[i] /= stats[i].getStdev() / Math.sqrt(nGenes);
			}
		} 
		// With no permutations there is nothing to standardize against, so the raw score is kept.
		if (pvalues.length <= 1) {
			normalizedPvalues = new double[1];
			if (GSA.gseaMethod == GSA.GSEAMethod.MAXMEAN) normalizedPvalues[0] = maxmean[0];
			else normalizedPvalues[0] = pvalues[0];
			return;
		}
		Statistics stat = new Statistics();
		// The reference distribution excludes column 0, so the observed score is standardized
		// against the permutations only.
		if (GSA.gseaMethod == GSA.GSEAMethod.MAXMEAN) stat.add(Arrays.copyOfRange(maxmean, 1, maxmean.length));
		else stat.add(Arrays.copyOfRange(pvalues, 1, pvalues.length));
		normalizedPvalues = new double[pvalues.length];
		for (int i = 0; i < pvalues.length; i++) {
			if (GSA.gseaMethod == GSA.GSEAMethod.MAXMEAN) normalizedPvalues[i] = stat.getZscore(maxmean[i]);
			else normalizedPvalues[i] = stat.getZscore(pvalues[i]);
		}

	}
	/**
	 * normalize the maxmean statistics
	 * @param first statistics for the first column of GeneSet
	 * @param totalStat statistics for the permutations
	 */
	public void normalizeMaxmean(Statistics first, Statistics totalStat) {
		// The observed column and the permutation columns use separate statistics.
		maxmean[0] = first.getZscore(maxmean[0]);
		for (int i = 1; i < maxmean.length; i++) {
			maxmean[i] = totalStat.getZscore(maxmean[i]);
		}
	}
	/**
	 * make a row of data for output
	 * @return name, sizes, statistics and gene list
	 */
	public Vector<Object> getDataArray() {
		Vector<Object> result = new Vector<Object>();
		result.add(name);
		result.add(nGenes);
		result.add(geneList.size());
		getDataForEachMethod(result);

		result.add(getGeneList());
		return result;
	}
	/**
	 * make a string in a TSV format
	 * @return a string in a TSV format
	 */
	public String makeCSVFormat() {

		// Changes the shared static delimiter, so this output format stays in effect for later
		// calls on any GeneSet.
		setDelimeter("\t");
		StringBuilder sb = new StringBuilder();
		sb.append(name);
		sb.append(DELIMETER);
		sb.append(nGenes);
		sb.append(DELIMETER);
		sb.append(geneList.size()); // number of genes found in data
		sb.append(DELIMETER);

		printStatistics(sb);
		getGeneListString(sb);
		return sb.toString();
	}
	/**
	 * draw a box-plot graph
	 * @param path
	 * @param valuesOfAllGenes
	 */
	public void drawBoxPlot(String path, List<Double> valuesOfAllGenes) {
		// The characters ":", "'" and "/" in the name are replaced so it can be used as a file
		// name; makeHTMLFormat links to the same name.
		Utility.printBoxPlot(path + name.replaceAll("[:'/]", "_") + ".png", name, createBoxPlotValues(), valuesOfAllGenes);
	}
	/**
	 * create a list to draw a box plot
	 * @return p-values of genes which have one
	 */
	private List<Double> createBoxPlotValues() {
		List<Double> values = new ArrayList<>();
		for (Gene gene : geneList) {
			if (gene.hasPvalue()) values.add(gene.getPvalue());
		}
		return values;
	}
	/**
	 * make a string in a HTML table format for output
	 * @return string in a table format
	 */
	public String makeHTMLFormat() {

		// Changes the shared static delimiter used by printStatistics and getGeneListHTML.
		setDelimeter("</td><td>");
		StringBuilder sb = new StringBuilder();
		sb.append("<tr>");
		sb.append("<td>");
		sb.append(name);
		sb.append("<br/>");
		// Throws if the DRAW_PLOT property is absent.
		if (GSA.properties.getProperty("DRAW_PLOT").equals("y")) {
			sb.append("<a href='plots/");
			sb.append(name.replaceAll("[:'/]", "_"));
			sb.append(".png'>(boxplot)</a>");		
		}
		
		sb.append(DELIMETER);
		sb.append(nGenes);
		sb.append(DELIMETER);
		sb.append(geneList.size()); // number of genes found in data
		sb.append(DELIMETER);

		printStatistics(sb);
		getGeneListHTML(sb);
		sb.append("</td>");
		sb.append("</tr>");
		return sb.toString();
	}
	/**
	 * set data for each method
	 * @param result
	 */
	private void getDataForEachMethod(Vector<Object> result) {
		DecimalFormat format = new DecimalFormat("#.########");
		switch (GSA.method) {
		case MAXMEAN:
			result.add(format.format(maxmeanPvalue));
			result.add(format.format(correctedPvalue));
			break;
		case ZSCORE:
			result.add(format.format(pvalues[0]));
			result.add(format.format(1 - Gaussian.cdf(pvalues[0])));
			result.add(format.format(correctedPvalue));
			result.add(format.format(fdr));
			break;
		case GSEA:
			result.add(format.format(normalizedPvalues[0]));
			result.add(format.format(1 - Gaussian.cdf(normalizedPvalues[0])));
			result.add(format.format(fdr));
			break;
		default:
			assert(false);
			break;
		}
	}
	/**
	 * make a gene list
	 * @return gene list
	 * @note this method is used when the gene-p-value list is outputted
	 */
	private String getGeneList() {
		StringBuilder sb = new StringBuilder();
		for (Gene gene : geneList) {
			if (!gene.hasPvalue()) sb.append('(');

			sb.append(gene.getName());

			if (!gene.hasPvalue()) sb.append(')');
			sb.append(',');
		}
		// Removes the trailing comma; an empty gene list would throw here.
		return sb.toString().substring(0, sb.length()-1);
	}

	/**
	 * make a gene list
	 * @param sb
	 * @note this method is used when the gene-p-value list is outputted
	 */
	private void getGeneListString(StringBuilder sb) {
		for (Gene gene : geneList) {
			
			sb.append(DELIMETER);

			// output for Excel
			sb.append("\"=HYPERLINK(\"\"");
			sb.append(GENE_DB_HEADER);
			sb.append(gene.getName());
			sb.append("\"\",\"\"");
			if (!gene.hasPvalue()) sb.append('(');

			sb.append(gene.getName());

			if (!gene.hasPvalue()) sb.append(')');
			sb.append("\"\")\"");
		}
	}
	
	/**
	 * make an html gene list
	 * @param sb
	 * @note this method is used when the gene-p-value list is outputted
	 */
	private void getGeneListHTML(StringBuilder sb) {
		for (Gene gene : geneList) {
			sb.append(DELIMETER);
			sb.append("<a href=");
			sb.append(GENE_DB_HEADER);
			sb.append(gene.getName());
			sb.append(">");
			sb.append(gene.getName());
			sb.append("</a>");
			sb.append("<br />");
			if (gene.hasPvalue())
				sb.append(String.format("%.4f",gene.getPvalue()));
		}
	}	
	/**
	 * get a gene pathway name
	 * @return pathway name
	 */
	public String getName() {
		return name;
	}

	/**
	 * get pvalue
	 * @return pvalue
	 */
	public double getPvalue() {
		switch (GSA.method) {
		case MAXMEAN:
			return maxmeanPvalue;
		case ZSCORE:
			return 1 - Gaussian.cdf(pvalues[0]);
		case GSEA:
			return 1 - Gaussian.cdf(normalizedPvalues[0]);
		default:
			break;
		}
		return 1;
	}


	/**
	 * get genes of this set which have a p-value, keyed by their index
	 */
	private SortedMap<Integer, Gene> getGenesOfThisSet(
			Map<Gene, Integer> geneIndices) {
		SortedMap<Integer, Gene> genesInThisSet = new TreeMap<Integer, Gene>();
		for (Gene gene : geneList) {
			if (gene.hasPvalue()) {
				// Every gene with a p-value must be a key in geneIndices, or a null key reaches
				// the TreeMap and throws.
				genesInThisSet.put(geneIndices.get(gene), gene);
			}
		}
		return genesInThisSet;
	}

	/**
	 * print statistics
	 */
	private void printStatistics(StringBuilder sb) {
		switch(GSA.method) {
		case MAXMEAN:
			sb.append(maxmeanPvalue);
			sb.append(DELIMETER);
			sb.append(correctedPvalue);
			break;
		case ZSCORE:
			sb.append(pvalues[0]);
			sb.append(DELIMETER);
			sb.append(1 - Gaussian.cdf(pvalues[0]));
			sb.append(DELIMETER);
			sb.append(correctedPvalue);
			sb.append(DELIMETER);
			sb.append(fdr);
			break;
		case GSEA:
			sb.append(normalizedPvalues[0]);
			sb.append(DELIMETER);
			sb.append(1 - Gaussian.cdf(normalizedPvalues[0]));
			sb.append(DELIMETER);
			sb.append(fdr);
			break;
		default:
			assert(false);
			break;
		}
	}
	/**
	 * calculate Maxmean pvalue
	 * @param geneSets
	 */
	void calculateMaxmeanPvalue(Collection<GeneSet> geneSets) {
		int count = 0;
		int numberOfPvalue = 0;
		for (GeneSet p: geneSets) {
			// Counts only permutation columns; the observed column is excluded.
			numberOfPvalue += p.maxmean.length - 1;
			for (int i = 1; i < p.maxmean.length; i++)
				if (maxmean[0] < p.maxmean[i]) count++;
		}
		// With no permutations at all, the p-value defaults to 1.
		if (numberOfPvalue > 0) maxmeanPvalue = count / (double) numberOfPvalue;
		else maxmeanPvalue = 1;
					
	}
	/**
	 * get number of genes
	 * @return number of genes
	 */
	public int size() {
		return nGenes;
	}

	/* GSEA */
	/**
	 * calculate Enrichment score
	 * @param dataSet
	 */
	void calculateES(Map<Gene, Integer> dataSet) {
		SortedMap<Integer, Gene> genesOfThisSet = getGenesOfThisSet(dataSet);
		// Counts the ranked genes that are not in this set; it is the step size for each miss in
		// the running sum.
		double numberOfMissedGenes = dataSet.size() - genesOfThisSet.size();
		double total = getTotal(genesOfThisSet);

		double pHit = 0;
		int nHit = 0;
		
		double maxVal = Double.NEGATIVE_INFINITY;

		for (Map.Entry<Integer, Gene> entry : genesOfThisSet.entrySet()) {
			pHit += Math.pow(Math.abs(entry.getValue().getPvalue()), GSA.gseaMethod.getP());
			// The running hit fraction minus the miss fraction. entry.getKey() - nHit is the
			// number of misses ranked before this hit. For example, with key 5 and 2 earlier hits,
			// 3 misses precede it.
			double pDiff = pHit / total - (entry.getKey() - nHit) / numberOfMissedGenes;
			maxVal = Math.max(maxVal, pDiff);
			nHit++;
		}
		// Only the maximum positive deviation is kept, so an empty set leaves negative infinity.
		pvalues[0] = maxVal;
	}

	private double getTotal(Map<Integer, Gene> genes) {
		double sum = 0;
		for (Gene gene : genes.values()) {
			sum += Math.pow(Math.abs(gene.getPvalue()), GSA.gseaMethod.getP());
		}
		return sum;
	}

	/**
	 * calculate Enrichment score of a permutation
	 * @param dataSet
	 * @param i index of permutation
	 */
	void calculateES(Map<Gene, Integer> dataSet, int i) {
		SortedMap<Integer, Gene> genesOfThisSet = getGenesOfThisSet(dataSet);
		double numberOfMissedGenes = dataSet.size() - genesOfThisSet.size();
		double total = getTotal(genesOfThisSet, i);
		double pHit = 0;
		int nHit = 0;
		
		double maxVal = Double.NEGATIVE_INFINITY;

		for (Map.Entry<Integer, Gene> entry : genesOfThisSet.entrySet()) {
			pHit += Math.pow(Math.abs(entry.getValue().getPermutation(i)), GSA.gseaMethod.getP());
			// Same walk as the observed case, but weighted by permutation column i and stored one
			// slot later, because column 0 is the observed value.
			double pDiff = pHit / total - (entry.getKey() - nHit) / numberOfMissedGenes;
			maxVal = Math.max(maxVal, pDiff);
			nHit++;
		}
		pvalues[i+1] = maxVal;
	}

	private double getTotal(Map<Integer, Gene> genes, int i) {
		double sum = 0;
		for (Gene gene : genes.values()) {
			sum += Math.pow(Math.abs(gene.getPermutation(i)), GSA.gseaMethod.getP());
		}
		return sum;
	}
}
