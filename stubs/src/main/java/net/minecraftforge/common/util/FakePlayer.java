// Stand-in for Forge's net.minecraftforge.common.util.FakePlayer, written from chaosmod's calls.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;

/** A server player without a client: it does not tick, and its connection keeps what is sent to it. */
public class FakePlayer extends ServerPlayer
{
    public FakePlayer(ServerLevel level, GameProfile name)
    {
        super(level.m_7654_(), level, name);
        new ServerGamePacketListenerImpl(level.m_7654_(), new Connection(PacketFlow.CLIENTBOUND), this);
    }

    @Override
    public boolean m_6673_(DamageSource source)
    {
        return true;
    }

    @Override
    public void m_6667_(DamageSource source)
    {
    }

    @Override
    public void m_8119_()
    {
    }
}
