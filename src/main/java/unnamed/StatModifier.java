/*
 * Describes one stat change for a driver's vehicle as a label, a value, a unit and a type code,
 * and implements Ranker so such changes can be ordered. The constructor chooses the label and unit
 * by type. For types 1, 5 and 6 it recomputes value through VehicleStats as the stat with the
 * amount applied minus the stat without it, while the other types keep the amount as given.
 * formatValue turns value into signed text plus unit, and isNegative and rank both read type to
 * decide which direction counts.
 */
package unnamed;

public final class StatModifier implements Ranker {

    public String label;
    private String unit;
    public int value;
    public int type;

    /**
     * A type outside 1 to 7 sets neither label nor unit, and value stays the raw amount.
     */
    public StatModifier(final Driver driver, final int type, final int amount) {
        this.value = amount;
        this.type = type;

        switch (type) {
            case 1: {
                this.label = new StringBuffer().append(GameApp.strings.getString((short) 282)).append(": ").toString();
                // Peak power in watts with and without the part's torque bonus.
                final int before = VehicleStats.peakPower(driver, VehicleStats.totalBonus(driver));
                // For example, a power of 150000 before and 153000 after stores 3000, which
                // formatValue shows as "+3 kW".
                this.value = VehicleStats.peakPower(driver, VehicleStats.totalBonus(driver) + amount) - before;
                this.unit = " kW";
                return;
            }
            case 2: {
                this.label = new StringBuffer().append(GameApp.strings.getString((short) 105)).append(": ").toString();
                this.unit = "%";
                return;
            }
            case 3: {
                this.label = new StringBuffer().append(GameApp.strings.getString((short) 325)).append(": ").toString();
                this.unit = GameApp.strings.getString((short) 227);
                return;
            }
            case 4: {
                this.label = new StringBuffer().append(GameApp.strings.getString((short) 106)).append(": ").toString();
                this.unit = GameApp.strings.getString((short) 311);
                return;
            }
            case 5: {
                this.label = new StringBuffer().append(GameApp.strings.getString((short) 406)).append(": ").toString();
                final int before = VehicleStats.totalMass(driver);
                // Each total mass is converted on its own and then subtracted, rather than
                // converting the difference.
                this.value = UnitConverter.kgToPounds(VehicleStats.totalMassAt(driver, amount)) - UnitConverter.kgToPounds(before);
                this.unit = UnitConverter.getWeightUnit();
                return;
            }
            case 6: {
                this.label = new StringBuffer().append(GameApp.strings.getString((short) 150)).append(": ").toString();
                final int before = (int) VehicleStats.computeForce(driver);
                // The amount is divided by 100, so 25 passes 0.25f, and both forces are truncated
                // to int before subtracting.
                this.value = (int) VehicleStats.computeForceScaled(driver, amount / 100.0f) - before;
                this.unit = "";
                return;
            }
            case 7: {
                this.label = new StringBuffer().append(GameApp.strings.getString((short) 391)).append(": ").toString();
                // An amount of zero is shown as 1, and that value also chooses the unit text
                // through HudIcon.chargeTextId, with a leading space.
                this.value = ((amount == 0) ? 1 : amount);
                this.unit = new StringBuffer().append(" ").append(GameApp.strings.getString(HudIcon.chargeTextId(this.value))).toString();
            }
            default:
        }
    }

    public final String formatValue() {
        final StringBuffer sb = new StringBuffer();

        switch (this.type) {
            case 1: {
                final int rounded;
                // The (int) cast truncates toward zero after adding 0.5. So 2600 gives 3, -2600
                // gives -2, and any value from -1499 to 499 gives 0, which is printed with no
                // sign.
                if ((rounded = (int) (this.value / 1000.0f + 0.5f)) > 0) {
                    sb.append("+");
                }
                sb.append(rounded);
                break;
            }
            case 4: {
                final float units;
                // Printed as a float with no rounding, so 1500 shows "+1.5" and 2000 shows "+2.0".
                if ((units = this.value / 1000.0f) > 0.0f) {
                    sb.append("+");
                }
                sb.append(units);
                break;
            }
            case 5: {
                if (this.value > 0) {
                    sb.append("+");
                }
                sb.append(this.value);
                break;
            }
            case 7: {
                // Type 7 never gets a plus sign.
                sb.append(this.value);
                break;
            }
            default: {
                if (this.value > 0) {
                    sb.append("+");
                }
                sb.append(this.value);
                break;
            }
        }
        sb.append(this.unit);
        return sb.toString();
    }

    /**
     * Types 3 and 5 report true only when value is below zero, and every other type only when it
     * is above zero. A zero value is always false.
     */
    public final boolean isNegative() {
        switch (this.type) {
            case 3:
            case 5: {
                if (this.value < 0) {
                    return true;
                }
                break;
            }
            default: {
                if (this.value > 0) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    public final boolean isZero() {
        if (this.value == 0) {
            return true;
        }
        return false;
    }

    /**
     * The cast throws ClassCastException for anything other than a StatModifier. The branch reads
     * the other object's type, not this one's, and equal values return 0 before type is checked.
     * Types 3 and 5 reverse the order: this at 10 against another at 4 of type 3 gives -6, while
     * type 7 always gives 0.
     */
    public final int rank(final Object other) {
        final StatModifier statModifier = (StatModifier) other;
        if (this.value == statModifier.value) {
            return 0;
        }
        switch (statModifier.type) {
            case 3:
            case 5: {
                return statModifier.value - this.value;
            }
            default: {
                return this.value - statModifier.value;
            }
            case 7: {
                return 0;
            }
        }
    }
}
