// Stand-in for socket.io-java-client's IOAcknowledge. The stand-in framing (see SocketIO) has no
// acknowledgements, so callbacks get null for it.
package io.socket;

public interface IOAcknowledge {
}
