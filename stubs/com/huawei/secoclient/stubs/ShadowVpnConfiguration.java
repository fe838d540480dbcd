/*
 * Stand-in for the native VPN library behind JniNative/VpnConfiguration and for the gateway it
 * talks to. A Robolectric shadow: it replaces the class's static initializer (which loads the
 * library on a device) and every native method. Requests are answered as the library does:
 * later, from a worker thread, through JniCallBack (pushJNICallback JSON with "func" and
 * "result", nativeGetNemInfo with the tunnel addresses, nativeSSLRevcPacket with packets). The
 * answers are computed from the request and from the gateways of stubs/gateway.json
 * (GatewaySettings); no socket is opened. Encryption is the stand-in's own reversible scheme;
 * certificate calls check the file with java.security.
 */
package com.huawei.secoclient.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.huawei.secoclient.JniNative.VpnConfiguration;
import com.huawei.secoclient.callBack.JniCallBack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

@Implements(VpnConfiguration.class)
public class ShadowVpnConfiguration {

    // "func" names and result codes that JniCallBack reads.
    private static final String FUNC_FIRST_CONNECT = "firstConnect_result";
    private static final String FUNC_LOGIN = "ssl_login_result";
    private static final String FUNC_SIM_CHECK = "ssl_SimCheck_result";
    private static final String FUNC_MODIFY_PASSWORD = "ssl_ModifyPWD_result";
    private static final String FUNC_NET_EXTEND = "cnem_start_result";
    private static final String FUNC_LOGOUT = "logoutResult";
    private static final String FIRST_CONNECT_SUCCESS = "65536";
    private static final String FIRST_CONNECT_FAIL = "65537";
    private static final String LOGIN_SUCCESS = "131072";
    private static final String LOGIN_SMS_CHECK = "196618";
    private static final String LOGIN_SERVER_UNTRUSTED = "196619";
    /**
     * Wrong user, password, certificate or SMS code, or no first connection to that gateway.
     * JniCallBack reports every login code it does not list as 10086.
     */
    private static final String LOGIN_FAIL = "196609";
    private static final String MODIFY_SUCCESS = "262144";
    private static final String MODIFY_OLD_PASSWORD_WRONG = "262152";
    /**
     * A change the gateway refuses for another reason (JniCallBack reports it as 262999).
     */
    private static final String MODIFY_FAIL = "262145";
    private static final String MODIFY_POLICY_LOW = "262157";
    private static final String MODIFY_POLICY_MIDDLE = "262156";
    private static final String MODIFY_POLICY_HIGH = "262155";
    private static final String MODIFY_OTHER_ERROR = "262999";
    /**
     * Network extension asked for without a login; JniCallBack reports every code other than
     * its four listed ones as a network-extension failure.
     */
    private static final String NET_EXTEND_FAIL = "458753";
    /**
     * Synchronous answer of a request call: taken, the result follows through JniCallBack.
     */
    private static final String REQUEST_TAKEN = "0";

    // Certificate check results (0 = opens / needs no password, as the callers expect).
    private static final int CERT_OK = 0;
    private static final int CERT_PASSWORD_WRONG = 1;
    private static final int CERT_UNREADABLE = 2;

    /**
     * Key of the stand-in's own reversible password scheme (XOR, then Base64).
     */
    private static final byte[] CRYPT_KEY = "tunnel-stand-in".getBytes(StandardCharsets.UTF_8);

    /**
     * The library's callback thread: answers go out one after another, never on the caller's
     * thread.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "native-vpn-stand-in");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static final Object LOCK = new Object();
    /**
     * Loaded on first use; accounts keep changed passwords until the next reset.
     */
    private static GatewaySettings settings;
    /**
     * The session: the gateway of the last successful first connection, the account waiting for
     * its SMS code, the logged-in state and account, and whether the tunnel carries packets.
     */
    private static GatewaySettings.Gateway connectedGateway;
    private static GatewaySettings.Account smsPendingAccount;
    private static boolean loggedIn;
    private static GatewaySettings.Account loggedInAccount;
    private static boolean tunnelUp;

