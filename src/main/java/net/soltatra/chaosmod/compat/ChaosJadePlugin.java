/*
 * Feeds Jade block tooltips for the mod's machines, cables and storage blocks. The common
 * registration binds server-side providers, which copy live values into the synced tag sent to the
 * client. The client registration binds tooltip components to block classes, and each component
 * reads those values back. Each provider pairs a writer and a reader through one top-level key,
 * and a reader that finds no key adds nothing. The energy provider instead returns energy views,
 * following ports to the block entity that owns them and showing a cable's whole network.
 */
package net.soltatra.chaosmod.compat;

import java.math.BigInteger;
import java.util.List;

import net.soltatra.chaosmod.block.custom.WaterloggedCableBlock;
import net.soltatra.chaosmod.block.entity.NovaReactorPortEntity;
import net.soltatra.chaosmod.chaosforge.ForgeMachineEntity;
import net.soltatra.chaosmod.chaosforge.ForgePortEntity;
import net.soltatra.chaosmod.compression.CompressionBlock;
import net.soltatra.chaosmod.compression.CompressionPortEntity;
import net.soltatra.chaosmod.devourer.DevourerPortEntity;
import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.energy.network.EnergyNetwork;
import net.soltatra.chaosmod.energy.network.EnergyNetworkSavedData;
import net.soltatra.chaosmod.extractor.ExtractorBlock;
import net.soltatra.chaosmod.extractor.IndustrialExtractorEntity;
import net.soltatra.chaosmod.horizon.HorizonPortEntity;
import net.soltatra.chaosmod.industrial.RefineryBlock;
import net.soltatra.chaosmod.industrial.RefineryEntity;
import net.soltatra.chaosmod.industrial.RefineryPortEntity;
import net.soltatra.chaosmod.industrial.RefineryRecipes;
import net.soltatra.chaosmod.industrial.RefineryStructure;
import net.soltatra.chaosmod.inversion.InversionPortEntity;
import net.soltatra.chaosmod.machine.ProcessingMachineBlock;
import net.soltatra.chaosmod.machine.ProcessingMachineEntity;
import net.soltatra.chaosmod.matrix.MatrixBlock;
import net.soltatra.chaosmod.matrix.MatrixEntity;
import net.soltatra.chaosmod.matrix.MatrixPart;
import net.soltatra.chaosmod.matrix.MatrixPortEntity;
import net.soltatra.chaosmod.reprocessor.ReprocessorBlock;
import net.soltatra.chaosmod.reprocessor.ReprocessorPortEntity;
import net.soltatra.chaosmod.stellar.StellarPortEntity;
import net.soltatra.chaosmod.storage.DimensionalChestBlock;
import net.soltatra.chaosmod.storage.DimensionalChestEntity;
import net.soltatra.chaosmod.storage.NumberFormatter;
import net.soltatra.chaosmod.storage.StorageInterfaceBlock;
import net.soltatra.chaosmod.storage.StorageInterfaceEntity;
import net.soltatra.chaosmod.storage.VirtualStorage;
import net.soltatra.chaosmod.zenith.ZenithPortEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.Accessor;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.view.ClientViewGroup;
import snownee.jade.api.view.EnergyView;
import snownee.jade.api.view.IClientExtensionProvider;
import snownee.jade.api.view.IServerExtensionProvider;
import snownee.jade.api.view.ViewGroup;

/**
 * Jade readouts for the mod: the Forge providers from {@link ForgeJade}, an energy provider for the
 * custom {@code IEnergyBE} machines and the cable network, and dedicated providers for the multiblocks
 * and storage blocks.
 */
@WailaPlugin
public final class ChaosJadePlugin implements IWailaPlugin {

  @Override
  public void register(IWailaCommonRegistration reg) {
    // Forge providers are registered before the mod's own providers on the common side. Several
    // providers below are bound to BlockEntity.class, so they run for every block entity and must
    // filter by type themselves.
    ForgeJade.registerCommon(reg);
    reg.registerEnergyStorage(EnergyProvider.INSTANCE, BlockEntity.class);
    // Its server data is collected for any block entity, but its tooltip is only attached to
    // compression and reprocessor blocks in registerClient.
    reg.registerBlockDataProvider(NovaMachineryJade.INSTANCE, BlockEntity.class);
    reg.registerBlockDataProvider(RefineryProvider.INSTANCE, RefineryEntity.class);
    reg.registerBlockDataProvider(ProcessingMachineProvider.INSTANCE, ProcessingMachineEntity.class);
    reg.registerBlockDataProvider(MatrixProvider.INSTANCE, MatrixEntity.class);
    reg.registerBlockDataProvider(ExtractorProvider.INSTANCE, IndustrialExtractorEntity.class);
    reg.registerBlockDataProvider(CableProvider.INSTANCE, BlockEntity.class);
    reg.registerBlockDataProvider(DimensionalChestProvider.INSTANCE, DimensionalChestEntity.class);
    reg.registerBlockDataProvider(StorageInterfaceProvider.INSTANCE, StorageInterfaceEntity.class);
  }

