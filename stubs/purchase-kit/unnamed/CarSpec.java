package unnamed;

/**
 * STAND-IN for the purchase kit (not the real billing kit): one item of the kit's catalogue. The
 * code says what the game grants (1-3 a truck, 4-6 fuel, 7-9 money), value and amount how much.
 */
public final class CarSpec {
    private final String code;
    private final String amount;
    private final String price;
    private final String name;

    CarSpec(int code, int amount, String price, String name) {
        this.code = Integer.toString(code);
        this.amount = Integer.toString(amount);
        this.price = price;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return amount;
    }

    public String getAmount() {
        return amount;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return "$";
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return " " + price + getCurrency();
    }

    /** Items listed first have the higher rank. */
    public String getRank() {
        return Integer.toString(10 - Integer.parseInt(code));
    }
}
