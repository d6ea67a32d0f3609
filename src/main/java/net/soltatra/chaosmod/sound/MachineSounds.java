/*
 * Registers five looping sound events in the chaosmod namespace through one deferred register, and
 * lists them in the order that a packet's kind indexes, so a kind number maps straight to an
 * event.
 */
package net.soltatra.chaosmod.sound;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Looping machine sounds. EVENTS is indexed by the kind a MachineSoundPacket carries
 * (MachineAudio.kind): 0 refiners and processing machines, 1 extractors, 2 generators,
 * 3 multiblock machines, 4 the Nova reactor (MachineLoops plays kind 4 louder).
 */
public final class MachineSounds
{
    /**
     * Declared before the loop fields because static initialisers run in source order and loop()
     * calls SOUNDS.register; if it were moved below them it would still be null at that point.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "chaosmod");

    private static final RegistryObject<SoundEvent> PROCESSOR = loop("machine.processor");
    private static final RegistryObject<SoundEvent> EXTRACTOR = loop("machine.extractor");
    private static final RegistryObject<SoundEvent> GENERATOR = loop("machine.generator");
    private static final RegistryObject<SoundEvent> MULTIBLOCK = loop("machine.multiblock");
    private static final RegistryObject<SoundEvent> REACTOR = loop("machine.reactor");

    /**
     * An entry's position in this list is the kind sent over the wire, so inserting or reordering
     * entries changes which sound every existing kind plays.
     */
    public static final List<RegistryObject<SoundEvent>> EVENTS =
            List.of(PROCESSOR, EXTRACTOR, GENERATOR, MULTIBLOCK, REACTOR);

    private MachineSounds()
    {
    }

    private static RegistryObject<SoundEvent> loop(String name)
    {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("chaosmod", name)));
    }
}
