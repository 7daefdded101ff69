/*
 * Exposes the fields of an UpgradeInfo and adds changeable new, fitted and owned flags plus a
 * state code. rank orders slots by id.
 */
package unnamed;

/**
 * Purchase and fitting state around one UpgradeInfo.
 */
public final class UpgradeSlot implements Ranker {
    /**
     * The info is fixed at construction, so id, tier, price and type never change for a slot.
     */
    private final UpgradeInfo info;
    private boolean fresh;
    private boolean fitted;
    private boolean owned;
    private int state;

    /**
     * Returns a negative, zero or positive result from the id difference, so sorting by rank
     * orders slots by ascending id.
     */
    public final int rank(Object other) {
        return this.getId() - ((UpgradeSlot)other).getId();
    }

    public final UpgradeInfo getItem() {
        return this.info;
    }

    public UpgradeSlot(UpgradeInfo info) {
        this.info = info;
    }

    public final int getId() {
        return this.info.id;
    }

    /**
     * The tens digit of the id, so id 123 gives 2 and id 55 gives 5. UpgradeEvents uses it to pick
     * the PartList.
     */
    public final int getTier() {
        return this.getId() / 10 % 10;
    }

    public final int getLevel() {
        return this.info.level;
    }

    public final int getParam1() {
        return this.info.param1;
    }

    public final int getParam2() {
        return this.info.param2;
    }

    public final int getParam3() {
        return this.info.param3;
    }

    public final int getParam4() {
        return this.info.param4;
    }

    public final int getPrice() {
        return this.info.price;
    }

    public final int getState() {
        return this.state;
    }

    public final int getUnit() {
        return this.info.upgradeType;
    }

    public final boolean isFitted() {
        return this.fitted;
    }

    public final boolean isOwned() {
        return this.owned;
    }

    public final boolean isNew() {
        return this.fresh;
    }

    /**
     * State 0 means no installs. markOwned sets it to 3.
     */
    public final boolean isEmpty() {
        return this.state == 0;
    }

    public final void setFitted(boolean fitted) {
        this.fitted = fitted;
    }

    public final void markOwned(boolean owned) {
        this.owned = true;
        this.state = 3;
    }

    public final void setNew(boolean fresh) {
        this.fresh = fresh;
    }

    /**
     * No range check, so any state code is stored.
     */
    public final void setState(int state) {
        this.state = state;
    }
}
