/*
 * Keeps one looping sound per machine position on the client, driven by MachineSoundPacket. A
 * packet with kind 0 to 4 starts a loop or resets the existing loop's countdown, and any other
 * kind stops and forgets the loop at that position. A loop stops itself after 65 ticks without a
 * refresh, when the client level changes or the block entity is gone, or beyond the 40 * 40
 * distance bound. The end-of-tick handler then drops stopped loops, or stops all of them once no
 * level is loaded.
 */
package net.soltatra.chaosmod.client;

import java.util.HashMap;
import java.util.Map;

import net.soltatra.chaosmod.sound.MachineSoundPacket;
import net.soltatra.chaosmod.sound.MachineSounds;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client side: runs a looping machine sound per running machine, fading by distance. */
@Mod.EventBusSubscriber(modid = "chaosmod", value = Dist.CLIENT)
public final class MachineLoops {
    /**
     * Keyed by position only; receive drops packets for other dimensions, so entries belong to the
     * current level.
     */
    private static final Map<BlockPos, Loop> LOOPS = new HashMap<>();

    public static void receive(MachineSoundPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !mc.f_91073_.m_46472_().m_135782_().equals(p.dimension())) return;
        Loop old = LOOPS.get(p.pos());
        // Kinds outside 0..4 act as a stop message, and no new loop is made for them.
        if (p.kind() < 0 || p.kind() >= 5) {
            if (old != null) old.finish();
            LOOPS.remove(p.pos());
            return;
        }
        // Start and refresh packets beyond the 32 * 32 bound are ignored. A loop already playing
        // keeps going out to the 40 * 40 bound, but without refreshes its ttl runs out.
        if (mc.f_91074_ == null || mc.f_91074_.m_20238_(p.pos().m_252807_()) > 32 * 32.0) return;
        // Same kind in the same level and still playing: only the countdown is reset, so no second
        // sound starts.
        if (old != null && old.kind == p.kind() && old.world == mc.f_91073_ && !old.m_7801_()) {
            old.ttl = 65;
            return;
        }
        // A different kind or a stopped loop is replaced, and the old one is stopped first so one
        // position never plays two loops.
        if (old != null) old.finish();
        Loop loop = new Loop(p.pos(), p.kind());
        LOOPS.put(p.pos(), loop);
        mc.m_91106_().m_120367_(loop);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            for (Loop l : LOOPS.values()) l.finish();
            LOOPS.clear();
        } else {
            // Stopped loops leave the map here, so a later packet for that position starts a fresh
            // instance.
            LOOPS.values().removeIf(AbstractTickableSoundInstance::m_7801_);
        }
    }

    private static class Loop extends AbstractTickableSoundInstance {
        final BlockPos pos;
        final int kind;
        final ClientLevel world;
        int ttl = 65; // ticks without a refresh packet before the loop stops

        Loop(BlockPos p, int k) {
            super(MachineSounds.EVENTS.get(k).get(), SoundSource.BLOCKS, RandomSource.m_216327_());
            pos = p; kind = k;
            world = Minecraft.m_91087_().f_91073_;
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = false;
            this.f_119580_ = SoundInstance.Attenuation.LINEAR;
            this.f_119573_ = k == 4 ? 0.8f : 0.35f;
            // Adding 0.5 on each axis places the sound at the middle of the block.
            this.f_119575_ = p.m_123341_() + 0.5;
            this.f_119576_ = p.m_123342_() + 0.5;
            this.f_119577_ = p.m_123343_() + 0.5;
        }

        void finish() { this.m_119609_(); }

        @Override
        public void m_7788_() {
            Minecraft mc = Minecraft.m_91087_();
            // The countdown only decrements when the earlier terms are false, because || stops at
            // the first true one. From 65, the loop stops on the 65th tick without a refresh.
            if (mc.f_91073_ != world || world == null || !world.m_46805_(pos) || world.m_7702_(pos) == null
                    || --ttl <= 0
                    || mc.f_91074_ == null || mc.f_91074_.m_20238_(pos.m_252807_()) > 40 * 40.0) {
                this.m_119609_();
            }
        }
    }
}
