// Stand-in host part: the integrated client's start, tick and input/render helpers (Minecraft's client side), written from chaosmod's calls.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joml.Matrix4f;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.Loopback;

/**
 * The integrated client of the host (H6). H2's Host calls:
 * {@link #modBusClientSetup} after FMLClientSetupEvent (client-only mod-bus events), {@link #start} once the server runs
 * (a local player joins) and {@link #tick} after each server tick. Runs read the client through the helpers below
 * (render the screen or HUD into a record, click, press keys, type).
 */
public final class ClientBoot
{
    private static final EntityModelSet MODEL_SET = new EntityModelSet();
    private static final EntityRenderDispatcher ENTITY_RENDERERS = new EntityRenderDispatcher();
    private static final BlockEntityRenderDispatcher BLOCK_ENTITY_RENDERERS = new BlockEntityRenderDispatcher();
    private static final Map<EntityType<?>, EntityRendererProvider<?>> ENTITY_PROVIDERS = new LinkedHashMap<>();
    private static final List<NamedGuiOverlay> OVERLAYS = new ArrayList<>();
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    private static final List<PreparableReloadListener> RELOAD_LISTENERS = new ArrayList<>();
    private static final BlockColors BLOCK_COLORS = new BlockColors();
    private static final ItemColors ITEM_COLORS = new ItemColors();
    private static final List<String> ERRORS = new ArrayList<>();
    private static int renderTick;
    private static boolean setUp;
    private static float[] lastFogColor = {0.7F, 0.8F, 1.0F};
    private static float[] lastFog = {0.0F, 192.0F};

