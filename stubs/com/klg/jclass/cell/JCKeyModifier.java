/*
 * Stand-in for the JClass table library (com.klg.jclass), which no registry serves. Written from
 * the calls of this program, with only the members that it uses.
 */
package com.klg.jclass.cell;

/**
 * A key with its modifiers (java.awt.event.InputEvent masks) that an editor keeps for itself.
 */
public class JCKeyModifier {

    /** The key code, as in java.awt.event.KeyEvent. */
    public final int keyCode;
    /** The modifier mask. */
    public final int modifiers;

    /**
     * @param keyCode the key code
     * @param modifiers the modifier mask
     */
    public JCKeyModifier(int keyCode, int modifiers) {
        this.keyCode = keyCode;
        this.modifiers = modifiers;
    }
}
