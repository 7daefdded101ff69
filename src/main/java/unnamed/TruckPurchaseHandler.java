package unnamed;

/**
 * Receives the server's answer to an uploaded face-to-face race (a RecordEntry, or null when the
 * upload failed). With a truck it keeps the new Elo rating and its change under the truck's class
 * (its gear count, as lq reads them); then it reports the sent record to lq's listeners.
 */
final class TruckPurchaseHandler implements NameCallback {
    private final lq owner;
    private final Driver truck;

    TruckPurchaseHandler(lq owner, Driver truck) {
        this.owner = owner;
        this.truck = truck;
    }

    public final void onResult(Object result) {
        final RecordEntry entry = (RecordEntry) result;
        if (entry == null) {
            lq.notifyRecordSent(owner);
            return;
        }
        if (truck != null && entry.error == StatusCode.Success) {
            Integer key = new Integer(truck.getLevelIndex());
            lq.getRatingStore(owner).putInt(key, entry.rating);
            lq.getRatingStore(owner).save();
            lq.getLocalDiffStore(owner).putInt(key, entry.ratingDiff);
            lq.getLocalDiffStore(owner).save();
        }
        lq.fireRecordSent(owner, entry);
    }
}
