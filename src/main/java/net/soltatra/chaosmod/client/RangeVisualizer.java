/*
 * Tracks the client's toggled range overlays for deflectors and anchors as maps from block
 * position to a range in chunks, clamped to at least 3. Toggle methods add or remove a position
 * and report whether it is now shown, and update methods change the range only of positions
 * already shown. Both maps are cleared on logout. After translucent blocks are drawn, every entry
 * within the 512 bound of the player is outlined over the level's full height. Deflectors get a
 * chunk-aligned box plus a fixed box 257 blocks across, and anchors only the chunk-aligned box.
 */
package net.soltatra.chaosmod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side visualizer for deflector and anchor ranges. */
@Mod.EventBusSubscriber(modid = "chaosmod", value = Dist.CLIENT)
public final class RangeVisualizer {
    /**
     * Values are side lengths in chunks and never below 3, since every insert goes through
     * Math.max(3, range).
     */
    private static final Map<BlockPos, Integer> DEFLECTORS = new HashMap<>();
    private static final Map<BlockPos, Integer> ANCHORS = new HashMap<>();

    /**
     * A second call for a shown position hides it and returns false, whatever range is passed.
     */
    public static boolean toggleDeflector(BlockPos pos, int range) {
        if (DEFLECTORS.containsKey(pos)) {
            DEFLECTORS.remove(pos);
            return false;
        }
        DEFLECTORS.put(pos, Math.max(3, range));
        return true;
    }

    public static boolean isDeflectorVisible(BlockPos pos) {
        return DEFLECTORS.containsKey(pos);
    }

    /**
     * Hidden positions are left alone, so a range update never makes an overlay appear.
     */
    public static void updateDeflectorRange(BlockPos pos, int range) {
        if (DEFLECTORS.containsKey(pos)) DEFLECTORS.put(pos, Math.max(3, range));
    }

    public static boolean toggleAnchor(BlockPos pos, int range) {
        if (ANCHORS.containsKey(pos)) {
            ANCHORS.remove(pos);
            return false;
        }
        ANCHORS.put(pos, Math.max(3, range));
        return true;
    }

    public static boolean isAnchorVisible(BlockPos pos) {
        return ANCHORS.containsKey(pos);
    }

    public static void updateAnchorRange(BlockPos pos, int range) {
        if (ANCHORS.containsKey(pos)) ANCHORS.put(pos, Math.max(3, range));
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        DEFLECTORS.clear();
        ANCHORS.clear();
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // Returns before fetching a buffer when nothing is toggled on.
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || (DEFLECTORS.isEmpty() && ANCHORS.isEmpty())) return;
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        VertexConsumer consumer = minecraft.m_91269_().m_110104_().m_6299_(RenderType.m_110504_());
        // Every box spans from this minimum to the maximum height, so it covers the whole column.
        double minY = minecraft.f_91073_.m_141937_();
        double maxY = minecraft.f_91073_.m_151558_();
        for (Map.Entry<BlockPos, Integer> entry : DEFLECTORS.entrySet()) {
            BlockPos pos = entry.getKey();
            int n = entry.getValue();
            // Entries past the 512 * 512.0 bound are skipped for this frame but stay in the map.
            if (minecraft.f_91074_.m_20275_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()) > 512 * 512.0) continue;
            ChunkPos center = new ChunkPos(pos);
            // Splits n chunks around the centre chunk, with the extra one on the negative side
            // when n is even. For centre 10 and n = 4, min is 8 and max is 11; for n = 3, min is 9
            // and max is 11.
            int minChunkX = center.f_45578_ - n / 2;
            int maxChunkX = center.f_45578_ + (n - n / 2) - 1;
            int minChunkZ = center.f_45579_ - n / 2;
            int maxChunkZ = center.f_45579_ + (n - n / 2) - 1;
            // The far edge is (maxChunk + 1) * 16, so the last chunk is fully enclosed. The box is
            // then offset by the negated camera position before drawing.
            AABB chunkBox = new AABB(minChunkX * 16.0, minY, minChunkZ * 16.0,
                    (maxChunkX + 1) * 16.0, maxY, (maxChunkZ + 1) * 16.0).m_82386_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
            LevelRenderer.m_109646_(pose, consumer, chunkBox, 0.0F, 0.95F, 0.95F, 0.85F);
            // A fixed box from 128 blocks below the block's coordinate to 129 above, 257 blocks
            // across on x and z, independent of n.
            AABB defenseBox = new AABB(pos.m_123341_() - 128.0, minY, pos.m_123343_() - 128.0,
                    pos.m_123341_() + 129.0, maxY, pos.m_123343_() + 129.0).m_82386_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
            LevelRenderer.m_109646_(pose, consumer, defenseBox, 1.0F, 0.78F, 0.2F, 0.85F);
        }
        // Anchors use the same chunk window as deflectors but draw only that box, in a different
        // colour.
        for (Map.Entry<BlockPos, Integer> entry : ANCHORS.entrySet()) {
            BlockPos pos = entry.getKey();
            int n = entry.getValue();
            if (minecraft.f_91074_.m_20275_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()) > 512 * 512.0) continue;
            ChunkPos center = new ChunkPos(pos);
            int minChunkX = center.f_45578_ - n / 2;
            int maxChunkX = center.f_45578_ + (n - n / 2) - 1;
            int minChunkZ = center.f_45579_ - n / 2;
            int maxChunkZ = center.f_45579_ + (n - n / 2) - 1;
            AABB anchorBox = new AABB(minChunkX * 16.0, minY, minChunkZ * 16.0,
                    (maxChunkX + 1) * 16.0, maxY, (maxChunkZ + 1) * 16.0).m_82386_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
            LevelRenderer.m_109646_(pose, consumer, anchorBox, 0.15F, 0.95F, 0.45F, 0.85F);
        }
    }
}
