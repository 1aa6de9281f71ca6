/*
 * Immutable value object for one settings row. All three values are fixed by the constructor and
 * only read afterwards, so changing a row means building a new instance. The second string is only
 * stored here, never acted on.
 */
package com.prirara.voizcall.app.java.utility.model;

/**
 * A row of the settings list: its label, the screen it opens and its icon.
 */
public class AccountSettingModel {
    private final String settingMain;
    private final String settingOnClick;
    private final int settingImage;

    public AccountSettingModel(String settingMain, String settingOnClick, int settingImage) {
        this.settingMain = settingMain;
        this.settingOnClick = settingOnClick;
        this.settingImage = settingImage;
    }

    public String getSettingMain() {
        return settingMain;
    }

    public String getSettingOnClick() {
        return settingOnClick;
    }

    public int getSettingImage() {
        return settingImage;
    }
}
