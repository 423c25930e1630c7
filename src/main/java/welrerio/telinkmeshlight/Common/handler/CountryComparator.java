/*
 * Orders country entries by subtitle letter: equal subtitles tie, "@" sorts before everything, "#"
 * after everything, and other letters follow String.compareTo.
 */
package welrerio.telinkmeshlight.Common.handler;

import java.util.Comparator;

import welrerio.telinkmeshlight.model.NamedItemWithDetails;

public class CountryComparator implements Comparator<NamedItemWithDetails> {

    @Override
    public int compare(NamedItemWithDetails lhs, NamedItemWithDetails rhs) {
        if (lhs.subtitle.equals(rhs.subtitle)) {
            return 0;
        } else if (lhs.subtitle.equals("@") || rhs.subtitle.equals("#")) {
            return -1;
        } else if (lhs.subtitle.equals("#") || rhs.subtitle.equals("@")) {
            return 1;
        }

        return lhs.subtitle.compareTo(rhs.subtitle);
    }
}
