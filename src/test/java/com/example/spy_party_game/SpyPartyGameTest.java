/*
 * Drives the spy party game's screens end to end under Robolectric. Each test starts from a
 * freshly set-up MainActivity, works its spinners and buttons, and follows the Intent it records
 * into Game, Instructions or Locations, which the helpers then build by hand because Robolectric
 * records a started activity but does not launch it. The chosen locations live in four UTF-8 text
 * files in the app's files directory, an all-locations file and a selected file for each language,
 * and most tests compare them line by line through lines(). The main looper is idled after UI
 * actions so that posted callbacks, timer ticks and follow-up dialogs run before anything is
 * asserted.
 */
package com.example.spy_party_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The tests share no state across runs except through the files directory, so each one assumes the
 * files that MainActivity writes when it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SpyPartyGameTest {
    /**
     * Filled by the create listener in setUp with the shadow of every MediaPlayer the app makes,
     * so the round test can count them and check how each one ended.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() {
        // The host's media: Robolectric plays no file and needs to be told the sound's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Recording happens at creation, so players the app creates and later releases are still
        // counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        // setup() runs create, start and resume, so the spinners exist and the location files are
        // written before any test body runs.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsPersianScreenAndSeedsLocationFilesOnce() throws Exception {
        // The default language is spinner index 0, which gives the Persian labels.
        assertEquals(string(R.string.fa_language), text(main, R.id.lang));
        assertEquals(string(R.string.fa_start), text(main, R.id.start));
        assertEquals(string(R.string.fa_how_to_play), text(main, R.id.how_to_play));
        assertEquals(2, ((Spinner) main.findViewById(R.id.lang_spinner)).getCount());
        assertEquals(4, ((Spinner) main.findViewById(R.id.time_spinner)).getCount());
        assertEquals(7, ((Spinner) main.findViewById(R.id.player_spinner)).getCount());
        assertEquals(4, ((Spinner) main.findViewById(R.id.spy_num_spinner)).getCount());
        List<String> fa = Arrays.asList(array(R.array.fa_location_array));
        List<String> en = Arrays.asList(array(R.array.en_location_array));
        // Each list file holds one name per line in resource order, so a plain list comparison
        // checks both the content and the order.
        assertEquals(fa, lines("fa_allLocations.txt"));
        assertEquals(fa, lines("fa_locations.txt"));
        assertEquals(en, lines("en_allLocations.txt"));
        assertEquals(en, lines("en_locations.txt"));

        // Overwriting the selected file and then starting a second activity shows that startup
        // leaves an existing file alone and does not rewrite it from the resources.
        Files.write(file("fa_locations.txt").toPath(), "Bank\n".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Arrays.asList("Bank"), lines("fa_locations.txt"));
        assertEquals(fa, lines("fa_allLocations.txt"));
    }

    @Test
    public void languageSpinnerSwitchesEveryLabel() {
        // Index 1 is English and index 0 is Persian; the Persian resource keys use different names
        // from the English ones and are checked as they stand.
        select(R.id.lang_spinner, 1);
        assertEquals(string(R.string.en_language), text(main, R.id.lang));
        assertEquals(string(R.string.en_time), text(main, R.id.view_time));
        assertEquals(string(R.string.en_number_of_players), text(main, R.id.player_num));
        assertEquals(string(R.string.en_number_of_spies), text(main, R.id.spy_num));
        assertEquals(string(R.string.en_how_to_play), text(main, R.id.how_to_play));
        assertEquals(string(R.string.en_select_locations), text(main, R.id.select_location));
        assertEquals(string(R.string.en_start), text(main, R.id.start));

        select(R.id.lang_spinner, 0);
        assertEquals(string(R.string.fa_player_num), text(main, R.id.player_num));
        assertEquals(string(R.string.fa_select_location), text(main, R.id.select_location));
    }

    @Test
    public void chosenSettingsReachTheRound() {
        select(R.id.lang_spinner, 1);
        // Time index 2 gives a fifteen-minute round, player index 1 gives five players and spy
        // index 1 gives two spies, as the counts below show.
        select(R.id.time_spinner, 2);
        select(R.id.player_spinner, 1);
        select(R.id.spy_num_spinner, 1);
        Game game = start();
        TextView shown = game.findViewById(R.id.textView);
        TextView button = game.findViewById(R.id.next);
        assertEquals(string(R.string.en_press_next), shown.getText().toString());
        assertEquals(string(R.string.en_next), button.getText().toString());

        int spies = 0;
        // Clicks alternate between a role screen on even steps and a hand-over screen on odd
        // steps, so nine clicks show five roles. Only the number of spies is checked here; their
        // positions are random.
        for (int step = 0; step < 9; step++) {
            button.performClick();
            String now = shown.getText().toString();
            if (step % 2 == 1) assertEquals(string(R.string.en_pass_device), now);
            else if (now.equals(string(R.string.en_you_spy))) spies++;
        }
        assertEquals(string(R.string.en_next), button.getText().toString());
        assertEquals(2, spies);
        // The click after the last role starts the timer, and the idle lets its first tick draw
        // the time.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.en_back), button.getText().toString());
        // Minutes and seconds are shown as "m : s" without zero padding, so fifteen minutes reads
        // "15 : 0".
        assertEquals("15 : 0", shown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals(string(R.string.en_time_up), shown.getText().toString());
    }

    @Test
    public void startOpensGameOnlyWithFewerSpiesThanPlayers() {
        // Spy index 3 means four spies, which equals the default four players, so start must
        // refuse with the Persian toast and record no Intent.
        select(R.id.spy_num_spinner, 3);
        main.findViewById(R.id.start).performClick();
        assertEquals("تعداد جاسوس باید از تعداد بازیکنان کمتر باشد !!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        select(R.id.spy_num_spinner, 2);
        main.findViewById(R.id.start).performClick();
        Intent intent = started(main, Game.class);
        // Spy index 2 is passed on as three spies, and the location extra must match the selected
        // file exactly.
        assertEquals(3, intent.getIntExtra(MainActivity.SpyNum, 0));
        assertEquals(lines("fa_locations.txt"), intent.getStringArrayListExtra(MainActivity.Location));
    }

    @Test
    public void roundShowsRolesThenCountsDownAndEnds() {
        Game game = start();
        TextView shown = game.findViewById(R.id.textView);
        TextView button = game.findViewById(R.id.next);
        assertEquals(string(R.string.fa_press_next), shown.getText().toString());
        assertEquals(string(R.string.fa_next), button.getText().toString());

        List<String> roles = new ArrayList<>();
        // With the default four players, seven clicks give four roles on even steps and three
        // hand-over screens in between.
        for (int step = 0; step < 7; step++) {
            button.performClick();
            if (step % 2 == 0) roles.add(shown.getText().toString());
            else assertEquals("دستگاه را به نفر بعدی بدهید", shown.getText().toString());
        }
        // The default is one spy. Every other player must see the same location, and that location
        // must come from the selected file.
        assertEquals(1, roles.stream().filter(string(R.string.fa_you_spy)::equals).count());
        roles.removeIf(string(R.string.fa_you_spy)::equals);
        assertEquals(1, new HashSet<>(roles).size());
        assertTrue(lines("fa_locations.txt").contains(roles.get(0)));

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.fa_back), button.getText().toString());
        assertEquals("5 : 0", shown.getText().toString());
        // The round starts at 5 : 0, and 65 seconds later it shows 3 : 55 (300 − 65 = 235 seconds,
        // which is 3 minutes and 55 seconds).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals("3 : 55", shown.getText().toString());
        // Four more minutes brings the total to 5 minutes 5 seconds, past the end, so the time-up
        // text must be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals(string(R.string.fa_time_up), shown.getText().toString());

        button.performClick();
        assertTrue(game.isFinishing());
        // The extra second gives the 100 ms sounds from setUp time to finish. All nine players
        // created during the round must then be in END, the state a MediaPlayer enters once it is
        // released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(9, sounds.size());
        for (ShadowMediaPlayer sound : sounds) assertEquals(ShadowMediaPlayer.State.END, sound.getState());
    }

    @Test
    public void howToPlayShowsTextsInChosenLanguage() {
        select(R.id.lang_spinner, 1);
        main.findViewById(R.id.how_to_play).performClick();
        // The Instructions screen is built from the Intent that the how-to-play button recorded,
        // so it receives the language chosen on the main screen.
        Instructions instructions = Robolectric.buildActivity(Instructions.class,
                started(main, Instructions.class)).setup().get();
        // endsWith allows text that the screen places in front of each resource string.
        assertTrue(text(instructions, R.id.instructions).endsWith(string(R.string.en_howTo)));
        assertEquals(string(R.string.en_instruction_spy), text(instructions, R.id.textView));
        assertTrue(text(instructions, R.id.textView1).endsWith(string(R.string.en_goal)));
    }

    @Test
    public void locationListChecksTheSelectionAndCountsIt() throws Exception {
        // Two names are selected before the list opens, so only their boxes start checked,
        // although all eight stored names get a box.
        Files.write(file("fa_locations.txt").toPath(), "بانک\nهتل\n".getBytes(StandardCharsets.UTF_8));
        Locations locations = openLocations();
        List<CheckBox> boxes = boxes(locations);
        assertEquals(8, boxes.size());
        for (CheckBox box : boxes) {
            String name = box.getText().toString();
            assertEquals(name, name.equals("بانک") || name.equals("هتل"), box.isChecked());
        }
        // The counter label is the location-count string followed directly by the number of
        // selected names.
        assertEquals(string(R.string.fa_location_num) + 2, text(locations, R.id.textView2));
    }

    @Test
    public void togglingABoxEditsTheSelectionThatTheNextRoundDrawsFrom() {
        Locations locations = openLocations();
        List<CheckBox> boxes = boxes(locations);
        // Every box starts checked, so these clicks uncheck the first two. The selected file then
        // keeps the other six in resource order.
        boxes.get(0).performClick();
        boxes.get(1).performClick();
        assertEquals(string(R.string.fa_location_num) + 6, text(locations, R.id.textView2));
        List<String> kept = lines("fa_locations.txt");
        assertEquals(Arrays.asList(array(R.array.fa_location_array)).subList(2, 8), kept);

        // Checking the box again adds its name back; the test checks only that it is present, not
        // where it sits in the file.
        boxes.get(1).performClick();
        assertEquals(string(R.string.fa_location_num) + 7, text(locations, R.id.textView2));
        assertTrue(lines("fa_locations.txt").contains(boxes.get(1).getText().toString()));

        // The next round's location extra is read from the edited file, so the first name, still
        // unchecked, must be missing.
        main.findViewById(R.id.start).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(lines("fa_locations.txt"), intent.getStringArrayListExtra(MainActivity.Location));
        assertFalse(intent.getStringArrayListExtra(MainActivity.Location).contains(boxes.get(0).getText().toString()));
    }

    @Test
    public void deselectAllEmptiesTheSelectionAndSelectAllRefillsIt() {
        select(R.id.lang_spinner, 1);
        Locations locations = openLocations();
        // With nothing selected, start shows the English toast and records no Intent.
        locations.findViewById(R.id.deselect_all2).performClick();
        for (CheckBox box : boxes(locations)) assertFalse(box.isChecked());
        assertEquals(string(R.string.en_location_num) + 0, text(locations, R.id.textView2));
        main.findViewById(R.id.start).performClick();
        assertEquals("No Location selected !!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // One box is checked before select-all runs. The size check of 8 then shows that
        // select-all does not add that name a second time.
        boxes(locations).get(2).performClick();
        locations.findViewById(R.id.select_all).performClick();
        for (CheckBox box : boxes(locations)) assertTrue(box.isChecked());
        assertEquals(string(R.string.en_location_num) + 8, text(locations, R.id.textView2));
        assertEquals(new HashSet<>(lines("en_allLocations.txt")), new HashSet<>(lines("en_locations.txt")));
        assertEquals(8, lines("en_locations.txt").size());
    }

    @Test
    public void addStoresATypedNameAndAsksAgainUntilEmpty() {
        Locations locations = openLocations();
        locations.findViewById(R.id.add_locations2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A typed name becomes a ninth box at the end of the list. It starts checked and is
        // written to both Persian files.
        type(dialog, "قلعه");

        List<CheckBox> boxes = boxes(locations);
        assertEquals(9, boxes.size());
        assertEquals("قلعه", boxes.get(8).getText().toString());
        assertTrue(boxes.get(8).isChecked());
        assertEquals(string(R.string.fa_location_num) + 9, text(locations, R.id.textView2));
        assertTrue(lines("fa_locations.txt").contains("قلعه"));
        assertTrue(lines("fa_allLocations.txt").contains("قلعه"));

        // After a name is saved a new dialog opens for the next name. Saving an empty name adds
        // nothing and opens no further dialog.
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        type(again, "");
        assertSame(again, ShadowDialog.getLatestDialog());
        assertEquals(9, boxes(locations).size());
        assertEquals(9, lines("fa_allLocations.txt").size());

        // A long press on a stored name removes it from the all-locations file, which also covers
        // names added through the dialog.
        boxes.get(8).performLongClick();
        assertFalse(lines("fa_allLocations.txt").contains("قلعه"));
    }

    @Test
    public void longPressDropsAStoredNameAndStoresAnUnknownOne() {
        Locations locations = openLocations();
        CheckBox bank = boxes(locations).get(1);
        String name = bank.getText().toString();
        // A real press-and-hold is used here so that the touch path runs. The box staying checked
        // shows that the long press does not also count as a click.
        pressLong(bank);
        assertTrue(bank.isChecked());
        List<String> rest = new ArrayList<>(Arrays.asList(array(R.array.fa_location_array)));
        rest.remove(name);
        // The name is removed from both files, the rest keep their order, and a red background
        // marks it as removed.
        assertEquals(rest, lines("fa_locations.txt"));
        assertEquals(rest, lines("fa_allLocations.txt"));
        assertEquals(Color.RED, ((ColorDrawable) bank.getBackground()).getColor());

        // A long press on a name that is no longer stored adds it back to both files and turns the
        // box green. A third press removes it again.
        bank.performLongClick();
        assertTrue(lines("fa_locations.txt").contains(name));
        assertTrue(lines("fa_allLocations.txt").contains(name));
        assertEquals(Color.GREEN, ((ColorDrawable) bank.getBackground()).getColor());
        bank.performLongClick();
        assertEquals(rest, lines("fa_allLocations.txt"));
    }

    @Test
    public void englishListEditsTheEnglishFiles() {
        select(R.id.lang_spinner, 1);
        Locations locations = openLocations();
        assertEquals(string(R.string.en_add_location), text(locations, R.id.add_locations2));
        List<String> all = new ArrayList<>(Arrays.asList(array(R.array.en_location_array)));
        List<CheckBox> boxes = boxes(locations);
        boxes.get(0).performClick();
        boxes.get(1).performLongClick();
        // After box 0 is unchecked and box 1 is removed, the selected file holds entries 2 to 7.
        assertEquals(all.subList(2, 8), lines("en_locations.txt"));
        String name = all.remove(1);
        assertEquals(all, lines("en_allLocations.txt"));

        // Re-adding name and then adding Castle appends both to the end of the list. That makes
        // nine names, and the selected file holds all of them except entry 0, still unchecked. The
        // Persian files stay unchanged.
        boxes.get(1).performLongClick();
        locations.findViewById(R.id.add_locations2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog, "Castle");
        all.addAll(Arrays.asList(name, "Castle"));
        assertEquals(all, lines("en_allLocations.txt"));
        assertEquals(all.subList(1, 9), lines("en_locations.txt"));
        assertEquals(Arrays.asList(array(R.array.fa_location_array)), lines("fa_allLocations.txt"));
    }

    private Game start() {
        main.findViewById(R.id.start).performClick();
        // Clicking start only records an Intent, so the Game is built from that Intent to receive
        // the chosen settings.
        return Robolectric.buildActivity(Game.class, started(main, Game.class)).setup().get();
    }

    private Locations openLocations() {
        main.findViewById(R.id.select_location).performClick();
        return Robolectric.buildActivity(Locations.class, started(main, Locations.class)).setup().get();
    }

    /**
     * Takes the oldest recorded Intent off the queue and fails unless it targets the expected
     * activity. A second call returns the next recorded Intent.
     */
    private Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void select(int spinner, int index) {
        ((Spinner) main.findViewById(spinner)).setSelection(index);
        // Selection listeners run through the main looper, so the idle makes their effects visible
        // to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pressLong(View view) {
        long down = SystemClock.uptimeMillis();
        // Holding the press for a second passes the long-press timeout before the release is sent
        // at the current clock time.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<CheckBox> boxes(Locations locations) {
        ViewGroup layout = locations.findViewById(R.id.locationsLayout);
        List<CheckBox> boxes = new ArrayList<>();
        // Every child of the layout is cast to CheckBox; a child of any other type would make the
        // cast throw.
        for (int i = 0; i < layout.getChildCount(); i++) boxes.add((CheckBox) layout.getChildAt(i));
        return boxes;
    }

    private static void type(AlertDialog dialog, String name) {
        // The dialog's EditText is read as the first child of the appcompat custom panel, then the
        // positive button is clicked. The idle lets any follow-up dialog open before the caller
        // checks.
        ViewGroup custom = dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String[] array(int id) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(id);
    }

    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    private static List<String> lines(String name) {
        try {
            // A missing or unreadable file becomes an AssertionError, so the test fails without
            // every caller having to declare IOException.
            return Files.readAllLines(file(name).toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
