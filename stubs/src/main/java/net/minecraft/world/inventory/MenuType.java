// Stand-in for Minecraft's net.minecraft.world.inventory.MenuType, written from chaosmod's calls.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only the crafting menu type exists in this stub; Minecraft's MenuType defines many more menu
 * types.
 */
public class MenuType<T extends AbstractContainerMenu> implements IForgeMenuType<T>
{
    /** CRAFTING */
    public static final MenuType<CraftingMenu> f_39968_ = register("crafting", CraftingMenu::new);

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor)
    {
        this.constructor = constructor;
    }

    private static <T extends AbstractContainerMenu> MenuType<T> register(String name, MenuSupplier<T> supplier)
    {
        MenuType<T> type = new MenuType<>(supplier);
        ForgeRegistries.MENU_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    /** create(containerId, inventory) */
    public T m_39985_(int containerId, Inventory inventory)
    {
        return constructor.create(containerId, inventory);
    }

    /** Forge's create with the extra data the server wrote when opening the menu. */
    @Override
    public T create(int containerId, Inventory inventory, FriendlyByteBuf extraData)
    {
        if (constructor instanceof IForgeMenuType.Factory<T> factory)
        {
            return factory.create(containerId, inventory, extraData);
        }
        return m_39985_(containerId, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu>
    {
        T create(int containerId, Inventory inventory);
    }
}
