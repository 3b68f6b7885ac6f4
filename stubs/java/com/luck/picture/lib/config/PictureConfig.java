// Stand-in for com.luck.picture.lib.config.PictureConfig: the picker's request code.
package com.luck.picture.lib.config;

public class PictureConfig {
    public static final int CHOOSE_REQUEST = 188;
}
