// Stand-in for the host (Minecraft): net.minecraft.util.datafix.DataFixTypes, which data fixer a saved file goes through (no fixing here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
