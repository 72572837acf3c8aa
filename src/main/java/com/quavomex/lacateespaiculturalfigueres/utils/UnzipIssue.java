package com.quavomex.lacateespaiculturalfigueres.utils;

/**
 * Installs a local, preview or single issue zip the way UnzipFile does, and then ends the
 * install that MenuActivity marked with AppUtilities.alreadyInstalling.
 */
public class UnzipIssue extends UnzipFile {

    @Override
    protected void finishUnzip(boolean result) {
        AppUtilities.alreadyInstalling = false;
        super.finishUnzip(result);
    }
}
