/*
 * Holds one optional callback, replaced on each register call; showRecipes runs it, or does
 * nothing when none is set.
 */
package net.soltatra.chaosmod.chaosforge.client;

public final class ForgeRecipeBrowser {
    private static Runnable viewer;

    private ForgeRecipeBrowser() {}

    public static void register(Runnable handler) {
        viewer = handler;
    }

    public static void showRecipes() {
        if (viewer != null) viewer.run();
    }

    public static boolean isAvailable() {
        return viewer != null;
    }
}
