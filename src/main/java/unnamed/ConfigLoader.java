package unnamed;

public final class ConfigLoader {
	/**
	 * The type argument is unused. The data argument must be non-null because its velocity is
	 * read.
	 */
	public ConfigLoader( Integer _FilterEntry_type, EngineModel _FilterEntry_data ) {
		UnitConverter.handle( _FilterEntry_data.getVelocity() );
	}
}
