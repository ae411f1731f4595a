package com.f.xbnlkjdxcbs.utils;

import android.os.Handler;
import android.os.Looper;

import com.f.xbnlkjdxcbs.app.BaseApplication;
import com.f.xbnlkjdxcbs.entities.RelationTable;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.interf.LocalBookOperatorListener;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts local book files on the signed-in user's shelf, on a worker thread: each book gets its id as
 * its resource id and a RelationTable row for the user (the shelf lists a user's
 * books through those rows). The listener hears begin, each book done as (count, done) and
 * complete, on the main thread; the caller then saves the books themselves.
 */
public class LocalBookOperator {
    private final LocalBookOperatorListener listener;
    private final List<ShelfBook> books = new ArrayList<ShelfBook>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public LocalBookOperator(LocalBookOperatorListener listener) {
        this.listener = listener;
    }

    public void addLocalBooks(List<ShelfBook> list) {
        books.addAll(list);
    }

    public void start() {
        listener.onOperateBegin();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DbUtils db = DbUtils.create(BaseApplication.getContext());
                String userId = UserManager.currentUserInfo.getUserId();
                for (int i = 0; i < books.size(); i++) {
                    ShelfBook book = books.get(i);
                    book.setResourceId(book.getBookId());
                    RelationTable relation = new RelationTable();
                    relation.setUserId(userId);
                    relation.setBookId(book.getBookId());
                    relation.setResourceId(book.getResourceId());
                    try {
                        db.saveBindingId(relation);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    final int done = i + 1;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onOperating(books.size(), done);
                        }
                    });
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onOperateComplete();
                    }
                });
            }
        }).start();
    }
}
