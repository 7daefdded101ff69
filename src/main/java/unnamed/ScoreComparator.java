/*
 * Orders RankEntry objects by their score parsed as int, higher first, passing 0 as the parse
 * default.
 */
package unnamed;

final class ScoreComparator implements EntryComparator {

    public final int compare(Object o1, Object o2) {
        RankEntry rankEntry1 = (RankEntry)o1;
        RankEntry rankEntry2 = (RankEntry)o2;
        return IntConstants.parseIntOrDefault(rankEntry2.score, 0) - IntConstants.parseIntOrDefault(rankEntry1.score, 0);
    }

}
