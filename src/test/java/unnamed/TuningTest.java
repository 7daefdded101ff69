/*
 * Exercises the tuning screen and the parts garage through key and pointer input, as a player
 * would. The game is started once for the whole class, and the results are checked on the
 * account's active truck, the saved tuning records and the money and fuel counters. All tests
 * share that one started game and the same truck, so each test sets the balances it relies on
 * itself. Each test also opens its own screens, calls init() first and release() last. The key
 * sequences count steps from the focus that a newly initialised screen starts with.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorSupport.field;

import javax.microedition.lcdui.Image;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The hub's tuning screen and parts garage, on the services the game registers at start.
 */
@RunWith(EmulatorSupport.class)
public class TuningTest {
    /**
     * These values equal the MIDP Canvas game-action constants (UP 1, LEFT 2, RIGHT 5, DOWN 6,
     * FIRE 8).
     */
    private static final int UP = 1;
    private static final int LEFT = 2;
    private static final int RIGHT = 5;
    private static final int DOWN = 6;
    private static final int FIRE = 8;
    private static final int BACK = -7;

    /**
     * This is the lo service the game put in GameApp.registry, fetched once after start; it is
     * static, so every test reaches the same account and the same active truck.
     */
    private static lo account;

    @BeforeClass
    public static void startGame() throws Exception {
        // The game has to be started before the lookup below, because the registry is filled
        // during start.
        EmulatorSupport.startGame();
        account = (lo) GameApp.registry.get(lo.class);
    }

    private static RaceTuningScreen openTuning() {
        RaceTuningScreen screen = new RaceTuningScreen();
        // Key input counts from the focus that init() sets, so the helpers never hand out a screen
        // that has not been initialised.
        screen.init();
        return screen;
    }

    /** Sets the last gear the way the player does: into the rows, then the value-entry dialog. */
    private static void setLastGear(RaceTuningScreen screen, String value) {
        screen.onKeyPressed(UP);
        // The dialog's answer goes straight into onEvent as text; the first test shows that "0.42"
        // ends up as the float 0.42f in the last gear.
        screen.onEvent(2, value, true);
        // past the last row, back to the buttons
        screen.onKeyPressed(DOWN);
    }

    private static float lastGear(Profile tune) {
        // This reads the highest index, for example index 4 of a five-gear array.
        return tune.gearRatios[tune.gearRatios.length - 1];
    }

    @Test
    public void aTuneSavedIntoASlotLoadsBackAndIsBoughtOnLeaving() {
        Driver truck = account.getActiveTruck();
        RaceTuningScreen screen = openTuning();
        setLastGear(screen, "0.42");
        // save: the list opens on its close button; the stock entry is off, so one step back is slot 6
        screen.onKeyPressed(RIGHT);
        screen.onKeyPressed(FIRE);
        screen.onKeyPressed(LEFT);
        screen.onKeyPressed(FIRE);
        assertNotNull(SystemUtils.readRecord("tuning"));
        // loadTuning, keyed by the truck's creation time, gives an array indexed by slot, and
        // index 6 holds the tune saved just above.
        assertEquals(0.42f, lastGear(TuningCache.loadTuning(truck.getCreationTime())[6]), 0.0f);
        // The screen is released before a second one is opened, so the two screens never take keys
        // at the same time.
        screen.release();

        // load slot 6 on a new screen: stock, then slot 6
        screen = openTuning();
        screen.onKeyPressed(RIGHT);
        screen.onKeyPressed(RIGHT);
        screen.onKeyPressed(FIRE);
        screen.onKeyPressed(LEFT);
        screen.onKeyPressed(LEFT);
        screen.onKeyPressed(FIRE);
        // leaving with it asks to buy it; the buy button has the focus
        int price = ShopTruckList.getTunePrice(truck);
        GameApp.settings.setNuts(price + 5);
        screen.onKeyPressed(BACK);
        screen.onKeyPressed(FIRE);
        assertEquals(5, lo.getFuel());
        // Once it is bought, the loaded tune becomes the truck's own config.
        assertEquals(0.42f, lastGear(truck.getConfig()), 0.0f);
        screen.release();
    }

    @Test
    public void leavingWithoutFuelKeepsTheTuneAndTheStockTuneIsFree() {
        Driver truck = account.getActiveTruck();
        // Every ratio of this tune is 1.0, so any change that gets through to the last gear shows
        // up.
        Profile own = truck.createDefaultConfig();
        own.gearRatios = new float[own.gearRatios.length];
        for (int i = 0; i < own.gearRatios.length; ++i) {
            own.gearRatios[i] = 1.0f;
        }
        truck.setConfig(own);
        // The money covers the price exactly but the nuts are zero, so this test checks that money
        // alone does not pay for leaving with an edited tune.
        GameApp.settings.setMoney(ShopTruckList.getTunePrice(truck));
        GameApp.settings.setNuts(0);

        RaceTuningScreen screen = openTuning();
        setLastGear(screen, "0.5");
        screen.onKeyPressed(BACK);
        // Fire presses the focused button of the prompt; with no fuel, the edited 0.5 is dropped
        // and the last gear stays 1.0.
        screen.onKeyPressed(FIRE);
        assertEquals(1.0f, lastGear(truck.getConfig()), 0.0f);
        screen.release();

        // the stock entry of the load list, then leave: kept at once, for nothing
        screen = openTuning();
        screen.onKeyPressed(RIGHT);
        screen.onKeyPressed(RIGHT);
        screen.onKeyPressed(FIRE);
        screen.onKeyPressed(LEFT);
        screen.onKeyPressed(FIRE);
        screen.onKeyPressed(BACK);
        assertEquals(lastGear(truck.createDefaultConfig()), lastGear(truck.getConfig()), 0.0f);
        // The stock entry carries slot 7, just past slot 6 used by the first test, and the fuel
        // stays 0 because no purchase is asked for.
        assertEquals(7, truck.getConfig().slot);
        assertEquals(0, lo.getFuel());
        screen.release();
    }

