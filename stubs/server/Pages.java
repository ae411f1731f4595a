/*
 * Stand-in for the app's server (not the real one): the plain web pages it serves, the book
 * store listing the catalogue (its links call the app's androidJsInterface.sendToAndroid bridge
 * with {"bookid"} or {"shoppingcart"}) and the share page of one book. See BookServer.
 */
package server;

import server.BookServer.Req;
import server.Store.Book;

final class Pages {
    private static final String HEAD = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>%s</title>"
            + "<style>body{font-family:sans-serif;margin:12px;color:#222}li{list-style:none;margin:10px 0;overflow:hidden}"
            + "img{float:left;width:60px;height:80px;margin-right:10px}a{color:#c0392b;text-decoration:none}"
            + ".p{color:#c0392b}.o{color:#888;text-decoration:line-through}</style>"
            + "<script>function send(m){if(window.androidJsInterface)androidJsInterface.sendToAndroid(JSON.stringify(m));}</script>"
            + "</head><body>";

    private Pages() { }

    static String store(Req r) {
        StringBuilder b = new StringBuilder(String.format(HEAD, "书城"));
        b.append("<h2>书城</h2><p><a id=\"cart\" href=\"javascript:send({shoppingcart:1})\">购物车</a></p><ul>");
        for (Book k : Api.s().books) {
            b.append("<li><a class=\"book\" href=\"javascript:send({bookid:'").append(esc(k.pubId)).append("'})\">")
                    .append("<img src=\"").append(esc(Api.url(r, k.cover))).append("\" alt=\"\"><b>").append(esc(k.productName))
                    .append("</b></a><br>").append(esc(k.author)).append("<br>").append(price(k)).append("</li>");
        }
        return b.append("</ul></body></html>").toString();
    }

    static String detail(Req r) {
        Book k = Api.s().book(r.p("pubId"));
        if (k == null) return null;
        return String.format(HEAD, esc(k.productName)) + "<img src=\"" + esc(Api.url(r, k.cover)) + "\" alt=\"\"><h2>"
                + esc(k.productName) + "</h2><p>" + esc(k.author) + "</p><p>" + price(k) + "</p><p>" + esc(k.bookAbstract)
                + "</p>" + k.bookBrief + "<p><a href=\"javascript:send({bookid:'" + esc(k.pubId) + "'})\">查看图书</a></p></body></html>";
    }

    private static String price(Book k) {
        return k.price() == 0 ? "<span class=\"p\">免费</span>"
                : "<span class=\"p\">" + k.memberPrice + "虚拟币</span> <span class=\"o\">" + Api.money(k.productPrice) + "</span>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
