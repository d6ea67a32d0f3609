/*
 * Runs the per-tick behaviour of a dropped black hole item entity, on the server side only. Each
 * call first hands the entity to RiftGroundRitual.attempt. If that does not take over, nearby
 * dropped items are pulled toward the entity. The first one within 0.5 blocks that holds at least
 * 64 DARKLIGHT_BAR is merged with one black hole into a NOVA_FRAGMENT. When no merge happens,
 * faint particles appear on every fourth game tick.
 */
package net.soltatra.chaosmod.item.custom;

import java.util.List;

import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.world.rift.RiftGroundRitual;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BlackholeItem extends Item {

    public BlackholeItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity drifter) {
        Level level = drifter.m_9236_();
        Vec3 coreVec = drifter.m_20182_();

        if (level.f_46443_) return false;

        // === Свободный дрейф ===
        if (RiftGroundRitual.attempt(drifter)) {
            return false; // Если проведён ритуал — прерываем обычное поведение сверзвука
        }

        double pullRadius = 5.0;
        // The search region is the entity's bounding box grown by 5 on each axis. It is a box, not
        // a sphere, so items near its corners can be more than 5 blocks away.
        AABB searchBox = drifter.m_20191_().m_82400_(pullRadius);
        List<ItemEntity> nearbyItems = level.m_45976_(ItemEntity.class, searchBox);

        for (ItemEntity itemEntity : nearbyItems) {
            if (itemEntity == drifter) continue;

            Vec3 itemVec = itemEntity.m_20182_();
            double distance = itemVec.m_82554_(coreVec);

            // Items within 0.2 of the core get no further pull. Every other item gains 0.07 of
            // velocity toward the core on each call, so the pull adds up over ticks.
            if (distance > 0.2) {
                Vec3 direction = coreVec.m_82546_(itemVec).m_82541_();
                double pullStrength = 0.07;
                itemEntity.m_20256_(itemEntity.m_20184_().m_82549_(direction.m_82490_(pullStrength)));
                itemEntity.f_19812_ = true;
            }

            // This check is separate from the pull, so items between 0.2 and 0.5 are both pulled
            // and tested.
            if (distance <= 0.5) {
                ItemStack targetStack = itemEntity.m_32055_();
                if (targetStack.m_150930_(ModItems.DARKLIGHT_BAR.get()) && targetStack.m_41613_() >= 64) {
                    // 消耗 Darklight Bar и Blackhole
                    targetStack.m_41774_(64);
                    // A stack of 100 bars drops to 36 and stays on its entity. A stack of exactly
                    // 64 empties, and that entity is removed.
                    itemEntity.m_32045_(targetStack);
                    if (targetStack.m_41619_()) itemEntity.m_146870_();

                    // Only one black hole is spent, so a drifter stack holding several survives
                    // and can merge again on a later call.
                    stack.m_41774_(1);
                    drifter.m_32045_(stack);
                    if (stack.m_41619_()) drifter.m_146870_();

                    // 创建 Nova Fragment
                    ItemEntity nova = new ItemEntity(level, coreVec.f_82479_, coreVec.f_82480_ + 0.2, coreVec.f_82481_, new ItemStack(ModItems.NOVA_FRAGMENT.get(), 1));
                    nova.m_20334_(0, 0.1, 0);
                    level.m_7967_(nova);

                    // 特效 & 音效
                    if (level instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(ParticleTypes.f_123760_, coreVec.f_82479_, coreVec.f_82480_, coreVec.f_82481_, 60, 0.2, 0.2, 0.2, 0.5);
                        serverLevel.m_8767_(ParticleTypes.f_123789_, coreVec.f_82479_, coreVec.f_82480_, coreVec.f_82481_, 30, 0.1, 0.1, 0.1, 0.1);
                    }

                    level.m_5594_(null, drifter.m_20183_(), SoundEvents.f_11860_, SoundSource.NEUTRAL, 1.0F, 1.2F);
                    level.m_5594_(null, drifter.m_20183_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 0.4F, 0.1F);

                    // Returning here means at most one merge per call, even when several stacks in
                    // range qualify.
                    return true;
                }
            }
        }

        // === Эффект свечения каждые 4 тика ===
        if (level.m_46467_() % 4 == 0 && level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123765_, coreVec.f_82479_, coreVec.f_82480_, coreVec.f_82481_, 2, 0.05, 0.05, 0.05, 0.01);
        }

        return false;
    }
}
