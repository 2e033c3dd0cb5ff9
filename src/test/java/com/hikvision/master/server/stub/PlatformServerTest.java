package com.hikvision.master.server.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The platform server's rules the app's sign-in and appointment screens rest on. */
public class PlatformServerTest {
    private static final String USER = "13800000001";
    private static final String PASSWORD_MD5 = "1a64a010767f0725fb52111b0a9e9f84"; // Abc12345

    private PlatformServer server;
    private SSLContext tls;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start(0);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("src/main/res/raw/ivms8700.p12")) {
            trust.load(in, "ivms8700".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void captchaAfterFailedLoginsAndSessionsEndAtLogout() throws Exception {
        assertEquals(208, login("wrong", "", "").get("Status").getAsInt());
        assertFalse(login("wrong", "", "").has("Params"));
        JsonObject third = login("wrong", "", "");
        assertEquals(208, third.get("Status").getAsInt());
        JsonObject captcha = third.getAsJsonObject("Params");
        assertTrue(captcha.get("captcha").getAsString().length() >= 4);

        // The right password alone is no longer enough, nor is a wrong captcha; each try spends its key.
        JsonObject noCaptcha = login(PASSWORD_MD5, "", "");
        assertEquals(211, noCaptcha.get("Status").getAsInt());
        JsonObject wrongCaptcha = login(PASSWORD_MD5, noCaptcha.getAsJsonObject("Params").get("captchaKey").getAsString(), "????");
        assertEquals(211, wrongCaptcha.get("Status").getAsInt());
        captcha = wrongCaptcha.getAsJsonObject("Params");

        JsonObject ok = login(PASSWORD_MD5, captcha.get("captchaKey").getAsString(), captcha.get("captcha").getAsString());
        assertEquals(200, ok.get("Status").getAsInt());
        JsonObject params = ok.getAsJsonObject("Params");
        assertEquals(3, params.getAsJsonArray("version").size());
        assertEquals(200, params.getAsJsonObject("ezvizToken").getAsJsonObject("result").get("code").getAsInt());
        String session = params.get("sessionID").getAsString(), userId = params.get("userId").getAsString();

        assertEquals(206, post("getVisitorList", "userID", userId, "sessionID", "forged", "curPage", "1", "numPerPage", "10")
                .get("Status").getAsInt());
        assertEquals(200, post("logoutForC", "userID", userId, "sessionID", session).get("Status").getAsInt());
        assertEquals(206, post("getVisitorList", "userID", userId, "sessionID", session, "curPage", "1", "numPerPage", "10")
                .get("Status").getAsInt());
        // A successful login resets the count: one wrong password asks for no captcha.
        assertFalse(login("wrong", "", "").has("Params"));
    }

    @Test
    public void appointmentsPageNewestFirstAndCancelOnce() throws Exception {
        JsonObject params = login(PASSWORD_MD5, "", "").getAsJsonObject("Params");
        String session = params.get("sessionID").getAsString(), userId = params.get("userId").getAsString();
        String lastOrder = null;
        for (int day = 1; day <= 11; day++) {
            JsonObject r = post("visitorAppoint", "userID", userId, "sessionID", session, "operateType", "0", "orderID", "",
                    "visitorID", "", "visitorName", "访客" + day, "visitorSex", "1", "visitorIdentityID", "2",
                    "visitorPopulation", "1", "startTime", "2099-01-" + (10 + day) + " 09:00:00",
                    "endTime", "2099-01-" + (10 + day) + " 18:00:00");
            assertEquals(200, r.get("Status").getAsInt());
            lastOrder = r.getAsJsonObject("Params").get("orderID").getAsString();
        }
        JsonObject page1 = post("getVisitorList", "userID", userId, "sessionID", session, "curPage", "1", "numPerPage", "10")
                .getAsJsonObject("Params");
        JsonArray first = page1.getAsJsonArray("visitors");
        int total = page1.get("total").getAsInt();
        assertEquals(10, first.size());
        JsonArray second = post("getVisitorList", "userID", userId, "sessionID", session, "curPage", "2", "numPerPage", "10")
                .getAsJsonObject("Params").getAsJsonArray("visitors");
        assertEquals(total - 10, second.size());
        first.addAll(second);
        for (int i = 1; i < first.size(); i++) {
            String before = first.get(i - 1).getAsJsonObject().get("startTime").getAsString();
            assertTrue(before.compareTo(first.get(i).getAsJsonObject().get("startTime").getAsString()) >= 0);
        }
        JsonObject newest = first.get(0).getAsJsonObject();
        assertEquals(lastOrder, newest.get("orderID").getAsString());
        assertEquals("快递", newest.get("identityName").getAsString());

        // The QR picture served for the appointment names its order.
        HttpsURLConnection c = open("getPic?url=" + newest.get("barCodeUrl").getAsString());
        BufferedImage img = ImageIO.read(c.getInputStream());
        int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels)))).getText();
        assertTrue(text.contains("orderID=" + lastOrder));

        assertEquals(200, post("cancelVisitorAppoint", "userID", userId, "sessionID", session, "orderID", lastOrder,
                "operateType", "2").get("Status").getAsInt());
        assertEquals(202, post("cancelVisitorAppoint", "userID", userId, "sessionID", session, "orderID", lastOrder,
                "operateType", "2").get("Status").getAsInt());
        JsonObject cancelled = post("getVisitorList", "userID", userId, "sessionID", session, "curPage", "1",
                "numPerPage", "10").getAsJsonObject("Params").getAsJsonArray("visitors").get(0).getAsJsonObject();
        assertEquals("4", cancelled.get("visitorStatus").getAsString());
    }

    private JsonObject login(String passwordMd5, String captchaKey, String captcha) throws Exception {
        return post("loginForC", "userName", USER, "password", passwordMd5, "passwordLevel", "2",
                "captchaKey", captchaKey, "captcha", captcha);
    }

    private JsonObject post(String name, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder("mimeType=json");
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpsURLConnection c = open(name);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private HttpsURLConnection open(String call) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + server.port() + "/msp/mobile/" + call)
                .openConnection();
        c.setSSLSocketFactory(tls.getSocketFactory());
        return c;
    }
}
