/*
 * Holds one lock command exchange: the request, a response parser fed the whole accumulated reply,
 * the caller's callback and the live connection. The worker thread sets the transport and appends
 * data, and cancel may run on another thread.
 */
package com.dorsario.lock.library;

/**
 * 一次与门锁的指令交互：请求、应答解析器、回调，以及正在使用的蓝牙连接。
 */
public class LockSession {

    private final String lockMacAddress;
    private final Request request;
    private final Response response;
    private final CallBack callBack;
    private final StringBuilder reply = new StringBuilder();
    private volatile boolean cancelled;
    private volatile TslBluetoothManager.Transport transport;

    LockSession(String lockMacAddress, Request request, Response response, CallBack callBack) {
        this.lockMacAddress = lockMacAddress;
        this.request = request;
        this.response = response;
        this.callBack = callBack;
    }

    public Request getRequest() {
        return request;
    }

    public Response getResponse() {
        return response;
    }

    String getLockMacAddress() {
        return lockMacAddress;
    }

    CallBack getCallBack() {
        return callBack;
    }

    boolean isOpenDoor() {
        return Request.OPEN_DOOR_ID.equals(request.getRequestId());
    }

    /**
     * 追加门锁返回的数据
     *
     * @return 应答是否已完整
     */
    boolean append(String data) {
        // The parser is given the whole reply so far, not only this chunk, so a reply split across
        // several reads is judged as one text.
        reply.append(data);
        return response.checkResponse(reply.toString());
    }

    void parseReply() {
        response.parse(reply.toString());
    }

    void setTransport(TslBluetoothManager.Transport transport) {
        // The transport is stored before cancelled is read, the reverse of cancel's order, so when
        // the two race at least one side sees the other and closes the connection.
        this.transport = transport;
        if (cancelled) {
            transport.close();
        }
    }

    void cancel() {
        cancelled = true;
        TslBluetoothManager.Transport current = transport;
        if (current != null) {
            current.close();
        }
    }

    boolean isCancelled() {
        return cancelled;
    }
}
