/*
 * Stores and queries Tag rows through an ORMLite DAO, which the constructor obtains once and every
 * method then uses. Deletes are either hard or soft: soft ones set the deleted flag and refresh
 * the modified time, and most list queries then leave those rows out. Bulk create, update and
 * delete wrap a per-tag loop in the DAO's batch call. SQL errors are logged rather than thrown:
 * write methods just return, and query methods return null.
 */
package com.calsato.android.database;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import androidx.drawerlayout.widget.GXKh.RTNbNBjbwt;

import com.android.circlecolorview.Zw.QQztHa;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.calsato.android.utils.Utils;

import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import billing.constants.StringConstants;

@SuppressWarnings("unchecked")
public class TagRepo {


    private Context mContext;


    private static final String TAG = "appTagRepo";

    /**
     * Set only when the helper lookup in the constructor succeeds; if it throws, both this and
     * mContext stay null.
     */
    private Dao<Tag, Integer> mTagDao;

    public TagRepo(Context context) {
        try {
            mTagDao = new DatabaseManager().getHelper(context).getTagDao();
            mContext = context;
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }
    }

    /**
     * When updateModified is true the tag's modified time is refreshed before insert, so sync
     * queries that compare "modified" see it as new.
     */
    public void create(Tag tag, boolean updateModified) {
        try {
            if (updateModified) {
                tag.updateModified();
            }
            mTagDao.create(tag);
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }
    }

    /**
     * Body of the batch task for createBulk; the Object return type exists only to satisfy the
     * Callable the DAO expects, so null is returned.
     */
    private Object runCreateBulk(List<Tag> tags, boolean updateModified
    ) throws SQLException {

        for (Tag tag : tags) {
            if (updateModified) {
                tag.updateModified();
            }

            mTagDao.create(tag);

        }
        return null;
    }

    /**
     * The whole loop runs inside one callBatchTasks call, which is declared to throw Exception, so
     * the wider catch is needed here.
     */
    public void createBulk(final List<Tag> tags, final boolean updateModified) {
        try {
            mTagDao.callBatchTasks(() -> runCreateBulk(tags, updateModified));
        } catch (Exception exception) {
            Log.e(TAG, "exception", exception);
        }
    }

    /**
     * Hard-deletes the row when force is set or the license check fails; otherwise it marks the
     * tag deleted and saves it with a fresh modified time. For example, delete(tag, false) with a
     * valid license keeps the row and only hides it from the non-deleted queries.
     */
    public void delete(Tag tag, boolean force) {
        try {
            if (force || !Utils.isLicenseOk(mContext)) {
                mTagDao.delete(tag);
            } else {
                tag.setDeleted(true);
                update(tag, true);
            }
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }
    }

    /**
     * The update calls on the soft path catch and log their own SQL errors, so one failing tag
     * does not stop the rest of the loop.
     */
    private Object runDeleteBulk(boolean tempDeleted, List<Tag> tags
    ) throws SQLException {

        if (tempDeleted) {
            for (Tag tag : tags) {
                tag.setDeleted(true);
                update(tag, true);
            }
        } else {
            for (Tag tag : tags) {
                mTagDao.delete(tag);
            }
        }

        return null;
    }

    /**
     * Uses the same rule as delete: soft delete only when force is false and the license is OK.
     * The result is copied into a final local so the lambda can capture it.
     */
    public void deleteBulk(final List<Tag> tags, final boolean force) {
        try {
            boolean tempDeleted = false;
            if (!force && Utils.isLicenseOk(mContext)) {
                tempDeleted = true;
            }
            final boolean softDelete = tempDeleted;
            mTagDao.callBatchTasks(() -> runDeleteBulk(softDelete, tags));
        } catch (Exception exception) {
            Log.e(TAG, "exception", exception);
        }
    }

    /**
     * With doSleep set, each update is followed by a 2 ms pause, so 50 tags add at least 100 ms to
     * the batch.
     */
    private Object runUpdateBulk(List<Tag> tags,
                                 boolean updateModified, boolean doSleep
    ) throws SQLException {
        for (Tag tag : tags) {
            if (updateModified) {
                tag.updateModified();
            }

            mTagDao.update(tag);
            if (doSleep) {
                SystemClock.sleep(2);
            }

        }
        return null;
    }

    public List<Tag> getAll() {
        try {
            return mTagDao.queryForAll();
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }
        return null;
    }

    /**
     * Builds one tag_uuid string per row in the order the DAO returns them, deleted rows included.
     */
    public List<String> getAllId() {

        List<Tag> tags = getAll();
        List<String> ids = new ArrayList<>();
        for (Tag tag : tags) {
            ids.add(tag.getTagUuid());
        }
        return ids;
    }

