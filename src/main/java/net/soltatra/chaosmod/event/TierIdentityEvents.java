/*
 * Runs as mobs join a level, doing two things: copying tier data onto slimes made by a split, and
 * flagging custom names that match a generated tier name. For a new slime without ChaosModTier, it
 * finds the nearest dead slime of the same type and name, exactly twice its size and within 4.0 of
 * its box, and copies four keys into the child. Separately, a custom-named mob whose name, with
 * formatting stripped, equals a profile-based name gets ChaosModGeneratedName set.
 */
package net.soltatra.chaosmod.event;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import net.soltatra.chaosmod.entity.tier.TierMobRules;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Slime;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class TierIdentityEvents {
   /**
    * HIGHEST priority runs this before other subscribers to the same event, so they already see
    * the copied keys.
    */
   @SubscribeEvent(priority = EventPriority.HIGHEST)
   public static void join(EntityJoinLevelEvent e) {
      if (!e.getLevel().f_46443_ && e.getEntity() instanceof Mob mob) {
         // A freshly split slime inherits tier data from its dead parent nearby
         if (mob instanceof Slime child && (!e.loadedFromDisk() && !child.getPersistentData().m_128441_("ChaosModTier"))) {
            List<Slime> parents = e.getLevel().m_6443_(Slime.class, child.m_20191_().m_82400_(4.0D), p -> {
               // Size must be exactly double, so a size-1 child matches only a size-2 parent.
               // Objects.equals lets two unnamed slimes match.
               return p != child && p.m_6095_() == child.m_6095_() && p.m_21224_() && p.m_33632_() == child.m_33632_() * 2 && Objects.equals(p.m_7770_(), child.m_7770_());
            });
            // With no candidate, nothing is copied and TierSpawnRolled stays unset.
            parents.stream().min(Comparator.comparingDouble(child::m_20280_)).ifPresent((parent) -> {
               CompoundTag from = parent.getPersistentData();
               CompoundTag to = child.getPersistentData();
               // This is set whenever a parent is found, even if the parent holds none of the keys
               // below.
               to.m_128379_("TierSpawnRolled", true);
               String[] keys = new String[]{"ChaosModTier", "ChaosModGeneratedName", "RiftBorn", "TierCommandOverride"};
               int keyCount = keys.length;

               for(int i = 0; i < keyCount; ++i) {
                  String key = keys[i];
                  if (from.m_128441_(key)) {
                     // Keys absent on the parent are left untouched on the child.
                     to.m_128365_(key, from.m_128423_(key).m_6426_());
                  }
               }

            });
         }

         if (mob.m_8077_() && !mob.getPersistentData().m_128471_("ChaosModGeneratedName")) {
            String name = mob.m_7770_().getString();
            if (name.startsWith("§")) {
               TierMobRules.Profile[] profiles = TierMobRules.PROFILES;
               int profileCount = profiles.length;

               for(int i = 0; i < profileCount; ++i) {
                  TierMobRules.Profile profile = profiles[i];
                  // For a profile named "feral" on a mob whose type name is "Zombie", this builds
                  // "Feral Zombie".
                  String expected = profile.name().substring(0, 1).toUpperCase() + profile.name().substring(1) + " " + mob.m_6095_().m_20676_().getString();
                  // The regex drops each § and the character after it, so "§cFeral Zombie"
                  // compares as "Feral Zombie". The loop does not stop at a match.
                  if (name.replaceAll("§.", "").equals(expected)) {
                     mob.getPersistentData().m_128379_("ChaosModGeneratedName", true);
                  }
               }
            }

         }
      }
   }
}
