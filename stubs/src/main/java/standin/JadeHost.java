// Stand-in for Jade's host side (plugin discovery, providers, server data and tooltip), written from chaosmod's calls.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.ModList;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.view.ClientViewGroup;
import snownee.jade.api.view.EnergyView;
import snownee.jade.api.view.IClientExtensionProvider;
import snownee.jade.api.view.IServerExtensionProvider;
import snownee.jade.api.view.ViewGroup;

/**
 * Jade's host side. {@link #start()} (only when "jade" is switched on, -Dstandin.mods=jade) finds
 * the {@code @WailaPlugin} classes and calls their common and client registration.
 * {@link #inspect} does what Jade does when a player looks at a block: on the server, every data
 * provider registered for a class the block entity is an instance of writes into one CompoundTag,
 * and the first energy provider (by priority) that returns groups has them written into it too;
 * the tag is copied (the network hop) and on the client every component provider registered for
 * the block's class adds its lines to an ITooltip, and the client energy providers turn the
 * groups into EnergyViews.
 */
public final class JadeHost
{
    private static JadeHost current;

    public record DataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> target) {}

    public record ComponentProvider(IBlockComponentProvider provider, Class<? extends Block> target) {}

    public record EnergyProvider(IServerExtensionProvider<Object, CompoundTag> provider, Class<?> target) {}

    /** What the player sees: the server data tag, the tooltip lines and the energy groups. */
    public record Result(CompoundTag serverData, List<Component> lines, List<ClientViewGroup<EnergyView>> energy) {}

    public final List<IWailaPlugin> plugins = new ArrayList<>();
    public final List<DataProvider> dataProviders = new ArrayList<>();
    public final List<ComponentProvider> componentProviders = new ArrayList<>();
    public final List<EnergyProvider> energyProviders = new ArrayList<>();
    public final List<IClientExtensionProvider<CompoundTag, EnergyView>> energyClientProviders = new ArrayList<>();

    private JadeHost() {}

    public static synchronized JadeHost get()
    {
        return current;
    }

    /** Starts Jade once (later calls return the same host); null when "jade" is not switched on. */
    public static synchronized JadeHost start() throws Exception
    {
        if (current != null) return current;
        if (!ModList.get().isLoaded("jade")) return null;
        JadeHost host = new JadeHost();
        for (String name : Host.classNames())
        {
            Class<?> c;
            try
            {
                c = Class.forName(name, false, JadeHost.class.getClassLoader());
            }
            catch (ClassNotFoundException | LinkageError e)
            {
                continue;
            }
            if (c.isAnnotationPresent(WailaPlugin.class) && IWailaPlugin.class.isAssignableFrom(c))
            {
                host.plugins.add((IWailaPlugin) c.getDeclaredConstructor().newInstance());
            }
        }
        Registration reg = host.new Registration();
        for (IWailaPlugin plugin : host.plugins) plugin.register(reg);
        for (IWailaPlugin plugin : host.plugins) plugin.registerClient(reg);
        host.dataProviders.sort(Comparator.comparingInt(p -> p.provider().getDefaultPriority()));
        host.componentProviders.sort(Comparator.comparingInt(p -> p.provider().getDefaultPriority()));
        host.energyProviders.sort(Comparator.comparingInt(p -> p.provider().getDefaultPriority()));
        current = host;
        return host;
    }

    private final class Registration implements IWailaCommonRegistration, IWailaClientRegistration
    {
        @Override
        public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<? extends BlockEntity> blockEntityClass)
        {
            dataProviders.add(new DataProvider(dataProvider, blockEntityClass));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> void registerEnergyStorage(IServerExtensionProvider<T, CompoundTag> provider, Class<? extends T> clazz)
        {
            energyProviders.add(new EnergyProvider((IServerExtensionProvider<Object, CompoundTag>) provider, clazz));
        }

        @Override
        public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass)
        {
            componentProviders.add(new ComponentProvider(provider, blockClass));
        }

        @Override
        public void registerEnergyStorageClient(IClientExtensionProvider<CompoundTag, EnergyView> provider)
        {
            energyClientProviders.add(provider);
        }
    }

    /**
     * A player looks at pos of a server level. The client side reads the integrated client's level
     * and player when one runs, else the server's.
     */
    public Result inspect(ServerLevel level, ServerPlayer player, BlockPos pos)
    {
        Minecraft mc = Minecraft.m_91087_();
        Level clientLevel = mc != null && mc.f_91073_ != null ? mc.f_91073_ : level;
        Player clientPlayer = mc != null && mc.f_91074_ != null ? mc.f_91074_ : player;
        return inspect(level, player, pos, clientLevel, clientPlayer);
    }

    public Result inspect(ServerLevel level, ServerPlayer player, BlockPos pos, Level clientLevel, Player clientPlayer)
    {
        // server side
        CompoundTag data = new CompoundTag();
        BlockAccessor serverAccess = BlockAccessor.standin(level, player, pos, Direction.UP, data);
        BlockEntity be = level.m_7702_(pos);
        if (be != null)
        {
            for (DataProvider p : dataProviders)
            {
                if (p.target().isInstance(be)) p.provider().appendServerData(data, serverAccess);
            }
            for (EnergyProvider p : energyProviders)
            {
                if (!p.target().isInstance(be)) continue;
                List<ViewGroup<CompoundTag>> groups = p.provider().getGroups(player, level, be, true);
                if (groups == null) continue;
                ListTag list = new ListTag();
                for (ViewGroup<CompoundTag> group : groups)
                {
                    ListTag views = new ListTag();
                    views.addAll(group.views);
                    CompoundTag g = new CompoundTag();
                    g.m_128365_("Views", views);
                    list.add(g);
                }
                data.m_128365_("JadeEnergy", list);
                break;
            }
        }
        // network hop, then client side
        CompoundTag received = data.m_6426_();
        BlockAccessor clientAccess = BlockAccessor.standin(clientLevel, clientPlayer, pos, Direction.UP, received);
        ITooltip tooltip = ITooltip.standin();
        Block block = clientLevel.m_8055_(pos).m_60734_();
        for (ComponentProvider p : componentProviders)
        {
            if (p.target().isInstance(block)) p.provider().appendTooltip(tooltip, clientAccess, IPluginConfig.STANDIN_ALL_ON);
        }
        List<ClientViewGroup<EnergyView>> energy = new ArrayList<>();
        if (received.m_128441_("JadeEnergy"))
        {
            List<ViewGroup<CompoundTag>> groups = new ArrayList<>();
            ListTag list = received.m_128437_("JadeEnergy", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++)
            {
                ListTag views = list.m_128728_(i).m_128437_("Views", Tag.TAG_COMPOUND);
                List<CompoundTag> tags = new ArrayList<>();
                for (int j = 0; j < views.size(); j++) tags.add(views.m_128728_(j));
                groups.add(new ViewGroup<>(tags));
            }
            for (IClientExtensionProvider<CompoundTag, EnergyView> p : energyClientProviders)
            {
                List<ClientViewGroup<EnergyView>> made = p.getClientGroups(clientAccess, groups);
                if (made != null) energy.addAll(made);
            }
        }
        return new Result(received, List.copyOf(tooltip.standinLines()), energy);
    }
}
