/*
 * Keeps the showroom list and the id of the model on show. refresh rebuilds the list from the hb
 * catalogue whenever truck data loads, and getSelectedTruck looks the id up in that list on every
 * call, falling back to the first truck when the id is -1 or no longer listed. The purchase
 * helpers take payment first and change nothing when it is refused.
 */
package unnamed;

import java.util.Vector;

/**
 * The dealership: one showroom truck for every model on sale, the model on show, and the
 * paid extras (nitro packs for money, a changed tune for fuel).
 */
public final class ShopTruckList extends BaseApi {
    private final Vector trucks = new Vector();
    /**
     * -1 means none chosen, so getSelectedTruck shows the first truck.
     */
    private int selectedId = -1;

    protected final void onStart() {
        attach(hb.class);
    }

    /**
     * The showroom is rebuilt, showing its first truck, whenever the truck data is (re)loaded.
     */
    public final void onResult(final Property event) {
        if (event.hasName(hb.truckDataLoadedEvent)) {
            // ResetTask is run synchronously on the event's thread, not queued.
            new ResetTask(this).run();
        }
    }

    /**
     * Returns the showroom trucks to the pool and builds one of every sellable model, cheapest
     * level first.
     */
    static void refresh(final ShopTruckList host) {
        // Has to come before removeAllElements, which would leave it nothing to process.
        ArrayUtils.updateAll(host.trucks);
        host.trucks.removeAllElements();
        final hb catalogue = (hb) GameApp.registry.get(hb.class);
        final Vector models = catalogue.getTrucks();
        for (int i = 0; i < models.size(); ++i) {
            final TruckSpec spec = (TruckSpec) models.elementAt(i);
            if (spec.isSellable()) {
                // One showroom truck is built from each sellable spec's tier.
                host.trucks.addElement(catalogue.buildTruck(spec.tier));
            }
        }
        // Sorted after building, so the list order follows the trucks' own ordering, not the
        // catalogue's.
        ArrayUtils.sortVector(host.trucks);
    }

    /**
     * Shows the given truck's model, or the first one when truck is null.
     */
    static void selectTruck(final ShopTruckList host, final Driver truck) {
        // Stores only the id; the matching truck is found later by getSelectedTruck.
        host.selectedId = truck == null ? -1 : truck.getCarId();
    }

    public final Vector getTrucks() {
        return this.trucks;
    }

    public final Driver getSelectedTruck() {
        for (int i = 0; i < this.trucks.size(); ++i) {
            final Driver truck = (Driver) this.trucks.elementAt(i);
            if (truck.getCarId() == this.selectedId) {
                return truck;
            }
        }
        // The showroom must not be empty here: firstElement throws NoSuchElementException on an
        // empty vector.
        return (Driver) this.trucks.firstElement();
    }

    public final void setSelectedTruck(final int carId) {
        this.selectedId = carId;
    }

    /**
     * Buys a nitro pack with money. False, and nothing changes, when the money is short.
     */
    public static boolean buyNitro(final int nitro, final int price) {
        final lo account = (lo) GameApp.registry.get(lo.class);
        // Money is taken before the nitro is added, so a refused payment adds nothing.
        if (!account.spendMoney(price)) {
            return false;
        }
        account.addNitro(nitro);
        return true;
    }

    /**
     * A changed tune costs a twentieth of the truck's price.
     */
    public static int getTunePrice(final Driver truck) {
        // Integer division: a price of 1,990 gives 99, and any price under 20 gives 0.
        return truck.getPrice() / 20;
    }

    /**
     * Pays for the tune in fuel (the tuning screen shows the fuel icon by the price and the
     * out-of-fuel popup when this fails), fits it and saves the trucks. False when fuel is short.
     */
    public final boolean buyTune(final Driver truck, final Profile tune) {
        if (!((lo) GameApp.registry.get(lo.class)).spendFuel(getTunePrice(truck))) {
            return false;
        }
        // Fitted only after payment succeeds; the save that follows stores the trucks with the new
        // tune.
        truck.setConfig(tune);
        ((TruckStorage) GameApp.registry.get(TruckStorage.class)).saveTrucks();
        return true;
    }
}
