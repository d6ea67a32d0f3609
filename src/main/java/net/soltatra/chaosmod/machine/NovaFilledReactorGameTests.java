/*
 * Game tests that build filled Nova reactors through EnergyRebalanceGameTests.build, and usually
 * prime them with ready, then change blocks, ports or control state before checking fuel, coolant,
 * heat and energy after a tick. Each test builds its own reactor or battery. Structure changes are
 * followed by forceStructureCheck or a tick before isAssembled is read, so the check sees the
 * edited blocks. The filled helper builds NovaReactorLayout objects directly, so thermal numbers
 * can be compared without placing any blocks. Other checks call NovaThermodynamics and
 * MachineControl directly, and cover extractor drop tables and every battery tier.
 */
package net.soltatra.chaosmod.machine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.AbstractBatteryEntity;
import net.soltatra.chaosmod.block.entity.AbstractExtractorEntity;
import net.soltatra.chaosmod.block.entity.ChaoticExtractorEntity;
import net.soltatra.chaosmod.block.entity.NovaExtractorEntity;
import net.soltatra.chaosmod.block.entity.NovaReactorControllerEntity;
import net.soltatra.chaosmod.block.entity.NovaReactorLayout;
import net.soltatra.chaosmod.block.entity.NovaReactorPortEntity;
import net.soltatra.chaosmod.block.entity.NovaThermodynamics;
import net.soltatra.chaosmod.block.entity.ZenithExtractorEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.reactor.ReactorExpansionContent;
import net.soltatra.chaosmod.screen.NovaReactorMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class NovaFilledReactorGameTests {
    /**
     * Legacy Target and Dial arrays are written straight into the controller state, so the reactor
     * has to ignore them on its own. The fuel snapshot taken before the second tick shows that
     * Enabled=false still stops consumption.
     */
    @GameTest(m_177046_ = "control_test") public static void reactorIgnoresLegacyCalibration(GameTestHelper h){var r=EnergyRebalanceGameTests.build(h,5,3);EnergyRebalanceGameTests.ready(r);CompoundTag c=MachineControl.state(r);
        c.m_128385_("Target",new int[5]);c.m_128385_("Dial",new int[]{1000,1000,1000,1000,1000});h.m_246336_(!MachineControl.supportsCalibration(r)&&MachineControl.efficiency(r)==1,"Old calibration cannot penalize reactor");
        h.m_246336_(!MachineControl.snapshot(r).m_128441_("Dial"),"Reactor snapshot excludes calibration editor");r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());
        h.m_246336_(r.getLongEnergyStored()>47_000_000L,"Reactor output independent of legacy calibration");c.m_128379_("Enabled",false);int fuel=r.getInternalFuel();r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());
        h.m_246336_(fuel==r.getInternalFuel(),"Machine Controller shutdown still gates reaction");h.m_177412_();}

    @GameTest(m_177046_ = "control_test") public static void diagnosticsDropsAndMeltdownScale(GameTestHelper h){
        List<AbstractExtractorEntity>extractors=List.of(new NovaExtractorEntity(BlockPos.f_121853_,ModBlocks.NOVA_EXTRACTOR.get().m_49966_()),
            new ZenithExtractorEntity(BlockPos.f_121853_,ModBlocks.ZENITH_EXTRACTOR.get().m_49966_()),
            new ChaoticExtractorEntity(BlockPos.f_121853_,ModBlocks.CHAOTIC_EXTRACTOR.get().m_49966_()));
        // Every extractor tier needs a non-empty table in which each drop has positive weight, a
        // positive minimum and a maximum no smaller than that minimum.
        for(int i=0;i<extractors.size();i++){List<AbstractExtractorEntity.ExtractorDrop>drops=extractors.get(i).extractionDrops();
            h.m_246336_(!drops.isEmpty()&&drops.stream().allMatch(d->d.weight()>0&&d.minAmount()>0&&d.maxAmount()>=d.minAmount()),"Extractor table uses valid weighted resource quantities");
            h.m_246336_(drops.stream().noneMatch(d->d.item().m_5456_()==ModItems.ANTIMATTER.get()),"Antimatter remains produced by the dedicated Matter Inversion Chamber, as established by the inversion update");}
        // Sizes 3, 5, ..., 13 give radii 15, 21, ..., 45, so each step of two blocks in size adds
        // 6 to the radius.
        for(int size=3;size<=13;size+=2){h.m_246336_(NovaThermodynamics.meltdownRadius(size)==15+3*(size-3),"Size-dependent terrain radius");
            h.m_246336_(NovaThermodynamics.meltdownStrength(size)>0&&NovaThermodynamics.meltdownStrength(size)<=25,"Explosion strength bounded");}
        NovaThermodynamics.Step step=NovaThermodynamics.step(26_000.0,24_000.0,1050.0,750.0,3.0,3.0);
        // The constant 150_300 is (26_000 + 24_000) * 3 + (1050 - 750). The new core and casing
        // values times 3, plus the reported passive loss, must add back to that total within 1e-6.
        h.m_246336_(step.passive()>0&&Math.abs((step.core()+step.casing())*3-(150_300-step.passive()))<0.000001,"Reported passive loss matches energy balance");
        var r=EnergyRebalanceGameTests.build(h,5,3);EnergyRebalanceGameTests.ready(r);r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());
        // Opens the reactor menu after one tick so that metrics 46 and 48 hold live values, and 48
        // must fall in 1..100.
        NovaReactorMenu menu=(NovaReactorMenu)r.m_7208_(1,h.m_177368_().m_150109_(),h.m_177368_());
        h.m_246336_(menu.metric(46)>0&&menu.metric(48)>0&&menu.metric(48)<=100,"Live passive and cooling utilization metrics");h.m_177412_();}

    @GameTest(m_177046_ = "control_test") public static void strictConstructionMutations(GameTestHelper h){
        // The controller position offset by 2 is the centre of the 5-wide reactor. Each of the
        // nine scenarios starts from a fresh, valid build and then applies one structural change.
        for(int scenario=0;scenario<9;scenario++){var r=EnergyRebalanceGameTests.build(h,5,3);BlockPos c=r.m_58899_().m_122020_(2);h.m_246336_(r.isAssembled(),"Baseline diagonal columns valid");ServerLevel level=h.m_177100_();
            switch(scenario){case 0->level.m_7731_(c,Blocks.f_50016_.m_49966_(),2); case 1->level.m_7731_(c.m_122029_(),ModBlocks.NOVA_REACTOR_CORE.get().m_49966_(),2);
                case 2->level.m_7731_(c.m_7918_(-1,0,-1),ModBlocks.NOVA_COOLANT_CHANNEL.get().m_49966_(),2);
                case 3->level.m_7731_(c.m_7918_(-1,2,-1),ReactorExpansionContent.CHAMBER.get().m_49966_(),2);
                case 4->level.m_7731_(c.m_7918_(0,2,1),ModBlocks.NOVA_CONTROL_ROD.get().m_49966_(),2);
                case 5->{for(int y=-1;y<=1;y++)level.m_7731_(c.m_7918_(0,y,-1),ModBlocks.NOVA_FUEL_ROD.get().m_49966_(),2);level.m_7731_(c.m_7918_(0,2,-1),ModBlocks.NOVA_CONTROL_ROD.get().m_49966_(),2);}
                case 6->level.m_7731_(c.m_7494_(),Blocks.f_50016_.m_49966_(),2); case 7->level.m_7731_(c.m_7495_(),Blocks.f_50069_.m_49966_(),2);
                case 8->level.m_7731_(c.m_7494_(),ModBlocks.NOVA_FUEL_ROD.get().m_49966_(),2);
                default->{}}
            // Fuel is recorded before the structure check so the following tick can prove that a
            // rejected structure burns nothing.
            int fuel=r.getInternalFuel();r.forceStructureCheck();h.m_246336_(!r.isAssembled(),"Invalid construction rejected: "+scenario);
            r.tick(level,r.m_58899_(),r.m_58900_());h.m_246336_(r.getInternalFuel()==fuel,"Invalid structure cannot burn fuel");}h.m_177412_();}

    @GameTest(m_177046_ = "control_test") public static void coolantVolumesAndPortCirculation(GameTestHelper h){
        // Size runs 5, 7, ..., 13 and the interior height is size-2. For size 5 with 3 columns
        // that gives 3*3 = 9 fuel blocks and 27 - 1 - 9 = 17 coolant channels, where the 1 is the
        // single interior cell left out of both counts.
        int[]counts={3,7,14,25,40};for(int i=0;i<counts.length;i++){int size=5+2*i;int height=size-2;var r=EnergyRebalanceGameTests.build(h,size,counts[i]);
            h.m_246336_(r.layout().filled&&r.layout().fuelBlocks==counts[i]*height,"Exact fuel block count");
            h.m_246336_(r.layout().coolantChannels==height*height*height-1-counts[i]*height,"Actual coolant volume");
            h.m_246336_(r.layout().controlRods==counts[i],"One roof control per column");}
        var r=EnergyRebalanceGameTests.build(h,5,3);EnergyRebalanceGameTests.ready(r);BlockPos c=r.m_58899_().m_122020_(2);
        // Turns every input port in the 5x5x5 shell to non-input, so the first tick runs with no
        // input circulation at all.
        for(BlockPos p:BlockPos.m_121940_(c.m_7918_(-2,-2,-2),c.m_7918_(2,2,2))){if(h.m_177100_().m_7702_(p) instanceof NovaReactorPortEntity port&&port.isInput())port.toggleIO();}
        // The core heat after this dry tick is the baseline that the later tick, with one input
        // port, has to beat.
        int coolant=r.getInternalCoolant();r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());int dry=r.getCoreHeat();h.m_246336_(coolant==r.getInternalCoolant(),"No input circulation means no active coolant consumption");
        // Primes the reactor again, then toggles the port two blocks from the centre so that
        // exactly one port is doing input for the next tick.
        EnergyRebalanceGameTests.ready(r);((NovaReactorPortEntity)h.m_177100_().m_7702_(c.m_122020_(2))).toggleIO();r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());
        h.m_246336_(r.getInternalCoolant()<coolant&&r.getCoreHeat()<dry,"Input port enables actual heat removal");h.m_177412_();}

    /**
     * Builds a layout without placing blocks. With r = size/2 the interior is the cube from 1-r to
     * r-1, for example -2..2 for size 7, which is 125 cells less the origin. A cell becomes fuel
     * when its x and z match a column base and coolant otherwise, so each column is a full fuel
     * column. Duplicate bases are merged by the set, which leaves one control position per
     * distinct base.
     */
    private static NovaReactorLayout filled(int size,int units,BlockPos... columns){List<BlockPos>fuel=new ArrayList<>();List<BlockPos>coolant=new ArrayList<>();List<BlockPos>controls=new ArrayList<>();int r=size/2;Set<BlockPos>bases=new HashSet<>(Arrays.asList(columns));
        for(BlockPos base:bases)controls.add(base.m_6630_(r));for(BlockPos p:BlockPos.m_121940_(new BlockPos(1-r,1-r,1-r),new BlockPos(r-1,r-1,r-1))){if(p.equals(BlockPos.f_121853_))continue;
            if(bases.contains(new BlockPos(p.m_123341_(),0,p.m_123343_())))fuel.add(p.m_7949_());else coolant.add(p.m_7949_());}
        return NovaReactorLayout.filled(size,units,BlockPos.f_121853_,fuel,coolant,controls);}
    @GameTest(m_177046_ = "control_test") public static void volumeAndPlacementAffectThermalResponse(GameTestHelper h){
        // For size 7, one column gives 5 fuel cells and 119 coolant cells, while two columns give
        // 10 and 114, so the single-column layout has more coolant.
        NovaReactorLayout sparse=filled(7,7,new BlockPos(-1,0,-1));NovaReactorLayout dense=filled(7,7,new BlockPos(-1,0,-1),new BlockPos(1,0,1));
        h.m_246336_(sparse.thermalMass>dense.thermalMass,"More physical coolant increases heat capacity");
        // Both steps start at zero temperature with the same input of 350, and only mass and
        // transfer come from the layout, so any gap in core temperature comes from volume alone.
        NovaThermodynamics.Step a=NovaThermodynamics.step(0.0,0.0,350.0,0.0,sparse.thermalMass,7.0*sparse.transferFactor);
        NovaThermodynamics.Step b=NovaThermodynamics.step(0.0,0.0,350.0,0.0,dense.thermalMass,7.0*dense.transferFactor);
        h.m_246336_(a.core()<b.core(),"Same heat warms larger coolant volume more slowly");
        // Both layouts have the same fuel and coolant volume. The column at -2,-2 runs along the
        // interior boundary, so it has fewer coolant neighbours than the one at -1,-1.
        NovaReactorLayout middle=filled(7,7,new BlockPos(-1,0,-1));NovaReactorLayout edge=filled(7,7,new BlockPos(-2,0,-2));
        h.m_246336_(middle.coolantFaces>edge.coolantFaces&&middle.effectiveCooling>edge.effectiveCooling,"Fuel/coolant contact changes transport at equal volume");
        h.m_246336_(NovaThermodynamics.efficiency(25_000.0)==1,"Ideal temperature remains unchanged");h.m_177412_();}

    @GameTest(m_177046_ = "control_test") public static void coreRemovalAndEnergyPort(GameTestHelper h){
        var r=EnergyRebalanceGameTests.build(h,5,3);BlockPos c=r.m_58899_().m_122020_(2);BlockPos port=c.m_122030_(2);
        // 10_000_000_000 is beyond the int range, which tests storage held as a long behind an FE
        // port that works in ints. The 2_000_000_000 extractions below still fit in an int.
        h.m_177100_().m_7731_(port,ModBlocks.NOVA_REACTOR_ENERGY_PORT.get().m_49966_(),2);r.forceStructureCheck();r.setEnergyFromItem(10_000_000_000L);
        NovaReactorPortEntity p=(NovaReactorPortEntity)h.m_177100_().m_7702_(port);IEnergyStorage energy=p.getCapability(ForgeCapabilities.ENERGY).orElseThrow(IllegalStateException::new);
        h.m_246336_(energy.extractEnergy(2_000_000_000,true)==2_000_000_000&&r.getLongEnergyStored()==10_000_000_000L,"FE simulation does not mutate energy");
        h.m_246336_(energy.extractEnergy(2_000_000_000,false)==2_000_000_000&&r.getLongEnergyStored()==8_000_000_000L,"Port exports exact FE");
        // Removing the core block and ticking has to dismantle the reactor at once. The port
        // capability fetched earlier is kept and must then return 0.
        h.m_177100_().m_7731_(c,Blocks.f_50016_.m_49966_(),2);r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());
        h.m_246336_(!r.isAssembled()&&energy.extractEnergy(1,false)==0,"Core removal invalidates immediately and stale port cannot extract");h.m_177412_();}

    @GameTest(m_177046_ = "control_test") public static void batteriesIgnoreLegacyCalibration(GameTestHelper h){List<Block>blocks=List.of(ModBlocks.BASIC_BATTERY.get(),ModBlocks.VOID_BATTERY.get(),
        ModBlocks.STELLAR_BATTERY.get(),ModBlocks.DARKLIGHT_BATTERY.get(),ModBlocks.NOVA_BATTERY.get(),ModBlocks.ZENITH_BATTERY.get());BlockPos pos=h.m_177449_(new BlockPos(2,40,2));
        // The position is cleared before each tier is placed, so every battery gets a new entity
        // with no state carried over from the last one.
        for(Block block:blocks){h.m_177100_().m_7731_(pos,Blocks.f_50016_.m_49966_(),2);h.m_177100_().m_7731_(pos,block.m_49966_(),2);
            AbstractBatteryEntity battery=(AbstractBatteryEntity)h.m_177100_().m_7702_(pos);CompoundTag c=MachineControl.state(battery);h.m_246336_(!c.m_128441_("Dial"),"New batteries have no calibration data");
            c.m_128385_("Target",new int[5]);c.m_128385_("Dial",new int[]{1000,1000,1000,1000,1000});
            h.m_246336_(!MachineControl.supportsCalibration(battery)&&MachineControl.efficiency(battery)==1,"Legacy calibration ignored for every battery tier");
            h.m_246336_(!MachineControl.snapshot(battery).m_128441_("Calibration")&&!MachineControl.snapshot(battery).m_128441_("Dial"),"No calibration UI for batteries");
            // With calibration ignored, Enabled=false must still make the control tick report that
            // the battery is off.
            c.m_128379_("Enabled",false);h.m_246336_(!MachineControl.tick(battery),"Controller shutdown is preserved");}
        h.m_177100_().m_7731_(pos,Blocks.f_50016_.m_49966_(),2);h.m_177412_();}
}
