/*
 * Reads and writes a cube's Material, StoredAmount and Level entries straight from the tag of the
 * one stack it wraps, with no cached values, so each getter reflects the tag at that moment.
 * Amounts read back are clamped to the level's capacity. extract and insert first ask their
 * simulate method how much may move, then write the new total into the same stack. Callers that
 * work on a copy must put it back themselves.
 */
package net.soltatra.chaosmod.compression;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * NBT backed storage for Compressed Matter reservoirs.
 */
public final class CompressedMatterStorage implements ICompressedMatterStorage {
    public static final String TAG_MATERIAL = "Material";
    public static final String TAG_STORED = "StoredAmount";
    /**
     * Any stored Level other than 2 reads as 1.
     */
    public static final String TAG_LEVEL = "Level"; // 1 or 2

    /**
     * The constructor keeps the reference it is given, so writes change the caller's stack.
     */
    private final ItemStack stack;

    public CompressedMatterStorage(ItemStack stack) {
        this.stack = stack;
    }

    public static boolean isReservoir(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof CompressedMatterItem;
    }

    @Override
    public ResourceLocation getStoredItemId() {
        if (!isReservoir(stack) || !stack.m_41782_()) return null;
        String id = stack.m_41783_().m_128461_(TAG_MATERIAL);
        // An empty string gives null. Otherwise the parse result is returned, and it may itself be
        // null.
        return id.isEmpty() ? null : ResourceLocation.m_135820_(id);
    }

    @Override
    public Item getStoredItem() {
        ResourceLocation id = getStoredItemId();
        if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) return null;
        Item item = ForgeRegistries.ITEMS.getValue(id);
        return (item == null || item == Items.f_41852_) ? null : item;
    }

    @Override
    public long getStoredAmount() {
        if (!isReservoir(stack) || !stack.m_41782_()) return 0L;
        long amount = stack.m_41783_().m_128454_(TAG_STORED);
        // A level-1 cube whose tag says 2,000,000 reads as 1,000,000, and a negative value reads
        // as 0.
        return Math.max(0L, Math.min(getMaxCapacity(), amount));
    }

    @Override
    public long getMaxCapacity() {
        int level = getCompressionLevel();
        return level == 2 ? 1_000_000_000L : 1_000_000L;
    }

    @Override
    public int getCompressionLevel() {
        if (!isReservoir(stack) || !stack.m_41782_()) return 1;
        int l = stack.m_41783_().m_128451_(TAG_LEVEL);
        return (l == 2) ? 2 : 1;
    }

    @Override
    public boolean isEmpty() {
        // A cube with an amount but a material that does not resolve counts as empty, so
        // simulateExtract gives it nothing.
        return getStoredAmount() <= 0L || getStoredItem() == null;
    }

    @Override
    public boolean isFull() {
        return getStoredAmount() >= getMaxCapacity();
    }

    @Override
    public long simulateExtract(Item material, long amount) {
        if (material == null || amount <= 0L || isEmpty()) return 0L;
        // The comparison is by Item identity, so only the exact registered instance matches.
        if (getStoredItem() != material) return 0L;
        long available = getStoredAmount();
        return Math.min(available, amount);
    }

    @Override
    public long extract(Item material, long amount) {
        long extractable = simulateExtract(material, amount);
        if (extractable <= 0L) return 0L;
        long current = getStoredAmount();
        // newAmount cannot go below 0, because extractable is at most current. With 100 stored,
        // extracting 30 leaves 70.
        long newAmount = current - extractable;
        CompoundTag tag = stack.m_41784_();
        tag.m_128356_(TAG_STORED, newAmount);
        return extractable;
    }

    @Override
    public long simulateInsert(Item material, long amount) {
        if (material == null || amount <= 0L || isFull()) return 0L;
        Item stored = getStoredItem();
        // An unbound cube accepts any material, while a bound one accepts only its own.
        if (stored != null && stored != material) return 0L;
        long space = getMaxCapacity() - getStoredAmount();
        return Math.min(space, amount);
    }

    @Override
    public long insert(Item material, long amount) {
        long insertable = simulateInsert(material, amount);
        if (insertable <= 0L) return 0L;
        CompoundTag tag = stack.m_41784_();
        long current = getStoredAmount();
        // The first insert into an unbound cube binds the material, but only if the registry has a
        // key for it. Any amount left from an unresolvable material is not carried over.
        if (getStoredItem() == null) {
            current = 0L;
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(material);
            if (key != null) tag.m_128359_(TAG_MATERIAL, key.toString());
        }
        // With 999,990 stored on level 1, inserting 64 adds 10 and returns 10, leaving 1,000,000.
        tag.m_128356_(TAG_STORED, current + insertable);
        return insertable;
    }
}