    static
    {
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values())
        {
            OVERLAYS.add(overlay.type());
        }
    }

    private ClientBoot()
    {
    }

    /** The integrated Minecraft (made on first use). */
    public static synchronized Minecraft minecraft()
    {
        Minecraft mc = Minecraft.m_91087_();
        return mc != null ? mc : new Minecraft();
    }

    /** Client-only mod-bus events, in the order the real client start posts them. */
    public static synchronized void modBusClientSetup(IEventBus modBus)
    {
        if (setUp)
        {
            return;
        }
        setUp = true;
        Minecraft mc = minecraft();
        modBus.post(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
        modBus.post(new RegisterColorHandlersEvent.Block(BLOCK_COLORS));
        modBus.post(new RegisterColorHandlersEvent.Item(ITEM_COLORS, BLOCK_COLORS));
        modBus.post(new RegisterGuiOverlaysEvent(OVERLAYS));
        modBus.post(new RegisterClientReloadListenersEvent(RELOAD_LISTENERS));
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(MODEL_SET));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(ENTITY_PROVIDERS));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(ENTITY_RENDERERS, mc.m_91291_(), MODEL_SET, mc.f_91062_);
        Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> entry : ENTITY_PROVIDERS.entrySet())
        {
            try
            {
                EntityRenderer<?> renderer = entry.getValue().m_174009_(context);
                renderers.put(entry.getKey(), renderer);
                ENTITY_RENDERERS.hostSet(entry.getKey(), renderer);
            }
            catch (RuntimeException e)
            {
                ERRORS.add("entity renderer for " + entry.getKey() + ": " + e);
            }
        }
        modBus.post(new EntityRenderersEvent.AddLayers(renderers));
        BLOCK_ENTITY_RENDERERS.hostReload(ENTITY_RENDERERS, mc.m_91291_(), MODEL_SET, mc.f_91062_);
        for (PreparableReloadListener listener : RELOAD_LISTENERS)
        {
            listener.standinReload(ResourceManager.STANDIN_CLASSPATH);
        }
    }

    /** The integrated client joins the server as a local player (in the overworld at its spawn). */
    public static Minecraft start(MinecraftServer server)
    {
        Minecraft mc = minecraft();
        ServerLevel overworld = server.m_129783_();
        ServerPlayer serverPlayer = new ServerPlayer(server, overworld, new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player"));
        // The player stands on the surface at the level's spawn point.
        net.minecraft.core.BlockPos spawn = overworld.m_220360_();
        int surface = overworld.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, spawn.m_123341_(), spawn.m_123343_());
        serverPlayer.m_7678_(spawn.m_123341_() + 0.5D, Math.max(surface, overworld.m_141937_()), spawn.m_123343_() + 0.5D, 0.0F, 0.0F);
        server.m_6846_().m_11261_(new Connection(PacketFlow.SERVERBOUND), serverPlayer);
        ClientLevel level = new ClientLevel(serverPlayer.m_284548_());
        LocalPlayer player = new LocalPlayer(mc, level, serverPlayer.m_36316_());
        mc.hostAttach(server, serverPlayer, player, level);
        player.hostTick();
        serverPlayer.f_36095_.hostLinkRemote(player.f_36095_);
        Loopback.attachClient(new Loopback.ClientEnd()
        {
            @Override
            public ServerPlayer serverPlayer()
            {
                return currentServerPlayer(mc);
            }

            @Override
            public void runOnClient(Runnable work)
            {
                // A failing client-side handler does not break the server code that sent the message.
                try
                {
                    work.run();
                }
                catch (RuntimeException e)
                {
                    mc.hostError("client message handler: " + e);
                }
            }
        });
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.f_91072_, player, null));
        // The client gets the server's recipes right after joining.
        MinecraftForge.EVENT_BUS.post(new RecipesUpdatedEvent(RecipeManager.standin()));
        return mc;
    }

    /** The client leaves: ClientPlayerNetworkEvent.LoggingOut, screen closed, level and player dropped. */
    public static void stop()
    {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null)
        {
            return;
        }
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91072_, mc.f_91074_, null));
        if (mc.f_91080_ != null)
        {
            mc.m_91152_(null);
        }
        if (mc.f_91073_ != null)
        {
            mc.f_91073_.hostClose();
        }
        Loopback.detachClient();
        mc.hostSetPlayer(null);
        mc.hostSetLevel(null);
        mc.hostSetServerPlayer(null);
    }

    /** One client tick: tasks, ClientTickEvent START, level and player, menu state, screen, sounds, ClientTickEvent END. */
    public static void tick()
    {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null)
        {
            return;
        }
        mc.hostRunTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        ServerPlayer serverPlayer = currentServerPlayer(mc);
        if (serverPlayer != null && serverPlayer != mc.hostServerPlayer())
        {
            respawned(mc, serverPlayer);
        }
        LocalPlayer player = mc.f_91074_;
        if (serverPlayer != null && player != null)
        {
            followLevel(mc, serverPlayer, player);
            player = mc.f_91074_;
            mc.f_91073_.hostTick();
            player.hostTick();
            AbstractContainerMenu clientMenu = player.standinMenu();
            if (clientMenu != player.f_36095_ && serverPlayer.standinMenu().hostRemote() != clientMenu)
            {
                // The server closed (or replaced) the menu this client shows.
                player.hostClientSideCloseContainer();
            }
        }
        Screen screen = mc.f_91080_;
        if (screen != null)
        {
            screen.m_86600_();
        }
        mc.m_91106_().hostTick();
        mc.hostTickHud();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** The client's server-side player as the player list has it now (it changes on respawn). */
    private static ServerPlayer currentServerPlayer(Minecraft mc)
    {
        ServerPlayer known = mc.hostServerPlayer();
        MinecraftServer server = mc.hostServer();
        if (known == null || server == null)
        {
            return known;
        }
        ServerPlayer listed = server.m_6846_().m_11259_(known.m_20148_());
        return listed != null ? listed : known;
    }

    /** The server made a new player object (respawn): the client makes a new local player for it, as the real one does. */
    private static void respawned(Minecraft mc, ServerPlayer serverPlayer)
    {
        LocalPlayer old = mc.f_91074_;
        mc.hostSetServerPlayer(serverPlayer);
        ClientLevel level = mc.f_91073_ != null && mc.f_91073_.hostSource() == serverPlayer.m_284548_() ? mc.f_91073_ : null;
        if (level == null)
        {
            if (mc.f_91073_ != null)
            {
                mc.f_91073_.hostClose();
            }
            level = new ClientLevel(serverPlayer.m_284548_());
            mc.hostSetLevel(level);
        }
        LocalPlayer next = new LocalPlayer(mc, level, serverPlayer.m_36316_());
        mc.hostSetPlayer(next);
        next.hostTick();
        serverPlayer.f_36095_.hostLinkRemote(next.f_36095_);
        if (mc.f_91080_ != null)
        {
            mc.m_91152_(null);
        }
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(mc.f_91072_, old, next, null));
    }

    /** When the server player moved to another level, the client follows it with a new mirror level. */
    private static void followLevel(Minecraft mc, ServerPlayer serverPlayer, LocalPlayer player)
    {
        ServerLevel now = serverPlayer.m_284548_();
        if (mc.f_91073_ != null && mc.f_91073_.hostSource() == now)
        {
            return;
        }
        if (mc.f_91073_ != null)
        {
            mc.f_91073_.hostClose();
        }
        ClientLevel level = new ClientLevel(now);
        LocalPlayer next = new LocalPlayer(mc, level, serverPlayer.m_36316_());
        mc.hostSetLevel(level);
        mc.hostSetPlayer(next);
        next.hostTick();
        serverPlayer.f_36095_.hostLinkRemote(next.f_36095_);
        if (mc.f_91080_ != null)
        {
            mc.m_91152_(null);
        }
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(mc.f_91072_, player, next, null));
    }

    // ---------------------------------------------------------------- what a run reads and does

    /** Resizes the (invisible) window; the open screen is laid out again for the new gui size, as on a real resize. */
    public static void resize(int width, int height, double guiScale)
    {
        Minecraft mc = minecraft();
        mc.m_91268_().hostResize(width, height, guiScale);
        if (mc.f_91080_ != null)
        {
            mc.f_91080_.m_6575_(mc, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());
            mc.hostScreenInitialised();
        }
    }

    /** Renders the current screen (if any) into a fresh record. */
    public static GuiGraphics renderScreen(int mouseX, int mouseY)
    {
        return minecraft().hostRenderScreen(mouseX, mouseY);
    }

    /** Renders the HUD: every overlay in order, each between RenderGuiOverlayEvent Pre (cancellable) and Post. */
    public static GuiGraphics renderHud()
    {
        Minecraft mc = minecraft();
        GuiGraphics graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        ForgeGui gui = new ForgeGui(mc);
        int width = mc.m_91268_().m_85445_(), height = mc.m_91268_().m_85446_();
        for (NamedGuiOverlay overlay : new ArrayList<>(OVERLAYS))
        {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(mc.m_91268_(), graphics, mc.m_91296_(), overlay)))
            {
                continue;
            }
            overlay.overlay().render(gui, graphics, mc.m_91296_(), width, height);
            if (overlay == VanillaGuiOverlay.RECORD_OVERLAY.type() && mc.hostActionBar() != null)
            {
                graphics.m_280653_(mc.f_91062_, mc.hostActionBar(), width / 2, height - 68, 0xFFFFFF);
            }
            else if (overlay == VanillaGuiOverlay.CHAT_PANEL.type())
            {
                List<net.minecraft.network.chat.Component> chat = mc.hostChat();
                for (int i = 0; i < Math.min(10, chat.size()); i++)
                {
                    graphics.m_280430_(mc.f_91062_, chat.get(chat.size() - 1 - i), 2, height - 48 - i * 9, 0xFFFFFF);
                }
            }
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(mc.m_91268_(), graphics, mc.m_91296_(), overlay));
        }
        graphics.m_280262_();
        return graphics;
    }

    /**
     * Renders one world frame as the stand-in renderer does: camera at the player's eyes, the block entities with a
     * renderer within the given radius drawn through their renderers, and RenderLevelStageEvent for each stage.
     * What was drawn is in the client's buffer source (Minecraft#m_91269_().m_110104_().hostDrawn()).
     */
    public static void renderLevel(int radius)
    {
        Minecraft mc = minecraft();
        if (mc.f_91074_ == null || mc.f_91073_ == null)
        {
            return;
        }
        float partialTick = mc.m_91296_();
        mc.f_91063_.m_109153_().hostSetup(mc.f_91074_, partialTick);
        BLOCK_ENTITY_RENDERERS.f_112249_ = mc.f_91063_.m_109153_();
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0D), 16.0F / 9.0F, 0.05F, 512.0F);
        Matrix4f view = new Matrix4f().rotationX((float) Math.toRadians(mc.f_91074_.m_146909_()))
                .rotateY((float) Math.toRadians(mc.f_91074_.m_146908_() + 180.0F));
        Frustum frustum = new Frustum(view, projection);
        net.minecraft.world.phys.Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
        frustum.m_113002_(camera.f_82479_, camera.f_82480_, camera.f_82481_);
        var buffers = mc.m_91269_().m_110104_();
        renderTick++;
        Camera cam = mc.f_91063_.m_109153_();
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(mc.f_91063_, cam, partialTick, cam.m_90590_(), cam.m_90589_(), 0.0F));
        ViewportEvent.ComputeFogColor fog = new ViewportEvent.ComputeFogColor(cam, partialTick, mc.f_91063_, 0.7F, 0.8F, 1.0F);
        MinecraftForge.EVENT_BUS.post(fog);
        lastFogColor = new float[]{fog.getRed(), fog.getGreen(), fog.getBlue()};
        ViewportEvent.RenderFog renderFog = new ViewportEvent.RenderFog(ViewportEvent.FogMode.FOG_TERRAIN, cam, partialTick, 0.0F, 192.0F);
        if (MinecraftForge.EVENT_BUS.post(renderFog))
        {
            lastFog = new float[]{renderFog.getNearPlaneDistance(), renderFog.getFarPlaneDistance()};
        }
        else
        {
            lastFog = new float[]{0.0F, 192.0F};
        }
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.HOST_ORDER)
        {
            PoseStack pose = new PoseStack();
            pose.m_252931_(view);
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES)
            {
                // Entities are the server level's (the client keeps no copies); each is drawn through its renderer.
                net.minecraft.world.phys.AABB box = mc.f_91074_.m_20191_().m_82400_(radius);
                for (net.minecraft.world.entity.Entity entity : mc.f_91073_.hostSource().m_45933_(mc.hostServerPlayer(), box))
                {
                    EntityRenderer<? super net.minecraft.world.entity.Entity> renderer = ENTITY_RENDERERS.m_114382_(entity);
                    if (renderer == null || !renderer.m_5523_(entity, frustum, camera.f_82479_, camera.f_82480_, camera.f_82481_))
                    {
                        continue;
                    }
                    try
                    {
                        ENTITY_RENDERERS.m_114384_(entity, entity.m_20185_() - camera.f_82479_, entity.m_20186_() - camera.f_82480_,
                                entity.m_20189_() - camera.f_82481_, entity.m_146908_(), partialTick, pose, buffers,
                                renderer.m_114505_(entity, partialTick));
                    }
                    catch (RuntimeException e)
                    {
                        ERRORS.add("renderer of " + entity + ": " + e);
                    }
                }
            }
            if (stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES)
            {
                net.minecraft.core.BlockPos center = mc.f_91074_.m_20183_();
                for (net.minecraft.core.BlockPos pos : net.minecraft.core.BlockPos.m_121940_(center.m_7918_(-radius, -radius, -radius),
                        center.m_7918_(radius, radius, radius)))
                {
                    BlockEntity be = mc.f_91073_.m_7702_(pos);
                    if (be != null)
                    {
                        try
                        {
                            BLOCK_ENTITY_RENDERERS.m_112267_(be, partialTick, pose, buffers);
                        }
                        catch (RuntimeException e)
                        {
                            ERRORS.add("renderer of " + be + ": " + e);
                        }
                    }
                }
            }
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, mc.f_91060_, pose, projection, renderTick, partialTick,
                    mc.f_91063_.m_109153_(), frustum));
            buffers.m_109911_();
        }
    }

    /**
     * Right-clicks a block with the main hand as the client does: the block's use runs on the client level first
     * (prediction), then the server player's game mode performs the use (which may open a menu and its screen).
     * Returns the server's result.
     */
    public static net.minecraft.world.InteractionResult useBlock(net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face)
    {
        Minecraft mc = minecraft();
        ServerPlayer serverPlayer = mc.hostServerPlayer();
        net.minecraft.world.phys.BlockHitResult hit = new net.minecraft.world.phys.BlockHitResult(
                net.minecraft.world.phys.Vec3.m_82512_(pos).m_82520_(face.m_122429_() * 0.5D, face.m_122430_() * 0.5D, face.m_122431_() * 0.5D),
                face, pos, false);
        if (mc.f_91074_ != null && mc.f_91073_ != null)
        {
            mc.f_91073_.m_8055_(pos).m_60664_(mc.f_91073_, mc.f_91074_, net.minecraft.world.InteractionHand.MAIN_HAND, hit);
        }
        return serverPlayer.f_8941_.m_7179_(serverPlayer, serverPlayer.m_284548_(), serverPlayer.m_21205_(),
                net.minecraft.world.InteractionHand.MAIN_HAND, hit);
    }

    /** Clicks the current screen at (x, y) with a mouse button (press and release). */
    public static boolean click(double x, double y, int button)
    {
        Screen screen = minecraft().f_91080_;
        if (screen == null)
        {
            return false;
        }
        boolean handled = minecraft().hostScreenMouseClicked(x, y, button);
        screen = minecraft().f_91080_;
        if (screen != null)
        {
            screen.m_6348_(x, y, button);
        }
        return handled;
    }

    /** Scrolls the mouse: InputEvent.MouseScrollingEvent first (cancellable), then the screen. */
    public static boolean scroll(double x, double y, double delta)
    {
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta, false, false, false, x, y)))
        {
            return true;
        }
        Screen screen = minecraft().f_91080_;
        return screen != null && screen.m_6050_(x, y, delta);
    }

    /** Presses and releases a key (GLFW code): InputEvent.Key, the screen when one is open, else the key mappings. */
    public static boolean pressKey(int keyCode)
    {
        Minecraft mc = minecraft();
        boolean handled = false;
        InputConstants.hostSetKeyDown(keyCode, true);
        Screen screen = mc.f_91080_;
        if (screen != null)
        {
            handled = screen.m_7933_(keyCode, 0, 0);
        }
        else
        {
            KeyMapping.hostPress(keyCode, true);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(keyCode, 0, 1, 0));
        InputConstants.hostSetKeyDown(keyCode, false);
        KeyMapping.hostPress(keyCode, false);
        if (mc.f_91080_ != null)
        {
            mc.f_91080_.m_7920_(keyCode, 0, 0);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(keyCode, 0, 0, 0));
        return handled;
    }

    /** Holds or releases a key (e.g. shift 340 while clicking). */
    public static void holdKey(int keyCode, boolean down)
    {
        InputConstants.hostSetKeyDown(keyCode, down);
        if (minecraft().f_91080_ == null)
        {
            KeyMapping.hostPress(keyCode, down);
        }
    }

    /** Types text into the current screen. */
    public static void type(String text)
    {
        Screen screen = minecraft().f_91080_;
        if (screen == null)
        {
            return;
        }
        for (char c : text.toCharArray())
        {
            screen.m_5534_(c, 0);
        }
    }

    /** Closes the current screen as Escape would. */
    public static void closeScreen()
    {
        Screen screen = minecraft().f_91080_;
        if (screen != null)
        {
            screen.m_7379_();
        }
    }

    public static List<KeyMapping> keyMappings()
    {
        return KEY_MAPPINGS;
    }

    public static BlockColors blockColors()
    {
        return BLOCK_COLORS;
    }

    public static ItemColors itemColors()
    {
        return ITEM_COLORS;
    }

    public static EntityRenderDispatcher entityRenderers()
    {
        return ENTITY_RENDERERS;
    }

    public static BlockEntityRenderDispatcher blockEntityRenderers()
    {
        return BLOCK_ENTITY_RENDERERS;
    }

    public static List<NamedGuiOverlay> overlays()
    {
        return OVERLAYS;
    }

    /** The fog colour (r, g, b) of the last rendered frame, after ViewportEvent.ComputeFogColor. */
    public static float[] fogColor()
    {
        return lastFogColor;
    }

    /** The fog start and end of the last frame (as set by a cancelled ViewportEvent.RenderFog). */
    public static float[] fog()
    {
        return lastFog;
    }

    /** Problems met while making renderers or rendering (kept rather than thrown, like the real client logs them). */
    public static List<String> errors()
    {
        List<String> all = new ArrayList<>(ERRORS);
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null)
        {
            all.addAll(mc.hostErrors());
        }
        return all;
    }
}
