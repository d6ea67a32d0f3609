package net.soltatra.chaosmod.item.custom;

import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Tier;

/**
 * No overrides here, so a stored Zenith level never changes this hoe's speed or use.
 */
public class ZenithHoeItem extends HoeItem {

    public ZenithHoeItem(Tier pTier, int pAttackDamageModifier, float pAttackSpeedModifier, Properties pProperties) {
        super(pTier, pAttackDamageModifier, pAttackSpeedModifier, pProperties);
    }

    // Hoes do not gain mining speed from the Zenith Upgrade system
}
