/*
 * Contract for a camera link: bind a controller and handlers, start it, queue messages, read raw
 * bytes with recv, then stop.
 */
package com.obrenix.hd.app.v5.connect.lib;

public interface CameraCommandHandler
{
    void bindController(ConnectionController controller);

    byte[] recv(int len);

    void registerNotificationHandler(CameraMessageCallback callback);

    void sendMessage(CameraMessage message);

    void start();

    void stop();

    void unBindController(ConnectionController controller);

    void unRegisterNotificationHandler(CameraMessageCallback callback);
}
