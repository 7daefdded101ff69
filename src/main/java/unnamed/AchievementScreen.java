/*
 * Shows a scrolling statistics screen with three tab buttons: an overall summary of counters, a
 * breakdown per vehicle of best times and records, and a list per category of upgrade goals with
 * star icons. Each tab rebuilds the shared rows Vector and sets contentLength, which paint and the
 * drag handler use to clamp scrolling. The layout of rows differs by mode: label/value pairs,
 * groups of nine labels, or groups of four mixed objects. init must run before painting or input,
 * since it creates the buttons, loads the icon sheet and builds the summary; release frees them.
 * Key presses and pointer drags only set heldKey or scrollPos, and paint applies key scrolling
 * each frame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;

public class AchievementScreen implements Screen, Handler {
	private AchievementStore achievementStore;
	private MenuItem[] buttons;
	/**
	 * Flat list whose stride depends on mode: two labels per line in summary, nine labels per
	 * vehicle in groups, and title, description, optional reward string and star Vector per
	 * category in details.
	 */
	private Vector rows;
	/**
	 * Scratch buffer shared by formatTime and the distance text in buildSummary; each result must
	 * be turned into a String before the buffer is reused.
	 */
	private StringBuffer textBuffer;
	private int tabIndex = 0;
	private int modeGroups = 1;
	private int modeDetails = 2;
	/**
	 * 0 means summary; otherwise it equals modeGroups or modeDetails and selects how paint walks
	 * rows.
	 */
	private int mode;
	/**
	 * Lowest visible y of the list, 5 pixels above the buttons; list drawing is clipped to it.
	 */
	private int listBottom;
	/**
	 * Total pixel height of the current rows, recomputed by every builder.
	 */
	private int contentLength;
	/**
	 * Content offset while scrolling, kept between listBottom - contentLength (a negative value
	 * when content overflows) and 0.
	 */
	private int scrollPos;
	/**
	 * Last pointer y seen during a drag, or -1 when no drag is in progress.
	 */
	private int dragStartY = -1;
	private int heldKey;
	private Image icons;
	/**
	 * Lazily filled by classForName on first use and shared by all instances.
	 */
	private static Class achievementStoreClass;
	private static Class careerManagerClass;

	public AchievementScreen() {
		// The store is looked up in the registry by its Class object, so it must be registered
		// before this screen is built.
		Class storeClass = achievementStoreClass == null ? (achievementStoreClass = classForName("unnamed.AchievementStore")) : achievementStoreClass;
		achievementStore = (AchievementStore) GameApp.registry.get(storeClass);
		rows = new Vector();
		textBuffer = new StringBuffer();
	}

	public final void init() {
		icons = GameCanvas.loadImage("achiv_icons.png");
		buttons = new MenuItem[3];
		buttons[0] = new MenuItem(0, GameApp.strings.getString((short) 138), 100, this);
		buttons[1] = new MenuItem(0, GameApp.strings.getString((short) 59), 100, this);
		buttons[2] = new MenuItem(0, GameApp.strings.getString((short) 377), 100, this);
		int buttonX = 5;
		// Buttons sit 5 pixels above the bottom of the 240-pixel screen, at x 5, 110 and 215.
		int buttonY = 240 - buttons[0].height - 5;
		for (int index = 0; index < buttons.length; ++index) {
			buttons[index].setPosition(buttonX, buttonY);
			buttonX += 105;
		}
		buttons[tabIndex].focus();
		listBottom = buttons[tabIndex].y - 5;
		// The screen always opens on the summary tab.
		buildSummary();
	}

	public final void release() {
		ContainerView.disposeItems(buttons);
		// clearRows is called before the icon sheet is freed so every label is released too.
		clearRows();
		GameCanvas.releaseImage(icons);
	}

	public final void paint(Graphics graphics, long dt) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 320, 240);
		ContainerView.paintItems(graphics, dt, buttons);
		int contentOffset = 0;
		// Short content is centred instead of scrolled; for example listBottom 200 and
		// contentLength 140 give an offset of 30.
		if (listBottom > contentLength) {
			contentOffset = (listBottom - contentLength) / 2;
		} else {
			int scrollPixels;
			// Scroll speed is 8 pixels per 1000 units of dt, at least 1 per frame; dt 250 gives 2
			// pixels.
			if ((scrollPixels = (int) (dt / 1000.0F * 8.0F)) == 0) {
				scrollPixels = 1;
			}
			contentOffset = scrollPos;
			// heldKey 1 pulls content up toward its end and heldKey 6 pushes it back toward the
			// top, each clamped to the scroll range.
			if (heldKey == 1) {
				contentOffset = scrollPos -= scrollPixels;
				if (scrollPos < listBottom - contentLength) {
					contentOffset = scrollPos = listBottom - contentLength;
				}
			} else if (heldKey == 6) {
				contentOffset = scrollPos += scrollPixels;
				if (scrollPos > 0) {
					contentOffset = scrollPos = 0;
				}
			}
		}
		UiTiles.pushClip(graphics);
		graphics.setClip(0, 0, 320, listBottom);
		graphics.translate(0, contentOffset);
		if (mode == 0) {
			int row = 0;
			while (row < rows.size()) {
				TextLabel label = (TextLabel) rows.elementAt(row);
				TextLabel value = (TextLabel) rows.elementAt(row + 1);
				// row advances by 2, so row % 4 alternates the shading on every other line.
				graphics.setColor(row % 4 == 0 ? 0 : 4605510);
				graphics.fillRect(0, label.y, 224, label.height);
				label.paint(graphics, dt);
				graphics.setColor(row % 4 == 0 ? 3158064 : 6579300);
				graphics.fillRect(214, value.y, 106, value.height);
				value.paint(graphics, dt);
				row += 2;
			}
		} else if (mode == modeGroups) {
			int index = 0;
			while (index < rows.size()) {
				TextLabel header = (TextLabel) rows.elementAt(index);
				TextLabel levelLabel = (TextLabel) rows.elementAt(index + 1);
				TextLabel recordLabel = (TextLabel) rows.elementAt(index + 2);
				graphics.setColor(3103279);
				graphics.fillRect(0, header.y, 320, header.height);
				header.paint(graphics, dt);
				levelLabel.paint(graphics, dt);
				recordLabel.paint(graphics, dt);
				int trophyIndex = 0;
				// Each vehicle group holds six stat lines after its three header labels, drawn on
				// alternating bands.
				while (trophyIndex < 6) {
					TextLabel trophy = (TextLabel) rows.elementAt(index + 3 + trophyIndex);
					graphics.setColor(trophyIndex % 2 == 0 ? 0 : 4605510);
					graphics.fillRect(0, trophy.y, 320, trophy.height);
					trophy.paint(graphics, dt);
					++trophyIndex;
				}
				index += 9;
			}
		} else if (mode == modeDetails) {
			int index = 0;
			while (index < rows.size()) {
				TextLabel titleLabel = (TextLabel) rows.elementAt(index);
				TextLabel descLabel = (TextLabel) rows.elementAt(index + 1);
				String challengeName = (String) rows.elementAt(index + 2);
				Vector stars = (Vector) rows.elementAt(index + 3);
				graphics.setColor(index % 8 == 0 ? 0 : 4605510);
				// Each category spans two text rows, so the title band is twice the label height,
				// with a separate 40-pixel column at x 280.
				graphics.fillRect(0, titleLabel.y, 280, titleLabel.height << 1);
				graphics.setColor(index % 8 == 0 ? 3158064 : 6579300);
				graphics.fillRect(280, titleLabel.y, 40, titleLabel.height << 1);
				titleLabel.paint(graphics, dt);
				descLabel.paint(graphics, dt);
				if (challengeName != null) {
					// Centres the button glyph plus 3 pixels plus the reward text inside the
					// 40-pixel column starting at x 280.
					int challengeX = (40 - (TextRenderer.measure(challengeName) + 3 + UiTiles.getButtonWidth(5))) / 2 + 280;
					UiTiles.drawButton(graphics, 5, challengeX, titleLabel.y + titleLabel.height, 0, 6);
					TextRenderer.setColor(-1);
					TextRenderer.drawText(graphics, challengeName, challengeX + 3 + UiTiles.getButtonWidth(5), titleLabel.y + titleLabel.height, 6);
				}
				// Stars are laid out in 20-pixel steps so the last one ends 2 pixels left of x
				// 280.
				int starX = 280 - (stars.size() / 2 * 20 + 2);
				int starY = titleLabel.y + 1;
				int starIdx = 0;
				while (starIdx < stars.size()) {
					int iconFrame = ((Integer) stars.elementAt(starIdx)).intValue();
					boolean earned;
					// Earned stars get a solid backing square; unearned ones get a tiled frame
					// drawn over the icon instead.
					if (earned = ((Boolean) stars.elementAt(starIdx + 1)).booleanValue()) {
						graphics.setColor(-16777216);
						graphics.fillRect(starX, starY, 18, 18);
					}
					RaceResultScreen.drawAchievementIcon(graphics, icons, iconFrame, starX + 9, starY + 9, 18);
					if (!earned) {
						UiTiles.drawTiledRect(graphics, 1, starX, starY, 19, 19);
					}
					starX += 20;
					starIdx += 2;
				}
				index += 4;
			}
		}
		graphics.translate(0, -contentOffset);
		UiTiles.popClip(graphics);
	}

	/**
	 * Each button rebuilds rows for its tab; only the vehicle view is built inline here.
	 */
	public final void handle(Object source) {
		if (source == buttons[0]) {
			buildSummary();
		} else if (source == buttons[1]) {
			clearRows();
			mode = modeGroups;
			int y = 0;
			Vector records = new Vector();
			Vector entries = achievementStore.buildEntries();
			int entryIdx = 0;
			// Groups entries by vehicle, matching vehicles by creation time; within a vehicle a
			// later entry of the same kind overwrites an earlier one.
			while (entryIdx < entries.size()) {
				AchievementEntry entry = (AchievementEntry) entries.elementAt(entryIdx);
				TruckRecord truckRecord = null;
				int recordIdx = 0;
				while (recordIdx < records.size()) {
					TruckRecord current = (TruckRecord) records.elementAt(recordIdx);
					if (current.truck.getCreationTime() == entry.car.getCreationTime()) {
						truckRecord = current;
					}
					++recordIdx;
				}
				if (truckRecord == null) {
					truckRecord = new TruckRecord();
					truckRecord.truck = entry.car;
					records.addElement(truckRecord);
				}
				truckRecord.attributes.put(entry.kind, new Integer(entry.value));
				++entryIdx;
			}
			String noRecordText = GameApp.strings.getString((short) 253);
			int barHeight = UiTiles.getBarHeight(-1);
			int i = 0;
			while (i < records.size()) {
				TruckRecord record = (TruckRecord) records.elementAt(i);
				rows.addElement(new TextLabel(-1, record.truck.getLabel(), 5, y, 182));
				TextLabel levelLabel;
				(levelLabel = new TextLabel(-1, new StringBuffer().append(GameApp.strings.getString((short) 198)).append(" ").append(record.truck.getMaxLevel()).toString(), 192, y, 54)).setColor(-256);
				rows.addElement(levelLabel);
				rows.addElement(new TextLabel(-1, new StringBuffer().append((int) (UnitConverter.kmToMiles(VehicleStats.peakPowerBoosted(record.truck)) / 1000.0F)).append(UnitConverter.getSpeedUnit()).toString(), 261, y, 54));
				y += barHeight;
				// A missing value becomes Integer.MAX_VALUE, which equals the sentinel passed to
				// formatTime, so the no-record text is shown.
				Integer bestQuarterMile = (Integer) record.attributes.get(AchievementKind.KIND_A);
				rows.addElement(new TextLabel(-1, new StringBuffer().append(GameApp.strings.getString((short) 45)).append(": ").append(formatTime(bestQuarterMile == null ? Integer.MAX_VALUE : bestQuarterMile.intValue(), Integer.MAX_VALUE, true)).toString(), 32, y, 288));
				y += barHeight;
				Integer bestHalfMile = (Integer) record.attributes.get(AchievementKind.KIND_B);
				rows.addElement(new TextLabel(-1, new StringBuffer().append(GameApp.strings.getString((short) 44)).append(": ").append(formatTime(bestHalfMile == null ? Integer.MAX_VALUE : bestHalfMile.intValue(), Integer.MAX_VALUE, true)).toString(), 32, y, 288));
				y += barHeight;
				Integer bestMile = (Integer) record.attributes.get(AchievementKind.KIND_C);
				rows.addElement(new TextLabel(-1, new StringBuffer().append(GameApp.strings.getString((short) 43)).append(": ").append(formatTime(bestMile == null ? Integer.MAX_VALUE : bestMile.intValue(), Integer.MAX_VALUE, true)).toString(), 32, y, 288));
				y += barHeight;
				Integer bestSpeed = (Integer) record.attributes.get(AchievementKind.KIND_D);
				rows.addElement(new TextLabel(-1, new StringBuffer().append(GameApp.strings.getString((short) 217)).append(": ").append(bestSpeed == null ? noRecordText : new StringBuffer().append((int) UnitConverter.kmToMilesFloat((float) bestSpeed.intValue())).append(GameApp.settings.isMetrics() ? GameApp.strings.getString((short) 185) : GameApp.strings.getString((short) 226)).toString()).toString(), 32, y, 288));
				y += barHeight;
				Integer failCount = (Integer) record.attributes.get(AchievementKind.KIND_E);
				// Without a stored count the line shows 0 rather than the no-record text.
				rows.addElement(new TextLabel(-1, new StringBuffer().append(GameApp.strings.getString((short) 60)).append(": ").append(failCount == null ? "0" : failCount.toString()).toString(), 32, y, 288));
				y += barHeight;
				// Shows fitted upgrade ids against the slot Vector size divided by 3.
				rows.addElement(new TextLabel(-1, new StringBuffer().append(GameApp.strings.getString((short) 389)).append(": ").append(record.truck.getStats().getFittedIds().length).append("/").append(record.truck.getStats().getUpgradeSlots().size() / 3).toString(), 32, y, 288));
				y += barHeight;
				++i;
			}
			// Every vehicle adds nine labels but spans seven bar heights, since the first three
			// share one line.
			contentLength = rows.size() / 9 * 7 * barHeight;
		} else if (source == buttons[2]) {
			buildCategories();
		}
	}

	public final void onKeyPressed(int keyCode) {
		// Keys -8 and -7 leave the screen, but the key is still passed on to the buttons below.
		if (keyCode == -8 || keyCode == -7) {
			GameCanvas.changeScreen(null);
		}
		// Keys the buttons do not consume are kept as heldKey until any key is released.
		if (!MenuItem.handleKey(keyCode, buttons, true)) {
			heldKey = keyCode;
		}
	}

	public final void onKeyReleased(int keyCode) {
		heldKey = 0;
	}

	public final void onPointerReleased(int x, int y) {
		dragStartY = -1;
		MenuItem.releaseAt(x, y, buttons);
	}

	/**
	 * Dragging scrolls only outside the buttons, above listBottom and when content overflows; the
	 * first event of a drag only records its start y.
	 */
	public final void onPointerDragged(int x, int y) {
		if (!MenuItem.pressAt(x, y, buttons) && y < listBottom && contentLength > listBottom) {
			if (dragStartY != -1) {
				scrollPos += y - dragStartY;
				if (scrollPos > 0) {
					scrollPos = 0;
				}
				if (scrollPos < listBottom - contentLength) {
					scrollPos = listBottom - contentLength;
				}
			}
			dragStartY = y;
		}
	}

	public final boolean isPopup() {
		return false;
	}

	/**
	 * Only TextLabel items are released, because details mode also stores Strings, Vectors and
	 * nulls in rows; scrolling returns to the top.
	 */
	private void clearRows() {
		scrollPos = 0;
		int i = 0;
		while (i < rows.size()) {
			Object item;
			if ((item = rows.elementAt(i)) instanceof TextLabel) {
				((TextLabel) item).release();
			}
			++i;
		}
		rows.removeAllElements();
	}

	private void buildSummary() {
		clearRows();
		mode = 0;
		int rowHeight = UiTiles.getBarHeight(-1);
		int y = 0;
		rows.addElement(new TextLabel(-1, GameApp.strings.getString((short) 294).toUpperCase(), 5, y, 214));
		// Races won over races run, taken from global counters.
		rows.addElement(new TextLabel(-1, new StringBuffer().append(Counter.racesWon.getValue()).append("/").append(Counter.racesRun.getValue()).toString(), 219, y, 96));
		y += rowHeight;
		rows.addElement(new TextLabel(-1, GameApp.strings.getString((short) 45).toUpperCase(), 5, y, 214));
		rows.addElement(new TextLabel(-1, formatTime(Counter.best400Time.getValue(), Integer.MAX_VALUE, true), 219, y, 96));
		y += rowHeight;
		rows.addElement(new TextLabel(-1, GameApp.strings.getString((short) 44).toUpperCase(), 5, y, 214));
		rows.addElement(new TextLabel(-1, formatTime(Counter.best800Time.getValue(), Integer.MAX_VALUE, true), 219, y, 96));
		y += rowHeight;
		rows.addElement(new TextLabel(-1, GameApp.strings.getString((short) 43).toUpperCase(), 5, y, 214));
		rows.addElement(new TextLabel(-1, formatTime(Counter.best1600Time.getValue(), Integer.MAX_VALUE, true), 219, y, 96));
		y += rowHeight;
		rows.addElement(new TextLabel(-1, GameApp.strings.getString((short) 366).toUpperCase(), 5, y, 214));
		// Integer.MIN_VALUE is the sentinel here, and showMillis false prints the raw integer.
		rows.addElement(new TextLabel(-1, formatTime(Counter.moneyEarned.getValue(), Integer.MIN_VALUE, false), 219, y, 96));
		y += rowHeight;
		rows.addElement(new TextLabel(-1, GameApp.strings.getString((short) 276).toUpperCase(), 5, y, 214));
		rows.addElement(new TextLabel(-1, formatTime(Counter.nitroEarned.getValue(), Integer.MIN_VALUE, false), 219, y, 96));
		y += rowHeight;
		int counterValue;
		// Counts whole units of 1600 and quarters of 400; 4000 gives 2 plus 2 quarters, 2.5, which
		// metric mode scales to 4.02336 and prints as 4.02.
		int wholeMiles = (counterValue = Counter.distanceDriven.getValue()) / 1600;
		int fractionalMiles = (counterValue - wholeMiles * 1600) / 400;
		textBuffer.setLength(0);
		float totalMiles = (wholeMiles + fractionalMiles * 0.25F) * (GameApp.settings.isMetrics() ? 1.609344F : 1.0F);
		int hundredths = (int) (totalMiles * 100.0F) % 100;
		textBuffer.append((int) totalMiles).append('.').append(hundredths < 10 ? "0" : "").append(hundredths);
		// Alias of textBuffer; the unit is appended and the label copies the text before any
		// reuse.
		StringBuffer displayText = textBuffer;
		String unit = GameApp.settings.isMetrics() ? GameApp.strings.getString((short) 184) : GameApp.strings.getString((short) 222);
		displayText.append(unit);
		rows.addElement(new TextLabel(-1, GameApp.strings.getString((short) 367).toUpperCase(), 5, y, 214));
		rows.addElement(new TextLabel(-1, displayText.toString(), 219, y, 96));
		y += rowHeight;
		rows.addElement(new TextLabel(-1, GameApp.strings.getString((short) 63).toUpperCase(), 5, y, 214));
		// The completion percent comes from whatever object the registry holds for class hd.
		Class managerClass = careerManagerClass == null ? (careerManagerClass = classForName("unnamed.hd")) : careerManagerClass;
		int progressPercent = ((hd) GameApp.registry.get(managerClass)).getCompletionPercent();
		rows.addElement(new TextLabel(-1, new StringBuffer().append(progressPercent).append("%").toString(), 219, y, 96));
		// Two labels per line, so half the row count times the bar height.
		contentLength = rows.size() / 2 * rowHeight;
	}

	/**
	 * Returns the no-record string when the value equals unknownValue; otherwise minutes only
	 * above 60000, e.g. 75123 gives 1:15.123 and 65004 gives 1:05.004, while 9050 gives 9.050.
	 */
	private String formatTime(int totalMillis, int unknownValue, boolean showMillis) {
		if (totalMillis == unknownValue) {
			return GameApp.strings.getString((short) 253);
		}
		if (!showMillis) {
			return Integer.toString(totalMillis);
		}
		textBuffer.setLength(0);
		if (totalMillis / 60000 > 0) {
			textBuffer.append(totalMillis / 60000).append(':');
			totalMillis %= 60000;
			if (totalMillis < 10000) {
				textBuffer.append('0');
			}
		}
		int millis = totalMillis % 1000;
		textBuffer.append(totalMillis / 1000).append('.');
		if (millis < 100) {
			textBuffer.append('0');
		}
		if (millis < 10) {
			textBuffer.append('0');
		}
		textBuffer.append(millis);
		return textBuffer.toString();
	}

	private void buildCategories() {
		clearRows();
		mode = modeDetails;
		int y = 0;
		int rowHeight = UiTiles.getBarHeight(-1);
		int categoryIdx = 0;
		while (categoryIdx < CarClass.KINDS.length) {
			CarClass category = CarClass.KINDS[categoryIdx];
			// first entry of this category whose goal is not reached yet
			Upgrade current = null;
			int idx = 0;
			// current is assigned on every entry of the category, so when every goal is reached it
			// ends as the last entry of that category.
			while (idx < Upgrade.all.length && (Upgrade.all[idx].category != category || (current = Upgrade.all[idx]).isGoalReached())) {
				++idx;
			}
			Upgrade upgrade = current;
			// pairs of icon frame and earned flag
			Vector starsVec = new Vector();
			int i = 0;
			while (i < Upgrade.all.length) {
				Upgrade item;
				if ((item = Upgrade.all[i]).category == category) {
					starsVec.addElement(new Integer(item.getRank()));
					starsVec.addElement(item.isGoalReached() ? Boolean.TRUE : Boolean.FALSE);
				}
				++i;
			}
			// Title width shrinks by 20 pixels per star so the title does not run under the icons.
			int starsWidth = starsVec.size() / 2 * 20;
			TextLabel titleLabel;
			(titleLabel = new TextLabel(-1, upgrade.getDisplayName(), 5, y, 270 - starsWidth)).setColor(-256);
			rows.addElement(titleLabel);
			int descY = rowHeight + y;
			// The progress count is appended only for goals that need more than one step.
			String extra = upgrade.goal > 1 ? new StringBuffer().append(" (").append(upgrade.getValue()).append("/").append(upgrade.goal).append(")").toString() : "";
			rows.addElement(new TextLabel(-1, new StringBuffer().append(upgrade.getDescription()).append(extra).append(".").toString(), 5, descY, 270));
			y = descY + rowHeight;
			// The reward text is shown only while the goal is open; a null makes paint skip the
			// reward button.
			rows.addElement(!upgrade.isGoalReached() ? new StringBuffer().append("+").append(upgrade.fuelReward).toString() : null);
			rows.addElement(starsVec);
			++categoryIdx;
		}
		// Four objects per category cover two rows, so half the row count times the row height
		// gives the height.
		contentLength = rows.size() / 2 * rowHeight;
	}

	/**
	 * Turns a missing class into a NoClassDefFoundError, so a failed lookup is thrown as an Error
	 * rather than a checked exception.
	 */
	private static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}
}
