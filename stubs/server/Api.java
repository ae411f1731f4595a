/*
 * Stand-in for the app's server (not the real one): the account, shelf, favourite, coupon,
 * cart, order and recharge endpoints of the replacement server, and the views of books and
 * members that every reply shares. See BookServer.
 */
package server;

import server.BookServer.Fail;
import server.BookServer.Req;
import server.BookServer.Route;
import server.BookServer.Whole;
import server.Store.Book;
import server.Store.Coupon;
import server.Store.Member;
import server.Store.MemberCoupon;
import server.Store.Message;
import server.Store.Order;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Api {
    static final String SHARE = "/portal/sites/site-111/pages/bookdetail.html?app=1&pubId=";
    private static final Book NO_BOOK = new Book();

    static {
        NO_BOOK.pubId = NO_BOOK.productName = NO_BOOK.author = NO_BOOK.classifyId = NO_BOOK.classifyName = NO_BOOK.resourceId = "";
        NO_BOOK.memberPrice = "0.00";
    }

    private Api() { }

    static Store s() { return BookServer.store; }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String flag(boolean b) { return b ? "1" : "0"; }

    static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    static boolean given(String token) { return !token.isEmpty() && !token.equals("null"); }

    /**
     * The member a request acts for: the one its token was issued to. Where the app sends no
     * token the member named by nameKey acts, unless the endpoint needs a token.
     */
    static Member actor(Req r, boolean tokenNeeded, String nameKey) throws Fail {
        String t = r.p("token");
        if (given(t)) {
            Member m = s().member(s().sessions.get(t));
            if (m == null) throw new Fail("401", "登录失效");
            return m;
        }
        if (tokenNeeded || nameKey == null) throw new Fail("401", "登录失效");
        return s().member(r.p(nameKey));
    }

    static Member me(Req r) throws Fail { return actor(r, true, null); }

    static Member named(Req r, String key) throws Fail {
        Member m = s().member(r.p(key));
        if (m == null) throw new Fail("404", "用户不存在");
        return m;
    }

    static Book book(Req r, String key) throws Fail {
        Book b = s().book(r.p(key));
        if (b == null) throw new Fail("404", "图书不存在");
        return b;
    }

    static <T> List<T> page(Req r, List<T> l) {
        int size = Math.max(1, r.i("pageSize", 200)), from = (Math.max(1, r.i("pageIndex", 1)) - 1) * size;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    static String url(Req r, String rel) {
        return rel == null || rel.isEmpty() || rel.startsWith("http") ? (rel == null ? "" : rel) : r.base + "/portal/files/" + rel;
    }

    /** Every key that the app's parsers read of a book, with the flags seen by member me. */
    static Map<String, Object> book(Req r, Book b, Member me) {
        String cover = url(r, b.cover), tok = r.p("token");
        boolean m = me != null;
        return obj("pubId", b.pubId, "bookId", b.pubId, "productId", b.productId, "productName", b.productName,
                "resourceName", b.productName, "resourceId", b.resourceId, "resourceType", b.resourceType, "colId", b.colId,
                "author", b.author, "authors", b.author, "authorInfo", b.authorInfo, "isbn", b.isbn, "pubStatus", "1",
                "attchUrl", "", "productPrice", b.productPrice, "bookPrice", money(b.productPrice), "memberPrice", b.memberPrice,
                "ebPrice", b.memberPrice, "productType", b.resourceType, "classifyId", b.classifyId, "classifyName", b.classifyName,
                "smallPic", cover, "midPic", cover, "bigPic", cover, "bookAbstract", b.bookAbstract, "bookBrief", b.bookBrief,
                "bookType", b.bookType, "freeBookType", b.freeBookType, "bookSize", b.size == 0 ? "" : String.valueOf(b.size),
                "bookDownLoadPath", b.file.isEmpty() ? "" : url(r, b.file) + (given(tok) ? "?token=" + tok : ""),
                "bookFreeDownLoadPath", url(r, b.trial), "shareUrl", r.base + SHARE, "siteId", "32",
                "starNum", s().stars(b.pubId), "downloadNum", b.downloads,
                "isBuy", flag(m && me.owned.contains(b.pubId)), "isCollect", flag(m && me.collects.contains(b.pubId)),
                "isCart", flag(m && me.cart.contains(b.pubId)), "isAddShelf", flag(m && "2".equals(me.shelf.get(b.pubId))),
                "isDownload", flag(m && me.downloaded.contains(b.pubId)));
    }

    static Map<String, Object> blankBook(Req r) { return book(r, NO_BOOK, null); }

    static Map<String, Object> user(Req r, Member u, Member me) {
        return obj("id", u.id, "loginName", u.loginName, "nickName", u.nickName, "picture", url(r, u.picture),
                "gender", u.gender, "introduction", u.introduction, "email", u.email, "mobileno", u.mobile,
                "isAttend", flag(me != null && me.follows.contains(u.loginName)));
    }

    /** The member as both login parsers read it (account login and platform login). */
    static Whole login(Req r, Member m) {
        String token = s().token();
        s().sessions.put(token, m.loginName);
        Store st = s();
        Whole w = new Whole();
        w.put("result", "1");
        w.put("token", token);
        w.put("data", obj("id", m.id, "userId", String.valueOf(m.id), "loginName", m.loginName, "nickName", m.nickName,
                "userNick", m.nickName, "picture", url(r, m.picture), "avatar", url(r, m.picture),
                "virtualCoin", Math.round(m.virtualCoin * 100) / 100.0, "balance", money(m.virtualCoin),
                "introduction", m.introduction, "note", m.introduction, "attendNum", m.follows.size(),
                "attention", String.valueOf(m.follows.size()), "fansNum", st.fans(m).size(), "fans", String.valueOf(st.fans(m).size()),
                "collectNum", String.valueOf(m.collects.size()), "collect", String.valueOf(m.collects.size()),
                "bookNum", String.valueOf(m.owned.size()), "experience", st.experience(m), "readNum", st.experience(m),
                "payPoints", m.payPoints));
        return w;
    }

    static Member newMember(String loginName, String password) {
        Member m = new Member();
        for (Member o : s().members) m.id = Math.max(m.id, o.id);
        m.id++;
        m.loginName = loginName;
        m.password = password;
        m.registered = Store.now();
        s().members.add(m);
        return m;
    }

    static void location(Member m, Req r) {
        double lon = Store.num(r.p("lon")), lat = Store.num(r.p("lat"));
        if (lon != 0 || lat != 0) { m.lon = lon; m.lat = lat; }
    }

    static String checkCode(Req r, String key, String code) throws Fail {
        String who = r.p(key);
        if (who.isEmpty()) throw new Fail("账号不能为空");
        if (!r.p(code).equals(s().codes.get(who))) throw new Fail("验证码错误");
        if (r.p("passWord").isEmpty() && r.p("password").isEmpty()) throw new Fail("密码不能为空");
        return who;
    }

    static Map<String, Object> couponView(Member me, MemberCoupon mc) {
        Coupon c = s().coupon(mc.couponId);
        return obj("id", mc.id, "loginName", me.loginName, "cprice", c.couponPrice, "cname", c.couponName,
                "cbtime", c.stime, "cetime", c.etime, "isUse", mc.isUse, "couponRange", c.couponRange, "couponId", c.id,
                "isValid", c.valid(Store.now()) ? 0 : 1, "type", c.type, "fullPrice", c.fullPrice, "classifyId", c.classifyId,
                "cascadeId", c.classifyId, "classifyName", c.classifyName, "isOnline", 1);
    }

    /** The price after a coupon, by the rules the order screen shows. */
    static double afterCoupon(Coupon c, List<Book> items) throws Fail {
        double total = 0, matched = 0;
        boolean any = false;
        for (Book b : items) {
            boolean in = c.covers(b.classifyId);
            total += in && c.type.equals("discountRate") ? b.price() * c.couponPrice : b.price();
            if (in) { matched += b.price(); any = true; }
        }
        if (!any || c.type.equals("fullCut") && matched <= Store.num(c.fullPrice)) throw new Fail("优惠券不满足使用条件");
        if (!c.type.equals("discountRate")) total -= c.couponPrice;
        return Math.max(0, total);
    }

    static Order order(String kind, Member m, String pubIds, double price, String payMethod) {
        Order o = new Order();
        o.id = kind.substring(0, 1).toUpperCase(Locale.ROOT) + Store.now().replaceAll("\\D", "") + s().next();
        o.kind = kind; o.loginName = m.loginName; o.pubIds = pubIds; o.payMethod = payMethod; o.time = Store.now();
        o.price = Math.round(price * 100) / 100.0;
        s().orders.add(o);
        return o;
    }

    /** What the Alipay or WeChat code needs to take an order's payment; the order stays unpaid. */
    static Object payment(Order o, String subject) {
        // This stub puts no signature on the Alipay string and leaves sign empty in the WeChat
        // map. The payment SDKs accept only requests signed with the merchant's key, so neither
        // request can complete a payment.
        if (o.payMethod.equals("Alipay")) {
            return "app_id=standin&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + o.id + "&total_amount="
                    + money(o.price) + "&subject=" + URLEncoder.encode(subject, StandardCharsets.UTF_8);
        }
        return obj("appid", "standin-appid", "partnerid", "standin-partner", "prepayid", o.id,
                "noncestr", s().token().substring(0, 16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                "package", "Sign=WXPay", "sign", "");
    }

    static void register(Map<String, Route> m) {
        m.put("mobileMember/sendMessageYanBian", r -> {
            if (r.p("mobileNum").isEmpty()) throw new Fail("手机号不能为空");
            // This stub returns the verification code in the reply instead of sending it by text
            // message. The code stays in codes until registerByMobile or modifyPassword removes
            // it.
            String code = s().code();
            s().codes.put(r.p("mobileNum"), code);
            return code;
        });
        m.put("mobileMember/registerByMobile", r -> {
            String mobile = checkCode(r, "mobileNum", "code");
            if (s().account(mobile) != null) throw new Fail("该手机号已注册");
            newMember(mobile, r.p("passWord")).mobile = mobile;
            s().codes.remove(mobile);
            return obj("msg", "注册成功");
        });
        m.put("mobileMember/registerSys", r -> {
            String email = r.p("email"), name = r.p("loginName").isEmpty() ? email : r.p("loginName");
            if (name.isEmpty() || r.p("passWord").isEmpty()) throw new Fail("账号和密码不能为空");
            if (s().account(name) != null || s().account(email) != null) throw new Fail("该邮箱已注册");
            newMember(name, r.p("passWord")).email = email;
            return obj("msg", "注册成功");
        });
        m.put("mobileMember/loginIn", r -> {
            Member u = s().account(r.p("loginName"));
            if (u == null || u.password == null || !u.password.equals(r.p("passWord"))) throw new Fail("用户名或密码错误");
            location(u, r);
            return login(r, u);
        });
        // Third-party login always fails in this stub, whatever the app sends.
        m.put("mobileMember/authLogin", r -> { throw new Fail("第三方登录不可用"); });
        m.put("mobileMember/findPassword", r -> {
            Member u = r.p("email").isEmpty() ? null : s().account(r.p("email"));
            if (u == null || !r.p("email").equals(u.email)) throw new Fail("该邮箱未注册");
            // The reset code comes back in the reply here rather than being sent to the address by
            // mail.
            String code = s().code();
            s().codes.put(u.email, code);
            return code;
        });
        m.put("mobileMember/setPassword1", r -> {
            String email = r.p("email");
            if (!s().codes.containsKey(email)) throw new Fail("请先获取邮箱验证码");
            if (r.p("password").isEmpty()) throw new Fail("密码不能为空");
            s().account(email).password = r.p("password");
            s().codes.remove(email);
            return obj("msg", "密码重置成功");
        });
        m.put("mobileMember/modifyPassword", r -> {
            String mobile = checkCode(r, "mobileNum", "code");
            Member u = s().account(mobile);
            if (u == null || !mobile.equals(u.mobile)) throw new Fail("该手机号未注册");
            u.password = r.p("passWord");
            s().codes.remove(mobile);
            return obj("msg", "密码修改成功");
        });
        m.put("mobileMember/getMemberByName", r -> {
            Member u = me(r);
            return obj("id", u.id, "loginName", u.loginName, "nickName", u.nickName, "gender", u.gender,
                    "birthday", u.birthday, "email", u.email, "mobileno", u.mobile, "address", u.address,
                    "picture", url(r, u.picture), "areaInfo", u.areaInfo, "introduction", u.introduction);
        });
        m.put("mobileMember/editMemberByName", r -> {
            Member u = me(r);
            if (r.p.containsKey("userNick")) u.nickName = r.p("userNick");
            if (r.p.containsKey("mobileNo")) u.mobile = r.p("mobileNo");
            if (r.p.containsKey("gender")) u.gender = r.p("gender");
            if (r.p.containsKey("introduction")) u.introduction = r.p("introduction");
            if (r.p.containsKey("birthday")) u.birthday = r.p("birthday").isEmpty() ? null : r.p("birthday");
            if (r.p.containsKey("address")) u.address = r.p("address");
            if (r.p.containsKey("areainfo")) u.areaInfo = r.p("areainfo");
            if (!r.p("email").isEmpty()) u.email = r.p("email");
            return obj("msg", "修改成功");
        });
        m.put("mobileMember/uploadHeadPic", r -> {
            Member u = me(r);
            byte[] img = r.files.get("headPicUrl");
            if (img == null || img.length == 0) throw new Fail("请选择头像");
            String name = r.fileNames.get("headPicUrl").toLowerCase(Locale.ROOT);
            String rel = "avatar/" + u.id + "-" + s().next() + (name.endsWith(".png") ? ".png" : ".jpg");
            s().uploads.put(rel, img);
            u.picture = rel;
            return obj("msg", "上传成功", "picture", url(r, rel));
        });
        m.put("mobileMember/getBookShelfList", r -> {
            Member u = me(r);
            List<Object> l = new ArrayList<>();
            for (Map.Entry<String, String> e : u.shelf.entrySet()) {
                Map<String, Object> row = book(r, s().book(e.getKey()), u);
                row.put("type", e.getValue());
                row.put("shareUrl", r.base + SHARE + e.getKey());
                l.add(row);
            }
            return page(r, l);
        });
        m.put("mobileMember/addBookShelf", r -> {
            Member u = me(r);
            Book b = book(r, "pubId");
            if (r.p("type").equals("1")) {
                if (b.trial.isEmpty()) throw new Fail("该书暂无试读");
                if (!"2".equals(u.shelf.get(b.pubId))) u.shelf.put(b.pubId, "1");
            } else {
                if (b.price() == 0) u.owned.add(b.pubId);
                if (!u.owned.contains(b.pubId)) throw new Fail("请先购买该书");
                u.shelf.put(b.pubId, "2");
            }
            return obj("msg", "加入书架成功");
        });
        m.put("mobileMember/deleteBookShelf", r -> {
            Member u = me(r);
            if (u.shelf.remove(r.p("pubId")) == null) throw new Fail("书架中没有这本书");
            return obj("msg", "删除成功");
        });
        m.put("mobileMember/addCollect", r -> collect(me(r), book(r, "pubId")));
        m.put("collectbook", r -> collect(named(r, "loginName"), book(r, "bookId")));
        m.put("mobileMember/getCollectList", r -> books(r, me(r), me(r).collects));
        m.put("mobileMember/getBuyEbook", r -> books(r, me(r), me(r).owned));
        m.put("mobileMember/pickCoupons", r -> {
            Member u = me(r);
            Coupon c = s().coupon(r.i("couponId", -1));
            if (c == null || !c.valid(Store.now())) throw new Fail("优惠券不存在或已过期");
            for (MemberCoupon mc : u.coupons) if (mc.couponId == c.id) throw new Fail("您已经领取该优惠券");
            if (c.stock <= 0) throw new Fail("该优惠券已经被领完");
            MemberCoupon mc = new MemberCoupon();
            mc.id = s().next();
            mc.couponId = c.id;
            u.coupons.add(mc);
            c.stock--;
            return obj("msg", "领取成功");
        });
        m.put("mobileMember/getCounponsByName", r -> {
            Member u = me(r);
            String type = r.p("type"), now = Store.now();
            List<Object> l = new ArrayList<>();
            for (MemberCoupon mc : u.coupons) {
                boolean valid = s().coupon(mc.couponId).valid(now);
                String state = mc.isUse == 1 ? "used" : valid ? "noUse" : "canNotUse";
                if (state.equals(type)) l.add(couponView(u, mc));
            }
            return l;
        });
        m.put("mobileMember/clearMessage", r -> {
            Member u = me(r);
            int n = 0;
            for (Message msg : s().messages) {
                if (msg.to.equals(u.loginName) && String.valueOf(msg.type).equals(r.p("type")) && !msg.read) { msg.read = true; n++; }
            }
            return obj("msg", "清除成功", "count", n);
        });
        m.put("mobileMember/getMessageCount", r -> {
            Member u = me(r);
            int[] unread = new int[3];
            for (Message msg : s().messages) if (msg.to.equals(u.loginName) && !msg.read && msg.type < 3) unread[msg.type]++;
            // this store lends no books, and its notices carry no read marks
            return obj("borrowNum", 0, "friendNum", unread[1], "actionNum", unread[2], "messageNum", 0);
        });
        m.put("mobileMember/getRelationNameList", r -> {
            Member me = actor(r, false, "loginName"), u = s().member(r.p("loginName"));
            if (u == null) u = me;
            if (u == null) throw new Fail("404", "用户不存在");
            List<Member> people = new ArrayList<>();
            if (r.p("type").equals("2")) people = s().fans(u);
            else for (String f : u.follows) if (s().member(f) != null) people.add(s().member(f));
            List<Object> l = new ArrayList<>();
            for (Member p : people) l.add(user(r, p, me));
            return page(r, l);
        });
        m.put("mobileMember/getMyExperience", r -> {
            Member me = me(r), u = s().member(r.p("loginName"));
            if (u == null) u = me;
            int days = 1 + (int) ((System.currentTimeMillis() - parseTime(u.registered)) / 86400000L);
            return obj("fansNum", str(s().fans(u).size()), "upvoteNum", str(s().likesGiven(u)), "attendNum", str(u.follows.size()),
                    "bookNum", str(u.owned.size()), "collectNum", str(u.collects.size()), "commentNum", str(s().reviews(u)),
                    "picture", url(r, u.picture), "timeNum", str(Math.max(1, days)), "shareNum", str(s().shares(u)));
        });
        m.put("mobileMember/getSomeUserList", r -> {
            Member me = actor(r, false, "loginName");
            String type = r.p("type");
            List<Map<String, Object>> l = new ArrayList<>();
            for (Member u : s().members) {
                Map<String, Object> row = obj("id", u.id, "loginName", u.loginName, "nickName", u.nickName,
                        "rankPoints", s().rankPoints(u), "bookNum", u.owned.size(), "picture", url(r, u.picture),
                        "isAttend", me != null && me.follows.contains(u.loginName) ? 1 : 0, "commentNum", str(s().reviews(u)));
                row.put("key", type.equals("2") ? s().reviews(u) : type.equals("3") ? u.owned.size() : s().rankPoints(u));
                l.add(row);
            }
            Comparator<Map<String, Object>> by = Comparator.comparingInt(x -> (Integer) x.get("key"));
            l.sort("asc".equals(r.p("sort")) ? by : by.reversed());
            for (Map<String, Object> row : l) row.remove("key");
            return page(r, l);
        });

        m.put("mobileBook/getBookDetail", r -> {
            Member me = actor(r, false, "loginName");
            Book b = book(r, "pubId");
            Map<String, Object> d = book(r, b, me);
            List<Object> related = new ArrayList<>(), coupons = new ArrayList<>();
            for (Book o : s().books) {
                if (o != b) related.add(o.classifyId.equals(b.classifyId) ? 0 : related.size(), obj("pubId", o.pubId, "bigPic", url(r, o.cover), "productName", o.productName));
            }
            for (Coupon c : s().coupons) {
                if (!c.valid(Store.now()) || !c.covers(b.classifyId)) continue;
                boolean picked = false;
                for (MemberCoupon mc : me == null ? new ArrayList<MemberCoupon>() : me.coupons) picked |= mc.couponId == c.id;
                coupons.add(obj("id", c.id, "couponName", c.couponName, "couponPrice", c.couponPrice, "couponStime", c.stime,
                        "couponEtime", c.etime, "account", c.account, "couponRange", c.couponRange, "type", c.type,
                        "fullPrice", c.fullPrice, "pickNum", c.stock, "isPick", flag(picked), "classifyName", c.classifyName));
            }
            d.put("relateBook", related);
            d.put("couponList", coupons);
            return d;
        });
        m.put("mobileBook/buyBook", r -> {
            Member u = me(r);
            String pay = r.p("payMethod").isEmpty() ? "Balance" : r.p("payMethod");
            if (!pay.equals("Balance") && !pay.equals("Alipay") && !pay.equals("Weixin")) throw new Fail("不支持的支付方式");
            List<Book> items = new ArrayList<>();
            for (String id : new LinkedHashSet<>(List.of(r.p("pubIds").split(",")))) {
                Book b = s().book(id.trim());
                if (b == null) throw new Fail("404", "图书不存在");
                if (!u.owned.contains(b.pubId)) items.add(b);
            }
            if (items.isEmpty()) throw new Fail("您已经购买这本书");
            double total = 0;
            for (Book b : items) total += b.price();
            MemberCoupon used = null;
            if (!r.p("couponsId").isEmpty()) {
                for (MemberCoupon mc : u.coupons) if (String.valueOf(mc.id).equals(r.p("couponsId"))) used = mc;
                if (used == null || used.isUse == 1 || !s().coupon(used.couponId).valid(Store.now())) throw new Fail("优惠券不可用");
                total = afterCoupon(s().coupon(used.couponId), items);
            }
            StringBuilder ids = new StringBuilder();
            for (Book b : items) ids.append(ids.length() == 0 ? "" : ",").append(b.pubId);
            total = Math.round(total * 100) / 100.0;
            if (pay.equals("Balance") && total > u.virtualCoin + 1e-9) throw new Fail("300", "虚拟币余额不足");
            Order o = order("book", u, ids.toString(), total, pay);
            if (!pay.equals("Balance")) return payment(o, items.get(0).productName);
            u.virtualCoin = Math.round((u.virtualCoin - total) * 100) / 100.0;
            o.paid = true;
            if (used != null) used.isUse = 1;
            for (Book b : items) { u.owned.add(b.pubId); u.shelf.put(b.pubId, "2"); u.cart.remove(b.pubId); }
            return obj("msg", "购买成功", "orderId", o.id, "price", money(total), "balance", money(u.virtualCoin));
        });
        m.put("mobileBook/updateBookDownload", r -> {
            Member u = actor(r, false, "loginName");
            if (u == null) throw new Fail("401", "登录失效");
            Book b = book(r, "pubId");
            if (u.downloaded.add(b.pubId)) b.downloads++;
            return obj("msg", "更新成功", "downloadNum", b.downloads);
        });
        m.put("mobileBook/getCouponByCart", r -> {
            Member u = me(r);
            List<Object> l = new ArrayList<>();
            for (MemberCoupon mc : u.coupons) {
                Coupon c = s().coupon(mc.couponId);
                boolean fits = false;
                for (String id : r.p("pubIds").split(",")) fits |= s().book(id.trim()) != null && c.covers(s().book(id.trim()).classifyId);
                if (mc.isUse == 0 && c.valid(Store.now()) && fits) l.add(couponView(u, mc));
            }
            return l;
        });
        m.put("mobileBook/getRechargeInfo", r -> {
            Member u = me(r);
            List<Object> l = new ArrayList<>();
            for (Order o : s().orders) if (o.paid && o.kind.equals("recharge") && o.loginName.equals(u.loginName)) l.add(0, obj("chargeTime", o.time, "price", money(o.price)));
            return page(r, l);
        });
        m.put("buyRecords", r -> {
            Member u = named(r, "loginName");
            List<Object> l = new ArrayList<>();
            for (Order o : s().orders) if (o.paid && o.kind.equals("book") && o.loginName.equals(u.loginName)) l.add(0, obj("time", o.time, "money", money(o.price), "pubIds", o.pubIds));
            return l;
        });
        m.put("mobileCart/getCartList", r -> {
            Member u = me(r);
            List<Object> l = new ArrayList<>();
            for (String id : u.cart) l.add(book(r, s().book(id), u));
            return obj("bookList", page(r, l));
        });
        m.put("mobileCart/addOrDeleteCart", r -> {
            Member u = me(r);
            Book b = book(r, "pubId");
            if (u.cart.remove(b.pubId)) return obj("msg", "删除成功");
            if (u.owned.contains(b.pubId)) throw new Fail("您已经购买这本书");
            if (b.price() == 0) throw new Fail("0元书籍不能加入购物车");
            u.cart.add(b.pubId);
            return obj("msg", "加入成功");
        });
        m.put("mobilePay/rechargeVirtualCoin", r -> {
            Member u = actor(r, false, "loginName");
            if (u == null) throw new Fail("401", "登录失效");
            String pay = r.p("payType");
            if (!pay.equals("Alipay") && !pay.equals("Weixin")) throw new Fail("不支持的支付方式");
            double price = Store.num(r.p("price"));
            if (price <= 0) throw new Fail("充值金额有误");
            return payment(order("recharge", u, "", price, pay), "虚拟币充值");
        });
    }

    private static Object collect(Member u, Book b) {
        if (u.collects.remove(b.pubId)) return obj("msg", "取消收藏成功");
        u.collects.add(b.pubId);
        return obj("msg", "收藏成功");
    }

    private static List<Object> books(Req r, Member u, Iterable<String> ids) {
        List<Object> l = new ArrayList<>();
        for (String id : ids) if (s().book(id) != null) l.add(book(r, s().book(id), u));
        return page(r, l);
    }

    static String str(int n) { return String.valueOf(n); }

    static long parseTime(String t) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }
}
