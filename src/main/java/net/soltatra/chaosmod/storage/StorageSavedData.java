/*
 * Keeps every shared virtual storage in one world-saved table keyed by UUID, always held in the
 * overworld's data storage so all dimensions see the same records. A record can carry a binding to
 * the dimension and position of the block currently using it. claimOrAllocate uses that binding to
 * tell a chest placed back or moved apart from a second loaded chest that carries the same id,
 * which gets a fresh UUID instead. Each storage reports changes through a listener that marks this
 * data dirty so it gets saved. load builds storages with zero limits, and getOrCreate or
 * claimOrAllocate then apply the tier's limits through upgradeLimits.
 */
package net.soltatra.chaosmod.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

// 无序堆叠箱子的持久化存储：每个 storageId 对应一个虚拟存储，序列化进世界 SavedData。
public class StorageSavedData extends SavedData {

	/**
	 * Name under which the data is stored in the level's data storage.
	 */
	private static final String DATA_NAME = "chaosmod_dimensional_storage";

	public static final class StorageRecord {
		public final UUID id;
		public final VirtualStorage storage;
		// 该 storageId 当前被某个方块占用。用来区分“重新装回原箱子”和“误复制同一 UUID 的第二个箱子”。
		@Nullable
		public ResourceLocation boundDimension;
		@Nullable
		public BlockPos boundPos;

		public StorageRecord(UUID id, VirtualStorage storage) {
			this.id = id;
			this.storage = storage;
		}
	}

	private final Map<UUID, StorageRecord> records = new HashMap<>();

	public StorageSavedData() {
	}

	public static StorageSavedData get(ServerLevel level) {
		MinecraftServer server = level.getServer();
		// Falls back to the given level only when it has no server.
		ServerLevel overworld = server != null ? server.overworld() : level;
		return overworld.getDataStorage().computeIfAbsent(
			StorageSavedData::load,
			StorageSavedData::new,
			DATA_NAME
		);
	}

	// 按 storageId 取出或新建记录。同一 storageId 的 record 永远是内存中的同一个对象，所有方块引用同一份 storage，从而实现共享存储。
	public StorageRecord getOrCreate(UUID id, DimensionalChestTier tier) {
		StorageRecord rec = records.get(id);
		if (rec == null) {
			// A new record is marked dirty at once so it is saved even before any item is added.
			VirtualStorage storage = new VirtualStorage(tier.getCapacity(), tier.getMaxTypes());
			storage.setChangeListener(this::setDirty);
			rec = new StorageRecord(id, storage);
			records.put(id, rec);
			setDirty();
		} else {
			// 已存在记录：把该箱子的容量/种类上限同步到存储上
			rec.storage.upgradeLimits(tier.getCapacity(), tier.getMaxTypes());
			// The listener is reattached on every lookup, so a record built by load keeps
			// reporting changes to this instance.
			rec.storage.setChangeListener(this::setDirty);
		}
		return rec;
	}

	@Nullable
	public StorageRecord getIfPresent(UUID id) {
		return records.get(id);
	}

