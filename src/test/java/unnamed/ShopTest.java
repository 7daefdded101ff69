/*
 * Drives the top bar's shop popups through key presses, and the hub's repair and sell buttons and
 * the dealership by activating buttons fetched by reflection. Afterwards it checks money, nitro,
 * fuel and the truck list. The game is started once for the whole class and the tests share it, so
 * each test sets the money or fuel it needs before acting. The starter truck captured at start is
 * the one the repair test breaks. Breakdowns are produced by calling the insurance service's roll
 * directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorSupport.field;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.telrilin.dragracing.GameCanvas;

/**
 * The top bar's shops, repair and insurance, and the dealership and the hub's sale, on the
 * services the game registers at start.
 */
@RunWith(EmulatorSupport.class)
public class ShopTest {
    /** The fire key as screens receive it; it confirms the focused entry of a popup. */
    private static final int FIRE = -6;
    /**
     * Moves the focus one tile right in the all-trucks grid.
     */
    private static final int RIGHT = 5;
    private static final int DOWN = 6;

    /**
     * Static so the class-level setup can fill it once for all tests.
     */
    private static lo account;
    private static InsuranceFeature insurance;
    /** The starter truck, with the free upgrade the tutorial's end installs: it can break. */
    private static Driver starter;

    @BeforeClass
    public static void startGame() throws Exception {
        // the game as the host starts it, up to the splash: the services are in by then
        if (field(GameCanvas.class, null, "instance") == null) {
            EmulatorSupport.reset();
            GameCanvas canvas = EmulatorSupport.startMidlet();
            // leaves the purchase kit's front screen
            EmulatorSupport.waitFor(GameCanvas.class, canvas, "uiActive", Boolean.TRUE);
            canvas.keyPressed(EmulatorSupport.FIRE);
        }
        // Waits at most 300 × 50 ms = 15 s. The loop ends without failing, so a timeout shows up
        // later as a failed assertion.
        for (int i = 0; i < 300 && !SplashScreen.splashDone; ++i) {
            Thread.sleep(50);
        }
        account = (lo) GameApp.registry.get(lo.class);
        insurance = (InsuranceFeature) GameApp.registry.get(InsuranceFeature.class);
        ShopTruckList showroom = (ShopTruckList) GameApp.registry.get(ShopTruckList.class);
        // The same 15 s bound, until the showroom has trucks and an active truck exists.
        for (int i = 0; i < 300 && (showroom.getTrucks().isEmpty() || account.getActiveTruck() == null); ++i) {
            Thread.sleep(50);
        }
        ((TutorialState) GameApp.registry.get(TutorialState.class)).setStage(3);
        starter = account.getActiveTruck();
    }

    @Test
    public void nitroShopTradesMoneyForNitroAndRefusesWhenMoneyIsShort() {
        // Exactly 1000, and money falls to 0 below: the pack costs 1000 and gives 4 nitro.
        GameApp.settings.setMoney(1000);
        int nitro = lo.getNitro();
        MenuScreen bar = new MenuScreen(true, true);
        bar.setMode(1);
        bar.keyPressed(FIRE);
        assertEquals(nitro + 4, lo.getNitro());
        assertEquals(0, lo.getMoney());
        // State 0: the popup closed after the purchase.
        assertEquals(0, bar.getState());

        // The same purchase with no money left. Nitro must stay unchanged.
        bar.setMode(1);
        bar.keyPressed(FIRE);
        assertEquals(nitro + 4, lo.getNitro());
        // the popup that leads on to the money shop
        assertEquals(3, bar.getState());
    }

