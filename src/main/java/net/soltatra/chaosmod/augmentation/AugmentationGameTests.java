/*
 * Game tests that place an augmentor and a fake player, then call augment directly to check its
 * return codes, core and energy costs, per-player levels and limits. They also check that
 * progression survives death cloning and a full player save and load. Other tests set out-of-range
 * NBT to test the caps, check the tiered shields and bows, and check that a dying guardian's boss
 * bar stays empty. The last test feeds hand-built critical-hit and hurt events to the augmentation
 * handlers. Tests that need a starting level write it straight into the player's augment data.
 */
package net.soltatra.chaosmod.augmentation;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.UUID;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.entity.DimensionalGuardian;
import net.soltatra.chaosmod.entity.ModEntities;
import net.soltatra.chaosmod.item.ModGuardianCores;
import net.soltatra.chaosmod.item.ModTierEquipment;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")@PrefixGameTestTemplate(false)
public class AugmentationGameTests{
    /**
     * Places the augmentor at (2,2,2) in the test structure and returns the block entity found
     * there.
     */
    private static AugmentorEntity machine(GameTestHelper h){BlockPos p=new BlockPos(2,2,2);h.m_177245_(p,ModBlocks.DIMENSIONAL_AUGMENTOR.get());return(AugmentorEntity)h.m_177347_(p);}
    /**
     * Each call makes a new fake player with a random profile id, centred on the block above the
     * machine, well inside the 8-block reach that augment requires.
     */
    private static FakePlayer player(GameTestHelper h,AugmentorEntity be){FakePlayer p=new FakePlayer(h.m_177100_(),new GameProfile(UUID.randomUUID(),"AugmentTest"));p.m_6034_(be.m_58899_().m_123341_()+.5,be.m_58899_().m_123342_()+1,be.m_58899_().m_123343_()+.5);return p;}
    @GameTest(m_177046_="control_test")public static void transactionsAndTierValidation(GameTestHelper h){
        // The second player shows that upgrading one player leaves the other's data untouched.
        AugmentorEntity be=machine(h);FakePlayer p=player(h,be),other=player(h,be);
        be.items.setStackInSlot(0,new ItemStack(ModGuardianCores.CORES.get(1).get(),8));
        // No energy is loaded yet, and eight cores cover level 1, so the request passes the core
        // checks and fails on energy with code 6.
        h.m_246336_(be.augment(p,Augment.HEALTH.ordinal())==6,"No energy must reject");
        h.m_246336_(be.items.getStackInSlot(0).m_41613_()==8&&AugmentData.level(p,Augment.HEALTH)==0,"Failure consumes nothing");
        // ATTACK_SPEED needs a different tier than the index 1 core in the slot, so code 4 returns
        // before any energy is spent.
        be.power.load(1_000_000);h.m_246336_(be.augment(p,Augment.ATTACK_SPEED.ordinal())==4,"Wrong Core rejected");
        h.m_246336_(be.power.getEnergyStored()==1_000_000,"Wrong Core consumes no FE");
        h.m_246336_(be.augment(p,Augment.HEALTH.ordinal())==1,"Correct upgrade succeeds");
        // A level 1 upgrade takes one core (8 to 7) and exactly the configured level 1 HEALTH
        // energy.
        h.m_246336_(be.items.getStackInSlot(0).m_41613_()==7&&be.power.getEnergyStored()==1_000_000-AugmentConfig.energy(Augment.HEALTH,1),"Exact atomic costs");
        h.m_246336_(AugmentData.level(p,Augment.HEALTH)==1&&AugmentData.level(other,Augment.HEALTH)==0,"Player progression isolated");
        // Applying attributes twice must not stack modifiers; one HEALTH level is expected to give
        // 22 max health.
        double health=p.m_21133_(Attributes.f_22276_);AugmentEvents.apply(p);AugmentEvents.apply(p);h.m_246336_(p.m_21133_(Attributes.f_22276_)==health&&health==22,"No duplicate attribute modifiers");
        // Both indices fall outside 0 to 27 and are refused with code 2.
        h.m_246336_(be.augment(p,-1)==2&&be.augment(p,Integer.MAX_VALUE)==2,"Untrusted choices rejected");
        // The copy is rebuilt from the original's saved tag, so energy and core count must
        // round-trip.
        AugmentorEntity copy=new AugmentorEntity(be.m_58899_(),be.m_58900_());copy.m_142466_(be.m_187482_());
        h.m_246336_(copy.power.getEnergyStored()==be.power.getEnergyStored()&&copy.items.getStackInSlot(0).m_41613_()==7,"Machine survives NBT reload");h.m_177412_();
    }
    @GameTest(m_177046_="control_test")public static void expansionAndPersistence(GameTestHelper h){
        // HEALTH is forced to 10 through NBT and the buffer is filled to capacity.
        AugmentorEntity be=machine(h);FakePlayer p=player(h,be);AugmentData.data(p).m_128405_(Augment.HEALTH.key(),10);be.power.load(2_000_000_000);
        // With no expansions the limit is 10, so level 11 is refused with code 3.
        be.items.setStackInSlot(0,new ItemStack(ModGuardianCores.CORES.get(1).get(),64));h.m_246336_(be.augment(p,Augment.HEALTH.ordinal())==3,"Base limit enforced");
        // Expansion, choice 27, accepts only the core at index 8.
        be.items.setStackInSlot(0,new ItemStack(ModGuardianCores.CORES.get(8).get(),64));
        // The buffer is refilled on every pass so each expansion can afford its energy cost.
        for(int i=1;i<=3;i++){be.power.load(2_000_000_000);h.m_246336_(be.augment(p,27)==1,"Expansion succeeds");
            // Each expansion adds 5 to the limit, giving 15, 20 and 25, while HEALTH stays at 10.
            h.m_246336_(AugmentData.limit(p)==10+5*i&&AugmentData.level(p,Augment.HEALTH)==10,"Expansion unlocks without levels");}
        // A fourth expansion exceeds the cap of 3 and returns code 3 before any cost is taken, so
        // cores and FE stay the same.
        int cores=be.items.getStackInSlot(0).m_41613_(),energy=be.power.getEnergyStored();h.m_246336_(be.augment(p,27)==3&&be.items.getStackInSlot(0).m_41613_()==cores&&be.power.getEnergyStored()==energy,"Maximum expansion consumes nothing");
        be.items.setStackInSlot(0,new ItemStack(ModGuardianCores.CORES.get(1).get(),64));be.power.load(2_000_000_000);
        // HEALTH level 11 still takes the index 1 core but costs 5 cores, leaving 59 of 64.
        h.m_246336_(be.augment(p,Augment.HEALTH.ordinal())==1&&be.items.getStackInSlot(0).m_41613_()==59,"Above ten uses original tier and higher cost");
        // The clone is flagged as a death; the new player must still have HEALTH 11 and limit 25.
        FakePlayer respawn=player(h,be);AugmentEvents.clone(new PlayerEvent.Clone(respawn,p,true));h.m_246336_(AugmentData.level(respawn,Augment.HEALTH)==11&&AugmentData.limit(respawn)==25,"Death clone preserves progression");
        // The whole player is written to a tag and read into a fresh fake player.
        FakePlayer loaded=player(h,be);CompoundTag save=new CompoundTag();p.m_20240_(save);loaded.m_20258_(save);
        h.m_246336_(AugmentData.level(loaded,Augment.HEALTH)==11&&AugmentData.limit(loaded)==25,"Full player save/load preserves progression");
        // For every augment at levels 1 to 25, energy must be positive and fit in 2,000,000,000
        // FE, and the core count must be positive.
        for(Augment a:Augment.values())for(int l=1;l<=25;l++)h.m_246336_(AugmentConfig.energy(a,l)>0&&AugmentConfig.energy(a,l)<=2_000_000_000&&AugmentConfig.cores(l)>0,"Bounded positive costs");h.m_177412_();
    }
    @GameTest(m_177046_="control_test")public static void capsEquipmentAndBossCleanup(GameTestHelper h) throws Exception{
        // Every augment key is set to Integer.MAX_VALUE, far beyond any reachable level.
        AugmentorEntity be=machine(h);FakePlayer p=player(h,be);for(Augment a:Augment.values())AugmentData.data(p).m_128405_(a.key(),Integer.MAX_VALUE);
        // Reads must clamp: the level to 25, the dodge bonus to 0.25 and the cooldown bonus to
        // 0.5.
        h.m_246336_(AugmentData.level(p,Augment.HEALTH)==25&&AugmentData.bonus(p,Augment.DODGE)<=.25&&AugmentData.bonus(p,Augment.COOLDOWN)<=.5,"Unsafe NBT cannot exceed caps");
        // Covers tiers 0 to 8, with each shield's durability matching the configured value.
        for(int tier=0;tier<9;tier++){ItemStack shield=new ItemStack(ModTierEquipment.SHIELDS.get(tier).get());h.m_246336_(shield.m_41776_()==ModTierEquipment.shieldDurability(tier),"Shield has 1.4x chestplate durability");
            h.m_246336_(shield.canPerformAction(ToolActions.SHIELD_BLOCK),"Tier shield blocks");
            // From tier 5 up, both the shield and the bow must resist fire.
            if(tier>=5)h.m_246336_(shield.m_41720_().m_41475_()&&ModTierEquipment.BOWS.get(tier).get().m_41475_(),"Advanced equipment is fireproof");}
        // The boss bar is private to the guardian, so it is read reflectively
        DimensionalGuardian guardian=ModEntities.DIMENSIONAL_GUARDIAN.get().m_20615_(h.m_177100_());Field f=guardian.getClass().getDeclaredField("boss");f.setAccessible(true);ServerBossEvent boss=(ServerBossEvent)f.get(guardian);
        // A viewer is added, then the guardian is set to zero health and killed; the bar must have
        // no viewers at once.
        boss.m_6543_(p);guardian.m_21153_(0);guardian.m_6667_(guardian.m_269291_().m_287172_());h.m_246336_(boss.m_8324_().isEmpty(),"Death immediately clears viewers");
        // Adding a viewer again and ticking the dead guardian must leave the bar empty.
        boss.m_6543_(p);guardian.m_8119_();h.m_246336_(boss.m_8324_().isEmpty(),"Death animation cannot restore bossbar");h.m_177412_();
    }
    @GameTest(m_177046_="control_test")public static void combatCompatibilityAndSafetyCaps(GameTestHelper h){
        AugmentorEntity be=machine(h);FakePlayer p=player(h,be);Zombie target=EntityType.f_20501_.m_20615_(h.m_177100_());
        // The event arrives with a 0.75 multiplier already set.
        CriticalHitEvent critical=new CriticalHitEvent(p,target,.75F,true);AugmentEvents.crit(critical);
        h.m_246336_(critical.getDamageModifier()==.75F,"No upgrade must preserve another mod's critical multiplier");
        // One CRIT_DAMAGE level adds 0.10 to the existing 0.75, giving 0.85.
        AugmentData.data(p).m_128405_(Augment.CRIT_DAMAGE.key(),1);AugmentEvents.crit(critical);
        h.m_246336_(Math.abs(critical.getDamageModifier()-.85F)<.001,"Critical bonus preserves the previous multiplier");
        critical.setResult(Event.Result.DENY);AugmentEvents.crit(critical);
        h.m_246336_(critical.getResult()==Event.Result.DENY,"Explicit critical denial remains respected");
        // With these three augments at 25, the combined reduction is capped, so 100 damage becomes
        // 20.
        for(Augment a:new Augment[]{Augment.RESISTANCE,Augment.ABSORPTION,Augment.AMPLIFICATION})AugmentData.data(p).m_128405_(a.key(),25);
        LivingHurtEvent damage=new LivingHurtEvent(p,p.m_269291_().m_269264_(),100F);AugmentEvents.hurt(damage);
        h.m_246336_(Math.abs(damage.getAmount()-20F)<.001,"Combined augmentation resistance capped at 80 percent");
        // A damage source that bypasses invulnerability must come through at the full 100.
        LivingHurtEvent bypass=new LivingHurtEvent(p,p.m_269291_().m_287172_(),100F);AugmentEvents.hurt(bypass);
        h.m_246336_(bypass.getAmount()==100F,"Invulnerability bypass damage remains intact");h.m_177412_();
    }
}