    /**
     * Replaces the static initializer that loads the native library.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * First connection: the request's serverAddress is "host:port", or several joined by '#'
     * (backup list); the first that names a gateway is taken. An unknown address gives 65537; a
     * known one 65536 with its detect result, auth type and address. A busy gateway (detect
     * result 3) opens no session.
     */
    @Implementation
    protected static String nativeSSLFirstConn(String jsonStr) {
        final JsonObject request = parse(jsonStr);
        answer(new Runnable() {
            @Override
            public void run() {
                JniCallBack.pushJNICallback(firstConnect(request));
            }
        });
        return REQUEST_TAKEN;
    }

    /**
     * Login (LoginModel JSON). The gateway is the request's domain "host:port" and must be the
     * connected one. Order of checks: server trust when deviceCACheck is "1", then the
     * credentials the gateway's auth type asks for (password fields arrive encrypted, the
     * certificate password plain or "null"; with auth type 2 the certificate's subject CN names
     * the account), then the SMS check.
     */
    @Implementation
    protected static String nativeSSLLogin(String jsonStr) {
        final JsonObject request = parse(jsonStr);
        answer(new Runnable() {
            @Override
            public void run() {
                JniCallBack.pushJNICallback(login(request));
            }
        });
        return REQUEST_TAKEN;
    }

    /**
     * SMS check (SimModle JSON): the code of the account waiting for it gives 131072.
     */
    @Implementation
    protected static String nativeSSLSimCheck(String jsonStr) {
        final JsonObject request = parse(jsonStr);
        answer(new Runnable() {
            @Override
            public void run() {
                JniCallBack.pushJNICallback(simCheck(request));
            }
        });
        return REQUEST_TAKEN;
    }

    /**
     * Password change of the logged-in account (ModifyPasswordModel JSON, both fields
     * encrypted).
     */
    @Implementation
    protected static String nativeSSLModifyPwd(String jsonStr) {
        final JsonObject request = parse(jsonStr);
        answer(new Runnable() {
            @Override
            public void run() {
                JniCallBack.pushJNICallback(modifyPassword(request));
            }
        });
        return REQUEST_TAKEN;
    }

    /**
     * Network extension (StartNemModel JSON): after a login the gateway's address plan and
     * routes go to nativeGetNemInfo and the tunnel carries packets; without a login a
     * network-extension failure is pushed.
     */
    @Implementation
    protected static String nativeSSLStartNem(String jsonStr) {
        answer(new Runnable() {
            @Override
            public void run() {
                String nemInfo = startNem();
                if (nemInfo != null) {
                    JniCallBack.nativeGetNemInfo(nemInfo);
                } else {
                    JniCallBack.pushJNICallback(result(FUNC_NET_EXTEND, NET_EXTEND_FAIL).toString());
                }
            }
        });
        return REQUEST_TAKEN;
    }