    @Test
    public void aMoneyShopRequestEndsUnpaidWithNothingGranted() throws Exception {
        // The running canvas, read from its static field.
        final GameCanvas canvas = (GameCanvas) field(GameCanvas.class, null, "instance");
        UiManager kit = (UiManager) field(GameCanvas.class, canvas, "uiManager");
        // the kit's answers, heard on their way to the canvas
        final Vector answers = new Vector();
        // Each answer is recorded and then passed on to the canvas, so the display still changes
        // hands as usual.
        kit.setStateListener(new UiStateListener() {
            public void enterUi() {
                answers.addElement("enter");
                canvas.enterUi();
            }

            public void exitUi() {
                answers.addElement("exit");
                canvas.exitUi();
            }
        });
        int money = lo.getMoney();
        int fuel = lo.getFuel();
        MenuScreen bar = new MenuScreen(true, true);
        bar.setMode(2);
        assertEquals(2, bar.getState());
        bar.keyPressed(FIRE);
        // The canvas is put back as the listener straight after the press, so later tests see the
        // usual wiring.
        kit.setStateListener(canvas);
        assertEquals(0, bar.getState());
        // the kit took the request and handed the display back, and no reward came with it
        assertEquals("[exit]", answers.toString());
        assertEquals(Boolean.FALSE, field(GameCanvas.class, canvas, "uiActive"));
        assertEquals(money, lo.getMoney());
        assertEquals(fuel, lo.getFuel());
    }

    @Test
    public void aBrokenTruckIsRepairedForFuel() throws Exception {
        Driver truck = starter;
        lo.setActiveTruck(truck);
        hb repairs = (hb) GameApp.registry.get(hb.class);
        // the race rolls for a breakdown as time passes; a long frame makes every call a roll
        int item = -1;
        for (int i = 0; i < 200000 && item < 0; ++i) {
            item = insurance.rollBreakdown(truck, 1000F);
        }
        assertTrue(item >= 0);
        // what the race reports then
        repairs.onIndexedResult(item, truck);
        assertTrue(truck.flags[item]);
        assertTrue(InsuranceFeature.getRepairTime(truck) > System.currentTimeMillis());
        int cost = insurance.getRepairCost(truck);
        // The repair cost is twice the truck's max level; for example, level 3 gives 6 fuel.
        assertEquals(2 * truck.getMaxLevel(), cost);

        // the hub's repair button on the broken truck, and the repair overlay's confirm button
        account.addFuel(cost);
        int fuel = lo.getFuel();
        GarageScreen2 hub = new GarageScreen2();
        hub.init();
        ((MenuItem[]) field(GarageScreen2.class, hub, "mainButtons"))[0].activate();
        ((MenuItem[]) field(GarageScreen2.class, hub, "resultButtons"))[0].activate();
        hub.release();
        // Exactly the repair cost was taken.
        assertEquals(fuel - cost, lo.getFuel());
        assertFalse(truck.flags[item]);
        // Both the repair time and the cost return to 0 once the truck is repaired.
        assertEquals(0, InsuranceFeature.getRepairTime(truck));
        assertEquals(0, insurance.getRepairCost(truck));
    }

    @Test
    public void insuranceIsBoughtForFuelAndKeepsTheTruckFromBreaking() {
        Driver truck = account.getActiveTruck();
        // the race screen rolls breakdowns only while isInsurable is false
        assertFalse(insurance.isInsurable(truck, ShortValues.QUICK));
        // All fuel is spent, then the price of option 0 is added, so only the first option can be
        // paid.
        account.spendFuel(lo.getFuel());
        account.addFuel(InsuranceFeature.getInsurancePrice(0));
        MenuScreen bar = new MenuScreen(true, true);
        bar.setMode(9);
        // DOWN moves to the second option before FIRE confirms it.
        bar.keyPressed(DOWN);
        bar.keyPressed(FIRE);
        // 120 hours cost more than there is: the popup that leads on to the money shop
        assertEquals(5, bar.getState());
        assertFalse(insurance.isInsured(truck));

        // 24 hours
        int fuel = lo.getFuel();
        bar = new MenuScreen(true, true);
        bar.setMode(9);
        // FIRE alone picks the first option, the 24-hour one.
        bar.keyPressed(FIRE);
        assertEquals(0, bar.getState());
        assertEquals(fuel - InsuranceFeature.getInsurancePrice(0), lo.getFuel());
        // Checks for more than 23 hours rather than 24, leaving room for the time that passed
        // since the purchase.
        assertTrue(insurance.getInsuranceTimeLeft(truck) > 23 * 3600000L);
        assertTrue(insurance.isInsurable(truck, ShortValues.QUICK));
    }

