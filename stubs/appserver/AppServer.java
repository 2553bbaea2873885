// Replacement for the app's server (appserver), which can't be had here: the /appserver/ endpoints the app calls
// (form POST, {"head":{"code","msg"}, ...} envelope, userId + MD5 password on each authenticated call), the picture
// upload/show endpoints and the APK download, over the in-memory Store seeded from seed.json. Loopback only.
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import appserver.Store.Camera;
import appserver.Store.Device;
import appserver.Store.Dtu;
import appserver.Store.Event;
import appserver.Store.Picture;
import appserver.Store.Report;
import appserver.Store.Station;
import appserver.Store.User;

public class AppServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    static final int STATION_NODE = 269553664, DTU_NODE = 269553680, DEVICE_NODE = 269553920, CAMERA_NODE = 269553936;
    static final String DELETE_PERMISSION = "manage_powerstation_delete";

    /** the in-memory model (lock it when touching it while the server runs) */
    public final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Handler> open = new HashMap<>();
    private final Map<String, Handler> auth = new HashMap<>();
    private final Random random = new Random();

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** one request: query, form or multipart parameters, the raw body and the caller once checked */
    static class Req {
        final Map<String, List<String>> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        byte[] body;
        User user;

        String s(String k) {
            List<String> v = params.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String need(String k) {
            String v = s(k);
            if (v == null) throw new ApiError(10003, "missing " + k);
            return v;
        }

        List<String> all(String k) {
            List<String> v = params.get(k);
            return v == null ? new ArrayList<String>() : v;
        }

        int i(String k) {
            try {
                return (int) Double.parseDouble(need(k).trim());
            } catch (NumberFormatException e) {
                throw new ApiError(10003, "bad " + k);
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(need(k).trim());
            } catch (NumberFormatException e) {
                throw new ApiError(10003, "bad " + k);
            }
        }

        String str(String k) {
            String v = s(k);
            return v == null ? "" : v;
        }
    }

    public static AppServer start(int port) throws IOException {
        InputStream in = AppServer.class.getResourceAsStream("seed.json");
        if (in == null) throw new IOException("appserver/seed.json is not on the class path");
        try (Reader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new AppServer(Store.load(rd), port);
        }
    }

    private AppServer(Store store, int port) throws IOException {
        this.store = store;
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "appserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
        System.out.println("appserver listening at " + s.rootUrl());
    }

    // ---------------------------------------------------------------- transport

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        try {
            String path = ex.getRequestURI().getPath();
            Handler h = null;
            boolean needsAuth = false;
            if (path.startsWith("/appserver/")) {
                String key = path.substring("/appserver/".length());
                h = open.get(key);
                if (h == null && (h = auth.get(key)) != null) needsAuth = true;
            }
            if (h == null) {
                out = path.startsWith("/appserver/") && path.endsWith(".do") ? head(10002, "no such interface")
                        : new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                Req r = parse(ex);
                synchronized (store) {
                    try {
                        if (needsAuth) r.user = caller(r);
                        out = h.handle(r);
                        if (out == null) out = m();
                    } catch (ApiError e) {
                        out = head(e.code, e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            out = head(99999, String.valueOf(e));
        }
        byte[] body;
        int status = 200;
        String type = "application/json;charset=UTF-8";
        if (out instanceof Raw) {
            status = ((Raw) out).status;
            type = ((Raw) out).type;
            body = ((Raw) out).body;
        } else {
            @SuppressWarnings("unchecked") Map<String, Object> payload = (Map<String, Object>) out;
            Map<String, Object> env = payload.containsKey("head") ? payload : head(0, "ok");
            env.putAll(payload);
            body = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        r.body = buf.toByteArray();
        form(r, ex.getRequestURI().getRawQuery());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")) {
            form(r, new String(r.body, StandardCharsets.UTF_8));
        } else if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (bm.find()) multipart(r, bm.group(1));
        }
        return r;
    }

    private static void form(Req r, String q) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            r.params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static void multipart(Req r, String boundary) {
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        Pattern namePat = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String headers = part.substring(0, sep);
            String value = part.substring(sep + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher nm = namePat.matcher(headers);
            if (!nm.find()) continue;
            if (headers.contains("filename=")) {
                r.files.put(nm.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                r.params.computeIfAbsent(nm.group(1), x -> new ArrayList<>())
                        .add(new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private User caller(Req r) {
        User u = null;
        try {
            u = store.user(Integer.parseInt(String.valueOf(r.s("userId")).trim()));
        } catch (NumberFormatException ignored) {
        }
        if (u == null || u.password == null || !u.password.equalsIgnoreCase(String.valueOf(r.s("password")))) {
            throw new ApiError(11002, "wrong user or password");
        }
        return u;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> head(int code, String msg) {
        return m("head", m("code", code, "msg", msg));
    }

    static <T> List<T> page(List<T> list, Req r) {
        if (r.s("start") == null || r.s("size") == null) return list;
        int start = Math.max(0, r.i("start")), size = Math.max(0, r.i("size"));
        if (start >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(start, Math.min(list.size(), start + size)));
    }

    private void checkPassword(Req r, String field) {
        if (!r.user.password.equalsIgnoreCase(r.need(field))) throw new ApiError(11005, "password is wrong");
    }

    private void checkDeletePermission(Req r) {
        if (!r.user.permissions.contains(DELETE_PERMISSION)) throw new ApiError(10009, "no permission");
    }

    private Station managed(Req r, int stationId) {
        Station s = store.station(stationId);
        if (s == null || !store.isUnder(s.ownerId, r.user)) throw new ApiError(12002, "no permission on this station");
        return s;
    }

    private Dtu managedDtu(Req r, int dtuId) {
        Dtu d = store.dtu(dtuId);
        if (d == null) throw new ApiError(12008, "no such DTU");
        managed(r, d.stationId);
        return d;
    }

    private Device managedDevice(Req r, int deviceId) {
        Device d = store.device(deviceId);
        if (d == null) throw new ApiError(12005, "no such device");
        managedDtu(r, d.dtuId);
        return d;
    }

    private void checkSerial(String tag, Dtu self) {
        if (tag == null || !store.dtuSerials.contains(tag)) throw new ApiError(12003, "bad DTU serial");
        Dtu used = store.dtuByTag(tag);
        if (used != null && used != self) throw new ApiError(12004, "DTU serial already used");
    }

    private String code() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    private String pictureUrl(int stationId, String name) {
        return rootUrl() + "appserver/images/showStationPicture.do?id=" + stationId + "&pictureName=" + name + "&h=300";
    }

    private void promote(Station s, String name, User u, List<String> into) {
        Picture p = store.pictures.get(name);
        if (p == null) return;
        if (p.temp && p.uploaderId == u.id) {
            p.temp = false;
            p.stationId = s.id;
        }
        if (!p.temp && p.stationId == s.id) into.add(p.name + "|" + p.width + "|" + p.height);
    }

    // ---------------------------------------------------------------- views

    private Map<String, Object> stationBean(Station s, User u, boolean weather) {
        User owner = store.user(s.ownerId);
        Map<String, Object> m = m("id", s.id, "name", s.name, "ownerName", owner == null ? "" : owner.name,
                "installCapacity", s.installCapacity, "installDate", s.installDate, "solarPanelType", s.solarPanelType,
                "inverterType", s.inverterType, "currentKw", s.currentKw, "currentStatus", s.currentStatus,
                "dayKwh", s.dayKwh, "totalKwh", s.totalKwh, "dayEfficiency", s.dayEfficiency,
                "address", s.addressText(), "detailAddress", s.address.remark, "updateTime", s.updateTime,
                "pic", s.firstPic(), "shareDesc", s.shareDesc, "latitude", s.latitude, "longitude", s.longitude,
                "installCompany", s.installCompany, "top", u.topStations.contains(s.id));
        if (weather) {
            m.put("weatherPictureUrl", s.weatherPicture == null ? "" : pictureUrl(0, s.weatherPicture));
            m.put("temperature", s.temperature);
            m.put("aqiIndex", s.aqiIndex);
            m.put("aqiDesc", s.aqiDesc);
        }
        return m;
    }

    private Object stationList(Req r, boolean weather) {
        List<Station> list = new ArrayList<>();
        String kw = r.s("keyword") == null ? "" : r.s("keyword").trim().toLowerCase(Locale.ROOT);
        String rs = r.s("runstatus");
        int total = 0; // the app reads total 0 as "no station at all", so the status filter is not counted
        for (Station s : store.stationsOf(r.user)) {
            String text = (s.name + " " + s.addressText() + " " + s.address.remark).toLowerCase(Locale.ROOT);
            if (!kw.isEmpty() && !text.contains(kw)) continue;
            total++;
            if (rs != null && !rs.isEmpty()) {
                int want = r.i("runstatus");
                boolean known = s.currentStatus >= 1 && s.currentStatus <= 4;
                if (want == -1 ? known : s.currentStatus != want) continue;
            }
            list.add(s);
        }
        String col = r.str("orderCol");
        Comparator<Station> order;
        if ("day_kwh".equals(col)) order = Comparator.comparingDouble(s -> s.dayKwh);
        else if ("install_capacity".equals(col)) order = Comparator.comparingInt(s -> s.installCapacity);
        else if ("install_date".equals(col)) order = Comparator.comparing(s -> String.valueOf(s.installDate));
        else order = Comparator.comparingInt(s -> s.id);
        if ("DESC".equalsIgnoreCase(r.s("orderType"))) order = order.reversed();
        list.sort(order);
        final User u = r.user;
        list.sort(Comparator.comparing((Station s) -> !u.topStations.contains(s.id)));
        List<Object> beans = new ArrayList<>();
        for (Station s : page(list, r)) beans.add(stationBean(s, u, weather));
        return m("total", total, "powerStations", beans);
    }

    private Map<String, Object> eventBean(Event e) {
        Station s = store.station(e.stationId);
        String nodeName = "";
        int nodeType = e.eventType == 3 ? CAMERA_NODE : e.eventType == 2 ? DEVICE_NODE : DTU_NODE;
        String desc = e.eventDescription;
        if (e.eventType == 3) {
            Camera c = store.cameraByNode(e.nodeId);
            nodeName = c == null ? "" : c.name;
            String pic = c == null || c.coverName == null ? "" : pictureUrl(c.stationId, c.coverName);
            desc = GSON.toJson(m("eventDesc", e.eventDescription, "pic", pic));
        } else if (e.eventType == 2) {
            Device d = store.device(e.nodeId);
            nodeName = d == null ? "" : d.name;
        } else {
            Dtu d = store.dtu(e.nodeId);
            nodeName = d == null ? (s == null ? "" : s.name) : d.name;
            if (d == null) nodeType = STATION_NODE;
        }
        return m("eventId", e.eventId, "stationId", e.stationId, "nodeType", nodeType, "nodeId", e.nodeId,
                "stationAddr", s == null ? "" : s.addressText(), "stationName", s == null ? "" : s.name,
                "nodeName", nodeName, "dateTime", e.dateTime, "state", e.state, "eventType", e.eventType,
                "eventClass", e.eventClass, "eventDescription", desc, "confirmUserName", e.confirmUserName);
    }

    private Map<String, Object> nodeBean(int id, String name, int type, int parentId, int parentType, Object data, List<Object> children) {
        return m("nodeId", id, "nodeName", name, "nodeType", type, "parentNodeId", parentId, "parentNodeType", parentType,
                "data", GSON.toJson(data), "status", "0", "controllable", false, "sampleInterval", "300", "nodeList", children);
    }

    /** "yyyy-M-d" (months unpadded, as the month picker gives them) as "yyyy-MM", the way a date column reads it; "" if absent */
    private static String yearMonth(String date) {
        String[] f = date.trim().split("-");
        return f.length < 2 ? "" : f[0] + "-" + (f[1].length() == 1 ? "0" : "") + f[1];
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static int statusRank(int st) {
        return st == 3 ? 4 : st == 4 ? 3 : st == 1 ? 2 : st == 2 ? 0 : 1;
    }

    private User userFrom(Req r, String field) {
        User u;
        try {
            u = store.user(Integer.parseInt(r.need(field).trim()));
        } catch (NumberFormatException e) {
            u = null;
        }
        if (u == null) throw new ApiError(11004, "no such user");
        return u;
    }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        // user
        open.put("user/doLogin.do", r -> {
            String name = r.s("tel") != null ? r.s("tel") : r.str("email");
            for (User u : store.users) {
                boolean match = name.equals(u.tel) || name.equals(u.loginName) || name.equals(u.email);
                if (match && !name.isEmpty() && u.password.equalsIgnoreCase(r.str("password"))) {
                    return m("userId", String.valueOf(u.id), "permissionList", u.permissions);
                }
            }
            throw new ApiError(11002, "wrong user or password");
        });
        open.put("commonInterface/getTelCode.do", r -> {
            if (r.s("userId") != null) caller(r);
            String tel = r.need("tel").trim();
            if ("register".equals(r.s("type")) && store.userByTel(tel) != null) throw new ApiError(11001, "already registered");
            // unsigned: a forgotten password, for a known number; signed: BindingPhone's new number
            if ("modification".equals(r.s("type")) && r.s("userId") == null && store.userByTel(tel) == null) throw new ApiError(11004, "no such user");
            String code = code();
            store.telCodes.put(tel, code);
            return m("code", Integer.parseInt(code));
        });
        auth.put("commonInterface/getEmailCode.do", r -> {
            String code = code();
            store.emailCodes.put(r.need("email").trim(), code);
            return m("code", Integer.parseInt(code));
        });
        open.put("commonInterface/getTelRegisterstate.do", r -> {
            boolean reg = store.userByTel(r.need("tel").trim()) != null;
            return m("registered", reg, "isRegistered", reg);
        });
        open.put("user/doRegister.do", r -> {
            String tel = r.need("mobile").trim();
            if (store.userByTel(tel) != null) throw new ApiError(11001, "already registered");
            if (!r.need("smsCode").trim().equals(store.telCodes.get(tel))) throw new ApiError(11007, "wrong SMS code");
            if (!store.dtuSerials.contains(r.str("registCode").trim())) throw new ApiError(12003, "bad DTU code");
            User u = new User();
            u.id = store.nextId();
            u.tel = tel;
            u.loginName = "";
            u.name = tel;
            u.email = "";
            u.password = r.need("password").toLowerCase(Locale.ROOT);
            u.permissions = new ArrayList<>(store.defaultPermissions);
            store.users.add(u);
            store.telCodes.remove(tel);
            return null;
        });
        open.put("user/resetPassword.do", r -> {
            String tel = r.need("mobile").trim();
            User u = store.userByTel(tel);
            if (u == null) throw new ApiError(11004, "no such user");
            if (!r.need("smsCode").trim().equals(store.telCodes.get(tel))) throw new ApiError(11007, "wrong SMS code");
            u.password = r.need("newPassword").toLowerCase(Locale.ROOT);
            store.telCodes.remove(tel);
            return null;
        });
        auth.put("user/getPushSetting.do", r -> {
            Store.PushSetting p = store.pushSettings.get(String.valueOf(r.user.id));
            if (p == null) return m("data", m("receiveDeviceEvent", "", "receiveVideoEvent", "", "receiveReport", "", "eventClass", 3));
            return m("data", m("receiveDeviceEvent", String.valueOf(p.receiveDeviceEvent),
                    "receiveVideoEvent", String.valueOf(p.receiveVideoEvent),
                    "receiveReport", String.valueOf(p.receiveReport), "eventClass", p.eventClass));
        });
        auth.put("user/updatePushSetting.do", r -> {
            Store.PushSetting p = new Store.PushSetting();
            p.receiveDeviceEvent = "1".equals(r.need("receiveDeviceEvent"));
            p.receiveVideoEvent = "1".equals(r.need("receiveVideoEvent"));
            p.receiveReport = "1".equals(r.need("receiveReport"));
            p.eventClass = r.i("eventClass");
            if (p.eventClass < 1 || p.eventClass > 3) throw new ApiError(10003, "bad eventClass");
            store.pushSettings.put(String.valueOf(r.user.id), p);
            return null;
        });
        auth.put("user/searchUserByTelAndName.do", r -> {
            String kw = r.str("keyword").trim();
            for (User u : store.users) {
                if (u.id != r.user.id && !kw.isEmpty() && (kw.equals(u.tel) || kw.equals(u.name) || kw.equals(u.loginName))) {
                    return m("data", m("id", String.valueOf(u.id), "name", u.name, "tel", u.tel));
                }
            }
            return m("data", null);
        });

        // userManage
        auth.put("userManage/getUserInfo.do", r -> {
            User u = r.s("selectedUserId") == null ? r.user : userFrom(r, "selectedUserId");
            return m("id", String.valueOf(u.id), "userName", u.name, "name", u.name, "loginName", u.loginName,
                    "tel", u.tel, "email", u.email);
        });
        auth.put("userManage/modifyUserName.do", r -> {
            String name = r.need("userName").trim();
            if (name.isEmpty()) throw new ApiError(10003, "empty name");
            r.user.name = name;
            return null;
        });
        auth.put("userManage/modifyUserTel.do", r -> {
            String tel = r.need("tel").trim();
            if (!r.need("telCode").trim().equals(store.telCodes.get(tel))) throw new ApiError(11007, "wrong SMS code");
            User other = store.userByTel(tel);
            if (other != null && other != r.user) throw new ApiError(11010, "mobile in use");
            r.user.tel = tel;
            store.telCodes.remove(tel);
            return null;
        });
        auth.put("userManage/modifyUserEmail.do", r -> {
            String email = r.need("email").trim();
            if (!r.need("emailCode").trim().equals(store.emailCodes.get(email))) throw new ApiError(11008, "wrong mail code");
            for (User u : store.users) if (u != r.user && email.equalsIgnoreCase(u.email)) throw new ApiError(11009, "mail in use");
            r.user.email = email;
            store.emailCodes.remove(email);
            return null;
        });
        auth.put("userManage/modificationUserPassword.do", r -> {
            if (!r.user.password.equalsIgnoreCase(r.need("oldPassword"))) throw new ApiError(11005, "old password is wrong");
            r.user.password = r.need("newPassword").toLowerCase(Locale.ROOT);
            return null;
        });

        // auth
        auth.put("auth/getAllViewableUserListByUserId.do", r -> {
            List<Object> list = new ArrayList<>();
            for (User u : store.users) {
                if (u != r.user && store.isUnder(u.id, r.user)) {
                    list.add(m("id", String.valueOf(u.id), "name", u.name, "tel", u.tel, "loginName", u.loginName, "email", u.email));
                }
            }
            return m("listData", page(list, r));
        });
        auth.put("auth/addUser.do", r -> {
            String tel = r.need("tel").trim();
            if (tel.length() < 3) throw new ApiError(10003, "bad tel");
            if (store.userByTel(tel) != null) throw new ApiError(11010, "mobile in use");
            String login = r.str("loginName").trim();
            for (User u : store.users) if (!login.isEmpty() && login.equals(u.loginName)) throw new ApiError(11001, "login name in use");
            String pwd = r.str("userPassword");
            if (!pwd.equals(r.str("userRepassword"))) throw new ApiError(10003, "passwords differ");
            User u = new User();
            u.id = store.nextId();
            u.parentId = r.user.id;
            u.tel = tel;
            u.loginName = login;
            u.name = r.str("username").trim().isEmpty() ? tel : r.str("username").trim();
            u.email = r.str("email").trim();
            u.password = pwd.isEmpty() ? store.defaultPassword : pwd.toLowerCase(Locale.ROOT);
            u.permissions = new ArrayList<>(store.defaultPermissions);
            store.users.add(u);
            return null;
        });
        auth.put("auth/editUser.do", r -> {
            User u = userFrom(r, "selectedUserId");
            if (u == r.user || !store.isUnder(u.id, r.user)) throw new ApiError(10009, "no permission");
            String tel = r.str("tel").trim();
            if (!tel.isEmpty()) {
                User other = store.userByTel(tel);
                if (other != null && other != u) throw new ApiError(11010, "mobile in use");
                u.tel = tel;
            }
            if (r.s("loginName") != null) u.loginName = r.s("loginName").trim();
            if (r.s("username") != null && !r.s("username").trim().isEmpty()) u.name = r.s("username").trim();
            if (r.s("email") != null) u.email = r.s("email").trim();
            if ("true".equals(r.s("resetPasswordFlag"))) u.password = store.defaultPassword;
            return null;
        });
        auth.put("auth/bindStationToUser.do", r -> {
            checkPassword(r, "confirmedPassword");
            Station s = managed(r, r.i("stationId"));
            s.ownerId = userFrom(r, "selectedUserId").id;
            return null;
        });

        // powerStationList
        auth.put("powerStationList/getUserPowerStation.do", r -> stationList(r, true));
        auth.put("powerStationList/getUserPowerStationNoWeather.do", r -> stationList(r, false));
        auth.put("powerStationList/getUserPowerStationState.do", r -> {
            int[] n = new int[6];
            for (Station s : store.stationsOf(r.user)) {
                n[0]++;
                int st = s.currentStatus;
                n[st == 2 ? 1 : st == 4 ? 2 : st == 1 ? 3 : st == 3 ? 4 : 5]++;
            }
            String[] names = {"total", "normal", "commError", "standby", "error", "unknown"};
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < 6; i++) list.add(m("name", names[i], "value", n[i]));
            return m("listData", list);
        });
        auth.put("powerStationList/getUserPowerStationSummary.do", r -> {
            int cap = 0;
            double kw = 0, kwh = 0, total = 0;
            for (Station s : store.stationsOf(r.user)) {
                cap += s.installCapacity;
                kw += s.currentKw;
                kwh += s.dayKwh;
                total += s.totalKwh;
            }
            return m("data", m("installCapacity", cap, "currentKw", round2(kw), "currentKwh", round2(kwh), "totalKwh", round2(total)));
        });

        // SinglePowerStation
        auth.put("SinglePowerStation/getPowerStationByID.do", r -> {
            Station s = managed(r, r.i("id"));
            List<String> pic = new ArrayList<>();
            for (String p : s.pictures) pic.add(p.split("\\|")[0]);
            User owner = store.user(s.ownerId);
            Map<String, Object> data = m("installed_capacity", s.installCapacity, "address", s.address,
                    "areaid", s.areaId, "latitude", s.latitude, "longitude", s.longitude,
                    "price_online", s.priceOnline, "price_subsidy", s.priceSubsidy,
                    "price", m("value", round2(s.priceOnline + s.priceSubsidy), "unit", s.priceUnit),
                    "owner_user", String.valueOf(s.ownerId), "pic", pic,
                    "install_time", s.installDate, "install_company", s.installCompany);
            return m("stationName", s.name, "stationType", s.stationType, "installation", s.installation,
                    "gridType", s.gridType, "owner", owner == null ? "" : owner.name, "data", GSON.toJson(data));
        });
        auth.put("SinglePowerStation/getStationPicInfo.do", r -> m("pictures", managed(r, r.i("stationId")).pictures));
        auth.put("SinglePowerStation/refreshCameraCover.do", r -> {
            String sn = r.need("sn");
            int no = r.s("cameraNo") == null ? 1 : r.i("cameraNo");
            Camera cam = null;
            for (Camera c : store.cameras) if (sn.equals(c.sn) && c.cameraNo == no) cam = c;
            if (cam == null) throw new ApiError(13002, "no such camera");
            managed(r, cam.stationId);
            byte[] img = r.files.get("file");
            if (img == null || img.length == 0) throw new ApiError(10003, "missing file");
            Picture p = new Picture();
            p.name = "cover_" + sn + "_" + no + ".jpg";
            p.stationId = cam.stationId;
            p.data = img;
            size(p);
            store.pictures.put(p.name, p);
            cam.coverName = p.name;
            return null;
        });

        // powerStationManage
        auth.put("powerStationManage/updateInfo.do", r -> {
            Station s = managed(r, r.i("stationId"));
            JsonObject data = new JsonParser().parse(r.need("data")).getAsJsonObject();
            String name = r.need("stationName").trim();
            if (name.isEmpty()) throw new ApiError(10003, "empty name");
            int type = r.i("stationType"), ins = r.i("installation"), grid = r.i("gridType");
            if (type < 1 || type > 4 || ins < 1 || ins > 2 || grid < 1 || grid > 2) throw new ApiError(10003, "bad type");
            s.name = name;
            s.stationType = type;
            s.installation = ins;
            s.gridType = grid;
            if (data.has("installed_capacity")) s.installCapacity = data.get("installed_capacity").getAsInt();
            if (data.has("address") && data.get("address").isJsonObject()) s.address = GSON.fromJson(data.get("address"), Store.Address.class);
            if (data.has("areaid")) s.areaId = data.get("areaid").getAsLong();
            if (data.has("latitude")) s.latitude = data.get("latitude").getAsDouble();
            if (data.has("longitude")) s.longitude = data.get("longitude").getAsDouble();
            if (data.has("price_online")) s.priceOnline = data.get("price_online").getAsDouble();
            if (data.has("price_subsidy")) s.priceSubsidy = data.get("price_subsidy").getAsDouble();
            JsonElement price = data.get("price");
            if (price != null && price.isJsonObject() && price.getAsJsonObject().has("unit")) {
                s.priceUnit = price.getAsJsonObject().get("unit").getAsString();
            }
            if (data.has("install_company") && !data.get("install_company").isJsonNull()) {
                s.installCompany = data.get("install_company").getAsString();
            }
            if (data.has("pic") && data.get("pic").isJsonArray()) {
                List<String> kept = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("pic")) promote(s, e.getAsString().split("\\|")[0], r.user, kept);
                for (String old : s.pictures) {
                    String n = old.split("\\|")[0];
                    boolean still = false;
                    for (String k : kept) still |= k.startsWith(n + "|");
                    if (!still) store.pictures.remove(n);
                }
                s.pictures = kept;
            }
            return null;
        });
        auth.put("powerStationManage/deletePowerstation.do", r -> {
            checkPassword(r, "confirmPassword");
            checkDeletePermission(r);
            store.deleteStation(managed(r, r.i("stationId")));
            return null;
        });
        auth.put("powerStationManage/upStation.do", r -> {
            Station s = managed(r, r.i("stationId"));
            if (!r.user.topStations.contains(s.id)) r.user.topStations.add(s.id);
            return null;
        });
        auth.put("powerStationManage/cancelUpStation.do", r -> {
            Station s = managed(r, r.i("stationId"));
            r.user.topStations.remove(Integer.valueOf(s.id));
            return null;
        });
        auth.put("powerStationManage/getDtuAndDeviceByStationId.do", r -> {
            Station s = managed(r, r.i("stationId"));
            List<Object> dtus = new ArrayList<>();
            for (Dtu d : store.dtus) {
                if (d.stationId != s.id) continue;
                List<Object> devs = new ArrayList<>();
                for (Device v : store.devices) {
                    if (v.dtuId != d.id) continue;
                    devs.add(nodeBean(v.id, v.name, DEVICE_NODE, d.id, DTU_NODE, m("commId", v.commId,
                            "deviceBandId", v.deviceBandId, "deviceClassId", v.deviceClassId,
                            "deviceTypeId", v.deviceTypeId, "installCapacity", v.installCapacity), new ArrayList<>()));
                }
                dtus.add(nodeBean(d.id, d.name, DTU_NODE, s.id, STATION_NODE, m("dtuTag", d.dtuTag,
                        "deviceMaxCount", d.deviceMaxCount, "dataSavingInterval", d.dataSavingInterval), devs));
            }
            return m("nodeList", dtus);
        });
        auth.put("powerStationManage/addDtu.do", r -> {
            Station s = managed(r, r.i("stationId"));
            String tag = r.need("dtuTag").trim();
            checkSerial(tag, null);
            Dtu d = new Dtu();
            d.id = store.nextId();
            d.stationId = s.id;
            d.name = r.str("name").trim().isEmpty() ? tag : r.str("name").trim();
            d.dtuTag = tag;
            store.dtus.add(d);
            return m("dtuId", d.id);
        });
        auth.put("powerStationManage/updateDtu.do", r -> {
            Dtu d = managedDtu(r, r.i("dtuId"));
            String tag = r.need("dtuTag").trim();
            checkSerial(tag, d);
            d.dtuTag = tag;
            if (!r.str("name").trim().isEmpty()) d.name = r.str("name").trim();
            return null;
        });
        auth.put("powerStationManage/deleteDtu.do", r -> {
            checkPassword(r, "confirmPassword");
            checkDeletePermission(r);
            store.deleteDtu(managedDtu(r, r.i("dtuId")));
            return null;
        });
        auth.put("powerStationManage/addDevice.do", r -> {
            Dtu d = managedDtu(r, r.i("dtuId"));
            Device v = new Device();
            v.id = store.nextId();
            v.dtuId = d.id;
            fillDevice(r, v);
            store.devices.add(v);
            return m("inverterId", v.id);
        });
        auth.put("powerStationManage/updateInverter.do", r -> {
            fillDevice(r, managedDevice(r, r.i("inverterId")));
            return null;
        });
        auth.put("powerStationManage/deleteDevice.do", r -> {
            checkPassword(r, "confirmPassword");
            checkDeletePermission(r);
            store.devices.remove(managedDevice(r, r.i("deviceId")));
            return null;
        });
        auth.put("powerStationManage/addPowerStationQuickly.do", r -> {
            String name = r.need("stationName").trim();
            if (name.isEmpty()) throw new ApiError(10003, "empty name");
            String tag = r.need("dtuNo").trim();
            checkSerial(tag, null);
            Station s = new Station();
            s.id = store.nextId();
            s.ownerId = r.user.id;
            s.name = name;
            s.latitude = r.d("lat");
            s.longitude = r.d("lng");
            s.address.country = r.str("address.country");
            s.address.province = r.str("address.province");
            s.address.city = r.str("address.city");
            s.address.county = r.str("address.county");
            s.address.town = r.str("address.town");
            s.address.remark = r.str("address.remark");
            s.areaId = r.s("areaId") == null ? 0 : (long) r.d("areaId");
            s.installCapacity = r.i("installCapacity");
            s.stationType = r.i("stationType");
            s.gridType = r.i("gridType");
            s.installation = r.i("installation");
            if (s.stationType < 1 || s.stationType > 4 || s.installation < 1 || s.installation > 2
                    || s.gridType < 1 || s.gridType > 2) throw new ApiError(10003, "bad type");
            s.priceOnline = r.s("priceOnline") == null ? 0 : r.d("priceOnline");
            s.priceSubsidy = r.s("priceSubsidy") == null ? 0 : r.d("priceSubsidy");
            s.priceUnit = r.s("priceUnit") == null ? "￥" : r.s("priceUnit");
            s.currentStatus = 1;
            s.installDate = Store.date(System.currentTimeMillis());
            s.updateTime = s.installDate;
            for (String p : r.all("stationPicture")) promote(s, p.split("\\|")[0], r.user, s.pictures);
            store.stations.add(s);
            Dtu d = new Dtu();
            d.id = store.nextId();
            d.stationId = s.id;
            d.name = tag;
            d.dtuTag = tag;
            store.dtus.add(d);
            if (!r.str("name").trim().isEmpty()) {
                Device v = new Device();
                v.id = store.nextId();
                v.dtuId = d.id;
                v.name = r.str("name").trim();
                v.commId = r.s("channelId") == null ? 1 : r.i("channelId");
                v.deviceClassId = r.s("deviceClassId") == null ? "inverter" : r.s("deviceClassId");
                v.deviceBandId = r.s("inverterBand") == null ? 0 : r.i("inverterBand");
                v.deviceTypeId = r.s("inverterType") == null ? 0 : r.i("inverterType");
                v.installCapacity = s.installCapacity;
                store.devices.add(v);
            }
            return m("stationId", s.id);
        });

        // commonInterface
        auth.put("commonInterface/getDeviceTypeAndBrandModelTree.do", r -> {
            List<Object> types = new ArrayList<>();
            for (Store.DeviceType t : store.deviceTypes) {
                List<Object> brands = new ArrayList<>();
                for (Store.Brand b : store.brands) {
                    if (!t.brandIds.contains(b.id)) continue;
                    List<Object> models = new ArrayList<>();
                    for (Store.Model md : store.models) {
                        if (md.brandId == b.id) models.add(m("id", md.id, "name", md.name, "nodeList", new ArrayList<>()));
                    }
                    brands.add(m("id", b.id, "name", b.name, "nodeList", models));
                }
                types.add(m("id", t.id, "name", t.name, "deviceClassId", t.deviceClassId, "nodeList", brands));
            }
            return m("listData", types);
        });
        auth.put("commonInterface/querySolarPanelIntervalTypeList.do", r -> {
            List<Object> list = new ArrayList<>();
            if (r.i("typeId") == 1) {
                List<Integer> inverterBrands = new ArrayList<>();
                for (Store.DeviceType t : store.deviceTypes) if ("inverter".equals(t.deviceClassId)) inverterBrands = t.brandIds;
                for (Store.Brand b : store.brands) {
                    if (inverterBrands.contains(b.id)) list.add(m("id", String.valueOf(b.id), "name", b.name));
                }
            } else {
                int parent = r.i("parentId");
                for (Store.Model md : store.models) if (md.brandId == parent) list.add(m("id", String.valueOf(md.id), "name", md.name));
            }
            return m("typeList", list);
        });
        auth.put("commonInterface/getEventList.do", r -> {
            List<Event> list = new ArrayList<>();
            String begin = r.s("beginTime"), end = r.s("endTime");
            for (Event e : store.events) {
                Station s = store.station(e.stationId);
                if (s == null || !store.isUnder(s.ownerId, r.user)) continue;
                if (begin != null && !begin.isEmpty() && e.dateTime.compareTo(begin) < 0) continue;
                if (end != null && !end.isEmpty() && e.dateTime.compareTo(end) > 0) continue;
                if (r.s("eventClass") != null && !r.str("eventClass").isEmpty() && e.eventClass != r.i("eventClass")) continue;
                if (r.s("eventType") != null && !r.str("eventType").isEmpty() && e.eventType != r.i("eventType")) continue;
                if (r.s("nodeId") != null && !r.str("nodeId").isEmpty() && e.nodeId != r.i("nodeId")) continue;
                list.add(e);
            }
            Comparator<Event> order = Comparator.comparing((Event e) -> e.dateTime).thenComparingInt(e -> e.eventId);
            if (!"ASC".equalsIgnoreCase(r.s("orderType"))) order = order.reversed();
            list.sort(order);
            List<Object> beans = new ArrayList<>();
            for (Event e : page(list, r)) beans.add(eventBean(e));
            return m("total", list.size(), "eventList", beans);
        });
        auth.put("commonInterface/updateEventReaded.do", r -> {
            JsonArray arr = new JsonParser().parse(r.need("eventIdAndTime")).getAsJsonArray();
            for (JsonElement el : arr) {
                int id = el.getAsJsonObject().get("eventId").getAsInt();
                for (Event e : store.events) {
                    Station s = store.station(e.stationId);
                    if (e.eventId == id && s != null && store.isUnder(s.ownerId, r.user)) {
                        e.state = 1;
                        e.confirmUserName = r.user.name;
                    }
                }
            }
            return null;
        });
        auth.put("commonInterface/getYingShiAccessToken.do", r ->
                m("accessToken", store.ysAccessToken, "expiredTime", System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
        auth.put("commonInterface/getCameraInfobyId.do", r -> {
            Camera c = store.cameraByNode(r.i("id"));
            Station s = c == null ? null : store.station(c.stationId);
            if (s == null || !store.isUnder(s.ownerId, r.user)) throw new ApiError(13003, "no such camera");
            return m("cameraId", String.valueOf(c.id), "sn", c.sn, "name", c.name, "cameraNo", c.cameraNo);
        });

        // map, report, app
        auth.put("map/getMapStation.do", r -> {
            int level = r.i("level");
            double top = r.s("rightToplat") == null ? 90 : r.d("rightToplat"), right = r.s("rightToplng") == null ? 180 : r.d("rightToplng");
            double btm = r.s("leftBtmlat") == null ? -90 : r.d("leftBtmlat"), left = r.s("leftBtmlng") == null ? -180 : r.d("leftBtmlng");
            Map<String, List<Station>> groups = new LinkedHashMap<>();
            for (Station s : store.stationsOf(r.user)) {
                if (s.latitude < btm || s.latitude > top || s.longitude < left || s.longitude > right) continue;
                Store.Address a = s.address;
                String key = level <= 1 ? a.province : level == 2 ? a.province + a.city : level == 3
                        ? a.province + a.city + a.county : level == 4 ? s.addressText() : "#" + s.id;
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(s);
            }
            List<Object> list = new ArrayList<>();
            long gid = 0;
            for (List<Station> g : groups.values()) {
                Station f = g.get(0);
                if (level >= 5) {
                    list.add(m("id", (long) f.id, "name", f.name, "lat", (float) f.latitude, "lng", (float) f.longitude,
                            "installedCapacity", f.installCapacity, "todayKwh", (float) f.dayKwh, "currentKw", (float) f.currentKw,
                            "errCode", f.currentStatus, "address", f.addressText(), "stationCount", 1, "totalKwh", (float) f.totalKwh,
                            "pic", f.firstPic(), "updateTime", f.updateTime,
                            "weatherPictureUrl", f.weatherPicture == null ? "" : pictureUrl(0, f.weatherPicture),
                            "temperature", f.temperature, "aqiIndex", f.aqiIndex, "aqiDesc", f.aqiDesc));
                    continue;
                }
                int cap = 0, err = 2;
                double lat = 0, lng = 0, kwh = 0, kw = 0, total = 0;
                for (Station s : g) {
                    cap += s.installCapacity;
                    lat += s.latitude / g.size();
                    lng += s.longitude / g.size();
                    kwh += s.dayKwh;
                    kw += s.currentKw;
                    total += s.totalKwh;
                    if (statusRank(s.currentStatus) > statusRank(err)) err = s.currentStatus;
                }
                Store.Address a = f.address;
                String area = level <= 1 ? a.province : level == 2 ? a.city : level == 3 ? a.county : a.town.isEmpty() ? a.county : a.town;
                list.add(m("id", ++gid, "name", area, "lat", (float) lat, "lng", (float) lng, "installedCapacity", cap,
                        "todayKwh", (float) kwh, "currentKw", (float) kw, "errCode", err, "address", area,
                        "stationCount", g.size(), "totalKwh", (float) total));
            }
            return m("powstalist", list);
        });
        auth.put("report/PushReportList.do", r -> {
            String type = r.str("type"), kw = r.str("keyword").trim().toLowerCase(Locale.ROOT);
            String from = yearMonth(r.str("startTime")), to = yearMonth(r.str("endTime"));
            List<Report> list = new ArrayList<>();
            for (Report rep : store.reports) {
                Station s = store.station(rep.stationId);
                if (s == null || !store.isUnder(s.ownerId, r.user)) continue;
                if (!type.isEmpty() && !type.equals(rep.reportType)) continue;
                if (r.s("stationId") != null && !r.str("stationId").isEmpty() && rep.stationId != r.i("stationId")) continue;
                if (!kw.isEmpty() && !s.name.toLowerCase(Locale.ROOT).contains(kw)) continue;
                String month = rep.reportTime.substring(0, 7);
                if (!from.isEmpty() && month.compareTo(from) < 0) continue;
                if (!to.isEmpty() && month.compareTo(to) > 0) continue;
                list.add(rep);
            }
            list.sort(Comparator.comparing((Report x) -> x.reportTime).thenComparingInt(x -> x.id).reversed());
            List<Object> beans = new ArrayList<>();
            for (Report rep : page(list, r)) {
                Station s = store.station(rep.stationId);
                beans.add(m("id", rep.id, "stationId", rep.stationId, "reportType", rep.reportType,
                        "stationName", s == null ? rep.stationName : s.name, "reportTime", rep.reportTime,
                        "url", rootUrl() + "appserver/report/page/" + rep.id,
                        "data", GSON.toJson(m("data", m("summary", rep.summary)))));
            }
            return m("total", list.size(), "beanList", beans);
        });
        auth.put("app/queryUpdateInfo.do", r -> {
            Store.UpdateInfo u = store.update;
            if (u == null || u.appVersion <= 0) return m("data", null);
            return m("data", m("appVersion", u.appVersion, "forceUpdate", u.forceUpdate, "updateDetailMsg", u.updateDetailMsg,
                    "updateDetailMsgEn", u.updateDetailMsgEn, "appDownloadUrl", rootUrl() + u.apkPath));
        });
        open.put("app/download.apk", r -> new Raw(200, "application/vnd.android.package-archive", store.apk));

        // pictures
        open.put("images/uploadStationPicture.do", r -> {
            Picture p = new Picture();
            p.name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
            p.temp = true;
            try {
                p.uploaderId = Integer.parseInt(r.str("userId").trim());
            } catch (NumberFormatException e) {
                p.uploaderId = 0;
            }
            p.data = r.body;
            size(p);
            store.pictures.put(p.name, p);
            return new Raw(200, "text/plain;charset=UTF-8", (p.name + "|" + p.width + "|" + p.height).getBytes(StandardCharsets.UTF_8));
        });
        open.put("images/showStationPicture.do", r -> {
            Picture p = store.pictures.get(r.str("pictureName"));
            boolean ok = p != null && !p.temp && (p.stationId == 0 || String.valueOf(p.stationId).equals(r.s("id")));
            return ok ? new Raw(200, "image/jpeg", p.data) : new Raw(404, "text/plain", new byte[0]);
        });
        open.put("images/showStationTmpPicture.do", r -> {
            Picture p = store.pictures.get(r.str("pictureName"));
            boolean ok = p != null && p.temp && String.valueOf(p.uploaderId).equals(r.s("uid"));
            return ok ? new Raw(200, "image/jpeg", p.data) : new Raw(404, "text/plain", new byte[0]);
        });
        auth.put("images/deleteStationPicture.do", r -> {
            Station s = managed(r, r.i("id"));
            String name = r.need("pictureName").split("\\|")[0];
            s.pictures.removeIf(p -> p.split("\\|")[0].equals(name));
            Picture p = store.pictures.get(name);
            if (p != null && !p.temp && p.stationId == s.id) store.pictures.remove(name);
            return null;
        });
        auth.put("images/deleteStationTmpPicture.do", r -> {
            if (r.i("uid") != r.user.id) throw new ApiError(10009, "no permission");
            Picture p = store.pictures.get(r.need("pictureName").split("\\|")[0]);
            if (p != null && p.temp && p.uploaderId == r.user.id) store.pictures.remove(p.name);
            return null;
        });
    }

    private void fillDevice(Req r, Device v) {
        int comm = r.i("channelId");
        for (Device o : store.devices) {
            if (o != v && o.dtuId == v.dtuId && o.commId == comm) throw new ApiError(12007, "comm id exists");
        }
        String name = r.need("name").trim();
        if (name.isEmpty()) throw new ApiError(10003, "empty name");
        v.name = name;
        v.commId = comm;
        v.installCapacity = r.d("installCapacity");
        v.deviceClassId = r.need("deviceClassId");
        v.deviceBandId = r.i("inverterBand");
        v.deviceTypeId = r.i("inverterType");
    }

    private static void size(Picture p) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(p.data));
            if (img != null) {
                p.width = img.getWidth();
                p.height = img.getHeight();
            }
        } catch (IOException ignored) {
        }
    }
}
