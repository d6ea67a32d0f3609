// Stand-in for Minecraft's net.minecraft.world.level.block.FlowerBlock, written from chaosmod's calls.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A flower; its suspicious-stew effect is kept. */
public class FlowerBlock extends BushBlock
{
    private final Supplier<MobEffect> effect;
    private final int effectDuration;

    public FlowerBlock(Supplier<MobEffect> effect, int effectDuration, BlockBehaviour.Properties properties)
    {
        super(properties);
        this.effect = effect;
        // Always seconds times 20 here; the game leaves instant effects unscaled.
        this.effectDuration = effectDuration * 20;
    }

    public MobEffect getSuspiciousEffect() { return effect.get(); }
    public int getEffectDuration() { return effectDuration; }
}
