/*
 * A horizontally facing chest block whose contents live in shared saved storage, not in the block,
 * keyed by a UUID held by its block entity. On placement it binds to a packaged id from the item's
 * tag. Using it with a sneaking next-tier chest upgrades it in place; otherwise it opens the menu.
 * When a player breaks it, the chest's binding is released. A creative break of an empty chest
 * deletes the storage outright. Otherwise a drop is spawned, which carries the id and counts if
 * items remain. Loot tables and explosions drop nothing.
 */
package net.soltatra.chaosmod.storage;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DimensionalChestBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    private final DimensionalChestTier tier;

    public DimensionalChestBlock(DimensionalChestTier tier, Properties properties) {
        super(properties);
        this.tier = tier;
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    public DimensionalChestTier getTier() {
        return this.tier;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The chest faces back toward the player who places it.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirrorIn) {
        return state.m_60717_(mirrorIn.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }

    @Override
    public boolean canDropFromExplosion(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        return false;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(@NotNull BlockPos pos, @NotNull BlockState state) {
        return new DimensionalChestEntity(pos, state);
    }

    @Override
    public void m_6402_(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @Nullable LivingEntity placer, @NotNull ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // A packaged id reconnects the new chest to existing storage; otherwise `getStorage()` is
        // called and its result discarded.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof DimensionalChestEntity chest) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128403_("StorageId")) {
                chest.setStorageId(tag.m_128342_("StorageId"));
            } else {
                chest.getStorage();
            }
        }
    }

    @Override
    @NotNull
    public InteractionResult m_6227_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Player player, @NotNull InteractionHand hand, @NotNull BlockHitResult hit) {
        // The client just reports success; all checks and menu opening happen on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        if (level.m_7702_(pos) instanceof DimensionalChestEntity chest) {
            ItemStack held = player.m_21120_(hand);
            // Upgrading needs sneaking plus a chest item of exactly the next tier. If it fails,
            // the code falls through to opening the menu.
            if (player.m_6144_() && held.m_41720_() instanceof BlockItem blockItem && blockItem.m_40614_() instanceof DimensionalChestBlock nextChest) {
                DimensionalChestTier expectedNext = tier.nextTier();
                if (expectedNext != null && nextChest.getTier() == expectedNext && chest.upgradeTo(expectedNext, nextChest)) {
                    // Creative players keep the upgrade item.
                    if (!player.m_150110_().f_35937_) held.m_41774_(1);
                    player.m_5661_(Component.m_237110_("message.chaosmod.chest_upgraded", Component.m_237115_("block.chaosmod." + expectedNext.id)), true);
                    return InteractionResult.CONSUME;
                }
            }
            if (player instanceof ServerPlayer serverPlayer) {
                // The screen's extra data is the position followed by the tier id, in that order.
                NetworkHooks.openScreen(serverPlayer, chest, (Consumer<FriendlyByteBuf>) buf -> {
                    buf.m_130064_(pos);
                    buf.m_130070_(tier.id);
                });
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_5707_(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull Player player) {
        if (level instanceof ServerLevel serverLevel && level.m_7702_(pos) instanceof DimensionalChestEntity chest) {
            VirtualStorage storage = chest.getStorage();
            UUID storageId = chest.getStorageId();
            boolean hasItems = storage != null && !storage.isEmpty();

            // A creative break of an empty chest drops nothing and deletes its storage.
            if (player.m_7500_() && !hasItems) {
                if (storageId != null) {
                    StorageSavedData.get(serverLevel).releaseBinding(storageId, serverLevel.m_46472_().m_135782_(), pos);
                    StorageSavedData.get(serverLevel).removeIfEmpty(storageId);
                }
            } else {
                ItemStack drop = new ItemStack(this);
                // A chest with items keeps its storage and packages the id with totals for the
                // tooltip. An empty chest drops a blank item and its storage is removed.
                if (hasItems && storageId != null) {
                    CompoundTag tag = drop.m_41784_();
                    tag.m_128362_("StorageId", storageId);
                    tag.m_128356_("StoredCount", storage.getTotalCount());
                    tag.m_128405_("StoredTypes", storage.getDistinctTypeCount());
                    StorageSavedData.get(serverLevel).releaseBinding(storageId, serverLevel.m_46472_().m_135782_(), pos);
                } else if (storageId != null) {
                    StorageSavedData.get(serverLevel).releaseBinding(storageId, serverLevel.m_46472_().m_135782_(), pos);
                    StorageSavedData.get(serverLevel).removeIfEmpty(storageId);
                }
                ItemEntity itemEntity = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, drop);
                itemEntity.m_32060_();
                level.m_7967_(itemEntity);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @NotNull
    @Override
    public List<ItemStack> m_49635_(@NotNull BlockState state, @NotNull LootParams.Builder builder) {
        // Loot drops are empty because the item is spawned by hand on break; a loot drop as well
        // would duplicate it.
        return Collections.emptyList();
    }

    @Override
    public void m_6810_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState newState, boolean isMoving) {
        // Releases the binding only when the block turns into a different block and the entity is
        // not mid-upgrade, so an upgrade keeps its storage.
        if (!state.m_60713_(newState.m_60734_()) && level instanceof ServerLevel serverLevel && level.m_7702_(pos) instanceof DimensionalChestEntity chest && !chest.isUpgrading()) {
            UUID id = chest.getStorageId();
            if (id != null) StorageSavedData.get(serverLevel).releaseBinding(id, serverLevel.m_46472_().m_135782_(), pos);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
