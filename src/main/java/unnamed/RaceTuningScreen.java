/*
 * Lets the player tune the active truck's boost, final drive and gear ratios as sliders, and then
 * test, save, load or buy the tune. init fills the parallel values and labels arrays through
 * applyTune, using either the truck's config or a static pendingTune left behind by a test race.
 * paint and the pointer and key handlers edit those arrays through adjustValue, which clamps the
 * value and keeps linked rows consistent. buildTune turns the arrays back into a Profile. While
 * open, the top bar, confirm panel and slot list take input first, and every changeScreen exit
 * clears pendingTune.
 */
package unnamed;

import com.telrilin.dragracing.DragRacing4x4;
import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;

import javax.microedition.lcdui.Graphics;

public class RaceTuningScreen implements EventCallback, Screen, Handler {
	private lo account;
	private TruckStorage truckStorage;
	private TextLabel header;
	private Driver truck;
	private Profile tune;
	/**
	 * Shared by all instances: it is set before a test race so the next init restores the edited
	 * tune instead of the stored one.
	 */
	private static Profile pendingTune;
	/**
	 * Slot number written into saved and bought tunes; 7 is used when the tune equals the truck's
	 * defaults, the same index as the defaults entry in the slot list.
	 */
	private int slot;
	/**
	 * Key focus: the buttons array while keys drive the bottom buttons, and null while they move
	 * between rows.
	 */
	private Object activeList;
	// four entries per row: value, minimum, maximum, precision (1 means percent)
	private float[] values;
	// two entries per row: label fitted to the list, label fitted to the detail panel
	private String[] labels;
	private MenuItem[] buttons;
	private MenuItem valueButton;
	private boolean hasBoost;
	private MenuScreen topBar;
	/**
	 * Column positions derived in init from the width of the widest value text.
	 */
	private int rightX;
	private int labelX;
	private int barX;
	/**
	 * Index of the highlighted row, or -1 for none; that row's values start at selected << 2 and
	 * its labels at selected << 1.
	 */
	private int selected;
	private int valueWidth;
	/**
	 * Button that had focus before keys moved into the rows; it is refocused when the selection
	 * leaves the rows.
	 */
	private MenuItem savedButton;
	/**
	 * Key held for continuous adjustment: 0 is none, 2 decreases and 5 increases; paint applies it
	 * every frame and a key release resets it.
	 */
	private int pendingDirection;
	private StringBuffer textBuffer;
	private TextLabel confirmPanel;
	private TextLabel confirmTitle;
	private MenuItem[] confirmButtons;
	private String confirmText;
	private TextLabel listPanel;
	private MenuItem[] listButtons;
	/**
	 * True when the slot list is open for saving, false when it is open for loading.
	 */
	private boolean garageMode;
	/**
	 * Class objects looked up once by name and reused as registry keys.
	 */
	private static Class loClass;
	private static Class truckStorageClass;
	private static Class dyClass;
	private static Class shopTruckListClass;
	public RaceTuningScreen() {
		Class accountClass = loClass == null ? (loClass = classForName("unnamed.lo")) : loClass;
		account = (lo) GameApp.registry.get(accountClass);
		Class storageClass = truckStorageClass == null ? (truckStorageClass = classForName("unnamed.TruckStorage")) : truckStorageClass;
		truckStorage = (TruckStorage) GameApp.registry.get(storageClass);
		// -1 means no row is selected, so paint draws no detail panel.
		selected = -1;
		textBuffer = new StringBuffer();
	}

