/*
 * Single hook that receives a PbADConfigCustomData for CPA install registration.
 */
package com.ralviza.api;

public interface IAppServiceInterface {
    public void registerCpaInstallToService(Message.PbADConfigCustomData cpaAppData);
}
