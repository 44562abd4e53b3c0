package com.renbezo;

import java.io.File;
import java.io.FileFilter;

class ApkFileFilter implements FileFilter{
    final StartPopupAd owner;
    ApkFileFilter(StartPopupAd owner){
        this.owner = owner;
    }

    @Override
    public boolean accept(File paramAnonymousFile) {
        return (!paramAnonymousFile.isDirectory()) && (paramAnonymousFile.getName().matches("^.*?\\.(apk)$"));
    }
}
