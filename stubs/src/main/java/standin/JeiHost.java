// Stand-in for JEI's host side (plugin discovery, registries, runtime, recipe transfer), written from chaosmod's calls.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fml.ModList;

/**
 * JEI's host side. {@link #start()} (only when "jei" is switched on, -Dstandin.mods=jei) finds the
 * {@code @JeiPlugin} classes of the mod, runs their registration steps in JEI's order (subtypes,
 * categories, recipes, transfer handlers, catalysts, gui handlers) and then hands them the runtime.
 * Everything registered is kept here and can be read back; a category page can be laid out and
 * drawn through the plain GuiGraphics renderer; a recipe can be transferred into a menu. JEI runs on
 * the client once a level is loaded (the mod reads recipes from Minecraft's level), so start it
 * after the integrated client joined.
 */
public final class JeiHost
{
    private static JeiHost current;

    /** Recipe types of categories JEI itself provides (vanilla), which need no plugin category. */
    private static boolean builtIn(RecipeType<?> type)
    {
        return "minecraft".equals(type.getUid().m_135827_());
    }

    public final List<IModPlugin> plugins = new ArrayList<>();
    public final Map<ResourceLocation, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    public final List<ClickArea> clickAreas = new ArrayList<>();
    public final List<ContainerHandler<?>> containerHandlers = new ArrayList<>();
    public final List<TransferEntry> transferHandlers = new ArrayList<>();
    public final Set<Item> nbtSubtypes = new LinkedHashSet<>();
    public final List<IngredientInfo> ingredientInfo = new ArrayList<>();
    /** Ingredients removed from the ingredient list at run time. */
    public final List<Object> hiddenIngredients = new ArrayList<>();
    /** Every showTypes call (recipe pages opened), in order. */
    public final List<List<RecipeType<?>>> shownTypes = new ArrayList<>();
    /** Registration problems JEI would report (e.g. recipes or catalysts for a type without category). */
    public final List<String> problems = new ArrayList<>();
    private boolean runtimeAvailable;

    public record ClickArea(Class<?> screenClass, IGuiClickableArea area) {}

    public record ContainerHandler<T extends AbstractContainerScreen<?>>(Class<? extends T> screenClass, IGuiContainerHandler<T> handler) {}

    public record TransferEntry(RecipeType<?> type, IRecipeTransferHandler<?, ?> handler) {}

    public record IngredientInfo(Object ingredient, IIngredientType<?> type, List<Component> lines) {}

    private JeiHost() {}

    /** The running JEI host, or null when JEI is off or not started. */
    public static synchronized JeiHost get()
    {
        return current;
    }

    /**
     * Starts JEI once (later calls return the same host): null when "jei" is not switched on.
     * Plugin exceptions propagate, as a broken plugin is a failed start.
     */
    public static synchronized JeiHost start() throws Exception
    {
        if (current != null) return current;
        if (!ModList.get().isLoaded("jei")) return null;
        JeiHost host = new JeiHost();
        for (String name : Host.classNames())
        {
            Class<?> c;
            try
            {
                c = Class.forName(name, false, JeiHost.class.getClassLoader());
            }
            catch (ClassNotFoundException | LinkageError e)
            {
                continue;
            }
            if (c.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(c))
            {
                host.plugins.add((IModPlugin) c.getDeclaredConstructor().newInstance());
            }
        }
        host.register();
        current = host;
        return host;
    }

    /** Stops the runtime (plugins get onRuntimeUnavailable); a later start registers again. */
    public static synchronized void stop()
    {
        if (current == null) return;
        if (current.runtimeAvailable) for (IModPlugin plugin : current.plugins) plugin.onRuntimeUnavailable();
        current.runtimeAvailable = false;
        current = null;
    }

    private void register()
    {
        Registration reg = new Registration();
        for (IModPlugin p : plugins) p.registerItemSubtypes(reg);
        for (IModPlugin p : plugins) p.registerCategories(reg);
        for (IModPlugin p : plugins) p.registerRecipes(reg);
        for (IModPlugin p : plugins) p.registerRecipeTransferHandlers(reg);
        for (IModPlugin p : plugins) p.registerRecipeCatalysts(reg);
        for (IModPlugin p : plugins) p.registerGuiHandlers(reg);
        Runtime runtime = new Runtime();
        for (IModPlugin p : plugins) p.onRuntimeAvailable(runtime);
        runtimeAvailable = true;
    }

