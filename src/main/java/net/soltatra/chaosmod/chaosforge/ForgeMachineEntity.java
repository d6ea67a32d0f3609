/*
 * Runs a multiblock forging terminal that holds 36 input slots, one output slot, a big-integer
 * energy buffer and a selected recipe. Each server tick, tick rolls the per-tick input counter and
 * audits or incrementally rescans the ForgeStructure. Once a scan succeeds it binds the ports,
 * then derives the State and retries attemptForge only when inventory or energy revisions have
 * moved since the last attempt. A static per-level registry of positions lets invalidateAt mark
 * nearby machines dirty when blocks change. snapshot builds the status tag kept client-side in
 * view, while the save and load methods persist items, energy, selection and counters.
 */
package net.soltatra.chaosmod.chaosforge;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.machine.MachineRecipeCache;
import net.soltatra.chaosmod.recipe.ChaosAnvilRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.items.ItemStackHandler;

public final class ForgeMachineEntity extends BlockEntity implements MenuProvider, IEnergyBE {
    /**
     * Inputs occupy slots 0 to 35, so the output index 36 is the slot right after them and SLOTS
     * counts all 37.
     */
    public static final int INPUTS = 36;
    public static final int OUTPUT = 36;
    public static final int SLOTS = 37;
    /**
     * Length of the window after a craft during which animationActive is true and an idle machine
     * reports COMPLETE instead of IDLE.
     */
    public static final int VISUAL_TICKS = 60;
    public enum State { UNFORMED, VALIDATING, IDLE, CHARGING, FORGING, COMPLETE, OUTPUT_BLOCKED, INSUFFICIENT_ENERGY, MISSING_INGREDIENTS, PAUSED, INVALID_STRUCTURE, UNLOADED, NO_RECIPE }
    /**
     * Positions are registered in onLoad and removed on unload or removal; the weak keys let a
     * level be collected without explicit cleanup.
     */
    private static final Map<Level, Set<BlockPos>> ACTIVE = new WeakHashMap<>();
    public final BigEnergyStorage energy = new BigEnergyStorage(this, ForgeConfig.capacity(), 0, 0);
    public final ItemStackHandler items = new ItemStackHandler(SLOTS) {
        // Only input slots accept insertion, and only stacks that some recipe requirement matches,
        // so the output slot rejects any insert through this handler.
        @Override public boolean isItemValid(int slot, ItemStack stack) { return slot >= 0 && slot < INPUTS && !stack.m_41619_() && acceptsIngredient(stack); }
        // The revision bumps even while loading, so a later attemptForge always sees restored
        // contents as a change.
        @Override protected void onContentsChanged(int slot) { inventoryRevision++; if (!loading) m_6596_(); }
    };
    public ForgeStructure structure;
    /**
     * Starts true so the first tick schedules a structure scan.
     */
    public boolean dirty = true;
    /**
     * Client-side copy of the last received snapshot tag; the client reads status from here rather
     * than from the fields below.
     */
    public CompoundTag view = new CompoundTag();
    private State state = State.UNFORMED;
    private ResourceLocation selected;
    private boolean requested;
    /**
     * The attempted values hold the revisions seen by the last attemptForge; setting one to -1
     * forces a retry because revisions start at 0 and only grow. nextValidation is the earliest
     * game time for a new scan.
     */
    private long inventoryRevision, energyRevision, attemptedInventory = -1, attemptedEnergy = -1, nextValidation;
    /**
     * Long.MIN_VALUE marks "never happened".
     */
    private long animationStarted = Long.MIN_VALUE, lastCraftTick = Long.MIN_VALUE, inputTick = Long.MIN_VALUE;
    /**
     * received counts energy accepted in the current tick and lastInput holds the previous tick's
     * total, both maintained by rollInput.
     */
    private BigInteger received = BigInteger.ZERO, lastInput = BigInteger.ZERO;
    private long crafts;
    private boolean loading;

