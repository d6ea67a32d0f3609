/*
 * Drives the Multiblock Viewer through its confirm request. autoBuild packs the definition id, its
 * default parameters, the packed origin and the auto-build flag into one tag. In creative mode the
 * request builds a stellar liquefier, and a step-wise validation of the plan at the origin passes.
 * In survival the menu reports creative_required and nothing is placed; an unknown definition
 * yields invalid_parameters. Both tests set up the viewer with 256,000 FE and restore the player's
 * mode and position afterwards.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;
import net.soltatra.chaosmod.viewer.ViewerContent;
import net.soltatra.chaosmod.viewer.ViewerEntity;
import net.soltatra.chaosmod.viewer.ViewerMenu;
import net.soltatra.chaosmod.viewer.client.ViewerClientState;
import net.soltatra.chaosmod.viewer.definition.MultiblockCatalog;
import net.soltatra.chaosmod.viewer.definition.MultiblockDefinition;
import net.soltatra.chaosmod.viewer.definition.StructurePlan;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** A creative player confirms an auto-build of a definition from the Viewer's menu; the viewer builds the structure. */
class MultiblockViewerTest
{
    /** The Viewer menu's confirm request for an auto-build of the definition's defaults at origin. */
    private static CompoundTag autoBuild(MultiblockDefinition definition, BlockPos origin)
    {
        // The keys set here are the fields the Viewer menu reads from a confirm request.
        CompoundTag request = new CompoundTag();
        request.m_128359_("Definition", definition.id().toString());
        request.m_128365_("Parameters", definition.defaults());
        // The origin travels as a packed long.
        request.m_128356_("Origin", origin.m_121878_());
        request.m_128379_("AutoBuild", true);
        return request;
    }

    @Test
    void creativeAutoBuildPlacesTheStructure()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = LivePlayer.of(host);
        GameType mode = player.f_8941_.m_9290_();
        Vec3 home = player.m_20182_();
        BlockPos viewer = new BlockPos(11100, 64, 100);
        BlockPos origin = viewer.m_7918_(4, 0, 4);
        // Reading one block in every 16-block step from −16 to 48 on x and z loads the chunks the
        // build covers.
        for (int dx = -16; dx <= 48; dx += 16) for (int dz = -16; dz <= 48; dz += 16) level.m_8055_(viewer.m_7918_(dx, 0, dz));
        level.m_7731_(viewer, ViewerContent.BLOCK.get().m_49966_(), 3);
        ((ViewerEntity) level.m_7702_(viewer)).energy.setEnergy(256_000L);
        // Creative mode is what allows an auto-build.
        player.m_143403_(GameType.CREATIVE);
        player.m_6021_(11100.5, 64, 98.5);
        try
        {
            assertTrue(ClientBoot.useBlock(viewer, Direction.NORTH).m_19077_());
            assertInstanceOf(ViewerMenu.class, player.f_36096_);
            MultiblockDefinition definition = MultiblockCatalog.get(new ResourceLocation("chaosmod", "stellar_liquefier"));
            CompoundTag request = autoBuild(definition, origin);
            // The request goes through the client state, as the menu's confirm would send it.
            ViewerClientState.send(viewer, "confirm", request, "minecraft:overworld");
            // 2,000 ticks give the viewer time to place every block.
            host.tick(2000);
            // The plan is checked at the same origin with no rotation.
            StructurePlan.Validation check = definition.create(definition.defaults()).validation(level, origin, Rotation.NONE);
            // The validation advances 11 units per step, with a cap of 1,000 steps so it cannot
            // loop forever.
            for (int guard = 0; !check.done() && guard < 1000; guard++) check.step(11);
            assertTrue(check.valid(), check.message());
        }
        finally
        {
            ClientBoot.closeScreen();
            player.m_143403_(mode);
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }

    @Test
    void refusesSurvivalAutoBuildAndUnknownDefinitions()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = LivePlayer.of(host);
        GameType mode = player.f_8941_.m_9290_();
        Vec3 home = player.m_20182_();
        BlockPos viewer = new BlockPos(14500, 64, 100);
        BlockPos origin = viewer.m_7918_(4, 0, 4);
        level.m_7731_(viewer, ViewerContent.BLOCK.get().m_49966_(), 3);
        ((ViewerEntity) level.m_7702_(viewer)).energy.setEnergy(256_000L);
        player.m_143403_(GameType.SURVIVAL);
        player.m_6021_(14500.5, 64, 98.5);
        try
        {
            assertTrue(ClientBoot.useBlock(viewer, Direction.NORTH).m_19077_());
            MultiblockDefinition definition = MultiblockCatalog.get(new ResourceLocation("chaosmod", "stellar_liquefier"));
            CompoundTag request = autoBuild(definition, origin);
            ViewerClientState.send(viewer, "confirm", request, "minecraft:overworld");
            host.tick(40);
            // The error is read from the client-side menu's synced state.
            assertEquals("creative_required", ((ViewerMenu) host.client().f_91074_.f_36096_).state.m_128461_("ActionError"));
            // A survival request must leave the origin empty.
            assertTrue(level.m_8055_(origin).m_60795_(), "nothing is built");

            // Turning auto-build off lets the unknown definition, not the game mode, be what the
            // menu rejects.
            request.m_128379_("AutoBuild", false);
            request.m_128359_("Definition", "chaosmod:no_such_multiblock");
            ViewerClientState.send(viewer, "confirm", request, "minecraft:overworld");
            // One tick is enough for this rejection to reach the client.
            host.tick(1);
            assertEquals("invalid_parameters", ((ViewerMenu) host.client().f_91074_.f_36096_).state.m_128461_("ActionError"));
        }
        finally
        {
            // The screen, game mode and position are restored even if an assertion fails.
            ClientBoot.closeScreen();
            player.m_143403_(mode);
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
