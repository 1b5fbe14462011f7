package com.lanteren.xs.android.annotations;

/**
 * Who sees a flow node, an item format or one of their properties in the study designer.
 */
public enum Level {
    DEVELOPER, ALPHA, BETA, RELEASE
}