    private void checkType(String what, RecipeType<?> type)
    {
        if (!builtIn(type) && !categories.containsKey(type.getUid()))
        {
            problems.add(what + " for recipe type " + type.getUid() + " without a registered category");
        }
    }

    // ---- registration objects --------------------------------------------------------------

    private final class Registration implements ISubtypeRegistration, IRecipeCategoryRegistration, IRecipeRegistration,
            IRecipeTransferRegistration, IRecipeCatalystRegistration, IGuiHandlerRegistration
    {
        @Override
        public void useNbtForSubtypes(Item... items)
        {
            nbtSubtypes.addAll(List.of(items));
        }

        @Override
        public void addRecipeCategories(IRecipeCategory<?>... recipeCategories)
        {
            for (IRecipeCategory<?> category : recipeCategories)
            {
                ResourceLocation uid = category.getRecipeType().getUid();
                if (categories.containsKey(uid)) problems.add("duplicate category " + uid);
                else categories.put(uid, category);
            }
        }

        @Override
        public IJeiHelpers getJeiHelpers()
        {
            return () -> GUI_HELPER;
        }

        @Override
        public <T> void addRecipes(RecipeType<T> recipeType, List<T> list)
        {
            checkType("recipes", recipeType);
            recipes.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(list);
        }

        @Override
        public <T> void addIngredientInfo(T ingredient, IIngredientType<T> ingredientType, Component... descriptionComponents)
        {
            ingredientInfo.add(new IngredientInfo(ingredient, ingredientType, List.of(descriptionComponents)));
        }

        @Override
        public IRecipeTransferHandlerHelper getTransferHelper()
        {
            return TRANSFER_HELPER;
        }

        @Override
        public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(Class<? extends C> containerClass, MenuType<C> menuType,
                RecipeType<R> recipeType, int recipeSlotStart, int recipeSlotCount, int inventorySlotStart, int inventorySlotCount)
        {
            IRecipeTransferInfo<C, R> info = new IRecipeTransferInfo<>()
            {
                @Override
                public Class<? extends C> getContainerClass()
                {
                    return containerClass;
                }

                @Override
                public Optional<MenuType<C>> getMenuType()
                {
                    return Optional.ofNullable(menuType);
                }

                @Override
                public RecipeType<R> getRecipeType()
                {
                    return recipeType;
                }

                @Override
                public boolean canHandle(C container, R recipe)
                {
                    return true;
                }

                @Override
                public List<Slot> getRecipeSlots(C container, R recipe)
                {
                    return new ArrayList<>(container.f_38839_.subList(recipeSlotStart, recipeSlotStart + recipeSlotCount));
                }

                @Override
                public List<Slot> getInventorySlots(C container, R recipe)
                {
                    return new ArrayList<>(container.f_38839_.subList(inventorySlotStart, inventorySlotStart + inventorySlotCount));
                }
            };
            addRecipeTransferHandler(info);
        }

        @Override
        public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferInfo<C, R> info)
        {
            checkType("transfer handler", info.getRecipeType());
            transferHandlers.add(new TransferEntry(info.getRecipeType(), new BasicTransferHandler<>(info)));
        }

