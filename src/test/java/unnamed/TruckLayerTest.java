package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The truck catalogue, the player's account and garage, and the garage's save, on the services
 * the game registers at start.
 */
@RunWith(EmulatorSupport.class)
public class TruckLayerTest {
    private lo account;
    private hb catalogue;

    @Before
    public void firstStart() throws Exception {
        EmulatorSupport.reset();
        start();
    }

    /** What a (re)start of the game does: fresh services, the saved settings, the truck data. */
    private void start() {
        new GameInitializer(null).start();
        account = (lo) GameApp.mainScreen.get(lo.class);
        catalogue = (hb) GameApp.mainScreen.get(hb.class);
    }

    @Test
    public void catalogueLoadsFromTheShippedDataAndFirstRunGetsTheStarter() {
        Vector trucks = catalogue.getTrucks();
        assertTrue(trucks.size() >= 37);
        for (int i = 0; i < trucks.size(); ++i) {
            TruckSpec spec = (TruckSpec) trucks.elementAt(i);
            assertEquals(i, spec.tier);
            assertEquals(126, spec.parts.length);
        }
        // an unknown model falls back to truck 16
        assertEquals(16, catalogue.buildTruckWithSlot(99, 0).getCarId());
        assertEquals(1, lo.getAllTrucks().size());
        assertEquals(17, account.getActiveTruck().getCarId());
        assertEquals(5, lo.getNitro());
    }

    @Test
    public void buyingSwitchingAndSellingMoveMoneyAndTrucks() {
        Driver starter = account.getActiveTruck();
        TruckSpec spec = catalogue.getTruck(9);
        GameApp.settings.setMoney(spec.capacity - 1);
        assertFalse(account.buyTruck(spec, "Mine"));
        assertEquals(spec.capacity - 1, lo.getMoney());
        assertEquals(1, lo.getAllTrucks().size());

        account.addMoney(1001);
        assertTrue(account.buyTruck(spec, "Mine"));
        assertEquals(1000, lo.getMoney());
        assertEquals(2, lo.getAllTrucks().size());
        Driver bought = account.getActiveTruck();
        assertEquals("Mine", bought.getLabel());

        lo.setActiveTruck(starter);
        assertSame(starter, account.getActiveTruck());
        lo.setActiveTruck(bought);
        // fit one part: the sale pays a fifth of the truck's and its parts' price
        UpgradeSlot part = (UpgradeSlot) bought.getStats().getUpgradeSlots().elementAt(0);
        bought.getStats().applyUpgrade(part);
        assertTrue(account.sellTruck(bought));
        assertEquals(1000 + (spec.capacity + part.getLevel()) / 5, lo.getMoney());
        assertEquals(1, lo.getAllTrucks().size());
        assertSame(starter, account.getActiveTruck());
        assertFalse(account.sellTruck(bought));
    }

    @Test
    public void theGarageSurvivesARestart() throws Exception {
        // trucks are told apart by their creation time
        Thread.sleep(2);
        GameApp.settings.setMoney(100000);
        account.buyTruck(catalogue.getTruck(12), "Blue");
        Driver truck = account.getActiveTruck();
        UpgradeSlot part = truck.getStats().upgradeAt(301);
        ((UpgradeEvents) GameApp.mainScreen.get(UpgradeEvents.class)).applyUpgradeSet(part, (PartList) Achievement.groupByType(3, truck.getStats().getUpgradeSlots()).elementAt(0), truck);
        Profile tune = truck.createDefaultConfig();
        tune.repairItemsNum = 4.5F;
        truck.setConfig(tune);
        ((TruckStorage) GameApp.mainScreen.get(TruckStorage.class)).saveTrucks();
        long created = truck.getCreationTime();
        GameApp.settings.save();

        start();
        assertEquals(2, lo.getAllTrucks().size());
        Driver loaded = lo.findTruckById(created);
        assertEquals("Blue", loaded.getLabel());
        assertEquals(12, loaded.getCarId());
        assertEquals(301, loaded.getStats().getSlots()[0]);
        assertTrue(loaded.getStats().upgradeAt(301).isBought());
        assertEquals(4.5F, loaded.getPower(), 0.0F);

        // a save that does not match the account's list is replaced by a starter truck
        GameApp.settings.setTrucks(new Vector());
        GameApp.settings.save();
        start();
        assertEquals(1, lo.getAllTrucks().size());
        assertEquals(17, account.getActiveTruck().getCarId());
    }

    @Test
    public void aFullyUpgradedTruckIsTopLevelAndStillGetsAQuickRaceOpponent() {
        Driver truck = account.getActiveTruck();
        UpgradeEvents upgrades = (UpgradeEvents) GameApp.mainScreen.get(UpgradeEvents.class);
        for (int unit = 0; unit < 7; ++unit) {
            Vector tiers = Achievement.groupByType(unit, truck.getStats().getUpgradeSlots());
            for (int i = 0; i < tiers.size(); ++i) {
                PartList parts = (PartList) tiers.elementAt(i);
                upgrades.applyUpgradeSet(parts.getPart(0), parts, truck);
            }
        }
        assertEquals(42, truck.getStats().getSlots().length);
        assertEquals(8, truck.getMaxLevel());
        // the opponent comes from the top level's trucks
        assertEquals(3, ((UpgradeInstaller) GameApp.mainScreen.get(UpgradeInstaller.class)).installUpgrades(truck, 400).tuning.slotCount);
    }

    @Test
    public void aBrokenEnginePartTakesAwayOnlyItsOwnTorqueBonus() {
        Driver truck = account.getActiveTruck();
        truck.applyTuning();
        int stock = truck.spec.frames[2].col;
        UpgradeSlot part = truck.getStats().upgradeAt(152);
        ((UpgradeEvents) GameApp.mainScreen.get(UpgradeEvents.class)).applyUpgradeSet(part, (PartList) Achievement.groupByType(1, truck.getStats().getUpgradeSlots()).elementAt(5), truck);
        dh race = (dh) GameApp.mainScreen.get(dh.class);
        race.start(truck, null);
        assertTrue(truck.spec.frames[2].col > stock);
        // a unit 1 breakdown in the race, as the breakdown roll reports it
        race.raiseTruckBroken(truck, 1);
        assertEquals(stock, truck.spec.frames[2].col, 1);
    }
}
