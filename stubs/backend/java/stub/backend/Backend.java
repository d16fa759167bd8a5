/*
 * Backend stand-in, the endpoints of the app's remote servers: every answer is worked out from the
 * request and the data folder's data.json (people, notices, latest version, the current check period)
 * with its enrolled photos and APK file. Login sessions, check results, phones, locations and uploaded
 * images live in memory for the run; the data file is only read. The face check is not a face
 * recogniser: an 8x8 average hash of the submitted image against the enrolled photo.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class Backend {
    /** Hash bits (of 64) that may differ for a check to pass. */
    private static final int PASS_DISTANCE = 10;
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    static class Data {
        Period period;
        Version version;
        List<Person> people;
        List<JsonObject> notices;
    }

    static class Period {
        String start;
        String end;
    }

    static class Version {
        int id;
        String versionName;
        String apk;
    }

    static class Person {
        int personId;
        String name;
        String cardNum;
        String phone;
        String addPhoneNumber;
        String photo;
        String lastCheck;
        JsonObject faceParam;
        transient String longitude;
        transient String latitude;
        transient String address;
        transient List<byte[]> uploads = new ArrayList<>();
    }

    /** A check result recorded for one login. */
    static class Result {
        int checkStatus;
        String time;
    }

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final Path mDir;
    private final Data mData;
    private final Map<String, Person> mLogins = new HashMap<>();
    private final Map<String, Result> mResults = new HashMap<>();
    private int mNextLoginId = 100;

    Backend(Path dir) throws IOException {
        mDir = dir;
        try (Reader reader = Files.newBufferedReader(dir.resolve("data.json"), StandardCharsets.UTF_8)) {
            mData = mGson.fromJson(reader, Data.class);
        }
    }

    Reply handle(String path, String host, Map<String, String> p, Map<String, byte[]> files)
            throws IOException {
        switch (path) {
            case "/v/getSystetmVersionInfo.shtml":
                return version(host);
            case "/face/login4app.shtml":
                return login(p.get("cardNum"), p.get("userName"));
            case "/face/loadCheckPeople4app.shtml":
                return loadCheckPeople(session(p.get("uid"), p.get("loginId")));
            case "/notice/findAllNotice.shtml":
                return notices(p.get("cardNum"), p.get("name"));
            case "/face_service/getCheckPeople4app.shtml":
                return getCheckPeople(p.get("loginId"), session(p.get("uid"), p.get("loginId")), p.get("imgBase64"));
            case "/face_service/compareface.shtml":
                return compareFace(p.get("loginId"), session(p.get("personId"), p.get("loginId")), p.get("faceImgStr"));
            case "/face_api/getCheckStatus.shtml":
                return checkStatus(p.get("loginId"));
            case "/face_api/location.shtml":
                return location(session(p.get("uid"), p.get("loginId")), p);
            case "/face_api/updatePhone.shtml":
                return updatePhone(session(p.get("personId"), p.get("loginId")), p.get("phone"));
            case "/hrs/checkpeople/saveImg":
                return saveImg(p.get("uid"), files.get("File"));
            default:
                if (path.equals("/v/download/" + mData.version.apk)) {
                    return new Reply(200, "application/vnd.android.package-archive",
                            Files.readAllBytes(mDir.resolve(mData.version.apk)));
                }
                return new Reply(404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Reply version(String host) {
        JsonObject json = new JsonObject();
        json.addProperty("res_code", "0000");
        json.addProperty("id", mData.version.id);
        json.addProperty("versionName", mData.version.versionName);
        json.addProperty("downloadUrl", "https://" + host + "/v/download/" + mData.version.apk);
        return json(json);
    }

    private Reply login(String cardNum, String userName) {
        Person person = person(cardNum);
        JsonObject json;
        if (person == null) {
            json = resCode("001", "<p>未查询到身份证号为<b>" + mask(cardNum) + "</b>的参保信息，请核对后重新输入。</p>");
            json.addProperty("showTemplateId", 1);
        } else if (!person.name.equals(userName)) {
            json = resCode("001", "<p>姓名与身份证号<b>" + mask(cardNum) + "</b>登记的参保人不一致，请核对后重新输入。</p>");
            json.addProperty("showTemplateId", 2);
        } else if (inPeriod(person.lastCheck)) {
            JsonObject message = new JsonObject();
            message.addProperty("title", "您本期已完成认证");
            message.addProperty("detail", "参保人<strong>" + person.name + "（" + mask(person.cardNum)
                    + "）</strong>已于" + person.lastCheck + "完成本期认证，无需重复认证。");
            json = resCode("001", mGson.toJson(message));
            json.addProperty("loginStatus", 3);
            json.addProperty("checktime", person.lastCheck);
        } else {
            String loginId = String.valueOf(mNextLoginId++);
            mLogins.put(loginId, person);
            json = resCode("000", "登录成功");
            json.addProperty("loginStatus", 1);
            json.addProperty("loginId", loginId);
            json.addProperty("personId", person.personId);
            json.add("faceParam", person.faceParam);
            json.addProperty("addPhoneNumber", person.addPhoneNumber);
        }
        return json(json);
    }

    private Person person(String cardNum) {
        for (Person person : mData.people) {
            if (person.cardNum.equalsIgnoreCase(String.valueOf(cardNum))) {
                return person;
            }
        }
        return null;
    }

    /** The person of a login this run issued, if the given person id is that login's. */
    private Person session(String personId, String loginId) {
        Person person = mLogins.get(loginId);
        return person != null && String.valueOf(person.personId).equals(personId) ? person : null;
    }

    private Reply loadCheckPeople(Person person) {
        if (person == null) {
            return json(resCode("ER1003", "未查询到登录信息"));
        }
        if (person.photo == null || person.photo.isEmpty()) {
            return json(resCode("ER1001", "建模照片质量有问题，请重新建模"));
        }
        return json(resCode("0000", "可以认证"));
    }

    private Reply notices(String cardNum, String name) {
        Person person = person(cardNum);
        if (person != null && person.name.equals(name)) {
            JsonArray data = new JsonArray();
            for (JsonObject notice : mData.notices) {
                if (notice.get("status").getAsInt() == 1) {
                    data.add(notice);
                }
            }
            JsonObject json = codeMsg(200, "查询成功");
            json.addProperty("count", data.size());
            json.add("data", data);
            return json(json);
        }
        return json(codeMsg(201, "未查询到参保人"));
    }

    private Reply getCheckPeople(String loginId, Person person, String imageBase64) throws IOException {
        if (person == null) {
            return json(resCode("ER1003", "未查询到登录信息"));
        }
        int status = compare(loginId, person, imageBase64);
        return json(status == 1 || status == 2 ? resCode("0000", "认证已完成")
                : resCode("ER1001", status == 3 ? "未检测到人脸" : "建模照片质量有问题，请重新建模"));
    }

    private Reply compareFace(String loginId, Person person, String imageBase64) throws IOException {
        if (person == null) {
            return json(resCode("ER1003", "未查询到登录信息"));
        }
        int status = compare(loginId, person, imageBase64);
        if (status == 0) {
            return json(resCode("ER1001", "建模照片质量有问题，请重新建模"));
        }
        if (status == 3) {
            JsonObject json = resCode("ER1001", "未检测到人脸");
            json.addProperty("checkStatus", 3);
            return json(json);
        }
        return checkStatus(loginId);
    }

    /**
     * 1 pass / 2 fail (recorded for the login), 3 when the image does not decode, 0 with no enrolled photo.
     */
    private int compare(String loginId, Person person, String imageBase64) throws IOException {
        if (person.photo == null || person.photo.isEmpty()) {
            return 0;
        }
        BufferedImage image = decode(imageBase64);
        if (image == null) {
            return 3;
        }
        long enrolled = averageHash(ImageIO.read(mDir.resolve(person.photo).toFile()));
        Result result = new Result();
        result.checkStatus = Long.bitCount(enrolled ^ averageHash(image)) <= PASS_DISTANCE ? 1 : 2;
        result.time = new SimpleDateFormat(TIME_FORMAT).format(new Date());
        mResults.put(loginId, result);
        return result.checkStatus;
    }

    private Reply checkStatus(String loginId) {
        Person person = mLogins.get(loginId);
        if (person == null) {
            return json(resCode("ER1003", "未查询到登录信息"));
        }
        Result result = mResults.get(loginId);
        JsonObject json = new JsonObject();
        json.addProperty("res_code", "0000");
        JsonObject message = new JsonObject();
        if (result == null) {
            json.addProperty("checkStatus", 0);
            message.addProperty("title", "尚未认证");
            message.addProperty("detail", "本次登录还没有认证结果。");
        } else if (result.checkStatus == 1) {
            json.addProperty("checkStatus", 1);
            message.addProperty("title", "认证成功");
            message.addProperty("detail", "当前参保人：" + person.name + "<br>身份证号：" + mask(person.cardNum)
                    + "<br>认证时间：" + result.time + "<br>认证成功，无需进行其他操作。");
        } else {
            json.addProperty("checkStatus", 2);
            message.addProperty("title", "认证失败");
            message.addProperty("detail", "1、请确保是<strong>" + person.name + "（" + mask(person.cardNum)
                    + "）</strong>本人认证；<br>2、请到光线良好的地方重新认证；<br>3、若多次认证不成功，请到社保机构咨询办理。");
        }
        json.add("res_message", message);
        JsonObject detail = new JsonObject();
        detail.addProperty("phone", person.phone);
        json.add("detail", detail);
        return json(json);
    }

    private Reply location(Person person, Map<String, String> p) {
        if (person == null) {
            return json(codeMsg(201, "未查询到登录信息"));
        }
        person.longitude = p.get("longitude");
        person.latitude = p.get("latitude");
        person.address = p.get("address");
        return json(codeMsg(200, "位置已保存"));
    }

    private Reply updatePhone(Person person, String phone) {
        if (person == null) {
            return json(codeMsg(201, "未查询到登录信息"));
        }
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            return json(codeMsg(201, "手机号格式不正确"));
        }
        person.phone = phone;
        return json(codeMsg(200, "手机号已保存"));
    }

    private Reply saveImg(String uid, byte[] file) {
        for (Person person : mData.people) {
            if (String.valueOf(person.personId).equals(uid) && file != null && file.length > 0) {
                person.uploads.add(file);
                JsonObject json = resCode("0000", "图片已保存");
                json.addProperty("count", person.uploads.size());
                return json(json);
            }
        }
        return json(resCode("ER1001", file == null || file.length == 0 ? "未收到图片" : "未查询到参保人"));
    }

    private static BufferedImage decode(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(String.valueOf(base64))));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** 8x8 average hash: grey level per cell, one bit per cell above the mean. */
    static long averageHash(BufferedImage image) {
        long[] sums = new long[64];
        long[] counts = new long[64];
        int w = image.getWidth();
        int h = image.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                int cell = (y * 8 / h) * 8 + x * 8 / w;
                sums[cell] += (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
                counts[cell]++;
            }
        }
        double mean = 0;
        for (int i = 0; i < 64; i++) {
            mean += (double) sums[i] / counts[i] / 64;
        }
        long hash = 0;
        for (int i = 0; i < 64; i++) {
            if ((double) sums[i] / counts[i] > mean) {
                hash |= 1L << i;
            }
        }
        return hash;
    }

    private boolean inPeriod(String time) {
        if (time == null || time.isEmpty()) {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
            Date date = format.parse(time);
            return !date.before(format.parse(mData.period.start)) && !date.after(format.parse(mData.period.end));
        } catch (ParseException e) {
            return false;
        }
    }

    /** Positions 6 to 13 hidden, as the app shows an ID. */
    private static String mask(String cardNum) {
        char[] cs = String.valueOf(cardNum).toCharArray();
        for (int i = 6; i <= 13 && i < cs.length; i++) {
            cs[i] = '*';
        }
        return new String(cs);
    }

    /** The face servers' form: res_code with a res_message (plain text, HTML, or replaced by an object). */
    private static JsonObject resCode(String resCode, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("res_code", resCode);
        json.addProperty("res_message", message);
        return json;
    }

    /** The notice and face_api form: a numeric code with msg. */
    private static JsonObject codeMsg(int code, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        return json;
    }

    private Reply json(JsonObject json) {
        return new Reply(200, "application/json;charset=UTF-8", mGson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }
}
