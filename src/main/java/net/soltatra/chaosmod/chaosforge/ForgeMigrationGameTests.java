/*
 * Game tests for ForgeLegacyMigration, both starting from the legacy tag built by oldAnvilTag. The
 * first checks that chunk-level rewriting handles both list layouts, leaves tags of other ids
 * alone and changes nothing on a second pass. The second rewrites a single tag, loads it through
 * the vanilla factory as a ForgeMachineEntity, and checks that energy, the output stack and the
 * input stacks survive loading and a save-and-reload round trip.
 */
package net.soltatra.chaosmod.chaosforge;

import java.math.BigInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.ItemStackHandler;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class ForgeMigrationGameTests {
    @GameTest(m_177046_="control_test", m_177043_="chaos_forge_migration")
    public static void chunkMigrationOnlyRewritesOldIdsAndIsIdempotent(GameTestHelper h){
        // unchanged is the expected result of migration: the legacy tag with only its id replaced
        // by the machine entity type id.
        CompoundTag old=oldAnvilTag(), unchanged=old.m_6426_(); unchanged.m_128359_("id",ForgeContent.MACHINE_ENTITY.getId().toString());
        // foreign has the same content but a different id, so it must come out identical to
        // foreignCopy.
        CompoundTag foreign=old.m_6426_(); foreign.m_128359_("id","othermod:anvil"); CompoundTag foreignCopy=foreign.m_6426_();
        // The chunk holds the modern "block_entities" list and the older "Level"/"TileEntities"
        // layout, each with one legacy entry.
        ListTag modern=new ListTag(); modern.add(old); modern.add(foreign);
        CompoundTag chunk=new CompoundTag(); chunk.m_128365_("block_entities",modern);
        CompoundTag historical=oldAnvilTag(); ListTag legacy=new ListTag(); legacy.add(historical);
        CompoundTag level=new CompoundTag(); level.m_128365_("TileEntities",legacy); chunk.m_128365_("Level",level);
        h.m_246336_(ForgeLegacyMigration.migrateChunkData(chunk),"Both supported old chunk layouts are migrated");
        // The check uses the original objects, so it passes only if migration edits the tags
        // inside the lists in place.
        h.m_246336_(old.equals(unchanged)&&historical.equals(unchanged),"Only the id changes; item NBT, coordinates, control state and FE remain byte-for-byte equivalent");
        h.m_246336_(foreign.equals(foreignCopy),"Anvil entities belonging to other mods are untouched");
        CompoundTag after=chunk.m_6426_();
        // A second call must return false and leave the chunk equal to the copy taken after the
        // first pass.
        h.m_246336_(!ForgeLegacyMigration.migrateChunkData(chunk)&&chunk.equals(after),"Saving or reopening migrated data cannot reimport an inventory twice");
        h.m_177412_();
    }

    @GameTest(m_177046_="control_test", m_177043_="chaos_forge_migration")
    public static void vanillaLoaderReadsOldResourcesIntoOneNewController(GameTestHelper h){
        CompoundTag old=oldAnvilTag();
        h.m_246336_(ForgeLegacyMigration.migrateBlockEntityTag(old),"Legacy type id is rewritten before vanilla lookup");
        // Loads at the legacy tag's own coordinates with the terminal block state.
        BlockEntity loaded=BlockEntity.m_155241_(new BlockPos(3,71,-5),ForgeContent.block(ForgePart.TERMINAL).m_49966_(),old);
        h.m_246336_(loaded instanceof ForgeMachineEntity,"Vanilla creates the new controller without a registered old BE type");
        ForgeMachineEntity forge=(ForgeMachineEntity)loaded;
        // The stored value 9_000_000_000_000_000_000 lies just below Long.MAX_VALUE, so it must
        // arrive whole through the big-integer getter.
        h.m_246336_(forge.getBigEnergyStored().equals(BigInteger.valueOf(9_000_000_000_000_000_000L)),"The old 9 EFE block buffer is preserved without truncating to the old item's smaller capacity");
        // Old slot 0 held the output stack, which must reappear at new slot 36 with count 2 and
        // its LegacyOutput tag.
        h.m_246336_(forge.items.getStackInSlot(36).m_150930_(Items.f_42415_)&&forge.items.getStackInSlot(36).m_41613_()==2&&forge.items.getStackInSlot(36).m_41783_().m_128461_("LegacyOutput").equals("kept"),"Old output moves to the single new output slot with count and custom NBT intact");
        // Old slots 1-3 held counts 11, 12 and 13 and are expected at new slots 0-2, so index i
        // maps to count 11+i.
        for(int i=0;i<3;i++)h.m_246336_(forge.items.getStackInSlot(i).m_150930_(Items.f_42416_)&&forge.items.getStackInSlot(i).m_41613_()==11+i,"All hidden legacy slots remain recoverable as shared inputs");
        CompoundTag persisted=forge.m_187482_();
        // The saved tag is loaded into a fresh entity at the origin, and both its energy and every
        // slot must match.
        ForgeMachineEntity reopened=new ForgeMachineEntity(BlockPos.f_121853_,ForgeContent.block(ForgePart.TERMINAL).m_49966_());
        reopened.m_142466_(persisted);
        h.m_246336_(reopened.getBigEnergyStored().equals(forge.getBigEnergyStored()),"Reopening does not reimport or lose migrated FE");
        for(int i=0;i<forge.items.getSlots();i++)h.m_246336_(ItemStack.m_41728_(reopened.items.getStackInSlot(i),forge.items.getStackInSlot(i)),"Reopening keeps each migrated stack exactly once");
        h.m_177412_();
    }

    private static CompoundTag oldAnvilTag(){
        // Legacy layout: a 4-slot "inventory" handler, an "energyData" compound holding "energy"
        // as a long, and a "ForgeData" compound with unrelated data.
        CompoundTag old=new CompoundTag(); old.m_128359_("id","chaosmod:chaos_anvil_be"); old.m_128405_("x",3); old.m_128405_("y",71); old.m_128405_("z",-5);
        ItemStackHandler inv=new ItemStackHandler(4); ItemStack out=new ItemStack(Items.f_42415_,2); out.m_41784_().m_128359_("LegacyOutput","kept");
        inv.setStackInSlot(0,out); for(int i=1;i<4;i++)inv.setStackInSlot(i,new ItemStack(Items.f_42416_,10+i)); old.m_128365_("inventory",inv.serializeNBT());
        CompoundTag energy=new CompoundTag(); energy.m_128356_("energy",9_000_000_000_000_000_000L); old.m_128365_("energyData",energy);
        CompoundTag persistent=new CompoundTag(); persistent.m_128359_("OtherModData","preserved"); old.m_128365_("ForgeData",persistent); return old;
    }
}
