/*
 * Animates item icons travelling along transporter routes on the client. add turns a route of
 * positions into cumulative arrival times in ticks and queues it with a copy of the icon and the
 * current level time, keeping at most 256 entries. Each hop takes 20 ticks divided by the lower
 * pulse rate of its two cables. After block entities are drawn, render interpolates each entry's
 * position from the elapsed time, drops entries that are finished or not yet started, and draws
 * icons that sit on a transporter cable near the camera. The queue is emptied when the client
 * level changes and on logout.
 */
package net.soltatra.chaosmod.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.soltatra.chaosmod.transport.ITransporterCable;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side visualization for transporter pulses. */
@Mod.EventBusSubscriber(modid = "chaosmod", value = Dist.CLIENT)
public final class TransportItemAnimations {
    /**
     * arrival[i] is the tick offset from start at which the icon reaches path[i]; arrival[0] is 0
     * and the values strictly increase.
     */
    private record Travel(List<BlockPos> path, ItemStack icon, long start, double[] arrival) {}
    private static final ArrayDeque<Travel> ACTIVE = new ArrayDeque<>();
    /**
     * The level the queued entries belong to, compared by identity so a level switch empties the
     * queue.
     */
    private static ClientLevel world;

    public static void add(List<BlockPos> route, ItemStack icon) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null || icon.m_41619_()) return;
        // Entries from another level are discarded, and the loop after this line drops the oldest
        // until fewer than 256 remain.
        if (world != level) { ACTIVE.clear(); world = level; }
        while (ACTIVE.size() >= 256) ACTIVE.removeFirst();
        // A route of a single position gets arrival {0} and is removed on the first render.
        double[] arrival = new double[route.size()];
        for (int i = 1; i < route.size(); i++) {
            BlockEntity from = level.m_7702_(route.get(i - 1));
            BlockEntity to = level.m_7702_(route.get(i));
            // Uses the lower pulse rate of the two cables, or the one that is a cable. If neither
            // is, Math.max(1, 0) makes the hop last 20 ticks. Rates 4 and 2 give 20 / 2 = 10
            // ticks.
            int speed = from instanceof ITransporterCable fromCable ? fromCable.getPulsesPerSecond() : 0;
            if (to instanceof ITransporterCable toCable)
                speed = speed == 0 ? toCable.getPulsesPerSecond() : Math.min(speed, toCable.getPulsesPerSecond());
            arrival[i] = arrival[i - 1] + 20.0 / Math.max(1, speed);
        }
        // List.copyOf keeps later changes to the caller's list from affecting this entry.
        ACTIVE.addLast(new Travel(List.copyOf(route), icon.m_41777_(), level.m_46467_(), arrival));
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        ACTIVE.clear();
        world = null;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // Checked here too, so stale entries are cleared even when no add call follows a level
        // change.
        if (level != world) { ACTIVE.clear(); world = level; }
        if (level == null || ACTIVE.isEmpty()) return;
        Camera camera = event.getCamera();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        // Adding the partial tick moves icons smoothly between game ticks.
        double now = level.m_46467_() + (double) event.getPartialTick();
        boolean rendered = false;
        Iterator<Travel> iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            Travel travel = iterator.next();
            double elapsed = now - travel.start();
            // Removes entries whose start is ahead of now or whose last arrival is reached. The
            // second test also keeps segment + 1 below inside the path.
            if (elapsed < 0 || elapsed >= travel.arrival()[travel.arrival().length - 1]) {
                iterator.remove();
                continue;
            }
            // A miss returns minus the insertion point minus one, so -found - 2 is the last index
            // whose arrival is not above elapsed. With arrival {0, 10, 20} and elapsed 13, found
            // is -3, segment is 1 and fraction is 0.3.
            int found = Arrays.binarySearch(travel.arrival(), elapsed);
            int segment = found >= 0 ? found : -found - 2;
            double fraction = (elapsed - travel.arrival()[segment]) / (travel.arrival()[segment + 1] - travel.arrival()[segment]);
            // Places the icon fraction of the way from path[segment] to path[segment + 1].
            Vec3 pos = Vec3.m_82512_(travel.path().get(segment))
                    .m_165921_(Vec3.m_82512_(travel.path().get(segment + 1)), fraction);
            BlockPos block = BlockPos.m_274446_(pos);
            // Skipped icons stay queued; they are only hidden while off a transporter cable or
            // past the 64 * 64.0 bound from the camera.
            if (!level.m_46805_(block) || !(level.m_7702_(block) instanceof ITransporterCable) || camera.m_90583_().m_82557_(pos) > 64 * 64.0)
                continue;
            pose.m_85836_();
            Vec3 relative = pos.m_82546_(camera.m_90583_());
            pose.m_85837_(relative.f_82479_, relative.f_82480_, relative.f_82481_);
            pose.m_252781_(camera.m_253121_());
            pose.m_85841_(0.12f, 0.12f, 0.12f);
            mc.m_91291_().m_269128_(travel.icon(), ItemDisplayContext.FIXED,
                    15728880, OverlayTexture.f_118083_, pose, buffer, level, 0);
            pose.m_85849_();
            rendered = true;
        }
        // Called once after the loop, and only when at least one icon was drawn.
        if (rendered) buffer.m_109911_();
    }
}
