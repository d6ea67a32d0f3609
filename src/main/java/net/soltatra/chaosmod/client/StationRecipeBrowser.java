/*
 * Holds one optional callback that open runs if it is present. Each call to register replaces the
 * previous callback, and available reports whether one is set.
 */
package net.soltatra.chaosmod.client;

public final class StationRecipeBrowser {

    private static Runnable openRecipes;

    public static void register(Runnable opener) {
        openRecipes = opener;
    }

    public static boolean available() {
        return openRecipes != null;
    }

    public static void open() {
        if (openRecipes != null)
            openRecipes.run();
    }
}
