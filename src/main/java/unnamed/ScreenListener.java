/*
 * Turns race engine events into HUD notices on the RaceScreen2 it was built with. Messages take a
 * color chosen by the player car's zone, and results always use COLOR_D.
 */
package unnamed;

final class ScreenListener extends ScreenListenerAdapter {

	ScreenListener(RaceScreen2 raceScreen) {
		screen = raceScreen;
	}

	/**
	 * Shift zone 4 posts COLOR_A, 6 posts COLOR_C, and anything else COLOR_B. The superclass
	 * handler runs first.
	 */
	public final void onMessage(EngineModel model) {
		super.onMessage(model);
		Integer noticeType = ItemListScreen.COLOR_B;
		switch(screen.playerSlot.car.getZone()) {
			case 4: // '\004'
				noticeType = ItemListScreen.COLOR_A;
				break;

			case 6: // '\006'
				noticeType = ItemListScreen.COLOR_C;
				break;
		}
		screen.hud.addPrimary(new ConfigLoader(noticeType, model));
	}

	public final void onResult(EngineModel model) {
		super.onResult(model);
		screen.hud.addPrimary(new ConfigLoader(ItemListScreen.COLOR_D, model));
	}

	private final RaceScreen2	screen;
}
