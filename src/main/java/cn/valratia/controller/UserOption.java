/*
 * Lazily created process-wide holder for a vibration option that starts true and has no setter.
 */
package cn.valratia.controller;

public class UserOption {
    private static UserOption sUserOption;
    private boolean isVibrator = true;

    private UserOption() {
    }

    public static UserOption getInstance() {
        if (sUserOption == null) {
            sUserOption = new UserOption();
        }
        return sUserOption;
    }

    public boolean isVibrator() {
        return isVibrator;
    }
}
