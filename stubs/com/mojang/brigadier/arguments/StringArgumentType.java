// Stand-in for Brigadier's StringArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    public static StringArgumentType string() { return new StringArgumentType(); }
    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }
    public static String escapeIfRequired(String input) { return input.matches("[0-9A-Za-z_.+-]*") ? input : "\"" + input.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }
    /**
     * An unclosed opening quote is not rejected here, unlike Brigadier.
     */
    public String parse(String token) { return token.startsWith("\"") ? token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1") : token; }
}
