package com.lanteren.xs.android.annotations;

/**
 * Who is offered a flow node, item format or property in the study designer. The desktop parsers read it from the
 * source text as "Level.X" and keep X.
 */
public enum Level {
    DEVELOPER, ALPHA, BETA
}
