/*
 * Runs a garage screen with two modes that share one car tier, chosen with wrap-around arrow
 * buttons. The default mode shows one car with its stats, upgrade labels, star row and buy, sell
 * and set buttons. Upgrade mode draws a grid of car slots from CarListBuilder and opens a dialog
 * whose confirm button tunes, installs or repairs the picked car. The grid's cars and hit boxes
 * are stored while rendering and read by the pointer and key handlers, so grid input acts on the
 * last frame drawn. The `focus` field picks which widget group gets keys, with null meaning the
 * slot grid. setUp must run before render or input, and release frees the images and widgets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.telrilin.dragracing.Assets;
import com.telrilin.dragracing.Drawing;

/**
 * MenuButtons built here get `this` as their listener, so their presses come back through onAction
 * with the button itself as the target.
 */
public class RaceGarageScreen implements GameScreen2, ActionListener
{
	private Image garageImage;
	private Image upgradeImage;
	private PurchaseMenu actionMenu;
	private StatsPanel gauge;
	private Race race;
	private MenuButton[] mainButtons;
	private boolean upgradeMode;
	private MenuButton toggleButton;
	private MenuButton prevButton;
	private MenuButton nextButton;
	private MenuButton[] menuButtons;
	private int carIndex;
	private Car car;
	private UpgradeSet upgradeSet;
	private TextLabel[] labels;
	/**
	 * Holds the top-left x and y of each drawn 40x40 slot box in pairs at index slot*2, so its 16
	 * ints cover the 8 entries of carSlots.
	 */
	private int[] hitBoxes;
	/**
	 * Filled in draw order by drawCarSlot on every upgrade-mode render, parallel to hitBoxes.
	 */
	private Car[] carSlots;
	/**
	 * Reset to 0 at the start of each upgrade-mode render, then counts the slot boxes drawn.
	 */
	private int slotCount;
	/**
	 * Index into carSlots, or -1 when no slot is selected.
	 */
	private int selectedSlot;
	/**
	 * Non-null while the upgrade dialog is open; input then goes only to upgradeButtons.
	 */
	private Car upgradeCar;
	/**
	 * Compared by identity against menuButtons, mainButtons or actionMenu; null means the slot
	 * grid has keyboard focus.
	 */
	private Object focus;
	/**
	 * Text key for the dialog's confirm button, chosen from the picked car's state.
	 */
	private short messageKey;
	private MenuButton[] upgradeButtons;
	private final lo career;
	private final ej upgrades;
	private final dn feedback;
	// x, y, width and height of each sprite in upgrade.png
	private int[] spriteRegions =
	{
		64, 0, 58, 59, 0, 55, 70, 43, 122, 0, 52, 53, 0, 98, 56, 61, 125, 54, 47, 56,
		0, 0, 64, 55, 69, 59, 56, 49, 56, 108, 30, 17, 86, 108, 30, 27, 38, 159, 30,
		30, 97, 159, 29, 30, 0, 159, 19, 30, 146, 140, 24, 30, 56, 142, 30, 17, 56, 125, 30, 17, 116, 110, 30, 27,
		67, 159, 30, 30, 117, 137, 29, 30, 19, 159, 19, 30, 146, 110, 24, 30, 86, 135, 30, 17, 126, 167, 10, 9, 126,
		176, 10, 9, 136, 167, 6, 6, 136, 173, 6, 6, 142, 170, 11, 11, 153, 171, 12, 10
	};

	/**
	 * Fetches three shared services from Registry by class, resolving each Class object once and
	 * caching it in a static field.
	 */
	public RaceGarageScreen()
	{
		Class accountType = ((accountClass == null) ? (accountClass = loadClass("lo")) : accountClass);
		this.career = (lo) Registry.instance.get(accountType);
		Class upgradesType = ((upgradesClass == null) ? (upgradesClass = loadClass("ej")) : upgradesClass);
		this.upgrades = (ej) Registry.instance.get(upgradesType);
		Class dailyRewardType = ((dailyRewardClass == null) ? (dailyRewardClass = loadClass("dn")) : dailyRewardClass);
		this.feedback = (dn) Registry.instance.get(dailyRewardType);
		this.mainButtons = new MenuButton[3];
		this.menuButtons = new MenuButton[3];
		this.hitBoxes = new int[16];
		this.carSlots = new Car[8];
		// -1 starts the screen with no slot selected.
		this.selectedSlot = -1;
		this.upgradeButtons = new MenuButton[2];
	}

