/*
 * Exposes a reactor controller's energy, waste fluid and item slots through a port block, and the
 * port's block type decides which of these it offers. A controller attaches through canBind and
 * bind and detaches through unbind. Each change of controller invalidates the cached handlers, so
 * rawCapability builds new ones for the next query. Every handler checks on each call that the
 * controller it captured is still bound here and still owns this port, and otherwise offers
 * nothing. The isInput flag is saved in NBT and mirrored into the block's OUTPUT property; it
 * decides whether the item port takes in fuel and coolant or gives out dust.
 */
package net.soltatra.chaosmod.block.entity;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.custom.NovaReactorPortBlock;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.reactor.ReactorExpansionContent;
import net.soltatra.chaosmod.reprocessor.ReprocessorContent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;

public class NovaReactorPortEntity extends BlockEntity {
    /**
     * Defaults to input; when loading a tag that has no isInput key, it is derived from the
     * block's OUTPUT property instead.
     */
    private boolean isInput = true; 

    /**
     * Cleared by unbind, by invalidateCaps and by the item-capability listener registered in
     * rawCapability.
     */
    private NovaReactorControllerEntity boundController;
    /**
     * Each cached handler starts empty. Once invalidated it reports not present, so rawCapability
     * builds a new one on the next query.
     */
    private LazyOptional<IEnergyStorage> boundEnergy = LazyOptional.empty();
    private LazyOptional<IItemHandler> boundItems = LazyOptional.empty();
    private LazyOptional<IFluidHandler> boundWaste = LazyOptional.empty();
    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    public NovaReactorPortEntity(BlockPos pPos, BlockState pState) {
        this(ModBlockEntities.NOVA_PORT_BE.get(), pPos, pState);
    }

    protected NovaReactorPortEntity(BlockEntityType<?> type, BlockPos pPos, BlockState pState) {
        super(type, pPos, pState);
    }

    /**
     * Returns the bound controller only while its m_58901_ is false and it still owns this
     * position; a stale binding yields null here but stays stored.
     */
    public NovaReactorControllerEntity controller() {
        return boundController != null && !boundController.m_58901_() && boundController.ownsPort(f_58858_) ? boundController : null;
    }

    /**
     * A port can be claimed when it is free, already held by this controller, or held by a
     * controller that is m_58901_ or no longer owns it, so a dead binding never blocks a new one.
     */
    public boolean canBind(NovaReactorControllerEntity controller) {
        return boundController == null || boundController == controller
                || boundController.m_58901_() || !boundController.ownsPort(f_58858_);
    }

    public void bind(NovaReactorControllerEntity controller) {
        // Binding the same controller again keeps the existing handlers. Switching controllers
        // invalidates the old handlers first, so holders of the old LazyOptionals are notified
        // before the new controller is set.
        if (boundController != controller) {
            boundItems.invalidate();
            boundItems = LazyOptional.empty();
            boundEnergy.invalidate();
            boundEnergy = LazyOptional.empty();
            boundWaste.invalidate();
            boundWaste = LazyOptional.empty();
            sideAccess.invalidate();
            boundController = controller;
        }
    }

    public void unbind(NovaReactorControllerEntity controller) {
        // Only the currently bound controller can release the port; a call from any other
        // controller is ignored, so an old controller cannot detach a newer one.
        if (boundController == controller) {
            boundItems.invalidate();
            boundItems = LazyOptional.empty();
            boundEnergy.invalidate();
            boundEnergy = LazyOptional.empty();
            boundWaste.invalidate();
            boundWaste = LazyOptional.empty();
            sideAccess.invalidate();
            boundController = null;
        }
    }

    public void toggleIO() {
        // Only item ports have a direction, and the flip never runs when the level's f_46443_ is
        // set. After flipping, the block state is updated and m_6596_ is called.
        if (!m_58900_().m_60713_(ModBlocks.NOVA_REACTOR_ITEM_PORT.get())
                || (f_58857_ != null && f_58857_.f_46443_)) return;
        isInput = !isInput;
        syncVisualMode();
        m_6596_();
    }