	@Override
	public final void init() {
		UiTiles.loadButtons();
		topBar = new MenuScreen(false, false);
		truck = account.getActiveTruck();
		tune = truck.getConfig();
		header = new TextLabel(-1, truck.getLabel(), 0, 0, 320);
		header.setColor(-256);
		buttons = new MenuItem[6];
		buttons[0] = new MenuItem(10, this);
		buttons[1] = new MenuItem(10, this);
		buttons[2] = new MenuItem(10, this);
		buttons[3] = new MenuItem(118, this);
		buttons[4] = new MenuItem(119, this);
		buttons[5] = new MenuItem(120, this);
		// The three distance buttons start at x 7 and sit 67 px apart; the loop leaves x at 208,
		// where the three action buttons begin at a 37 px spacing.
		int x = 7;
		int index = 0;
		while (index < 3) {
			buttons[index].setPosition(x, 208);
			++index;
			x += 67;
		}
		int index2 = 3;
		while (index2 < 6) {
			buttons[index2].setPosition(x, 206);
			++index2;
			x += 37;
		}
		buttons[3].focus();
		activeList = buttons;
		// If "00.000" measures 40 px, rightX is 265, labelX is 265 - 185 = 80 and barX is 90.
		int textWidth = TextRenderer.measure("00.000");
		rightX = 320 - textWidth - 15;
		labelX = rightX - 5 - 180;
		barX = 5 + labelX + 5;
		valueButton = new MenuItem(0, "", textWidth + 10, this);
		valueButton.setPosition(310 - valueButton.width, 154 + (45 - UiTiles.getFrameHeight(0)) / 2);
		valueButton.focus();
		valueButton.setEnabled(false);
		// Slider width in the detail panel, running from x 10 to 10 px short of the value button.
		valueWidth = valueButton.x - 10 - 10;
		// A tune left behind by a test race takes precedence over the stored config.
		Profile profile = pendingTune == null ? tune : pendingTune;
		hasBoost = VehicleStats.hasActiveBooster(truck);
		// Row count is one per gear, plus the final drive row, plus two boost rows when a booster
		// is active; boost with 4 gears gives 7 rows, 14 labels and 28 values.
		int count = (hasBoost ? 3 : 1) + profile.gearRatios.length;
		labels = new String[count << 1];
		values = new float[count << 2];
		applyTune(profile);
	}

	/**
	 * Loads a profile into the rows and distance buttons without touching the truck; the rows run
	 * boost (if any), then final drive, then one row per gear.
	 */
	private void applyTune(final Profile profile) {
		slot = profile.slot;
		int k = 0;
		for (k = 0; k < 3; ++k) {
			buttons[k].highlighted = false;
		}
		// An unknown distance falls back to the middle distance button.
		int index = 1;
		for (k = 0; k < RaceRewardCalculator.distances.length; ++k) {
			if (profile.distance == RaceRewardCalculator.distances[k]) {
				index = k;
				break;
			}
		}
		buttons[index].highlighted = true;
		int labelIndex = 0;
		int valueIndex = 0;
		if (hasBoost) {
			// Row 0 is the boost value in units of nitroTimeBonus/1000, allowed 0.5 to 2 units; row 1 is
			// its percent form, 50..200.
			final float unit;
			final float firstValue = (unit = VehicleStats.nitroTimeBonus(truck) / 1000.0f) * profile.nitroScale;
			labels[0] = truncate(GameApp.strings.getString((short) 249), labelX);
			labels[1] = truncate(GameApp.strings.getString((short) 249), rightX);
			labelIndex += 2;
			values[0] = firstValue;
			values[1] = unit * 0.5f;
			values[2] = unit * 2.0f;
			values[3] = 0.001f;
			valueIndex += 4;
			labels[2] = truncate(GameApp.strings.getString((short) 250), labelX);
			labels[3] = truncate(GameApp.strings.getString((short) 250), rightX);
			labelIndex += 2;
			values[4] = profile.nitroScale * 100.0f;
			values[5] = 50.0f;
			values[6] = 200.0f;
			values[7] = 1.0f;
			valueIndex += 4;
			// Selecting row 0 for a moment lets adjustValue derive row 1 from the unit value; the
			// selection is cleared again right after.
			selected = 0;
			adjustValue(0.0f, firstValue);
			selected = -1;
		}
		labels[labelIndex] = truncate(GameApp.strings.getString((short) 125), labelX);
		labels[labelIndex + 1] = truncate(GameApp.strings.getString((short) 125), rightX);
		labelIndex += 2;
		// Final drive is clamped to 1..5 and gear ratios to 0.4..5, both shown with three
		// decimals.
		values[valueIndex] = profile.finalDrive;
		values[valueIndex + 1] = 1.0f;
		values[valueIndex + 2] = 5.0f;
		values[valueIndex + 3] = 0.001f;
		valueIndex += 4;
		for (int segment = 0; segment < profile.gearRatios.length; ++segment) {
			labels[labelIndex] = truncate(segmentName(segment), labelX);
			labels[labelIndex + 1] = truncate(segmentName(segment), rightX);
			labelIndex += 2;
			values[valueIndex] = profile.gearRatios[segment];
			values[valueIndex + 1] = 0.4f;
			values[valueIndex + 2] = 5.0f;
			values[valueIndex + 3] = 0.001f;
			valueIndex += 4;
		}
	}