	public final void setUp()
	{
		this.garageImage = Assets.loadImage("/garage.png");
		this.upgradeImage = Assets.loadImage("/upgrade.png");
		this.actionMenu = new PurchaseMenu(false, true);
		this.gauge = new StatsPanel(0, 50);
		// The race is read once here, and every later slot lookup builds its lists from this
		// race's gearbox layout.
		this.race = this.career.currentRace();
		this.labels = new TextLabel[6];
		this.mainButtons[0] = new MenuButton(1, Registry.texts.get((short) 101).toUpperCase(), 80, this);
		this.mainButtons[1] = new MenuButton(1, "", 80, this);
		this.mainButtons[2] = new MenuButton(1, Registry.texts.get((short) 169).toUpperCase(), 80, this);
		this.upgradeMode = false;
		this.toggleButton = new MenuButton(0, Registry.texts.get((short) 286).toUpperCase(), 100, this);
		// Centers the toggle on the 400 px width with its bottom edge at y 235; a 100 px wide
		// button lands at x 150.
		this.toggleButton.setPosition((400 - this.toggleButton.width) / 2, 235 - this.toggleButton.height);
		this.prevButton = new MenuButton(4, this);
		this.prevButton.setArrowDirection(2);
		// Centers the arrow vertically against the toggle button, 60 px in from the left edge.
		this.prevButton.setPosition(60, this.toggleButton.y + (this.toggleButton.height - this.prevButton.height) / 2);
		this.prevButton.arrow = true;
		this.nextButton = new MenuButton(4, this);
		// Mirrors the left arrow, 60 px in from the right edge and at the same y.
		this.nextButton.setPosition(400 - this.nextButton.width - 60, this.prevButton.y);
		this.nextButton.arrow = true;
		this.menuButtons[0] = this.prevButton;
		this.menuButtons[1] = this.toggleButton;
		this.menuButtons[2] = this.nextButton;
		this.toggleButton.focus();
		// Keys start on the arrow and toggle row, matching the focused toggle button.
		this.focus = this.menuButtons;
		loadCar(0);
	}

	private void loadCar(int index)
	{
		WidgetPainter.dispose(this.labels);
		this.carIndex = index;
		if (!this.upgradeMode)
		{
			// Picks the second car of the first slot that is not full, as firstCarOf does.
			this.car = firstCarOf(this.race, this.carIndex);
			this.upgradeSet = new UpgradeSet(this.race, this.car.model());
			this.gauge.updateFromRace(this.race, this.car, this.upgradeSet.upgrades);
			this.labels[0] = new TextLabel(-1, CarImages.getImage(this.carIndex), 125, 50, 260);
			this.labels[1] = new TextLabel(-1, new StringBuffer().append(Registry.texts.get((short) 198)).append(": ").append(this.car.number()).toString(), 125, this.labels[0].y + this.labels[0].height + 5, 120);
			this.labels[1].setColor(-256);
			for (int i = 0; i < this.upgradeSet.upgrades.length; i++)
			{
				Upgrade upgrade;
				if ((upgrade = this.upgradeSet.upgrades[i]) == null)
				{
					continue;
				}
				// Each upgrade label goes 3 px above the bottom of the label before it, so rows
				// overlap slightly; labels[0] and labels[1] fill the first two of the six entries.
				this.labels[i + 2] = new TextLabel(-1, new StringBuffer().append(upgrade.name).append(upgrade.isNone() ? "---" : upgrade.levelText()).toString(), 125, this.labels[i + 2 - 1].y + this.labels[i + 2 - 1].height - 3, 120);
				// Labels for absent upgrades and for type 7 keep their default color; the others
				// are colored by isOk.
				if (upgrade.isNone() || upgrade.type == 7)
				{
					continue;
				}
				this.labels[i + 2].setColor(upgrade.isOk() ? -16711936 : -65536);
			}
			Car car = this.car;
			boolean hasEnabled = hasEnabledCar();
			// Buy (index 1) needs an unowned car and sell (index 2) needs an owned one, so at most
			// one of them is enabled at a time.
			this.mainButtons[0].enabled = (car.stars() != 0);
			this.mainButtons[2].enabled = (car.isOwned() && !hasEnabled);
			this.mainButtons[1].enabled = (!car.isOwned() && !hasEnabled);
			this.mainButtons[1].setText(new StringBuffer().append(Registry.texts.get((short) 261).toUpperCase()).append("  $").append(car.price()).toString());
			// All positions use the width of the buy button. A width of 80 gives half 40, leftX
			// 147, rightX 282 and centerX 215.
			int halfWidth = this.mainButtons[1].width / 2;
			int leftX = (int) (187.5f - halfWidth);
			int rightX = (int) (322.5f - halfWidth);
			int centerX = 255 - halfWidth;
			int rowY = 190 - this.mainButtons[1].height;
			// Two enabled buttons share the left and right positions; a single enabled button is
			// centered.
			if (this.mainButtons[0].enabled)
			{
				if (this.mainButtons[2].enabled)
				{
					this.mainButtons[0].setPosition(leftX, rowY);
					this.mainButtons[2].setPosition(rightX, rowY);
				}
				else if (this.mainButtons[1].enabled)
				{
					this.mainButtons[0].setPosition(leftX, rowY);
					this.mainButtons[1].setPosition(rightX, rowY);
				}
				else
				{
					this.mainButtons[0].setPosition(centerX, rowY);
				}
			}
			else if (this.mainButtons[2].enabled)
			{
				this.mainButtons[2].setPosition(centerX, rowY);
			}
			else if (this.mainButtons[1].enabled)
			{
				this.mainButtons[1].setPosition(centerX, rowY);
			}
			// Refocuses the first enabled main button after the enabled flags change, so focus
			// does not stay on a disabled one.
			if (this.focus == this.mainButtons)
			{
				MenuButton.setAllFocused(this.mainButtons, true);
				MenuButton.selectFirst(this.mainButtons, true).focus();
			}
		}
		else
		{
			// In upgrade mode the car follows the selected grid slot, falling back to the tier's
			// default car.
			this.car = ((this.selectedSlot == -1) ? firstCarOf(this.race, this.carIndex) : this.carSlots[this.selectedSlot]);
		}
		// Recomputes the locked or open mark of each slot after the car or mode changes.
		refreshSlots();
	}

