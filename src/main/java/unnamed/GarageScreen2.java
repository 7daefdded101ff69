/*
 * Runs the garage screen, which shows the active truck with its name, logo, stats or repair
 * notice, insurance and repair countdowns, and rows of action buttons. init() must run before
 * paint() or input, because it builds every widget and selectCar() indexes into those arrays;
 * release() frees them again. Input and painting pass through layers in a fixed priority: the
 * repair overlay (open while resultLabels is non-null), then the tutorial, then the dialog, then
 * the bottom bar and button groups. Each layer calls back into handle(), which switches screens,
 * opens dialogs or changes the current truck. The shared state is currentCar, cars and
 * focusedGroup, and selectCar() recomputes every button and label that depends on the car.
 */
package unnamed;

import com.telrilin.dragracing.DragRacing4x4;
import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GarageScreen2 implements EventCallback, Screen, Handler {
   /**
    * Each collaborator is fetched from GameApp.registry by its Class when the screen is
    * constructed. The static Class fields cache what loadClass returns, so Class.forName is
    * normally called only the first time a name is needed.
    */
   private final lo account = (lo)GameApp.registry.get(loClass == null ? (loClass = loadClass("unnamed.lo")) : loClass);
   private final TutorialState tutorialState = (TutorialState)GameApp.registry.get(tutorialStateClass == null ? (tutorialStateClass = loadClass("unnamed.TutorialState")) : tutorialStateClass);
   private final InsuranceFeature insurance = (InsuranceFeature)GameApp.registry.get(insuranceClass == null ? (insuranceClass = loadClass("unnamed.InsuranceFeature")) : insuranceClass);
   private final hd career = (hd)GameApp.registry.get(hdClass == null ? (hdClass = loadClass("unnamed.hd")) : hdClass);
   private final hb truckRepository = (hb)GameApp.registry.get(hbClass == null ? (hbClass = loadClass("unnamed.hb")) : hbClass);
   private Image backgroundImage;
   private Image repairImage;
   private Backdrop truckSprite;
   private TextLabel carLabel;
   private MenuItem[] mainButtons;
   private MenuItem[] secondaryButtons;
   private BaseWidget[] infoLabels;
   private MenuItem[] sideArrows;
   /**
    * Holds one of mainButtons, secondaryButtons, sideArrows or bottomBar, compared by reference in
    * onKeyPressed. It stays null until the first selectCar() sets it to mainButtons.
    */
   private Object focusedGroup;
   private RaceSetupScreen tutorial;
   private MenuScreen bottomBar;
   private StatsPanel carInfoPanel;
   private TextLabel playerNameLabel;
   private String playerName;
   private Driver currentCar;
   private Vector cars;
   private Vector repairLines;
   private TextLabel timerLabel;
   /**
    * Snapshot of the insurance state taken in selectCar(), so paint() can tell when insurance has
    * just run out.
    */
   private boolean wasInsured;
   /**
    * 1 is the shutdown confirmation and 2 is the sell confirmation; handle() switches on this
    * value.
    */
   private int dialogType;
   private InfoBubble dialog;
   private MenuItem confirmButton;
   private MenuItem cancelButton;
   /**
    * A non-null value means the repair overlay is open; it then takes input before the tutorial,
    * the dialog and the buttons.
    */
   private TextLabel[] resultLabels;
   private MenuItem[] resultButtons;
   /**
    * Shared scratch buffer for all countdown strings and the overlay's unit list; each user resets
    * its length to 0 before writing.
    */
   private StringBuffer timeBuffer = new StringBuffer();
   private static Class loClass;
   private static Class tutorialStateClass;
   private static Class insuranceClass;
   private static Class hdClass;
   private static Class hbClass;
   private static Class tuningScreenClass;
   private static Class partsGarageClass;
   private static Class truckDetailsClass;
   private static Class dealershipClass;
   private static Class carListScreenClass;
   private static Class raceSelectClass;
   private static Class truckStorageClass;
   private static Class networkApiClass;

   /**
    * Steps are ordered: cars must be loaded and all button arrays built before selectCar() at the
    * end, because selectCar() indexes mainButtons[0..7], secondaryButtons[2] and both sideArrows.
    */
   public final void init() {
      this.cars = lo.getAllTrucks();
      this.backgroundImage = GameCanvas.loadImage("/garage.png");
      this.repairImage = GameCanvas.loadImage("/repear.png");
      UiTiles.loadButtons();
      UiTiles.loadLogos();
      this.bottomBar = new MenuScreen(true, true);
      this.carInfoPanel = new StatsPanel(0, 50);
      this.playerName = lo.getPlayerName();
      this.playerNameLabel = new TextLabel(0, this.playerName, 200, this.bottomBar.panelHeight, 120);
      this.truckSprite = new Backdrop();
      this.carLabel = new TextLabel(0, "", 115, 67, 120);
      // The tutorial starts only when the tutorial stage is 1, at step 0; handle() advances it
      // afterwards.
      if (this.tutorialState.getStage() == 1) {
         this.tutorial = new RaceSetupScreen();
         this.tutorial.setListener(this);
         this.tutorial.setStep(0);
      }

      // handle(), selectCar() and paint() refer to these buttons by array index, so changing the
      // order of these appends changes which action each index triggers.
      this.mainButtons = (MenuItem[])(new MenuItem(106, this)).append(this.mainButtons);
      this.mainButtons = (MenuItem[])(new MenuItem(105, this)).append(this.mainButtons);
      this.mainButtons = (MenuItem[])(new MenuItem(103, this)).append(this.mainButtons);
      this.mainButtons = (MenuItem[])(new MenuItem(107, this)).append(this.mainButtons);
      this.mainButtons = (MenuItem[])(new MenuItem(108, this)).append(this.mainButtons);
      this.mainButtons = (MenuItem[])(new MenuItem(109, this)).append(this.mainButtons);
      this.mainButtons = (MenuItem[])(new MenuItem(110, this)).append(this.mainButtons);
      this.mainButtons = (MenuItem[])(new MenuItem(104, this)).append(this.mainButtons);
      // The secondary column is right-aligned with a 10 px margin on the 320 px wide screen and
      // starts 5 px below the name label; for a 100 px button width, x = 320 - 100 - 10 = 210.
      int width = UiTiles.getButtonWidth(112);
      int x = 320 - width - 10;
      int y = this.playerNameLabel.y + this.playerNameLabel.height + 5;
      // Read in pairs: even entries are button ids and odd entries are string ids for the yellow
      // caption under each button, which gives three buttons and three labels.
      short[] textKeys = new short[]{113, 89, 112, 229, 111, 291};

      for(int i = 0; i < textKeys.length; i += 2) {
         MenuItem button = new MenuItem(textKeys[i], this);
         button.setPosition(x, y);
         y += button.height;
         // Each caption is 10 px wider on each side than the button column, and y advances by the
         // button height and then the label height, so the pairs stack without overlapping.
         TextLabel label = new TextLabel(-1, GameApp.strings.getString(textKeys[i + 1]), x - 10, y, width + 20);
         label.setColor(-256);
         y += label.height;
         this.secondaryButtons = (MenuItem[])button.append(this.secondaryButtons);
         this.infoLabels = label.append(this.infoLabels);
      }

      // Both arrows use id 4. Index 1 is anchored and placed to the left of carLabel, index 0 to
      // its right, and both are centred vertically on the label; handle() treats index 1 as
      // previous and index 0 as next.
      this.sideArrows = (MenuItem[])(new MenuItem(4, this)).append(this.sideArrows);
      this.sideArrows = (MenuItem[])(new MenuItem(4, this)).append(this.sideArrows);
      this.sideArrows[1].setAnchor(2);
      this.sideArrows[1].setPosition(this.carLabel.x - this.sideArrows[1].width, this.carLabel.y + (this.carLabel.height - this.sideArrows[1].height) / 2);
      this.sideArrows[0].setPosition(this.carLabel.x + this.carLabel.width, this.carLabel.y + (this.carLabel.height - this.sideArrows[0].height) / 2);
      this.sideArrows[0].showFocusBorder = false;
      // Focus starts on the next arrow without a border; selectCar() later shows a border only for
      // the group held in focusedGroup.
      this.sideArrows[0].focus();
      this.sideArrows[1].wideHitArea = true;
      this.sideArrows[0].wideHitArea = true;
      this.currentCar = this.account.getActiveTruck();
      this.bottomBar.checkActivationOffer();
      // The repair message is wrapped to 94 px so it fits the 104 px box that paint() draws under
      // the repair image.
      this.repairLines = TextRenderer.wrap(GameApp.strings.getString((short)352), 94);
      this.timerLabel = new TextLabel(0, GameApp.strings.getString((short)351), 70, 110, 180);
      this.selectCar(this.currentCar);
   }

   public final void release() {
      this.truckSprite.release();
      this.playerNameLabel.release();
      this.carLabel.release();
      this.bottomBar.releaseButtons();
      this.carInfoPanel.release();
      ContainerView.disposeItems(this.mainButtons);
      ContainerView.disposeItems(this.secondaryButtons);
      ContainerView.disposeItems(this.infoLabels);
      ContainerView.disposeItems(this.sideArrows);
      GameCanvas.releaseImage(this.backgroundImage);
      GameCanvas.releaseImage(this.repairImage);
      this.timerLabel.release();
      this.backgroundImage = null;
      this.repairLines = null;
      this.clearResults();
   }

   /**
    * Draws back to front: background, HUD, truck and labels, then the countdowns, the buttons, the
    * tutorial or dialog, the bottom bar, and last the repair overlay so it covers everything.
    */
   public final void paint(Graphics graphics, long time) {
      graphics.drawImage(this.backgroundImage, 160, 120, 3);
      this.bottomBar.paintHud(graphics, time);
      // The player name is read again every frame, so the label follows a change made anywhere,
      // such as the name change started from onEvent().
      if (!this.playerName.equals(lo.getPlayerName())) {
         this.playerName = lo.getPlayerName();
         this.playerNameLabel.setText(this.playerName, true);
      }

      this.playerNameLabel.paint(graphics, time);
      this.truckSprite.paint(graphics);
      this.carLabel.paint(graphics, time);
      // The logo is centred horizontally on the truck label and drawn 17 px above it.
      UiTiles.drawLogo(graphics, this.currentCar.getCarId(), this.carLabel.x + this.carLabel.width / 2, this.carLabel.y - 17, 3);
      // When isBroken() is true, the repair image and message replace the stats panel.
      if (!this.currentCar.isBroken()) {
         this.carInfoPanel.paint(graphics, time);
      } else {
         graphics.drawImage(this.repairImage, 0, this.bottomBar.panelHeight, 20);
         int y = this.bottomBar.panelHeight + this.repairImage.getHeight();
         // The box is 13 px per wrapped line plus 4 px of padding; three lines give 3 * 13 + 4 =
         // 43 px. Text is centred at x = 52, half of the 104 px width.
         UiTiles.drawTiledRect(graphics, 1, 0, y, 104, this.repairLines.size() * 13 + 4);
         y += 2;

         for(int i = 0; i < this.repairLines.size(); ++i) {
            TextRenderer.drawText(graphics, (String)this.repairLines.elementAt(i), 52, y, 17);
            y += 13;
         }
      }

      if (InsuranceFeature.isInsuranceEnabled()) {
         // wasInsured is only updated in selectCar(). When the car stops being insured,
         // selecting it again refreshes the buttons on the next frame.
         if (this.wasInsured && !this.insurance.isInsured(this.currentCar)) {
            this.selectCar(this.currentCar);
         } else if (this.insurance.isInsured(this.currentCar)) {
            long remaining = this.insurance.getInsuranceTimeLeft(this.currentCar);
            // Formatted as DD:HH:MM:SS
            this.timeBuffer.setLength(0);
            // Example: 90,061,000 ms gives 1 day, a remainder of 3,661,000 gives 1 hour, 61,000
            // gives 1 minute and 1,000 gives 1 second, so the string is "01:01:01:01". Only values
            // below 10 are padded, so 100 days print as three digits.
            long days = remaining / 86400000L;
            remaining %= 86400000L;
            long hours = remaining / 3600000L;
            remaining %= 3600000L;
            long minutes = remaining / 60000L;
            remaining %= 60000L;
            long seconds = remaining / 1000L;
            if (days < 10L) {
               this.timeBuffer.append('0');
            }

            this.timeBuffer.append(days).append(':');
            if (hours < 10L) {
               this.timeBuffer.append('0');
            }

            this.timeBuffer.append(hours).append(':');
            if (minutes < 10L) {
               this.timeBuffer.append('0');
            }

            this.timeBuffer.append(minutes).append(':');
            if (seconds < 10L) {
               this.timeBuffer.append('0');
            }

            this.timeBuffer.append(seconds);
            String timeString = this.timeBuffer.toString();
            // The badge width is the icon width plus a 3 px gap plus the text width, centred on
            // the screen, and it sits one text line (13 px) above mainButtons[6].
            int totalWidth = UiTiles.getButtonWidth(17) + 3 + TextRenderer.measure(timeString);
            int x = (320 - totalWidth) / 2;
            int y = this.mainButtons[6].y - 13 + 1;
            UiTiles.drawTiledRect(graphics, 1, x - 1, y - 1 - UiTiles.getButtonHeight(17) / 2, totalWidth + 2, UiTiles.getButtonHeight(17) + 2);
            UiTiles.drawButton(graphics, 17, x, y, 0, 6);
            TextRenderer.drawText(graphics, timeString, x + UiTiles.getButtonWidth(17) + 3, y + 1, 6);
         }
      }

      if (this.currentCar.isBroken()) {
         // When the repair time has passed, the truck is repaired during painting, any repair
         // overlay is closed, and selectCar() restores the normal buttons. Otherwise the remaining
         // time is shown as HH:MM:SS with hours not wrapped at 24; 3,725,000 ms gives "01:02:05".
         long remaining = InsuranceFeature.getRepairTime(this.currentCar) - System.currentTimeMillis();
         if (remaining < 0L) {
            this.truckRepository.repairTruck(this.currentCar);
            this.clearResults();
            this.selectCar(this.currentCar);
         } else {
            this.timeBuffer.setLength(0);
            long hours = remaining / 3600000L;
            remaining %= 3600000L;
            long minutes = remaining / 60000L;
            remaining %= 60000L;
            long seconds = remaining / 1000L;
            if (hours < 10L) {
               this.timeBuffer.append('0');
            }

            this.timeBuffer.append(hours).append(':');
            if (minutes < 10L) {
               this.timeBuffer.append('0');
            }

            this.timeBuffer.append(minutes).append(':');
            if (seconds < 10L) {
               this.timeBuffer.append('0');
            }

            this.timeBuffer.append(seconds);
            String timeString = this.timeBuffer.toString();
            int width = TextRenderer.measure(timeString);
            int x = (320 - width) / 2;
            this.timerLabel.paint(graphics, time);
            int y = this.timerLabel.y + this.timerLabel.height + 3;
            UiTiles.drawTiledRect(graphics, 1, x - 3, y - 1, width + 6, 15);
            TextRenderer.drawText(graphics, timeString, x, y + 1, 20);
         }
      }

      ContainerView.paintItems(graphics, time, this.mainButtons);
      ContainerView.paintItems(graphics, time, this.secondaryButtons);
      ContainerView.paintItems(graphics, time, this.infoLabels);
      // The arrows are drawn only when there is more than one truck; the key navigation skips them
      // in the same case.
      if (this.cars.size() > 1) {
         ContainerView.paintItems(graphics, time, this.sideArrows);
      }

      // The tutorial is drawn in place of the dialog; when both exist, the dialog is not shown
      // until the tutorial ends.
      if (this.tutorial != null) {
         this.tutorial.paint(graphics, time);
      } else if (this.dialog != null) {
         this.dialog.paint(graphics, time);
      }

      this.bottomBar.paintScreen(graphics, time);
      // The overlay countdown is rebuilt each frame and clamped at 0, so it shows 00:00:00 instead
      // of a negative time once the deadline has passed.
      if (this.resultLabels != null) {
         long remaining = InsuranceFeature.getRepairTime(this.currentCar) - System.currentTimeMillis();
         if (remaining < 0L) {
            remaining = 0L;
         }

         this.timeBuffer.setLength(0);
         long hours = remaining / 3600000L;
         remaining %= 3600000L;
         if (hours < 10L) {
            this.timeBuffer.append('0');
         }

         this.timeBuffer.append(hours).append(':');
         long minutes = remaining / 60000L;
         remaining %= 60000L;
         if (minutes < 10L) {
            this.timeBuffer.append('0');
         }

         this.timeBuffer.append(minutes).append(':');
         long seconds = remaining / 1000L;
         if (seconds < 10L) {
            this.timeBuffer.append('0');
         }

         this.timeBuffer.append(seconds);
         this.resultLabels[4].setText(this.timeBuffer.toString(), true);
         // A full-screen 320x240 tiled layer dims everything underneath before the panel and its
         // labels and buttons are drawn.
         UiTiles.drawTiledRect(graphics, 2, 0, 0, 320, 240);
         UiTiles.drawPanel(graphics, 10, 45, 300, 150);
         ContainerView.paintItems(graphics, time, this.resultLabels);
         ContainerView.paintItems(graphics, time, this.resultButtons);
      }

   }

   /**
    * Presses go only to the topmost active layer. In the normal layer the bottom bar goes first,
    * then the arrows, the main row and the secondary column, and the first group that takes the
    * press stops the chain.
    */
   public final void onPointerDragged(int x, int y) {
      if (this.resultLabels != null) {
         MenuItem.pressAt(x, y, this.resultButtons);
      } else if (this.tutorial != null) {
         this.tutorial.pressAt(x, y);
      } else if (this.dialog != null) {
         this.dialog.pressAt(x, y);
      } else if (!this.bottomBar.pointerPressed(x, y)) {
         if (!MenuItem.pressAt(x, y, this.sideArrows) && !MenuItem.pressAt(x, y, this.mainButtons)) {
            MenuItem.pressAt(x, y, this.secondaryButtons);
         }
      }
   }

   /**
    * Uses the same layer and group order as onPointerDragged, so a release reaches the group that
    * saw the press.
    */
   public final void onPointerReleased(int x, int y) {
      if (this.resultLabels != null) {
         MenuItem.releaseAt(x, y, this.resultButtons);
      } else if (this.tutorial != null) {
         this.tutorial.releaseAt(x, y);
      } else if (this.dialog != null) {
         this.dialog.releaseAt(x, y);
      } else if (!this.bottomBar.pointerReleased(x, y)) {
         if (!MenuItem.releaseAt(x, y, this.sideArrows) && !MenuItem.releaseAt(x, y, this.mainButtons)) {
            MenuItem.releaseAt(x, y, this.secondaryButtons);
         }
      }
   }

   /**
    * Key releases are ignored; all key input is handled on press.
    */
   public final void onKeyReleased(int key) {
   }

   /**
    * Uses the same layer priority as pointer input. In the overlay its buttons see the key first,
    * and keys -8 or -7 then close the overlay without a repair.
    */
   public final void onKeyPressed(int key) {
      if (this.resultLabels != null) {
         MenuItem.handleKey(key, this.resultButtons, true);
         if (key == -8 || key == -7) {
            this.clearResults();
         }

      } else if (this.tutorial != null) {
         this.tutorial.handleKey(key);
      } else if (this.dialog != null) {
         this.dialog.handleKey(key);
      } else if (!this.bottomBar.keyPressed(key)) {
         // Only the group held in focusedGroup gets the key. If that group does not consume it,
         // the key falls through to the movement and dialog logic below.
         if (this.focusedGroup != this.sideArrows || !MenuItem.handleKey(key, this.sideArrows, true)) {
            if (this.focusedGroup != this.secondaryButtons || !MenuItem.handleKey(key, this.secondaryButtons, false)) {
               if (this.focusedGroup != this.mainButtons || !MenuItem.handleKey(key, this.mainButtons, true)) {
                  // Keys -8 and -7 open the shutdown confirmation (dialog type 1) unless a group
                  // consumed them.
                  if (key != -8 && key != -7) {
                     MenuItem top;
                     // Key 6 moves focus around the cycle bottom bar, arrows, secondary column,
                     // main row and back to the bottom bar; key 1 moves the other way. The arrows
                     // are skipped when there is only one truck.
                     if (key == 1 || key == 6) {
                        if (this.focusedGroup == this.bottomBar) {
                           if (key == 1) {
                              this.focusedGroup = this.mainButtons;
                              top = MenuItem.findFocused(this.mainButtons);
                              top.showFocusBorder = true;
                              top.focus();
                              return;
                           }

                           if (key == 6) {
                              if (this.cars.size() > 1) {
                                 this.focusedGroup = this.sideArrows;
                                 top = MenuItem.findFocused(this.sideArrows);
                                 top.showFocusBorder = true;
                                 top.focus();
                                 return;
                              }

                              this.focusedGroup = this.secondaryButtons;
                              this.secondaryButtons[0].focus();
                              return;
                           }
                        } else if (this.focusedGroup == this.sideArrows) {
                           // The arrow border is hidden on leaving the group, but the arrow keeps
                           // focus, so findFocused returns it on return.
                           top = MenuItem.findFocused(this.sideArrows);
                           top.showFocusBorder = false;
                           if (key == 1) {
                              this.focusedGroup = this.bottomBar;
                              this.bottomBar.setVisible(true);
                              return;
                           }

                           if (key == 6) {
                              this.focusedGroup = this.secondaryButtons;
                              this.secondaryButtons[0].focus();
                              return;
                           }
                        } else {
                           if (this.focusedGroup == this.secondaryButtons) {
                              // The secondary button is blurred rather than just hidden, because
                              // key 1 from the main row refocuses a chosen index instead of the
                              // last one.
                              top = MenuItem.findFocused(this.secondaryButtons);
                              top.blur();
                              if (key == 1) {
                                 if (this.cars.size() > 1) {
                                    this.focusedGroup = this.sideArrows;
                                    top = MenuItem.findFocused(this.sideArrows);
                                    top.showFocusBorder = true;
                                    top.focus();
                                 } else {
                                    this.focusedGroup = this.bottomBar;
                                    this.bottomBar.setVisible(true);
                                 }
                                 return;
                              }

                              if (key == 6) {
                                 this.focusedGroup = this.mainButtons;
                                 top = MenuItem.findFocused(this.mainButtons);
                                 top.showFocusBorder = true;
                                 top.focus();
                                 return;
                              }
                           }

                           if (this.focusedGroup == this.mainButtons) {
                              top = MenuItem.findFocused(this.mainButtons);
                              // The focused main button keeps focus with its border hidden, so
                              // findFocused returns the same button when the row is entered again.
                              top.showFocusBorder = false;
                              if (key == 1) {
                                 this.focusedGroup = this.secondaryButtons;
                                 // secondaryButtons[2] is disabled when the car's isBroken() is
                                 // true, so focus falls back to index 1.
                                 if (this.secondaryButtons[2].isEnabled()) {
                                    this.secondaryButtons[2].focus();
                                 } else {
                                    this.secondaryButtons[1].focus();
                                 }
                                 return;
                              }

                              if (key == 6) {
                                 this.focusedGroup = this.bottomBar;
                                 this.bottomBar.setVisible(true);
                              }
                           }
                        }
                     }
                  } else {
                     this.openDialog(1);
                  }

               }
            }
         }
      }
   }

   /**
    * Always reports this screen as a popup.
    */
   public final boolean isPopup() {
      return true;
   }

   /**
    * Dispatches on the open layer first and then on which widget is the source. Every button
    * created here passes this object as its listener, so all clicks arrive here.
    */
   public final void handle(Object source) {
      Driver car;
      if (this.resultLabels != null) {
         // Whether the confirm button was pressed is read before clearResults() sets resultButtons
         // to null; any press on either button closes the overlay.
         boolean confirm = source == this.resultButtons[0];
         this.clearResults();
         if (confirm) {
            // The repair is paid with spendFuel. If spendFuel returns false, the truck is not
            // repaired and the bottom bar switches to mode 5. On success the repository is told
            // the cost and selectCar() refreshes the buttons.
            int cost = this.insurance.getRepairCost(this.currentCar);
            if (this.account.spendFuel(cost)) {
               this.truckRepository.notifyTruckRepaired(this.currentCar, cost);
               this.selectCar(this.currentCar);
            } else {
               this.bottomBar.setMode(5);
            }
         }

      } else if (this.tutorial != null) {
         // -1 means no further tutorial screen is created.
         int next = -1;
         // The tutorial runs through screens 0, 2 and 3, each in a fresh RaceSetupScreen. After
         // screen 3 the stage is set to 3, which fits the free part, and no further screen is
         // created; the car is selected again so the panel shows the part.
         switch(this.tutorial.step) {
         case 0:
            next = 2;
            break;
         case 2:
            next = 3;
            break;
         case 3:
            this.tutorialState.setStage(3);
            this.selectCar(this.currentCar);
            break;
         default:
            break;
         }

         // Any callback during the tutorial advances it, whatever the source, and the old screen
         // is always cleared before a new one is made.
         this.tutorial.clear();
         this.tutorial = null;
         if (next != -1) {
            this.tutorial = new RaceSetupScreen();
            this.tutorial.setListener(this);
            this.tutorial.setStep(next);
         }

      } else if (this.dialog != null) {
         // Any button closes the dialog, but only confirmButton acts. For a sale the truck list is
         // reloaded and the account's active truck is selected, because the sold truck is gone.
         switch(this.dialogType) {
         case 1:
            if (source == this.confirmButton) {
               GameCanvas.shutdown();
            }
            break;
         case 2:
            if (source == this.confirmButton) {
               this.account.sellTruck(this.currentCar);
               this.cars = lo.getAllTrucks();
               this.selectCar(this.account.getActiveTruck());
            }
            break;
         default:
         }

         this.dialog.clear();
         this.dialog = null;
      } else if (source == this.mainButtons[0]) {
         car = this.currentCar;
         this.resultLabels = new TextLabel[5];
         int lineHeight = UiTiles.getBarHeight(-1);
         int y = 48;
         this.resultLabels[0] = new TextLabel(-1, GameApp.strings.getString((short)446).toUpperCase(), 15, y, 290);
         this.resultLabels[0].setColor(-256);
         y += lineHeight;
         this.resultLabels[1] = new TextLabel(-1, GameApp.strings.getString((short)240) + ":", 15, y, 290);
         y += lineHeight;
         this.timeBuffer.setLength(0);

         // The list joins the unit names for each of the first seven flags that are set; with
         // flags 0 and 3 set it is "name0, name3", and with none set it is empty.
         for(int i = 0; i < 7; ++i) {
            if (car.flags[i]) {
               if (this.timeBuffer.length() != 0) {
                  this.timeBuffer.append(", ");
               }

               this.timeBuffer.append(RegionTable.unitName(i));
            }
         }

         this.resultLabels[2] = new TextLabel(-1, this.timeBuffer.toString(), 15, y, 290);
         y += lineHeight;
         this.resultLabels[3] = new TextLabel(-1, GameApp.strings.getString((short)351), 15, y, 290);
         this.resultLabels[4] = new TextLabel(-1, "", 15, y + lineHeight, 290);
         this.resultButtons = new MenuItem[2];
         // Both buttons are 100 px wide with bottom edges at y = 187, at x = 55 and x = 165. The
         // confirm button shows the repair cost and starts focused.
         this.resultButtons[0] = new MenuItem(0, GameApp.strings.getString((short)305) + " $" + this.insurance.getRepairCost(this.currentCar), 100, this);
         this.resultButtons[0].setPosition(55, 187 - this.resultButtons[0].height);
         this.resultButtons[0].focus();
         this.resultButtons[1] = new MenuItem(0, GameApp.strings.getString((short)642).toUpperCase(), 100, this);
         this.resultButtons[1].setPosition(165, 187 - this.resultButtons[1].height);
      } else {
         Class screen;
         if (source == this.mainButtons[1]) {
            // This button is visible only when insurance is enabled, the truck is not insured and
            // its body type is not 3 (see selectCar).
            this.bottomBar.setMode(9);
         } else if (source == this.mainButtons[2]) {
            screen = tuningScreenClass == null ? (tuningScreenClass = loadClass("unnamed.RaceTuningScreen")) : tuningScreenClass;
            GameCanvas.changeScreen(screen);
         } else if (source == this.mainButtons[3]) {
            // The parts garage only opens once CareerLocation.locationTwo is complete. Before that, a
            // message shows for 3000 ms.
            if (!this.career.isComplete(CareerLocation.locationTwo)) {
               GameCanvas.showMessage(GameApp.strings.getString((short)73), 3000);
            } else {
               screen = partsGarageClass == null ? (partsGarageClass = loadClass("unnamed.GarageScreen3")) : partsGarageClass;
               GameCanvas.changeScreen(screen);
            }
         } else if (source == this.mainButtons[4]) {
            screen = truckDetailsClass == null ? (truckDetailsClass = loadClass("unnamed.TruckDetailsScreen")) : truckDetailsClass;
            GameCanvas.changeScreen(screen);
         } else if (source == this.mainButtons[5]) {
            this.openDialog(2);
         } else if (source == this.mainButtons[6]) {
            // Dialog id 0 returns through onEvent() as a truck rename, and id 1 as a player name
            // change.
            DragRacing4x4.instance.showDialog(0, GameApp.strings.getString((short)237), this.account.getActiveTruck().getLabel(), this);
         } else if (source == this.mainButtons[7]) {
            DragRacing4x4.instance.showDialog(1, GameApp.strings.getString((short)70), lo.getPlayerName(), this);
         } else if (source == this.secondaryButtons[0]) {
            screen = dealershipClass == null ? (dealershipClass = loadClass("unnamed.jo")) : dealershipClass;
            GameCanvas.changeScreen(screen);
         } else if (source == this.secondaryButtons[1]) {
            // The car list is stored in ItemPagerScreen.items before the screen change.
            ItemPagerScreen.items = this.cars;
            screen = carListScreenClass == null ? (carListScreenClass = loadClass("unnamed.ItemPagerScreen")) : carListScreenClass;
            GameCanvas.changeScreen(screen);
         } else if (source == this.secondaryButtons[2]) {
            screen = raceSelectClass == null ? (raceSelectClass = loadClass("unnamed.RaceSelectScreen")) : raceSelectClass;
            GameCanvas.changeScreen(screen);
         } else if (source == this.sideArrows[1]) {
            // The previous truck is selected unless the current one is first, and the choice is
            // stored with lo.setActiveTruck. The position comes from indexOf on the shared cars
            // Vector.
            if (this.cars.firstElement() != this.currentCar) {
               car = (Driver)this.cars.elementAt(this.cars.indexOf(this.currentCar) - 1);
               this.selectCar(car);
               lo.setActiveTruck(car);
            }
         } else if (source == this.sideArrows[0] && this.cars.lastElement() != this.currentCar) {
            car = (Driver)this.cars.elementAt(this.cars.indexOf(this.currentCar) + 1);
            this.selectCar(car);
            lo.setActiveTruck(car);
         }

      }
   }

   /**
    * Recomputes everything that depends on the truck. It is called from init, after a repair, a
    * sale, an arrow press, insurance expiry and the end of the tutorial. A truck whose repair
    * deadline has passed is repaired first, so the rest sees it as working.
    */
   private void selectCar(Driver car) {
      if (car.isBroken() && InsuranceFeature.getRepairTime(car) - System.currentTimeMillis() < 0L) {
         this.truckRepository.repairTruck(car);
      }

      this.currentCar = car;
      this.wasInsured = this.insurance.isInsured(this.currentCar);
      this.truckSprite.setCar(car);
      this.truckSprite.setPosition(this.carLabel.x + this.carLabel.width / 2 - this.truckSprite.getWidth() / 2, 180);
      this.carLabel.setText(car.getLabel(), true);
      this.carInfoPanel.updateStats(car, null, null);
      boolean broken = car.isBroken();
      // Truck ids 25 and 26 disable main buttons 2, 3 and 4.
      boolean isSpecial = car.getCarId() == 25 || car.getCarId() == 26;
      this.mainButtons[5].setEnabled(this.cars.size() > 1);
      this.mainButtons[2].setEnabled(!isSpecial);
      this.mainButtons[4].setEnabled(!isSpecial);
      this.mainButtons[3].setEnabled(!isSpecial);

      // Every button is made visible and then hidden by state. A broken truck leaves only indices
      // 0, 6 and 7. A working truck hides 0, and also 1 unless the insurance offer applies.
      for(int i = 0; i < this.mainButtons.length; ++i) {
         if (this.mainButtons[i] != null) {
            this.mainButtons[i].visible = true;
         }
      }

      if (broken) {
         this.mainButtons[5].visible = false;
         this.mainButtons[3].visible = false;
         this.mainButtons[4].visible = false;
         this.mainButtons[2].visible = false;
         this.mainButtons[1].visible = false;
      } else {
         this.mainButtons[0].visible = false;
         if (!InsuranceFeature.isInsuranceEnabled() || this.insurance.isInsured(car) || car.getBodyType() == 3) {
            this.mainButtons[1].visible = false;
         }
      }

      int visibleCount = MenuItem.countVisible(this.mainButtons);
      int btnWidth = UiTiles.getButtonWidth(106);
      int btnHeight = UiTiles.getButtonHeight(106);
      // The visible buttons are centred with 10 px gaps. With a 40 px width and three visible
      // buttons, the total is 40*3 + 10*2 = 140, so startX = (320 - 140) / 2 = 90 and the buttons
      // sit at 90, 140 and 190, 10 px above the bottom edge.
      int startX = (320 - btnWidth * visibleCount - 10 * (visibleCount - 1)) / 2;
      int col = 0;

      for(int j = 0; j < this.mainButtons.length; ++j) {
         if (this.mainButtons[j] != null && this.mainButtons[j].visible) {
            this.mainButtons[j].setPosition(startX + col * (btnWidth + 10), 240 - btnHeight - 10);
            ++col;
         }
      }

      // The insurance offer (bottom bar mode 10) is shown whenever insurance is enabled, its popup
      // has not been shown yet and the tutorial is finished; every selectCar() call checks this
      // again.
      if (InsuranceFeature.isInsuranceEnabled() && !InsuranceFeature.isPopupShown() && this.tutorialState.isFinished()) {
         this.bottomBar.setMode(10);
      }

      // The third secondary button is disabled while the truck is broken; the key navigation falls
      // back to index 1 in that case.
      this.secondaryButtons[2].setEnabled(!broken);
      if (this.focusedGroup == null) {
         this.focusedGroup = this.mainButtons;
      }

      // When the bottom bar holds focus it is not a MenuItem array, so no border is restored.
      if (this.focusedGroup instanceof MenuItem[]) {
         MenuItem focused = MenuItem.findFocused((MenuItem[])this.focusedGroup);
         focused.showFocusBorder = true;
         focused.focus();
      }

      // The arrows are disabled at the ends of the list. If the arrow group has focus, focus moves
      // to the arrow that can still be used.
      this.sideArrows[1].enabled = this.cars.firstElement() != car;
      this.sideArrows[0].enabled = this.cars.lastElement() != car;
      if (this.focusedGroup == this.sideArrows) {
         if (this.cars.firstElement() == car) {
            this.sideArrows[1].blur();
            this.sideArrows[0].focus();
         } else if (this.cars.lastElement() == car) {
            this.sideArrows[0].blur();
            this.sideArrows[1].focus();
         }
      }

   }

   /**
    * Called back from the text dialogs started in handle(); a cancelled dialog does nothing. A
    * truck name is cut to 20 characters, so a 25-character entry keeps its first 20, and all
    * trucks are then saved.
    */
   public final void onEvent(int id, String text, boolean accepted) {
      if (accepted) {
         Class type;
         if (id == 0) {
            String name = text.length() > 20 ? text.substring(0, 20) : text;
            this.currentCar.setLabel(name);
            this.carLabel.setText(this.currentCar.getLabel(), true);
            type = truckStorageClass == null ? (truckStorageClass = loadClass("unnamed.TruckStorage")) : truckStorageClass;
            ((TruckStorage)GameApp.registry.get(type)).saveTrucks();
         } else if (id == 1) {
            // A player name change needs a ready connection; otherwise a message shows for 2000 ms
            // and nothing is sent.
            if (!GameApp.connection.isReady()) {
               GameCanvas.showMessage(GameApp.strings.getString((short)321), 2000);
               return;
            }

            type = networkApiClass == null ? (networkApiClass = loadClass("unnamed.NetworkApi")) : networkApiClass;
            ((NetworkApi)GameApp.registry.get(type)).changeName(text);
         }
      }

   }

   /**
    * Builds a 240 px wide InfoBubble whose confirm and cancel buttons report to handle(), with
    * cancel focused first. The position is computed after layout(), because the height is known
    * only then, so the bubble is centred on the 320x240 screen.
    */
   private void openDialog(int type) {
      this.dialogType = type;
      this.dialog = new InfoBubble();
      this.dialog.width = 240;
      this.dialog.setIconState(2);
      switch(type) {
      case 1:
         this.dialog.setTitle(GameApp.strings.getString((short)120));
         this.dialog.setText(GameApp.strings.getString((short)35));
         this.confirmButton = new MenuItem(1, GameApp.strings.getString((short)422).toUpperCase(), 60, this);
         this.dialog.setLeftButton(this.confirmButton);
         this.cancelButton = new MenuItem(1, GameApp.strings.getString((short)252).toUpperCase(), 60, this);
         this.dialog.setRightButton(this.cancelButton);
         this.cancelButton.focus();
         break;
      case 2:
         this.dialog.setTitle(GameApp.strings.getString((short)320));
         // For an insured truck an extra line is put before the sale text. The confirm button
         // shows the price from VehicleStats.partsValue.
         String header = this.insurance.isInsured(this.currentCar) ? GameApp.strings.getString((short)439) + '\n' : "";
         String text = FormatBuilder.getInstance().begin(GameApp.strings.getString((short)36)).addArg(this.currentCar.getLabel()).toString();
         this.dialog.setText(header + text);
         this.confirmButton = new MenuItem(1, GameApp.strings.getString((short)422).toUpperCase() + " $" + Integer.toString(VehicleStats.partsValue(this.currentCar)), 100, this);
         this.dialog.setLeftButton(this.confirmButton);
         this.cancelButton = new MenuItem(1, GameApp.strings.getString((short)252).toUpperCase(), 100, this);
         this.dialog.setRightButton(this.cancelButton);
         this.cancelButton.focus();
         break;
      default:
         break;
      }

      this.dialog.layout();
      this.dialog.setPosition((320 - this.dialog.width) / 2, (240 - this.dialog.height) / 2);
   }

   /**
    * Can be called when the overlay is already closed, which release() and the repair paths rely
    * on.
    */
   private void clearResults() {
      if (this.resultLabels != null) {
         ContainerView.disposeItems(this.resultLabels);
         ContainerView.disposeItems(this.resultButtons);
         this.resultLabels = null;
         this.resultButtons = null;
      }

   }

   /**
    * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so field
    * initializers and handlers can call it without a try block.
    */
   private static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
