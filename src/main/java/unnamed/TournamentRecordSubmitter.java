/*
 * Handles the server's reply to a tournament record submission and updates the stored tournament
 * progress from it. A null reply only saves the record locally. Otherwise it reads the stage
 * stored under a key built from the truck's maximum level and the race distance, stores the new
 * stage there, and keeps the old value under a derived "previous" key. It then decides whether the
 * run counts as a win and dispatches tournamentRecordSentEvent. Finally it records the current day
 * from the registry's AppClock and updates the best times for that key.
 */
package unnamed;

final class TournamentRecordSubmitter implements NameCallback {

    /**
     * All four fields are fixed at construction and describe the race whose record was sent.
     */
    private final TournamentManager manager;
    private final int raceDistance;
    private final Driver truck;
    private final boolean won;

    TournamentRecordSubmitter(TournamentManager manager, int raceDistance, Driver truck, boolean won) {
        this.manager = manager;
        this.raceDistance = raceDistance;
        this.truck = truck;
        this.won = won;
    }

    public void onResult(Object result) {
        RatingResult serverResult = (RatingResult) result;
        new StringBuffer().append("TOURNAMENT call serverStage=").append(serverResult).toString();
        if (serverResult == null) {
            TournamentManager.saveLocalRecordFor(manager, raceDistance, truck);
            return;
        }
        int stage = serverResult.stage;
        int truckLevel = truck.getMaxLevel();
        // Any error code other than Success counts as a disqualification.
        boolean disqualified = (serverResult.error != StatusCode.Success);
        String key = TournamentManager.buildLevelKeyFor(manager, truckLevel, raceDistance);
        // Read the previous value before storeValueFor overwrites the same key, or the win comparison
        // would always see the new stage.
        int prev = TournamentManager.getStageFor(manager, key);
        new StringBuffer()
                .append("sendTournamentRecord result: key ")
                .append(key)
                .append(" prev ")
                .append(prev).toString();
        TournamentManager.storeValueFor(manager, key, stage);
        TournamentManager.storeValueFor(manager,
                TournamentManager.buildPreviousKeyFor(manager, key), prev);
        // A win is a stage that rose above the stored one. For example, prev 3 and stage 4 give
        // true, and prev 4 and stage 4 give false.
        boolean isWinOnServer = (stage > prev);
        // When the stored previous stage is 9, the race's own won flag decides instead of the
        // stage comparison.
        if (prev == 9) {
            isWinOnServer = won;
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
        // A disqualification overrides any win, so a failed submission is never reported as a win.
        isWinOnServer = isWinOnServer && !disqualified;
        // Payload order is the stage, the win flag, the not-disqualified flag, a constant false,
        // the error code and the server data. Listeners read it by position.
        manager.dispatchEvent(TournamentManager.tournamentRecordSentEvent,
                new Object[]{new Integer(stage),
                        isWinOnServer ? Boolean.TRUE : Boolean.FALSE,
                        disqualified ? Boolean.FALSE : Boolean.TRUE,
                        Boolean.FALSE, serverResult.error, serverResult.data});
        // The AppClock class is resolved by name once and cached in a static field of
        // TournamentManager for the registry lookup.
        AppClock clock = (AppClock) GameApp.registry.get((TournamentManager.appClockClass == null ? (TournamentManager.appClockClass = TournamentManager.loadClass("unnamed.AppClock")) : TournamentManager.appClockClass));
        TournamentManager.storeDayFor(manager, clock.currentTime());
        TournamentManager.updateBestTimes(manager, truck, stage, key);
    }
}
