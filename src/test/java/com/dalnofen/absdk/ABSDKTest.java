package com.dalnofen.absdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.RequestSigner;

/**
 * Each call of ABSDK through and the real HTTP plumbing, against a server on 127.0.0.1 that records
 * the request and answers the JSON the test chooses.
 */
@RunWith(RobolectricTestRunner.class)
public class ABSDKTest {
    private static final String BASE = "/app/index.php/";
    private HttpServer server;
    private String path;
    private Map<String, String> fields;
    private Function<Map<String, String>, String> reply;
    private final ABSDK sdk = ABSDK.getInstance();

    @Before
    public void startServer() throws Exception {
        reply = f -> "{\"code\":\"00000\",\"msg\":\"ok\",\"data\":{\"name\":\"" + f.get("name") + "\"}}";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            try (InputStream in = exchange.getRequestBody()) {
                for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            path = exchange.getRequestURI().getPath();
            fields = form;
            byte[] body = reply.apply(form).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("absdk.baseUrl", "127.0.0.1:" + server.getAddress().getPort() + BASE);
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("absdk.baseUrl");
    }

    private void assertSent(String expectedPath, String... keyValues) {
        assertEquals(BASE + expectedPath, path);
        for (int i = 0; i < keyValues.length; i += 2) {
            assertEquals(keyValues[i], keyValues[i + 1], fields.get(keyValues[i]));
        }
    }

    @Test
    public void loginKeepsTokenForValidate() {
        reply = f -> "{\"code\":\"00000\",\"msg\":\"ok\",\"data\":{\"token\":\"tk1\"}}";
        ABRet ret = sdk.loginWithUsername("guest", "secret");
        assertSent("abjhsdk/user/login", "username", "guest", "password", RequestSigner.md5("secret"));
        assertEquals("00000", ret.getCode());
        assertEquals("tk1", ret.getDicDatas().get("token"));

        ret = sdk.isValidateToken();
        assertSent("abjhsdk/user/validate", "token", "tk1", "system[token]", "tk1");
        assertEquals("ok", ret.getMsg());
    }

    @Test
    public void setHostInfoSendsTheFourValues() {
        assertEquals("00000", sdk.setHostInfo("http://h", "Hotel", "101", "key").getCode());
        assertSent("abjhsdk/init", "url", "http://h", "hotelName", "Hotel", "roomNo", "101", "apikey", "key");
    }

    @Test
    public void irSendAndStudy() {
        assertEquals("00000", sdk.sendIr("tv", "on").getCode());
        assertSent("abjhsdk/ir/tv/send", "irKey", "on");
        assertEquals("00000", sdk.studyIrByIrDevName("ac", "off").getCode());
        assertSent("abjhsdk/ir/ac/study", "irKey", "off");
    }

    private static IrInfo irInfo(String dev, String key, String code) {
        IrInfo info = new IrInfo();
        info.setIrDevName(dev);
        info.setKey(key);
        info.setCode(code);
        return info;
    }

    @Test
    public void downloadIrCodesReportsEachItem() {
        ABRet ret = sdk.downloadIrCodes(Arrays.asList(irInfo("tv", "on", "c1")));
        assertSent("abjhsdk/ir/tv/download", "irKey", "on", "irCode", "c1");
        assertEquals("00000", ret.getCode());

        reply = f -> "{\"code\":\"" + ("bad".equals(f.get("irCode")) ? "20001" : "00000") + "\",\"msg\":\"\"}";
        ret = sdk.downloadIrCodes(Arrays.asList(irInfo("tv", "on", "c1"), irInfo("ac", "off", "bad")));
        assertEquals("20204", ret.getCode());
        List<?> items = (List<?>) ret.getDicDatas().get("ret");
        assertEquals("1", ((IrInfo) items.get(0)).getStatus());
        IrInfo failed = (IrInfo) items.get(1);
        assertEquals("ac", failed.getIrDevName());
        assertEquals("off", failed.getKey());
        assertEquals("0", failed.getStatus());
    }

    @Test
    public void curtainActions() {
        sdk.curtainCtrl("ct", ABSDK.AB_CT_ACTION.OPEN, 40);
        assertSent("abjhsdk/curtain/ct/open", "cmd0", "0x10", "cmd1", "0x00", "payload[0][val]", "40",
                "payload[0][type]", "uint8");
        sdk.curtainCtrl("ct", ABSDK.AB_CT_ACTION.ADJUST, 0);
        assertSent("abjhsdk/curtain/ct/adjust", "cmd1", "0x08", "payload[0][val]", "");
        assertEquals("00000", sdk.curtainCtrl("ct", ABSDK.AB_CT_ACTION.PAUSE, 0).getCode());
        assertSent("abjhsdk/curtain/ct/pause", "cmd1", "0x04");
        assertNull(sdk.curtainCtrl("ct", null, 0));
    }

    @Test
    public void sockCtrlSendsStatus() {
        assertEquals("00000", sdk.sockCtrl("s1", "1").getCode());
        assertSent("abjhsdk/zigbee/sock/s1", "status", "1");
    }

    @Test
    public void switchCtrlSendsStatusAndNo() {
        sdk.switchCtrl("sw", "1", "2");
        assertSent("abjhsdk/zigbee/switch/sw", "status", "1", "no", "2");
        sdk.switchCtrl("sw", "0", null);
        assertSent("abjhsdk/zigbee/switch/sw", "status", "0", "no", "");
    }

    @Test
    public void lightActions() {
        sdk.lightStatusCtrl("l1", "1");
        assertSent("abjhsdk/zigbee/light/l1", "action", "1", "status", "1");
        sdk.lightHSCtrl("l1", "10", "200");
        assertSent("abjhsdk/zigbee/light/l1", "action", "2", "hs", "0AC8");
        assertEquals("00000", sdk.lightVCtrl("l1", "255").getCode());
        assertSent("abjhsdk/zigbee/light/l1", "action", "3", "v", "FF");
    }

    @Test
    public void coCtrlSendsInterval() {
        assertEquals("00000", sdk.coCtrlBySoDevName("co1", "30").getCode());
        assertSent("abjhsdk/zigbee/co/co1", "interval", "30");
    }

    @Test
    public void statusCallsReturnTheDeviceProperties() {
        Map<String, Function<String, ABRet>> calls = new HashMap<>();
        calls.put("switch", sdk::getSwitchStatus);
        calls.put("sock", sdk::getSockStatus);
        calls.put("do", sdk::getDoorStatus);
        calls.put("th", sdk::getThStatus);
        calls.put("hd", sdk::getHdStatus);
        calls.put("co", sdk::getCoStatus);
        for (Map.Entry<String, Function<String, ABRet>> call : calls.entrySet()) {
            ABRet ret = call.getValue().apply("dev-" + call.getKey());
            assertSent("abjhsdk/" + call.getKey() + "/properties", "name", "dev-" + call.getKey());
            assertEquals("dev-" + call.getKey(), ret.getDicDatas().get("name"));
        }
    }

    @Test
    public void signatureHidesTimeInMd5OfSortedParams() {
        sdk.switchCtrl("sw", "1", "3");
        assertEquals(expectedSign("no:3,status:1,", fields.get("system[time]")), fields.get("system[sign]"));

        // Numbers and booleans are signed in the form they are sent in.
        Map<String, Object> values = new HashMap<>();
        values.put("no", 3);
        values.put("status", true);
        Map<?, ?> system = (Map<?, ?>) RequestSigner.sign(values, "abjhsdk/zigbee/switch/sw").get("system");
        assertEquals(expectedSign("no:3,status:true,", (String) system.get("time")), system.get("sign"));
    }

    private static String expectedSign(String params, String time) {
        long t = Long.parseLong(time);
        String md5 = RequestSigner.md5(params + "url:abjhsdk/zigbee/switch/sw,time:" + time + ",secret:00000");
        int r1 = (int) (t % 9), r2 = (int) (t % 7), r3 = (int) (t % 4);
        return "abos" + md5.substring(0, r1) + time.substring(0, 3) + md5.substring(r1, r1 + r2)
                + time.substring(3, 6) + md5.substring(r1 + r2, r1 + r2 + r3) + time.substring(6, 9)
                + md5.substring(r1 + r2 + r3);
    }

    @Test
    public void failureResult() throws Exception {
        reply = f -> "<html>not json</html>";
        assertFailure(sdk.sockCtrl("s1", "1"));

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("absdk.baseUrl", "127.0.0.1:" + closedPort + BASE);
        assertFailure(sdk.sockCtrl("s1", "1"));
    }

    private static void assertFailure(ABRet ret) {
        assertEquals("20000", ret.getCode());
        assertEquals("操作失败", ret.getMsg());
        assertNull(ret.getDicDatas());
    }
}
