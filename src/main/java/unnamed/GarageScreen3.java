/*
 * Shows the upgrade garage for the account's active truck, one unit index (0 to 6) at a time, in
 * two modes switched by the mode button: a summary view with stats, level, stat lines and up to
 * two action buttons, and an upgrade view that draws each part group as slots. init must run
 * before paint or input, because it loads images, builds buttons and calls showUnit. showUnit
 * recomputes selectedPart, labels and group states after every change. paint records each drawn
 * slot's rectangle in slotCoords and slotParts, the pointer and key handlers select a slot from
 * those, and handle opens a confirm popup whose action calls the upgrade service, refreshes the
 * view and often saves trucks.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;

/*
 * Parts garage.
 *   A unit's upgrades for the active truck.
 */
public class GarageScreen3 implements Screen, Handler {

   // Source regions in the upgrade sheet: x, y, width, height per icon.
   private int[] iconRegions = new int[] {
      64, 0, 58, 59, 0, 55, 70, 43, 122, 0, 52, 53, 0, 98, 56, 61,
      125, 54, 47, 56, 0, 0, 64, 55, 69, 59, 56, 49, 56, 108, 30, 17,
      86, 108, 30, 27, 38, 159, 30, 30, 97, 159, 29, 30, 0, 159, 19, 30,
      146, 140, 24, 30, 56, 142, 30, 17, 56, 125, 30, 17, 116, 110, 30, 27,
      67, 159, 30, 30, 117, 137, 29, 30, 19, 159, 19, 30, 146, 110, 24, 30,
      86, 135, 30, 17, 126, 167, 10, 9, 126, 176, 10, 9, 136, 167, 6, 6,
      136, 173, 6, 6, 142, 170, 11, 11, 153, 171, 12, 10
   };


   /**
    * These three services are fetched once from GameApp.registry in the constructor, keyed by the
    * cached Class objects below.
    */
   private final lo account;
   private final UpgradeEvents upgradeService;
   private final TruckStorage truckStorage;

   /**
    * Both images are loaded in init and released and nulled in release; drawIcon draws nothing
    * while upgradeImage is null.
    */
   private Image backgroundImage;
   private Image upgradeImage;
   private MenuScreen topBar;
   private StatsPanel statsPanel;
   private Driver truck;
   private MenuItem[] mainButtons;
   /**
    * False shows the summary view and true the slot grid; only the mode button in handle flips it.
    */
   private boolean upgradeMode;
   private MenuItem modeButton;
   private MenuItem prevButton;
   private MenuItem nextButton;
   private MenuItem[] navButtons;
   /**
    * Index of the shown unit, kept within 0 to 6 by the prev and next buttons; it also serves
    * directly as the unit's icon number.
    */
   private int unitIndex;
   /**
    * In summary mode showUnit sets this to the first available part; in upgrade mode it becomes
    * the part of the selected slot when one is selected.
    */
   private UpgradeSlot selectedPart;
   private SlotLayout partsList;
   /**
    * Index 0 holds a name, index 1 a level line, and later indexes one line per non-null stat
    * modifier; the confirm popup reuses the same array.
    */
   private TextLabel[] labels;
   /**
    * Top-left x and y of each slot drawn in the latest upgrade-mode paint, two ints per slotParts
    * index, so its 16 ints pair with slotParts' 8 entries.
    */
   private int[] slotCoords;
   private UpgradeSlot[] slotParts;
   /**
    * Reset to 0 at the start of each upgrade-mode paint; drawSlot stores at this index and then
    * increments it, so hit tests follow draw order.
    */
   private int slotCount;
   /**
    * Index into slotParts of the highlighted slot, or -1 for none.
    */
   private int selectedSlot;
   /**
    * Non-null while the confirm popup is open; paint then draws the overlay, and pointer and most
    * key input go to popupButtons.
    */
   private UpgradeSlot pendingPart;
   /**
    * Compared by identity with navButtons, mainButtons or topBar to decide which gets keypad
    * input; null means the slot grid has it.
    */
   private Object focus;
   private short pendingTextId;
   private MenuItem[] popupButtons;
   /**
    * Filled lazily by loadClass the first time a screen is constructed and reused as registry keys
    * afterwards.
    */
   private static Class loClass;
   private static Class upgradeEventsClass;
   private static Class truckStorageClass;


   /**
    * Only resolves services and sizes the fixed arrays; buttons, images and labels are created
    * later in init.
    */
   public GarageScreen3() {
      Class type = GarageScreen3.loClass == null ? (GarageScreen3.loClass = loadClass("unnamed.lo")) : GarageScreen3.loClass;

      account = (lo)GameApp.registry.get(type);
      type = GarageScreen3.upgradeEventsClass == null ? (GarageScreen3.upgradeEventsClass = loadClass("unnamed.UpgradeEvents")) : GarageScreen3.upgradeEventsClass;

      upgradeService = (UpgradeEvents)GameApp.registry.get(type);
      type = GarageScreen3.truckStorageClass == null ? (GarageScreen3.truckStorageClass = loadClass("unnamed.TruckStorage")) : GarageScreen3.truckStorageClass;

      truckStorage = (TruckStorage)GameApp.registry.get(type);
      mainButtons = new MenuItem[3];
      navButtons = new MenuItem[3];
      slotCoords = new int[16];
      slotParts = new UpgradeSlot[8];
      // Starting at -1 means no slot is highlighted until the user picks one.
      selectedSlot = -1;
      popupButtons = new MenuItem[2];
   }

