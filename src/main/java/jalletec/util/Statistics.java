package jalletec.util;

/**
 * Running count, mean and sum of squared deviations of a series of values (Welford's method), so
 * that the values themselves are not kept.
 */
public class Statistics {
	private long n = 0;
	private double mean = 0;
	/** sum of squared deviations from the mean */
	private double m2 = 0;

	public Statistics() {
	}

	public Statistics(double[] values) {
		add(values);
	}

	public void add(double value) {
		n++;
		double delta = value - mean;
		mean += delta / n;
		m2 += delta * (value - mean);
	}

	public void add(double[] values) {
		for (double value : values) {
			add(value);
		}
	}

	/**
	 * pools the values of the other statistics into this one
	 * @param other statistics to pool
	 */
	public void add(Statistics other) {
		if (other.n == 0) return;
		long total = n + other.n;
		double delta = other.mean - mean;
		m2 += other.m2 + delta * delta * n * other.n / total;
		mean += delta * other.n / total;
		n = total;
	}

	public double getAverage() {
		return mean;
	}

	/**
	 * sample standard deviation, divided by n - 1
	 */
	public double getStdev() {
		return Math.sqrt(m2 / (n - 1));
	}

	public double getZscore(double x) {
		return (x - getAverage()) / getStdev();
	}
}