    /**
     * Returns every tag whose isDeleted column is false, in the order the database returns them.
     */
    public List<Tag> getAllBackup() {
        try {
            QueryBuilder<Tag, Integer> queryBuilder = mTagDao.queryBuilder();

            Where<Tag, Integer> where = queryBuilder.where();
            where.eq("isDeleted", false);
            PreparedQuery<Tag> preparedQuery = queryBuilder.prepare();
            return mTagDao.query(preparedQuery);
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }
        return null;
    }

    /**
     * Sort codes: 3 is newest created first and 4 is oldest first, both done in SQL. Codes 1 and 2
     * sort by title in memory after the query, with 2 being the reverse of 1. Any other code
     * leaves the database order unchanged.
     */
    public List<Tag> getAllButDeleted(int sortBy) {
        try {
            QueryBuilder<Tag, Integer> queryBuilder = mTagDao.queryBuilder();

            Where<Tag, Integer> where = queryBuilder.where();
            where.eq("isDeleted", false);

            switch (sortBy) {
                case 3:
                    queryBuilder.orderBy("created", false);
                    break;

                case 4:
                    queryBuilder.orderBy("created", true);
                    break;
            }

            PreparedQuery<Tag> preparedQuery = queryBuilder.prepare();
            List<Tag> tags = mTagDao.query(preparedQuery);

            switch (sortBy) {
                case 1:
                    Collections.sort(tags, new TitleComparator());
                    break;

                case 2:
                    Collections.sort(tags, new TitleComparator());
                    Collections.reverse(tags);
                    break;

            }

            return tags;

        } catch (SQLException exception) {
            Log.e(TAG, RTNbNBjbwt.dqqUzEh, exception);
        }
        return null;
    }

    /**
     * Compares titles with a Collator for the default locale. SECONDARY strength treats letters
     * that differ only in case as equal but keeps accents distinct, so "apple" and "Apple" tie
     * while "é" and "e" do not.
     */
    @SuppressWarnings("all")
    public static class TitleComparator implements java.util.Comparator<Tag> {

        @Override
        public int compare(final Tag o1, final Tag o2) {

            final Collator collator = Collator.getInstance(Locale.getDefault());
            collator.setStrength(Collator.SECONDARY);
            return collator.compare(o1.getTitle(), o2.getTitle());
        }
    }

    /**
     * Selects tags whose uuid column is null, oldest first by the column named in
     * StringConstants.createdKey.
     */
    public List<Tag> getCreatedAfter() {
        try {


            QueryBuilder<Tag, Integer> builder = mTagDao.queryBuilder();
            Where<Tag, Integer> where = builder.where();
            where.isNull("uuid");
            builder.orderBy(StringConstants.createdKey, true);

            PreparedQuery<Tag> preparedQuery = builder.prepare();
            return mTagDao.query(preparedQuery);
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }
        return null;
    }

    /**
     * Soft-deleted tags that also have a uuid, ordered by modified time ascending.
     */
    public List<Tag> getDeleted() {
        try {


            QueryBuilder<Tag, Integer> builder = mTagDao.queryBuilder();
            Where<Tag, Integer> where = builder.where();
            where.eq("isDeleted", true).and().isNotNull("uuid");

            builder.orderBy("modified", true);

            PreparedQuery<Tag> preparedQuery = builder.prepare();
            return mTagDao.query(preparedQuery);
        } catch (SQLException exception) {
            Log.e(TAG, QQztHa.SQeOwGdAK, exception);
        }
        return null;
    }

    /**
     * The argument is a cutoff Date, not a count. The query matches deleted tags whose modified
     * time is strictly earlier than it, oldest first.
     */
    public List<Tag> getDeletedOlderThan(Date days) {
        try {


            QueryBuilder<Tag, Integer> builder = mTagDao.queryBuilder();
            Where<Tag, Integer> where = builder.where();
            where.eq("isDeleted", true);
            where.and().lt("modified", days);

            builder.orderBy("modified", true);

            PreparedQuery<Tag> preparedQuery = builder.prepare();
            return mTagDao.query(preparedQuery);
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }
        return null;
    }

    /**
     * Matches the tag_uuid column, unlike getByUuid, which matches the separate uuid column.
     * queryForFirst yields null when no row matches.
     */
    public Tag getByTagId(String tagId) {

        try {

            QueryBuilder<Tag, Integer> queryBuilder = mTagDao.queryBuilder();

            Where<Tag, Integer> where = queryBuilder.where();
            where.eq("tag_uuid", tagId);
            PreparedQuery<Tag> preparedQuery = queryBuilder.prepare();
            return mTagDao.queryForFirst(preparedQuery);

        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }
        return null;
    }