   public final void init() {
      backgroundImage = GameCanvas.loadImage("/garage.png");
      upgradeImage = GameCanvas.loadImage("/upgrade.png");
      topBar = new MenuScreen(false, true);
      statsPanel = new StatsPanel(0, 50);
      truck = account.getActiveTruck();
      labels = new TextLabel[6];
      // The middle button gets an empty label here because showUnit sets its text, with the price,
      // on every refresh.
      mainButtons[0] = new MenuItem(1, GameApp.strings.getString((short)101).toUpperCase(), 80, this);
      mainButtons[1] = new MenuItem(1, "", 80, this);
      mainButtons[2] = new MenuItem(1, GameApp.strings.getString((short)169).toUpperCase(), 80, this);
      upgradeMode = false;
      modeButton = new MenuItem(0, GameApp.strings.getString((short)286).toUpperCase(), 100, this);
      // The mode button is centred on the 320 px width with its bottom at y 235; a 100 px wide
      // button lands at x 110.
      modeButton.setPosition((320 - modeButton.width) / 2, 235 - modeButton.height);
      prevButton = new MenuItem(4, this);
      prevButton.setAnchor(2);
      prevButton.setPosition(20, modeButton.y + (modeButton.height - prevButton.height) / 2);
      prevButton.wideHitArea = true;
      nextButton = new MenuItem(4, this);
      // Mirrors prevButton: 20 px in from the right edge, on the same row.
      nextButton.setPosition(320 - nextButton.width - 20, prevButton.y);
      nextButton.wideHitArea = true;
      navButtons[0] = prevButton;
      navButtons[1] = modeButton;
      navButtons[2] = nextButton;
      // Keypad focus starts on the mode button in the nav row.
      modeButton.focus();
      focus = navButtons;
      // Runs last because it needs the truck, the labels and the buttons created above.
      showUnit(0);
   }

   /**
    * Labels are disposed first so none from the previous unit or popup remains. In upgrade mode
    * only selectedPart is resolved; in both modes updateGroupStates runs last.
    */
   private void showUnit(int index) {
      ContainerView.disposeItems(labels);
      unitIndex = index;
      if(!upgradeMode) {
         // findFirstAvailable returns part 1 of the first group with nothing fitted.
         selectedPart = findFirstAvailable(truck, unitIndex);
         partsList = new SlotLayout(truck, selectedPart.getItem());
         statsPanel.updateStats(truck, selectedPart, partsList.slots);
         // The name sits at x 105, y 50, and every later label is placed from the bottom of the
         // one above it.
         labels[0] = new TextLabel(-1, RegionTable.unitName(unitIndex), 105, 50, 200);
         labels[1] =
               new TextLabel(-1, new StringBuffer()
                     .append(GameApp.strings.getString((short)198))
                     .append(": ").append(selectedPart.getLevel()).toString(), 105,
                     labels[0].y + labels[0].height + 5, 120);
         labels[1].setColor(-256);

         for (int i = 0; i < partsList.slots.length; ++i) {
            StatModifier modifier;
            if ((modifier = partsList.slots[i]) != null) {
               StringBuffer buffer = new StringBuffer();
               // A zero modifier shows "---" instead of a value, and each stat line overlaps the
               // previous label's bottom by 3 px.
               labels[i + 2] =
                     new TextLabel(-1,
                     (modifier.isZero() ?
                     buffer.append(modifier.label).append("---") :
                     buffer.append(modifier.label).append(modifier.formatValue()))
                     .toString(), 105, labels[i + 2 - 1].y + labels[i + 2 - 1].height - 3, 120
                     );
               // Zero values and type 7 keep the default colour; any other value gets one of two
               // colours chosen by its sign.
               if (!modifier.isZero() && modifier.type != 7) {
                  labels[i + 2].setColor(modifier.isNegative() ? -16711936 : -65536);
               }
            }
         }

         boolean topBought = hasTopTierBought();
         // The button that calls removeAll shows only for a non-zero tier. When no part of group 5
         // is fitted, exactly one of the other two shows: button 2 for an owned part, button 1 for
         // an unowned one.
         mainButtons[0].visible = selectedPart.getTier() != 0;
         mainButtons[2].visible = selectedPart.isOwned() && !topBought;
         mainButtons[1].visible = !selectedPart.isOwned() && !topBought;
         mainButtons[1].setText(
               new StringBuffer().append(
               GameApp.strings.getString((short)261).toUpperCase())
               .append("  ").append('$').append(selectedPart.getPrice()).toString());
         // Every position uses button 1's width. At a width of 80, half is 40, so leftX is 112,
         // rightX 217 and centerX 165. Two visible buttons split left and right, and a single one
         // is centred.
         int halfWidth = mainButtons[1].width / 2;
         int leftX = (int)(152.5F - (float)halfWidth);
         int rightX = (int)(257.5F - (float)halfWidth);
         int centerX = 205 - halfWidth;
         int buttonY = 190 - mainButtons[1].height;
         if (mainButtons[0].visible) {
            if (mainButtons[2].visible) {
               mainButtons[0].setPosition(leftX, buttonY);
               mainButtons[2].setPosition(rightX, buttonY);
            } else if (mainButtons[1].visible) {
               mainButtons[0].setPosition(leftX, buttonY);
               mainButtons[1].setPosition(rightX, buttonY);
            } else {
               mainButtons[0].setPosition(centerX, buttonY);
            }
         } else if (mainButtons[2].visible) {
            mainButtons[2].setPosition(centerX, buttonY);
         } else if (mainButtons[1].visible) {
            mainButtons[1].setPosition(centerX, buttonY);
         }

         // The set of shown buttons may have changed, so keyboard focus moves to one that can
         // still be selected.
         if (focus == mainButtons) {
            MenuItem.clearFocus(mainButtons, false);
            MenuItem.findLastSelectable(mainButtons, true).focus();
         }
      } else {
         // slotParts holds what the latest paint drew, so the selected index refers to that
         // frame's layout.
         selectedPart = selectedSlot == -1 ? findFirstAvailable(truck, unitIndex) : slotParts[selectedSlot];
      }

      updateGroupStates();
   }

