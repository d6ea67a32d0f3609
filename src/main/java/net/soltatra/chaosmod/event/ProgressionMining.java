/*
 * Gates three pairs of custom blocks behind tool tiers. requirement maps each gated block to the
 * tier level it needs, and allowed checks a held stack against it. The handlers apply that check
 * at each stage: break speed, harvest, left-click and break. The explosion handler shields gated
 * blocks from any blast.
 */
package net.soltatra.chaosmod.event;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModToolTiers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid="chaosmod")
public final class ProgressionMining{
    /**
     * Gated blocks return the level of the tier they need. Every other block returns -1, which the
     * other methods treat as no requirement.
     */
    public static int requirement(BlockState s){
        if(s.m_60713_(ModBlocks.DARKLIGHT_ORE.get())||s.m_60713_(ModBlocks.DARKLIGHT_GEODE_DEPOSIT.get()))return ModToolTiers.DUALITY.m_6604_();
        if(s.m_60713_(ModBlocks.ANTIMATTER_BLOCK.get())||s.m_60713_(ModBlocks.NOVA_HEART_DEPOSIT.get()))return ModToolTiers.DARKLIGHT.m_6604_();
        if(s.m_60713_(ModBlocks.ZENITH_CRYSTAL_BLOCK.get())||s.m_60713_(ModBlocks.ZENITH_PRISM_DEPOSIT.get()))return ModToolTiers.NOVA.m_6604_();
        return-1;
    }
    public static boolean allowed(ItemStack stack,BlockState state){
        // Ungated blocks pass with any item. Otherwise the item must be registered under the
        // chaosmod namespace, be a PickaxeItem and have a tier level at least the requirement, so
        // a pickaxe from another mod is refused whatever its tier.
        int required=requirement(state);if(required<0)return true;ResourceLocation id=ForgeRegistries.ITEMS.getKey(stack.m_41720_());return id!=null&&id.m_135827_().equals("chaosmod")&&stack.m_41720_()instanceof PickaxeItem pickaxe&&pickaxe.m_43314_().m_6604_()>=required;
    }
    /**
     * At LOWEST priority this runs after other BreakSpeed listeners. Players for whom m_7500_ is
     * true are exempt here and in the two cancel handlers below, but not in the harvest check.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST)public static void speed(PlayerEvent.BreakSpeed e){if(!e.getEntity().m_7500_()&&!allowed(e.getEntity().m_21205_(),e.getState())){e.setNewSpeed(0);e.setCanceled(true);}}
    @SubscribeEvent(priority=EventPriority.LOWEST)public static void harvest(PlayerEvent.HarvestCheck e){if(!allowed(e.getEntity().m_21205_(),e.getTargetBlock()))e.setCanHarvest(false);}
    /**
     * At HIGHEST priority the click is cancelled before lower-priority listeners handle it.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST)public static void interact(PlayerInteractEvent.LeftClickBlock e){if(!e.getEntity().m_7500_()&&!allowed(e.getEntity().m_21205_(),e.getLevel().m_8055_(e.getPos())))e.setCanceled(true);}
    @SubscribeEvent(priority=EventPriority.HIGHEST)public static void breakBlock(BlockEvent.BreakEvent e){if(!e.getPlayer().m_7500_()&&!allowed(e.getPlayer().m_21205_(),e.getState()))e.setCanceled(true);}
    /**
     * Every gated position is dropped from the explosion's block list, whatever caused the blast,
     * so gated blocks can't be blasted loose.
     */
    @SubscribeEvent public static void explode(ExplosionEvent.Detonate e){e.getAffectedBlocks().removeIf(p->requirement(e.getLevel().m_8055_(p))>=0);}
}
