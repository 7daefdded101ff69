package unnamed;

public final class Bootstrap
{
    private static final NameCallback nameCallback = new RewardHandler();

    static Class networkApiClass;
    static Class reservedClass;
    static Class spareClass;

    /**
     * Fetches the profile through service gk. One shared RewardHandler receives the result on
     * every call.
     */
    public static void register()
    {
        Class networkapi = (networkApiClass == null ? networkApiClass = loadClass("gk") : networkApiClass);
        gk api = (gk) GameApp.services.getService(networkapi);
        api.fetchProfile(nameCallback);
    }

    /**
     * Turns ClassNotFoundException into an error so callers need no checked handling.
     */
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
