/*
 * Shows the spy instruction, the goal and the how-to-play text in the language chosen by the lang
 * extra, colored through Html.fromHtml.
 */
package com.example.spy_party_game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

public class Instructions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);

        Intent intent = getIntent();
        // Defaults to 0, so a missing extra shows the fa_ texts; any value other than 0 or 1
        // leaves the layout's own text.
        int lang = intent.getIntExtra(MainActivity.Language,0);
        TextView howTo = findViewById(R.id.instructions);
        TextView instructions = findViewById(R.id.textView);
        TextView goal = findViewById(R.id.textView1);
        if(lang == 0) {
            // The spy instruction is all yellow, while the goal and how-to lines get only a red
            // label in front of the resource text.
            instructions.setText(Html.fromHtml("<font color=yellow>" + getString(R.string.fa_instruction_spy) + "</font>"));
            goal.setText(Html.fromHtml("<font color=red> هدف بازی :  </font>" + getString(R.string.fa_goal)));
            howTo.setText(Html.fromHtml("<font color=red> روش بازی :  </font>" + getString(R.string.fa_howTo)));
        }else if (lang == 1){
            instructions.setText(Html.fromHtml("<font color=yellow>" + getString(R.string.en_instruction_spy) + "</font>"));
            goal.setText(Html.fromHtml("<font color=red> Goal : </font>" + getString(R.string.en_goal)));
            howTo.setText(Html.fromHtml("<font color=red> How to Play : </font>" + getString(R.string.en_howTo)));
        }
    }
}