	public final void release()
	{
		this.actionMenu.disposeButtons();
		this.gauge.clearRows();
		Assets.releaseImage(this.garageImage);
		this.garageImage = null;
		Assets.releaseImage(this.upgradeImage);
		this.upgradeImage = null;
		WidgetPainter.dispose(this.labels);
		WidgetPainter.dispose(this.menuButtons);
		WidgetPainter.dispose(this.mainButtons);
		WidgetPainter.dispose(this.upgradeButtons);
	}

	public final void render(Graphics graphics, long time)
	{
		// Anchor 3 centers the garage background on the 400x240 screen.
		graphics.drawImage(this.garageImage, 200, 120, 3);
		if (!this.upgradeMode)
		{
			this.actionMenu.paintHud(graphics, time);
			this.gauge.paint(graphics, time);
			Drawing.drawFrame(graphics, 120, 45, 270, 150);
			drawIcon(graphics, this.carIndex, 322, 120, 3);
			int x = 231;
			int y = this.labels[0].y + this.labels[0].height - 2;
			int i = 0;
			// Draws six stars; with stars() equal to 2, icons 0 to 2 use sprite 21 and icons 3 to
			// 5 use sprite 22.
			while (i < 6)
			{
				drawIcon(graphics, (i <= this.car.stars()) ? 21 : 22, x, y, 20);
				i++;
				x += 8;
			}
			WidgetPainter.paint(graphics, time, this.labels);
			WidgetPainter.paint(graphics, time, this.mainButtons);
		}
		else
		{
			Drawing.drawFrame(graphics, 0, 5, 400, 200);
			Vector rows = CarListBuilder.build(this.carIndex, this.race.gearbox().layout());
			// Resetting the count makes drawCarSlot refill carSlots and hitBoxes from index 0 on
			// this frame.
			this.slotCount = 0;
			for (int col = 0; col < rows.size(); col++)
			{
				CarSlot slot = (CarSlot) rows.elementAt(col);
				int found = 0;
				// A collapsed column shows slot.car(1) unless an owned car exists; the scan then
				// keeps the last owned car, stopping early at an equipped one.
				Car shown = slot.car(1);
				for (int j = 0; j < slot.cars().size(); j++)
				{
					Car candidate;
					if ((candidate = slot.car(j)) == this.car)
					{
						found = 1;
						break;
					}
				}
				for (int j = 0; j < slot.cars().size(); j++)
				{
					Car candidate;
					if ((candidate = slot.car(j)).isOwned())
					{
						shown = candidate;
						if (candidate.isEquipped())
						{
							break;
						}
					}
				}
				if (this.selectedSlot == -1 && found != 0)
				{
					this.selectedSlot = col + 1;
				}
				// Columns sit 60 px apart starting at x 45 (column 5 at 345). The column holding
				// the current car lists all its cars 65 px apart, the others show one car at y
				// 110.
				if (found == 0)
				{
					drawCarSlot(graphics, shown, 45 + col * 60, 110, null);
				}
				else
				{
					for (int j = 0; j < slot.cars().size(); j++)
					{
						drawCarSlot(graphics, slot.car(j), 45 + col * 60, 45 + j * 65, slot);
					}
				}
			}
		}
		WidgetPainter.paint(graphics, time, this.menuButtons);
		// The dialog dims the whole screen and is drawn after the grid and menu row so it covers
		// them.
		if (this.upgradeCar != null)
		{
			Drawing.fillRect(graphics, 2, 0, 0, 400, 240);
			Drawing.drawFrame(graphics, 30, 30, 340, 180);
			drawIcon(graphics, this.carIndex, 115, 120, 3);
			WidgetPainter.paint(graphics, time, this.labels);
			WidgetPainter.paint(graphics, time, this.upgradeButtons);
		}
		// The action menu is painted last so it is above everything else.
		this.actionMenu.paintMenu(graphics, time);
	}