        @Override
        public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler, RecipeType<R> recipeType)
        {
            checkType("transfer handler", recipeType);
            transferHandlers.add(new TransferEntry(recipeType, handler));
        }

        @Override
        public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes)
        {
            for (RecipeType<?> type : recipeTypes)
            {
                checkType("catalyst", type);
                catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(ingredient);
            }
        }

        @Override
        public <T extends AbstractContainerScreen<?>> void addRecipeClickArea(Class<? extends T> guiContainerClass, int xPos, int yPos,
                int width, int height, RecipeType<?>... recipeTypes)
        {
            for (RecipeType<?> type : recipeTypes) checkType("click area", type);
            clickAreas.add(new ClickArea(guiContainerClass, IGuiClickableArea.createBasic(xPos, yPos, width, height, recipeTypes)));
        }

        @Override
        public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> guiHandler)
        {
            containerHandlers.add(new ContainerHandler<>(guiClass, guiHandler));
        }
    }

    // ---- runtime ---------------------------------------------------------------------------

    private final class Runtime implements IJeiRuntime, IRecipesGui, IIngredientManager
    {
        @Override
        public IRecipesGui getRecipesGui()
        {
            return this;
        }

        @Override
        public IIngredientManager getIngredientManager()
        {
            return this;
        }

        @Override
        public void showTypes(List<RecipeType<?>> recipeTypes)
        {
            // Only records the requested types; JEI itself opens its recipe screen on them.
            shownTypes.add(List.copyOf(recipeTypes));
        }

        @Override
        public <V> void removeIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients)
        {
            // The ingredient type is ignored and no list loses an entry: the removal is only
            // recorded for isHidden to check, whereas JEI drops these ingredients from the
            // ingredient list it shows.
            hiddenIngredients.addAll(ingredients);
        }
    }

    /** Whether an item stack was removed from the ingredient list (same item, and same NBT for NBT subtypes). */
    public boolean isHidden(ItemStack stack)
    {
        for (Object o : hiddenIngredients)
        {
            if (o instanceof ItemStack hidden && sameSubtype(hidden, stack)) return true;
        }
        return false;
    }

    /** JEI's subtype rule: same item, and for items registered with useNbtForSubtypes the same NBT. */
    public boolean sameSubtype(ItemStack a, ItemStack b)
    {
        if (a.m_41720_() != b.m_41720_()) return false;
        return !nbtSubtypes.contains(a.m_41720_()) || java.util.Objects.equals(a.m_41783_(), b.m_41783_());
    }

    // ---- drawables -------------------------------------------------------------------------

    private static final IGuiHelper GUI_HELPER = new IGuiHelper()
    {
        @Override
        public IDrawable createBlankDrawable(int width, int height)
        {
            return new IDrawable()
            {
                @Override
                public int getWidth()
                {
                    return width;
                }

                @Override
                public int getHeight()
                {
                    return height;
                }

                @Override
                public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {}
            };
        }

        @Override
        public <V> IDrawable createDrawableIngredient(IIngredientType<V> type, V ingredient)
        {
            return new IDrawable()
            {
                @Override
                public int getWidth()
                {
                    return 16;
                }

                @Override
                public int getHeight()
                {
                    return 16;
                }

                @Override
                public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset)
                {
                    // Only item stacks get drawn; JEI's ingredient drawable renders any ingredient
                    // type, fluids included, through that type's own renderer.
                    if (ingredient instanceof ItemStack stack) guiGraphics.m_280480_(stack, xOffset, yOffset);
                }
            };
        }
    };

    // ---- recipe layouts --------------------------------------------------------------------

    /** One slot laid out by a category. */
    public static final class SlotView implements IRecipeSlotView, IRecipeSlotBuilder
    {
        public final RecipeIngredientRole role;
        public final int x;
        public final int y;
        public final List<ItemStack> items = new ArrayList<>();
        public final List<FluidStack> fluids = new ArrayList<>();
        public final List<IRecipeSlotTooltipCallback> tooltipCallbacks = new ArrayList<>();
        /** Fluid renderer: capacity, width, height (0 when unset). */
        public long fluidCapacity;
        public int fluidWidth;
        public int fluidHeight;

        SlotView(RecipeIngredientRole role, int x, int y)
        {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder addIngredients(Ingredient ingredient)
        {
            for (ItemStack stack : ingredient.m_43908_()) items.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack)
        {
            if (stack != null && !stack.m_41619_()) items.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks)
        {
            for (ItemStack stack : stacks) addItemStack(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addFluidStack(Fluid fluid, long amount)
        {
            fluids.add(new FluidStack(fluid, (int) Math.min(Integer.MAX_VALUE, amount)));
            return this;
        }

        @Override
        public IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height)
        {
            // showCapacity is ignored, so no capacity marking is ever drawn, unlike JEI's fluid
            // renderer.
            this.fluidCapacity = capacity;
            this.fluidWidth = width;
            this.fluidHeight = height;
            return this;
        }

        @Override
        public IRecipeSlotBuilder addTooltipCallback(IRecipeSlotTooltipCallback callback)
        {
            tooltipCallbacks.add(callback);
            return this;
        }

        @Override
        public RecipeIngredientRole getRole()
        {
            return role;
        }

        @Override
        public boolean isEmpty()
        {
            return items.isEmpty() && fluids.isEmpty();
        }

        @Override
        public Stream<ItemStack> getItemStacks()
        {
            return items.stream();
        }

        /** The tooltip JEI shows for this slot: the first ingredient's name, then the callbacks' lines. */
        public List<Component> tooltip()
        {
            List<Component> lines = new ArrayList<>();
            // JEI shows the full tooltip of the ingredient currently on display, not only the
            // first item's hover name.
            if (!items.isEmpty()) lines.add(items.get(0).m_41786_());
            for (IRecipeSlotTooltipCallback callback : tooltipCallbacks) callback.onTooltip(this, lines);
            return lines;
        }
    }

    /** A laid-out recipe: its slots in the order the category added them. */
    public static final class Layout implements IRecipeSlotsView, IRecipeLayoutBuilder
    {
        public final List<SlotView> slots = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y)
        {
            SlotView slot = new SlotView(role, x, y);
            slots.add(slot);
            return slot;
        }

        @Override
        public List<IRecipeSlotView> getSlotViews()
        {
            return List.copyOf(slots);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> category(RecipeType<T> type)
    {
        return (IRecipeCategory<T>) categories.get(type.getUid());
    }

    /** The recipes registered for a type (empty list if none). */
    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(RecipeType<T> type)
    {
        return (List<T>) recipes.getOrDefault(type, List.of());
    }

    /** Lays out a recipe through its category's setRecipe. */
    public <T> Layout layout(RecipeType<T> type, T recipe)
    {
        Layout layout = new Layout();
        category(type).setRecipe(layout, recipe, IFocusGroup.EMPTY);
        return layout;
    }

    /**
     * Draws a recipe page at the GUI origin: background, the category's own drawing, then each
     * slot's first item. Returns the GuiGraphics whose hostOps()/hostTexts() list what was drawn.
     * Needs the integrated client (fonts come from Minecraft).
     */
    public <T> GuiGraphics draw(RecipeType<T> type, T recipe, double mouseX, double mouseY)
    {
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        IRecipeCategory<T> category = category(type);
        Layout layout = layout(type, recipe);
        category.getBackground().draw(graphics, 0, 0);
        category.draw(recipe, layout, graphics, mouseX, mouseY);
        for (SlotView slot : layout.slots)
        {
            if (!slot.items.isEmpty()) graphics.m_280480_(slot.items.get(0), slot.x, slot.y);
            else if (!slot.fluids.isEmpty())
            {
                int w = slot.fluidWidth > 0 ? slot.fluidWidth : 16;
                int h = slot.fluidHeight > 0 ? slot.fluidHeight : 16;
                // A fluid slot becomes a flat fill of one fixed color, 16 by 16 unless
                // setFluidRenderer gave a size; JEI draws the fluid's own texture, tinted, and
                // fills it by the amount against the capacity.
                graphics.m_280509_(slot.x, slot.y, slot.x + w, slot.y + h, 0xFF3F76E4);
            }
        }
        return graphics;
    }

    // ---- click areas -----------------------------------------------------------------------

    /**
     * A click on a container screen at screen coordinates: the recipe types of the click areas
     * (registered areas and container handlers' areas) under the mouse. A hit opens those types
     * (recorded in shownTypes like showTypes). Empty when nothing is hit.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<RecipeType<?>> click(AbstractContainerScreen<?> screen, double mouseX, double mouseY)
    {
        double gx = mouseX - screen.getGuiLeft();
        double gy = mouseY - screen.getGuiTop();
        List<RecipeType<?>> hit = new ArrayList<>();
        for (ClickArea area : clickAreas)
        {
            if (area.screenClass().isInstance(screen) && area.area().standinContains(gx, gy)) hit.addAll(area.area().standinTypes());
        }
        for (ContainerHandler<?> entry : containerHandlers)
        {
            if (!entry.screenClass().isInstance(screen)) continue;
            Collection<IGuiClickableArea> areas = ((IGuiContainerHandler) entry.handler()).getGuiClickableAreas(screen, gx, gy);
            for (IGuiClickableArea area : areas)
            {
                if (area.standinContains(gx, gy)) hit.addAll(area.standinTypes());
            }
        }
        if (!hit.isEmpty()) shownTypes.add(List.copyOf(hit));
        return hit;
    }

    // ---- recipe transfer -------------------------------------------------------------------

    /** The first transfer handler registered for this type whose container class and menu type fit the menu. */
    @SuppressWarnings("unchecked")
    public <C extends AbstractContainerMenu, R> IRecipeTransferHandler<C, R> transferHandler(C menu, RecipeType<R> type)
    {
        for (TransferEntry entry : transferHandlers)
        {
            if (!entry.type().equals(type)) continue;
            IRecipeTransferHandler<?, ?> handler = entry.handler();
            if (!handler.getContainerClass().isInstance(menu)) continue;
            Optional<? extends MenuType<?>> menuType = handler.getMenuType();
            if (menuType.isPresent() && menuType.get() != menu.m_6772_()) continue;
            return (IRecipeTransferHandler<C, R>) handler;
        }
        return null;
    }

    /**
     * Transfers a recipe into a menu as JEI's "+" button does: lays out the recipe and calls the
     * matching handler (doTransfer false only checks). Returns the handler's error, null for
     * success; throws when no handler fits. Basic handlers (registered from slot ranges or
     * IRecipeTransferInfo) move the items directly in the menu given, so pass the server-side menu.
     */
    public <C extends AbstractContainerMenu, R> IRecipeTransferError transfer(C menu, RecipeType<R> type, R recipe, Player player,
            boolean maxTransfer, boolean doTransfer)
    {
        IRecipeTransferHandler<C, R> handler = transferHandler(menu, type);
        if (handler == null) throw new IllegalStateException("no JEI transfer handler for " + menu.getClass().getName() + " and " + type);
        return handler.transferRecipe(menu, recipe, layout(type, recipe), player, maxTransfer, doTransfer);
    }

    /** A transfer error: its kind, message and the slots it names. */
    public record TransferError(Type type, Component message, List<IRecipeSlotView> missingSlots) implements IRecipeTransferError
    {
        @Override
        public Type getType()
        {
            return type;
        }
    }

    private static final IRecipeTransferHandlerHelper TRANSFER_HELPER = new IRecipeTransferHandlerHelper()
    {
        @Override
        public IRecipeTransferError createUserErrorWithTooltip(Component tooltipMessage)
        {
            return new TransferError(IRecipeTransferError.Type.USER_FACING, tooltipMessage, List.of());
        }

        @Override
        public IRecipeTransferError createUserErrorForMissingSlots(Component tooltipMessage, Collection<IRecipeSlotView> missingItemSlots)
        {
            return new TransferError(IRecipeTransferError.Type.USER_FACING, tooltipMessage, List.copyOf(missingItemSlots));
        }
    };

    /**
     * JEI's basic transfer over an IRecipeTransferInfo: the recipe's input slots (in layout order)
     * go to the info's recipe slots in order; ingredients come from the info's inventory slots.
     * Items already in the recipe slots go back to the inventory first. One set, or with
     * maxTransfer as many sets as the inventory and the stack sizes allow.
     */
    private static final class BasicTransferHandler<C extends AbstractContainerMenu, R> implements IRecipeTransferHandler<C, R>
    {
        private final IRecipeTransferInfo<C, R> info;

        BasicTransferHandler(IRecipeTransferInfo<C, R> info)
        {
            this.info = info;
        }

        @Override
        public Class<? extends C> getContainerClass()
        {
            return info.getContainerClass();
        }

        @Override
        public Optional<MenuType<C>> getMenuType()
        {
            return info.getMenuType();
        }

        @Override
        public RecipeType<R> getRecipeType()
        {
            return info.getRecipeType();
        }

        @Override
        public IRecipeTransferError transferRecipe(C container, R recipe, IRecipeSlotsView recipeSlots, Player player, boolean maxTransfer,
                boolean doTransfer)
        {
            if (!info.canHandle(container, recipe))
            {
                IRecipeTransferError error = info.getHandlingError(container, recipe);
                return error != null ? error : new TransferError(IRecipeTransferError.Type.INTERNAL, Component.m_237113_("cannot handle"), List.of());
            }
            List<Slot> targets = info.getRecipeSlots(container, recipe);
            List<Slot> sources = info.getInventorySlots(container, recipe);
            List<IRecipeSlotView> inputs = new ArrayList<>();
            for (IRecipeSlotView view : recipeSlots.getSlotViews())
            {
                if (view.getRole() == RecipeIngredientRole.INPUT) inputs.add(view);
            }
            if (inputs.size() > targets.size())
            {
                return new TransferError(IRecipeTransferError.Type.INTERNAL, Component.m_237113_("recipe has more inputs than the menu"), List.of());
            }
            // Available counts: inventory slots plus what already sits in the recipe slots (it returns first).
            List<ItemStack> pool = new ArrayList<>();
            for (Slot s : sources) pool.add(s.m_7993_().m_41777_());
            for (Slot s : targets) pool.add(s.m_7993_().m_41777_());
            int sets = 0;
            int maxSets = maxTransfer ? 64 : 1;
            List<IRecipeSlotView> missing = new ArrayList<>();
            List<ItemStack> plan = new ArrayList<>();
            while (sets < maxSets)
            {
                List<ItemStack> trial = new ArrayList<>();
                for (ItemStack p : pool) trial.add(p.m_41777_());
                List<ItemStack> picked = new ArrayList<>();
                List<IRecipeSlotView> lacking = new ArrayList<>();
                for (IRecipeSlotView view : inputs)
                {
                    if (view.isEmpty())
                    {
                        picked.add(ItemStack.f_41583_);
                        continue;
                    }
                    ItemStack found = take(trial, view.getItemStacks().toList());
                    if (found == null) lacking.add(view);
                    picked.add(found == null ? ItemStack.f_41583_ : found);
                }
                if (!lacking.isEmpty())
                {
                    if (sets == 0) missing = lacking;
                    break;
                }
                if (sets > 0 && !fitsAnotherSet(plan, picked)) break;
                pool.clear();
                pool.addAll(trial);
                if (plan.isEmpty()) plan.addAll(picked);
                else for (int i = 0; i < plan.size(); i++) if (!plan.get(i).m_41619_()) plan.get(i).m_41769_(1);
                sets++;
            }
            if (!missing.isEmpty())
            {
                return TRANSFER_HELPER.createUserErrorForMissingSlots(Component.m_237115_("jei.tooltip.error.recipe.transfer.missing"), missing);
            }
            if (!doTransfer) return null;
            // Clear the recipe slots into the inventory, then take and place the planned stacks.
            for (Slot target : targets)
            {
                ItemStack held = target.m_7993_();
                if (held.m_41619_()) continue;
                target.m_5852_(ItemStack.f_41583_);
                ItemStack rest = insert(sources, held.m_41777_());
                if (!rest.m_41619_()) player.m_36176_(rest, false);
            }
            for (int i = 0; i < plan.size(); i++)
            {
                ItemStack want = plan.get(i);
                if (want.m_41619_()) continue;
                ItemStack moved = extract(sources, want, want.m_41613_());
                targets.get(i).m_5852_(moved);
            }
            container.m_38946_();
            return null;
        }

        private static boolean fitsAnotherSet(List<ItemStack> plan, List<ItemStack> picked)
        {
            for (ItemStack p : plan)
            {
                if (!p.m_41619_() && p.m_41613_() + 1 > p.m_41741_()) return false;
            }
            return true;
        }

        /** Takes one item matching any option from the pool; returns a one-item stack of it or null. */
        private static ItemStack take(List<ItemStack> pool, List<ItemStack> options)
        {
            for (ItemStack option : options)
            {
                for (ItemStack p : pool)
                {
                    if (!p.m_41619_() && ItemStack.m_41656_(p, option) && (option.m_41783_() == null || ItemStack.m_150942_(p, option)))
                    {
                        ItemStack one = p.m_255036_(1);
                        p.m_41774_(1);
                        return one;
                    }
                }
            }
            return null;
        }

        private static ItemStack extract(List<Slot> sources, ItemStack like, int count)
        {
            ItemStack out = ItemStack.f_41583_;
            for (Slot s : sources)
            {
                if (count <= 0) break;
                ItemStack in = s.m_7993_();
                if (in.m_41619_() || !ItemStack.m_150942_(in, like)) continue;
                int n = Math.min(count, in.m_41613_());
                ItemStack taken = s.m_6201_(n);
                if (out.m_41619_()) out = taken;
                else out.m_41769_(taken.m_41613_());
                count -= n;
            }
            return out;
        }

        private static ItemStack insert(List<Slot> sources, ItemStack stack)
        {
            for (Slot s : sources)
            {
                ItemStack in = s.m_7993_();
                if (!in.m_41619_() && ItemStack.m_150942_(in, stack) && in.m_41613_() < in.m_41741_())
                {
                    int n = Math.min(stack.m_41613_(), in.m_41741_() - in.m_41613_());
                    in.m_41769_(n);
                    s.m_6654_();
                    stack.m_41774_(n);
                    if (stack.m_41619_()) return ItemStack.f_41583_;
                }
            }
            for (Slot s : sources)
            {
                if (s.m_7993_().m_41619_() && s.m_5857_(stack))
                {
                    s.m_5852_(stack);
                    return ItemStack.f_41583_;
                }
            }
            return stack;
        }
    }
}
