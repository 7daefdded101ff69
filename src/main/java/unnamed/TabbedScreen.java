/*
 * A three-tab statistics screen in which each tab rebuilds the shared items vector and paint walks
 * it in fixed-size groups chosen by mode: 2 items per row in overview mode, 9 per car in cars
 * mode, 4 per category in achievements mode. init must run before paint or input, because it
 * creates the tab buttons, sets viewportHeight and builds the first tab. Scrolling state is
 * shared: held keys move scrollOffset in paint, drags move it in onPress, both clamp it to
 * [viewportHeight - contentHeight, 0], and clearItems resets it whenever a tab is rebuilt.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.telrilin.dragracing.Assets;
import com.telrilin.dragracing.Drawing;

public class TabbedScreen implements GameScreen2, ActionListener {

  /**
   * Looked up from Registry.services by a class resolved by name; its entries feed the cars tab.
   */
  private AchievementStore achievements;

  private MenuButton[] tabButtons;
  /**
   * Mixed content: TextLabels, and in achievements mode also a reward String or null and a Vector
   * of badge data; the grouping must match mode or paint's casts fail.
   */
  private Vector items;
  /**
   * Scratch buffer reset by both formatTime and buildOverview; each caller converts it to a String
   * before the next reset.
   */
  private StringBuffer textBuffer;
  private int selectedIndex;
  private int carsMode;
  private int achievementsMode;
  /**
   * 0 for the overview, otherwise carsMode or achievementsMode; selects the item grouping used by
   * paint.
   */
  private int mode;
  private int viewportHeight;
  private int contentHeight;
  /**
   * Kept between viewportHeight - contentHeight and 0 while content overflows; a negative value
   * shifts the list up.
   */
  private int scrollOffset;
  private Image icons;
  /**
   * -1 while no drag is in progress, otherwise the y of the previous press event.
   */
  private int pressedY;
  /**
   * Last key not consumed by the tab buttons; cleared by any key release, so key scrolling lasts
   * only while a key is held.
   */
  private int keyCode;

  /**
   * Resolved once by loadClass and cached, so Class.forName runs at most once per name.
   */
  private static Class achievementsClass;
  private static Class profileClass;

  public TabbedScreen() {
    // If the class cannot be resolved, loadClass throws NoClassDefFoundError out of this
    // constructor.
    Class cls = achievementsClass == null ? (achievementsClass = loadClass("am")) : achievementsClass;
    this.achievements = (AchievementStore) Registry.services.get(cls);

    this.items = new Vector();
    this.textBuffer = new StringBuffer();
    this.selectedIndex = 0;

    this.carsMode = 1;
    this.achievementsMode = 2;

    this.pressedY = -1;
  }

  public final void init() {
    // Icon sheet passed to ResultsScreen.drawBadge in achievements mode; released in dispose.
    this.icons = Assets.loadImage("achiv_icons.png");

    this.tabButtons = new MenuButton[3];
    this.tabButtons[0] = new MenuButton(0, Registry.strings.get((short) 138), 100, this);
    this.tabButtons[1] = new MenuButton(0, Registry.strings.get((short) 59), 100, this);
    this.tabButtons[2] = new MenuButton(0, Registry.strings.get((short) 377), 100, this);

    // Buttons sit 5 px above the bottom of a 240-high screen at x = 45, 150 and 255.
    int y = 240 - this.tabButtons[0].height - 5;
    for (int i = 0, x = 45; i < 3; ++i, x += 105) {
      this.tabButtons[i].setPosition(x, y);
    }
    // Matches buildOverview below, which fills the first tab.
    this.tabButtons[0].select();

    // The list viewport ends 5 px above the buttons, so scrolled rows are clipped before reaching
    // them.
    this.viewportHeight = this.tabButtons[0].y - 5;

    this.buildOverview();
  }

  public final void dispose() {
    WidgetPainter.releaseAll(this.tabButtons);
    this.clearItems();
    Assets.releaseImage(this.icons);
  }

  public final void paint(Graphics g, long elapsed) {
    g.setColor(0x0);
    g.fillRect(0, 0, 400, 240);

    WidgetPainter.paintAll(g, elapsed, this.tabButtons);

    int translate;
    // Content that fits is centred and scrollOffset is ignored; e.g. viewport 200 and content 160
    // give translate 20.
    if (this.viewportHeight > this.contentHeight) {
      // content does not require scrolling - just center vertically

      translate = (this.viewportHeight - this.contentHeight) / 2;
    }
    else {
      // handle scrolling

      int scrollRate = (int) (elapsed / 1000.0f * 8.0f);
      // Raised to 1 so a held key always moves the list, even at high frame rates.
      if (scrollRate == 0) {
        scrollRate = 1;
      }

      // UP lowers the offset down to viewportHeight - contentHeight and DOWN raises it up to 0,
      // the same range onPress enforces.
      if (this.keyCode == Canvas.UP) {
        this.scrollOffset -= scrollRate;
        if (this.scrollOffset < this.viewportHeight - this.contentHeight) {
          this.scrollOffset = this.viewportHeight - this.contentHeight;
        }
      }
      else if (this.keyCode == Canvas.DOWN) {
        this.scrollOffset += scrollRate;
        if (this.scrollOffset > 0) {
          this.scrollOffset = 0;
        }
      }

      translate = this.scrollOffset;
    }

    Drawing.begin(g);

    // The clip is set before the translate, so it stays in screen coordinates and cuts off rows at
    // the viewport bottom.
    g.setClip(0, 0, 400, this.viewportHeight);
    g.translate(0, translate);

    // Pairs of title and value; i % 4 alternates shading per pair, and the value fill starting at
    // 267 overlaps the title fill, which ends at 277.
    if (this.mode == 0) {
      for (int i = 0; i < this.items.size(); i += 2) {
        TextLabel label1 = (TextLabel) this.items.elementAt(i);
        TextLabel label2 = (TextLabel) this.items.elementAt(i + 1);

        g.setColor(i % 4 == 0 ? 0x0 : 0x464646);
        g.fillRect(0, label1.y, 277, label1.height);
        label1.paint(g, elapsed);

        g.setColor(i % 4 == 0 ? 0x303030 : 0x646464);
        g.fillRect(267, label2.y, 133, label2.height);
        label2.paint(g, elapsed);
      }
    }
    else if (this.mode == this.carsMode) {
      // Each car is 9 labels: name, level and time on one green header row, then 6 stat rows with
      // alternating shading.
      for (int i = 0; i < this.items.size(); i += 9) {
        TextLabel label = (TextLabel) this.items.elementAt(i);
        TextLabel label2 = (TextLabel) this.items.elementAt(i + 1);
        TextLabel label3 = (TextLabel) this.items.elementAt(i + 2);

        g.setColor(0x2f5a2f);
        g.fillRect(0, label.y, 400, label.height);

        label.paint(g, elapsed);
        label2.paint(g, elapsed);
        label3.paint(g, elapsed);

        for (int j = 0; j < 6; ++j) {
          label = (TextLabel) this.items.elementAt(i + 3 + j);

          g.setColor(j % 2 == 0 ? 0x0 : 0x464646);
          g.fillRect(0, label.y, 400, label.height);

          label.paint(g, elapsed);
        }
      }
    }
    else if (this.mode == this.achievementsMode) {
      // Each category is 4 items; the background spans two label heights and i % 8 alternates
      // shading per category.
      for (int i = 0; i < this.items.size(); i += 4) {
        TextLabel label1 = (TextLabel) this.items.elementAt(i);
        TextLabel label2 = (TextLabel) this.items.elementAt(i + 1);
        String reward = (String) this.items.elementAt(i + 2);
        Vector badges = (Vector) this.items.elementAt(i + 3);

        g.setColor(i % 8 == 0 ? 0x0 : 0x464646);
        g.fillRect(0, label1.y, 360, label1.height << 1);

        g.setColor(i % 8 == 0 ? 0x303030 : 0x646464);
        g.fillRect(360, label1.y, 40, label1.height << 1);

        label1.paint(g, elapsed);
        label2.paint(g, elapsed);

        if (reward != null) {
          // Centres icon, 3 px gap and text in the 40 px right column; if Drawing.scaled(5) gave 5
          // and the text were 20 wide, rewardX = 360 + (40 - 28) / 2 = 366.
          int rewardX = 360 + (40 - (TextDraw.width(reward) + 3 + Drawing.scaled(5))) / 2;

          Drawing.drawIcon(g, 5, rewardX, label1.y + label1.height, 0, 6);
          TextDraw.setColor(0xFFFFFFFF);
          TextDraw.draw(g, reward, rewardX + 3 + Drawing.scaled(5), label1.y + label1.height, 6);
        }

        int badgeMargin = 2;
        int badgeWidth = 18;
        int badgeTop = 1;
        int badgeSpacing = 20;
        // The vector holds two entries per badge, so size()/2 is the badge count; 3 badges give
        // 360 - 60 - 2 = 298, placing badges at 298, 318 and 338, the last ending at 356.
        int badgesStart = 360 - badges.size() / 2 * badgeSpacing - badgeMargin;

        for (int j = 0, badgeX = badgesStart, badgeY = label1.y + badgeTop; j < badges.size(); j += 2) {
          int badge = ((Integer) badges.elementAt(j)).intValue();
          boolean unlocked = ((Boolean) badges.elementAt(j + 1)).booleanValue();

          // Unlocked badges get a black backing before the badge is drawn; locked ones get a frame
          // drawn over it instead.
          if (unlocked) {
            g.setColor(0x0);
            g.fillRect(badgeX, badgeY, badgeWidth, badgeWidth);
          }
          ResultsScreen.drawBadge(g, this.icons, badge, badgeX + badgeWidth / 2, badgeY + badgeWidth / 2, badgeWidth);
          if (!unlocked) {
            Drawing.drawFrame(g, 1, badgeX, badgeY, badgeWidth + 1, badgeWidth + 1);
          }

          badgeX += badgeSpacing;
        }
      }
    }

    // restore graphics context
    g.translate(0, -translate);

    Drawing.end(g);
  }

  public final boolean isModal() {
    return false;
  }

  /**
   * Tabs 0 and 2 delegate to builder methods; tab 1 builds the per-car list inline.
   */
  public final void onAction(Object sender) {
    if (sender == this.tabButtons[0]) {
      this.buildOverview();
    }
    else if (sender == this.tabButtons[1]) {
      this.clearItems();

      this.mode = this.carsMode;
      int y = 0;

      // group the statistic entries by car
      Vector stats = new Vector();
      // Entries carry one stat per car, so they are grouped into one CarStats per car id, in the
      // order each car first appears.
      Vector entries = this.achievements.getEntries();
      for (int i1 = 0, n1 = entries.size(); i1 < n1; ++i1) {
        AchievementEntry entry = (AchievementEntry) entries.elementAt(i1);

        CarStats carStats = null;
        // Linear search over the groups built so far.
        for (int i2 = 0, n2 = stats.size(); i2 < n2; ++i2) {
          CarStats another = (CarStats) stats.elementAt(i2);
          if (another.car.getId() == entry.car.getId()) {
            carStats = another;
          }
        }

        // record the entry
        if (carStats == null) {
          carStats = new CarStats();
          carStats.car = entry.car;
          stats.addElement(carStats);
        }
        // Keyed by stat, so each car keeps one value per stat.
        carStats.stats.put(entry.stat, new Integer(entry.value));
      }

      // Same string formatTime returns for a missing time; used here for a missing top speed.
      String labelSeparator = Registry.strings.get((short) 253);
      int rowHeight = Drawing.rowSpacing(-1);
      int col1 = 5;
      int col2 = 40;
      int col3 = 240;
      int col4 = 325;
      int hdrWidth = 230;
      int statWidth = 70;
      int statValueWidth = 360;
      for (int i1 = 0; i1 < stats.size(); ++i1) {
        CarStats carStats = (CarStats) stats.elementAt(i1);
        TextLabel label;

        // car name
        this.items.addElement(new TextLabel(0xFFFFFFFF, carStats.car.getName(), col1, y, hdrWidth));

        // car level
        label =
            new TextLabel(0xFFFFFFFF, Registry.strings.get((short) 198) + " " + carStats.car.getLevel(), col3, y, statWidth);
        label.setTextColor(0xFFFFFF00);
        this.items.addElement(label);

        // car time
        int carTime = (int) (SpeedUnits.scale(Economy.getTime(carStats.car)) / 1000.0f);
        this.items.addElement(new TextLabel(0xFFFFFFFF, carTime + SpeedUnits.timeUnit(), col4, y, statWidth));

        y += rowHeight;
        Integer t;

        // best time
        t = (Integer) carStats.stats.get(Stat.BEST_TIME);

        this.items.addElement(
            new TextLabel(0xFFFFFFFF,
                Registry.strings.get((short) 45) + ": "
                    + this.formatTime(t == null ? Integer.MAX_VALUE : t.intValue(), Integer.MAX_VALUE, true), col2, y,
                statValueWidth));

        y += rowHeight;

        // best lap
        t = (Integer) carStats.stats.get(Stat.BEST_LAP);

        this.items.addElement(
            new TextLabel(0xFFFFFFFF,
                Registry.strings.get((short) 44) + ": "
                    + this.formatTime(t == null ? Integer.MAX_VALUE : t.intValue(), Integer.MAX_VALUE, true), col2, y,
                statValueWidth));

        y += rowHeight;

        // best Quarter-mile
        t = (Integer) carStats.stats.get(Stat.BEST_QUARTER);

        this.items.addElement(
            new TextLabel(0xFFFFFFFF,
                Registry.strings.get((short) 43) + ": "
                    + this.formatTime(t == null ? Integer.MAX_VALUE : t.intValue(), Integer.MAX_VALUE, true), col2, y,
                statValueWidth));

        y += rowHeight;

        // top speed
        t = (Integer) carStats.stats.get(Stat.TOP_SPEED);

        this.items.addElement(
            new TextLabel(0xFFFFFFFF,
                Registry.strings.get((short) 217) + ": "
                    + (t == null ? labelSeparator : ((int) SpeedUnits.scaleSpeed((float) t.intValue())
                        + (Registry.units.isMetric() ? Registry.strings.get((short) 185) : Registry.strings.get((short) 226)))),
                col2,
                y,
                statValueWidth));

        y += rowHeight;

        // wins

        Integer winsValue = ((Integer) carStats.stats.get(Stat.WINS));
        // A car without a wins entry shows 0.
        this.items.addElement(
            new TextLabel(0xFFFFFFFF, Registry.strings.get((short) 60) + ": " + (winsValue == null ? "0" : winsValue.toString()),
                col2, y, statValueWidth));

        y += rowHeight;

        // tracks and events of the car's garage

        this.items.addElement(
            new TextLabel(0xFFFFFFFF,
                Registry.strings.get((short) 389) + ": " + carStats.car.getGarage().getTracks().length + "/"
                    + (carStats.car.getGarage().getEvents().size() / 3),
                col2, y, statValueWidth));

        y += rowHeight;
      }

      // store content height
      this.contentHeight = this.items.size() / 9 * 7 * rowHeight;
    }
    else if (sender == this.tabButtons[2]) {
      this.buildAchievements();
    }
  }

  public final void onKeyReleased(int key) {
    this.keyCode = 0;
  }

  public final void onKeyPressed(int key) {
    // Keys -7 and -8 call Assets.openScreen(null); the key still goes on to the tab buttons.
    if (key == -8 || key == -7) {
      Assets.openScreen(null);
    }

    // remember the key for scrolling unless the tab buttons used it
    if (!MenuButton.handleKey(key, this.tabButtons, true)) {
      this.keyCode = key;
    }
  }

  public final void onPress(int x, int y) {
    // handle press only if the tab buttons have not used it
    if (MenuButton.pressAt(x, y, this.tabButtons)) {
      return;
    }

    // vertical scrolling by dragging
    if (y < this.viewportHeight && this.contentHeight > this.viewportHeight) {
      // The first press only records y; each later one moves the offset by the change in y since
      // the previous press, clamped like key scrolling.
      if (this.pressedY != -1) {
        this.scrollOffset += y - this.pressedY;
        if (this.scrollOffset > 0) {
          this.scrollOffset = 0;
        }
        if (this.scrollOffset < this.viewportHeight - this.contentHeight) {
          this.scrollOffset = this.viewportHeight - this.contentHeight;
        }
      }

      this.pressedY = y;
    }
  }

  public final void onRelease(int x, int y) {
    // Ends the drag so the next press starts fresh instead of jumping.
    this.pressedY = -1;

    MenuButton.releaseAt(x, y, this.tabButtons);
  }

  private void clearItems() {
    // A rebuilt tab always starts at the top.
    this.scrollOffset = 0;

    for (int i = 0; i < this.items.size(); ++i) {
      Object item = this.items.elementAt(i);
      // Reward strings, badge vectors and null rewards fail instanceof and are just dropped.
      if (item instanceof TextLabel) {
        ((TextLabel) item).release();
      }
    }
    this.items.removeAllElements();
  }

  private void buildOverview() {
    this.clearItems();

    this.mode = 0;

    int rowHeight = Drawing.rowSpacing(-1);
    int y = 0;

    // Every overview row adds a title label at x 5 and a value label at x 272.
    this.items.addElement(new TextLabel(0xFFFFFFFF, Registry.strings.get((short) 294).toUpperCase(), 5, y, 267));
    this.items.addElement(new TextLabel(0xFFFFFFFF, Garage2.wins.getValue() + "/" + Garage2.races.getValue(), 272, y, 123));
    y += rowHeight;

    this.items.addElement(new TextLabel(0xFFFFFFFF, Registry.strings.get((short) 45).toUpperCase(), 5, y, 267));
    // Times use Integer.MAX_VALUE as the unset sentinel and are formatted as [m:]s.mmm.
    this.items.addElement(new TextLabel(0xFFFFFFFF, this.formatTime(Garage2.bestTime.getValue(), Integer.MAX_VALUE, true), 272, y, 123));
    y += rowHeight;

    this.items.addElement(new TextLabel(0xFFFFFFFF, Registry.strings.get((short) 44).toUpperCase(), 5, y, 267));
    this.items.addElement(new TextLabel(0xFFFFFFFF, this.formatTime(Garage2.bestLap.getValue(), Integer.MAX_VALUE, true), 272, y, 123));
    y += rowHeight;

    this.items.addElement(new TextLabel(0xFFFFFFFF, Registry.strings.get((short) 43).toUpperCase(), 5, y, 267));
    this.items.addElement(new TextLabel(0xFFFFFFFF, this.formatTime(Garage2.bestQuarter.getValue(), Integer.MAX_VALUE, true), 272, y, 123));
    y += rowHeight;

    this.items.addElement(new TextLabel(0xFFFFFFFF, Registry.strings.get((short) 366).toUpperCase(), 5, y, 267));
    // Speeds use Integer.MIN_VALUE as the unset sentinel and print as plain integers.
    this.items.addElement(new TextLabel(0xFFFFFFFF, this.formatTime(Garage2.topSpeed.getValue(), Integer.MIN_VALUE, false), 272, y, 123));
    y += rowHeight;

    this.items.addElement(new TextLabel(0xFFFFFFFF, Registry.strings.get((short) 276).toUpperCase(), 5, y, 267));
    this.items.addElement(new TextLabel(0xFFFFFFFF, this.formatTime(Garage2.averageSpeed.getValue(), Integer.MIN_VALUE, false), 272, y, 123));
    y += rowHeight;

    int distanceFeet = Garage2.totalDistance.getValue();
    // The total is split into whole units of 1600 plus a remainder rounded down to quarters of
    // 400; 4000 gives 2 + 2 * 0.25 = 2.5, and metric multiplies by 1.609344 to give 4.02336.
    int distanceMiles = distanceFeet / 1600;
    distanceFeet -= distanceMiles * 1600;
    this.textBuffer.setLength(0);
    float distance = (distanceMiles + distanceFeet / 400 * 0.25f) * (Registry.units.isMetric() ? 1.609344f : 1.0f);
    this.textBuffer.append((int) distance);
    // append fractional part
    int fraction = (int) (distance * 100.0f) % 100;
    this.textBuffer.append('.');
    if (fraction < 10) {
      this.textBuffer.append('0');
    }
    this.textBuffer.append(fraction);
    this.textBuffer
        .append(Registry.units.isMetric() ? Registry.strings.get((short) 184) : Registry.strings.get((short) 222));

    this.items.addElement(new TextLabel(0xFFFFFFFF, Registry.strings.get((short) 367).toUpperCase(), 5, y, 267));
    this.items.addElement(new TextLabel(0xFFFFFFFF, this.textBuffer.toString(), 272, y, 123));
    y += rowHeight;

    this.items.addElement(new TextLabel(0xFFFFFFFF, Registry.strings.get((short) 63).toUpperCase(), 5, y, 267));
    // Completion comes from a service looked up by a lazily resolved class, like the
    // constructor's.
    Class cls = profileClass == null ? (profileClass = loadClass("hd")) : profileClass;
    this.items.addElement(new TextLabel(0xFFFFFFFF, ((ProfileStore) Registry.services.get(cls)).getCompletion() + "%", 272, y, 123));

    // Two items per row.
    this.contentHeight = this.items.size() / 2 * rowHeight;
  }

  private String formatTime(int time, int sentinel, boolean decimal) {
    // A sentinel time yields the placeholder string; otherwise decimal picks plain integer output
    // or the time format below.
    if (time == sentinel) {
      return Registry.strings.get((short) 253);
    }

    if (!decimal) {
      return Integer.toString(time);
    }

    this.textBuffer.setLength(0);

    // Milliseconds to [m:]s.mmm: 75042 gives 1 minute, 15 seconds and 42 ms, printed as
    // "1:15.042", while 5007 prints as "5.007".
    int minutes = time / 60000;
    if (minutes > 0) {
      this.textBuffer.append(minutes).append(':');
      time %= 60000;
    }

    int fullSeconds = time / 1000;
    time %= 1000;

    // Seconds are zero-padded only after minutes, so 62005 prints as "1:02.005".
    if (minutes > 0 && fullSeconds < 10) {
      this.textBuffer.append('0');
    }
    this.textBuffer.append(fullSeconds).append('.');
    // milliseconds always take three digits
    if (time < 100) {
      this.textBuffer.append('0');
    }
    if (time < 10) {
      this.textBuffer.append('0');
    }
    this.textBuffer.append(time);

    return this.textBuffer.toString();
  }

  /**
   * Each category adds 4 items: title label, description label, reward string or null, and a
   * vector of badge data.
   */
  private void buildAchievements() {
    this.clearItems();

    this.mode = this.achievementsMode;

    int y = 0;
    int rowHeight = Drawing.rowSpacing(-1);

    for (int cati = 0; cati < AwardCategory.ALL.length; ++cati) {
      AwardCategory category = AwardCategory.ALL[cati];

      // first locked award of this category, or its last award if all are unlocked
      Award nextAward = null;
      for (int i = 0; i < Award.ALL.length; ++i) {
        if (Award.ALL[i].category == category) {
          nextAward = Award.ALL[i];
          if (!nextAward.isUnlocked()) {
            // next available award found - stop searching
            break;
          }
        }
      }

      // append all available threshold levels for this category

      Vector thresholdLevelsAndStates = new Vector();
      for (int i = 0; i < Award.ALL.length; ++i) {
        if (Award.ALL[i].category == category) {
          thresholdLevelsAndStates.addElement(new Integer(Award.ALL[i].getThreshold()));
          thresholdLevelsAndStates.addElement(Award.ALL[i].isUnlocked() ? Boolean.TRUE : Boolean.FALSE);
        }
      }

      // 20 px per badge, matching paint's badge spacing; the title width shrinks to fit, so 3
      // badges leave 350 - 60 = 290.
      int badgesWidth = thresholdLevelsAndStates.size() / 2 * 20;
      int col1 = 5;

      TextLabel label = new TextLabel(0xFFFFFFFF, nextAward.getTitle(), col1, y, 350 - badgesWidth);
      label.setTextColor(0xFFFFFF00);
      this.items.addElement(label);
      y += rowHeight;

      String progressPostfix = "";
      // Progress is shown only for multi-step awards, e.g. " (3/10)".
      if (nextAward.total > 1) {
        progressPostfix = " (" + nextAward.getProgress() + "/" + nextAward.total + ")";
      }

      this.items.addElement(
          new TextLabel(0xFFFFFFFF, nextAward.getName() + progressPostfix + ".", col1, y, 350));
      y += rowHeight;

      // Unlocked awards store null, so paint skips the reward column.
      this.items.addElement(nextAward.isUnlocked() ? null : "+" + nextAward.reward);
      this.items.addElement(thresholdLevelsAndStates);
    }

    // Four items span two rows, so size()/2 rows of height.
    this.contentHeight = this.items.size() / 2 * rowHeight;
  }

  private static Class loadClass(String name) {
    try {
      // ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError, so callers need
      // no try block.
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
