// Stands in for the app's backend (shop.example, store.example, backend.example, api.example), which can't be had:
// a small in-memory server on com.sun.net.httpserver for every endpoint the app calls, seeded from /backend/seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    static final String UPLOADS = "http://shop.example/uploads/";
    static final int PAGE = 10;

    static class User {
        String id, phone, username, nickname, headimg = "", sex = "0", birthday = "", realname = "0";
        String incomeType = "-1", incomeAccount = "", province = "", city = "", area = "";
        BigDecimal balance = BigDecimal.ZERO, held = BigDecimal.ZERO;
        List<Goods> collects = new ArrayList<>();
    }
    static class Goods {
        String id, title, content, categoryId, stallId, status;
        User owner;
        List<String> images = new ArrayList<>();
        boolean deleted;
    }
    static class Purchase { String id, refund = "0", refundContent = ""; User buyer; Goods goods; }
    static class Income { String types, account, createAt, verify = "0", reason = ""; BigDecimal amount; }
    static class Order { String id, paidAt; User user; BigDecimal amount; boolean paid; long paidSeq; }
    static class Msg { String id, content, createAt; User from; boolean read; }
    static class Chat {
        String id;
        Goods goods;
        User buyer, seller;
        Set<User> hidden = new HashSet<>();
        List<Msg> msgs = new ArrayList<>();
        long last;
    }
    static class Upload { String filename, type; byte[] data; }
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject seed;
    private final SecureRandom rnd = new SecureRandom();
    public static final String KEY_PASS = "backend";
    private static File keyStore;
    private HttpServer server;
    private HttpsServer tls;
    private ServerSocket tunnel;
    private ExecutorService pool;
    private long seq, clock;
    private final Map<String, User> users = new LinkedHashMap<>();      // by phone
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();          // phone -> SMS code
    private final Map<String, Upload> files = new HashMap<>();          // stored name -> file
    private final Map<String, String> fileUrls = new HashMap<>();       // file id -> URL
    private final Map<String, Goods> goods = new LinkedHashMap<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private final Map<User, List<Income>> incomes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Chat> chats = new ArrayList<>();
    private final Map<String, Integer> hot = new LinkedHashMap<>();
    private final Set<String> overTls = new HashSet<>();              // endpoints called over HTTPS

    public BackendServer() {
        try (InputStreamReader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(r, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer b = new BackendServer();
        int port = b.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening on 127.0.0.1:" + port + ", HTTPS proxy on 127.0.0.1:" + b.tlsProxyPort()
                + ", certificate in " + keyStore());
    }

    /** Binds 127.0.0.1 on a free port and returns it. */
    public int start() throws IOException { return start(0); }

    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        tls.createContext("/", this::handle);
        tls.setExecutor(pool);
        tls.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::acceptTunnels);
        return server.getAddress().getPort();
    }

    /** The HTTPS proxy port: a CONNECT to any backend host is tunnelled to this server's TLS side. */
    public synchronized int tlsProxyPort() { return tunnel.getLocalPort(); }

    /** The keystore (PKCS12, password {@link #KEY_PASS}) whose certificate the TLS side shows; a client trusts it. */
    public static synchronized File keyStore() throws IOException {
        if (keyStore == null) {
            File f = new File(System.getProperty("java.io.tmpdir"), "backend-" + ProcessHandle.current().pid() + ".p12");
            f.delete();
            f.deleteOnExit();
            try {
                Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", f.getPath(), "-storetype", "PKCS12", "-storepass", KEY_PASS, "-alias", "backend",
                        "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=backend stand-in",
                        "-ext", "SAN=dns:shop.example,dns:store.example,dns:backend.example,dns:api.example")
                        .redirectErrorStream(true).start();
                p.getInputStream().readAllBytes();
                if (p.waitFor() != 0) throw new IOException("keytool failed");
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            keyStore = f;
        }
        return keyStore;
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(keyStore())) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEY_PASS.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEY_PASS.toCharArray());
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), null, null);
            return c;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void acceptTunnels() {
        ServerSocket listen = tunnel;
        while (!listen.isClosed()) {
            try {
                Socket client = listen.accept();
                pool.execute(() -> tunnel(client));
            } catch (IOException | RuntimeException e) {
                return;
            }
        }
    }

    /** Reads the CONNECT head, answers 200 and copies bytes both ways between the client and the TLS side. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int n = 0, b; n < 4 && (b = in.read()) >= 0; ) n = b == '\r' || b == '\n' ? n + 1 : 0;
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            pool.execute(() -> copy(s, c));
            copy(c, s);
        } catch (IOException | RuntimeException ignored) {
            // the client or the server closed the tunnel
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the other side closed
        }
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (tls != null) tls.stop(0);
        try {
            if (tunnel != null) tunnel.close();
        } catch (IOException ignored) {
            // already closed
        }
        if (pool != null) pool.shutdownNow();
        server = null;
    }

    // ---- test hooks ----

    /** The SMS code last "sent" to this phone (null if none is pending). */
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    /** Whether the endpoint (e.g. "v1.user/authentication") has been called over HTTPS. */
    public synchronized boolean cameOverTls(String endpoint) { return overTls.contains(endpoint); }

    /** Signs the phone in (a new phone becomes a new user) and returns a fresh token. */
    public synchronized String login(String phone) {
        User u = users.get(phone);
        if (u == null) {
            u = new User();
            u.id = next();
            u.phone = phone;
            u.username = String.valueOf(100000 + users.size() + 1);
            u.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            users.put(phone, u);
        }
        String token = hex(16);
        tokens.put(token, u);
        return token;
    }

    /** Billing stand-in: the recharge order (its id, or its WeChat prepayid) is paid; the balance grows. */
    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId.startsWith("wx") ? orderId.substring(2) : orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        if (o.paid) return;
        o.paid = true;
        o.paidAt = now();
        o.paidSeq = ++clock;
        o.user.balance = o.user.balance.add(o.amount);
    }

    /** Marks the newest recharge order of the token's user paid. */
    public synchronized void markLastOrderPaid(String token) {
        User u = tokens.get(token);
        Order last = null;
        for (Order o : orders.values()) if (o.user == u) last = o;
        if (last == null) throw new IllegalArgumentException("no order for token");
        markPaid(last.id);
    }

    /** Records a purchase of the goods by the token's user and returns the purchase id. */
    public synchronized String addPurchase(String buyerToken, String goodsId) {
        User u = tokens.get(buyerToken);
        Goods g = goods.get(goodsId);
        if (u == null || g == null) throw new IllegalArgumentException("bad token or goods");
        Purchase p = new Purchase();
        p.id = next();
        p.buyer = u;
        p.goods = g;
        purchases.add(p);
        return p.id;
    }

    /** Calls an endpoint (e.g. "v1.goods/addsell") in-process with form fields (token among them); returns the JSON body. */
    public synchronized String call(String endpoint, Map<String, String> fields) {
        return answer(endpoint, new HashMap<>(fields), new HashMap<>());
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                Upload f = files.get(path.substring("/uploads/".length()));
                if (f == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, f.type, f.data);
                return;
            }
            if (!path.startsWith("/api/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, Upload> f = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
            if (ct.toLowerCase().startsWith("multipart/form-data")) parseMultipart(body, ct, p, f);
            else parseForm(new String(body, StandardCharsets.UTF_8), p);
            if (ex instanceof HttpsExchange) overTls.add(path.substring("/api/".length()));
            String json = answer(path.substring("/api/".length()), p, f);
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            if (!k.isEmpty()) p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String ct, Map<String, String> p, Map<String, Upload> f) {
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(body, delim, start), hdrEnd = indexOf(body, crlf2, start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
            String name = attr(headers, "(?i);\\s*name=\"([^\"]*)\""), filename = attr(headers, "(?i);\\s*filename=\"([^\"]*)\"");
            if (name != null && filename == null) p.put(name, new String(data, StandardCharsets.UTF_8));
            else if (name != null) {
                Upload u = new Upload();
                u.filename = filename;
                u.data = data;
                String type = attr(headers, "(?im)^content-type:\\s*([^\\s;]+)"), guess = URLConnection.guessContentTypeFromName(filename);
                u.type = guess != null ? guess : type != null ? type : "application/octet-stream";
                f.put(name, u);
            }
            pos = next;
        }
    }

    private static String attr(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- endpoints ----

    private String answer(String ep, Map<String, String> p, Map<String, Upload> f) {
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            Object data = route(ep, p, f);
            out.put("code", 1);
            out.put("msg", "操作成功");
            out.put("data", data);
        } catch (Fail e) {
            out.put("code", e.code);
            out.put("msg", e.getMessage());
        }
        return gson.toJson(out);
    }

    private Object route(String ep, Map<String, String> p, Map<String, Upload> f) {
        User u = tokens.get(s(p, "token"));
        switch (ep) {
            case "v1.login/send_code": {
                String phone = s(p, "phone");
                if (!phone.matches("\\d{11}")) throw fail("手机号格式错误");
                String code = String.format("%06d", rnd.nextInt(1000000));
                codes.put(phone, code);
                // The code is only printed and kept in codes for v1.login and lastCode to read;
                // nothing is sent to the phone.
                System.out.println("SMS code for " + phone + ": " + code);
                return m();
            }
            case "v1.login": {
                String phone = s(p, "phone"), code = s(p, "code");
                if (code.isEmpty() || !code.equals(codes.get(phone))) throw fail("验证码错误");
                codes.remove(phone);
                String token = login(phone);
                return m("token", token, "__user_id__", tokens.get(token).id);
            }
            case "v1.index/region": return seed.get("regions");
            case "v1.goods/category": return m("category", seed.get("categories"), "stall", seed.get("stalls"));
            case "v1.index/agreement": {
                JsonElement text = seed.getAsJsonObject("agreements").get(s(p, "title"));
                if (text == null) throw fail("协议不存在");
                return m("title", s(p, "title"), "content", text.getAsString());
            }
            case "v1.goods/hotsearch": {
                List<Map.Entry<String, Integer>> words = new ArrayList<>(hot.entrySet());
                words.sort((a, b) -> b.getValue() - a.getValue());
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Integer> w : words.subList(0, Math.min(10, words.size()))) list.add(m("keywords", w.getKey()));
                return list;
            }
            case "v1.goods/goods_list": {
                String kw = s(p, "keywords"), type = s(p, "type"), stall = s(p, "stall_id"), cat = s(p, "category_id");
                if (!kw.isEmpty() && pageNo(p) == 1) hot.merge(kw, 1, Integer::sum);
                List<Object> list = new ArrayList<>();
                for (Goods g : goods.values()) {
                    if (g.status.equals("0") && (stall.isEmpty() || stall.equals(g.stallId)) && (cat.isEmpty() || cat.equals(g.categoryId))
                            && (!type.equals("0") || !g.categoryId.isEmpty()) && (!type.equals("1") || !g.stallId.isEmpty())
                            && (kw.isEmpty() || g.title.contains(kw) || g.content.contains(kw))) list.add(0, item(g, false));
                }
                return m("goods", page(p, list));
            }
            case "v1.goods/view": {
                Goods g = goods.get(s(p, "id"));
                if (g == null || (g.status.equals("3") && g.owner != u)) throw fail("商品不存在");
                List<Object> imgs = new ArrayList<>();
                for (String id : g.images) imgs.add(m("id", id, "images", fileUrls.get(id)));
                return m("goods", m("id", g.id, "title", g.title, "content", g.content, "category_id", g.categoryId, "stall_id", g.stallId,
                        "thumb", thumb(g), "status", g.status, "is_collect", u != null && u.collects.contains(g) ? "1" : "0", "images", imgs,
                        "user", m("id", g.owner.id, "headimg", g.owner.headimg, "nickname", g.owner.nickname)));
            }
        }
        if (u == null) throw new Fail(401, "请先登录");
        switch (ep) {
            case "v1.user/personal":
                return m("id", u.id, "username", u.username, "nickname", u.nickname, "headimg", u.headimg, "sex", u.sex,
                        "birthday", u.birthday, "realname", u.realname, "balance", money(u.balance), "balanceing", money(u.held),
                        "income_type", u.incomeType, "income_account", u.incomeAccount, "wechat", seed.get("wechat").getAsString(),
                        "province", u.province, "city", u.city, "area", u.area, "is_view", unread(u) > 0 ? "1" : "0");
            case "v1.user/change":
                if (p.containsKey("nickname")) u.nickname = req(p, "nickname", "请输入昵称");
                if (p.containsKey("sex")) {
                    if (!s(p, "sex").matches("[012]")) throw fail("性别错误");
                    u.sex = s(p, "sex");
                }
                if (p.containsKey("birthday")) u.birthday = s(p, "birthday");
                return m();
            case "v1.user/headimg": {
                Upload up = f.get("headimg");
                if (up == null) throw fail("请选择头像");
                u.headimg = fileUrls.get(store(up));
                return m("headimg", u.headimg);
            }
            case "v1.user/authentication":
                req(p, "name", "请输入真实姓名");
                if (!s(p, "idcard").matches("\\d{17}[\\dXx]")) throw fail("身份证号格式错误");
                u.realname = "1";
                return m();
            case "v1.user/newMessage": return m("messageNum", unread(u));
            case "v1.goods/addsell_img": {
                List<Map.Entry<String, Upload>> parts = new ArrayList<>();
                for (Map.Entry<String, Upload> e : f.entrySet()) if (e.getKey().startsWith("images")) parts.add(e);
                parts.sort(Comparator.comparingInt(e -> index(e.getKey())));
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Upload> e : parts) {
                    String id = store(e.getValue());
                    list.add(m("fileid", id, "url", fileUrls.get(id)));
                }
                return m("filelist", list);
            }
            case "v1.goods/addsell": {
                Goods g = s(p, "id").isEmpty() ? new Goods() : own(u, s(p, "id"));
                String title = req(p, "title", "请输入标题"), cat = s(p, "category_id"), stall = s(p, "stall_id");
                boolean draft = s(p, "draft").equals("1");
                if (!cat.isEmpty() && !seeded("categories", cat)) throw fail("分类不存在");
                if (!stall.isEmpty() && !seeded("stalls", stall)) throw fail("摊位不存在");
                if (!draft && cat.isEmpty() && stall.isEmpty()) throw fail("请选择分类或摊位");
                List<String> imgs = new ArrayList<>();
                for (String id : s(p, "images").split(",")) if (fileUrls.containsKey(id.trim())) imgs.add(id.trim());
                if (g.id == null) {
                    g.id = next();
                    g.owner = u;
                    goods.put(g.id, g);
                }
                g.title = title;
                g.content = s(p, "content");
                g.categoryId = cat;
                g.stallId = stall;
                g.images = imgs;
                g.status = draft ? "3" : "0";
                return m("id", g.id);
            }
            case "v1.goods/collect": {
                Goods g = goods.get(s(p, "id"));
                if (g == null) throw fail("商品不存在");
                if (!u.collects.remove(g)) u.collects.add(0, g);
                return m("is_collect", u.collects.contains(g) ? "1" : "0");
            }
            case "v1.user/collectList": {
                List<Object> list = new ArrayList<>();
                for (Goods g : u.collects) if (!g.deleted) list.add(m("id", g.id, "title", g.title, "thumb", thumb(g)));
                return m("list", page(p, list));
            }
            case "v1.user/releaseList": {
                String status = s(p, "status").isEmpty() ? "0" : s(p, "status");
                List<Object> list = new ArrayList<>();
                for (Goods g : goods.values()) if (g.owner == u && g.status.equals(status)) list.add(0, item(g, true));
                return m("goods", page(p, list));
            }
            case "v1.goods/down": {
                Goods g = own(u, s(p, "id"));
                if (!g.status.equals("0")) throw fail("商品未发布");
                g.status = "1";
                return m("id", g.id);
            }
            case "v1.goods/del": {
                List<Goods> list = new ArrayList<>();
                for (String id : s(p, "ids").split(",")) if (!id.trim().isEmpty()) list.add(own(u, id.trim()));
                if (list.isEmpty()) throw fail("请选择要删除的商品");
                for (Goods g : list) {
                    g.deleted = true;
                    goods.remove(g.id);
                }
                return m();
            }
            case "v1.user/buyList": {
                boolean refunds = s(p, "type").equals("1");
                List<Object> list = new ArrayList<>();
                for (Purchase pu : purchases) {
                    if (pu.buyer != u || (refunds && !pu.refund.equals("1"))) continue;
                    list.add(0, m("id", pu.id, "goods_id", pu.goods.id, "title", pu.goods.title, "thumb", thumb(pu.goods),
                            "refund", pu.refund, "refund_content", pu.refundContent,
                            "user", m("headimg", pu.goods.owner.headimg, "nickname", pu.goods.owner.nickname)));
                }
                return m("goods", page(p, list));
            }
            case "v1.user/refund": {
                Purchase pu = null;
                for (Purchase x : purchases) if (x.buyer == u && x.id.equals(s(p, "id"))) pu = x;
                if (pu == null) throw fail("订单不存在");
                String content = req(p, "content", "请输入退款原因");
                if (pu.refund.equals("1")) throw fail("已申请过退款");
                pu.refund = "1";
                pu.refundContent = content;
                return m();
            }
            case "v1.user/income": {
                if (!s(p, "type").matches("[012]")) throw fail("请选择提现方式");
                BigDecimal amount = amount(s(p, "amount"));
                String account = req(p, "account", "请输入提现账号");
                if (amount.compareTo(u.balance) > 0) throw fail("余额不足");
                u.balance = u.balance.subtract(amount);
                u.held = u.held.add(amount);
                u.incomeType = s(p, "type");
                u.incomeAccount = account;
                Income in = new Income();
                in.types = s(p, "type");
                in.account = account;
                in.amount = amount;
                in.createAt = now();
                incomes.computeIfAbsent(u, k -> new ArrayList<>()).add(0, in);
                return m();
            }
            case "v1.user/incomeList": {
                List<Object> list = new ArrayList<>();
                for (Income in : incomes.getOrDefault(u, Collections.emptyList()))
                    list.add(m("types", in.types, "verify", in.verify, "reason", in.reason, "create_at", in.createAt, "amount", money(in.amount)));
                return m("list", page(p, list));
            }
            case "v1.user/rechargeList": {
                List<Order> paid = new ArrayList<>();
                for (Order o : orders.values()) if (o.user == u && o.paid) paid.add(o);
                paid.sort((a, b) -> Long.compare(b.paidSeq, a.paidSeq));
                List<Object> list = new ArrayList<>();
                for (Order o : paid) list.add(m("create_at", o.paidAt, "amount", money(o.amount)));
                return m("list", page(p, list));
            }
            case "v1.recharge/wechatpay": {
                Order o = order(u, s(p, "money"));
                Map<String, String> sorted = new TreeMap<>();
                sorted.put("prepayid", "wx" + o.id);
                sorted.put("partnerid", seed.getAsJsonObject("pay").get("partnerid").getAsString());
                sorted.put("noncestr", hex(16));
                sorted.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                sorted.put("package", "Sign=WXPay");
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : sorted.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
                Map<String, Object> data = new LinkedHashMap<>(sorted);
                data.put("sign", md5(sb + "key=" + payKey()).toUpperCase());
                return data;
            }
            case "v1.recharge/alipay": {
                Order o = order(u, s(p, "money"));
                String s = "out_trade_no=" + o.id + "&total_amount=" + money(o.amount) + "&subject=余额充值&timestamp=" + now();
                return s + "&sign=" + md5(s + payKey());
            }
            case "v1.index/position":
                u.province = req(p, "province", "请选择省份");
                u.city = req(p, "city", "请选择城市");
                u.area = s(p, "area");
                return m("province", u.province, "city", u.city, "area", u.area);
            case "v1.transaction/communication": {
                List<Chat> mine = new ArrayList<>();
                for (Chat c : chats) if ((c.buyer == u || c.seller == u) && !c.hidden.contains(u) && !c.msgs.isEmpty()) mine.add(c);
                mine.sort((a, b) -> Long.compare(b.last, a.last));
                List<Object> list = new ArrayList<>();
                for (Chat c : mine) {
                    User other = c.buyer == u ? c.seller : c.buyer;
                    list.add(m("id", c.id, "remind", String.valueOf(unread(c, u)), "finally", c.msgs.get(c.msgs.size() - 1).content,
                            "people", m("headimg", other.headimg, "nickname", other.nickname),
                            "goods", m("id", c.goods.id, "title", c.goods.title, "thumb", thumb(c.goods))));
                }
                return m("list", page(p, list));
            }
            case "v1.transaction/del": {
                Chat c = chat(u, s(p, "mainid"));
                c.hidden.add(u);
                markRead(c, u);
                return m();
            }
            case "v1.transaction/open": {
                Goods g = goods.get(s(p, "goods_id"));
                if (g == null || !g.status.equals("0") && g.owner != u) throw fail("商品不存在");
                if (g.owner == u) throw fail("不能和自己聊天");
                Chat c = null;
                for (Chat x : chats) if (x.goods == g && x.buyer == u) c = x;
                if (c == null) {
                    c = new Chat();
                    c.id = next();
                    c.goods = g;
                    c.buyer = u;
                    c.seller = g.owner;
                    c.last = ++clock;
                    chats.add(c);
                }
                c.hidden.remove(u);
                return m("chatid", c.id);
            }
            case "v1.transaction/messages": {
                Chat c = chat(u, s(p, "chatid"));
                markRead(c, u);
                List<Object> list = new ArrayList<>();
                for (Msg x : c.msgs)
                    list.add(m("id", x.id, "content", x.content, "create_at", x.createAt, "is_me", x.from == u ? "1" : "0", "headimg", x.from.headimg));
                return m("list", page(p, list));
            }
            case "v1.transaction/send": {
                Chat c = chat(u, s(p, "chatid"));
                Msg x = new Msg();
                x.content = req(p, "content", "请输入内容");
                x.id = next();
                x.from = u;
                x.createAt = now();
                c.msgs.add(x);
                c.hidden.clear();
                c.last = ++clock;
                return m("id", x.id);
            }
        }
        throw new Fail(404, "接口不存在");
    }

    // ---- helpers ----

    private static Fail fail(String msg) { return new Fail(0, msg); }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String req(Map<String, String> p, String key, String msg) {
        if (s(p, key).isEmpty()) throw fail(msg);
        return s(p, key);
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static int pageNo(Map<String, String> p) {
        try {
            return Math.max(1, Integer.parseInt(s(p, "page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static <T> List<T> page(Map<String, String> p, List<T> all) {
        int from = (int) Math.min(all.size(), (pageNo(p) - 1L) * PAGE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    private static int index(String partName) {
        String digits = partName.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private String next() { return String.valueOf(++seq); }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    private static BigDecimal amount(String s) {
        try {
            BigDecimal v = new BigDecimal(s);
            if (v.signum() > 0 && v.stripTrailingZeros().scale() <= 2) return v;
        } catch (NumberFormatException ignored) {
        }
        throw fail("请输入正确的金额");
    }

    private String payKey() { return seed.getAsJsonObject("pay").get("key").getAsString(); }

    private boolean seeded(String list, String id) {
        for (JsonElement e : seed.getAsJsonArray(list)) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return true;
        return false;
    }

    private String store(Upload up) {
        String id = next(), ext = up.filename == null ? "" : up.filename.replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
        files.put("f" + id + ext, up);
        fileUrls.put(id, UPLOADS + "f" + id + ext);
        return id;
    }

    private String thumb(Goods g) { return g.images.isEmpty() ? "" : fileUrls.get(g.images.get(0)); }

    private Map<String, Object> item(Goods g, boolean withStatus) {
        Map<String, Object> it = m("id", g.id, "title", g.title, "thumb", thumb(g), "user", m("headimg", g.owner.headimg, "nickname", g.owner.nickname));
        if (withStatus) it.put("status", g.status);
        return it;
    }

    private Goods own(User u, String id) {
        Goods g = goods.get(id);
        if (g == null || g.owner != u) throw fail("商品不存在");
        return g;
    }

    private Order order(User u, String money) {
        Order o = new Order();
        o.amount = amount(money);
        o.user = u;
        o.id = "CZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + next();
        orders.put(o.id, o);
        return o;
    }

    private Chat chat(User u, String id) {
        for (Chat c : chats) if (c.id.equals(id) && (c.buyer == u || c.seller == u)) return c;
        throw fail("会话不存在");
    }

    private static int unread(Chat c, User u) {
        int n = 0;
        for (Msg x : c.msgs) if (x.from != u && !x.read) n++;
        return n;
    }

    private int unread(User u) {
        int n = 0;
        for (Chat c : chats) if (c.buyer == u || c.seller == u) n += unread(c, u);
        return n;
    }

    private static void markRead(Chat c, User u) {
        for (Msg x : c.msgs) if (x.from != u) x.read = true;
    }
}
