// Stand-in for Minecraft's net.minecraft.commands.Commands, written from chaosmod's calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** The server's command tree; starts with the vanilla commands chaosmod's tests run (summon). */
public class Commands
{
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands()
    {
        registerSummon();
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name)
    {
        return LiteralArgumentBuilder.literal(name);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name)
    {
        return m_82127_(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type)
    {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type)
    {
        return m_82129_(name, type);
    }

    public CommandDispatcher<CommandSourceStack> m_82094_()
    {
        return dispatcher;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher()
    {
        return m_82094_();
    }

    // ---- summon <entity> [pos] [nbt] ----
    private static final class NbtArgument implements ArgumentType<CompoundTag>
    {
        @Override
        public CompoundTag parse(StringReader reader) throws CommandSyntaxException
        {
            String rest = reader.getRemaining();
            CompoundTag tag = TagParser.m_129359_(rest);
            reader.setCursor(reader.getString().length());
            return tag;
        }
    }

    private void registerSummon()
    {
        dispatcher.register(m_82127_("summon").requires(s -> s.m_6761_(2))
            .then(m_82129_("entity", ResourceLocationArgument.m_106984_())
                .executes(c -> summon(c, c.getSource().m_81371_(), new CompoundTag(), true))
                .then(m_82129_("pos", Vec3Argument.m_120841_())
                    .executes(c -> summon(c, Vec3Argument.m_120844_(c, "pos"), new CompoundTag(), true))
                    .then(m_82129_("nbt", new NbtArgument())
                        .executes(c -> summon(c, Vec3Argument.m_120844_(c, "pos"), c.getArgument("nbt", CompoundTag.class), false))))));
    }

    private static int summon(CommandContext<CommandSourceStack> c, Vec3 pos, CompoundTag nbt, boolean randomize) throws CommandSyntaxException
    {
        CommandSourceStack source = c.getSource();
        ResourceLocation id = ResourceLocationArgument.m_107011_(c, "entity");
        // Only checks that the id is registered; the game also rejects types that cannot be
        // summoned, such as the player.
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(id))
        {
            throw new SimpleCommandExceptionType(new LiteralMessage("Unknown entity: " + id)).create();
        }
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        ServerLevel level = source.m_81372_();
        Entity entity = type.m_20615_(level);
        if (entity == null)
        {
            throw new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity")).create();
        }
        if (!nbt.m_128456_())
        {
            // Like the game's summon: the entity loads the command's tag alone (absent keys keep their load defaults).
            CompoundTag tag = nbt.m_6426_();
            tag.m_128359_("id", id.toString());
            // Loads the tag onto this entity alone, so passengers listed in the tag are never
            // created; the game loads them and spawns them with the entity.
            entity.m_20258_(tag);
        }
        // No check that the position lies within the world's spawnable bounds, which the game
        // makes before creating the entity.
        entity.m_7678_(pos.x, pos.y, pos.z, entity.m_146908_(), entity.m_146909_());
        if (randomize && entity instanceof Mob mob)
        {
            mob.standinFinalizeSpawn(level, level.m_6436_(BlockPos.m_274446_(pos)), MobSpawnType.COMMAND, null, null);
        }
        if (!level.m_7967_(entity))
        {
            throw new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity due to duplicate UUIDs")).create();
        }
        source.m_288197_(() -> Component.m_237110_("commands.summon.success", entity.m_5446_()), true);
        return 1;
    }
}
