// Stand-in for the game's MutableText.
package net.minecraft;

public class class_5250 implements class_2561 {
    private final StringBuilder text = new StringBuilder();

    public class_5250 method_27693(String string) { text.append(string); return this; }
    public class_5250 method_10852(class_2561 sibling) { text.append(sibling); return this; }
    /**
     * Ignores formatting; the game applies it to style.
     */
    public class_5250 method_27692(class_124 formatting) { return this; }
    public String toString() { return text.toString(); }
}
