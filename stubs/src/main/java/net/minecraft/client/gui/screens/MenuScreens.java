// Stand-in for Minecraft's net.minecraft.client.gui.screens.MenuScreens, written from chaosmod's calls.
package net.minecraft.client.gui.screens;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** The screen constructor registered for each menu type. */
public class MenuScreens
{
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new ConcurrentHashMap<>();

    /**
     * register. The screen type is bounded by Screen only (not Screen & MenuAccess): with the intersection bound javac
     * cannot infer the implicitly typed lambdas the mod passes here.
     */
    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(MenuType<? extends M> type,
            ScreenConstructor<M, U> factory)
    {
        SCREENS.put(type, factory);
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type,
            ScreenConstructor<M, U> factory)
    {
        m_96206_(type, factory);
    }

    /** Host-internal: builds the screen for a client menu, or null when none is registered. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Screen hostCreate(AbstractContainerMenu menu, Inventory inventory, Component title)
    {
        ScreenConstructor factory = SCREENS.get(menu.m_6772_());
        return factory == null ? null : factory.m_96214_(menu, inventory, title);
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen>
    {
        /** create */
        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
