// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.Vec3Argument, written from chaosmod's calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/** Three coordinates: absolute numbers, ~relative to the source, or ^local (left, up, forwards). */
public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates>
{
    private final boolean centerCorrect;

    public Vec3Argument(boolean centerCorrect)
    {
        this.centerCorrect = centerCorrect;
    }

    public static Vec3Argument m_120841_()
    {
        return new Vec3Argument(true);
    }

    public static Vec3 m_120844_(CommandContext<CommandSourceStack> context, String name)
    {
        return context.getArgument(name, Coordinates.class).resolve(context.getSource());
    }

    /** Parsed coordinates; resolved against a source's position and rotation. */
    public record Coordinates(boolean local, boolean[] relative, double[] values)
    {
        public Vec3 resolve(CommandSourceStack source)
        {
            // Both branches start from the source position; for ^ coordinates Minecraft starts
            // from the source's anchor instead, which can be its eyes rather than its feet.
            Vec3 at = source.m_81371_();
            if (local)
            {
                Vec2 rot = source.m_81376_();
                float yr = (float) Math.toRadians(rot.y + 90.0F);
                float xr = (float) Math.toRadians(-rot.x);
                float xr2 = (float) Math.toRadians(-rot.x + 90.0F);
                // Exact Math.cos and Math.sin are used here, where Minecraft uses its table-based
                // float sine, so local results can differ from the game's in the last digits.
                double c1 = Math.cos(yr), s1 = Math.sin(yr), c2 = Math.cos(xr), s2 = Math.sin(xr), c3 = Math.cos(xr2), s3 = Math.sin(xr2);
                Vec3 forwards = new Vec3(c1 * c2, s2, s1 * c2);
                Vec3 up = new Vec3(c1 * c3, s3, s1 * c3);
                Vec3 left = forwards.m_82537_(up).m_82490_(-1.0);
                double x = forwards.x * values[2] + up.x * values[1] + left.x * values[0];
                double y = forwards.y * values[2] + up.y * values[1] + left.y * values[0];
                double z = forwards.z * values[2] + up.z * values[1] + left.z * values[0];
                return new Vec3(at.x + x, at.y + y, at.z + z);
            }
            return new Vec3(relative[0] ? at.x + values[0] : values[0], relative[1] ? at.y + values[1] : values[1], relative[2] ? at.z + values[2] : values[2]);
        }
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException
    {
        int start = reader.getCursor();
        boolean local = reader.canRead() && reader.peek() == '^';
        boolean[] rel = new boolean[3];
        double[] v = new double[3];
        for (int i = 0; i < 3; i++)
        {
            if (i > 0)
            {
                if (!reader.canRead() || reader.peek() != ' ')
                {
                    reader.setCursor(start);
                    throw reader.error("Incomplete (expected 3 coordinates)");
                }
                reader.skip();
            }
            if (!reader.canRead())
            {
                reader.setCursor(start);
                throw reader.error("Incomplete (expected 3 coordinates)");
            }
            char c = reader.peek();
            if (local != (c == '^'))
            {
                throw reader.error("Cannot mix world & local coordinates (everything must either use ^ or not)");
            }
            if (c == '~' || c == '^')
            {
                reader.skip();
                rel[i] = true;
                v[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
            }
            else
            {
                int at = reader.getCursor();
                v[i] = reader.readDouble();
                String text = reader.getString().substring(at, reader.getCursor());
                if (centerCorrect && i != 1 && !text.contains("."))
                {
                    v[i] += 0.5;
                }
            }
        }
        return new Coordinates(local, rel, v);
    }
}
