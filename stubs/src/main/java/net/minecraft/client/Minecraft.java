// Stand-in for Minecraft's net.minecraft.client.Minecraft, written from chaosmod's calls.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import com.illusivesoulworks.polymorph.api.PolymorphApi;
import com.illusivesoulworks.polymorph.client.recipe.widget.AbstractRecipesWidget;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * The integrated client (same JVM as the server, like singleplayer). Made by standin.ClientBoot.
 * Fields read under two names (player/f_91074_, level/f_91073_, screen/f_91080_, ...) are set together by the host.
 */
public class Minecraft
{
    private static Minecraft instance;
    private static final Map<ServerPlayer, AbstractContainerMenu> OPEN_MENUS = new java.util.WeakHashMap<>();

    /** player */
    public LocalPlayer f_91074_;
    public LocalPlayer player;
    /** level */
    public ClientLevel f_91073_;
    public ClientLevel level;
    /** screen */
    public Screen f_91080_;
    public Screen screen;
    /** font */
    public final Font f_91062_ = new Font();
    public final Font font = f_91062_;
    /** options */
    public final Options f_91066_ = new Options();
    public final Options options = f_91066_;
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();
    public final GameRenderer gameRenderer = f_91063_;
    /** levelRenderer */
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public final LevelRenderer levelRenderer = f_91060_;
    /** gameMode */
    public MultiPlayerGameMode f_91072_;
    public MultiPlayerGameMode gameMode;

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final LanguageManager languageManager = new LanguageManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();
    private final Deque<Runnable> clientTasks = new ArrayDeque<>();
    private MinecraftServer server;
    private ServerPlayer serverPlayer;
    private float partialTick;
    private AbstractRecipesWidget polymorphWidget;
    private final java.util.List<String> errors = new java.util.ArrayList<>();
    private final java.util.List<Component> chat = new java.util.ArrayList<>();
    private Component actionBar;
    private int actionBarTime;
    private boolean paused;

    public Minecraft()
    {
        instance = this;
    }

    /** getInstance: in a client run the instance exists from the start (made on first use), in a server run there is none. */
    public static synchronized Minecraft m_91087_()
    {
        if (instance == null && FMLEnvironment.dist == Dist.CLIENT)
        {
            new Minecraft();
        }
        return instance;
    }

    public static Minecraft getInstance() { return m_91087_(); }

    // ---------------------------------------------------------------- host wiring

    /** Host-internal: the integrated server and the server-side player of this client. */
    public void hostAttach(MinecraftServer server, ServerPlayer serverPlayer, LocalPlayer player, ClientLevel level)
    {
        this.server = server;
        this.serverPlayer = serverPlayer;
        this.f_91072_ = this.gameMode = new MultiPlayerGameMode(this);
        hostSetLevel(level);
        hostSetPlayer(player);
    }

    public void hostSetPlayer(LocalPlayer player)
    {
        this.f_91074_ = player;
        this.player = player;
    }

    public void hostSetLevel(ClientLevel level)
    {
        this.f_91073_ = level;
        this.level = level;
    }

    public MinecraftServer hostServer()
    {
        return server;
    }

    public ServerPlayer hostServerPlayer()
    {
        return serverPlayer;
    }

    public void hostSetServerPlayer(ServerPlayer serverPlayer)
    {
        this.serverPlayer = serverPlayer;
    }

    /** Host-internal: runs server-side work for a client action (the loopback stands for the packet). */
    public void hostRunOnServer(Runnable work)
    {
        work.run();
    }

    /** Host-internal: whether a modifier/key is held (set through InputConstants.hostSetKeyDown). */
    public static boolean hostModifierDown(int key)
    {
        return InputConstants.m_84830_(0L, key);
    }

