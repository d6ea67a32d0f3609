// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack, written from chaosmod's calls.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider
{
    /** One message a command sent to its source. */
    public record Feedback(Component message, boolean success)
    {
    }

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;
    private final List<Feedback> feedback;

    public CommandSourceStack(CommandSource source, Vec3 pos, Vec2 rot, ServerLevel level, int permission, String name, Component display, MinecraftServer server, Entity entity)
    {
        this(source, pos, rot, level, permission, name, display, server, entity, false, Collections.synchronizedList(new ArrayList<>()));
    }

    private CommandSourceStack(CommandSource source, Vec3 pos, Vec2 rot, ServerLevel level, int permission, String name, Component display, MinecraftServer server, Entity entity,
        boolean silent, List<Feedback> feedback)
    {
        this.source = source;
        this.worldPosition = pos;
        this.rotation = rot;
        this.level = level;
        this.permissionLevel = permission;
        this.textName = name;
        this.displayName = display;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
        this.feedback = feedback;
    }

    /** Host-internal: every sendSuccess/sendFailure so far, in order (shared with derived stacks). */
    public List<Feedback> standinFeedback()
    {
        return feedback;
    }

    // ---- derived stacks ----
    public CommandSourceStack m_81348_(Vec3 pos)
    {
        return new CommandSourceStack(source, pos, rotation, level, permissionLevel, textName, displayName, server, entity, silent, feedback);
    }

    public CommandSourceStack withPosition(Vec3 pos)
    {
        return m_81348_(pos);
    }

    public CommandSourceStack m_81327_(ServerLevel level)
    {
        // Keeps x and z as they are; on a level change the game scales them by the two dimensions'
        // coordinate scale.
        return new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, silent, feedback);
    }

    public CommandSourceStack m_81324_()
    {
        // Always silences; the game leaves a source that always accepts output unsilenced.
        return new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, true, feedback);
    }

    public CommandSourceStack withSuppressedOutput()
    {
        return m_81324_();
    }

    // ---- reads ----
    public Entity m_81373_()
    {
        return entity;
    }

    public Entity getEntity()
    {
        return m_81373_();
    }

    public ServerPlayer m_230896_()
    {
        return entity instanceof ServerPlayer p ? p : null;
    }

    public ServerPlayer getPlayer()
    {
        return m_230896_();
    }

    public ServerLevel m_81372_()
    {
        return level;
    }

    public ServerLevel getLevel()
    {
        return m_81372_();
    }

    public Vec3 m_81371_()
    {
        return worldPosition;
    }

    public Vec3 getPosition()
    {
        return m_81371_();
    }

    public Vec2 m_81376_()
    {
        return rotation;
    }

    public MinecraftServer m_81377_()
    {
        return server;
    }

    public MinecraftServer getServer()
    {
        return m_81377_();
    }

    public Component m_81357_()
    {
        return displayName;
    }

    public Component getDisplayName()
    {
        return m_81357_();
    }

    public boolean m_6761_(int level)
    {
        return permissionLevel >= level;
    }

    // ---- feedback ----
    public void m_288197_(Supplier<Component> message, boolean allowLogging)
    {
        // Runs the supplier and records the message even when silent; allowLogging is ignored,
        // while the game uses it to inform operators.
        Component c = message.get();
        feedback.add(new Feedback(c, true));
        if (!silent && source.m_6999_())
        {
            source.m_213846_(c);
        }
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging)
    {
        m_288197_(message, allowLogging);
    }

    public void m_81352_(Component message)
    {
        feedback.add(new Feedback(message, false));
        if (!silent && source.m_7028_())
        {
            // Copies the message and colors it red, so its own color is lost; the game puts it
            // under an empty red parent and keeps that color.
            source.m_213846_(message.m_6881_().m_130940_(net.minecraft.ChatFormatting.RED));
        }
    }

    public void sendFailure(Component message)
    {
        m_81352_(message);
    }

}
