package unnamed;

import com.telrilin.dragracing.DragRacing4x4;
import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Popup for browsing the trucks from garageData and buying one. Keys and pointer move focus
 * between three groups: the main buttons, the two arrows and the bottom bar.
 */
public class jo implements Renderable, PointerListener, ActionListener {

    private aj garageData;
    private lo economy;

    private Image shopBackground;

    private CarNameBanner backdrop;
    private TableCell infoPanel;
    private BottomBar tabBar;
    
    private CarInfoPanel carList;

    private Vector shopItems;
    private Vector currentTexts;
    private MenuButton[] mainButtons;
    private TableCell[] labels;
    private MenuButton[] navButtons;

    private Car selectedCar;
    private Vector carSequence;
    private String priceText;

    private Object focusedGroup;

    /**
     * Class objects are cached in statics so each name is resolved only once.
     */
    public jo() {
        Class cls = garageDataClass == null ? (garageDataClass = loadClass("aj")) : garageDataClass;
        garageData = (aj)GameContext2.mainScreen.getScreen(cls);

        cls = economyClass == null ? (economyClass = loadClass("lo")) : economyClass;
        economy = (lo)GameContext2.mainScreen.getScreen(cls);
    }

    public final void init()
    {
        UiTiles.loadButtons();
        UiTiles.loadLogos();

        shopBackground = GameCanvas.loadImage("shop.png");

        tabBar = new BottomBar(false, true);
        carList = new CarInfoPanel(0, 50);
        backdrop = new CarNameBanner();
        infoPanel = new TableCell(0, "", 115, 67, 120);

        int buttonWidth = UiTiles.getButtonWidth(115);
        // Right-aligns the column 10 px from the 320 px right edge.
        final int buttonX = 320 - buttonWidth - 10;
        int basY = tabBar.panelHeight + 6;

        MenuButton carCount = new MenuButton(115, this);
        // Append order fixes the indexes used in handle: 0 is this button, 1 the next one, 2 the
        // corner button.
        mainButtons = (MenuButton[])carCount.copyItems(mainButtons);
        carCount.setPosition(buttonX, basY);

        basY += carCount.height;
        TableCell carCountTxt = new TableCell(-1, GameContext2.audio.getText((short) 58), buttonX - 10, basY, buttonWidth + 20);
        labels = (TableCell[])carCountTxt.appendTo(labels);
        carCountTxt.setTextColor(0xffffff00);
        
        basY += carCountTxt.height;

        MenuButton statsButton = new MenuButton(114, this);
        mainButtons = (MenuButton[])statsButton.copyItems(mainButtons);
        statsButton.setPosition(buttonX, basY);

        basY += statsButton.height;
        TableCell statsLabel = new TableCell(-1, GameContext2.audio.getText((short) 379), buttonX - 10, basY, buttonWidth + 20);
        labels = (TableCell[])statsLabel.appendTo(labels);
        statsLabel.setTextColor(0xffffff00);

        MenuButton backButton = new MenuButton(0, GameContext2.audio.getText((short) 56), 70, this);
        mainButtons = (MenuButton[])backButton.copyItems(mainButtons);

        // Pins the corner button 10 px from the right and bottom of the 320x240 screen. It starts
        // focused, so mainButtons is the active group.
        backButton.setPosition(310 - backButton.width, 230 - backButton.height);
        backButton.focus();
        focusedGroup = mainButtons;

        // Two arrows: index 0 steps forward and sits right of the info panel, index 1 steps back
        // and sits left.
        navButtons = (MenuButton[])(new MenuButton(4, this)).copyItems(navButtons);
        navButtons = (MenuButton[])(new MenuButton(4, this)).copyItems(navButtons);

        navButtons[1].setAnchor(2); // points left
        navButtons[1].setPosition(infoPanel.x - navButtons[1].width, infoPanel.y + (infoPanel.height - navButtons[1].height) / 2);

        navButtons[0].setPosition(infoPanel.x + infoPanel.width, infoPanel.y + (infoPanel.height - navButtons[0].height) / 2);
        // It holds focus within its group but hides the border until that group becomes active.
        navButtons[0].showFocusBorder = false;
        navButtons[0].focus();

        navButtons[1].wideHitArea = true;
        navButtons[0].wideHitArea = true;

        // carSequence must not be empty, because firstElement and lastElement throw on an empty
        // Vector. selectCar runs last because it reads both button arrays.
        carSequence = garageData.getTrucks();
        selectCar(garageData.getSelectedTruck());
    }

    public final void release()
    {
        GameCanvas.releaseImage(shopBackground);

        tabBar.releaseButtons();

        carList.refresh();
        backdrop.reset();
        infoPanel.release();

        WidgetUtil.disposeItems(mainButtons);
        WidgetUtil.disposeItems(labels);
        WidgetUtil.disposeItems(navButtons);
        // Relies on selectCar having run, since it is the only place shopItems and currentTexts
        // get set.
        shopItems.removeAllElements();
        currentTexts.removeAllElements();
    }

