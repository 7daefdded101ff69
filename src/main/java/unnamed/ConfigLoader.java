package unnamed;

public final class ConfigLoader {
	/**
	 * The color argument is unused. The car argument must be non-null because its velocity is
	 * read.
	 */
	public ConfigLoader( Integer color, EngineModel car ) {
		UnitConverter.displaySpeed( car.getVelocity() );
	}
}
