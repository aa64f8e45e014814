// Stand-in for the game's NBT value (a scalar).
package net.minecraft;

public record class_2520(Object value) {
    public String toString() { return value instanceof String string ? "\"" + string.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : value.toString(); }
}