    public final void paint(Graphics g, long l)
    {
        // Anchor 3 centres the background on the 320x240 screen.
        g.drawImage(shopBackground, 160, 120, 3);
        backdrop.paint(g);
        infoPanel.paint(g, l);

        Car car = selectedCar;
        UiTiles.drawLogo(g, car.truck.iconIndex, infoPanel.x + infoPanel.width / 2, infoPanel.y - 17, 3);

        WidgetUtil.paintItems(g, l, mainButtons);
        
        WidgetUtil.paintItems(g, l, labels);
        WidgetUtil.paintItems(g, l, navButtons);

        // Right-aligns the price at x 310; y1 sits 12 px above the corner button.
        int x1 = 310 - TextUtil.measureText(priceText);
        int y1 = mainButtons[2].y - 6 - 6;

        if(selectedCar.isBonusType())
        {
            CarSpec item = GameCanvas.findItemByCode(selectedCar.getBonusKind());
            if(item != null)
                TextUtil.drawText(g,item.getName()+item.getSubtitle(),310,y1,10);
            UiTiles.drawButton(g, 9, infoPanel.x - 25, infoPanel.y + infoPanel.height + 2, 0, 20);
        } else
        {
            TextUtil.setColor(-1);
            TextUtil.drawText(g, priceText, x1, y1, 6);
            UiTiles.drawButton(g, 3, x1 - 2, y1, 0, 10);
        }
        
        carList.paint(g, l);

        tabBar.paintHud(g, l);

        // 13 pixels per text line
        int vOffset = currentTexts.size() * 13 + 1;
        // With 3 lines vOffset is 40, so the box starts at y 197, is 41 px high and is as wide as
        // the wrap width.
        UiTiles.drawTiledRect(g, 1, 2, 240 - vOffset - 3, mainButtons[2].x - 6, vOffset + 1);
        TextUtil.setColor(selectedCar.isBonusType() ? 0xffffff00 : -1);
        // The first line starts 2 px below the box top, at y 199 in the 3-line case.
        int l1 = 240 - vOffset - 1;
        for(int i1 = 0; i1 < currentTexts.size(); i1++)
        {
            TextUtil.drawText(g, (String)currentTexts.elementAt(i1), mainButtons[2].x/2, l1, 17);  // top, horizontally centered
            l1 += 13;
        }

        // Drawn last so the bar overlays everything else.
        tabBar.paintScreen(g, l);
    }

    public final void onPointerDragged(int x, int i)
    {
        // The tab bar gets first claim on the pointer, then the main buttons, then the arrows; the
        // first that takes it stops the chain.
        if(!tabBar.pointerPressed(x, i) && !MenuButton.pressAt(x, i, mainButtons))
            MenuButton.pressAt(x, i, navButtons);
    }

    public final void onPointerReleased(int x, int i)
    {
        if(!tabBar.pointerReleased(x, i) && !MenuButton.releaseAt(x, i, mainButtons))
            MenuButton.releaseAt(x, i, navButtons);
    }

    public final void onKeyReleased(int key)
    {
    }

