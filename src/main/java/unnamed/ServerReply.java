/*
 * Keeps three texts in an immutable array; each has method reports whether the matching getter
 * would return non-null.
 */
package unnamed;

/**
 * Up to three texts of a server reply; an absent text is null.
 */
public final class ServerReply {
    private final String[] texts;

    public ServerReply(String first, String second, String third) {
        // Slots 0 to 2 hold the texts in constructor order.
        this.texts = new String[]{first, second, third};
    }

    public final boolean hasFirstText() {
        return texts[0] != null;
    }

    public final String getFirstText() {
        return texts[0];
    }

    public final boolean hasSecondText() {
        return texts[1] != null;
    }

    public final String getSecondText() {
        return texts[1];
    }

    public final boolean hasThirdText() {
        return texts[2] != null;
    }

    public final String getThirdText() {
        return texts[2];
    }
}
