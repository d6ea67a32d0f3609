// Stand-in for Minecraft's net.minecraft.world.level.Explosion, written from chaosmod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * An explosion: rays from the centre lose strength through blocks (by their explosion
 * resistance); blocks they reach are destroyed (when the interaction allows), entities within
 * twice the radius take damage falling off with distance.
 */
public class Explosion
{
    public enum BlockInteraction
    {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY
    }

    private final Level level;
    @Nullable private final Entity source;
    private final DamageSource damageSource;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource, double x, double y, double z, float radius, boolean fire, BlockInteraction interaction)
    {
        this.level = level;
        this.source = source;
        // With no source given, the exploding entity is both cause and direct source here; vanilla
        // names the entity behind it, such as whoever lit primed TNT.
        this.damageSource = damageSource != null ? damageSource : level.damageSources().m_269036_(source, source);
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = interaction;
    }

    public Level standinLevel() { return level; }

    public Vec3 getPosition() { return new Vec3(x, y, z); }

    public float standinRadius() { return radius; }

    @Nullable
    public Entity getExploder() { return source; }

    public DamageSource getDamageSource() { return damageSource; }

    public List<BlockPos> getToBlow() { return toBlow; }

    public void clearToBlow() { toBlow.clear(); }

    public BlockInteraction standinBlockInteraction() { return blockInteraction; }

    /** Works out the blocks to blow and hurts entities (posting ExplosionEvent.Detonate). */
    public void explode()
    {
        Set<BlockPos> set = new HashSet<>();
        for (int i = 0; i < 16; i++)
            for (int j = 0; j < 16; j++)
                for (int k = 0; k < 16; k++)
                {
                    if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
                    double dx = i / 15.0 * 2.0 - 1.0, dy = j / 15.0 * 2.0 - 1.0, dz = k / 15.0 * 2.0 - 1.0;
                    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx /= len;
                    dy /= len;
                    dz /= len;
                    float strength = radius * (0.7F + level.random.nextFloat() * 0.6F);
                    double px = x, py = y, pz = z;
                    for (; strength > 0.0F; strength -= 0.22500001F)
                    {
                        BlockPos p = BlockPos.containing(px, py, pz);
                        if (!level.isInWorldBounds(p)) break;
                        BlockState state = level.getBlockState(p);
                        FluidState fluid = level.getFluidState(p);
                        if (!state.isAir() || !fluid.isEmpty())
                        {
                            float res = Math.max(state.getBlock().getExplosionResistance(state, level, p, this), fluid.m_76155_());
                            strength -= (res + 0.3F) * 0.3F;
                        }
                        // Air is never added here; vanilla's default calculator adds every cell
                        // the ray still reaches.
                        if (strength > 0.0F && !state.isAir()) set.add(p);
                        px += dx * 0.3;
                        py += dy * 0.3;
                        pz += dz * 0.3;
                    }
                }
        toBlow.addAll(set);
        double r2 = radius * 2.0;
        AABB box = new AABB(x - r2 - 1, y - r2 - 1, z - r2 - 1, x + r2 + 1, y + r2 + 1, z + r2 + 1);
        List<Entity> hit = level.getEntities(source, box, e -> true);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, hit));
        for (Entity e : hit)
        {
            if (e.isSpectator()) continue;
            double dist = Math.sqrt(e.distanceToSqr(x, y, z)) / r2;
            if (dist > 1.0) continue;
            double impact = 1.0 - dist;
            // Damage falls only with distance here; vanilla also scales impact by how much of the
            // entity the centre can see, and protection cuts knockback.
            float damage = (float) ((int) ((impact * impact + impact) / 2.0 * 7.0 * r2 + 1.0));
            e.hurt(damageSource, damage);
            Vec3 push = e.position().subtract(x, y, z);
            if (push.lengthSqr() > 1.0E-6)
            {
                push = push.normalize().scale(impact);
                e.setDeltaMovement(e.getDeltaMovement().add(push));
            }
        }
    }

    /** Destroys the blocks (with drops), then sets fires when asked. */
    public void finalizeExplosion(boolean particles)
    {
        // The particles flag is ignored and no sound plays; vanilla also shuffles the blocks and
        // merges their drops.
        if (blockInteraction != BlockInteraction.KEEP)
        {
            for (BlockPos p : toBlow)
            {
                BlockState state = level.getBlockState(p);
                if (state.isAir()) continue;
                if (level instanceof ServerLevel server && state.getBlock().canDropFromExplosion(state, level, p, this))
                {
                    BlockEntity be = state.hasBlockEntity() ? level.getBlockEntity(p) : null;
                    LootParams.Builder params = new LootParams.Builder(server)
                        .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(p))
                        .m_287286_(LootContextParams.f_81463_, ItemStack.f_41583_)
                        .m_287289_(LootContextParams.f_81462_, be)
                        .m_287289_(LootContextParams.f_81455_, source);
                    if (blockInteraction == BlockInteraction.DESTROY_WITH_DECAY) params.m_287286_(LootContextParams.f_81464_, radius);
                    // Drop decay works through the loot tables' survives_explosion condition (explosion_radius).
                    for (ItemStack s : state.getDrops(params)) Block.popResource(level, p, s);
                }
                state.getBlock().onBlockExploded(state, level, p, this);
            }
        }
        if (fire)
        {
            for (BlockPos p : toBlow)
            {
                if (level.random.nextInt(3) == 0 && level.getBlockState(p).isAir() && level.getBlockState(p.below()).isSolidRender(level, p.below()))
                {
                    // Vanilla picks fire suited to the block below, so soul soil gets soul fire.
                    level.setBlockAndUpdate(p, Blocks.FIRE.defaultBlockState());
                }
            }
        }
    }
}
