/*
 * Lets players choose which locations a round may use and keep their own names across launches.
 * Two lists are held in memory and mirrored in app-private text files with one name per line: the
 * selected names (locations, in the *_locations.txt file) and every known name (allLocations, in
 * the *_allLocations.txt file), where lang 1 picks the en_ files and lang 0 the fa_ files. Every
 * edit follows one pattern: writeFile opens a file for appending into the shared outputWriter, and
 * the caller writes and closes it. Removals first rebuild a list with readFile, then delete the
 * file and write the remaining names back. Taps change the selection, and long presses add a name
 * to the full list or drop it.
 */
package com.example.spy_party_game;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import java.util.ArrayList;

public class Locations extends AppCompatActivity implements View.OnClickListener,View.OnLongClickListener {
    ViewGroup layout;
    /**
     * Static, so the lists outlive this activity instance; onCreate replaces both with the
     * Intent's lists, and later edits replace them with lists rebuilt from the files.
     */
    public static ArrayList<String> locations = new ArrayList<String>();
    public static ArrayList<String> allLocations = new ArrayList<String>();
    /**
     * Handed from writeFile to its caller, which must write and close it before the next writeFile
     * call replaces it.
     */
    OutputStreamWriter outputWriter;
    int lang;
    TextView textView;
    /**
     * Number of checked boxes shown by setLocationNum; each handler adjusts it by hand.
     */
    int locationCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locations);
        Intent intent = getIntent();
        // Both lists must be present in the Intent, because createLayout reads them without a null
        // check.
        locations = intent.getStringArrayListExtra(MainActivity.Location);
        allLocations = intent.getStringArrayListExtra(MainActivity.AllLocations);
        lang = intent.getIntExtra(MainActivity.Language,0);

        Button button_add = findViewById(R.id.add_locations2);
        Button button_select_all = findViewById(R.id.select_all);
        Button button_deselect = findViewById(R.id.deselect_all2);
        textView = findViewById(R.id.textView2);

        if(lang == 1){
            button_add.setText(getString(R.string.en_add_location));
            button_select_all.setText(getString(R.string.en_select_all));
            button_deselect.setText(getString(R.string.en_deselect_all));
        }else if(lang == 0) {
            button_add.setText(getString(R.string.fa_add));
            button_select_all.setText(getString(R.string.fa_select_all));
            button_deselect.setText(getString(R.string.fa_deselect_all));
        }

        createLayout();
    }

    /**
     * Adds one check box per known name, checked when the name is also selected, and counts the
     * checked ones so the label starts out right. With allLocations [A, B, C] and locations [B],
     * three boxes appear, only B is checked and the count is 1.
     */
    private void createLayout() {
        layout = findViewById(R.id.locationsLayout);
        locationCount = 0;
        for(int i = 0;i < allLocations.size();i++){
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(allLocations.get(i));
            checkBox.setTypeface(ResourcesCompat.getFont(this, R.font.far_morvarid));
            checkBox.setOnClickListener(this);
            checkBox.setOnLongClickListener(this);
            if(locations.contains(allLocations.get(i))){
                checkBox.setChecked(true);
                locationCount++;
            }else{
                checkBox.setChecked(false);
            }
            if(lang == 1){
                checkBox.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                checkBox.setGravity(Gravity.LEFT);
            }
            layout.addView(checkBox);
        }
        setLocationNum();
    }

    /**
     * Shows the language's label followed by the current count.
     */
    private void setLocationNum() {
        if(lang == 1){
            textView.setText(getString(R.string.en_location_num) + locationCount);
        }else if(lang == 0){
            textView.setText(getString(R.string.fa_location_num) + locationCount);
        }
    }

    /**
     * Asks for a new name in a dialog. On Add, a non-empty name is appended to both the selected
     * file and the full file, added to allLocations and shown as a checked box, and the dialog
     * opens again so that several names can be entered in a row. Cancel closes the dialog without
     * changes.
     */
    public void addLocation(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("add location");

// Set up the input
        final EditText input = new EditText(this);
// Plain text input
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

// Set up the buttons
        builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Only an empty name is rejected; text made only of spaces still passes.
                    if(!input.getText().toString().isEmpty() ) {
                        locationCount++;
                        setLocationNum();
                        if(lang == 1){
                            writeFile("en_locations.txt");
                            // writeFile has just replaced outputWriter, so it is written and
                            // closed before the second file is opened.
                            outputWriter.write(input.getText().toString()+"\n");
                            outputWriter.flush();
                            outputWriter.close();
                            writeFile("en_allLocations.txt");
                            outputWriter.write(input.getText().toString()+"\n");
                            outputWriter.flush();
                            outputWriter.close();
                        }else if(lang == 0){
                            writeFile("fa_locations.txt");
                            outputWriter.write(input.getText().toString()+"\n");
                            outputWriter.flush();
                            outputWriter.close();
                            writeFile("fa_allLocations.txt");
                            outputWriter.write(input.getText().toString()+"\n");
                            outputWriter.flush();
                            outputWriter.close();
                        }
                        allLocations.add(input.getText().toString());
                        // Unlike the boxes built in createLayout, this box gets no custom
                        // typeface.
                        CheckBox checkBox = new CheckBox(Locations.this);
                        checkBox.setText(input.getText().toString());
                        checkBox.setOnClickListener(Locations.this);
                        checkBox.setOnLongClickListener(Locations.this);
                        checkBox.setChecked(true);
                        layout.addView(checkBox);
                        Toast.makeText(Locations.this, "location added.", Toast.LENGTH_LONG).show();
                        addLocation(view);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Checks every box and counts all of them, but appends names only for boxes that were
     * unchecked, so names already in the file are not written again. With five boxes of which two
     * are checked, the count becomes 5 and three names are appended. setChecked called from code
     * does not fire the OnClickListener, so onClick writes nothing more.
     */
    public void selectAll(View view) throws IOException {
        int size = layout.getChildCount();
        locationCount = 0;
        for (int i = 0; i < size; i++) {
                if(layout.getChildAt(i) instanceof CheckBox){
                    locationCount++;
                    if(!((CheckBox)layout.getChildAt(i)).isChecked()){
                        ((CheckBox) layout.getChildAt(i)).setChecked(true);
                        if(lang == 1){
                            writeFile("en_locations.txt");
                        }if(lang == 0){
                            writeFile("fa_locations.txt");
                        }
                        outputWriter.write(((CheckBox)layout.getChildAt(i)).getText().toString() + "\n");
                        outputWriter.close();
                    }
                }
        }
        setLocationNum();
    }

    /**
     * Clears the selection by deleting the language's selected file and unchecking every box; the
     * full list and its file stay as they are. The next checked box starts a new file, because
     * append mode creates a missing file.
     */
    public void deselectAll(View view) throws IOException {
        locationCount = 0;
        File file = null;
        if(lang == 1) {
            file = new File(getFilesDir(), "en_locations.txt");
        }
        else if(lang == 0){
            file = new File(getFilesDir(), "fa_locations.txt");
        }
        file.delete();

        int size = layout.getChildCount();
        for (int i = 0; i < size; i++) {
            if(layout.getChildAt(i) instanceof  CheckBox){
                if(((CheckBox)layout.getChildAt(i)).isChecked()){
                    ((CheckBox) layout.getChildAt(i)).setChecked(false);
                }
            }
        }
        setLocationNum();

    }

    /**
     * Runs after the tap has already toggled the box, so isChecked is the new state. Checking a
     * box appends its name to the selected file. Unchecking rebuilds locations from that file,
     * deletes the file, removes the name and writes the rest back, so a file holding A, B and C
     * keeps A and C when B is unchecked. remove(Object) drops only the first match, so a name
     * stored twice keeps one copy.
     */
    @Override
    public void onClick(View view) {
        try {
            if (((CheckBox)view).isChecked()) {
                if(lang == 1) {
                    writeFile("en_locations.txt");
                }
                else if(lang == 0){
                    writeFile("fa_locations.txt");
                }
                locationCount++;
                setLocationNum();
                outputWriter.write(((CheckBox)view).getText().toString() + "\n");
            } else {
                locationCount--;
                setLocationNum();
                // Starts from an empty list so readFile refills it rather than adding to old
                // entries; this also replaces the static list that other code reads.
                locations = new ArrayList<>();
                if(lang == 1) {
                    readFile("en_locations.txt");
                    File file = new File(getFilesDir(), "en_locations.txt");
                    // The delete has to come before writeFile, which appends; without it the
                    // remaining names would follow the old contents.
                    file.delete();

                    locations.remove(((CheckBox) view).getText().toString());

                    writeFile("en_locations.txt");
                    for (int i = 0; i < locations.size(); i++) {
                        outputWriter.write(locations.get(i) + "\n");
                    }
                }
                else if(lang == 0) {
                    readFile("fa_locations.txt");
                    File file = new File(getFilesDir(), "fa_locations.txt");
                    file.delete();

                    locations.remove(((CheckBox) view).getText().toString());

                    writeFile("fa_locations.txt");
                    for (int i = 0; i < locations.size(); i++) {
                        outputWriter.write(locations.get(i) + "\n");
                    }
                }
            }
            // One close serves both branches, since each has just taken a new writer from
            // writeFile.
            outputWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Opens the given file in append mode as the current writer
    private void writeFile(String fileName) {
        FileOutputStream outputStream = null;
        try {
            // MODE_APPEND creates a missing file and otherwise writes after its existing lines; a
            // failure to open is only printed.
            outputStream = openFileOutput(fileName, Context.MODE_APPEND);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        outputWriter = new OutputStreamWriter(outputStream);
    }

    /**
     * Adds each line to locations when fileName names one of the two selected files, and to
     * allLocations otherwise, so callers empty the target list first. A missing file is ignored,
     * and the list stays as it was.
     */
    private void readFile(String fileName) {

        FileInputStream inputStream = null;
        try {
            inputStream = openFileInput(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
                while ((line = bufferedReader.readLine()) != null) {
                    if(fileName.equals("fa_locations.txt") || fileName.equals("en_locations.txt"))
                        locations.add(line);
                    else
                        allLocations.add(line);
                }
                inputStreamReader.close();
        } catch (FileNotFoundException ignored) {
        } catch (IOException e) {
            e.printStackTrace();
        }
}

    /**
     * A long press switches a name in or out of the full list. If the name is present, it is
     * removed from both files, both lists are rebuilt from those files and the box turns red.
     * Otherwise it is appended to both files and to allLocations, and the box turns green. The box
     * stays in the layout and the count does not change. With allLocations [A, B], a long press on
     * B leaves [A] and a red box, and a second long press restores [A, B] and a green box.
     */
    @Override
    public boolean onLongClick(View view) {
        if(lang == 1){
            // This check uses the in-memory allLocations, which is rebuilt from the file below and
            // added to when a name is stored.
            if(allLocations.contains(((CheckBox)view).getText().toString())){
                locations = new ArrayList<String>();
                String fileName = "en_locations.txt";
                readFile(fileName);
                File file = new File(getFilesDir(), fileName);
                file.delete();
                locations.remove(((CheckBox)view).getText().toString());
                writeFile(fileName);
                for (int i = 0; i < locations.size(); i++) {
                    try {
                        outputWriter.write(locations.get(i) + "\n");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    outputWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The full list is rebuilt from its own file in the same way, so afterwards the
                // in-memory list matches that file.
                allLocations = new ArrayList<String>();
                fileName = "en_allLocations.txt";
                readFile(fileName);
                file = new File(getFilesDir(), fileName);
                file.delete();
                allLocations.remove(((CheckBox)view).getText().toString());
                writeFile(fileName);
                for (int i = 0; i < allLocations.size(); i++) {
                    try {
                        outputWriter.write(allLocations.get(i) + "\n");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    outputWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                view.setBackgroundColor(Color.RED);
            }else{
                // Re-adding appends the name to the selected file as well, so storage counts it as
                // selected again.
                setLocationNum();
                writeFile("en_locations.txt");
                try {
                    outputWriter.write(((CheckBox) view).getText().toString() + "\n");
                    outputWriter.flush();
                    outputWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                writeFile("en_allLocations.txt");
                try {
                    outputWriter.write(((CheckBox) view).getText().toString() + "\n");
                    outputWriter.flush();
                    outputWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                allLocations.add(((CheckBox) view).getText().toString());
                view.setBackgroundColor(Color.GREEN);
            }
        }else if(lang == 0){
            // Same steps as the lang 1 branch, using the fa_ files.
            if(allLocations.contains(((CheckBox)view).getText().toString())){
                locations = new ArrayList<String>();
                String fileName = "fa_locations.txt";
                readFile(fileName);
                File file = new File(getFilesDir(), fileName);
                file.delete();
                locations.remove(((CheckBox)view).getText().toString());
                writeFile(fileName);
                for (int i = 0; i < locations.size(); i++) {
                    try {
                        outputWriter.write(locations.get(i) + "\n");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    outputWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                allLocations = new ArrayList<String>();
                fileName = "fa_allLocations.txt";
                readFile(fileName);
                file = new File(getFilesDir(), fileName);
                file.delete();
                allLocations.remove(((CheckBox)view).getText().toString());
                writeFile(fileName);
                for (int i = 0; i < allLocations.size(); i++) {
                    try {
                        outputWriter.write(allLocations.get(i) + "\n");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    outputWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                view.setBackgroundColor(Color.RED);
            }else{
                setLocationNum();
                writeFile("fa_locations.txt");
                try {
                    outputWriter.write(((CheckBox) view).getText().toString() + "\n");
                    outputWriter.flush();
                    outputWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                writeFile("fa_allLocations.txt");
                try {
                    outputWriter.write(((CheckBox) view).getText().toString() + "\n");
                    outputWriter.flush();
                    outputWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                allLocations.add(((CheckBox) view).getText().toString());
                view.setBackgroundColor(Color.GREEN);
            }
        }




        // Returning true consumes the long press, so releasing it does not also fire onClick.
        return true;
    }
}
