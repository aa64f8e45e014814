// Stand-in for the game's client connection.
package net.minecraft;

public record class_634(class_642 method_45734) {
}
