/*
 * Produces index letters for the country list and filters it by a typed query; constructing it
 * runs PinyinConverter.initialize() first.
 */
package welrerio.telinkmeshlight.Common.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import welrerio.telinkmeshlight.model.NamedItemWithDetails;

public class LetterIndexer {

    public LetterIndexer() {
        PinyinConverter.initialize();
    }

    public String getFirstLetter(String word) {
        String letter;
        if (word == null || "".equals(word.trim())) {
            return null;
        } else {
            letter = word.trim().substring(0, 1);
            letter = letter.toUpperCase(Locale.CHINESE);

            // Case mapping uses Locale.CHINESE; "beijing" gives "B", while a leading digit or
            // Chinese character gives "#".
            if (!letter.matches("[A-Z]")) {
                return "#";
            } else {
                return letter.toUpperCase(Locale.CHINESE);
            }
        }
    }


    public List<NamedItemWithDetails> search(String query, List<NamedItemWithDetails> items) {
        List<NamedItemWithDetails> result = new ArrayList<>();
        // queries starting with a digit or '+' are matched against the dialing code
        if (query.matches("^([0-9]|[/+]).*")){
            // Hyphens and whitespace are stripped only for the compactName check: "+1 202" becomes
            // "+1202", while id is matched against the raw query.
            String text = query.replaceAll("\\-|\\s","");
            for (NamedItemWithDetails item : items) {
                if (item.id != null) {
                    if ((item.id != null && (item.compactName.contains(text) || item.id.contains(query))) && !result.contains(item)) {
                        result.add(item);
                    }
                }
            }
        } else {

        for (NamedItemWithDetails item : items) {
                if (item.name != null) {
                    // Case-insensitive containment against id, description with spaces removed,
                    // details.title and details.text; an item whose id or name is null is skipped.
                    if (item.id != null && (item.id.toLowerCase(Locale.CHINESE).contains(query.toLowerCase(Locale.CHINESE))
                            || item.description.toLowerCase(Locale.CHINESE).replace(" ", "").contains(query.toLowerCase(Locale.CHINESE))
                            || item.details.title.toLowerCase(Locale.CHINESE).contains(query.toLowerCase(Locale.CHINESE))
                            || item.details.text.toLowerCase(Locale.CHINESE).contains(query.toLowerCase(Locale.CHINESE)))&& !result.contains(item)) {
                        result.add(item);
                    }
                }
            }
        }

        return result;
    }
}
