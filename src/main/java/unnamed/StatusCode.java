/*
 * Fixed set of status instances built once in static fields, each owning a ServiceFault created
 * with it. fromCode maps a byte to an instance, and checkOrThrow throws that instance's fault when
 * a condition is false.
 */
package unnamed;

public final class StatusCode {

    public static StatusCode Success = new StatusCode(0);
    public static StatusCode Pending = new StatusCode(1);
    public static StatusCode Failed = new StatusCode(2);
    public static StatusCode Timeout = new StatusCode(3);
    public static StatusCode Cancelled = new StatusCode(4);
    public static StatusCode Offline = new StatusCode(5);
    public static StatusCode Busy = new StatusCode(6);
    public static StatusCode Expired = new StatusCode(7);
    public static StatusCode Banned = new StatusCode(8);
    public static StatusCode Full = new StatusCode(9);
    public static StatusCode Locked = new StatusCode(10);
    public static StatusCode Retry = new StatusCode(11);
    public static StatusCode Maintenance = new StatusCode(12);
    public static StatusCode Outdated = new StatusCode(13);
    public static StatusCode Denied = new StatusCode(14);
    public static StatusCode Invalid = new StatusCode(15);
    public static StatusCode None = new StatusCode(16);
    public static StatusCode Unspecified = new StatusCode(17);
    /**
     * Returned for any byte fromCode cannot map; it sits at index 18 of allValues.
     */
    private static StatusCode unknownCode = new StatusCode(18);
    private static StatusCode[] allValues = {
        Success, Pending, Failed, Timeout, Cancelled,
        Offline, Busy, Expired, Banned, Full, Locked,
        Retry, Maintenance, Outdated, Denied, Invalid,
        None, Unspecified, unknownCode};

    /**
     * checkOrThrow throws this same instance on every failing call for this code.
     */
    private ServiceFault failure = new ServiceFault(this);

    private StatusCode(int id) {}

    public void checkOrThrow(boolean condition) throws ServiceFault {
        if (!condition) throw failure;
    }

    /**
     * 0 gives None and 1 gives Success; a negative byte is negated and used as an index, so -2
     * gives Failed and -18 gives Unspecified. Any other positive value gives unknownCode.
     */
    public static StatusCode fromCode(byte code) {
        if (code == 0) return None;
        if (code == 1) return Success;
        if (code < 0) {
            code = (byte) Math.abs(code);
            if (ArrayUtils.isValidArrayIndex(allValues, code))
                return allValues[code];
        }
        return unknownCode;
    }
}