	@Override
	public final void release() {
		header.release();
		valueButton.release();
		ContainerView.disposeItems(buttons);
		topBar.releaseButtons();
	}

	@Override
	public final void paint(final Graphics graphics, final long elapsed) {
		// A held key moves the selected row through its whole range in 5000 ms; for the range 1..5
		// and a 50 ms frame, the step is 4 / 5000 * 50 = 0.04.
		if (pendingDirection != 0) {
			final int index = selected << 2;
			final float delta = (values[index + 2] - values[index + 1]) / 5000.0f * elapsed;
			adjustValue((pendingDirection == 2) ? (-delta) : delta, 0.0f);
		}
		graphics.setColor(-16777216);
		graphics.fillRect(0, 0, 320, 240);
		header.paint(graphics, elapsed);
		int rowY = header.height;
		TextRenderer.setColor(-1);
		final int rows = labels.length / 2;
		int row = 0;
		while (row < rows) {
			final int valueIndex = row << 2;
			final int labelIndex = row << 1;
			TextRenderer.setColor((row == selected) ? -16711936 : -1);
			TextRenderer.drawText(graphics, labels[labelIndex], 5, rowY, 20);
			TextRenderer.drawText(graphics, formatValue(values[valueIndex], values[valueIndex + 3]), 315, rowY, 24);
			// Fill width is the value's share of its range times 180; a final drive of 3 in the
			// range 1..5 fills 90 px.
			final int filled = (int) (180.0f / (values[valueIndex + 2] - values[valueIndex + 1]) * (values[valueIndex] - values[valueIndex + 1]));
			graphics.setColor(-16776961);
			graphics.fillRect(barX, rowY + 3, 180, 4);
			graphics.setColor(-16711936);
			graphics.fillRect(barX, rowY + 3, filled, 4);
			graphics.setColor(-1);
			graphics.fillRect(barX + 0 + filled, rowY + 2, 1, 6);
			++row;
			rowY += 13;
		}
		// Detail panel for the selected row: the wider label form, a slider valueWidth wide and
		// the value button.
		if (selected >= 0) {
			graphics.setColor(-1);
			graphics.drawRect(1, 153, 317, 47);
			TextRenderer.setColor(-1);
			final int valueIndex = selected << 2;
			final int labelIndex = selected << 1;
			TextRenderer.drawText(graphics, labels[labelIndex + 1], 10, 162, 20);
			final int filled = (int) (this.valueWidth / (values[valueIndex + 2] - values[valueIndex + 1]) * (values[valueIndex] - values[valueIndex + 1]));
			graphics.setColor(-16776961);
			graphics.fillRect(10, 183, this.valueWidth, 10);
			graphics.setColor(-16711936);
			graphics.fillRect(10, 183, filled, 10);
			graphics.setColor(-1);
			graphics.fillRect(filled + 10 + 0, 182, 1, 12);
			valueButton.paint(graphics, elapsed);
		}
		ContainerView.paintItems(graphics, elapsed, buttons);
		TextRenderer.setColor(-1);
		// Each distance button gets its distance text to its right, centred on the first button's
		// height.
		final int textY = buttons[0].y + buttons[0].height / 2;
		for (int index = 0; index < 3; ++index) {
			final int x = buttons[index].x + buttons[index].width + 2;
			TextRenderer.drawText(graphics, dy.getStatusText(RaceRewardCalculator.distances[index]), x, textY, 6);
		}
		topBar.paintScreen(graphics, elapsed);
		// Overlays are painted last so they cover the screen; the purchase panel centres button
		// tile 5 and confirmText, the tune price, as one block.
		if (confirmPanel != null) {
			UiTiles.drawTiledRect(graphics, 2, 0, 0, 320, 240);
			UiTiles.drawPanel(graphics, 30, 70, 260, 100);
			confirmPanel.paint(graphics, elapsed);
			confirmTitle.paint(graphics, elapsed);
			final int left = (320 - (UiTiles.getButtonWidth(5) + 3 + TextRenderer.measure(confirmText))) / 2;
			final int top = confirmTitle.y + confirmTitle.height + 6;
			UiTiles.drawButton(graphics, 5, left, top, 0, 6);
			TextRenderer.drawText(graphics, confirmText, left + UiTiles.getButtonWidth(5) + 3, top, 6);
			ContainerView.paintItems(graphics, elapsed, confirmButtons);
		}
		if (listButtons != null) {
			UiTiles.drawTiledRect(graphics, 2, 0, 0, 320, 240);
			UiTiles.drawPanel(graphics, 25, 60, 270, 120);
			listPanel.paint(graphics, elapsed);
			ContainerView.paintItems(graphics, elapsed, listButtons);
		}
	}

