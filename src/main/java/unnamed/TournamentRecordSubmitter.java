package unnamed;

/**
 * Receives the server's rating result for a tournament run and records it. A null result only
 * saves a local record and dispatches no event.
 */
final class TournamentRecordSubmitter implements NameCallback {

    private final TournamentManager manager;
    private final int raceDistance;
    private final Driver truck;
    private final boolean winOnServer;

    TournamentRecordSubmitter(TournamentManager tm_, int raceDistance_, Driver truck_, boolean isWinOnServer_) {
        manager = tm_;
        raceDistance = raceDistance_;
        truck = truck_;
        winOnServer = isWinOnServer_;
    }

    public void onResult(Object result) {
        RatingResult r = (RatingResult) result;
        new StringBuffer().append("TOURNAMENT call serverStage=").append(r).toString();
        if (r == null) {
            TournamentManager.saveLocalRecordFor(manager, raceDistance, truck);
            return;
        }
        int stage = r.rating;
        int truckLevel = truck.getMaxLevel();
        boolean disqualified = (r.error != StatusCode.Success);
        String key = TournamentManager.buildLevelKeyFor(manager, truckLevel, raceDistance);
        // Read the previous value before storeValueFor overwrites the same key, or the win comparison
        // would always see the new stage.
        int prev = TournamentManager.getPreviousAttemptsFor(manager, key);
        new StringBuffer()
                .append("sendTournamentRecord result: key ")
                .append(key)
                .append(" prev ")
                .append(prev).toString();
        TournamentManager.storeValueFor(manager, key, stage);
        TournamentManager.storeValueFor(manager,
                TournamentManager.buildPreviousKeyFor(manager, key), prev);
        boolean isWinOnServer = (stage > prev);
        // When the previous value is 9, the server comparison is ignored and the flag given to the
        // constructor decides the win.
        if (prev == 9) {
            isWinOnServer = winOnServer;
        }
        new StringBuffer()
                .append("sendTournamentRecord result: stage ")
                .append(stage)
                .append(" truck level ")
                .append(truckLevel)
                .append(" raceDistance ")
                .append(raceDistance)
                .append(" isWinOnServer ")
                .append(isWinOnServer)
                .append(" disqualified ")
                .append(disqualified).toString();
        // Disqualification always cancels a win.
        isWinOnServer = isWinOnServer && !disqualified;
        // Argument order: stage, win, not-disqualified (inverted), always FALSE, error, data.
        manager.dispatchEvent(TournamentManager.tournamentRecordSentEvent,
                new Object[]{new Integer(stage),
                        isWinOnServer ? Boolean.TRUE : Boolean.FALSE,
                        disqualified ? Boolean.FALSE : Boolean.TRUE,
                        Boolean.FALSE, r.error, r.data});
        AppClock clock = (AppClock) GameApp.registry.get((TournamentManager.storageClass == null ? (TournamentManager.storageClass = TournamentManager.loadClass("unnamed.AppClock")) : TournamentManager.storageClass));
        TournamentManager.resetDailyStatsFor(manager, clock.currentTime());
        TournamentManager.updateBestTimes(manager, truck, stage, key);
    }
}
