/*
 * Runs a popup screen for browsing and buying trucks. init builds the buttons, labels and panels
 * and shows the truck that garageData reports as selected, and selectCar refreshes the sprite,
 * label, stats, price, button states and bottom text each time the shown truck changes. Pointer
 * and key input goes to the tab bar and to two MenuItem groups, and pressed items come back
 * through handle, which steps through carSequence, opens the list, starts a test drive or begins a
 * purchase whose dialog answer reaches onEvent. init must run before paint or input, and release
 * frees what init and selectCar built.
 */
package unnamed;

import com.telrilin.dragracing.DragRacing4x4;
import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class jo implements Screen, EventCallback, Handler {

    /**
     * Both are looked up in GameApp.registry by Class in the constructor, before init runs.
     */
    private ShopTruckList garageData;
    private lo economy;

    private Image shopBackground;

    private Backdrop truckSprite;
    private TextLabel infoPanel;
    private MenuScreen tabBar;
    
    private StatsPanel statsPanel;

    /**
     * Wrapped shop text, built by the first selectCar after construction or release and reused
     * after that.
     */
    private Vector shopItems;
    /**
     * Lines drawn in the bottom box: either shopItems itself or a bonus truck's own wrapped text.
     */
    private Vector currentTexts;
    /**
     * Read by index in handle: [0] opens ItemPagerScreen, [1] starts the test drive, and [2] runs
     * the purchase check.
     */
    private MenuItem[] mainButtons;
    private TextLabel[] labels;
    private MenuItem[] navButtons;

    private Driver selectedCar;
    private Vector carSequence;
    private String priceText;

    /**
     * Holds mainButtons, navButtons or tabBar, and is compared by reference to route keys.
     */
    private Object focusedGroup;

    public jo() {
        // Each Class is looked up once and then cached in a static field for all later instances.
        Class cls = shopTruckListClass == null ? (shopTruckListClass = loadClass("unnamed.ShopTruckList")) : shopTruckListClass;
        garageData = (ShopTruckList)GameApp.registry.get(cls);

        cls = loClass == null ? (loClass = loadClass("unnamed.lo")) : loClass;
        economy = (lo)GameApp.registry.get(cls);
    }

    public final void init()
    {
        UiTiles.loadButtons();
        UiTiles.loadLogos();

        shopBackground = GameCanvas.loadImage("shop.png");

        tabBar = new MenuScreen(false, true);
        statsPanel = new StatsPanel(0, 50);
        truckSprite = new Backdrop();
        infoPanel = new TextLabel(0, "", 115, 67, 120);

        int buttonWidth = UiTiles.getButtonWidth(115);
        // Right-aligns the button column 10 px from the right edge of the 320 px screen;
        // buttonWidth 90 gives x 220.
        final int buttonX = 320 - buttonWidth - 10;
        int y = tabBar.panelHeight + 6;

        MenuItem allTrucksButton = new MenuItem(115, this);
        mainButtons = (MenuItem[])allTrucksButton.append(mainButtons);
        allTrucksButton.setPosition(buttonX, y);

        y += allTrucksButton.height;
        // The label is 20 px wider than its button and starts 10 px to its left, so it stays
        // centred under the button.
        TextLabel allTrucksLabel = new TextLabel(-1, GameApp.strings.getString((short) 58), buttonX - 10, y, buttonWidth + 20);
        labels = (TextLabel[])allTrucksLabel.append(labels);
        allTrucksLabel.setColor(0xffffff00);
        
        y += allTrucksLabel.height;

        MenuItem testDriveButton = new MenuItem(114, this);
        mainButtons = (MenuItem[])testDriveButton.append(mainButtons);
        testDriveButton.setPosition(buttonX, y);

        y += testDriveButton.height;
        TextLabel testDriveLabel = new TextLabel(-1, GameApp.strings.getString((short) 379), buttonX - 10, y, buttonWidth + 20);
        labels = (TextLabel[])testDriveLabel.append(labels);
        testDriveLabel.setColor(0xffffff00);

        MenuItem buyButton = new MenuItem(0, GameApp.strings.getString((short) 56), 70, this);
        mainButtons = (MenuItem[])buyButton.append(mainButtons);

        // Pins the buy button 10 px from the right and bottom of the 320x240 screen. It starts
        // focused, so mainButtons is the active group.
        buyButton.setPosition(310 - buyButton.width, 230 - buyButton.height);
        buyButton.focus();
        focusedGroup = mainButtons;

        // Both arrows start out alike; [1] is then turned left and placed left of infoPanel, and
        // [0] is placed on its right.
        navButtons = (MenuItem[])(new MenuItem(4, this)).append(navButtons);
        navButtons = (MenuItem[])(new MenuItem(4, this)).append(navButtons);

        navButtons[1].setAnchor(2); // points left
        navButtons[1].setPosition(infoPanel.x - navButtons[1].width, infoPanel.y + (infoPanel.height - navButtons[1].height) / 2);

        navButtons[0].setPosition(infoPanel.x + infoPanel.width, infoPanel.y + (infoPanel.height - navButtons[0].height) / 2);
        // The right arrow holds focus from the start but shows its border only once keys move
        // focus to navButtons.
        navButtons[0].showFocusBorder = false;
        navButtons[0].focus();

        navButtons[1].wideHitArea = true;
        navButtons[0].wideHitArea = true;

        // Arrow navigation uses indexOf, so the selected truck must be one of carSequence's
        // elements.
        carSequence = garageData.getTrucks();
        selectCar(garageData.getSelectedTruck());
    }

    public final void release()
    {
        GameCanvas.releaseImage(shopBackground);

        tabBar.releaseButtons();

        statsPanel.release();
        truckSprite.release();
        infoPanel.release();

        ContainerView.disposeItems(mainButtons);
        ContainerView.disposeItems(labels);
        ContainerView.disposeItems(navButtons);
        // Relies on selectCar having run, since it is the only place shopItems and currentTexts
        // get filled. The emptied shopItems is dropped, so the next selectCar wraps it again.
        shopItems.removeAllElements();
        shopItems = null;
        currentTexts.removeAllElements();
    }

    public final void paint(Graphics g, long tick)
    {
        // Layers are drawn in order, so the tab bar's screen layer, drawn last, lies over
        // everything else.
        g.drawImage(shopBackground, 160, 120, 3);
        truckSprite.paint(g);
        infoPanel.paint(g, tick);

        // The logo is centred over infoPanel, 17 px above its top.
        UiTiles.drawLogo(g, selectedCar.tuning.logo, infoPanel.x + infoPanel.width / 2, infoPanel.y - 17, 3);

        ContainerView.paintItems(g, tick, mainButtons);
        
        ContainerView.paintItems(g, tick, labels);
        ContainerView.paintItems(g, tick, navButtons);

        // The price is right-aligned to x 310 and drawn 12 px above mainButtons[2].
        int x1 = 310 - TextRenderer.measure(priceText);
        int y1 = mainButtons[2].y - 6 - 6;

        // Bonus trucks show the linked item's name and subtitle in place of the price.
        if(selectedCar.isBonusType())
        {
            CarSpec item = GameCanvas.findItemByCode(selectedCar.getBonusKind());
            if(item != null)
                TextRenderer.drawText(g,item.getName()+item.getSubtitle(),310,y1,10);
            UiTiles.drawButton(g, 9, infoPanel.x - 25, infoPanel.y + infoPanel.height + 2, 0, 20);
        } else
        {
            TextRenderer.setColor(-1);
            TextRenderer.drawText(g, priceText, x1, y1, 6);
            UiTiles.drawButton(g, 3, x1 - 2, y1, 0, 10);
        }
        
        statsPanel.paint(g, tick);

        tabBar.paintHud(g, tick);

        // 13 pixels per text line
        int vOffset = currentTexts.size() * 13 + 1;
        // With 3 lines vOffset is 40, so the box call gets 197 and 41 and the text starts at y
        // 199; the width passed here is the same wrap width selectCar uses.
        UiTiles.drawTiledRect(g, 1, 2, 240 - vOffset - 3, mainButtons[2].x - 6, vOffset + 1);
        TextRenderer.setColor(selectedCar.isBonusType() ? 0xffffff00 : -1);
        int textY = 240 - vOffset - 1;
        for(int i = 0; i < currentTexts.size(); i++)
        {
            TextRenderer.drawText(g, (String)currentTexts.elementAt(i), mainButtons[2].x/2, textY, 17);  // top, horizontally centered
            textY += 13;
        }

        tabBar.paintScreen(g, tick);
    }

    public final void onPointerDragged(int x, int y)
    {
        // Each target is tried in turn, and the first one that takes the point stops the rest.
        if(!tabBar.pointerPressed(x, y) && !MenuItem.pressAt(x, y, mainButtons))
            MenuItem.pressAt(x, y, navButtons);
    }

    public final void onPointerReleased(int x, int y)
    {
        if(!tabBar.pointerReleased(x, y) && !MenuItem.releaseAt(x, y, mainButtons))
            MenuItem.releaseAt(x, y, navButtons);
    }

    public final void onKeyReleased(int key)
    {
    }

    public final void onKeyPressed(int key)
    {
        // The tab bar sees every key first; after that, only the group named by focusedGroup gets
        // it.
        if(tabBar.keyPressed(key))
         return;
        if(focusedGroup == mainButtons && MenuItem.handleKey(key, mainButtons, false))
            return;
        if(focusedGroup == navButtons && MenuItem.handleKey(key, navButtons, true))
            return;
        // Keys -8 and -7 close the screen through changeScreen(null); any key other than 1 and 6
        // stops here.
        if(key != -8 && key != -7) {
            // 1 and 6 move the focus between the button groups and the bottom bar
            if (key != 1 && key != 6)
                return;
            // Key 1 cycles from tabBar to mainButtons, then navButtons, then back to tabBar, and
            // key 6 goes the other way.
            if(focusedGroup == tabBar)
            {
                if(key == 1)
                {
                    focusedGroup = mainButtons;
                    // Arriving from the tab bar focuses mainButtons[2], while arriving from the
                    // arrows focuses mainButtons[0].
                    mainButtons[2].focus();
                } else
                {
                    focusedGroup = navButtons;
                    MenuItem.findFocused(navButtons).showFocusBorder = true;
                }
            } else
            {
                if(focusedGroup == mainButtons)
                {
                    // Leaving mainButtons blurs its focused item, while leaving navButtons only
                    // hides the border, so the arrow keeps its focus for a later return.
                    MenuItem.findFocused(mainButtons).blur();
                    if(key == 1)
                    {
                        focusedGroup = navButtons;
                        MenuItem.findFocused(navButtons).showFocusBorder = true;
                    } 
                    else
                    {
                        focusedGroup = tabBar;
                        tabBar.setVisible(true);
                    }
                } else
                if(focusedGroup == navButtons)
                {
                    MenuItem.findFocused(navButtons).showFocusBorder = false;
                    if(key == 1)
                    {
                        focusedGroup = tabBar;
                        tabBar.setVisible(true);
                    } 
                    else
                    {
                        focusedGroup = mainButtons;
                        mainButtons[0].focus();
                    }
                }
                return;
            }
        } else
        {
            GameCanvas.changeScreen(null);
            return;
        }
    }

    public final boolean isPopup()
    {
        return true;
    }

    public final void handle(Object o)
    {
        int index;
        if(o == navButtons[1])
        {
            // At the first truck the left arrow does nothing, just as the right arrow does nothing
            // at the last.
            if(carSequence.firstElement() != selectedCar)
            {
                index = carSequence.indexOf(selectedCar);
                selectCar((Driver)carSequence.elementAt(index - 1));
            }
            return;
        }
        
        if(o == navButtons[0])
        {
            if(carSequence.lastElement() != selectedCar)
            {
            	index = carSequence.indexOf(selectedCar);
            	selectCar((Driver)carSequence.elementAt(index + 1));
            }
            return;
        }
        if(o == mainButtons[1])
        {
            // Enters location 0 before handing the registry's dy instance TEST_DRIVE, 400 and
            // null.
            GameState.enterLocation(0);
            Class cls = dyClass == null ? (dyClass = loadClass("unnamed.dy")) : dyClass;
            dy race = (dy)GameApp.registry.get(cls);
            race.start(ShortValues.TEST_DRIVE, 400, null);
            return;
        }
        if(o == mainButtons[0])
        {
            // Hands the whole sequence to ItemPagerScreen through its static field before switching
            // screens.
            ItemPagerScreen.items = carSequence;
            Class cls1 = itemPagerClass == null ? (itemPagerClass = loadClass("unnamed.ItemPagerScreen")) : itemPagerClass;
            GameCanvas.changeScreen(cls1);
            return;
        }
        // Bonus trucks open the linked item, or show text 332 when it cannot be found. Others open
        // a confirm dialog when money covers getPrice, which is also the price shown; otherwise the
        // bar switches to mode 3.
        if(o == mainButtons[2])
        {
            if(selectedCar.isBonusType())
            {
                CarSpec item = GameCanvas.findItemByCode(selectedCar.getBonusKind());
                if(item == null)
                {
                    GameCanvas.showMessage(GameApp.strings.getString((short) 332), 3000);
                } else
                {
                    GameCanvas.selectItem(item);
                }
            } else
            if(lo.getMoney() >= selectedCar.getPrice())
            {
            	// Passes this screen as the dialog's EventCallback, whose onEvent handles the
            	// name.
            	DragRacing4x4.instance.showDialog(0, GameApp.strings.getString((short) 237), selectedCar.getLabel(), this);
            } else
            {
                tabBar.setMode(3);
            }
        }
    }

    public final void onEvent(int id, String text, boolean flag)
    {
        // Cancel in the name dialog buys nothing.
        if (!flag)
            return;
        // Names longer than 20 chars are cut to 20: a 25-char name keeps its first 20 chars, and a
        // 20-char name stays whole.
        String title = text.length()>20?text.substring(0,20):text;
        // A failed buyTruck keeps the screen open and sets mode 3, the same as when lo.getMoney()
        // falls short in handle.
        if(economy.buyTruck(selectedCar.tuning, title))
        {
            GameCanvas.changeScreen((Class) null);
            return;  
        } else
        {
            tabBar.setMode(3);
            return;
        }
    }

    private void selectCar(Driver keys)
    {
        selectedCar = keys;
        // Records the truck's id in garageData, then refreshes the sprite, label and stats from
        // the same Driver.
        garageData.setSelectedTruck((keys).getCarId());
        truckSprite.setCar(keys);
        // Centres the sprite horizontally on infoPanel at y 180.
        truckSprite.setPosition(infoPanel.x + infoPanel.width / 2 - truckSprite.getWidth() / 2, 180);
        infoPanel.setText(keys.getLabel(), true);
        statsPanel.updateStats(keys, null, null);

    	priceText = Integer.toString(selectedCar.getPrice());

        // Each arrow is disabled at its own end of the list.
        navButtons[1].setEnabled(carSequence.firstElement() != keys);
        navButtons[0].setEnabled(carSequence.lastElement() != keys);
        
        // When the arrows hold key focus, focus moves off an arrow that was just disabled onto the
        // other one.
        if(focusedGroup == navButtons)
        {
            if(carSequence.firstElement() == keys)
            {
                navButtons[1].blur();
                navButtons[0].focus();
            } else
            if(carSequence.lastElement() == keys)
            {
                navButtons[0].blur();
                navButtons[1].focus();
            }
        }
        // buy
        mainButtons[1].setEnabled(lo.getMoney() >= keys.getPrice() || keys.isBonusType());

        // Must match the width of the text box that paint draws.
        int wrapWidth = mainButtons[2].x - 6;
        // The shop text is wrapped once and kept until release; later calls reuse the same Vector.
        if (shopItems == null)
        	shopItems = TextRenderer.wrap(GameApp.screenTexts.getList(joClass==null? (joClass = loadClass("unnamed.jo")) : joClass), wrapWidth);
		// Bonus trucks get a text chosen by car id, wrapped fresh on each selection, and return
		// early so shopItems is left untouched.
		if (keys.isBonusType()) {
	        String text;
	        Driver selectedTruck = keys;
	        if (keys.isBonusType()) {
                switch (selectedTruck.getCarId()) {
	            case 34:
	                text = GameApp.strings.getString((short) 493);
	                break;
	            case 35:
	                text = GameApp.strings.getString((short) 495);
	                break;
	            case 36:
	                text = GameApp.strings.getString((short) 492);
	                break;
	            default:
	                text = null;
	                break;
	            }
	        } else {
	            text = null;
	        }
            currentTexts = TextRenderer.wrap(text, wrapWidth);
            return;
        }
        // Clears a previous bonus text but never shopItems, which stays in use until release.
        if (currentTexts != null && currentTexts != shopItems)
            currentTexts.removeAllElements();
        currentTexts = shopItems;
    }

    /**
     * Cached Class objects, shared by every instance and filled on first use.
     */
    private static Class shopTruckListClass;
    private static Class loClass;
    private static Class dyClass;
    private static Class itemPagerClass;
    private static Class joClass;

    private static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            // Rethrows as an unchecked error, so callers need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
