/*
 * Carries a gravity-free guardian shot that damages a struck player and leaves a hotspot at the
 * impact position. Impact effects run only on the server, and only when the owner is a
 * DimensionalGuardian. The projectile is discarded on any impact, or after 100 ticks.
 */
package net.soltatra.chaosmod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** Rift-energy projectile fired by the guardian. */
public class GuardianPlasma extends ThrowableProjectile implements ItemSupplier {
    public GuardianPlasma(EntityType<? extends GuardianPlasma> type, Level level) { super(type, level); }
    @Override protected void m_8097_() {}
    @Override public ItemStack m_7846_() { return new ItemStack(Items.f_42613_); }
    /**
     * Returning zero gravity makes the shot fly in a straight line.
     */
    @Override protected float m_7139_() { return 0; }
    @Override protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (m_9236_().f_46443_) return;
        if (m_19749_() instanceof DimensionalGuardian guardian) {
            if (result instanceof EntityHitResult entity && entity.m_82443_() instanceof Player player) {
                // Deals 65% of the guardian's combat damage, so 20 becomes 13.
                player.m_6469_(m_269291_().m_269333_(guardian), (float)guardian.combatDamage() * .65F);
                player.m_20254_(4);
            }
            // Leave a hotspot where the plasma landed.
            guardian.hotspot(result.m_82450_());
        }
        // Discarded on every server-side impact, even when the owner is not a guardian.
        m_146870_();
    }
    @Override public void m_8119_() {
        super.m_8119_();
        // Expiry after 100 ticks stops missed shots from flying forever.
        if (!m_9236_().f_46443_ && f_19797_ > 100) m_146870_();
    }
}