   /**
    * After release, init must run again before paint, since the images are nulled and the item
    * arrays disposed.
    */
   public final void release() {
      topBar.releaseButtons();
      statsPanel.release();
      GameCanvas.releaseImage(backgroundImage);
      backgroundImage = null;
      GameCanvas.releaseImage(upgradeImage);
      upgradeImage = null;
      ContainerView.disposeItems(labels);
      ContainerView.disposeItems(navButtons);
      ContainerView.disposeItems(mainButtons);
      ContainerView.disposeItems(popupButtons);
   }

   public final void paint(Graphics graphics, long time) {
      // Anchor 3 is the MIDP HCENTER|VCENTER combination, so the background is centred on the 320
      // x 240 screen.
      graphics.drawImage(backgroundImage, 160, 120, 3);
      if(!upgradeMode) {
         topBar.paintHud(graphics, time);
         statsPanel.paint(graphics, time);
         UiTiles.drawPanel(graphics, 100, 45, 210, 150);
         this.drawIcon(graphics, unitIndex, 257, 120, 3);
         int x = 181;
         // The pip row starts at x 181, 2 px above the bottom of the name label; anchor 20 is
         // TOP|LEFT.
         int y = labels[0].y + labels[0].height - 2;
         int i = 0;

         while(i < 6) {
            // Six tier pips 8 px apart, filled up to and including the part's tier.
            this.drawIcon(graphics, i <= selectedPart.getTier() ? 21 : 22, x, y, 20);
            ++i;
            x += 8;
         }

         ContainerView.paintItems(graphics, time, labels);
         ContainerView.paintItems(graphics, time, mainButtons);
      } else {
         UiTiles.drawPanel(graphics, 0, 5, 320, 200);
         // Groups are rebuilt from the truck's upgrade slots on every frame, so the grid always
         // reflects the current ownership.
         Vector groups = Achievement.groupByType(unitIndex, truck.getStats().getUpgradeSlots());
         // Resetting here makes drawSlot refill slotParts and slotCoords from index 0 during this
         // frame.
         slotCount = 0;

         for(int g = 0; g < groups.size(); ++g) {
            PartList group = (PartList)groups.elementAt(g);
            boolean containsSelected = false;
            UpgradeSlot shown = group.getPart(1);

            UpgradeSlot part;
            int p;
            // Identity search for selectedPart inside this group.
            for(p = 0; p < group.getParts().size(); ++p) {
               if((part = group.getPart(p)) == selectedPart) {
                  containsSelected = true;
                  break;
               }
            }

            // The group is shown by its first part that is both owned and fitted. If none is
            // fitted it is shown by the last owned part, and if none is owned by part 1.
            for(p = 0; p < group.getParts().size(); ++p) {
               if((part = group.getPart(p)).isOwned()) {
                  shown = part;
                  if(part.isFitted()) {
                     break;
                  }
               }
            }

            // When nothing is selected, selectedSlot is set to one more than the index of the
            // group holding selectedPart.
            if(selectedSlot == -1 && containsSelected) {
               selectedSlot = g + 1;
            }

            // The group holding the selected part opens into a column with one slot per part, 65 px
            // apart. Every other group shows a single slot at y 110. Columns are 50 px apart.
            if(!containsSelected) {
               // Group 2 is centred at x 135, so drawSlot draws its box from x 115 to 155.
               this.drawSlot(graphics, shown, 35 + g * 50, 110, null);
            } else {
               for(p = 0; p < group.getParts().size(); ++p) {
                  part = group.getPart(p);
                  // Part 2 of an open column is centred at y 175, so its box top is at 155.
                  this.drawSlot(graphics, part, 35 + g * 50, 45 + p * 65, group);
               }
            }
         }
      }

      ContainerView.paintItems(graphics, time, navButtons);
      // The popup overlay is drawn over the nav buttons, and the top bar is drawn last so they stay
      // on top.
      if(pendingPart != null) {
         // The overlay covers the full screen, then a 260 x 180 panel holds the unit icon, the
         // popup's labels and its two buttons.
         UiTiles.drawTiledRect(graphics, 2, 0, 0, 320, 240);
         UiTiles.drawPanel(graphics, 30, 30, 260, 180);
         this.drawIcon(graphics, unitIndex, 95, 120, 3);
         ContainerView.paintItems(graphics, time, labels);
         ContainerView.paintItems(graphics, time, popupButtons);
      }

      topBar.paintScreen(graphics, time);
   }

