// Stand-in for Minecraft's Packet: a message handled by the receiving side's packet listener.
package net.minecraft.network.protocol;

public interface Packet<T> {
    void handle(T listener);
}