    @Test
    public void aTapOnAButtonFromTheRowsGivesTheKeysBackToTheButtons() throws Exception {
        RaceTuningScreen screen = openTuning();
        screen.onKeyPressed(UP);
        // a tap on the first distance button, then right and fire pick the second
        screen.onPointerDragged(10, 212);
        screen.onPointerReleased(10, 212);
        screen.onKeyPressed(RIGHT);
        screen.onKeyPressed(FIRE);
        // The private buttons array is read through reflection to see which button is highlighted
        // after the keys.
        MenuItem[] buttons = (MenuItem[]) field(RaceTuningScreen.class, screen, "buttons");
        assertTrue(buttons[1].highlighted);
        assertFalse(buttons[0].highlighted);
        screen.release();
    }

    @Test
    public void aTuneSavedBeforeAnyIsLoadedKeepsTheOtherTrucksTunes() throws Exception {
        Profile tune = account.getActiveTruck().createDefaultConfig();
        tune.id = 1;
        TuningCache.saveTuning(tune, 0);
        // a new start, where another truck's tune is saved first
        ((Hashtable) field(TuningCache.class, null, "cache")).clear();
        tune.id = 2;
        TuningCache.saveTuning(tune, 0);
        // Saving id 2 into an empty cache must not overwrite the record that already holds id 1's
        // tune in slot 0.
        assertNotNull(TuningCache.loadTuning(1)[0]);
    }

    private static boolean fitted(Driver truck, UpgradeSlot part) {
        // A linear scan by getId; it gives false when nothing is fitted.
        int[] ids = truck.getStats().getFittedIds();
        for (int i = 0; i < ids.length; ++i) {
            if (ids[i] == part.getId()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPartIsBoughtRemovedAndFittedAgainForNothing() {
        Driver truck = account.getActiveTruck();
        UpgradeSlot part = ((PartList) Achievement.groupByType(0, truck.getStats().getUpgradeSlots()).elementAt(0)).getPart(1);
        int torque = truck.getStats().getStat(0, 3);
        int price = part.getPrice();
        // Money is twice the price, so exactly the price remains after buying. For a price of 300
        // that is 600 minus 300.
        GameApp.settings.setMoney(2 * price);
        GarageScreen3 screen = new GarageScreen3();
        screen.init();
        // up from the mode button to the unit's buttons: the buy button has the focus
        screen.onKeyPressed(UP);
        screen.onKeyPressed(FIRE);
        assertEquals(price, lo.getMoney());
        assertTrue(fitted(truck, part));
        // The stat read with getStat(0, 3) rises by exactly the part's getParam1 while the part is
        // fitted.
        assertEquals(torque + part.getParam1(), truck.getStats().getStat(0, 3));

        // the next tier is on show now; back one button is the remove button for the tier below
        screen.onKeyPressed(LEFT);
        screen.onKeyPressed(FIRE);
        assertFalse(fitted(truck, part));
        assertEquals(torque, truck.getStats().getStat(0, 3));

        // the part stays paid for: the only button left fits it again, for nothing
        screen.onKeyPressed(FIRE);
        assertTrue(fitted(truck, part));
        // Fitting the part again costs nothing, so the money stays where the purchase left it.
        assertEquals(price, lo.getMoney());
        screen.release();
    }

    @Test
    public void theBackKeyClosesAPartsPopup() throws Exception {
        GarageScreen3 screen = new GarageScreen3();
        screen.init();
        // the mode button opens the unit's parts; a frame marks the part on show, and fire on it
        // opens its popup
        screen.onKeyPressed(FIRE);
        screen.onKeyPressed(DOWN);
        // The screen is painted once onto a 320x240 off-screen image between the keys, so the
        // second FIRE comes after a frame has been drawn, as on a device.
        screen.paint(Image.createImage(320, 240).getGraphics(), 0);
        screen.onKeyPressed(FIRE);
        // The private field pendingPart is non-null while the popup is open and null once BACK has
        // closed it.
        assertNotNull(field(GarageScreen3.class, screen, "pendingPart"));
        screen.onKeyPressed(BACK);
        assertNull(field(GarageScreen3.class, screen, "pendingPart"));
        screen.release();
    }
}
