/*
 * Stand-in for the app's server: the web pages the app opens in its web view (OpenByWebActivity),
 * as plain HTML computed from the seed. /wap/career/<id>/ is a career's intro (404 for a career it
 * does not have), /wap/careercourse/ the buy page: the careers on sale with their prices.
 */
package com.bridalia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.bridalia.standin.Store.arr;
import static com.bridalia.standin.Store.l;
import static com.bridalia.standin.Store.s;

class WapPages {

    private static final Pattern CAREER = Pattern.compile("/wap/career/(\\d+)/?");

    /** The page at the path, or null when there is none. */
    static byte[] page(Store st, String path) {
        Matcher m = CAREER.matcher(path);
        if (m.matches()) {
            JsonObject c = st.careers.get(Long.parseLong(m.group(1)));
            if (c == null) return null;
            long students = l(c, "base_students") + st.all("enrollments", "career_id", l(c, "career_id")).size();
            return html(s(c, "career_name"), "<p>" + esc(s(c, "desc")) + "</p>\n<p>" + students + "人正在学习</p>\n"
                    + (l(c, "is_can_pay") == 1 ? "<p>学费：" + prices(c) + "</p>\n" : "<p>暂未开放报名</p>\n"));
        }
        if (path.equals("/wap/careercourse/") || path.equals("/wap/careercourse")) {
            StringBuilder body = new StringBuilder();
            for (JsonObject c : st.careers.values()) {
                if (l(c, "is_can_pay") != 1 || arr(c, "payment_kinds").size() == 0) continue;
                body.append("<h2><a href=\"").append(esc(s(c, "career_url"))).append("\">").append(esc(s(c, "career_name")))
                        .append("</a></h2>\n<p>").append(prices(c)).append("</p>\n");
            }
            return html("购买课程", body.toString());
        }
        return null;
    }

    private static String prices(JsonObject career) {
        StringBuilder out = new StringBuilder();
        for (JsonElement k : arr(career, "payment_kinds")) {
            out.append(out.length() == 0 ? "" : " / ").append(esc(s(k, "money"))).append("元");
        }
        return out.toString();
    }

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n<h1>"
                + esc(title) + "</h1>\n" + body + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
