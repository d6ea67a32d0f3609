// Stand-in for Minecraft's net.minecraft.commands.arguments.ResourceLocationArgument, written from chaosmod's calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation>
{
    public static ResourceLocationArgument m_106984_()
    {
        return new ResourceLocationArgument();
    }

    public static ResourceLocationArgument id()
    {
        return m_106984_();
    }

    public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> context, String name)
    {
        return context.getArgument(name, ResourceLocation.class);
    }

    public static ResourceLocation getId(CommandContext<CommandSourceStack> context, String name)
    {
        return m_107011_(context, name);
    }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException
    {
        int start = reader.getCursor();
        // Also consumes uppercase letters and '+', which the game stops before, so such input
        // fails here as one invalid id.
        while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':' || reader.peek() == '/'))
        {
            reader.skip();
        }
        String s = reader.getString().substring(start, reader.getCursor());
        ResourceLocation id = ResourceLocation.m_135820_(s);
        if (id == null)
        {
            reader.setCursor(start);
            throw reader.error("Invalid ID");
        }
        return id;
    }
}
