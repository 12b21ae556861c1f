// Stand-in for socket.io-java-client's IOCallback: what a SocketIO reports. The stand-in framing
// (see SocketIO) carries only named events, which reach on().
package io.socket;

import org.json.JSONObject;

public interface IOCallback {

	void onDisconnect();

	void onConnect();

	void onMessage(String data, IOAcknowledge ack);

	void onMessage(JSONObject json, IOAcknowledge ack);

	void on(String event, IOAcknowledge ack, Object... args);

	void onError(SocketIOException socketIOException);
}
