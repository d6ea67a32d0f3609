/*
 * An item that records the holder's dimension, position and facing, then returns the holder there
 * once it holds a full configured charge of energy. Sneak-using the item calls save; a plain use
 * runs activate, which checks the item's stored coordinates, energy, destination level and landing
 * spot before moving the player. The landing spot is checked by safe, and the full charge is set
 * to zero only after the move is confirmed. The bar and tooltip read the same "Coordinates" tag
 * and energy level that activate checks.
 */
package net.soltatra.chaosmod.logistics;

import java.util.List;
import java.util.Locale;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.EnergyDisplay;
import net.soltatra.chaosmod.item.EnergyCapabilityProvider;
import net.soltatra.chaosmod.world.dimension.ModDimensions;
import net.soltatra.chaosmod.world.reality.RealityStabilitySavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

public class CoordinateTeleportationDevice extends Item {
    public CoordinateTeleportationDevice(Properties properties) { super(properties); }
    /**
     * Read from the config each time, so the ready threshold, the bar and the tooltip all follow
     * the current configured value.
     */
    public static long capacity() { return LogisticsConfig.TELEPORT_CAPACITY.get(); }
    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) { return new EnergyCapabilityProvider(stack, capacity(), 1_280_000_000L, 0L, 0); }
    /**
     * Returns PASS with no player in the context, so the item does nothing on a block when no
     * player is using it.
     */
    @Override public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) { if (context.m_43723_() == null) return InteractionResult.PASS; activate(context.m_43725_(), context.m_43723_(), stack); return InteractionResult.m_19078_(context.m_43725_().f_46443_); }
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { ItemStack stack = player.m_21120_(hand); activate(level, player, stack); return InteractionResultHolder.m_19092_(stack, level.f_46443_); }

    /**
     * Each save replaces any earlier "Coordinates" compound on the stack, so only one destination
     * is kept. The dimension is stored as the level key's id string, which activate parses back.
     */
    public static void save(ItemStack stack, Player player) {
        CompoundTag coordinates = new CompoundTag();
        coordinates.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
        coordinates.m_128347_("X", player.m_20185_());
        coordinates.m_128347_("Y", player.m_20186_());
        coordinates.m_128347_("Z", player.m_20189_());
        coordinates.m_128350_("Yaw", player.m_146908_());
        coordinates.m_128350_("Pitch", player.m_146909_());
        stack.m_41784_().m_128365_("Coordinates", coordinates);
    }

    /**
     * Checks run from cheapest to most costly and stop at the first failure. The coordinates are
     * checked first, then the world border, then loading the chunk, then collisions, then ground
     * support, then a scan for hazards.
     */
    public static boolean safe(ServerLevel level, Player player, Vec3 target) {
        // Y must lie between one block above the lowest build height and three below the highest.
        // X and Z must be finite and within 29,999,984 of zero.
        if (!Double.isFinite(target.f_82479_) || !Double.isFinite(target.f_82480_) || !Double.isFinite(target.f_82481_) || Math.abs(target.f_82479_) > 29_999_984 || Math.abs(target.f_82481_) > 29_999_984 || target.f_82480_ < level.m_141937_() + 1 || target.f_82480_ > level.m_151558_() - 3) return false;
        BlockPos position = BlockPos.m_274446_(target);
        if (!level.m_6857_().m_61937_(position)) return false;
        // The chunk is fetched before any block or collision query so that later reads see real
        // terrain at the target.
        level.m_46865_(position);
        // Moves the player's current bounding box by the offset from the player's position to the
        // target, giving the box the body would fill on arrival.
        AABB body = player.m_20191_().m_82383_(target.m_82546_(player.m_20182_()));
        if (!level.m_6857_().m_61935_(body) || !level.m_45756_(player, body) || level.m_46855_(body)) return false;
        // The block 0.05 under the feet must have a non-empty collision shape, so landing in
        // midair fails.
        BlockPos below = BlockPos.m_274446_(target.m_82520_(0, -0.05, 0));
        BlockState support = level.m_8055_(below);
        if (support.m_60812_(level, below).m_83281_()) return false;

        // Any fluid or harmful block around the landing spot makes it unsafe.
        AABB exact = body.m_82400_(0.15).m_82386_(0, -0.15, 0);
        for (BlockPos checked : BlockPos.m_121940_(BlockPos.m_274561_(exact.f_82288_, exact.f_82289_, exact.f_82290_), BlockPos.m_274561_(exact.f_82291_, exact.f_82292_, exact.f_82293_))) {
            BlockState state = level.m_8055_(checked);
            if (!state.m_60819_().m_76178_() || state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_)
                    || state.m_60713_(Blocks.f_50450_) || state.m_60713_(Blocks.f_50128_) || state.m_60713_(Blocks.f_50683_)
                    || state.m_60713_(Blocks.f_50684_)) return false;
        }
        return true;
    }

    private static void message(Player player, String key) { player.m_5661_(Component.m_237115_("teleport.chaosmod." + key), true); }
    public static void activate(Level level, Player player, ItemStack stack) {
        // Only the server side acts, and only for a living player. Sneaking is checked after this,
        // so saving is also server-only.
        if (!(player instanceof ServerPlayer serverPlayer) || level.f_46443_ || !player.m_6084_() || player.m_5833_()) return;
        if (player.m_6144_()) { save(stack, player); message(player, "saved"); return; }
        // While the item's cooldown is running, a use does nothing and shows no message.
        if (player.m_36335_().m_41519_(stack.m_41720_())) return;
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_("Coordinates")) { message(player, "missing"); return; }
        // Energy must reach the full capacity, not just some partial amount.
        if (!(stack.getCapability(ForgeCapabilities.ENERGY).orElse(null) instanceof BigEnergyStorage storage) || storage.getLongEnergyStored() < capacity()) { message(player, "charging"); return; }
        CompoundTag coordinates = stack.m_41783_().m_128469_("Coordinates");
        // A dimension string that does not parse yields null here and is reported as a "dimension"
        // failure.
        ResourceLocation location = ResourceLocation.m_135820_(coordinates.m_128461_("Dimension"));
        if (location == null) { message(player, "dimension"); return; }
        ServerLevel destination = serverPlayer.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, location)); if (destination == null) { message(player, "dimension"); return; }
        Vec3 target = new Vec3(coordinates.m_128459_("X"), coordinates.m_128459_("Y"), coordinates.m_128459_("Z"));
        // For the rift dimension, the X/Z limits are checked again before the stability lookup, so
        // that lookup only gets a valid block position. An unavailable reality at that spot is
        // reported as unsafe.
        if (destination.m_46472_().equals(ModDimensions.RIFT_REALITIES_LEVEL_KEY)) {
            if (!Double.isFinite(target.f_82479_) || !Double.isFinite(target.f_82481_) || Math.abs(target.f_82479_) > 29_999_984 || Math.abs(target.f_82481_) > 29_999_984) { message(player, "unsafe"); return; }
            if (RealityStabilitySavedData.get(destination).unavailable(BlockPos.m_274446_(target))) { message(player, "unsafe"); return; }
        }
        if (player.m_20159_() || player.m_5803_() || !safe(destination, player, target)) { message(player, "unsafe"); return; }
        // A stored yaw that is not finite falls back to the player's current yaw. A stored pitch
        // that is not finite falls back to 0, and any other pitch is clamped to -90..90.
        float yaw = Float.isFinite(coordinates.m_128457_("Yaw")) ? coordinates.m_128457_("Yaw") : player.m_146908_();
        float pitch = Float.isFinite(coordinates.m_128457_("Pitch")) ? Mth.m_14036_(coordinates.m_128457_("Pitch"), -90F, 90F) : 0F;
        serverPlayer.m_8999_(destination, target.f_82479_, target.f_82480_, target.f_82481_, yaw, pitch);
        // Success needs the player in the destination level and within 0.1 block of the target,
        // because the squared distance must be below 0.01. Otherwise the method returns early and
        // the energy is kept.
        if (serverPlayer.m_284548_() != destination || serverPlayer.m_20182_().m_82557_(target) >= 0.01) return;
        // Drains the storage and writes it back under "energyData" in the stack tag, so the
        // drained state is saved with the item.
        storage.setEnergy(0L); stack.m_41784_().m_128365_("energyData", storage.serializeNBT());
        // Resets fall distance and motion so nothing carries over from before the jump. It then
        // starts a 20-tick cooldown.
        player.f_19789_ = 0F; player.m_20256_(Vec3.f_82478_); player.m_36335_().m_41524_(stack.m_41720_(), 20);
        serverPlayer.f_36095_.m_38946_(); message(player, "success");
    }

    @Override public boolean m_142522_(ItemStack stack) { return true; }
    /**
     * With the default 100,000,000,000 capacity and 50,000,000,000 stored, 13 × 0.5 = 6.5 rounds
     * to 7. Stored energy above capacity is capped, so the bar never exceeds 13.
     */
    @Override public int m_142158_(ItemStack stack) { return (int) Math.round(13D * Math.min(capacity(), EnergyDisplay.stored(stack)) / capacity()); }
    @Override public int m_142159_(ItemStack stack) { return 0xC8FFFF; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        boolean saved = stack.m_41782_() && stack.m_41783_().m_128441_("Coordinates");
        if (saved) {
            CompoundTag coordinates = stack.m_41783_().m_128469_("Coordinates");
            tooltip.add(Component.m_237113_(String.format(Locale.ROOT, "Saved Coordinates: %.2f, %.2f, %.2f", coordinates.m_128459_("X"), coordinates.m_128459_("Y"), coordinates.m_128459_("Z"))));
            tooltip.add(Component.m_237113_("Dimension: " + coordinates.m_128461_("Dimension")));
        }
        tooltip.add(Component.m_237113_("Stored Energy: " + EnergyDisplay.format(EnergyDisplay.stored(stack)) + " / " + EnergyDisplay.format(capacity()) + " FE"));
        // "Ready" uses the same threshold as activate: stored energy at least equal to capacity.
        tooltip.add(Component.m_237113_("Status: " + (!saved ? "No Coordinates" : EnergyDisplay.stored(stack) >= capacity() ? "Ready" : "Charging")));
        tooltip.add(Component.m_237113_("Shift + Right Click: Save Coordinates"));
        tooltip.add(Component.m_237113_("Right Click: Teleport (consumes a full charge)"));
        tooltip.add(Component.m_237113_("Travels between dimensions and Realities."));
    }
}
