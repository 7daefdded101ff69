package unnamed;

public final class ServiceBootstrap {

	/**
	 * A single loader instance is shared by every registerLoader call.
	 */
	private static final Loader loader = new LoaderImpl();

	static Class networkApiClass;
	static Class loaderClass;
	static Class bootClass;

	/**
	 * Registers that loader with the NetworkApi service; the service must already be in the registry.
	 */
	public static void registerLoader() {
		Class networkApiClass;
		((NetworkApi)GameApp.registry.get(
		 networkApiClass = ServiceBootstrap.networkApiClass == null ?
				 (ServiceBootstrap.networkApiClass = loadClass("unnamed.NetworkApi")) : ServiceBootstrap.networkApiClass)
		).register(loader);
	}


	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
