/*
 * Runs one round of a hidden-role game on a single shared device: onCreate reads the settings from
 * the starting Intent, picks one random location and a random set of spy player numbers, and each
 * playGame press then advances the round. Presses first reveal the roles player by player, then
 * start a countdown of the chosen minutes, and a last press closes the activity. stepIndex and
 * backPressed carry that progress between presses; lang 1 selects en_ text and lang 0 fa_ text.
 */
package com.example.spy_party_game;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class Game extends AppCompatActivity {
    Intent intent;
    TextView textView;
    /**
     * Round length in minutes; startTimer turns it into milliseconds and seconds.
     */
    int time = 0;
    ArrayList<String> locations;
    int locationIndex;
    int playerNum = 0;
    int  lang = 0;
    int unusedCount = 0;
    int stepIndex = 0;
    int pageIndex;
    /**
     * Zero-based player numbers that are spies; player n sees their role at step 2n.
     */
    ArrayList<Integer> spyIndexes;
    /**
     * Becomes 1 once the timer has started, so the next press closes the screen instead of
     * starting another timer.
     */
    int backPressed = 0;
    int spyNum = 1;
    CountDownTimer countDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        intent = getIntent();
        time = intent.getIntExtra(MainActivity.Time,0);
        playerNum = intent.getIntExtra(MainActivity.Player,0);
        locations = intent.getStringArrayListExtra(MainActivity.Location);
        lang = intent.getIntExtra(MainActivity.Language,0);
        spyNum = intent.getIntExtra(MainActivity.SpyNum,1);

        textView = findViewById(R.id.textView);
        if(lang == 1){
            textView.setText(getString(R.string.en_press_next));
        }else if(lang == 0){
            textView.setText(getString(R.string.fa_press_next));
        }

        Button button = findViewById(R.id.next);
        if(lang == 1){
            button.setText(getString(R.string.en_next));
        }else if(lang == 0){
            button.setText(getString(R.string.fa_next));
        }
        // Needs a non-empty location list, since nextInt(0) throws; every non-spy is shown this
        // same location.
        locationIndex = new Random().nextInt(locations.size());
        spyIndexes = specifySpies();
    }

    /**
     * Draws spyNum distinct player numbers without replacement, because each pick is removed from
     * the pool. Needs spyNum no larger than playerNum; otherwise nextInt gets a zero bound and
     * throws.
     */
    private ArrayList<Integer> specifySpies() {
        Random random = new Random();
        ArrayList<Integer> indexes = new ArrayList<>();
        ArrayList<Integer> removes = new ArrayList<>();
        for(int i = 0;i < playerNum;i++){
            indexes.add(i);
        }
        for(int i = 0;i < spyNum;i++){
            int index = random.nextInt(indexes.size());
            removes.add(indexes.get(index));
            indexes.remove(index);
        }
        return removes;
    }

    /**
     * Click handler for the next button. With 3 players, presses at stepIndex 0 to 4 show player
     * 0, pass, player 1, pass and player 2; stepIndex then stays at 5, so the sixth press starts
     * the timer and the seventh closes the screen.
     */
    public void playGame(View view) {
        Button button = (Button) view;
        MediaPlayer mediaPlayer =  MediaPlayer.create(this,R.raw.button);
        // Each press creates its own player, which releases itself once the sound ends.
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();
        // Even steps show a player's role, odd steps ask to pass the device on
        if(stepIndex <= playerNum * 2 - 2){
            if(stepIndex % 2 == 0 ){
                // stepIndex / 2 turns an even step into a player number, so step 4 is player 2.
                if(spyIndexes.contains(stepIndex / 2)) {
                    if (lang == 1) {
                        textView.setText(getString(R.string.en_you_spy));
                    } else if (lang == 0) {
                        textView.setText(getString(R.string.fa_you_spy));
                    }
                }else{
                    textView.setText(locations.get(locationIndex));
                }
            }else{
                if(lang == 1){
                    textView.setText(getString(R.string.en_pass_device));
                }else if(lang == 0){
                    textView.setText("دستگاه را به نفر بعدی بدهید");
                }
            }
            stepIndex++;
        }else if(backPressed == 0){
            if(lang == 1){
                button.setText(getString(R.string.en_back));
            }else if(lang == 0){
                button.setText(getString(R.string.fa_back));
            }
            ConstraintLayout layout = findViewById(R.id.constraint_Layout);
            ConstraintSet set = new ConstraintSet();

            set.clone(layout);
            // Pins the button's bottom edge to the layout's bottom with a margin of 50 before the
            // countdown appears.
            set.connect(R.id.next,ConstraintSet.BOTTOM,R.id.constraint_Layout,ConstraintSet.BOTTOM,50);
            set.applyTo(layout);
            backPressed++;
            startTimer();
        }else{
            finish();
        }
    }

    private void startTimer() {
        textView.setTextSize(50);
        countDownTimer = new CountDownTimer(time*60000,1000) {
            int counter = time*60;
            @Override
            public void onTick(long l) {
                // Seconds are not zero-padded, so counter 65 prints "1 : 5"; the first tick of a
                // five-minute round shows "5 : 0".
                textView.setText(String.valueOf(counter / 60) + " : " + counter % 60);
                counter--;
            }

            @Override
            public void onFinish() {
                if(lang == 1){
                    textView.setText(getString(R.string.en_time_up));
                }else if(lang == 0){
                    textView.setText(getString(R.string.fa_time_up));
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks after the activity is gone; the timer is still null if the round
        // never reached the countdown.
        if(countDownTimer != null) countDownTimer.cancel();
    }
}
