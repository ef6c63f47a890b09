/*
 * Gives the standard normal cumulative probability of a z value from one shared distribution; for
 * example, cdf(0) is 0.5.
 */
package jalletec.util;

import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * The standard normal distribution.
 */
public class Gaussian {
	private static final NormalDistribution STANDARD = new NormalDistribution(0, 1);

	public static double cdf(double z) {
		return STANDARD.cumulativeProbability(z);
	}
}
