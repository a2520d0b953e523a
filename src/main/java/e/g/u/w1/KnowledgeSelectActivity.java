/*
 * Shows the user's library courses in a list; tapping one opens its chapter picker. The observer
 * fills courses and the adapter rows from the same filtered loop, so a row's position indexes
 * courses directly. The screen closes only when the chapter picker returns OK.
 */
package e.g.u.w1;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.campus.mobile.picker.ResourceSelectHolder;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks chapters of one of the user's courses: lists the courses of the user's library; a tapped
 * course opens its chapter picker, which hands the picked chapters to ChapterManager.
 */
public class KnowledgeSelectActivity extends AppCompatActivity {
    /**
     * The chapter picker is started with this code, and onActivityResult reacts only to it.
     */
    private static final int REQUEST_CHAPTERS = 1;
    public final List<Course> courses = new ArrayList<>();
    public ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_list);
        // The done button is hidden because picks are finished inside the chapter picker.
        findViewById(R.id.pick_done).setVisibility(View.GONE);
        list = findViewById(R.id.pick_list);
        list.setOnItemClickListener((parent, row, position, id) -> startActivityForResult(
                new Intent(this, CourseChapterSelectorActivity.class).putExtra("course", (Parcelable) courses.get(position)),
                REQUEST_CHAPTERS));
        // Observing with this activity as owner delivers updates only while it is active and stops
        // them when it is destroyed.
        ResourceSelectHolder.getInstance().loadResources(this).observe(this, resources -> {
            // Clearing first keeps repeated emissions from duplicating rows.
            courses.clear();
            List<String> names = new ArrayList<>();
            for (Resource resource : resources) {
                // Resources that do not convert to a Course get no row and no entry in courses.
                Object course = ResourceClassBridge.toResourceObject(resource);
                if (course instanceof Course) {
                    courses.add((Course) course);
                    names.add(((Course) course).name);
                }
            }
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the chapter picker is cancelled, this list stays open. On OK it closes with OK and no
        // data, since the picks travel through ChapterManager.
        if (requestCode == REQUEST_CHAPTERS && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
