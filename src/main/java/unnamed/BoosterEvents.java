/*
 * Reports how many of each of three boosters the player holds and whether each booster slot may be
 * used. A slot is usable only when its flag is on and either career location one is complete or
 * the insurance feature is enabled. Slot 1 also needs insurance to be enabled. Services are
 * fetched from GameApp.registry by Class, and each Class is resolved once through findClass and
 * then kept in a static field.
 */
package unnamed;

public class BoosterEvents extends BaseApi {
    /**
     * Runs at class initialisation and stores the class's own name as a prefix.
     * cachedBoosterEventsClass is declared later with no initializer, so the Class cached here is
     * not overwritten.
     */
    private static String eventPrefix = (BoosterEvents.cachedBoosterEventsClass == null
            ? (BoosterEvents.cachedBoosterEventsClass = findClass("unnamed.BoosterEvents"))
            : BoosterEvents.cachedBoosterEventsClass).getName();
    private lo account;
    /**
     * Per-slot switches, indexed 0 to 2 like getBoosterValue. They are all false after
     * construction until onStart turns on slots 0 and 1.
     */
    private boolean[] enabledSlots;
    private static Class cachedBoosterEventsClass;

    public BoosterEvents() {
        Class trucksManagerClass = cachedTruckManagerClass == null
                ? (cachedTruckManagerClass = findClass("unnamed.lo")) : cachedTruckManagerClass;

        // Fetched once at construction, so the registry must already hold the lo service when this
        // object is built.
        this.account = (lo)GameApp.registry.get(trucksManagerClass);
        this.enabledSlots = new boolean[3];
    }

    protected final void onStart() {
        this.enabledSlots[0] = true;
        this.enabledSlots[1] = true;
        this.enabledSlots[2] = false;
    }

    /**
     * Counts come from static calls on lo, not from the account field. Any index outside 0 to 2
     * returns 0 instead of throwing.
     */
    public final int getBoosterValue(int index) {
        switch(index) {
            case 0:
                return lo.getBurnoutBooster();
            case 1:
                return lo.getRaceInsurance();
            case 2:
                return lo.getNitro();
            default:
                return 0;
        }
    }

    public static boolean isBoosterAvailable() {
        Class careerManagerClass = cachedCareerManagerClass == null
                ? (cachedCareerManagerClass = findClass("unnamed.hd")) : cachedCareerManagerClass;

        hd careerManager = (hd)GameApp.registry.get(careerManagerClass);
        // Short-circuit: the insurance check is only made when location one is not complete.
        return careerManager.isComplete(CareerLocation.locationOne) || isInsuranceEnabled();
    }

    private static boolean isInsuranceEnabled() {
        Class insuranceFeatureClass = cachedInsuranceFeatureClass == null
                ? (cachedInsuranceFeatureClass = findClass("unnamed.InsuranceFeature")) : cachedInsuranceFeatureClass;
        // The lookup result is discarded, because the check below is a static call.
        GameApp.registry.get(insuranceFeatureClass);

        return InsuranceFeature.isInsuranceEnabled();
    }

    /**
     * An index outside 0 to 2 throws ArrayIndexOutOfBoundsException from enabledSlots before the
     * switch is reached. Example: location one is complete, insurance is off, and onStart has run.
     * Slot 0 gives true, slot 1 gives false because of the insurance rule, and slot 2 gives false
     * because its flag is off.
     */
    public final boolean isEnabled(int index) {
        boolean available = this.enabledSlots[index] && isBoosterAvailable();
        switch(index) {
            case 1:
                return available && isInsuranceEnabled();
            default:
                return available;
        }
    }

    private static Class findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException is rethrown as an unchecked error, so callers of
            // the cached lookups need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static Class cachedTruckManagerClass;
    private static Class cachedCareerManagerClass;
    private static Class cachedInsuranceFeatureClass;

    static {
        String burnoutUsedEvent = eventPrefix + "EVENT_BOOSTER_BURNOUT_USED";
        String insuranceUsedEvent = eventPrefix + "EVENT_BOOSTER_INSURANCE_USED";
        int[] boosterKeys = new int[]{ShortValues.TUTORIAL.shortValue(), ShortValues.TEST_DRIVE.shortValue()};
    }
}