    @Test
    public void aTruckBoughtAtTheDealershipSellsAtTheHubForAFifthWhileAnotherIsLeft() throws Exception {
        jo dealership = new jo();
        dealership.init();
        Driver offer = ((ShopTruckList) GameApp.registry.get(ShopTruckList.class)).getSelectedTruck();
        int trucks = lo.getAllTrucks().size();
        // One below the offer's price.
        GameApp.settings.setMoney(offer.getPrice() - 1);
        // the name the player typed in the dialog the buy button opens: one short, then cancelled
        dealership.onEvent(0, "My new truck", true);
        GameApp.settings.setMoney(offer.getPrice());
        // The false flag cancels the dialog, so nothing is bought even though the money now
        // suffices.
        dealership.onEvent(0, "Not bought", false);
        assertEquals(trucks, lo.getAllTrucks().size());
        dealership.onEvent(0, "My new truck", true);
        dealership.release();
        // The full price was spent, leaving 0.
        assertEquals(0, lo.getMoney());
        assertEquals(trucks + 1, lo.getAllTrucks().size());
        Driver bought = account.getActiveTruck();
        assertEquals("My new truck", bought.getLabel());
        assertEquals(offer.getCarId(), bought.getCarId());

        // with a part fitted, the hub's sell button and its confirmation
        UpgradeSlot part = (UpgradeSlot) bought.getStats().getUpgradeSlots().elementAt(0);
        // Fitted directly, so its price counts in the sale value.
        bought.getStats().applyUpgrade(part);
        GarageScreen2 hub = new GarageScreen2();
        hub.init();
        ((MenuItem[]) field(GarageScreen2.class, hub, "mainButtons"))[5].activate();
        ((MenuItem) field(GarageScreen2.class, hub, "confirmButton")).activate();
        hub.release();
        // A fifth of the price plus the part, by integer division; for example, (10000 + 500) / 5
        // = 2100.
        assertEquals((offer.getPrice() + part.getPrice()) / 5, lo.getMoney());
        assertFalse(lo.getAllTrucks().contains(bought));

        // the only truck left cannot be sold
        assertEquals(1, lo.getAllTrucks().size());
        hub = new GarageScreen2();
        hub.init();
        ((MenuItem[]) field(GarageScreen2.class, hub, "mainButtons"))[5].activate();
        // No confirmation dialog opens for the only remaining truck.
        assertNull(field(GarageScreen2.class, hub, "dialog"));
        hub.release();
    }

    @Test
    public void theAllTrucksGridSelectsOnlyTilesItShows() throws Exception {
        Vector trucks = ((ShopTruckList) GameApp.registry.get(ShopTruckList.class)).getTrucks();
        // The static list is set before the grid is built, so the grid shows just these three
        // tiles.
        ItemPagerScreen.items = new Vector();
        for (int i = 0; i < 3; ++i) {
            ItemPagerScreen.items.addElement(trucks.elementAt(i));
        }
        // down to the third tile, then right: there is no fourth
        ItemPagerScreen grid = new ItemPagerScreen();
        grid.init();
        grid.onKeyPressed(DOWN);
        grid.onKeyPressed(RIGHT);
        // The selection stays on the third tile, index 2.
        assertEquals(new Integer(2), field(ItemPagerScreen.class, grid, "selectedSlot"));
        grid.release();

        // an empty list: fire and the next page arrow do nothing
        ItemPagerScreen.items = new Vector();
        grid = new ItemPagerScreen();
        grid.init();
        grid.onKeyPressed(FIRE);
        ((MenuItem) field(ItemPagerScreen.class, grid, "nextButton")).activate();
        // Still on the first page.
        assertEquals(new Integer(0), field(ItemPagerScreen.class, grid, "currentPage"));
        grid.release();
    }
}