    public final void onKeyPressed(int key)
    {
        if(tabBar.keyPressed(key))
         return;
        if(focusedGroup == mainButtons && MenuButton.handleKey(key, mainButtons, false))
            return;
        if(focusedGroup == navButtons && MenuButton.handleKey(key, navButtons, true))
            return;
        // -7 and -8 close this popup.
        if(key != -8 && key != -7) {
            // 1 and 6 move the focus between the button groups and the bottom bar
            if (key != 1 && key != 6)
                return;
            // Key 1 cycles main buttons, then arrows, then tab bar, then back to main buttons; key
            // 6 goes the other way.
            if(focusedGroup == tabBar)
            {
                if(key == 1)
                {
                    focusedGroup = mainButtons;
                    // Entering from the tab bar lands on the corner button; entering from the
                    // arrows lands on mainButtons[0].
                    mainButtons[2].focus();
                } else
                {
                    focusedGroup = navButtons;
                    MenuButton.findFocused(navButtons).showFocusBorder = true;
                }
            } else
            {
                if(focusedGroup == mainButtons)
                {
                    MenuButton.findFocused(mainButtons).blur();
                    if(key == 1)
                    {
                        focusedGroup = navButtons;
                        MenuButton.findFocused(navButtons).showFocusBorder = true;
                    } 
                    else
                    {
                        focusedGroup = tabBar;
                        tabBar.setVisible(true);
                    }
                } else
                if(focusedGroup == navButtons)
                {
                    // The arrow group keeps its focused button; only the border is hidden.
                    MenuButton.findFocused(navButtons).showFocusBorder = false;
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
            GameCanvas.changeScreen((Class) null);
            return;
        }
    }

    public final boolean isPopup()
    {
        return true;
    }

    public final void handle(Object o)
    {
        int direction;
        // The end checks keep indexOf plus or minus one inside the Vector.
        if(o == navButtons[1])
        {
            if(carSequence.firstElement() != selectedCar)
            {
                direction = carSequence.indexOf(selectedCar);
                selectCar((Car)carSequence.elementAt(direction - 1));
            }
            return;
        }
        
        if(o == navButtons[0])
        {
            if(carSequence.lastElement() != selectedCar)
            {
            	direction = carSequence.indexOf(selectedCar);
            	selectCar((Car)carSequence.elementAt(direction + 1));
            }
            return;
        }
        if(o == mainButtons[1])
        {
            GameState.setState(0);
            Class cls = dyClass == null ? (dyClass = loadClass("dy")) : dyClass;
            dy RaceScreen = (dy)GameContext2.mainScreen.getScreen(cls);
            RaceScreen.start(KeyConstants.VALUE_6, 400, null);
            return;
        }
        if(o == mainButtons[0])
        {
            // Hands the whole sequence to gi through its static field before switching screens.
            gi.items = carSequence;
            Class cls1 = giClass == null ? (giClass = loadClass("gi")) : giClass;
            GameCanvas.changeScreen(cls1);
            return;
        }
        // Bonus trucks open the linked item, or show text 332 when it cannot be found. Others open
        // a confirm dialog when money covers getKind, which is also the price shown; otherwise the
        // bar switches to mode 3.
        if(o == mainButtons[2])
        {
            if(selectedCar.isBonusType())
            {
                CarSpec item = GameCanvas.findItemByCode(selectedCar.getBonusKind());
                if(item == null)
                {
                    GameCanvas.showMessage(GameContext2.audio.getText((short) 332), 3000);
                } else
                {
                    GameCanvas.selectItem(item);
                }
            } else
            if(lo.getMoney() >= selectedCar.getKind())
            {
            	DragRacing4x4.instance.showDialog(0, GameContext2.audio.getText((short) 237), selectedCar.getLabel(), this);
            } else
            {
                tabBar.setMode(3);
            }
        }
    }

    public final void onEvent(int id, String text, boolean flag)
    {
        // Names longer than 20 chars are cut to 19: a 25-char name keeps 19 chars, while a 20-char
        // name stays whole.
        String title = text.length()>20?text.substring(0,19):text;
        // On success the popup closes. On failure the bar goes to mode 3, as when money runs
        // short.
        if(economy.buyTruck(selectedCar.truck, title))
        {
            GameCanvas.changeScreen((Class) null);
            return;  
        } else
        {
            tabBar.setMode(3);
            return;
        }
    }

    private void selectCar(Car keys)
    {
        selectedCar = keys;
        // Written back at once, so garageData always holds the truck on show.
        garageData.setSelectedTruck((keys).getCarId());
        backdrop.setCar(keys);
        backdrop.setPosition(infoPanel.x + infoPanel.width / 2 - backdrop.getWidth() / 2, 180);
        infoPanel.setLabel(keys.getLabel(), true);
        carList.updateStats(keys, null, null);

    	priceText = Integer.toString(selectedCar.getKind());

        // The arrows are disabled at the ends of the sequence.
        navButtons[1].enabled = carSequence.firstElement() != keys;
        navButtons[0].enabled = carSequence.lastElement() != keys;
        
        // While the arrows have focus, focus moves off an arrow that has just become disabled.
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
        mainButtons[1].setEnabled(lo.getMoney() >= keys.getKind() || keys.isBonusType());

        int wrapWidth = mainButtons[2].x - 6;
        // The shop text is wrapped once and kept; later calls reuse the same Vector.
        if (shopItems == null)
        	shopItems = TextUtil.wrapText(GameContext2.dataStore.getList(screenClass==null? (screenClass = loadClass("jo")) : screenClass), wrapWidth);
		if (keys.isBonusType()) {
	        String text;
	        Car selectedTruck = keys;
	        if (keys.isBonusType()) {
                // Only car ids 34, 35 and 36 have a text; other bonus trucks get null.
                switch (selectedTruck.getCarId()) {
	            case 34:
	                text = GameContext2.audio.getText((short) 493);
	                break;
	            case 35:
	                text = GameContext2.audio.getText((short) 495);
	                break;
	            case 36:
	                text = GameContext2.audio.getText((short) 492);
	                break;
	            default:
	                text = null;
	                break;
	            }
	        } else {
	            text = null;
	        }
            currentTexts = TextUtil.wrapText(text, wrapWidth);
            return;
        }
        // The identity check keeps the cached shopItems from being emptied; only a per-truck bonus
        // text is cleared before shopItems is shown again.
        if (currentTexts != null && currentTexts != shopItems)
            currentTexts.removeAllElements();
        currentTexts = shopItems;
    }

    private static Class garageDataClass;
    private static Class economyClass;
    private static Class dyClass;
    private static Class giClass;
    private static Class screenClass;

    /**
     * A missing class becomes an Error, so a bad name fails at first use instead of yielding null.
     */
    private static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