	/**
	 * Draws one 40x40 slot box centered on x, y and records the car and the box's top-left at
	 * index slotCount for later hit testing.
	 */
	private void drawCarSlot(Graphics graphics, Car car, int x, int y, CarSlot slot)
	{
		int bx = x - 20;
		int by = y - 20;
		this.carSlots[this.slotCount] = car;
		this.hitBoxes[this.slotCount << 1] = bx;
		this.hitBoxes[(this.slotCount << 1) + 1] = by;
		// The highlight ring is drawn only when the grid holds focus and this slot is the selected
		// one.
		if (this.focus == null && this.selectedSlot == this.slotCount)
		{
			graphics.setColor(3651327);
			graphics.drawRoundRect(bx - 1, by - 1, 42, 42, 5, 5);
			graphics.drawRoundRect(bx - 2, by - 2, 44, 44, 5, 5);
		}
		this.slotCount++;
		int state;
		int color;
		// State 0 is unowned and available, 1 unowned and not available, 2 owned and equipped, 3
		// owned and not equipped.
		if (!car.isOwned())
		{
			state = (car.isAvailable() ? 0 : 1);
			color = (car.isAvailable() ? -7829368 : -1);
		}
		else
		{
			state = (car.isEquipped() ? 2 : 3);
			color = (car.isEquipped() ? -16711936 : -16776961);
		}
		car.setStatus(state);
		graphics.setColor(color);
		graphics.drawRoundRect(bx, by, 40, 40, 5, 5);
		// The sprite index is the car's spriteIndex plus 14 for state 0 or stock cars, plus 7
		// otherwise.
		drawIcon(graphics, car.spriteIndex() + ((state == 0 || car.isStock()) ? 14 : 7), x, y, 3);
		for (int i = 0; i < 6; i++)
		{
			// Six small stars spaced 4 px apart along the top edge of the box, lit the same way as
			// the large star row.
			drawIcon(graphics, (i <= car.stars()) ? 23 : 24, bx + 8 + (i << 2), by, 20);
		}
		TextDraw.setColor(color);
		if (slot != null)
		{
			// The model name is drawn above the box only in an expanded column, where a slot is
			// passed.
			TextDraw.draw(graphics, CarImages.getImage(car.model()), x, by, 33);
		}
		if (state == 2 || state == 3)
		{
			drawIcon(graphics, (state == 2) ? 26 : 25, bx + 40 - 1, by + 40, 3);
		}
		graphics.setColor(-16777216);
		// The number badge straddles the lower-left corner of the box.
		graphics.fillRoundRect(bx - 3, by + 40 - 6, 12, 14, 5, 5);
		graphics.setColor(-1);
		graphics.drawRoundRect(bx - 3, by + 40 - 6, 12, 14, 5, 5);
		TextDraw.setColor(-1);
		TextDraw.draw(graphics, Integer.toString(car.number()), bx + 3, by + 40 + 2, 3);
	}

