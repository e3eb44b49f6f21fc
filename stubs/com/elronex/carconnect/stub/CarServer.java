/*
 * Stand-in for the app's server, for the tests and the start example: the JSON-over-TCP API of net.Api on
 * carconnect.port, the file host of the 1007 files (JDK HttpServer on 127.0.0.1) and the FTP host of
 * net.RequestUpload (Apache FtpServer) on carconnect.ftp.port. Its state lives in memory, seeded from seed.txt.
 */
package com.elronex.carconnect.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CarServer {
    /** Recorded points further apart than this belong to different trips. */
    private static final long TRIP_GAP = 10 * 60000L;
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final Gson gson = new Gson();
    /** By account (the phone number). */
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    /** Per vin: time -> "lat|lng|speed". */
    private final Map<String, TreeMap<Long, String>> positions = new HashMap<>();
    private final Map<String, TreeSet<Long>> videos = new HashMap<>();
    /** "uid/vin/fileName" -> fileSize, as 1008 reported them. */
    private final Map<String, String> uploads = new LinkedHashMap<>();
    private final List<String> interIds = new ArrayList<>();
    private final List<JsonObject> infos = new ArrayList<>();
    private int nextUid = 1;

    private ServerSocket server;
    private HttpServer http;
    private FtpServer ftp;
    private File files;
    private File ftpRoot;

    /** Serialized as uInfo. */
    private static class Account {
        String uid, account, name;
        transient String password;
        transient Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    }

    /** Serialized as a vInfo entry; vCondition holds one map of onlineStatus, mileage, lat, lon. */
    private static class Vehicle {
        String vin, plateNum, brand;
        List<Map<String, String>> vCondition = new ArrayList<>();
    }

    /** Seeded from seed.txt beside this file, found from the working directory (the repo). */
    public CarServer() throws Exception {
        long now = System.currentTimeMillis();
        File seed = new File("stubs/com/elronex/carconnect/stub/seed.txt");
        for (String line : Files.readAllLines(seed.toPath(), UTF_8)) {
            String[] w = line.trim().split("\\s+");
            if ("account".equals(w[0])) addAccount(w[1], w[2], w[3]);
            if ("vehicle".equals(w[0])) addVehicle(w[1], w[2], w[3], w[4], w[5], w[6], w[7], w[8]);
            for (int i = 5; "trip".equals(w[0]) && i < w.length; i++) {
                String[] latLon = w[i].split(",");
                addPosition(w[1], now - (Long.parseLong(w[2]) - (i - 5) * Long.parseLong(w[3])) * 60000,
                        latLon[0], latLon[1], w[4]);
            }
            for (int i = 2; "video".equals(w[0]) && i < w.length; i++) {
                addVideo(w[1], now - Long.parseLong(w[i]) * 60000);
            }
        }
    }

    public CarServer start() throws Exception {
        files = Files.createTempDirectory("carconnect-files").toFile();
        ftpRoot = Files.createTempDirectory("carconnect-ftp").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            File f = new File(files, new File(x.getRequestURI().getPath()).getName());
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
            x.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        http.start();

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(Integer.parseInt(System.getProperty("carconnect.ftp.port", "15521")));
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("uploadftp");
        user.setPassword("<FTP_PASSWORD>");// as RequestUpload sends it
        user.setHomeDirectory(ftpRoot.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        ftp = factory.createServer();
        ftp.start();

        server = new ServerSocket();
        server.setReuseAddress(true);
        int port = Integer.parseInt(System.getProperty("carconnect.port", "15555"));
        server.bind(new InetSocketAddress("127.0.0.1", port));
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    daemon(() -> serve(client));
                } catch (Exception e) {
                    // closed by stop()
                }
            }
        });
        return this;
    }

    public void stop() throws Exception {
        server.close();
        http.stop(0);
        ftp.stop();
        delete(files);
        delete(ftpRoot);
    }

    /** The last SMS code sent to that phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Returns the new account's uid. */
    public synchronized String addAccount(String account, String password, String name) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.account = account;
        a.password = password;
        a.name = name;
        accounts.put(account, a);
        return a.uid;
    }

    public synchronized void addVehicle(String account, String vin, String plateNum, String brand,
                                        String onlineStatus, String mileage, String lat, String lon) {
        Vehicle v = new Vehicle();
        v.vin = vin;
        v.plateNum = plateNum;
        v.brand = brand;
        Map<String, String> c = new LinkedHashMap<>();
        c.put("onlineStatus", onlineStatus);
        c.put("mileage", mileage);
        c.put("lat", lat);
        c.put("lon", lon);
        v.vCondition.add(c);
        accounts.get(account).vehicles.put(vin, v);
    }

    /** A position of that vehicle recorded at time (ms). */
    public synchronized void addPosition(String vin, long time, String lat, String lon, String speed) {
        positions.computeIfAbsent(vin, k -> new TreeMap<>()).put(time, lat + "|" + lon + "|" + speed);
    }

    /** A video of that vehicle recorded at time (ms). */
    public synchronized void addVideo(String vin, long time) {
        videos.computeIfAbsent(vin, k -> new TreeSet<>()).add(time);
    }

    /** The interIds received, in order. */
    public synchronized List<String> interIds() {
        return new ArrayList<>(interIds);
    }

    /** The info of the last request with that interId, or null. */
    public synchronized JsonObject lastInfo(String interId) {
        int i = interIds.lastIndexOf(interId);
        return i < 0 ? null : infos.get(i);
    }

    public synchronized Map<String, String> uploads() {
        return new LinkedHashMap<>(uploads);
    }

    /** The FTP user's home: uploads land in uid/vin/. */
    public File ftpRoot() {
        return ftpRoot;
    }

    /** One request per connection: one JSON object in, one reply out, then close. */
    private void serve(Socket client) {
        try (Socket c = client) {
            c.setSoTimeout(10000);
            JsonReader reader = new JsonReader(new InputStreamReader(c.getInputStream(), UTF_8));
            c.getOutputStream().write(answer(JsonParser.parseReader(reader).getAsJsonObject()).getBytes(UTF_8));
        } catch (Exception e) {
            System.out.println("CarServer: " + e);
        }
    }

    private synchronized String answer(JsonObject request) throws Exception {
        JsonObject header = request.getAsJsonObject("header");
        JsonObject info = request.has("info") ? request.getAsJsonObject("info") : new JsonObject();
        interIds.add(str(header, "interId"));
        infos.add(info);
        JsonObject busInfo = new JsonObject();
        String refusal = handle(str(header, "interId"), info, busInfo);
        boolean known = refusal == null || !refusal.startsWith("unknown interface");
        busInfo.addProperty("busRes", refusal == null ? "0000" : "1001");
        busInfo.addProperty("busMsg", refusal == null ? "success" : refusal);
        JsonObject interInfo = new JsonObject();
        interInfo.addProperty("res", known ? "0" : "1");
        interInfo.addProperty("msg", known ? "success" : refusal);
        interInfo.addProperty("seq", str(header, "seq"));
        JsonObject reply = new JsonObject();
        reply.add("interInfo", interInfo);
        reply.add("busInfo", busInfo);
        return gson.toJson(reply);
    }

    /** Fills busInfo and returns null, or returns why the request is refused. */
    private String handle(String interId, JsonObject in, JsonObject busInfo) throws Exception {
        String account = str(in, "account");
        String vin = str(in, "vin");
        Account user = null;
        for (Account a : accounts.values()) {
            if (a.uid.equals(str(in, "uid"))) user = a;
        }
        Vehicle vehicle = user == null ? null : user.vehicles.get(vin);
        if (String.valueOf(interId).matches("100[6-9]|1013") && vehicle == null) return "vehicle not bound";
        switch (String.valueOf(interId)) {
            case "1012":
                String code = String.valueOf(100000 + new Random().nextInt(900000));
                smsCodes.put(str(in, "phone"), code);
                System.out.println("CarServer: SMS code " + code + " sent to " + str(in, "phone"));
                return null;
            case "1003":
                String sent = smsCodes.get(account);
                return sent != null && sent.equals(str(in, "netCode")) ? null : "wrong verification code";
            case "1001":
                if (accounts.containsKey(account)) return "account already registered";
                addAccount(account, str(in, "password"), str(in, "name"));
                busInfo.add("uInfo", gson.toJsonTree(accounts.get(account)));
                return null;
            case "1004":
                if (!accounts.containsKey(account)) return "account not registered";
                accounts.get(account).password = str(in, "newPWD");
                return null;
            case "1002":
                user = accounts.get(account);
                if (user == null) return "account not registered";
                if (!user.password.equals(str(in, "password"))) return "wrong password";
                busInfo.add("uInfo", gson.toJsonTree(user));
                busInfo.add("vInfo", gson.toJsonTree(user.vehicles.values()));
                return null;
            case "1005":
                if (user == null) return "user not found";
                if (vehicle != null) return "vehicle already bound";
                addVehicle(user.account, vin, str(in, "plateNum"), str(in, "brand"), "0", "0", "", "");
                return null;
            case "1006":
                user.vehicles.remove(vin);
                return null;
            case "1013":
                busInfo.add("vCondition", gson.toJsonTree(vehicle.vCondition));
                return null;
            case "1007":
                return fileAcq(vehicle, str(in, "type"), str(in, "sTime"), str(in, "eTime"), busInfo);
            case "1008":
                uploads.put(user.uid + "/" + vin + "/" + str(in, "fileName"), str(in, "fileSize"));
                return null;
            case "1009":
                String name = new File(String.valueOf(str(in, "fileName"))).getName();
                boolean video = videos.getOrDefault(vin, new TreeSet<>()).stream()
                        .anyMatch(t -> videoName(t).equals(name));
                return video || uploads.containsKey(user.uid + "/" + vin + "/" + name) ? null : "file not found";
            case "1010":
                if (user == null || !user.account.equals(account)) return "user not found";
                accounts.remove(account);
                return null;
            default:
                return "unknown interface " + interId;
        }
    }

    /** 1007: type 1 the track file, type 3 the video list file of the period, type 2 the live video address. */
    private String fileAcq(Vehicle vehicle, String type, String sTime, String eTime, JsonObject busInfo)
            throws Exception {
        String host = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        String url = host + "live/" + vehicle.vin;
        if (!"2".equals(type)) {
            if (!"1".equals(type) && !"3".equals(type)) return "unknown file type";
            long from;
            long to;
            try {
                from = new SimpleDateFormat(TIME).parse(sTime).getTime();
                to = new SimpleDateFormat(TIME).parse(eTime).getTime();
            } catch (Exception e) {
                return "invalid period";
            }
            if (from > to) return "invalid period";
            StringBuilder text = new StringBuilder();
            if ("1".equals(type)) {
                Long last = null;
                for (Map.Entry<Long, String> p : positions.getOrDefault(vehicle.vin, new TreeMap<>())
                        .subMap(from, true, to, true).entrySet()) {
                    if (last != null && p.getKey() - last > TRIP_GAP) text.append("end\n");
                    text.append(p.getValue() + "|" + new SimpleDateFormat(TIME).format(p.getKey()) + "\n");
                    last = p.getKey();
                }
                if (last != null) text.append("end\n");
            } else {
                for (long time : videos.getOrDefault(vehicle.vin, new TreeSet<>()).subSet(from, true, to, true)) {
                    text.append(host + "video/" + vehicle.vin + "/" + videoName(time) + "\n");
                }
            }
            File file = File.createTempFile("1".equals(type) ? "track-" : "videos-", ".txt", files);
            Files.write(file.toPath(), text.toString().getBytes(UTF_8));
            url = host + file.getName();
        }
        busInfo.add("file", gson.toJsonTree(Collections.singletonList(Collections.singletonMap("url", url))));
        return null;
    }

    private static String videoName(long time) {
        return "ch1-" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(time) + ".mp4";
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "CarServer");
        t.setDaemon(true);
        t.start();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
