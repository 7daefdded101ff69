/*
 * Turns an upgrade into up to four StatModifier slots for a driver, its type choosing which stat
 * codes pair with which parameters. The no-argument constructor leaves every slot null; the other
 * allocates the array and runs layout once.
 */
package unnamed;

public final class SlotLayout {

	public final StatModifier[] slots;

	/**
	 * Number of modifier slots.
	 */
	private static final int MAXLEN = 4;

	/**
	 * An empty slot layout.
	 */
	public SlotLayout() {
		slots = new StatModifier[ MAXLEN ];
	}

	public SlotLayout( Driver car, UpgradeInfo upgrade ) {
		slots = new StatModifier[ MAXLEN ];
		layout( car, upgrade );
	}

	private final void layout( Driver car, UpgradeInfo upgrade ) {

		// make sure all slots are nulled
		for (int i = 0; i < slots.length; i++) {
			// Clearing first means slots the chosen case does not fill stay null, so callers must
			// check each slot.
			slots[ i ] = null;
		}

		// Types outside 0 to 6 leave all slots null; type 3 fills all four, type 6 three, the rest
		// two.
		switch (upgrade.upgradeType) {
		case 0:
		case 1:
			slots[ 0 ] = new StatModifier( car, 1, upgrade.param1 );
			slots[ 1 ] = new StatModifier( car, 2, upgrade.param3 );
			break;
		case 2:
			slots[ 0 ] = new StatModifier( car, 3, upgrade.param1 );
			slots[ 1 ] = new StatModifier( car, 2, upgrade.param2 );
			break;
		case 3:
			slots[ 0 ] = new StatModifier( car, 1, upgrade.param1 );
			slots[ 1 ] = new StatModifier( car, 4, upgrade.param2 );
			slots[ 2 ] = new StatModifier( car, 2, upgrade.param3 );
			slots[ 3 ] = new StatModifier( car, 7, upgrade.param4 );
			break;
		case 4:
			slots[ 0 ] = new StatModifier( car, 5, upgrade.param1 );
			slots[ 1 ] = new StatModifier( car, 2, upgrade.param2 );
			break;
		case 5:
			slots[ 0 ] = new StatModifier( car, 6, upgrade.param1 );
			slots[ 1 ] = new StatModifier( car, 2, upgrade.param2 );
			break;
		case 6:
			slots[ 0 ] = new StatModifier( car, 1, upgrade.param1 );
			slots[ 1 ] = new StatModifier( car, 5, upgrade.param2 );
			slots[ 2 ] = new StatModifier( car, 2, upgrade.param3 );
			break;
		}
	}
}
