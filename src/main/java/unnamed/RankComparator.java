/*
 * Sorts CarSpec objects by numeric rank, highest first: comparing ranks 7 and 3 returns -1, so 7
 * leads.
 */
package unnamed;

final class RankComparator implements ObjectComparator {

	public final int compare( Object o1, Object o2 ) {
		int rank1 = Integer.parseInt( ( (CarSpec) o1 ).getRank() );
		int rank2 = Integer.parseInt( ( (CarSpec) o2 ).getRank() );

		if (rank1 < rank2) {
			return 1;
		} else if (rank1 == rank2) {
			return 0;
		}

		return -1;
	}

}
