/*
 * Shows the Driver entries of the shared static items vector as pages of up to four car tiles,
 * laid out two rows by two columns, with previous and next buttons and a row of page dots. init
 * builds the header and buttons, counts the pages and calls showPage(0). showPage releases the old
 * tiles and labels and lays out the new ones, and paint draws from that stored layout. Key and
 * pointer events move the selection between the tiles and the header, tracked by focus. The
 * buttons call back into handle, which changes the page, while firing the selected tile hands its
 * car on and closes the screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;

public class ItemPagerScreen implements Screen, Handler {

    /**
     * Pixel size of each tile's frame; all layout assumes a 320 by 240 screen.
     */
    private static final int WIDTH_SLOT = 125;
    private static final int HEIGHT_SLOT = 80;
    /**
     * SLOT_COUNT is both the length of slots and the page size; key navigation treats indices
     * below SLOT_COLUMN_COUNT as the top row and the rest as the bottom row.
     */
    private static final int SLOT_COUNT = 4;
    private static final int SLOTS_PER_PAGE = 4;
    /**
     * Gap between a car sprite's anchor and the frame bottom, also used as the margin under the
     * page dots.
     */
    private static final int SLOT_PADDING = 2;

    private static final int SLOT_ROW_COUNT = 2;
    /**
     * Four slots in two rows gives two columns.
     */
    private static final int SLOT_COLUMN_COUNT = SLOT_COUNT / SLOT_ROW_COUNT;


    /**
     * Shared by every instance and set from outside; init replaces null with an empty vector,
     * showPage casts each element to Driver, and handle compares the vector by identity with the
     * truck list's own.
     */
    public static Vector items;
    /**
     * Slot j holds items[currentPage * 4 + j]; slots past pageItemCount stay null, and paint and
     * hit tests skip them.
     */
    private static Backdrop[] slots;
    private static TextLabel[] labels;
    /**
     * Set to -1 by init so that showPage(0) never matches it and always lays the page out.
     */
    private int currentPage;

    private int pageCount;
    private int pageItemCount; //list size of current page
    private int selectedSlot = 0; //selected slot on the current page, 0-3

    private MenuScreen header;
    private MenuItem prevButton;
    private MenuItem nextButton;
    private Object focus; //the header while it holds the focus, null while a slot holds it

    /**
     * Must run before paint or any input; it recreates slots on every call, while header, buttons
     * and items are reused or replaced here.
     */
    public final void init() {
        //set header and buttons
        header = new MenuScreen(false, true);
        prevButton = new MenuItem(4, this);
        prevButton.setAnchor(2);
        prevButton.wideHitArea = true;
        nextButton = new MenuItem(4, this);
        nextButton.wideHitArea = true;

        if (items == null) {
            items = new Vector();
        }
        slots = new Backdrop[SLOT_COUNT];
        // Forces the following showPage(0) past its page != currentPage check.
        currentPage = -1;
        // Ceiling division: 9 items give 2 + 1 = 3 pages, 8 give 2, and 0 give 0 pages, which
        // leaves both buttons disabled.
        pageCount = items.size() / SLOTS_PER_PAGE + (items.size() % SLOTS_PER_PAGE == 0 ? 0 : 1);
        showPage(0);
    }

    /**
     * Does nothing when the page is already shown; otherwise it rebuilds the tiles and labels,
     * places the buttons and clamps selectedSlot.
     */
    private void showPage(int page) {
        if (page != currentPage) {
            currentPage = page;

            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    slots[i].release();
                    slots[i] = null;
                }
            }

            // Labels are rebuilt as a fresh chain below, so the old chain is disposed first.
            ContainerView.disposeItems(labels);
            labels = null;
            final int startIndex = page * SLOTS_PER_PAGE;
            // The last page may be partial: with 9 items, page 2 gives startIndex 8, endIndex 9
            // and one item.
            final int endIndex = Math.min(startIndex + SLOTS_PER_PAGE, items.size());
            
            pageItemCount = endIndex - startIndex;

            final int paddingY = 10;
            // Height under the header less 10 pixels of padding; the width leaves four
            // paging-button widths free at the sides.
            final int availableHeight = 240 - header.panelHeight - paddingY;
            final int textButtonWidth = UiTiles.getButtonWidth(4) * 2;
            final int availableWidth = 320 - textButtonWidth * 2;
            // With items on both rows, the leftover height is split into three equal gaps (above,
            // between, below); with one row, the tile is centred in it. The extra 1 pads each gap.
            final int verticalSpace = 1 + (pageItemCount > SLOT_ROW_COUNT ?
                (availableHeight - HEIGHT_SLOT * SLOT_ROW_COUNT) / (SLOT_ROW_COUNT + 1) :
                (availableHeight - HEIGHT_SLOT) / 2);
            // Same split horizontally: if availableWidth were 280, two columns leave (280 - 250) /
            // 3 = 10, plus 1 gives 11; a single item is centred instead.
            final int horizontalSpace = 1 + (pageItemCount > 1 ?
                (availableWidth - WIDTH_SLOT * SLOT_COLUMN_COUNT) / (SLOT_COLUMN_COUNT + 1) :
                (availableWidth - WIDTH_SLOT) / 2);
            // The grid width counts only the gap between the two columns, so startX centres the
            // grid: with the 11 above, gridWidth is 261 and startX is (320 - 261) / 2 = 29.
            final int gridWidth = pageItemCount > 1 ?
                horizontalSpace + WIDTH_SLOT * SLOT_COLUMN_COUNT :
                WIDTH_SLOT;
            final int startX = (320 - gridWidth) / 2;

            int itemX = startX;
            int itemY = header.panelHeight + verticalSpace;

            // i walks the items of this page while j walks the slots.
            for (int i = startIndex, j = 0; i < startIndex + pageItemCount; i++, j++) {
                slots[j] = new Backdrop();
                slots[j].smallSprites = true;
                slots[j].setCar((Driver) items.elementAt(i));
                // A Backdrop's position is its sprite anchor, centred in the tile with its bottom
                // SLOT_PADDING above the frame bottom; paint and the pointer hit tests invert this
                // formula to recover the tile's top-left.
                slots[j].setPosition(itemX + (WIDTH_SLOT - slots[j].getWidth()) / 2, itemY + HEIGHT_SLOT - SLOT_PADDING);
                // The label sits 20 pixels below the tile top and is 5 pixels narrower than the
                // tile; the array returned by append replaces labels.
                labels = (TextLabel[]) new TextLabel(-1, slots[j].car.getLabel(), itemX + 2, itemY + 20, WIDTH_SLOT - 5).append(labels);

                // Only j == 1 wraps, so slots 2 and 3 start on the second row; the advance after j
                // == 3 is never used.
                if (j == SLOT_COLUMN_COUNT - 1) {
                    itemX = startX;
                    itemY += verticalSpace + HEIGHT_SLOT;
                } else {
                    itemX += horizontalSpace + WIDTH_SLOT;
                }
            }

            // prevButton is centred horizontally in the margin left of the grid and vertically in
            // the available height; nextButton mirrors it on the right.
            final int buttonX = (startX - UiTiles.getButtonWidth(4)) / 2;
            final int buttonY = header.panelHeight + (availableHeight - UiTiles.getButtonHeight(4)) / 2;
            prevButton.setPosition(buttonX, buttonY);
            nextButton.setPosition(320 - UiTiles.getButtonWidth(4) - buttonX, buttonY);
            // prevButton is disabled on the first page and nextButton on the last; with 0 pages
            // both are disabled.
            prevButton.setEnabled(currentPage != 0);
            nextButton.setEnabled(currentPage < pageCount - 1);

            // Keeps the selection inside a shorter page: slot 3 selected on a page of one item
            // becomes 0. A page of no items sets it to -1, so no tile is highlighted.
            if (selectedSlot > pageItemCount - 1) {
                selectedSlot = pageItemCount - 1;
            }
        }
    }

    /**
     * Frees the header buttons, labels and tiles; the slots array itself stays, so init must run
     * again before reuse.
     */
    public final void release() {
        header.releaseButtons();
        ContainerView.disposeItems(labels);
        labels = null;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                slots[i].release();
                slots[i] = null;
            }
        }
    }

    /**
     * Drawing order matters: black background, header HUD, tiles, labels, page dots and buttons,
     * then the header screen last so that it is drawn over everything else.
     */
    public final void paint(Graphics g, long dt) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        header.paintHud(g, dt);
        for (int j = 0; j < slots.length; j++) {
            Backdrop tile;
            if ((tile = slots[j]) != null) {

                // Bonus-type cars always get their own fill. A selected tile gets a highlight
                // fill, and its frame takes the highlight colour only while focus is null; when
                // the header holds focus, the frame matches the fill.
                int fillColor = 0, frameColor = 11842228;
                if (tile.car.isBonusType()) {
                    if (j == selectedSlot) {
                        fillColor = 419333;
                        frameColor = focus == null ? 4584515 : fillColor;
                    } else {
                        fillColor = 5528064;
                        frameColor = 15925040;
                    }
                } else if (j == selectedSlot) {
                    fillColor = 1127754;
                    frameColor = focus == null ? 48887 : fillColor;
                }

                // Inverts the setPosition formula from showPage to get the tile's top-left corner.
                int x = tile.x - (WIDTH_SLOT - tile.getWidth()) / 2;
                int y = tile.y - HEIGHT_SLOT + SLOT_PADDING;
                g.setColor(fillColor);
                g.fillRect(x, y, WIDTH_SLOT, HEIGHT_SLOT);
                g.setColor(frameColor);

                g.drawRect(x, y, WIDTH_SLOT, HEIGHT_SLOT);
                // A second rectangle one pixel inside gives the frame a thickness of two pixels.
                g.drawRect(x+1, y+1, WIDTH_SLOT-2, HEIGHT_SLOT-2);
                
                UiTiles.drawLogo(g, tile.car.tuning.logo, x + 2, y + 2, 20);

                // A box 12 pixels wide at the top-right corner holds the car's max level, drawn in
                // its accent colour.
                int levelBoxWidth = 13 + 1;
                // The level colour index is getMaxLevel() - 1, clamped into the colour table, so
                // levels outside it reuse the end colours.
                g.setColor(ColorUtils.accentColors[Math.max(0, Math.min(ColorUtils.accentColors.length - 1, slots[j].car.getMaxLevel() - 1))]);
                g.fillRect(x + WIDTH_SLOT - levelBoxWidth, y + 2, levelBoxWidth - 2, 14);
                TextRenderer.drawText(g, Integer.toString(slots[j].car.getMaxLevel()), x + WIDTH_SLOT - 2 - 6, y + 4 + 6, 3);

                slots[j].paint(g);
            }
        }

        ContainerView.paintItems(g, dt, labels);
        //paging
        int dotStep=12;
        int dotRadius=4;
        // Centres pageCount dots 12 pixels apart: 3 pages give a first centre at (320 - 36) / 2 +
        // 4 = 146, then 158 and 170.
        int dotX = (320-(pageCount*dotStep))/2+dotRadius;
        // The dots' top edge is at 230, so the 8-pixel dots end 2 pixels above the screen bottom.
        int dotY = 240 - (dotRadius * 2 + SLOT_PADDING);

        g.setColor(11842228);
        for (int i = 0; i < pageCount; i++) {
            // The current page's dot is filled and the others are outlined.
            if (i == currentPage) {
                g.fillArc(dotX - dotRadius, dotY, dotRadius * 2, dotRadius * 2, 0, 360);
            } else {
                g.drawArc(dotX - dotRadius, dotY, dotRadius * 2, dotRadius * 2, 0, 360);
            }
            dotX += dotStep;
        }
        
        prevButton.paint(g, dt);
        nextButton.paint(g, dt);
        header.paintScreen(g, dt);
    }

    public final void onKeyPressed(final int keyCode) {
        // The header gets the key first; a key it consumes goes no further.
        if (header.keyPressed(keyCode)) {
            return; //modal
        }
        
        // These two key codes close the screen through changeScreen(null).
        if (keyCode == -8 || keyCode == -7){
            GameCanvas.changeScreen(null);
        }
        
        // While the header holds focus, only UP and DOWN act, and both return focus to a slot.
        // DOWN enters the top row (slot 3 becomes 1 when there are more than two items); UP enters
        // the bottom row, clamped to the last item (slot 1 with three items becomes 2).
        if (focus == header) {
            if (keyCode == Canvas.DOWN) {
                focus = null; //reset to idle hot item
                if (pageItemCount > SLOT_COLUMN_COUNT && selectedSlot > SLOT_COLUMN_COUNT - 1) {
                    selectedSlot -= SLOT_COLUMN_COUNT; //from header to the first line
                }
            } else if (keyCode == Canvas.UP) {
                focus = null;//reset to idle hot item
                if (pageItemCount > SLOT_COLUMN_COUNT && selectedSlot < SLOT_COLUMN_COUNT) {
                    selectedSlot = Math.min(selectedSlot + SLOT_COLUMN_COUNT, pageItemCount - 1); //from header to the last line
                }
            }
            return;
        }

        //running in focus Items mode
        if (keyCode == Canvas.LEFT) {//left key
            // From the left column, LEFT activates prevButton; otherwise it moves to the left tile
            // of the same row, so 1 becomes 0 and 3 becomes 2.
            if (selectedSlot == 0 || selectedSlot == SLOT_COLUMN_COUNT) {//on the left items
                prevButton.activate();
            } else {
                selectedSlot = selectedSlot < SLOT_COLUMN_COUNT ? 0 : SLOT_COLUMN_COUNT; //first or second row lefts
            }
        } else if (keyCode == Canvas.RIGHT) {
            // From the right column, RIGHT activates nextButton; otherwise it moves right within
            // the row, clamped to the last item: slot 0 with three items becomes 1, while slot 2
            // stays at min(3, 2) = 2.
            if (selectedSlot == SLOT_COLUMN_COUNT - 1 || selectedSlot == SLOT_COUNT - 1) {//on the right items
                nextButton.activate();
            } else if (pageItemCount > 1) {
                selectedSlot = Math.min(selectedSlot > SLOT_COLUMN_COUNT - 1 ? SLOT_COUNT - 1 : SLOT_COLUMN_COUNT - 1, pageItemCount - 1); //first or second row rights
            }
        } else if (keyCode == Canvas.UP) {
            // UP leaves the bottom row for the top when both rows exist; otherwise focus moves to
            // the header, which is made visible.
            if (pageItemCount > SLOT_COLUMN_COUNT && selectedSlot - SLOT_COLUMN_COUNT >= 0) {
                selectedSlot -= SLOT_COLUMN_COUNT; //from the second to first line
            } else {
                focus = header;
                header.setVisible(true);
            }
        } else if (keyCode == Canvas.DOWN) {
            // DOWN goes from the top row to the same column below, clamped: slot 1 with three
            // items becomes 2; without a second row, focus moves to the header.
            if (pageItemCount > SLOT_COLUMN_COUNT && selectedSlot + SLOT_COLUMN_COUNT <= SLOT_COUNT - 1) {
                selectedSlot = Math.min(selectedSlot + SLOT_COLUMN_COUNT, pageItemCount - 1);//from the first to second line
            } else {
                focus = header;
                header.setVisible(true);
            }
        } else if ((keyCode == Canvas.FIRE || keyCode == -6) && pageItemCount > 0) {//fire key
            handle(null);
        }
    }

    public final void onKeyReleased(int keyCode) {
    }

    /**
     * The header and buttons are tested first, and a hit on any of them gives focus to the header;
     * otherwise the tile under the point is selected with focus null, and a miss gives focus to
     * the header.
     */
    public final void onPointerDragged(int x, int y) {
        if (header.pointerPressed(x, y) || prevButton.onPress(x, y) || nextButton.onPress(x, y)) {
            focus = header;
            return;
        }

        for (int i = 0; i < slots.length; i++) {
            Backdrop tile;
            if ((tile = slots[i]) != null) {
                int sx = tile.x - (WIDTH_SLOT - tile.getWidth()) / 2;
                int sy = tile.y - HEIGHT_SLOT + SLOT_PADDING;
                if (x >= sx && x <= sx + WIDTH_SLOT && y >= sy && y <= sy + HEIGHT_SLOT) {
                    focus = null;
                    selectedSlot = i;
                    return;
                }
            }
        }
        focus = header;
    }

    public final void onPointerReleased(int x, int y) {
        // A release consumed by the header or either button ends here.
        if (header.pointerReleased(x, y) || prevButton.onRelease(x, y) || nextButton.onRelease(x, y)) {
            return;
        }

        for (int i = 0; i < slots.length; i++) {
            Backdrop tile;
            if ((tile = slots[i]) != null) {
                int sx = tile.x - (WIDTH_SLOT - tile.getWidth()) / 2;
                int sy = tile.y - HEIGHT_SLOT + SLOT_PADDING;
                if (x >= sx && x <= sx + WIDTH_SLOT && y >= sy && y <= sy + HEIGHT_SLOT) {
                    // A release over a tile fires it only when that tile is already selected, for
                    // example by an earlier drag or a key, so a release over an unselected tile
                    // does nothing.
                    if (selectedSlot == i) {
                        handle(null);
                    }
                    return;
                }
            }
        }
    }
    /**
     * Class objects filled on first use by loadClass and used as registry keys.
     */
    private static Class truckListClass;
    private static Class truckManagerClass;

    /**
     * A null item means the selected tile was fired; otherwise prevButton and nextButton are
     * matched by identity, and any other item is ignored.
     */
    public final void handle(final Object item) {
        if (item == null) {//fire on tile
            final ShopTruckList truckList = (ShopTruckList) GameApp.registry.get(
                truckListClass == null ? (truckListClass = loadClass("unnamed.ShopTruckList")) : truckListClass);
            GameApp.registry.get(truckManagerClass == null ? (truckManagerClass = loadClass("unnamed.lo")) : truckManagerClass);
            // When items is the truck list's own vector, the choice is recorded by car id; any
            // other vector has its car passed to lo.setActiveTruck.
            if (items == truckList.getTrucks()) {
                truckList.setSelectedTruck(slots[selectedSlot].car.getCarId());
            } else {
                lo.setActiveTruck(slots[selectedSlot].car);
            }
            GameCanvas.changeScreen(null);
            return;
        }

        if (item == prevButton) {
            // The page stays within 0 to pageCount - 1; showPage ignores a call for the page
            // already shown.
            showPage(Math.max(currentPage - 1, 0));
            return;
        }
        if (item == nextButton) {
            showPage(Math.min(currentPage + 1, pageCount - 1));
        }
    }

    public final boolean isPopup() {
        return true;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so that the
     * callers need no try block.
     */
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
