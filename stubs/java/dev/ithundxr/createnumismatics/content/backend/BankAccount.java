// Stand-in for Create: Numismatics' BankAccount: a balance in spurs that can be deducted from and deposited into.
package dev.ithundxr.createnumismatics.content.backend;

public class BankAccount {
    public enum Type { PLAYER }

    private final Type type;
    private final Runnable changed;
    private int balance;

    BankAccount(Type type, int balance, Runnable changed) {
        this.type = type;
        this.balance = balance;
        this.changed = changed;
    }

    public Type getType() { return type; }

    public int getBalance() { return balance; }

    /** Takes the amount; false and nothing taken when the balance is short. */
    public boolean deduct(int amount) {
        if (amount < 0 || amount > balance) return false;
        balance -= amount;
        changed.run();
        return true;
    }

    public void deposit(int amount) {
        if (amount <= 0) return;
        balance = (int) Math.min((long) balance + amount, Integer.MAX_VALUE);
        changed.run();
    }
}
