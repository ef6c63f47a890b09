/*
 * Stand-in for the outside interval-tree library that SNPGeneMapper imports (package util), which
 * no package registry serves. Written from its callers only: a closed interval of positions.
 */
package util;

public class Interval {

    private final int low;
    private final int high;

    public Interval(int low, int high) {
        this.low = low;
        this.high = high;
    }

    int getLow() {
        return low;
    }

    int getHigh() {
        return high;
    }
}
