/*
 * A hoe that forces crops within 8 blocks to grow when m_6144_ holds for the player. This works
 * both on use in the air and on use against a block, and replaces normal hoe use. growPlants first
 * repeats each plant's bonemeal step up to 64 times. It then raises any age, growth or stage
 * integer property to its maximum, shows particles for changed blocks, and starts a long cooldown
 * only if something grew. isCrop decides which blocks qualify. The breaking-speed and durability
 * overrides match ChaosAxeItem.
 */
package net.soltatra.chaosmod.item.custom;

import java.util.List;

import net.soltatra.chaosmod.augmentation.AugmentData;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.common.PlantType;

public class ChaosHoeItem extends HoeItem {

    @Override
    public boolean m_8120_(ItemStack stack) {
        return !stack.m_41793_();
    }

    private static final int GROWTH_RADIUS = 8;
    /**
     * This is used only as the base for AugmentData.cooldown, after a use that grew at least one
     * block.
     */
    private static final int GROWTH_COOLDOWN = 12000; // 10 мин (в тиках, 20 тик = 1 сек)

    public ChaosHoeItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) {
        super(tier, attackDamage, attackSpeed, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (player.m_6144_()) {
            // The growPlants result is returned together with the held stack, so a FAIL during
            // cooldown also reaches the caller.
            return new InteractionResultHolder<>(growPlants(level, player), player.m_21120_(hand));
        }
        return super.m_7203_(level, player, hand);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // The context may have no player; in that case normal hoe behaviour applies.
        if (player != null && player.m_6144_()) {
            return growPlants(context.m_43725_(), player);
        }
        return super.m_6225_(context);
    }

    private InteractionResult growPlants(Level level, Player player) {
        // This is checked before the client-side return, so both sides report FAIL while the item
        // is on cooldown.
        if (player.m_36335_().m_41519_(this)) {
            return InteractionResult.FAIL;
        }
        // Past this line the level is cast to ServerLevel, so only the non-client side goes on.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!player.m_36326_()) {
            return InteractionResult.FAIL;
        }

        ServerLevel server = (ServerLevel) level;

        BlockPos origin = player.m_20183_();
        boolean grewAny = false;

        // Radius 8 covers 17×17×17 = 4913 positions around the player's block.
        for (BlockPos toGrow : BlockPos.m_121940_(origin.m_7918_(-GROWTH_RADIUS, -GROWTH_RADIUS, -GROWTH_RADIUS),
                origin.m_7918_(GROWTH_RADIUS, GROWTH_RADIUS, GROWTH_RADIUS))) {

            if (!server.m_46739_(toGrow)) continue;
            if (!server.m_46805_(toGrow)) continue;
            if (!server.m_6857_().m_61937_(toGrow)) continue;
            if (!server.m_7966_(player, toGrow)) continue;

            BlockState original = server.m_8055_(toGrow);
            if (!isCrop(server, toGrow, original)) continue;

            boolean grownThisBlock = false;

            // Повторяем bonemeal стадии несколько раз
            for (int i = 0; i < 64; i++) {
                BlockState current = server.m_8055_(toGrow);

                // The loop stops once the block type differs from the original, for example when a
                // bonemeal step replaces the plant with another block.
                if (!(current.m_60734_() == original.m_60734_())) break;

                if (current.m_60734_() instanceof BonemealableBlock growable) {
                    if (growable.m_7370_(server, toGrow, current, false)) {
                        growable.m_214148_(server, server.f_46441_, toGrow, current);
                        grownThisBlock = true;

                        // Для блоков без блок-сущности: состояние не изменилось — дальше не растёт
                        if (!current.m_155947_() && server.m_8055_(toGrow).equals(current)) {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }

            // Явное полное завершение роста
            BlockState finalState = server.m_8055_(toGrow);
            // Double plants and blocks with block entities get only the bonemeal loop, never the
            // direct raise.
            if (finalState.m_60734_() == original.m_60734_()
                    && !(finalState.m_60734_() instanceof DoublePlantBlock)
                    && !finalState.m_155947_()) {

                for (Property<?> property : finalState.m_61147_()) {
                    if (property instanceof IntegerProperty intProp) {
                        String name = intProp.m_61708_();
                        // For example, a plant at age 3 whose property allows 0 to 7 is set
                        // straight to 7. The orElse(0) only matters for a property with no values.
                        if ((name.equals("age") || name.equals("growth") || name.equals("stage"))
                                && !(finalState.m_60734_() instanceof BambooStalkBlock)) {
                            int current = finalState.m_61143_(intProp);
                            int maxValue = intProp.m_6908_().stream().mapToInt(Integer::intValue).max().orElse(0);
                            if (current < maxValue) {
                                // finalState is reassigned, so several matching properties build
                                // up in one state, and each is written with m_7731_.
                                finalState = finalState.m_61124_(intProp, maxValue);
                                if (server.m_7731_(toGrow, finalState, 3)) {
                                    grownThisBlock = true;
                                }
                            }
                        }
                    }
                }
            }

            // Particles appear only where the bonemeal loop or the direct raise changed something.
            if (grownThisBlock) {
                grewAny = true;
                server.m_46796_(1505, toGrow, 0); // bonemeal particles
            }
        }

        // No cooldown starts when nothing grew, so an empty area costs nothing. CONSUME is
        // returned either way.
        if (grewAny) {
            player.m_36335_().m_41524_(this, AugmentData.cooldown(player, GROWTH_COOLDOWN));
        }

        return InteractionResult.CONSUME;
    }


    /**
     * Accepts blocks in two tiers. The listed crop classes, one BlockTag, and IPlantable blocks
     * whose plant type is CROP always qualify. Other IPlantable or BonemealableBlock blocks
     * qualify only if they have an integer property named age or growth and are neither saplings
     * nor GrowingPlantHeadBlock. The name stage is not checked here, unlike in growPlants.
     */
    private boolean isCrop(ServerLevel level, BlockPos pos, BlockState state) {
        Block block = state.m_60734_();

        if (block instanceof CropBlock ||
                state.m_204336_(BlockTags.f_13073_) ||
                block instanceof NetherWartBlock ||
                block instanceof CocoaBlock ||
                block instanceof SweetBerryBushBlock ||
                (block instanceof IPlantable plantable &&
                        plantable.getPlantType(level, pos) == PlantType.CROP)) {
            return true;
        }

        if (!(block instanceof SaplingBlock) && !(block instanceof GrowingPlantHeadBlock)) {
            if (block instanceof IPlantable || block instanceof BonemealableBlock) {
                return state.m_61147_().stream().anyMatch(prop ->
                        prop instanceof IntegerProperty intProp &&
                                (prop.m_61708_().equals("age") || prop.m_61708_().equals("growth")));
            }
        }

        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> components, TooltipFlag tooltipFlag) {
        // The ability line is added before the parent's tooltip lines.
        components.add(Component.m_237115_("tooltip.chaosmod.chaos_hoe_ability"));
        super.m_7373_(stack, level, components, tooltipFlag);
    }

    @Override
    public float m_8102_(ItemStack pStack, BlockState pState) {
        // This uses the same mapping as the axe: a parent speed of 6.0 becomes 9999, and 1.0 stays
        // 1.0.
        return super.m_8102_(pStack, pState) > 1.0F ? 9999.0F : 1.0F;
    }

    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    public boolean m_41465_() {
        return false;
    }

    public boolean m_142522_(ItemStack stack) {
        return false;
    }


}
