// Stand-in for Mekanism's host side (a QIO frequency that stores counts, a dashboard), written from chaosmod's calls.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.ObjLongConsumer;

import mekanism.api.Action;
import mekanism.api.inventory.qio.IQIOComponent;
import mekanism.api.inventory.qio.IQIOFrequency;
import mekanism.api.security.ISecurityObject;
import mekanism.api.security.SecurityMode;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A QIO frequency: counts per item type (item + NBT), limited to {@code maxTypes} types and
 * {@code capacity} items in total; name, owner, security mode and validity can be set.
 * {@link Dashboard} is a block entity that is a QIO component of a frequency and a security object.
 */
public final class MekanismQio implements IQIOFrequency
{
    private record Type(Item item, CompoundTag tag)
    {
        static Type of(ItemStack stack)
        {
            CompoundTag tag = stack.m_41783_();
            return new Type(stack.m_41720_(), tag == null ? null : tag.m_6426_());
        }

        ItemStack stack()
        {
            ItemStack s = new ItemStack(item, 1);
            if (tag != null) s.m_41751_(tag.m_6426_());
            return s;
        }
    }

    private final Map<Type, Long> stored = new LinkedHashMap<>();
    private final String name;
    private final UUID owner;
    private final int maxTypes;
    private final long capacity;
    private SecurityMode security = SecurityMode.PUBLIC;
    private boolean valid = true;

    public MekanismQio(String name, UUID owner, int maxTypes, long capacity)
    {
        this.name = name;
        this.owner = owner;
        this.maxTypes = maxTypes;
        this.capacity = capacity;
    }

    public void setSecurity(SecurityMode security)
    {
        this.security = security;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    private long total()
    {
        long t = 0;
        for (long v : stored.values()) t += v;
        return t;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public UUID getOwner()
    {
        return owner;
    }

    @Override
    public SecurityMode getSecurity()
    {
        return security;
    }

    @Override
    public boolean isValid()
    {
        return valid;
    }

    @Override
    public void forAllStored(ObjLongConsumer<ItemStack> consumer)
    {
        for (Map.Entry<Type, Long> e : Map.copyOf(stored).entrySet()) consumer.accept(e.getKey().stack(), e.getValue());
    }

    @Override
    public long getStored(ItemStack type)
    {
        if (type == null || type.m_41619_()) return 0;
        return stored.getOrDefault(Type.of(type), 0L);
    }

    @Override
    public long massInsert(ItemStack type, long amount, Action action)
    {
        if (!valid || type == null || type.m_41619_() || amount <= 0) return 0;
        Type key = Type.of(type);
        if (!stored.containsKey(key) && stored.size() >= maxTypes) return 0;
        long put = Math.min(amount, Math.max(0, capacity - total()));
        if (put > 0 && action.execute()) stored.merge(key, put, Long::sum);
        return put;
    }

    @Override
    public long massExtract(ItemStack type, long amount, Action action)
    {
        if (!valid || type == null || type.m_41619_() || amount <= 0) return 0;
        Type key = Type.of(type);
        long have = stored.getOrDefault(key, 0L);
        long taken = Math.min(have, amount);
        if (taken > 0 && action.execute())
        {
            if (have - taken == 0) stored.remove(key);
            else stored.put(key, have - taken);
        }
        return taken;
    }

    @Override
    public String toString()
    {
        return "QIO[" + name + ", " + stored.size() + " types, " + total() + " items]";
    }

    /** A QIO dashboard block entity: component of a frequency, with its own security mode and owner. */
    public static class Dashboard extends BlockEntity implements IQIOComponent, ISecurityObject
    {
        private IQIOFrequency frequency;
        private SecurityMode mode = SecurityMode.PUBLIC;
        private UUID ownerUUID;

        public Dashboard(BlockEntityType<?> type, BlockPos pos, BlockState state)
        {
            super(type, pos, state);
        }

        public Dashboard frequency(IQIOFrequency frequency)
        {
            this.frequency = frequency;
            return this;
        }

        public Dashboard security(SecurityMode mode, UUID owner)
        {
            this.mode = Objects.requireNonNull(mode);
            this.ownerUUID = owner;
            return this;
        }

        @Override
        public IQIOFrequency getQIOFrequency()
        {
            return frequency;
        }

        @Override
        public SecurityMode getSecurityMode()
        {
            return mode;
        }

        @Override
        public UUID getOwnerUUID()
        {
            return ownerUUID;
        }
    }
}
