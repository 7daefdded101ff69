/*
 * Stand-in for the game's server (not the real one): a small HTTP server on 127.0.0.1 answering the
 * calls of the game's ServerClient from what it was sent and what it keeps in memory - registered
 * players, uploaded races served back as opponents and tournament ghosts, Elo ratings computed
 * from the results, top lists from those ratings, and its own clock.
 * Run: java stubs/server/GameServerStub.java <port> [state file]
 * With a state file, what it stores is kept there and read back at the next start, so players
 * registered before a restart stay known.
 * Calls are /<group>/<method>?<params>; bodies are binary structs (field = type byte + i16 id,
 * 0 ends a struct, string = i32 length + bytes). A refused call answers 400 with the decimal
 * error code in the Error-Code header and the body.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameServerStub {
    static final int NOT_FOUND = 606, INCORRECT_PASSWORD = 610, TASK_UNDEFINED = 601, POST_DATA_WRONG = 602;
    static final int NAME_INCORRECT = 620, NAME_TOO_SHORT = 621, NAME_TOO_LONG = 622, NAME_EXISTS = 623, NAME_UNKNOWN = 625;
    static final int LEVEL_INCORRECT = 630, DISTANCE_INCORRECT = 631, TIME_INCORRECT = 632, COUNTRY_INCORRECT = 652;
    static final int START_RATING = 1500, ELO_K = 32, STAGES = 10;

    static class User implements java.io.Serializable {
        String uid, password, name, country;
        int os;
        Map<Integer, Integer> rating = new HashMap<>();
        /** Pending user commands: add_credits, add_nuts, add_nitrous. */
        Map<String, Integer> commands = new HashMap<>();
    }

    static class Race implements java.io.Serializable {
        String kind, uid;
        int level, distance, time;
        byte[] blob;
    }

    static class ApiError extends Exception {
        final int code;

        ApiError(int code) {
            this.code = code;
        }
    }

    Map<String, User> byPassword = new HashMap<>();
    List<User> users = new ArrayList<>();
    List<Race> races = new ArrayList<>();
    /** The race last served to a player, per password and kind. */
    Map<String, Race> served = new HashMap<>();
    /** Tournament stage per password, level and distance. */
    Map<String, Integer> stages = new HashMap<>();
    final Random random = new Random();
    File stateFile;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        GameServerStub stub = new GameServerStub();
        if (args.length > 1) {
            stub.load(new File(args[1]));
        }
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("GameServerStub listening on 127.0.0.1:" + port);
    }

    void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        byte[] reply;
        try {
            if (path.length != 3) {
                throw new ApiError(TASK_UNDEFINED);
            }
            synchronized (this) {
                reply = answer(path[1] + "/" + path[2], params, body);
                save();
            }
        } catch (ApiError e) {
            status = 400;
            reply = Integer.toString(e.code).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            reply = Integer.toString(POST_DATA_WRONG).getBytes(StandardCharsets.UTF_8);
        }
        if (status != 200) {
            exchange.getResponseHeaders().add("Error-Code", new String(reply, StandardCharsets.UTF_8));
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        if (reply.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }

    byte[] answer(String call, Map<String, String> p, byte[] body) throws ApiError, IOException {
        switch (call) {
            case "user/registration":
                return register(p.get("name"), num(p, "os", 0), p.get("country"));
            case "user/getUserInfo":
                return userStruct(user(p));
            case "user/setUserAdditionalInfo":
                return rename(body);
            case "server_time/getServerTime":
                return text(Long.toString(System.currentTimeMillis()));
            case "user_commands/getCommands":
                return commands(user(p));
            case "user_commands/addCommands":
                return queue(p);
            case "quick_battles/getEloBattle":
                return battle(user(p), "elo", num(p, "level", -1), num(p, "distance", -1), 1);
            case "quick_battles/getBasicBattle":
                return battle(user(p), "basic", num(p, "level", -1), num(p, "distance", -1), 0);
            case "quick_battles/setEloBattle":
                return eloResult(user(p), store(user(p), "elo", p, body));
            case "quick_battles/setBasicBattle":
                store(user(p), "basic", p, body);
                return new byte[0];
            case "quick_battles/getEloTop":
                return top(user(p), num(p, "level", -1), false);
            case "quick_battles/getEloCountryTop":
                return top(user(p), num(p, "level", -1), true);
            case "quick_battles/getEloRate":
                return rates(p.get("uid"));
            case "shootout_tourney/getBattle":
                return battle(user(p), "tourney", num(p, "level", -1), num(p, "distance", -1), 2);
            case "shootout_tourney/battleResult":
                return text(Integer.toString(stage(user(p), store(user(p), "tourney", p, body))));
            case "shootout_tourney/getDailyTop":
                return dailyTop(num(p, "level", -1), num(p, "distance", -1));
            default:
                throw new ApiError(TASK_UNDEFINED);
        }
    }

    @SuppressWarnings("unchecked")
    void load(File file) throws IOException {
        stateFile = file;
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                Object[] state = (Object[]) in.readObject();
                users = (List<User>) state[0];
                races = (List<Race>) state[1];
                served = (Map<String, Race>) state[2];
                stages = (Map<String, Integer>) state[3];
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            }
            for (User u : users) {
                byPassword.put(u.password, u);
            }
        }
    }

    void save() throws IOException {
        if (stateFile != null) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(stateFile))) {
                out.writeObject(new Object[]{users, races, served, stages});
            }
        }
    }

    // --- users

    byte[] register(String name, int os, String country) throws ApiError, IOException {
        checkName(name, null);
        if (country == null || !country.matches("[A-Za-z]{2}")) {
            throw new ApiError(COUNTRY_INCORRECT);
        }
        User u = new User();
        u.uid = Integer.toString(100000 + users.size());
        u.password = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        u.name = name;
        u.os = os;
        u.country = country.toUpperCase();
        users.add(u);
        byPassword.put(u.password, u);
        return userStruct(u);
    }

    byte[] rename(byte[] body) throws ApiError, IOException {
        Map<Integer, Object> fields = readStruct(body);
        User u = byPassword.get((String) fields.get(1));
        if (u == null) {
            throw new ApiError(INCORRECT_PASSWORD);
        }
        String name = (String) fields.get(2);
        if (name != null) {
            checkName(name, u);
            u.name = name;
        }
        return userStruct(u);
    }

    void checkName(String name, User self) throws ApiError {
        if (name == null || name.length() < 3) {
            throw new ApiError(NAME_TOO_SHORT);
        }
        if (name.length() > 15) {
            throw new ApiError(NAME_TOO_LONG);
        }
        if (!name.matches("[A-Za-z0-9_]+")) {
            throw new ApiError(NAME_INCORRECT);
        }
        for (User other : users) {
            if (other != self && other.name.equalsIgnoreCase(name)) {
                throw new ApiError(NAME_EXISTS);
            }
        }
    }

    User user(Map<String, String> p) throws ApiError {
        User u = byPassword.get(p.get("password"));
        if (u == null) {
            throw new ApiError(INCORRECT_PASSWORD);
        }
        return u;
    }

    byte[] userStruct(User u) throws IOException {
        Struct s = new Struct();
        s.string(1, u.uid).string(2, u.password).string(3, u.name).i32(4, u.os).string(5, u.country);
        return s.end();
    }

    /**
     * Not a game call: queues commands for a player by name (add_credits, add_nuts, add_nitrous),
     * as an operator of the real server would.
     */
    byte[] queue(Map<String, String> p) throws ApiError {
        for (User u : users) {
            if (u.name.equals(p.get("name"))) {
                for (String key : new String[]{"add_credits", "add_nuts", "add_nitrous"}) {
                    if (p.containsKey(key)) {
                        u.commands.merge(key, num(p, key, 0), Integer::sum);
                    }
                }
                return new byte[0];
            }
        }
        throw new ApiError(NAME_UNKNOWN);
    }

    /**
     * The commands pending for the player, handed out once; an empty body when there are none.
     */
    byte[] commands(User u) throws IOException {
        if (u.commands.isEmpty()) {
            return new byte[0];
        }
        Struct s = new Struct();
        int[] ids = {1, 2, 5};
        String[] keys = {"add_credits", "add_nuts", "add_nitrous"};
        for (int i = 0; i < ids.length; i++) {
            if (u.commands.containsKey(keys[i])) {
                s.i32(ids[i], u.commands.get(keys[i]));
            }
        }
        u.commands.clear();
        return s.end();
    }

    // --- races

    Race store(User u, String kind, Map<String, String> p, byte[] body) throws ApiError {
        Race r = new Race();
        r.kind = kind;
        r.uid = u.uid;
        r.level = num(p, "level", -1);
        r.distance = num(p, "distance", -1);
        r.time = num(p, "time", -1);
        r.blob = body;
        if (r.level < 0) {
            throw new ApiError(LEVEL_INCORRECT);
        }
        if (r.distance < 0) {
            throw new ApiError(DISTANCE_INCORRECT);
        }
        if (r.time < 0) {
            throw new ApiError(TIME_INCORRECT);
        }
        if (body.length == 0) {
            throw new ApiError(POST_DATA_WRONG);
        }
        races.add(r);
        return r;
    }

    /**
     * Serves the latest race of that level and distance uploaded by another player (face-to-face,
     * basic or tournament uploads alike), else the player's own; remembered per kind as the
     * opponent the next result of that kind is judged against.
     */
    byte[] battle(User u, String kind, int level, int distance, int type) throws ApiError, IOException {
        Race found = null;
        for (Race r : races) {
            if (r.level == level && r.distance == distance
                    && (found == null || !r.uid.equals(u.uid) || found.uid.equals(u.uid))) {
                found = r;
            }
        }
        if (found == null) {
            throw new ApiError(NOT_FOUND);
        }
        served.put(u.password + kind, found);
        User owner = byUid(found.uid);
        Struct s = new Struct();
        s.i32(1, type).binary(2, found.blob).string(3, owner.name).string(4, owner.uid).string(5, owner.country);
        return s.end();
    }

    /**
     * Elo against the opponent last served: a lower time wins, an equal time is a draw; both
     * ratings move by K * (score - expected).
     */
    byte[] eloResult(User u, Race mine) throws IOException {
        Race opponentRace = served.remove(u.password + "elo");
        int rate = rating(u, mine.level);
        int delta = 0;
        if (opponentRace != null && !opponentRace.uid.equals(u.uid)) {
            User opponent = byUid(opponentRace.uid);
            int other = rating(opponent, mine.level);
            double score = mine.time < opponentRace.time ? 1 : mine.time == opponentRace.time ? 0.5 : 0;
            double expected = 1 / (1 + Math.pow(10, (other - rate) / 400.0));
            delta = (int) Math.round(ELO_K * (score - expected));
            opponent.rating.put(mine.level, other - delta);
        }
        rate += delta;
        u.rating.put(mine.level, rate);
        Struct s = new Struct();
        s.i16(1, rate).i16(2, delta);
        return s.end();
    }

    /**
     * A turn is won when the time beats the ghost served for it; each win raises the stage, up to
     * ten.
     */
    int stage(User u, Race mine) {
        Race ghost = served.remove(u.password + "tourney");
        String key = u.password + "/" + mine.level + "/" + mine.distance;
        int stage = stages.getOrDefault(key, 0);
        if (ghost != null && mine.time < ghost.time && stage < STAGES) {
            stage++;
        }
        stages.put(key, stage);
        return stage;
    }

    // --- ratings

    int rating(User u, int level) {
        return u.rating.getOrDefault(level, START_RATING);
    }

    /**
     * Rows name~rating~country~rating of the ten best rated at the level, then ~~~rank~rating of
     * the asking player (rank -1 while the player has no rating at the level).
     */
    byte[] top(User me, int level, boolean country) {
        List<User> rated = new ArrayList<>();
        for (User u : users) {
            if (u.rating.containsKey(level) && (!country || u.country.equals(me.country))) {
                rated.add(u);
            }
        }
        rated.sort((a, b) -> rating(b, level) - rating(a, level));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rated.size() && i < 10; i++) {
            User u = rated.get(i);
            if (i > 0) {
                out.append("~~");
            }
            out.append(u.name).append('~').append(rating(u, level)).append('~').append(u.country).append('~').append(rating(u, level));
        }
        int rank = rated.contains(me) ? rated.indexOf(me) + 1 : -1;
        out.append("~~~").append(rank).append('~').append(rating(me, level));
        return text(out.toString());
    }

    byte[] rates(String uid) throws ApiError {
        User u = byUid(uid);
        StringBuilder out = new StringBuilder();
        for (int level = 0; level < 10; level++) {
            out.append(level > 0 ? "~" : "").append(u.rating.containsKey(level) ? Integer.toString(rating(u, level)) : "-");
        }
        return text(out.toString());
    }

    /**
     * Best tournament time of each player at the level and distance: name~time~country~stage.
     */
    byte[] dailyTop(int level, int distance) {
        Map<String, Race> best = new HashMap<>();
        for (Race r : races) {
            if (r.kind.equals("tourney") && r.level == level && r.distance == distance) {
                Race b = best.get(r.uid);
                if (b == null || r.time < b.time) {
                    best.put(r.uid, r);
                }
            }
        }
        List<Race> rows = new ArrayList<>(best.values());
        rows.sort((a, b) -> a.time - b.time);
        StringBuilder out = new StringBuilder();
        for (Race r : rows) {
            User u = byUid(r.uid);
            out.append(out.length() > 0 ? "~~" : "").append(u.name).append('~').append(r.time).append('~').append(u.country)
                    .append('~').append(stages.getOrDefault(u.password + "/" + level + "/" + distance, 0));
        }
        return text(out.toString());
    }

    User byUid(String uid) {
        for (User u : users) {
            if (u.uid.equals(uid)) {
                return u;
            }
        }
        return null;
    }

    static int num(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    // --- the binary struct form

    static class Struct {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Struct field(int type, int id) throws IOException {
            out.writeByte(type);
            out.writeShort(id);
            return this;
        }

        Struct i16(int id, int v) throws IOException {
            field(6, id).out.writeShort(v);
            return this;
        }

        Struct i32(int id, int v) throws IOException {
            field(8, id).out.writeInt(v);
            return this;
        }

        Struct string(int id, String v) throws IOException {
            return binary(id, v.getBytes(StandardCharsets.UTF_8));
        }

        Struct binary(int id, byte[] v) throws IOException {
            field(11, id).out.writeInt(v.length);
            out.write(v);
            return this;
        }

        byte[] end() throws IOException {
            out.writeByte(0);
            return bytes.toByteArray();
        }
    }

    /**
     * Reads a struct of the value types the game sends: strings as String, ints, bools; others are
     * refused.
     */
    static Map<Integer, Object> readStruct(byte[] body) throws IOException, ApiError {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(body));
        Map<Integer, Object> fields = new HashMap<>();
        int type;
        while ((type = in.readByte()) != 0) {
            int id = in.readShort();
            switch (type) {
                case 2:
                case 3:
                    fields.put(id, (int) in.readByte());
                    break;
                case 6:
                    fields.put(id, (int) in.readShort());
                    break;
                case 8:
                    fields.put(id, in.readInt());
                    break;
                case 11:
                    byte[] v = new byte[in.readInt()];
                    in.readFully(v);
                    fields.put(id, new String(v, StandardCharsets.UTF_8));
                    break;
                default:
                    throw new ApiError(POST_DATA_WRONG);
            }
        }
        return fields;
    }
}