   /**
    * x and y arrive as the slot's centre and are shifted by 20 to the top-left of the 40 x 40 box
    * before being recorded.
    */
   private void drawSlot(Graphics graphics, UpgradeSlot slot, int x, int y, PartList group) {
      x -= 20;
      y -= 20;
      slotParts[slotCount] = slot;
      slotCoords[slotCount << 1] = x;
      slotCoords[(slotCount << 1) + 1] = y;
      // The double ring, 1 and 2 px outside the box, shows only while the slot grid holds keypad
      // focus.
      if(focus == null && selectedSlot == slotCount) {
         graphics.setColor(3651327);
         graphics.drawRoundRect(x - 1, y - 1, 42, 42, 5, 5);
         graphics.drawRoundRect(x - 2, y - 2, 44, 44, 5, 5);
      }

      ++slotCount;
      int state;
      int color;
      // States are 0 for empty and not owned, 1 for not owned, 2 for owned and fitted, and 3
      // for owned and not fitted.
      if(!slot.isOwned()) {
         state = slot.isEmpty() ? 0 : 1;
         color = slot.isEmpty() ? -7829368 : -1;
      } else {
         state = slot.isFitted() ? 2 : 3;
         color = slot.isFitted() ? -16711936 : -16776961;
      }

      // The stored state is read later by handle to pick the popup action and its button text.
      slot.setState(state);
      graphics.setColor(color);
      graphics.drawRoundRect(x, y, 40, 40, 5, 5);
      // Empty unowned or new parts use icon unit + 14, others unit + 7; for unit 3 that is 17 or
      // 10.
      this.drawIcon(graphics, slot.getUnit() + (state == 0 || slot.isNew() ? 14 : 7), x + 20, y + 20, 3);

      int index;
      for(index = 0; index < 6; ++index) {
         // Six tier pips 4 px apart run along the top edge from x + 8, using icon 23 up to the
         // slot's tier and 24 after it.
         this.drawIcon(graphics, index <= slot.getTier() ? 23 : 24, x + 8 + (index << 2), y, 20);
      }

      TextRenderer.setColor(color);
      if(group != null) {
         // The part-type title, anchored BOTTOM|HCENTER above the box, appears only for slots
         // drawn in an open group column.
         TextRenderer.drawText(graphics, RegionTable.formatPartType(slot.getItem()), x + 20, y, 33);
      }

      // Owned slots get a corner marker at the bottom-right: icon 26 when fitted, 25 when not.
      if(state == 2 || state == 3) {
         index = state == 2 ? 26 : 25;
         this.drawIcon(graphics, index, x + 40 - 1, y + 40, 3);
      }

      // A rounded badge at the bottom-left corner holds the slot's level number.
      graphics.setColor(-16777216);
      graphics.fillRoundRect(x - 3, y + 40 - 6, 12, 14, 5, 5);
      graphics.setColor(-1);
      graphics.drawRoundRect(x - 3, y + 40 - 6, 12, 14, 5, 5);
      TextRenderer.setColor(-1);
      TextRenderer.drawText(graphics, Integer.toString(slot.getLevel()), x + 3, y + 40 + 2, 3);
   }

