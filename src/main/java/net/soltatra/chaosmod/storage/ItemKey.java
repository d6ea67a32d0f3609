package net.soltatra.chaosmod.storage;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A content-only item key used by the aggregated storage network.
 *
 * <p>Two stacks map to the same key when they have the same {@link Item} and the same
 * {@link CompoundTag}; the stack count is not part of the key. An empty tag is treated as no tag.
 */
public final class ItemKey {

    /** Sentinel "no item". Used for empty slots and as a safe default. */
    public static final ItemKey EMPTY = new ItemKey(Items.f_41852_, null);

    private final Item item;
    @Nullable private final CompoundTag tag;
    private final int hashCode;
    private final ItemStack cachedRepresentative;

    private ItemKey(Item item, @Nullable CompoundTag tag) {
        this.item = item;
        // An empty tag is stored as null, so a stack with no tag and one with an empty tag give
        // the same key, hash and serialized form.
        this.tag = tag == null || tag.m_128456_() ? null : tag.m_6426_();
        // Computed once because both fields are final; equals compares the same item and tag, so
        // equal keys always share this hash.
        this.hashCode = Objects.hash(item, this.tag);
        // Build the representative at construction time so per-tick callers get a shared
        // reference rather than allocating one on every query. Cap to count=1; callers that need
        // a different count use {@link #toStack(int)}.
        this.cachedRepresentative = buildStack(1);
    }

    /** Build a key from a stack. The stack's count is not considered. Empty stacks map to {@link #EMPTY}. */
    public static ItemKey of(ItemStack stack) {
        // Null and empty stacks both collapse to the shared EMPTY sentinel rather than a new key.
        if (stack == null || stack.m_41619_()) return EMPTY;
        CompoundTag tag = stack.m_41783_();
        return new ItemKey(stack.m_41720_(), tag);
    }

    public boolean isEmpty() {
        return item == Items.f_41852_;
    }

    public Item item() {
        return item;
    }

    @Nullable
    public CompoundTag tagCopy() {
        return tag == null ? null : tag.m_6426_();
    }

    /** Shared representative stack with count=1. Do not mutate. */
    public ItemStack representative() {
        return cachedRepresentative;
    }

    /** Build a mutable stack of this key with the given count. Returns an empty stack for count <= 0. */
    public ItemStack toStack(int count) {
        // Both the EMPTY key and a non-positive count give the shared empty stack, never a stack
        // with count 0 or less.
        if (isEmpty() || count <= 0) return ItemStack.f_41583_;
        return buildStack(count);
    }

    private ItemStack buildStack(int count) {
        // The constructor calls this for EMPTY as well, so the sentinel item must short-circuit
        // before a stack is built.
        if (item == Items.f_41852_) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item, count);
        if (tag != null) stack.m_41751_(tag.m_6426_());
        return stack;
    }

    /** Does a real stack (count ignored) represent this key? */
    public boolean matches(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return isEmpty();
        if (stack.m_41720_() != item) return false;
        CompoundTag otherTag = stack.m_41783_();
        // A stack with no tag or an empty tag matches only a null-tag key, mirroring the
        // constructor's normalisation.
        if (otherTag == null || otherTag.m_128456_()) return tag == null;
        return tag != null && tag.equals(otherTag);
    }

    public String registryName() {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        // An item with no registry name is written under a fixed fallback id instead of failing.
        return key == null ? "minecraft:air" : key.toString();
    }

    /** Persistent serialization: the item's registry name plus its tag, if any. */
    public CompoundTag serialize() {
        CompoundTag out = new CompoundTag();
        out.m_128359_("Item", registryName());
        if (tag != null) out.m_128365_("Tag", tag.m_6426_());
        return out;
    }

    public static ItemKey deserialize(CompoundTag nbt) {
        // A missing entry, a null id, an unknown item or the sentinel item all load as EMPTY
        // rather than as a key for an unusable item.
        if (nbt == null || !nbt.m_128441_("Item")) return EMPTY;
        ResourceLocation id = ResourceLocation.m_135820_(nbt.m_128461_("Item"));
        if (id == null) return EMPTY;
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null || item == Items.f_41852_) return EMPTY;
        // 10 is the NBT type id of a compound tag
        CompoundTag tag = nbt.m_128425_("Tag", 10) ? nbt.m_128469_("Tag") : null;
        return new ItemKey(item, tag);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemKey other)) return false;
        // Items are compared by identity; tags are compared only after both sides went through the
        // same empty-to-null normalisation.
        return item == other.item && Objects.equals(tag, other.tag);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }
}
