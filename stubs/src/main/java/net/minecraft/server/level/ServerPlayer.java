// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer, written from chaosmod's calls.
package net.minecraft.server.level;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player
{
    public ServerGamePacketListenerImpl f_8906_;
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile)
    {
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
    }

    public ServerLevel m_284548_()
    {
        return (ServerLevel) m_9236_();
    }

    public ServerLevel serverLevel()
    {
        return m_284548_();
    }

    @Override
    public boolean m_7500_()
    {
        return this.f_8941_.m_9290_() == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_()
    {
        return this.f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    public boolean m_143403_(GameType mode)
    {
        return this.f_8941_.m_143473_(mode);
    }

    /** Records the message and shows it on the integrated client's chat, when one runs. */
    @Override
    public void m_213846_(Component message)
    {
        super.m_213846_(message);
        net.minecraft.client.Minecraft.hostServerMessage(this, message, false);
    }

    /** Records the message and shows it on the integrated client's chat or action bar, when one runs. */
    @Override
    public void m_5661_(Component message, boolean actionBar)
    {
        super.m_5661_(message, actionBar);
        net.minecraft.client.Minecraft.hostServerMessage(this, message, actionBar);
    }

    /** The integrated host's player is its owner and may use operator commands. */
    @Override
    protected int m_8088_()
    {
        return 4;
    }

    public boolean setGameMode(GameType mode)
    {
        return m_143403_(mode);
    }

    /** A player tick, then the open menu sends its changed slots and data to the client (broadcastChanges). */
    @Override
    public void m_8119_()
    {
        super.m_8119_();
        AbstractContainerMenu open = standinMenu();
        if (open != null && !m_213877_()) open.m_38946_();
    }

    /** A player moved in its level takes the chunks around it along (see ServerLevel.standinPlayerMoved). */
    @Override
    public void m_6034_(double x, double y, double z)
    {
        super.m_6034_(x, y, z);
        if (m_9236_() instanceof ServerLevel level) level.standinPlayerMoved(this);
    }

    /** The server moves players only by teleport (clients drive their movement), so no physics here. */
    @Override
    public void m_7023_(Vec3 input)
    {
    }

    /**
     * Teleports within the level, or to another level: the player leaves the old level's list,
     * joins the target's and Forge's PlayerChangedDimensionEvent is posted.
     */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot)
    {
        m_8127_();
        if (level == m_9236_())
        {
            m_7678_(x, y, z, yRot, xRot);
            return;
        }
        ServerLevel old = m_284548_();
        old.m_143261_(this, Entity.RemovalReason.CHANGED_DIMENSION);
        standinSetLevel(level);
        standinRevive();
        m_7678_(x, y, z, yRot, xRot);
        level.m_8834_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, old.m_46472_(), level.m_46472_()));
    }

    /**
     * Copies what survives a respawn from the old player (PlayerList's respawn calls it before posting
     * PlayerEvent.Clone): game mode, respawn point, Forge's persisted data; with keepEverything
     * (returning from the End, or keepInventory) also inventory, health, experience and effects.
     */
    public void m_9015_(ServerPlayer old, boolean keepEverything)
    {
        this.f_8941_.m_143473_(old.f_8941_.m_9290_());
        this.respawnDimension = old.respawnDimension;
        this.respawnPosition = old.respawnPosition;
        this.respawnAngle = old.respawnAngle;
        this.respawnForced = old.respawnForced;
        boolean keepInventory = keepEverything || m_9236_().m_46469_().m_46207_(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY);
        if (keepInventory)
        {
            m_150109_().m_36006_(old.m_150109_());
            this.f_36078_ = old.f_36078_;
            this.f_36079_ = old.f_36079_;
            this.f_36080_ = old.f_36080_;
        }
        if (keepEverything)
        {
            m_21153_(old.m_21223_());
            for (net.minecraft.world.effect.MobEffectInstance effect : old.m_21220_()) m_7292_(new net.minecraft.world.effect.MobEffectInstance(effect));
        }
        CompoundTag persisted = old.getPersistentData().m_128469_(PERSISTED_NBT_TAG);
        if (!persisted.m_128456_()) getPersistentData().m_128365_(PERSISTED_NBT_TAG, persisted.m_6426_());
    }

    public ResourceKey<Level> m_8963_()
    {
        return this.respawnDimension;
    }

    public BlockPos m_8961_()
    {
        return this.respawnPosition;
    }

    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage)
    {
        if (pos == null)
        {
            this.respawnPosition = null;
            this.respawnDimension = Level.f_46428_;
            this.respawnAngle = 0.0F;
            this.respawnForced = false;
            return;
        }
        this.respawnPosition = pos;
        this.respawnDimension = dimension;
        this.respawnAngle = angle;
        this.respawnForced = forced;
    }

    /** Opens a vanilla menu on the server side: the provider makes it with the next container id. */
    @Override
    public OptionalInt m_5893_(MenuProvider provider)
    {
        if (provider == null) return OptionalInt.empty();
        if (standinMenu() != this.f_36095_) m_6915_();
        this.containerCounter = this.containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(this.containerCounter, m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        standinSetMenu(menu);
        net.minecraft.client.Minecraft.hostServerOpenedMenu(this, menu, provider.m_5446_(),
                new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.buffer()));
        menu.m_150429_();
        return OptionalInt.of(this.containerCounter);
    }

    /** Host-internal: the next container id (used by NetworkHooks.openScreen). */
    public int standinNextContainerId()
    {
        this.containerCounter = this.containerCounter % 100 + 1;
        return this.containerCounter;
    }

    @Override
    public void m_6915_()
    {
        AbstractContainerMenu open = standinMenu();
        if (open != this.f_36095_) open.m_6877_(this);
        super.m_6915_();
        net.minecraft.client.Minecraft.hostServerClosedMenu(this);
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        tag.m_128405_("playerGameType", this.f_8941_.m_9290_().m_46392_());
        if (this.respawnPosition != null)
        {
            tag.m_128405_("SpawnX", this.respawnPosition.m_123341_());
            tag.m_128405_("SpawnY", this.respawnPosition.m_123342_());
            tag.m_128405_("SpawnZ", this.respawnPosition.m_123343_());
            tag.m_128379_("SpawnForced", this.respawnForced);
            tag.m_128350_("SpawnAngle", this.respawnAngle);
            tag.m_128359_("SpawnDimension", this.respawnDimension.m_135782_().toString());
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        if (tag.m_128425_("playerGameType", 99)) this.f_8941_.m_143473_(GameType.m_46393_(tag.m_128451_("playerGameType")));
        if (tag.m_128425_("SpawnX", 99))
        {
            this.respawnPosition = new BlockPos(tag.m_128451_("SpawnX"), tag.m_128451_("SpawnY"), tag.m_128451_("SpawnZ"));
            this.respawnForced = tag.m_128471_("SpawnForced");
            this.respawnAngle = tag.m_128457_("SpawnAngle");
            net.minecraft.resources.ResourceLocation dim = net.minecraft.resources.ResourceLocation.m_135820_(tag.m_128461_("SpawnDimension"));
            if (dim != null) this.respawnDimension = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, dim);
        }
    }
}
