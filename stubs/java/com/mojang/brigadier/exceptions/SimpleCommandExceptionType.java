// Stand-in for Brigadier's SimpleCommandExceptionType: makes CommandSyntaxExceptions with a fixed message.
package com.mojang.brigadier.exceptions;

public class SimpleCommandExceptionType {

    private final String message;

    public SimpleCommandExceptionType(String message) {
        this.message = message;
    }

    public CommandSyntaxException create() {
        return new CommandSyntaxException(message);
    }
}
