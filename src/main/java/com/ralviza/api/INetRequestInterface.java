/*
 * Reports a parsed reply with its raw payload, or the operation of the request that failed.
 */
package com.ralviza.api;

public interface INetRequestInterface {

    public void onSucc(int operation, int subOperation, com.google.protobuf.Message message, byte[] data);

    public void onFail(int operation);

}