	@Override
	public final void onPointerDragged(final int x, final int y) {
		// Popups take input before the main screen: top bar first, then the confirm panel, then
		// the slot list.
		if (topBar.pointerPressed(x, y)) {
			return;
		}
		if (confirmButtons != null) {
			MenuItem.pressAt(x, y, confirmButtons);
			return;
		}
		if (listButtons != null) {
			MenuItem.pressAt(x, y, listButtons);
			return;
		}
		// The selection is cleared first and restored only by a press on the value button or in
		// the slider area; a press on a bottom button leaves it cleared.
		final int previousSelected = selected;
		selected = -1;
		if (MenuItem.pressAt(x, y, buttons)) {
			;
		} else if (valueButton.onPress(x, y)) {
			selected = previousSelected;
		} else if (y > header.height && y < 154) {
			// Rows are 13 px tall below the header; with a 20 px header, y 50 picks row (50 - 20)
			// / 13 = 2, and presses below the last row pick the last row.
			selected = (y - header.height) / 13;
			if (selected > labels.length / 2 - 1) {
				selected = labels.length / 2 - 1;
			}
		} else if (y >= 154 && y < 199) {
			selected = previousSelected;
			if (selected >= 0) {
				// The press x is clamped to 0..valueWidth and mapped linearly onto min..max, so
				// the slider's middle sets the middle of the range.
				final int clamped = Math.max(Math.min(x - 10, valueWidth), 0);
				final int index = selected << 2;
				adjustValue(0.0f, values[index + 1] + (values[index + 2] - values[index + 1]) / valueWidth * clamped);
			}
		}
		if (selected != previousSelected) {
			// The value button is enabled only while a row is selected, and it shows that row's
			// value.
			valueButton.setEnabled(selected != -1);
			refreshValueButton();
			// A press that leaves no row selected also hands the keys back to the buttons.
			if (selected == -1) {
				activeList = buttons;
			}
		}
	}

	@Override
	public final void onPointerReleased(final int x, final int y) {
		// The top bar always gets the release; an open popup then swallows it before the main
		// buttons can.
		topBar.pointerReleased(x, y);
		if (confirmButtons != null) {
			MenuItem.releaseAt(x, y, confirmButtons);
			return;
		}
		if (listButtons != null) {
			MenuItem.releaseAt(x, y, listButtons);
			return;
		}
		// The value button sees only releases that no bottom button claimed.
		if (!MenuItem.releaseAt(x, y, buttons)) {
			valueButton.onRelease(x, y);
		}
	}

	@Override
	public final void onKeyReleased(int key) {
		pendingDirection = 0;
	}

