// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrownTrident, written from chaosmod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow
{
    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level)
    {
        super(type, level);
    }

    public ThrownTrident(Level level, LivingEntity shooter, ItemStack stack)
    {
        // The stack is ignored here, whereas Minecraft's trident keeps a copy of it.
        super(EntityType.f_20491_, shooter, level);
        m_36781_(8.0);
    }
}