    /**
     * Host-internal, called by NetworkHooks after the server menu was made: when the player is this client's,
     * the client menu is built by the menu type from the buffer, linked for sync, and its screen shown.
     */
    public static void hostServerOpenedMenu(ServerPlayer serverPlayer, AbstractContainerMenu serverMenu, Component title, FriendlyByteBuf buf)
    {
        if (ModList.get().isLoaded("polymorph"))
        {
            // Polymorph listens to menu opening on the server (its recipe data gets the player as a listener).
            synchronized (OPEN_MENUS)
            {
                OPEN_MENUS.put(serverPlayer, serverMenu);
            }
            PolymorphApi.standinMenuOpened(serverPlayer, serverMenu);
        }
        Minecraft mc = instance;
        if (mc == null || mc.serverPlayer != serverPlayer || mc.f_91074_ == null)
        {
            return;
        }
        if (mc.f_91073_ != null)
        {
            mc.f_91073_.hostSyncFromServer();
        }
        AbstractContainerMenu clientMenu;
        Screen screen;
        try
        {
            clientMenu = serverMenu.m_6772_().create(serverMenu.f_38840_, mc.f_91074_.m_150109_(), buf);
            screen = MenuScreens.hostCreate(clientMenu, mc.f_91074_.m_150109_(), title);
        }
        catch (RuntimeException e)
        {
            // As in the real game, a client that cannot build the menu from the open packet shows nothing; the server
            // does not notice. The failure is kept for the run to read.
            mc.hostError("opening menu " + title.getString() + ": " + e);
            return;
        }
        if (screen == null)
        {
            return;
        }
        mc.f_91074_.standinSetMenu(clientMenu);
        serverMenu.hostLinkRemote(clientMenu);
        mc.m_91152_(screen);
    }

    /** Host-internal: the server player's menu was closed (Polymorph stops sending it recipe lists). */
    public static void hostServerMenuGone(ServerPlayer serverPlayer)
    {
        AbstractContainerMenu menu;
        synchronized (OPEN_MENUS)
        {
            menu = OPEN_MENUS.remove(serverPlayer);
        }
        if (menu != null)
        {
            PolymorphApi.standinMenuClosed(serverPlayer, menu);
        }
    }

    /**
     * Host-internal, called by the server player when it gets a system message: chat lines and the action bar
     * (shown by the HUD's chat panel and record overlay) when the player is this client's.
     */
    public static void hostServerMessage(ServerPlayer serverPlayer, Component message, boolean actionBar)
    {
        Minecraft mc = instance;
        if (mc == null || mc.serverPlayer != serverPlayer)
        {
            return;
        }
        synchronized (mc.chat)
        {
            if (actionBar)
            {
                mc.actionBar = message;
                mc.actionBarTime = 60;
            }
            else
            {
                mc.chat.add(message);
                if (mc.chat.size() > 100)
                {
                    mc.chat.remove(0);
                }
            }
        }
    }

    /** Host-internal: the chat lines received (oldest first). */
    public java.util.List<Component> hostChat()
    {
        synchronized (chat)
        {
            return new java.util.ArrayList<>(chat);
        }
    }

    /** Host-internal: the action bar message still shown, or null. */
    public Component hostActionBar()
    {
        return actionBarTime > 0 ? actionBar : null;
    }

    /** Host-internal: one client tick of the HUD timers. */
    public void hostTickHud()
    {
        if (actionBarTime > 0)
        {
            actionBarTime--;
        }
    }

    /** Host-internal, called when the server closed the player's menu: the client goes back to its own menu. */
    public static void hostServerClosedMenu(ServerPlayer serverPlayer)
    {
        hostServerMenuGone(serverPlayer);
        Minecraft mc = instance;
        if (mc == null || mc.serverPlayer != serverPlayer || mc.f_91074_ == null)
        {
            return;
        }
        mc.f_91074_.hostClientSideCloseContainer();
    }

    // ---------------------------------------------------------------- API

    /** setScreen */
    public void m_91152_(Screen newScreen)
    {
        Screen old = this.f_91080_;
        if (old != null && newScreen != old)
        {
            old.m_7861_();
        }
        this.f_91080_ = newScreen;
        this.screen = newScreen;
        this.polymorphWidget = null;
        if (newScreen != null)
        {
            newScreen.m_6575_(this, window.m_85445_(), window.m_85446_());
            hostScreenInitialised();
        }
    }