	@Override
	public final void onKeyPressed(int key) {
		// Any new key stops continuous adjustment; only keys 2 and 5 on a selected row start it
		// again.
		pendingDirection = 0;
		if (topBar.keyPressed(key)) {
			return;
		}
		if (confirmButtons != null) {
			if (!MenuItem.handleKey(key, confirmButtons, true) && (key == -8 || key == -7)) {
				hideConfirm();
			}
			return;
		}
		if (listButtons != null) {
			// In the slot list, codes 1 and 6 are passed to MenuItem.handleKey as 2 and 5.
			if (key == 1) {
				key = 2;
			} else if (key == 6) {
				key = 5;
			}
			if (!MenuItem.handleKey(key, listButtons, true) && (key == -8 || key == -7)) {
				hideList();
			}
			return;
		}
		// Soft keys -7 and -8 leave the screen. An unchanged tune exits at once, a tune that
		// differs from the defaults asks for payment, and a tune equal to the defaults is saved
		// for free in slot 7.
		if (key == -8 || key == -7) {
			final Profile defaults = truck.createDefaultConfig();
			final Profile built = buildTune();
			final boolean same = sameTune(defaults, built);
			final boolean unchanged;
			if (unchanged = sameTune(tune, built)) {
				GameCanvas.changeScreen(null);
				pendingTune = null;
				return;
			}
			if (!same) {
				final RaceTuningScreen self = this;
				confirmPanel = new TextLabel(-1, GameApp.strings.getString((short) 380), 35, 80, 250);
				self.confirmPanel.setColor(-256);
				self.confirmTitle = new TextLabel(-1, GameApp.strings.getString((short) 34), 35, self.confirmPanel.y + self.confirmPanel.height, 250);
				self.confirmButtons = new MenuItem[3];
				self.confirmButtons[0] = new MenuItem(1, GameApp.strings.getString((short) 92), 80, self);
				self.confirmButtons[1] = new MenuItem(0, GameApp.strings.getString((short) 32), 80, self);
				self.confirmButtons[2] = new MenuItem(1, GameApp.strings.getString((short) 642).toUpperCase(), 80, self);
				for (int index = 0; index < 3; ++index) {
					// The three confirm buttons sit 85 px apart with their bottoms at y 160; type
					// 1 items are raised one extra pixel.
					self.confirmButtons[index].setPosition(35 + index * 85, 160 - self.confirmButtons[index].height - ((self.confirmButtons[index].itemType == 1) ? 1 : 0));
				}
				final Class shopClass = (shopTruckListClass == null) ? (shopTruckListClass = classForName("unnamed.ShopTruckList")) : shopTruckListClass;
				GameApp.registry.get(shopClass);
				self.confirmText = Integer.toString(ShopTruckList.getTunePrice(self.truck));
				// Focus starts on index 1, the entry that handle treats as buying.
				self.confirmButtons[1].focus();
				return;
			}
			// The default tune is stored on the truck, keyed by the truck's creation time, and
			// then all trucks are persisted.
			slot = 7;
			built.slot = slot;
			built.distance = getSelectedDistance();
			built.id = truck.getCreationTime();
			truck.setConfig(built);
			truckStorage.saveTrucks();
			GameCanvas.changeScreen(null);
			pendingTune = null;
		} else if (activeList == buttons) {
			// Keys 1 and 6, when the buttons don't use them, move focus into the rows: 6 enters at
			// the first row and 1 at the last, and the focused button is remembered.
			if (!MenuItem.handleKey(key, buttons, true) && (key == 1 || key == 6)) {
				savedButton = MenuItem.findFocused(buttons);
				MenuItem.clearFocus(buttons, true);
				activeList = null;
				selected = ((key == 6) ? 0 : (labels.length / 2 - 1));
				refreshValueButton();
				valueButton.setEnabled(true);
			}
		} else if (activeList == null) {
			if (key == 6 || key == 1) {
				selected += ((key == 1) ? -1 : 1);
				// Stepping past either end hands focus back to the remembered button and clears
				// the selection.
				if (selected < 0 || selected > labels.length / 2 - 1) {
					activeList = buttons;
					savedButton.focus();
					savedButton = null;
					selected = -1;
					valueButton.setEnabled(false);
				}
				refreshValueButton();
			} else if (key == 2 || key == 5) {
				pendingDirection = key;
			} else if (key == 8 || key == -6) {
				// Keys 8 and -6 open the typed-value dialog, just as a press on the value button
				// does.
				handle(valueButton);
			}
		}
	}

	@Override
	public final boolean isPopup() {
		return true;
	}