	/**
	 * Every press clears the selection first, then tries in order the action menu, the open
	 * dialog, the arrow and toggle row, and finally the main buttons or the grid hit test.
	 */
	public final void pointerPressed(int x, int y)
	{
		this.selectedSlot = -1;
		if (!this.actionMenu.pointerPressed(x, y))
		{
			if (this.upgradeCar != null)
			{
				MenuButton.pressAt(x, y, this.upgradeButtons);
			}
			else if (!MenuButton.pressAt(x, y, this.menuButtons))
			{
				if (!this.upgradeMode)
				{
					if (MenuButton.pressAt(x, y, this.mainButtons))
					{
						return;
					}
				}
				else
				{
					int i = 0;
					int j = 0;
					while (i < this.slotCount)
					{
						// Bounds are inclusive, so a box at x 25 takes presses from x 25 to 65,
						// using the positions stored by the last render.
						if (x >= this.hitBoxes[j] && x <= this.hitBoxes[j] + 40 && y >= this.hitBoxes[j + 1] && y <= this.hitBoxes[j + 1] + 40)
						{
							this.selectedSlot = i;
							break;
						}
						i++;
						j += 2;
					}
				}
			}
		}
	}

	/**
	 * A grid slot opens only when the release lands on the same slot the press selected, so a
	 * press dragged onto another slot does nothing.
	 */
	public final void pointerReleased(int x, int y)
	{
		if (!this.actionMenu.pointerReleased(x, y))
		{
			if (this.upgradeCar != null)
			{
				MenuButton.releaseAt(x, y, this.upgradeButtons);
			}
			else if (!MenuButton.releaseAt(x, y, this.menuButtons))
			{
				if (!this.upgradeMode)
				{
					if (MenuButton.releaseAt(x, y, this.mainButtons))
					{
						return;
					}
				}
				else
				{
					int i = 0;
					int j = 0;
					while (i < this.carSlots.length)
					{
						if (x >= this.hitBoxes[j] && x <= this.hitBoxes[j] + 40 && y >= this.hitBoxes[j + 1] && y <= this.hitBoxes[j + 1] + 40
								&& this.selectedSlot == i)
						{
							onAction((Object) null);
							this.selectedSlot = -1;
							break;
						}
						i++;
						j += 2;
					}
				}
			}
		}
	}

	public final void keyReleased(int key)
	{
	}

	/**
	 * The action menu gets the key first, then the focused button group, then the grid, and only
	 * unhandled keys reach the back and focus-moving logic below.
	 */
	public final void keyPressed(int key)
	{
		if (this.actionMenu.keyPressed(key))
		{
			return;
		}
		if (!this.upgradeMode)
		{
			if (this.focus == this.menuButtons && MenuButton.handleKey(key, this.menuButtons, true))
			{
				return;
			}
			if (this.focus == this.mainButtons && MenuButton.handleKey(key, this.mainButtons, true))
			{
				return;
			}
		}
		else
		{
			if (this.upgradeCar != null)
			{
				MenuButton.handleKey(key, this.upgradeButtons, true);
				return;
			}
			if (this.focus == this.menuButtons && MenuButton.handleKey(key, this.menuButtons, true))
			{
				return;
			}
			if (this.focus == null)
			{
				// Key 2 scans backward to the nearest slot with a different star count, then steps
				// one further if that slot's neighbor shares its stars.
				if (key == 2)
				{
					for (int i = this.selectedSlot - 1; i >= 0; i--)
					{
						if (this.carSlots[i].stars() != this.carSlots[this.selectedSlot].stars())
						{
							if (i - 1 > 0 && this.carSlots[i].stars() == this.carSlots[i - 1].stars())
							{
								this.selectedSlot = i - 1;
							}
							else
							{
								this.selectedSlot = i;
							}
							return;
						}
					}
				}
				else if (key == 5)
				{
					for (int i = this.selectedSlot + 1; i < this.slotCount; i++)
					{
						if (this.carSlots[i].stars() != this.carSlots[this.selectedSlot].stars())
						{
							if (i + 1 < this.slotCount && this.carSlots[i].stars() == this.carSlots[i + 1].stars())
							{
								this.selectedSlot = i + 1;
							}
							else
							{
								this.selectedSlot = i;
							}
							return;
						}
					}
				}
				else if (key == 8 || key == -6)
				{
					onAction((Object) null);
					return;
				}
				else if (key == 1)
				{
					if (this.selectedSlot > 0 && this.carSlots[this.selectedSlot - 1].stars() == this.carSlots[this.selectedSlot].stars())
					{
						this.selectedSlot--;
						return;
					}
				}
				else if (key == 6 && this.selectedSlot + 1 < this.slotCount && this.carSlots[this.selectedSlot + 1].stars() == this.carSlots[this.selectedSlot].stars())
				{
					this.selectedSlot++;
					return;
				}
			}
		}
		// Back keys close the dialog if it is open, otherwise they leave the screen.
		if (key == -8 || key == -7)
		{
			if (this.upgradeCar != null)
			{
				this.upgradeCar = null;
			}
			else
			{
				Assets.switchScreen((Class) null);
			}
		}
		else if (!this.upgradeMode)
		{
			// In the default mode key 1 moves focus from the arrow row to the main buttons, then
			// to the action menu and back to the arrow row; key 6 goes the other way.
			if (this.focus == this.menuButtons)
			{
				if (key == 1)
				{
					MenuButton.setAllFocused(this.menuButtons, false);
					MenuButton.selectFirst(this.mainButtons, true).focus();
					this.focus = this.mainButtons;
				}
				else if (key == 6)
				{
					MenuButton.setAllFocused(this.menuButtons, false);
					this.actionMenu.setFocused(true);
					this.focus = this.actionMenu;
				}
			}
			else if (this.focus == this.mainButtons)
			{
				if (key == 1)
				{
					MenuButton.setAllFocused(this.mainButtons, false);
					this.actionMenu.setFocused(true);
					this.focus = this.actionMenu;
				}
				else if (key == 6)
				{
					MenuButton.setAllFocused(this.mainButtons, false);
					this.toggleButton.focus();
					this.focus = this.menuButtons;
				}
			}
			else if (this.focus == this.actionMenu)
			{
				if (key == 1)
				{
					this.toggleButton.focus();
					this.focus = this.menuButtons;
				}
				else if (key == 6)
				{
					MenuButton.selectFirst(this.mainButtons, true).focus();
					this.focus = this.mainButtons;
				}
			}
		}
		else if (this.focus == this.menuButtons)
		{
			// In upgrade mode, moving down or up from the arrow row hands focus to the grid.
			if (key == 1 || key == 6)
			{
				MenuButton.setAllFocused(this.menuButtons, false);
				this.focus = null;
			}
		}
		else if (this.focus == null && (key == 1 || key == 6))
		{
			this.toggleButton.focus();
			this.focus = this.menuButtons;
			this.selectedSlot = -1;
		}
	}

