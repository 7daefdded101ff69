package unnamed;

/**
 * Purchase and selection state around one UpgradeInfo. Getter names differ from the fields they
 * read: getCost returns level, getLevel returns price.
 */
public final class UpgradeSlot implements Ranker {
    private final UpgradeInfo slot;
    private boolean bought;
    private boolean purchased;
    private boolean installed;
    private int state;

    /**
     * Orders by ascending id. Any argument that is not an UpgradeSlot throws ClassCastException.
     */
    public final int rank(Object other) {
        return this.getId() - ((UpgradeSlot)other).getId();
    }

    public final UpgradeInfo getItem() {
        return this.slot;
    }

    public UpgradeSlot(UpgradeInfo slot) {
        this.slot = slot;
    }

    public final int getId() {
        return this.slot.id;
    }

    /**
     * Tier is the tens digit of the id: id 253 gives 5.
     */
    public final int getTier() {
        return this.getId() / 10 % 10;
    }

    public final int getCost() {
        return this.slot.level;
    }

    public final int getWeight() {
        return this.slot.param1;
    }

    public final int getTopSpeed() {
        return this.slot.param2;
    }

    public final int getAcceleration() {
        return this.slot.param3;
    }

    public final int getHandling() {
        return this.slot.param4;
    }

    public final int getLevel() {
        return this.slot.price;
    }

    public final int getInstallCount() {
        return this.state;
    }

    public final int getDuration() {
        return this.slot.upgradeType;
    }

    public final boolean isBought() {
        return this.purchased;
    }

    public final boolean isSelected() {
        return this.installed;
    }

    public final boolean isNew() {
        return this.bought;
    }

    /**
     * State 0 means no installs. markCompleted sets it to 3.
     */
    public final boolean isEmpty() {
        return this.state == 0;
    }

    public final void setBought(boolean bought) {
        this.purchased = bought;
    }

    public final void markCompleted(boolean completed) {
        this.installed = true;
        this.state = 3;
    }

    public final void setNew(boolean fresh) {
        this.bought = fresh;
    }

    public final void setState(int state) {
        this.state = state;
    }
}
