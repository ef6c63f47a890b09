package jalletec;

import jalletec.util.Statistics;

import java.util.Arrays;
import java.util.Comparator;

public class Gene implements Comparable<Gene> {
	/** the symbol of this gene */
	private final String symbol;
	/** pvalues of each permutation */
	protected double permutations[] = {};
	/** Single p value */
	protected double pvalue = 0;
	/** this gene has p value of original set or not */
	protected boolean hasPvalue = false; 
	/**
	 * constructor
	 * @param symbol: symbol
	 * @param pvalues pvalue. the first one is the pvalue of original set, and the remaining ones are the pvalues of random permutations
	 */
	public Gene(String symbol, double[] pvalues) {
		this(symbol);
		// Index 0 is the observed value and the rest are permutation columns; an empty array
		// throws here.
		pvalue = pvalues[0];
		permutations = Arrays.copyOfRange(pvalues, 1, pvalues.length);
		hasPvalue = true;
	}
	/**
	 * constructor
	 * @param symbol
	 */
	public Gene(String symbol) {
		this.symbol = symbol;

	}
	/**
	 * add the new pvalue list to this gene
	 * @param newValues
	 * @note The maximum value is stored.
	 */
	public void add(double[] newValues) {
		// Keeps the larger score per column; the permutations array must already hold at least
		// newValues.length-1 entries, so only a gene built with pvalues can take this call.
		pvalue = Math.max(pvalue, newValues[0]);
		for (int i = 1; i < newValues.length; i++) {
			permutations[i-1] = Math.max(permutations[i-1], newValues[i]);
		}
		
	}
	public double getPvalue() {
		return pvalue;
	}
	/**
	 * get the permutation of pvalue
	 * @param index: index of permutation
	 * @return pvalue
	 */
	public double getPermutation(int index) {
		return permutations[index];
	}
	public int getNumberOfPermutation() {
		return permutations.length;
	}

	/**
	 * normalize the pvalues
	 * @note Using gene symbol as one element, the mean and stdev of each permutation is calculated.
	 *       Each pvalue is normalized by this function 
	 */
	public void normalize() {
		// The z-score uses only this gene's permutation columns as the reference, so the observed
		// value is compared against its own null distribution.
		assert getNumberOfPermutation() > 1;
		
		Statistics stat = new Statistics(permutations);
		pvalue = stat.getZscore(pvalue);
	}
	public String getName() {
		return symbol;
	}
	boolean hasPvalue() {
		return hasPvalue;
	}
	@Override
	public int compareTo(Gene other) {
		// Negated so that sorting puts the largest value first.
		return -Double.compare(getPvalue(), other.getPvalue());
	}
	/**
	 * comparator for permutation
	 * @param index index of permutation
	 * @return comparator ordering genes by descending permutation value
	 */
	public static Comparator<Gene> getComparator(final int index) {
		return new Comparator<Gene>() {
			@Override
			public int compare(Gene o1, Gene o2) {
				// Compares the same permutation column of both genes; the index must be below both
				// genes' permutation counts.
				return -Double.compare(o1.getPermutation(index), o2.getPermutation(index));
			}
		};
	}
}
