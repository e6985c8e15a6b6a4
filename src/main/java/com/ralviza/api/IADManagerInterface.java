/*
 * Callbacks that each take a package name, for CPA activation, activation success, install,
 * reinstall and uninstall.
 */
package com.ralviza.api;

public interface IADManagerInterface {
    public void cpaAppActive(String packageName);

    public void cpaAppActiveSucc(String packageName);

    public void cpaAppInstallSucc(String packageName);

    public void cpaAppReInstallSucc(String packageName);

    public void cpaAppUninstalled(String packageName);
}
