/*
 * Draws a top HUD strip of five buttons with money, fuel and nitro counts, and runs modal
 * sub-menus chosen by an integer state: nitro shop, money packs, truck offer, settings, insurance
 * and hint popups. setMode builds the entries for a state and records it, paintScreen draws
 * whichever state is current, and the pointer and key methods send input to the hint bubble or the
 * entries while a state is open, or to the HUD buttons otherwise. Entries and bubbles call back
 * handle, which acts on the choice, usually calls reset to return to state 0, and sometimes opens
 * a follow-up mode. setMode(6) reads cars, so checkActivationOffer must fill it first.
 */
package unnamed;

import com.telrilin.dragracing.DragRacing4x4;
import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.RaceAudio;
import com.telrilin.dragracing.UiTiles;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Handler {
	/**
	 * The five HUD buttons in append order: the three icon buttons, then nitro, then money.
	 */
	private MenuItem[] menuItems;
	/**
	 * Gates keyboard handling of the HUD buttons while no sub-menu is open.
	 */
	private boolean visible;
	/**
	 * Height of the HUD strip: the money button's height plus a 4 px margin above and below.
	 */
	public int panelHeight;
	/**
	 * 0 means no sub-menu is open; 1 to 10 are the modes set by setMode.
	 */
	private int state;
	/**
	 * Sprite sheet loaded by the current mode, drawn through drawSprite and released by reset.
	 */
	private Image backgroundImage;
	/**
	 * Entries of the open sub-menu; in every list-style mode the last entry is the closing one.
	 */
	private MenuItem[] items;
	/**
	 * Index of the focused entry, re-read after each input; paintScreen uses it to pick the
	 * preview.
	 */
	private int selectedIndex;
	/**
	 * Store items with codes 4 to 9 that were found, in code order.
	 */
	private CarSpec[] moneyPacks;
	private lo playerData;
	private ShopTruckList garage;
	private InsuranceFeature insurance;
	/**
	 * Hint bubble set only by modes 3, 4, 5 and 10, and cleared by reset.
	 */
	private InfoBubble subScreen;
	/**
	 * When false the HUD buttons ignore pointer and keys.
	 */
	public boolean interactive;
	/**
	 * True only while keyPressed runs for keys -6 or 8, so a handle call made from inside it
	 * confirms at once instead of needing the second tap.
	 */
	private boolean softKeyPressed;
	/**
	 * Trucks offered by mode 6, filled by checkActivationOffer.
	 */
	private TruckSpec[] cars;
	/**
	 * On/off values for sound and vibration, plus metrics in mode 7.
	 */
	private boolean[] toggleStates;
	// index of the last tapped entry; a first tap only focuses, a second one confirms
	private int focusIndex;
	/**
	 * Parallel to nitroPrices: nitroAmounts[i] charges cost nitroPrices[i], e.g. 30 for 7500.
	 */
	private int[] nitroAmounts;
	private int[] nitroPrices;
	/**
	 * Starting indexes of frames in regionTable, each a multiple of 4 because every frame takes
	 * four bytes.
	 */
	private int offsetLabel;
	private int offsetFirst;
	private int offsetSecond;
	private int offsetThird;
	private int offsetFourth;
	// x, y, width, height of each sprite frame in the background image
	private static final byte[] regionTable = { 0, 0, 44, 46, 44, 0, 46, 46, 90, 0, 61, 40, 65, 0, 45, 39, 64, 39, 49, 54, 65, 93, 52, 60, 0, 0, 65, 41, 0, 41, 64, 43, 0, 84, 65, 57, 0, 0, 100, 42, 0, 42, 100, 44, 0, 86, 100, 40, 0, 0, 55, 59, 55, 0, 55, 59, 110, 0, 55, 59 };

	/**
	 * aiActive makes the three icon buttons focusable; interactive decides whether the HUD reacts
	 * to input at all.
	 */
	public MenuScreen(final boolean aiActive, final boolean interactive) {
		this.playerData = (lo) GameApp.registry.get(lo.class);
		this.garage = (ShopTruckList) GameApp.registry.get(ShopTruckList.class);
		this.insurance = (InsuranceFeature) GameApp.registry.get(InsuranceFeature.class);
		this.state = 0;
		this.focusIndex = -1;
		this.nitroAmounts = new int[] { 4, 30, 200 };
		this.nitroPrices = new int[] { 1000, 7500, 50000 };
		this.offsetLabel = 12;
		this.offsetFirst = 36;
		this.offsetSecond = 40;
		this.offsetThird = 44;
		this.offsetFourth = 48;
		this.interactive = interactive;
		final MenuItem moneyButton = new MenuItem(6, this);
		// Right edge sits at x 316, 4 px inside the 320 px wide strip.
		moneyButton.setPosition(316 - moneyButton.width, 4);
		final MenuItem nitroButton = new MenuItem(7, this);
		nitroButton.setPosition(206 - nitroButton.width, 4);
		this.panelHeight = 4 + moneyButton.height + 4;
		int x = 5;
		// Centres the icon buttons vertically in the strip; e.g. a 40 px strip and 30 px buttons
		// give y 5.
		final int y = (this.panelHeight - UiTiles.getButtonHeight(100)) / 2;
		final int[] icons = { 100, 102, 101 };
		for (int i = 0; i < icons.length; ++i) {
			final MenuItem button = new MenuItem(icons[i], this);
			button.setPosition(x, y);
			button.focusable = aiActive;
			x += button.width + 5;
			// handle and paintHud pick buttons from menuItems by index 0 to 4, so the order of
			// these append calls fixes which button does what.
			this.menuItems = (MenuItem[]) button.append(this.menuItems);
		}
		this.menuItems = (MenuItem[]) nitroButton.append(this.menuItems);
		this.menuItems = (MenuItem[]) moneyButton.append(this.menuItems);
		// The money button starts focused, but its border stays hidden until setVisible(true).
		moneyButton.showFocusBorder = false;
		moneyButton.focus();
	}

	public final int getState() {
		return this.state;
	}

	/**
	 * Frees the HUD buttons; the sub-menu entries are freed separately by reset.
	 */
	public final void releaseButtons() {
		ContainerView.disposeItems(this.menuItems);
	}

	/**
	 * Draws the strip background and buttons first, then the three counters on top.
	 */
	public final void paintHud(final Graphics graphics, final long tick) {
		UiTiles.drawTiledRect(graphics, 1, 0, 0, 320, this.panelHeight);
		ContainerView.paintItems(graphics, tick, this.menuItems);
		final MenuItem moneyButton = this.menuItems[4];
		final String money = Integer.toString(lo.getMoney());
		final String fuel = Integer.toString(lo.getFuel());
		final String nitro = Integer.toString(lo.getNitro());
		TextRenderer.setColor(-1);
		// Money and fuel are right-aligned 4 px left of menuItems[4], one on each side of the
		// mid-line midY. Nitro is aligned the same way against menuItems[3].
		final int moneyX = moneyButton.x - 4 - TextRenderer.measure(money);
		final int midY = moneyButton.y + moneyButton.height / 2;
		TextRenderer.drawText(graphics, money, moneyX, midY, 36);
		// Each counter gets its icon 2 px left of the text.
		UiTiles.drawButton(graphics, 3, moneyX - 2, midY - 6, 0, 10);
		final int fuelX = moneyButton.x - 4 - TextRenderer.measure(fuel);
		TextRenderer.drawText(graphics, fuel, fuelX, midY, 20);
		UiTiles.drawButton(graphics, 5, fuelX - 2, midY + 6, 0, 10);
		// Nitro is right-aligned against the nitro button but shares midY with the money button.
		final int nitroX = this.menuItems[3].x - 4 - TextRenderer.measure(nitro);
		TextRenderer.drawText(graphics, nitro, nitroX, midY, 6);
		UiTiles.drawButton(graphics, 8, nitroX - 2, midY, 0, 10);
	}

	/**
	 * Every list mode clears to a 320 by 240 tiled backdrop, a panel and a title, shows a preview
	 * of the focused entry in the left box, then the entries; states 3, 4, 5 and 10 leave all
	 * drawing to the hint bubble.
	 */
	public final void paintScreen(final Graphics g, final long tick) {
		switch (this.state) {
		case 1: {
			UiTiles.drawTiledRect(g, 2, 0, 0, 320, 240);
			UiTiles.drawPanel(g, 35, 20, 250, 200);
			TextRenderer.setColor(-1);
			TextRenderer.drawText(g, GameApp.strings.getString((short) 27), 160, 33, 3);
			// 3 is the number of nitro offers, so the closing entry gets no preview.
			if (this.selectedIndex < 3) {
				g.setColor(-7829368);
				g.drawRoundRect(45, 98, 70, 70, 6, 6);
				// Offer i uses frame i << 2, so offer 1 reads bytes 4 to 7.
				this.drawSprite(g, this.selectedIndex << 2, 80, 133);
				final String price = Integer.toString(this.nitroPrices[this.selectedIndex]);
				// Centres the icon, a 3 px gap and the price text as one group on x 80.
				final int priceX = 80 - (UiTiles.getButtonWidth(3) + 3 + TextRenderer.measure(price)) / 2;
				UiTiles.drawButton(g, 3, priceX, 181, 0, 6);
				TextRenderer.drawText(g, price, priceX + UiTiles.getButtonWidth(3) + 3, 181, 6);
			}
			ContainerView.paintItems(g, tick, this.items);
			break;
		}
		case 2: {
			UiTiles.drawTiledRect(g, 2, 0, 0, 320, 240);
			UiTiles.drawPanel(g, 35, 20, 250, 200);
			TextRenderer.setColor(-1);
			TextRenderer.drawText(g, GameApp.strings.getString((short) 24), 160, 33, 3);
			Label_0900: {
				// The closing entry sits past the last pack and gets no preview.
				if (this.selectedIndex >= this.moneyPacks.length) {
					break Label_0900;
				}
				int n3 = 0;
				// A code that is not a number leaves 0, which skips the preview.
				try {
					n3 = Integer.parseInt(this.moneyPacks[this.selectedIndex].getCode());
				} catch (Exception ex) {
				}
				if (n3 == 0) {
					break Label_0900;
				}
				g.setColor(-7829368);
				g.drawRoundRect(45, 98, 70, 70, 6, 6);
				// With offsetLabel 12 this is (code - 1) << 2, so code 4 uses frame 12 and code 9
				// uses frame 32.
				this.drawSprite(g, (n3 - 4 + this.offsetLabel / 4) << 2, 80, 133);
				TextRenderer.drawText(g,
						String.valueOf(String.valueOf(this.moneyPacks[this.selectedIndex].getPrice()))
								.concat(String.valueOf(String.valueOf(this.moneyPacks[this.selectedIndex].getCurrency()))),
						80, 181, 3);
				int n4 = 0;
				final int int1 = Integer.parseInt(this.moneyPacks[this.selectedIndex].getAmount());
				// some packs come with a bonus on top of the base amount
				if (n3 == 8 || n3 == 5) {
					// E.g. a base amount of 1000 with code 8 gives a bonus of 150; code 9 would
					// give 300.
					n4 = (int) (int1 * 0.15f);
				} else if (n3 == 9 || n3 == 6) {
					n4 = (int) (int1 * 0.3f);
				}
				int n5;
				// Codes 4 to 6 show the icon drawn beside the fuel count in the HUD, codes 7 to 9
				// the one beside money.
				if (n3 >= 4 && n3 <= 6) {
					n5 = 5;
				} else {
					n5 = 3;
				}
				final int n6 = 80 - (UiTiles.getButtonWidth(n5) + 3 + TextRenderer.measure(this.moneyPacks[this.selectedIndex].getAmount())) / 2;
				// With a bonus, the base line moves up 13 px to y 72 so the bonus line can sit at
				// y 85.
				final int n7 = 85 - ((n4 > 0) ? 13 : 0);
				UiTiles.drawButton(g, n5, n6, n7, 0, 6);
				final int n8 = n6 + (3 + UiTiles.getButtonWidth(n5));
				TextRenderer.drawText(g, this.moneyPacks[this.selectedIndex].getAmount(), n8, n7, 6);
				if (n4 > 0) {
					final String integerString2 = Integer.toString(n4);
					final int a = TextRenderer.measure("+");
					// The bonus line is centred as one group: plus sign, gap, icon, gap, number.
					final int n9 = 80 - (a + 3 + UiTiles.getButtonWidth(n5) + 3 + TextRenderer.measure(integerString2)) / 2;
					TextRenderer.setColor(-16711936);
					TextRenderer.drawText(g, "+", n9, 85, 6);
					final int n10 = n9 + (a + 3);
					UiTiles.drawButton(g, n5, n10, 85, 0, 6);
					final int n11 = n10 + (UiTiles.getButtonWidth(n5) + 3);
					TextRenderer.drawText(g, integerString2, n11, 85, 6);
				}
			}
			ContainerView.paintItems(g, tick, this.items);
			break;
		}
		case 3:
		case 4:
		case 5:
		case 10: {
			this.subScreen.paint(g, tick);
			break;
		}
		case 6: {
			UiTiles.drawTiledRect(g, 2, 0, 0, 320, 240);
			UiTiles.drawPanel(g, 35, 20, 250, 200);
			TextRenderer.setColor(-1);
			TextRenderer.drawText(g, GameApp.strings.getString((short) 241), 160, 33, 3);
			// items.length - 1 equals cars.length, so the closing entry gets no preview.
			if (this.selectedIndex < this.items.length - 1) {
				g.setColor(-256);
				g.drawRoundRect(45, 98, 110, 70, 6, 6);
				// Tier 34 uses offsetSecond, tiers 33 and 36 use offsetFirst, any other tier
				// offsetThird.
				int frame = this.offsetThird;
				if (this.cars[this.selectedIndex].tier == 34) {
					frame = this.offsetSecond;
				} else if (this.cars[this.selectedIndex].tier == 33 || this.cars[this.selectedIndex].tier == 36) {
					frame = this.offsetFirst;
				}
				this.drawSprite(g, frame, 100, 133);
				UiTiles.drawButton(g, 9, 40, 93, 0, 20);
				UiTiles.drawLogo(g, this.cars[this.selectedIndex].logo, 100, 93, 33);
			}
			ContainerView.paintItems(g, tick, this.items);
			break;
		}
		case 7:
		case 8: {
			UiTiles.drawTiledRect(g, 2, 0, 0, 320, 240);
			UiTiles.drawPanel(g, 35, 20, 250, 200);
			TextRenderer.setColor(-1);
			TextRenderer.drawText(g, GameApp.strings.getString((short) 324), 160, 33, 3);
			// One on/off icon per toggle row, centred on that row; the extra rows of mode 7 get
			// none.
			for (int i = 0; i < this.toggleStates.length; ++i) {
				UiTiles.drawButton(g, this.toggleStates[i] ? 11 : 10, 65, this.items[i].y + this.items[i].height / 2, 0, 6);
			}
			ContainerView.paintItems(g, tick, this.items);
			break;
		}
		case 9: {
			UiTiles.drawTiledRect(g, 2, 0, 0, 320, 240);
			UiTiles.drawPanel(g, 35, 20, 250, 200);
			TextRenderer.setColor(-1);
			TextRenderer.drawText(g, GameApp.strings.getString((short) 26), 160, 33, 3);
			if (this.selectedIndex < this.items.length - 1) {
				g.setColor(-7829368);
				g.drawRoundRect(45, 98, 70, 70, 6, 6);
				// Insurance option i uses frame offsetFourth + 4i, e.g. option 2 starts at byte
				// 56.
				this.drawSprite(g, this.offsetFourth + (this.selectedIndex << 2), 80, 133);
				final String price = Integer.toString(InsuranceFeature.getInsurancePrice(this.selectedIndex));
				final int priceX = 80 - (UiTiles.getButtonWidth(5) + 3 + TextRenderer.measure(price)) / 2;
				UiTiles.drawButton(g, 5, priceX, 181, 0, 6);
				TextRenderer.drawText(g, price, 3 + UiTiles.getButtonWidth(5) + priceX, 181, 6);
			}
			ContainerView.paintItems(g, tick, this.items);
			break;
		}
		}
	}

	/**
	 * Also shows or hides the focus border of whichever HUD button holds focus.
	 */
	public final void setVisible(final boolean visible) {
		this.visible = visible;
		MenuItem.findFocused(this.menuItems).showFocusBorder = visible;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	/**
	 * While a sub-menu is open every press is consumed so nothing underneath reacts; otherwise the
	 * press counts only if a HUD button takes it.
	 */
	public final boolean pointerPressed(final int x, final int y) {
		if (this.state != 0) {
			if (this.subScreen != null) {
				this.subScreen.pressAt(x, y);
			} else {
				MenuItem.pressAt(x, y, this.items);
				this.selectedIndex = MenuItem.indexOf(MenuItem.findFocused(this.items), this.items);
			}
			return true;
		}
		return this.interactive && MenuItem.pressAt(x, y, this.menuItems);
	}

	/**
	 * Mirrors pointerPressed for releases, re-reading selectedIndex the same way.
	 */
	public final boolean pointerReleased(final int x, final int y) {
		if (this.state != 0) {
			if (this.subScreen != null) {
				this.subScreen.releaseAt(x, y);
			} else {
				MenuItem.releaseAt(x, y, this.items);
				this.selectedIndex = MenuItem.indexOf(MenuItem.findFocused(this.items), this.items);
			}
			return true;
		}
		return this.interactive && MenuItem.releaseAt(x, y, this.menuItems);
	}

	public final boolean keyPressed(final int keyCode) {
		// Set before dispatch because item callbacks reach handle synchronously during this call;
		// it is cleared again on every exit path.
		this.softKeyPressed = (keyCode == -6 || keyCode == 8);
		if (this.state != 0) {
			if (this.subScreen != null) {
				this.subScreen.handleKey(keyCode);
			} else if (MenuItem.handleKey(keyCode, this.items, false)) {
				this.selectedIndex = MenuItem.indexOf(MenuItem.findFocused(this.items), this.items);
			} else if (keyCode == -8 || keyCode == -7) {
				this.reset();
			}
			this.softKeyPressed = false;
			return true;
		}
		if (this.visible && this.interactive) {
			if (MenuItem.handleKey(keyCode, this.menuItems, true)) {
				this.softKeyPressed = false;
				return true;
			}
			// Unconsumed keys 1 and 6 drop the HUD focus border.
			if (keyCode == 1 || keyCode == 6) {
				this.setVisible(false);
			}
		}
		this.softKeyPressed = false;
		return false;
	}

	/**
	 * Opens the mode 4 hint, whose primary button leads to the nitro shop.
	 */
	public final boolean checkDailyBonus() {
		final Driver activeTruck = this.playerData.getActiveTruck();
		// True when the nitro stock already covers what the active truck needs.
		final boolean b = lo.getNitro() >= VehicleStats.nitroCharges(activeTruck);
		final boolean hasActiveBooster = VehicleStats.hasActiveBooster(activeTruck);
		final boolean b2 = System.currentTimeMillis() - activeTruck.getStamp() > 3600000L;
		// The popup opens only when nitro is below the active truck's top stage, a booster is
		// active, more than an hour (3 600 000 ms) has passed since the truck's stamp, and its
		// body type is not 1 (those trucks race on free nitro).
		if (!b && hasActiveBooster && b2 && activeTruck.getBodyType() != 1) {
			// The stamp is reset and saved before the popup opens, so the next hour cannot trigger
			// it again.
			activeTruck.setStamp(System.currentTimeMillis());
			((TruckStorage) GameApp.registry.get(TruckStorage.class)).saveTrucks();
			this.setMode(4);
			return true;
		}
		return false;
	}

	/**
	 * Offers trucks for bonus kinds 1, 2 and 3 that none of the available trucks has, but only
	 * after more than one launch and a finished tutorial.
	 */
	public final boolean checkActivationOffer() {
		if (Counter.launches.getValue() <= 1) {
			return false;
		}
		if (!((TutorialState) GameApp.registry.get(TutorialState.class)).isFinished()) {
			return false;
		}
		final Vector availableTrucks = lo.getAvailableTrucks(false);
		boolean b = false;
		boolean b2 = false;
		boolean b3 = false;
		// Records which of bonus kinds 1, 2 and 3 appear among the available trucks.
		for (int size = availableTrucks.size(), i = 0; i < size; ++i) {
			switch (((Driver) availableTrucks.elementAt(i)).getBonusKind()) {
			case 1: {
				b = true;
				break;
			}
			case 2: {
				b2 = true;
				break;
			}
			case 3: {
				b3 = true;
				break;
			}
			}
		}
		if (b && b2 && b3) {
			return false;
		}
		// One slot per missing kind; e.g. if only kind 2 is present, n is 2 and cars becomes
		// trucks 36 and 35.
		final int n = ((!b) ? 1 : 0) + ((!b2) ? 1 : 0) + ((!b3) ? 1 : 0);
		this.cars = new TruckSpec[n];
		int n2 = 0;
		final hb truckRepository = (hb) GameApp.registry.get(hb.class);
		if (!b) {
			this.cars[n2++] = truckRepository.getTruck(36);
		}
		if (!b2) {
			this.cars[n2++] = truckRepository.getTruck(34);
		}
		if (!b3) {
			// The last slot needs no increment.
			this.cars[n2] = truckRepository.getTruck(35);
		}
		// the offer is shown at most once every two hours
		if (System.currentTimeMillis() < GameApp.settings.getLong("activatePTTime", 0L) + 7200000L) {
			return false;
		}
		// The time is saved before the offer opens, which starts the next two-hour wait.
		GameApp.settings.put("activatePTTime", new Long(System.currentTimeMillis()));
		this.setMode(6);
		return true;
	}

	/**
	 * List modes space rows 24 px apart and centre them in a 161 px area starting at y 46; modes
	 * 3, 4, 5 and 10 create a hint bubble with steps 8, 10, 11 or 14 and register this screen as
	 * its listener.
	 */
	public final void setMode(final int state) {
		switch (state) {
		case 1: {
			this.backgroundImage = GameCanvas.loadImage("/purchase_nitro.png");
			this.items = new MenuItem[this.nitroAmounts.length + 1];
			// E.g. 4 entries give 46 + 65 / 2 = 78, so the rows sit at 78, 102, 126 and 150.
			int n = 46 + (161 - 24 * this.items.length) / 2;
			for (int i = 0; i < this.nitroAmounts.length; ++i) {
				// The label is the amount plus a word picked by HudIcon.chargeTextId for that
				// amount.
				final String string = String.valueOf(String.valueOf(String.valueOf(this.nitroAmounts[i]))).concat(" ") + GameApp.strings.getString(HudIcon.chargeTextId(this.nitroAmounts[i]));
				(this.items[i] = new MenuItem(0, string, 150, this)).setPosition(125, n);
				n += 24;
			}
			(this.items[this.items.length - 1] = new MenuItem(1, GameApp.strings.getString((short) 642).toUpperCase(), 150, this)).setPosition(125, n);
			this.items[0].focus();
			this.selectedIndex = 0;
			break;
		}
		case 2: {
			// Without a store item list, a message shows for 3000 ms and the method returns before
			// state changes.
			if (GameCanvas.getItems() == null) {
				GameCanvas.showMessage(GameApp.strings.getString((short) 332), 3000);
				return;
			}
			this.backgroundImage = GameCanvas.loadImage("/purchase_money.png");
			final Vector vector = new Vector();
			// Missing codes are skipped, so a pack's array index need not match its code;
			// paintScreen reads the code again for each pack.
			for (int n2 = 4; n2 <= 9; ++n2) {
				final CarSpec itemByCode;
				if ((itemByCode = GameCanvas.findItemByCode(n2)) != null) {
					vector.addElement(itemByCode);
				}
			}
			this.moneyPacks = new CarSpec[vector.size()];
			for (int j = 0; j < vector.size(); ++j) {
				this.moneyPacks[j] = (CarSpec) vector.elementAt(j);
			}
			this.items = new MenuItem[this.moneyPacks.length + 1];
			int n = 46 + (161 - 24 * this.items.length) / 2;
			for (int k = 0; k < this.moneyPacks.length; ++k) {
				final String describeItem = GameCanvas.describeItem(this.moneyPacks[k]);
				(this.items[k] = new MenuItem(0, describeItem, 150, this)).setPosition(125, n);
				n += 24;
			}
			(this.items[this.items.length - 1] = new MenuItem(1, GameApp.strings.getString((short) 642).toUpperCase(), 150, this)).setPosition(125, n);
			this.items[0].focus();
			this.selectedIndex = 0;
			break;
		}
		case 3: {
			final RaceSetupScreen hintBubble = new RaceSetupScreen();
			hintBubble.setStep(8);
			hintBubble.setListener(this);
			this.subScreen = hintBubble;
			break;
		}
		case 4: {
			final RaceSetupScreen hintBubble = new RaceSetupScreen();
			hintBubble.setStep(10);
			hintBubble.setListener(this);
			this.subScreen = hintBubble;
			break;
		}
		case 5: {
			final RaceSetupScreen hintBubble = new RaceSetupScreen();
			hintBubble.setStep(11);
			hintBubble.setListener(this);
			this.subScreen = hintBubble;
			break;
		}
		case 6: {
			this.backgroundImage = GameCanvas.loadImage("/purchase_car.png");
			// cars must already be filled by checkActivationOffer.
			this.items = new MenuItem[this.cars.length + 1];
			int n = 46 + (161 - 24 * this.items.length) / 2;
			for (int l = 0; l < this.cars.length; ++l) {
				(this.items[l] = new MenuItem(0, this.cars[l].modelId.toUpperCase(), 100, this)).setPosition(175, n);
				n += 24;
			}
			(this.items[this.items.length - 1] = new MenuItem(1, GameApp.strings.getString((short) 642).toUpperCase(), 100, this)).setPosition(175, n);
			this.items[0].focus();
			this.selectedIndex = 0;
			break;
		}
		case 7:
		case 8: {
			// Mode 7 is the full settings list with metrics and two extra rows; mode 8 has only
			// sound and vibration and a different closing label.
			final short[] textIds = new short[(state == 7) ? 3 : 2];
			textIds[0] = 228;
			textIds[1] = 398;
			if (state == 7) {
				textIds[2] = 218;
			}
			(this.toggleStates = new boolean[textIds.length])[0] = GameApp.settings.isSound();
			this.toggleStates[1] = GameApp.settings.isVibration();
			if (state == 7) {
				this.toggleStates[2] = GameApp.settings.isMetrics();
			}
			// Mode 7 has 3 toggles, 2 extra rows and the closing row, 6 in all; mode 8 has 2
			// toggles and the closing row.
			this.items = new MenuItem[textIds.length + ((state == 7) ? 3 : 1)];
			int y = 46 + (161 - 24 * this.items.length) / 2;
			for (int row = 0; row < textIds.length; ++row) {
				(this.items[row] = new MenuItem(0, GameApp.strings.getString(textIds[row]), 150, this)).setPosition(105, y);
				y += 24;
			}
			if (state == 7) {
				(this.items[this.items.length - 3] = new MenuItem(0, GameApp.strings.getString((short) 591), 150, this)).setPosition(105, y);
				y += 24;
				(this.items[this.items.length - 2] = new MenuItem(0, GameApp.strings.getString((short) 167), 150, this)).setPosition(105, y);
				y += 24;
			}
			(this.items[this.items.length - 1] = new MenuItem(1, GameApp.strings.getString((state == 8) ? ((short) 246) : ((short) 642)).toUpperCase(), 150, this)).setPosition(105, y);
			this.items[0].focus();
			this.selectedIndex = 0;
			break;
		}
		case 9: {
			this.backgroundImage = GameCanvas.loadImage("/insurance.png");
			this.items = new MenuItem[4];
			int n = 46 + (161 - 24 * this.items.length) / 2;
			// Duration labels for the three insurance options; prices come from
			// InsuranceFeature.getInsurancePrice by index.
			final int[] array2 = { 24, 120, 240 };
			for (int n4 = 0; n4 < 3; ++n4) {
				final String string2 = String.valueOf(String.valueOf(String.valueOf(array2[n4]))).concat(" ") + GameApp.strings.getString((short) 161);
				(this.items[n4] = new MenuItem(0, string2, 150, this)).setPosition(125, n);
				n += 24;
			}
			(this.items[this.items.length - 1] = new MenuItem(1, GameApp.strings.getString((short) 642).toUpperCase(), 150, this)).setPosition(125, n);
			this.items[0].focus();
			this.selectedIndex = 0;
			break;
		}
		case 10: {
			final RaceSetupScreen hintBubble = new RaceSetupScreen();
			hintBubble.setStep(14);
			hintBubble.setListener(this);
			this.subScreen = hintBubble;
			break;
		}
		}
		this.state = state;
	}

	/**
	 * Returns to state 0 and frees the mode's image, entries and hint bubble.
	 */
	private void reset() {
		this.state = 0;
		GameCanvas.releaseImage(this.backgroundImage);
		this.backgroundImage = null;
		ContainerView.disposeItems(this.items);
		this.items = null;
		if (this.subScreen != null) {
			this.subScreen.clear();
		}
		this.subScreen = null;
		this.focusIndex = 0;
	}

	/**
	 * Callback from the entries and hint bubbles; what it does depends on the current state.
	 */
	public final void handle(final Object o) {
		if (this.state == 10) {
			// In mode 10 any callback marks the popup as shown and closes it.
			InsuranceFeature.markPopupShown();
			this.reset();
			return;
		}
		if (this.state == 9) {
			final int indexOf;
			// A tap on a non-closing entry that is not yet focused only focuses it; e.g. one tap
			// on option 1 sets focusIndex to 1, and a second tap falls through to the purchase.
			if ((indexOf = MenuItem.indexOf((MenuItem) o, this.items)) < this.items.length - 1 && !this.softKeyPressed && this.focusIndex != indexOf) {
				this.items[indexOf].focus();
				this.focusIndex = indexOf;
				return;
			}
			// Closes first so a failed purchase can open the mode 5 popup in its place, which
			// leads to the money packs.
			this.reset();
			if (indexOf < 3) {
				if (!this.insurance.buyInsurance(this.playerData.getActiveTruck(), indexOf)) {
					this.setMode(5);
					return;
				}
				GameCanvas.changeScreen(GarageScreen2.class);
			}
		} else {
			if (this.state == 7 || this.state == 8) {
				// The closing row exits; toggles save to settings and keep the menu open.
				if (o == this.items[this.items.length - 1]) {
					this.reset();
					return;
				}
				if (o == this.items[0]) {
					final boolean enabled = !GameApp.settings.isSound();
					GameApp.settings.put("KEY_SOUND", new Boolean(enabled));
					this.toggleStates[0] = enabled;
					// Music follows the new sound setting at once.
					if (!enabled) {
						RaceAudio.stopMusic();
					} else {
						RaceAudio.playMusic(0);
					}
				} else if (o == this.items[1]) {
					final boolean enabled = !GameApp.settings.isVibration();
					GameApp.settings.put("KEY_VIBRATION", new Boolean(enabled));
					this.toggleStates[1] = enabled;
					if (enabled) {
						// A 500 ms vibration confirms that vibration was turned on.
						DragRacing4x4.vibrate(500L);
					}
				} else if (o == this.items[2]) {
					final boolean enabled = !GameApp.settings.isMetrics();
					GameApp.settings.put("KEY_METRICS", new Boolean(enabled));
					this.toggleStates[2] = enabled;
				} else if (o == this.items[3]) {
					// aboutMode must be set before the screen switch.
					CreditsScreen.aboutMode = 0;
					GameCanvas.changeScreen(CreditsScreen.class);
				} else if (o == this.items[4]) {
					CreditsScreen.aboutMode = 1;
					GameCanvas.changeScreen(CreditsScreen.class);
				}
				return;
			}
			if (this.state == 6) {
				int indexOf = -1;
				// The closing entry is left out, so -1 means it was chosen and the menu just
				// closes.
				for (int i = 0; i < this.items.length - 1; ++i) {
					if (o == this.items[i]) {
						indexOf = i;
					}
				}
				if (indexOf != -1 && !this.softKeyPressed && this.focusIndex != indexOf) {
					this.items[indexOf].focus();
					this.focusIndex = indexOf;
					return;
				}
				this.reset();
				if (indexOf >= 0) {
					// Selects the offered truck's tier in the garage before switching screens.
					this.garage.setSelectedTruck(this.cars[indexOf].tier);
					GameCanvas.changeScreen(jo.class);
				}
			} else if (this.state == 3 || this.state == 5) {
				// The primary button is compared before reset, because reset clears subScreen.
				final boolean b = o == ((RaceSetupScreen) this.subScreen).primaryButton;
				this.reset();
				if (b) {
					this.setMode(2);
				}
			} else if (this.state == 4) {
				final boolean b2 = o == ((RaceSetupScreen) this.subScreen).primaryButton;
				this.reset();
				if (b2) {
					this.setMode(1);
				}
			} else if (this.state == 1) {
				int indexOf = -1;
				for (int j = 0; j < this.items.length - 1; ++j) {
					if (o == this.items[j]) {
						indexOf = j;
					}
				}
				if (indexOf != -1 && !this.softKeyPressed && this.focusIndex != indexOf) {
					this.items[indexOf].focus();
					this.focusIndex = indexOf;
					return;
				}
				this.reset();
				// A failed nitro purchase opens mode 3, whose primary button leads to the money
				// packs.
				if (indexOf >= 0 && !ShopTruckList.buyNitro(this.nitroAmounts[indexOf], this.nitroPrices[indexOf])) {
					this.setMode(3);
				}
			} else if (this.state == 2) {
				int indexOf = -1;
				for (int k = 0; k < this.items.length - 1; ++k) {
					if (o == this.items[k]) {
						indexOf = k;
					}
				}
				if (indexOf != -1 && !this.softKeyPressed && this.focusIndex != indexOf) {
					this.items[indexOf].focus();
					this.focusIndex = indexOf;
					return;
				}
				this.reset();
				if (indexOf >= 0) {
					// Passes the chosen pack to the store.
					GameCanvas.selectItem(this.moneyPacks[indexOf]);
				}
			} else if (this.menuItems[3] == o) {
				this.setMode(1);
			} else if (this.menuItems[4] == o) {
				this.setMode(2);
			} else if (this.menuItems[0] == o) {
				// Opens a web page through the platform browser.
				DragRacing4x4.instance.openBrowser("http://social.example/game-page");
			} else if (this.menuItems[1] == o) {
				GameCanvas.changeScreen(AchievementScreen.class);
			} else if (this.menuItems[2] == o) {
				this.setMode(7);
			}
		}
	}

	// the frame is always centred at height 133
	private void drawSprite(final Graphics graphics, final int frame, final int x, final int y) {
		// Transform 0 draws the frame unrotated; anchor 3 is HCENTER | VCENTER, so x is the
		// frame's centre.
		graphics.drawRegion(this.backgroundImage, MenuScreen.regionTable[frame], MenuScreen.regionTable[frame + 1], MenuScreen.regionTable[frame + 2], MenuScreen.regionTable[frame + 3], 0, x, 133, 3);
	}
}
