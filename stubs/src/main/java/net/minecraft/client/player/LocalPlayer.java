// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer, written from chaosmod's calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * The client's player. It mirrors its server player each client tick (position, rotation, health, game mode);
 * its inventory is kept in step through the menu sync of the server player's inventory menu.
 */
public class LocalPlayer extends AbstractClientPlayer
{
    protected final Minecraft f_108619_;
    /** input */
    public Input f_108618_ = new Input();
    /** spinningEffectIntensity (portal), oSpinningEffectIntensity */
    public float f_108589_;
    public float f_108590_;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile)
    {
        super(level, profile);
        this.f_108619_ = minecraft;
    }

    private ServerPlayer server()
    {
        return f_108619_.hostServerPlayer();
    }

    @Override
    public boolean m_5833_()
    {
        ServerPlayer server = server();
        return server != null && server.m_5833_();
    }

    @Override
    public boolean m_7500_()
    {
        ServerPlayer server = server();
        return server != null && server.m_7500_();
    }

    /** closeContainer: tells the server (which closes its menu) and closes the screen here. */
    @Override
    public void m_6915_()
    {
        ServerPlayer server = server();
        AbstractContainerMenu clientMenu = this.standinMenu();
        hostClientSideCloseContainer();
        if (server != null && clientMenu != this.f_36095_)
        {
            f_108619_.hostRunOnServer(() -> {
                if (server.standinMenu() != server.f_36095_ && server.standinMenu().f_38840_ == clientMenu.f_38840_)
                {
                    server.standinMenu().m_6877_(server);
                    server.standinSetMenu(server.f_36095_);
                    Minecraft.hostServerMenuGone(server);
                }
            });
        }
    }

    /** clientSideCloseContainer */
    public void hostClientSideCloseContainer()
    {
        this.standinSetMenu(this.f_36095_);
        if (f_108619_.f_91080_ != null)
        {
            f_108619_.m_91152_(null);
        }
    }

    /** Host-internal: one client tick: mirror the server player, update input (MovementInputUpdateEvent). */
    public void hostTick()
    {
        ServerPlayer server = server();
        if (server != null)
        {
            m_7678_(server.m_20185_(), server.m_20186_(), server.m_20189_(), server.m_146908_(), server.m_146909_());
            m_21153_(server.m_21223_());
        }
        f_108590_ = f_108589_;
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
        // The client's own player ticks like any player on the client side (PlayerTickEvent, item inventory ticks);
        // its position is the server's again right after.
        m_8119_();
        if (server != null)
        {
            m_7678_(server.m_20185_(), server.m_20186_(), server.m_20189_(), server.m_146908_(), server.m_146909_());
        }
    }
}