  @Override
  public void registerClient(IWailaClientRegistration reg) {
    // Each server provider added in register has a client counterpart here. A provider without one
    // would sync data that no tooltip reads.
    ForgeJade.registerClient(reg);
    // Pairs with registerEnergyStorage above: the server builds the views and getClientGroups
    // turns them into FE readouts.
    reg.registerEnergyStorageClient(EnergyProvider.INSTANCE);
    reg.registerBlockComponent(NovaMachineryJade.INSTANCE, CompressionBlock.class);
    reg.registerBlockComponent(NovaMachineryJade.INSTANCE, ReprocessorBlock.class);
    reg.registerBlockComponent(RefineryProvider.INSTANCE, RefineryBlock.class);
    reg.registerBlockComponent(ProcessingMachineProvider.INSTANCE, ProcessingMachineBlock.class);
    reg.registerBlockComponent(MatrixProvider.INSTANCE, MatrixBlock.class);
    reg.registerBlockComponent(ExtractorProvider.INSTANCE, ExtractorBlock.class);
    reg.registerBlockComponent(CableProvider.INSTANCE, WaterloggedCableBlock.class);
    reg.registerBlockComponent(DimensionalChestProvider.INSTANCE, DimensionalChestBlock.class);
    reg.registerBlockComponent(StorageInterfaceProvider.INSTANCE, StorageInterfaceBlock.class);
  }

  /**
   * Supplies the energy bar for the mod's blocks. It resolves ports to their owners and shows
   * network totals for cables, and returns null when there is nothing to show.
   */
  enum EnergyProvider implements IServerExtensionProvider<BlockEntity, CompoundTag>,
      IClientExtensionProvider<CompoundTag, EnergyView> {
    INSTANCE;

    @Override
    public ResourceLocation getUid() {
      return new ResourceLocation("chaosmod", "long_energy");
    }

    @Override
    public int getDefaultPriority() {
      // Fixed default priority for this energy view, as the provider reports it to Jade.
      return -10000;
    }

    @Override
    public List<ViewGroup<CompoundTag>> getGroups(ServerPlayer player, ServerLevel level,
                                                  BlockEntity be, boolean showDetails) {
      // Ports show the energy of the machine they belong to instead of their own buffer.
      if (be instanceof RefineryPortEntity port) {
        // A refinery port may belong to a refinery or to an extractor. When the first owner is
        // null, the extractor owner is tried. If both are null, be becomes null, every later
        // instanceof check fails, and the method returns null.
        BlockEntity o = port.owner();
        if (o == null) o = port.extractorOwner();
        be = o;
      }
      // The order of these checks matters: each one reassigns be, and later checks test the
      // resolved owner. A forge port resolves to its owner before the ForgeMachineEntity check
      // below, so a port whose owner is a forge machine also gets no energy view.
      if (be instanceof StellarPortEntity port) be = port.owner();
      if (be instanceof HorizonPortEntity port) be = port.owner();
      if (be instanceof InversionPortEntity port) be = port.owner();
      if (be instanceof NovaReactorPortEntity port) be = port.controller();
      if (be instanceof CompressionPortEntity port) be = port.owner();
      if (be instanceof ReprocessorPortEntity port) be = port.owner();
      if (be instanceof MatrixPortEntity port) be = port.owner();
      if (be instanceof DevourerPortEntity port) be = port.resolveOwner();
      if (be instanceof ZenithPortEntity port) be = port.resolveOwner();
      if (be instanceof ForgePortEntity port) be = port.owner();
      if (be instanceof ForgeMachineEntity) return null; // forge machines get no energy view
      // A cable with no network, or a network of zero capacity, falls through to the IEnergyBE
      // check instead of returning early.
      if (be instanceof IEnergyCable) {
        // The network is looked up by the cable's block position in the level's saved network
        // data.
        EnergyNetwork net = EnergyNetworkSavedData.get(level).getManager().getNetworkForCable(be.m_58899_());
        if (net != null && net.getCapacity() > 0) {
          // Cables show the stored/capacity of their whole network.
          return List.of(new ViewGroup<>(List.of(EnergyView.of(net.getStoredEnergy(), net.getCapacity()))));
        }
      }
      // A machine whose maximum is 0 gets no bar, which avoids an empty 0 / 0 readout.
      if (be instanceof IEnergyBE long_ && long_.getLongMaxEnergyStored() > 0) {
        return List.of(new ViewGroup<>(List.of(EnergyView.of(
            long_.getLongEnergyStored(),
            long_.getLongMaxEnergyStored()))));
      }
      return null;
    }

    @Override
    public List<ClientViewGroup<EnergyView>> getClientGroups(Accessor<?> accessor,
                                                             List<ViewGroup<CompoundTag>> groups) {
      // Each server view is decoded with the unit "FE". Views that decode to null are dropped,
      // while the group structure is kept one to one.
      return groups.stream()
          .map(group -> new ClientViewGroup<>(group.views.stream()
              .map(view -> EnergyView.read(view, "FE"))
              .filter(java.util.Objects::nonNull)
              .toList()))
          .toList();
    }
  }

