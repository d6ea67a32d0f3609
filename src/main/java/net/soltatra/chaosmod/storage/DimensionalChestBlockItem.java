/*
 * Places a dimensional chest and describes it in its tooltip: the tier's capacity and type limit,
 * plus stored totals when the stack carries a packaged storage id. The sneak override lets the
 * block's own use handler run the tier upgrade.
 */
package net.soltatra.chaosmod.storage;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DimensionalChestBlockItem extends BlockItem {
    private final DimensionalChestTier tier;

    public DimensionalChestBlockItem(DimensionalChestBlock block, Properties properties) {
        super(block, properties);
        this.tier = block.getTier();
    }

    // A sneaking player holding the next tier's chest uses the placed chest, which upgrades it in place.
    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        // Returns true for a chest of any tier; the block's use handler decides whether the
        // upgrade applies.
        return level.m_8055_(pos).m_60734_() instanceof DimensionalChestBlock;
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237110_("tooltip.chaosmod.chest.capacity", NumberFormatter.formatCompact(tier.getCapacity())).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.chaosmod.chest.types", tier.getMaxTypes()).m_130940_(ChatFormatting.GRAY));
        CompoundTag tag = stack.m_41783_();
        // The stored totals are those written when a non-empty chest was broken; a missing key
        // reads as 0.
        if (tag != null && tag.m_128403_("StorageId")) {
            long stored = tag.m_128454_("StoredCount");
            int types = tag.m_128451_("StoredTypes");
            tooltip.add(Component.m_237110_("tooltip.chaosmod.chest.packaged", NumberFormatter.formatExact(stored), types).m_130940_(ChatFormatting.GOLD));
        }
    }
}
