package unnamed;

import javax.microedition.lcdui.Graphics;

import com.telrilin.dragracing.GameCanvas;

/**
 * The hub's truck details (GarageScreen2 mainButtons[4]): the active truck's level and the records
 * AchievementStore keeps for it, one label/value pair a row, and a back button.
 */
public class TruckDetailsScreen implements Screen, Handler {
	private TextLabel title;
	private TextLabel[] labels;
	private MenuItem[] buttons;

	public final void init() {
		Driver truck = ((lo) GameApp.registry.get(lo.class)).getActiveTruck();
		AchievementStore store = (AchievementStore) GameApp.registry.get(AchievementStore.class);
		title = new TextLabel(-1, truck.getLabel().toUpperCase(), 0, 0, 320);
		title.setColor(-256);
		int speed = store.valueFor(truck, AchievementKind.KIND_D);
		String[] rows = {
				GameApp.strings.getString((short) 198), Integer.toString(truck.getMaxLevel()),
				GameApp.strings.getString((short) 45), formatTime(store.valueFor(truck, AchievementKind.KIND_A)),
				GameApp.strings.getString((short) 44), formatTime(store.valueFor(truck, AchievementKind.KIND_B)),
				GameApp.strings.getString((short) 43), formatTime(store.valueFor(truck, AchievementKind.KIND_C)),
				GameApp.strings.getString((short) 217), speed == 0 ? GameApp.strings.getString((short) 253) : (int) UnitConverter.kmToMilesFloat(speed) + UnitConverter.getSpeedUnit(),
				GameApp.strings.getString((short) 60), Integer.toString(store.valueFor(truck, AchievementKind.KIND_E)),
				GameApp.strings.getString((short) 389), truck.getStats().getFittedIds().length + "/" + truck.getStats().getUpgradeSlots().size() / 3 };
		labels = new TextLabel[rows.length];
		int y = title.height + 5;
		for (int i = 0; i < rows.length; i += 2) {
			labels[i] = new TextLabel(-1, rows[i], 5, y, 209);
			labels[i + 1] = new TextLabel(-1, rows[i + 1], 219, y, 96);
			y += labels[i].height;
		}
		buttons = new MenuItem[] { new MenuItem(1, GameApp.strings.getString((short) 642).toUpperCase(), 100, this) };
		buttons[0].setPosition(110, 240 - buttons[0].height - 5);
		buttons[0].focus();
	}

	/**
	 * Best times in ms as "s.mmm" ("m:ss.mmm" from a minute); no record (MAX_VALUE) is string 253.
	 */
	private static String formatTime(int millis) {
		if (millis == Integer.MAX_VALUE) {
			return GameApp.strings.getString((short) 253);
		}
		String ms = Integer.toString(1000 + millis % 1000).substring(1);
		int seconds = millis / 1000 % 60;
		return millis < 60000 ? millis / 1000 + "." + ms : millis / 60000 + (seconds < 10 ? ":0" : ":") + seconds + "." + ms;
	}

	public final void release() {
		title.release();
		for (int i = 0; i < labels.length; ++i) {
			labels[i].release();
		}
		ContainerView.disposeItems(buttons);
	}

	public final void paint(Graphics graphics, long dt) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 320, 240);
		title.paint(graphics, dt);
		for (int i = 0; i < labels.length; ++i) {
			labels[i].paint(graphics, dt);
		}
		ContainerView.paintItems(graphics, dt, buttons);
	}

	public final void handle(Object source) {
		GameCanvas.changeScreen(null);
	}

	public final void onKeyPressed(int keyCode) {
		if (keyCode == -8 || keyCode == -7) {
			GameCanvas.changeScreen(null);
			return;
		}
		MenuItem.handleKey(keyCode, buttons, true);
	}

	public final void onKeyReleased(int keyCode) {
	}

	public final void onPointerDragged(int x, int y) {
		MenuItem.pressAt(x, y, buttons);
	}

	public final void onPointerReleased(int x, int y) {
		MenuItem.releaseAt(x, y, buttons);
	}

	public final boolean isPopup() {
		return false;
	}
}
