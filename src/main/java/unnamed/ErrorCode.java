/*
 * Defines a fixed table of server error codes, each pairing a number with a user-facing message.
 * fromCode turns a number received from the server into its constant by scanning VALUES, and
 * getMessage gives the text to show. Public constants can also be used directly, while the private
 * ones are reachable only through fromCode. The private constructor keeps every instance inside
 * this table, and the static block fills VALUES once all constants exist.
 */
package unnamed;

public final class ErrorCode {

    /**
     * Code 600 is also what fromCode returns for any unknown number, so from the result alone a
     * caller cannot tell an unknown code from a real 600.
     */
    public static ErrorCode SERVER_CONNECTION_FAILED = new ErrorCode(600, "Server connection failed.");
    private static ErrorCode TASK_UNDEFINED = new ErrorCode(601, "Task is undefined.");
    private static ErrorCode POST_DATA_WRONG = new ErrorCode(602, "Post data is wrong.");
    public static ErrorCode GENERIC_ERROR = new ErrorCode(603, "An error has occurred, please try again later.");
    public static ErrorCode SERVER_BUSY = new ErrorCode(604, "Server is too busy, please try again later.");
    private static ErrorCode INCORRECT_USER_ID = new ErrorCode(605, "Incorrect user ID.");
    public static ErrorCode NOT_FOUND = new ErrorCode(606, "Not found.");
    /**
     * The numbers are not contiguous: 607 to 609, 611 to 619, 626 to 629 and others have no
     * constant and fall back to 600.
     */
    private static ErrorCode INCORRECT_PASSWORD = new ErrorCode(610, "Incorrect password.");
    public static ErrorCode NAME_INCORRECT = new ErrorCode(620, "Name is incorrect. Name can contain only letters and/or digits and/or underscore symbol.");
    public static ErrorCode NAME_TOO_SHORT = new ErrorCode(621, "Name should be more than 3 symbols long.");
    public static ErrorCode NAME_TOO_LONG = new ErrorCode(622, "Name should be less than 15 symbols long");
    public static ErrorCode NAME_EXISTS = new ErrorCode(623, "Name already exists.");
    public static ErrorCode NAME_PROFANE = new ErrorCode(624, "Name consists of swear words.");
    public static ErrorCode NAME_UNKNOWN = new ErrorCode(625, "This name does not exist..");
    private static ErrorCode LEVEL_INCORRECT = new ErrorCode(630, "Level is incorrect.");
    public static ErrorCode DISTANCE_INCORRECT = new ErrorCode(631, "Distance is incorrect.");
    private static ErrorCode TIME_INCORRECT = new ErrorCode(632, "Time is incorrect.");
    private static ErrorCode BET_INCORRECT = new ErrorCode(633, "Bet is incorrect.");
    private static ErrorCode DAY_OF_MONTH_INCORRECT = new ErrorCode(634, "Day of month is incorrect.");
    private static ErrorCode VEHICLE_INCORRECT = new ErrorCode(635, "Vehicle is incorrect.");
    private static ErrorCode RACE_CLOSED = new ErrorCode(636, "This race is already closed.");
    private static ErrorCode RETRYING = new ErrorCode(637, "Retrying, please wait...");
    private static ErrorCode TOURNAMENT_CLOSED = new ErrorCode(638, "This tournament is already closed.");
    private static ErrorCode EMAIL_INCORRECT = new ErrorCode(640, "Email is incorrect.");
    private static ErrorCode EMAIL_EXISTS = new ErrorCode(641, "Email already exists.");
    private static ErrorCode RECOVERY_PASSWORD_INCORRECT = new ErrorCode(642, "Incorrect recovery Password");
    private static ErrorCode RECOVERY_PASSWORD_TOO_SHORT = new ErrorCode(643, "Recovery password should be more than 3 symbols long.");
    private static ErrorCode RECOVERY_PASSWORD_TOO_LONG = new ErrorCode(644, "Recovery password should be less than 60 symbols long.");
    private static ErrorCode FACEBOOK_CORRUPTED = new ErrorCode(645, "Facebook account is corrupted.");
    private static ErrorCode OS_CODE_INCORRECT = new ErrorCode(651, "OS code is incorrect.");
    public static ErrorCode COUNTRY_CODE_INCORRECT = new ErrorCode(652, "Country code is incorrect.");
    private static ErrorCode LIMIT = new ErrorCode(653, "LIMIT");
    /**
     * Codes 920 through 935 are sixteen distinct constants with one shared message, so fromCode
     * keeps the exact number while getMessage returns identical text for all of them.
     */
    public static ErrorCode DISQUALIFIED_920 = new ErrorCode(920, "You are disqualified from race.");
    public static ErrorCode DISQUALIFIED_921 = new ErrorCode(921, "You are disqualified from race.");
    public static ErrorCode DISQUALIFIED_922 = new ErrorCode(922, "You are disqualified from race.");
    public static ErrorCode DISQUALIFIED_923 = new ErrorCode(923, "You are disqualified from race.");
    public static ErrorCode DISQUALIFIED_924 = new ErrorCode(924, "You are disqualified from race.");
    public static ErrorCode DISQUALIFIED_925 = new ErrorCode(925, "You are disqualified from race.");
    public static ErrorCode DISQUALIFIED_926 = new ErrorCode(926, "You are disqualified from race.");
    public static ErrorCode DISQUALIFIED_927 = new ErrorCode(927, "You are disqualified from race.");
    public static ErrorCode DISQUALIFIED_928 = new ErrorCode(928, "You are disqualified from race.");
    public static ErrorCode DISQUALIFIED_929 = new ErrorCode(929, "You are disqualified from race.");
    public static ErrorCode DISQUALIFIED_930 = new ErrorCode(930, "You are disqualified from race.");
    public static ErrorCode DISQUALIFIED_931 = new ErrorCode(931, "You are disqualified from race.");
    public static ErrorCode DISQUALIFIED_932 = new ErrorCode(932, "You are disqualified from race.");
    public static ErrorCode DISQUALIFIED_933 = new ErrorCode(933, "You are disqualified from race.");
    public static ErrorCode DISQUALIFIED_934 = new ErrorCode(934, "You are disqualified from race.");
    public static ErrorCode DISQUALIFIED_935 = new ErrorCode(935, "You are disqualified from race.");
    /**
     * The number is read only by the comparison in fromCode; no method here returns it.
     */
    private final int code;
    private final String message;
    /**
     * Holds all 48 constants in declaration order and is assigned once, in the static block below.
     */
    private static ErrorCode[] VALUES;

