/*
 * Restores the saved results in onStart and attaches to the race service. Each finished QUICK race
 * pushes 1 or 0, drops the oldest entry once the stack holds ten, and writes the whole list back.
 * The top of the stack is the newest result.
 */
package unnamed;

import java.util.Stack;

/**
 * Recent results of QUICK races as 1 for a win and 0 for a loss, saved newest first.
 */
public final class WinHistory extends BaseApi {
    private Stack winStack = new Stack();

    public final void onStart() {
        super.onStart();
        int[] history = GameApp.settings.getIntArray("KEY_PLAYER_WIN_STACK");
        if (history != null) {
            // Pushing from the end of the array puts history[0], the newest saved entry, on top.
            for(int i = history.length - 1; i >= 0; --i) {
                this.winStack.push(new Integer(history[i]));
            }
        }

        Class raceClass = cachedRaceClass == null ? (cachedRaceClass = findClass("unnamed.dy")) : cachedRaceClass;

        this.attach(raceClass);
    }

    public final void onResult(Property result) {
        super.onResult(result);
        if (result.hasName(dy.RACE_FINISHED_EVENT)) {
            Short raceType = (Short)result.getValue(1);
            // A reference comparison, so it matches only the very ShortValues.QUICK object.
            if (raceType == ShortValues.QUICK) {
                this.winStack.push(result.getValue(0) == Boolean.TRUE ? IntConstants.INT_1 : IntConstants.INT_0);
                // The size is checked after the push, so at most 9 results are kept. Example: 9
                // entries plus a push gives 10, and the bottom entry is removed, leaving 9.
                if (this.winStack.size() >= 10) {
                    this.winStack.removeElementAt(0);
                }

                int[] values = new int[this.winStack.size()];

                int i;
                // values[i] takes the element at length - 1 - i, so values[0] is the top of the
                // stack. This matches the reversed push in onStart.
                for(i = values.length - 1; i >= 0; --i) {
                    values[i] = ((Integer)this.winStack.elementAt(values.length - 1 - i)).intValue();
                }

                GameApp.settings.put("KEY_PLAYER_WIN_STACK", values);
            }
        }

    }

    private static Class cachedRaceClass;

    private static Class findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
