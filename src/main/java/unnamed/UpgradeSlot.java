package unnamed;

/**
 * Purchase and selection state around one UpgradeInfo.
 */
public final class UpgradeSlot implements Ranker {
    private final UpgradeInfo info;
    private boolean fresh;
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
        return this.info;
    }

    public UpgradeSlot(UpgradeInfo info) {
        this.info = info;
    }

    public final int getId() {
        return this.info.id;
    }

    /**
     * Tier is the tens digit of the id: id 253 gives 5.
     */
    public final int getTier() {
        return this.getId() / 10 % 10;
    }

    public final int getLevel() {
        return this.info.level;
    }

    public final int getWeight() {
        return this.info.param1;
    }

    public final int getTopSpeed() {
        return this.info.param2;
    }

    public final int getAcceleration() {
        return this.info.param3;
    }

    public final int getHandling() {
        return this.info.param4;
    }

    public final int getPrice() {
        return this.info.price;
    }

    public final int getInstallCount() {
        return this.state;
    }

    public final int getUnit() {
        return this.info.upgradeType;
    }

    public final boolean isBought() {
        return this.purchased;
    }

    public final boolean isSelected() {
        return this.installed;
    }

    public final boolean isNew() {
        return this.fresh;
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
        this.fresh = fresh;
    }

    public final void setState(int state) {
        this.state = state;
    }
}
