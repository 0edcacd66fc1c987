// Stand-in for Create: Numismatics' bank: the accounts by owner, kept with the world in the overworld's saved data.
package dev.ithundxr.createnumismatics.content.backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class Bank {
    /** The player's account, or null when they have none. */
    public BankAccount getAccount(Player player) {
        return accounts().accounts.get(player.getUUID());
    }

    public BankAccount getOrCreateAccount(UUID owner, BankAccount.Type type) {
        Accounts data = accounts();
        BankAccount account = data.accounts.get(owner);
        if (account == null) {
            account = new BankAccount(type, 0, data::setDirty);
            data.accounts.put(owner, account);
            data.setDirty();
        }
        return account;
    }

    private static Accounts accounts() {
        return ServerLifecycleHooks.getCurrentServer().overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(Accounts::new, Accounts::load), "numismatics_bank");
    }

    /** The running world's accounts. */
    static final class Accounts extends SavedData {
        final Map<UUID, BankAccount> accounts = new LinkedHashMap<>();

        static Accounts load(CompoundTag tag, HolderLookup.Provider registries) {
            Accounts data = new Accounts();
            ListTag list = tag.getList("accounts", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                data.accounts.put(entry.getUUID("owner"), new BankAccount(
                        BankAccount.Type.valueOf(entry.getString("type")), entry.getInt("balance"), data::setDirty));
            }
            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            accounts.forEach((owner, account) -> {
                CompoundTag entry = new CompoundTag();
                entry.putUUID("owner", owner);
                entry.putString("type", account.getType().name());
                entry.putInt("balance", account.getBalance());
                list.add(entry);
            });
            tag.put("accounts", list);
            return tag;
        }
    }
}