    public Tag getByUuid(String uuid) {

        try {

            QueryBuilder<Tag, Integer> queryBuilder = mTagDao.queryBuilder();

            Where<Tag, Integer> where = queryBuilder.where();
            where.eq("uuid", uuid);
            PreparedQuery<Tag> preparedQuery = queryBuilder.prepare();
            return mTagDao.queryForFirst(preparedQuery);

        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }
        return null;
    }

    /**
     * Looks up by the integer id column; returns null both when no row matches and when the query
     * fails.
     */
    public Tag getById(int id) {

        try {

            QueryBuilder<Tag, Integer> queryBuilder = mTagDao.queryBuilder();

            Where<Tag, Integer> where = queryBuilder.where();
            where.eq("id", id);
            PreparedQuery<Tag> preparedQuery = queryBuilder.prepare();
            return mTagDao.queryForFirst(preparedQuery);

        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }
        return null;
    }

    /**
     * Keys each tag by its tag_uuid. If two rows share a tag_uuid, the one iterated later replaces
     * the earlier entry.
     */
    public HashMap<String, Tag> getTagIds() {

        List<Tag> tags = getAll();
        HashMap<String, Tag> tagIds = new HashMap<>();
        for (Tag tag : tags) {
            tagIds.put(tag.getTagUuid(), tag);
        }

        return tagIds;

    }

    /**
     * A null list gives an empty result rather than null. Otherwise only non-deleted tags whose
     * tag_uuid is in the list are returned, sorted with the same codes as getAllButDeleted.
     */
    public List<Tag> getTagsFromIDs(List<String> uuids, int sortBy) {

        if (uuids == null) {
            return new ArrayList<>();
        }

        try {

            QueryBuilder<Tag, Integer> queryBuilder = mTagDao.queryBuilder();

            Where<Tag, Integer> where = queryBuilder.where();
            where.eq("isDeleted", false).and().in("tag_uuid", uuids);

            switch (sortBy) {
                case 3:
                    queryBuilder.orderBy("created", false);
                    break;

                case 4:
                    queryBuilder.orderBy("created", true);
                    break;
            }


            PreparedQuery<Tag> preparedQuery = queryBuilder.prepare();
            List<Tag> tags = mTagDao.query(preparedQuery);

            switch (sortBy) {

                case 1:
                    Collections.sort(tags, new TitleComparator());
                    break;

                case 2:
                    Collections.sort(tags, new TitleComparator());
                    Collections.reverse(tags);
                    break;
            }
            return tags;

        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }
        return null;
    }

    /**
     * Keeps generating UUIDs until getByTagId finds no row with that tag_uuid. Because getByTagId
     * also returns null after a logged SQL error, a failed lookup ends the loop too.
     */
    public String getUniqueUuid() {
        String tagUuid = Utils.generateUuid();

        boolean unique = false;
        while (!unique) {

            if (getByTagId(tagUuid) == null) {
                unique = true;
            }
            if (!unique) {
                tagUuid = Utils.generateUuid();
            }
        }
        return tagUuid;
    }

    /**
     * Selects non-deleted tags that have a uuid and a modified time strictly after lastSync,
     * oldest change first.
     */
    public List<Tag> getUpdated(Date lastSync) {
        try {


            QueryBuilder<Tag, Integer> builder = mTagDao.queryBuilder();
            Where<Tag, Integer> where = builder.where();
            where.gt("modified", lastSync).and().isNotNull("uuid").and().eq("isDeleted",
                    false);

            builder.orderBy("modified", true);

            PreparedQuery<Tag> preparedQuery = builder.prepare();
            return mTagDao.query(preparedQuery);
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }
        return null;
    }

    public void update(Tag tag, boolean updateModified) {
        try {

            if (updateModified) {
                tag.updateModified();
            }

            mTagDao.update(tag);
        } catch (SQLException exception) {
            Log.e(TAG, "exception", exception);
        }
    }

    /**
     * Runs runUpdateBulk as a single batch task. The doSleep flag passes straight through, so each
     * tag gets the pause described there.
     */
    public void updateBulk(final List<Tag> tags, final boolean updateModified,
                           final boolean doSleep) {
        try {
            mTagDao.callBatchTasks(
                    () -> runUpdateBulk(tags, updateModified, doSleep));

        } catch (Exception exception) {
            Log.e(TAG, "exception", exception);
        }
    }

    /**
     * Counts by loading every row through getAll, soft-deleted tags included, rather than issuing
     * a count query.
     */
    public int getAllCount() {

        return getAll().size();
    }
}
