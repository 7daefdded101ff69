/*
 * Drives a top HUD strip of five buttons and a set of modal purchase and settings screens drawn
 * over it, switching between them through the integer state. The host forwards pointer and key
 * events and calls paintHud and paintMenu each frame. While state is 0, input goes to the HUD
 * buttons; otherwise it goes to the current mode's item list or its dialog. setMode builds a
 * mode's items, image and dialog, closeMode tears them down, and onSelect, called back by buttons
 * and dialogs, focuses an item, acts on it or chains into another mode. checkDailyReward and
 * checkActivation are throttled by stored timestamps and open a mode when their conditions hold.
 */
package unnamed;

import com.telrilin.dragracing.Assets;
import com.telrilin.dragracing.DragRacing4x4;
import com.telrilin.dragracing.Drawing;
import com.telrilin.dragracing.Sound;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PurchaseMenu implements ActionListener {

	/**
	 * Service instances looked up in Registry.services by the constructor, keyed by lazily loaded
	 * Class objects; they are not replaced afterwards.
	 */
	private lo gameData;

	private aj nitroStore;

	private gn insuranceStore;

	private MenuButton[] buttons;

	/**
	 * Index of the list item highlighted by a previous activation; activating the same item again
	 * confirms it. Starts at -1, and closeMode resets it to 0.
	 */
	private int focusIndex;

	private boolean focused;

	/**
	 * Height of the HUD strip: the right-hand button's height plus a 4 px margin above and below.
	 */
	public int panelHeight;

	/**
	 * When false, the idle HUD ignores pointer and key input, though open modes still receive it.
	 */
	public boolean interactive;

	/**
	 * 0 means only the HUD is active; 1, 2, 6 and 9 are item lists with a preview, 7 and 8 are
	 * toggle lists, and 3, 4, 5 and 10 show a PurchaseDialog in subScreen.
	 */
	private int state;

	/**
	 * Set only by the dialog states; while non-null it receives all pointer and key input instead
	 * of items.
	 */
	private ChoiceScreen subScreen;

	private Image image;

	/**
	 * Buttons of the open list mode; the last entry is always the one that closes the list.
	 */
	private MenuButton[] items;

	/**
	 * Index of the highlighted entry in items; paintMenu draws a preview only while it is below
	 * the close entry's index.
	 */
	private int selected;

	/**
	 * True only while keyPressed handles keyCode -6 or 8, so onSelect callbacks made during that
	 * call confirm at once instead of just focusing.
	 */
	private boolean pressing;

	/**
	 * On/off values shown in modes 7 and 8, mirroring the stored preferences so paintMenu needn't
	 * query them each frame.
	 */
	private boolean[] toggles;

	/**
	 * Parallel arrays: entry k offers nitroAmounts[k] for nitroPrices[k], e.g. 30 for 7500.
	 */
	private int[] nitroAmounts;

	private int[] nitroPrices;

	/**
	 * Packs found by setMode(2) among ids 4 to 9, skipping ids that return no info.
	 */
	private CarInfo[] moneyPacks;

	/**
	 * Listings filled by checkActivation and shown by mode 6; setMode(6) reads its length, so it
	 * must be set first.
	 */
	private CarListing[] cars;

	/**
	 * Sprite offsets into regionTable; each is a multiple of 4 because one region takes four
	 * bytes.
	 */
	private int carRowOffset;

	private int carRowY;

	private int moneyRowY;

	private int defaultRowY;

	private int insuranceRowY;

	// Sprite regions in the loaded image: x, y, width, height per entry
	private static final byte[] regionTable;

	/**
	 * Class objects cached on first use through loadClass, so later lookups reuse the loaded Class
	 * instead of calling Class.forName again.
	 */
	private static Class gameDataType;

	private static Class nitroStoreType;

	private static Class insuranceStoreType;

	private static Class dailyRewardType;

	private static Class activationCheckerType;

	private static Class carCatalogType;

	private static Class confirmDialogType;

	private static Class choiceScreenType;

	private static Class carSelectScreenType;

	private static Class shopScreenType;

	/**
	 * Returns true and opens mode 4 only when points are below the current car's price,
	 * CarPricing.isDueDate holds, more than 3,600,000 ms have passed since the car's last reward
	 * and its reward status isn't 1. Example: a reward 30 minutes ago gives 1,800,000 ms, not
	 * above the limit, so nothing happens.
	 */
	public final boolean checkDailyReward() {
		final Car currentCar = gameData.getCurrentCar();
		final boolean enough = lo.getPoints() >= CarPricing.getCurrentPrice(currentCar);
		final boolean dueDate = CarPricing.isDueDate(currentCar);
		final boolean cooledDown = System.currentTimeMillis() - currentCar.getLastRewardTime() > 3600000L;
		if (!enough && dueDate && cooledDown && currentCar.getRewardStatus() != 1) {
			// The timestamp is stored before claiming, so calls within the next hour fail the
			// cool-down check.
			currentCar.setLastRewardTime(System.currentTimeMillis());
			Class rewardClass;
			if ((rewardClass = PurchaseMenu.dailyRewardType) == null) {
				rewardClass = (PurchaseMenu.dailyRewardType = loadClass("dn"));
			}
			((dn) Registry.services.get(rewardClass)).claim();
			// Confirming mode 4's dialog in onSelect leads on to the nitro list of mode 1.
			this.setMode(4);
			return true;
		}
		return false;
	}

	/**
	 * Fails when Garage2.cars has one or no entry, when the ef service check is false, or when
	 * types 1, 2 and 3 all occur among lo.getCars(false); otherwise offers listings for the absent
	 * types, at most once per 7,200,000 ms.
	 */
	public final boolean checkActivation() {
		if (Garage2.cars.size() <= 1) {
			return false;
		}
		Class checkerClass;
		if ((checkerClass = PurchaseMenu.activationCheckerType) == null) {
			checkerClass = (PurchaseMenu.activationCheckerType = loadClass("ef"));
		}
		if (!((ef) Registry.services.get(checkerClass)).check()) {
			return false;
		}
		final Vector parts = lo.getCars(false);
		boolean containsEngine = false;
		boolean containsFrame = false;
		boolean containsWheels = false;
		final int size = parts.size();
		// Only types 1, 2 and 3 are recorded; other types and repeated types change nothing.
		for (int i = 0; i < size; ++i) {
			switch (((Car) parts.elementAt(i)).getType()) {
			case 1:
				containsEngine = true;
				break;
			case 2:
				containsFrame = true;
				break;
			case 3:
				containsWheels = true;
				break;
			default:
				break;
			}
		}
		if (containsEngine && containsFrame && containsWheels) {
			return false;
		}
		int missingParts = 0;
		if (!containsEngine) {
			++missingParts;
		}
		if (!containsFrame) {
			++missingParts;
		}
		if (!containsWheels) {
			++missingParts;
		}
		// Sized to the number of absent types and filled in the fixed order type 1, 2, 3 using
		// listings 36, 34 and 35. Example: if only type 2 is present, cars becomes listings 36 and
		// 35.
		this.cars = new CarListing[missingParts];
		int index = 0;
		Class catalogClass;
		if ((catalogClass = PurchaseMenu.carCatalogType) == null) {
			catalogClass = (PurchaseMenu.carCatalogType = loadClass("hb"));
		}
		final hb carCatalog = (hb) Registry.services.get(catalogClass);
		if (!containsEngine) {
			this.cars[index++] = carCatalog.getListing(36);
		}
		if (!containsFrame) {
			this.cars[index++] = carCatalog.getListing(34);
		}
		if (!containsWheels) {
			this.cars[index] = carCatalog.getListing(35);
		}
		// The cool-down is checked after cars is rebuilt, so a throttled call still replaces cars.
		// With no stored time the default 0 lets the first eligible call pass.
		final long time = Registry.preferences.getLong("activatePTTime", 0L);
		if (System.currentTimeMillis() < time + 7200000L) {
			return false;
		}
		// The new timestamp is written before the mode opens, starting the next two-hour window.
		Registry.preferences.put("activatePTTime", new Long(System.currentTimeMillis()));
		this.setMode(6);
		return true;
	}

	public final int getState() {
		return this.state;
	}

	/**
	 * enabled sets whether the three small HUD buttons are enabled; interactive is stored for
	 * input routing. Looks up the three services and builds the HUD buttons.
	 */
	public PurchaseMenu(final boolean enabled, final boolean interactive) {
		Class gameDataClass;
		if ((gameDataClass = PurchaseMenu.gameDataType) == null) {
			gameDataClass = (PurchaseMenu.gameDataType = loadClass("lo"));
		}
		this.gameData = (lo) Registry.services.get(gameDataClass);
		Class nitroStoreClass;
		if ((nitroStoreClass = PurchaseMenu.nitroStoreType) == null) {
			nitroStoreClass = (PurchaseMenu.nitroStoreType = loadClass("aj"));
		}
		this.nitroStore = (aj) Registry.services.get(nitroStoreClass);
		Class insuranceStoreClass;
		if ((insuranceStoreClass = PurchaseMenu.insuranceStoreType) == null) {
			insuranceStoreClass = (PurchaseMenu.insuranceStoreType = loadClass("gn"));
		}
		this.insuranceStore = (gn) Registry.services.get(insuranceStoreClass);
		this.state = 0;
		this.focusIndex = -1;
		this.nitroAmounts = new int[] { 4, 30, 200 };
		this.nitroPrices = new int[] { 1000, 7500, 50000 };
		this.carRowOffset = 12;
		this.carRowY = 36;
		this.moneyRowY = 40;
		this.defaultRowY = 44;
		this.insuranceRowY = 48;
		this.interactive = interactive;
		final MenuButton button;
		(button = new MenuButton(6, this)).setPosition(396 - button.width, 4);
		final MenuButton button2;
		(button2 = new MenuButton(7, this)).setPosition(286 - button2.width, 4);
		this.panelHeight = 4 + button.height + 4;
		// Centers the row of small buttons vertically in the panel, using the scaled height of
		// 100.
		final int y = (this.panelHeight - Drawing.scale(100)) / 2;
		int x = 5;
		final int[] ids = new int[] { 100, 102, 101 };
		// Lays out buttons 100, 102 and 101 left to right from x 5 with 5 px gaps.
		for (int i = 0; i < ids.length; ++i) {
			final MenuButton button3;
			(button3 = new MenuButton(ids[i], this)).setPosition(x, y);
			button3.enabled = enabled;
			x += 5 + button3.width;
			this.buttons = (MenuButton[]) button3.addTo((Drawable[]) this.buttons);
		}
		// The add order gives indices 0 to 2 to the small buttons, 3 to button 7 and 4 to button
		// 6; paintHud and onSelect address the buttons by these indices.
		this.buttons = (MenuButton[]) button2.addTo((Drawable[]) this.buttons);
		this.buttons = (MenuButton[]) button.addTo((Drawable[]) this.buttons);
		// Button 6 starts hidden and selected; setFocused later shows or hides whichever button
		// MenuButton.findFirst returns.
		button.visible = false;
		button.select();
	}

	public final void disposeButtons() {
		WidgetPainter.dispose(this.buttons);
	}

	/**
	 * Draws the 400 px wide HUD strip and its buttons, then three counters to the left of buttons
	 * 3 and 4.
	 */
	public final void paintHud(final Graphics graphics, final long time) {
		Drawing.drawPanel(graphics, 1, 0, 0, 400, this.panelHeight);
		WidgetPainter.paint(graphics, time, this.buttons);
		final MenuButton button = this.buttons[4];
		final String string = Integer.toString(lo.getCash());
		final String string2 = Integer.toString(lo.getTokens());
		final String string3 = Integer.toString(lo.getPoints());
		TextDraw.setColor(-1);
		// Each value is right-aligned to end 4 px left of its button; cash and tokens share
		// buttons[4] and the same midline but use different anchors and icons offset by -6 and +6,
		// so they stack, while points sit beside buttons[3].
		final int x = button.x - 4 - TextDraw.stringWidth(string);
		final int y = button.y + button.height / 2;
		TextDraw.draw(graphics, string, x, y, 36);
		Drawing.drawIcon(graphics, 3, x - 2, y - 6, 0, 10);
		final int x2 = button.x - 4 - TextDraw.stringWidth(string2);
		TextDraw.draw(graphics, string2, x2, y, 20);
		Drawing.drawIcon(graphics, 5, x2 - 2, y + 6, 0, 10);
		final int x3 = this.buttons[3].x - 4 - TextDraw.stringWidth(string3);
		TextDraw.draw(graphics, string3, x3, y, 6);
		Drawing.drawIcon(graphics, 8, x3 - 2, y, 0, 10);
	}

	/**
	 * Draws the open mode over a full-screen panel and a 250 by 200 box; state 0 draws nothing
	 * here.
	 */
	public final void paintMenu(final Graphics graphics, final long time) {
		switch (this.state) {
		case 1: {
			Drawing.drawPanel(graphics, 2, 0, 0, 400, 240);
			Drawing.drawBox(graphics, 75, 20, 250, 200);
			TextDraw.setColor(-1);
			TextDraw.draw(graphics, Registry.texts.get((short) 27), 200, 33, 3);
			// Entries 0 to 2 show sprite offsets 0, 4 or 8, with icon, 3 px gap and price centered
			// as one group under x 120.
			if (this.selected < 3) {
				graphics.setColor(-7829368);
				graphics.drawRoundRect(85, 98, 70, 70, 6, 6);
				this.drawSprite(graphics, this.selected << 2, 120, 133);
				final String string = Integer.toString(this.nitroPrices[this.selected]);
				final int x = 120 - (Drawing.iconWidth(3) + 3 + TextDraw.stringWidth(string)) / 2;
				Drawing.drawIcon(graphics, 3, x, 181, 0, 6);
				TextDraw.draw(graphics, string, x + Drawing.iconWidth(3) + 3, 181, 6);
			}
			WidgetPainter.paint(graphics, time, this.items);
		}
			break;
		case 2: {
			Drawing.drawPanel(graphics, 2, 0, 0, 400, 240);
			Drawing.drawBox(graphics, 75, 20, 250, 200);
			TextDraw.setColor(-1);
			TextDraw.draw(graphics, Registry.texts.get((short) 24), 200, 33, 3);
			if (this.selected < this.moneyPacks.length) {
				int category = 0;
				try {
					// A category that can't be parsed stays 0, and the pack then gets no preview.
					category = Integer.parseInt(this.moneyPacks[this.selected].getCategory());
				} catch (final Exception ex) {
				}
				if (category != 0) {
					graphics.setColor(-7829368);
					graphics.drawRoundRect(85, 98, 70, 70, 6, 6);
					// With carRowOffset 12 this maps category 4 to (0 + 3) << 2 = 12 and category
					// 9 to 32.
					this.drawSprite(graphics, (category - 4 + (this.carRowOffset / 4) << 2), 120, 133);
					TextDraw.draw(graphics, new StringBuffer().append(this.moneyPacks[this.selected].getName()).append(this.moneyPacks[this.selected].getSuffix()).toString(), 120, 181, 3);
					// The value string must parse as an int here; unlike the category, a parse
					// failure is not caught.
					final int value = Integer.parseInt(this.moneyPacks[this.selected].getValue());
					int bonusValue = 0;
					// Categories 5 and 8 add a 15% bonus, 6 and 9 add 30%, truncated to int: a
					// value of 1000 in category 6 shows +300.
					if (category == 8 || category == 5) {
						bonusValue = (int) (value * 0.15f);
					} else if (category == 9 || category == 6) {
						bonusValue = (int) (value * 0.3f);
					}
					final int icon = (category >= 4 && category <= 6) ? 5 : 3;
					final int x = 120 - (Drawing.iconWidth(icon) + 3 + TextDraw.stringWidth(this.moneyPacks[this.selected].getValue())) / 2;
					// With a bonus the main value line moves up 13 px to y 72, leaving y 85 for
					// the green bonus line.
					final int y = 85 - ((bonusValue > 0) ? 13 : 0);
					Drawing.drawIcon(graphics, icon, x, y, 0, 6);
					final int x2 = x + (3 + Drawing.iconWidth(icon));
					TextDraw.draw(graphics, this.moneyPacks[this.selected].getValue(), x2, y, 6);
					if (bonusValue > 0) {
						final String bonus = Integer.toString(bonusValue);
						final int plusWidth = TextDraw.stringWidth("+");
						final int x3 = 120 - (plusWidth + 3 + Drawing.iconWidth(icon) + 3 + TextDraw.stringWidth(bonus)) / 2;
						TextDraw.setColor(-16711936);
						TextDraw.draw(graphics, "+", x3, 85, 6);
						final int x4 = x3 + (plusWidth + 3);
						Drawing.drawIcon(graphics, icon, x4, 85, 0, 6);
						TextDraw.draw(graphics, bonus, x4 + (Drawing.iconWidth(icon) + 3), 85, 6);
					}
				}
			}
			WidgetPainter.paint(graphics, time, this.items);
		}
			break;
		case 3:
		case 4:
		case 5:
		case 10: {
			this.subScreen.paint(graphics, time);
		}
			break;
		case 6: {
			Drawing.drawPanel(graphics, 2, 0, 0, 400, 240);
			Drawing.drawBox(graphics, 75, 20, 250, 200);
			TextDraw.setColor(-1);
			TextDraw.draw(graphics, Registry.texts.get((short) 241), 200, 33, 3);
			// The close entry is last, so any other selected index has a listing in cars.
			if (this.selected < this.items.length - 1) {
				graphics.setColor(-256);
				graphics.drawRoundRect(85, 98, 110, 70, 6, 6);
				// Listing 34 uses the sprite at offset 40, listings 33 and 36 use 36, and any
				// other id uses 44.
				int int5 = this.defaultRowY;
				if (this.cars[this.selected].id == 34) {
					int5 = this.moneyRowY;
				} else if (this.cars[this.selected].id == 33 || this.cars[this.selected].id == 36) {
					int5 = this.carRowY;
				}
				this.drawSprite(graphics, int5, 140, 133);
				Drawing.drawIcon(graphics, 9, 80, 93, 0, 20);
				Drawing.drawNumber(graphics, this.cars[this.selected].value, 140, 93, 33);
			}
			WidgetPainter.paint(graphics, time, this.items);
		}
			break;
		case 7:
		case 8: {
			Drawing.drawPanel(graphics, 2, 0, 0, 400, 240);
			Drawing.drawBox(graphics, 75, 20, 250, 200);
			TextDraw.setColor(-1);
			TextDraw.draw(graphics, Registry.texts.get((short) 324), 200, 33, 3);
			// Icon 11 marks an on toggle and 10 an off one, centered on the matching row.
			for (int i = 0; i < this.toggles.length; ++i) {
				Drawing.drawIcon(graphics, this.toggles[i] ? 11 : 10, 105, this.items[i].y + this.items[i].height / 2, 0, 6);
			}
			WidgetPainter.paint(graphics, time, this.items);
		}
			break;
		case 9: {
			Drawing.drawPanel(graphics, 2, 0, 0, 400, 240);
			Drawing.drawBox(graphics, 75, 20, 250, 200);
			TextDraw.setColor(-1);
			TextDraw.draw(graphics, Registry.texts.get((short) 26), 200, 33, 3);
			if (this.selected < this.items.length - 1) {
				graphics.setColor(-7829368);
				graphics.drawRoundRect(85, 98, 70, 70, 6, 6);
				// Insurance entries use sprite offsets 48, 52 and 56, and the price comes from
				// gn.getPrice for the same index.
				this.drawSprite(graphics, (this.selected << 2) + this.insuranceRowY, 120, 133);
				final String string2 = Integer.toString(gn.getPrice(this.selected));
				final int x = 120 - (Drawing.iconWidth(5) + 3 + TextDraw.stringWidth(string2)) / 2;
				Drawing.drawIcon(graphics, 5, x, 181, 0, 6);
				TextDraw.draw(graphics, string2, x + (3 + Drawing.iconWidth(5)), 181, 6);
			}
			WidgetPainter.paint(graphics, time, this.items);
		}
			break;
		}
	}

	/**
	 * Stores the flag and shows or hides the HUD button that MenuButton.findFirst returns.
	 */
	public final void setFocused(final boolean focused) {
		this.focused = focused;
		MenuButton.findFirst(this.buttons).visible = focused;
	}

	public final boolean isFocused() {
		return this.focused;
	}

	/**
	 * While a mode is open every press is consumed and goes to the dialog or to the item list,
	 * whose highlighted index is copied into selected; with no mode open, only an interactive HUD
	 * sees it.
	 */
	public final boolean pointerPressed(final int x, final int y) {
		if (this.state != 0) {
			if (this.subScreen != null) {
				this.subScreen.pointerPressed(x, y);
			} else {
				MenuButton.pressAt(x, y, this.items);
				this.selected = MenuButton.indexOf(MenuButton.findFirst(this.items), this.items);
			}
			return true;
		}
		if (this.interactive) {
			return MenuButton.pressAt(x, y, this.buttons);
		}
		return false;
	}

	/**
	 * Same routing as pointerPressed, applied to releases.
	 */
	public final boolean pointerReleased(final int x, final int y) {
		if (this.state != 0) {
			if (this.subScreen != null) {
				this.subScreen.pointerReleased(x, y);
			} else {
				MenuButton.releaseAt(x, y, this.items);
				this.selected = MenuButton.indexOf(MenuButton.findFirst(this.items), this.items);
			}
			return true;
		}
		if (this.interactive) {
			return MenuButton.releaseAt(x, y, this.buttons);
		}
		return false;
	}

	/**
	 * pressing is set for the whole dispatch and cleared on every exit, so only onSelect calls
	 * made from here can see it true.
	 */
	public final boolean keyPressed(final int keyCode) {
		this.pressing = (keyCode == -6 || keyCode == 8);
		if (this.state != 0) {
			if (this.subScreen != null) {
				this.subScreen.keyPressed(keyCode);
			} else if (MenuButton.handleKey(keyCode, this.items, false)) {
				this.selected = MenuButton.indexOf(MenuButton.findFirst(this.items), this.items);
			} else if (keyCode == -8 || keyCode == -7) {
				this.closeMode();
			}
			this.pressing = false;
			return true;
		}
		if (this.focused && this.interactive) {
			if (MenuButton.handleKey(keyCode, this.buttons, true)) {
				this.pressing = false;
				return true;
			}
			// Keys 1 and 6 that the HUD buttons didn't handle drop focus.
			if (keyCode == 1 || keyCode == 6) {
				this.setFocused(false);
			}
		}
		this.pressing = false;
		return false;
	}

	/**
	 * Builds the chosen mode, then stores it in state; an unknown value sets state with nothing
	 * built. Only case 2 can abort, leaving the state unchanged.
	 */
	public final void setMode(final int state) {
		switch (state) {
		case 2: {
			if (Assets.getSession() == null) {
				// Without a session a toast shows for 3000 ms and the mode isn't entered.
				Assets.showToast(Registry.texts.get((short) 332), 3000);
				return;
			}
			this.image = Assets.loadImage("/purchase_money.png");
			final Vector packs = new Vector();
			for (int packId = 4; packId <= 9; ++packId) {
				final CarInfo carInfo;
				if ((carInfo = Assets.getCarInfo(packId)) != null) {
					packs.addElement(carInfo);
				}
			}
			this.moneyPacks = new CarInfo[packs.size()];
			for (int i = 0; i < packs.size(); ++i) {
				this.moneyPacks[i] = (CarInfo) packs.elementAt(i);
			}
			this.items = new MenuButton[this.moneyPacks.length + 1];
			// Rows are 24 px apart and centered in a 161 px band from y 46: four rows give 46 +
			// (161 - 96) / 2 = 78, so rows sit at 78, 102, 126 and 150.
			int y = 46 + (161 - 24 * this.items.length) / 2;
			for (int k = 0; k < this.moneyPacks.length; ++k) {
				this.items[k] = new MenuButton(0, Assets.getCarName(this.moneyPacks[k]), 150, this);
				this.items[k].setPosition(165, y);
				y += 24;
			}
			this.items[this.items.length - 1] = new MenuButton(1, Registry.texts.get((short) 642).toUpperCase(), 150, this);
			this.items[this.items.length - 1].setPosition(165, y);
			this.items[0].select();
			this.selected = 0;
		}
			break;
		case 4: {
			// Dialog modes 3, 4, 5 and 10 each create a PurchaseDialog with their own dialog mode
			// (8, 10, 11, 14) and this menu as listener, so its buttons call back onSelect.
			final PurchaseDialog dialog;
			(dialog = new PurchaseDialog()).setMode(10);
			dialog.setListener(this);
			this.subScreen = dialog;
		}
			break;
		case 3: {
			final PurchaseDialog dialog;
			(dialog = new PurchaseDialog()).setMode(8);
			dialog.setListener(this);
			this.subScreen = dialog;
		}
			break;
		case 5: {
			final PurchaseDialog dialog;
			(dialog = new PurchaseDialog()).setMode(11);
			dialog.setListener(this);
			this.subScreen = dialog;
		}
			break;
		case 6: {
			this.image = Assets.loadImage("/purchase_car.png");
			// Requires cars from checkActivation; one row per listing plus the close row.
			this.items = new MenuButton[this.cars.length + 1];
			int y2 = 46 + (161 - 24 * this.items.length) / 2;
			for (int k = 0; k < this.cars.length; ++k) {
				this.items[k] = new MenuButton(0, this.cars[k].name.toUpperCase(), 100, this);
				this.items[k].setPosition(215, y2);
				y2 += 24;
			}
			this.items[this.items.length - 1] = new MenuButton(1, Registry.texts.get((short) 642).toUpperCase(), 100, this);
			this.items[this.items.length - 1].setPosition(215, y2);
			this.items[0].select();
			this.selected = 0;
		}
			break;
		case 7:
		case 8: {
			// Mode 7 has three toggles, two extra entries and the close entry, six items in all;
			// mode 8 has two toggles and the close entry, three items, with a different close
			// label.
			final short[] labels = new short[(state == 7) ? 3 : 2];
			labels[0] = 228;
			labels[1] = 398;
			if (state == 7) {
				labels[2] = 218;
			}
			this.toggles = new boolean[labels.length];
			this.toggles[0] = Registry.preferences.isSoundOn();
			this.toggles[1] = Registry.preferences.isVibrationOn();
			if (state == 7) {
				this.toggles[2] = Registry.preferences.isMetricsOn();
			}
			this.items = new MenuButton[labels.length + ((state == 7) ? 3 : 1)];
			int y3 = 46 + (161 - 24 * this.items.length) / 2;
			for (int k = 0; k < labels.length; ++k) {
				this.items[k] = new MenuButton(0, Registry.texts.get(labels[k]), 150, this);
				this.items[k].setPosition(145, y3);
				y3 += 24;
			}
			if (state == 7) {
				this.items[this.items.length - 3] = new MenuButton(0, Registry.texts.get((short) 591), 150, this);
				this.items[this.items.length - 3].setPosition(145, y3);
				y3 += 24;
				this.items[this.items.length - 2] = new MenuButton(0, Registry.texts.get((short) 167), 150, this);
				this.items[this.items.length - 2].setPosition(145, y3);
				y3 += 24;
			}
			this.items[this.items.length - 1] = new MenuButton(1, Registry.texts.get(
					(state == 8) ? ((short) 246) : ((short) 642)).toUpperCase(), 150, this);
			this.items[this.items.length - 1].setPosition(145, y3);
			this.items[0].select();
			this.selected = 0;
		}
			break;
		case 9: {
			this.image = Assets.loadImage("/insurance.png");
			this.items = new MenuButton[4];
			int y4 = 46 + (161 - 24 * this.items.length) / 2;
			// Entries 0 to 2 are labelled 24, 120 and 240 with text 161; their index is what
			// onSelect passes to insuranceStore.purchase.
			final int[] hours = new int[] { 24, 120, 240 };
			for (int k = 0; k < 3; ++k) {
				this.items[k] = new MenuButton(0, new StringBuffer().append(hours[k]).append(" ").append(Registry.texts.get((short) 161)).toString(), 150, this);
				this.items[k].setPosition(165, y4);
				y4 += 24;
			}
			this.items[this.items.length - 1] = new MenuButton(1, Registry.texts.get((short) 642).toUpperCase(), 150, this);
			this.items[this.items.length - 1].setPosition(165, y4);
			this.items[0].select();
			this.selected = 0;
		}
			break;
		case 1: {
			this.image = Assets.loadImage("/purchase_nitro.png");
			this.items = new MenuButton[this.nitroAmounts.length + 1];
			int y5 = 46 + (161 - 24 * this.items.length) / 2;
			for (int k = 0; k < this.nitroAmounts.length; ++k) {
				// Each label joins the amount with a name text that NitroNames picks for that
				// amount.
				this.items[k] = new MenuButton(0, new StringBuffer().append(this.nitroAmounts[k]).append(" ").append(Registry.texts.get(NitroNames.getName(this.nitroAmounts[k]))).toString(), 150, this);
				this.items[k].setPosition(165, y5);
				y5 += 24;
			}
			this.items[this.items.length - 1] = new MenuButton(1, Registry.texts.get((short) 642).toUpperCase(), 150, this);
			this.items[this.items.length - 1].setPosition(165, y5);
			this.items[0].select();
			this.selected = 0;
		}
			break;
		case 10: {
			final PurchaseDialog dialog;
			(dialog = new PurchaseDialog()).setMode(14);
			dialog.setListener(this);
			this.subScreen = dialog;
		}
			break;
		default:
			break;
		}
		this.state = state;
	}

	/**
	 * Returns to state 0 and releases the mode's image, items and dialog; onSelect calls it before
	 * opening any follow-up mode.
	 */
	private void closeMode() {
		this.state = 0;
		Assets.releaseImage(this.image);
		this.image = null;
		WidgetPainter.dispose(this.items);
		this.items = null;
		if (this.subScreen != null) {
			this.subScreen.dispose();
		}
		this.subScreen = null;
		this.focusIndex = 0;
	}

	/**
	 * Callback from HUD buttons, list items and dialogs; the branch depends on state. In list
	 * modes a first activation only highlights an entry and records focusIndex; a second
	 * activation of the same entry, or one made by key -6 or 8, closes the list and acts on it.
	 */
	public final void onSelect(final Object o) {
		if (this.state == 10) {
			// Dialog 10 resets gn and closes, whichever of its buttons was pressed.
			gn.reset();
			this.closeMode();
		} else if (this.state == 9) {
			final int index;
			if ((index = MenuButton.indexOf((MenuButton) o, this.items)) < this.items.length - 1 && !this.pressing && this.focusIndex != index) {
				this.items[index].select();
				this.focusIndex = index;
				return;
			}
			// For the close entry the index isn't below 3, so nothing is bought.
			this.closeMode();
			if (index < 3) {
				// A failed purchase opens dialog 5, whose confirm leads to the money packs of mode
				// 2.
				if (!this.insuranceStore.purchase(this.gameData.getCurrentCar(), index)) {
					this.setMode(5);
					return;
				}
				Class dialogClass;
				if ((dialogClass = PurchaseMenu.confirmDialogType) == null) {
					dialogClass = (PurchaseMenu.confirmDialogType = loadClass("ix"));
				}
				Assets.openScreen(dialogClass);
			}
		} else {
			if (this.state == 7 || this.state == 8) {
				// Toggle entries act at once, without the two-step focus, and the list stays open.
				if (o == this.items[this.items.length - 1]) {
					this.closeMode();
					return;
				}
				if (o == this.items[0]) {
					final boolean sound = !Registry.preferences.isSoundOn();
					// The flipped value is written to preferences and mirrored in toggles so
					// paintMenu shows it on the next frame.
					Registry.preferences.put("KEY_SOUND", new Boolean(sound));
					this.toggles[0] = sound;
					if (!sound) {
						Sound.stop();
						return;
					}
					Sound.play(0);
					return;
				}
				if (o == this.items[1]) {
					final boolean vibration = !Registry.preferences.isVibrationOn();
					Registry.preferences.put("KEY_VIBRATION", new Boolean(vibration));
					this.toggles[1] = vibration;
					if (vibration) {
						DragRacing4x4.vibrate(500L);
					}
					return;
				}
				if (o == this.items[2]) {
					final boolean metrics = !Registry.preferences.isMetricsOn();
					Registry.preferences.put("KEY_METRICS", new Boolean(metrics));
					this.toggles[2] = metrics;
					return;
				}
				if (o == this.items[3]) {
					// Entries 3 and 4 exist only in mode 7; both open the same screen, with
					// ic.mode set first to 0 or 1.
					ic.mode = 0;
					Class screenClass;
					if ((screenClass = PurchaseMenu.choiceScreenType) == null) {
						screenClass = (PurchaseMenu.choiceScreenType = loadClass("ic"));
					}
					Assets.openScreen(screenClass);
					return;
				}
				if (o == this.items[4]) {
					ic.mode = 1;
					Class screenClass;
					if ((screenClass = PurchaseMenu.choiceScreenType) == null) {
						screenClass = (PurchaseMenu.choiceScreenType = loadClass("ic"));
					}
					Assets.openScreen(screenClass);
				}
				return;
			}
			if (this.state == 6) {
				int index = -1;
				// The scan stops before the close entry, so index stays -1 when the close entry
				// was chosen.
				for (int k = 0; k < this.items.length - 1; ++k) {
					if (o == this.items[k]) {
						index = k;
					}
				}
				if (index != -1 && !this.pressing && this.focusIndex != index) {
					this.items[index].select();
					this.focusIndex = index;
					return;
				}
				this.closeMode();
				if (index >= 0) {
					// After closing, the chosen listing's id goes to nitroStore.purchase and the
					// jo screen opens.
					this.nitroStore.purchase(this.cars[index].id);
					Class screenClass;
					if ((screenClass = PurchaseMenu.carSelectScreenType) == null) {
						screenClass = (PurchaseMenu.carSelectScreenType = loadClass("jo"));
					}
					Assets.openScreen(screenClass);
				}
			} else if (this.state == 3 || this.state == 5) {
				// The confirm test must run before closeMode, which disposes and clears subScreen.
				final boolean confirmed = o == ((PurchaseDialog) this.subScreen).confirmButton;
				this.closeMode();
				if (confirmed) {
					// Confirming dialog 3 or 5 opens the money packs, mode 2.
					this.setMode(2);
				}
			} else if (this.state == 4) {
				final boolean confirmed = o == ((PurchaseDialog) this.subScreen).confirmButton;
				this.closeMode();
				if (confirmed) {
					this.setMode(1);
				}
			} else if (this.state == 1) {
				int index = -1;
				for (int k = 0; k < this.items.length - 1; ++k) {
					if (o == this.items[k]) {
						index = k;
					}
				}
				if (index != -1 && !this.pressing && this.focusIndex != index) {
					this.items[index].select();
					this.focusIndex = index;
					return;
				}
				this.closeMode();
				// A false result from aj.buy opens dialog 3, which in turn can lead to the money
				// packs.
				if (index >= 0 && !aj.buy(this.nitroAmounts[index], this.nitroPrices[index])) {
					this.setMode(3);
				}
			} else if (this.state == 2) {
				int index = -1;
				for (int k = 0; k < this.items.length - 1; ++k) {
					if (o == this.items[k]) {
						index = k;
					}
				}
				if (index != -1 && !this.pressing && this.focusIndex != index) {
					this.items[index].select();
					this.focusIndex = index;
					return;
				}
				this.closeMode();
				if (index >= 0) {
					// The chosen pack is passed to Assets.selectCar after the list has closed.
					Assets.selectCar(this.moneyPacks[index]);
				}
			} else {
				// Idle HUD: buttons[3] opens the nitro list, buttons[4] the money packs,
				// buttons[0] a web page, buttons[1] the jc screen and buttons[2] the mode 7
				// settings list.
				if (this.buttons[3] == o) {
					this.setMode(1);
					return;
				}
				if (this.buttons[4] == o) {
					this.setMode(2);
					return;
				}
				if (this.buttons[0] == o) {
					DragRacing4x4.instance.openBrowser("http://www.facebook.com/ExamplePage");
					return;
				}
				if (this.buttons[1] == o) {
					Class screenClass;
					if ((screenClass = PurchaseMenu.shopScreenType) == null) {
						screenClass = (PurchaseMenu.shopScreenType = loadClass("jc"));
					}
					Assets.openScreen(screenClass);
					return;
				}
				if (this.buttons[2] == o) {
					this.setMode(7);
				}
			}
		}
	}

	/**
	 * Reads four consecutive table bytes starting at index as the source region and draws it with
	 * anchor 3, centered, at x; index must be at most 56 for the 60-byte table.
	 */
	private void drawSprite(final Graphics graphics, final int index, final int x, final int y) {
		graphics.drawRegion(this.image, regionTable[index], regionTable[index + 1], regionTable[index + 2], regionTable[index + 3], 0, x, 133, 3);
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, so lookups fail with an unchecked error
	 * instead of a checked exception.
	 */
	private static Class loadClass(final String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	static {
		// Fifteen four-byte entries: offsets 0 to 8 serve the nitro list, 12 to 32 the money
		// packs, 36 to 44 the part listings and 48 to 56 insurance.
		regionTable = new byte[] { 0, 0, 44, 46, 44, 0, 46, 46, 90, 0, 61, 40, 65, 0, 45, 39, 64, 39, 49, 54, 65, 93,
				52, 60, 0, 0, 65, 41, 0, 41, 64, 43, 0, 84, 65, 57, 0, 0, 100, 42, 0, 42, 100, 44, 0, 86, 100, 40, 0, 0,
				55, 59, 55, 0, 55, 59, 110, 0, 55, 59 };
	}
}
