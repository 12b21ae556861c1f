// Stand-in for socket.io-java-client's SocketIO, talking to the stand-in game server
// (stubs/standin) in a plain framing that both share:
//   TCP to the URL's host and port; UTF-8; one JSON object per '\n'-terminated line, both ways:
//   {"name": "<event>", "args": [<arg>, ...]}
// emit(name, args...) sends one line (dropped when not connected). A reader thread hands each
// line from the server to IOCallback.on(name, null, args...), args as org.json values.
// After connecting it calls onConnect(); when the server closes or disconnect() is called,
// onDisconnect(); when the connection cannot be made, onError() with a cause whose message starts
// with "Network unreachable: ".
package io.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketIO {
	private final String mHost;
	private final int mPort;
	private volatile Socket mSocket;
	private Writer mWriter;

	public SocketIO(String url) throws MalformedURLException {
		URL parsed = new URL(url);
		mHost = parsed.getHost();
		mPort = parsed.getPort();
	}

	public boolean isConnected() {
		Socket socket = mSocket;
		return socket != null && !socket.isClosed();
	}

	public void connect(final IOCallback callback) {
		new Thread("SocketIO reader") {
			@Override
			public void run() {
				read(callback);
			}
		}.start();
	}

	private void read(IOCallback callback) {
		Socket socket = new Socket();
		BufferedReader in;
		try {
			socket.connect(new InetSocketAddress(mHost, mPort));
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			synchronized (this) {
				mWriter = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			}
		} catch (IOException | IllegalArgumentException e) {
			callback.onError(new SocketIOException("Error while connecting to " + mHost + ":" + mPort,
					new IOException("Network unreachable: " + e.getMessage(), e)));
			return;
		}
		mSocket = socket;
		callback.onConnect();
		try {
			String line;
			while ((line = in.readLine()) != null) {
				JSONObject frame = new JSONObject(line);
				JSONArray list = frame.getJSONArray("args");
				Object[] args = new Object[list.length()];
				for (int i = 0; i < args.length; i++) {
					args[i] = list.get(i);
				}
				callback.on(frame.getString("name"), null, args);
			}
		} catch (IOException | JSONException e) {
			// a broken connection or line ends it like a close
		}
		disconnect();
		callback.onDisconnect();
	}

	public void emit(String event, Object... args) {
		try {
			JSONObject frame = new JSONObject();
			frame.put("name", event);
			JSONArray list = new JSONArray();
			for (Object arg : args) {
				list.put(arg);
			}
			frame.put("args", list);
			synchronized (this) {
				if (mWriter != null) {
					mWriter.write(frame.toString() + "\n");
					mWriter.flush();
				}
			}
		} catch (JSONException | IOException e) {
			// a write to a closed connection is dropped; the reader reports the close
		}
	}

	public void disconnect() {
		Socket socket = mSocket;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
