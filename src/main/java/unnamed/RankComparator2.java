package unnamed;

final class RankComparator2 implements EntryComparator {

    /**
     * A higher value sorts first. Ties go to the lower detail, then the lower score.
     */
    public final int compare(Object o1, Object o2) {
        RankEntry rankEntry1 = (RankEntry)o1;
        RankEntry rankEntry2 = (RankEntry)o2;
        int diff;
        if ((diff = IntConstants.parseIntOrDefault(rankEntry2.value, 0) - IntConstants.parseIntOrDefault(rankEntry1.value, 0)) == 0) {
            if ((diff = IntConstants.parseIntOrDefault(rankEntry1.detail, 0) - IntConstants.parseIntOrDefault(rankEntry2.detail, 0)) == 0) {
                diff = IntConstants.parseIntOrDefault(rankEntry1.score, 0) - IntConstants.parseIntOrDefault(rankEntry2.score, 0);
            }
        }
        return diff;
    }

}
