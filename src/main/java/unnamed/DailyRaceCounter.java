package unnamed;

public class DailyRaceCounter extends BaseApi {
	private int dailyCount;
	private int raceCount;
	
	protected final void onStart() {
		super.onStart();
		this.dailyCount = GameApp.settings.getInt("count", 0);
		this.raceCount = GameApp.settings.getInt("race_count", 0);
		// onResult below handles events whose names come from these two classes, so both must be
		// attached.
		this.attachAll(new Class[] {loadClass("unnamed.dy"), loadClass("unnamed.NetworkApi")});
	}
	
	/**
	 * True only when the AppClock service exists, fewer than 3 daily races are counted and raceCount is
	 * above 10.
	 */
	public final boolean isEligible() {
		AppClock clock = (AppClock) GameApp.registry.get(loadClass("unnamed.AppClock"));
		if (clock == null) return false;
		
		if (dailyCount < 3 && raceCount > 10) {
			return true;
		}
		return false;
	}
	
	public final void onResult(Property property) {
		if (property.hasName(dy.RACE_STARTED_EVENT)) {
			Object value = property.getValue(0);
			// Only daily-race starts are counted. The day check comes first, so a start seen on a
			// new day is the first one counted for that day.
			if (value == ShortValues.DAILY) {
				AppClock clock = (AppClock) GameApp.registry.get(loadClass("unnamed.AppClock"));
				if (clock != null) {
					resetIfNewDay(clock.currentTime());
				}
				
				dailyCount++;
				GameApp.settings.put("count", new Integer(dailyCount));
			}
		} else if (property.hasName(NetworkApi.eventTimeProvided)) {
			resetIfNewDay(((Long) property.getValue(0)).longValue());
			
			// raceCount takes the races-run counter only once it exceeds 10. This value is not written
			// to settings.
			int racesRun = Counter.racesRun.getValue();
			
            if (racesRun > 10) {
                raceCount = racesRun;
            }
		} else if (property.hasName(dy.RACE_FINISHED_EVENT)) {
            // Counting stops once raceCount passes 10; after that only the races-run counter can raise
            // it.
            if (raceCount <= 10) {
                raceCount += 1;
                GameApp.settings.put("race_count", new Integer(raceCount));
            }
		}
	}
	
	// time is in milliseconds; the stored day is the number of whole days since the epoch
	private void resetIfNewDay(long time) {
		// One day is 86,400,000 ms, so time 172,800,000 gives day 2. The reset only happens when
		// the day moves past the stored one.
		int day = (int) (time / (24 * 60 * 60 * 1000));
		if (day > GameApp.settings.getInt("day", 0)) {
			this.dailyCount = 0;
			GameApp.settings.put("day", new Integer(day));
			GameApp.settings.put("count", new Integer(0));
		}
	}

	public final int getDailyCount() {
		return dailyCount;
	}
	
	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
