/*
 * Accepts only plain files whose whole name ends in ".apk"; showAd uses it to list APK files on
 * external storage.
 */
package com.renbezo;

import java.io.File;
import java.io.FileFilter;

class ApkFileFilter implements FileFilter{
    final StartPopupAd owner;
    ApkFileFilter(StartPopupAd owner){
        this.owner = owner;
    }

    @Override
    public boolean accept(File file) {
        // The pattern is case-sensitive, so "game.APK" is rejected, and the dot must come just
        // before "apk".
        return (!file.isDirectory()) && (file.getName().matches("^.*?\\.(apk)$"));
    }
}
