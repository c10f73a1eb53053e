/*
 * Keeps the play history as a single JSON-encoded list of courses in one database row keyed
 * K_PLAY_HISTORY. addHistory reads the list through getHistory, moves or appends the course to the
 * end, then replaces the row.
 */
package com.bridalia.app.v4.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bridalia.app.v4.entity.V4Course;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.x;

public class PlayHistoryDao {

    private DbManager db;

    public PlayHistoryDao() {
        db = x.getDb(V4DBManger.getDaoConfig());
    }

    public void addHistory(V4Course course) throws Exception {

        // Courses with an id of zero or below are never recorded.
        if (course.getCourse_id() <= 0) return;

        boolean hasAdded = false;
        List<V4Course> mList = getHistory();

        // c ends at the index of the matching entry; for example, ids [5,7] plus a new 5 remove
        // index 0, giving [7,5], so the newest play is always last.
        int c = 0;
        for (V4Course v4Course : mList) {
            if (v4Course.getCourse_id() == course.getCourse_id()) {
                hasAdded = true;
                break;
            }
            c++;
        }
        if (hasAdded) {
            mList.remove(c);
        }
        mList.add(course);

        V4DBEntity entity = new V4DBEntity();
        entity.setKey("K_PLAY_HISTORY");
        entity.setJsonStr(new Gson().toJson(mList));

        db.delete(V4DBEntity.class, WhereBuilder.b("key", "=", "K_PLAY_HISTORY"));
        db.save(entity);
    }

    public List<V4Course> getHistory() throws Exception {
        List<V4Course> mList = new ArrayList<>();
        // Returns an empty list when no history row exists yet.
        V4DBEntity entity = db.selector(V4DBEntity.class).where("key", "=", "K_PLAY_HISTORY").findFirst();
        if (entity != null) {
            Type type = new TypeToken<List<V4Course>>() {}.getType();
            mList = new Gson().fromJson(entity.getJsonStr(), type);
        }
        return mList;
    }
}
