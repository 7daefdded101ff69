/*
 * Builds a four-column table screen whose rows arrive asynchronously. requestRows shows the banner
 * and asks RecordManager for a level and mode, passing a RowPopulator built with this screen and
 * the level index. The static accessors expose the header cells, the banner and pendingRows to
 * other classes in the package. On its next call, paint releases the old rows, moves any pending
 * rows into rows, and then draws the buttons, the striped header and the body. Pointer and key
 * input is ignored while the banner is visible, except the two back keys.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;

/**
 * Elo ratings table. Eight level buttons pick a level and the list button switches between the
 * world and the country list. Every change sends a new request and keeps the banner busy until
 * rows arrive.
 */
public class TrackSelectScreen implements Screen, Handler {
  private RecordManager recordManager;
  private MenuItem[] levelButtons;
  private MenuItem listButton;
  private int listMode;
  /**
   * Holds either the levelButtons array or listButton and is compared by identity to route key
   * presses.
   */
  private Object focusedControl;
  /**
   * Flat list of TextLabel cells, four per table row in column order.
   */
  private Vector rows;
  /**
   * Replaced from outside through setPendingRows and emptied by paint after its contents are
   * copied into rows.
   */
  private Vector pendingRows;
  private TextLabel[] headerCells;
  private TextLabel[] visibleCells;
  private TextLabel banner;
  private int selectedIndex;
  private int[] columnBounds;
  private static Class recordManagerClass;
  private static Class truckManagerClass;

  public TrackSelectScreen() {
    Class recordManagerType;
    if(recordManagerClass == null) {
      recordManagerType = recordManagerClass = classFor("unnamed.RecordManager");
    } else {
      recordManagerType = recordManagerClass;
    }

    this.recordManager = (RecordManager)GameApp.registry.get(recordManagerType);
    // Mode flag passed with every request and flipped between 1 (world list) and 0 (country list)
    // by the list button.
    this.listMode = 1;
    this.rows = new Vector();
    this.pendingRows = new Vector();
    // x and width of each of the four columns
    this.columnBounds = new int[]{0, 32, 32, 160, 192, 64, 256, 64};
  }

  public final void init() {
    String bannerWord = GameApp.strings.getString((short)208);
    // The banner text is the word from string 208 repeated three times. It sits at a y that
    // centers it in the height left after the bar.
    this.banner = new TextLabel(0, bannerWord + " " + bannerWord + " " + bannerWord + " ", 85, (240 - UiTiles.getBarHeight(0)) / 2, 150);
    this.headerCells = new TextLabel[4];
    this.visibleCells = new TextLabel[4];
    this.headerCells[0] = new TextLabel(-1, "#", 2, 0, 28);
    this.headerCells[1] = new TextLabel(-1, GameApp.strings.getString((short)231), 34, 0, 156);
    this.headerCells[2] = new TextLabel(-1, GameApp.strings.getString((short)298), 194, 0, 60);
    this.headerCells[3] = new TextLabel(-1, GameApp.strings.getString((short)83), 258, 0, 60);
    // The level row sits 8 px plus two frame heights above the bottom of the 240 px screen.
    // Buttons are 35 px apart from x 22, so the eighth starts at 22 + 7 * 35 = 267.
    int buttonY = 240 - 8 - (UiTiles.getFrameHeight(0) << 1);
    int buttonX = 22;
    this.levelButtons = new MenuItem[8];

    for(int index = 0; index < 8; ++index) {
      this.levelButtons[index] = new MenuItem(0, Integer.toString(index + 1), 30, this);
      this.levelButtons[index].setPosition(buttonX, buttonY);
      buttonX += 35;
    }

    // The list button goes one button height plus 5 px below the level row.
    buttonY += 5 + this.levelButtons[0].height;
    this.listButton = new MenuItem(0, GameApp.strings.getString((short)143), 100, this);
    this.listButton.setPosition(110, buttonY);
    Class truckManagerType;
    if(truckManagerClass == null) {
      truckManagerType = truckManagerClass = classFor("unnamed.lo");
    } else {
      truckManagerType = truckManagerClass;
    }

    Driver activeTruck = ((lo)GameApp.registry.get(truckManagerType)).getActiveTruck();
    // Converts the active truck's one-based max level to a button index: level 3 selects index 2.
    // No truck, or a level below 1, gives 0.
    this.selectedIndex = activeTruck == null?0:activeTruck.getMaxLevel() - 1;
    if(this.selectedIndex < 0) {
      this.selectedIndex = 0;
    }

    this.levelButtons[this.selectedIndex].focus();
    this.focusedControl = this.levelButtons;
    this.recordManager.clearCache();
    this.requestRows(this.selectedIndex, this.listMode);
  }

  public final void release() {
    ContainerView.disposeItems(this.levelButtons);
    ContainerView.disposeItems(this.headerCells);
    ContainerView.disposeItems(this.visibleCells);
    this.banner.release();
    this.listButton.release();
    this.clearRows();
  }

