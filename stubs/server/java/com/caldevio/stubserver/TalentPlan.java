/*
 * Part of the stand-in for the app's backend (see StubServer): the reading course ("talent plan", collectId from
 * plan.json): its weekly issues and books, the plan start date, answers to the book questions, reading dimensions
 * and the onboarding recommendations.
 */
package com.caldevio.stubserver;

import static com.caldevio.stubserver.StubServer.fail;
import static com.caldevio.stubserver.StubServer.obj;
import static com.caldevio.stubserver.StubServer.on;
import static com.caldevio.stubserver.StubServer.onLogin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

final class TalentPlan {
    private TalentPlan() {
    }

    private static JsonObject plan() {
        return StubServer.data.plan;
    }

    static void register() {
        on("plan/getSubscribeInfo.json", r -> obj("subscribePlan", subscribed(r.account()), "planDate", r.account().planDate));
        on("plan/showPlanCollect.json", r -> {
            JsonObject p = plan(r);
            return obj("collectId", Data.lng(p, "collectId"), "name", Data.str(p, "name"), "coverUrl", Data.str(p, "coverUrl"),
                    "price", p.get("price").getAsDouble(), "originalPrice", p.get("originalPrice").getAsDouble(),
                    "extFlag", Data.lng(p, "extFlag"), "detailUrl", Data.str(p, "detailUrl"), "shareUrl", Data.str(p, "shareUrl"),
                    "subscribeCount", Data.lng(p, "subscribeCount"), "subscribePlan", subscribed(r.account()));
        });
        on("plan/showIssueList.json", r -> {
            plan(r);
            State.Account a = r.account();
            JsonArray weeks = new JsonArray();
            for (JsonElement e : plan().getAsJsonArray("issues")) {
                JsonObject w = e.getAsJsonObject().deepCopy();
                w.remove("books");
                w.addProperty("read", a.planWeeksRead.contains(Data.lng(w, "id")) ? 1 : 0);
                weeks.add(w);
            }
            return obj("planUserIssueVOList", weeks, "subscribePlan", subscribed(a), "planDate", a.planDate,
                    "issue", currentIssue(a), "subscribeCount", Data.lng(plan(), "subscribeCount"));
        });
        on("plan/showMainPlanList.json", r -> {
            plan(r);
            State.Account a = r.account();
            JsonObject issue = issue(currentIssue(a));
            JsonObject before = issue(Data.lng(issue, "issue") - 1);
            JsonObject next = issue(Data.lng(issue, "issue") + 1);
            return obj("planBookVOList", books(a, issue), "currCategoryName", Data.str(issue, "categoryName"),
                    "currDimensionName", Data.str(issue, "dimensionName"),
                    "beforeCategoryName", before == null ? "" : Data.str(before, "categoryName"),
                    "beforeDimensionName", before == null ? "" : Data.str(before, "dimensionName"),
                    "nextCategoryName", next == null ? "" : Data.str(next, "categoryName"),
                    "nextDimensionName", next == null ? "" : Data.str(next, "dimensionName"),
                    "typeFrom", 0, "planDate", a.planDate, "showNew", false, "issue", Data.lng(issue, "issue"),
                    "issueId", Data.lng(issue, "id"), "subscribePlan", subscribed(a));
        });
        on("plan/showBookList.json", r -> books(r.account(), issueById(r.needLong("issueId"))));
        on("plan/showRecommendIssueList.json", r -> {
            State.Account a = r.account();
            JsonObject cur = issueById(r.needLong("issueId"));
            JsonObject next = issue(Data.lng(cur, "issue") + 1);
            JsonObject p = plan();
            return obj("collectId", Data.lng(p, "collectId"), "name", Data.str(p, "name"), "subscribeCount", Data.lng(p, "subscribeCount"),
                    "coverUrl", Data.str(p, "coverUrl"), "price", p.get("price").getAsDouble(), "originalPrice", p.get("originalPrice").getAsDouble(),
                    "currentIssue", currentIssue(a), "recommend", Data.str(p, "recommend"), "subscribePlan", subscribed(a),
                    "extFlag", Data.lng(p, "extFlag"), "currPlanWeekDataVO", week(a, cur), "nextPlanWeekDataVO", next == null ? null : week(a, next),
                    "deductionType", 0, "redPacketsDeductionAmount", 0);
        });
        onLogin("plan/commitPlanDate.json", r -> {
            String date = r.need("planDate");
            try {
                LocalDate.parse(date.length() > 10 ? date.substring(0, 10) : date);
            } catch (RuntimeException e) {
                throw fail(400, "日期格式错误");
            }
            r.user().planDate = date;
            return date;
        });
        on("plan/postWeekRead.json", r -> {
            r.account().planWeeksRead.add(Data.lng(issueById(r.needLong("id")), "id"));
            return null;
        });
        on("plan/showDimension.json", r -> plan().getAsJsonArray("dimensions"));
        on("plan/postDimension.json", r -> {
            State.Account a = r.account();
            a.nick = r.str("nick", a.nick);
            a.gender = r.str("gender", a.gender);
            a.birthday = r.str("birthday", a.birthday);
            a.dimensionIds = r.str("dimensionIds", "");
            JsonArray books = new JsonArray();
            for (long id : StubServer.data.bookCollections.keySet()) {
                books.add(StubServer.data.bookCollection(id));
            }
            JsonArray stories = new JsonArray();
            for (long id : StubServer.data.storyCollections.keySet()) {
                stories.add(StubServer.data.storyCollection(id));
            }
            return obj("bookList", books, "storyList", stories);
        });
        on("user/recommendSubscribe.json", r -> {
            State.Account a = r.account();
            a.dimensionIds = r.str("dimensionIds", a.dimensionIds);
            subscribeFree(r.str("bookIdStr", ""), StubServer.data.bookCollections.keySet(), a.subBookCollections, true);
            subscribeFree(r.str("storyIdStr", ""), StubServer.data.storyCollections.keySet(), a.subStoryCollections, false);
            return null;
        });
        on("user/skipRecommend.json", r -> {
            r.account().dimensionIds = r.str("dimensionIds", "");
            return null;
        });
        on("model/getUserReadingModel.json", r -> {
            State.Account a = r.account();
            JsonArray out = new JsonArray();
            for (JsonElement e : plan().getAsJsonArray("dimensions")) {
                JsonObject dim = e.getAsJsonObject();
                if (r.str("dimensionId") != null && !r.str("dimensionId").equals(Data.str(dim, "dimensionId"))) {
                    continue;
                }
                long dimensionId = Data.lng(dim, "dimensionId");
                int read = 0;
                for (JsonElement i : plan().getAsJsonArray("issues")) {
                    if (Data.lng(i.getAsJsonObject(), "dimensionId") == dimensionId) {
                        for (long b : Data.ids(i.getAsJsonObject(), "books")) {
                            read += a.completedBooks.contains(b) ? 1 : 0;
                        }
                    }
                }
                // the stories heard of the collections of this dimension
                int heard = 0;
                for (JsonObject c : StubServer.data.storyCollections.values()) {
                    if (Data.ids(c, "dimensionIds").contains(dimensionId)) {
                        for (long id : Data.ids(c, "items")) {
                            heard += a.completedStories.contains(id) ? 1 : 0;
                        }
                    }
                }
                // each book read or story heard shows one more of the dimension's abilities
                JsonArray labels = new JsonArray();
                for (JsonElement l : dim.getAsJsonArray("labels")) {
                    if (labels.size() < read + heard) {
                        labels.add(l);
                    }
                }
                int level = Math.min(3, read / 2); // levels D, C, B, A: two books read each
                out.add(obj("dimensionId", dimensionId, "bookCount", read, "storyCount", heard, "labels", labels,
                        "genius", List.of(obj("geniusLevel", "DCBA".substring(level, level + 1), "geniusValue", 2 * (level + 1), "consumeValue", read,
                                "geniusName", Data.str(dim, "geniusName"), "geniusDesc", Data.str(dim, "geniusDesc")))));
            }
            return out;
        });

        // answers to the plan test: the answer is the chosen option's index; answerStatus and answerOk 2 right, 1 wrong;
        // a right answer's box (boxStatus 1) gives its coins once
        on("user/commitQuestionAnswer.json", r -> {
            State.Account a = r.account();
            JsonArray out = new JsonArray();
            for (JsonElement e : UserRoutes.list(r, "questionAnswer")) {
                JsonObject in = e.getAsJsonObject();
                long qid = Data.lng(in, "questionId");
                JsonObject q = question(Data.lng(in, "bookId"), qid);
                boolean ok = Data.str(in, "answer").equals(String.valueOf(answerIndex(q)));
                JsonObject before = a.answers.get(qid);
                boolean opened = before != null && Data.lng(before, "boxStatus") == 1;
                int coin = ok && !opened && Data.lng(in, "boxStatus") == 1 ? 2 : 0;
                StubServer.state.addCoin(a, coin, "答题奖励", "答题");
                JsonObject res = obj("questionId", qid, "bookId", Data.lng(in, "bookId"), "answer", Data.str(in, "answer"),
                        "answerStatus", ok ? 2 : 1, "boxStatus", opened ? 1 : Data.lng(in, "boxStatus"), "answerOk", ok ? 2 : 1, "coinCount", coin);
                a.answers.put(qid, res);
                out.add(res);
            }
            return out;
        });
        on("user/getQuestionAnswer.json", r -> {
            long bookId = r.needLong("bookId");
            long qid = r.lng("questionId", 0);
            JsonArray out = new JsonArray();
            for (JsonObject x : r.account().answers.values()) {
                if (Data.lng(x, "bookId") == bookId && (qid == 0 || Data.lng(x, "questionId") == qid)) {
                    out.add(x);
                }
            }
            return out;
        });
    }

