/*
 * Runs the setup screen of a spy party game. On first launch it seeds location text files in app
 * storage for each language. Four spinners let the user pick language, round time, player count
 * and spy count, and every choice goes through onItemSelected into fields. startGame and
 * selectLocations read those fields and launch other screens. Location lists are stored one per
 * line, and readFile appends them to the locations or allLocations field, so callers reset those
 * lists before reading. writeFile leaves an open writer in outputWriter, which the caller must
 * write through and close.
 */
package com.example.spy_party_game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * These defaults hold until a spinner reports a choice. The time value uses the mapping in
     * onItemSelected, where index 1 gives 10.
     */
    int time = 10;
    int playerNum = 4;
    int lang = 0;
    int spyNum = 1;
    /**
     * Set by writeFile and used by onCreate. It holds only the latest writer, so each writer is
     * closed before writeFile is called again.
     */
    OutputStreamWriter outputWriter;
    /**
     * readFile fills this with the selection read from a *_locations.txt file. allLocations gets
     * the *_allLocations.txt contents and is only created in selectLocations.
     */
    ArrayList<String> locations;
    ArrayList<String> allLocations;

    /**
     * These are the extra names on the intents this activity sends. They are public static so the
     * receiving screens can use the same keys.
     */
    public static String Time = "time!!!!";
    public static String Player = "player";
    public static String Location = "locations";
    public static String Language = "language";
    public static String SpyNum = "spyNum";
    public static String AllLocations = "allLocations";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        locations = new ArrayList<>();

        // On first run, write the full location list and copy it as the initial selection
        File dir = getFilesDir();
        // Whether seeding runs depends only on the full-list file being absent; fa_locations.txt
        // is not checked. The English block below repeats these steps with the en_ names and
        // array.
        File file = new File(dir, "fa_allLocations.txt");
        if(!file.exists()){
            // writeFile opens in append mode, so this seeding relies on the file not existing yet.
            writeFile("fa_allLocations.txt");

            String [] loc = getResources().getStringArray(R.array.fa_location_array);
            for(int i = 0;i<loc.length;i++){

                try {
                    // Writes one entry per line, matching the readLine loop in readFile.
                    outputWriter.write(loc[i] + "\n");
                    outputWriter.flush();

                }
                catch (IOException e) {
                    e.printStackTrace();
                }

            }
            try {
                outputWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // This creates the selection file through a second writer. The FileOutputStream below
            // truncates that file and receives the whole full list, so on first run every location
            // is selected. The outputWriter.close() after the copy closes the writer opened here.
            writeFile("fa_locations.txt");
            File destination = new File(dir, "fa_locations.txt");
            FileChannel source = null;
            FileChannel destinationChannel = null;
            try {
                source = new FileInputStream(file).getChannel();
                destinationChannel = new FileOutputStream(destination).getChannel();
                // Copies source.size() bytes into the destination, starting at position 0.
                destinationChannel.transferFrom(source, 0, source.size());
                source.close();
                destinationChannel.close();
                outputWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        dir = getFilesDir();
        file = new File(dir, "en_allLocations.txt");
        if(!file.exists()){
            writeFile("en_allLocations.txt");

            String [] loc = getResources().getStringArray(R.array.en_location_array);
            for(int i = 0;i<loc.length;i++){

                try {
                    outputWriter.write(loc[i] + "\n");
                    outputWriter.flush();

                }
                catch (IOException e) {
                    e.printStackTrace();
                }

            }
            try {
                outputWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            writeFile("en_locations.txt");
            File destination = new File(dir, "en_locations.txt");
            FileChannel source = null;
            FileChannel destinationChannel = null;
            try {
                source = new FileInputStream(file).getChannel();
                destinationChannel = new FileOutputStream(destination).getChannel();
                destinationChannel.transferFrom(source, 0, source.size());
                source.close();
                destinationChannel.close();
                outputWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // One listener serves all four spinners, and onItemSelected tells them apart by view id.
        Spinner spinner = findViewById(R.id.lang_spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this ,R.array.lang_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        spinner = findViewById(R.id.time_spinner);

        adapter = ArrayAdapter.createFromResource(this ,R.array.time_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        spinner = findViewById(R.id.player_spinner);

        adapter = ArrayAdapter.createFromResource(this ,R.array.player_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        spinner = findViewById(R.id.spy_num_spinner);

        adapter = ArrayAdapter.createFromResource(this ,R.array.spy_num_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
    }

    public void startGame(View view){


        // Starts a new list on each call, because readFile only appends and earlier reads would
        // otherwise pile up.
        locations = new ArrayList<>();
        if(lang == 0) readFile("fa_locations.txt");
        else if(lang == 1) readFile("en_locations.txt");


        // The checks run in order: an empty selection first, then the spy count. For example,
        // player index 0 gives 4 players and spy index 3 gives 4 spies, so 4 >= 4 is rejected. The
        // defaults, 1 spy and 4 players, pass. Messages follow the current lang.
        if(locations.isEmpty()){
            if(lang == 1) Toast.makeText(this,"No Location selected !!!",Toast.LENGTH_LONG).show();
            else if(lang == 0) Toast.makeText(this,"هیچ مکانی انتخاب نشده است !!!",Toast.LENGTH_LONG).show();
        }
        else if(spyNum >= playerNum){
            if(lang == 1) Toast.makeText(this,"Spy number should be less than the number of players !!!",Toast.LENGTH_LONG).show();
            else if(lang == 0) Toast.makeText(this,"تعداد جاسوس باید از تعداد بازیکنان کمتر باشد !!!",Toast.LENGTH_LONG).show();
        }
        else {
            // The locations ArrayList is passed whole as a serializable extra.
            Intent intent = new Intent(this, Game.class);

            intent.putExtra(Language, lang);
            intent.putExtra(Time, time);
            intent.putExtra(Player, playerNum);
            intent.putExtra(Location, locations);
            intent.putExtra(SpyNum, spyNum);

            startActivity(intent);
        }
    }

    /**
     * Picks the target list by file name. The two selection files go to locations, and any other
     * name goes to allLocations, which must already be non-null. A missing file is ignored and
     * leaves the list as it was; other IO errors are only printed.
     */
    private void readFile(String fileName){
        FileInputStream fis = null;
        try {
            fis = openFileInput(fileName);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if(fileName.equals("fa_locations.txt") || fileName.equals("en_locations.txt")) locations.add(line);
                else allLocations.add(line);
            }
            // Closing the reader chain also closes fis.
            isr.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void selectLocations(View view){
        // Both lists start empty so the two readFile calls fill them from scratch. Only lang
        // values 0 and 1 load files; any other value sends empty lists.
        locations = new ArrayList<>();
        allLocations = new ArrayList<>();
        if(lang == 1){
            readFile("en_locations.txt");
            readFile("en_allLocations.txt");
        }
        else if(lang == 0){
            readFile("fa_locations.txt");
            readFile("fa_allLocations.txt");
        }
        Intent intent = new Intent(this,Locations.class);
        intent.putExtra(Location,locations);
        intent.putExtra(AllLocations,allLocations);
        intent.putExtra(Language,lang);
        startActivity(intent);
    }

    /**
     * Opens the named private file in append mode, creating it if missing, so writes go after any
     * existing content. The writer is stored in outputWriter, and the caller must close it.
     */
    private void writeFile(String fileName){
        FileOutputStream outputStream = null;

        try {
            outputStream = openFileOutput(fileName, Context.MODE_APPEND);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        outputWriter = new OutputStreamWriter(outputStream);
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Maps spinner index to value. Time is (i+1)*5, so index 0 gives 5 and index 3 gives 20.
        // Players are i+4, spies are i+1, and lang is the raw index: 0 selects the fa_ files and
        // strings, 1 the en_ ones.
        if(adapterView.getId() == R.id.time_spinner) this.time =  (i+1)*5;
        if(adapterView.getId() == R.id.player_spinner) this.playerNum = i+4;
        if(adapterView.getId() == R.id.lang_spinner){
            this.lang = i;
            // Relabels the screen as soon as the language changes.
            setUpTexts();
        }
        if(adapterView.getId() ==  R.id.spy_num_spinner) this.spyNum = i+1;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    public void showInstructions(View view){
        Intent intent = new Intent(this,Instructions.class);
        // Only the language is passed; the instructions screen needs no game settings.
        intent.putExtra(Language,lang);
        startActivity(intent);
    }

    private void setUpTexts(){
        // The local names locations, time and lang shadow the fields, which is why the checks
        // below use this.lang.
        Button Instructions = findViewById(R.id.how_to_play);
        Button locations = findViewById(R.id.select_location);
        Button start = findViewById(R.id.start);
        TextView time = findViewById(R.id.view_time);
        TextView player = findViewById(R.id.player_num);
        TextView spies = findViewById(R.id.spy_num);
        TextView lang = findViewById(R.id.lang);

        // Any lang other than 0 or 1 leaves the labels unchanged.
        if(this.lang == 1){
            Instructions.setText(getString(R.string.en_how_to_play));
            locations.setText(getString(R.string.en_select_locations));
            start.setText(getString(R.string.en_start));
            time.setText(getString(R.string.en_time));
            player.setText(getString(R.string.en_number_of_players));
            lang.setText(getString(R.string.en_language));
            spies.setText(getString(R.string.en_number_of_spies));

        }
        else if(this.lang == 0){
            Instructions.setText(getString(R.string.fa_how_to_play));
            locations.setText(getString(R.string.fa_select_location));
            start.setText(getString(R.string.fa_start));
            time.setText(getString(R.string.fa_time));
            player.setText(getString(R.string.fa_player_num));
            lang.setText(getString(R.string.fa_language));
            spies.setText(getString(R.string.fa_number_of_spies));
        }
    }
}
