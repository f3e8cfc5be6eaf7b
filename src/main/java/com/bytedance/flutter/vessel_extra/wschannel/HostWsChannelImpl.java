/*
 * Connects Flutter-side WebSocket calls to WsChannelClient and reports channel activity back.
 * connect registers a channel built from the request JSON and the host's common app info.
 * sendPayload turns a JSON object into a WsChannelMsg. The two listener callbacks turn connection
 * events and received messages into event maps, which go to VesselEventCenter with the view
 * VLWebSocketBridge returns for the socket id. mSocketIdList links the two halves: the callbacks
 * ignore any id that a successful connect has not added, or that a close or failure has removed.
 */
package com.bytedance.flutter.vessel_extra.wschannel;

import com.bytedance.apm.util.ConnectEvent;
import com.bytedance.common.wschannel.WsChannelClient;
import com.bytedance.common.wschannel.WsChannelConnConfig;
import com.bytedance.common.wschannel.app.WsChannelListener;
import com.bytedance.common.wschannel.event.ConnectionState;
import com.bytedance.common.wschannel.model.WsChannelMsg;
import com.bytedance.flutter.vessel.VesselEnvironment;
import com.bytedance.flutter.vessel.bridge.api.websocket.VLWebSocketBridge;
import com.bytedance.flutter.vessel.bridge.event.VesselEventCenter;
import com.bytedance.flutter.vessel.host.api.websocket.IHostWebSocketService;
import com.bytedance.flutter.vessel.utils.ByteUtils;
import com.bytedance.flutter.vessel.utils.GsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class HostWsChannelImpl implements WsChannelListener, IHostWebSocketService {

    /**
     * Ids are added by connect and removed by CONNECT_CLOSED or CONNECT_FAILED events; disconnect
     * leaves it untouched. The copy-on-write set lets the callbacks call contains while connect
     * adds ids, without a lock.
     */
    private Set<Integer> mSocketIdList = new CopyOnWriteArraySet<>();

    @Override
    public int connect(JsonObject jsonObject) {
        //必要参数
        int channelId = jsonObject.get("channelId").getAsInt();
        // channelId, fPId and appKey have no null check. A missing key makes get return null, so
        // the getAs call throws NullPointerException and connect exits before the try block that
        // maps failures to -9999.
        int fPId = jsonObject.get("fPId").getAsInt();
        String appkey = jsonObject.get("appKey").getAsString();
        JsonElement urlsElement = jsonObject.get("urls");
        // urls is optional: an absent or JSON-null value gives a null list instead of an
        // exception.
        JsonArray urlArray = (urlsElement == null || urlsElement.isJsonNull()) ? null : urlsElement.getAsJsonArray();
        List<String> urls = GsonUtils.isNull(urlArray) ? null : GsonUtils.fromJson(urlArray, List.class);

        //其他参数
        Map<String, String> appInfo = VesselEnvironment.getCommonAppInfo();
        // appId and updateVersionCode must be numeric strings in the common app info.
        // Integer.valueOf throws NumberFormatException for null or other text, and this also
        // happens outside the try.
        int appId = Integer.valueOf(appInfo.get("appId"));
        int versionCode = Integer.valueOf(appInfo.get("updateVersionCode"));
        String deviceId = appInfo.get("deviceId");
        String installId = appInfo.get("installId");
        String sid = appInfo.get("sessionKey");
        JsonElement extrasElement = jsonObject.get("extras");
        JsonObject extrasJsonObj = (extrasElement == null || extrasElement.isJsonNull()) ? null : extrasElement.getAsJsonObject();
        Map extrasMap = GsonUtils.isNull(extrasJsonObj) ? null : GsonUtils.fromJson(extrasJsonObj, Map.class);
        // A missing extras object becomes an empty HashMap so the session key can still be added.
        // For example, extras {"a":"1"} with sessionKey "s" gives {a=1, sid=s}, and an extras key
        // named sid is overwritten.
        extrasMap = (extrasMap != null) ? extrasMap : new HashMap();
        if (sid != null) {
            extrasMap.put("sid", sid);
        }

        // channelId is both the registration key here and the value connect returns, so callers
        // pass it as socketId to the later calls.
        WsChannelConnConfig.Builder builder = WsChannelConnConfig.Builder.create(channelId)
                .setAppId(appId)
                .setDeviceId(deviceId)
                .setInstallId(installId)
                .setUpdateVersionCode(versionCode)
                .setFPID(fPId)
                .setAppKey(appkey)
                .setExtra(extrasMap)
                .setUrls(urls);

        // prepare runs before every registration. The id joins mSocketIdList only after build and
        // registerChannel return, and any Throwable from these steps is printed and reported as
        // -9999 instead of a channel id.
        try {
            WsChannelClient.prepare();
            WsChannelClient.registerChannel(builder.build());
            mSocketIdList.add(channelId);
            return channelId;
        } catch (Throwable e) {
            e.printStackTrace();
            return -9999;
        }
    }

    @Override
    public boolean isConnected(int socketId) {
        return WsChannelClient.isConnected(socketId);
    }

    @Override
    public void disconnect(int socketId) {
        // A channel is unregistered only if the client reports it as connected. The id stays in
        // mSocketIdList until a closed or failed event for it arrives.
        if (WsChannelClient.isConnected(socketId)) {
            WsChannelClient.unregisterChannel(socketId);
        }
    }

    @Override
    public boolean sendPayload(int socketId, JsonObject jsonObject) {
        // The conversion to Map happens before the connection check and yields numeric JSON fields
        // as Double, which is why service and method are cast through double; for example, 3
        // arrives as 3.0 and becomes 3.
        Map params = GsonUtils.fromJson(jsonObject, Map.class);
        if (WsChannelClient.isConnected(socketId)) {
            //必要参数
            Integer service = (int) (double) params.get("service");
            // If service or method is missing, the unboxing throws NullPointerException, and a
            // non-number throws ClassCastException; both happen outside the try around
            // sendMessage.
            Integer method = (int) (double) params.get("method");
            byte[] payload = ByteUtils.toArray(params.get("payload"));
            String payloadType = (String) params.get("payloadType");
            String payloadEncoding = (String) params.get("payloadEncoding");

            //组装payload包
            WsChannelMsg.Builder msgBuild = WsChannelMsg.Builder.create(socketId)
                    .setService(service)
                    .setMethod(method)
                    .setPayload(payload)
                    .setPayloadType(payloadType)
                    .setPayloadEncoding(payloadEncoding);

            //构建对应参数
            Map headers = (Map) params.get("headers");
            // Headers are optional. Each key and value is cast to String, so a numeric header
            // value, which arrives as Double, throws ClassCastException.
            if (headers != null) {
                Iterator<Map.Entry> iterator = headers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry e = iterator.next();
                    msgBuild.addMsgHeader((String) e.getKey(), (String) e.getValue());
                }
            }
            Object sequenceId = params.get("sequenceId");
            Object logId = params.get("logId");
            // Both ids are optional and narrowed with longValue, so a fractional value is
            // truncated (7.9 becomes 7), and integers beyond 2^53 have already lost precision as
            // doubles.
            if (sequenceId != null) {
                msgBuild.setSeqId(((Number) sequenceId).longValue());
            }
            if (logId != null) {
                msgBuild.setLogId(((Number) logId).longValue());
            }

            // A send failure is printed and falls through to false, the same result as a
            // disconnected channel, so callers cannot tell the two apart.
            try {
                WsChannelClient.sendMessage(msgBuild.build());
                return true;
            } catch (Exception ex) {
                //log
                ex.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onReceiveConnectEvent(ConnectEvent connectEvent, JSONObject jsonObject) {
        int socketId = connectEvent.mChannelId;
        // Events for channel ids that connect did not register, or that have already closed or
        // failed, are ignored.
        if (!mSocketIdList.contains(connectEvent.mChannelId)) return;
        Map event = new HashMap();
        event.put("socketId", connectEvent.mChannelId);
        // CONNECTED becomes onOpen, CONNECT_CLOSED becomes onClose and CONNECT_FAILED becomes
        // onError. The last two also drop the id, so later events and messages for it are ignored
        // until connect adds it again. Any other state passes its enum name through as eventName.
        if (connectEvent.connectionState == ConnectionState.CONNECTED) {
            event.put("eventName", "onOpen");
        } else if (connectEvent.connectionState == ConnectionState.CONNECT_CLOSED) {
            mSocketIdList.remove(socketId);
            event.put("eventName", "onClose");
        } else if (connectEvent.connectionState == ConnectionState.CONNECT_FAILED) {
            mSocketIdList.remove(socketId);
            event.put("eventName", "onError");
        } else {
            event.put("eventName", connectEvent.connectionState.toString());
        }
        // optInt and optString default to 0 and "" for missing keys, so eventValue always has all
        // three entries; for example, {"state":1,"url":"u"} gives connectionStatus 1,
        // connectionUrl "u" and connectionError "".
        int state = jsonObject.optInt("state");
        String url = jsonObject.optString("url");
        String error = jsonObject.optString("error");
        Map value = new HashMap();
        value.put("connectionStatus", state);
        value.put("connectionUrl", url);
        value.put("connectionError", error);
        event.put("eventValue", value);

        JsonElement jsonElement = GsonUtils.toJsonElement(event);
        VesselEventCenter.onWebSocketEventReceived(VLWebSocketBridge.getView(socketId), jsonElement);
    }

    @Override
    public void onReceiveMsg(WsChannelMsg wsChannelMsg) {
        int socketId = wsChannelMsg.getChannelId();
        if (!mSocketIdList.contains(socketId)) return;
        Map msg = new HashMap();
        msg.put("sequenceId", wsChannelMsg.getSequenceId());
        msg.put("logId", wsChannelMsg.getLogId());
        msg.put("service", wsChannelMsg.getService());
        msg.put("method", wsChannelMsg.getMethod());
        msg.put("payload", wsChannelMsg.getPayload());
        msg.put("payloadType", wsChannelMsg.getPayloadType());
        msg.put("payloadEncoding", wsChannelMsg.getPayloadEncoding());

        // The headers entry is added only when the message has a header list; if a key repeats,
        // the map keeps the value of its last header.
        List<WsChannelMsg.MsgHeader> headerList = wsChannelMsg.getHeaders();
        if (headerList != null) {
            Map headers = new HashMap();
            for (WsChannelMsg.MsgHeader header : headerList) {
                headers.put(header.getKey(), header.getValue());
            }
            msg.put("headers", headers);
        }

        Map event = new HashMap();
        event.put("socketId", socketId);
        event.put("eventName", "onMessage");
        event.put("eventValue", msg);

        VesselEventCenter.onWebSocketEventReceived(VLWebSocketBridge.getView(socketId), GsonUtils.toJsonElement(event));
    }
}
