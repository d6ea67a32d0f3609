package net.soltatra.chaosmod.screen;

import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.block.entity.IOSide;
import net.soltatra.chaosmod.block.entity.MachineSideAccess;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.MachineConfigPacket;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Side configuration of one machine. For each channel (0 items, 1 energy) it lists the six faces
 * relative to the machine's front with the mode MachineSideAccess.mode reads from the client
 * copy's "SideChannels" data. Clicking a face sends MachineConfigPacket(pos, world side, channel),
 * which cycles that mode on the server; the server answers with SideConfigStatePacket, which
 * replaces the client copy's "SideChannels", so the labels follow on the next tick. Opening the
 * screen sends the query form (channel -1). Closing returns to the parent screen (null closes).
 */
public class SideConfigScreen extends Screen
{
    private static final int WIDTH = 220;
    private static final int HEIGHT = 176;
    /** Faces relative to the front, in display order; worldSide turns them into real sides. */
    private static final Direction[] FACES = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST,
            Direction.UP, Direction.DOWN};

    private final BlockEntity blockEntity;
    @Nullable
    private final Screen parent;
    private final List<FaceButton> faceButtons = new ArrayList<>();
    private int x;
    private int y;

    private record FaceButton(Button button, int channel, Direction relative)
    {
    }

    public SideConfigScreen(BlockEntity blockEntity, @Nullable Screen parent)
    {
        super(Component.m_237115_("gui.chaosmod.configuration"));
        this.blockEntity = blockEntity;
        this.parent = parent;
    }

    @Override
    protected void m_7856_()
    {
        x = (f_96543_ - WIDTH) / 2;
        y = (f_96544_ - HEIGHT) / 2;
        faceButtons.clear();
        for (int channel = 0; channel <= 1; channel++)
        {
            for (int row = 0; row < FACES.length; row++)
            {
                int ch = channel;
                Direction relative = FACES[row];
                Button button = m_142416_(Button.m_253074_(label(ch, relative), b -> cycle(ch, relative))
                        .m_252987_(x + 8 + channel * 106, y + 36 + row * 20, 98, 18)
                        .m_253136_());
                faceButtons.add(new FaceButton(button, ch, relative));
            }
        }
        m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> m_7379_())
                .m_252987_(x + WIDTH / 2 - 40, y + HEIGHT - 24, 80, 18)
                .m_253136_());
        // Ask for the server's current settings; the reply refreshes the client copy.
        ModMessages.sendToServer(new MachineConfigPacket(blockEntity.m_58899_(), Direction.NORTH, -1));
    }

    private void cycle(int channel, Direction relative)
    {
        ModMessages.sendToServer(new MachineConfigPacket(blockEntity.m_58899_(),
                MachineSideAccess.worldSide(blockEntity, relative), channel));
    }

    private Component label(int channel, Direction relative)
    {
        IOSide mode = MachineSideAccess.mode(blockEntity, channel, MachineSideAccess.worldSide(blockEntity, relative));
        return Component.m_237115_("gui.chaosmod.face." + switch (relative)
        {
            case UP -> "top";
            case DOWN -> "bottom";
            case NORTH -> "front";
            case SOUTH -> "back";
            case WEST -> "left";
            case EAST -> "right";
        }).m_130946_(": " + modeName(mode));
    }

    private static String modeName(IOSide mode)
    {
        return switch (mode)
        {
            case NONE -> "None";
            case INPUT -> "Input";
            case OUTPUT -> "Output";
            case BOTH -> "Both";
        };
    }

    @Override
    public void m_86600_()
    {
        // The labels follow the client copy, which SideConfigStatePacket replaces after a click.
        for (FaceButton face : faceButtons)
        {
            face.button().m_93666_(label(face.channel(), face.relative()));
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        m_280273_(graphics);
        graphics.m_280509_(x, y, x + WIDTH, y + HEIGHT, 0xFF18202B);
        graphics.m_280653_(f_96547_, f_96539_, x + WIDTH / 2, y + 8, 0xFFEEEEEE);
        graphics.m_280653_(f_96547_, Component.m_237113_("Items"), x + 8 + 49, y + 22, 0xFFB8C6D9);
        graphics.m_280653_(f_96547_, Component.m_237113_("Energy"), x + 114 + 49, y + 22, 0xFFB8C6D9);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_()
    {
        return false;
    }

    @Override
    public void m_7379_()
    {
        // Back to the machine screen that opened this one; without a parent the screen closes.
        f_96541_.m_91152_(parent);
    }
}
