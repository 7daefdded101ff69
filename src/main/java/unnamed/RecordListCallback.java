/*
 * Turns a fetched DelimitedText page into the owner's records Vector of RankEntry objects, one per
 * segment, and hands that Vector to the listener. The list is sorted with RecordManager's rank
 * comparator and renumbered. When the current player is not already marked in it, the last entry
 * is replaced by a player record built from the page's trailing and leading integers.
 */
package unnamed;

import java.util.Vector;

final class RecordListCallback implements NameCallback {
    private final RecordManager owner;
    private final NameCallback listener;
    
    RecordListCallback(final RecordManager owner, final NameCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }
    
    public final void onResult(final Object result) {
        final DelimitedText delimitedText = (DelimitedText)result;
        // Clearing comes before the null check, so a failed fetch leaves the list empty and the
        // listener gets null instead of stale entries.
        this.owner.records.removeAllElements();
        if (delimitedText == null) {
            this.listener.onResult(null);
            return;
        }
        if (delimitedText.getText() != null) {
            for (int i = 0; i < delimitedText.getSegmentCount(); ++i) {
                final RankEntry entry = new RankEntry();
                entry.name = delimitedText.getSegment(i, 0);
                // Column 2 fills detail and column 1 fills value, so the segment order differs
                // from the field order.
                entry.detail = delimitedText.getSegment(i, 2);
                entry.value = delimitedText.getSegment(i, 1);
                entry.score = delimitedText.getSegment(i, 3);
                this.owner.records.addElement(entry);
            }
        }
        ArrayUtils.sortVectorWith(this.owner.records, RecordManager.getRankComparator());
        RecordManager.renumberRecords(this.owner, false);
        if (!RecordManager.markCurrentPlayer(this.owner) && this.owner.records.size() > 0) {
            final RankEntry playerRecord = RecordManager.createPlayerRecord(this.owner);
            playerRecord.score = String.valueOf(delimitedText.getTrailingInt());
            playerRecord.value = playerRecord.score;
            playerRecord.position = delimitedText.getLeadingInt();
            // The player's row takes the last slot, so the list keeps its size; for example, ten
            // fetched rows stay ten with the player as the tenth.
            this.owner.records.removeElementAt(this.owner.records.size() - 1);
            this.owner.records.addElement(playerRecord);
        }
        this.listener.onResult(this.owner.records);
    }
}
