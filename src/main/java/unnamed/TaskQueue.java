/*
 * Runs timed operations against a car. processQueue scans a Vector of TaskItem entries that the
 * caller owns, runs each entry whose time has come by the car's tick count through runOperation,
 * then removes those entries from the Vector. The handler set by the constructor or by setHandler
 * serves as the listener for codes 3 to 10; with the no-argument constructor it stays null until
 * setHandler is called.
 */
package unnamed;

import java.util.Vector;

public final class TaskQueue {
    /**
     * Scratch list reused between calls; it is cleared at the start and the end of processQueue.
     */
    private final Vector pending = new Vector();
    private ResultListener handler;

    public TaskQueue() {
    }

    public TaskQueue(ResultListener handler) {
        this.handler = handler;
    }

    public final void setHandler(ResultListener handler) {
        this.handler = handler;
    }

    public final void processQueue(CarModel car, Vector items) {
        pending.removeAllElements();
        int currentElapsed = car.getTicks();
        int listSize = items.size();

        int i;
        for (i = 0; i < listSize; ++i) {
            TaskItem entry = (TaskItem)items.elementAt(i);
            // Due entries run in list order: at tick 1000 an entry with time 1000 runs, while one
            // with time 1004 waits for a later call.
            if (entry.time <= currentElapsed) {
                pending.addElement(entry);
                runOperation(entry.code, car, handler);
            }
        }

        // Removal waits until the scan ends, so the indexes the first loop walks stay valid;
        // removeElement drops the first equal element.
        for (i = 0; i < this.pending.size(); ++i) {
            items.removeElement(pending.elementAt(i));
        }
        pending.removeAllElements();
    }

    /**
     * Codes 0 to 2 are EngineModel.handleAction's: 0 nitro (its result is returned), 1 shift down,
     * 2 gear change. Every other code, unknown ones included, returns true. Codes 3 to 10 need a
     * non-null listener, and 4 to 10 map to indexes 0, 3, 1, 2, 6, 5, 4.
     */
    public static boolean runOperation(int code, CarModel model, ResultListener listener) {
        switch (code) {
        case 0:
            return model.fireNitro();
        case 1:
            model.shiftDown();
            break;
        case 2:
            model.engageGear();
            break;
        case 3:
            listener.onResult(model);
            break;
        case 4:
            listener.onIndexedResult(0, model);
            break;
        case 5:
            listener.onIndexedResult(3, model);
            break;
        case 6:
            listener.onIndexedResult(1, model);
            break;
        case 7:
            listener.onIndexedResult(2, model);
            break;
        case 8:
            listener.onIndexedResult(6, model);
            break;
        case 9:
            listener.onIndexedResult(5, model);
            break;
        case 10:
            listener.onIndexedResult(4, model);
        }

        return true;
    }
}