	@Override
	public final void handle(final Object source) {
		// Opens a text-entry dialog titled with the label and "min..max", such as the label then
		// 1.000..5.000 for the finalDrive row, with the current value filled in; the answer comes
		// back through onEvent.
		if (source == valueButton) {
			final StringBuffer buffer = new StringBuffer();
			final int labelIndex = selected << 1;
			buffer.append(labels[labelIndex + 1]);
			final int valueIndex = selected << 2;
			buffer.append(' ').append(formatValue(values[valueIndex + 1], values[valueIndex + 3]));
			buffer.append("..").append(formatValue(values[valueIndex + 2], values[valueIndex + 3]));
			DragRacing4x4.instance.showDialog(2, buffer.toString(), formatValue(values[valueIndex], values[valueIndex + 3]), this);
			return;
		}
		final int buttonIndex;
		if ((buttonIndex = MenuItem.indexOf((MenuItem) source, buttons)) != -1) {
			switch (buttonIndex) {
			case 0:
			case 1:
			// Distance buttons behave as a radio group: the others are cleared so only the pressed
			// one stays highlighted.
			case 2: {
				for (int index = 0; index < 3; ++index) {
					buttons[index].highlighted = false;
				}
				buttons[buttonIndex].highlighted = true;
				break;
			}
			case 3: {
				// Test drive: the edited tune goes into pendingTune and onto a copy of the truck
				// with the same creation time, so the stored truck is left untouched.
				GameState.enterLocation(0);
				pendingTune = buildTune();
				final Driver copy;
				(copy = this.truck.copy()).setCreationTime(this.truck.getCreationTime());
				copy.setConfig(pendingTune);
				final Class raceClass = (dyClass == null) ? (dyClass = classForName("unnamed.dy")) : dyClass;
				final dy race = (dy) GameApp.registry.get(raceClass);
				race.startWithTruck(ShortValues.TUNE_TEST, getSelectedDistance(), copy, null);
				break;
			}
			case 4: {
				showList(true);
				break;
			}
			case 5: {
				showList(false);
				break;
			}
			default:
				break;
			}
			return;
		}
		final int confirmIndex;
		// Confirm buttons: index 0 leaves without saving, 1 buys the tune and 2 only closes the
		// panel.
		if (confirmButtons != null && (confirmIndex = MenuItem.indexOf((MenuItem) source, confirmButtons)) != -1) {
			hideConfirm();
			if (confirmIndex == 1) {
				final Class shopClass = (shopTruckListClass == null) ? (shopTruckListClass = classForName("unnamed.ShopTruckList")) : shopTruckListClass;
				final ShopTruckList shopList = (ShopTruckList) GameApp.registry.get(shopClass);
				final Driver driver = truck;
				final RaceTuningScreen self = this;
				final Profile profile;
				(profile = buildTune()).slot = self.slot;
				profile.distance = self.getSelectedDistance();
				profile.id = self.truck.getCreationTime();
				// The screen closes only when buyTune succeeds; otherwise it stays open and the
				// top bar is switched to mode 5.
				if (shopList.buyTune(driver, profile)) {
					GameCanvas.changeScreen(null);
					pendingTune = null;
					return;
				}
				topBar.setMode(5);
			} else if (confirmIndex == 0) {
				GameCanvas.changeScreen(null);
				pendingTune = null;
			}
			return;
		}
		final int listIndex;
		if (listButtons != null && (listIndex = MenuItem.indexOf((MenuItem) source, listButtons)) != -1) {
			hideList();
			// Index 8 is the close button, which only hides the list.
			if (listIndex < 8) {
				// Saving writes to slots 0..6; index 7, the defaults entry, is disabled in this
				// mode.
				if (garageMode) {
					final Profile profile;
					(profile = buildTune()).distance = getSelectedDistance();
					profile.id = truck.getCreationTime();
					TuningCache.saveTuning(profile, listIndex);
					return;
				}
				if (listIndex == 7) {
					applyTune(truck.createDefaultConfig());
					return;
				}
				final Profile profile;
				// Loading skips empty slots and records which slot the tune came from.
				if ((profile = TuningCache.loadTuning(truck.getCreationTime())[listIndex]) != null) {
					profile.slot = listIndex;
					applyTune(profile);
				}
			}
		}
	}

	/**
	 * Compares final drive, nitro scale and each of first's gear ratios with exact float equality.
	 * second must have at least as many gears as first, and distance, slot and id are not
	 * compared.
	 */
	private static boolean sameTune(final Profile first, final Profile second) {
		boolean same = false;
		if (first.finalDrive != second.finalDrive || first.nitroScale != second.nitroScale) {
			return same;
		}
		int differs = 0;

		for (int index = 0; index < first.gearRatios.length; ++index) {
			if (first.gearRatios[index] != second.gearRatios[index]) {
				differs = 1;
				break;
			}
		}
		if (differs == 0) {
			same = true;
		}
		return same;
	}

	private void refreshValueButton() {
		if (selected >= 0) {
			final int index = selected << 2;
			// index + 3 is the row's precision flag, so percent rows show as, for example, 150%.
			valueButton.setText(formatValue(values[index], values[1 + (index + 2)]));
			valueButton.focus();
		}
	}

