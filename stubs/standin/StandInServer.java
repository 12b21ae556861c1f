// Stand-in for the game's servers (not part of the app; the app's own servers are not in this
// project). One plain program on 127.0.0.1 only:
// - HTTP (com.sun.net.httpserver): /settings/<version> answers settings.json, /bonus answers
//   bonus.json, /leaderboard/global the known players and game.json's "leaders" ranked by money,
//   /resources/packages/chips|gold/<package>.png the placeholder chips.png or gold.png;
//   any other path is the load balancer: {"ip", "port": game port, "api": {"ip", "port": HTTP port}}.
// - The game server, in the framing it shares with stubs/io/socket/SocketIO.java: TCP, UTF-8, one
//   JSON object per '\n'-terminated line both ways, {"name": "<event>", "args": [<arg>, ...]}.
//   The client sends one arg, the event's object; this server sends one arg, {"data": ...}.
//   It keeps each player's statistics in memory (by uid, from the first GetConnect on), pairs
//   players or seats a robot, deals and relays the game. Start values, the daily bonus,
//   achievements, robots and leaderboard rows come from game.json.
// Numbers sent and read are the ordinals of the app's HFEnumTypes enums, named below.
// Run: mvn -q compile exec:java -Dexec.mainClass=standin.StandInServer -Dexec.classpathScope=compile
// (HTTP port 8090, game port 8091; add -Dexec.arguments=--no-robots for no robot opponents).
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
	static final int USER_FACEBOOK = 0, USER_ROBOT = 2;                                           // HFUserType
	static final int STATUS_ONLINE = 0, STATUS_WAITING = 1, STATUS_PLAYING = 2, STATUS_OFFLINE = 3; // HFPlayerStatus
	static final int MODE_REQUEST = 1;                                                           // HFOpponentMode
	static final int REASON_NOT_AVAILABLE = 1, REASON_REJECT = 2;                                // HFGameRequestReason
	static final int TERMINATE_REQUEST = 0, TERMINATE_GAME = 1, TERMINATE_REMATCH = 2;           // HFTerminateActionType
	static final int GOODS_MONEY = 0, GOODS_GOLD = 1;                                            // HFGoodsType
	static final int ACTION_DEC = 0;                                                             // HFGoodsAction
	static final int DEAL = 10, PLACEMENTS = 40;     // cards dealt (one a hand each); cards both then place (4 a hand each)
	static final long WAIT_MS = 2500, ROBOT_MIN_MS = 300, ROBOT_MAX_MS = 800;

	static class Player {
		String uid, name, bonusDay;
		int type, money, win, lose, fo, level = 1, xp, gold;
		List<Integer> objectives = new ArrayList<>();
		Session session;   // null while offline (and for a robot)
		Table table;
	}

	static class Session {
		Socket socket;
		Writer out;
		Player player;
	}

	static class Request {   // a wait for anyone (to == null) or a challenge
		int rid, room, mode;
		Player from, to;
		ScheduledFuture<?> timeout;
	}

	static class Table {
		Player[] seat;
		int[] rid;
		int room, mode, placed;
		List<JSONObject> deck;
		int[] robotHands = new int[5];
		boolean[] rematch;
	}

	interface Task {
		void run() throws Exception;
	}

	final boolean robots;
	final JSONObject data;
	final byte[] settings, bonus;
	final HttpServer http;
	final ServerSocket game;
	final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r);
		t.setDaemon(true);
		return t;
	});
	final Map<String, Player> players = new LinkedHashMap<>();
	final List<Request> requests = new ArrayList<>();
	final Set<Socket> sockets = new HashSet<>();
	final Random random = new Random();
	int robotCount;

	public static StandInServer start(int httpPort, int gamePort, boolean robots) throws IOException {
		return new StandInServer(httpPort, gamePort, robots);
	}

	StandInServer(int httpPort, int gamePort, boolean robots) throws IOException {
		this.robots = robots;
		try {
			data = new JSONObject(new String(resource("game.json"), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		settings = resource("settings.json");
		bonus = resource("bonus.json");
		InetAddress loopback = InetAddress.getLoopbackAddress();
		game = new ServerSocket(gamePort, 50, loopback);
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		http.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body;
			String type = "application/json";
			try {
				if (path.startsWith("/resources/packages/chips/") || path.startsWith("/resources/packages/gold/")) {
					body = resource(path.split("/")[3] + ".png");   // one placeholder for each kind of package
					type = "image/png";
				} else if (path.startsWith("/settings/"))
					body = settings;
				else if (path.equals("/bonus"))
					body = bonus;
				else if (path.equals("/leaderboard/global"))
					body = obj("players", new JSONArray(leaders())).toString().getBytes(StandardCharsets.UTF_8);
				else
					body = obj("ip", "127.0.0.1", "port", gamePort(), "api", obj("ip", "127.0.0.1", "port", httpPort()))
							.toString().getBytes(StandardCharsets.UTF_8);
			} catch (JSONException e) {
				throw new IOException(e);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		daemon(() -> {
			try {
				while (true) {
					Socket socket = game.accept();
					daemon(() -> serve(socket));
				}
			} catch (IOException e) {
				// closed by stop()
			}
		});
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int gamePort() {
		return game.getLocalPort();
	}

	public void stop() {
		http.stop(0);
		timer.shutdownNow();
		try {
			game.close();
			synchronized (sockets) {
				for (Socket socket : sockets)
					socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception {
		boolean robots = !Arrays.asList(args).contains("--no-robots");
		StandInServer server = start(8090, 8091, robots);
		System.out.println("Stand-in server on 127.0.0.1: HTTP (balancer and API) port " + server.httpPort()
				+ ", game port " + server.gamePort() + (robots ? "" : ", robots off"));
		Thread.currentThread().join();
	}

	static byte[] resource(String name) throws IOException {
		try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	static JSONObject obj(Object... keysAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return o;
	}

	ScheduledFuture<?> later(long ms, Task task) {
		return timer.schedule(() -> {
			synchronized (this) {
				try {
					task.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, ms, TimeUnit.MILLISECONDS);
	}

	long robotDelay() {
		return ROBOT_MIN_MS + random.nextInt((int) (ROBOT_MAX_MS - ROBOT_MIN_MS));
	}

	// ---- connection

	void serve(Socket socket) {
		Session s = new Session();
		s.socket = socket;
		synchronized (sockets) {
			sockets.add(socket);
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			s.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			for (String line; (line = in.readLine()) != null; ) {
				try {
					JSONObject frame = new JSONObject(line);
					JSONArray args = frame.optJSONArray("args");
					JSONObject arg = args == null ? null : args.optJSONObject(0);
					on(s, frame.getString("name"), arg == null ? new JSONObject() : arg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			// connection closed
		}
		try {
			synchronized (sockets) {
				sockets.remove(socket);
			}
			socket.close();
			disconnected(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void send(Player p, String event, Object value) throws JSONException {
		Session s = p.session;
		if (s == null)
			return;
		String line = obj("name", event, "args", new JSONArray().put(obj("data", value))).toString() + "\n";
		try {
			s.out.write(line);
			s.out.flush();
		} catch (IOException e) {
			// the reader sees the close
		}
	}

	synchronized void on(Session s, String event, JSONObject a) throws JSONException {
		Player p = s.player;
		if (event.equals("GetConnect")) {
			connect(s, a);
			return;
		}
		if (p == null)
			return;
		switch (event) {
		case "PostStatistics":
			p.money = a.getInt("money");
			p.win = a.getInt("win");
			p.lose = a.getInt("lose");
			p.fo = a.getInt("fo");
			break;
		case "PostLevelXp":
			if (a.getInt("level") != p.level)
				p.objectives.clear();   // the objectives are those of the current level
			p.level = a.getInt("level");
			p.xp = a.getInt("xp");
			break;
		case "PostObjective":
			JSONArray ids = a.getJSONArray("objectives");
			for (int i = 0; i < ids.length(); i++)
				if (!p.objectives.contains(ids.getInt(i)))
					p.objectives.add(ids.getInt(i));
			break;
		case "PostVirtualGoods":
		case "PostPurchase":
			int amount = a.getInt("amount");
			if (event.equals("PostVirtualGoods") && a.getInt("action") == ACTION_DEC)
				amount = -amount;
			if (a.getInt("type") == GOODS_MONEY)
				p.money += amount;
			else if (a.getInt("type") == GOODS_GOLD)
				p.gold += amount;
			break;
		case "EditGuestName":
			p.name = a.getString("name");
			break;
		case "PostFacebookConnect":   // the guest's record becomes the Facebook account's
			players.remove(p.uid);
			p.uid = a.getString("uid");
			p.name = a.getString("name");
			p.type = USER_FACEBOOK;
			players.put(p.uid, p);
			send(p, "PostFacebookConnect", obj("uid", p.uid, "name", p.name));
			break;
		case "GetOpponent":
			getOpponent(p, a);
			break;
		case "CancelOpponent":
			cancel(p, a.has("rid") ? a.getInt("rid") : null);
			break;
		case "ConfirmOpponent":
			confirm(p, a);
			break;
		case "GetNextCard":
			nextCard(p, a);
			break;
		case "PostRematch":
			rematch(p, a.getInt("answer") == 1);
			break;
		case "TerminateAction":
			leave(p);
			break;
		case "PostMessage":
			message(p, a.getString("message"));
			break;
		}
	}

	void connect(Session s, JSONObject a) throws JSONException {
		String uid = a.getString("uid");
		Player p = players.get(uid);
		if (p == null) {
			p = new Player();
			p.uid = uid;
			p.money = data.getJSONObject("start").getInt("money");
			p.gold = data.getJSONObject("start").getInt("gold");
			players.put(uid, p);
		}
		p.name = a.getString("name");
		p.type = a.getInt("type");
		p.session = s;
		s.player = p;
		String today = LocalDate.now().toString();
		boolean dailyBonus = !today.equals(p.bonusDay);
		if (dailyBonus) {
			p.bonusDay = today;
			p.money += data.getInt("daily_bonus");
		}
		send(p, "PostStatistics", stat(p).put("objectives", new JSONArray(p.objectives)));
		send(p, "PostAchievements", obj("achievements", achievements(p)));
		send(p, "PostFriends", friends(p));
		if (dailyBonus)
			send(p, "PostDailyBonus", obj("money", data.getInt("daily_bonus")));
		friendsChanged(p);
	}

	synchronized void disconnected(Session s) throws JSONException {
		Player p = s.player;
		if (p == null || p.session != s)
			return;
		leave(p);
		cancel(p, null);
		for (Request r : new ArrayList<>(requests))
			if (r.to == p) {
				requests.remove(r);
				send(r.from, "PostOpponent", obj("rid", r.rid, "approve", 0, "reason", REASON_NOT_AVAILABLE));
			}
		p.session = null;
		friendsChanged(p);
	}

	// ---- what a player is told about players

	JSONObject stat(Player p) throws JSONException {
		int position = 1;
		for (JSONObject row : leaders())
			if (row.getJSONObject("statistics").getInt("money") > p.money)
				position++;
		return obj("money", p.money, "position", position, "win", p.win, "lose", p.lose, "fo", p.fo,
				"level", p.level, "xp", p.xp, "gold", p.gold);
	}

	synchronized List<JSONObject> leaders() throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		JSONArray file = data.getJSONArray("leaders");
		for (int i = 0; i < file.length(); i++)
			rows.add(file.getJSONObject(i));
		for (Player p : players.values())
			rows.add(obj("_id", p.uid, "name", p.name, "type", p.type, "statistics", obj("money", p.money)));
		rows.sort((x, y) -> y.optJSONObject("statistics").optInt("money") - x.optJSONObject("statistics").optInt("money"));
		return rows;
	}

	JSONArray achievements(Player p) throws JSONException {
		JSONArray list = new JSONArray();
		JSONObject stat = stat(p);
		JSONArray file = data.getJSONArray("achievements");
		for (int i = 0; i < file.length(); i++) {
			JSONObject a = new JSONObject(file.getJSONObject(i).toString());
			// "counts" names the statistic that the achievement counts
			a.put("currentValue", Math.min(stat.getInt(a.getString("counts")), a.getInt("totalValue")));
			a.remove("counts");
			list.put(a);
		}
		return list;
	}

	JSONArray friends(Player p) throws JSONException {
		JSONArray list = new JSONArray();
		for (Player q : players.values())
			if (q != p)
				list.put(obj("uid", q.uid, "name", q.name, "status", status(q),
						"statistics", obj("money", q.money, "xp", q.xp, "level", q.level)));
		return list;
	}

	int status(Player p) {
		if (p.session == null)
			return STATUS_OFFLINE;
		if (p.table != null)
			return STATUS_PLAYING;
		for (Request r : requests)
			if (r.from == p)
				return STATUS_WAITING;
		return STATUS_ONLINE;
	}

	void friendsChanged(Player p) throws JSONException {
		for (Player q : players.values())
			if (q != p && q.session != null)
				send(q, "PostFriends", friends(q));
	}

	JSONObject opponent(int rid, Player o) throws JSONException {
		return obj("rid", rid, "ouid", o.uid, "type", o.type, "name", o.name, "stat", stat(o));
	}

	// ---- matchmaking

	void getOpponent(Player p, JSONObject a) throws JSONException {
		leave(p);
		cancel(p, null);
		Request r = new Request();
		r.rid = a.getInt("rid");
		r.room = a.getInt("room");
		r.mode = a.getInt("gameMode");
		r.from = p;
		String ouid = a.optString("ouid", "0");
		if (ouid.equals("0")) {
			for (Request w : requests)
				if (w.to == null && w.room == r.room && w.mode == r.mode) {
					requests.remove(w);
					w.timeout.cancel(false);
					start(w.from, w.rid, p, r.rid, r.room, r.mode);
					return;
				}
			r.timeout = later(WAIT_MS, () -> {
				if (!requests.remove(r))
					return;
				if (robots)
					start(p, r.rid, robot(), r.rid, r.room, r.mode);
				else
					send(p, "OpponentNotFound", new JSONObject());
			});
			requests.add(r);
			return;
		}
		r.to = players.get(ouid);
		if (r.to == null || r.to.session == null || r.to.table != null) {
			send(p, "PostOpponent", obj("rid", r.rid, "approve", 0, "reason", REASON_NOT_AVAILABLE));
			return;
		}
		requests.add(r);
		send(r.to, "PostOpponent", opponent(r.rid, p).put("mode", MODE_REQUEST).put("room", r.room).put("gameMode", r.mode));
	}

	void cancel(Player p, Integer rid) throws JSONException {   // rid null: all of p's waits and challenges
		for (Request r : new ArrayList<>(requests))
			if (r.from == p && (rid == null || r.rid == rid)) {
				requests.remove(r);
				if (r.timeout != null)
					r.timeout.cancel(false);
				if (r.to != null)
					send(r.to, "PostTerminateAction", obj("action", TERMINATE_REQUEST, "rid", r.rid));
			}
	}

	void confirm(Player p, JSONObject a) throws JSONException {
		int rid = a.getInt("rid");
		for (Request r : requests)
			if (r.to == p && r.rid == rid) {
				requests.remove(r);
				if (a.getInt("confirm") != 1)
					send(r.from, "PostOpponent", obj("rid", rid, "approve", 0, "reason", REASON_REJECT));
				else if (r.from.session == null || r.from.table != null)
					send(p, "PostOpponent", obj("rid", rid, "approve", 0, "reason", REASON_NOT_AVAILABLE));
				else
					start(r.from, rid, p, rid, r.room, r.mode);
				return;
			}
	}

	Player robot() throws JSONException {
		JSONArray list = data.getJSONArray("robots");
		JSONObject d = list.getJSONObject(random.nextInt(list.length()));
		Player r = new Player();
		r.uid = "robot" + (++robotCount);
		r.type = USER_ROBOT;
		r.name = d.getString("name");
		r.money = d.getInt("money");
		r.win = d.getInt("win");
		r.lose = d.getInt("lose");
		r.fo = d.getInt("fo");
		r.level = d.getInt("level");
		r.xp = d.getInt("xp");
		r.gold = d.getInt("gold");
		return r;
	}

	// ---- the game

	void start(Player a, int ridA, Player b, int ridB, int room, int mode) throws JSONException {
		for (Player p : new Player[] {a, b}) {
			leave(p);
			cancel(p, null);
		}
		Table t = new Table();
		t.seat = new Player[] {a, b};
		t.rid = new int[] {ridA, ridB};
		t.room = room;
		t.mode = mode;
		a.table = t;
		b.table = t;
		for (int i = 0; i < 2; i++)
			send(t.seat[i], "PostOpponent", opponent(t.rid[i], t.seat[1 - i]).put("approve", 1).put("room", room).put("gameMode", mode));
		deal(t);
	}

	void deal(Table t) throws JSONException {
		t.deck = new ArrayList<>();
		for (int suit = 0; suit < 4; suit++)
			for (int rank = 0; rank < 13; rank++)
				t.deck.add(obj("rank", rank, "suit", suit));
		Collections.shuffle(t.deck, random);
		t.placed = 0;
		t.rematch = new boolean[2];
		Arrays.fill(t.robotHands, 1);
		// even deal indices fill the hands of the player who moves first, odd ones the other's.
		// Against the robot the player moves first: the robot cannot tell when the app has
		// finished showing the deal.
		Player first = t.seat[1].type == USER_ROBOT ? t.seat[0] : t.seat[random.nextInt(2)];
		JSONArray cards = new JSONArray();
		for (int i = 0; i < DEAL; i++)
			cards.put(t.deck.remove(0));
		for (Player p : t.seat)
			send(p, "PostCards", obj("cards", cards, "turn", first.uid));
	}

	Player other(Table t, Player p) {
		return t.seat[0] == p ? t.seat[1] : t.seat[0];
	}

	void nextCard(Player p, JSONObject a) throws JSONException {
		Table t = p.table;
		if (t == null)
			return;
		if (a.getInt("prevhand") < 1) {   // the first move of a game
			send(p, "PostNextCard", obj("nextcard", t.deck.remove(0)));
			return;
		}
		t.placed++;
		Player o = other(t, p);
		if (o.type == USER_ROBOT) {
			if (t.placed < PLACEMENTS)
				later(robotDelay(), () -> robotMove(t, p));
			return;
		}
		JSONObject m = obj("prevcard", a.get("prevcard"), "prevhand", a.getInt("prevhand"));
		if (t.placed < PLACEMENTS)
			m.put("nextcard", t.deck.remove(0));
		send(o, "PostNextCard", m);
	}

	void robotMove(Table t, Player p) throws JSONException {
		if (p.table != t)
			return;
		int line = 0;
		for (int size : t.robotHands)
			line += size;
		line /= 5;
		int hand = 0;
		while (t.robotHands[hand] != line)   // the first hand the line rule allows
			hand++;
		t.robotHands[hand]++;
		t.placed++;
		JSONObject m = obj("prevcard", t.deck.remove(0), "prevhand", hand + 1);
		if (t.placed < PLACEMENTS)
			m.put("nextcard", t.deck.remove(0));
		send(p, "PostNextCard", m);
	}

	void rematch(Player p, boolean yes) throws JSONException {
		Table t = p.table;
		if (t == null)
			return;
		if (!yes) {
			leave(p);
			return;
		}
		Player o = other(t, p);
		t.rematch[t.seat[0] == p ? 0 : 1] = true;
		if (o.type == USER_ROBOT || t.rematch[t.seat[0] == o ? 0 : 1])
			deal(t);
	}

	void leave(Player p) throws JSONException {   // p leaves its table; the other player is told
		Table t = p.table;
		if (t == null)
			return;
		t.seat[0].table = null;
		t.seat[1].table = null;
		send(other(t, p), "PostTerminateAction", obj("action", t.placed < PLACEMENTS ? TERMINATE_GAME : TERMINATE_REMATCH));
	}

	void message(Player p, String message) throws JSONException {
		Table t = p.table;
		if (t == null)
			return;
		Player o = other(t, p);
		if (o.type == USER_ROBOT)
			later(robotDelay(), () -> send(p, "PostMessage", obj("message", message)));
		else
			send(o, "PostMessage", obj("message", message));
	}
}