	public final boolean isActive()
	{
		return true;
	}

	/**
	 * Handles button presses plus grid activation, where the target is null. The open dialog takes
	 * priority, and the arrow row works in both modes.
	 */
	public final void onAction(Object target)
	{
		if (this.upgradeCar != null)
		{
			if (this.upgradeButtons[1] == target)
			{
				this.upgradeCar = null;
				return;
			}
			else if (this.upgradeButtons[0] == target)
			{
				// A result of 1 from tune or buy puts the action menu in mode 3, a result of 0
				// shows the money notice, and install shows it when it returns true. Each branch
				// clears the selection and reloads the car.
				switch (this.upgradeCar.state())
				{
					case 1 ->
					{
						int result;
						if ((result = ej.tune(this.upgradeCar, findSlotOf(this.upgradeCar))) == 1)
						{
							this.actionMenu.setMode(3);
						}
						else if (result == 0)
						{
							showNotice();
						}
						this.selectedSlot = -1;
						loadCar(this.carIndex);
					}
					case 2 ->
					{
						if (this.upgrades.install(this.upgradeCar, findSlotOf(this.upgradeCar)))
						{
							showNotice();
						}
						this.selectedSlot = -1;
						loadCar(this.carIndex);
						this.feedback.refresh();
					}
					case 3 ->
					{
						if (this.upgrades.repair(this.upgradeCar, findSlotOf(this.upgradeCar), this.race) == 0)
						{
							showNotice();
						}
						this.selectedSlot = -1;
						loadCar(this.carIndex);
						this.feedback.refresh();
					}
				}
				this.upgradeCar = null;
				return;
			}
		}
		else
		{
			if (target == this.toggleButton)
			{
				// The mode and the action menu's interactive flag are flipped together, so they
				// stay in step only when every change goes through here.
				this.upgradeMode = !this.upgradeMode;
				this.actionMenu.interactive = !this.actionMenu.interactive;
				this.toggleButton.setText(this.upgradeMode ? Registry.texts.get((short) 67) : Registry.texts.get((short) 286));
				loadCar(this.carIndex);
				this.toggleButton.focus();
				this.focus = this.menuButtons;
				return;
			}
			else if (target == this.prevButton)
			{
				int index;
				// Tier indexes wrap over 0 to 6: back from 0 gives 6, and forward from 6 gives 0.
				if ((index = this.carIndex - 1) < 0) index = 6;
				this.selectedSlot = -1;
				loadCar(index);
				return;
			}
			else if (target == this.nextButton)
			{
				int index;
				if ((index = this.carIndex + 1) == 7) index = 0;
				this.selectedSlot = -1;
				loadCar(index);
				return;
			}
			if (!this.upgradeMode)
			{
				if (target == this.mainButtons[1])
				{
					int result;
					if ((result = this.upgrades.buy(this.car, this.race)) == 1) this.actionMenu.setMode(3);
					else if (result == 0) showNotice();
					loadCar(this.carIndex);
					return;
				}
				else if (target == this.mainButtons[0])
				{
					// Picks the slot at stars-1, moved one further when slot 5 holds an equipped
					// car. For 3 stars and none equipped it uses slot 2; an index out of range
					// skips the purchase.
					int starIndex = this.car.stars() - 1;
					Gearbox gearbox = this.race.gearbox();
					int tier, pos;
					Vector slots = CarListBuilder.build(tier = this.car.model().tier, gearbox.layout());
					CarSlot slot = (CarSlot) (((pos = (hasEnabledCar() ? starIndex + 1 : starIndex)) >= 0 && pos < slots.size()) ? slots.elementAt(pos) : null);
					if (slot != null)
					{
						if (this.upgrades.buySet(slot)) showNotice();
						this.feedback.refresh();
					}
					loadCar(this.carIndex);
					return;
				}
				else if (target == this.mainButtons[2])
				{
					if (this.upgrades.sell(this.car, this.race) == 0) showNotice();
					loadCar(this.carIndex);
					return;
				}
			}
			else if (target == null)
			{
				Car picked;
				// A picked car that is neither the current car nor of the same star count cancels
				// the pick instead of opening the dialog.
				if ((picked = this.carSlots[this.selectedSlot]) != this.car && picked.stars() != this.car.stars())
				{
					loadCar(this.carIndex);
					this.selectedSlot = -1;
					return;
				}
				this.upgradeCar = picked;
				WidgetPainter.dispose(this.labels);
				this.labels[0] = new TextLabel(-1, CarImages.getImage(picked.model()), 35, 35, 330);
				this.labels[1] = new TextLabel(-1, new StringBuffer().append(Registry.texts.get((short) 198)).append(": ").append(picked.number()).toString(), 205, this.labels[0].y + this.labels[0].height + 5, 160);
				this.labels[1].setColor(-256);
				this.upgradeSet = new UpgradeSet(this.race, picked.model());
				for (int i = 0; i < this.upgradeSet.upgrades.length; i++)
				{
					Upgrade upgrade;
					if ((upgrade = this.upgradeSet.upgrades[i]) == null)
					{
						continue;
					}
					this.labels[i + 2] = new TextLabel(-1, new StringBuffer().append(upgrade.name).append(upgrade.isNone() ? "---" : upgrade.levelText()).toString(), 205, this.labels[i + 2 - 1].y + this.labels[i + 2 - 1].height - 3, 160);
					if (upgrade.isNone() || upgrade.type == 7)
					{
						continue;
					}
					this.labels[i + 2].setColor(upgrade.isOk() ? -16711936 : -65536);
				}
				// Stock cars and unknown states fall back to text key 211, and key 261 appends the
				// car's price.
				this.messageKey = -1;
				if (picked.isStock())
				{
					this.messageKey = 211;
				}
				else
				{
					switch (picked.state())
					{
						case 0 -> this.messageKey = 211;
						case 1 -> this.messageKey = 261;
						case 2 -> this.messageKey = (isLastOfSet(picked) ? (short) 383 : (short) 171);
						case 3 -> this.messageKey = 169;
					}
				}
				if (this.messageKey < 0)
					this.messageKey = 211;
				this.upgradeButtons[0] = new MenuButton(1, new StringBuffer().append(Registry.texts.get(
						this.messageKey).toUpperCase()).append(this.messageKey == 261 ? new StringBuffer().append(" $").append(
						Integer.toString(picked.price())).toString() : "").toString(), 100, this);
				// Confirm is disabled for stock and available cars and for the 171 case.
				this.upgradeButtons[0].setEnabled(!picked.isStock() && !picked.isAvailable() && this.messageKey != 171);
				this.upgradeButtons[1] = new MenuButton(1, Registry.texts.get((short) 642).toUpperCase(), 100, this);
				// Confirm is centered in a 170 px half starting at x 30 and cancel sits 170 px to
				// its right; a 100 px button gives x 65 and 235.
				this.upgradeButtons[0].setPosition(30 + (170 - this.upgradeButtons[0].width) / 2, 200 - this.upgradeButtons[0].height);
				this.upgradeButtons[1].setPosition(this.upgradeButtons[0].x + 170, this.upgradeButtons[0].y);
				// Both buttons were just created, so this checks the new confirm button's own
				// focus state before choosing which one gets focus.
				if (this.upgradeButtons[0].isFocused())
				{
					this.upgradeButtons[0].focus();
				}
				else
				{
					this.upgradeButtons[1].focus();
				}
			}
		}
	}

