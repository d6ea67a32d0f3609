/*
 * Turns a stack into a reservoir that holds a count of one material in its tag, under the keys
 * Material, Level and StoredAmount. Level 1 caps the count at 1,000,000 and level 2 at
 * 1,000,000,000. The static helpers build and inspect such stacks, and every read or write of the
 * count goes through a CompressedMatterStorage wrapped around the same stack. The overrides show
 * the count as a bar, a name and a tooltip. They also move material between the cube and a slot,
 * the carried stack or the player's inventory. The count changes only when the level's f_46443_
 * flag is false, but the sound and the true result happen either way.
 */
package net.soltatra.chaosmod.compression;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.registries.ForgeRegistries;

public final class CompressedMatterItem extends Item {
    public CompressedMatterItem(Item.Properties properties) {
        // The two builder calls are applied after whatever the caller set, so they always take
        // effect.
        super(properties.m_41487_(1).m_41486_());
    }

    // region Tags
    public static final TagKey<Item> ALLOWED = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("chaosmod", "compressible"));
    /**
     * DENIED is checked after ALLOWED, so an item listed in both tags is refused.
     */
    public static final TagKey<Item> DENIED = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("chaosmod", "compression_blacklist"));
    // endregion

    // region Predicates / helpers
    public static boolean eligible(ItemStack stack) {
        // Each check returns false on its own, so a stack must pass all of them. A Compressed
        // Matter stack is never eligible itself.
        if (stack.m_41619_()) return false;
        if (isCompressedMatter(stack)) return false;
        if (stack.m_41782_()) return false;
        if (stack.m_41763_()) return false;
        if (stack.m_41741_() <= 1) return false;
        if (!stack.m_204117_(ALLOWED)) return false;
        if (stack.m_204117_(DENIED)) return false;
        // Stacks that expose an item handler, energy or fluid handler capability are refused even
        // when the tags allow them.
        if (stack.getCapability(ForgeCapabilities.ITEM_HANDLER).isPresent()) return false;
        if (stack.getCapability(ForgeCapabilities.ENERGY).isPresent()) return false;
        if (stack.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM).isPresent()) return false;
        return true;
    }

    /**
     * This is the same test as CompressedMatterStorage.isReservoir, and the two must stay in
     * agreement.
     */
    public static boolean isCompressedMatter(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof CompressedMatterItem;
    }

    /**
     * The starting amount comes from CompressionConfig.units(level) and is clamped by the overload
     * below.
     */
    public static ItemStack create(Item material, int level) {
        return create(material, level, CompressionConfig.units(level));
    }

    public static ItemStack create(Item material, int level, long initialAmount) {
        ItemStack stack = new ItemStack(CompressionContent.COMPRESSED_MATTER.get());
        CompoundTag tag = new CompoundTag();
        // When no Material key is written, material() later returns null and the cube counts as
        // unbound.
        if (material != null && material != Items.f_41852_) {
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(material);
            if (key != null) tag.m_128359_("Material", key.toString());
        }
        // Any level other than 2 is stored as 1, so 0 or 3 become 1.
        int validLevel = (level == 2) ? 2 : 1;
        tag.m_128405_("Level", validLevel);
        // These caps must match CompressedMatterStorage.getMaxCapacity. For example, level 1 with
        // 5,000,000 stores 1,000,000, and a negative amount stores 0.
        long maxCap = (validLevel == 2) ? 1_000_000_000L : 1_000_000L;
        tag.m_128356_("StoredAmount", Math.max(0L, Math.min(maxCap, initialAmount)));
        stack.m_41751_(tag);
        return stack;
    }

    /**
     * Accessor for data stored in a Compressed Matter reservoir.
     */
    public static ICompressedMatterStorage getStorage(ItemStack stack) {
        // Each call builds a new wrapper around this same stack, so its writes land in this
        // stack's tag.
        return new CompressedMatterStorage(stack);
    }

    public static Item material(ItemStack stack) {
        // Returns null for a non-cube, a missing tag, an empty or unparsable id, an unregistered
        // id or Items.f_41852_. The same rules appear in CompressedMatterStorage.getStoredItem.
        if (!(isCompressedMatter(stack)) || !stack.m_41782_()) return null;
        String idStr = stack.m_41783_().m_128461_("Material");
        if (idStr.isEmpty()) return null;
        ResourceLocation id = ResourceLocation.m_135820_(idStr);
        if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) return null;
        Item item = ForgeRegistries.ITEMS.getValue(id);
        return (item == null || item == Items.f_41852_) ? null : item;
    }

    public static Item getMaterial(ItemStack stack) { return material(stack); }

    /**
     * Both helpers return 0 on an unbound cube, so the binding path in
     * CompressedMatterStorage.insert is never reached through insert here.
     */
    public static long extract(ItemStack stack, long amount) {
        Item mat = material(stack);
        return (mat != null) ? getStorage(stack).extract(mat, amount) : 0L;
    }

    public static long insert(ItemStack stack, long amount) {
        Item mat = material(stack);
        return (mat != null) ? getStorage(stack).insert(mat, amount) : 0L;
    }

    public static int level(ItemStack stack) {
        if (!isCompressedMatter(stack) || !stack.m_41782_()) return 1;
        int l = stack.m_41783_().m_128451_("Level");
        return (l == 2) ? 2 : 1;
    }

    public static long getStoredAmount(ItemStack stack) {
        return getStorage(stack).getStoredAmount();
    }

    /**
     * The amount is clamped to the capacity of the cube's level. On level 1, 2,000,000 becomes
     * 1,000,000 and -5 becomes 0. Non-cube stacks are left untouched.
     */
    public static void setStoredAmount(ItemStack stack, long amount) {
        if (!isCompressedMatter(stack)) return;
        long max = getCapacity(stack);
        stack.m_41784_().m_128356_("StoredAmount", Math.max(0L, Math.min(max, amount)));
    }

    public static long getCapacity(ItemStack stack) {
        return getStorage(stack).getMaxCapacity();
    }

    public static boolean canonical(ItemStack stack) {
        // Because create(mat, lvl) also writes StoredAmount from CompressionConfig.units, a cube
        // is canonical only while its stored amount equals that value.
        Item mat = material(stack);
        int lvl = level(stack);
        // level() only ever returns 1 or 2; the tag must be exactly the one create() writes.
        return mat != null && (lvl == 1 || lvl == 2) && ItemStack.m_150942_(stack, create(mat, lvl));
    }
    // endregion

    // region Item overrides
    @Override
    public boolean m_142522_(ItemStack stack) {
        // A cube with no material but a positive StoredAmount still shows the bar.
        return isCompressedMatter(stack) && getStoredAmount(stack) > 0;
    }

    @Override
    public int m_142158_(ItemStack stack) {
        long stored = getStoredAmount(stack);
        long cap = Math.max(1L, getCapacity(stack));
        // Math.max(1L, cap) guards the division, and the min keeps the result at 13 or below. With
        // 250,000 stored of 1,000,000, 13 × 0.25 = 3.25 rounds to 3.
        return Math.round(13.0F * Math.min(cap, stored) / (float) cap);
    }

    @Override
    public int m_142159_(ItemStack stack) {
        return level(stack) == 2 ? 0xB565F4 : 0x43D5BA;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // An unbound cube uses the empty key with only the tier numeral. A bound one also passes
        // the material's name.
        Item mat = material(stack);
        String levelStr = (level(stack) == 2) ? "II" : "I";
        if (mat == null) {
            return Component.m_237110_("item.chaosmod.compressed_matter.empty", levelStr);
        }
        return Component.m_237110_("item.chaosmod.compressed_matter.named", new ItemStack(mat).m_41786_(), levelStr);
    }

    @Override
    public void m_7373_(ItemStack stack, Level world, List<Component> lines, TooltipFlag flag) {
        Item mat = material(stack);
        int lvl = level(stack);
        long stored = getStoredAmount(stack);
        long cap = getCapacity(stack);
        // With 250,000 stored on level 1 the tooltip shows 25.0%. The line turns green only at
        // 100% or more.
        double fillPercentage = (double) stored / Math.max(1L, cap) * 100.0;

        // Header tier
        lines.add(Component.m_237110_("tooltip.chaosmod.compressed_matter.tier", lvl == 2 ? "II" : "I")
            .m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD));

        // Material line
        if (mat != null) {
            lines.add(Component.m_237110_("tooltip.chaosmod.compressed_matter.material", new ItemStack(mat).m_41786_().getString())
                .m_130940_(ChatFormatting.GRAY));
        } else {
            lines.add(Component.m_237115_("tooltip.chaosmod.compressed_matter.material_none")
                .m_130940_(ChatFormatting.DARK_GRAY));
        }

        // Amounts
        lines.add(Component.m_237110_("tooltip.chaosmod.compressed_matter.stored", String.format(Locale.ROOT, "%,d", stored))
            .m_130940_(ChatFormatting.AQUA));
        lines.add(Component.m_237110_("tooltip.chaosmod.compressed_matter.capacity", String.format(Locale.ROOT, "%,d", cap))
            .m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237110_("tooltip.chaosmod.compressed_matter.filled", String.format(Locale.ROOT, "%.1f%%", fillPercentage))
            .m_130940_(fillPercentage >= 100.0 ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
    }

    @Override
    public boolean m_142207_(ItemStack stack, Slot slot, ClickAction action, Player player) {
        // Only a cube with a count of exactly 1, a SECONDARY click and a slot that passes
        // m_150651_ for the player go on. Anything else returns false so the click is handled
        // normally.
        if (!(stack.m_41613_() == 1) || !(action == ClickAction.SECONDARY) || !slot.m_150651_(player)) {
            return false;
        }
        Item mat = material(stack);
        long stored = getStoredAmount(stack);
        ItemStack itemInSlot = slot.m_7993_();
        // An empty slot receives material from the cube. An occupied slot holding the same
        // material with no tag gives material to the cube.
        if (itemInSlot.m_41619_()) {
            if (mat != null && stored > 0L && slot.m_5857_(new ItemStack(mat))) {
                // The int cast cannot overflow, because m_5866_ already returns an int.
                int count = (int) Math.min(slot.m_5866_(new ItemStack(mat)), stored);
                // The transfer happens only when f_46443_ is false. The sound and the true result
                // happen on both sides, so both treat the click as consumed.
                if (!player.m_9236_().f_46443_) {
                    extract(stack, count);
                    slot.m_5852_(new ItemStack(mat, count));
                }
                player.m_5496_(SoundEvents.f_184216_, 0.8F, 0.8F + player.m_9236_().m_213780_().m_188501_() * 0.4F);
                return true;
            }
        } else {
            if (mat != null && itemInSlot.m_150930_(mat) && !itemInSlot.m_41782_()) {
                long cap = getCapacity(stack);
                long space = cap - stored;
                if (space > 0L) {
                    // With 999,990 stored of 1,000,000 and 64 in the slot, 10 move in and 54 stay
                    // in the slot.
                    int count = (int) Math.min(itemInSlot.m_41613_(), space);
                    if (!player.m_9236_().f_46443_) {
                        insert(stack, count);
                        itemInSlot.m_41774_(count);
                        // A slot left empty is set to the empty stack explicitly.
                        if (itemInSlot.m_41619_()) {
                            slot.m_5852_(ItemStack.f_41583_);
                        }
                    }
                    player.m_5496_(SoundEvents.f_184215_, 0.8F, 0.8F + player.m_9236_().m_213780_().m_188501_() * 0.4F);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean m_142305_(ItemStack stack, ItemStack carried, Slot slot, ClickAction action, Player player, SlotAccess access) {
        // Same guard as the slot handler, except that here the material moves to or from the
        // carried stack.
        if (!(stack.m_41613_() == 1) || !(action == ClickAction.SECONDARY) || !slot.m_150651_(player)) {
            return false;
        }
        Item mat = material(stack);
        long stored = getStoredAmount(stack);
        if (carried.m_41619_()) {
            if (mat != null && stored > 0L) {
                // The amount handed out is capped by the material's m_41459_ value and by what is
                // stored. If m_41459_ gives 64 and 10 are stored, 10 are handed out.
                int count = (int) Math.min(mat.m_41459_(), stored);
                if (!player.m_9236_().f_46443_) {
                    extract(stack, count);
                    access.m_142104_(new ItemStack(mat, count));
                }
                player.m_5496_(SoundEvents.f_184216_, 0.8F, 0.8F + player.m_9236_().m_213780_().m_188501_() * 0.4F);
                return true;
            }
        } else {
            if (mat != null && carried.m_150930_(mat) && !carried.m_41782_()) {
                long cap = getCapacity(stack);
                long space = cap - stored;
                if (space > 0L) {
                    // The carried stack is shrunk in place, and a carried stack of another
                    // material or with a tag is refused.
                    int count = (int) Math.min(carried.m_41613_(), space);
                    if (!player.m_9236_().f_46443_) {
                        insert(stack, count);
                        carried.m_41774_(count);
                    }
                    player.m_5496_(SoundEvents.f_184215_, 0.8F, 0.8F + player.m_9236_().m_213780_().m_188501_() * 0.4F);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        Item mat = material(stack);
        long stored = getStoredAmount(stack);
        if (mat != null && stored > 0L) {
            // Using the cube takes one batch, capped as in the carried-stack case.
            int count = (int) Math.min(mat.m_41459_(), stored);
            if (!level.f_46443_) {
                extract(stack, count);
                ItemStack extracted = new ItemStack(mat, count);
                // If m_36054_ returns false, the extracted stack is passed to m_36176_ instead, so
                // none of the taken amount is lost.
                if (!player.m_150109_().m_36054_(extracted)) {
                    player.m_36176_(extracted, false);
                }
            }
            player.m_5496_(SoundEvents.f_184216_, 0.8F, 0.8F + player.m_9236_().m_213780_().m_188501_() * 0.4F);
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        // With no material or nothing stored, the stack comes back through m_19098_ and nothing
        // changes.
        return InteractionResultHolder.m_19098_(stack);
    }
    // endregion
}
