package e.g.u.w1;

import android.app.Activity;

/**
 * Picks chapters of one of the user's courses; the pick goes to ChapterManager.
 */
public class KnowledgeSelectActivity extends Activity {
}