	/**
	 * Gears 1 to 3 have their own strings; later gears are the number followed by string 350, so
	 * segment 3 gives "4" plus that string.
	 */
	private static String segmentName(final int segment) {
		switch (segment) {
		case 0: {
			return GameApp.strings.getString((short) 15);
		}
		case 1: {
			return GameApp.strings.getString((short) 16);
		}
		case 2: {
			return GameApp.strings.getString((short) 17);
		}
		default: {
			return new StringBuffer().append(Integer.toString(segment + 1)).append(GameApp.strings.getString((short) 350)).toString();
		}
		}
	}

	/**
	 * Each character is measured on its own and counted 1 px wider. Once the running width plus
	 * the ellipsis would exceed maxWidth, the text is cut before the character preceding the
	 * overflowing one and an ellipsis is appended.
	 */
	private static String truncate(String text, int maxWidth) {
		if (TextRenderer.measure(text) > maxWidth) {
			int total = 0;
			final int ellipsisWidth = TextRenderer.measure("\u2026");
			for (int index = 0; index < text.length(); ++index) {
				if ((total += TextRenderer.measure(String.valueOf(text.charAt(index))) + 1) + ellipsisWidth > maxWidth) {
					text = new StringBuffer().append(text.substring(0, index - 1)).append('\u2026').toString();
					return text;
				}
			}
			return text;
		}
		return text;
	}

	/**
	 * Prints the integer part and then either % for flag 1, or a dot and three zero-padded
	 * fraction digits. For example, 4.0625 gives 4062 - 4000 = 62, printed as 4.062, so digits are
	 * truncated rather than rounded.
	 */
	private String formatValue(final float value, final float percentFlag) {
		this.textBuffer.setLength(0);
		this.textBuffer.append((int) value);
		if (percentFlag == 1.0f) {
			return this.textBuffer.append('%').toString();
		}
		this.textBuffer.append('.');
		final int fraction;
		if ((fraction = (int) (value * 1000.0f - (int) value * 1000)) < 100) {
			this.textBuffer.append('0');
		}
		if (fraction < 10) {
			this.textBuffer.append('0');
		}
		this.textBuffer.append(fraction);
		return this.textBuffer.toString();
	}

	/**
	 * Sets the selected row to absolute (when non-zero) plus delta, clamped to the row's range,
	 * then updates dependent rows and the value button; selected must already point at a row.
	 */
	private void adjustValue(final float delta, final float absolute) {
		final int index = selected << 2;
		float value = values[index];
		final float lo = values[index + 1];
		final float hi = values[index + 2];
		if (absolute != 0.0f) {
			value = absolute;
		}
		final float clamped = Math.max(Math.min(value + delta, hi), lo);
		values[index] = clamped;
		final int boostRow = (this.hasBoost && (selected == 0 || selected == 1)) ? 1 : 0;
		final int finalDriveRow = ((this.hasBoost && selected == 2) || (!this.hasBoost && selected == 0)) ? 1 : 0;
		if (boostRow != 0) {
			// the first two boost rows are linked: keep the other one in step
			final float unitScale = VehicleStats.nitroTimeBonus(truck) / 1000.0f;
			// The edited boost row is told apart by size: under 50 it is taken as the unit row and
			// row 1 gets the percent, otherwise it is the percent row and row 0 is rebuilt. A
			// value of half a unit gives 50, which rescales to 200%.
			if (clamped < 50.0f) {
				values[index + 4] = rescaleValue(clamped / unitScale * 100.0f);
			} else {
				final float ratio = rescaleValue(clamped) / 100.0f;
				values[index - 4] = ratio * unitScale;
			}
		}
		if (boostRow == 0 && finalDriveRow == 0) {
			// keep the segment rows ordered around the changed one
			for (int j = (this.hasBoost ? 3 : 1); j < selected; ++j) {
				if (values[j << 2] < clamped) {
					values[j << 2] = clamped;
				}
			}
			for (int j = selected + 1; j < labels.length / 2; ++j) {
				if (values[j << 2] > clamped) {
					values[j << 2] = clamped;
				}
			}
		}
		refreshValueButton();
	}

	/**
	 * Mirrors 50..200 around 100, linearly on each side: 50 and 200 swap, as do 75 and 150, and
	 * 100 stays put. Applying it twice returns the input, which lets both boost rows convert
	 * through it.
	 */
	private static float rescaleValue(final float value) {
		float result = value;
		if (value < 100.0f) {
			result = 100.0f - (value - 50.0f) * 2.0f + 100.0f;
		} else if (value > 100.0f) {
			result = 100.0f - (value - 100.0f) / 2.0f;
		}
		return result;
	}