    /**
     * Ends the session and confirms with "logoutResult".
     */
    @Implementation
    protected static String nativeSSLLogout(String jsonStr) {
        answer(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    closeSession();
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("func", FUNC_LOGOUT);
                JniCallBack.pushJNICallback(answer.toString());
            }
        });
        return REQUEST_TAKEN;
    }

    /**
     * Reversible encryption: the UTF-8 bytes XOR the stand-in key, as Base64. Null stays null.
     */
    @Implementation
    protected static String nativeEncryptData(String jsonStr) {
        if (jsonStr == null) {
            return null;
        }
        byte[] data = xor(jsonStr.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Reverses nativeEncryptData; null for null or for text that is not its output.
     */
    @Implementation
    protected static String nativeDecryptData(String jsonStr) {
        if (jsonStr == null) {
            return null;
        }
        try {
            return new String(xor(Base64.getDecoder().decode(jsonStr)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Uplink packet of len bytes from the VPN interface. While the tunnel is up, an IPv4 ICMP
     * echo request is answered with its echo reply through JniCallBack.nativeSSLRevcPacket,
     * behind a 14-byte Ethernet header; other packets leave the tunnel unanswered. Returns the
     * number of bytes taken. dataType is not used.
     */
    @Implementation
    protected static int nativeSSLSendPacket(byte[] data, int len, int dataType) {
        if (data == null || len <= 0 || len > data.length) {
            return 0;
        }
        final byte[] packet = new byte[len];
        System.arraycopy(data, 0, packet, 0, len);
        answer(new Runnable() {
            @Override
            public void run() {
                boolean up;
                synchronized (LOCK) {
                    up = tunnelUp;
                }
                byte[] frame = up ? echoReplyFrame(packet) : null;
                if (frame != null) {
                    JniCallBack.nativeSSLRevcPacket(frame, frame.length);
                }
            }
        });
        return len;
    }

    /**
     * 0 when the certificate at certPath opens without a password (a PEM/DER certificate, or a
     * PKCS#12 file with an empty password), 1 when it needs one, 2 when it is no certificate.
     */
    @Implementation
    protected static int nativeSSLCertIsNeedPassWd(String certPath) {
        return openCertificate(certPath, "");
    }

    /**
     * 0 keeps the certificate: a PEM/DER certificate, or a PKCS#12 file that the stored password
     * opens; with no stored password ("null") any PKCS#12 file, whose password is asked later.
     * 1 when the stored password does not open it, 2 when it is no certificate.
     */
    @Implementation
    protected static int nativeSSLCertFilter(String certPath, String passWd) {
        if (passWd == null || "null".equals(passWd)) {
            if (isX509(certPath) || isPkcs12(certPath)) {
                return CERT_OK;
            }
            return CERT_UNREADABLE;
        }
        return openCertificate(certPath, passWd);
    }

    /**
     * 0 when passWd opens the certificate at certPath (a PEM/DER certificate needs none), 1 when
     * the password is wrong, 2 when the file is no certificate.
     */
    @Implementation
    protected static int nativeSSLcheckCertPasswd(String certPath, String passWd) {
        return openCertificate(certPath, passWd);
    }

    /**
     * Forgets the session and reloads the gateway settings (changed passwords) on next use.
     */
    @Resetter
    public static void reset() {
        synchronized (LOCK) {
            settings = null;
            closeSession();
        }
    }

    // ---- gateway behaviour (runs on the worker thread) ----

    private static String firstConnect(JsonObject request) {
        String serverAddress = string(request, "serverAddress");
        synchronized (LOCK) {
            closeSession();
            GatewaySettings.Gateway gateway = null;
            if (serverAddress != null) {
                for (String candidate : serverAddress.split("#")) {
                    gateway = settings().find(candidate);
                    if (gateway != null) {
                        break;
                    }
                }
            }
            if (gateway == null) {
                return result(FUNC_FIRST_CONNECT, FIRST_CONNECT_FAIL).toString();
            }
            if (!"3".equals(gateway.detectResult)) {
                connectedGateway = gateway;
            }
            JsonObject content = new JsonObject();
            content.addProperty("DetectResult", gateway.detectResult);
            content.addProperty("CauthType", String.valueOf(gateway.authType));
            content.addProperty("GatewayListIP", gateway.address);
            content.addProperty("GatewayListPort", String.valueOf(gateway.port));
            JsonObject answer = result(FUNC_FIRST_CONNECT, FIRST_CONNECT_SUCCESS);
            answer.add("content", content);
            return answer.toString();
        }
    }

    private static String login(JsonObject request) {
        synchronized (LOCK) {
            loggedIn = false;
            loggedInAccount = null;
            smsPendingAccount = null;
            tunnelUp = false;
            GatewaySettings.Gateway gateway = settings().find(string(request, "domain"));
            if (gateway == null || gateway != connectedGateway) {
                return result(FUNC_LOGIN, LOGIN_FAIL).toString();
            }
            if ("1".equals(string(request, "deviceCACheck")) && !gateway.trusted) {
                return result(FUNC_LOGIN, LOGIN_SERVER_UNTRUSTED).toString();
            }
            GatewaySettings.Account account = null;
            if (gateway.authType != 1) {
                account = gateway.findAccount(gateway.authType == 2
                        ? certificateUser(string(request, "certName"), string(request, "certPassword"))
                        : string(request, "userName"));
                String password = nativeDecryptData(string(request, "password"));
                if (account == null || password == null || !password.equals(account.password)) {
                    return result(FUNC_LOGIN, LOGIN_FAIL).toString();
                }
            }
            if (gateway.authType != 0
                    && openCertificate(string(request, "certName"), string(request, "certPassword")) != CERT_OK) {
                return result(FUNC_LOGIN, LOGIN_FAIL).toString();
            }
            if (account != null && account.smsCheck) {
                smsPendingAccount = account;
                return result(FUNC_LOGIN, LOGIN_SMS_CHECK).toString();
            }
            loggedIn = true;
            loggedInAccount = account;
            // A certificate-only login has no account: no password alarm.
            JsonObject content = new JsonObject();
            content.addProperty("PwAlarmNotice", account != null ? account.pwAlarmNotice : "0");
            content.addProperty("PwAlarmTime", account != null ? account.pwAlarmTime : "0");
            content.addProperty("EnableModifyPW", account != null ? account.enableModifyPW : "0");
            JsonObject answer = result(FUNC_LOGIN, LOGIN_SUCCESS);
            answer.add("content", content);
            return answer.toString();
        }
    }

    private static String simCheck(JsonObject request) {
        synchronized (LOCK) {
            GatewaySettings.Account account = smsPendingAccount;
            String smsCode = string(request, "smsCode");
            if (account == null || smsCode == null || !smsCode.equals(account.smsCode)) {
                return result(FUNC_SIM_CHECK, LOGIN_FAIL).toString();
            }
            smsPendingAccount = null;
            loggedIn = true;
            loggedInAccount = account;
            return result(FUNC_SIM_CHECK, LOGIN_SUCCESS).toString();
        }
    }

    private static String modifyPassword(JsonObject request) {
        synchronized (LOCK) {
            GatewaySettings.Account account = loggedInAccount;
            if (!loggedIn || account == null) {
                return result(FUNC_MODIFY_PASSWORD, MODIFY_OTHER_ERROR).toString();
            }
            String oldPassword = nativeDecryptData(string(request, "oldPassword"));
            String newPassword = nativeDecryptData(string(request, "newPassword"));
            if (oldPassword == null || !oldPassword.equals(account.password)) {
                return result(FUNC_MODIFY_PASSWORD, MODIFY_OLD_PASSWORD_WRONG).toString();
            }
            if (newPassword == null) {
                return result(FUNC_MODIFY_PASSWORD, MODIFY_OTHER_ERROR).toString();
            }
            if (newPassword.toLowerCase(Locale.ROOT).contains(account.userName.toLowerCase(Locale.ROOT))) {
                return result(FUNC_MODIFY_PASSWORD, MODIFY_FAIL).toString();
            }
            String policyFailure = checkPolicy(connectedGateway.passwordPolicy, newPassword);
            if (policyFailure != null) {
                return result(FUNC_MODIFY_PASSWORD, policyFailure).toString();
            }
            account.password = newPassword;
            // The changed password is no longer expired or due for a change.
            account.pwAlarmNotice = "0";
            return result(FUNC_MODIFY_PASSWORD, MODIFY_SUCCESS).toString();
        }
    }

    /**
     * The NemInfoModel JSON of the connected gateway, every address and mask as a decimal
     * number; null when nobody is logged in.
     */
    private static String startNem() {
        synchronized (LOCK) {
            if (!loggedIn || connectedGateway == null) {
                return null;
            }
            GatewaySettings.Gateway gateway = connectedGateway;
            JsonObject nemInfo = new JsonObject();
            nemInfo.addProperty("vip", GatewaySettings.toNumber(gateway.virtualIp));
            nemInfo.addProperty("mask", GatewaySettings.toNumber(gateway.mask));
            nemInfo.addProperty("gatewayIp", GatewaySettings.toNumber(gateway.gatewayIp));
            JsonArray dnsServers = new JsonArray();
            for (String dnsServer : gateway.dnsServers) {
                dnsServers.add(GatewaySettings.toNumber(dnsServer));
            }
            nemInfo.addProperty("DNSServerNum", String.valueOf(dnsServers.size()));
            nemInfo.add("DNSServerList", dnsServers);
            nemInfo.addProperty("routeType", gateway.routeType);
            nemInfo.addProperty("routeTblNum", String.valueOf(gateway.routes.size()));
            nemInfo.add("routeTable", toRouteArray(gateway.routes));
            nemInfo.add("exceptionRoute", toRouteArray(gateway.exceptionRoutes));
            tunnelUp = true;
            return nemInfo.toString();
        }
    }

    private static JsonArray toRouteArray(Iterable<GatewaySettings.Route> routes) {
        JsonArray array = new JsonArray();
        for (GatewaySettings.Route route : routes) {
            JsonObject item = new JsonObject();
            item.addProperty("vip", GatewaySettings.toNumber(route.address));
            item.addProperty("mask", GatewaySettings.toNumber(route.mask));
            array.add(item);
        }
        return array;
    }

    /**
     * The failure code of the gateway's password policy for the new password, or null when it
     * passes: low needs 6 characters; middle 8 with letters and digits; high 8 with upper and
     * lower case letters, digits and another character.
     */
    private static String checkPolicy(String policy, String password) {
        boolean upper = false;
        boolean lower = false;
        boolean digit = false;
        boolean other = false;
        for (char c : password.toCharArray()) {
            if (Character.isUpperCase(c)) {
                upper = true;
            } else if (Character.isLowerCase(c)) {
                lower = true;
            } else if (Character.isDigit(c)) {
                digit = true;
            } else {
                other = true;
            }
        }
        if ("low".equals(policy) && password.length() < 6) {
            return MODIFY_POLICY_LOW;
        }
        if ("middle".equals(policy) && (password.length() < 8 || !(upper || lower) || !digit)) {
            return MODIFY_POLICY_MIDDLE;
        }
        if ("high".equals(policy) && (password.length() < 8 || !upper || !lower || !digit || !other)) {
            return MODIFY_POLICY_HIGH;
        }
        return null;
    }

    private static void closeSession() {
        connectedGateway = null;
        smsPendingAccount = null;
        loggedIn = false;
        loggedInAccount = null;
        tunnelUp = false;
    }

    private static GatewaySettings settings() {
        if (settings == null) {
            settings = GatewaySettings.load();
        }
        return settings;
    }

    // ---- packets ----

    /**
     * The echo reply to an IPv4 ICMP echo request, behind a 14-byte Ethernet header; null for
     * any other packet. Addresses are swapped, type set to 0, TTL renewed and both checksums
     * computed again.
     */
    private static byte[] echoReplyFrame(byte[] packet) {
        if (packet.length < 20 || ((packet[0] >> 4) & 0x0F) != 4) {
            return null;
        }
        int headerLength = (packet[0] & 0x0F) * 4;
        int totalLength = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
        if (headerLength < 20 || totalLength > packet.length || totalLength < headerLength + 8
                || packet[9] != 1 || packet[headerLength] != 8) {
            return null;
        }
        byte[] frame = new byte[14 + totalLength];
        // Ethernet header: destination and source MAC (locally administered), type IPv4.
        byte[] ethernet = {0x02, 0, 0, 0, 0, 0x01, 0x02, 0, 0, 0, 0, 0x02, 0x08, 0x00};
        System.arraycopy(ethernet, 0, frame, 0, 14);
        System.arraycopy(packet, 0, frame, 14, totalLength);
        int ip = 14;
        // Source and destination swap.
        System.arraycopy(packet, 16, frame, ip + 12, 4);
        System.arraycopy(packet, 12, frame, ip + 16, 4);
        frame[ip + 8] = 64;
        frame[ip + 10] = 0;
        frame[ip + 11] = 0;
        int ipChecksum = checksum(frame, ip, headerLength);
        frame[ip + 10] = (byte) (ipChecksum >> 8);
        frame[ip + 11] = (byte) ipChecksum;
        int icmp = ip + headerLength;
        frame[icmp] = 0;
        frame[icmp + 1] = 0;
        frame[icmp + 2] = 0;
        frame[icmp + 3] = 0;
        int icmpChecksum = checksum(frame, icmp, totalLength - headerLength);
        frame[icmp + 2] = (byte) (icmpChecksum >> 8);
        frame[icmp + 3] = (byte) icmpChecksum;
        return frame;
    }

    /**
     * Internet checksum (one's complement of the one's complement sum of 16-bit words).
     */
    private static int checksum(byte[] data, int offset, int length) {
        long sum = 0;
        for (int i = 0; i < length; i += 2) {
            int high = data[offset + i] & 0xFF;
            int low = i + 1 < length ? data[offset + i + 1] & 0xFF : 0;
            sum += (high << 8) | low;
        }
        while ((sum >> 16) != 0) {
            sum = (sum & 0xFFFF) + (sum >> 16);
        }
        return (int) (~sum & 0xFFFF);
    }

    // ---- certificates ----

    /**
     * CERT_OK when the file is a PEM/DER X.509 certificate, or a PKCS#12 file that the password
     * opens ("null" or null meaning none: an empty password); CERT_PASSWORD_WRONG for a PKCS#12
     * file it does not open; CERT_UNREADABLE otherwise.
     */
    private static int openCertificate(String certPath, String password) {
        if (isX509(certPath)) {
            return CERT_OK;
        }
        if (!isPkcs12(certPath)) {
            return CERT_UNREADABLE;
        }
        String secret = password == null || "null".equals(password) ? "" : password;
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new ByteArrayInputStream(readFile(certPath)), secret.toCharArray());
            return CERT_OK;
        } catch (IOException | GeneralSecurityException e) {
            return CERT_PASSWORD_WRONG;
        }
    }

    /**
     * The subject CN of the certificate at certPath (a PEM/DER certificate, or the first entry of
     * a PKCS#12 file that the password opens); null when there is none.
     */
    private static String certificateUser(String certPath, String password) {
        byte[] data = readFile(certPath);
        if (data == null) {
            return null;
        }
        try {
            X509Certificate certificate;
            if (isX509(certPath)) {
                certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(data));
            } else {
                String secret = password == null || "null".equals(password) ? "" : password;
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(new ByteArrayInputStream(data), secret.toCharArray());
                Enumeration<String> aliases = keyStore.aliases();
                certificate = aliases.hasMoreElements()
                        ? (X509Certificate) keyStore.getCertificate(aliases.nextElement()) : null;
            }
            if (certificate != null) {
                for (Rdn rdn : new LdapName(certificate.getSubjectX500Principal().getName()).getRdns()) {
                    if ("CN".equalsIgnoreCase(rdn.getType())) {
                        return rdn.getValue().toString();
                    }
                }
            }
        } catch (IOException | GeneralSecurityException | InvalidNameException e) {
            return null;
        }
        return null;
    }

    private static boolean isX509(String certPath) {
        byte[] data = readFile(certPath);
        if (data == null) {
            return false;
        }
        try {
            CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
            return true;
        } catch (CertificateException e) {
            return false;
        }
    }

    /**
     * A well-formed PKCS#12 file: it loads without a password (that skips the integrity check).
     */
    private static boolean isPkcs12(String certPath) {
        byte[] data = readFile(certPath);
        if (data == null) {
            return false;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new ByteArrayInputStream(data), null);
            return true;
        } catch (IOException | GeneralSecurityException e) {
            return false;
        }
    }

    private static byte[] readFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    // ---- helpers ----

    private static void answer(Runnable task) {
        WORKER.execute(task);
    }

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ CRYPT_KEY[i % CRYPT_KEY.length]);
        }
        return out;
    }

    private static JsonObject result(String func, String result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("func", func);
        answer.addProperty("result", result);
        return answer;
    }

    /**
     * The request JSON as an object; an empty object for null or malformed text.
     */
    private static JsonObject parse(String json) {
        if (json == null) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return new JsonObject();
        }
    }

    /**
     * A string member, or null when it is missing or JSON null.
     */
    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.getAsString();
    }
}
