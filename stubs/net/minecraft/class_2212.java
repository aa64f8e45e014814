// Stand-in for the game's NBT argument (SNBT scalars).
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

public class class_2212 implements ArgumentType<class_2520> {
    public static class_2212 method_9389() { return new class_2212(); }
    public static class_2520 method_9390(CommandContext<?> context, String name) { return context.getArgument(name, class_2520.class); }

    /**
     * Takes a whole token and reads only scalars, so braces or brackets fall through to a plain
     * string, unlike the game's full SNBT parser.
     */
    public class_2520 parse(String token) {
        if (token.startsWith("\"")) return new class_2520(StringArgumentType.string().parse(token));
        if (token.matches("true|false")) return class_2509.field_11560.createBoolean(token.equals("true"));
        String number = token.substring(0, token.length() - 1);
        try {
            return new class_2520(switch (Character.toLowerCase(token.charAt(token.length() - 1))) {
                case 'b' -> Byte.valueOf(number); case 's' -> Short.valueOf(number); case 'l' -> Long.valueOf(number); case 'f' -> Float.valueOf(number); case 'd' -> Double.valueOf(number);
                default -> token.matches("[-+]?\\d+") ? (Object) Integer.valueOf(token) : Double.valueOf(token);
            });
        } catch (NumberFormatException e) {
            return new class_2520(token);
        }
    }
}
