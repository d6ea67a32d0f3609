/*
 * Keeps gateway blocks outside the overworld from being broken or blown up when a terminal with a
 * return portal stands nearby. The break handler cancels the event and tells the player why. The
 * explosion handler removes protected positions from the list of affected blocks. Both handlers
 * share the same block-type test and the same anchor search.
 */
package net.soltatra.chaosmod.event;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.GatewayTerminalEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GatewayProtectionEvents {

    @SubscribeEvent
    public static void onBreakGatewayBlock(BlockEvent.BreakEvent event) {
        // Break events whose level is not a Level are ignored.
        if (!(event.getLevel() instanceof Level level)) return;

        // Gateways in the overworld are not protected
        if (level.m_46472_().equals(Level.f_46428_)) {
            return;
        }

        BlockState state = event.getState();
        BlockPos pos = event.getPos();

        // The cheap block-type test runs first, so the 441-position anchor scan only happens for
        // gateway blocks.
        if (isGatewayPortalBlock(state)) {
            if (isPartOfAnchoredGateway(level, pos)) {
                // Cancelling stops the break outright; the message is sent only when the event
                // carries a player.
                event.setCanceled(true);

                if (event.getPlayer() != null) {
                    event.getPlayer().m_5661_(
                            Component.m_237113_("§5This gateway is anchored to this reality."),
                            true
                    );
                }
            }
        }
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        
        if (level.m_46472_().equals(Level.f_46428_)) {
            return; // Explosions may destroy gateways in the overworld
        }

        // Only anchored gateway positions are dropped, so the explosion still affects every other
        // block; each gateway block in the blast costs one anchor scan.
        event.getAffectedBlocks().removeIf(pos -> {
            BlockState state = level.m_8055_(pos);
            return isGatewayPortalBlock(state) && isPartOfAnchoredGateway(level, pos);
        });
    }

    /**
     * Frame, terminal and portal blocks count as gateway parts; every other block is left to
     * normal breaking and explosions.
     */
    private static boolean isGatewayPortalBlock(BlockState state) {
        return state.m_60713_(ModBlocks.GATEWAY_FRAME.get())
                || state.m_60713_(ModBlocks.GATEWAY_TERMINAL.get())
                || state.m_60713_(ModBlocks.GATEWAY_PORTAL.get());
    }

    /**
     * Scans the 7 by 9 by 7 box from pos offset (-3,-4,-3) to (3,4,3), 441 positions, and returns
     * true at the first GatewayTerminalEntity whose hasReturnPortal is true. Example: a frame at y
     * 64 is anchored by a qualifying terminal anywhere from y 60 to 68 within three blocks
     * horizontally, even if it belongs to a different gateway.
     */
    private static boolean isPartOfAnchoredGateway(Level level, BlockPos pos) {
        for (BlockPos searchPos : BlockPos.m_121940_(
                pos.m_7918_(-3, -4, -3),
                pos.m_7918_(3, 4, 3)
        )) {
            BlockEntity be = level.m_7702_(searchPos);

            if (be instanceof GatewayTerminalEntity terminal && terminal.hasReturnPortal()) {
                return true;
            }
        }

        return false;
    }
}