    private void syncVisualMode() {
        // Writes nothing unless a level exists, its f_46443_ is false, m_46805_ holds for this
        // position, and the block entity there is this instance.
        if (f_58857_ == null || f_58857_.f_46443_ || !f_58857_.m_46805_(f_58858_)
                || f_58857_.m_7702_(f_58858_) != this) return;
        BlockState state = m_58900_();
        if (!state.m_60713_(ModBlocks.NOVA_REACTOR_ITEM_PORT.get())
                || !state.m_61138_(NovaReactorPortBlock.OUTPUT)) return;
        // OUTPUT is the inverse of isInput, so an input port shows OUTPUT false.
        BlockState next = state.m_61124_(NovaReactorPortBlock.OUTPUT, !isInput);
        if (next != state) {
            // The block is replaced only when the property actually changes, but the m_7260_
            // update below is sent in both cases.
            f_58857_.m_7731_(f_58858_, next, 3);
        }
        f_58857_.m_7260_(f_58858_, next, next, 3);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Reapplies the stored mode to the block when the entity joins the level; an earlier sync
        // from load may have returned early.
        syncVisualMode();
    }

    @Override
    public CompoundTag m_5995_() { // getUpdateTag
        return m_187482_(); // saveWithFullMetadata
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public boolean isInput() {
        return isInput;
    }

    // --- NBT ---

    @Override
    protected void m_183515_(CompoundTag pTag) {
        super.m_183515_(pTag);
        pTag.m_128379_("isInput", isInput);
    }

    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        // A tag without the key falls back to the block state: OUTPUT true loads as output, and a
        // missing property counts as false, which gives input.
        isInput = pTag.m_128441_("isInput")
                ? pTag.m_128471_("isInput")
                : !m_58900_().m_61145_(NovaReactorPortBlock.OUTPUT).orElse(false);
        syncVisualMode();
    }

    // --- Capabilities ---

