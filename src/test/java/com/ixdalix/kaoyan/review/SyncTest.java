/*
 * Tests of CetSync against the server named by the kaoyan.api system property, with saveRemote and
 * remote acting as the user's other device on the same account. saveRemote posts a CetStudyData
 * whose parts are JSON strings, and sync() runs the suspend sync to completion on the test thread.
 * Mistakes and favourites merge per entry by time, with local winning ties and deletions kept as
 * marked entries. Dates are joined, the question count keeps the larger value, and progress keeps
 * the newer entry. The merged result is written both to the local stores and back to the cloud.
 */
package com.ixdalix.kaoyan.review;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixdalix.kaoyan.AppTest;
import com.ixdalix.kaoyan.bean.CetFavorite;
import com.ixdalix.kaoyan.bean.CetMistake;
import com.ixdalix.kaoyan.bean.CetStudyData;
import com.ixdalix.kaoyan.ui.cet.MainActivity;
import com.ixdalix.kaoyan.util.CetCheckinStore;
import com.ixdalix.kaoyan.util.CetFavoriteStore;
import com.ixdalix.kaoyan.util.CetMistakeStore;
import com.ixdalix.kaoyan.util.CetSync;
import com.ixdalix.kaoyan.util.ReadingProgress;
import com.ixdalix.kaoyan.util.RecentUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static com.ixdalix.kaoyan.review.ReviewTest.READING;
import static com.ixdalix.kaoyan.review.ReviewTest.mistake;
import static com.ixdalix.kaoyan.review.ReviewTest.options;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Cloud sync of the study data (CetSync) and its merge rules; "another device" saves to the same server user. */
public class SyncTest extends AppTest {
    static final Gson GSON = new Gson();
    static final String OTHER = "cet4_2024_12_set1_listening_s1";

    /** What another device of the user saves to the cloud (cet/study-data/save). */
    static void saveRemote(AppTest test, String token, List<CetMistake> mistakes, List<CetFavorite> favorites,
            Set<String> dates, int count, List<RecentUnit> progress) throws Exception {
        String api = System.getProperty("kaoyan.api");
        CetStudyData data = new CetStudyData(json(mistakes), json(favorites), json(dates), count, json(progress));
        // The request is sent when the response is read below.
        HttpURLConnection c = open(api + "cet/study-data/save", token);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
        assertEquals(0, read(c).get("code").getAsInt());
    }

    static CetStudyData remote(String token) throws Exception {
        HttpURLConnection c = open(System.getProperty("kaoyan.api") + "cet/study-data/get", token);
        return GSON.fromJson(read(c).get("data"), CetStudyData.class);
    }

    private static String json(Object value) {
        // null stays null; Gson omits null fields by default, so that part is left out of the
        // posted body rather than sent as a JSON string.
        return value == null ? null : GSON.toJson(value);
    }

    private static HttpURLConnection open(String url, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Every request carries tenant-id 1 and the login token as a Bearer credential.
        c.setRequestProperty("tenant-id", "1");
        c.setRequestProperty("Authorization", "Bearer " + token);
        return c;
    }