    private static JsonObject plan(Req r) {
        if (r.lng("collectId", Data.lng(plan(), "collectId")) != Data.lng(plan(), "collectId")) {
            throw fail(1010, "计划不存在");
        }
        return plan();
    }

    private static boolean subscribed(State.Account a) {
        return StubServer.state.bought(a, 4, Data.lng(plan(), "collectId"));
    }

    /**
     * The week the plan is in, as its index in the issue list (the first listed issue, 0, being the trial): one issue a
     * week from the plan date, the first week without one, the last listed once the plan has run through them.
     */
    private static long currentIssue(State.Account a) {
        long n = 1;
        if (!a.planDate.isEmpty()) {
            try {
                n = 1 + ChronoUnit.WEEKS.between(LocalDate.parse(a.planDate.substring(0, Math.min(10, a.planDate.length()))), LocalDate.now());
            } catch (RuntimeException ignored) {
                n = 1;
            }
        }
        return Math.max(1, Math.min(n, plan().getAsJsonArray("issues").size() - 1));
    }

    private static JsonObject issue(long number) {
        for (JsonElement e : plan().getAsJsonArray("issues")) {
            if (Data.lng(e.getAsJsonObject(), "issue") == number) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject issueById(long id) {
        for (JsonElement e : plan().getAsJsonArray("issues")) {
            if (Data.lng(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        throw fail(1010, "该期不存在");
    }

    /** TalentPlanBookInfo: a book with its issue and how many of its questions were answered right. */
    private static JsonArray books(State.Account a, JsonObject issue) {
        JsonArray out = new JsonArray();
        for (long id : Data.ids(issue, "books")) {
            JsonObject b = StubServer.data.book(id);
            int right = 0;
            for (JsonObject x : a.answers.values()) {
                right += Data.lng(x, "bookId") == id && Data.lng(x, "answerOk") == 1 ? 1 : 0;
            }
            b.addProperty("rightNum", right);
            b.addProperty("issue", Data.lng(issue, "issue"));
            b.addProperty("issueId", Data.lng(issue, "id"));
            b.addProperty("currentIssue", currentIssue(a));
            out.add(b);
        }
        return out;
    }

    private static JsonObject week(State.Account a, JsonObject issue) {
        return obj("issueId", Data.lng(issue, "id"), "issue", Data.lng(issue, "issue"), "categoryName", Data.str(issue, "categoryName"),
                "planBookVOList", books(a, issue));
    }

    /** The index of a question's right option (the data names it by optionId). */
    static int answerIndex(JsonObject q) {
        JsonArray options = q.getAsJsonArray("options");
        for (int i = 0; i < options.size(); i++) {
            if (Data.str(options.get(i).getAsJsonObject(), "optionId").equals(Data.str(q, "answer"))) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject question(long bookId, long questionId) {
        JsonObject b = StubServer.data.books.get(bookId);
        if (b != null) {
            for (JsonElement q : b.getAsJsonArray("questions")) {
                if (Data.lng(q.getAsJsonObject(), "questionId") == questionId) {
                    return q.getAsJsonObject();
                }
            }
        }
        throw fail(1010, "题目不存在");
    }

    private static void subscribeFree(String ids, java.util.Set<Long> known, java.util.Set<Long> into, boolean book) {
        for (String s : ids.split(",")) {
            if (s.isBlank()) {
                continue;
            }
            long id = Long.parseLong(s.trim());
            JsonObject c = (book ? StubServer.data.bookCollections : StubServer.data.storyCollections).get(id);
            if (known.contains(id) && !Data.charged(c, book)) {
                into.add(id);
            }
        }
    }
}
