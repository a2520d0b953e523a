/*
 * The bookshelf: the books on the shelf (all of them, or those of the classify given in the
 * arguments), newest first, one BookView1 each, under the title given in the arguments. The
 * classify's name stands above them in a ClassifyEditor: a long press edits it, and a committed
 * name renames the classify.
 */
package com.elnoren.bookshelf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.document.Book;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.app.StudyApplication;
import com.google.inject.Injector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.util.StringUtils;
import lib.core.MemoryCache;
import lib.core.dao.ClassifyDao2;
import lib.core.dao.ShelfDao;
import lib.core.files.BookFiles;

public class BookShelfFragment extends Fragment {
    /**
     * The DAOs and the cover cache come from the application's Guice injector in onCreateView, so
     * they are null before the view exists.
     */
    private ShelfDao shelfDao;
    private ClassifyDao2 classifyDao;
    private MemoryCache covers;
    /**
     * The classify being shown, or null for the whole shelf. SqliteShelfDao.getBooks drops its
     * WHERE clause when given null.
     */
    private String classify;
    /**
     * Backing list of the adapter. loadBooks refills it in place, so the adapter always reads this
     * same instance.
     */
    private final List<Book> books = new ArrayList<>();
    private BooksAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bookshelf_fragment, container, false);
        // The Guice injector hangs off StudyApplication, so the host activity's application must
        // be one.
        Injector injector = ((StudyApplication) getActivity().getApplication()).getInjector();
        shelfDao = injector.getInstance(ShelfDao.class);
        classifyDao = injector.getInstance(ClassifyDao2.class);
        covers = injector.getInstance(MemoryCache.class);
        // Falls back to an empty Bundle when no arguments were given, so the getString calls below
        // read null instead of throwing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        classify = args.getString("classify");

        TextView titleView = view.findViewById(R.id.title);
        // The title row is made visible only for a non-empty "title" argument; otherwise it keeps
        // the layout's own visibility.
        if (StringUtils.isNotEmpty(args.getString("title"))) {
            titleView.setText(args.getString("title"));
            titleView.setVisibility(View.VISIBLE);
        }
        // The name editor is set up only when a classify is being shown. The all-books shelf has
        // no name to rename.
        if (classify != null) {
            setUpClassifyEditor((ClassifyEditor) view.findViewById(R.id.classify));
        }
        // The adapter must exist before loadBooks, which calls notifyDataSetChanged on it. The
        // default cover is decoded once here and shared by all rows.
        adapter = new BooksAdapter(BitmapFactory.decodeResource(getResources(), R.drawable.book_cover_default));
        ((ListView) view.findViewById(R.id.books)).setAdapter(adapter);
        loadBooks();
        return view;
    }

    private void setUpClassifyEditor(final ClassifyEditor editor) {
        editor.setVisibility(View.VISIBLE);
        editor.setText(classify);
        // Starts as plain text. Only the long press below puts it into edit mode.
        editor.disableFocus();
        editor.setOnLongClickListener(v -> {
            editor.setEditMode(true);
            return true;
        });
        editor.setFinishedCallback(new ClassifyEditor.EditFinishedCallback() {
            @Override
            public boolean onCommit(ClassifyEditor editor) {
                // The typed name is trimmed before renaming. ClassifyDao.rename refuses an empty
                // name and a name that another shelf row already uses, and this method then
                // returns false. The same name succeeds without a write.
                String name = editor.getText().toString().trim();
                if (!classifyDao.rename(classify, name)) {
                    return false;
                }
                // After a rename succeeds, the field and the arguments both take the new name, so
                // a recreated fragment reads it. The list is reloaded under that name.
                classify = name;
                getArguments().putString("classify", name);
                loadBooks();
                return true;
            }

            @Override
            public void onExit(ClassifyEditor editor) {
                // Leaving the editor puts back the current classify, which drops any text left
                // uncommitted.
                editor.setText(classify);
                editor.setEditMode(false);
            }
        });
    }

    private void loadBooks() {
        // Clears and refills the list, then notifies the adapter. The list is never left out of
        // step with the rows shown.
        books.clear();
        books.addAll(shelfDao.getBooks(classify));
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up the cover in the memory cache by ssid first. It decodes the cover file only on a
     * miss and only if the file exists. A failed decode is not cached and returns null, and
     * setBookInfo then uses the default cover.
     */
    private Bitmap cover(Book book) {
        Bitmap bitmap = covers.get(book.ssid);
        File file = BookFiles.getCoverFile(book);
        if (bitmap == null && file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                covers.put(book.ssid, bitmap);
            }
        }
        return bitmap;
    }

    private class BooksAdapter extends BaseAdapter {
        private final Bitmap defaultCover;

        BooksAdapter(Bitmap defaultCover) {
            this.defaultCover = defaultCover;
        }

        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public Book getItem(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView when given. The book_view1 layout's root must be a BookView for
            // these casts to hold.
            BookView view = convertView != null ? (BookView) convertView
                    : (BookView) LayoutInflater.from(parent.getContext()).inflate(R.layout.book_view1, parent, false);
            Book book = getItem(position);
            // A recycled row still shows the previous book's cover and progress, so reset clears
            // both before the new book is bound.
            view.reset();
            view.setBookInfo(book, cover(book), defaultCover);
            view.updateBackground(position);
            // Progress shows for any completed value other than 1. For example, the column default
            // 0 shows it.
            view.showProcess(book.completed != 1);
            return view;
        }
    }
}
