package unnamed;

final class ScreenListener extends ScreenListenerAdapter {

	ScreenListener(RaceScreen2 raceScreen) {
		screen = raceScreen;
	}

	/**
	 * Shift zone 4 posts COLOR_A, 6 posts COLOR_C, and anything else COLOR_B. The superclass
	 * handler runs first.
	 */
	public final void onMessage(EngineModel playerdata) {
		super.onMessage(playerdata);
		Integer integer = ItemListScreen.COLOR_B;
		switch(screen.playerSlot.car.getZone()) {
			case 4: // '\004'
				integer = ItemListScreen.COLOR_A;
				break;

			case 6: // '\006'
				integer = ItemListScreen.COLOR_C;
				break;
		}
		ConfigLoader scorenotice = new ConfigLoader(integer, playerdata);
		screen.hud.addPrimary(scorenotice);
	}

	/**
	 * Results always post with COLOR_D.
	 */
	public final void onResult(EngineModel playerdata) {
		super.onResult(playerdata);
		ConfigLoader scorenotice = new ConfigLoader(ItemListScreen.COLOR_D, playerdata);
		screen.hud.addPrimary(scorenotice);
	}

	private final RaceScreen2	screen;
}