    /** Host-internal: after a screen's init (as ScreenEvent.Init.Post): Polymorph adds its recipes widget to container screens. */
    public void hostScreenInitialised()
    {
        polymorphWidget = null;
        if (f_91080_ instanceof AbstractContainerScreen<?> containerScreen && ModList.get().isLoaded("polymorph"))
        {
            polymorphWidget = PolymorphApi.standinWidget(containerScreen);
        }
    }

    /** Host-internal: a mouse press on the current screen (Polymorph's widget sees it first, as ScreenEvent.MouseButtonPressed.Pre). */
    public boolean hostScreenMouseClicked(double x, double y, int button)
    {
        if (polymorphWidget != null && polymorphWidget.mouseClicked(x, y, button))
        {
            return true;
        }
        return f_91080_ != null && f_91080_.m_6375_(x, y, button);
    }

    public void setScreen(Screen screen) { m_91152_(screen); }

    /** getWindow */
    public Window m_91268_()
    {
        return window;
    }

    /** getSoundManager */
    public SoundManager m_91106_()
    {
        return soundManager;
    }

    /** getTextureManager */
    public TextureManager m_91097_()
    {
        return textureManager;
    }

    /** getLanguageManager */
    public LanguageManager m_91102_()
    {
        return languageManager;
    }

    /** getResourceManager: the client's resources (the classpath) */
    public ResourceManager m_91098_()
    {
        return ResourceManager.STANDIN_CLASSPATH;
    }

    /** renderBuffers */
    public RenderBuffers m_91269_()
    {
        return renderBuffers;
    }

    /** getItemRenderer */
    public ItemRenderer m_91291_()
    {
        return itemRenderer;
    }

    /** getTextureAtlas(location) */
    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation location)
    {
        TextureAtlas atlas = atlases.computeIfAbsent(location, TextureAtlas::new);
        return atlas::m_118316_;
    }

    /** getPartialTick */
    public float m_91296_()
    {
        return partialTick;
    }

    public float getPartialTick() { return m_91296_(); }

    /** isPaused */
    public boolean m_91104_()
    {
        return paused;
    }

    /** tell / execute: runs on the client thread at the next client tick */
    public void m_18689_(Runnable task)
    {
        synchronized (clientTasks)
        {
            clientTasks.add(task);
        }
    }

    public void execute(Runnable task) { m_18689_(task); }

    /** Host-internal: runs the queued client tasks. */
    public void hostRunTasks()
    {
        while (true)
        {
            Runnable task;
            synchronized (clientTasks)
            {
                task = clientTasks.poll();
            }
            if (task == null)
            {
                return;
            }
            task.run();
        }
    }

    /** Host-internal: renders the current screen into a fresh record and returns it. */
    public GuiGraphics hostRenderScreen(int mouseX, int mouseY)
    {
        GuiGraphics graphics = new GuiGraphics(this, renderBuffers.m_110104_());
        if (f_91080_ != null)
        {
            f_91080_.m_88315_(graphics, mouseX, mouseY, partialTick);
            if (polymorphWidget != null)
            {
                polymorphWidget.render(graphics, mouseX, mouseY, partialTick);
            }
        }
        graphics.m_280262_();
        return graphics;
    }

    /** Host-internal: a client-side failure (kept, like the real client logs them). */
    public void hostError(String message)
    {
        synchronized (errors)
        {
            errors.add(message);
        }
        System.out.println("Client: " + message);
    }

    /** Host-internal: the client-side failures so far. */
    public java.util.List<String> hostErrors()
    {
        synchronized (errors)
        {
            return new java.util.ArrayList<>(errors);
        }
    }

    /** Host-internal: whether an entity is the local player (for client-side checks). */
    public boolean hostIsLocal(Player player)
    {
        return player == f_91074_;
    }
}
