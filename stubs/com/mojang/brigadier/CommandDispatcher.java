// Stand-in for Brigadier's CommandDispatcher: splits a line into tokens and walks the tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) { root.then(command); }

    /**
     * Brigadier's execute throws the checked CommandSyntaxException for an unknown or incomplete
     * command; this one throws IllegalArgumentException.
     */
    public int execute(String line, S source) {
        CommandContext<S> context = new CommandContext<>(source, new HashMap<>());
        ArgumentBuilder<S, ?> node = walk(tokens(line), context);
        if (node.command == null) throw new IllegalArgumentException("Incomplete command: " + line);
        return node.command.run(context);
    }

    /**
     * Brigadier has no getCompletions; it offers getCompletionSuggestions on parse results.
     */
    public List<String> getCompletions(String line, S source) {
        CommandContext<S> context = new CommandContext<>(source, new HashMap<>());
        List<String> tokens = tokens(line), completions = new ArrayList<>();
        String last = tokens.remove(tokens.size() - 1);
        for (ArgumentBuilder<S, ?> child : walk(tokens, context).children) {
            if (!child.requirement.test(source)) continue;
            if (child.type == null && child.name.startsWith(last)) completions.add(child.name);
            if (child.provider != null) completions.addAll(child.provider.getSuggestions(context, new SuggestionsBuilder(last, new ArrayList<>())).join().list());
        }
        return completions;
    }

    private ArgumentBuilder<S, ?> walk(List<String> tokens, CommandContext<S> context) {
        ArgumentBuilder<S, ?> node = root;
        next: for (String token : tokens) {
            // The first matching child wins here, where Brigadier tries every match and keeps the
            // best parse.
            for (ArgumentBuilder<S, ?> child : node.children) {
                if (!child.requirement.test(context.getSource()) || child.type == null && !child.name.equals(token)) continue;
                if (child.type != null) context.arguments().put(child.name, child.type.parse(token));
                node = child;
                continue next;
            }
            throw new IllegalArgumentException("Unknown command at: " + token);
        }
        return node;
    }

    private static List<String> tokens(String line) {
        List<String> tokens = new ArrayList<>();
        StringBuilder token = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == ' ' && !quoted) {
                tokens.add(token.toString());
                token.setLength(0);
            } else token.append(c).append(c == '\\' && quoted && i + 1 < line.length() ? line.substring(++i, i + 1) : "");
            quoted ^= c == '"';
        }
        tokens.add(token.toString());
        return tokens;
    }
}
