// Stand-in for the Paper API: prefix matching for tab completion.
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {

    private StringUtil() {
    }

    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals, T collection) {
        for (String candidate : originals) {
            if (candidate.regionMatches(true, 0, token, 0, token.length())) {
                collection.add(candidate);
            }
        }
        return collection;
    }
}
