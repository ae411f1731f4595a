/*
 * Stand-in for the app's server (not the real one): the in-memory state of the replacement
 * server, seeded from stubs/server/data/seed.json at every start or reset. See BookServer.
 */
package server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Store {
    static final class Book {
        String pubId, productName, author, authorInfo = "", memberPrice, classifyId, classifyName, resourceId,
                resourceType = "1", colId = "", productId = "", isbn = "", bookAbstract = "", bookBrief = "",
                file = "", bookType = "", trial = "", freeBookType = "", cover = "";
        int productPrice;
        transient long size;
        transient int downloads;

        double price() { return Double.parseDouble(memberPrice); }
    }

    static final class Coupon {
        int id, stock, account;
        double couponPrice;
        String couponName, type, fullPrice, classifyId, classifyName, couponRange, stime, etime;

        boolean valid(String now) { return now.compareTo(stime) >= 0 && now.compareTo(etime) <= 0; }

        /** Whether the category is one of the coupon's comma-separated classifyId list. */
        boolean covers(String category) { return List.of(classifyId.split(",")).contains(category); }
    }

    static final class MemberCoupon { int id, couponId, isUse; }

    static final class Member {
        int id;
        String loginName, password, nickName = "", mobile = "", email = "", gender = "", birthday, address = "",
                areaInfo = "", introduction = "", picture = "", registered, payPoints = "0";
        double virtualCoin, lon, lat;
        LinkedHashMap<String, String> shelf = new LinkedHashMap<>();
        LinkedHashSet<String> owned = new LinkedHashSet<>(), downloaded = new LinkedHashSet<>(),
                collects = new LinkedHashSet<>(), cart = new LinkedHashSet<>(), follows = new LinkedHashSet<>();
        ArrayList<MemberCoupon> coupons = new ArrayList<>();

        boolean located() { return lon != 0 || lat != 0; }
    }

    static final class Comment {
        int id, type, parentId;
        String pubId, loginName, content, starNum = "0", createTime, deviceName = "android", colId = "";
        LinkedHashSet<String> likes = new LinkedHashSet<>();
    }

    static final class Message { int id, type; String to, from, content, time; boolean read; }

    static final class Order { String id, kind, loginName, pubIds = "", payMethod, time; double price; boolean paid; }

    static final class Notice { String type, title, content, time, bookId = "", contentUrl = "", image = ""; }

    ArrayList<Book> books = new ArrayList<>();
    ArrayList<Coupon> coupons = new ArrayList<>();
    ArrayList<Member> members = new ArrayList<>();
    ArrayList<Comment> comments = new ArrayList<>();
    ArrayList<Message> messages = new ArrayList<>();
    ArrayList<Order> orders = new ArrayList<>();
    ArrayList<Notice> notices = new ArrayList<>();

    final transient Map<String, String> sessions = new HashMap<>();     // token -> loginName
    final transient Map<String, String> codes = new HashMap<>();        // mobile or e-mail -> code issued
    final transient Map<String, byte[]> uploads = new HashMap<>();      // file path -> avatar bytes
    final transient Map<String, List<Map<String, Object>>> marks = new HashMap<>();
    final transient Map<String, Map<String, Object>> rates = new HashMap<>();
    transient File dir;
    transient int seq = 100000;
    private final transient Random random = new Random();

    static Store load(File dir) throws IOException {
        Store s;
        try (Reader in = Files.newBufferedReader(new File(dir, "seed.json").toPath(), StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(in, Store.class);
        }
        s.dir = dir;
        for (Book b : s.books) b.size = b.file.isEmpty() ? 0 : new File(dir, b.file).length();
        return s;
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    int next() { return ++seq; }

    String code() { return String.format("%06d", random.nextInt(1000000)); }

    String token() { return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()); }

    Book book(String pubId) {
        for (Book b : books) if (b.pubId.equals(pubId)) return b;
        return null;
    }

    Member member(String name) {
        if (name == null || name.isEmpty()) return null;
        for (Member m : members) if (name.equals(m.loginName)) return m;
        return null;
    }

    /** The member a login name, mobile number or e-mail address belongs to. */
    Member account(String name) {
        Member m = member(name);
        for (int i = 0; m == null && i < members.size(); i++) {
            Member o = members.get(i);
            if (name.equals(o.mobile) || name.equals(o.email)) m = o;
        }
        return m;
    }

    Comment comment(int id) {
        for (Comment c : comments) if (c.id == id) return c;
        return null;
    }

    Coupon coupon(int id) {
        for (Coupon c : coupons) if (c.id == id) return c;
        return null;
    }

    List<Member> fans(Member m) {
        List<Member> l = new ArrayList<>();
        for (Member o : members) if (o.follows.contains(m.loginName)) l.add(o);
        return l;
    }

    List<Comment> posts(String loginName) {
        List<Comment> l = new ArrayList<>();
        for (Comment c : comments) if (c.parentId == 0 && (loginName == null || c.loginName.equals(loginName))) l.add(0, c);
        return l;
    }

    int replies(int commentId) {
        int n = 0;
        for (Comment c : comments) if (c.parentId == commentId) n++;
        return n;
    }

    /** Reviews written (top-level and replies, not shares) by a member. */
    int reviews(Member m) {
        int n = 0;
        for (Comment c : comments) if (c.type == 1 && c.loginName.equals(m.loginName)) n++;
        return n;
    }

    int shares(Member m) {
        int n = 0;
        for (Comment c : comments) if (c.type == 2 && c.loginName.equals(m.loginName)) n++;
        return n;
    }

    int likesGiven(Member m) {
        int n = 0;
        for (Comment c : comments) if (c.likes.contains(m.loginName)) n++;
        return n;
    }

    int likesReceived(Member m) {
        int n = 0;
        for (Comment c : comments) if (c.loginName.equals(m.loginName)) n += c.likes.size();
        return n;
    }

    /** Activity score of the rankings: writing, being liked, following readers and owning books. */
    int rankPoints(Member m) {
        return 5 * reviews(m) + 3 * shares(m) + 2 * likesReceived(m) + likesGiven(m) + 2 * m.owned.size()
                + fans(m).size();
    }

    /** Share of the other readers whose activity score is below this member's, from 0 to 1. */
    String experience(Member m) {
        int below = 0, mine = rankPoints(m);
        for (Member o : members) if (o != m && rankPoints(o) < mine) below++;
        return String.format("%.4f", members.size() < 2 ? 0.0 : below / (double) (members.size() - 1));
    }

    /** Mean rating of the top-level reviews of a book, or null when nobody rated it. */
    String stars(String pubId) {
        double sum = 0;
        int n = 0;
        for (Comment c : comments) {
            double s = c.parentId == 0 && c.type == 1 && c.pubId.equals(pubId) ? num(c.starNum) : 0;
            if (s > 0) { sum += s; n++; }
        }
        return n == 0 ? null : String.format("%.1f", sum / n);
    }

    void message(String to, Member from, int type, String content) {
        if (to.equals(from.loginName)) return;
        Message m = new Message();
        m.id = next(); m.to = to; m.from = from.loginName; m.type = type; m.content = content; m.time = now();
        messages.add(m);
    }

    static double num(String s) {
        try { return Double.parseDouble(s); } catch (RuntimeException e) { return 0; }
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
