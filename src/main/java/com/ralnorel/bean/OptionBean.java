package com.ralnorel.bean;

import android.graphics.Color;

import java.io.Serializable;

/**
 * Options of one picker call, filled by ImagePickerModule.parseOptions. It travels in an Intent
 * to MultiImageSelectorActivity, so it stays Serializable.
 */
public class OptionBean implements Serializable {
    public boolean showCamera = false;
    public int maxNumOfSelect = 1;
    /**
     * JPEG quality from 0 to 1.
     */
    public float quality = 1;
    /**
     * 0 means no limit.
     */
    public int maxWidth = 0;
    public int maxHeight = 0;
    public boolean isCrop = false;
    public int listNavigationBarBackgroundColor = Color.rgb(0x21, 0x21, 0x21);
    public int listNavigationBarTitleColor = Color.WHITE;
    public int listNavigationBarButtonColor = Color.WHITE;
    public int listNavigationBarIndicatorColor = Color.rgb(0x21, 0x96, 0xF3);
    public int listNavigationBarButtonBorderColor = Color.WHITE;
    public String storageOptionsPath;
}