    /**
     * Private, so the table above is the complete set of instances and reference comparison
     * between them is reliable.
     */
    private ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final String getMessage() {
        return this.message;
    }

    /**
     * Linear scan, first match wins. All numbers are distinct, so the order of VALUES never
     * changes the result. For example, fromCode(621) returns NAME_TOO_SHORT, and fromCode(650)
     * finds nothing after at most 48 comparisons.
     */
    public static ErrorCode fromCode(int code) {
        for (int index = 0; index < VALUES.length; index++) {
            if (VALUES[index].code == code) {
                return VALUES[index];
            }
        }
        // Unknown numbers fall back to SERVER_CONNECTION_FAILED rather than null, so callers can
        // always call getMessage on the result.
        return ErrorCode.SERVER_CONNECTION_FAILED;
    }

    static {
        // This block comes after every field initializer in the text, so each element is already
        // non-null when the array is built. A constant added above but left out of this list is
        // never returned by fromCode, and its number falls back to 600.
        VALUES = new ErrorCode[]{ErrorCode.SERVER_CONNECTION_FAILED, ErrorCode.TASK_UNDEFINED, ErrorCode.POST_DATA_WRONG, ErrorCode.GENERIC_ERROR, ErrorCode.SERVER_BUSY, ErrorCode.INCORRECT_USER_ID, ErrorCode.NOT_FOUND, ErrorCode.INCORRECT_PASSWORD, ErrorCode.NAME_INCORRECT, ErrorCode.NAME_TOO_SHORT, ErrorCode.NAME_TOO_LONG, ErrorCode.NAME_EXISTS, ErrorCode.NAME_PROFANE, ErrorCode.NAME_UNKNOWN, ErrorCode.LEVEL_INCORRECT, ErrorCode.DISTANCE_INCORRECT, ErrorCode.TIME_INCORRECT, ErrorCode.BET_INCORRECT, ErrorCode.DAY_OF_MONTH_INCORRECT, ErrorCode.VEHICLE_INCORRECT, ErrorCode.RACE_CLOSED, ErrorCode.RETRYING, ErrorCode.TOURNAMENT_CLOSED, ErrorCode.EMAIL_INCORRECT, ErrorCode.EMAIL_EXISTS, ErrorCode.RECOVERY_PASSWORD_INCORRECT, ErrorCode.RECOVERY_PASSWORD_TOO_SHORT, ErrorCode.RECOVERY_PASSWORD_TOO_LONG, ErrorCode.FACEBOOK_CORRUPTED, ErrorCode.OS_CODE_INCORRECT, ErrorCode.COUNTRY_CODE_INCORRECT, ErrorCode.LIMIT, ErrorCode.DISQUALIFIED_920, ErrorCode.DISQUALIFIED_921, ErrorCode.DISQUALIFIED_922, ErrorCode.DISQUALIFIED_923, ErrorCode.DISQUALIFIED_924, ErrorCode.DISQUALIFIED_925, ErrorCode.DISQUALIFIED_926, ErrorCode.DISQUALIFIED_927, ErrorCode.DISQUALIFIED_928, ErrorCode.DISQUALIFIED_929, ErrorCode.DISQUALIFIED_930, ErrorCode.DISQUALIFIED_931, ErrorCode.DISQUALIFIED_932, ErrorCode.DISQUALIFIED_933, ErrorCode.DISQUALIFIED_934, ErrorCode.DISQUALIFIED_935};
    }
}
