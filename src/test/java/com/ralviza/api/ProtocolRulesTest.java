/*
 * Tests NetRequest's reply handling against the test server, and two behaviours that follow from
 * it: a failed config request leaves the game with no ADManager, and SDK ads with no ad unit fall
 * back to the configured replacement and request again. Reply records whichever callback ran,
 * storing a failure as the negated operation so one int tells success from failure. send() fires a
 * request, waits until the server has it, forces a garbage collection, then steps the looper until
 * a callback arrives. reply() builds a raw response as two ints, operation and sub-operation,
 * followed by the message bytes.
 */
package com.ralviza.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralviza.host.GameActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.concurrent.Callable;

public class ProtocolRulesTest extends GameTestBase {

    private static class Reply implements INetRequestInterface {
        private boolean mDone;
        private int mOperation;
        private int mSubOperation;
        private com.google.protobuf.Message mMessage;

        @Override
        public void onSucc(int operation, int subOperation, com.google.protobuf.Message message, byte[] data) {
            mDone = true;
            mOperation = operation;
            mSubOperation = subOperation;
            mMessage = message;
        }

        @Override
        public void onFail(int operation) {
            mDone = true;
            // Negated, so a failure of operation 7 reads -7 and cannot be mistaken for a success
            // of operation 7.
            mOperation = -operation;
        }
    }

    private Reply send(int operation) throws Exception {
        final Reply reply = new Reply();
        int requestsBefore = mServer.getRequests().size();
        // The body is always an empty PbMsLogCpaInstall whatever the operation, so the server's
        // answer depends only on the operation.
        NetRequest.create(RuntimeEnvironment.getApplication(), operation, Message.PbMsLogCpaInstall.getDefaultInstance(), reply);
        // the reply is on its way to the main thread when the collector runs
        while (mServer.getRequests().size() <= requestsBefore) {
            Thread.sleep(10);
        }
        // The 200 ms let the server's answer start back before the collection runs.
        Thread.sleep(200);
        System.gc();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply.mDone;
            }
        });
        return reply;
    }

    private static byte[] reply(int operation, int subOperation, byte[] body) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        // DataOutputStream writes each int as 4 big-endian bytes, so the body starts after an
        // 8-byte header.
        output.writeInt(operation);
        output.writeInt(subOperation);
        output.write(body);
        return bytes.toByteArray();
    }

    @Test
    public void replyWithOperationTwoIsTheDefaultReply() throws Exception {
        Reply reply = send(PbMap.LogCpaInstall);
        // With no reply set, the server answers with operation 2, the request's operation as
        // sub-operation and a PbMcDefault body. No activity was started, so the first logged
        // request is this one.
        assertEquals(2, reply.mOperation);
        assertEquals(PbMap.LogCpaInstall, reply.mSubOperation);
        assertTrue(reply.mMessage instanceof Message.PbMcDefault);
        assertEquals(PbMap.LogCpaInstall, mServer.getRequests().get(0).mOperation);
    }

    @Test
    public void unknownSubTypeBadBodyAndHttpErrorEndInOnFail() throws Exception {
        // Three kinds of failure are set up: sub-operation 9999 under operation 5, a body of two
        // bytes that fail to parse, and HTTP 500. Each must end in onFail for its operation.
        mServer.replyWith(PbMap.LogCpaInstall, reply(5, 9999, new byte[0]));
        mServer.replyWith(PbMap.ConfigGetBase, reply(PbMap.ConfigGetBase, PbMap.ConfigGetBase, new byte[]{(byte) 0xFF, 0x7F}));
        mServer.failWith(PbMap.LogCpaDownload, 500);

        assertEquals(-PbMap.LogCpaInstall, send(PbMap.LogCpaInstall).mOperation);
        assertEquals(-PbMap.ConfigGetBase, send(PbMap.ConfigGetBase).mOperation);
        assertEquals(-PbMap.LogCpaDownload, send(PbMap.LogCpaDownload).mOperation);
    }

    @Test
    public void failedConfigRequestLeavesNoADManager() throws Exception {
        mServer.failWith(PbMap.ConfigGetBase, 500);
        // start, not launch, is used because ADManager never appears. The wait is for the "zplay"
        // error line that Api's onFail writes.
        GameActivity activity = start(config());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowLog.getLogsForTag("zplay").isEmpty();
            }
        });

        assertNull(Api.getInstance(activity).getADManager());
        GameControl.callPlatformMoreGame();
        // With no ADManager, more games shows the toast and nothing else.
        assertEquals("当前没有无广告版可下载哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sdkAdWithNoAdIsReplacedByTheFailReplaceType() throws Exception {
        Message.PbMcConfigGetBase.Builder config = config().clearMADConfigCustomBanner().clearMADConfigCustomPop();
        // Empty GDT position IDs leave the SDK with no ad. With GDT set as the fail replacement,
        // each ad is requested twice, first the original and then the replacement, and is never
        // shown.
        config.getMADConfigKeysBuilder().getMGDTBuilder().setMPosIDBanner("").setMPosIDPop("");
        config.getMADConfigBannerBuilder().getMFailReplaceBuilder().setMGDT(Message.PbADBannerType.BANNER_GDT);
        config.getMADConfigPopBuilder().getMFailReplaceBuilder().setMGDT(Message.PbADPopType.POP_GDT);
        launch(config);

        waitForRequests(PbMap.LogSDKBannerRequest, 2);
        waitForRequests(PbMap.LogSDKPopRequest, 2);
        assertTrue(received(PbMap.LogSDKBannerShow).isEmpty());
        assertTrue(received(PbMap.LogSDKPopShow).isEmpty());
    }
}
