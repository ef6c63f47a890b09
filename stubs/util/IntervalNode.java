/*
 * Stand-in for the outside interval-tree library that SNPGeneMapper imports (package util), which
 * no package registry serves. Written from its callers only: one stored interval and its data.
 */
package util;

public class IntervalNode {

    private final Interval interval;
    private final Object data;

    IntervalNode(Interval interval, Object data) {
        this.interval = interval;
        this.data = data;
    }

    Interval getInterval() {
        return interval;
    }

    public Object getData() {
        return data;
    }
}