	/**
	 * Returns the UUID the chest at pos should use: the requested one when it is new, unbound,
	 * already bound here, or its old chest is gone; a fresh one when another loaded chest still
	 * holds it; a fresh one when none was requested.
	 */
	public UUID claimOrAllocate(ServerLevel level, @Nullable UUID requestedId, DimensionalChestTier tier, BlockPos pos) {
		ResourceLocation dim = level.dimension().location();
		if (requestedId != null) {
			StorageRecord existing = records.get(requestedId);
			if (existing != null) {
				boolean sameChest = pos.equals(existing.boundPos) && dim.equals(existing.boundDimension);
				if (sameChest) {
					existing.storage.upgradeLimits(tier.getCapacity(), tier.getMaxTypes());
					return requestedId;
				}

				if (existing.boundPos != null && existing.boundDimension != null
					&& (!existing.boundPos.equals(pos) || !existing.boundDimension.equals(dim))) {
					ServerLevel otherLevel = level.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, existing.boundDimension));
					// The copy is only detected when the other chest's chunk is loaded and it
					// still reports this id; otherwise the binding falls through and moves to the
					// new position.
					if (otherLevel != null && otherLevel.hasChunkAt(existing.boundPos)
						&& otherLevel.getBlockEntity(existing.boundPos) instanceof DimensionalChestEntity otherChest
						&& requestedId.equals(otherChest.getStorageId())) {
						UUID fresh = UUID.randomUUID();
						StorageRecord freshRecord = getOrCreate(fresh, tier);
						freshRecord.boundDimension = dim;
						freshRecord.boundPos = pos.immutable();
						setDirty();
						return fresh;
					}
				}

				// 重新放回或迁移箱子时走这里：保持 UUID 不变，把绑定更新到新位置。
				existing.boundDimension = dim;
				existing.boundPos = pos.immutable();
				existing.storage.upgradeLimits(tier.getCapacity(), tier.getMaxTypes());
				existing.storage.setChangeListener(this::setDirty);
				setDirty();
				return requestedId;
			}
			// An id that was requested but has no record is created under that same id.
			StorageRecord created = getOrCreate(requestedId, tier);
			created.boundDimension = dim;
			created.boundPos = pos.immutable();
			setDirty();
			return requestedId;
		}

		UUID fresh = UUID.randomUUID();
		StorageRecord rec = getOrCreate(fresh, tier);
		rec.boundDimension = dim;
		rec.boundPos = pos.immutable();
		setDirty();
		return fresh;
	}

	/**
	 * Clears the binding only when it still points at the caller's position, so a chest whose id
	 * was claimed elsewhere cannot release another chest's binding.
	 */
	public void releaseBinding(UUID id, ResourceLocation dim, BlockPos pos) {
		StorageRecord rec = records.get(id);
		if (rec != null && pos.equals(rec.boundPos) && dim.equals(rec.boundDimension)) {
			rec.boundDimension = null;
			rec.boundPos = null;
			setDirty();
		}
	}

	// 移除为空的存储记录
	public void removeIfEmpty(UUID id) {
		StorageRecord rec = records.get(id);
		if (rec != null && rec.storage.isEmpty()) {
			records.remove(id);
			setDirty();
		}
	}

	@Override
	@NotNull
	public CompoundTag save(@NotNull CompoundTag tag) {
		ListTag list = new ListTag();
		for (StorageRecord rec : records.values()) {
			CompoundTag entry = new CompoundTag();
			entry.putUUID("Id", rec.id);
			entry.put("Storage", rec.storage.save());
			// A binding is written only when both dimension and position are set.
			if (rec.boundDimension != null && rec.boundPos != null) {
				entry.putString("BoundDim", rec.boundDimension.toString());
				entry.putLong("BoundPos", rec.boundPos.asLong());
			}
			list.add(entry);
		}
		tag.put("Storages", list);
		return tag;
	}

	public static StorageSavedData load(CompoundTag tag) {
		StorageSavedData data = new StorageSavedData();
		// 10 is the NBT compound tag type, so only compound entries are read.
		ListTag list = tag.getList("Storages", 10);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag entry = list.getCompound(i);
			// Entries without an id are dropped.
			if (!entry.hasUUID("Id")) continue;
			UUID id = entry.getUUID("Id");
			// capacity/maxTypes 这里给占位值
			VirtualStorage storage = new VirtualStorage(0, 0);
			storage.load(entry.getCompound("Storage"));
			storage.setChangeListener(data::setDirty);
			StorageRecord rec = new StorageRecord(id, storage);
			if (entry.contains("BoundDim") && entry.contains("BoundPos")) {
				// tryParse returns null for malformed text, leaving a position with no dimension,
				// which save then writes out without a binding.
				rec.boundDimension = ResourceLocation.tryParse(entry.getString("BoundDim"));
				rec.boundPos = BlockPos.of(entry.getLong("BoundPos"));
			}
			data.records.put(id, rec);
		}
		return data;
	}
}
