/*
 * Accepts an event only when its value at index 1 is the very target object; an equal but distinct
 * object is rejected.
 */
package unnamed;

public final class ValueMatchFilter implements Filter {
    private final Object targetValue;

    public ValueMatchFilter(final AchievementStore store, final Object targetValue) {
        super();
        this.targetValue = targetValue;
    }

    @Override
    public final boolean accept(final Property event) {
        final Object value = event.getValue(1);
        if (value == this.targetValue) {
            return true;
        }
        else {
            return false;
        }
    }
}
