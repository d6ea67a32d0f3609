// Stand-in for Polymorph's com.illusivesoulworks.polymorph.api.PolymorphApi, written from chaosmod's calls.
package com.illusivesoulworks.polymorph.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import com.illusivesoulworks.polymorph.api.client.base.IPolymorphClient;
import com.illusivesoulworks.polymorph.api.common.base.IPolymorphCommon;
import com.illusivesoulworks.polymorph.api.common.base.IRecipePair;
import com.illusivesoulworks.polymorph.api.common.capability.IBlockEntityRecipeData;
import com.illusivesoulworks.polymorph.client.recipe.widget.AbstractRecipesWidget;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Polymorph's entry point. Common part: factories turning block entities into recipe data (made
 * once per block entity and kept while it lives) and menus into their block entity. Client part:
 * widget factories per screen. Host-internal: the lists the server sent to each player, and the
 * client's selection going back to the server (loopback: the menu's block entity selects it).
 */
public final class PolymorphApi
{
    private static final Common COMMON = new Common();
    private static final Client CLIENT = new Client();
    private static final Map<UUID, List<IRecipePair>> RECEIVED = new ConcurrentHashMap<>();
    private static final Map<UUID, ResourceLocation> RECEIVED_SELECTED = new ConcurrentHashMap<>();

    private PolymorphApi() {}

    public static IPolymorphCommon common()
    {
        return COMMON;
    }

    public static IPolymorphClient client()
    {
        return CLIENT;
    }

    private static final class Common implements IPolymorphCommon
    {
        private final List<IBlockEntity2RecipeData> blockEntityFactories = new ArrayList<>();
        private final List<IContainer2BlockEntity> containerFactories = new ArrayList<>();
        private final Map<BlockEntity, Optional<IBlockEntityRecipeData>> data = new WeakHashMap<>();

        @Override
        public synchronized void registerBlockEntity2RecipeData(IBlockEntity2RecipeData factory)
        {
            blockEntityFactories.add(factory);
        }

        @Override
        public synchronized void registerContainer2BlockEntity(IContainer2BlockEntity factory)
        {
            containerFactories.add(factory);
        }

        @Override
        public synchronized Optional<IBlockEntityRecipeData> getRecipeData(BlockEntity blockEntity)
        {
            if (blockEntity == null) return Optional.empty();
            Optional<IBlockEntityRecipeData> known = data.get(blockEntity);
            if (known != null && known.isPresent()) return known;
            for (IBlockEntity2RecipeData factory : blockEntityFactories)
            {
                IBlockEntityRecipeData made = factory.createRecipeData(blockEntity);
                if (made != null)
                {
                    data.put(blockEntity, Optional.of(made));
                    return Optional.of(made);
                }
            }
            return Optional.empty();
        }

        synchronized BlockEntity blockEntityOf(AbstractContainerMenu menu)
        {
            for (IContainer2BlockEntity factory : containerFactories)
            {
                BlockEntity be = factory.getBlockEntity(menu);
                if (be != null) return be;
            }
            return null;
        }
    }

    private static final class Client implements IPolymorphClient
    {
        private final List<IRecipesWidgetFactory> factories = new ArrayList<>();

        @Override
        public synchronized void registerWidget(IRecipesWidgetFactory factory)
        {
            factories.add(factory);
        }
    }

    /**
     * Host-internal (server): a player opened a menu. When its block entity has recipe data the
     * player becomes a listener of it (and gets the current list through the data's addListener).
     */
    public static void standinMenuOpened(ServerPlayer player, AbstractContainerMenu menu)
    {
        BlockEntity be = standinBlockEntity(menu);
        if (be != null) common().getRecipeData(be).ifPresent(data -> data.addListener(player));
    }

    /** Host-internal (server): a player closed a menu; it stops listening. */
    public static void standinMenuClosed(ServerPlayer player, AbstractContainerMenu menu)
    {
        BlockEntity be = standinBlockEntity(menu);
        if (be != null) common().getRecipeData(be).ifPresent(data -> data.removeListener(player));
    }

    /** Host-internal: the widget for a screen from the registered factories, or null. */
    public static synchronized AbstractRecipesWidget standinWidget(AbstractContainerScreen<?> screen)
    {
        for (IPolymorphClient.IRecipesWidgetFactory factory : CLIENT.factories)
        {
            AbstractRecipesWidget widget = factory.createWidget(screen);
            if (widget != null)
            {
                widget.initChildWidgets();
                return widget;
            }
        }
        return null;
    }

    /** Host-internal: the block entity of a menu through the registered container factories, or null. */
    public static BlockEntity standinBlockEntity(AbstractContainerMenu menu)
    {
        return COMMON.blockEntityOf(menu);
    }

    /** Host-internal (server -> client): a recipe list sent to a player. */
    public static void standinDeliver(ServerPlayer player, List<IRecipePair> recipes, ResourceLocation selected)
    {
        RECEIVED.put(player.m_20148_(), List.copyOf(recipes));
        if (selected == null) RECEIVED_SELECTED.remove(player.m_20148_());
        else RECEIVED_SELECTED.put(player.m_20148_(), selected);
    }

    /** Host-internal: the last list a player received (empty if none). */
    public static List<IRecipePair> standinReceived(UUID player)
    {
        return RECEIVED.getOrDefault(player, List.of());
    }

    /** Host-internal: the last list the integrated client's player received. */
    public static List<IRecipePair> standinReceivedForLocalPlayer()
    {
        Minecraft mc = Minecraft.m_91087_();
        ServerPlayer player = mc == null ? null : mc.hostServerPlayer();
        return player == null ? List.of() : standinReceived(player.m_20148_());
    }

    /**
     * Host-internal (client -> server): the player picked a recipe id in the widget; the block
     * entity of the player's open menu selects that recipe. Returns whether a selection happened.
     */
    public static boolean standinSelect(ServerPlayer player, ResourceLocation recipeId)
    {
        AbstractContainerMenu menu = player.standinMenu();
        if (menu == null) return false;
        BlockEntity be = standinBlockEntity(menu);
        if (be == null) return false;
        Optional<IBlockEntityRecipeData> data = common().getRecipeData(be);
        Optional<? extends Recipe<?>> recipe = RecipeManager.standin().m_44043_(recipeId);
        if (data.isEmpty() || recipe.isEmpty()) return false;
        data.get().selectRecipe(recipe.get());
        return true;
    }

    /** Host-internal: a selection made in the integrated client's widget. */
    public static boolean standinSelectFromClient(ResourceLocation recipeId)
    {
        Minecraft mc = Minecraft.m_91087_();
        ServerPlayer player = mc == null ? null : mc.hostServerPlayer();
        return player != null && standinSelect(player, recipeId);
    }
}
