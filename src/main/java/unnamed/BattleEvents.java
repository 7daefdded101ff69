/*
 * The event name is the class name plus a suffix, so it cannot clash with events named by other
 * classes.
 */
package unnamed;

/**
 * Source of the battle events; AchievementStore counts BATTLE_STARTED. This version fires none.
 */
public class BattleEvents extends BaseApi {
    public static final String BATTLE_STARTED = BattleEvents.class.getName() + "EVENT_BATTLE_STARTED";
}
