// Stand-in for Minecraft's PlayerDataStorage: each player's inventory and saved attachments, in
// <world>/playerdata/<uuid>.dat.
package net.minecraft.world.level.storage;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Unlike vanilla's instance storage, which writes the whole player entity, this saves only
 * inventory, selected slot and attachments.
 */
public final class PlayerDataStorage {
    private PlayerDataStorage() {}

    private static Path file(MinecraftServer server, ServerPlayer player) {
        return server.getWorldPath().resolve("playerdata").resolve(player.getUUID() + ".dat");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void save(MinecraftServer server, ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        ListTag items = new ListTag();
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).isEmpty()) continue;
            CompoundTag item = inventory.getItem(i).save(server.registryAccess());
            item.putInt("Slot", i);
            items.add(item);
        }
        tag.put("Inventory", items);
        tag.putInt("SelectedItemSlot", inventory.selected);
        CompoundTag attachments = new CompoundTag();
        for (AttachmentType type : NeoForgeRegistries.ATTACHMENT_TYPES) {
            if (type.codec() != null && player.hasData(type)) {
                attachments.putString(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(),
                        type.codec().encode(player.getData(type)).toString());
            }
        }
        tag.put("neoforge:attachments", attachments);
        try {
            Files.createDirectories(file(server, player).getParent());
            NbtIo.writeCompressed(tag, file(server, player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void load(MinecraftServer server, ServerPlayer player) {
        Path file = file(server, player);
        if (!Files.isRegularFile(file)) return;
        CompoundTag tag;
        try {
            tag = NbtIo.readCompressed(file);
        } catch (IOException e) {
            // A read failure throws here; vanilla logs a warning and loads nothing.
            throw new UncheckedIOException(e);
        }
        ListTag items = tag.getList("Inventory", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.getCompound(i);
            player.getInventory().setItem(item.getInt("Slot"), ItemStack.parseOptional(server.registryAccess(), item));
        }
        player.getInventory().selected = tag.getInt("SelectedItemSlot");
        CompoundTag attachments = tag.getCompound("neoforge:attachments");
        for (String key : attachments.getAllKeys()) {
            AttachmentType type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.tryParse(key));
            Codec codec = type == null ? null : type.codec();
            // Attachments are kept as text and parsed back as JSON, unlike NeoForge, which stores
            // them as NBT tags.
            if (codec != null) player.setData(type, codec.decode(JsonParser.parseString(attachments.getString(key))));
        }
    }
}
