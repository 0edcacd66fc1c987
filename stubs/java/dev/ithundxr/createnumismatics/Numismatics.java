// Stand-in for Create: Numismatics' mod class: registers the six coin items and holds the bank of player accounts.
package dev.ithundxr.createnumismatics;

import dev.ithundxr.createnumismatics.content.backend.Bank;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("numismatics")
public class Numismatics {
    public static final String MOD_ID = "numismatics";
    public static final Bank BANK = new Bank();

    public Numismatics(IEventBus modBus) {
        DeferredRegister<Item> items = DeferredRegister.create(Registries.ITEM, MOD_ID);
        for (String coin : List.of("spur", "bevel", "sprocket", "cog", "crown", "sun")) {
            items.register(coin, () -> new Item(new Item.Properties().stacksTo(64)));
        }
        items.register(modBus);
    }
}
