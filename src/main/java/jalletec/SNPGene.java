package jalletec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A gene whose values come from the SNPs mapped to it: in each column, the k-th largest value of
 * its SNPs.
 */
public class SNPGene extends Gene {
	/** the k of the k-th best value */
	private static int k = 2;
	/** values of each SNP: the observed one first, then the permutations */
	private List<double[]> snpValues = new ArrayList<>();
	/** rs numbers of the SNPs, in the order of snpValues */
	private List<Integer> rsNumbers = new ArrayList<>();
	/** rs number of the SNP whose observed value was taken */
	private Integer representativeRSNumber;

	public SNPGene(String symbol) {
		super(symbol);
	}

	public static void setK(int k) {
		SNPGene.k = k;
	}

	public static int getK() {
		return k;
	}

	/**
	 * add the values of one SNP
	 * @param pvalues the observed value, then the permutations
	 * @param rsNumber rs number of the SNP
	 */
	public void add(double[] pvalues, int rsNumber) {
		snpValues.add(pvalues);
		rsNumbers.add(rsNumber);
	}

	/**
	 * take the k-th largest value of each column, or the smallest one when fewer than k SNPs have
	 * that column. Called once all SNPs are added.
	 */
	public void calcBest() {
		int columns = 0;
		for (double[] values : snpValues) {
			columns = Math.max(columns, values.length);
		}
		permutations = new double[Math.max(columns - 1, 0)];
		for (int column = 0; column < columns; column++) {
			int index = kthBestIndex(column);
			if (column == 0) {
				pvalue = snpValues.get(index)[0];
				representativeRSNumber = rsNumbers.get(index);
			} else {
				permutations[column - 1] = snpValues.get(index)[column];
			}
		}
		hasPvalue = columns > 0;
	}

	/**
	 * find the SNP holding the k-th largest value of a column among the SNPs that have it
	 */
	private int kthBestIndex(final int column) {
		Integer[] indices = new Integer[snpValues.size()];
		int n = 0;
		for (int i = 0; i < snpValues.size(); i++) {
			if (snpValues.get(i).length > column) indices[n++] = i;
		}
		Arrays.sort(indices, 0, n, new Comparator<Integer>() {
			@Override
			public int compare(Integer i1, Integer i2) {
				// Negated so that sorting puts the largest value first.
				return -Double.compare(snpValues.get(i1)[column], snpValues.get(i2)[column]);
			}
		});
		return indices[Math.min(k, n) - 1];
	}

	public Integer getRepresentativeRSNumber() {
		return representativeRSNumber;
	}
}