   /**
    * Clears any slot selection first. The top bar gets the first chance, an open popup takes
    * everything else, and then the nav buttons, main buttons or slot rectangles are tried in
    * order.
    */
   public final void onPointerDragged(int x, int y) {
      selectedSlot = -1;
      if(!topBar.pointerPressed(x, y)) {
         if(pendingPart != null) {
            MenuItem.pressAt(x, y, popupButtons);
         } else if(!MenuItem.pressAt(x, y, navButtons)) {
            if(!upgradeMode) {
               if(MenuItem.pressAt(x, y, mainButtons)) {
                  return;
               }
            } else {
               int slot = 0;
               int coord = 0;

               while(slot < slotParts.length) {
                  // Hit test over the whole 40 px box, edges included; the first matching index
                  // becomes selectedSlot.
                  if(x >= slotCoords[coord] && x <= slotCoords[coord] + 40 && y >= slotCoords[coord + 1] && y <= slotCoords[coord + 1] + 40) {
                     selectedSlot = slot;
                     return;
                  }

                  ++slot;
                  coord += 2;
               }
            }
         }
      }
   }

   /**
    * A slot activates only when the release lands on the same slot that the press selected, so
    * moving off a slot cancels it.
    */
   public final void onPointerReleased(int x, int y) {
	   if (!this.topBar.pointerReleased(x, y)) {
		   if (this.pendingPart != null) {
			   MenuItem.releaseAt(x, y, this.popupButtons);
		   } else if (!MenuItem.releaseAt(x, y, this.navButtons)) {
			   if (!this.upgradeMode) {
				   if (MenuItem.releaseAt(x, y, this.mainButtons)) {
					   return;
				   }
			   } else {
				   int slot = 0;
				   int coord = 0;

				   while (slot < this.slotParts.length) {
					   if (x >= this.slotCoords[coord] && x <= this.slotCoords[coord] + 40 && y >= this.slotCoords[coord + 1] && y <= this.slotCoords[coord + 1] + 40 && this.selectedSlot == slot) {
						   // handle reads slotParts[selectedSlot], so it must run before the
						   // selection is cleared.
						   this.handle(null);
						   this.selectedSlot = -1;
						   return;
					   }

					   ++slot;
					   coord += 2;
				   }
			   }
		   }
	   }
   }

   /**
    * Key releases are ignored; all keypad handling happens on press.
    */
   public final void onKeyReleased(int key) { }

   public final void onKeyPressed(int key) {
	   if (!this.topBar.keyPressed(key)) {
		   if (!this.upgradeMode) {
			   if (this.focus == this.navButtons && MenuItem.handleKey(key, this.navButtons, true)) {
				   return;
			   }

			   if (this.focus == this.mainButtons && MenuItem.handleKey(key, this.mainButtons, true)) {
				   return;
			   }
		   } else {
			   // With the popup open, every key except -8 and -7 goes to its buttons; those two
			   // fall through to close it.
			   if (this.pendingPart != null && key != -8 && key != -7) {
				   MenuItem.handleKey(key, this.popupButtons, true);
				   return;
			   }

			   if (this.focus == this.navButtons && MenuItem.handleKey(key, this.navButtons, true)) {
				   return;
			   }

			   if (this.focus == null) {
				   if (key == 2) {
					   // Key 2 scans back to the first slot whose tier differs from the current
					   // one, stepping one slot further when the previous slot shares that tier.
					   // With tiers [1,2,2,3] and slot 3 selected, it lands on slot 1.
					   for(int i = this.selectedSlot - 1; i >= 0; --i) {
						   if (this.slotParts[i].getTier() != this.slotParts[this.selectedSlot].getTier()) {
							   if (i - 1 >= 0 && this.slotParts[i].getTier() == this.slotParts[i - 1].getTier()) {
								   this.selectedSlot = i - 1;
								   return;
							   }

							   this.selectedSlot = i;
							   return;
						   }
					   }

					   return;
				   }

				   if (key == 5) {
					   // Key 5 mirrors key 2 forward: with tiers [1,2,2,3] and slot 0 selected,
					   // slot 1 differs and slot 2 shares its tier, so it lands on slot 2.
					   for(int i = this.selectedSlot + 1; i < this.slotParts.length; ++i) {
						   if (this.slotParts[i].getTier() != this.slotParts[this.selectedSlot].getTier()) {
							   if (i + 1 < this.slotParts.length && this.slotParts[i].getTier() == this.slotParts[i + 1].getTier()) {
								   this.selectedSlot = i + 1;
								   return;
							   }

							   this.selectedSlot = i;
							   return;
						   }
					   }

					   return;
				   }

				   // Key 8 or -6 activates the selected slot as if it had been tapped.
				   if (key == 8 || key == -6) {
					   this.handle(null);
					   return;
				   }

				   // Keys 1 and 6 step to the neighbouring slot only within the same tier;
				   // otherwise they fall through and return focus to the nav buttons.
				   if (key == 1) {
					   if (this.selectedSlot > 0 && this.slotParts[this.selectedSlot - 1].getTier() == this.slotParts[this.selectedSlot].getTier()) {
						   --this.selectedSlot;
						   return;
					   }
				   } else if (key == 6 && this.selectedSlot + 1 < this.slotParts.length && this.slotParts[this.selectedSlot + 1].getTier() == this.slotParts[this.selectedSlot].getTier()) {
					   ++this.selectedSlot;
					   return;
				   }
			   }
		   }

		   // This closes the popup if one is open, and otherwise leaves the screen.
		   if (key == -8 || key == -7) {
			   if (this.pendingPart != null) {
				   this.pendingPart = null;
				   return;
			   }

			   GameCanvas.changeScreen(null);
			   return;
		   }

		   if (!this.upgradeMode) {
			   // With the keypad, focus cycles nav buttons, main buttons, top bar: key 1 moves one
			   // way round and key 6 the other.
			   if (this.focus == this.navButtons) {
				   if (key == 1) {
					   MenuItem.clearFocus(this.navButtons, false);
					   MenuItem.findLastSelectable(this.mainButtons, true).focus();
					   this.focus = this.mainButtons;
					   return;
				   }

				   if (key == 6) {
					   MenuItem.clearFocus(this.navButtons, false);
					   this.topBar.setVisible(true);
					   this.focus = this.topBar;
					   return;
				   }
			   } else if (this.focus == this.mainButtons) {
				   if (key == 1) {
					   MenuItem.clearFocus(this.mainButtons, false);
					   this.topBar.setVisible(true);
					   this.focus = this.topBar;
					   return;
				   }

				   if (key == 6) {
					   MenuItem.clearFocus(this.mainButtons, false);
					   this.modeButton.focus();
					   this.focus = this.navButtons;
					   return;
				   }
			   } else if (this.focus == this.topBar) {
				   if (key == 1) {
					   this.modeButton.focus();
					   this.focus = this.navButtons;
					   return;
				   }

				   if (key == 6) {
					   MenuItem.findLastSelectable(this.mainButtons, true).focus();
					   this.focus = this.mainButtons;
					   return;
				   }
			   }
		   } else if (this.focus == this.navButtons) {
			   // In upgrade mode, keys 1 and 6 hand focus from the nav row to the slot grid, and
			   // from the grid back to the mode button.
			   if (key == 1 || key == 6) {
				   MenuItem.clearFocus(this.navButtons, false);
				   this.focus = null;
			   }
		   } else if (this.focus == null && (key == 1 || key == 6)) {
			   this.modeButton.focus();
			   this.focus = this.navButtons;
			   this.selectedSlot = -1;
		   }

	   }
   }

