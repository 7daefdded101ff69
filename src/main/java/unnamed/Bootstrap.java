/*
 * Resolves the NetworkApi service from GameApp.registry and starts fetchCommands with the static
 * nameCallback. The Class object is looked up by name only on the first call and then cached in
 * networkApiClass.
 */
package unnamed;

public final class Bootstrap
{
    private static final NameCallback nameCallback = new RewardHandler();

    static Class networkApiClass;
    static Class reservedClass;
    static Class spareClass;

    /**
     * Fetches the profile through service NetworkApi. One shared RewardHandler receives the result on
     * every call.
     */
    public static void init()
    {
        Class networkapi = (networkApiClass == null ? networkApiClass = loadClass("unnamed.NetworkApi") : networkApiClass);
        NetworkApi api = (NetworkApi) GameApp.registry.get(networkapi);
        api.fetchCommands(nameCallback);
    }

    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException ex)
        {
            // A missing class becomes NoClassDefFoundError, an unchecked error, so callers of
            // loadClass need no try block.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
