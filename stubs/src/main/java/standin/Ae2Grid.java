// Stand-in for AE2's host side (an ME grid with an in-memory storage service), written from chaosmod's calls.
package standin;

import java.util.ArrayList;
import java.util.List;

import appeng.api.config.Actionable;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/**
 * A small ME grid: its own cells (an in-memory store of up to {@code cellCapacity} items in total)
 * plus mounted MEStorages (e.g. a chest's Capabilities.STORAGE). Inserts go to the mounts in order,
 * then to the cells; extracts take from the cells first, then from the mounts. The cached
 * inventory is the sum of the cells and every mount's available stacks. Power and node activity
 * can be switched; one node per grid, exposed at positions with {@link #expose}.
 */
public final class Ae2Grid implements IGrid, IEnergyService, IStorageService
{
    private final KeyCounter cells = new KeyCounter();
    private final long cellCapacity;
    private final List<MEStorage> mounts = new ArrayList<>();
    private boolean powered = true;
    private boolean active = true;
    private final IGridNode node = new IGridNode()
    {
        @Override
        public IGrid getGrid()
        {
            return Ae2Grid.this;
        }

        @Override
        public boolean isActive()
        {
            return active;
        }
    };
    private final MEStorage inventory = new MEStorage()
    {
        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source)
        {
            long left = amount;
            for (MEStorage mount : mounts)
            {
                if (left <= 0) break;
                left -= mount.insert(what, left, mode, source);
            }
            if (left > 0)
            {
                long room = Math.max(0, cellCapacity - cellTotal());
                long put = Math.min(room, left);
                if (put > 0 && !mode.isSimulate()) cells.add(what, put);
                left -= put;
            }
            return amount - left;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source)
        {
            long taken = Math.min(amount, Math.max(0, cells.get(what)));
            if (taken > 0 && !mode.isSimulate()) cells.add(what, -taken);
            for (MEStorage mount : mounts)
            {
                if (taken >= amount) break;
                taken += mount.extract(what, amount - taken, mode, source);
            }
            return taken;
        }

        @Override
        public void getAvailableStacks(KeyCounter out)
        {
            for (Object2LongMap.Entry<AEKey> e : cells)
            {
                if (e.getLongValue() > 0) out.add(e.getKey(), e.getLongValue());
            }
            for (MEStorage mount : mounts) mount.getAvailableStacks(out);
        }

        @Override
        public Component getDescription()
        {
            return Component.m_237113_("ME Network");
        }
    };

    public Ae2Grid(long cellCapacity)
    {
        this.cellCapacity = cellCapacity;
    }

    private long cellTotal()
    {
        long total = 0;
        for (Object2LongMap.Entry<AEKey> e : cells) total += Math.max(0, e.getLongValue());
        return total;
    }

    public IGridNode node()
    {
        return node;
    }

    /** A node host answering this grid's node on every side (for a block entity's capability). */
    public IInWorldGridNodeHost host()
    {
        return dir -> node;
    }

    /** Makes pos expose this grid's node on side (what GridHelper.getExposedNode finds). */
    public Ae2Grid expose(Level level, BlockPos pos, Direction side)
    {
        GridHelper.standinExpose(level, pos, side, node);
        return this;
    }

    public Ae2Grid mount(MEStorage storage)
    {
        mounts.add(storage);
        return this;
    }

    public void setPowered(boolean powered)
    {
        this.powered = powered;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    @Override
    public IEnergyService getEnergyService()
    {
        return this;
    }

    @Override
    public IStorageService getStorageService()
    {
        return this;
    }

    @Override
    public boolean isNetworkPowered()
    {
        return powered;
    }

    @Override
    public MEStorage getInventory()
    {
        return inventory;
    }

    @Override
    public KeyCounter getCachedInventory()
    {
        KeyCounter out = new KeyCounter();
        inventory.getAvailableStacks(out);
        return out;
    }
}
