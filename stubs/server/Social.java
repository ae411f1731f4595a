/*
 * Stand-in for the app's server (not the real one): reviews, replies and likes, the book
 * circle, follows and fans, nearby readers, messages and notices, and the reader's legacy
 * bookmark and progress endpoints. See BookServer.
 */
package server;

import static server.Api.actor;
import static server.Api.book;
import static server.Api.me;
import static server.Api.named;
import static server.Api.obj;
import static server.Api.page;
import static server.Api.s;
import static server.Api.url;

import server.BookServer.Fail;
import server.BookServer.Req;
import server.BookServer.Route;
import server.Store.Book;
import server.Store.Comment;
import server.Store.Member;
import server.Store.Message;
import server.Store.Notice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Social {
    private static final double NEARBY_METRES = 50000;

    private Social() { }

    /** A post or reply with its book and its author, as the feed and review parsers read it. */
    static Map<String, Object> post(Req r, Comment c, Member me) {
        Book b = s().book(c.pubId);
        Map<String, Object> m = b == null ? Api.blankBook(r) : book(r, b, me);
        m.putAll(Api.user(r, s().member(c.loginName), me));
        m.putAll(obj("id", c.id, "commentId", c.id, "parentId", c.parentId, "pubId", c.pubId, "type", c.type,
                "loginName", c.loginName, "content", c.content, "createTime", c.createTime, "replyNum", s().replies(c.id),
                "likeNum", c.likes.size(), "deviceName", c.deviceName, "distance", "", "starNum", c.starNum, "colId", c.colId));
        return m;
    }

    static List<Object> posts(Req r, List<Comment> l, Member me) {
        List<Object> out = new ArrayList<>();
        for (Comment c : l) out.add(post(r, c, me));
        return page(r, out);
    }

    static Comment comment(Req r, String key) throws Fail {
        Comment c = s().comment(r.i(key, -1));
        if (c == null) throw new Fail("404", "评论不存在");
        return c;
    }

    /** A review (type 1), a share to the book circle (type 2) or, with a parent, a reply. */
    static Comment write(Member u, Book b, String content, int type, Comment parent, String star, String device, String colId) throws Fail {
        if (content.isEmpty()) throw new Fail("内容不能为空");
        Comment c = new Comment();
        c.id = s().next();
        c.pubId = parent != null ? parent.pubId : b.pubId;
        c.loginName = u.loginName;
        c.content = content;
        c.type = type == 2 ? 2 : 1;
        c.parentId = parent == null ? 0 : parent.id;
        double stars = Store.num(star);
        if (parent == null && type != 2 && !(stars > 0)) throw new Fail("请为图书评分");
        c.starNum = parent == null && c.type == 1 && stars > 0 && stars <= 5 ? star : "0";
        c.createTime = Store.now();
        c.deviceName = device.isEmpty() ? "android" : device;
        c.colId = colId;
        s().comments.add(c);
        if (parent != null) s().message(parent.loginName, u, 2, "回复了你：" + content);
        return c;
    }

    static void register(Map<String, Route> m) {
        m.put("comment/comments", r -> {
            Member me = actor(r, false, "loginName");
            List<Comment> l = new ArrayList<>();
            for (Comment c : s().posts(null)) if (c.pubId.equals(r.p("pubId"))) l.add(c);
            return posts(r, l, me);
        });
        m.put("comment/queryCommentsByParentId", r -> {
            Member me = actor(r, false, "loginName");
            Comment parent = comment(r, "parentId");
            List<Comment> l = new ArrayList<>();
            for (Comment c : s().comments) if (c.parentId == parent.id) l.add(c);
            return posts(r, l, me);
        });
        m.put("comment/isCommentLike", r -> obj("code", comment(r, "id").likes.contains(me(r).loginName) ? "1" : "0"));
        m.put("comment/addComment", r -> {
            Member u = me(r);
            int parentId = r.i("parentId", 0);
            Comment parent = parentId == 0 ? null : s().comment(parentId);
            if (parentId != 0 && parent == null) throw new Fail("222", "回复失败");
            Book b = parent != null ? s().book(parent.pubId) : book(r, "pubId");
            // The app URL-encodes the text (Util.ChangeCode) before the form encodes it again.
            Comment c = write(u, b, BookServer.decode(r.p("content")).trim(), r.i("type", 1), parent, r.p("starNum"), r.p("deviceName"), r.p("colId"));
            return obj("msg", parent != null ? "回复成功" : c.type == 2 ? "分享成功" : "评论成功", "commentId", c.id);
        });
        m.put("addComment", r -> {
            Comment c = write(named(r, "loginName"), book(r, "bookId"), r.p("content"), "share".equals(r.p("type")) ? 2 : 1,
                    null, r.p("star"), r.p("DeviceOS"), r.p("cid"));
            return obj("msg", "分享图书、众筹或者评论图书、众筹成功", "commentId", c.id);
        });
        m.put("reply", r -> {
            Comment parent = comment(r, "recordId");
            Comment c = write(named(r, "loginName"), null, r.p("content"), 1, parent, "0", r.p("DeviceOS"), parent.colId);
            return obj("msg", "回复成功", "commentId", c.id);
        });
        m.put("bookFriendInfo/addOrCancelLike", r -> {
            Member u = me(r);
            Comment c = comment(r, "id");
            if (c.likes.remove(u.loginName)) return obj("msg", "取消点赞成功", "likeNum", c.likes.size());
            c.likes.add(u.loginName);
            s().message(c.loginName, u, 2, "赞了你的书评");
            return obj("msg", "点赞成功", "likeNum", c.likes.size());
        });
        m.put("bookFriendInfo/attendFriend", r -> {
            Member u = me(r), other = named(r, "mainUser");
            if (other == u) throw new Fail("不能关注自己");
            if (u.follows.remove(other.loginName)) return obj("msg", "取消关注成功");
            u.follows.add(other.loginName);
            s().message(other.loginName, u, 1, "关注了你");
            return obj("msg", "关注成功");
        });
        m.put("bookFriendInfo/getMyAndFriendInfo", r -> {
            Member me = actor(r, false, "loginName"), u = s().member(r.p("friendName"));
            if (u == null) u = me;
            if (u == null) throw new Fail("404", "用户不存在");
            return obj("picture", url(r, u.picture), "loginName", u.loginName, "nickName", u.nickName,
                    "collectNum", u.collects.size(), "fansNum", s().fans(u).size(), "attendNum", u.follows.size(),
                    "bookNum", u.owned.size(), "experience", s().experience(u),
                    "isAttend", me != null && me.follows.contains(u.loginName) ? 1 : 0,
                    "myState", posts(r, s().posts(u.loginName), me));
        });
        m.put("bookFriendInfo/getMyFriendInfo", r -> {
            Member me = me(r);
            List<Comment> l = new ArrayList<>();
            for (Comment c : s().posts(null)) if (me.follows.contains(c.loginName)) l.add(c);
            return posts(r, l, me);
        });
        m.put("bookFriendInfo/getBookCircleInfo", r -> posts(r, s().posts(null), actor(r, false, "loginName")));
        m.put("bookFriendInfo/getNearByInfo", r -> {
            Member me = actor(r, false, "loginName");
            if (me != null) Api.location(me, r);
            double lat = Store.num(r.p("lat")), lon = Store.num(r.p("lon"));
            if (lat == 0 && lon == 0 && me != null) { lat = me.lat; lon = me.lon; }
            List<Map<String, Object>> l = new ArrayList<>();
            for (Member u : s().members) {
                if (u == me || !u.located() || lat == 0 && lon == 0) continue;
                double d = Store.distance(lat, lon, u.lat, u.lon);
                if (d > NEARBY_METRES) continue;
                List<Comment> own = s().posts(u.loginName);
                Map<String, Object> row;
                if (!own.isEmpty()) row = post(r, own.get(0), me);
                else {
                    row = u.owned.isEmpty() ? Api.blankBook(r) : book(r, s().book(u.owned.iterator().next()), me);
                    row.putAll(Api.user(r, u, me));
                    row.putAll(obj("commentId", 0, "type", 1, "content", "", "createTime", "", "replyNum", 0, "likeNum", 0,
                            "deviceName", "", "starNum", "0"));
                }
                row.put("distance", String.valueOf(Math.round(d)));
                row.put("meters", d);
                int at = 0;
                while (at < l.size() && (Double) l.get(at).get("meters") <= d) at++;
                l.add(at, row);
            }
            for (Map<String, Object> row : l) row.remove("meters");
            return page(r, l);
        });
        m.put("bookFriendInfo/getMessageList", r -> {
            Member me = me(r);
            List<Object> l = new ArrayList<>();
            for (Message msg : s().messages) {
                if (!msg.to.equals(me.loginName) || !String.valueOf(msg.type).equals(r.p("type"))) continue;
                Member from = s().member(msg.from);
                String pic = from == null ? "" : url(r, from.picture);
                l.add(0, obj("id", msg.id, "content", msg.content, "type", msg.type, "avatar", pic, "picture", pic,
                        "clickName", msg.from, "nickName", from == null ? "" : from.nickName, "createTime", msg.time));
            }
            return l;
        });
        m.put("getwhetherlook", r -> {
            named(r, "mainUser");
            List<Object> l = new ArrayList<>();
            if (r.p("type").equals("1")) return l; // borrow reminders: this store lends no books
            for (Notice n : s().notices) {
                l.add(obj("type", n.type, "image", url(r, n.image), "title", n.title, "content", n.content, "time", n.time,
                        "bookId", n.bookId, "contentUrl", n.contentUrl.isEmpty() ? "" : r.base + n.contentUrl));
            }
            return l;
        });
        m.put("addRate", r -> {
            String key = named(r, "loginName").loginName + "/" + book(r, "bookID").pubId;
            if (r.p("type").equals("add")) {
                s().rates.put(key, obj("spineIndex", r.p("spineIndex"), "pageInSpine", r.p("pageInSpine"),
                        "totalInSpine", r.p("totalInSpine"), "readingProgress", r.p("readingProgress"), "time", Store.now()));
                return obj("msg", "保存进度成功");
            }
            Map<String, Object> rate = s().rates.get(key);
            if (rate == null) throw new Fail("404", "暂无阅读进度");
            return rate;
        });
        m.put("addMark", r -> {
            String key = named(r, "loginName").loginName + "/" + book(r, "bookID").pubId;
            List<Map<String, Object>> marks = s().marks.computeIfAbsent(key, k -> new ArrayList<>());
            if (r.p("type").equals("add")) {
                marks.add(obj("id", s().next(), "spineIndex", r.p("spineIndex"), "pageInSpine", r.p("pageInSpine"),
                        "totalInSpine", r.p("totalInSpine"), "pageContent", r.p("pageContent"), "creatTime", Store.now()));
                return obj("msg", "添加书签成功");
            }
            return marks;
        });
    }
}
