/*
 * The user's contact groups, under the "title" extra.
 */
package app.contacts.sync.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.study.contacts.PersonGroup;

import java.util.ArrayList;
import java.util.List;

import app.contacts.sync.GroupStore;

public class PersonGroupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        List<String> names = new ArrayList<>();
        // The names are read from GroupStore once, in onCreate, so the list stays as it was when
        // the screen opened.
        for (PersonGroup group : GroupStore.getPersonGroups()) {
            names.add(group.getName());
        }
        // The ListView is built in code and is the whole content view, one group name per row in
        // the platform's one-line item layout.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(list);
    }
}
