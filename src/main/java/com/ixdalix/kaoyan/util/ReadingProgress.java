/*
 * Tracks reading progress in the private cet_progress preferences. The recent key holds a JSON
 * list of RecentUnit entries, and the passageId, title, kind and ts keys mirror the last passage.
 * Every read goes through loadRecent, which runs mergeRecent to drop id-less entries, fold
 * duplicates and order by ts, newest first. recordProgress and updateProgress build an entry from
 * the stored one, upsertRecent writes it at the head of the list, and saveLastPassage updates the
 * mirror; scroll view sizes turn scroll offsets into stored positions and percentages.
 */
package com.ixdalix.kaoyan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import base.BaseActivity;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import core.LastPaper;
import com.google.gson.Gson;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public abstract class ReadingProgress {
    public static final Gson gson = new Gson();
    /**
     * The Type passed to fromJson as the target for the stored recent array.
     */
    public static final Type listType = new RecentUnitListTypeToken().getType();

    public static void recordAndScroll(BaseActivity activity, View content, String passageId, String title,
            String kind, long position) {
        recordProgress(activity, passageId, title, kind);
        // A negative position means record only; otherwise the scroll is posted to the view's
        // queue rather than run now, so ScrollRunnable reads the heights later.
        if (position >= 0L) {
            ViewParent parent = content.getParent();
            // Only a direct ScrollView parent is handled; any other parent skips scrolling.
            View view = parent instanceof ScrollView ? (ScrollView) parent : null;
            if (view != null) {
                view.post(new ScrollRunnable(content, view, position, 0));
            }
        }
    }

    public static void recordProgress(BaseActivity activity, String passageId, String activityTitle, String kind) {
        long now = System.currentTimeMillis();
        RecentUnit existing = findRecent(activity, passageId);
        LastPaper last = lastPassage(activity);
        // A saved last passage supplies title or kind only when it is this same passage.
        if (last == null || !Intrinsics.areEqual(last.passageId, passageId)) {
            last = null;
        }
        String title = last != null ? last.title : null;
        if (title == null) {
            title = "";
        }
        // A title equal to the id is treated as blank, so a real title can take its place.
        if (title.equals(passageId)) {
            title = null;
        }
        if (title == null) {
            title = "";
        }
        // Title falls back in order: saved last title, activityTitle, the stored entry's title,
        // then passageId; e.g. with no last passage, a blank activityTitle and a stored title
        // "Unit 3", the result is "Unit 3".
        if (StringsKt.isBlank(title)) {
            title = activityTitle;
        }
        if (StringsKt.isBlank(title)) {
            title = existing != null ? existing.title : null;
            if (title == null) {
                title = "";
            }
        }
        if (StringsKt.isBlank(title)) {
            title = passageId;
        }
        String unitKind;
        // Kind falls back from the argument to the last passage's kind, then the stored entry's
        // kind, then "reading".
        if (StringsKt.isBlank(kind)) {
            unitKind = last != null ? last.kind : null;
            if (unitKind == null) {
                unitKind = "";
            }
        } else {
            unitKind = kind;
        }
        if (StringsKt.isBlank(unitKind)) {
            unitKind = existing != null ? existing.kind : null;
            if (unitKind == null) {
                unitKind = "";
            }
        }
        if (StringsKt.isBlank(unitKind)) {
            unitKind = "reading";
        }
        // A revisit keeps the stored entry's first-visit time, scroll position, progress and
        // label; only ts becomes now.
        long firstTs = existing != null ? effectiveTime(existing) : now;
        long position = existing != null ? existing.position : 0L;
        int progress = existing != null ? existing.progress : 0;
        String positionLabel = existing != null ? existing.positionLabel : null;
        if (positionLabel == null) {
            positionLabel = "";
        }
        // Both the list and the last-passage keys are updated, so lastPassage returns this passage
        // without falling back to the list.
        upsertRecent(activity, new RecentUnit(passageId, title, unitKind, now, firstTs, position, progress, positionLabel));
        saveLastPassage(activity, passageId, title, unitKind);
    }

    public static long effectiveTime(RecentUnit unit) {
        long firstTs = unit.firstTs;
        // Prefers firstTs, then ts, when positive; if both are 0 or less it returns the current
        // time, so such an entry reads as first seen now.
        if (firstTs > 0L) {
            return firstTs;
        }
        long ts = unit.ts;
        if (ts > 0L) {
            return ts;
        }
        return System.currentTimeMillis();
    }

    public static LastPaper lastPassage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("cet_progress", 0);
        String id = prefs.getString("passageId", null);
        // A blank or missing saved id falls back to the first, newest, entry of the merged list,
        // and to null when that list is empty.
        if (id != null && !StringsKt.isBlank(id)) {
            String title = prefs.getString("title", "");
            if (title == null) {
                title = "";
            }
            String kind = prefs.getString("kind", "reading");
            if (kind == null) {
                kind = "reading";
            }
            return new LastPaper(title, kind, id);
        }
        RecentUnit first = (RecentUnit) CollectionsKt.firstOrNull(loadRecent(context));
        if (first != null) {
            return new LastPaper(first.title, first.kind, first.passageId);
        }
        return null;
    }

    public static RecentUnit normalize(RecentUnit unit) {
        String kind = unit.kind;
        String newKind = StringsKt.isBlank(kind) ? "reading" : kind;
        long firstTs = effectiveTime(unit);
        long position = unit.position;
        // Mask 139 keeps title, ts and positionLabel; kind becomes "reading" when blank, firstTs
        // is filled by effectiveTime, a negative position becomes 0, and progress is clamped to
        // 0..100, e.g. 150 to 100.
        return RecentUnit.copy(unit, null, newKind, 0L, firstTs, position < 0L ? 0L : position,
                RangesKt.coerceIn(unit.progress, 0, 100), null, 139);
    }

    public static Set<String> recentIds(Context context) {
        Iterable units = loadRecent(context);
        // Ids come in merged order, newest first, and loadRecent has already removed duplicates.
        ArrayList ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(units, 10));
        for (RecentUnit unit : (Iterable<RecentUnit>) units) {
            ids.add(unit.passageId);
        }
        return CollectionsKt.toSet(ids);
    }

    public static void saveLastPassage(Context ctx, String passageId, String title, String kind) {
        ctx.getSharedPreferences("cet_progress", 0).edit().putString("passageId", passageId).putString("title", title)
                .putString("kind", kind).putLong("ts", System.currentTimeMillis()).apply();
    }

    public static List loadRecent(Context context) {
        EmptyList empty = EmptyList.INSTANCE;
        List list;
        try {
            Gson store = gson;
            String string = context.getSharedPreferences("cet_progress", 0).getString("recent", null);
            // A missing key reads as "[]"; unparsable JSON or a null result becomes the empty
            // list.
            list = (List) store.fromJson(string == null ? "[]" : string, listType);
            if (list == null) {
                list = empty;
            }
        } catch (Exception e) {
            list = empty;
        }
        // Every load goes through mergeRecent, so callers get entries that have ids, one per
        // passage, normalized and newest first.
        return mergeRecent(list, empty);
    }

    public static RecentUnit findRecent(Context ctx, String passageId) {
        // Returns the matching entry of the merged list, which holds at most one per id, or null.
        Iterator iterator = loadRecent(ctx).iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            if (Intrinsics.areEqual(((RecentUnit) o).passageId, passageId)) {
                return (RecentUnit) o;
            }
        }
        return null;
    }

    public static void saveRecent(Context context, List units) {
        List merged = mergeRecent(units, EmptyList.INSTANCE);
        SharedPreferences.Editor editor = context.getSharedPreferences("cet_progress", 0).edit()
                .putString("recent", gson.toJson(merged));
        // The newest merged entry becomes the last passage with its own ts; with an empty list the
        // four mirror keys are removed instead.
        RecentUnit first = (RecentUnit) CollectionsKt.firstOrNull(merged);
        if (first == null || editor.putString("passageId", first.passageId).putString("title", first.title)
                .putString("kind", first.kind).putLong("ts", first.ts) == null) {
            editor.remove("passageId").remove("title").remove("kind").remove("ts");
        }
        editor.apply();
    }

    public static void saveScrollPosition(BaseActivity activity, View content, String passageId) {
        // Only passages already in the recent list get progress; a blank id or an unknown passage
        // is ignored.
        if (!StringsKt.isBlank(passageId) && findRecent(activity, passageId) != null) {
            ViewParent parent = content.getParent();
            View view = parent instanceof ScrollView ? (ScrollView) parent : null;
            if (view != null) {
                // maxScroll is how far the content can scroll, floored at 0 when it fits the
                // viewport.
                int maxScroll = content.getHeight() - view.getHeight();
                if (maxScroll < 0) {
                    maxScroll = 0;
                }
                // E.g. content 3000 px, viewport 1000 px and scrollY 500 give maxScroll 2000 and
                // progress 25, so the label shows 25%; content that fits gives 0 and the
                // just-started label.
                int progress = maxScroll != 0 ? RangesKt.coerceIn(view.getScrollY() * 100 / maxScroll, 0, 100) : 0;
                String label = progress >= 100 ? "已学习完成"
                        : progress > 0 ? "已学习 " + progress + "%" : "刚开始";
                // The raw scrollY in pixels is stored as position, alongside the percentage.
                updateProgress(activity, passageId, view.getScrollY(), progress, label);
            }
        }
    }

    // Drops entries without id and merges duplicates, keeping the newer entry and the earliest first time.
    public static List mergeRecent(List stored, List incoming) {
        LinkedHashMap map = new LinkedHashMap<>();
        // incoming is placed before stored, so at equal ts the stored entry, met later, counts as
        // newer.
        List all = CollectionsKt.plus(incoming, stored);
        ArrayList valid = new ArrayList<>();
        int size = all.size();
        for (int i = 0; i < size; i++) {
            Object o = all.get(i);
            // Entries with a blank passageId are dropped before anything else.
            if (!StringsKt.isBlank(((RecentUnit) o).passageId)) {
                valid.add(o);
            }
        }
        int validSize = valid.size();
        for (int i = 0; i < validSize; i++) {
            RecentUnit unit = normalize((RecentUnit) valid.get(i));
            String id = unit.passageId;
            RecentUnit existing = (RecentUnit) map.get(id);
            if (existing == null) {
                map.put(id, unit);
                continue;
            }
            // Ties go to the entry met later in iteration order.
            boolean isNewer = unit.ts >= existing.ts;
            RecentUnit newer = isNewer ? unit : existing;
            RecentUnit older = isNewer ? existing : unit;
            String title = newer.title;
            if (StringsKt.isBlank(title)) {
                title = older.title;
            }
            if (StringsKt.isBlank(title)) {
                title = newer.passageId;
            }
            String kind = newer.kind;
            if (StringsKt.isBlank(kind)) {
                kind = older.kind;
            }
            if (StringsKt.isBlank(kind)) {
                kind = "reading";
            }
            // Mask 233 keeps ts, position, progress and positionLabel of the newer entry; title
            // and kind fall back to the older one, and firstTs takes the earlier of the two. E.g.
            // {ts 200, firstTs 150, blank title} and {ts 100, firstTs 50, title "Unit"} merge to
            // ts 200, firstTs 50, title "Unit".
            map.put(id, RecentUnit.copy(newer, title, kind, 0L, Math.min(effectiveTime(newer), effectiveTime(older)),
                    0L, 0, null, 233));
        }
        Iterable values = map.values();
        ArrayList result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(values, 10));
        for (RecentUnit unit : (Iterable<RecentUnit>) values) {
            String title = unit.title;
            if (StringsKt.isBlank(title)) {
                title = unit.passageId;
            }
            // Mask 253 replaces only the title, so every result has a non-blank title.
            result.add(RecentUnit.copy(unit, title, null, 0L, 0L, 0L, 0, null, 253));
        }
        // Newest ts first; the sort is stable, so entries with equal ts keep first-seen order.
        return CollectionsKt.sortedWith(result, new SortComparator(1));
    }

    public static void updateProgress(BaseActivity activity, String passageId, long position, int progress,
            String positionLabel) {
        // Only an entry that already exists is updated.
        RecentUnit existing = findRecent(activity, passageId);
        if (existing == null) {
            return;
        }
        // Mask 7 keeps title and kind; ts becomes now, firstTs is preserved, position is floored
        // at 0 and progress clamped to 0..100.
        RecentUnit unit = RecentUnit.copy(existing, null, null, System.currentTimeMillis(), effectiveTime(existing),
                position < 0L ? 0L : position, RangesKt.coerceIn(progress, 0, 100), positionLabel, 7);
        upsertRecent(activity, unit);
        saveLastPassage(activity, unit.passageId, unit.title, unit.kind);
    }

    public static void upsertRecent(BaseActivity activity, RecentUnit unit) {
        // The normalized entry goes first, followed by every stored entry with another id, which
        // replaces any old entry for this passage.
        List head = CollectionsKt.listOf(normalize(unit));
        Iterable stored = loadRecent(activity);
        ArrayList others = new ArrayList<>();
        for (Object o : stored) {
            if (!Intrinsics.areEqual(((RecentUnit) o).passageId, unit.passageId)) {
                others.add(o);
            }
        }
        List all = CollectionsKt.plus(head, others);
        SharedPreferences.Editor editor = activity.getSharedPreferences("cet_progress", 0).edit();
        // Sorted newest first; the sort is stable, so at equal ts the new entry stays ahead of the
        // others.
        List sorted = CollectionsKt.sortedWith(all, new SortComparator(2));
        editor.putString("recent", gson.toJson(sorted)).apply();
    }
}
