// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer, written from chaosmod's calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player
{
    /** clientLevel */
    public ClientLevel f_108545_;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile)
    {
        super(level, level.m_220360_(), 0.0F, profile);
        this.f_108545_ = level;
    }

    @Override
    public boolean m_5833_()
    {
        return false;
    }

    @Override
    public boolean m_7500_()
    {
        return false;
    }
}