   public final boolean isPopup() {
      return true;
   }

   /**
    * Dispatches every button press, and slot activation when source is null. While the popup is
    * open, only the popup buttons act: button 1 cancels, and button 0 runs the action matching the
    * state drawSlot stored for pendingPart.
    */
   public final void handle(Object source) {
      int index;
      if(pendingPart != null) {
         if(popupButtons[1] == source) {
            pendingPart = null;
            return;
         }

         if(popupButtons[0] == source) {
            int result;
            switch(pendingPart.getState()) {
            // State 1 (not owned) calls tryInstall, state 2 (owned and fitted) removeUpgrade, and
            // state 3 (owned, not fitted) purchaseUpgrade; state 0 only closes the popup.
            case 1:
               if((result = UpgradeEvents.tryInstall(pendingPart, findGroupOf(pendingPart))) == 1) {
                  topBar.setMode(3);
               } else if(result == 0) {
                  showBalance();
               }

               // Clearing the selection first makes showUnit fall back to findFirstAvailable in
               // upgrade mode.
               selectedSlot = -1;
               showUnit(unitIndex);
               break;
            case 2:
               if(upgradeService.removeUpgrade(pendingPart, findGroupOf(pendingPart))) {
                  showBalance();
               }

               selectedSlot = -1;
               showUnit(unitIndex);
               truckStorage.saveTrucks();
               break;
            case 3:
               if(upgradeService.purchaseUpgrade(pendingPart, findGroupOf(pendingPart), truck) == 0) {
                  showBalance();
               }

               selectedSlot = -1;
               showUnit(unitIndex);
               truckStorage.saveTrucks();
            }

            pendingPart = null;
            return;
         }
      } else {
         if(source == modeButton) {
            // The top bar only takes input while the garage view is shown, so it flips together
            // with the mode.
            upgradeMode = !upgradeMode;
            topBar.interactive = !topBar.interactive;
            modeButton.setText(upgradeMode ? GameApp.strings.getString((short)67) : GameApp.strings.getString((short)286));
            // Rebuilds the view for the new mode before focus returns to the mode button.
            showUnit(unitIndex);
            modeButton.focus();
            focus = navButtons;
            return;
         }

         if(source == prevButton) {
            // Units wrap around through indexes 0 to 6.
            if((index = unitIndex - 1) < 0) {
               index = 6;
            }

            selectedSlot = -1;
            showUnit(index);
            return;
         }

         if(source == nextButton) {
            // Next wraps from 6 back to 0.
            if((index = unitIndex + 1) == 7) {
               index = 0;
            }

            selectedSlot = -1;
            showUnit(index);
            return;
         }

         if(!upgradeMode) {
            if(source == mainButtons[1]) {
               int result;
               // A result of 1 sets top bar mode 3 and 0 shows the level message; any other value
               // only refreshes.
               if((result = upgradeService.installUpgrade(selectedPart, truck)) == 1) {
                  topBar.setMode(3);
               } else if(result == 0) {
                  showBalance();
               }

               showUnit(unitIndex);
               return;
            }

            if(source == mainButtons[0]) {
               // Tiers count from 1 while groups count from 0. The index moves up one when the
               // group at index 5 already has a fitted part, and it is bounds-checked before use.
               index = selectedPart.getTier() - 1;
               CarStatistics statistics = truck.getStats();
               Vector groups = Achievement.groupByType(selectedPart.getItem().upgradeType, statistics.getUpgradeSlots());
               PartList group = null;
               if(hasTopTierBought()) {
                  ++index;
               }

               if(index >= 0 && index < groups.size()) {
                  group = (PartList)groups.elementAt(index);
               }

               if(group != null) {
                  if(upgradeService.removeAll(group)) {
                     showBalance();
                  }

                  // Trucks are saved whenever a group was found, whether or not removeAll returned
                  // true.
                  truckStorage.saveTrucks();
               }

               showUnit(unitIndex);
               return;
            }

            if(source == mainButtons[2]) {
               if(upgradeService.applyFromGarage(selectedPart, truck) == 0) {
                  showBalance();
               }

               showUnit(unitIndex);
               return;
            }
         } else if(source == null) {
            UpgradeSlot slot;
            // A slot of another tier only refreshes the view and opens no popup. The selected part,
            // or any slot sharing its tier, opens the confirm popup.
            if((slot = slotParts[selectedSlot]) != selectedPart && slot.getTier() != selectedPart.getTier()) {
               showUnit(unitIndex);
               selectedSlot = -1;
               return;
            }

            // Setting pendingPart is what makes paint draw the popup and routes input to its
            // buttons.
            pendingPart = slot;
            // The popup reuses the label array, so the garage labels are replaced here, and
            // showUnit rebuilds them when the popup's action runs.
            ContainerView.disposeItems(labels);
            // Popup labels use x 165 and width 120, except the title at 35, 35 with width 250.
            labels[0] = new TextLabel(-1, RegionTable.formatPartType(slot.getItem()), 35, 35, 250);
            labels[1] = new TextLabel(-1, new StringBuffer().append(GameApp.strings.getString((short)198)).append(": ").append(slot.getLevel()).toString(), 165, labels[0].y + labels[0].height + 5, 120);
            labels[1].setColor(-256);
            partsList = new SlotLayout(truck, slot.getItem());

            for (int i = 0; i < partsList.slots.length; ++i) {
               StatModifier modifier;
               if ((modifier = partsList.slots[i]) != null) {
                  StringBuffer buffer = new StringBuffer();
                  labels[i + 2] =
                        new TextLabel(-1,
                        (modifier.isZero() ?
                        buffer.append(modifier.label).append("---") :
                        buffer.append(modifier.label).append(modifier.formatValue()))
                        .toString(), 165, labels[i + 2 - 1].y + labels[i + 2 - 1].height - 3, 120
                        );
                  if (!modifier.isZero() && modifier.type != 7) {
                     labels[i + 2].setColor(modifier.isNegative() ? -16711936 : -65536);
                  }
               }
            }

            // New parts and state 0 get text 211, state 1 gets 261 plus the price, state 2 gets
            // 383 or 171 depending on isFinalChoice, and state 3 gets 169; anything unmatched
            // falls back to 211.
            pendingTextId = -1;
            if(slot.isNew()) {
               pendingTextId = 211;
            } else {
               switch(slot.getState()) {
               case 0:
                  pendingTextId = 211;
                  break;
               case 1:
                  pendingTextId = 261;
                  break;
               case 2:
                  pendingTextId = isFinalChoice(slot) ? (short)383 : (short)171;
                  break;
               case 3:
                  pendingTextId = 169;
               }
            }

            if(pendingTextId < 0) {
               pendingTextId = 211;
            }

            popupButtons[0] = new MenuItem(1, new StringBuffer().append(GameApp.strings.getString(pendingTextId).toUpperCase()).append(pendingTextId == 261 ? new StringBuffer().append(" $").append(Integer.toString(slot.getPrice())).toString() : "").toString(), 100, this);
            // Confirm is disabled for new or empty parts, and for a fitted part whose next group
            // has a fitted part (text 171).
            popupButtons[0].setEnabled(!slot.isNew() && !slot.isEmpty() && pendingTextId != 171);
            popupButtons[1] = new MenuItem(1, GameApp.strings.getString((short)642).toUpperCase(), 100, this);
            // Confirm is centred in a 130 px column from x 30 with its bottom at y 200, and cancel
            // sits 130 px to its right. A 100 px button lands at x 45, with cancel at 175.
            popupButtons[0].setPosition(30 + (130 - popupButtons[0].width) / 2, 200 - popupButtons[0].height);
            popupButtons[1].setPosition(popupButtons[0].x + 130, popupButtons[0].y);
            // Focus goes to confirm when it is enabled, otherwise to cancel.
            if(popupButtons[0].isEnabled()) {
               popupButtons[0].focus();
               return;
            }

            popupButtons[1].focus();
         }
      }

   }

