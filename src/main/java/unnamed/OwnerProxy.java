package unnamed;

/**
 * Both calls forward to the owner's opponentSlot: nitro on or off, and the back light.
 */
final class OwnerProxy extends EmptyListener {
	private final RaceScreen2 owner;

	OwnerProxy(RaceScreen2 owner) {
		this.owner = owner;
	}

	public final void setVisible(final boolean visible) {
		this.owner.opponentSlot.setNitroActive(visible);
	}

	public final void show() {
		this.owner.opponentSlot.showBackLight(true);
	}
}
