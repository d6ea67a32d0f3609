/*
 * Implements a timed shield for a player holding the ModTierEquipment.SHIELDS entry at index 8.
 * activate checks liveness, the held shield and a cooldown kept in a nested PlayerPersisted tag,
 * then writes an end time and the current dimension id into the player's data. Each end-of-tick
 * while that end time lies ahead, mobs within RADIUS are pulled to a point in front of the player.
 * On the first tick at or past it, every mob in range is killed and the end time removed. Failing
 * the liveness or holding checks, or being in another dimension, cancels the shield without the
 * kill.
 */
package net.soltatra.chaosmod.item;

import java.util.Iterator;
import java.util.List;

import net.soltatra.chaosmod.augmentation.AugmentData;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class ChaosShieldAbility {
   /**
    * DURATION is in game ticks compared against level time. The cooldown actually stored is
    * whatever AugmentData.cooldown returns for COOLDOWN.
    */
   public static final int DURATION = 60;
   public static final int COOLDOWN = 1200;
   /**
    * RADIUS grows the search box, and its square, 576, trims the box corners to a sphere.
    */
   public static final double RADIUS = 24.0D;

   @SubscribeEvent
   public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
      // Removing the end time makes a logout end an active shield with no kill burst, while the
      // cooldown in the nested tag is kept.
      event.getEntity().getPersistentData().m_128473_("ChaosShieldActiveUntil");
   }

   public static boolean held(Player p) {
      return p.m_21205_().m_150930_(ModTierEquipment.SHIELDS.get(8).get()) || p.m_21206_().m_150930_(ModTierEquipment.SHIELDS.get(8).get());
   }

   /**
    * The nested tag is created on first use. The cooldown lives here, while the active-state keys
    * sit on the root tag.
    */
   private static CompoundTag permanent(Player p) {
      CompoundTag root = p.getPersistentData();
      if (!root.m_128441_("PlayerPersisted")) {
         root.m_128365_("PlayerPersisted", new CompoundTag());
      }

      return root.m_128469_("PlayerPersisted");
   }

   public static boolean activate(ServerPlayer p) {
      long time = p.m_9236_().m_46467_();
      if (p.m_6084_() && !p.m_5833_() && held(p) && permanent(p).m_128454_("ChaosShieldCooldown") <= time) {
         int cooldown = AugmentData.cooldown(p, COOLDOWN);
         // For example, at time 1000 with a returned cooldown of 1200, the next use is allowed
         // from 2200 and the shield runs until 1060.
         permanent(p).m_128356_("ChaosShieldCooldown", time + (long)cooldown);
         CompoundTag state = p.getPersistentData();
         state.m_128356_("ChaosShieldActiveUntil", time + DURATION);
         // Stored so that tick can cancel the shield when the player is in another dimension.
         state.m_128359_("ChaosShieldDimension", p.m_9236_().m_46472_().m_135782_().toString());
         return true;
      } else {
         return false;
      }
   }

   @SubscribeEvent
   public static void tick(TickEvent.PlayerTickEvent e) {
      if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p) {
         CompoundTag data = p.getPersistentData();
         if (!data.m_128441_("ChaosShieldActiveUntil")) {
            return;
         }

         // Any failed check cancels by removing only the end time, so no kill burst happens.
         if (!p.m_6084_() || p.m_5833_() || !held(p) || !data.m_128461_("ChaosShieldDimension").equals(p.m_9236_().m_46472_().m_135782_().toString())) {
            data.m_128473_("ChaosShieldActiveUntil");
            return;
         }

         ServerLevel level = p.m_284548_();
         long time = level.m_46467_();
         // The target list is rebuilt each tick, so the kill at expiry hits whatever is in range
         // then, not only mobs that were pulled.
         List<Mob> targets = level.m_6443_(Mob.class, p.m_20191_().m_82400_(RADIUS), (m) -> {
            return m.m_6084_() && m.m_20280_(p) <= 576.0D;
         });
         if (time < data.m_128454_("ChaosShieldActiveUntil")) {
            // While active, pull nearby mobs toward a point in front of the player
            Vec3 center = p.m_20182_().m_82549_(p.m_20154_().m_82542_(1.0D, 0.0D, 1.0D).m_82490_(2.0D)).m_82520_(0.0D, 0.75D, 0.0D);
            Iterator pullIterator = targets.iterator();

            while(pullIterator.hasNext()) {
               Mob target = (Mob)pullIterator.next();
               Vec3 delta = center.m_82546_(target.m_20182_());
               // A squared distance above 0.5 (about 0.71 blocks) is required, which leaves mobs
               // at the center alone and avoids normalising a near-zero vector.
               if (delta.m_82556_() > 0.5D) {
                  // The new velocity is half the old one plus 0.65 toward the center, so a still
                  // mob moves 0.65 per tick.
                  target.m_20256_(target.m_20184_().m_82490_(0.5D).m_82549_(delta.m_82541_().m_82490_(0.65D)));
                  target.f_19864_ = true;
               }
            }

            // Particles are spawned only on every fourth game tick.
            if (time % 4L == 0L) {
               level.m_8767_(ParticleTypes.f_123789_, p.m_20185_(), p.m_20186_() + 1.0D, p.m_20189_(), 24, 2.0D, 1.0D, 2.0D, 0.1D);
            }
         } else {
            // On expiry, kill every gathered mob
            data.m_128473_("ChaosShieldActiveUntil");
            Iterator killIterator = targets.iterator();

            while(killIterator.hasNext()) {
               Mob target = (Mob)killIterator.next();
               // The player is passed to m_6598_ and f_19802_ is zeroed before Float.MAX_VALUE
               // damage is dealt. m_6074_ then handles any mob still alive after the hit.
               target.m_6598_(p);
               target.f_19802_ = 0;
               target.m_6469_(p.m_269291_().m_287172_(), Float.MAX_VALUE);
               if (target.m_6084_()) {
                  target.m_6074_();
               }
            }

            level.m_8767_(ParticleTypes.f_123812_, p.m_20185_(), p.m_20186_() + 1.0D, p.m_20189_(), 3, 2.0D, 1.0D, 2.0D, 0.0D);
            level.m_5594_((Player)null, p.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.5F, 0.7F);
         }

      }
   }
}