	@Override
	public final void onEvent(final int eventId, final String input, final boolean confirmed) {
		// A cancelled dialog changes nothing; typed values outside the row's range show message
		// 395, and unparseable ones show message 265, each for three seconds.
		if (confirmed) {
			try {
				final float value = Float.parseFloat(input);
				final int index = this.selected << 2;
				if (value >= values[index + 1] && value <= values[index + 2]) {
					adjustValue(0.0f, value);
				} else {
					GameCanvas.showMessage(GameApp.strings.getString((short) 395), 3000);
				}
			} catch (Exception e) {
				GameCanvas.showMessage(GameApp.strings.getString((short) 265), 3000);
			}
		}
	}

	/**
	 * Reverses applyTune: nitro scale is row 0 divided by the unit (or 1 without a booster), final
	 * drive is row 2 or row 0, and gear i is read at (start + i) << 2, since + binds tighter than
	 * <<.
	 */
	private Profile buildTune() {
		final Profile profile = new Profile();
		if (hasBoost) {
			final float unit = VehicleStats.nitroTimeBonus(truck) / 1000.0f;
			profile.nitroScale = values[0] / unit;
		} else {
			profile.nitroScale = 1.0f;
		}
		profile.finalDrive = values[hasBoost ? 8 : 0];
		final int start = hasBoost ? 3 : 1;
		final float[] ratios = new float[labels.length / 2 - start];
		for (int index = 0; index < ratios.length; ++index) {
			ratios[index] = values[start + index << 2];
		}
		profile.gearRatios = ratios;
		profile.distance = getSelectedDistance();
		return profile;
	}

	private int getSelectedDistance() {
		if (buttons != null) {
			for (int index = 0; index < 3; ++index) {
				if (buttons[index].highlighted) {
					return RaceRewardCalculator.distances[index];
				}
			}
		}
		// Falls back to 800 when no distance button is highlighted or before init has built them.
		return 800;
	}

	private void hideConfirm() {
		// Does nothing when the panel is not open.
		if (confirmPanel != null) {
			confirmPanel.release();
			confirmTitle.release();
			ContainerView.disposeItems(confirmButtons);
			confirmPanel = null;
			confirmTitle = null;
			confirmButtons = null;
		}
	}

	/**
	 * Seven slot buttons sit in rows of four, 65 px apart; empty slots use item type 1 and are
	 * disabled when loading. Entry 7 applies the defaults and is enabled only when loading, and
	 * entry 8 closes the list and takes focus.
	 */
	private void showList(final boolean garage) {
		garageMode = garage;
		final Profile[] profiles = TuningCache.loadTuning(truck.getCreationTime());
		listPanel = new TextLabel(-1, GameApp.strings.getString(this.garageMode ? (short) 315 : (short) 207), 30, 70, 260);
		listButtons = new MenuItem[9];
		for (int index = 0; index < 7; ++index) {
			final int state = (profiles[index] == null) ? 1 : 0;
			listButtons[index] = new MenuItem(state, TuningCache.labels[index], 60, this);
			if (!garageMode && profiles[index] == null) {
				listButtons[index].setEnabled(false);
			}
			listButtons[index].setPosition(35 + index % 4 * 65, listPanel.y + listPanel.height + 5 + index / 4 * (UiTiles.getFrameHeight(0) + 5) + ((state == 1) ? 1 : 0));
		}
		listButtons[7] = new MenuItem(0, TuningCache.labels[7], 60, this);
		listButtons[7].setEnabled(!garageMode);
		listButtons[7].setPosition(230, listPanel.y + listPanel.height + 5 + UiTiles.getFrameHeight(0) + 5);
		listButtons[8] = new MenuItem(1, GameApp.strings.getString((short) 642).toUpperCase(), 80, this);
		listButtons[8].setPosition(120, listButtons[7].y + listButtons[7].height + 5);
		listButtons[8].focus();
	}

	private void hideList() {
		// Must be called only while the list is open, since listPanel is released without a null
		// check.
		listPanel.release();
		ContainerView.disposeItems(listButtons);
		listPanel = null;
		listButtons = null;
	}
    /**
     * Rethrows a missing class as NoClassDefFoundError with the same message, so callers handle no
     * checked exception.
     */
    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
