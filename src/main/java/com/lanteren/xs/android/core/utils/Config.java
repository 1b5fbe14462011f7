package com.lanteren.xs.android.core.utils;

/**
 * Configuration flags of the current study.
 */
public class Config {
    public boolean ShowAboveLock = false;
    public boolean KioskMode = false;
    public boolean MessagingEnabled = false;
    public boolean UnisensLogging = false;
    public boolean UseAnimations = true;
    public boolean variableEditor = false;
    public boolean formTester = false;
    public String PinCode = "";
}
