/*
 * Stand-in for the outside interval-tree library that SNPGeneMapper imports (package util), which
 * no package registry serves. Written from its callers only: the intervals are kept in a list that
 * each query scans in order, comparing endpoints with the comparator given to the constructor.
 */
package util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class IntervalTree {

    private final Comparator<Object> endpointComparator;
    private final List<IntervalNode> nodes = new ArrayList<>();

    public IntervalTree(Comparator<Object> endpointComparator) {
        this.endpointComparator = endpointComparator;
    }

    public void insert(Interval interval, Object data) {
        nodes.add(new IntervalNode(interval, data));
    }

    /**
     * Returns the IntervalNodes whose closed interval meets the query, in insertion order.
     */
    public List<Object> findAllNodesIntersecting(Interval interval) {
        List<Object> result = new ArrayList<>();
        for (IntervalNode node : nodes) {
            if (endpointComparator.compare(node.getInterval().getLow(), interval.getHigh()) <= 0
                    && endpointComparator.compare(interval.getLow(), node.getInterval().getHigh()) <= 0) {
                result.add(node);
            }
        }
        return result;
    }
}
