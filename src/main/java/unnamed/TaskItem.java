/*
 * Immutable pair that a Snapshot writes and reads as a byte code and an int time, so a code has to
 * fit in a byte.
 */
package unnamed;

/**
 * One entry of a race's event log: an operation code as TaskQueue.runOperation reads it (0 nitro,
 * 2 gear change, 3 start bonus, 4 to 10 breakdowns) and the race time in ms when it happened.
 */
public final class TaskItem {
    public final int code;
    public final int time;

    public TaskItem(int code, int time) {
        this.code = code;
        this.time = time;
    }
}