  public final void paint(Graphics graphics, long delta) {
    int pos;
    // Pending rows are swapped in here, so the displayed rows change only between frames.
    // clearRows releases the previous labels before the copy.
    if(!this.pendingRows.isEmpty()) {
      this.clearRows();

      for(pos = 0; pos < this.pendingRows.size(); ++pos) {
        this.rows.addElement(this.pendingRows.elementAt(pos));
      }

      this.pendingRows.removeAllElements();
    }

    graphics.setColor(0);
    graphics.fillRect(0, 0, 320, 240);
    ContainerView.paintItems(graphics, delta, this.levelButtons);
    this.listButton.paint(graphics, delta);
    int cellHeight = UiTiles.getBarHeight(-1);

    int column;
    for(column = 0; column < this.headerCells.length; ++column) {
      // Header backgrounds alternate between two colors by column parity.
      graphics.setColor(column % 2 == 0?804616:3103278);
      graphics.fillRect(this.columnBounds[column << 1], 0, this.columnBounds[(column << 1) + 1], cellHeight);
    }

    ContainerView.paintItems(graphics, delta, this.headerCells);
    pos = cellHeight;

    // Each table row uses four cells, so row steps by 4 and row / 4 is the visual row. row % 8 ==
    // 0 picks the shade for even visual rows, for example rows 0 and 8 but not 4.
    for(int row = 0; row < rows.size(); row += 4) {
      // column walks the columnBounds pairs 0, 2, 4 and 6, so column / 2 is the cell index. column
      // % 4 alternates the stripe between neighbouring columns.
      for(column = 0; column < 8; column += 2) {
        graphics.setColor(column % 4 == 0?(row % 8 == 0?658189:4671306):(row % 8 == 0?3223857:6645093));
        graphics.fillRect(this.columnBounds[column], pos, this.columnBounds[column + 1], cellHeight);
        // rows.size() must be a multiple of four for the last row's cells to exist.
        this.visibleCells[column / 2] = (TextLabel)this.rows.elementAt(row + column / 2);
      }

      ContainerView.paintItems(graphics, delta, visibleCells);
      pos += cellHeight;
    }

    this.banner.paint(graphics, delta);
  }

  public final void onPointerDragged(int x, int y) {
    if(!this.banner.visible) {
      // Level buttons are tried first, and the list button gets the press only when no level
      // button was hit.
      if(!MenuItem.pressAt(x, y, this.levelButtons)) {
        this.listButton.onPress(x, y);
      }
    }
  }

  public final void onPointerReleased(int x, int y) {
    if(!this.banner.visible) {
      if(!MenuItem.releaseAt(x, y, this.levelButtons)) {
        this.listButton.onRelease(x, y);
      }
    }
  }

  public final void onKeyReleased(int key) {
  }

  public final void onKeyPressed(int key) {
    // Keys -7 and -8 call changeScreen(null) even while the banner is visible. All other keys are
    // ignored while it is visible.
    if(key == -8 || key == -7) {
      GameCanvas.changeScreen(null);
    }

    if(!this.banner.visible) {
      if(this.focusedControl == this.levelButtons) {
        // This runs before the focus-toggle check, so keys 1 and 6 also reach handleKey while the
        // level row has focus.
        MenuItem.handleKey(key, this.levelButtons, true);
      }

      // Keys 1 and 6 toggle focus between the level row and the list button. Returning focus
      // lands on the selected level.
      if(key == 1 || key == 6) {
        if(this.focusedControl == this.levelButtons) {
          MenuItem.clearFocus(this.levelButtons, true);
          this.listButton.focus();
          this.focusedControl = this.listButton;
        } else {
          this.listButton.blur();
          this.levelButtons[this.selectedIndex].focus();
          this.focusedControl = this.levelButtons;
        }
      } else if((key == 8 || key == -6) && this.focusedControl == this.listButton) {
        this.listButton.activate();
      }

    }
  }

  public final boolean isPopup() {
    return false;
  }

  /**
   * A level button changes the level and the list button flips the mode. Either one triggers a
   * fresh request, and any other source is ignored.
   */
  public final void handle(Object source) {
    int buttonIndex;
    if((buttonIndex = MenuItem.indexOf((MenuItem)source, this.levelButtons)) != -1) {
      this.selectedIndex = buttonIndex;
    } else {
      if(source != this.listButton) {
        return;
      }

      if(this.listMode == 1) {
        this.listMode = 0;
        this.listButton.setText(GameApp.strings.getString((short)302));
      } else {
        this.listMode = 1;
        this.listButton.setText(GameApp.strings.getString((short)143));
      }
    }

    // A mode flip keeps the current level index, and every accepted source sends a new request.
    this.requestRows(this.selectedIndex, this.listMode);
  }

  private void clearRows() {
    for(int index = 0; index < this.rows.size(); ++index) {
      Object row;
      // Only TextLabel entries are released, but every entry is removed afterwards.
      if((row = this.rows.elementAt(index)) instanceof TextLabel) {
        ((TextLabel)row).release();
      }
    }

    this.rows.removeAllElements();
  }

  private void requestRows(int levelIndex, int mode) {
    this.banner.visible = true;
    // The level is sent one-based, so index 2 requests level 3. RowPopulator gets the zero-based
    // index.
    this.recordManager.requestItem(levelIndex + 1, mode, new RowPopulator(this, levelIndex));
  }

  private static Class classFor(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Static accessors give other classes in the package access to private state; setPendingRows
   * returns the Vector it assigned.
   */
  static TextLabel[] getHeaderCells(TrackSelectScreen screen) {
    return screen.headerCells;
  }

  static Vector setPendingRows(TrackSelectScreen screen, Vector rows) {
    return screen.pendingRows = rows;
  }

  static TextLabel getBanner(TrackSelectScreen screen) {
    return screen.banner;
  }
}
