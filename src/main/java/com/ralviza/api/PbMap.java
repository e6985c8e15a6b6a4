/*
 * Maps a reply's operation and subtype codes to the protobuf type that parses its payload. The
 * constants group the subtypes by range: 1001 for config, 2001–2007 for CPA logs, 3001–3003 and
 * 4001–4003 for SDK banner and pop logs, and 5001–6003 for custom banner and pop logs. getMessage
 * returns null whenever it cannot produce a message, and NetRequest treats that as a failure.
 */
package com.ralviza.api;

import com.google.protobuf.InvalidProtocolBufferException;

public class PbMap {

    ////////////////////////////////////////////////////////////////////////////

    public final static int ConfigGetBase = 1001;

    ////////////////////////////////////////////////////////////////////////////

    public final static int LogCpaInstall = 2001;
    public final static int LogCpaInstallSucc = 2002;
    public final static int LogCpaDownload = 2003;
    public final static int LogCpaDownloadSucc = 2004;
    public final static int LogCpaActive = 2005;
    public final static int LogCpaActiveSucc = 2006;
    public final static int LogCpaUninstalled = 2007;

    ////////////////////////////////////////////////////////////////////////////

    public final static int LogSDKBannerRequest = 3001;
    public final static int LogSDKBannerShow = 3002;
    public final static int LogSDKBannerClick = 3003;
    /**
     * The pop codes follow the banner codes one thousand higher, in the order request, show,
     * click.
     */
    public final static int LogSDKPopRequest = 4001;
    public final static int LogSDKPopShow = 4002;
    public final static int LogSDKPopClick = 4003;

    ////////////////////////////////////////////////////////////////////////////

    public final static int LogCustomBannerShow = 5001;
    public final static int LogCustomBannerClick = 5003;
    public final static int LogCustomPopShow = 6001;
    public final static int LogCustomPopClick = 6003;

    /**
     * Operation 2 takes priority over cmd. Operation 2 with cmd 2003 parses PbMcDefault, while
     * operation 7 with cmd 2003 parses PbMcLogCpaDownload.
     */
    public static com.google.protobuf.Message getMessage(int operation, int cmd, byte[] data) {
        // result stays null when no case matches a cmd such as 1002, so unknown subtypes come back
        // as null.
        com.google.protobuf.Message result = null;

        try {
            // operation 2 carries the default reply; everything else is picked by cmd
            if (operation == 2) {
                // This return skips the switch, but a parse error here still lands in the catch
                // and yields null.
                return Message.PbMcDefault.parseFrom(data);
            }
            // Each case parses with exactly one message type. A new subtype needs both a constant
            // and a case here, or its replies come back as null.
            switch (cmd) {
                case ConfigGetBase:
                    result = Message.PbMcConfigGetBase.parseFrom(data);
                    break;
                case LogCpaInstall:
                    result = Message.PbMcLogCpaInstall.parseFrom(data);
                    break;
                case LogCpaInstallSucc:
                    result = Message.PbMcLogCpaInstallSucc.parseFrom(data);
                    break;
                case LogCpaDownload:
                    result = Message.PbMcLogCpaDownload.parseFrom(data);
                    break;
                case LogCpaDownloadSucc:
                    result = Message.PbMcLogCpaDownloadSucc.parseFrom(data);
                    break;
                case LogCpaActive:
                    result = Message.PbMcLogCpaActive.parseFrom(data);
                    break;
                case LogCpaActiveSucc:
                    result = Message.PbMcLogCpaActiveSucc.parseFrom(data);
                    break;
                case LogCpaUninstalled:
                    result = Message.PbMcLogCpaUninstalled.parseFrom(data);
                    break;
                case LogSDKBannerRequest:
                    result = Message.PbMcLogSDKBannerRequest.parseFrom(data);
                    break;
                case LogSDKBannerShow:
                    result = Message.PbMcLogSDKBannerShow.parseFrom(data);
                    break;
                case LogSDKBannerClick:
                    result = Message.PbMcLogSDKBannerClick.parseFrom(data);
                    break;
                case LogSDKPopRequest:
                    result = Message.PbMcLogSDKPopRequest.parseFrom(data);
                    break;
                case LogSDKPopShow:
                    result = Message.PbMcLogSDKPopShow.parseFrom(data);
                    break;
                case LogSDKPopClick:
                    result = Message.PbMcLogSDKPopClick.parseFrom(data);
                    break;
                case LogCustomBannerShow:
                    result = Message.PbMcLogCustomBannerShow.parseFrom(data);
                    break;
                case LogCustomBannerClick:
                    result = Message.PbMcLogCustomBannerClick.parseFrom(data);
                    break;
                case LogCustomPopShow:
                    result = Message.PbMcLogCustomPopShow.parseFrom(data);
                    break;
                case LogCustomPopClick:
                    result = Message.PbMcLogCustomPopClick.parseFrom(data);
                    break;
            }
        } catch (InvalidProtocolBufferException e) {
            // A malformed payload is only logged. result is still null because the failing
            // parseFrom never assigned it.
            e.printStackTrace();
        }
        return result;
    }
}
