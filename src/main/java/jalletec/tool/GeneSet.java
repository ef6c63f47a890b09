/*
 * Holds a named group of symbols in a sorted, duplicate-free set created on the first add;
 * toString writes the name and then each symbol after a tab, for example name, tab, A, tab, B.
 */
package jalletec.tool;

import java.util.Set;
import java.util.TreeSet;

/**
 * This class is one of the intermediate data
 * in the gsa-snp tools package.
 * 
 */
class GeneSet {

    private Integer id;
    private String name;
    /**
     * Stays null until add is first called.
     */
    private Set<String> symbols;

    GeneSet(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    void add(String symbol) {
        if (symbols == null) {
            symbols = new TreeSet<>();
        }
        symbols.add(symbol);
    }

    boolean isEmpty() {
        return symbols == null || symbols.size() == 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        for (String s : symbols) {
            sb.append('\t');
            sb.append(s);
        }
        return sb.toString();
    }
}
