package com.cylanex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in server, messages and service area: notice messages with their read state and detail
 * page, the game notice after login, question types and questions.
 */
final class MessageEndpoints {

    private MessageEndpoints() {
    }

    static void register(final PlatformServer s) {
        // Token checked here: the SDK reads data.total even when the code is not 200.
        s.route("getMessageList", true, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject data = new JSONObject();
                JSONArray list = new JSONArray();
                int read = 0;
                JSONArray rows = Call.reversed(s.table("articles"));
                for (int i = 0; i < rows.length() && c.user != null; i++) {
                    JSONObject item = Call.pick(rows.getJSONObject(i), "id", "type", "title", "description", "createtime");
                    item.put("is_read", isRead(s, c.userId(), item.optInt("id")) ? 1 : 0);
                    read += item.optInt("is_read");
                    list.put(item);
                }
                data.put("articleList", c.page(list));
                data.put("total", list.length());
                data.put("readTotal", read);
                return c.user == null ? c.answer(1001, "登录已失效，请重新登录", data) : c.ok(data);
            }
        });
        s.route("noticeDetail", true, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject article = s.find("articles", "id", c.param("id"));
                if (article == null) {
                    return c.html("公告", "<p>公告不存在</p>");
                }
                if (c.user != null && !isRead(s, c.userId(), article.optInt("id"))) {
                    s.table("reads").put(new JSONObject().put("user_id", c.userId()).put("article_id", article.optInt("id")));
                }
                return c.html(article.optString("title"), "<h3>" + article.optString("title") + "</h3><p>"
                        + article.optString("createtime") + "</p><p>" + article.optString("content") + "</p>");
            }
        });
        s.route("getGameNotice", true, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject notice = s.db.optJSONObject("notice");
                JSONObject article = notice == null ? null : s.find("articles", "id", notice.optInt("article_id"));
                JSONObject data = new JSONObject();
                data.put("if_fracture", notice == null || notice.optBoolean("if_fracture"));
                if (article == null) {
                    return c.answer(0, "暂无公告", data);
                }
                data.put("title", article.optString("title"));
                data.put("content", article.optString("content"));
                data.put("href", s.getAddress() + "/noticeDetail?id=" + article.optInt("id"));
                return c.ok(data);
            }
        });
        s.route("getQuestionType", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                return c.ok(s.table("question_types"));
            }
        });
        s.route("getQuestionList", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONArray rows = s.filter("questions", "type_id", c.param("type_id"));
                JSONArray list = new JSONArray();
                for (int i = 0; i < rows.length(); i++) {
                    list.put(Call.pick(rows.getJSONObject(i), "id", "title", "content", "create_time"));
                }
                return c.ok(c.page(list));
            }
        });
    }

    static boolean isRead(PlatformServer s, int userId, int articleId) throws JSONException {
        JSONArray reads = s.filter("reads", "user_id", userId);
        for (int i = 0; i < reads.length(); i++) {
            if (reads.getJSONObject(i).optInt("article_id") == articleId) {
                return true;
            }
        }
        return false;
    }
}
