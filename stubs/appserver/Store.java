// Replacement for the app's server (appserver), which can't be had here: the in-memory model behind AppServer,
// seeded from seed.json (users, stations, DTUs, devices, cameras, events, reports, catalogue, push settings, pictures).
package appserver;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Store {

    public static class User {
        public int id;
        public int parentId;
        public String tel;
        public String loginName;
        public String name;
        public String email;
        /** lower-case MD5 hex of the password */
        public String password;
        /** seed only: turned into password on load */
        public String plainPassword;
        public List<String> permissions = new ArrayList<>();
        public List<Integer> topStations = new ArrayList<>();
    }

    public static class Address {
        public String country = "";
        public String province = "";
        public String city = "";
        public String county = "";
        public String town = "";
        public String remark = "";
    }

    public static class Station {
        public int id;
        public int ownerId;
        public String name;
        /** Wp */
        public int installCapacity;
        public String installDate;
        public String updateTime;
        /** W */
        public double currentKw;
        /** 1 standby, 2 normal, 3 fault, 4 comm-break, other unknown */
        public int currentStatus;
        public double dayKwh;
        public double totalKwh;
        public double dayEfficiency;
        public Address address = new Address();
        public long areaId;
        /** BD-09 */
        public double latitude;
        public double longitude;
        public int stationType = 1;
        public int installation = 1;
        public int gridType = 1;
        public double priceOnline;
        public double priceSubsidy;
        public String priceUnit = "￥";
        /** "name|w|h" */
        public List<String> pictures = new ArrayList<>();
        public String weatherPicture;
        public String temperature;
        public int aqiIndex;
        public String aqiDesc;
        public String installCompany;
        public String solarPanelType;
        public String inverterType;
        public String shareDesc;

        public String addressText() {
            return address.province + address.city + address.county + address.town;
        }

        public String firstPic() {
            return pictures.isEmpty() ? null : pictures.get(0).split("\\|")[0];
        }
    }

    public static class Dtu {
        public int id;
        public int stationId;
        public String name;
        public String dtuTag;
        public int deviceMaxCount = 16;
        public int dataSavingInterval = 5;
    }

    public static class Device {
        public int id;
        public int dtuId;
        public String name;
        public int commId;
        public int deviceBandId;
        public String deviceClassId;
        public int deviceTypeId;
        /** W */
        public double installCapacity;
    }

    public static class Camera {
        public int id;
        public int nodeId;
        public int stationId;
        public int cameraNo = 1;
        public String sn;
        public String name;
        public String coverName;
    }

    public static class Event {
        public int eventId;
        public int stationId;
        public int nodeId;
        /** 1 DTU/station, 2 device, 3 video */
        public int eventType;
        /** 1 fault, 2 alarm, 3 info */
        public int eventClass;
        /** 0 unconfirmed, 1 confirmed */
        public int state;
        public String eventDescription;
        public String dateTime;
        public String confirmUserName;
        /** seed only: dateTime = load time minus this */
        public int ageMinutes;
    }

    public static class Report {
        public int id;
        public int stationId;
        public String stationName;
        /** "month" or "year" */
        public String reportType;
        public String reportTime;
        /** seed only: months (month report) or years (year report) before the current one */
        public int ago;
        public Map<String, Object> summary = new LinkedHashMap<>();
    }

    public static class DeviceType {
        public int id;
        public String name;
        public String deviceClassId;
        public List<Integer> brandIds = new ArrayList<>();
    }

    public static class Brand {
        public int id;
        public String name;
    }

    public static class Model {
        public int id;
        public int brandId;
        public String name;
    }

    public static class PushSetting {
        public boolean receiveDeviceEvent = true;
        public boolean receiveVideoEvent = true;
        public boolean receiveReport = true;
        public int eventClass = 3;
    }

    public static class UpdateInfo {
        public int appVersion;
        public boolean forceUpdate;
        public String updateDetailMsg;
        public String updateDetailMsgEn;
        /** relative to the server root */
        public String apkPath;
    }

    public static class Picture {
        public String name;
        public int width;
        public int height;
        /** 0 while temp */
        public int stationId;
        public int uploaderId;
        public boolean temp;
        public byte[] data;
    }

    public List<User> users = new ArrayList<>();
    public List<Station> stations = new ArrayList<>();
    public List<Dtu> dtus = new ArrayList<>();
    public List<Device> devices = new ArrayList<>();
    public List<Camera> cameras = new ArrayList<>();
    public List<Event> events = new ArrayList<>();
    public List<Report> reports = new ArrayList<>();
    public List<DeviceType> deviceTypes = new ArrayList<>();
    public List<Brand> brands = new ArrayList<>();
    public List<Model> models = new ArrayList<>();
    /** every DTU serial the factory made (valid for addDtu, quick build and registration) */
    public List<String> dtuSerials = new ArrayList<>();
    /** key: userId as a string */
    public Map<String, PushSetting> pushSettings = new HashMap<>();
    public List<String> defaultPermissions = new ArrayList<>();
    /** plain; MD5 on load. Set for phone-only users and on a password reset by a manager */
    public String defaultPassword = "123456";
    public String ysAccessToken = "";
    public UpdateInfo update = new UpdateInfo();
    /** key: picture name */
    public Map<String, Picture> pictures = new HashMap<>();
    /** the last code sent, key: tel / email */
    public Map<String, String> telCodes = new HashMap<>();
    public Map<String, String> emailCodes = new HashMap<>();
    public byte[] apk = new byte[0];
    public int lastId;

    public static Store load(Reader seed) {
        Store s = new Gson().fromJson(seed, Store.class);
        s.init();
        return s;
    }

    private void init() {
        for (User u : users) {
            if (u.plainPassword != null) u.password = md5(u.plainPassword);
            u.plainPassword = null;
            lastId = Math.max(lastId, u.id);
        }
        defaultPassword = md5(defaultPassword);
        long now = System.currentTimeMillis();
        for (Station st : stations) {
            if (st.updateTime == null) st.updateTime = date(now);
            for (String p : st.pictures) placeholder(p, st.id);
            if (st.weatherPicture != null) placeholder(st.weatherPicture, 0);
            lastId = Math.max(lastId, st.id);
        }
        for (Camera c : cameras) {
            if (c.coverName != null) placeholder(c.coverName, c.stationId);
            lastId = Math.max(lastId, Math.max(c.id, c.nodeId));
        }
        for (Event e : events) {
            if (e.dateTime == null) e.dateTime = date(now - e.ageMinutes * 60000L);
            lastId = Math.max(lastId, e.eventId);
        }
        for (Report r : reports) {
            if (r.reportTime == null) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_MONTH, 1);
                if ("year".equals(r.reportType)) {
                    c.set(Calendar.MONTH, 0);
                    c.add(Calendar.YEAR, -r.ago);
                } else {
                    c.add(Calendar.MONTH, -r.ago);
                }
                r.reportTime = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 00:00:00";
            }
            lastId = Math.max(lastId, r.id);
        }
        for (Dtu d : dtus) lastId = Math.max(lastId, d.id);
        for (Device d : devices) lastId = Math.max(lastId, d.id);
        apk = new byte[2048];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        apk[0] = 'P';
        apk[1] = 'K';
    }

    public synchronized int nextId() {
        return ++lastId;
    }

    public User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public User userByTel(String tel) {
        for (User u : users) if (tel != null && tel.equals(u.tel)) return u;
        return null;
    }

    public Station station(int id) {
        for (Station s : stations) if (s.id == id) return s;
        return null;
    }

    public Dtu dtu(int id) {
        for (Dtu d : dtus) if (d.id == id) return d;
        return null;
    }

    public Dtu dtuByTag(String tag) {
        for (Dtu d : dtus) if (d.dtuTag != null && d.dtuTag.equals(tag)) return d;
        return null;
    }

    public Device device(int id) {
        for (Device d : devices) if (d.id == id) return d;
        return null;
    }

    public Camera cameraByNode(int nodeId) {
        for (Camera c : cameras) if (c.nodeId == nodeId) return c;
        return null;
    }

    /** true when user id is the user itself or one of its sub-users (at any depth) */
    public boolean isUnder(int id, User boss) {
        for (int guard = 0; guard < 100 && id != 0; guard++) {
            if (id == boss.id) return true;
            User u = user(id);
            if (u == null) return false;
            id = u.parentId;
        }
        return false;
    }

    /** the stations a user sees and manages: its own and those of its sub-users */
    public List<Station> stationsOf(User u) {
        List<Station> out = new ArrayList<>();
        for (Station s : stations) if (isUnder(s.ownerId, u)) out.add(s);
        return out;
    }

    public void deleteStation(Station s) {
        for (Dtu d : new ArrayList<>(dtus)) if (d.stationId == s.id) deleteDtu(d);
        cameras.removeIf(c -> c.stationId == s.id);
        events.removeIf(e -> e.stationId == s.id);
        reports.removeIf(r -> r.stationId == s.id);
        pictures.values().removeIf(p -> p.stationId == s.id);
        for (User u : users) u.topStations.remove(Integer.valueOf(s.id));
        stations.remove(s);
    }

    public void deleteDtu(Dtu d) {
        devices.removeIf(v -> v.dtuId == d.id);
        dtus.remove(d);
    }

    public static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, h));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** a plain coloured JPEG standing in for a seeded picture */
    private void placeholder(String spec, int stationId) {
        String[] f = spec.split("\\|");
        if (pictures.containsKey(f[0])) return;
        Picture p = new Picture();
        p.name = f[0];
        p.stationId = stationId;
        p.width = f.length == 3 ? Integer.parseInt(f[1]) : 160;
        p.height = f.length == 3 ? Integer.parseInt(f[2]) : 120;
        BufferedImage img = new BufferedImage(p.width, p.height, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(p.name.hashCode() & 0xffffff).getRGB();
        for (int y = 0; y < p.height; y++) for (int x = 0; x < p.width; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        p.data = out.toByteArray();
        pictures.put(p.name, p);
    }
}