    public ForgeMachineEntity(BlockPos pos, BlockState state) { super(ForgeContent.MACHINE_ENTITY.get(), pos, state); }
    /**
     * Returns an empty list when there is no level; select indexes into this list.
     */
    public List<ChaosAnvilRecipe> recipes() { return f_58857_ == null ? List.of() : MachineRecipeCache.sorted(f_58857_.m_7465_(), ChaosAnvilRecipe.Type.INSTANCE, 0, recipe -> 0); }
    /**
     * Requirements with a count of zero or less are ignored, and a single match in any recipe is
     * enough.
     */
    public boolean acceptsIngredient(ItemStack stack) { for (var recipe : recipes()) for (var requirement : recipe.requirements()) if (requirement.count() > 0 && requirement.ingredient().test(stack)) return true; return false; }
    /**
     * Gives null when there is no level or selection, or when the stored id no longer resolves to
     * a ChaosAnvilRecipe.
     */
    public ChaosAnvilRecipe selectedRecipe() { if (f_58857_ == null || selected == null) return null; var recipe = f_58857_.m_7465_().m_44043_(selected).orElse(null); return recipe instanceof ChaosAnvilRecipe anvil ? anvil : null; }
    public ResourceLocation selectedId() { return selected; }
    public State state() { return state; }
    public boolean requested() { return requested; }
    public long crafts() { return crafts; }
    /**
     * Ignored while a craft is requested or for an out-of-range index; clearing attemptedInventory
     * makes the next tick reconsider the new recipe.
     */
    public void select(int index) {
        if (requested) return;
        var recipes = recipes(); if (index < 0 || index >= recipes.size()) return;
        selected = recipes.get(index).m_6423_(); attemptedInventory = -1; m_6596_(); sync();
    }
    /**
     * Refuses on the client side, when already requested, without a valid recipe, or in the same
     * game tick as the last craft. The attempt runs at once, so a click can finish a craft
     * immediately.
     */
    public boolean start() {
        if (f_58857_ == null || f_58857_.f_46443_ || requested || selectedRecipe() == null || lastCraftTick == f_58857_.m_46467_()) return false;
        requested = true; attemptedInventory = attemptedEnergy = -1; m_6596_(); attemptForge(); sync(); return true;
    }
    /**
     * PAUSED sticks until start, because tick's idle branch skips a paused machine.
     */
    public void stop() { requested = false; state = State.PAUSED; m_6596_(); sync(); }
    @Override public Component m_5446_() { return Component.m_237115_("block.chaosmod.chaos_forge_terminal"); }
    @Override public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) { return new ForgeMenu(id, inventory, this); }
    @Override public void onLoad() { super.onLoad(); dirty = true; if (f_58857_ != null && !f_58857_.f_46443_) ACTIVE.computeIfAbsent(f_58857_, ignored -> new HashSet<>()).add(f_58858_.m_7949_()); }
    @Override public void m_7651_() { unregister(); super.m_7651_(); }
    @Override public void onChunkUnloaded() { unregister(); super.onChunkUnloaded(); }
    /**
     * Marking dirty means a reloaded machine must pass a fresh scan before it counts as formed.
     */
    private void unregister() { var positions = ACTIVE.get(f_58857_); if (positions != null) positions.remove(f_58858_); dirty = true; }
    /**
     * Registered positions whose chunk is not loaded or that no longer hold a machine are skipped
     * but stay registered. Resetting nextValidation to 0 lets the next ensureValidation rescan at
     * once instead of waiting out the 20-tick delay.
     */
    public static void invalidateAt(Level level, BlockPos origin) {
        var positions = ACTIVE.get(level); if (positions == null) return;
        for (var pos : List.copyOf(positions)) {
            if (!level.m_46805_(pos) || !(level.m_7702_(pos) instanceof ForgeMachineEntity machine)) continue;
            // Machines without a scanned structure react to any change within 70 blocks
            if (machine.structure != null ? machine.structure.contains(origin) : pos.m_123331_(origin) < 70 * 70) { machine.dirty = true; machine.nextValidation = 0; machine.attemptedInventory = -1; }
        }
    }
    /**
     * Any facing other than east, south or west, including north, uses no rotation.
     */
    private Rotation preferredRotation() { return switch (m_58900_().m_61143_(ForgeBlock.FACING)) { case EAST -> Rotation.CLOCKWISE_90; case SOUTH -> Rotation.CLOCKWISE_180; case WEST -> Rotation.COUNTERCLOCKWISE_90; default -> Rotation.NONE; }; }
    /**
     * A new scan starts only when none exists, or when the machine is dirty and the previous scan
     * has finished, and only once game time reaches nextValidation; a scan in progress is never
     * restarted. Setting dirty keeps formed false until the scan ends.
     */
    public void ensureValidation() { if (f_58857_ != null && !f_58857_.f_46443_ && (structure == null || dirty && structure.done()) && f_58857_.m_46467_() >= nextValidation) { structure = new ForgeStructure(f_58857_, f_58858_, preferredRotation()); dirty = true; state = State.VALIDATING; } }
    /**
     * Also requires the machine to still be the block entity at its own position in a loaded
     * chunk, with the structure's chunks loaded too.
     */
    public boolean formed() { return f_58857_ != null && !m_58901_() && f_58857_.m_46805_(f_58858_) && f_58857_.m_7702_(f_58858_) == this && !dirty && structure != null && structure.valid() && structure.chunksLoaded(); }

    /**
     * Order matters: input is rolled before anything reads it. Capacity is max(config, stored), so
     * lowering the configured capacity never drops stored energy. A failed budgeted audit marks
     * the machine dirty so that ensureValidation starts a rescan.
     */
    public static void tick(Level level, BlockPos pos, BlockState blockState, ForgeMachineEntity machine) {
        if (level.f_46443_) return;
        machine.rollInput(); machine.energy.setCapacity(ForgeConfig.capacity().max(machine.energy.getBigEnergyStored()));
        if (!machine.dirty && machine.structure != null && !machine.structure.audit(ForgeConfig.auditBudget())) machine.dirty = true;
        machine.ensureValidation();
        // step returns true on the call that finishes the scan; the 20-tick delay limits a failing
        // structure to one rescan per second.
        if (machine.structure != null && !machine.structure.done() && machine.structure.step(ForgeConfig.validationBudget())) {
            machine.dirty = !machine.structure.valid(); machine.nextValidation = level.m_46467_() + 20;
            if (!machine.dirty) { machine.bindPorts(); machine.attemptedInventory = -1; }
            machine.sync();
        }
        // Unformed machines report VALIDATING while scanning, UNLOADED when the scan stopped on
        // unloaded chunks, and INVALID_STRUCTURE otherwise.
        if (!machine.formed()) machine.state = machine.structure != null && !machine.structure.done() ? State.VALIDATING : machine.structure != null && machine.structure.status() == ForgeStructure.Status.UNLOADED ? State.UNLOADED : State.INVALID_STRUCTURE;
        else if (machine.requested) {
            // Retries happen only on a revision change or on leaving PAUSED or VALIDATING, so the
            // allocation work stays off ticks where nothing changed.
            if (!MachineControl.tick(machine)) machine.state = State.PAUSED;
            else if (machine.inventoryRevision != machine.attemptedInventory || machine.energyRevision != machine.attemptedEnergy || machine.state == State.PAUSED || machine.state == State.VALIDATING) machine.attemptForge();
        } else if (machine.state != State.PAUSED) { machine.state = machine.animationActive() ? State.COMPLETE : State.IDLE; }
        // Periodic resync every 10 ticks keeps client status fields such as Input current.
        if (level.m_46467_() % 10 == 0) machine.sync();
    }
    /**
     * Binds every energy port plus the item input and output positions; positions without a
     * ForgePortEntity are skipped.
     */
    private void bindPorts() { var list = new ArrayList<>(structure.energyPorts()); list.add(structure.itemInputPos()); list.add(structure.itemOutputPos()); for (var pos : list) if (f_58857_.m_7702_(pos) instanceof ForgePortEntity port) port.bind(f_58858_); }

    /**
     * Revisions are recorded before any check, so a failed attempt waits until items or energy
     * change. Nothing is consumed on any failing check; for example, a filled output slot yields
     * OUTPUT_BLOCKED with inputs intact.
     */
    public boolean attemptForge() {
        if (!requested || !formed()) return false; attemptedInventory = inventoryRevision; attemptedEnergy = energyRevision;
        var recipe = selectedRecipe(); if (recipe == null) { state = State.NO_RECIPE; return false; }
        if (!MachineControl.tick(this)) { state = State.PAUSED; return false; }
        if (!items.getStackInSlot(OUTPUT).m_41619_()) { state = State.OUTPUT_BLOCKED; return false; }
        int[] allocation = ForgeRecipePlan.allocate(items, recipe); if (allocation == null) { state = State.MISSING_INGREDIENTS; return false; }
        ItemStack result = recipe.m_5874_(new SimpleContainer(0), f_58857_.m_9598_());
        // The result must fit min(slot limit, max stack size): a result of 80 against a 64 limit
        // is blocked.
        if (result.m_41619_() || result.m_41613_() > Math.min(items.getSlotLimit(OUTPUT), result.m_41741_())) { state = State.OUTPUT_BLOCKED; return false; }
        if (energy.getBigEnergyStored().compareTo(ForgeConfig.RECIPE_COST) < 0) { state = State.INSUFFICIENT_ENERGY; return false; }
        // If energy cannot be consumed, the method returns without touching items or state.
        if (lastCraftTick == f_58857_.m_46467_() || !energy.consumeInternal(ForgeConfig.RECIPE_COST)) return false;
        // Each stack is copied, shrunk and set back, so the handler registers the change and bumps
        // inventoryRevision.
        for (int i = 0; i < allocation.length; i++) if (allocation[i] > 0) { ItemStack stack = items.getStackInSlot(i).m_41777_(); stack.m_41774_(allocation[i]); items.setStackInSlot(i, stack); }
        // Clearing requested means each start yields one craft. crafts saturates at
        // Long.MAX_VALUE, and energyRevision is bumped because the consumption bypassed receive.
        items.setStackInSlot(OUTPUT, result.m_41777_()); requested = false; energyRevision++; crafts = crafts == Long.MAX_VALUE ? crafts : crafts + 1; lastCraftTick = animationStarted = f_58857_.m_46467_(); state = State.COMPLETE; m_6596_(); sync();
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11671_, SoundSource.BLOCKS, 0.8F, 0.4F); return true;
    }
    // Keeps the previous tick's received energy only when the ticks are consecutive
    private void rollInput() { if (f_58857_ == null) return; var time = f_58857_.m_46467_(); if (inputTick != time) { lastInput = inputTick != Long.MIN_VALUE && time == inputTick + 1 ? received : BigInteger.ZERO; received = BigInteger.ZERO; inputTick = time; } }
    /**
     * Accepts the least of amount, the configured per-tick input minus received, the
     * MachineControl limit and free capacity. With a limit of 1000, 800 already received and only
     * 50 free, an offer of 500 takes 50. A simulation returns the same amount without storing it.
     */
    public BigInteger receive(BigInteger amount, boolean sim) { if (amount == null || amount.signum() <= 0 || !formed()) return BigInteger.ZERO; rollInput(); BigInteger remaining = ForgeConfig.input().subtract(received).max(BigInteger.ZERO); BigInteger accepted = MachineControl.inputLimitBig(this, amount.min(remaining)).min(ForgeConfig.capacity().subtract(energy.getBigEnergyStored()).max(BigInteger.ZERO)); if (!sim && accepted.signum() > 0) { energy.setEnergy(energy.getBigEnergyStored().add(accepted)); received = received.add(accepted); energyRevision++; m_6596_(); } return accepted; }
    /**
     * The window covers game times from animationStarted up to 59 ticks after it; a negative
     * difference counts as inactive.
     */
    public boolean animationActive() { return f_58857_ != null && animationStarted != Long.MIN_VALUE && f_58857_.m_46467_() - animationStarted >= 0 && f_58857_.m_46467_() - animationStarted < VISUAL_TICKS; }
    /**
     * Input reports the larger of this and the previous tick so the display does not fall to zero
     * right after rollover. Needed is floored at zero, and Progress is 10000 only in COMPLETE.
     */
    public CompoundTag snapshot() { CompoundTag tag = new CompoundTag(); rollInput(); tag.m_128379_("Valid", formed()); tag.m_128359_("State", state.name()); tag.m_128379_("Requested", requested); tag.m_128359_("Energy", getBigEnergyStored().toString()); tag.m_128359_("MaxEnergy", getBigMaxEnergyStored().toString()); tag.m_128359_("Input", received.max(lastInput).toString()); tag.m_128359_("InputLimit", ForgeConfig.input().toString()); tag.m_128359_("Cost", ForgeConfig.RECIPE_COST.toString()); tag.m_128359_("Needed", ForgeConfig.RECIPE_COST.subtract(getBigEnergyStored()).max(BigInteger.ZERO).toString()); tag.m_128405_("Duration", 0); tag.m_128405_("Progress", state == State.COMPLETE ? 10_000 : 0); tag.m_128356_("AnimationStarted", animationStarted); tag.m_128356_("Crafts", crafts); if (selected != null) tag.m_128359_("Recipe", selected.toString()); if (structure != null) { tag.m_128359_("Structure", structure.status().name()); tag.m_128359_("Error", structure.messageKey()); tag.m_128405_("Checked", structure.checked()); tag.m_128405_("Checks", structure.total()); tag.m_128359_("Rotation", structure.rotation().name()); if (structure.problemPos() != null) tag.m_128356_("Problem", structure.problemPos().m_121878_()); tag.m_128359_("Expected", structure.expected()); tag.m_128359_("Actual", structure.actual()); } return tag; }
    public void sync() { if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2); }
    /**
     * Clients get the snapshot status tag rather than the saved layout, so items are not in it.
     */
    @Override public CompoundTag m_5995_() { return snapshot(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    /**
     * Stored only in view; fields such as state keep their defaults on the client.
     */
    @Override public void handleUpdateTag(CompoundTag tag) { view = tag.m_6426_(); }
    @Override public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) { CompoundTag tag = packet.m_131708_(); if (tag != null) handleUpdateTag(tag); }
    /**
     * On the client the rotation from view wins over the block facing, and an unknown name leaves
     * the facing-based value. The box spans local corners 0,0,0 to 34,24,34, padded 2 below and 3
     * above, 5 on top.
     */
    @Override public AABB getRenderBoundingBox() { Rotation rotation = preferredRotation(); if (f_58857_ != null && f_58857_.f_46443_ && view.m_128441_("Rotation")) try { rotation = Rotation.valueOf(view.m_128461_("Rotation")); } catch (IllegalArgumentException ignored) {} var start = ForgeStructure.localToWorld(f_58858_, rotation, 0, 0, 0); var end = ForgeStructure.localToWorld(f_58858_, rotation, 34, 24, 34); return new AABB(Math.min(start.m_123341_(), end.m_123341_()) - 2, Math.min(start.m_123342_(), end.m_123342_()) - 2, Math.min(start.m_123343_(), end.m_123343_()) - 2, Math.max(start.m_123341_(), end.m_123341_()) + 3, Math.max(start.m_123342_(), end.m_123342_()) + 5, Math.max(start.m_123343_(), end.m_123343_()) + 3); }
    /**
     * Structure, revisions and state are not saved, so every load re-validates from scratch.
     */
    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); tag.m_128365_("Items", items.serializeNBT()); tag.m_128365_("Energy", energy.serializeNBT()); if (selected != null) tag.m_128359_("SelectedRecipe", selected.toString()); tag.m_128379_("Requested", requested); tag.m_128356_("AnimationStarted", animationStarted); tag.m_128356_("Crafts", crafts); }
    // The legacy "inventory" layout stored the output in slot 0 followed by the inputs
    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); loading = true; try { if (tag.m_128425_("Items", 10)) { for (int i = 0; i < SLOTS; i++) items.setStackInSlot(i, ItemStack.f_41583_); items.deserializeNBT(tag.m_128469_("Items")); } else if (tag.m_128425_("inventory", 10)) { for (int i = 0; i < SLOTS; i++) items.setStackInSlot(i, ItemStack.f_41583_); ItemStackHandler legacy = new ItemStackHandler(4); legacy.deserializeNBT(tag.m_128469_("inventory")); items.setStackInSlot(OUTPUT, legacy.getStackInSlot(0).m_41777_()); for (int i = 1; i < legacy.getSlots(); i++) items.setStackInSlot(i - 1, legacy.getStackInSlot(i).m_41777_()); } restoreEnergy(readEnergy(tag.m_128441_("Energy") ? tag.m_128423_("Energy") : tag.m_128423_("energyData"))); selected = ResourceLocation.m_135820_(tag.m_128461_("SelectedRecipe")); requested = tag.m_128471_("Requested"); animationStarted = tag.m_128441_("AnimationStarted") ? tag.m_128454_("AnimationStarted") : Long.MIN_VALUE; crafts = Math.max(0, tag.m_128454_("Crafts")); } finally { loading = false; dirty = true; attemptedEnergy = -1; attemptedInventory = -1; } }
    /**
     * Reads a compound with an "energy_big" string or a long "energy", or a bare numeric tag;
     * negative values clamp to zero and any other tag gives zero.
     */
    public static BigInteger readEnergy(Tag tag) { if (tag instanceof CompoundTag data) return data.m_128425_("energy_big", 8) ? BigEnergyMath.parseNonNegative(data.m_128461_("energy_big"), BigInteger.ZERO) : BigInteger.valueOf(Math.max(0L, data.m_128454_("energy"))); if (tag instanceof NumericTag numeric) return BigInteger.valueOf(Math.max(0L, numeric.m_7046_())); return BigInteger.ZERO; }
    /**
     * Capacity is raised to at least the value before it is stored, the same rule tick applies.
     */
    public void restoreEnergy(BigInteger value) { value = BigEnergyMath.nonNegative(value); energy.setCapacity(ForgeConfig.capacity().max(value)); energy.setEnergy(value); energyRevision++; m_6596_(); }
    @Override public BigInteger getBigEnergyStored() { return energy.getBigEnergyStored(); }
    @Override public BigInteger getBigMaxEnergyStored() { return energy.getBigMaxEnergyStored(); }
    @Override public long getLongEnergyStored() { return energy.getLongEnergyStored(); }
    @Override public long getLongMaxEnergyStored() { return energy.getLongMaxEnergyStored(); }
    /**
     * Negative values clamp to zero, and both overloads go through restoreEnergy, which also bumps
     * energyRevision.
     */
    @Override public void setClientEnergy(long energy) { setClientEnergy(BigInteger.valueOf(Math.max(0L, energy))); }
    @Override public void setClientEnergy(BigInteger energy) { restoreEnergy(energy); }
    @Override public Packet m_58483_() { return getUpdatePacket(); }
}
