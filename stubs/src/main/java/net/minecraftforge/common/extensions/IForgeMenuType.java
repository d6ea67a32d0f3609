// Stand-in for Forge's net.minecraftforge.common.extensions.IForgeMenuType, written from chaosmod's calls.
package net.minecraftforge.common.extensions;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public interface IForgeMenuType<T>
{
    /** A menu type whose client menus are built from the buffer the server wrote on open. */
    static <T extends AbstractContainerMenu> MenuType<T> create(Factory<T> factory)
    {
        return new MenuType<>(factory);
    }

    T create(int containerId, Inventory inventory, FriendlyByteBuf extraData);

    /** Stand-in for Forge's IContainerFactory: a menu constructor taking the open buffer. */
    @FunctionalInterface
    interface Factory<T extends AbstractContainerMenu> extends MenuType.MenuSupplier<T>
    {
        T create(int containerId, Inventory inventory, FriendlyByteBuf extraData);

        @Override
        default T create(int containerId, Inventory inventory)
        {
            return create(containerId, inventory, null);
        }
    }
}
