/* Stand-in for the Bukkit server API, so the plug-in builds and runs without a Minecraft server. */
package org.bukkit.inventory;

/** A chest-like inventory with a title and numbered slots. */
public class Inventory {

    private final ItemStack[] slots;
    final String title;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int index) {
        return index >= 0 && index < slots.length ? slots[index] : null;
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }
}
