/*
 * Sends one protobuf request per NetRequest as a binary POST and reports the outcome through
 * INetRequestInterface. The constructor starts the call at once, so creating the object is the
 * whole request. The body is a four-byte operation followed by the message bytes. The reply is
 * unpacked into an operation, a subtype and a payload, and PbMap turns these back into a message.
 * getClientInfo separately builds a PbClientInfo that describes the device and the app.
 */
package com.ralviza.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class NetRequest {

    /**
     * Every request goes to this one URL, and setURL changes it for all requests made afterwards.
     */
    private static String S_URL = "https://api.gameservice.example/client.php";
    /**
     * A handler stays in this set from its creation until its onFinish runs.
     */
    private static final Set<BinaryHttpResponseHandler> S_PENDING = Collections.synchronizedSet(new HashSet<BinaryHttpResponseHandler>());

    public static NetRequest create(Context context, final int operation, com.google.protobuf.Message requestMessage, final INetRequestInterface response) {
        return new NetRequest(context, operation, requestMessage, response);
    }

    public static void setURL(String url) {
        S_URL = url;
    }

    public NetRequest(final Context context, final int operation, com.google.protobuf.Message messageRequest, final INetRequestInterface response) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(10);
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);
            // pack up operation
            dataOutputStream.writeInt(operation);
            // pack up body
            dataOutputStream.write(messageRequest.toByteArray());
            dataOutputStream.flush();
            // DataOutputStream writes the operation big-endian ahead of the message bytes, so for
            // operation 5 the body starts 00 00 00 05.
            byte[] data = byteOutputStream.toByteArray();

            HttpEntity entity = new ByteArrayEntity(data);
            client.post(context, S_URL, entity, "application/octet-stream", new BinaryHttpResponseHandler(new String[]{"application/octet-stream"}) {
                // the library holds this handler weakly: keep it until its reply was handled
                {
                    S_PENDING.add(this);
                }

                public void onFinish() {
                    // onFinish follows both success and failure, so the strong reference is
                    // dropped either way.
                    S_PENDING.remove(this);
                }

                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    super.onFailure(statusCode, headers, bytes, throwable);
                    Log.e("zplay", throwable.toString());
                    // Any transport or HTTP error reaches the caller as onFail with the request's
                    // own operation.
                    response.onFail(operation);
                }

                public void onSuccess(byte[] response_bytes) {
                    try {
                        // unpack operation and submsgType
                        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(response_bytes);
                        DataInputStream dataInputStream = new DataInputStream(byteInputStream);
                        // The reply header is two big-endian ints, the operation and then the
                        // subtype. A reply shorter than eight bytes makes readInt throw
                        // EOFException, which the IOException branch below reports as a failure.
                        int _operation = dataInputStream.readInt();
                        int _submsgType = dataInputStream.readInt();
                        // unpack message and data
                        byte[] _data = new byte[dataInputStream.available()];
                        dataInputStream.readFully(_data);

                        com.google.protobuf.Message messageResponse = PbMap.getMessage(_operation, _submsgType, _data);
                        // PbMap returns null for an unknown subtype or an unparseable payload, and
                        // that case is reported as a failure.
                        if (messageResponse != null) {
                            response.onSucc(_operation, _submsgType, messageResponse, _data);
                        } else {
                            // Failure callbacks carry the operation of the request, not the one
                            // read from the reply.
                            response.onFail(operation);
                        }
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                        response.onFail(operation);
                    } catch (IOException e) {
                        e.printStackTrace();
                        response.onFail(operation);
                    }
                    super.onSuccess(response_bytes);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // If building the body throws, onFail runs synchronously before the constructor
            // returns and no request is sent.
            response.onFail(operation);
        }
    }

    public static Message.PbClientInfo getClientInfo(Activity activity) {
        // AppName
        String appName = "";
        try {
            PackageManager packageManager = activity.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
            // appName stays empty when the package manager cannot find this package.
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }

        DisplayMetrics dm = new DisplayMetrics();
        // Width and height are the default display's pixel size as filled in by getMetrics.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        Message.PbClientInfo.Builder builder = Message.PbClientInfo.newBuilder();
        builder.setMDevicePlatform(Message.PbDevicePlatform.DEVICE_PLATFORM_ANDROID);
        builder.setMDeviceOs("" + Build.VERSION.SDK_INT);
        builder.setMDeviceModel(Build.MODEL);
        builder.setMDeviceScreenWidth(dm.widthPixels);
        builder.setMDeviceScreenHeight(dm.heightPixels);
        builder.setMDeviceUdid(ManifestReader.getUDID(activity));
        // The iOS-only fields are sent as empty strings on Android.
        builder.setMDeviceIOSIDFA("");
        builder.setMDeviceIOSPushToken("");
        builder.setMDeviceAndroidIMEI(ManifestReader.getIMEI(activity));
        builder.setMDeviceAndroidIMSI(ManifestReader.getIMSI(activity));
        builder.setMDeviceNetwork(ManifestReader.getNetwork(activity));
        builder.setMDeviceCountry(Locale.getDefault().getCountry());
        builder.setMDeviceLanguage(Locale.getDefault().getLanguage());
        builder.setMClientVsNum(ManifestReader.getVersionCode(activity));
        builder.setMClientVsName(ManifestReader.getVersionName(activity));
        builder.setMClientChannel(ManifestReader.getString(activity, "CHANNEL_ID"));
        builder.setMClientPackage(ManifestReader.getPackageName(activity));
        builder.setMClientAppName(appName);
        return builder.build();
    }
}
