package unnamed;

final class RankComparator2 implements EntryComparator {

    /**
     * More points sort first. Ties go to the lower time, then the lower score.
     */
    public final int compare(Object o1, Object o2) {
        RankEntry rankEntry1 = (RankEntry)o1;
        RankEntry rankEntry2 = (RankEntry)o2;
        int diff;
        if ((diff = IntConstants.parseIntOrDefault(rankEntry2.points, 0) - IntConstants.parseIntOrDefault(rankEntry1.points, 0)) == 0) {
            if ((diff = IntConstants.parseIntOrDefault(rankEntry1.time, 0) - IntConstants.parseIntOrDefault(rankEntry2.time, 0)) == 0) {
                diff = IntConstants.parseIntOrDefault(rankEntry1.score, 0) - IntConstants.parseIntOrDefault(rankEntry2.score, 0);
            }
        }
        return diff;
    }

}