  enum RefineryProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    INSTANCE;
    @Override
    public net.minecraft.resources.ResourceLocation getUid() {
      return new net.minecraft.resources.ResourceLocation("chaosmod", "industrial_refinery");
    }

    /**
     * Formed is true only when the structure exists, is valid, and the refinery is not marked
     * dirty. With no structure, Capacity and Chambers fall back to 0.
     */
    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
      if (!(accessor.getBlockEntity() instanceof RefineryEntity refinery)) return;
      RefineryStructure structure = refinery.structure;
      CompoundTag view = new CompoundTag();
      view.m_128379_("Formed", structure != null && structure.valid() && !refinery.dirty);
      view.m_128405_("Stability", refinery.getMachineStability());
      view.m_128405_("Capacity", structure == null ? 0 : structure.capacity);
      view.m_128405_("Chambers", structure == null ? 0 : structure.chambers.size());
      data.m_128365_("IndustrialRefinery", view);
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
      CompoundTag data = accessor.getServerData();
      // Only present when the block entity was a RefineryEntity on the server.
      if (!data.m_128441_("IndustrialRefinery")) return;
      CompoundTag view = data.m_128469_("IndustrialRefinery");
      tooltip.add(Component.m_237115_(view.m_128471_("Formed") ?
          "gui.chaosmod.refinery.formed" : "gui.chaosmod.refinery.invalid"));
      // Shows capacity before chamber count, e.g. ": 4 / 6" for Capacity 4 and Chambers 6.
      tooltip.add(Component.m_237115_("gui.chaosmod.refinery.capacity").m_130946_(
          ": " + view.m_128451_("Capacity") + " / " + view.m_128451_("Chambers")));
      // Stability is an integer in hundredths of a percent: 9850 / 100.0 gives "98.50%".
      // Locale.ROOT keeps the decimal point a dot whatever the client's language.
      tooltip.add(Component.m_237115_("gui.chaosmod.refinery.stability").m_130946_(
          ": " + String.format(java.util.Locale.ROOT, "%.2f%%", view.m_128451_("Stability") / 100.0D)));
    }
  }

  enum ProcessingMachineProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    INSTANCE;
    @Override
    public ResourceLocation getUid() {
      return new ResourceLocation("chaosmod", "processing_machine");
    }

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
      if (!(accessor.getBlockEntity() instanceof ProcessingMachineEntity machine)) return;
      CompoundTag view = new CompoundTag();
      // Sends the effective tier rather than a stored one, so the tooltip shows whatever value the
      // entity computes at that moment.
      view.m_128405_("Tier", machine.getEffectiveTier());
      view.m_128405_("Stability", machine.getMachineStability());
      data.m_128365_("ProcessingMachine", view);
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
      CompoundTag data = accessor.getServerData();
      if (!data.m_128441_("ProcessingMachine")) return;
      CompoundTag view = data.m_128469_("ProcessingMachine");
      // Clamps the tier to 0..6 before indexing NAMES: a tier of 9 shows entry 6 and -1 shows
      // entry 0.
      int tier = Math.max(0, Math.min(6, view.m_128451_("Tier")));
      tooltip.add(Component.m_237113_("Tier: " + RefineryRecipes.NAMES[tier]));
      // Same hundredths-of-a-percent scaling and translation key as the refinery, e.g. 10000 shows
      // "100.00%".
      tooltip.add(Component.m_237115_("gui.chaosmod.refinery.stability").m_130946_(
          ": " + String.format(java.util.Locale.ROOT, "%.2f%%", view.m_128451_("Stability") / 100.0D)));
    }
  }

  /** Matrix: status message, then stored/capacity and max transfer when valid. */
  enum MatrixProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    INSTANCE;
    @Override
    public ResourceLocation getUid() {
      return new ResourceLocation("chaosmod", "stellar_energy_matrix");
    }

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
      if (!(accessor.getBlockEntity() instanceof MatrixEntity matrix)) return;
      // The whole snapshot is forwarded unchanged, so the keys read below (Message, Valid,
      // StoredEnergy, MaxCapacity, MaxTransfer) must match what buildSnapshot writes.
      data.m_128365_("StellarMatrix", matrix.buildSnapshot());
    }

    @Override
    public void appendTooltip(ITooltip tt, BlockAccessor accessor, IPluginConfig config) {
      CompoundTag data = accessor.getServerData();
      if (!data.m_128441_("StellarMatrix")) return;
      CompoundTag view = data.m_128469_("StellarMatrix");
      // The status message is always shown. The energy lines follow only when Valid is set.
      tt.add(Component.m_237113_(view.m_128461_("Message")));
      if (view.m_128471_("Valid")) {
        tt.add(Component.m_237113_("Energy: "
            + MatrixPart.formatEnergy(MatrixPart.readEnergy(view, "StoredEnergy")) + " / "
            + MatrixPart.formatEnergy(MatrixPart.readEnergy(view, "MaxCapacity"))));
        tt.add(Component.m_237113_("Max Transfer: " + MatrixPart.formatRate(view.m_128454_("MaxTransfer"))));
      }
    }
  }

  /** Industrial extractor: validity, chamber count/capacity, and stability. */
  enum ExtractorProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    INSTANCE;
    @Override
    public ResourceLocation getUid() {
      return new ResourceLocation("chaosmod", "industrial_extractor");
    }

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
      if (!(accessor.getBlockEntity() instanceof IndustrialExtractorEntity ex)) return;
      // Only the "View" sub-tag of the snapshot is synced. If it is absent, an empty tag is
      // stored, and the tooltip then reads Valid as false.
      data.m_128365_("IndustrialExtractor", ex.snapshot().m_128469_("View"));
    }

    @Override
    public void appendTooltip(ITooltip tt, BlockAccessor accessor, IPluginConfig config) {
      CompoundTag data = accessor.getServerData();
      if (!data.m_128441_("IndustrialExtractor")) return;
      CompoundTag view = data.m_128469_("IndustrialExtractor");
      boolean valid = view.m_128471_("Valid");
      // An invalid structure shows its error text, and the capacity and stability lines are
      // skipped.
      tt.add(Component.m_237113_(valid ? "Structure Valid" : "Invalid: " + view.m_128461_("Error")));
      if (valid) {
        tt.add(Component.m_237113_("Capacity: " + view.m_128451_("Capacity")
            + " / " + view.m_128451_("Chambers") + " Chambers"));
        tt.add(Component.m_237113_(String.format(java.util.Locale.ROOT,
            "Stability: %.2f%%", view.m_128451_("Stability") / 100.0)));
      }
    }
  }

  /** Dimensional chest: total stored / capacity, distinct types / max types, network connectivity. */
  enum DimensionalChestProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    INSTANCE;
    @Override
    public ResourceLocation getUid() {
      return new ResourceLocation("chaosmod", "dimensional_chest");
    }

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
      if (!(accessor.getBlockEntity() instanceof DimensionalChestEntity be)) return;
      VirtualStorage st = be.getStorage();
      // With no storage nothing is written, so the tooltip shows no chest lines at all rather than
      // zeros.
      if (st == null) return;
      CompoundTag view = new CompoundTag();
      // Stored and Capacity are long counts. Types and MaxTypes are int.
      view.m_128356_("Stored", st.getTotalCount());
      view.m_128356_("Capacity", st.getMaxCapacity());
      view.m_128405_("Types", st.getDistinctTypeCount());
      view.m_128405_("MaxTypes", st.getMaxTypes());
      view.m_128379_("Net", be.isNetworkConnected());
      data.m_128365_("DimChest", view);
    }

    @Override
    public void appendTooltip(ITooltip tt, BlockAccessor accessor, IPluginConfig config) {
      CompoundTag data = accessor.getServerData();
      if (!data.m_128441_("DimChest")) return;
      CompoundTag view = data.m_128469_("DimChest");
      // Counts are shown in compact form through NumberFormatter on both sides of the slash.
      tt.add(Component.m_237113_("Stored: " + NumberFormatter.formatCompact(view.m_128454_("Stored"))
          + " / " + NumberFormatter.formatCompact(view.m_128454_("Capacity"))));
      tt.add(Component.m_237113_("Types: " + view.m_128451_("Types") + " / " + view.m_128451_("MaxTypes")));
      tt.add(Component.m_237113_("Network: " + (view.m_128471_("Net") ? "Connected" : "Standalone")));
    }
  }

  /** Storage interface: target name, online/offline network state and mode. */
  enum StorageInterfaceProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    INSTANCE;
    @Override
    public ResourceLocation getUid() {
      return new ResourceLocation("chaosmod", "storage_interface");
    }

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
      if (!(accessor.getBlockEntity() instanceof StorageInterfaceEntity be)) return;
      CompoundTag view = new CompoundTag();
      view.m_128359_("Target", be.getTargetName());
      view.m_128379_("Online", be.isOnline());
      // Only the mode's language suffix is sent. The client builds the translation key from it
      // below.
      view.m_128359_("Mode", be.getMode().langSuffix);
      data.m_128365_("StorageIface", view);
    }

    @Override
    public void appendTooltip(ITooltip tt, BlockAccessor accessor, IPluginConfig config) {
      CompoundTag data = accessor.getServerData();
      if (!data.m_128441_("StorageIface")) return;
      CompoundTag view = data.m_128469_("StorageIface");
      tt.add(Component.m_237113_("Target: " + view.m_128461_("Target")));
      tt.add(Component.m_237113_("Network: " + (view.m_128471_("Online") ? "Online" : "Offline")));
      // The key is "gui.chaosmod.storage.mode." plus the synced suffix, so each mode needs a
      // matching language entry.
      tt.add(Component.m_237115_("gui.chaosmod.storage.mode." + view.m_128461_("Mode")));
    }
  }

  /** Energy cable: the whole network's stored and total capacity. */
  enum CableProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    INSTANCE;

    @Override
    public ResourceLocation getUid() {
      return new ResourceLocation("chaosmod", "energy_cable");
    }

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
      if (!(accessor.getBlockEntity() instanceof IEnergyCable)) return;
      // The network lookup needs a ServerLevel, so on any other level no data is written.
      if (!(accessor.getLevel() instanceof ServerLevel level)) return;
      // Uses the accessor's position for the network lookup. A cable that is not yet in any
      // network writes nothing.
      EnergyNetwork net = EnergyNetworkSavedData.get(level).getManager().getNetworkForCable(accessor.getPosition());
      if (net == null) return;
      CompoundTag view = new CompoundTag();
      // Totals are sent as decimal strings of BigInteger values, so values beyond the long range
      // survive the sync unchanged.
      view.m_128359_("Stored", net.getStoredEnergyBig().toString());
      view.m_128359_("Capacity", net.getCapacityBig().toString());
      view.m_128405_("CableCount", net.getCables().size());
      data.m_128365_("ChaosCableNet", view);
    }

    @Override
    public void appendTooltip(ITooltip tt, BlockAccessor accessor, IPluginConfig config) {
      CompoundTag data = accessor.getServerData();
      if (!data.m_128441_("ChaosCableNet")) return;
      CompoundTag view = data.m_128469_("ChaosCableNet");
      // Parsed back from the strings written in appendServerData. The key check above guarantees
      // the tag exists.
      BigInteger stored = new BigInteger(view.m_128461_("Stored"));
      BigInteger cap = new BigInteger(view.m_128461_("Capacity"));
      int cables = view.m_128451_("CableCount");
      // Singular for exactly one cable: 1 gives "(1 cable)", and 3 gives "(3 cables)".
      tt.add(Component.m_237113_("Cable Network (" + cables + (cables == 1 ? " cable)" : " cables)")));
      // Both the stored and capacity totals go through the same smart formatter, so the two sides
      // use the same style.
      tt.add(Component.m_237113_("Stored: " + BigEnergyMath.formatEnergySmart(stored)
          + " / " + BigEnergyMath.formatEnergySmart(cap)));
    }
  }
}