   /**
    * True when the slot is in the last group or the next group has nothing fitted, and false when
    * the next group has a fitted part; also true if the slot is in no group.
    */
   private boolean isFinalChoice(UpgradeSlot slot) {
      Vector groups = Achievement.groupByType(unitIndex, truck.getStats().getUpgradeSlots());

      for(int g = 0; g < groups.size(); ++g) {
         PartList group = (PartList)groups.elementAt(g);

         for(int p = 0; p < group.getParts().size(); ++p) {
            if(group.getPart(p) == slot) {
               if(g == groups.size() - 1) {
                  return true;
               }

               if(!((PartList)groups.elementAt(g + 1)).anyFitted()) {
                  return true;
               }

               return false;
            }
         }
      }

      return true;
   }

   private void showBalance() {
      // Builds a message from string 449 followed by string 199 formatted with the truck's max
      // level, then shows it for 3000 ms.
      String text = FormatBuilder.getInstance().begin(GameApp.strings.getString((short)199)).addArg(Integer.toString(truck.getMaxLevel())).toString();
      GameCanvas.showMessage(new StringBuffer().append(GameApp.strings.getString((short)449)).append(" ").append(text).toString(), 3000);
   }


   private void drawIcon(Graphics graphics, int icon, int x, int y, int anchor) {
	   if (this.upgradeImage != null) {
		   // Icon 21 reads entries 84 to 87 of iconRegions, drawn with no transform.
		   icon <<= 2;
		   graphics.drawRegion(this.upgradeImage, this.iconRegions[icon], this.iconRegions[icon + 1], this.iconRegions[icon + 2], this.iconRegions[icon + 3], 0, x, y, anchor);
	   }

   }

