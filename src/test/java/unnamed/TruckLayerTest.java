/*
 * Works on a freshly started game. It checks the truck catalogue from the shipped data, and the
 * starter truck and nitro a first run gets. It checks what fitting every upgrade does to the
 * truck's level and to the opponent chosen for it. It checks that a broken engine part removes
 * only its own torque bonus during a race. It checks that selling a truck listed before the active
 * one leaves the active truck unchanged. Upgrades are fitted through the registered upgrade
 * service, with groups from Achievement.groupByType.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The truck catalogue, the starter truck, and upgrades and breakdowns in the truck's figures, on
 * the services the game registers at start.
 */
@RunWith(EmulatorSupport.class)
public class TruckLayerTest {
    private lo account;
    private hb catalogue;

    @Before
    public void firstStart() throws Exception {
        EmulatorSupport.startGame();
        account = (lo) GameApp.registry.get(lo.class);
        catalogue = (hb) GameApp.registry.get(hb.class);
    }

    @Test
    public void catalogueLoadsFromTheShippedDataAndFirstRunGetsTheStarter() {
        Vector trucks = catalogue.getTrucks();
        // At least 37 trucks, each with a tier equal to its position and 126 part entries.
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
    public void aFullyUpgradedTruckIsTopLevelAndStillGetsAQuickRaceOpponent() {
        Driver truck = account.getActiveTruck();
        UpgradeEvents upgrades = (UpgradeEvents) GameApp.registry.get(UpgradeEvents.class);
        // Units 0 to 6. Every group of each unit gets its first part.
        for (int unit = 0; unit < 7; ++unit) {
            Vector tiers = Achievement.groupByType(unit, truck.getStats().getUpgradeSlots());
            for (int i = 0; i < tiers.size(); ++i) {
                PartList parts = (PartList) tiers.elementAt(i);
                upgrades.applyUpgradeSet(parts.getPart(0), parts, truck);
            }
        }
        // 42 parts fitted in all.
        assertEquals(42, truck.getStats().getFittedIds().length);
        assertEquals(8, truck.getMaxLevel());
        // the opponent comes from the top level's trucks
        assertEquals(3, ((UpgradeInstaller) GameApp.registry.get(UpgradeInstaller.class)).installUpgrades(truck, 400).tuning.baseLevel);
    }

    @Test
    public void aBrokenEnginePartTakesAwayOnlyItsOwnTorqueBonus() {
        Driver truck = account.getActiveTruck();
        truck.applyTuning();
        // The stock torque value at point 2, read after applyTuning and before any upgrade.
        int stock = truck.spec.torqueCurve[2].col;
        // The part at slot 152, fitted with group 5 of unit 1.
        UpgradeSlot part = truck.getStats().upgradeAt(152);
        ((UpgradeEvents) GameApp.registry.get(UpgradeEvents.class)).applyUpgradeSet(part, (PartList) Achievement.groupByType(1, truck.getStats().getUpgradeSlots()).elementAt(5), truck);
        dh race = (dh) GameApp.registry.get(dh.class);
        // Starting the race applies the fitted part's bonus to the torque curve.
        race.start(truck, null);
        assertTrue(truck.spec.torqueCurve[2].col > stock);
        // a unit 1 breakdown in the race, as the breakdown roll reports it
        race.raiseTruckBroken(truck, 1);
        // A tolerance of 1 allows for rounding when the bonus is taken away.
        assertEquals(stock, truck.spec.torqueCurve[2].col, 1);
    }

    @Test
    public void sellingATruckBeforeTheActiveOneKeepsTheActiveTruck() {
        Driver starter = account.getActiveTruck();
        GameApp.settings.setMoney(200000);
        assertTrue(account.buyTruck(catalogue.getTruck(18), "Blue"));
        Driver blue = account.getActiveTruck();
        assertTrue(account.buyTruck(catalogue.getTruck(18), "Red"));
        // The second purchase made Red active, so Blue is made active again.
        lo.setActiveTruck(blue);
        // The starter is listed before both bought trucks.
        assertTrue(account.sellTruck(starter));
        assertEquals("Blue", account.getActiveTruck().getLabel());
    }
}
