// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab, written from chaosmod's calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** A creative inventory tab: a title, an icon and the items its generator lists. */
public class CreativeModeTab
{
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();

    private CreativeModeTab(Builder builder)
    {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
    }

    /** builder */
    public static Builder m_257815_()
    {
        return new Builder();
    }

    public Component getDisplayName()
    {
        return displayName;
    }

    public ItemStack getIconItem()
    {
        return iconGenerator.get();
    }

    /** Runs the generator and keeps what it listed (host-internal; also what a tab contents event adds to). */
    public Collection<ItemStack> buildContents()
    {
        List<ItemStack> items = new ArrayList<>();
        displayItemsGenerator.m_257865_(new ItemDisplayParameters(), new Output()
        {
            @Override
            public void m_246267_(ItemStack stack, TabVisibility visibility)
            {
                // Every stack is kept whatever its count, repeats or visibility; Minecraft throws
                // on a stack whose count isn't 1 or on a repeated stack, and sends stacks to the
                // tab or the search list by visibility.
                items.add(stack);
            }
        });
        displayItems = items;
        return Collections.unmodifiableList(items);
    }

    /** Host-internal: adds what BuildCreativeModeTabContentsEvent listeners gave. */
    public void standinAppend(Collection<ItemStack> stacks)
    {
        List<ItemStack> items = new ArrayList<>(displayItems);
        items.addAll(stacks);
        displayItems = items;
    }

    public Collection<ItemStack> getDisplayItems()
    {
        return Collections.unmodifiableList(displayItems);
    }

    public static class Builder
    {
        private Component displayName = Component.m_237119_();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {};

        /** title */
        public Builder m_257941_(Component title)
        {
            this.displayName = title;
            return this;
        }

        /** icon */
        public Builder m_257737_(Supplier<ItemStack> icon)
        {
            this.iconGenerator = icon;
            return this;
        }

        /** displayItems */
        public Builder m_257501_(DisplayItemsGenerator generator)
        {
            this.displayItemsGenerator = generator;
            return this;
        }

        /** build */
        public CreativeModeTab m_257652_()
        {
            return new CreativeModeTab(this);
        }
    }

    /**
     * Empty here; Minecraft's parameters carry the enabled features, the operator permission and
     * registry lookups.
     */
    public static final class ItemDisplayParameters
    {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator
    {
        /** accept */
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    public enum TabVisibility
    {
        PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY
    }

    public interface Output
    {
        /** accept(stack, visibility) */
        void m_246267_(ItemStack stack, TabVisibility visibility);

        /** accept(stack) */
        default void m_246342_(ItemStack stack)
        {
            m_246267_(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        /** accept(item) */
        default void m_246326_(ItemLike item)
        {
            m_246267_(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }
}