	/**
	 * Returns true when the car is in the tier's last slot, when the next slot is not full, or
	 * when the car is not found; it picks between text keys 383 and 171.
	 */
	private boolean isLastOfSet(Car car)
	{
		Vector slots = CarListBuilder.build(this.carIndex, this.race.gearbox().layout());
		for (int i = 0; i < slots.size(); i++)
		{
			CarSlot slot = (CarSlot) slots.elementAt(i);
			for (int j = 0; j < slot.cars().size(); j++)
			{
				if (slot.car(j) == car)
				{
					if (i == slots.size() - 1)
					{
						return true;
					}
					if (!((CarSlot) slots.elementAt(i + 1)).isFull())
					{
						return true;
					}
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Shows a three-second toast made of text 449 followed by text 199 filled with the race's
	 * current money.
	 */
	private void showNotice()
	{
		String message = MessageBuilder.get().add(Registry.texts.get((short) 199)).addValue(Integer.toString(this.race.getMoney())).toString();
		Assets.showToast(new StringBuffer().append(Registry.texts.get((short) 449)).append(" ").append(message).toString(), 3000);
	}

	/**
	 * Each sprite takes four entries in spriteRegions, so index 21 reads offset 84. Nothing is
	 * drawn once release has cleared the image.
	 */
	private void drawIcon(Graphics graphics, int index, int x, int y, int anchor)
	{
		if (this.upgradeImage != null)
		{
			int offset = index << 2;
			graphics.drawRegion(this.upgradeImage, this.spriteRegions[offset], this.spriteRegions[offset + 1], this.spriteRegions[offset + 2], this.spriteRegions[offset + 3], 0, x, y, anchor);
		}
	}

	/**
	 * Returns the second car of the first slot that is not full; if every slot is full it uses
	 * slot 5, so the layout needs at least six slots.
	 */
	private Car firstCarOf(Race raceCar, int tier)
	{
		Vector slots = CarListBuilder.build(tier, raceCar.gearbox().layout());
		int size = slots.size();
		for (int i = 0; i < size; i++)
		{
			CarSlot slot;
			if (!(slot = (CarSlot) slots.elementAt(i)).isFull())
			{
				return slot.car(1);
			}
		}
		return ((CarSlot) slots.elementAt(5)).car(1);
	}

	/**
	 * True when any car in slot 5 of the current car's tier is equipped, which disables buy and
	 * sell and moves the set purchase one slot further.
	 */
	private boolean hasEnabledCar()
	{
		int tier;
		Vector slots = CarListBuilder.build(tier = this.car.model().tier, this.race.gearbox().layout());
		Vector cars = ((CarSlot) slots.elementAt(5)).cars();
		for (int i = 0; i < cars.size(); i++)
		{
			if (((Car) cars.elementAt(i)).isEquipped()) return true;
		}
		return false;
	}

	/**
	 * The first slot is always marked open. Each later slot is locked or opened by the fill of the
	 * slot before it, but only when that slot is connected; otherwise its mark is left as it was.
	 */
	private void refreshSlots()
	{
		Vector slots = CarListBuilder.build(this.carIndex, this.race.gearbox().layout());
		CarSlot previous = null;
		int size = slots.size();
		for (int i = 0; i < size; i++)
		{
			CarSlot current = (CarSlot) slots.elementAt(i);
			if (previous != null)
			{
				if (previous.isConnected())
				{
					if (!previous.isFull()) current.markLocked();
					else current.markOpen();
				}
			}
			else
			{
				current.markOpen();
			}
			previous = current;
		}
	}

	/**
	 * Searches by identity across every slot of the current tier and returns null when the car is
	 * in none of them.
	 */
	private CarSlot findSlotOf(Car car)
	{
		Vector slots = CarListBuilder.build(this.carIndex, this.race.gearbox().layout());
		int size = slots.size();
		for (int i = 0; i < size; i++)
		{
			CarSlot slot = (CarSlot) slots.elementAt(i);
			int size1 = slot.cars().size();
			for (int j = 0; j < size1; j++)
			{
				if (slot.car(j) == car) return slot;
			}
		}
		return null;
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
	 * constructor's lookups need no throws clause.
	 */
	private static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Filled on first use by the constructor and shared by every instance.
	 */
	private static Class accountClass;
	private static Class upgradesClass;
	private static Class dailyRewardClass;
}