    private static JsonObject read(HttpURLConnection c) throws Exception {
        // The response stream is closed after its body is parsed into a JsonObject.
        try (InputStream in = c.getInputStream()) {
            return GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    static CetFavorite favorite(String en, long time, boolean deleted) {
        // Every test favourite is a sentence from the reading unit with empty Chinese; only its
        // English, time and deleted flag vary.
        return new CetFavorite(READING, "reading", en, "", time, "sentence", deleted);
    }

    static RecentUnit recent(String passageId, long ts, long firstTs, int progress) {
        // The title repeats the id, and the label is built from the percentage, so 30 gives 已学习
        // 30%.
        return new RecentUnit(passageId, passageId, "reading", ts, firstTs, 0, progress, "已学习 " + progress + "%");
    }

    private void sync() throws InterruptedException {
        // runBlocking blocks until the suspend sync returns, so the assertions see the merged
        // stores; the raw Continuation cast bridges the Kotlin suspend signature from Java.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> CetSync.INSTANCE.sync(context(), (Continuation) cont));
    }

    private static CetMistake mistakeNo(List<CetMistake> list, int no) {
        // get() throws if no mistake has that number, failing the test.
        return list.stream().filter(m -> m.getQuestionNo() == no).findFirst().get();
    }

    private static Set<String> activeFavorites(List<CetFavorite> list) {
        // Active favourites are those not marked deleted, keyed by their English text.
        return list.stream().filter(f -> !f.getDeleted()).map(CetFavorite::getEn).collect(Collectors.toSet());
    }

    @Test
    public void theMainScreenSyncsAnotherDevicesDataInAndUploadsTheMerge() throws Exception {
        String token = loginAs(newPhone());
        CetMistakeStore.recordMistake(context(), mistake(READING, "reading", 1, "Here", "A", "B", 1000, options(), ""));
        CetFavoriteStore.toggleFavorite(context(), favorite("Local sentence.", 1000, false));
        CetCheckinStore.saveDates(context(), new LinkedHashSet<>(Arrays.asList("2024-03-01")));
        prefs("cet_checkin").edit().putInt("qcount", 5).commit();
        ReadingProgress.saveRecent(context(), Arrays.asList(recent(READING, 1000, 1000, 30)));
        // Local and remote data are disjoint, so each merged set must contain both sides.
        saveRemote(this, token, Arrays.asList(mistake(OTHER, "listening", 4, "There", "C", "D", 2000, options(), "")),
                Arrays.asList(favorite("Remote sentence.", 2000, false)),
                new LinkedHashSet<>(Arrays.asList("2024-03-02")), 9, Arrays.asList(recent(OTHER, 2000, 2000, 60)));

        // Starting the main screen is what triggers the sync; the test then polls the server until
        // the local mistake appears in the upload.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the merged upload", () -> {
            try {
                return remote(token).getMistakesJson().contains("Here");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        assertEquals(Set.of(1, 4), CetMistakeStore.INSTANCE.getMistakes(context()).stream()
                .map(CetMistake::getQuestionNo).collect(Collectors.toSet()));
        assertEquals(Set.of("Local sentence.", "Remote sentence."), activeFavorites(CetFavoriteStore.INSTANCE.getFavorites(context())));
        assertEquals(Set.of("2024-03-01", "2024-03-02"), CetCheckinStore.loadDates(context()));
        // The count keeps the larger of 5 and 9.
        assertEquals(9, prefs("cet_checkin").getInt("qcount", 0));
        // Recent units are ordered newest first: the remote unit (ts 2000) before the local one
        // (1000).
        assertEquals(Arrays.asList(OTHER, READING), ReadingProgress.loadRecent(context()).stream()
                .map(u -> ((RecentUnit) u).passageId).collect(Collectors.toList()));
        CetStudyData cloud = remote(token);
        assertTrue(cloud.getFavoritesJson().contains("Local sentence."));
        assertEquals(9, (int) cloud.getQuestionCount());
        assertTrue(cloud.getStudyDatesJson().contains("2024-03-01"));
        assertTrue(cloud.getProgressJson().contains(READING));
    }

    @Test
    public void mistakesAndFavouritesMergeByTimeWithLocalWinningTiesAndDeletionsKept() throws Exception {
        String token = loginAs(newPhone());
        CetMistake localNewer = mistake(READING, "reading", 1, "Q1", "A", "C", 9000, options("x", "y", "z"), "");
        localNewer.setCount(2);
        CetMistake localOlder = mistake(READING, "reading", 2, "Q2", "B", "C", 5000, options("x", "y", "z"), "");
        localOlder.setCount(3);
        CetMistake localTie = mistake(READING, "reading", 3, "Q3", "A", "C", 7000, options(), "");
        localTie.setMastered(true);
        // saveMistakes and saveFavorites write the lists as given, so each local time and flag is
        // exact.
        CetMistakeStore.INSTANCE.saveMistakes(context(), Arrays.asList(localNewer, localOlder, localTie));
        CetFavoriteStore.INSTANCE.saveFavorites(context(), Arrays.asList(favorite("Kept live.", 1000, false),
                favorite("Deleted here.", 3000, true), favorite("Deleted there.", 1000, false),
                favorite("Tie.", 4000, true)));

        CetMistake remoteOlder = mistake(READING, "reading", 1, "Q1", "B", "C", 8000, options(), "");
        remoteOlder.setMastered(true);
        remoteOlder.setCount(5);
        CetMistake remoteNewer = mistake(READING, "reading", 2, "Q2", "D", "C", 6000, options(), "analysis");
        remoteNewer.setMastered(true);
        saveRemote(this, token, Arrays.asList(remoteOlder, remoteNewer,
                        mistake(READING, "reading", 3, "Q3", "A", "C", 7000, options(), "")),
                Arrays.asList(favorite("Kept live.", 500, true), favorite("Deleted here.", 2500, false),
                        favorite("Tie.", 4000, false), favorite("Deleted there.", 2000, true),
                        favorite("Only there.", 100, false)), null, 0, null);
        sync();

        List<CetMistake> mistakes = CetMistakeStore.INSTANCE.getMistakes(context());
        CetMistake one = mistakeNo(mistakes, 1);
        // Q1: local time 9000 beats remote 8000, so the local answer and mastered state win, but
        // the count takes the larger value, 5.
        assertEquals("the newer answer and state", Arrays.asList("A", false, 5, 9000L),
                Arrays.asList(one.getMyAnswer(), one.getMastered(), one.getCount(), one.getLastTime()));
        CetMistake two = mistakeNo(mistakes, 2);
        // Q2: remote time 6000 beats local 5000, so its answer, mastered flag and analysis win,
        // while the count stays at the larger 3 and the three local options are kept because the
        // remote entry has none.
        assertEquals(Arrays.asList("D", true, 3, "analysis", 3), Arrays.asList(two.getMyAnswer(), two.getMastered(),
                two.getCount(), two.getAnalysis(), two.getOptions().size()));
        // Q3 has the same time on both sides, so the local mastered flag stands.
        assertTrue("on equal times the local entry wins", mistakeNo(mistakes, 3).getMastered());

        List<CetFavorite> favorites = CetFavoriteStore.INSTANCE.getFavorites(context());
        // Kept live. (local 1000 live, remote 500 deleted) stays live; Deleted here. (3000
        // deleted, 2500 live) and Deleted there. (1000 live, 2000 deleted) end deleted; Tie. keeps
        // the local deletion; Only there. is added. All five entries are kept, and the cloud gets
        // the same result.
        assertEquals(5, favorites.size());
        assertEquals(Set.of("Kept live.", "Only there."), activeFavorites(favorites));
        assertEquals(Set.of("Kept live.", "Only there."), activeFavorites(GSON.fromJson(remote(token).getFavoritesJson(),
                new TypeToken<List<CetFavorite>>() {}.getType())));
    }

    @Test
    public void datesJoinTheCountKeepsTheLargerAndProgressKeepsTheNewerEntry() throws Exception {
        String token = loginAs(newPhone());
        CetCheckinStore.saveDates(context(), new LinkedHashSet<>(Arrays.asList("2024-05-01", "2024-05-02")));
        prefs("cet_checkin").edit().putInt("qcount", 12).commit();
        ReadingProgress.saveRecent(context(), Arrays.asList(recent(READING, 3000, 1000, 40), recent(OTHER, 2500, 2500, 10)));
        saveRemote(this, token, null, null, new LinkedHashSet<>(Arrays.asList("2024-05-02", "2024-05-03")), 4,
                Arrays.asList(recent(READING, 5000, 2000, 80), recent("cet4_2024_12_set1_banked", 4000, 4000, 20)));
        sync();

        assertEquals(Arrays.asList("2024-05-01", "2024-05-02", "2024-05-03"),
                Arrays.asList(CetCheckinStore.loadDates(context()).toArray()));
        // The local count 12 beats the remote 4 and is uploaded as well.
        assertEquals(12, prefs("cet_checkin").getInt("qcount", 0));
        List<RecentUnit> recent = ReadingProgress.loadRecent(context());
        // Units are ordered by ts: the reading unit (5000), then the remote-only unit (4000), then
        // the local-only one (2500).
        assertEquals(Arrays.asList(READING, "cet4_2024_12_set1_banked", OTHER),
                recent.stream().map(u -> u.passageId).collect(Collectors.toList()));
        // The newer remote entry supplies ts 5000 and progress 80, but firstTs keeps the earlier
        // 1000 rather than the remote 2000.
        assertEquals(Arrays.asList(5000L, 1000L, 80), Arrays.asList(recent.get(0).ts, recent.get(0).firstTs,
                recent.get(0).progress));
        assertEquals(12, (int) remote(token).getQuestionCount());
    }
}
