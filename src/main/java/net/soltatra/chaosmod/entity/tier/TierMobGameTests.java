/*
 * Game tests that build mobs directly from the entity registry and check the tier system end to
 * end. They cover how TierMobRules profiles apply to vanilla mobs, how health survives repeats and
 * save/reload, and how TierMobAbilities changes damage, follow-up hits and regeneration. They also
 * check Enderman tier removal, the creative-only tiermob command, the boss join gate and the chaos
 * sword. Most tests drive handlers by building Forge events by hand and calling the handler
 * methods directly, so results are visible at once without waiting for real ticks.
 */
package net.soltatra.chaosmod.entity.tier;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.UUID;

import net.soltatra.chaosmod.ModEvents;
import net.soltatra.chaosmod.entity.ChaosSkeleton;
import net.soltatra.chaosmod.entity.ModEntities;
import net.soltatra.chaosmod.entity.RealityWisp;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class TierMobGameTests {

    @GameTest(template = "control_test", timeoutTicks = 200)
    public static void everyVanillaSpeciesAndReload(GameTestHelper helper) {
        int checked = 0;
        // Walks every registered entity type but keeps only the minecraft namespace, so other
        // mods' mobs never affect the count below.
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
            if (!id.getNamespace().equals("minecraft")) continue;
            Entity created = type.create(helper.getLevel());
            // Types whose created instance is not a Mob, such as projectiles or items, are skipped
            // and not counted.
            if (!(created instanceof Mob mob)) continue;
            // Villagers and Endermen must be refused by apply, which returns false, and are then
            // left out of the count.
            if (mob instanceof AbstractVillager || mob instanceof EnderMan) {
                helper.assertTrue(!TierMobRules.apply(mob, "chaos"), "Villagers must remain vanilla");
                continue;
            }
            // A custom name is set before any tier is applied, so the reload check below can prove
            // that applying tiers leaves user names alone.
            mob.setCustomName(Component.literal("Saved pet"));

            for (TierMobRules.Profile profile : TierMobRules.PROFILES) {
                helper.assertTrue(TierMobRules.apply(mob, profile.name()), "Missing tier support: " + id);
                float maxHealth = mob.getMaxHealth();
                // Halving health before the second apply tests idempotence: if the repeat call
                // recomputed stats it would either heal back to max or multiply max health again.
                mob.setHealth(maxHealth * 0.5F);
                TierMobRules.apply(mob, profile.name());
                helper.assertTrue(mob.getMaxHealth() == maxHealth
                        && Math.abs(mob.getHealth() - maxHealth * 0.5F) < 0.01,
                        "Repeated application must not heal/stack: " + id);
                // The ceiling is the profile's healthCap for ordinary mobs, and a flat 300000 for
                // mobs that TierCombatBalance.target recognises.
                helper.assertTrue(mob.getPersistentData().getDouble("TierEffectiveHealth")
                        <= (TierCombatBalance.target(mob) == null ? profile.healthCap() : 300_000.0),
                        "Health cap: " + id);
                helper.assertTrue(mob.getAttributeValue(Attributes.MOVEMENT_SPEED) <= profile.speedCap() + 0.001, "Speed cap: " + id);
            }

            // The mob is saved after the last profile in PROFILES has been applied, then loaded
            // into a fresh instance and given chaos again, so health and max health must match the
            // original.
            CompoundTag saved = new CompoundTag();
            mob.saveWithoutId(saved);
            Mob reloaded = (Mob) type.create(helper.getLevel());
            reloaded.load(saved);
            TierMobRules.apply(reloaded, "chaos");
            helper.assertTrue(Math.abs(reloaded.getHealth() - mob.getHealth()) < 0.01
                            && reloaded.getMaxHealth() == mob.getMaxHealth(),
                    "Reload must preserve health: " + id);
            helper.assertTrue(reloaded.getCustomName().getString().equals("Saved pet"), "Preserve custom name: " + id);
            // progressionLoot must be true exactly when the mob implements Enemy, for example true
            // for a zombie and false for a cow.
            helper.assertTrue(TierMobRules.progressionLoot(mob) == mob instanceof Enemy,
                    "Only hostile vanilla mobs get progression: " + id);
            checked++;
        }
        // Fails if more than 60 Mob species were not reached, which catches a loop that silently
        // skips most of the registry.
        helper.assertTrue(checked > 60, "All vanilla living species, including bosses, were checked");
        helper.succeed();
    }

    @GameTest(template = "control_test")
    public static void rangedEchoAndWispRemainSafe(GameTestHelper helper) {
        ChaosSkeleton unstable = ModEntities.UNSTABLE_SKELETON.get().create(helper.getLevel());
        Cow target = EntityType.COW.create(helper.getLevel());
        unstable.setNoAi(true);
        target.setNoAi(true);
        // The cow gets the same spawn-rolled flag that TierMobIdentity writes once a tier is
        // recorded, and its health is fixed at 100 so the drop is easy to measure.
        target.getPersistentData().putBoolean("TierSpawnRolled", true);
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        target.setHealth(100.0F);
        BlockPos pos = helper.absolutePos(new BlockPos(2, 2, 2));
        unstable.moveTo(pos.getX(), pos.getY(), pos.getZ());
        target.moveTo(pos.getX() + 1, pos.getY(), pos.getZ());
        TierMobRules.apply(unstable, "unstable");
        helper.getLevel().addFreshEntity(unstable);
        helper.getLevel().addFreshEntity(target);

        // Plants the echo target and a due time equal to the current game time, so the single tick
        // call below finds the follow-up already due.
        unstable.getPersistentData().putUUID("TierEchoTarget", target.getUUID());
        unstable.getPersistentData().putLong("TierEchoDue", helper.getLevel().getGameTime());
        float before = target.getHealth();
        TierMobAbilities.tick(new LivingEvent.LivingTickEvent(unstable));
        // Worked number: the unstable attack is calibrated to 20 damage and the echo deals 35% of
        // it, so 20 × 0.35 = 7 is expected, not 7 scaled a second time.
        helper.assertTrue(Math.abs(target.getHealth() - (before - 7.0F)) < 0.05,
                "Follow-up applies 35% of the calibrated 20-damage attack, without multiplying twice");

        RealityWisp wisp = ModEntities.REALITY_WISP.get().create(helper.getLevel());
        TierMobRules.apply(wisp, "chaos");
        // A 500-point hit is made large enough to trigger a retaliation burst on an ordinary
        // tiered mob, and the check is that the wisp never gets a TierBurstDue key.
        TierMobAbilities.damage(new LivingDamageEvent(wisp,
                unstable.damageSources().mobAttack(unstable), 500.0F));
        helper.assertFalse(wisp.getPersistentData().contains("TierBurstDue"),
                "Wisps must not retaliate with a Nova pulse");

        unstable.discard();
        target.discard();
        helper.succeed();
    }

    @GameTest(template = "control_test")
    public static void partialArmorAndBoundedRegeneration(GameTestHelper helper) {
        for (TierMobRules.Profile profile : TierMobRules.PROFILES) {
            float raw = 20.0F, armor = 20.0F, toughness = 8.0F;
            // penetrate lowers the raw damage it returns, which runs through full armor, so it
            // matches raw damage against reduced armor. Example: penetration 0.5 means armor 20
            // counts as 10. The damage must still be below 20, so some armor always remains.
            float visible = TierMobAbilities.penetrate(raw, armor, toughness, profile.penetration());
            float actual = CombatRules.getDamageAfterAbsorb(visible, armor, toughness);
            float expected = CombatRules.getDamageAfterAbsorb(raw,
                    armor * (float) (1.0D - profile.penetration()), toughness);
            helper.assertTrue(Math.abs(actual - expected) < 0.01 && actual < raw,
                    "Partial penetration preserves some armor");
        }

        Zombie zombie = EntityType.ZOMBIE.create(helper.getLevel());
        TierMobRules.apply(zombie, "zenith");
        // Starts the zenith zombie at 20% health and runs 100 direct ticks. The 25% lifetime
        // budget should stop healing at 0.20 + 0.25 = 0.45 of max.
        zombie.setHealth(zombie.getMaxHealth() * 0.20F);
        zombie.tickCount = 40;
        for (int i = 0; i < 100; i++) TierMobAbilities.tick(new LivingEvent.LivingTickEvent(zombie));
        helper.assertTrue(Math.abs(zombie.getHealth() / zombie.getMaxHealth() - 0.45D) < 0.001,
                "Regeneration cannot exceed 25% lifetime budget");

        // A save/reload keeps the used regeneration budget, so reloading cannot
        // restart regeneration.
        CompoundTag saved = new CompoundTag();
        zombie.saveWithoutId(saved);
        Zombie reloaded = EntityType.ZOMBIE.create(helper.getLevel());
        reloaded.load(saved);
        // tickCount is set to the same 40 as before, so the only thing that differs from the first
        // run is what was restored from the save.
        reloaded.tickCount = 40;
        float beforeReload = reloaded.getHealth();
        TierMobAbilities.tick(new LivingEvent.LivingTickEvent(reloaded));
        helper.assertTrue(reloaded.getHealth() == beforeReload,
                "Reload cannot reset regeneration budget");
        helper.succeed();
    }

    @GameTest(template = "control_test")
    public static void combatReferencesAndEndermanMigration(GameTestHelper helper) {
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES) {
            if (!ForgeRegistries.ENTITY_TYPES.getKey(type).getNamespace().equals("minecraft")) continue;
            if (!(type.create(helper.getLevel()) instanceof Mob mob)) continue;
            // Only species that TierCombatBalance has a combat target for are checked, and null
            // means the species is skipped.
            TierCombatBalance.Target target = TierCombatBalance.target(mob);
            if (target == null) continue;
            for (TierMobRules.Profile profile : TierMobRules.PROFILES) {
                TierMobRules.apply(mob, profile.name());
                double modifiers = TierCombatBalance.damage(profile, target);
                double reference = TierCombatBalance.referenceDamage((float) modifiers, profile);
                // The reference damage must equal 20 divided by the target's lethal hit count.
                // Example: lethalHits 4 gives 5.0, with a tolerance of 0.02.
                helper.assertTrue(Math.abs(reference - 20.0D / target.lethalHits()) < 0.02,
                        "Reference outgoing damage: " + type + " " + profile.name());
                helper.assertTrue(mob.getPersistentData().getDouble("TierEffectiveHealth") > 0.0,
                        "Positive effective health");
            }
        }

        EnderMan enderman = EntityType.ENDERMAN.create(helper.getLevel());
        // Simulates a tiered nova Enderman at 400 of 800 health. Removal must restore vanilla max
        // health 40 and keep the same fraction, 400/800 = 0.5, so health becomes 20.
        enderman.getAttribute(Attributes.MAX_HEALTH).setBaseValue(800.0);
        enderman.setHealth(400.0F);
        enderman.getPersistentData().putString("ChaosModTier", "nova");
        enderman.getPersistentData().putDouble("TierEffectiveHealth", 8000.0);
        enderman.setCustomName(Component.literal("My Enderman"));
        TierMobRules.removeEndermanTier(enderman);
        helper.assertTrue(enderman.getMaxHealth() == 40.0F && enderman.getHealth() == 20.0F,
                "Enderman restores vanilla health fraction");
        helper.assertTrue(TierMobRules.profile(enderman) == null
                        && !enderman.getPersistentData().contains("TierEffectiveHealth"),
                "No residual Enderman tier");
        helper.assertTrue(enderman.getCustomName().getString().equals("My Enderman"), "Keep user-assigned names");
        helper.succeed();
    }

    @GameTest(template = "control_test")
    public static void creativeCommandGate(GameTestHelper helper) throws Exception {
        // FakePlayerFactory caches fake players by profile, so this player's game mode is set back
        // to survival at the end of the test.
        FakePlayer fake = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.fromString("6ac7c676-3fc1-46d5-b296-32eaabb47489"), "TierCommandTest"));
        CommandNode<CommandSourceStack> command = helper.getLevel().getServer().getCommands().getDispatcher()
                .getRoot().getChild("tiermob");
        helper.assertTrue(command != null, "Command registered on server");
        fake.setGameMode(GameType.SURVIVAL);
        // canUse applies the command node's requirement to a given source. The same node is tried
        // as a survival player, then as a creative player, then as the server console source.
        helper.assertTrue(!command.canUse(fake.createCommandSourceStack()),
                "Survival players cannot use tier spawning");
        fake.setGameMode(GameType.CREATIVE);
        helper.assertTrue(command.canUse(fake.createCommandSourceStack()), "Creative players can use tier spawning");
        helper.assertTrue(!command.canUse(helper.getLevel().getServer().createCommandSourceStack()),
                "Console does not bypass creative-only requirement");

        Vec3 at = Vec3.atCenterOf(helper.absolutePos(new BlockPos(2, 2, 2)));
        // Output is suppressed and the position is pinned to the centre of a test block, so
        // spawned mobs land where the cleanup box below will find them.
        CommandSourceStack source = fake.createCommandSourceStack().withPosition(at).withSuppressedOutput();
        CommandDispatcher<CommandSourceStack> dispatcher = helper.getLevel().getServer().getCommands().getDispatcher();
        // Brigadier's execute returns the command's result code: 1 means a mob was spawned and 0
        // means it was refused, as for the Enderman.
        helper.assertTrue(dispatcher.execute("tiermob spawn minecraft:zombie void", source) == 1,
                "Namespaced species spawns successfully");
        helper.assertTrue(dispatcher.execute("tiermob spawn minecraft:enderman void", source) == 0,
                "Endermen rejected");
        helper.assertTrue(dispatcher.execute("tiermob spawn chaosmod:rift_walker nova ~ ~ ~", source) == 1,
                "Rift creature and coordinates supported");
        // Spawned mobs are found in a one-block box around the spawn point and removed only if
        // they carry TierCommandOverride, which leaves other entities in the structure alone.
        for (Mob mob : helper.getLevel().getEntitiesOfClass(Mob.class, new AABB(at, at).inflate(1.0))) {
            if (mob.getPersistentData().getBoolean("TierCommandOverride")) mob.discard();
        }
        fake.setGameMode(GameType.SURVIVAL);
        helper.succeed();
    }

    @GameTest(template = "control_test")
    public static void specialAttackReferences(GameTestHelper helper) {
        Warden warden = EntityType.WARDEN.create(helper.getLevel());
        TierMobRules.apply(warden, "unstable");
        Cow victim = EntityType.COW.create(helper.getLevel());
        LivingHurtEvent sonic = new LivingHurtEvent(victim,
                warden.damageSources().sonicBoom(warden), 10.0F);
        TierMobAbilities.attack(sonic);
        // The sonic boom is passed in at 10 points and, after attack, must come out at 20, so it
        // is scaled from its own 10-point baseline.
        helper.assertTrue(Math.abs(sonic.getAmount() - 20.0F) < 0.02,
                "Warden sonic boom uses its own ten-point vanilla baseline");

        Drowned drowned = EntityType.DROWNED.create(helper.getLevel());
        TierMobRules.apply(drowned, "void");
        ThrownTrident trident = new ThrownTrident(helper.getLevel(), drowned,
                new ItemStack(Items.TRIDENT));
        victim.getAttribute(Attributes.ARMOR).setBaseValue(20.0);
        victim.getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(12.0);
        LivingHurtEvent tridentHit = new LivingHurtEvent(victim,
                drowned.damageSources().trident(trident, drowned), 8.0F);
        TierMobAbilities.attack(tridentHit);
        // Armor 20 and toughness 12 are applied to the returned amount, and the result must be
        // 20/3, about 6.67, so a player dies in three hits.
        float actual = CombatRules.getDamageAfterAbsorb(tridentHit.getAmount(), 20.0F, 12.0F);
        helper.assertTrue(Math.abs(actual - (20.0F / 3.0F)) < 0.02,
                "Drowned trident retains the three-hit reference");
        helper.succeed();
    }

    @GameTest(template = "control_test")
    public static void bossGateAndChaosSword(GameTestHelper helper) {
        for (EntityType<?> type : List.of(EntityType.WITHER, EntityType.ENDER_DRAGON)) {
            Mob boss = (Mob) type.create(helper.getLevel());
            // The join handler is called directly twice. With no markers a Wither or Ender Dragon
            // must end up with no profile, and once TierCommandOverride and a tier string are set
            // it must keep one.
            ModEvents.onMobJoinLevel(new EntityJoinLevelEvent(boss, helper.getLevel()));
            helper.assertTrue(TierMobRules.profile(boss) == null, "Natural bosses stay vanilla");
            boss.getPersistentData().putBoolean("TierCommandOverride", true);
            boss.getPersistentData().putString("ChaosModTier", "void");
            ModEvents.onMobJoinLevel(new EntityJoinLevelEvent(boss, helper.getLevel()));
            helper.assertTrue(TierMobRules.profile(boss) != null, "Command bosses keep affinity");
        }

        FakePlayer player = FakePlayerFactory.getMinecraft(helper.getLevel());
        ItemStack sword = new ItemStack(ModItems.CHAOS_SWORD.get());
        Zombie zombie = EntityType.ZOMBIE.create(helper.getLevel());
        TierMobRules.apply(zombie, "chaos");
        // onLeftClickEntity is called straight on the item, with no real attack, and the zombie
        // must already be dead after that one call.
        sword.getItem().onLeftClickEntity(sword, player, zombie);
        helper.assertTrue(!zombie.isAlive(), "Chaos sword kills Chaos mobs instantly");
        helper.succeed();
    }
}