    @Override
    public void invalidateCaps() {
        // Drops every handler and the controller link. The cached fields are not reset to empty,
        // but invalidated optionals report not present, so a later query would rebuild them.
        super.invalidateCaps();
        sideAccess.invalidate();
        boundItems.invalidate();
        boundEnergy.invalidate();
        boundWaste.invalidate();
        boundController = null;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    private <T> LazyOptional<T> rawCapability(Capability<T> cap, Direction side) {
        // With no level, or no controller that is live and owns this port, the port offers only
        // the base capabilities.
        if (f_58857_ == null) return LazyOptional.empty();

        // Captured locally so each handler built below compares against this exact controller,
        // even after boundController changes.
        NovaReactorControllerEntity controller = boundController;
        if (controller == null || controller.m_58901_() || !controller.ownsPort(f_58858_)) return super.getCapability(cap, side);

        if (cap == ForgeCapabilities.ENERGY && m_58900_().m_60713_(ModBlocks.NOVA_REACTOR_ENERGY_PORT.get())) {
            if (!boundEnergy.isPresent()) {
                // The handler holds no energy of its own; every query and extraction is forwarded
                // to the controller while valid() holds.
                boundEnergy = LazyOptional.of(() -> new BigEnergyStorage(0L, 0L, 0L) {
                    private boolean valid() {
                        return boundController == controller && !controller.m_58901_()
                                && controller.ownsPort(f_58858_);
                    }

                    @Override
                    public boolean canReceive() {
                        // Energy can only leave the reactor through this port.
                        return false;
                    }

                    @Override
                    public boolean canExtract() {
                        return valid();
                    }

                    @Override
                    public long extractEnergyLong(long maxExtract, boolean simulate) {
                        return valid() ? controller.extractReactorEnergy(maxExtract, simulate) : 0L;
                    }

                    @Override
                    public int extractEnergy(int maxExtract, boolean simulate) {
                        return (int) extractEnergyLong(maxExtract, simulate);
                    }

                    @Override
                    public long getLongEnergyStored() {
                        return valid() ? controller.getLongEnergyStored() : 0L;
                    }

                    @Override
                    public long getLongMaxEnergyStored() {
                        return valid() ? controller.getLongMaxEnergyStored() : 0L;
                    }

                    @Override
                    public int getEnergyStored() {
                        // Clamps the long totals for callers of the int API; for example,
                        // 3,000,000,000 stored reports Integer.MAX_VALUE.
                        return (int) Math.min(Integer.MAX_VALUE, getLongEnergyStored());
                    }

                    @Override
                    public int getMaxEnergyStored() {
                        return (int) Math.min(Integer.MAX_VALUE, getLongMaxEnergyStored());
                    }
                });
            }
            return boundEnergy.cast();
        }

        if (cap == ForgeCapabilities.FLUID_HANDLER && m_58900_().m_60713_(ReactorExpansionContent.WASTE_PORT.get())) {
            if (!boundWaste.isPresent()) {
                boundWaste = LazyOptional.of(() -> new IFluidHandler() {
                    private boolean valid() {
                        // Waste is exposed as fluid only while the controller is in external-waste
                        // mode; otherwise it leaves as exotic dust through an item port.
                        return boundController == controller && !controller.m_58901_()
                                && controller.ownsPort(f_58858_) && controller.isExternalWaste();
                    }

                    @Override
                    public int getTanks() {
                        return 1;
                    }

                    @Override
                    public FluidStack getFluidInTank(int tank) {
                        // Reports the controller's internal waste as one NOVA_WASTE tank, clamped
                        // to int; any other tank index, or an invalid binding, gives an empty
                        // stack.
                        return tank == 0 && valid() ? new FluidStack(ReprocessorContent.NOVA_WASTE.get(),
                                (int) Math.min(Integer.MAX_VALUE, controller.getLongInternalWaste())) : FluidStack.EMPTY;
                    }

                    @Override
                    public int getTankCapacity(int tank) {
                        return tank == 0 ? NovaReactorScale.integer(controller.getLongMaxWaste()) : 0;
                    }

                    @Override
                    public boolean isFluidValid(int tank, FluidStack stack) {
                        // The tank only drains: it rejects every fluid and fills nothing.
                        return false;
                    }

                    @Override
                    public int fill(FluidStack resource, FluidAction action) {
                        return 0;
                    }

                    @Override
                    public FluidStack drain(FluidStack resource, FluidAction action) {
                        // A drain for a specific fluid proceeds only if ReprocessorContent.isWaste
                        // accepts it, and then drains by amount.
                        return ReprocessorContent.isWaste(resource) ? drain(resource.getAmount(), action) : FluidStack.EMPTY;
                    }

                    @Override
                    public FluidStack drain(int maxDrain, FluidAction action) {
                        // The controller decides how much is removed. The simulate flag is passed
                        // through, so a simulated drain reports the amount without changing the
                        // reactor.
                        int taken = valid() ? controller.drainWaste(maxDrain, action.simulate()) : 0;
                        return taken > 0 ? new FluidStack(ReprocessorContent.NOVA_WASTE.get(), taken) : FluidStack.EMPTY;
                    }
                });
            }
            return boundWaste.cast();
        }

        if (cap == ForgeCapabilities.ITEM_HANDLER && m_58900_().m_60713_(ModBlocks.NOVA_REACTOR_ITEM_PORT.get())) {
            // Returning the live handler here means the listener below is added only when a new
            // handler is built.
            if (boundItems.isPresent()) return boundItems.cast();

            // slot 0: blackhole (input fuel only)
            // slot 1: nova bar  (input coolant only)
            // slot 2: exotic dust (output only)
            boundItems = LazyOptional.of(() -> new IItemHandler() {
                private boolean valid() {
                    return boundController == controller && controller.ownsPort(f_58858_);
                }

                @Override
                public int getSlots() {
                    return 3;
                }

                @Override
                @NotNull
                public ItemStack getStackInSlot(int slot) {
                    // Slot 2 shows one exotic dust when this is an output port and the controller,
                    // in internal-waste mode, holds at least 5000 waste; this matches what
                    // extractItem would return.
                    if (valid() && slot == 2 && !isInput && !controller.isExternalWaste()
                            && controller.getLongInternalWaste() >= 5000L) {
                        return new ItemStack(ModItems.EXOTIC_DUST.get(), 1);
                    }
                    return ItemStack.f_41583_;
                }

                @Override
                public int getSlotLimit(int slot) {
                    return 64;
                }

                @Override
                public boolean isItemValid(int slot, @NotNull ItemStack stack) {
                    // Output ports reject everything, and input ports accept only the matching
                    // item in each slot.
                    if (!valid() || !isInput) return false;
                    if (slot == 0 && stack.m_150930_(ModItems.BLACKHOLE.get())) return true;
                    if (slot == 1 && stack.m_150930_(ModItems.NOVA_BAR.get())) return true;
                    return false;
                }

                @Override
                @NotNull
                public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
                    if (!isInput || boundController != controller
                            || !controller.ownsPort(f_58858_) || !isItemValid(slot, stack)) {
                        return stack;
                    }

                    if (stack.m_150930_(ModItems.BLACKHOLE.get())) {
                        // Each blackhole adds 10000 fuel, so the free space divided by 10000
                        // (rounded down) caps the count. With max 100000 and 75000 stored, the
                        // space of 25000 allows 2 items, and a stack of 5 leaves a remainder of 3.
                        long space = Math.max(0L, controller.getLongMaxFuel() - controller.getLongInternalFuel());
                        int maxItemsToConsume = NovaReactorScale.integer(space / 10000L);
                        int itemsToTake = Math.min(stack.m_41613_(), maxItemsToConsume);
                        if (itemsToTake > 0) {
                            // Only a real insert changes the controller; a simulated insert
                            // returns the same remainder.
                            if (!simulate) {
                                controller.addInternalFuel(itemsToTake * 10000);
                            }
                            ItemStack remainder = stack.m_41777_();
                            remainder.m_41774_(itemsToTake);
                            return remainder;
                        }
                    } else if (stack.m_150930_(ModItems.NOVA_BAR.get())) {
                        long space = Math.max(0L, controller.getLongMaxCoolant() - controller.getLongInternalCoolant());
                        // Nova bars use the same scheme at 5000 coolant each; for example, 12000
                        // free space takes 2 bars.
                        int maxItemsToConsume = NovaReactorScale.integer(space / 5000L);
                        int itemsToTake = Math.min(stack.m_41613_(), maxItemsToConsume);
                        if (itemsToTake > 0) {
                            if (!simulate) {
                                controller.addInternalCoolant(itemsToTake * 5000);
                            }
                            ItemStack remainder = stack.m_41777_();
                            remainder.m_41774_(itemsToTake);
                            return remainder;
                        }
                    }
                    // When there is no room for even one item, the whole stack is returned and
                    // nothing is inserted.
                    return stack;
                }

                @Override
                @NotNull
                public ItemStack extractItem(int slot, int amount, boolean simulate) {
                    // Dust comes only from slot 2 of an output port whose controller keeps waste
                    // internally, and each call yields at most one item, whatever the amount asked
                    // for.
                    if (boundController != controller
                            || !controller.ownsPort(f_58858_)
                            || controller.isExternalWaste() || isInput || slot != 2 || amount < 1) {
                        return ItemStack.f_41583_;
                    }
                    if (controller.getLongInternalWaste() >= 5000L) {
                        // Each dust costs 5000 waste; a simulated extract reports the dust without
                        // consuming any waste.
                        if (!simulate) controller.consumeWaste(5000L);
                        return new ItemStack(ModItems.EXOTIC_DUST.get(), 1);
                    }
                    return ItemStack.f_41583_;
                }
            });
            // Registered each time an item handler is built. When the controller's item capability
            // is invalidated while still bound here, the port drops its binding and its item and
            // waste handlers.
            controller.getCapability(ForgeCapabilities.ITEM_HANDLER).addListener(unused -> {
                // The item field is invalidated but not replaced, so its isPresent check fails and
                // the next query builds a new handler.
                if (boundController != controller) return;
                boundItems.invalidate();
                boundWaste.invalidate();
                boundWaste = LazyOptional.empty();
                sideAccess.invalidate();
                boundController = null;
            });
            return boundItems.cast();
        }

        return super.getCapability(cap, side);
    }

    @Override
    public Packet m_58483_() { // getUpdatePacket
        return getUpdatePacket();
    }
}