   /**
    * Returns part 1 of the first group with nothing fitted; if every group has a fitted part it
    * uses group 5, so at least six groups are needed.
    */
   private UpgradeSlot findFirstAvailable(Driver driver, int index) {
      CarStatistics statistics = driver.getStats();
      Vector groups;
      int count = (groups = Achievement.groupByType(index, statistics.getUpgradeSlots())).size();

      for(int g = 0; g < count; ++g) {
         PartList group;
         if(!(group = (PartList)groups.elementAt(g)).anyFitted()) {
            return group.getPart(1);
         }
      }

      return ((PartList)groups.elementAt(5)).getPart(1);
   }

   private boolean hasTopTierBought() {
      CarStatistics statistics = truck.getStats();
      // Groups are built from the selected part's upgradeType rather than unitIndex, so
      // selectedPart must already be set.
      Vector parts = ((PartList)Achievement.groupByType(selectedPart.getItem().upgradeType, statistics.getUpgradeSlots()).elementAt(5)).getParts();

      for(int i = 0; i < parts.size(); ++i) {
         if(((UpgradeSlot)parts.elementAt(i)).isFitted()) {
            return true;
         }
      }

      return false;
   }

   /**
    * The first group is always reset. Each later group depends on the one before: if that group
    * owns parts but has none fitted, all of this group's parts are set active; if it has a fitted
    * part, this group is reset; if it owns nothing, this group is left unchanged.
    */
   private void updateGroupStates() {
      Vector groups = Achievement.groupByType(unitIndex, truck.getStats().getUpgradeSlots());
      PartList previous = null;
      int count = groups.size();

      for(int g = 0; g < count; ++g) {
         PartList group = (PartList)groups.elementAt(g);
         if(previous != null) {
            if(previous.anyOwned()) {
               if(!previous.anyFitted()) {
                  group.setAllActive();
               } else {
                  group.resetAll();
               }
            }
         } else {
            group.resetAll();
         }

         previous = group;
      }

   }

   /**
    * Identity search over the current unit's groups; returns null when the slot belongs to none.
    */
   private PartList findGroupOf(UpgradeSlot slot) {
      Vector groups = Achievement.groupByType(unitIndex, truck.getStats().getUpgradeSlots());
      int count = groups.size();

      for(int g = 0; g < count; ++g) {
         PartList group = (PartList)groups.elementAt(g);
         int partCount = group.getParts().size();

         for(int p = 0; p < partCount; ++p) {
            if(group.getPart(p) == slot) {
               return group;
            }
         }
      }

      return null;
   }

   private static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         // Rethrowing as an Error lets the lazy Class lookups in the constructor run without
         // checked-exception handling.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
