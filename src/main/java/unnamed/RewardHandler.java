/*
 * Takes a UserCommandsResponse or null, where null means there is nothing to apply. The balance
 * changes go to the game queue as one Runnable, while the name and country refresh is started at
 * once on the calling thread.
 */
package unnamed;

/**
 * Applies the user commands the server holds for the player: money, fuel and nitro added, and a
 * refresh of the player's name and country when asked.
 */
final class RewardHandler implements NameCallback {
    public final void onResult(Object result) {
        if (result == null) {
            return;
        }
        // Final so the anonymous Runnable can still read it when the queue runs it later.
        final UserCommandsResponse commands = (UserCommandsResponse) result;
        GameApp.runOnQueue(new Runnable() {
            public void run() {
                lo account = (lo) GameApp.registry.get(lo.class);
                // Each change applies only when its field is present, so absent fields leave the
                // account as it was.
                if (commands.hasAddCredits()) {
                    account.addMoney(commands.getAddCredits());
                }
                if (commands.hasAddNuts()) {
                    account.addFuel(commands.getAddNuts());
                }
                if (commands.hasAddNitrous()) {
                    account.addNitro(commands.getAddNitrous());
                }
            }
        });
        // The refresh needs the field present and true.
        if (commands.hasUpdateUser() && commands.getUpdateUser()) {
            ((NetworkApi) GameApp.registry.get(NetworkApi.class)).refreshUser();
        }
    }
}
