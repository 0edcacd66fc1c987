// Stand-in for Minecraft's Items: a plain sample of vanilla items (rarity, stack size, durability, fire
// resistance, blocks, a spawn egg and buckets), including every vanilla item the mod names.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/**
 * Minecraft's own items carry more than these. There, air is an AirItem rather than a plain
 * BlockItem, the water and lava buckets leave an empty bucket behind when used in crafting, and
 * the spawn egg names its mob, so these entries do less than the vanilla ones.
 */
public final class Items {
    public static final Item AIR = block(Blocks.AIR, new Item.Properties());
    public static final Item STONE = block(Blocks.STONE, new Item.Properties());
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE, new Item.Properties());
    public static final Item IRON_ORE = block(Blocks.IRON_ORE, new Item.Properties());
    public static final Item IRON_BLOCK = block(Blocks.IRON_BLOCK, new Item.Properties());
    public static final Item OAK_LOG = block(Blocks.OAK_LOG, new Item.Properties());
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS, new Item.Properties());
    public static final Item PISTON = block(Blocks.PISTON, new Item.Properties());
    public static final Item COMMAND_BLOCK = block(Blocks.COMMAND_BLOCK, new Item.Properties().rarity(Rarity.EPIC));
    public static final Item RAW_IRON = item("raw_iron", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = item("iron_ingot", new Item(new Item.Properties()));
    public static final Item IRON_NUGGET = item("iron_nugget", new Item(new Item.Properties()));
    public static final Item STICK = item("stick", new Item(new Item.Properties()));
    public static final Item REDSTONE = item("redstone", new Item(new Item.Properties()));
    public static final Item DIAMOND = item("diamond", new Item(new Item.Properties()));
    public static final Item DIAMOND_SWORD = item("diamond_sword", new Item(new Item.Properties().durability(1561)));
    public static final Item NETHERITE_INGOT = item("netherite_ingot", new Item(new Item.Properties().fireResistant()));
    public static final Item ENDER_PEARL = item("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item ELYTRA = item("elytra", new Item(new Item.Properties().durability(432).rarity(Rarity.UNCOMMON)));
    public static final Item NETHER_STAR = item("nether_star", new Item(new Item.Properties().rarity(Rarity.RARE)));
    public static final Item ENCHANTED_GOLDEN_APPLE = item("enchanted_golden_apple",
            new Item(new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item PIG_SPAWN_EGG = item("pig_spawn_egg", new SpawnEggItem(new Item.Properties()));
    public static final Item BUCKET = item("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = item("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().stacksTo(1)));
    public static final Item LAVA_BUCKET = item("lava_bucket", new BucketItem(Fluids.LAVA, new Item.Properties().stacksTo(1)));

    private Items() {}

    private static Item block(Block block, Item.Properties properties) {
        return item(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, properties));
    }

    private static Item item(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
