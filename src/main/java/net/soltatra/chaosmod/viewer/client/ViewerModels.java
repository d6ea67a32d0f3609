package net.soltatra.chaosmod.viewer.client;

import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Block shapes for the viewer's hologram and preview: each expected block is drawn as a tinted
 * unit cube whose faces are culled by a six-bit mask (bit = Direction ordinal).
 */
public final class ViewerModels
{
    /** Per block state: tier (or -1) and the item that names it, kept until clearCache. */
    private static final Map<BlockState, Integer> TIERS = new HashMap<>();
    private static final Map<BlockState, ItemStack> ITEMS = new HashMap<>();

    private ViewerModels()
    {
    }

    public static void clearCache()
    {
        TIERS.clear();
        ITEMS.clear();
    }

    /** A full, occluding block hides the face of a neighbouring hologram cell. */
    public static boolean isOpaqueShell(BlockState state)
    {
        return state != null && !state.m_60795_() && state.m_60815_();
    }

    public static RenderType selectRenderType(boolean translucent)
    {
        return translucent ? RenderType.m_110466_() : RenderType.m_110451_();
    }

    /** Draws the faces of the unit cube at the pose origin whose bit is set in faceMask. */
    public static void drawCulledToConsumer(BlockState state, PoseStack pose, VertexConsumer consumer, int faceMask,
                                            float r, float g, float b, float a)
    {
        if (state == null || state.m_60795_() || faceMask == 0)
        {
            return;
        }
        Matrix4f matrix = pose.m_85850_().m_252922_();
        for (Direction direction : Direction.values())
        {
            if ((faceMask & (1 << direction.ordinal())) == 0)
            {
                continue;
            }
            float[][] corners = face(direction);
            // Side faces are a little darker so the cube reads as a volume.
            float shade = switch (direction)
            {
                case UP -> 1.0F;
                case DOWN -> 0.5F;
                case NORTH, SOUTH -> 0.8F;
                default -> 0.6F;
            };
            for (float[] corner : corners)
            {
                consumer.m_252986_(matrix, corner[0], corner[1], corner[2])
                        .m_85950_(r * shade, g * shade, b * shade, a)
                        .m_7421_(corner[3], corner[4])
                        .m_85969_(0xF000F0)
                        .m_5601_(direction.m_122429_(), direction.m_122430_(), direction.m_122431_())
                        .m_5752_();
            }
        }
    }

    /** Four corners (x, y, z, u, v) of one face of the unit cube, counter-clockwise from outside. */
    private static float[][] face(Direction direction)
    {
        return switch (direction)
        {
            case DOWN -> new float[][] {{0, 0, 0, 0, 0}, {1, 0, 0, 1, 0}, {1, 0, 1, 1, 1}, {0, 0, 1, 0, 1}};
            case UP -> new float[][] {{0, 1, 0, 0, 0}, {0, 1, 1, 0, 1}, {1, 1, 1, 1, 1}, {1, 1, 0, 1, 0}};
            case NORTH -> new float[][] {{0, 0, 0, 0, 1}, {0, 1, 0, 0, 0}, {1, 1, 0, 1, 0}, {1, 0, 0, 1, 1}};
            case SOUTH -> new float[][] {{0, 0, 1, 0, 1}, {1, 0, 1, 1, 1}, {1, 1, 1, 1, 0}, {0, 1, 1, 0, 0}};
            case WEST -> new float[][] {{0, 0, 0, 0, 1}, {0, 0, 1, 1, 1}, {0, 1, 1, 1, 0}, {0, 1, 0, 0, 0}};
            case EAST -> new float[][] {{1, 0, 0, 0, 1}, {1, 1, 0, 0, 0}, {1, 1, 1, 1, 0}, {1, 0, 1, 1, 1}};
        };
    }

    /** The item a material row shows for this state (empty for blocks without an item). */
    public static ItemStack item(BlockState state)
    {
        return ITEMS.computeIfAbsent(state, s -> new ItemStack(s.m_60734_())).m_41777_();
    }

    /** The value of the state's "tier" property, or -1 when the block is untiered. */
    public static int tier(BlockState state)
    {
        return TIERS.computeIfAbsent(state, s ->
        {
            for (Property<?> property : s.m_61147_())
            {
                if (property instanceof IntegerProperty integer && property.m_61708_().equals("tier"))
                {
                    return s.m_61143_(integer);
                }
            }
            return -1;
        });
    }
}
